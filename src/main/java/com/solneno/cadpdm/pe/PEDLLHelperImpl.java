/*
 * Wraps calls from Java into named functions of a native toolkit DLL that runs inside the Creo
 * session, reached through the pfc J-Link API. The DLL handle, its id, its path and a load flag
 * are all static, so every instance shares one loaded DLL; loadTXDDLL fills them lazily on first
 * use, and resetDll clears them so the next call loads again. Each public operation follows the
 * same path: return early on empty input, make sure the DLL is loaded, pack named arguments in a
 * fixed position order, run one DLL function by name, reject a nonzero status, then check the
 * output arguments and convert them into a Java result. Toolkit errors surface as CADException,
 * and the yes/no operations read one string output that counts as true only when it reads "true",
 * ignoring case.
 */
package com.solneno.cadpdm.pe;

import static com.solneno.cadpdm.CADException.CADExceptionMsgPrefix.CAD_ERROR;

import com.ptc.cipjava.XInvalidSeqIndex;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcArgument.ArgValue;
import com.ptc.pfc.pfcArgument.Argument;
import com.ptc.pfc.pfcArgument.Arguments;
import com.ptc.pfc.pfcArgument.pfcArgument;
import com.ptc.pfc.pfcBase.Transform3D;
import com.ptc.pfc.pfcJLink.DefaultJLinkTaskListener;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcProToolkit.Dll;
import com.ptc.pfc.pfcProToolkit.FunctionReturn;
import com.ptc.pfc.pfcSelect.Selection;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CADUnitsException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements PEDLLHelper; every field is static, so an instance carries no state of its own and
 * any two instances see the same loaded DLL.
 */
public class PEDLLHelperImpl implements PEDLLHelper {
	private static final String LIB_DIR = "lib";
	private static final String CREO7 = "creo7";
	private static final String LIB_NAME = "iticreo.dll";
	/**
	 * Environment variables asked of the session, in this order, for the machine-type subdirectory
	 * under lib; the first non-empty value wins, and if every one is empty the loop leaves the
	 * last value read in machine.
	 */
	private static final String[] MACHINE_TYPE_VARIABLES = { "PRO_MACHINE_TYPE", "IPEM_MACHINE_TYPE", "TCEP_MACHINE_TYPE" };
	/**
	 * Status a DLL function must return for success; any other value from GetFunctionReturn makes
	 * the caller throw a CADException that carries the number.
	 */
	private static final int PROTK_OK = 0;
	/**
	 * Handle of the loaded DLL, shared by all instances; every operation tests it for null before
	 * calling loadTXDDLL, and every DLL call goes through it.
	 */
	private static Dll _txdpe = null;
	/**
	 * Handle found by id in registerDLL; the id it was found under is kept in _dllId.
	 */
	private static Dll _registered = null;
	/**
	 * Three-state load flag: null means no load attempt yet, TRUE or FALSE records the outcome.
	 * loadTXDDLL only tries while it is null, so after a failure nothing loads again until
	 * resetDll sets it back to null.
	 */
	private static Boolean _dllAvailable = null;

	/**
	 * Id given to the last registerDLL call whose lookup did not throw; getDllId returns it.
	 */
	private static String _dllId = null;
	/**
	 * Full DLL path built by loadTXDDLL; stays null when building it throws before the assignment,
	 * and resetDll clears it.
	 */
	private static String _dllPath = null;
	
    private static final String MSG_MODEL_CHECK_INTERACTION="com.solneno.cadpdm.pe.PEDLLHelper.msgModelCheckInteraction";

	/**
	 * Integer encodings of a boolean for the int arguments of runModelCheck.
	 */
	private static final int FALSE = 0;
	private static final int TRUE = 1;
	/**
	 * Positions in a DLL function's output sequence.
	 */
	private static final int ZERO_INDEX = 0;
	private static final int ONE_INDEX = 1;
	private static final int TWO_INDEX = 2;
	/**
	 * Output counts compared with getarraysize before outputs are read.
	 */
	private static final int ONE_ARGUMENT = 1;
	private static final int TWO_ARGUMENTS = 2;
	private static final int THREE_ARGUMENTS = 3;

	/**
	 * Names paired with each input value by Argument_Create; the arguments are also set at fixed
	 * positions, so a function receives both a name and a position for each value.
	 */
	private static final String PARAM_NAME = "name";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_SHOW_UI = "show_ui";
	private static final String PARAM_MC_MODE = "mc_mode";
	private static final String PARAM_CONFIG_DIR = "config_dir";
	private static final String PARAM_OUTPUT_DIR = "output_dir";
	private static final String PARAM_JT_FILE_NAME = "jt_file_name";
	private static final String PARAM_MODEL_TYPE = "model_type";
	private static final String PARAM_NEW_MODEL_NAME = "new_model_name";
	private static final String PARAM_SELECTION = "selection";
	private static final String PARAM_FEATURE_ID = "featureId";
	private static final String PARAM_TRANSFORM = "transform";

	/**
	 * Function names passed to ExecuteFunction; each must match a function the loaded DLL exposes,
	 * or the call fails as a toolkit error.
	 */
	private static final String FCN_GET_LENGTH_UNITS = "txd_getLengthUnits";
	private static final String FCN_RUN_MODEL_CHECK = "txd_runModelCheck";
	private static final String FCN_RUN_JT_IMPORT = "txd_runJTImport";
	private static final String FCN_SET_COMP_TRF = "txd_SetCompTrf";
	private static final String FCN_RUN_WINDOW_REFIT = "txd_runWindowRefit";
	private static final String FCN_RUN_RETRIEVE_DEFAULT_ENVELOPE_SIMPREP = "txd_runRetrieveDefaultEnvelopeSimpRep";
	private static final String FCN_RUN_RETRIEVE_LIGHT_GRAPHICS_SIMPREP = "txd_runRetrieveLightGraphicsSimpRep";
	private static final String FCN_OPEN_MODEL = "ITI_OpenModel";
	private static final String FCN_RETRIEVE_MODEL = "ITI_RetrieveModel";
	private static final String FCN_RUN_GET_PROCESS_ID = "txd_runGetProProcessId";
	private static final String FCN_DOES_ASSEMBLY_HAVE_ALF = "txd_DoesAssemblyHaveALF";
	private static final String FCN_HAS_FLEXIBILITY_AT = "txd_HasFlexibilityAt";
	private static final String FCN_GET_DIMENSIONAL_ASSOCIATED_MDLS_TO_FLEXIBILITY = "txd_GetDimensionalAssociatedMdlsToFlexibility";
	private static final String FCN_GET_PARAMETER_ASSOCIATED_FEATURES_TO_FLEXIBILITY = "txd_GetParameterAssociatedFeaturesToFlexibility";
	private static final String FCN_ADD_MODEL_TO_REMOVE = "txd_AddModelToRemoveList";
	private static final String FCN_ADD_MODEL_TO_ACTIVATE = "txd_AddModelToActivateList";
	private static final String FCN_TURN_ON_NOTIFIER = "txd_TurnOnNotifier";
	private static final String FCN_GET_SIMPLIFIED_REP_EXCLUSIONS = "txd_GetSimplifedRepExclusions";
	private static final String FCN_DOES_ASSEMBLY_HAVE_HARNESS = "txd_DoesAssemblyHaveHarness";
	private static final String FCN_DOES_ASSEMBLY_HAVE_FLEX = "txd_DoesAssemblyHaveFlex";
	private static final String FCN_DOES_ASSEMBLY_HAVE_QUILT = "txd_DoesAssemblyHaveQuilt";
	private static final String FCN_HAS_SURFACE_FINISH = "txd_HasSurfaceFinish";
	private static final String FCN_HAS_DIMENSION = "txd_HasDimension";
	private static final String FCN_HAS_TOLERANCE = "txd_HasTolerance";
	private static final String FCN_HAS_NOTE = "txd_HasNote";
	private static final String FCN_HAS_SYMBOL = "txd_HasSymbol";
	private static final String FCN_GET_REFERENCED_FEATURE_IDS = "txd_GetReferencedFeatureIds";
	private static final String FCN_HIDE_FEATURE_TO_ASSEMBLY = "txd_HideFeatureToAssembly";
	private static final String FCN_SUPPRESS_FEATURE_TO_ASSEMBLY = "ITI_SuppressFeatureToAssembly";
	private static final String FCN_RESUME_FEATURE_TO_ASSEMBLY = "ITI_ResumeFeatureToAssembly";
	private static final String FCN_RUN_DEPENDENCIES_REPORT = "txd_RunDependenciesReport";
	private static final String FCN_RUN_TOOLKIT_COMMAND = "txd_RunToolkitCommand";

	/**
	 * Message keys posted through AlertHandler.status by runModelCheck and runJtImport, some with
	 * the model name and counts as parameters.
	 */
	private static final String PEMC_USER_INTERACTION = "msg.pemc.userinteraction";
	private static final String SERVER_ERROR = "msg.pemc.exception";
	private static final String INCORRECT_RETURN = "msg.pemc.incorrectexception";
	private static final String NULL_ERROR = "msg.pemc.nullerror";
	private static final String NULL_WARNING = "msg.pemc.nullwarning";
	private static final String NULL_SAVE = "msg.pemc.nullsave";
	private static final String PEMC_ERROR = "msg.pemc.error";
	private static final String PEMC_WARNING = "msg.pemc.warning";
	private static final String PEMC_SUCCESS = "msg.pemc.success";
	private static final String PEMC_FAILURE = "msg.pemc.fail";

    /**
     * Leaves the shared static state as it is; the first operation that finds no handle loads the
     * DLL.
     */
    public PEDLLHelperImpl()
    {
    	
    }
    
	/**
	 * Looks up a DLL already present in the session under dllId and stores it as the shared
	 * handle. The flag is set to FALSE first, so if the lookup throws or finds nothing it stays
	 * FALSE, and later operations, finding a null handle, get false from loadTXDDLL and return
	 * early until resetDll runs.
	 */
	public PEDLLHelperImpl(String dllId) 
	{
		_dllAvailable = Boolean.FALSE;
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			_txdpe = s.GetProToolkitDll(dllId);
			if (_txdpe!=null) {
				_dllAvailable = Boolean.TRUE;
			}
		} catch (Exception ignore) {}
	}
	
	/**
	 * Loads the DLL from the installation directory and registers it under the id the session
	 * assigns. It acts only when both the flag and the handle are null and returns true only for
	 * the call that loaded it; once an attempt is recorded it returns false without changing
	 * anything, which is why callers test _txdpe first rather than the return value alone.
	 */
	private synchronized boolean loadTXDDLL() {
		boolean result = false;
		if (_dllAvailable==null) {
			if (_txdpe==null) {
				_dllPath = null;
				try {
					File installDir = ServiceManagerHolder.get().getInstallationDirectory();
					Session s = PEServiceManagerHolder.get().getSession();
					String machine = null;
					// Example: if PRO_MACHINE_TYPE is empty and IPEM_MACHINE_TYPE is set, the IPEM
					// value is used and TCEP_MACHINE_TYPE is never read.
					for (int i=0; i<MACHINE_TYPE_VARIABLES.length; i++) {
						machine = s.GetEnvironmentVariable(MACHINE_TYPE_VARIABLES[i]);
						if (!ObjectUtil.isEmpty(machine)) {
							break;
						}
					}
					// The version info decides which of the two directory layouts holds the DLL.
					PEVersionInfo vi = (PEVersionInfo)PEServiceManagerHolder.get().getVersionInfo();
					
					// Creo 7 keeps its DLL in its own subdirectory under lib
					if (vi.isCreo7()) {
						_dllPath = FileUtil.join(installDir.getAbsolutePath(), LIB_DIR, machine, CREO7, LIB_NAME);
					} else {
						// Other versions keep the DLL directly in lib/<machine>, with no version
						// subdirectory between them.
						_dllPath = FileUtil.join(installDir.getAbsolutePath(), LIB_DIR, machine, LIB_NAME);
					}
					// LoadProToolkitDll takes the application name, the DLL path, the text
					// directory and a user-display flag; the installation directory doubles as the
					// text directory here.
					_txdpe = s.LoadProToolkitDll(LIB_NAME, _dllPath, installDir.getPath(), true);
					if (_txdpe!=null) {
						// The session's id for the new DLL is registered so _dllId and _registered
						// refer to it. If registerDLL throws, the catch below logs it and the
						// result stays false, while _txdpe keeps the handle that was loaded.
						String dllStringId = _txdpe.GetId();
						registerDLL(dllStringId);
						LogHolder.debug("Loaded DLL: ",_dllPath);
						result = true;
					} else {
						LogHolder.debug("Could not load DLL ",_dllPath);
					}
					
				} catch (Exception ex) {
					// _dllPath may still be null here when the failure came before it was built,
					// so the message can name a null path.
					LogHolder.debug("Error loading DLL ",LIB_NAME, " from ", _dllPath);
					LogHolder.log(Log.ERROR, ex);
				}
				// Records the outcome whether or not loading worked, which blocks further attempts
				// until resetDll.
				_dllAvailable = result?Boolean.TRUE:Boolean.FALSE;
			}
		}
		return result;
	}
	
	/**
	 * Triggers the lazy load on the first call and then reports the recorded outcome; later calls
	 * only read the flag.
	 */
	public boolean isDLLAvailable() {
		
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.isDLLAvailable");
		if (_dllAvailable==null) 
		{
			loadTXDDLL();
		}
		
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.isDLLAvailable");
		return _dllAvailable;
	}
	
	/**
	 * Looks up the DLL by the application id the session knows it by and remembers both the handle
	 * and the id. It is called from loadTXDDLL after a load and from the registerDLL task
	 * installed by registerDLLInstall. A toolkit error becomes a CADException, in which case the
	 * id is not stored and the perf-end log is skipped.
	 */
	public void registerDLL(String applicationID) throws CADPDMException {
		try {
			LogHolder.logCreoPerfStart("PEDLLHelperImpl.registerDLL");
			Session s = PEServiceManagerHolder.get().getSession();
			_registered = s.GetProToolkitDll(applicationID);
			_dllId = applicationID;
		} catch (jxthrowable e) {
			throw new CADException("Error registering DLL", e, CAD_ERROR);
		}
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.registerDLL");
	}

	/**
	 * Registers a J-Link task named registerDLL so the DLL side can hand its id back to Java. The
	 * listener expects exactly one string argument, registers that id, and then runs afterRegister
	 * if one was given. Errors inside the listener, including a wrong argument count, are only
	 * logged, because OnExecute returns null and throws nothing out; only a failure to register
	 * the task itself reaches the caller.
	 */
	public void registerDLLInstall(final Runnable afterRegister) throws CADPDMException {
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			s.RegisterTask("registerDLL", new DefaultJLinkTaskListener() {
				public Arguments OnExecute(Arguments inputs) {
					try {
						int i = inputs.getarraysize();
						if (i!=1) {
							// This exception is caught by the handler below and only logged, so
							// the DLL side gets a null result whatever went wrong.
							throw new CADException("Got " + i + " arguments when registering DLL, expected 1",CAD_ERROR);
						}
						String id = inputs.get(0).GetValue().GetStringValue();
						registerDLL(id);
						// afterRegister runs only after registerDLL returned normally; an
						// exception from registerDLL skips it.
						if (afterRegister!=null) {
							afterRegister.run();
						}
					} catch (Exception e) {
						LogHolder.log(e);
					}
					return null;
				}
			});
		} catch (jxthrowable e) {
			throw new CADException("Error installing registerDLL listener", e, CAD_ERROR);
		}
	}
	
	/**
	 * Asks the DLL for the length units of model name of the given type. Output 0 is a units label
	 * turned into a CADUnits code; output 1 is a scale that is read only when that code is 1.
	 * Returns null without a DLL call when the DLL cannot be loaded, and throws on a nonzero
	 * status, a wrong output count or a null output.
	 */
	public CADUnits getLengthUnits(String name, String type) throws CADPDMException {

		LogHolder.logCreoPerfStart("PEDLLHelperImpl.getLengthUnits");
		CADUnits result = null;
		int tkerr = 0;
		// Only when no handle exists is a load tried; if that load fails the method returns null
		// instead of throwing.
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.getLengthUnits");
				return null;
			}
		}
		try {
			Arguments args = null;
			try {
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				// Name goes to position 0 and type to position 1, the same order used by every
				// name-and-type call in this class.
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(type);
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
			} catch (jxthrowable ex) {
				throw new CADException("Error setting arguments", CAD_ERROR);
			}
				
			String fcn = FCN_GET_LENGTH_UNITS;
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) {
				throw new CADException("Error getting length units: " + tkerr, CAD_ERROR);
			}
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();
			// Both outputs are required even when the scale at position 1 ends up unused.
			if (n!=TWO_ARGUMENTS) {
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument uom = output.get(ZERO_INDEX);
			if (uom==null) {
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue ov = uom.GetValue();
			String unitsLabel = ov.GetStringValue();
			// Starts at 1, so an unrecognized label takes the same path as code 1: the config
			// reference system is applied and the scale output is read.
			int code = 1;
			try {
				code = CADUnits.getCode(unitsLabel);
			} catch (CADUnitsException e) {
				LogHolder.debug("Unrecognized model units for ",name," from Pro/E: ", unitsLabel);
			}
			
			result = new CADUnits(code);
			// Set before the code check, so every CADUnits returned here has the inversion flag
			// on, whether or not a scale is applied afterwards.
			result.setInvertUnitsPerUserReferenceUnit(true);
			if (code==1) {
				
				// The user reference system comes from the config value named
				// pe.units.length.reference; if CADUnits rejects it, system 14 is set instead and
				// a warning names the rejected value.
				PEConfig cfg = (PEConfig)ServiceManagerHolder.get().getConfig();
				String unitsRef = cfg.getPEUnitsLengthReference();
				try {
					CADUnits.setUserReferenceSystem(unitsRef);
				} catch (CADUnitsException e) {
					CADUnits.setUserReferenceSystem(14);
					LogHolder.log(Log.WARNING, unitsRef, " is invalid for ", "pe.units.length.reference", ", assuming inches");
					LogHolder.log(e);
				}
				
				// Read only on this branch, so for any code other than 1 the second output is
				// ignored after the count check.
				Argument scale = output.get(ONE_INDEX);
				if (scale==null) {
					throw new CADException("Null output from " + fcn, CAD_ERROR);				
				}
				
				ov = scale.GetValue();
				// The DLL's double becomes the number of units per user reference unit, used
				// together with the inversion flag set above.
				result.setUnitsPerUserReferenceUnit(ov.GetDoubleValue());
				
			}
		} catch (jxthrowable e) {
			throw new CADException("Error querying " + name + " for length units", e, CAD_ERROR);
		}

		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.getLengthUnits");
		return result;
	}
	
	/**
	 * Runs a model check on name.type through the DLL and judges the error and warning counts it
	 * reports against errors_max and warnings_max, where -1 disables a limit. Status messages go
	 * to the AlertHandler before the call, on each failure path, and with the counts afterwards.
	 * Returns false without a call when the DLL cannot be loaded; any toolkit or output error
	 * throws before the success or failure message is posted.
	 */
	public boolean runModelCheck(String name, String type, boolean show_ui, boolean mc_mode, String config_dir,
			                     String output_dir, int errors_max, int warnings_max) throws CADPDMException 
	{
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.runModelCheck");
		boolean result = false;
		int tkerr = 0;
		
		int show_ui_int = FALSE;
		int mc_mode_int = FALSE;
		
		if(show_ui)show_ui_int = TRUE;
		// mc_mode is sent inverted: false is sent as TRUE (1) and true as FALSE (0), while show_ui
		// is sent as is.
		if(!mc_mode) mc_mode_int = TRUE;
		
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.runModelCheck");
				return result;
			}
		}
		try {
			Arguments args = null;
			try {
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(type);
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				av = pfcArgument.CreateIntArgValue(show_ui_int);
				a = pfcArgument.Argument_Create(PARAM_SHOW_UI,av);
				args.set(2,a);
				av = pfcArgument.CreateIntArgValue(mc_mode_int);
				a = pfcArgument.Argument_Create(PARAM_MC_MODE,av);
				args.set(3,a);
				av = pfcArgument.CreateStringArgValue(config_dir);
				a = pfcArgument.Argument_Create(PARAM_CONFIG_DIR,av);
				args.set(4,a);
				av = pfcArgument.CreateStringArgValue(output_dir);
				a = pfcArgument.Argument_Create(PARAM_OUTPUT_DIR,av);
				// Six inputs at positions 0 to 5: name, type, show_ui, mc_mode, config_dir and
				// output_dir.
				args.set(5,a);
			} catch (jxthrowable ex) {
				throw new CADException("Error setting arguments", CAD_ERROR);
			}
				
			String fcn = FCN_RUN_MODEL_CHECK;
			 
			//Post Interaction Message
			ah.status(PEMC_USER_INTERACTION, new Object[] {name});
			// The DLL runs the check synchronously; the outputs below are read only after it
			// returns.
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			
			
			tkerr = ret.GetFunctionReturn();
			if(tkerr!=PROTK_OK) {
				// create some exception status message
				ah.status(SERVER_ERROR);
				throw new CADException("Error ModelCHECK: " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();
			// Exactly three outputs are expected, read in the order errors, warnings, saved.
			if (n!=THREE_ARGUMENTS) {
				ah.status(INCORRECT_RETURN);
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument errorArg = output.get(ZERO_INDEX);
			if (errorArg==null) {
				ah.status(NULL_ERROR);
				throw new CADException("Null output from errors for " + fcn, CAD_ERROR);
			}
			
			ArgValue ov = errorArg.GetValue();
			int errors = ov.GetIntValue();
			
			Argument warningsArg = output.get(ONE_INDEX);
			if (warningsArg==null) {
				ah.status(NULL_WARNING);
				throw new CADException("Null output from warnings for " + fcn, CAD_ERROR);
			}
			
			ov = warningsArg.GetValue();
			int warnings = ov.GetIntValue();
			
			Argument savedArg = output.get(TWO_INDEX);
			if(savedArg==null) {
				ah.status(NULL_SAVE);
				throw new CADException("Null output from saved for " + fcn, CAD_ERROR);
			}	
			ov = savedArg.GetValue();
			int saved = ov.GetIntValue();
			
			// Model name and type are joined with a dot, e.g. name "bracket" and type "prt" give
			// "bracket.prt" in every message below.
			String errMsg = "ModelCHECK for " + name+"."+type + " had " + errors + " errors for Teamcenter\n";
			String warnMsg = "ModelCHECK for " + name+"."+type + " had " + warnings + " warning for Teamcenter\n";
			
			// Post error and warning messages
			ah.status(PEMC_ERROR, new Object[]{name+"."+type, new Integer(errors)});
			ah.status(PEMC_WARNING, new Object[]{name+"."+type, new Integer(warnings)});
			
			
			LogHolder.log(Log.INFO, errMsg);
			LogHolder.log(Log.INFO, warnMsg);
			
			// Four branches cover the mix of disabled and real limits. Example: errors_max=-1 and
			// warnings_max=5 with 2 errors and 7 warnings fails every branch; with 3 warnings it
			// passes through the third. With both limits 0, any single error or warning fails.
			if(warnings_max==-1 && errors_max==-1){
				result = true;
			}
			
			else if(warnings_max==-1 && errors<=errors_max){
				result = true;
			}
			
			else if(warnings<=warnings_max && errors_max==-1){
				result = true;
			}
			
			else if(warnings<=warnings_max && errors<=errors_max) {
				result = true;
			}
		} catch (jxthrowable e) {
			throw new CADException("Error trying for " + name + " running ModelCHECK", e, CAD_ERROR);
		}
		// Reached only when nothing was thrown, so each completed check posts exactly one of the
		// success or failure messages.
		if(result)
		{
			ah.status(PEMC_SUCCESS, new Object[]{name+"."+type});}
		else
		{	
			LogHolder.log(Log.INFO, "ModelCHECK Failed for ", name , "." , type);
			// Post fail message
			ah.status(PEMC_FAILURE, new Object[]{name+"."+type});
		}
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.runModelCheck");
		return result;
	}
	
	/**
	 * Imports the JT file at f's absolute path, asking the DLL to create a model of
	 * createModelType named newName. No output arguments are read; true means only that the DLL
	 * returned a zero status. A nonzero status posts the server-error message and then throws.
	 */
	public boolean runJtImport(File f, String createModelType, String newName)throws CADPDMException {
		
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.runJtImport");
		boolean result = false;
		int tkerr = 0;
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.runJtImport");
				return result;
			}
		}
		try {
			Arguments args = null;
			try {
				args = Arguments.create();
				// The absolute path is sent because the DLL resolves the file on its own,
				// independent of Java's working directory.
				ArgValue av = pfcArgument.CreateStringArgValue(f.getAbsolutePath());
				Argument a = pfcArgument.Argument_Create(PARAM_JT_FILE_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(createModelType);
				a = pfcArgument.Argument_Create(PARAM_MODEL_TYPE,av);
				args.set(1,a);
				av = pfcArgument.CreateStringArgValue(newName);
				a = pfcArgument.Argument_Create(PARAM_NEW_MODEL_NAME,av);
				args.set(2,a);		
			} catch (jxthrowable ex) {
				throw new CADException("Error setting arguments");
			}
				
			String fcn = FCN_RUN_JT_IMPORT;
			
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			
			
			tkerr = ret.GetFunctionReturn();
			if(tkerr!=PROTK_OK) {
				// create some exception status message
				ah.status(SERVER_ERROR);
				throw new CADException("Error runJtImport: " + tkerr, CAD_ERROR);
			}
			// Reached only after a zero status, since every failure above throws instead of
			// returning false.
			result = true;
				
		}catch (jxthrowable e) {
			throw new CADException("Error trying for " + f.getAbsolutePath() + " runJtImport ", e, CAD_ERROR);
		}
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.runJtImport");
		return result;
	}
	
	/**
	 * Sends a selection, a feature id and a 3D transform to the DLL function named for setting a
	 * component transform. The method returns normally both when the DLL cannot be loaded and when
	 * the call succeeds; only a nonzero status or a toolkit error throws.
	 */
	public void setTransform(Selection selection, int featureID, Transform3D transform) throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.setTransform");
		LogHolder.entering("PEDLLHelper.setTransform");
		
		FunctionReturn ret = null;
		int tkerr = 0;
		
		if (_txdpe==null) 
		{
			if (!loadTXDDLL()) 
			{
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.setTransform");
				return;
			}
		}
		
		try 
		{
			Arguments args = null;
			
			try 
			{
				args = Arguments.create();
				// Each value is wrapped in an ArgValue of its own kind: selection, int and
				// transform, at positions 0, 1 and 2.
				ArgValue value = pfcArgument.CreateSelectionArgValue(selection);
				Argument arg = pfcArgument.Argument_Create(PARAM_SELECTION,value);
				args.set(0,arg);
				
				value = pfcArgument.CreateIntArgValue(featureID);
				arg = pfcArgument.Argument_Create("featureID",value);
				args.set(1,arg);
				
				value = pfcArgument.CreateTransformArgValue(transform);
				arg = pfcArgument.Argument_Create(PARAM_TRANSFORM,value);
				args.set(2,arg);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			String function = FCN_SET_COMP_TRF;
			// No outputs are read; the status code alone decides success.
			ret = _txdpe.ExecuteFunction(function, args);

			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error setting transform: " + tkerr, CAD_ERROR);
			}
		} 
		catch (jxthrowable e) 
		{
			throw new CADException("Error setting transform", e, CAD_ERROR);
		}

		LogHolder.exiting("PEDLLHelper.setPlacement");
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.setTransform");
		

	}
	
	/**
	 * Asks the DLL to refit the window of model name of type. No outputs are read; a nonzero
	 * status or a toolkit error throws, and an unloadable DLL returns without a call.
	 */
	public boolean runWindowRefit (String name, String type) throws CADPDMException {
		
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.runWindowRefit");
		LogHolder.entering("PEDLLHelper.runWindowRefit");
		
		boolean result = false;
		FunctionReturn ret = null;
		int tkerr = 0;
		
		if(_txdpe == null) {
			if(!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.runWindowRefit");
				return result;
			}
		}
		
		try {
		
			String function = FCN_RUN_WINDOW_REFIT;
			Arguments args = null;
			try {
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(type);
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
			} catch (jxthrowable ex) {
				throw new CADException("Error setting arguments",ex, CAD_ERROR);
			}
			ret = _txdpe.ExecuteFunction(function, args);
			tkerr = ret.GetFunctionReturn();
			if(tkerr != PROTK_OK) {
				throw new CADException("tkerr error running windows refit: " + tkerr, CAD_ERROR);
			}
			
		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error running windows refit", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.runWindowRefit");
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.runWindowRefit");
		return false;	
	}
	
	/**
	 * Has the DLL retrieve the default envelope simplified representation of assembly name, then
	 * looks up, in the session, the assembly whose name the DLL returns and displays it. The
	 * single output is a model name, not a handle, so the lookup by name with type MDL_ASSEMBLY is
	 * what turns it into a Model. Returns null without a call for an empty name or an unloadable
	 * DLL.
	 */
	public Model retrieveDefaultEnvelopeSimpRep(String name) throws CADPDMException
	{
		
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.retrieveDefaultEnvelopeSimpRep");
		LogHolder.entering("PEDLLHelper.retrieveDefaultEnvelopeSimpRep");

		Model result = null;
		int tkerr = 0;
		
		// An empty name returns before the DLL is touched, so no load is attempted for it.
		if (ObjectUtil.isEmpty(name)) {
			LogHolder.logCreoPerfEnd("PEDLLHelperImpl.retrieveDefaultEnvelopeSimpRep");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.retrieveDefaultEnvelopeSimpRep");
				return result;
			}
		}
		
		try 
		{	
			String fcn = FCN_RUN_RETRIEVE_DEFAULT_ENVELOPE_SIMPREP;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			// Exactly one output, the assembly name, is accepted; any other count throws.
			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String assemblyName = av.GetStringValue();
			LogHolder.debug("Assembly name: ",assemblyName);
			Session s = PEServiceManagerHolder.get().getSession();
			
			// Display runs before the model is returned, so the caller receives a model already
			// shown in the session.
			result = s.GetModel(assemblyName, ModelType.MDL_ASSEMBLY);
			result.Display();


		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error retrieving default envelope SREP", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.retrieveDefaultEnvelopeSimpRep");
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.retrieveDefaultEnvelopeSimpRep");
		return result;
	}

	/**
	 * Same flow as retrieveDefaultEnvelopeSimpRep, but calls the light-graphics simplified
	 * representation function; the assembly name it returns is looked up as MDL_ASSEMBLY and
	 * displayed.
	 */
	public Model retrieveLightGraphicsSimpRep(String name) throws CADPDMException
	{
		
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.retrieveLightGraphicsSimpRep");
		LogHolder.entering("PEDLLHelper.retrieveLightGraphicsSimpRep");

		Model result = null;
		int tkerr = 0;
		
		// An empty name returns null before any load attempt.
		if (ObjectUtil.isEmpty(name)) {
			LogHolder.logCreoPerfEnd("PEDLLHelperImpl.retrieveLightGraphicsSimpRep");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.retrieveLightGraphicsSimpRep");
				return result;
			}
		}
		
		try 
		{	
			String fcn = FCN_RUN_RETRIEVE_LIGHT_GRAPHICS_SIMPREP;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String assemblyName = av.GetStringValue();
			LogHolder.debug("Assembly name: ",assemblyName);
			Session s = PEServiceManagerHolder.get().getSession();
		
		result = s.GetModel(assemblyName, ModelType.MDL_ASSEMBLY);
				result.Display();


		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error retrieving light graphics SREP", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.retrieveLightGraphicsSimpRep");
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.retrieveLightGraphicsSimpRep");
		return result;
	}
	
	
	/**
	 * Asks the DLL to open the model named by id's CAD name and type, then looks up the model
	 * under the name the DLL returns. The lookup type comes from PEModelHelper.getModelType of
	 * id's CAD type, and getSolidForMfgModels may replace the model before it is returned. Any
	 * exception during that lookup is swallowed and gives null, while errors in the DLL call
	 * itself throw.
	 */
	public Model openModel(CADIdentifier id) throws CADPDMException
	{
	
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.proMdlLoad");
		LogHolder.entering("PEDLLHelper.proMdlLoad");

		Model result = null;
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(id)) {
			LogHolder.logCreoPerfEnd("PEDLLHelperImpl.proMdlLoad");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.proMdlLoad");
				return result;
			}
		}
		
		// The CAD type is sent as its toString text, e.g. the type the DLL compares as "prt" or
		// "asm" in whatever form CADType prints.
		String name = id.getCADName();
		String type = id.getCADType().toString();
		
		
		
		try 
		{	
			String fcn = FCN_OPEN_MODEL;
					
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(type);
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if(returnArgument ==null) {
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String modelName = av.GetStringValue();
			LogHolder.debug("Model name: ",modelName);
			Session s = PEServiceManagerHolder.get().getSession();
			// Catches every exception, not just toolkit ones, so an unknown CAD type or a missing
			// model both end as a null result.
			try {
				ModelType modelType = PEModelHelper.getModelType(id.getCADType());
				result = s.GetModel(modelName, modelType);
				result = PEModelHelper.getSolidForMfgModels(result);
			}catch (Exception e) {} //Just want to return null if there's an exception
			
		}catch (jxthrowable e) {
			throw new CADException("jxthrowable error proMdlLoad()", e, CAD_ERROR);
		}
		LogHolder.exiting("PEDLLHelper.proMdlLoad");
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.proMdlLoad");
		return result;	
	}

	/**
	 * Identical to openModel except that it calls the DLL's retrieve function instead of its open
	 * function; the same argument order, output check and null-on-lookup-failure rules apply.
	 */
	public Model retrieveModel(CADIdentifier id) throws CADPDMException
	{
	
		LogHolder.logCreoPerfStart("PEDLLHelperImpl.proMdlLoad");
		LogHolder.entering("PEDLLHelper.proMdlLoad");

		Model result = null;
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(id)) {
			LogHolder.logCreoPerfEnd("PEDLLHelperImpl.proMdlLoad");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelperImpl.proMdlLoad");
				return result;
			}
		}
		
		// id was checked non-empty above, so name and type are read from a present identifier.
		String name = id.getCADName();
		String type = id.getCADType().toString();
		
		try 
		{	
			String fcn = FCN_RETRIEVE_MODEL;
					
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(type);
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if(returnArgument ==null) {
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String modelName = av.GetStringValue();
			LogHolder.debug("Model name: ",modelName);
			Session s = PEServiceManagerHolder.get().getSession();
			try {
				ModelType modelType = PEModelHelper.getModelType(id.getCADType());
				// The model is looked up by the name the DLL returned, which may differ from the
				// name sent in.
				result = s.GetModel(modelName, modelType);
				result = PEModelHelper.getSolidForMfgModels(result);
			}catch (Exception e) {} //Just want to return null if there's an exception
			
		}catch (jxthrowable e) {
			throw new CADException("jxthrowable error proMdlLoad()", e, CAD_ERROR);
		}
		LogHolder.exiting("PEDLLHelper.proMdlLoad");
		LogHolder.logCreoPerfEnd("PEDLLHelperImpl.proMdlLoad");
		return result;	
	}

	
	/**
	 * Returns the id stored by the last registerDLL whose lookup succeeded, or null before one and
	 * after resetDll.
	 */
	public String getDllId() {
		
		return _dllId;
	}
	
	/**
	 * Asks the DLL for a process id and returns it as an Integer parsed from the single string
	 * output. Returns 0 without a call when the DLL cannot be loaded; a reply that is not a
	 * decimal number raises NumberFormatException, which this method does not catch.
	 */
	public Integer getProProcessId() throws CADPDMException {
		
		LogHolder.logCreoPerfStart("PEDLLHelper.getProProcessId()");
		LogHolder.entering("PEDLLHelper.getProcessId");

		Integer result = 0;
		int tkerr = 0;
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelper.getProProcessId()");
				return result;
			}
		}
		try 
		{	
			String fcn = FCN_RUN_GET_PROCESS_ID;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				
				// The function is called with one name argument; its value is a placeholder that
				// carries no model.
				ArgValue av = pfcArgument.CreateStringArgValue("dummy");
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String processId = av.GetStringValue();
			LogHolder.debug("Process Id: ", processId);
			// Example: a reply of "4312" yields 4312, while "" or "n/a" throws
			// NumberFormatException.
			result = new Integer(processId);

		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error getProProcessId()", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.getProProcessId()");
		LogHolder.logCreoPerfEnd("PEDLLHelper.getProProcessId()");
		return  result;
	}
	
	/**
	 * Asks the DLL whether assembly name has the property its function tests. The type argument is
	 * always "ASM" here, so only assemblies are queried. True only when the single output equals
	 * "true" ignoring case; "TRUE" counts, while "false", "1" or "yes" give false.
	 */
	public boolean assemblyHasAlf(String name) throws CADPDMException 
	{
		
		LogHolder.logCreoPerfStart("PEDLLHelper.assemblyHasAlf()");
		LogHolder.entering("PEDLLHelper.assemblyHasAlf");

		boolean result = false;
		int tkerr = 0;
		
		// An empty name returns false, the same value as a negative answer, so callers cannot tell
		// the two apart from the result.
		if (ObjectUtil.isEmpty(name)) {
			LogHolder.logCreoPerfEnd("PEDLLHelper.assemblyHasAlf()");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelper.assemblyHasAlf()");
				return result;
			}
		}
		
		try 
		{	
			String fcn = FCN_DOES_ASSEMBLY_HAVE_ALF;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue("ASM");
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String value = av.GetStringValue();
			LogHolder.debug("Has assembly feature is ", value);
			
			if(value.equalsIgnoreCase("true")) 
			{
				result = true;
			}

		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error assemblyHasAlf()", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.assemblyHasAlf");
		LogHolder.logCreoPerfEnd("PEDLLHelper.assemblyHasAlf()");
		return  result;
	}
	
	/**
	 * Asks the DLL whether feature featureIdStr in assembly name reports flexibility. featureIdStr
	 * is parsed after the DLL check, so a non-numeric or null string throws NumberFormatException
	 * only once the DLL is available; "57" is sent as the int 57.
	 */
	public boolean hasFlexibilityAt(String name, String featureIdStr) throws CADPDMException 
	{
		
		LogHolder.logCreoPerfStart("PEDLLHelper.hasFlexibilityAt()");
		LogHolder.entering("PEDLLHelper.hasFlexibilityAt");

		boolean result = false;
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(name)) {
			LogHolder.logCreoPerfEnd("PEDLLHelper.hasFlexibilityAt()");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelper.hasFlexibilityAt()");
				return result;
			}
		}
		
		// Parsed outside the toolkit try block, so a NumberFormatException is not wrapped in a
		// CADException.
		int featureId = new Integer(featureIdStr).intValue();
		
		try 
		{	
			String fcn = FCN_HAS_FLEXIBILITY_AT;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue("ASM");
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				av = pfcArgument.CreateIntArgValue(featureId);
				a = pfcArgument.Argument_Create(PARAM_FEATURE_ID,av);
				args.set(2,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String value = av.GetStringValue();
			LogHolder.debug("Has flexibility: ", value);
			
			if(value.equalsIgnoreCase("true")) 
			{
				result = true;
			}

		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error hasFlexibilityAt()", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.hasFlexibilityAt");
		LogHolder.logCreoPerfEnd("PEDLLHelper.hasFlexibilityAt()");
		return  result;
	}
	
	/**
	 * Collects the entries the DLL returns for feature featureIdStr in assembly name. Output 0
	 * holds an expected count that is only logged; each later output becomes a one-element String
	 * array in the returned list, in output order. Example: outputs "2", "a.prt", "b.prt" give
	 * [[a.prt], [b.prt]]. An empty name or an unloadable DLL returns an empty list, not null.
	 */
	public Collection getDimensionalFlexibilityComponentsToAssembly(String name, String featureIdStr) throws CADPDMException 
	{
		String methodName = this.getClass().getName()+".getDimensionalFlexibilityComponentsToAssembly()";
		LogHolder.logCreoPerfStart(methodName);
		LogHolder.entering(methodName);

		Collection result = new ArrayList();
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(name)) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd(methodName);
				return result;
			}
		}
		
		int featureId = new Integer(featureIdStr).intValue();
		
		try 
		{	
			String fcn = FCN_GET_DIMENSIONAL_ASSOCIATED_MDLS_TO_FLEXIBILITY;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue("ASM");
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				av = pfcArgument.CreateIntArgValue(featureId);
				a = pfcArgument.Argument_Create(PARAM_FEATURE_ID,av);
				args.set(2,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
		
			// No output count is checked before index 0 is read; the count entry is only logged
			// and never compared with the entries that follow.
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue argValue = returnArgument.GetValue();
			String value = argValue.GetStringValue();
			LogHolder.log(Log.DEVELOPER_DEBUG,"Expected number of feature ids: ",value);
			
			int n = output.getarraysize();
			// Starts at 1 to skip the count entry, so the list holds n-1 elements.
			for (int ii=ONE_ARGUMENT; ii< n; ii++) {
				returnArgument = output.get(ii);
				argValue = returnArgument.GetValue();
				value = argValue.GetStringValue();
				LogHolder.log(Log.DEVELOPER_DEBUG, "[",ii,"] - Value: <",value,">");
				String[] strs = new String[1];
				strs[0] = value;
				result.add(strs);
				
			}


		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
		}
		
		LogHolder.exiting(methodName);
		LogHolder.logCreoPerfEnd(methodName);
		return  result;
	}
	
	
	/**
	 * Builds a map from the DLL's outputs for feature featureIdStr in assembly name. After the
	 * count at output 0, outputs alternate: each odd index holds a key and the following even
	 * index holds its value, wrapped in a one-element array. Example: "2", "m1.prt", "7",
	 * "m2.prt", "9" give {m1.prt=[7], m2.prt=[9]}. A repeated key keeps only its last value, and a
	 * trailing key with no value after it is not stored.
	 */
	public Map getParameterFlexibilityFeaturesToAssembly(String name, String featureIdStr) throws CADPDMException 
	{
		String methodName = this.getClass().getName()+".getParameterFlexibilityFeaturesToAssembly()";
		LogHolder.logCreoPerfStart(methodName);
		LogHolder.entering(methodName);

		Map result = new HashMap();
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(name)) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd(methodName);
				return result;
			}
		}
		
		int featureId = new Integer(featureIdStr).intValue();
		
		try 
		{	
			String fcn = FCN_GET_PARAMETER_ASSOCIATED_FEATURES_TO_FLEXIBILITY;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue("ASM");
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				av = pfcArgument.CreateIntArgValue(featureId);
				a = pfcArgument.Argument_Create(PARAM_FEATURE_ID,av);
				args.set(2,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
		
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue argValue = returnArgument.GetValue();
			String value = argValue.GetStringValue();
			LogHolder.log(Log.DEVELOPER_DEBUG,"Expected number of feature ids: ",value);
			
			int n = output.getarraysize();
			// A new array instance is passed to each put.
			String[] strs = new String[1];
			// Holds the key read at the previous odd index until the next even index stores its
			// value under it.
			String modelNameDotType = null;
			for (int ii=ONE_ARGUMENT; ii< n; ii++) {
				// The loop starts at 1, so the first pass reads a key and every even index pairs
				// with the key just before it.
				if(ii%2==0)
				{
					returnArgument = output.get(ii);
					argValue = returnArgument.GetValue();
					value = argValue.GetStringValue();
					LogHolder.log(Log.DEVELOPER_DEBUG, "[",ii,"] - Value: <",value,">");
					strs = new String[1];
					strs[0] = value;
					result.put(modelNameDotType, strs);
				}
				else
				{
					returnArgument = output.get(ii);
					argValue = returnArgument.GetValue();
					value = argValue.GetStringValue();
					LogHolder.log(Log.DEVELOPER_DEBUG, "[",ii,"] - Value: <",value,">");
					modelNameDotType = value;
				}
			}


		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
		}
		
		LogHolder.exiting(methodName);
		LogHolder.logCreoPerfEnd(methodName);
		return  result;
	}
	
	/**
	 * Asks the DLL to add the model named by id's CAD name and type to its removal list. True only
	 * when the single output reads "true" ignoring case; false is also returned, without a call,
	 * for an empty id or an unloadable DLL.
	 */
	public boolean addModelToRemove(CADIdentifier id) throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEDLLHelper.addModelToRemove");
		LogHolder.entering("PEDLLHelper.addModelToRemove");

		boolean result = false;
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(id)) {
			LogHolder.logCreoPerfEnd("PEDLLHelper.addModelToRemove");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelper.addModelToRemove");
				return result;
			}
		}
		
		String name = id.getCADName();
		String type = id.getCADType().toString();
		
		try 
		{	
			String fcn = FCN_ADD_MODEL_TO_REMOVE;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(type);
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String value = av.GetStringValue();
			
			// A reply other than "true" is not an error here: it is logged at debug level and
			// returned as false.
			if(value.equalsIgnoreCase("true")) 
			{
				result = true;
				LogHolder.debug("Model added to list for removal ", id);
			}
			else
			{
				LogHolder.debug("Model not added to list for removal ", id);
			}
		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error addModelToRemove()", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.addModelToRemove");
		LogHolder.logCreoPerfEnd("PEDLLHelper.addModelToRemove");
		return  result;
	}
	
	/**
	 * Same flow as addModelToRemove, calling the DLL function that adds the model to its
	 * activation list; true only when the single output reads "true" ignoring case.
	 */
	public boolean addModelToActivate(CADIdentifier id) throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEDLLHelper.addModelToActivate");
		LogHolder.entering("PEDLLHelper.addModelToActivate");

		boolean result = false;
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(id)) {
			LogHolder.logCreoPerfEnd("PEDLLHelper.addModelToActivate");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelper.addModelToActivate");
				return result;
			}
		}
		
		String name = id.getCADName();
		String type = id.getCADType().toString();
		
		try 
		{	
			String fcn = FCN_ADD_MODEL_TO_ACTIVATE;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(type);
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String value = av.GetStringValue();
			
			if(value.equalsIgnoreCase("true")) 
			{
				result = true;
				LogHolder.debug("Model added to list for removal ", id);
			}
			else
			{
				LogHolder.debug("Model not added to list for removal ", id);
			}
		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error addModelToActivate()", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.addModelToActivate");
		LogHolder.logCreoPerfEnd("PEDLLHelper.addModelToActivate");
		return  result;
	}
	
	
	/**
	 * Asks the DLL to turn on notifier number ii, sent under the argument name NotifierNumber.
	 * Numbers below 1 return false without a call, so 0 and negatives are never sent. True only
	 * when the DLL answers "true" ignoring case.
	 */
	public boolean turnOnNotifier(int ii) throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEDLLHelper.turnOnNotifier");
		LogHolder.entering("PEDLLHelper.turnOnNotifier");

		boolean result = false;
		int tkerr = 0;
		
		if(ii <1) 
		{
			LogHolder.logCreoPerfEnd("PEDLLHelper.turnOnNotifier");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelper.turnOnNotifier");
				return result;
			}
		}
		
		try 
		{	
			String fcn = FCN_TURN_ON_NOTIFIER;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateIntArgValue(ii);
				Argument a = pfcArgument.Argument_Create("NotifierNumber",av);
				args.set(0,a);				
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String value = av.GetStringValue();
			
			if(value.equalsIgnoreCase("true")) 
			{
				result = true;
				LogHolder.debug("Turned on nofication for: ", new Integer(ii));
			}
			else
			{
				LogHolder.debug("Did not turn on notification for: ", new Integer(ii));
			}
		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error turnOnNotifier()", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.turnOnNotifier");
		LogHolder.logCreoPerfEnd("PEDLLHelper.turnOnNotifier");
		return  result;
	}
	
	/**
	 * Returns the path built by the last load attempt, or null before one, after resetDll, or when
	 * building it threw first.
	 */
	public String getDLLPath()
	{
		return _dllPath;
	}
	
	/**
	 * Reads simplified representation simplifedRepName of assembly name from the DLL into a
	 * PESimplifiedRep tree. Output 0 is an expected count that is only logged; every output is
	 * then logged, and when more than that one entry exists, getSREPData parses from index 1 to
	 * the end. Returns null for an empty name, an unloadable DLL, or an output of at most one
	 * entry.
	 */
	public PESimplifiedRep getSimplifedRep(String name, String simplifedRepName) throws CADPDMException
	{
		PESimplifiedRep result = null;
		LogHolder.logCreoPerfStart("PEDLLHelper.getSimplifedRepExclusions()");
		LogHolder.entering("PEDLLHelper.getSimplifedRepExclusions");

		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(name)) {
			LogHolder.logCreoPerfEnd("PEDLLHelper.getSimplifedRepExclusions()");
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd("PEDLLHelpergetSimplifedRepExclusions()");
				return result;
			}
		}
		
		try 
		{	
			String fcn = FCN_GET_SIMPLIFIED_REP_EXCLUSIONS;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue("ASM");
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				// The representation name is the third input, after the name and the fixed "ASM"
				// type.
				av = pfcArgument.CreateStringArgValue(simplifedRepName);
				a = pfcArgument.Argument_Create("srepName",av);
				args.set(2,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			if (output == null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);

			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue argValue = returnArgument.GetValue();
			String value = argValue.GetStringValue();
			
			LogHolder.log(Log.DEVELOPER_DEBUG,"Expected number of SREPs: ",value);
			
			int n = output.getarraysize();
			
			// Logs every output, the count at index 0 included, before any parsing; this pass
			// changes nothing.
			for (int ii=ZERO_INDEX; ii< n; ii++) {
				returnArgument = output.get(ii);
				argValue = returnArgument.GetValue();
				value = argValue.GetStringValue();
				LogHolder.log(Log.DEVELOPER_DEBUG, "[",ii,"] - Value: <",value,">");
			}
			
			if(n>1) 
			{
				result = new PESimplifiedRepImpl(simplifedRepName);
				int max = n;
				// Starting at 1 puts the default action type at index 1 and the first action type
				// at index 2, so action types fall on even indexes as getSREPData expects.
				getSREPData(fcn, name, result, 1, max, output, false);
			}
			
			
		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error getSimplifedRepExclusions", e, CAD_ERROR);
		}
		
		LogHolder.exiting("PEDLLHelper.getSimplifedRepExclusions");
		LogHolder.logCreoPerfEnd("PEDLLHelper.getSimplifedRepExclusions()");
		return  result;
	}

	
	/*
	 * Reads the SREP data from the output arguments, starting at index "where":
	 * first the default component action type (or, for a substitute SREP, the
	 * line count, the substitute SREP name and its default action type), then
	 * pairs of component action type and component path.
	 * Returns the last index that was read.
	 */
	private int getSREPData(String fcn, String name, PESimplifiedRep srep, int where, int max, Arguments output, boolean isSubstituteSREP) throws CADException
	{
		// Last index read, returned so a recursive caller can resume after it; stays 0 if the pair
		// loop never runs.
		int result = 0;
		int linesToRead = 0;
		
		// Holds the last value read, so the index-error handler below still has something to set
		// as the default type.
		String value = "UNKNOWN";
		
		try {
			Argument returnArgument = output.get(where);
			ArgValue argValue = returnArgument.GetValue();
			value = argValue.GetStringValue();
			where++;
			if(!isSubstituteSREP) 
			{
				// For the top-level representation, the first entry is its default action type and
				// the pairs start right after it.
				srep.setDefaultComponentActionType(value);
				LogHolder.debug("Asssembly: <", name, "> SREP: <",srep.getName(),"> Default SREP Type: <", value,">");
			}
			else
			{
				LogHolder.debug("Expected number of Substitute SREPs lines: ",value);
				// The count entry has already been passed, so the block ends after three header
				// entries and count pairs. Example: count "2" read at index 10 leaves where=11, so
				// linesToRead = 11 + 3 + 4 = 18; headers sit at 11, 12 and 13, and pairs at 14-15
				// and 16-17.
				linesToRead = where + 3 + new Integer(value).intValue()*2; 
				max = linesToRead;
				
				// Of the three header entries after the count, the first is the substitute's name,
				// the second is read and then overwritten by the third, which becomes the default
				// action type.
				returnArgument = output.get(where);
				argValue = returnArgument.GetValue();
				value = argValue.GetStringValue();
				where++;
				String substituteSimplifedRepName = value;
				
				returnArgument = output.get(where);
				argValue = returnArgument.GetValue();
				value = argValue.GetStringValue();
				where++;
				
				returnArgument = output.get(where);
				argValue = returnArgument.GetValue();
				value = argValue.GetStringValue();
				
				// The name is set on the substitute object created by the caller, which was
				// attached to its parent before this call.
				srep.setName(substituteSimplifedRepName);
				srep.setDefaultComponentActionType(value);
				
				LogHolder.debug("Asssembly: <", name, "> Substitute SREP: <",substituteSimplifedRepName,"> Default SREP Type: <", value,">");
				where++;
				
				
			}
			
			String componentActionType = "UNKNOWN";
		
			// Even absolute indexes hold an action type and odd ones the path it applies to, so
			// the pairing depends on where the first action type lands: the top-level call starts
			// pairs at index 2, and a substitute whose path sat at odd index p starts them at p+5,
			// also even.
			for (int ii= where; ii < max; ii++) 
			{
				if(ii%2==0) 
				{
					returnArgument = output.get(ii);
					argValue = returnArgument.GetValue();
					componentActionType = argValue.GetStringValue();
				}
				else
				{
					// A substitute marker means the path is followed by a nested block: the new
					// srep is attached under this path first, then the recursion parses the block
					// and returns its last index, and the loop's ii++ resumes right after it.
					if(componentActionType.equals("SIMPREP_SUBST_ASM_REP"))
					{
						
						returnArgument = output.get(ii);
						argValue = returnArgument.GetValue();
						value = argValue.GetStringValue();
						// Paths arrive as one string split on ", ", e.g. "top.asm, sub.asm,
						// bolt.prt" becomes three parts from top to leaf.
						String[] componentPath = StringUtil.splitToArray(value,", ");
						PESimplifiedRep substituteSREP = new PESimplifiedRepImpl();
								
						srep.addSubstituteSimplifiedRep(substituteSREP, componentPath);
						// Inside the recursion max is replaced by linesToRead, so the nested call
						// stops at the end of its own block rather than at the caller's max.
						ii = getSREPData(fcn, name, substituteSREP, ii+1, max, output,true);
						
					}
					else
					{
						returnArgument = output.get(ii);
						argValue = returnArgument.GetValue();
						value = argValue.GetStringValue();
						String[] componentPath = StringUtil.splitToArray(value,", ");
						// A leaf is added only when splitting produced an array; the action type
						// read at the preceding even index applies to it.
						if(componentPath != null)
						{
							srep.addSimplifiedRepLeaf(componentActionType, componentPath);
							LogHolder.log(Log.DEVELOPER_DEBUG, "Component action type: ", componentActionType, " with component path: <",value,">");
						}
					}
				}
				
				// Updated after each entry, so the returned value is the last index handled,
				// including one advanced by a recursive call.
				result = ii;
			}
			
		}
		catch (XInvalidSeqIndex e) 
		{
			// Reading past the end of the outputs ends parsing: the last value read is taken as
			// the default type and the index before where is returned. Example: if the top-level
			// call finds no entry at index 1, value is still "UNKNOWN", it becomes the default,
			// and 0 is returned.
			srep.setDefaultComponentActionType(value);
			LogHolder.debug("Asssembly: <", name, "> SREP: <",srep.getName(),"> Default SREP Type: <", value,">");
			result = where - 1;
		}
		catch (jxthrowable e) 
		{
				throw new CADException("jxthrowable error getSimplifedRepExclusions", e, CAD_ERROR);
		}
		
	
		return result;
	}
	
/**
 * Delegates to doFunctionCallToCreo with the harness query; the method-name string only labels the
 * logs.
 */
public boolean assemblyHasHarness(CADIdentifier id) throws CADPDMException 
	{
		
		boolean result = false;
	 	result = doFunctionCallToCreo(this.getClass().getName()+".assemblyHasHarness()",FCN_DOES_ASSEMBLY_HAVE_HARNESS,id);
		return result;
	}
	
	/**
	 * Delegates to doFunctionCallToCreo with the flex query; the result comes from that shared
	 * call.
	 */
	public boolean assemblyHasFlex(CADIdentifier id) throws CADPDMException 
	{
		
		boolean result = false;
	 	result = doFunctionCallToCreo(this.getClass().getName()+".assemblyHasFex()",FCN_DOES_ASSEMBLY_HAVE_FLEX,id);
		return result;
	}
	
	/**
	 * Delegates to doFunctionCallToCreo with the quilt query.
	 */
	public boolean assemblyHasQuilt(CADIdentifier id) throws CADPDMException 
	{
		
		boolean result = false;
	 	result = doFunctionCallToCreo(this.getClass().getName()+".assemblyHasQuilt()",FCN_DOES_ASSEMBLY_HAVE_QUILT,id);
		return result;
	}
	
	/**
	 * This and the three PMI checks after it each pass id to doFunctionCallToCreo with their own
	 * DLL function name; only that name and the log label differ.
	 */
	public boolean hasSurfaceFinishPMI(CADIdentifier id) throws CADPDMException 
	{
		
		boolean result = false;
	 	result = doFunctionCallToCreo(this.getClass().getName()+".hasSurfaceFinishPMI()",FCN_HAS_SURFACE_FINISH,id);
		return result;
	}
	
	public boolean hasDimensionPMI(CADIdentifier id) throws CADPDMException 
	{
		
		boolean result = false;
	 	result = doFunctionCallToCreo(this.getClass().getName()+".hasDimensionPMI()",FCN_HAS_DIMENSION,id);
		return result;
	}
	
	public boolean hasTolerancePMI(CADIdentifier id) throws CADPDMException 
	{
		
		boolean result = false;
	 	result = doFunctionCallToCreo(this.getClass().getName()+".hasTolerancePMI()",FCN_HAS_TOLERANCE,id);
		return result;
	}
	
	public boolean hasNotePMI(CADIdentifier id) throws CADPDMException 
	{
		
		boolean result = false;
	 	result = doFunctionCallToCreo(this.getClass().getName()+".hasNotePMI()",FCN_HAS_NOTE,id);
		return result;
	}
	
	public boolean hasSymbolPMI(CADIdentifier id) throws CADPDMException 
	{
		
		boolean result = false;
	 	result = doFunctionCallToCreo(this.getClass().getName()+".hasSymbolPMI()",FCN_HAS_SYMBOL,id);
		return result;
	}
	
	/**
	 * Shared body for the yes/no queries above: sends id's CAD name and type to DLL function fcn,
	 * requires exactly one output, and returns true only when it reads "true" ignoring case.
	 * methodName labels the perf and trace logs. Returns false without a call for an empty id or
	 * an unloadable DLL; a nonzero status, a wrong output count or a toolkit error throws a
	 * CADException.
	 */
	private boolean doFunctionCallToCreo(String methodName, String fcn, CADIdentifier id) throws CADPDMException
	{
		boolean result = false;
		LogHolder.logCreoPerfStart(methodName);
		LogHolder.entering(methodName);
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(id)) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd(methodName);
				return result;
			}
		}
		
		// Unlike the assembly-only methods, the type here comes from id, so parts and assemblies
		// can both be queried.
		String name = id.getCADName();
		String type = id.getCADType().toString();
		try 
		{	
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				ArgValue av = pfcArgument.CreateStringArgValue(name);
				Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(type);
				a = pfcArgument.Argument_Create(PARAM_TYPE,av);
				args.set(1,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
			int n = output.getarraysize();

			if (n!= ONE_ARGUMENT) 
			{
				throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
			}
			
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue av = returnArgument.GetValue();
			String value = av.GetStringValue();
			LogHolder.debug(methodName, " is ",value);
			
			if(value.equalsIgnoreCase("true")) 
			{
				result = true;
			}

		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
		}
		
		LogHolder.exiting(methodName);
		LogHolder.logCreoPerfEnd(methodName);
		return  result;
	}
	
	
/**
 * Asks the DLL for the referenced feature ids it reports for the parent and child models, and
 * answers true when at least one id comes back. Output 0 is a count that is only logged; the
 * answer depends only on the entries after it. Example: outputs "0" give false, while "1", "42"
 * give true. Both ids must be non-empty or false is returned without a call.
 */
public boolean hasMergeReferencedToCADId(CADIdentifier parentId, CADIdentifier childId) throws CADPDMException {
		
		String methodName = this.getClass().getName()+".getReferencedFeatureIds()";
		LogHolder.logCreoPerfStart(methodName);
		LogHolder.entering(methodName);

		boolean result = false;
		
		// Holds each entry after the count as a one-element array; only whether it is empty is
		// used.
		ArrayList values = new ArrayList();
		int tkerr = 0;
		
		if (ObjectUtil.isEmpty(parentId) || ObjectUtil.isEmpty(childId)) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
		
		if (_txdpe==null) {
			if (!loadTXDDLL()) {
				LogHolder.logCreoPerfEnd(methodName);
				return result;
			}
		}
		
		String parentName = parentId.getCADName();
		String parentType = parentId.getCADType().toString();
		String childName = childId.getCADName();
		String childType = childId.getCADType().toString();
		try 
		{	
			String fcn = FCN_GET_REFERENCED_FEATURE_IDS;
			Arguments args = null;
			try 
			{
				args = Arguments.create();
				// Four inputs: parent name and type, then child name and type, each under its own
				// argument name.
				ArgValue av = pfcArgument.CreateStringArgValue(parentName);
				Argument a = pfcArgument.Argument_Create("parentName",av);
				args.set(0,a);
				av = pfcArgument.CreateStringArgValue(parentType);
				a = pfcArgument.Argument_Create("parentType",av);
				args.set(1,a);
				av = pfcArgument.CreateStringArgValue(childName);
				a = pfcArgument.Argument_Create("childName",av);
				args.set(2,a);
				av = pfcArgument.CreateStringArgValue(childType);
				a = pfcArgument.Argument_Create("childType",av);
				args.set(3,a);
				
			} 
			catch (jxthrowable ex) 
			{
				throw new CADException("Error setting arguments", ex, CAD_ERROR);
			}
				
			FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
			tkerr = ret.GetFunctionReturn();
			if (tkerr!=PROTK_OK) 
			{
				throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
			}
			
			Arguments output = ret.GetOutputArguments();
		
			Argument returnArgument = output.get(ZERO_INDEX);
			if (returnArgument==null) 
			{
				throw new CADException("Null output from " + fcn, CAD_ERROR);
			}
			
			ArgValue argValue = returnArgument.GetValue();
			String value = argValue.GetStringValue();
			LogHolder.log(Log.DEVELOPER_DEBUG,"Expected number of feature ids: ",value);
			
			int n = output.getarraysize();
			for (int ii=ONE_ARGUMENT; ii< n; ii++) {
				returnArgument = output.get(ii);
				argValue = returnArgument.GetValue();
				value = argValue.GetStringValue();
				LogHolder.log(Log.DEVELOPER_DEBUG, "[",ii,"] - Value: <",value,">");
				String[] strs = new String[1];
				strs[0] = value;
				values.add(strs);
				
			}
			
			// The count at index 0 is not compared; any entry after it, even an empty string,
			// makes the result true.
			if(!values.isEmpty())
			{
				result = true;
			}


		} catch (jxthrowable e) {
			throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
		}
		
		LogHolder.exiting(methodName);
		LogHolder.logCreoPerfEnd(methodName);
		return  result;
	}

/**
 * Asks the DLL to hide feature featureIdStr in assembly name, with type fixed to "ASM".
 * featureIdStr is parsed to int after the DLL check, and a non-numeric value throws
 * NumberFormatException; true only when the single output reads "true" ignoring case.
 */
public boolean hideFeatureToAssembly(String name, String featureIdStr) throws CADPDMException 
{
	String methodName = this.getClass().getName()+".hideFeatureToAssembly()";
	LogHolder.logCreoPerfStart(methodName);
	LogHolder.entering(methodName);
	
	boolean result = false;
	int tkerr = 0;

	if (ObjectUtil.isEmpty(name)) {
		LogHolder.logCreoPerfEnd(methodName);
		return result;
	}
	
	if (_txdpe==null) {
		if (!loadTXDDLL()) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
	}
	
	// Parsed outside the toolkit try block, so a bad id escapes as NumberFormatException rather
	// than CADException.
	int featureId = new Integer(featureIdStr).intValue();
	
	try 
	{	
		String fcn = FCN_HIDE_FEATURE_TO_ASSEMBLY;
		Arguments args = null;
		try 
		{
			args = Arguments.create();
			ArgValue av = pfcArgument.CreateStringArgValue(name);
			Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
			args.set(0,a);
			av = pfcArgument.CreateStringArgValue("ASM");
			a = pfcArgument.Argument_Create(PARAM_TYPE,av);
			args.set(1,a);
			av = pfcArgument.CreateIntArgValue(featureId);
			a = pfcArgument.Argument_Create(PARAM_FEATURE_ID,av);
			args.set(2,a);
			
		} 
		catch (jxthrowable ex) 
		{
			throw new CADException("Error setting arguments", ex, CAD_ERROR);
		}
			
		FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
		tkerr = ret.GetFunctionReturn();
		if (tkerr!=PROTK_OK) 
		{
			throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
		}
		
		Arguments output = ret.GetOutputArguments();
		int n = output.getarraysize();

		if (n!= ONE_ARGUMENT) 
		{
			throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
		}
		
		Argument returnArgument = output.get(ZERO_INDEX);
		if (returnArgument==null) 
		{
			throw new CADException("Null output from " + fcn, CAD_ERROR);
		}
		
		ArgValue av = returnArgument.GetValue();
		String value = av.GetStringValue();
		LogHolder.debug(methodName, " is ",value);
		
		if(value.equalsIgnoreCase("true")) 
		{
			result = true;
		}

	} catch (jxthrowable e) {
		throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
	}
	
	LogHolder.exiting(methodName);
	LogHolder.logCreoPerfEnd(methodName);
	return  result;
}

/**
 * Same arguments, checks and result rules as hideFeatureToAssembly, calling the DLL's suppress
 * function for feature featureIdStr in assembly name.
 */
public boolean suppressFeatureToAssembly(String name, String featureIdStr) throws CADPDMException 
{
	String methodName = this.getClass().getName()+".suppressFeatureToAssembly()";
	LogHolder.logCreoPerfStart(methodName);
	LogHolder.entering(methodName);

	boolean result = false;
	int tkerr = 0;
	
	if (ObjectUtil.isEmpty(name)) {
		LogHolder.logCreoPerfEnd(methodName);
		return result;
	}
	
	if (_txdpe==null) {
		if (!loadTXDDLL()) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
	}
	
	int featureId = new Integer(featureIdStr).intValue();
	
	try 
	{	
		String fcn = FCN_SUPPRESS_FEATURE_TO_ASSEMBLY;
		Arguments args = null;
		try 
		{
			args = Arguments.create();
			ArgValue av = pfcArgument.CreateStringArgValue(name);
			Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
			args.set(0,a);
			av = pfcArgument.CreateStringArgValue("ASM");
			a = pfcArgument.Argument_Create(PARAM_TYPE,av);
			args.set(1,a);
			av = pfcArgument.CreateIntArgValue(featureId);
			a = pfcArgument.Argument_Create(PARAM_FEATURE_ID,av);
			args.set(2,a);
			
		} 
		catch (jxthrowable ex) 
		{
			throw new CADException("Error setting arguments", ex, CAD_ERROR);
		}
			
		FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
		tkerr = ret.GetFunctionReturn();
		if (tkerr!=PROTK_OK) 
		{
			throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
		}
		
		Arguments output = ret.GetOutputArguments();
		int n = output.getarraysize();

		if (n!= ONE_ARGUMENT) 
		{
			throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
		}
		
		Argument returnArgument = output.get(ZERO_INDEX);
		if (returnArgument==null) 
		{
			throw new CADException("Null output from " + fcn, CAD_ERROR);
		}
		
		ArgValue av = returnArgument.GetValue();
		String value = av.GetStringValue();
		LogHolder.debug(methodName, " is ",value);
		
		if(value.equalsIgnoreCase("true")) 
		{
			result = true;
		}

	} catch (jxthrowable e) {
		throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
	}
	
	LogHolder.exiting(methodName);
	LogHolder.logCreoPerfEnd(methodName);
	return  result;
}

/**
 * Same arguments, checks and result rules as hideFeatureToAssembly, calling the DLL's resume
 * function for feature featureIdStr in assembly name.
 */
public boolean resumeFeatureToAssembly(String name, String featureIdStr) throws CADPDMException 
{
	String methodName = this.getClass().getName()+".resumeFeatureToAssembly()";
	LogHolder.logCreoPerfStart(methodName);
	LogHolder.entering(methodName);

	boolean result = false;
	int tkerr = 0;
	
	if (ObjectUtil.isEmpty(name)) {
		LogHolder.logCreoPerfEnd(methodName);
		return result;
	}
	
	if (_txdpe==null) {
		if (!loadTXDDLL()) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
	}
	
	int featureId = new Integer(featureIdStr).intValue();
	
	try 
	{	
		String fcn = FCN_RESUME_FEATURE_TO_ASSEMBLY;
		Arguments args = null;
		try 
		{
			args = Arguments.create();
			ArgValue av = pfcArgument.CreateStringArgValue(name);
			Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
			args.set(0,a);
			av = pfcArgument.CreateStringArgValue("ASM");
			a = pfcArgument.Argument_Create(PARAM_TYPE,av);
			args.set(1,a);
			av = pfcArgument.CreateIntArgValue(featureId);
			a = pfcArgument.Argument_Create(PARAM_FEATURE_ID,av);
			args.set(2,a);
			
		} 
		catch (jxthrowable ex) 
		{
			throw new CADException("Error setting arguments", ex, CAD_ERROR);
		}
			
		FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
		tkerr = ret.GetFunctionReturn();
		if (tkerr!=PROTK_OK) 
		{
			throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
		}
		
		Arguments output = ret.GetOutputArguments();
		int n = output.getarraysize();

		if (n!= ONE_ARGUMENT) 
		{
			throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
		}
		
		Argument returnArgument = output.get(ZERO_INDEX);
		if (returnArgument==null) 
		{
			throw new CADException("Null output from " + fcn, CAD_ERROR);
		}
		
		ArgValue av = returnArgument.GetValue();
		String value = av.GetStringValue();
		LogHolder.debug(methodName, " is ",value);
		
		if(value.equalsIgnoreCase("true")) 
		{
			result = true;
		}

	} catch (jxthrowable e) {
		throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
	}
	
	LogHolder.exiting(methodName);
	LogHolder.logCreoPerfEnd(methodName);
	return  result;
}

/**
 * Asks the DLL to write a dependencies report for parentId to reportPath. Both must be non-empty
 * or false is returned without a call; true only when the single output reads "true" ignoring
 * case. This method does not check that the file exists afterwards.
 */
public boolean runDependenciesReport(CADIdentifier parentId, String reportPath) throws CADPDMException {
	
	String methodName = this.getClass().getName()+".runDependenciesReport";
	LogHolder.logCreoPerfStart(methodName);
	LogHolder.entering(methodName);

	boolean result = false;
	
	int tkerr = 0;
	
	if (ObjectUtil.isEmpty(parentId) || ObjectUtil.isEmpty(reportPath)) {
		LogHolder.logCreoPerfEnd(methodName);
		return result;
	}
	
	if (_txdpe==null) {
		if (!loadTXDDLL()) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
	}
	
	String parentName = parentId.getCADName();
	String parentType = parentId.getCADType().toString();
	
	try 
	{	
		String fcn = FCN_RUN_DEPENDENCIES_REPORT;
		Arguments args = null;
		try 
		{
			args = Arguments.create();
			ArgValue av = pfcArgument.CreateStringArgValue(parentName);
			Argument a = pfcArgument.Argument_Create(PARAM_NAME,av);
			args.set(0,a);
			av = pfcArgument.CreateStringArgValue(parentType);
			a = pfcArgument.Argument_Create(PARAM_TYPE,av);
			args.set(1,a);
			// The report path goes third, under the name reportPath, after the parent's name and
			// type.
			av = pfcArgument.CreateStringArgValue(reportPath);
			a = pfcArgument.Argument_Create("reportPath",av);
			args.set(2,a);
			
			
		} 
		catch (jxthrowable ex) 
		{
			throw new CADException("Error setting arguments", ex, CAD_ERROR);
		}
			
		FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
		tkerr = ret.GetFunctionReturn();
		if (tkerr!=PROTK_OK) 
		{
			throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
		}
		
		Arguments output = ret.GetOutputArguments();
		int n = output.getarraysize();

		if (n!= ONE_ARGUMENT) 
		{
			throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
		}
		
		Argument returnArgument = output.get(ZERO_INDEX);
		if (returnArgument==null) 
		{
			throw new CADException("Null output from " + fcn, CAD_ERROR);
		}
		
		ArgValue av = returnArgument.GetValue();
		String value = av.GetStringValue();
		LogHolder.debug(methodName, " is ",value);
		if(value.equalsIgnoreCase("true")) 
		{
			result = true;
				
		}

	} catch (jxthrowable e) {
		throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
	}
	
	LogHolder.exiting(methodName);
	LogHolder.logCreoPerfEnd(methodName);
	return result;
}

/**
 * Hands the DLL a command XML file path and a results XML file path and reports whether it
 * answered "true" ignoring case. Both paths must be non-empty or false is returned without a call;
 * they are passed as strings, and this method reads and writes no file itself.
 */
public boolean runToolkitCommand(String commandXMLFile, String resultsXMLFile) throws CADPDMException {
	
	String methodName = this.getClass().getName()+".runToolkitCommand";
	LogHolder.logCreoPerfStart(methodName);
	LogHolder.entering(methodName);

	boolean result = false;
	int tkerr = 0;
	
	if (ObjectUtil.isEmpty(commandXMLFile)) {
		LogHolder.logCreoPerfEnd(methodName);
		return result;
	}
	
	if (ObjectUtil.isEmpty(resultsXMLFile)) {
		LogHolder.logCreoPerfEnd(methodName);
		return result;
	}
	
	if (_txdpe==null) {
		if (!loadTXDDLL()) {
			LogHolder.logCreoPerfEnd(methodName);
			return result;
		}
	}
	
	try 
	{	
		String fcn = FCN_RUN_TOOLKIT_COMMAND;
		Arguments args = null;
		try 
		{
			args = Arguments.create();
			ArgValue av = pfcArgument.CreateStringArgValue(commandXMLFile);
			Argument a = pfcArgument.Argument_Create("commandXMLFile",av);
			args.set(0,a);
			av = pfcArgument.CreateStringArgValue(resultsXMLFile);
			a = pfcArgument.Argument_Create("resultsXMLFile",av);
			args.set(1,a);
			
		} 
		catch (jxthrowable ex) 
		{
			throw new CADException("Error setting arguments", ex, CAD_ERROR);
		}
			
		FunctionReturn ret = _txdpe.ExecuteFunction(fcn, args);
		tkerr = ret.GetFunctionReturn();
		if (tkerr!=PROTK_OK) 
		{
			throw new CADException("Error for " + fcn + " : " + tkerr, CAD_ERROR);
		}
		
		Arguments output = ret.GetOutputArguments();
		int n = output.getarraysize();

		if (n!= ONE_ARGUMENT) 
		{
			throw new CADException("Wrong number of outputs for " + fcn + ": " + n, CAD_ERROR);
		}
		
		Argument returnArgument = output.get(ZERO_INDEX);
		if (returnArgument==null) 
		{
			throw new CADException("Null output from " + fcn, CAD_ERROR);
		}
		
		ArgValue av = returnArgument.GetValue();
		String value = av.GetStringValue();
		LogHolder.debug("Toolkit command was successfully done: ", value);
		
		if(value.equalsIgnoreCase("true")) 
		{
			result = true;
		}

	} catch (jxthrowable e) {
		throw new CADException("jxthrowable error " + methodName, e, CAD_ERROR);
	}
	
	LogHolder.exiting(methodName);
	LogHolder.logCreoPerfEnd(methodName);
	return  result;
}

	/**
	 * Clears the shared load state so the next operation reloads the DLL through loadTXDDLL;
	 * putting the flag back to null is what allows another attempt after a failure. _registered is
	 * left as it is.
	 */
	public void resetDll() {
		_dllId = null;
		_dllPath = null;
		_txdpe = null;
		_dllAvailable = null;
	}
}
