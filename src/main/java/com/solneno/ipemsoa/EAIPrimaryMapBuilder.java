/*
 * Customises the inherited EAI primary-map building by supplying AuxFileInfoImpl objects for
 * auxiliary-file data and a replacement string that wraps the EAI command and appends a
 * ReplacementStringImpl.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.eai.EAICommand;
import com.solneno.cadpdm.eai.EAIReplacementString;
import com.solneno.cadpdm.iman.auxfile.IManEAIPrimaryMapBuilder;

public class EAIPrimaryMapBuilder extends IManEAIPrimaryMapBuilder {

    protected AuxFileInfo newAuxFileInfo() {
        return new AuxFileInfoImpl();
    }

    protected AuxFileReplacementString getAuxFileReplacementString( EAICommand eai ) {
        AuxFileReplacementString result = new EAIReplacementString( eai );
        result.add( new ReplacementStringImpl() );
        return result;
    }

}
