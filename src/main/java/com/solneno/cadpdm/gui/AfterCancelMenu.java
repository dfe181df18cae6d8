package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Contains menu allowing user to set after cancel state.
 */
public class AfterCancelMenu extends JComboBox
{
  // Resource bundle property keys
  private static final String LABEL_DELETE =
    "com.solneno.cadpdm.gui.AfterCancelMenu.lblDelete";
  private static final String LABEL_KEEP =
    "com.solneno.cadpdm.gui.AfterCancelMenu.lblKeep";
  private static final String LABEL_KEEP_READONLY =
    "com.solneno.cadpdm.gui.AfterCancelMenu.lblKeepRO";

  /**
   * Default constructor.
   */
  public AfterCancelMenu()
  {
    createMenu(null);
  }

  /**
   * Constructor that synchs the menu selections with a collection's 
   * afterCancel setting.
   * 
   * @param c  The collection to synch with.
   */
  public AfterCancelMenu(final CancelCheckOutCollection c)
  {
    createMenu(c);
  }

  /**
   * Creates and initializes the drop down menu.
   */
  private void createMenu(final CancelCheckOutCollection c)
  {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    // Each item's code is the stored after-cancel value; its position in the list is separate from
    // the code.
    GUIUtil.LabelHolder[] items =
    {
      new GUIUtil.LabelHolder(0,
                              rb.getString(LABEL_DELETE)),
      new GUIUtil.LabelHolder(1,
                              rb.getString(LABEL_KEEP)),
      new GUIUtil.LabelHolder(2,
                              rb.getString(LABEL_KEEP_READONLY)),
    };
    setModel(new DefaultComboBoxModel(items));
    int code = 0;
    if (c != null)
      code = c.getAfterCancel();
    else
      code = sm.getConfig().getCancelCheckOutAfter();
    // When the stored code matches no item, index 0 is selected.
    setSelectedIndex(GUIUtil.index(items,
                                   code,
                                   0));
    
    setEditable(false);

    // Only a menu bound to a collection writes changes back; the default constructor's menu just
    // reports its selection.
    if (c != null)
    {
      addActionListener(new ActionListener()
      {
        public void actionPerformed(final ActionEvent e)
        {
          c.setAfterCancel(AfterCancelMenu.this.getAfterCancel());
        }
      });
    }
  }

  /**
   * Gets the selected after cancel state.
   * 
   * @return The state
   */
  public int getAfterCancel()
  {
    // With nothing selected, 1 is returned.
    int result = 1;
    GUIUtil.LabelHolder lh = (GUIUtil.LabelHolder)getSelectedItem();
    if (lh != null)
      result = lh.code;
    
    return result;
  }
}
