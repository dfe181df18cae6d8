package com.solneno.cadpdm.soa.license;

import com.teamcenter.services.internal.strong.integration.IntegrationManagementService;
import com.teamcenter.services.strong.core.SessionService;

/**
   A {@link LicenseUtilBase} using the alternative SolidWorks
   integration license feature ID.
 **/
public class SWIMLicenseUtil2 extends LicenseUtilBase {

   /**
      Constructor that takes the session service and integration
      management service.
    **/
   public SWIMLicenseUtil2(SessionService ss, IntegrationManagementService ims)
      throws Exception {
      super(ss, ims);
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.LicenseUtilBase#getFeatureIdString()
    */
   protected String getFeatureIdString() {
      // The integer key is the same as in SWIMLicenseUtil, so with the integer API the two classes
      // behave alike.
      return "solidworks_integr";
   }

   /* (non-Javadoc)
    * @see com.solneno.cadpdm.soa.license.LicenseUtilBase#getFeatureIntKey()
    */
   protected int getFeatureIntKey() {
      return 677;
   }
}
