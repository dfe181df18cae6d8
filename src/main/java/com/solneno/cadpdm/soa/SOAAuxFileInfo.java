/*
 * Declares no members; gives the SOA package its own IManAuxFileInfo subtype.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.iman.IManAuxFileInfo;

public interface SOAAuxFileInfo extends IManAuxFileInfo
{
}
