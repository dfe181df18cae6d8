package com.solneno.cadpdm.gui;

import java.awt.GridBagConstraints;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel encapsulates a dropdown combo box and a label for it.
 */
public class LabeledDropDownPanel extends JPanel
{
  protected WiderDropDownCombo _dropDown = null;
  protected JLabel _label = null;
  protected DefaultComboBoxModel _cbModel = null;
  
  
  /**
   * This constructor doesn't set anything for the dropdown's combo box model, the label and the panel's title.
   * The setting of those things is performed by child classes.
   *
   */
  public LabeledDropDownPanel ()
  {
    // No layout manager is set here, so the panel uses the default layout of JPanel and the grid
    // constraints are passed to that layout.
    GridBagConstraints gbc = new GridBagConstraints();
    

    
    _label = new JLabel();
    gbc.gridx = 0;
    gbc.gridy = 0;
    this.add(_label, gbc);

    _cbModel = new DefaultComboBoxModel();
    // The combo box shares _cbModel, so subclasses fill the dropdown through _cbModel.
    _dropDown = new WiderDropDownCombo();
    _dropDown.setModel(_cbModel);
    
    gbc.gridx = 1;
    gbc.gridy = 0;
    this.add(_dropDown, gbc);
  }

  /* (non-Javadoc)
   * @see java.awt.Component#setEnabled(boolean)
   */
  public void setEnabled(boolean enabled)
  {
    // The label and dropdown are enabled or disabled together with the panel, because JPanel does
    // not pass this state on to its children.
    super.setEnabled(enabled);
    _dropDown.setEnabled(enabled);
    _label.setEnabled(enabled);
  }

}
