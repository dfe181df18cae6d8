// Stand-in for the CAD system's Java API (not the real one): a model with sheets (a drawing).
package com.ptc.pfc.pfcSheet;

import com.ptc.cipjava.jxthrowable;

public interface SheetOwner {

	int GetNumberOfSheets() throws jxthrowable;

	int GetCurrentSheetNumber() throws jxthrowable;

	void SetCurrentSheetNumber(int number) throws jxthrowable;
}
