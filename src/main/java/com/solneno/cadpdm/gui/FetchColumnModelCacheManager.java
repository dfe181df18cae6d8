/*
 * Narrows the Fetch column for the cache manager: a row is editable only when the registry holds a
 * permanent identifier for it and its PDM info reports it in PDM. Unless in-session updates are
 * enabled, non-native models already in CAD stay locked.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

public class FetchColumnModelCacheManager extends FetchColumnModel {

	private static final String INTERNAL_NAME = "com.solneno.cadpdm.gui.FetchColumnModelCacheManager.internameName";

	private boolean _isUpdateForeignModelInSessionEnabled = false;
	
	/**
	 * Constructor that uses resource bundle for column icon, name, and tool tip
	 * texts
	 */
	public FetchColumnModelCacheManager() {
		// Defaults: display is not auto-turned on, is turned off when fetch is cleared, and
		// in-session update of foreign models is disabled.
		this(false, true, false);
	}

	public FetchColumnModelCacheManager(boolean autoDisplayOn, boolean autoDisplayOff, boolean updtInSessionFornMdlEnabled) {
		super(autoDisplayOn, autoDisplayOff);
		setColumnInternalName(ServiceManagerHolder.get().getResourceBundle().getString(INTERNAL_NAME));
		_isUpdateForeignModelInSessionEnabled = updtInSessionFornMdlEnabled;
	}

	/**
	 * Returns cell editable flag according to value based in the operation and
	 * type
	 */
	protected boolean isCellEditableByElementForOperationAndType(OperationElement elem) {
		boolean result = true;
		// Replaces the parent's UDF, assemble, insert and toolbox checks. With the flag false, a
		// non-native model in CAD gives false.
		if ( ! _isUpdateForeignModelInSessionEnabled && !elem.isNativeCADModel() && elem.isInCAD().isTrue() )	
			result = false;
		return result;
	}

	protected String getToolTipTextForOperationAndType(Object rowObject, String defaultValue) {
		// The parent's operation-and-type tooltip overrides never apply here.
		return defaultValue;
	}
	
	/**
	 * Returns whether model can be exported.
	 */
	protected boolean canExportModel(OperationElement elem) throws CADPDMException {
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		// Without a permanent identifier the result stays false and the PDM info is not read.
		if (sm.getRegistry().getPermanentIdentifier(elem) != null)
			result = elem.getPDMInfo().isInPDM().isTrue();
		return result;
	}


}
