package com.solneno.cadpdm.soa.license;

import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2006_03.Session;

/**
 *          This base maintains the configured license manager implementation
 *          to provide an abstract interface to the license managers that have
 *          not default interface.
 *
 * @see     LicenseUtilIntImpl
 * @see     LicenseUtilStrReflectImpl
 *
 */
public abstract class LicenseUtilBase implements ILicenseUtil {

   /**
    * Stays null when the service list is missing, so every delegating method below then throws
    * NullPointerException.
    */
   private ILicenseUtil impl = null;
   
   public LicenseUtilBase(SessionService ss, IntegrationManagementService ims) throws Exception {
      // Asks the server which services it offers so the matching connect API can be chosen.
      final Session.GetAvailableServicesResponse resp = ss.getAvailableServices();
      if (resp != null && resp.serviceNames != null) {
         boolean useStringAPI = false;
         for (int i = 0; i < resp.serviceNames.length; i++) {
            // we found at least one SessionService [2008-03] service
            if ("Core-2008-03-Session.connect".equals(resp.serviceNames[i])) {
               useStringAPI = true;
               break;
            }
         }

         // The abstract feature getters are called from this constructor, so subclasses must not
         // depend on their own fields in them.
         if (useStringAPI)
            impl = new LicenseUtilStrReflectImpl(ss, getFeatureIdString());
         else
            impl = new LicenseUtilIntImpl(ims, getFeatureIntKey());
      }
      
   }

   protected abstract String getFeatureIdString();
   protected abstract int getFeatureIntKey();
   
   /**
    * @return the class name of the chosen license implementation
    */
   public String getImplName() {
      return impl.getClass().getName();
   }
   
   
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#check()
    */
   public int check() throws Exception {
      return impl.check();
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#exit()
    */
   public void exit() throws Exception {
      impl.exit();
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#get()
    */
   public int get() throws Exception {
      return impl.get();
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#init_get()
    */
   public int init_get() throws Exception {
      return impl.init_get();
   }
   /**
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#init()
    */
   public void init() throws Exception {
      impl.init();
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#release_exit()
    */
   public void release_exit() throws Exception {
      impl.release_exit();
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#release()
    */
   public void release() throws Exception {
      impl.release();
   }
}
