/*
 * Builds BOM note text from a format string plus parent, relation and child elements. Also looks
 * up an occurrence identifier from three strings, and may throw CADPDMException.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;

public interface IManBOMMediator{
    public String replaceNoteFormat(String format,
                                    OperationElement parent,
                                    CADRelation rel,
                                    OperationElement child);

    public CADOccIdentifier getOccID(String name,
                                     String itemID,
                                     String note) throws CADPDMException;
}
