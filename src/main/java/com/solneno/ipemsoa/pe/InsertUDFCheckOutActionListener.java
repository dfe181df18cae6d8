/*
 * Configures the inherited PE checkout action for inserting a user-defined feature from ASM or PRT
 * models, then hands control to the inherited OnCommand. Unlike the assembly-component listener,
 * it uses separate macros for in-session and export-only modes. checkOut runs a CheckOutCommand
 * with this listener's title.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.pe.PECheckOutActionListener;
import com.solneno.ipemsoa.CheckOutCommand;
import com.solneno.ipemsoa.ReplacementStringImpl;

public class InsertUDFCheckOutActionListener extends
        PECheckOutActionListener {

    private static final String _title = "Insert User Defined Feature";

    public InsertUDFCheckOutActionListener() {
        setReplacementString(new ReplacementStringImpl());
    }

    /**
     * Both allowed types and all macros must be set before super.OnCommand runs the inherited
     * action.
     */
    public void OnCommand() {

        TypeFactory typeFactory = TypeFactory.getFactory();
        CADType cadTypeASM = typeFactory.getCADType("ASM");

        CADType cadTypePRT = typeFactory.getCADType("PRT");

        CADType[] types = { cadTypeASM, cadTypePRT };

        setAllowedCADType(types);
        
        // This in-session macro is shared by the single and multiple variants and selects the file
        // by its lowercase name and type.
        String macro =  
			  		"~ Activate `file_open` `In Session`;"
				  + "~ Activate `file_open` `Inputname` `{cad_name,lower}.{cad_type,lower}`;";
		
        setInSessionMacro(macro);

        setInSessionMacroMulti(macro);

        String prefix = "~ Command `ProCmdUserDefined`;";

        setPrefixMacro(prefix);

        setDialogTitle(_title);


        // The export-only macro moves the file dialog to the escaped CAD directory and selects the
        // top generic's file name, not the model's own name.
        String exportOnlyMacro =  
				"~ Update `file_open` `Inputname` `{cad_directory,escape}`;"
			  + "~ Activate `file_open` `Inputname`;"
			  + "~ Select `file_open` `Ph_list.Filelist` 1 `{top_generic_cad_name,lower}.{cad_type,lower}`;";

        setExportOnlyMacro(exportOnlyMacro);
        setExportOnlyMacroMulti(exportOnlyMacro);

        super.OnCommand();
    }

    /**
     * The third constructor argument is true here, where the assembly-component listener passes
     * false.
     */
    public CheckOutResult checkOut() {
        CheckOutCommand cmd = new CheckOutCommand(_title, null, true);
        cmd.execute();
        return (CheckOutResult) cmd.getCommandResult();

    }
}
