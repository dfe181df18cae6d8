package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
* Implementation for Model Check validation.
*
*/
public class PEModelCheckValidator extends AbstractValidator {
  public static final String MSG_MODEL_CHECK = "com.solneno.cadpdm.pe.ModelCheckModeValidator.msg";

  private static final String MSG_CONFLICT_ERROR = "com.solneno.cadpdm.pe.ModelCheckValidator.msgConflictErr";

  private static final String MSG_CONFLICT_WARNING = "com.solneno.cadpdm.pe.ModelCheckValidator.msgConflictWrn";

  private static final String MSG_DLL_ERROR = "com.solneno.cadpdm.pe.ModelCheckValidator.msgDLLErr";

  private static final String LABEL_MODELCHECK_VALIDATOR = "com.solneno.cadpdm.gui.ValidatorEnablerPanel.lblModelCheck";

  public static final String MSG_MODELCHECK_OUTPUT_DIR_BLANK =
          "com.solneno.cadpdm.pe.ModelCheckValidator.msgOutputDirBlank";

  private static Collection _validModelCheckCADType = null;

  /** The collection to be model checked. */
  private CheckInCollection _collection = null;

  /**
   * Create a new instance for running a model check of the supplied collection.
   * 
   * @param c
   *          the collection to be model checked.
   */
  public PEModelCheckValidator(CheckInCollection c) {
    super();

    _collection = c;
  }

  /**
   * Runs model check on the collection's operands if model check is enabled.
   */
  @Override
  public boolean validate() {
    boolean result = true;
    boolean run_validate = false;
    PEConfig cfg = (PEConfig) ServiceManagerHolder.get().getConfig();
    // Keys are localised labels, so the lookup uses the resource-bundle label rather than a fixed
    // string.
    Map /* String, Boolean*/ validators = _collection.getValidatorEnablingMap();
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    String label = rb.getString(LABEL_MODELCHECK_VALIDATOR);

    // A non-empty enabling map decides alone; the configured always/prompt settings apply only
    // when the map is empty.
    if (!ObjectUtil.isEmpty(validators)) {
      if (validators.containsKey(label)) {
        Boolean b = (Boolean) validators.get(label);
        // Throws if the label maps to null.
        run_validate = b.booleanValue();
      }
    } else if (cfg.getPEModelCheck().isAlways()) {
      run_validate = true;
    } else if (cfg.getPEModelCheck().isPrompt() && cfg.getPEModelCheckDefault()) {
      run_validate = true;
    }

    if (!run_validate) {
      return true;
    }

    // A blank output directory with reporting on only raises an alert; the check still runs.
    if (cfg.getPEModelCheckShowReport() && cfg.getPEModelCheckOutput().equals("")) {
      sm.getAlertHandler().alert(AlertHandler.WARNING, MSG_MODELCHECK_OUTPUT_DIR_BLANK);
    }

    Collection/* OperationElement */topc = new ArrayList();
    boolean showGraphics = cfg.getPEModelCheckGraphics();

    // With graphics, only root operands of valid types are checked; without graphics, every
    // operand in the collection is checked. The first failure stops validation with false.
    if (showGraphics) {
      // Get all operands which will be top level
      topc = this.getTopLevelFromOperandsInCollection();

      Iterator topcIter = topc.iterator();

      while (topcIter.hasNext()) {
        OperationElement e = (OperationElement) topcIter.next();
        boolean runResult = this.doModelCheck(e, showGraphics);

        if (!runResult) {
          return false;
        }
      }
    }

    if (!showGraphics) {
      Iterator iter = _collection.getIterator();

      while (iter.hasNext()) {
        OperationElement elem = (OperationElement) iter.next();

        if (elem.isOperand()) {
          boolean runCreo = this.doModelCheck(elem, false);

          if (!runCreo) {
            return false;
          }
        }
      }
    }

    return result;
  }
  
  private boolean doModelCheck(OperationElement elem, boolean showGraphics) {
    boolean result = false;
    PEConfig cfg = (PEConfig) ServiceManagerHolder.get().getConfig();
    PEDLLHelper h = null;
		
    // Types not listed as valid pass without a check.
    if (!this.isValidTypeForModelCheck(elem)) {
      return true;
    }
		
    try {
      h = PEServiceManagerHolder.get().getPEDLLHelper();
    } catch (CADPDMException e) {
      LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");

      // Returns false, so failing to load the library fails validation.
      return result;
    }

    ServiceManager sm = ServiceManagerHolder.get();
    try {
      LogHolder.log(Log.INFO, "Running model Check for ", elem.getCADIdentifier()
              + " with Show Graphics " + showGraphics);
        
      // Elements that are not in CAD pass without a check.
      if (elem.isInCAD().isTrue()) {
        result = h
                .runModelCheck(elem.getCADIdentifier().getCADName(), elem.getCADIdentifier()
                        .getCADType().toString(), false, showGraphics, cfg.getPEModelCheckConfig(),
                        cfg.getPEModelCheckOutput(), cfg.getPEModelCheckErrors(), cfg
                                .getPEModelCheckWarnings());
        
        if (cfg.getPEModelCheckShowReport()) {
          PEModelHelper.showMCReport(elem);
        }
      } else {
        result = true;
      }
    } catch (CADPDMException e) {
      AlertHandler ah = sm.getAlertHandler();
      // The dialog answer is ignored; a CADPDMException always fails this element.
      ah.confirmOKCancel(AlertHandler.ERROR, "ModelCHECK exception");
      result = false;
      LogHolder.log(Log.ERROR, e);
    }
    
    return result;
  }

  /**
   * Get the top level elements from the collection for running model check on.
   * Selects collections root elements which are operands of valid CAD types on
   * which Model Check may be run.
   * 
   * @return Collection containing the elements to which the validator
   *         should be applied
   */
  public Collection getTopLevelFromOperandsInCollection() {
    LogHolder.log(Log.DEBUG, "Getting TopLevels for ModelCHECK");

    Collection/* OperationElement */topCol = new ArrayList();
    Iterator iter = _collection.getIteratorRootOnly();

    while (iter.hasNext()) {
      OperationElement elem = (OperationElement) iter.next();
      // If an element is an operand and it is a valid type to run ModelCheck
      // against then add it to the collection
      if (elem.isOperand()) {
        if (this.isValidTypeForModelCheck(elem)) {
          topCol.add(elem);
        }
      }
    }
    
    return topCol;
  }

  /**
   * @param elem
   *          the element to test
   * @return true if the element's CAD type is one on which Model Check may be run
   */
  public boolean isValidTypeForModelCheck(OperationElement elem) {
    boolean result = false;

    // The valid-type list is built once on first use and cached statically, so later configuration
    // changes are not seen until buildValidCadType is called again.
    if (_validModelCheckCADType == null) {
      PEModelCheckValidator.buildValidCadType();
    }
    
    result = _validModelCheckCADType.contains(elem.getCADIdentifier().getCADType());

    return result;
  }

  /**
   * Builds the list of CAD types valid for Model Check from the configuration.
   */
  public static void buildValidCadType() {
    // The list is replaced before it is filled; if a type cannot be mapped, the types mapped so
    // far are kept and later ones are skipped.
    _validModelCheckCADType = new ArrayList();

    PEConfig cfg = (PEConfig) ServiceManagerHolder.get().getConfig();
    String[] validModelCheckType = cfg.getPEModelCheckValidFieTypes();

    try {
      for (int i = 0; i < validModelCheckType.length; i++) {
        _validModelCheckCADType.add(TypeMapHelper.getCADTypeIgnoreCase(validModelCheckType[i]));
      }
    } catch (CADPDMException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns an iterator over the operands of the given collection.
   */
  protected Iterator/* OperationElement */getOperandIterator(OperationCollection c) {
    return IteratorHelper.newOperandIterator(c.getIterator());
  }
}
