/*
 * Supplies AuxFileInfoImpl as the record type that the inherited auxiliary-file primary builder
 * fills.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.auxfile.AbstractAuxFilePrimaryMapBuilder;

public class AuxFilePrimaryMapBuilder extends AbstractAuxFilePrimaryMapBuilder {
	@Override
    protected AuxFileInfo newAuxFileInfo() {
        return new AuxFileInfoImpl();
    }
}
