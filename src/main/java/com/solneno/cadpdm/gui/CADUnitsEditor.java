package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CADUnitsException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.StringUtil;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Editor for CAD file length units. */
public class CADUnitsEditor extends DefaultCellEditor {

  
  private static final String DATA_UNITS  = "com.solneno.cadpdm.gui.CADUnitsEditor.dataUnits";
  private static final String UNITS_DELIMITER = ":";

  
  /**
   * Cache shared by every editor; filled on first use and grown when new units are typed.
   */
  private static Vector _units            = null;

//
// CONSTRUCTORS.
//

  /**
   * Read the application-specific units.
   */
  private static Vector getDefaultUnits()
  throws CADUnitsException
  {
    if (_units == null) {
      String str = ServiceManagerHolder.get().getResourceBundle().getString(DATA_UNITS);
      // The units list is colon-delimited; a label that fails to parse aborts loading and leaves
      // the cache empty for a retry.
      List labels = StringUtil.splitToList(str, UNITS_DELIMITER);
      int n = labels.size();
      _units = new Vector(n);
      for (int i = 0; i < n; ++i)
        _units.add(CADUnits.parse((String) labels.get(i)));
    }
    return _units;
  }

  /**
   * Constructor.
   */
  public CADUnitsEditor()
  throws CADUnitsException
  {
    super(new JComboBox(new CADUnitsComboBoxModel(getDefaultUnits())));
    JComboBox comp = (JComboBox) getComponent();
    // Editable so units outside the default list can be typed.
    comp.setEditable(true);
  }

//============================================================================

  /**
   * Intercepts changes to the combo-box model's selected item so that non-default units can be added.
   */
  private static class CADUnitsComboBoxModel extends DefaultComboBoxModel {

    /**
     * Constructor that takes a vector of units.
     */
    private CADUnitsComboBoxModel(Vector v) {
      // Backed by the shared vector, so units added later appear in every editor's list.
      super(v);
    }

    /**
     * Set the selected item with validation handling of non-default units.
     */
    public void setSelectedItem(Object anObject) {

      if (anObject instanceof String) {
        // Convert string to length units.
        CADUnits u = null;
        try {
          u = CADUnits.parse((String) anObject);
        } catch (CADUnitsException e) {
          // Text that cannot be parsed falls back to units code 0.
          u = new CADUnits(0);
        }
        // Code 0 is used for unparsable text and is never added; duplicates are skipped by equals.
        if (u.getCode() != 0 && !_units.contains(u))
          _units.add(u);
        anObject = u;
      }
      super.setSelectedItem(anObject);
    }
  }
}
