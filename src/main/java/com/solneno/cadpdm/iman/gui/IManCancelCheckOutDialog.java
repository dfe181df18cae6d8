/*
 * Builds a small confirmation dialog for cancelling a check out, with a confirm message and OK and
 * cancel buttons. When the IMAN configuration enables check out with export, an AfterCancelMenu is
 * added above the message. Both constructors pass the localized title to AbstractDialog and then
 * call createDialog, which lays out the content once. Callers read the chosen option afterwards
 * through getAfterCancel.
 */
package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.AfterCancelMenu;
import com.solneno.cadpdm.iman.IManConfig;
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

/**
 * Minimal dialog for asking user to confirm cancel check out.
 */
public class IManCancelCheckOutDialog
   extends AbstractDialog
{
   /**
    * Context key for resource bundle label used to obtain
    * dialog's minimized icon
    */
   private static final String ICON_MINIMIZED
       = "com.solneno.cadpdm.iman.gui.IManCancelCheckOutDialog.iconMin";
   
   /**
    * Context key for resource bundle label used to obtain
    * dialog's title
    */
   private static final String LABEL_TITLE
       = "com.solneno.cadpdm.iman.gui.IManCancelCheckOutDialog.lblTitle";
   
   /**
    * Resource bundle keys for the confirmation message and the two button labels.
    */
   private static final String LABEL_CONFIRM
       = "com.solneno.cadpdm.iman.gui.IManCancelCheckOutDialog.lblConfirm";

   private static final String LABEL_OK
       = "com.solneno.cadpdm.iman.gui.IManCancelCheckOutDialog.lblOK";
   
   private static final String LABEL_CANCEL
           = "com.solneno.cadpdm.iman.gui.IManCancelCheckOutDialog.lblCancel";

   /**
    * Created only in createDialog when check out with export is enabled; otherwise it stays null.
    */
   private AfterCancelMenu _afterMenu = null;

   public IManCancelCheckOutDialog( Dialog owner )
   {
      super( owner,
             ServiceManagerHolder.get().getResourceBundle()
                .getString(LABEL_TITLE),
             true );

      createDialog();
   }

   public IManCancelCheckOutDialog( Frame owner )
   {
      super( owner,
             ServiceManagerHolder.get().getResourceBundle()
                .getString(LABEL_TITLE),
             true );

      createDialog();
   }

   private void createDialog()
   {
       setSize( 500, 110 );

      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();

      setIconImageFromResource( rb.getString(ICON_MINIMIZED) );

      Container cp = getContentPane();
      cp.setLayout( new GridBagLayout() );

      GridBagConstraints gbc = new GridBagConstraints();

      gbc.insets = new Insets(2,2,2,2);

      // The row counter is shared by both blocks. The message lands in row 1 below the menu, or in
      // row 0 when there is no menu.
      int row = 0;

      // The configuration must be an IManConfig. The flag is read once, when the dialog is
      // constructed.
      if (((IManConfig)sm.getConfig()).getIManCheckOutWithExport()) {

         _afterMenu = new AfterCancelMenu();
         gbc.gridx = 0;
         gbc.gridy = row++;
         gbc.anchor = GridBagConstraints.NORTHWEST;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         // Horizontal fill with weight 1 lets the menu stretch to the dialog width, while the
         // message below stays at its preferred size, centered.
         gbc.weightx = 1;
         gbc.weighty = 0;
         cp.add( _afterMenu, gbc );
      }

      gbc.gridx = 0;
      gbc.gridy = row++;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0;
      gbc.weighty = 0;

      cp.add(
         new JLabel( rb.getString(LABEL_CONFIRM)),
         gbc );

      // Button labels come from the bundle, and the buttons themselves are added by
      // AbstractDialog.
      addStandardButtons( rb.getString(LABEL_OK),
                          rb.getString(LABEL_CANCEL) );

      GUIUtil.center( this );
   }

   /**
    * Get the after cancel override, or 1 when the menu is not shown.
    */
   public int getAfterCancel()
   {

      int result = 1;

      // Read from the menu at call time, so it reflects the user's current choice.
      if( _afterMenu != null ) {
         result = _afterMenu.getAfterCancel();
      }

      return result;
   }
}
