/*
 * License actions through the string-keyed connect method of SessionService, reached by
 * reflection. The constructor looks up the method and the response fields once, and each public
 * method passes its action name to executeConnect. Unlike the integer form, a service error is
 * rethrown to the caller.
 */
package com.solneno.cadpdm.soa.license;

import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.soa.client.model.ServiceData;
import com.solneno.cadpdm.soa.SOAException;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.util.LogHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LicenseUtilStrReflectImpl implements ILicenseUtil {

   private SessionService ss = null;
   private String featureId = null;
   Method connect = null;
   Field connectResponseServiceData = null;
   Field connectResponseOutputVal = null;
   /**
      Constructor that takes the session service and the string
      license feature ID.
    **/
   public LicenseUtilStrReflectImpl(SessionService ss, String featureId) throws Exception {
      this.ss = ss;
      this.featureId = featureId;
      // Looked up on the runtime class of the service; if it has no public connect(String,
      // String), the constructor throws and no instance is made.
      connect = ss.getClass().getMethod("connect", String.class, String.class);
      // The response class is loaded by name, so its serviceData and outputVal fields can be read
      // without a compile-time type.
      Class connectResponse = Class.forName("com.teamcenter.services.strong.core._2008_03.Session$ConnectResponse");
      connectResponseServiceData = connectResponse.getField("serviceData");
      connectResponseOutputVal = connectResponse.getField("outputVal");
   }

   private int executeConnect(String action) throws Exception {
      int outputVal = -1;
      try {
         // Reflection errors and exceptions thrown by connect itself, which come wrapped in
         // InvocationTargetException, are not caught below and reach the caller as they are.
         Object resp = connect.invoke(ss, featureId, action);
         ServiceData sd = (ServiceData)connectResponseServiceData.get(resp);
         // Read before the error check, but a service error then throws, so this value is returned
         // only on success.
         outputVal = connectResponseOutputVal.getInt(resp);
         SOAExceptionHelper.handleServiceError(sd);
      } catch (SOAException e) {
         LogHolder.log(3,e);
         // The action name becomes the message, for example "release", and the SOAException is
         // kept as the cause.
         throw new Exception(action, e);
      }
      return outputVal;
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#check()
    */
   public int check() throws Exception {
      return executeConnect("check");
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#exit()
    */
   public void exit() throws Exception {
      executeConnect("exit");
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#get()
    */
   public int get() throws Exception {
      return executeConnect("get");
   }
   /**
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#init()
    */
   public void init() throws Exception {
      executeConnect("init");
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#init_get()
    */
   public int init_get() throws Exception {
      return executeConnect("init_get");
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#release()
    */
   public void release() throws Exception {
      executeConnect("release");
   }
   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.ILicenseUtil#release_exit()
    */
   public void release_exit() throws Exception {
      executeConnect("release_exit");
   }
}
