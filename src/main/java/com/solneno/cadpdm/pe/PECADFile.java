package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADFile;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

/**
 * Models a file in a versioned CAD directory, where a name may carry a numeric version suffix that
 * most methods here strip or compare.
 */
public class PECADFile extends CADFile {

	
	/**
	 * Cached answer for exists(true); while UNKNOWN the directory is listed on every call, and
	 * only the setter ever moves it to TRUE or FALSE.
	 */
	private ThreeState _doesModelFileExistsInWorkDirIgnoreDotVersion = ThreeState.UNKNOWN; 


	public PECADFile(String path) {
		super(path);
		
	}

	public PECADFile(File f) {
		super(f);
		
	}

	public PECADFile(String parent, String child) {
		super(parent, child);
		
	}

	public PECADFile(File parent, String child) {
		super(parent, child);
		
	}
	
	
	/**
	 * Maps each unversioned name in the parent directory to {File, version}, keeping only the
	 * greatest version per name; returns an empty map when this path is itself a file or the
	 * directory lists nothing.
	 */
	public Map listNoVersion() {
		Map result = new HashMap();

		if (! hasFile()) 
		{
			File dir = this.getParentFile();

			String[] names = dir.list();
			if (! ObjectUtil.isEmpty(names)) {
				FileSanitizer fileSanitizer = new FileSanitizerImpl();
				for (int i = 0, n = names.length; i < n; i++) {
					Object[] nv = PEModelHelper.pathAndVersion(names[i]);
					Object key = nv[0];
					Object[] nvOld = (Object[]) result.get(key);
					// A later entry replaces an earlier one only if its version is strictly
					// greater per isVersionGreater, so on equal versions the first one listed
					// stays.
					boolean addToMap = true; 
					if ( nvOld != null ) {
						Integer v = (Integer) nv[1];
						Integer vOld = (Integer) nvOld[1];
						if (PEModelHelper.isVersionGreater( v, vOld) == false)
						{
							addToMap = false;
						}
					}
					
					if (addToMap)
					{
						// The stored entry is reused with its name slot swapped for a File, so
						// callers get {File, Integer} rather than {String, Integer}.
						nv[0] = fileSanitizer.newFileLogError(dir, names[i]);	// directory and filename
						result.put(key, nv);
					}
				}
			}
		}
		return result;
	}
	
	public String getNameNoVersion() {
		String result = null;
		String name = null;
		
		name = this.getName();
		if ( name != null ) {
			Object[] nv = PEModelHelper.pathAndVersion(name);
			result = (String)nv[0];
		}
		return result;
	}
	
	/**
	 * Returns null when the name has no version suffix or this file has no name.
	 */
	public Integer getVersion() {
		Integer result = null;
		String name = null;

		name = this.getName();
		if ( name != null ) {
			Object[] nv = PEModelHelper.pathAndVersion(name);
			Integer test = (Integer) nv[1];		// returns null if there is no version
			if ( test != null){
				result = test;
			}
		}
		return result;
	}

	/**
	 * Returns true if the file exists in the user's session's working directory.
	 * If withoutFileVersion is set, the version suffix of the file name is ignored.
	 *
	 * @return Returns true if this file exists or not.
	 */
	public boolean exists(boolean withoutFileVersion) {
		boolean fileExistsInDirectory = false;
		
		// The version-blind check runs only when requested and a file is set; otherwise it falls
		// back to the plain existence test.
		if ( (withoutFileVersion == true) && (this.getFile() != null) ) {
			if ( _doesModelFileExistsInWorkDirIgnoreDotVersion.isUnknown() ) {
				
				String[] fileWithoutVersion = FileUtil.nameAndExtension(this.getFile()); 
				// A PECADFile on the parent with a null child, so listNoVersion lists the
				// directory that holds this file.
				PECADFile dir = new PECADFile(getParent(), null);
				Map dirContents = dir.listNoVersion();
								
				// Matches on the name part from nameAndExtension against the unversioned keys; the
				// result is not stored in the cached state.
				if (dirContents.containsKey(fileWithoutVersion[0])) {
					fileExistsInDirectory = true;
				}
			} else {
				fileExistsInDirectory =  _doesModelFileExistsInWorkDirIgnoreDotVersion.isTrue(); 
			}
		}else{
			fileExistsInDirectory =  this.exists();
		}
		
		return fileExistsInDirectory;

	}

	public void setModelFileExistsInWorkDirIgnoreDotVersion(boolean modelFileExistsInWorkDirIgnoreDotVersion){
		_doesModelFileExistsInWorkDirIgnoreDotVersion = modelFileExistsInWorkDirIgnoreDotVersion==true?ThreeState.TRUE : ThreeState.FALSE; 
		
	}
	
	/**
	 * This gets all of the versions associated with the nameNoVersion.  
	 * For example for file abc.prt.1, this method will return array with abc.prt.1, abc.prt.2, and abc.prt
	 */
	public File[] getAssociatedFileVersions() {
		File[] result = null;
		if (this.getFile() != null) {
			
			CADFile dir = new PECADFile(getParent(), null);
			File fileDir = dir.getParentFile();
			
			FileFilter associatedFilefilter = new FileFilter() {
				public boolean accept(File file) {
					// Prefix match, so any file whose name starts with this unversioned name is
					// included, not only versions of it.
					if (file.getName().startsWith(getNameNoVersion())) {
						return true;
					}
					return false;
				}
			};
			// Returns null when the directory cannot be listed.
			result = fileDir.listFiles(associatedFilefilter);
		}
		return result;
	}
	
	/**
	 * This method will return the highest version of an associated instance file.
	 * In some cases there may be some associated instance files whose versions which do not match the active version
	 * of the file. For example, for model family table instances.  In that case this
	 * method will return the filename which corresponds to the highest version in the file system. 
	 */
	public File getHighestAssociatedFileVersion() {
		File result = null;
		
		File[] files = this.getAssociatedFileVersions();
		if ( files != null ){
			String name;
			// Starts below any real version so the first versioned file found always wins.
			int highestVersion = -1;
			
			for ( int ii = 0; ii < files.length ; ii++ ){
				File testFile = files[ii];
				if ( testFile != null){
					name = testFile.getName();
					Integer testVersion = (Integer) PEModelHelper.pathAndVersion(name)[1];
					if (testVersion != null ){
						if ( testVersion.intValue() > highestVersion ) {
							highestVersion = testVersion.intValue();
							result = testFile;
						}
					}else{
						// An unversioned file replaces the current pick whenever it turns up, so
						// the result depends on listing order when one exists.
						result = testFile;
					}
				}
			}
		}
		return result;
	}

	
}
