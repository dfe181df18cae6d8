package com.solneno.cadpdm.pe.gui;

import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEMetadataMediator;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Comparators;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A <code>PESimpRepDialog</code> is an instance of {@link AbstractDialog}
 * that a client can invoke to assist an end-user in determining which
 * simplified representation of a given CAD file he/she would like to
 * check out. One set of data should remain the same regardless of
 * client tool; that is, the number and names of Master, Graphics, Geometry
 * and Symbolic representations. The final set of data should be obtained
 * programmatically based on the available Simplified Reps for the given
 * file.
 *
 */
public class PESimpRepDialog extends AbstractDialog
{
  /** The (properties bundle) resource key to the icon for this dialog. */
  public static final String ICON_MINIMIZED =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.iconMin";

  /** The (properties bundle) resource key to the title of this dialog. */
  public static final String LABEL_TITLE =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblTitle";

  public static final String LABEL_OK =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblOK";

  public static final String LABEL_CANCEL =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblCancel";

  public static final String LABEL_GEOMETRY =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblGeometry";

  public static final String LABEL_GRAPHICS =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblGraphics";

  public static final String LABEL_MASTER =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblMaster";

  public static final String LABEL_SYMBOLIC =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblSymbolic";

  public static final String LABEL_DEFAULT_ENVELOPE =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblDefaultEnvelope";

  public static final String LABEL_LIGHT_GRAPHICS =
    "com.solneno.cadpdm.pe.gui.PESimpRepDialog.lblLightGraphics";



  /** The check-out collection that receives the user's selection. */
  private CheckOutCollection _model = null;

  /** The currently selected client tool based element */
  private OperationElement _element = null;

  /** The list of simplified rep choices the user has. */
  private JList _list = null;

  /**
   * Creates a modal simplified rep dialog for the given model and element.
   */
  public PESimpRepDialog
  (
    CheckOutCollection model,
    OperationElement element
  )
  {
    // This dialog has no owner window; the second argument makes it modal.
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),true);

    _element = element;
    _model = model;

    createDialog();
  }


  private void createDialog()
  {
    ServiceManager sm = ServiceManagerHolder.get();

    ResourceBundle rb = sm.getResourceBundle();

    setSize(200,300);

    setIconImageFromResource(rb.getString(ICON_MINIMIZED));

    // Populate the list with the available simprep choices
    ArrayList choicesList = new ArrayList();

    // graphics
    choicesList.add
    (
      new GUIUtil.LabelHolder
      (
        1,
        rb.getString(LABEL_GRAPHICS)
      )
    );

    // geometry
    choicesList.add
    (
      new GUIUtil.LabelHolder
      (
        2,
        rb.getString(LABEL_GEOMETRY)
      )
    );

    // master
    choicesList.add
    (
      new GUIUtil.LabelHolder
      (
        0,
        rb.getString(LABEL_MASTER)
      )
    );

    // symbolic
    choicesList.add
    (
      new GUIUtil.LabelHolder
      (
        3,
        rb.getString(LABEL_SYMBOLIC)
      )
    );

    // Now export the default envelope for the client tool as
    // another choice.
    choicesList.add
    (
      new GUIUtil.LabelHolder
      (
        4,
        rb.getString(LABEL_DEFAULT_ENVELOPE)
      )
    );

    // light graphics
   choicesList.add
    (
      new GUIUtil.LabelHolder
      (
        5,
        rb.getString(LABEL_LIGHT_GRAPHICS)
      )
    );

    // Add the element's user-defined simprep names, if any.
    if (_element != null)
    {
      // The cast assumes the mediator registered for PEMetadataMediator is of that type.
      PEMetadataMediator m = (PEMetadataMediator)
        sm.getMediator(PEMetadataMediator.class);

      String[] names = null;

      try
      {
        // Any failure reading the simprep names is logged at debug level and the dialog shows only
        // the fixed choices.
        names = m.getSimplifiedRepNames(_element);
      }
      catch (Exception e)
      {
        LogHolder.debug(e);
      }

      // Sorting happens only after the fixed choices are added, so user-defined names always
      // follow them and keep their own alphabetical order.
      if (ObjectUtil.isEmpty(names) == false)
      {
        // Sort the simprep names for this element alphabetically,
        // ignoring case.
        Arrays.sort(names,Comparators.STRING_COMPARATOR_CASE_INSENSITIVE);

        // Each name is added with code 6, which validateModel uses to also store the name.
        for (int i = 0; i < names.length; i++)
        {
          // code 6 marks a user-defined simprep
          choicesList.add
          (
            new GUIUtil.LabelHolder
            (
              6,
              names[i]
            )
          );
        }
      }
    }

    // The list is built from a snapshot array, so later changes to choicesList do not reach it.
    _list = new JList(choicesList.toArray());

    JScrollPane sp = new JScrollPane();

    sp.getViewport().add(_list);

    Container cp = getContentPane();

    cp.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

    cp.add(sp,gbc);

    // Now invoke our base class to add the standard OK, Cancel buttons.
    addStandardButtons(rb.getString(LABEL_OK),rb.getString(LABEL_CANCEL));

    // The OK button is initially disabled
    getOKButton().setEnabled(false);

    // Enable the OK button only while a list item is selected.
    _list.addListSelectionListener
    (
      new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          // OK follows the selection, so validateModel can only succeed while something is
          // selected.
          getOKButton().setEnabled(!_list.isSelectionEmpty());
        }
      }
    );

    // A double click on an item acts like the OK button.
    _list.addMouseListener
    (
      new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          if (e.getClickCount() == 2)
          {
            // locationToIndex returns -1 only for an empty list; a double click below the last
            // item still maps to the nearest item.
            int index = _list.locationToIndex(e.getPoint());

            if (index != -1)
              okAction();
          }
        }
      }
    );
  }


  /**
   * Returns the dialog component registered under the given key,
   * or null for an unknown key.
   */
  @Override
  public Object getDialogComponent(String key)
  {
    Object result = null;

    // Switching on a null key throws NullPointerException.
    switch (key)
    {
      case "LIST_SIMP_REPS":
        result = _list;
        break;
    }

    return result;
  }


  /**
   * @see AbstractDialog#validateModel()
   */
  @Override
  public boolean validateModel()
  {
    boolean result = false;

    // The cast assumes every list entry is a LabelHolder, as built in createDialog.
    GUIUtil.LabelHolder lh = (GUIUtil.LabelHolder) _list.getSelectedValue();

    if (lh != null)
    {
      ((PECheckOutCollection)_model).setSimpRepType(lh.code);

      // If we're dealing with a user-defined Simprep, set the name
      // based on what the user selected.
      if (lh.code == 6)
        ((PECheckOutCollection)_model).setSimpRepName(lh.label);

      // Returning false while nothing is selected keeps the model unchanged.
      result = true;
    }

    return result;
  }
}
