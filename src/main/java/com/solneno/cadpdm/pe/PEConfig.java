package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.ConfigurationException;

/**
 * Contract for Pro/E settings. The constants are property keys and the getters return the values
 * read for them, so a renamed key string changes which stored setting is read.
 */
public interface PEConfig
{
	final static String PE_COMMAND 								= "pe.command";					// Pro/E command without commandline options
	final static String PE_MESSAGE_FILE 				    	= "pe.messagefile";				// Message File to add to UI
	final static String PE_MESSAGE_DIRECTORY 				    = "pe.messagedirectory";		// Message directory
	final static String PE_TIMEOUT 									= "pe.timeout";					// Seconds to wait for Pro/E to open, etc...
	final static String PE_GRAPHICS 				    		= "pe.graphics";				// Open Pro/E with graphics
	final static String PE_IGNORE_VERSIONS 				    	= "pe.ignoreversions";			// Open Pro/E always get latest version of a part
	final static String PE_PURGE 									= "pe.purge";					// Purge number
	final static String PE_CHANGE_WORK_DIR 				    	= "pe.changeworkdir";			// Auto changes working directory
	final static String PE_DESIGNATE 				    		= "pe.designate";				// Auto set model to designate/display model after importing for WFA models
	final static String PE_ERASE 									= "pe.erase";					// Auto erase opened models
	final static String PE_OPEN_ALL 								= "pe.loadall";					// Auto open all which will also autoregen
	final static String PE_SAVE_MODIFIED 							= "pe.savemodified";    		// Auto regen & save modifed assemblies until all objects saved
    final static String PE_SIMPREP_ENABLE                           = "pe.simprep.enable"; 			// Enable simpred, menu exclude/include etc..
    final static String PE_SIMPREP_EXCLUSIONS_ENABLE                = "pe.simprep.exclusions.enable"; // enable representation exclusions replacement.
    final static String PE_SUB_TYPE_ENABLE                          = "pe.subtype.enable"; 			// Enable subtype
    final static String PE_CHECKOUT_AUTOSUPPRESS					= "pe.checkout.autosuppress";	// Suppress all features on check out
    final static String PE_UNITS_LENGTH                				= "pe.units.length";			// Quickwindchill length units display  
    final static String PE_UNITS_LENGTH_REFERENCE     				= "pe.units.length.reference";	// Quickwindchill length units display reference  
    final static String PE_DISPLAY_WAIT								= "pe.displaywait";				// Seconds to wait prior to processing a Quickwindchill or Action event to allow graphical data to display 
    final static String PE_MODELCHECK								= "pe.modelcheck";				// Model checking Approval
    final static String PE_MODELCHECK_DEFAULT						= "pe.modelcheck.default";		// Activate model checking by default
    final static String PE_MODELCHECK_SHOW_REPORT					= "pe.modelcheck.show.report";	// Show model checking report
    final static String PE_MODELCHECK_SHOW_GRAPHICS				= "pe.modelcheck.show.graphics";// Show model graphic model checking 
    final static String PE_MODELCHECK_CONFIG						= "pe.modelcheck.config";		// Check model configuration options
    /**
     * Constant name is spelled OUTPOUT but the key string is "pe.modelcheck.output"; only the
     * string matters when looking settings up.
     */
    final static String PE_MODELCHECK_OUTPOUT						= "pe.modelcheck.output";		// Check model output options
    final static String PE_MODELCHECK_ERRORS_MAX					= "pe.modelcheck.errors.max";	// Maximum errors allowed before model check fails and terminates
    final static String PE_MODELCHECK_WARNINGS_MAX					= "pe.modelcheck.warnings.max";	// Maximum warnings allowed before model check fails and terminates
    final static String PE_MODELCHECK_VALIDTYPES					= "pe.modelcheck.validtypes";	// List of Pro/E model extensions to check
    
    final static String PE_CHECKOUT_REMINDER                        = "pe.checkout.reminder";		// Prompt User to Checkout Model before executing any windchill command
    final static String PE_CHECKOUT_REMINDER_COMMANDS               = "pe.checkout.reminder.commands"; // Commands to active Prompt User About Checkout Prompt
    final static String PE_CHECKOUT_REMINDER_COMMANDS_REMOVE        = "pe.checkout.reminder.commands.remove"; // Commands to not prompt User to Checkout Model before executing 
    final static String PE_CHECKOUT_REMINDER_COMMANDS_ADD           = "pe.checkout.reminder.commands.add"; // Commands to  prompt User to Checkout Model before executing 
    final static String PE_WAIT_COMMANDS                            = "pe.wait.commands";             // Commands to wait for Pro/ENGINEER to be active again
    final static String PE_WAIT_COMMANDS_ADD                        = "pe.wait.commands.add";         // Commands to wait for Pro/ENGINEER to be active
    final static String PE_REGISTER_NEW_COMMANDS_IGNORE                = "pe.register.new.commands.ignore";      // Ignore new commands in pe.register.new.commands list
    /**
     * Key keeps the mixed-case "Pro2_merge" spelling, so it must match the stored property name
     * character for character.
     */
    final static String PE_CREATE_PRO2_MERGE      						= "pe.create.Pro2_merge"; // Enable Merge

    final static String PE_REGISTER_NEW_COMMANDS_IGNORE_ADD                = "pe.register.new.commands.ignore.add";   // Ignore new commands in pe.register.new.commands list
    /**
     * These four keys have no "pe." prefix, unlike the rest, so they live under the
     * "activeworkspace." namespace.
     */
    final static String PE_ACTIVE_WORKSPACE_HOSTING_PORT 			= "activeworkspace.hosting.port";// The port used by active workspace
    final static String PE_ACTIVE_WORKSPACE_HOSTING_MAXPORT 		= "activeworkspace.hosting.maxport";// The highest port used by active workspace to loop through to find available port
    final static String PE_ACTIVE_WORKSPACE_PROXY 					= "activeworkspace.proxy";// Use active workspace proxy
    final static String PE_ACTIVE_WORKSPACE_WAR_PATH 				= "activeworkspace.war.path";// File name of active workspace war file
	final static String PE_EXCLUDE_FROM_BOM_ENABLE					= "pe.excludefrombom.enabled";
	final static String PE_EXCLUDE_FROM_BOM_FAMILY_TABLE_PROMPT		= "pe.excludefrombom.familytable";
	final static String PE_MODEL_ATTRIBUTES_JLINK               	= "pe.model.attributes.jlink";
	
	/**
	 * Unlike most getters, this one and the message directory getter declare
	 * ConfigurationException, so callers must handle a missing or invalid setting.
	 */
	public String     getPECommand                  ()  throws ConfigurationException;
	public String     getPEMessageFile              (); 
	public String     getPEMessageDirectory         ()  throws ConfigurationException; 
	/**
	 * Returns a boxed Integer rather than int, so callers must allow for null before unboxing.
	 */
	public Integer    getPETimeOut                  ();  
	public boolean    getPEGraphics                 ();
	public boolean    getPEIgnoreVersions           ();  
	public int        getPEPurge                    ();  
	public boolean    getPEErase                    (); 
	public boolean    getPEChangeWorkDir            ();
	public boolean    getPEDesignate                ();   
	public boolean    getPESaveModified             (); 
	public boolean    getPESimpRepEnable            (); 
	public boolean    getPEUDFEnable          	    (); 
	public boolean	  getPESimpRepExclusionsEnable  (); 
	public boolean	  getPESubTypeEnable            ();
	public boolean    getPECheckOutAutoSuppress     ();
	public String     getPEUnitsLength              ();
	public String     getPEUnitsLengthReference     ();
	public int        getPEDisplayWait              ();
	/**
	 * Model checking is an Approval rather than a boolean, so it can hold more than an on/off
	 * state.
	 */
	public Approval   getPEModelCheck               ();
	public boolean    getPEModelCheckDefault        ();
	public boolean    getPEModelCheckShowReport     ();
	public boolean    getPEModelCheckGraphics       ();
	public String     getPEModelCheckConfig         ();
	public String     getPEModelCheckOutput         ();
	public int        getPEModelCheckErrors         ();
	public int        getPEModelCheckWarnings       ();
	/**
	 * Returns an array of model extensions to check; callers iterate it, so an empty array means
	 * no type is checked.
	 */
	public String[]   getPEModelCheckValidFieTypes  ();
	public boolean    getPEModelSubPartSREPCheck    ();
    
    /**
     * The checkout reminder and wait lists are returned as raw strings, so callers parse them;
     * each has a base list plus an "add" getter, and the checkout reminder also has a "remove"
     * getter.
     */
    public boolean    areCommandsEnabledForCheckoutReminder();
    public String     getListCommandsForCheckoutReminder();
    public String     getAddCommandsForCheckoutReminder();
    public String     getRemoveCommandsForCheckoutReminder();
    public String     getListOfWaitCommands();
    public String     getAddCommandsForWaiting();
    public String     getListOfRegisterNewCommandsIgnore();
    public String     getAddCommandsRegisterNewIgnore();
	public String     getActiveWorkspacePort                 ();
	public String     getActiveWorkspaceMaxPort              ();
	public boolean    useActiveWorkspaceProxy               ();
	public String     getActiveWorkspaceWarPath             ();
	public boolean	  getExcludeFromBOMEnable				();
	/**
	 * Family table prompt is an Approval, while the enable flag above is a plain boolean.
	 */
	public Approval	  getExcludeFromBOMFamilyTablePrompt	();
	public boolean    getCreatePro2MergeEnable              ();
	public boolean    getUpdateModelAttributeViaJLINKOnly();
	
}
