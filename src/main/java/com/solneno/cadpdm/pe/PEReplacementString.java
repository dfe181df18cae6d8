/*
 * Registers the Creo-specific substitution keys, each paired with a callback that computes its
 * value only when the key is resolved: the configured command, the installation and common
 * directories, the start model directory, the top generic CAD name, the macro model code, and any
 * session option written as proe_config(name). Most callbacks swallow lookup failures and fall
 * back to an empty string.
 */
package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReplacementString;

import java.io.File;
import java.io.IOException;

/**
 * Pro/ENGINEER specific replacement strings. 
 */
public class PEReplacementString extends AuxFileReplacementString {
	public static final String KEY_PE_COMMAND = "proe_command";
	public static final String KEY_PE_DIR = "proe_dir";
    public static final String KEY_PE_COMMON_DIR = "proe_common_dir";
	public static final String KEY_PE_START_MODEL_DIR = "proe_start_model_dir";
	public static final String KEY_PE_TOP_GENERIC_CAD_NAME = "top_generic_cad_name";
	/**
	 * Together these match keys of the form proe_config(name); the keyless callback at the end
	 * strips them off to get the option name.
	 */
	public static final String PE_CONFIG_PREFIX = "proe_config(";
	public static final String PE_CONFIG_SUFFIX = ")";
	
	public static final String KEY_MACRO_MODEL_CODE = "macro_model_code";

	public PEReplacementString() {
		initialize();
	}

	private void initialize() {
		add(KEY_PE_COMMAND, new ReplacementString() {
		    public Object getReplacement(String key) {
		    	Object result = "";
		    	try {
		    		result = ((PEConfig) ServiceManagerHolder.get().getConfig())
		    				.getPECommand();		    		
		    	}
		    	catch(ConfigurationException ce) {
		    		; // Ignore
		    	}
		    	return (result);
		    }		    
		});
		
		add(KEY_PE_DIR, new ReplacementString() {
		    public Object getReplacement(String key) {
		    	Object result = "";
		    	try {
		    		File d = PEModelHelper.getPEInstallationDirectory();
		    		if (d != null){
		    			result = d.getPath();
		    		}
		    	}
		    	catch(IOException ce) {
		    		; // Ignore
		    	}
		    	return (result);
		    }		    
		});		
		
		add(KEY_PE_COMMON_DIR, new ReplacementString() {
        public Object getReplacement(String key) {
            Object result = "";
            try {
                File d = PEModelHelper.getPECommonDirectory();
                if (d != null){
                    result = d.getPath();
                }
            }
            catch(IOException ce) {
                ; // Ignore
            }
            return (result);
        }           
		});		
		
		add(KEY_PE_START_MODEL_DIR, new ReplacementString() {
		    public Object getReplacement(String key) {
		    	// Starts as null so the emptiness checks below can tell that nothing has been
		    	// found yet.
		    	Object result = null;
		    	try {
		    		final Session s=PEServiceManagerHolder.get().getSession();
		    		result = s.GetConfigOption("start_model_dir");
		    	}
		    	catch(Exception e) {
		    		; // Ignore		    		
		    	}
		    	
		    	// Falls back to a templates folder under the common directory, then to one under
		    	// the installation directory; each step runs only while ObjectUtil.isEmpty still
		    	// reports no value.
		    	if (ObjectUtil.isEmpty(result)) {
		    		try {
		    			File d = PEModelHelper.getPECommonDirectory();
		    			if (d != null){
		    				result = new File(d, "templates").getAbsolutePath();
		    			}
		    		}
		    		catch(IOException ce) {
		    			; // Ignore
		    		}
		    	}
		    	
		    	if (ObjectUtil.isEmpty(result)) {
		    		try {
		    			File d = PEModelHelper.getPEInstallationDirectory();
		    			if (d != null){
		    				result = new File(d, "templates").getAbsolutePath();
		    			}
		    		}
		    		catch(IOException ce) {
		    			; // Ignore
		    		}
		    	}

		    	// If all three sources failed, the key resolves to an empty string, not null.
		    	if (result == null) {
		    		result = "";		    		
		    	}

		    	return (result);
		    }		    
		});		
		
		add(KEY_PE_TOP_GENERIC_CAD_NAME, new ReplacementString() {
			public Object getReplacement(String key) {
				Object result = "";
				// Read from the enclosing instance at resolution time, so the value follows the
				// element set at that moment; with no element the result stays empty.
				OperationElement elem = PEReplacementString.this.getOperationElement();
				if(elem != null) {
					OperationElement top = PEModelHelper.getTopGenericElement(elem);
					result = top.getCADIdentifier().getCADName();
				}
				return(result);
			}			
		});

		add(KEY_MACRO_MODEL_CODE, new ReplacementString() {
			public Object getReplacement(String key) {
				Object result = "";
				OperationElement elem = PEReplacementString.this.getOperationElement();
				if(elem != null) {
					CADIdentifier cadId = elem.getCADIdentifier();
					CADIdentifierCreoTypeConvertor convertor = 
						PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
					// The conversion is delegated to the session manager's converter and applied
					// to the current element's CAD identifier.
					result = convertor.toMacroCode(cadId);
				}
				return(result);
			}			
		});
		
		// Registered without a fixed key, this callback inspects every key it is given and handles
		// only the proe_config(...) form; for any other key it returns null.
		add(new ReplacementString() {
		    public Object getReplacement(String key) {
		    	Object result = null;
		    	if(key.startsWith(PE_CONFIG_PREFIX) && key.endsWith(PE_CONFIG_SUFFIX)) {
		    		int beginIndex = PE_CONFIG_PREFIX.length();
		    		int endIndex = key.length() - PE_CONFIG_SUFFIX.length();
		    		// For proe_config(start_model_dir) the key is 28 characters long, beginIndex
		    		// is 12 and endIndex is 27, so name is start_model_dir.
		    		String name = key.substring(beginIndex, endIndex);
		    		try {
		    			final Session s=PEServiceManagerHolder.get().getSession();		    			
		    			result = s.GetConfigOption(name);
		    		}
		    		catch(Exception e) {
		    			LogHolder.log(Log.WARNING, "Cannot get value of Pro/ENGINEER configuration option ", name);
		    			LogHolder.log(Log.DEBUG, e);
		    		}
		    		// A matched key whose option cannot be read resolves to an empty string; a
		    		// non-matching key keeps null.
		    		if (result == null) {
		    			result = "";
		    		}
		    		
		    	}
		    	return (result);
		    }		    
		});
	}
}
