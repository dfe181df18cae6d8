package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMap;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A Helper class which converts a CADIdentifier to a PEIdentifier.
 */
public class CADIdentifierCreoTypeConvertorImpl implements CADIdentifierCreoTypeConvertor{
	
	/**
	 * A map of file types to CAD types
	 */
	private HashMap<String,String> _foreignFileTypeCADTypeMap = new HashMap<String, String>();
	 
	/**
	 * Stores a mapping between macro code and file extension.
	 */
	private HashMap<String,String> _foreignFileTypeMacroCodeMap = new HashMap<String, String>();
	
	/**
	 * Stores a mapping of CADPDM foreign DataSet Type to Creo native Type.
	 */
	private HashMap<String,String> _foreignDataSetTypeToNativeMap = new HashMap<String, String>();
	
	/**
	 * Stores a mapping of foreignCADPDMType to foreign File Extension
	 */
	private HashMap<String,String> _foreignDataSetTypeToforeignFileExtension = new HashMap<String, String>();
	
	/**
	 * All lookup tables are filled once here and not changed afterwards.
	 */
	public CADIdentifierCreoTypeConvertorImpl(){
		initializer();
	}
	
	/**
	 * File type keys are listed in each case spelling expected, because HashMap lookup is case
	 * sensitive; for example "CATPart" and "catpart" both map to CATPART.
	 */
	private void initializer(){
		// Model File Types
		_foreignFileTypeCADTypeMap.put("sldprt","SWPRT");
		_foreignFileTypeCADTypeMap.put("SLDPRT","SWPRT");
			
		_foreignFileTypeCADTypeMap.put("sldasm","SWASM");
		_foreignFileTypeCADTypeMap.put("SLDASM","SWASM");
		
		_foreignFileTypeCADTypeMap.put("ugmaster","UGMASTER");
		_foreignFileTypeCADTypeMap.put("UGMASTER","UGMASTER");

		_foreignFileTypeCADTypeMap.put("ipt","AIPART");
		_foreignFileTypeCADTypeMap.put("IPT","AIPART");
		
		_foreignFileTypeCADTypeMap.put("iam","AIASSEMBLY");
		_foreignFileTypeCADTypeMap.put("IAM","AIASSEMBLY");
		
		_foreignFileTypeCADTypeMap.put("catpart","CATPART");
		_foreignFileTypeCADTypeMap.put("CATPart","CATPART");
		_foreignFileTypeCADTypeMap.put("CATPART","CATPART");
		
		_foreignFileTypeCADTypeMap.put("catproduct","CATPRODUCT");
		_foreignFileTypeCADTypeMap.put("CATProduct","CATPRODUCT");
		_foreignFileTypeCADTypeMap.put("CATPRODUCT","CATPRODUCT");
		// Model File Types
		
		// Macro code map
		_foreignFileTypeMacroCodeMap.put("ASM", "filter_proe_files");
		_foreignFileTypeMacroCodeMap.put("PRT", "filter_proe_files");
		
		// Foreign types without an entry here give null from toMacroCode.
		_foreignFileTypeMacroCodeMap.put("SWPRT","db_886");	
		_foreignFileTypeMacroCodeMap.put("SWASM","db_890");	
		
		_foreignFileTypeMacroCodeMap.put("UGMASTER","db_872");	

		_foreignFileTypeMacroCodeMap.put("AIPART","db_881");	
		_foreignFileTypeMacroCodeMap.put("AIASSEMBLY","db_882");	
		
		_foreignFileTypeMacroCodeMap.put("CATPART","db_1013");
		_foreignFileTypeMacroCodeMap.put("CATPRODUCT","db_1014");
		
		// Foreign DataSet types to native types		
		_foreignDataSetTypeToNativeMap.put("SWPRT", "PRT");
		_foreignDataSetTypeToNativeMap.put("SWASM", "ASM");
		_foreignDataSetTypeToNativeMap.put("UGMASTER", "PRT");	
		_foreignDataSetTypeToNativeMap.put("AIPART", "PRT");
		_foreignDataSetTypeToNativeMap.put("AIASSEMBLY", "ASM");
		_foreignDataSetTypeToNativeMap.put("CATPART", "PRT");	
		_foreignDataSetTypeToNativeMap.put("CATPRODUCT", "ASM");
		
		// Foreign types to foreign file extension
		_foreignDataSetTypeToforeignFileExtension.put("SWPRT", "sldprt");
		_foreignDataSetTypeToforeignFileExtension.put("SWASM", "sldasm");
		// UGMASTER's extension "prt" is the same as the native part extension, which is why
		// toCreoType(id, file) cannot take UGMASTER's type from the file.
		_foreignDataSetTypeToforeignFileExtension.put("UGMASTER", "prt");	
		_foreignDataSetTypeToforeignFileExtension.put("AIPART", "ipt");
		_foreignDataSetTypeToforeignFileExtension.put("AIASSEMBLY", "iam");
		_foreignDataSetTypeToforeignFileExtension.put("CATPART", "CATPart");
		_foreignDataSetTypeToforeignFileExtension.put("CATPRODUCT", "CATProduct");
		
	}
	
	/**
	 * Create a CreoIdentifier from a CADIdentifier if neccessary
     * @param foreignCadId - the CADIdentifier which may be a CreoIdentifier
     * @param file - file corresponding to the foreignCadId
     * @return - CreoIdentifier if a CADIdentifier was not a valid CreoIdentifier
	 */
    @Override
    public CADIdentifier toCreoType(CADIdentifier foreignCadId, File file){
    	// Native identifiers are returned unchanged; only foreign ones are rebuilt as
    	// PEIdentifier.
    	CADIdentifier result = foreignCadId;
    	if(!foreignCadId.getCADType().isNativeCAD()){
    		String name = foreignCadId.getCADName();
    		
	    	String type = null;
	    	
	    	// Need to check if it's a UGMASTER type.
	    	if ( foreignCadId.getCADType().getString().equalsIgnoreCase("UGMASTER")){
	    		type = "UGMASTER";
	    	}
	    	else{
	    		// For other foreign types the PEIdentifier type is the file's own extension, e.g.
	    		// "model.sldprt" gives type "sldprt".
	    		type = FileUtil.getFileType(file);
	    	}
	    	
	    	
	    	result =  new PEIdentifier(name, type);
    	}
    	return result;
    }
    
    /**
     * Create a CreoIdentifier from a CadIdentifier.
     * @param foreignCadId
     * @return the CreoIdentifier, or null if the type has no native mapping
     */
    @Override
    public CADIdentifier toCreoType(CADIdentifier foreignCadId){
    	CADIdentifier result = null;
    	
    	String cadName = foreignCadId.getCADName();
    	
    	String type = foreignCadId.getCADType().getString();
    	
    	// Lookup uses the exact type string; for example SWASM gives ASM, and an unlisted type
    	// gives null.
    	String nativeFileType = _foreignDataSetTypeToNativeMap.get(type);
    	
    	if ( nativeFileType != null){
    		result = new PEIdentifier(cadName, nativeFileType);
    	}
    	
    	return result;
    }

    /**
     * Create a collection of CreoIdentifiers from a collection of CADIdentifiers if neccessary
     * @param foreignCadIds - the CADIdentifiers which may be CreoIdentifiers
     * @return - collection of CreoIdentifiers if a CADIdentifier was not a valid CreoIdentifier
     */
    @Override
    public Collection<CADIdentifier> toCreoType(Collection<CADIdentifier> foreignCadIds){
    	
    	if ( foreignCadIds == null){
    		return null;
    	}
    	
    	// Results go into a HashSet, so inputs that convert to equal identifiers are merged and
    	// input order is lost.
    	Collection<CADIdentifier> result = new HashSet<CADIdentifier>();
    	
    	Iterator<CADIdentifier> iter = foreignCadIds.iterator();
    	while ( iter.hasNext()){
    		CADIdentifier foreignCadId = iter.next();
    		
    		CADIdentifier nativeCadId = toCreoType(foreignCadId);
    		
    		if ( nativeCadId != null ){
    			result.add(nativeCadId);
    		}
    		else{
    			// Keep the identifier unchanged when its type has no native mapping.
    			result.add(foreignCadId);
    		}
    	}
    	return result;    	
    }
    
	/**
	 * Create a CADPDM type CADIdentifier from a PEIdentifier
	 * @param id Either a PEIdentifier or a CADPDM type CADIdentifier
     * @param file - file corresponding to the foreignCadId
	 * @return The registered identifier if one exists, null if a same name .creo file exists
	 *         for an enabled foreign type, otherwise id
	 */
	@Override
	public CADIdentifier toCadPdm(CADIdentifier id, File file) {
		CADIdentifier result = id;
		
		// When no foreign types are configured, id is returned without touching the registry or
		// the file system.
		if ( needToCheckMultiCAD(file) ){
			ServiceManager sm = ServiceManagerHolder.get();
			Registry r = sm.getRegistry();		
			
			CADIdentifier idFromReg = r.getCADIdentifierIfExists(sm.newCADFile(file));
			
			if ( ObjectUtil.isEmpty(idFromReg)){
                // A registry miss yields null only when a same-name .creo file exists and the
                // file's foreign type is enabled; otherwise id is kept.
                if (doesSameNameDotCreoFileExists(file)) {
                    String cadpdmType = getForeignCadPdmType(file);
                    if (isForeignTypeEnabled(cadpdmType)){
                        result = null;
                    }
                }
            }
			else{
				result = idFromReg;
			}
		}
		return result;
	}
	
	/**
	 * To get CADPDM type from a foreign file type.
	 * @param fileType
	 * @return
	 */
	@Override
	public String toCadPdm(String fileType){
		return _foreignFileTypeCADTypeMap.get(fileType);
	}

	/**
	 * Get a corresponding macro code for the type of a CADIdentifier.
	 * @param cadId
	 * @return
	 */
	@Override
	public String toMacroCode(CADIdentifier cadId){
		return _foreignFileTypeMacroCodeMap.get(cadId.getCADType().getString());
	}

	/**
	 * Get the foreign file extension for a foreign data set type.
	 * @param foreignDataSetType
	 * @return
	 */
	@Override
	public String toForeignFileExtension(String foreignDataSetType){
		return _foreignDataSetTypeToforeignFileExtension.get(foreignDataSetType);
	}
	
	/**
	 * Returns whether the type of the CADIdentifier maps to a native Creo type.
	 * @param cadId
	 * @return
	 */
	@Override
	public boolean doesForeignTypeMatchNative(CADIdentifier cadId){
		
		// An empty mapped value counts as no match, just like a missing one.
		boolean result = false;
		
		String targetType = cadId.getCADType().getString();
	
		String testType = _foreignDataSetTypeToNativeMap.get(targetType);
		
		if (!ObjectUtil.isEmpty(testType)){
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns whether the foreign type is being managed.
	 * @param foreignType - type of the foreign cad file
	 * @return - true if  foreign type is enabled. false otherwise
	 */
	private boolean isForeignTypeEnabled(String foreignType){
		// Configuration lookup failures are logged and treated as "not enabled" rather than
		// propagated.
		boolean result = false;
        try{
			if ( !ObjectUtil.isEmpty(foreignType)){
				ServiceManager sm = ServiceManagerHolder.get();
				
				TypeMap tm = sm.getTypeMap();
				
				CADType[] foreignTypes = tm.toNonNativeCADTypeArray();
				for(CADType type: foreignTypes){
					String sType = type.toString();
					// The comparison ignores case because the map gives upper-case type names
					// while the configured types' toString may differ in case.
					if ( sType.equalsIgnoreCase(foreignType)){
						result = true;
						break;
					}
				}			
			}	        
        } catch(ProgrammerException | CADPDMException e ){
        	LogHolder.log(Log.ERROR, e);
        }
        return result;
    }
	
	/**
	 * Returns whether any non-native CAD types are configured.
	 * @return
	 */
	private boolean needToCheckMultiCAD(File file){
		
		boolean result = false;
		
		try{
			ServiceManager sm = ServiceManagerHolder.get();
			TypeMap tm = sm.getTypeMap();						
			// Failures are logged and give false, which makes toCadPdm skip the multi-CAD check.
			if ( tm.toNonNativeCADTypeArray().length > 0){
				
				result = true;
			}
			
		}catch(ProgrammerException | CADPDMException e ){
        	LogHolder.log(Log.ERROR, e);
        }
		return result;
	}
	
	/**
	 * Returns whether a conflicting foreign assembly type is enabled.
	 * @return
	 */
	private boolean conflictingForeignAsmEnabled()throws ProgrammerException,CADPDMException{
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		
		TypeMap tm = sm.getTypeMap();
		
		CADType[] foreignTypes = tm.toNonNativeCADTypeArray();
		// The loop does not stop on the first match; the result is the same.
		for(CADType type: foreignTypes){
			String sType = type.toString();
			if ( sType.equalsIgnoreCase("SE Assembly")){				
				result = true;
			}
		}
		
		return result;
	}

	/**
	 * Returns whether a conflicting foreign part type is enabled.
	 * @return
	 */
	private boolean conflictingForeignPartEnabled()throws ProgrammerException,CADPDMException{
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		
		TypeMap tm = sm.getTypeMap();
		
		CADType[] foreignTypes = tm.toNonNativeCADTypeArray();
		for(CADType type: foreignTypes){
			String sType = type.toString();
			if ( sType.equalsIgnoreCase("SWPrt") ||
				 sType.equalsIgnoreCase("UGMASTER")){
				result = true;
			}
		}
		
		return result;
	}
		

	/**
	 * Returns whether correspondingDotCreoFile exists or not.
 	 * @return - true if the same name .creo file exists. Otherwise false.
	 */
	private boolean doesSameNameDotCreoFileExists(File file){
		boolean result = false;
				
		// The .creo extension is applied via joinPathAndExt to the file's full path, so the check
		// is made in the file's own directory.
		String dotCreoFile = FileUtil.joinPathAndExt(file.getPath(), "creo");
		
		File creoFile = new File(dotCreoFile);
		
		if ( creoFile.exists()){
			result = true;
		}
		
		return result;
	}
    /**
     * Returns the CADPDM type for the file's extension, or null if none.
     * @return
     */
    private String getForeignCadPdmType(File file) {
    	String result = null;
        String fileType = FileUtil.getFileType(file);

        if (!ObjectUtil.isEmpty(fileType)) {
            // Lower-cased first so any case spelling of the extension hits the lower-case keys in
            // the map.
            fileType = fileType.toLowerCase();
            
            result = _foreignFileTypeCADTypeMap.get(fileType);
        }
        return result;
    }


}
