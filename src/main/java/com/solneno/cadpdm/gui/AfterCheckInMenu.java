package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Contains menu allowing user to set after check in state. */
public class AfterCheckInMenu extends JComboBox
{
  // Resource bundle property keys
  private static final String LABEL_DELETE =
    "com.solneno.cadpdm.gui.AfterCheckInMenu.lblDelete";
  private static final String LABEL_KEEP =
    "com.solneno.cadpdm.gui.AfterCheckInMenu.lblKeep";
  private static final String LABEL_KEEP_READONLY =
    "com.solneno.cadpdm.gui.AfterCheckInMenu.lblKeepRO";
  private static final String LABEL_CHECKOUT =
    "com.solneno.cadpdm.gui.AfterCheckInMenu.lblCheckOut";

  /**
   * Default constructor.
   */
  public AfterCheckInMenu()
  {
    createMenu(null);
  }

  /**
   * Constructor that synchs the menu selections with a collection's 
   * afterCheckIn setting.
   * 
   * @param c  The collection to synch with.
   */
  public AfterCheckInMenu(final CheckInCollection c)
  {
    createMenu(c);
  }

  /**
   * Creates and initializes the drop down menu.
   */
  private void createMenu(final CheckInCollection c)
  {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    // Each item's code is the stored after-check-in value; code 3 selects checking the item out
    // again.
    GUIUtil.LabelHolder[] items =
    {
      new GUIUtil.LabelHolder(0,
                              rb.getString(LABEL_DELETE)),
      new GUIUtil.LabelHolder(1,
                              rb.getString(LABEL_KEEP)),
      new GUIUtil.LabelHolder(2,
                              rb.getString(LABEL_KEEP_READONLY)),
      new GUIUtil.LabelHolder(3,
                              rb.getString(LABEL_CHECKOUT))
    };
    setModel(new DefaultComboBoxModel(items));
    int code = 0;
    if (c != null)
      code = c.getAfterCheckIn();
    else
      code = sm.getConfig().getCheckInAfter();
    // When the stored code matches no item, index 0 is selected.
    setSelectedIndex(GUIUtil.index(items,
                                   code,
                                   0));
    
    setEditable(false);

    // Changes are pushed into the collection as soon as they are selected, and only when a
    // collection was supplied.
    if (c != null)
    {
      addActionListener(new ActionListener()
      {
        public void actionPerformed(final ActionEvent e)
        {
          c.setAfterCheckIn(AfterCheckInMenu.this.getAfterCheckIn());
        }
      });
    }
  }

  /**
   * Gets the selected after check in state.
   * 
   * @return The state
   */
  public int getAfterCheckIn()
  {
    // With nothing selected, 1 is returned.
    int result = 1;
    GUIUtil.LabelHolder lh = (GUIUtil.LabelHolder)getSelectedItem();
    if (lh != null)
      result = lh.code;
    
    return result;
  }
}
