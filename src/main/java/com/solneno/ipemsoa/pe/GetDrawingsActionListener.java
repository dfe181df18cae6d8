/*
 * Handles the get-drawings command for the current model-tree selection. It keeps only native
 * models, or it falls back to the current or active model when the selection buffer has no
 * contents. It then checks that at least one model is an assembly or part and at least one is
 * registered before calling Operations.performGetDrawings. Failed checks raise error or info
 * alerts, and exceptions are logged instead of being shown.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.DefaultUICommandActionListener;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSelect.Selections;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEModelTreeSelectionHelper;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.ipemsoa.Operations;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GetDrawingsActionListener extends DefaultUICommandActionListener {
    
    /**
     * These constants are message keys handed to the alert handler, not display text.
     */
    protected static final String MSG_GETDRW_ONLY_FOR_NATIVE_MDL = 
        "com.solneno.ipemsoa.pe.GetDrawingsActionListener.msgGetDrwOnlyForNativeMdl";

    private static final String MSG_GET_DRAWINGS_NO_RESULTS = 
        "com.solneno.ipemsoa.pe.GetDrawingsActionListener.msgGetDrawingsNoResults";

    private static final String MSG_GET_DRAWINGS_NO_ASSEMBLYORPART = 
        "com.solneno.ipemsoa.pe.GetDrawingsActionListener.msgGetDrawingsNoAssemblyOrPart";


    /** {@inheritDoc} */
    public void OnCommand() {
    	// Any exception from the session calls or the helpers is caught below and only logged, so
    	// the user sees no alert for those failures.
    	try {
            Session session = PEServiceManagerHolder.get().getSession();

            // Get selections
            SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
            
            if (selectionBuffer != null) {
                
                Selections selections = selectionBuffer.GetContents();
                
                // A null contents object, unlike an empty selection, takes the fallback branch
                // that uses the current or active model.
                if (selections != null) {
                    int numOfSelections = selections.getarraysize();
                    // With zero selections nothing happens at all, and there is no fallback to the
                    // current model.
                    if (numOfSelections > 0) {
                        
                        Collection<Model> selectedModels = new ArrayList<Model>();
                            
                        if (numOfSelections > 0) {
                            for (int ii = 0; ii < numOfSelections; ii++) {
                                
                                Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(
                                        selections, ii);
                                
                                // Non-native models are dropped silently. The foreign-model alert
                                // fires only when none of the selected models is native.
                                if (PEModelHelper.isNativeModel(mdl)) {
                                    selectedModels.add(mdl);
                                }                                    
                            }
                            
                            if (!ObjectUtil.isEmpty(selectedModels)) {
                                performGetDrawings(selectedModels);
                            } else {
                                alertUserForForeignModel();
                            }
                        }
                    }  
                } else {
                    // The current model is preferred, and the active model is used only when there
                    // is no current model. With neither present, the command does nothing.
                    Model mdl = session.GetCurrentModel();
                    if (mdl == null) {
                        mdl = session.GetActiveModel();
                    }
                    
                    if (mdl != null) {
                        
                        if (PEModelHelper.isNativeModel(mdl)) {
                            Collection<Model> selectedModels = new ArrayList<Model>();
                            selectedModels.add(mdl);
                            performGetDrawings(selectedModels);
                        } else {
                            alertUserForForeignModel();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogHolder.log(e);
        }
    }    
    
    private void alertUserForForeignModel() {
        ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.ERROR, 
                MSG_GETDRW_ONLY_FOR_NATIVE_MDL);        
    }
    
    /**
     * Only CADPDMException is caught here. Other exceptions propagate to OnCommand's catch block
     * and are logged there.
     */
    private void performGetDrawings(Collection<Model> selectedModels) {
        try {
            AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
            
            // The type check runs first, so a selection without any assembly or part gets the
            // no-assembly-or-part message even if its models are registered.
            if (!isAssemblyOrPartSelected(selectedModels)){
                ah.alert(AlertHandler.INFO, MSG_GET_DRAWINGS_NO_ASSEMBLYORPART);
                return;
            } else if (!isAnySelectedModelRegistered(selectedModels)) {
                ah.alert(AlertHandler.INFO, MSG_GET_DRAWINGS_NO_RESULTS);
                return;
            }
            
            Operations.performGetDrawings(selectedModels);
            
        } catch (CADPDMException e) {
            LogHolder.log(e);
        }        
    }
    
    /**
     * Returns true at the first assembly or part found, so a mixed selection passes. An empty
     * collection returns false.
     */
    private boolean isAssemblyOrPartSelected(Collection<Model> selectedModels) throws CADPDMException {
        
        boolean result = false;
        
        for (Iterator iter = selectedModels.iterator(); iter.hasNext();) {
            
            Model mdl = (Model)iter.next();
            CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
            
            if (PEModelHelper.isAssembly(id)|| PEModelHelper.isPart(id)) {
                result = true;
                break;
            }
        }
        
        return result;        
    }
    
    /**
     * Returns true as soon as one model is registered. Unregistered models in the collection are
     * still passed on to performGetDrawings.
     */
    private boolean isAnySelectedModelRegistered(Collection<Model> selectedModels) throws CADPDMException {
        
        boolean result = false;
        
        for (Iterator iter = selectedModels.iterator(); iter.hasNext();) {
            
            Model mdl = (Model)iter.next();
            
            if (PEModelHelper.isModelRegistered(mdl)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
