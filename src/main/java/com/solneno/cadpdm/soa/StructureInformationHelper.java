/*
 * Holds one AccessRestrictedModelsInfo, created when the class loads and returned to every caller
 * of the static getter.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AccessRestrictedModelsInfo;

public class StructureInformationHelper
{
    private static AccessRestrictedModelsInfo _accessRestrictedModelsInfo = new AccessRestrictedModelsInfo();

    private StructureInformationHelper()
    {
    }

    public static AccessRestrictedModelsInfo getAccessRestrictedModelsInfo()
    {
        return _accessRestrictedModelsInfo;
    }
}
