/*
 * Lists the Creo model file types, each with a fixed integer returned by asInt. The stored numbers
 * run 0 to 25 in declaration order. asInt returns the stored value, not ordinal().
 */
package com.solneno.cadpdm.pe;

/**
 * Description:
 * Creo model file types with their integer values.
 */
public enum CreoModelfileType {
		wfcMDLFILE_UNUSED(0),
		wfcMDLFILE_ASSEMBLY(1), 
		wfcMDLFILE_PART(2), 
		wfcMDLFILE_DRAWING(3),		
		wfcMDLFILE_3DSECTION(4), 
		wfcMDLFILE_2DSECTION(5), 
		wfcMDLFILE_NOTEBOOK(6),
		wfcMDLFILE_DWGFORM(7), 
		wfcMDLFILE_MFG(8), 
		wfcMDLFILE_REPORT(9), 
		wfcMDLFILE_MARKUP(10), 
		wfcMDLFILE_DIAGRAM(11), 
		wfcMDLFILE_CE_DRAWING(12),
		wfcMDLFILE_CE_SOLID(13), 
		wfcMDLFILE_CATIA_MODEL(14),
		wfcMDLFILE_UG(15),
		wfcMDLFILE_SW_PART(16), 
		wfcMDLFILE_SW_ASSEM(17), 
		wfcMDLFILE_CATIA_PART(18), 
		wfcMDLFILE_CATIA_PRODUCT(19), 
		wfcMDLFILE_CATIA_CGR(20), 
		wfcMDLFILE_CC_ASSEMBLY(21), 
		wfcMDLFILE_CC_PART(22),  
		wfcMDLFILE_INVENTOR_PART(23), 
		wfcMDLFILE_INVENTOR_ASSEM(24),
		wfcMdlfileType_nil(25);

	/**
	 * Integer value of a file type.
	 */
	private int _fileTypeAsInt = 0;
	
	
	/**
	 * Each constant passes its own number here, so asInt stays the same if the declarations are
	 * reordered.
	 */
	CreoModelfileType(int value){
		_fileTypeAsInt = value;
	}
	
	
	public int asInt(){
		return _fileTypeAsInt;
	}

}
