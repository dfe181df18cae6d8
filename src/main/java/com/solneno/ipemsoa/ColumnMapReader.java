/*
 * Supplies the two name parsers that the inherited column-map reading calls: CAD-side names become
 * PEAttributeName objects and PDM-side names become SOAAttributeName objects, each built from the
 * raw string.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractColumnMapReader;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.pe.PEAttributeName;
import com.solneno.cadpdm.soa.SOAAttributeName;

public class ColumnMapReader extends AbstractColumnMapReader {

    protected Object parseCADName( String name ) throws CADPDMException {
        return new PEAttributeName( name );
    }

    protected Object parsePDMName( String name ) throws CADPDMException {
        return new SOAAttributeName( name );
    }

}
