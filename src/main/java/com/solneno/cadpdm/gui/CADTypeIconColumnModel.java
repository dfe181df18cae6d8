/*
 * Supplies a narrow, unsearchable column showing one icon per row. The cell value is an IconHelper
 * key string built from the child's CAD type and the row's element state. getValue builds the key,
 * the renderer set up in newTableColumn turns that key into an icon, and getToolTipText picks a
 * resource text for the same states. The unresolved variant appears in both the value and the
 * tooltip only after enableUnresolvedIcons(true).
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.JLabelRenderer;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Cell and column information for CAD file type icons.
 */
public class CADTypeIconColumnModel extends DefaultOperationCollectionColumnModel {

  /**
   * Resource bundle keys, each looked up in the application's ResourceBundle when used.
   */
  private static final String LABEL_TITLE      = "com.solneno.cadpdm.gui.CADTypeIconColumnModel.lblTitle";
  private static final String TOOLTIP_HEADER   = "com.solneno.cadpdm.gui.CADTypeIconColumnModel.tooltipHdr";
  private static final String JT_ASM_TOOLTIP   = "com.solneno.cadpdm.gui.CADTypeIconColumnModel.jtAsmtooltipHdr";
  private static final String JT_PRT_TOOLTIP   = "com.solneno.cadpdm.gui.CADTypeIconColumnModel.jtPrttooltipHdr";
  private static final String JT_MODEL_TOOLTIP = "com.solneno.cadpdm.gui.CADTypeIconColumnModel.jtModeltooltipHdr";
  private static final String TOOLTIP_RELATED_DRW_FROM_CAD = "com.solneno.cadpdm.CADType.lblslddrwRelatedFromCAD";
  private static final String TOOLTIP_RELATED_DRW_FROM_PDM = "com.solneno.cadpdm.CADType.lblslddrwRelatedFromPDM";
  private static final String TOOLTIP_ASM_UNRESOLVED       = "com.solneno.cadpdm.CADType.lblsldasmUnresolved";
  private static final String TOOLTIP_PRT_UNRESOLVED       = "com.solneno.cadpdm.CADType.lblsldprtUnresolved";
  private static final String TOOLTIP_DRW_UNRESOLVED       = "com.solneno.cadpdm.CADType.lblslddrwUnresolved";
  private static final String TOOLTIP_TBXPRT_UNRESOLVED    = "com.solneno.cadpdm.CADType.lblsldtbxUnresolved";

  //Internal use only
  private static final String INTERNAL_NAME    = "com.solneno.cadpdm.CADTypeIconColumnModel.internameName";

  // Data members.
  private boolean _enableUnresolvedIcons = false;

  /**
   * Tells this column model whether or not to display icons for unresolved models.
   */
  public void enableUnresolvedIcons(boolean enable) {
    // Read by both getValue and getToolTipText, so the icon and its tooltip switch to the
    // unresolved case together.
    _enableUnresolvedIcons = enable;
  }

//
// CONSTRUCTORS.
//

  /**
   * Constructor.
   */
  public CADTypeIconColumnModel() {
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null,
          CADType.class, false);
    setVisibleInTreeView(false);
    setHeaderToolTipText(ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_HEADER));
    setPreferredSortColumn(false);

    //INTERNAL NAME USED ONLY BY THE APPLICATION
    setColumnInternalName(ServiceManagerHolder.get().getResourceBundle().getString(INTERNAL_NAME));
  }

//
// METHODS.
//

  /**
   * Return the name of the icon indicated by the CAD type.
   */
  public Object getValue(Object rowObject) {
    // Starts from a per-type key for native CAD types and a shared default key otherwise. At most
    // one suffix is then added, checked in the order related from CAD, related from PDM,
    // unresolved. For example, a native type whose string is X, on an unresolved model with
    // unresolved icons enabled, gives com.solneno.cadpdm.gui.IconHelper.XUnresolved.
    String result = null;
    CADType cadType = ((CADRelation) rowObject).getChild().getCADType();
    if (cadType.isNativeCAD())
      result = "com.solneno.cadpdm.gui.IconHelper." + cadType.getString();
    else
      result = "com.solneno.cadpdm.gui.IconHelper.iconCADTypeDefault";

    OperationElement elem = getOperationElement(rowObject);

    // Without an operation element the plain type key is returned.
    if (elem != null) {
      elem.isModelFromJT();
      if (elem.isRelatedDrawingFromCAD()) {
        // This is a drawing related from CAD.
        result += "RelatedFromCAD";
      } else if (elem.isRelatedDrawingFromPDM()) {
        // This is a drawing related from PDM.
        result += "RelatedFromPDM";
      } else if (_enableUnresolvedIcons && elem.isModelResolvedInCAD().isFalse()) {
        // This model is unresolved in CAD.
        result += "Unresolved";
      }
    }
    return result;
  }

  /**
   * Return the name of the tooltip for the CAD file type.
   */
  public String getToolTipText(Object rowObject) {
    String result = null;
    if (rowObject != null) {
      OperationElement elem = getOperationElement(rowObject);
      if (elem != null) {
        boolean isMdlFromJT = elem.isModelFromJT();

        //Jt Display is just for models
        String cadType = "";
        // For models from JT the tooltip depends only on the child's type string, matched ignoring
        // case against Prt, Asm and Jt; any other type leaves result null before formatting.
        if( isMdlFromJT ) {
          cadType = ((CADRelation) rowObject).getChild().getCADType().getString();

          if( cadType.equalsIgnoreCase("Prt") ) {
              result = ServiceManagerHolder.get().getResourceBundle().getString(JT_PRT_TOOLTIP);
          } else if( cadType.equalsIgnoreCase("Asm") ) {
              result = ServiceManagerHolder.get().getResourceBundle().getString(JT_ASM_TOOLTIP);
          } else if( cadType.equalsIgnoreCase("Jt") ) {
              result = ServiceManagerHolder.get().getResourceBundle().getString(JT_MODEL_TOOLTIP);
          }

        }
        else {
          ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
          // Starts from the type's display string, which stays the tooltip unless one of the
          // drawing or unresolved cases below replaces it.
          result = elem.getCADIdentifier().getCADType().toDisplayCADTypeString();
          if (elem.isRelatedDrawingFromCAD()) {
            result = rb.getString(TOOLTIP_RELATED_DRW_FROM_CAD);
          } else if (elem.isRelatedDrawingFromPDM()) {
            result = rb.getString(TOOLTIP_RELATED_DRW_FROM_PDM);
          } else if (_enableUnresolvedIcons && elem.isModelResolvedInCAD().isFalse()) {
            // In the unresolved case the CAD handler classifies the element, and an element that
            // is none of the four kinds keeps the display string.
            CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
            if (cad.isAssembly(elem)) {
              result = rb.getString(TOOLTIP_ASM_UNRESOLVED);
            } else if (cad.isPart(elem)) {
              result = rb.getString(TOOLTIP_PRT_UNRESOLVED);
            } else if (cad.isDrawing(elem)) {
              result = rb.getString(TOOLTIP_DRW_UNRESOLVED);
            } else if (cad.isToolboxPart(elem)) {
              result = rb.getString(TOOLTIP_TBXPRT_UNRESOLVED);
            }
          }
        }
        // Only reached with an element; a null row or a row without an element returns null.
        result = formatToolTipText(result);
      }
    }
    return result;
  }

  /**
   * Creates a table column for this model and sets the cell renderer.
   */
  public TableColumn newTableColumn(int modelIndex) {
    TableColumn result = super.newTableColumn(modelIndex);
    if (result != null) {
      // Preferred and maximum widths of 20 pixels keep the column icon-sized. The renderer maps
      // each key through IconHelper, and a null value shows no icon.
      result.setPreferredWidth(20);
      result.setMaxWidth(20);
      TableCellRenderer r = new JLabelRenderer() {
        public Icon getIconFromValue(Object value) {
          return (value == null) ? null : IconHelper.getIcon((String) value);
        }
      };
      result.setCellRenderer(r);
    }
    return result;
  }

  /**
   * Returns <code>false</code>.
   */
  public boolean isColumnSearchable() {
    // Cells hold icon keys rather than readable text, so searching this column is turned off.
    return false;
  }
}
