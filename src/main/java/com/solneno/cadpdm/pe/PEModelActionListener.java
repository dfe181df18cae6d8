/*
 * Listens for model creation in the CAD session and passes each new model of a supported kind to
 * the operations layer as the new model. It also provides a static helper that records, for a set
 * of identifiers, whether each model is loaded in session, then saves the registry.
 */
package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcModel.DefaultModelActionListener;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.ipemsoa.Operations;
import com.solneno.util.LogHolder;

import java.util.Collection;
import java.util.Iterator;

/**
* ProENGINEER model action listener that looks for new model events that are
* relevant to CADPDM.
*/
public class PEModelActionListener extends DefaultModelActionListener {
  /**
   * For each id whose model is open, builds a check-out element, fills it from that model and its
   * file, and records the load flag; ids with no open model are skipped.
   */
  public static void setLoadFlagInRegistry(Collection ids, boolean load) {
    ServiceManager sm = ServiceManagerHolder.get();

    try {
      OperationCollection c = sm.newCheckOutCollection();
      Iterator idIter = ids.iterator();

      while (idIter.hasNext()) {
        CADIdentifier id = (CADIdentifier) idIter.next();
        Model m = PEModelHelper.getModel(id);

        if (m == null) {
          continue;
        }

        OperationElement elem = c.newOperationElement(id);
        PEModelHelper.initOperationElementAfterOpen(m, elem);
        PEModelHelper.updateCADFile(elem);
        sm.getRegistry().setInSession(elem, load);
      }
    } catch (Exception e) {
      // A failure ends the loop early, but the finally block still saves the registry, so flags
      // set before the failure are kept.
      LogHolder.log(e);
    } finally {
      sm.getRegistry().saveRegistry();
    }
  }

  public void OnAfterModelCreate(Model mdl) {
    try {
      Session s = PEServiceManagerHolder.get().getSession();
      CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);

      // A null id or any kind not listed here is ignored.
      if (id != null && (PEModelHelper.isPart(id) || PEModelHelper.isAssembly(id) ||
              PEModelHelper.isDrawing(id) || PEModelHelper.isReport(id) ||
              PEModelHelper.isDiagram(id) || PEModelHelper.isSketch(id) ||
              PEModelHelper.isFormat(id) || PEModelHelper.isMfg(id) ||
              PEModelHelper.isLayout(id) || PEModelHelper.isCEM(id))) {
        // A mfg id is passed on as an assembly id of the same name.

        if (PEModelHelper.isMfg(id)) {
          id = new PEIdentifier(id.getCADName(), "ASM");
        }

        if (PEModelHelper.isDrawing(id)) {
          LogHolder.logCreoPerfStart("Session.RunMacro");
					
          // Drawing creation first runs this menu-manager macro, timed by the surrounding
          // performance log calls.
          s.RunMacro("#MENU MANAGER;#QUIT");
          LogHolder.logCreoPerfEnd("Session.RunMacro");
        }

        // The new model id is set before newModel is called.
        Operations.setNewModel(id);
        Operations.newModel(false);
      }
    } catch (Exception e) {
      // Failures are logged rather than thrown out of the callback.
      LogHolder.log(e);
    }
  }
}
