package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Description:
 * InSessionFiles gets all the files in the current session and hashes by their file names
 * without the version information and use this information later and use to find out whether a file is in the
 * session or not
 */
public class InSessionFiles {
	
	/**
	 * Holds file name without version data as the key and associated files directory in value.
	 */
	private HashMap<String,String>_cadFiles = new HashMap<String,String>();
	
	/**
	 * InSessionFiles Constructor
	 */
	public InSessionFiles(){
		// The cast assumes the registered CAD operation handler is a PEOperationHandlerImpl; any
		// other handler type throws ClassCastException.
		PEOperationHandlerImpl peHandler = (PEOperationHandlerImpl)ServiceManagerHolder.get().getCADOperationHandler();
		HashSet<String> inSessionFiles = peHandler.getAllInSessionFiles();
		// Add all files to the map
		Iterator<String> iter = inSessionFiles.iterator();
		while(iter.hasNext()){
			String file = iter.next();
			addCadFile(file);
		}
		
	}

	/**
	 * Adds a file, keyed by its lower case name without version.
	 * @param completeFileName - name of cad file with version
	 */
	public void addCadFile(String completeFileName){
		// Files are keyed by lower-cased name without version, so only one directory is kept per
		// name and a later add replaces the earlier one.
		PECADFile file = new PECADFile(completeFileName);
		
		String nameNoVersion = file.getNameNoVersion();
		
		if (!ObjectUtil.isEmpty(nameNoVersion)){
			_cadFiles.put(nameNoVersion.toLowerCase(), file.getParent());
		}
	}
	
	/**
	 * Removes a file, keyed by its lower case name without version.
	 * @param completeFileName - name of cad file with version
	 */
	public void removeCadFile(String completeFileName){
		// Removal goes by name alone, so it also drops a same-named file recorded from a different
		// directory.
		PECADFile file = new PECADFile(completeFileName);
		
		String nameNoVersion = file.getNameNoVersion();
		
		if (!ObjectUtil.isEmpty(nameNoVersion)){
			_cadFiles.remove(nameNoVersion.toLowerCase());
		}
	}
	/**
	 * Returns whether a file with the same name is in session in the same directory.
	 * @param file
	 * @return
	 */
	public boolean isCadFileInSession(PECADFile file){
		// Matches only when name and directory both agree, ignoring case; a same-named file in
		// another directory returns false.
		boolean result = false;
		
		String nameNoVersion = file.getNameNoVersion();
		if (!ObjectUtil.isEmpty(nameNoVersion)){
			String filePath = _cadFiles.get(nameNoVersion.toLowerCase());
			
			if (filePath != null && filePath.equalsIgnoreCase(file.getParent())){
				result = true;
			}
		}
		
		return result;
	}
	/**
	 * Unlike the PECADFile overload this checks the name only and ignores the directory.
	 */
	public boolean isCadFileInSession(String oldFileName){
		boolean result = false;
		
		PECADFile file = new PECADFile(oldFileName);
		
		String nameNoVersion = file.getNameNoVersion();
		
		if (!ObjectUtil.isEmpty(nameNoVersion) && _cadFiles.containsKey(nameNoVersion.toLowerCase())){
			result = true;
		}

		return result;
	}

	
	/**
	 * Returns the in-session file names, limited to the given directory when one is given.
	 */
	public HashSet<String> getInSessionFiles(String directoryPath){
		HashSet<String> insessionFiles = new HashSet<String>();
		
		Set<String> fileNames = _cadFiles.keySet();
		
		if ( ObjectUtil.isEmpty(directoryPath)){
			insessionFiles = new HashSet<String>(fileNames);
		}
		else{
		
			for(String file:fileNames){
				String filePath = _cadFiles.get(file);
				
				if ( directoryPath.equalsIgnoreCase(filePath)){
					insessionFiles.add(file);
				}
			}
		}
		
		return insessionFiles;
	}
	
	/**
	 * clear in session files data stored in a structure.
	 */
	public void clearInSessionFilesMap(){
		if ( _cadFiles != null ){
			_cadFiles.clear();
		}
	}
}
