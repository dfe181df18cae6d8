package com.solneno.cadpdm.soa.license;

import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.strong.core.SessionService;

/**
   This is a specialized {@link LicenseUtilBase} class that supplies
   the SolidWorks enterprise license feature.
   @see LicenseUtilBase
   @see IntegrationManagementService
**/
public class SWIMEnterpriseLicenseUtil extends LicenseUtilBase {

   /**
      Constructor that takes the session service and integration
      management service.
    **/
   public SWIMEnterpriseLicenseUtil(SessionService ss, IntegrationManagementService ims)
      throws Exception {
      super(ss, ims);
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.LicenseUtilBase#getFeatureIdString()
    */
   protected String getFeatureIdString() {
      // Shares the integer key 677 with the other SolidWorks license classes, so only the string
      // ID tells them apart.
      return "tc_solidworks_integr";
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.LicenseUtilBase#getFeatureIntKey()
    */
   protected int getFeatureIntKey() {
      return 677;
   }
}
