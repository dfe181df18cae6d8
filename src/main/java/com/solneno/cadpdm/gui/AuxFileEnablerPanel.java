package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.TreeTableColumnModel;
import com.solneno.util.Comparators;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel of check boxes, one per auxiliary file type plus an optional CAD box, laid out left to
 * right and wrapping like text.
 */
public class AuxFileEnablerPanel extends JPanel {

  // Data members.
  private JCheckBox _cadEnabler         = null;
  /**
   * Never null after construction; empty when the collection has no auxiliary enabling map, so the
   * count is then zero.
   */
  private JCheckBox[] _auxFileEnablers  = null;

  // GUI keys.
  private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.AuxFileEnablerPanel.lblTitle";
  private static final String LABEL_CHECKIN_CAD = "com.solneno.cadpdm.gui.AuxFileEnablerPanel.lblCheckInCAD";

//
// CONSTRUCTORS.
//

  /**
   * Constructor.
   */
  public AuxFileEnablerPanel (CheckInCollection c) {
    // Left-aligned flow layout; getLayoutSize casts the layout to FlowLayout, so it must stay one.
    super(new FlowLayout(FlowLayout.LEFT));
    buildPanel(c, false);
  }

  /**
   * Constructor.
   */
  public AuxFileEnablerPanel (CheckInCollection c, boolean showCADEnabled) {
    super(new FlowLayout(FlowLayout.LEFT));
    buildPanel(c, showCADEnabled);
  }

  /**
   * Builds this panel.
   */
  private void buildPanel (CheckInCollection c, boolean showCADEnabled) {

    // The listener below captures sm and c, so the service manager is read once at build time.
    ServiceManager       sm = ServiceManagerHolder.get();
    ResourceBundle       rb = sm.getResourceBundle();
    // Create CAD enabler.
    getInsets().set(0, 0, 0, 0);
    // The CAD box is always created, even when hidden, because isCADEnabled reads it
    // unconditionally.
    _cadEnabler = new JCheckBox(rb.getString(LABEL_CHECKIN_CAD), c.isCADCheckInEnabled());
    _cadEnabler.addActionListener (new ActionListener() {
      // Updates collection model proxy columns and the collection also.
      public void actionPerformed (ActionEvent e) {
        OperationCollectionDialog d =
           OperationCollectionDialog.getOperationCollectionDialog(AuxFileEnablerPanel.this);
        // Busy is set before the element loop and cleared after the table refresh; an unchecked
        // exception in between leaves the dialog busy.
        d.setBusy(true);
        boolean value = _cadEnabler.isSelected();
        OperationCollectionModel ocm = d.getOperationCollectionModel();
        int nc = ocm.getColumnCount();
        for (int i = 0; i < nc; ++i) {
          TreeTableColumnModel cm = ocm.getTreeTableColumnModel(i);
          // Only save columns track the CAD flag; other column models are left unchanged.
          if (cm instanceof SaveColumnModel)
            ((SaveColumnModel) cm).setCADCheckInEnabled(value);
        }
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
          OperationElement elem = (OperationElement) iter.next();
          // Only elements already marked as operands are re-evaluated, so this can drop elements
          // from the operation but never add them.
          if (elem.isOperand()) {
            try {
              if (value) {
                // If enabling all of the file types for this asset....
                elem.setOperand(pdm.canCheckIn(elem));
              } else {
                // If disabling all of the file types for this asset....
                elem.setOperand(pdm.canCheckInAuxFiles(elem));
              }
            } catch (Exception exc) {
              // A failed check leaves that element's operand flag as it was and processing
              // continues with the next element.
              LogHolder.log(Log.DEBUG, exc);
            }
          }
        }
        // The table is refreshed once after all element flags change, not once per element.
        ocm.fireTableDataChanged();
        d.setBusy(false);
      }
    });
    // Hidden by default; when not added, the box keeps the collection's initial state unless some
    // other code selects it.
    if (showCADEnabled) add(_cadEnabler);

    // Create panel from check-in options.
    Map enablers = c.getAuxFileEnablingMap();
    if (ObjectUtil.isEmpty(enablers)) {
      // Set empty array.
      _auxFileEnablers = new JCheckBox[0];
    } else {
      // Sort by label.
      String[] labels = (String[]) enablers.keySet().toArray(new String[enablers.size()]);
      // Case-insensitive sort fixes the box order, so index i in the accessor methods follows this
      // order, not the map's order.
      Arrays.sort(labels, Comparators.STRING_COMPARATOR_CASE_INSENSITIVE);
      // Add enablers.
      _auxFileEnablers = new JCheckBox[labels.length];
      for (int i = 0; i < labels.length; ++i) {
        // Map values must be Boolean; a null or other value type fails here with an exception.
        _auxFileEnablers[i] = new JCheckBox(labels[i], ((Boolean) enablers.get(labels[i])).booleanValue());
        add(_auxFileEnablers[i]);
      }
    }
  }

//
// METHODS.
//

  /**
   * Returns the enable state of the CAD file.
   */
  public boolean isCADEnabled() {
    return _cadEnabler.isSelected();
  }

  /**
   * Returns the number of auxiliary file types in the panel.
   */
  public int getAuxFileCount() {
    // Zero when the collection had no auxiliary enablers.
    return _auxFileEnablers.length;
  }

  /**
   * Returns the enable state of the auxiliary file type indicated.
   */
  public boolean isAuxFileEnabled(int i) {
    // Index follows the sorted label order; out of range throws ArrayIndexOutOfBoundsException.
    return _auxFileEnablers[i].isSelected();
  }

  /**
   * Returns the label of the auxiliary file type indicated.
   */
  public String getAuxFileLabel(int i) {
    return _auxFileEnablers[i].getText();
  }

  /**
   * @return Array of auxiliary file check boxes.
   */
  public JCheckBox[] getAuxFileEnablers() {
    // Returns the internal array itself, so changes made through it reach the panel.
    return _auxFileEnablers;
  }

  /**
   * Uses the enable states of the panel components to update the given check-in
   * options instance.
   */
  public void updateCheckInCollection(CheckInCollection c) {
    // Reads the CAD box even when it was never shown, writing back its initial value.
    c.setCADCheckInEnabled(isCADEnabled());
    Map enablers = c.getAuxFileEnablingMap();
    // Keys are written back by label, so the given collection must use the same labels used to
    // build this panel; new labels are simply added.
    if (!ObjectUtil.isEmpty(enablers)) {
      int n = getAuxFileCount();
      for (int i = 0; i < n; ++i) {
        String label = getAuxFileLabel(i);
        boolean state = isAuxFileEnabled(i);
        enablers.put(label, (state) ? Boolean.TRUE : Boolean.FALSE);
      }
    }
  }

  /**
   * Computes the layout size needed by this panel when wrapped to the given width.
   *
   * @param targetWidth width of the dialog holding this panel, in pixels
   */
  public Dimension getLayoutSize(Double targetWidth) {
    // Simulates FlowLayout wrapping; e.g. with hgap 5, boxes 100 and 120 wide fit a row when
    // maxWidth is at least 225.
    int hgap = ((FlowLayout) this.getLayout()).getHgap();
    int vgap = ((FlowLayout) this.getLayout()).getVgap();
    Insets insets = this.getInsets();
    int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
    int verticalInsetsAndGap = insets.top + insets.bottom + (vgap * 2);
    // Insets and both outer gaps come off the target width; targetWidth must not be null because
    // it is unboxed here.
    double maxWidth = targetWidth - horizontalInsetsAndGap;
    Dimension dim = new Dimension(0, 0);
    int rowWidth = 0;
    int rowHeight = 0;
    int nmembers = this.getComponentCount();
    for (int i = 0; i < nmembers; i++) {
        Component m = this.getComponent(i);
        if (m.isVisible()) {
          Dimension d = m.getPreferredSize();
          boolean rowAdded = false;
          // A component wider than the row still starts a row; it is then counted as that row's
          // only member.
          if ((rowWidth + d.width) > maxWidth) {
            dim.width = Math.max(dim.width, rowWidth);
            if (dim.height > 0) {
              dim.height += vgap;
            }
            dim.height += rowHeight;
            rowWidth = 0;
            rowHeight = 0;
            rowAdded = true;
          }
          if (rowWidth != 0) {
            rowWidth += hgap;
          }
          rowWidth += d.width;
          rowHeight = Math.max(rowHeight, d.height);
          // After a wrap the vgap is added to the new row's height, so the final height includes
          // the gap between rows.
          if (rowHeight > 0 && rowAdded) {
              rowHeight += vgap;
          }
        }
    }
    dim.width = Math.max(dim.width, rowWidth);
    // The last row is never added to dim.height, so only the taller of the completed rows and the
    // last row counts.
    dim.height = Math.max(dim.height, rowHeight);
    return dim;
  }

  /**
   * Computes the number of pixels to pad vertically to account for
   * the multiple text rows in this panel.
   *
   * @param targetWidth width of the dialog holding this panel, in pixels
   */
  public int getVerticalPadding(Double targetWidth) {
    int verticalPad = 0;
    // The padding is the full wrapped height, truncated to whole pixels.
    verticalPad = (int)this.getLayoutSize(targetWidth).getHeight();
    return verticalPad;
  }
}
