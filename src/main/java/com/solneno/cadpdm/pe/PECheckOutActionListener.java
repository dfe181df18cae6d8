package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.ipemsoa.Operations;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Menu command that checks out models and then runs a configured macro on the preferred result.
 */
public abstract class PECheckOutActionListener extends DefaultUICommandActionListener {

	private static final String MSG_CURRENT_MODEL_NOT_ALLOWED = "com.solneno.cadpdm.PECheckOutActionListener.msgCurMdlNotAllowed"; //$NON-NLS-1$
	private static final String MSG_LIST_DELIMITER = "com.solneno.cadpdm.PECheckOutActionListener.msgListDelim"; //$NON-NLS-1$
	private static final String MSG_ERROR = "com.solneno.cadpdm.PECheckOutActionListener.msgError"; //$NON-NLS-1$
	private static String CAD_NAME = "Creo ";

	private String _title = "";
	private CADType[] _types = null;
	private String _macroPrefix = null;
	private String _macroSuffix = null;
	private String _macroInSession = null;
	private String _macroInSessionMulti = null;
	private String _macroExportOnly = null;
	private String _macroExportOnlyMulti = null;
	private AuxFileReplacementString _rs = null;


	public PECheckOutActionListener() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ptc.pfc.pfcCommand.DefaultUICommandActionListener#OnCommand()
	 */
	public void OnCommand() {
		LogHolder.entering("PECheckOutActionListener.OnCommand");

		LogHolder.debug("PECheckOutActionListener uses dialog ", _title);
		
		try {
			if (isAllowedCADType()) {
				// perform checkout, which may potentially involve
				// a GUI
				CheckOutResult r = checkOut();
				// irrelevant to user or developer
				// if they cancelled
				if (r != null) {
					ServiceManager sm = ServiceManagerHolder.get();
					Config cfg = sm.getConfig(); 
					PEConfig peCfg = (PEConfig) cfg;
					// With checkout reminders on, the macro runs only after a completed checkout,
					// following the session interactions on the active model; with them off,
					// runMacro decides itself.
					if ( peCfg.areCommandsEnabledForCheckoutReminder() ) {
					
						// only act on the session if the checkout completed
						if (r.completed) {
							Session s = PEServiceManagerHolder.get().getSession();
							Model activeModel = s.GetActiveModel();
							if (activeModel != null) {
								CADIdentifier activeId = PEModelHelper.getCADIdentifier(activeModel);
								Operations.doCheckOutFromCREOSessionInteractions(activeId, true);
							}
							runMacro(r);
						}
					}else{
						runMacro(r);
					}
				}
			} else {
				alertCADTypeNotAllowed();
			}
		} 
		catch (Exception e) {
			// Any failure, including an unsupported type check, ends in an alert instead of
			// propagating to the caller.
			ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_ERROR);
		}
		
		LogHolder.exiting("PECheckOutActionListener.OnCommand");
	}

	/**
	 * Do checkout for this dialog
	 * @return Results of checkout, or null if you do not want to run a macro
	 */
	public abstract CheckOutResult checkOut();
	
	/**
	 * Run macro on most preferred opened model.  From most preferred to less
	 * preferred:
	 * <ol>
	 * <li>A model that was originally passed checked-out and was opened</li>
	 * <li>A model that was deep in the assembly tree that was passed
	 * checked-out and was opened</li>
	 * <li>A model that was originally passed checked-out (not opened)</li>
	 * <li>A model that was deep in the assembly tree that was passed
	 * checked-out (not opened)</li>
	 * </ol>
	 */
	public void runMacro(CheckOutResult r) throws CADPDMException {
		LogHolder.logCreoPerfStart("PECheckOutActionListener.execute");
		
		CheckOutElement elemPreferred = null;
		int nPreferred = 0;
		
		// The performance end is logged on both branches so each start has a matching end.
		if (!r.completed || (r.c == null)) 
		{
			// do nothing
			LogHolder.debug("Checkout not complete, skipping macro");
			// The end is logged anyway so the perf timings stay paired.
			LogHolder.logCreoPerfEnd("PECheckOutActionListener.execute");
		}
		else 
		{
			if (!ObjectUtil.isEmpty(r.completedOpen)) 
			{
				// see if you can find 1st choice (checked out, originally passed
				// and displayed)
				Iterator iter = r.c.getIterator();
				while (iter.hasNext()) {
					CheckOutElement elem = (CheckOutElement) iter.next();
					CADIdentifier id = elem.getCADIdentifier();
					if (elem.isDisplay() && r.completedOpen.contains(id)) {
						// Counts every candidate; more than one selects the multi-model macro
						// variant.
						nPreferred++;
						if (elemPreferred == null) {
							elemPreferred = elem;
						} 
						else {
							// go with the one that was originally passed
							// if you can
							if (r.c.containsRoot(id)
									&& !r.c.containsRoot(elemPreferred.getCADIdentifier())) {
								elemPreferred = elem;
							}
						}
					}
				}
				if (elemPreferred == null) {
					// didn't find it, try 2nd choice (checked out, displayed)
					iter = r.completedOpen.iterator();
					while (iter.hasNext()) {
						CADIdentifier id = (CADIdentifier) iter.next();
						// This looks up the element by id in r.c and may yield null if the id is
						// not there.
						CheckOutElement elem = (CheckOutElement) r.c.get(id);
						nPreferred++;
						if (elemPreferred == null) {
							elemPreferred = elem;
						} 
						else {
							// again, go with the one that was originally
							// passed
							// if you can
							if (r.c.containsRoot(id)
									&& !r.c.containsRoot(elemPreferred.getCADIdentifier())) {
								elemPreferred = elem;
							}
						}
					}
				}
			}

			String macro = null;
			if (elemPreferred != null) {
				if (nPreferred > 1) {
					macro = getInSessionMacroMulti();
				}
				// Falls back to the single-model macro when no multi variant is set.
				if (ObjectUtil.isEmpty(macro)) {
					macro = getInSessionMacro();
				}
			}
			else {
				// didn't find 1st or 2nd choice, try 3rd choice (exported only)
				if (!ObjectUtil.isEmpty(r.completedCheckOut)) {
					Iterator iter = r.completedCheckOut.iterator();
					while (iter.hasNext()) {
						CADIdentifier id = (CADIdentifier) iter.next();
						CheckOutElement elem = (CheckOutElement) r.c.get(id);
						nPreferred++;
						if (elemPreferred == null) {
							elemPreferred = elem;
						} 
						else {
							// go with the one that was originally passed
							// if you can
							if (r.c.containsRoot(id)
									&& !r.c.containsRoot(elemPreferred.getCADIdentifier())) {
								elemPreferred = elem;
							}
						}
					}
					if (elemPreferred != null) {
						if (nPreferred > 1) {
							macro = getExportOnlyMacroMulti();
						}
						if (ObjectUtil.isEmpty(macro)) {
							macro = getExportOnlyMacro();
						}
					}
				}
			}
			// No macro runs unless both an element and a macro were found.
			if ((elemPreferred != null) && (macro != null)) {
				String prefix = getPrefixMacro();
				if (!ObjectUtil.isEmpty(prefix)) {
					macro = prefix + macro;
				}

				String suffix = getSuffixMacro();
				if (!ObjectUtil.isEmpty(suffix)) {
					macro = macro + suffix;
				}

				AuxFileReplacementString rs = getReplacementString();
				if (rs != null) {
					// gotta re-set the operation element before replacement
					rs.setOperationElement(elemPreferred);
					macro = StringUtil.replace(macro, rs);
				}

				LogHolder.debug("Macro to run is: ", macro);	
				
				// if an assembly feature is active, make sure it is in focus before running a macro
				Model m = PEModelHelper.getAsmModelForInsert();
				if (!ObjectUtil.isEmpty(macro)) {
					try {
						Session session = PEServiceManagerHolder.get().getSession();
						// The assembly window is activated first so the macro acts on it, and the
						// insert target is then cleared so it applies only once.
						if (!ObjectUtil.isEmpty(m)) {
							Window w = session.GetModelWindow(m);
							if (w != null) {
								w.Activate();
							}
							PEModelHelper.resetAsmModelForInsert();
						}
						session.RunMacro(macro);
					} catch (jxthrowable e) {
						throw new CADException("Cannot run macro", e);
					}
				}
			}
			
			LogHolder.logCreoPerfEnd("PECheckOutActionListener.execute");
		}
	}

	/**
	 * @return True if current model is allowed by this dialog
	 */
	public boolean isAllowedCADType() throws CADPDMException {
		boolean result = true;
		CADType[] types = getAllowedCADType();
		
		// A null or empty type list allows any model; otherwise the first current model's type
		// must match one of them.
		if (!ObjectUtil.isEmpty(types)) {
			result = false;
			Model[] models = PEModelHelper.getCurrentModel();
			if (!ObjectUtil.isEmpty(models)) {
				CADIdentifier id = PEModelHelper.getCADIdentifier(models[0]);
				CADType t = id.getCADType();
				
				for (int i = 0; i < types.length; i++) {
					// Compares by reference, so each CADType is assumed to be a shared instance.
					if (t == types[i]) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public CADType[] getAllowedCADType() {
		return _types;
	}
	
	public void setAllowedCADType(CADType type) {
		// Null clears the restriction and allows every type.
		if (type == null) 
		{
			_types = null;
		} 
		else {
			_types = new CADType[] { type };
		}
	}

	public void setAllowedCADType(CADType[] types) {
		_types = types;
	}

	/**
	 * Warning user that their current model is not of the type they need for
	 * this operation.
	 */
	public void alertCADTypeNotAllowed() {
		CADType[] types = getAllowedCADType();
		// Nothing to report when no types are restricted.
		if (ObjectUtil.isEmpty(types)) {
			return;
		}
		String[] labels = new String[types.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = CAD_NAME + types[i].toDisplayString();
		}
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		String delim = rb.getString(MSG_LIST_DELIMITER);
		String list = StringUtil.join(labels, delim);
		String msg = StringUtil.replace(rb, MSG_CURRENT_MODEL_NOT_ALLOWED,
				new String[] { list });
		sm.getAlertHandler().alert(AlertHandler.INFO,msg);
		return;
	}

	/**
	 * @return Title of dialog to display in
	 */
	public String getDialogTitle() {
		return _title;
	}

	/**
	 * @param title Title of dialog to display in
	 */
	public void setDialogTitle(String title) {
		LogHolder.log(4, "PECheckOutActionListener title is: ",
				title);
		_title = title;
	}

	public String getPrefixMacro() {
		return _macroPrefix;
	}

	public void setPrefixMacro(String macro) {
		LogHolder.log(4,
				"PECheckOutActionListener prefix macro is: ", macro);
		_macroPrefix = macro;
	}

	public String getSuffixMacro() {
		return _macroSuffix;
	}

	public void setSuffixMacro(String macro) {
		LogHolder.log(4,
				"PECheckOutActionListener suffix macro is: ", macro);
		_macroSuffix = macro;
	}

	/**
	 * @return Macro to execute if model is open in session
	 */
	public String getInSessionMacro() {
		return _macroInSession;
	}

	/**
	 * @param macro Macro to execute if model is open in session
	 */
	public void setInSessionMacro(String macro) {
		LogHolder.log(4,
				"PECheckOutActionListener in-session macro is: ", macro);
		_macroInSession = macro;
	}

	/**
	 * @return Macro to execute if model is open in session, <b>and there are
	 * more than one of the same model open in the session.</b>
	 */
	public String getInSessionMacroMulti() {
		return _macroInSessionMulti;
	}

	/**
	 * @param macro Macro to execute if model is open in session, <b>and there
	 * are more than one of the same model open in the session.</b>
	 */
	public void setInSessionMacroMulti(String macro) {
		LogHolder.log(4,
				"PECheckOutActionListener in-session multi-model macro is: ",
				macro);
		_macroInSessionMulti = macro;
	}

	/**
	 * @return Macro to execute if model is not open in session
	 */
	public String getExportOnlyMacro() {
		return _macroExportOnly;
	}

	/**
	 * @param macro Macro to execute if model is not open in session
	 */
	public void setExportOnlyMacro(String macro) {
		LogHolder.log(4,
				"PECheckOutActionListener in-directory macro is: ", macro);
		_macroExportOnly = macro;
	}

	/**
	 * @return Macro to execute if model is not open in session, <b>and there are
	 * more than one of the same model checked out.</b>
	 */
	public String getExportOnlyMacroMulti() {
		return _macroExportOnlyMulti;
	}

	/**
	 * @param macro Macro to execute if model is not open in session, <b>and
	 * there are more than one of the same model checked out.</b>
	 */
	public void setExportOnlyMacroMulti(String macro) {
		LogHolder.log(4,
				"PECheckOutActionListener in-directory multi-model macro is: ",
				macro);
		_macroExportOnlyMulti = macro;
	}

	public AuxFileReplacementString getReplacementString() {
		return _rs;
	}

	public void setReplacementString(AuxFileReplacementString rs) {
		_rs = rs;
	}

}
