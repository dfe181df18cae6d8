/*
 * Builds a row of check boxes for a check-in: one for checking in the CAD file and one for the
 * ModelCheck validator, both seeded from the collection and the PE config. Building the panel
 * writes the starting validator state into the collection's enabling map, keyed by the box label,
 * and updateCheckInCollection later copies the user's choices back. The CAD box can be used only
 * while the validator box is ticked, and a config that forces ModelCheck locks both boxes on.
 */
package com.solneno.cadpdm.pe.gui;

import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.util.ObjectUtil;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * This panel allows the user to select which validation should be performed.
 *
 */
public class PEValidatorEnablerPanel
  extends JPanel
{
  private static final String LABEL_TITLE =
    "com.solneno.cadpdm.gui.ValidatorEnablerPanel.lblTitle";

  private static final String LABEL_CHECKIN_CAD =
    "com.solneno.cadpdm.gui.ValidatorEnablerPanel.lblCheckInCAD";

  private static final String LABEL_MODELCHECK_VALIDATOR =
    "com.solneno.cadpdm.gui.ValidatorEnablerPanel.lblModelCheck";

  private JCheckBox _cadEnabler = null;
  /**
   * One box per validator; index i matches getValidatorLabel(i), whose text is also the key in the
   * enabling map.
   */
  private JCheckBox[] _validatorEnablers = null;


  /**
   * Same as passing true, so the CAD box is shown.
   */
  public PEValidatorEnablerPanel(CheckInCollection c)
  {
    super(new FlowLayout());

    buildPanel(c, true);
  }

  public PEValidatorEnablerPanel(CheckInCollection c, boolean showCADEnabled)
  {
    super(new FlowLayout());

    buildPanel(c, showCADEnabled);
  }


  /**
   * The service manager's config must be a PEConfig, since it is cast below.
   */
  private void buildPanel(CheckInCollection c, boolean showCADEnabled)
  {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();

    Insets tmpInsets = getInsets();

    tmpInsets.set(0,0,0,0);

    _cadEnabler =
      new JCheckBox(rb.getString(LABEL_CHECKIN_CAD), c.isCADCheckInEnabled());

    Map enablers = c.getValidatorEnablingMap();

    if (enablers == null)
      enablers = new HashMap();

    // Currently, we only support one validator -- ModelCheck.  To support
    // more than one validator, the validator should be added to this list.
    String[] labels = new String[ 1 ];
    labels[ 0 ] = rb.getString(LABEL_MODELCHECK_VALIDATOR);

    _validatorEnablers = new JCheckBox[ labels.length ];

    Config cfg = sm.getConfig();
    PEConfig pecfg = (PEConfig) cfg;
    boolean state = false;

    // A forced ModelCheck always starts ticked; otherwise the config default decides.
    boolean isMCAlways = pecfg.getPEModelCheck().isAlways();

    if (isMCAlways)
    {
      state = true;
    }
    else
    {
      state = pecfg.getPEModelCheckDefault();
    }

      _validatorEnablers[ 0 ] = new JCheckBox(labels[ 0 ], state);
      
    // Unticking ModelCheck greys out the CAD box and ticking it makes the box usable again; the
    // CAD box keeps its selection either way.
    _validatorEnablers[ 0 ].addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Object src = e.getSource();
        if (src instanceof JCheckBox)
        {
          if (((JCheckBox) src).isSelected() == false)
          {
            _cadEnabler.setEnabled(false);
          }
          else
          {
            _cadEnabler.setEnabled(true);
          }
        }
      }
    });
    
      // When forced, the CAD box is ticked and both boxes are locked, so the user cannot change
      // either.
      if (isMCAlways)
      {
        _cadEnabler.setSelected(true);
        _cadEnabler.setEnabled(false);
        _validatorEnablers[ 0 ].setEnabled(false);
      }

      // Applies the listener's rule to the starting state, because setting the initial selection
      // fires no action event.
      if (state==false)
        _cadEnabler.setEnabled(false);

    // Records the starting state under the label text, so the map is not empty when
    // updateCheckInCollection later runs on the same collection.
    enablers.put(labels[ 0 ], state ? Boolean.TRUE : Boolean.FALSE);
    if (showCADEnabled)
      add(_cadEnabler);
    add(_validatorEnablers[ 0 ]);

    c.setValidatorEnablingMap(enablers);
  }

  // Access methods

  public boolean isCADEnabled()
  {
    return _cadEnabler.isSelected();
  }

  public int getValidatorCount()
  {
    return _validatorEnablers.length;
  }

  public boolean isValidatorEnabled(int i)
  {
    return _validatorEnablers[ i ].isSelected();
  }

  public String getValidatorLabel(int i)
  {
    return _validatorEnablers[ i ].getText();
  }


  /**
   * Copies the CAD box selection, even if that box is hidden or disabled. It then writes each
   * validator state into the existing map by label. If the map is null or empty, only the CAD flag
   * is written.
   */
  public void updateCheckInCollection(CheckInCollection c)
  {
    c.setCADCheckInEnabled(isCADEnabled());

    Map enablers = c.getValidatorEnablingMap();

    if (ObjectUtil.isEmpty(enablers) == false)
    {
      int n = getValidatorCount();

      for (int i = 0; i < n; i++)
      {
        String label = getValidatorLabel(i);
        boolean state = isValidatorEnabled(i);

        enablers.put(label, state ? Boolean.TRUE : Boolean.FALSE);
      }
    }
  }
}
