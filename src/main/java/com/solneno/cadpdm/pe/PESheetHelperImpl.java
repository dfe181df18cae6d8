/*
 * Steps through the sheets of a SheetOwner in order, caching the sheet count and keeping the
 * iteration position in _currentSheet, which is -1 until the first nextSheet call. That first call
 * marks the sheet shown at the time so restoreCurrentSheet can return to it. From then on the
 * current sheet is answered from the field instead of the owner.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcSheet.SheetOwner;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADPDMException;

public class PESheetHelperImpl implements PESheetHelper {
	private SheetOwner _owner = null;
	private int _currentSheet = -1;
	private int _lastSheet = -1;
	private int _markedSheet = -1;

	public PESheetHelperImpl(SheetOwner so) {
        this._owner = so;
    }

    public int getNumberOfSheets() throws CADPDMException {
    	// The count is read once and cached, so sheets added later are not seen.
    	if(this._lastSheet < 0) {
	        try {
	            this._lastSheet = this._owner.GetNumberOfSheets();
	        }
	        catch(jxthrowable e) {
	            throw new CADException("Cannot determine number of sheets", e);
        	}
    	}
        return (this._lastSheet);
    }

    public int getCurrentSheetNumber() throws CADPDMException {
        int result = this._currentSheet;
        if(result < 0) {
            try {
                result = this._owner.GetCurrentSheetNumber();
            }
            catch(jxthrowable e) {
                throw new CADException("Cannot determine current sheet", e);
            }            
        }
        return (result);
    }

    public void setCurrentSheetNumber(int s) throws CADPDMException {
        try {
        	this._owner.SetCurrentSheetNumber(s);
        }
        catch(jxthrowable e) {
            throw new CADException("Cannot set current sheet to " + s, e);
        }
        // The field is updated only once iteration has started, so setting a sheet beforehand
        // leaves _currentSheet at -1 and later reads still ask the owner.
        if(this._currentSheet >= 0) {
            this._currentSheet = s;
        }
    }

    public int markCurrentSheetNumber() throws CADPDMException {
    	this._markedSheet = this.getCurrentSheetNumber();
    	return(this._markedSheet);      
    }

    public void restoreCurrentSheet() throws CADPDMException {
        if(this._markedSheet >= 0) {
            if(this.getCurrentSheetNumber() != this._markedSheet) {
                this.setCurrentSheetNumber(this._markedSheet);
            }            
        }        
    }

    public boolean hasNextSheet() throws CADPDMException {
        // With 3 sheets, calls to nextSheet return 1, 2 and 3, after which 3 < 3 makes this false.
        return(this._currentSheet < this.getNumberOfSheets());
    }

    public int nextSheet() throws CADPDMException {
        if(this._currentSheet < 0) {
            this.markCurrentSheetNumber();
            this._currentSheet = 1;  // sheet numbers are 1-based
        }
        else {
        	this._currentSheet++;
        }
        this.setCurrentSheetNumber(this._currentSheet);
        return(this._currentSheet);
    }
}
