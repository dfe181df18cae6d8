package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class UserSessionInfoManager {
	
	/**
	 * These fields are static but assigned by each constructor, so a newer instance changes the
	 * file every existing instance reads and writes.
	 */
	private static String SESSION_FILE;
	private static String SESSION_FILE_DIRECTORY;
	
	private static final String LAST_QUICK_SEARCH_KEY = "checkout.search.default";
	private static final String LAST_USED_WORKSPACE = "workspace.last";
	private Properties _userChoices = new Properties();
	
	public UserSessionInfoManager(String integrationType, String cacheFolderDirectory) {
		// The session file is named after the integration type, for example "abc" gives
		// "abc.session" inside the cache folder.
		SESSION_FILE = integrationType + ".session";
		SESSION_FILE_DIRECTORY = cacheFolderDirectory;		
		readSessionFile();		
    }
	
    /**
     * Sets the last used Recent Search option into the Session File
     * 
     * @param selectedMenu - The index of the last used recent search option
     */
	public void setLastQuickSearch(String selectedMenu) {
		try {
			writeSessionFile(LAST_QUICK_SEARCH_KEY, selectedMenu);
		} catch (IOException e) {
			LogHolder.log(e);
		}
	}
	
    /**
     * Sets the last used Workspace into the Session File
     * 
     * @param workspaceName - The name of the last used workspace
     */
	public void setLastWorkspaceUsed(String workspaceName) {
		try {
			writeSessionFile(LAST_USED_WORKSPACE, workspaceName);
		} catch (IOException e) {
			LogHolder.log(e);
		}
	}
	
    /**
     * Writes a given key value pair into the Session file
     * 
     * @param String key - The key value in the hash, identifying which 
     * value must be changed
     * @param String value - The value to be placed into the hash, relating 
     * to the given key
     */
	private void writeSessionFile(String key, String value) throws IOException {
		// The value is set in memory before the file is opened, so it is kept for this session
		// even when the write fails or the file cannot be created.
		_userChoices.setProperty(key, value);
		BufferedWriter bw = null;
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File _sessionfile = fileSanitizer.newFile(SESSION_FILE_DIRECTORY + File.separator + SESSION_FILE);
		if (null != _sessionfile) {
			try {
			    /* Close the resources in finally so that stream will always get closed*/
				bw = new BufferedWriter (new OutputStreamWriter(fileSanitizer.newFileOutputStream(_sessionfile), "UTF-8"));
				// The whole property set is rewritten each time, not just the changed key.
				_userChoices.store(bw, null);		
				
			} catch (IOException e) {
				LogHolder.log(e);				
			}
			finally{
				if (null != bw) {					
					bw.close();
				}
			}
		}			
	}
	
    /**
     * Reads the Session file
     * 
     * @return Properties - the properties java object containing all the Session file's properties
     */
	private Properties readSessionFile() {
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		// A missing file is not an error; the properties simply stay empty.
		File _sessionfile = fileSanitizer.newFileLogError(SESSION_FILE_DIRECTORY + File.separator + SESSION_FILE);
		// load a properties file
		if (null != _sessionfile && _sessionfile.exists()) {
			/* try-with-resources so that the stream will always get closed*/
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(_sessionfile), "UTF-8"))) {
				_userChoices.load(in);
			} catch (IOException e) {
				LogHolder.log(e);							
			}
		}		
		return _userChoices;
	}

    /**
     * Attempts to retrieve the last used selected Recent Search option from the Session file,
     * uses a default value if no session exists
     * 
     * @param String lastSelectedMenu - the default value of the last Recent Search menu selected
     * @return String - the name of last used Recent Search menu selected
     */
	public String getLastQuickSearch(String lastSelectedMenu) {		
		// An empty property set means no session was loaded or saved yet, so the default is saved
		// to start one; once any key exists, a missing key just yields the default without saving
		// it.
		if (!_userChoices.isEmpty()) {			
			lastSelectedMenu = _userChoices.getProperty(LAST_QUICK_SEARCH_KEY, lastSelectedMenu);							
		} else {
			try {
				writeSessionFile(LAST_QUICK_SEARCH_KEY, lastSelectedMenu);
			} catch (IOException e) {
				LogHolder.log(e);
			}			
		}
		return lastSelectedMenu;
	}
	
    /**
     * Attempts to retrieve the last used Workspace from the Session file,
     * uses a default value if no session exists
     * 
     * @param String defaultWorkspaceName - the default value of the last Workspace
     * @return String - the name of last used Workspace
     */
	public String getLastWorkspace(String defaultWorkspaceName) {
		if (!_userChoices.isEmpty()) {			
			defaultWorkspaceName = _userChoices.getProperty(LAST_USED_WORKSPACE, defaultWorkspaceName);							
		} else {
			try {
				writeSessionFile(LAST_USED_WORKSPACE, defaultWorkspaceName);
			} catch (IOException e) {
				LogHolder.log(e);
			}			
		}
		return defaultWorkspaceName;
	}
}
