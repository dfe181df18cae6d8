/*
 * Configures the inherited PE checkout action for inserting an assembly component and limits it to
 * ASM types. It sets the macros, the dialog title and the allowed types before handing control to
 * the inherited OnCommand. checkOut runs a CheckOutCommand titled with the same text.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.pe.PECheckOutActionListener;
import com.solneno.ipemsoa.CheckOutCommand;
import com.solneno.ipemsoa.ReplacementStringImpl;

public class InsertComponentCheckOutActionListener extends
		PECheckOutActionListener {

	/**
	 * The same text is used for the dialog title and the CheckOutCommand title, so the two stay in
	 * step.
	 */
	private static final String _title = "Insert Assembly Component";

	public InsertComponentCheckOutActionListener() {
		setReplacementString(new ReplacementStringImpl());
	}

	/**
	 * All setters must run before super.OnCommand, which is where the inherited action is carried
	 * out with this configuration.
	 */
	public void OnCommand() {

		TypeFactory typeFactory = TypeFactory.getFactory();
		CADType cadTypeASM = typeFactory.getCADType("ASM");

		CADType[] types = { cadTypeASM };

		setAllowedCADType(types);
		
		// The same macro serves single and multiple in-session opens and export-only mode. Braced
		// placeholders such as {cad_name,lower} are left as text here to be filled later.
		String macro =  
				"~ Open `file_open` `Type`;"
			  + "~ Close `file_open` `Type`;"
		      + "~ Select `file_open` `Type` 1 `{macro_model_code}`;"
		      + "~ FocusIn `file_open` `EMBED_BROWSER_SEARCH_IP`;"
			  + "~ Input `file_open` `EMBED_BROWSER_SEARCH_IP` `{cad_name,lower}.{cad_type,lower}`;"
			  + "~ Select `file_open` `Ph_list.Filelist` 1 `{cad_name,lower}.{cad_type,lower}`;"
			  + "~ FocusOut `file_open` `EMBED_BROWSER_SEARCH_IP`;"
			  + "~ Command `ProFileSelPushOpen_Standard@context_dlg_open_cmd`;";

		setInSessionMacro(macro);

		setInSessionMacroMulti(macro);

		String prefix = "~ Command `ProCmdCompAssem`;";
		
		setPrefixMacro(prefix);

		setDialogTitle(_title);

		setExportOnlyMacro(macro);

		setExportOnlyMacroMulti(macro);

		super.OnCommand();
	}

	public CheckOutResult checkOut() {

		// The third argument is false here, where the UDF listener passes true.
		CheckOutCommand cmd = new CheckOutCommand(_title, null, false );
		cmd.execute();
		return (CheckOutResult) cmd.getCommandResult();

	}
}
