package com.solneno.cadpdm.soa.license;

import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.strong.core.SessionService;

/**
   This is a specialized {@link LicenseUtilBase} class that supplies
   the SolidWorks integration license feature.
   @see LicenseUtilBase
   @see IntegrationManagementService
**/
public class SWIMLicenseUtil extends LicenseUtilBase {

   /**
      Constructor that takes the session service and integration
      management service.
    **/
   public SWIMLicenseUtil(SessionService ss, IntegrationManagementService ims)
      throws Exception {
      super(ss, ims);
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.LicenseUtilBase#getFeatureIdString()
    */
   protected String getFeatureIdString() {
      // Same integer key as the other SolidWorks classes; the feature ID string differs.
      return "solidworks_integration";
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.LicenseUtilBase#getFeatureIntKey()
    */
   protected int getFeatureIntKey() {
      return 677;
   }
}
