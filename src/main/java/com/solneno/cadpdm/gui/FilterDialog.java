package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

public class FilterDialog extends AbstractDialog
{
  private static final String ICON_MINIMIZED 
      = "com.solneno.cadpdm.gui.FilterDialog.iconMin";
  private static final String LABEL_TITLE 
      ="com.solneno.cadpdm.gui.FilterDialog.lblTitle";

  private static final String LABEL_OK 
      = "com.solneno.cadpdm.gui.FilterDialog.lblOK";
  private static final String LABEL_CANCEL 
      = "com.solneno.cadpdm.gui.FilterDialog.lblCancel";

  public static final int HGAP = 2;
  public static final int VGAP = 2;
  
  /** Creates a new instance of FilterDialog */
  public FilterDialog(Dialog owner)
  {
    super(owner, 
        ServiceManagerHolder.get().getResourceBundle().
        getString(LABEL_TITLE),
        true);
    // Subclasses lay themselves out; only a plain FilterDialog is set up here.
    if (getClass() == FilterDialog.class)
      createDialog();
  }
  
  public FilterDialog(Frame owner)
  {
    super(owner, 
        ServiceManagerHolder.get().getResourceBundle().
        getString(LABEL_TITLE),
        true);
    // Subclasses lay themselves out; only a plain FilterDialog is set up here.
    if (getClass() == FilterDialog.class)
      createDialog();
  }

  /**
   * The filter argument is not used; this shows the modal dialog and returns the superclass
   * result.
   */
  public boolean activate(OperationElementSimpleFilter f) throws InterruptedException, InvocationTargetException
  {
    return super.activate();
  }

  /**
   * Sets size from config, icon, layout and the OK and Cancel buttons; the constructors
   * call it for a plain FilterDialog only.
   */
  private void createDialog()
  {
    ServiceManager sm = ServiceManagerHolder.get();

    ResourceBundle rb = sm.getResourceBundle();
    Config cfg = sm.getConfig();
    
    setSize(cfg.getFilterWidth(), cfg.getFilterHeight());
    
    setIconImageFromResource(rb.getString(ICON_MINIMIZED));

    GridBagConstraints gbc = new GridBagConstraints();

    // HGAP pads top and left and VGAP pads bottom and right, following the Insets order.
    gbc.insets = new Insets(HGAP, HGAP, VGAP, VGAP);
    
    this.getContentPane().setLayout(new GridBagLayout());
    

    // Add standard button panel
    // Add the buttons in
    addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));
  }

}
