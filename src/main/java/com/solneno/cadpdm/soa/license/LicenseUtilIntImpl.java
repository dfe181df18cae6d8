/*
 * License actions through IntegrationManagementService: each method sends one action name with the
 * integer feature key given at construction. No method declares an exception. A service error is
 * only logged, and the methods that return a value return the outputVal from the response.
 */
package com.solneno.cadpdm.soa.license;

import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.internal.strong.integration._2007_06.IntegrationManagement;
import com.solneno.cadpdm.soa.SOAException;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.util.LogHolder;

public class LicenseUtilIntImpl implements ILicenseUtil {

   private IntegrationManagementService ims = null;
   /**
    * Given by the constructor and sent unchanged with every connect call.
    */
   private int featureKey = -1;
   /**
      Constructor that takes the integration management service
      and the integer license feature key.
    **/
   public LicenseUtilIntImpl(IntegrationManagementService ims, int featureKey) {
      this.ims = ims;
      this.featureKey = featureKey;
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#check()
    */
   public int check() {
      // Stays -1 only when an SOAException is thrown before outputVal is read.
      int result = -1;
      try {
         IntegrationManagement.ConnectResponse resp = ims.connect(featureKey, "check");
         // Read before the error check, so a response that carries a service error still returns
         // its outputVal.
         result = resp.outputVal;
         // An error here is logged and swallowed; the caller gets no exception and has to judge
         // the returned value.
         SOAExceptionHelper.handleServiceError(resp.serviceData);
      } catch (SOAException e) {
         LogHolder.log(3,e);
      }
      return result;
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#exit()
    */
   public void exit(){
      try {
         IntegrationManagement.ConnectResponse resp = ims.connect(featureKey, "exit");
         SOAExceptionHelper.handleServiceError(resp.serviceData);
      } catch (SOAException e) {
         LogHolder.log(3,e);
      }
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#get()
    */
   public int get(){
      int result = -1;
      try {
         IntegrationManagement.ConnectResponse resp = ims.connect(featureKey, "get");
         result = resp.outputVal;
         SOAExceptionHelper.handleServiceError(resp.serviceData);
      } catch (SOAException e) {
         LogHolder.log(3,e);
      }
      return result;
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#init_get()
    */
   public int init_get(){
      int result = -1;
      try {
         IntegrationManagement.ConnectResponse resp = ims.connect(featureKey, "init_get");
         result = resp.outputVal;
         SOAExceptionHelper.handleServiceError(resp.serviceData);
      } catch (SOAException e) {
         LogHolder.log(3,e);
      }
      return result;
   }
   /**
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#init()
    */
   public void init() {
      try {
         IntegrationManagement.ConnectResponse resp = ims.connect(featureKey, "init");
         SOAExceptionHelper.handleServiceError(resp.serviceData);
      } catch (SOAException e) {
         LogHolder.log(3,e);
      }
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#release_exit()
    */
   public void release_exit(){
      try {
         IntegrationManagement.ConnectResponse resp = ims.connect(featureKey, "release_exit");
         SOAExceptionHelper.handleServiceError(resp.serviceData);
      } catch (SOAException e) {
         LogHolder.log(3,e);
      }
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#release()
    */
   public void release(){
      try {
         IntegrationManagement.ConnectResponse resp = ims.connect(featureKey, "release");
         SOAExceptionHelper.handleServiceError(resp.serviceData);
      } catch (SOAException e) {
         LogHolder.log(3,e);
      }
   }
}
