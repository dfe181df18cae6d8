/*
 * Declares sheet navigation: counting sheets, reading or setting the current sheet, marking and
 * later restoring it, and stepping through sheets in turn.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADPDMException;

public interface PESheetHelper {
    int getNumberOfSheets() throws CADPDMException;
    int getCurrentSheetNumber() throws CADPDMException;
    void setCurrentSheetNumber(int sheetNumber) throws CADPDMException;
    int markCurrentSheetNumber() throws CADPDMException;
    void restoreCurrentSheet() throws CADPDMException;
    boolean hasNextSheet() throws CADPDMException;
    int nextSheet() throws CADPDMException;
}
