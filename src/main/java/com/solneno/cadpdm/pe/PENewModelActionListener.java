package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

/**
 * Base class to create a new model.
 */
public abstract class PENewModelActionListener extends PEAbstractCommandActionListener {
    
    private static final String MSG_ERROR = "com.solneno.cadpdm.PENewModelActionListener.msgError";
    /**
     * The model name fills the {0} placeholder; the macro opens File New and types the name into
     * the input panel.
     */
    private String _template = "~ Activate `main_dlg_cur` `File.psh_new`;"
        + "~ Input `new` `InputPanel1` `{0}`;";
    private String _name = null;

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.PEAbstractCommandActionListener#executePECommand()
     */
    @Override
    protected void executePECommand() {
        
        LogHolder.entering("PENewModelActionListener.OnCommand");
        try {
            // The name is cleared before newModel runs so a name left from an earlier command is
            // not reused; newModel must set it for the macro to run.
            setModelName("");
            newModel();
            runMacro();
        } catch (Exception e) {
            ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_ERROR);
        }
        
        LogHolder.exiting("PENewModelActionListener.OnCommand");
    }
    
    /**
     * Subclass implements the code to create the model.
     */
    protected abstract void newModel();
    
    /**
     * Run the macro to create a new model correctly.
     * 
     * @throws CADPDMException general catch all
     */
    protected void runMacro() throws CADPDMException {
        LogHolder.logCreoPerfStart("PENewModelActionListener.runMacro");
        
        // An empty name means newModel did not choose one, so no macro runs.
        if (ObjectUtil.isEmpty(_name)) {
            LogHolder.debug("No name for new model, skipping macro");
            LogHolder.logCreoPerfEnd("PENewModelActionListener.runMacro");
            return;
        }
        
        // Substitute in name 
        String macro = StringUtil.replace(_template, new String[] { _name });

        LogHolder.debug("Macro to run is: ", macro);
        if (!ObjectUtil.isEmpty(macro)) {
            try {
                Session s = PEServiceManagerHolder.get().getSession();
                s.RunMacro(macro);
            } catch (jxthrowable e) {
                // Macro failures are wrapped and reported through the alert handler in
                // executePECommand.
                throw new CADException("Cannot run macro", e);
            }
        }
        LogHolder.logCreoPerfEnd("PENewModelActionListener.runMacro");
    }

    /**
     * Set the model name to use when defining the new model in the macro.
     * 
     * @param name model name for new model
     */
    public void setModelName(String name) {
        _name = name;
    }
}
