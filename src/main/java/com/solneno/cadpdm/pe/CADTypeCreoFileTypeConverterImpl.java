/*
 * Converts between CAD type strings and CreoModelfileType constants in both directions through one
 * bidirectional map filled in the constructor. Lookups are case sensitive: "CATPart" is mapped but
 * "catpart" is not. A value missing in either direction raises ProgrammerCancelledException rather
 * than returning null.
 */
package com.solneno.cadpdm.pe;

import com.solneno.util.BidirectionalMap;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerCancelledException;

public class CADTypeCreoFileTypeConverterImpl implements CADTypeCreoFileTypeConverter {
	
	/**
	 * Every key and every value put here is distinct, so each reverse lookup has one answer. Some
	 * constants, such as wfcMDLFILE_CE_DRAWING, have no entry.
	 */
	private BidirectionalMap<String,CreoModelfileType> _cadTypeCreoFileTypeMap = new  BidirectionalMap<String,CreoModelfileType>();
	
	public CADTypeCreoFileTypeConverterImpl(){
		_cadTypeCreoFileTypeMap.put("asm", 		CreoModelfileType.wfcMDLFILE_ASSEMBLY);
		_cadTypeCreoFileTypeMap.put("prt", 			CreoModelfileType.wfcMDLFILE_PART);
		_cadTypeCreoFileTypeMap.put("drw", 		CreoModelfileType.wfcMDLFILE_DRAWING);
		_cadTypeCreoFileTypeMap.put("s3d", 		CreoModelfileType.wfcMDLFILE_3DSECTION);
		_cadTypeCreoFileTypeMap.put("s2d", 		CreoModelfileType.wfcMDLFILE_2DSECTION);
		_cadTypeCreoFileTypeMap.put("lay", 		CreoModelfileType.wfcMDLFILE_NOTEBOOK);
		_cadTypeCreoFileTypeMap.put("frm", 		CreoModelfileType.wfcMDLFILE_DWGFORM);
		_cadTypeCreoFileTypeMap.put("mfg", 			CreoModelfileType.wfcMDLFILE_MFG);
		_cadTypeCreoFileTypeMap.put("rep", 			CreoModelfileType.wfcMDLFILE_REPORT);
		_cadTypeCreoFileTypeMap.put("mrk", 		CreoModelfileType.wfcMDLFILE_MARKUP);
		_cadTypeCreoFileTypeMap.put("dgm", 		CreoModelfileType.wfcMDLFILE_DIAGRAM);
		
		_cadTypeCreoFileTypeMap.put("cem", 	CreoModelfileType.wfcMDLFILE_CE_SOLID);
		
		_cadTypeCreoFileTypeMap.put("ugmaster", 	CreoModelfileType.wfcMDLFILE_UG);
		_cadTypeCreoFileTypeMap.put("swprt", 	CreoModelfileType.wfcMDLFILE_SW_PART);
		_cadTypeCreoFileTypeMap.put("swasm", 	CreoModelfileType.wfcMDLFILE_SW_ASSEM);

		_cadTypeCreoFileTypeMap.put("CATPart", 	CreoModelfileType.wfcMDLFILE_CATIA_PART);
		_cadTypeCreoFileTypeMap.put("CATProduct", CreoModelfileType.wfcMDLFILE_CATIA_PRODUCT);
		
		_cadTypeCreoFileTypeMap.put("aipart", 	CreoModelfileType.wfcMDLFILE_INVENTOR_PART);
		_cadTypeCreoFileTypeMap.put("aiassembly", CreoModelfileType.wfcMDLFILE_INVENTOR_ASSEM);
		
		
		
	}

	@Override
	public String getCADTypeFromCreoFileType(CreoModelfileType fileType) throws ProgrammerCancelledException{
		
		// Reverse lookup from file type to CAD type string. An unmapped constant, such as
		// wfcMDLFILE_CATIA_CGR, gives an empty result and the exception below.
		String result = _cadTypeCreoFileTypeMap.getKey(fileType);
		
		if ( ObjectUtil.isEmpty(result)){
			throw new ProgrammerCancelledException("Not supported file type = "+fileType);
		}
		return result;
	}

	@Override
	public CreoModelfileType getCreoFileTypeFromCADType(String cadType) throws ProgrammerCancelledException{
		
		CreoModelfileType result = _cadTypeCreoFileTypeMap.get(cadType);

		// An unknown or differently cased key, e.g. "ASM" instead of "asm", ends here.
		if ( ObjectUtil.isEmpty(result)){
			throw new ProgrammerCancelledException("No supported cad type = "+cadType);
		}
		
		return result;
	}

}
