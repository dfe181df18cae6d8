package com.solneno.cadpdm.gui;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Combo box whose drop-down list is as wide as its widest item, even when the combo box itself
 * is narrower.
 */
public class WiderDropDownCombo extends JComboBox
{
  private static final long serialVersionUID = 1L;

  private boolean _layingOut = false;

  @Override
  public void doLayout()
  {
    // During layout the real width is reported so the parts are laid out inside the combo box;
    // finally clears the flag even when layout throws.
    _layingOut = true;
    try
    {
      super.doLayout();
    }
    finally
    {
      _layingOut = false;
    }
  }

  /**
   * The popup takes its width from this size, so outside of layout the width is at least the
   * preferred width, which fits the widest item.
   */
  @Override
  public Dimension getSize()
  {
    Dimension d = super.getSize();
    if (!_layingOut)
    {
      // The width is only ever widened, never narrowed.
      d.width = Math.max(d.width, getPreferredSize().width);
    }
    return d;
  }
}
