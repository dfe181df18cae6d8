package com.solneno.cadpdm.soa.license;

import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.strong.core.SessionService;

/**
   This is a specialized {@link LicenseUtilBase} class that supplies
   the Pro/E integration license feature.
   @see LicenseUtilBase
   @see IntegrationManagementService
**/
public class IPEMLicenseUtil extends LicenseUtilBase {

   /**
      Constructor that takes the session service and integration
      management service.
    **/
   public IPEMLicenseUtil(SessionService ss, IntegrationManagementService ims)
      throws Exception {
      // The superclass picks the license API during construction, so the feature getters below are
      // called before this constructor returns.
      super(ss, ims);
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.LicenseUtilBase#getFeatureIdString()
    */
   protected String getFeatureIdString() {
      // Used when the server offers the string-based connect service.
      return "proe_integration";
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.LicenseUtilBase#getFeatureIntKey()
    */
   protected int getFeatureIntKey() {
      //This is used in the IntegrationManagement methods.
      return 574;
   }
}
