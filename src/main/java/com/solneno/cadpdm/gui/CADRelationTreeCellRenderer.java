/*
 * Renders nodes of the operation-collection tree table, choosing one icon per CADRelation row from
 * the element's drawing-relation and resolution state. It draws the text handed in through
 * setValueFromTableCell. CADRelation rows overwrite the inherited leaf, open and closed icon
 * fields, and any other row restores the defaults kept in the _default fields. The tree's model
 * must be an OperationCollectionModel, because CADRelation rows cast it to one.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.gui.TreeTableTreeCellRenderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CADRelationTreeCellRenderer extends DefaultTreeCellRenderer
   implements TreeTableTreeCellRenderer
{
  // Data members.
  private Object _valueFromTableCell       = null;
  /**
   * Captures the icons the superclass set up during construction, so rows that are not CADRelation
   * can get them back after a CADRelation row replaced the shared fields.
   */
  private Icon _defaultLeafIcon            = leafIcon;
  private Icon _defaultOpenIcon            = openIcon;
  private Icon _defaultClosedIcon          = closedIcon;
  private boolean _enableUnresolvedIcons   = false;

  /**
   * Tells this renderer whether or not to display icons for unresolved models.
   */
  public void enableUnresolvedIcons(boolean enable) {
    _enableUnresolvedIcons = enable;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                boolean expanded, boolean leaf, int row,
                                                boolean hasFocus)
  {
    // The same three icon fields are shared by every row, so each branch sets all three; otherwise
    // a CADRelation icon would stay on the next non-relation row.
    if (value instanceof CADRelation) {
      OperationCollection c = ((OperationCollectionModel) tree.getModel()).getOperationCollection();
      CADIdentifier cadId = ((CADRelation) value).getChild();
      OperationElement elem = c.get(cadId);
      Icon icon = getIcon(cadId, elem, tree, row);
      leafIcon = icon;
      openIcon = icon;
      closedIcon = icon;
    } else {
      leafIcon = _defaultLeafIcon;
      openIcon = _defaultOpenIcon;
      closedIcon = _defaultClosedIcon;
    }
    // The text shown comes from the last setValueFromTableCell call, not from value, and is padded
    // by fixValue.
    return super.getTreeCellRendererComponent(tree, fixValue(_valueFromTableCell), sel,
                                              expanded, leaf, row, hasFocus);
  }

  /**
   * Checks the cases in order: drawing related from CAD, drawing related from PDM, then, only when
   * enabled, a model unresolved in CAD. The key is the CAD type string plus a suffix; for example,
   * type string X in the first case gives com.solneno.cadpdm.gui.IconHelper.XRelatedFromCAD.
   */
  public Icon getIcon(CADIdentifier cadID, OperationElement elem, JTree tree, int row) {
    Icon result = null;
    if (elem != null) {
      String cadType = null;
      String iconStr = null;
      if (elem.isRelatedDrawingFromCAD()) {
        cadType  = elem.getCADIdentifier().getCADType().getString();
        iconStr = "com.solneno.cadpdm.gui.IconHelper." + cadType + "RelatedFromCAD";
        result = IconHelper.getIcon(iconStr);
      } else if (elem.isRelatedDrawingFromPDM()) {
        cadType  = elem.getCADIdentifier().getCADType().getString();
        iconStr = "com.solneno.cadpdm.gui.IconHelper." + cadType + "RelatedFromPDM";
        result = IconHelper.getIcon(iconStr);
      } else if (_enableUnresolvedIcons && elem.isModelResolvedInCAD().isFalse()) {
        cadType  = elem.getCADIdentifier().getCADType().getString();
        iconStr = "com.solneno.cadpdm.gui.IconHelper." + cadType + "Unresolved";
        result = IconHelper.getIcon(iconStr);
      }
    }
    // Also reached with a null element, or when the keyed lookup gave null.
    if (result == null) {
      // Fall back to the default icon for the identifier and element.
      result = IconHelper.getIcon(cadID, elem);
    }
    return result;
  }

  /**
   * Each icon setter records the new default before passing it on, so the restore branch in
   * getTreeCellRendererComponent uses it.
   */
  public void setLeafIcon (Icon newIcon) {
    _defaultLeafIcon = newIcon;
    super.setLeafIcon(newIcon);
  }

  public void setOpenIcon (Icon newIcon) {
    _defaultOpenIcon = newIcon;
    super.setOpenIcon(newIcon);
  }

  public void setClosedIcon (Icon newIcon) {
    _defaultClosedIcon = newIcon;
    super.setClosedIcon(newIcon);
  }

  public void setValueFromTableCell (Object value) {
    _valueFromTableCell = value;
  }

  /**
   * Appends a run of spaces to the text, and yields only spaces for null, so the label's preferred
   * width is wider than its text.
   */
  private String fixValue(Object value)
  {
    final String FILL_SPACES = "                                                                                                                                          ";
    String result = null;
    if (value == null) {
      result = FILL_SPACES;
    }
    else {
      result = value + "                                                            "
                     + "                                                                              ";
    }
    return result;
  }
}
