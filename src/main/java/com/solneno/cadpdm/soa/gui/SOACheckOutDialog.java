package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.gui.IManCheckOutPanel;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * A modal dialog for obtaining information when checking out files from TeamCenter for
 * asmText.
 *
 */
public class SOACheckOutDialog extends AbstractDialog
{
  private static final String ICON_MINIMIZED = "com.solneno.cadpdm.soa.gui.SOACheckOutDialog.iconMin";
  private static final String LABEL_TITLE    = "com.solneno.cadpdm.soa.gui.SOACheckOutDialog.lblTitle";
  private static final String LABEL_OK       = "com.solneno.cadpdm.soa.gui.SOACheckOutDialog.lblOK";
  private static final String LABEL_CANCEL   = "com.solneno.cadpdm.soa.gui.SOACheckOutDialog.lblCancel";
  
  private IManCheckOutPanel _info = null;

  /**
   * These static fields carry the last comment and change ID across dialog instances, so each
   * prompt starts with the previous answers.
   */
  private static String _savedComment  = null;  
  private static String _savedChangeID = null;
  /**
   * Only the most recently created dialog is held, and sendMsgToOperationMonitior reads its title.
   */
  private static SOACheckOutDialog _dialog = null;

  public SOACheckOutDialog()
  {
    // The no-owner constructor does not pass the modal flag that the owned constructors pass as
    // true.
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE));
    createDialog();
  }

  public SOACheckOutDialog(Dialog owner)
  {
    super(owner, 
          ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
          true);
    createDialog();
  }

  public SOACheckOutDialog(Frame owner)
  {
    super(owner, 
          ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
          true);
    createDialog();
  }


  private void createDialog()
  {
    // The size is fixed before layout, and GUIUtil.center then uses this size to position the
    // window.
    setSize(800, 125);
    
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    setIconImageFromResource(rb.getString(ICON_MINIMIZED));

    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2,2,2,2);

    int row = 0;
    
    // create the iman info panel
    _info = new IManCheckOutPanel();

    gbc.gridx      = 0;
    gbc.gridy      = row++;
    gbc.anchor     = GridBagConstraints.NORTHWEST;
    gbc.fill       = GridBagConstraints.HORIZONTAL;
    gbc.weightx    = 1.0;
    gbc.weighty    = 0.0;
    cp.add(_info, gbc);

    // create the standard button panel and add it to the content pane
    addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));

    GUIUtil.center(this);
  }

  public String getComment()
  {
    return _info.getComment();
  }

  public void setComment(String comment)
  {
    _info.setComment(comment);
  }
    
  public String getChangeID()
  {
    return _info.getChangeID();
  }
  
  public void setChangeID(String changeID)
  {
    _info.setChangeID(changeID);
  }
  
  /**
   * Display a dialog and prompt the user for TeamCenter information before
   * performing an check out.
   *
   * @return true if the user clicks OK, else cancel.
   */
  public static boolean promptComments()
  {
    return promptCommentsWorker(null);
  }

  /**
   * Display a dialog and prompt the user for TeamCenter information before
   * performing an check out.
   * @param owner the owning dialog.
   * @return true if the user clicks OK, else cancel.
   */
  public static boolean promptComments(Dialog owner)
  {
    return promptCommentsWorker(owner);
  }

  /**
   * Display a dialog and prompt the user for TeamCenter information before
   * performing an check out.
   * @param owner the owning frame.
   * @return true if the user clicks OK, else cancel.
   */
  public static boolean promptComments(Frame owner)
  {
    return promptCommentsWorker(owner);
  }

  private static boolean promptCommentsWorker(Object owner)
  {
    boolean result = true;

    SOAConfig scfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
    // With the prompt turned off in the config, no dialog is shown and the check out goes ahead as
    // if OK was pressed.
    if (scfg.getIManCheckOutInfoPrompt())
    {
      if (owner == null)
      {
        _dialog = new SOACheckOutDialog();
      }
      else if (owner instanceof Dialog)
      {
        _dialog = new SOACheckOutDialog((Dialog)owner);
      }
      else if (owner instanceof Frame)
      {
        _dialog = new SOACheckOutDialog((Frame)owner);
      }
      else
        throw new ProgrammerException("owner must be a Dialog or Frame");
      
      _dialog.setComment(_savedComment);
      _dialog.setChangeID(_savedChangeID);
            
      try {
        sendMsgToOperationMonitior();        
        // If showing the dialog throws, the exception is logged and result stays true, so the
        // earlier saved values are stored again.
        result = _dialog.activate();
      }
      catch (Exception e) {
        LogHolder.log(e);
      }
    
      // On cancel the saved values stay as they were, so the next prompt shows the last accepted
      // input.
      if (result) {
        _savedComment = _dialog.getComment();
        _savedChangeID = _dialog.getChangeID();
      }
    }
    
    return result;
  }

  /**
   * Display a dialog and prompt the user for TeamCenter information before
   * performing an check out.
   *
   * @return true if the user clicks OK, else cancel.
   */
  public static boolean promptComments(CheckOutCollection c)
  {
    return promptCommentsWorker(null, c);
  }

  /**
   * Display a dialog and prompt the user for TeamCenter information before
   * performing an check out.
   * @param owner the owning dialog.
   * @return true if the user clicks OK, else cancel.
   */
  public static boolean promptComments(Dialog owner, CheckOutCollection c)
  {
    return promptCommentsWorker(owner, c);
  }

  /**
   * Display a dialog and prompt the user for TeamCenter information before
   * performing an check out.
   * @param owner the owning frame.
   * @return true if the user clicks OK, else cancel.
   */
  public static boolean promptComments(Frame owner, CheckOutCollection c)
  {
    return promptCommentsWorker(owner, c);
  }
  
  private static boolean promptCommentsWorker(Object owner, CheckOutCollection c)
  {
    // default the result to true since if there are no reserved items
    // it's ok to go ahead
    boolean result = true;
    
    // check to see if any of the selected models are reserve    
    boolean reserve = false;
    // Scanning stops at the first reserved element; a collection with none is never prompted and
    // passes.
    Iterator iter = c.getIterator();
    while (iter.hasNext() && !reserve) {
      reserve = ((CheckOutElement)iter.next()).isReserved();
    }
    
    if (reserve) {
      // if we actually have some reserve models
      // then prompt for comments
      result = promptCommentsWorker(owner);
      if (result) {
        // Assumes any collection with reserved items is an SOACheckOutCollection.
        SOACheckOutCollection ic = (SOACheckOutCollection)c;
        // Copies the saved values, which keep the previous answers when the config prompt is
        // turned off.
        ic.setReason(getSavedComment());
        ic.setChangeID(getSavedChangeID());
      }
    }
    
    return result;
  }
  
  public static String getSavedComment()
  {
    return _savedComment;
  }  

  public static String getSavedChangeID()
  {
    return _savedChangeID;
  }
  
  private static void sendMsgToOperationMonitior()
  {
    ServiceManager sm = ServiceManagerHolder.get();
    // Outside Swim mode the operation monitor is not told about the dialog.
    if(sm.isSwim())
    {
      OperationMonitor om = sm.getOperationMonitor();
      om.update(_dialog.getTitle());
    }
  }
}
