/*
 * Builds a confirmation dialog, owned by a Dialog or a Frame, asking whether to cancel a
 * check-out. Both constructors pass the localized title to AbstractDialog and then call
 * createDialog. That method sizes the window, sets its icon and places a single label in a
 * GridBagLayout. It then adds the standard OK and Cancel buttons and calls GUIUtil.center.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class SOACancelCheckOutDialog 
extends AbstractDialog
{
  /**
   * Resource bundle keys; each is looked up in the ServiceManager's bundle when the dialog is
   * built.
   */
  private static final String ICON_MINIMIZED = "com.solneno.cadpdm.soa.gui.SOACancelCheckOutDialog.iconMin";
  private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOACancelCheckOutDialog.lblTitle";
  private static final String LABEL_CONFIRM = "com.solneno.cadpdm.soa.gui.SOACancelCheckOutDialog.lblConfirm";
  private static final String LABEL_OK = "com.solneno.cadpdm.soa.gui.SOACancelCheckOutDialog.lblOK";
  private static final String LABEL_CANCEL = "com.solneno.cadpdm.soa.gui.SOACancelCheckOutDialog.lblCancel";
  /**
   * @param owner Dialog Dialog which constructs this
   */
  public SOACancelCheckOutDialog(Dialog owner)
  {
    // The title is resolved before createDialog runs, so the bundle must contain LABEL_TITLE or
    // construction fails.
    super(owner, ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
    createDialog();
  }

  /**
    * Constructor
    * 
    * @param owner Frame Frame which constructs this
    */
   public SOACancelCheckOutDialog(Frame owner)
   {
     super(owner, ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
     createDialog();
   }
   
   private void createDialog()
   {
     setSize(500, 110);

     // load up resource bundle and such.
     ServiceManager sm = ServiceManagerHolder.get();
     ResourceBundle rb = sm.getResourceBundle();

     setIconImageFromResource(rb.getString(ICON_MINIMIZED));

     //add the rest of the components.
     Container cp = getContentPane();
     cp.setLayout(new GridBagLayout());

     GridBagConstraints gbc = new GridBagConstraints();
     gbc.insets = new Insets(2, 2, 2, 2);
    
     // Row counter for grid placement; only one row is used here.
     int row = 0;
     gbc.gridx = 0;
     // gridy takes 0 and row moves to 1, so further components would land on the next row.
     gbc.gridy = row++;
     gbc.anchor = GridBagConstraints.CENTER;
     gbc.fill = GridBagConstraints.NONE;
     gbc.weightx=0.0;
     gbc.weighty=0.0;

     cp.add(new JLabel(rb.getString(LABEL_CONFIRM)), gbc);
     
     // Button labels come from the same bundle; centering follows so it uses the final size and
     // contents.
     addStandardButtons(rb.getString(LABEL_OK),
         rb.getString(LABEL_CANCEL));
     GUIUtil.center(this);

   }

}
