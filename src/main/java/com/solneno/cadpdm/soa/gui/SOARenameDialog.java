/*
 * Shows a rename dialog with the old and new item display names and model names, and a table of
 * the distinct parent elements taken from a map of renamed child identifiers to their parent
 * collections. The static display entry point stores the map and rename info in static fields,
 * builds one shared dialog whose constructor reads those fields, shows it on the event thread and
 * returns its status once it is closed. Building runs in a fixed order: column models first, then
 * rows deduplicated from the map, then either the table or a no-parents label, then the buttons.
 * The Rename button is enabled only when a validator accepts every parent collection for checkout.
 * A third button writes the same names and parent table to an HTML file.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.RenameInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.cadpdm.gui.CADNameColumnModel;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.rename.SOARenameValidator;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.DetailMessageData;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.HtmlPrinter;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SOARenameDialog extends AbstractDialog {

  /**
   * Shared instance used by display; it is created only while null and set back to null by display
   * once the dialog closes, so the next display call builds a new one.
   */
  private static SOARenameDialog _dialog = null;

  /**
   * Built only when there are parent rows and null otherwise; getParentTableDetailsData reads it
   * only in the non-empty case.
   */
  private JTable _table = null;
  /**
   * Filled by initializeColumns with one column per entry in _modelColumns, where column i uses
   * model index i.
   */
  private TableColumnModel _tableColumnModel = null;
  /**
   * Column definitions in display order; an entry's position is its model column index in
   * ParentTableModel and in the report rows.
   */
  private OperationCollectionColumnModel[] _modelColumns = null;
  /**
   * Keys are child PDMIdentifier objects and values are OperationCollection parents, as cast in
   * initializeRows and validateParents. It is static because the constructor reads it, so it must
   * be set before the dialog is built.
   */
  private static Map _renamedChildRevParentsMap = null;
  /**
   * Distinct parent elements gathered by initializeRows; an empty array selects the no-parents
   * label instead of the table.
   */
  private OperationElement[] _rows = null;
  /**
   * Source of every name shown and reported; like the map, it is static and set by createDialog
   * before construction.
   */
  private static RenameInfo _renameInfo = null;

  /**
   * Keys into the service manager's resource bundle; their values are looked up when the dialog is
   * built or the report is written.
   */
  private static final String ICON_MINIMIZED =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.iconMin";
  private static final String LABEL_RENAME_TITLE =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblRenameTitle";
  private static final String LABEL_RENAME =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblRename";
  private static final String LABEL_CANCEL =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblCancel";
  private static final String LABEL_WRITETOFILE =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblWriteToFile";
  private static final String LABEL_OLD_MODELNAME =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblOldModelName";
  private static final String LABEL_NEW_MODELNAME =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblNewModelName";
  private static final String LABEL_PARENT_MODELS =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblParentModels";
  private static final String LABEL_NO_PARENT_MODELS_FOUND =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblNoParentFound";

  private static final String TOOLTIP_OK = 
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.tooltipRename";
  private static final String TOOLTIP_CANCEL =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.tooltipCancelRename";
  private static final String TOOLTIP_WRITETOFILE =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.tooltipWriteToFile";

  private static final String LBL_HTML_FILE_FILTER = 
      "com.solneno.gui.LongMessageDialog.lblHtmlFileFilter";
  
  /**
   * Header entries used in the HTML report for the modifiable and CAD type icon columns, whose
   * report cells are written as text.
   */
  private static final String LBL_COLUMN_CAN_CHECKOUT = "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblColumnCanCheckout";
  private static final String LBL_COLUMN_MODEL_TYPE = "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblColumnModelType";
  /**
   * Bundle keys for the text written in place of the Boolean modifiable value in each report row.
   */
  private static final String LBL_ROW_YES = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblYes";
  private static final String LBL_ROW_NO = "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.lblNo";
  private static final String LABEL_OLD_ITEMDISPLAYNAME =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblOldItemDisplayName";
  private static final String LABEL_NEW_ITEMDISPLAYNAME =
      "com.solneno.cadpdm.soa.gui.SOARenameDialog.lblNewItemDisplayName";

  /**
   * Column models must exist before createDialog runs, since populateTableComponents builds table
   * columns from them. Both steps read the static map and rename info, so the static createDialog
   * sets those first.
   */
  public SOARenameDialog(String title) {
    super(title, true);
    createParentColumnModels();
    createDialog();
  }

  /**
   * Stores the inputs in static fields before constructing, because the constructor reads them.
   * When a dialog already exists it does nothing, leaving the earlier map and rename info in
   * place. It is synchronized so two threads cannot both see null and each build a dialog.
   */
  private static synchronized void createDialog(
      Map renamedChildRevParentsMap, RenameInfo renameInfo) {
    if (_dialog == null) {
      _renameInfo = renameInfo;
      _renamedChildRevParentsMap= renamedChildRevParentsMap;
      _dialog = new SOARenameDialog(GUIUtil.title(LABEL_RENAME_TITLE));
      GUIUtil.center(_dialog);
    }
  }

  /**
   * Lays out three rows in the content pane: the name panels, then the parent area, which takes
   * all extra height through weighty 1, then the button row at its natural size.
   */
  private void createDialog() {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();

    setSize(750, 500);
    setIconImageFromResource(rb.getString(ICON_MINIMIZED));

    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 0, 0, 0);

    // ***************************************************************************
    // rename details panel
    // ***************************************************************************
    JPanel renamePanel = new JPanel(new GridBagLayout());
    GridBagConstraints renamegbc = new GridBagConstraints();
    
    renamegbc.gridx = 0;
    renamegbc.gridy = 0;
    renamegbc.anchor = GridBagConstraints.EAST;
    renamegbc.fill = GridBagConstraints.HORIZONTAL;
    renamegbc.weightx = 1;
    renamegbc.weighty = 0;
    // The wide outer insets push the two name panels toward the centre: 150 on the left here and
    // 150 on the right for the model panel, with 5 pixels on each side of the gap between them.
    renamegbc.insets = new Insets(0, 150, 0, 5);
    
    renamePanel.add(createItemDisplayNamePanel(), renamegbc);
    
    renamegbc.gridx = 1;
    renamegbc.gridy = 0;
    renamegbc.anchor = GridBagConstraints.WEST;
    renamegbc.fill = GridBagConstraints.HORIZONTAL;
    renamegbc.weightx = 1;
    renamegbc.weighty = 0;
    renamegbc.insets = new Insets(0, 5, 0, 150);
    
    renamePanel.add(createModelNamePanel(), renamegbc);
    
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.insets = new Insets(5, 0, 5, 0);
    cp.add(renamePanel, gbc);

    // ***************************************************************************
    // table panel for Parent Models
    // ***************************************************************************
    JPanel parentPanel = new JPanel(new GridBagLayout());
    parentPanel.setBorder(BorderFactory.createTitledBorder(
        rb.getString(LABEL_PARENT_MODELS)));
    GridBagConstraints parentgbc = new GridBagConstraints();
    parentgbc.insets = new Insets(0, 0, 0, 0);
    
    parentgbc.gridx = 0;
    parentgbc.gridy = 0;
    parentgbc.anchor = GridBagConstraints.CENTER;
    parentgbc.fill = GridBagConstraints.BOTH;
    parentgbc.weightx = 1;
    parentgbc.weighty = 1;
    
    // Must run before the row count is checked, because it fills _rows. With no rows the table is
    // never created and _table stays null.
    populateTableComponents();
    if (_rows.length == 0) {
      JLabel noParentLabel = new JLabel(
          rb.getString(LABEL_NO_PARENT_MODELS_FOUND), SwingConstants.CENTER);
      noParentLabel.setFont(new Font(
          noParentLabel.getFont().getFontName(), Font.BOLD, 14));
      parentPanel.add(noParentLabel, parentgbc);
    }
    else {
      parentPanel.add(createTable(), parentgbc);          
    }
    
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    
    cp.add(parentPanel, gbc);

    // ***************************************************************************
    // button panel
    // ***************************************************************************
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.CENTER;
    // fill NONE with weightx 0 keeps the button row at its preferred size, centred under the
    // parent area.
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    
    cp.add(createButtonPanel(), gbc);

  }
  
  private String getOldItemID() {
    String result = "";
    result = _renameInfo.getItemID();
    return result;
  }
  
  /**
   * Appends the CAD type after a dot; for example, old name bracket with type string T gives
   * bracket.T. When the type lookup fails, getCADType returns an empty string and the result ends
   * in a bare dot, as in bracket.
   */
  private String getOldModelName() {
    String result = "";
    result = _renameInfo.getOldName() + "." + getCADType();
    return result;
  }

  /**
   * Uses the same format as getOldModelName but with the new name, so both names carry the same
   * CAD type suffix.
   */
  private String getNewModelName() {
    String result = "";
    result = _renameInfo.getNewName();
    result = result + "." + getCADType();
    return result;
  }
  
  private String getNewItemID() {
    String result = "";
    result = StringUtil.newObjectName(getOldItemID(), _renameInfo.getOldName(),
        _renameInfo.getNewName(), true, SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);
    return result;
  }
  
  /**
   * Looks up the rename info's type by its string form, ignoring case, and returns the matched
   * type's string. A CADPDMException is logged at debug level only and yields an empty string, so
   * the model names can still be shown.
   */
  private String getCADType() {
    String result = "";
    try {
      CADType cadType = TypeMapHelper.findCADTypeIgnoreCase(_renameInfo
          .getType().toString());
      result = cadType.toString();
    }
    catch (CADPDMException e) {
      LogHolder.debug(Integer.valueOf(3), "Error encountered while finding CAD Type");
    }
    return result;
  }
  
  private boolean isAutoRenameItemID() {
    return _renameInfo.isAutoRenameItemID();
  }
  
  /**
   * Builds a four-row column of label, read-only old model name, label and read-only new model
   * name, with each field stretching horizontally with the panel.
   */
  private Component createModelNamePanel() {
    JPanel modelNamePanel = null;
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    
    modelNamePanel = new JPanel(new GridBagLayout());
    GridBagConstraints modelNamegbc = new GridBagConstraints();
    modelNamegbc.insets = new Insets(0, 0, 0, 0);

    // For Old Model Name
    JLabel lblOldModelName = new JLabel(rb.getString(LABEL_OLD_MODELNAME));
    String oldModelName = getOldModelName();
    JTextField txtOldModelName = new JTextField();
    txtOldModelName.setEditable(false);
    // The tooltip repeats the full text, so a long name stays readable when the field is narrower
    // than its content.
    txtOldModelName.setToolTipText(oldModelName);
    txtOldModelName.setHorizontalAlignment(JTextField.LEFT);
    txtOldModelName.setColumns(200);
    // A 200 pixel minimum width stops GridBagLayout from shrinking the field below that when the
    // dialog is too small for the preferred width.
    txtOldModelName.setMinimumSize(new Dimension(200, 
        txtOldModelName.getPreferredSize().height));
    txtOldModelName.setText(oldModelName);
    
    modelNamegbc.gridx = 0;
    modelNamegbc.gridy = 0;
    modelNamegbc.anchor = GridBagConstraints.NORTHWEST;
    modelNamegbc.fill = GridBagConstraints.NONE;
    modelNamegbc.weightx = 0;
    modelNamegbc.weighty = 0;
    modelNamegbc.insets = new Insets(0, 0, 0, 0);
    
    modelNamePanel.add(lblOldModelName, modelNamegbc);
    
    modelNamegbc.gridx = 0;
    modelNamegbc.gridy = 1;
    modelNamegbc.anchor = GridBagConstraints.NORTHWEST;
    modelNamegbc.fill = GridBagConstraints.HORIZONTAL;
    modelNamegbc.weightx = 1;
    modelNamegbc.weighty = 1;
    modelNamegbc.insets = new Insets(0, 0, 0, 0);
    
    modelNamePanel.add(txtOldModelName, modelNamegbc);
    
    // For New Model Name
    JLabel lblNewModelName = new JLabel(rb.getString(LABEL_NEW_MODELNAME));
    String newModelName = getNewModelName();
    JTextField txtNewModelName = new JTextField();
    txtNewModelName.setEditable(false);
    txtNewModelName.setToolTipText(newModelName);
    txtNewModelName.setHorizontalAlignment(JTextField.LEFT);
    txtNewModelName.setColumns(200);
    txtNewModelName.setMinimumSize(new Dimension(200, 
        txtNewModelName.getPreferredSize().height));
    txtNewModelName.setText(newModelName);
    
    modelNamegbc.gridx = 0;
    modelNamegbc.gridy = 2;
    modelNamegbc.anchor = GridBagConstraints.NORTHWEST;
    modelNamegbc.fill = GridBagConstraints.NONE;
    modelNamegbc.weightx = 0;
    modelNamegbc.weighty = 0;
    // A top inset of 5 separates the new-name pair from the old one.
    modelNamegbc.insets = new Insets(5, 0, 0, 0);
    
    modelNamePanel.add(lblNewModelName, modelNamegbc);
    
    modelNamegbc.gridx = 0;
    modelNamegbc.gridy = 3;
    modelNamegbc.anchor = GridBagConstraints.NORTHWEST;
    modelNamegbc.fill = GridBagConstraints.HORIZONTAL;
    modelNamegbc.weightx = 1;
    modelNamegbc.weighty = 1;
    modelNamegbc.insets = new Insets(0, 0, 0, 0);
    
    modelNamePanel.add(txtNewModelName, modelNamegbc);
    
    return modelNamePanel;
  }
  
  /**
   * Uses the same four-row layout as createModelNamePanel, here for the old and new item display
   * names.
   */
  private Component createItemDisplayNamePanel() {
    JPanel itemPanel = null;
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    
    itemPanel = new JPanel(new GridBagLayout());
    GridBagConstraints itemgbc = new GridBagConstraints();
    itemgbc.insets = new Insets(0, 0, 0, 0);

    // For Old Item Display Name
    JLabel lblOldItem = new JLabel(rb.getString(LABEL_OLD_ITEMDISPLAYNAME));
    String oldItem = _renameInfo.getOldDisplayName();
    JTextField txtOldItem = new JTextField();
    txtOldItem.setEditable(false);
    txtOldItem.setToolTipText(oldItem);
    txtOldItem.setHorizontalAlignment(JTextField.LEFT);
    txtOldItem.setColumns(200);
    txtOldItem.setMinimumSize(new Dimension(200, txtOldItem.getPreferredSize().height));
    txtOldItem.setText(oldItem);
    
    itemgbc.gridx = 0;
    itemgbc.gridy = 0;
    itemgbc.anchor = GridBagConstraints.NORTHWEST;
    itemgbc.fill = GridBagConstraints.NONE;
    itemgbc.weightx = 0;
    itemgbc.weighty = 0;
    itemgbc.insets = new Insets(0, 0, 0, 0);

    itemPanel.add(lblOldItem, itemgbc);
    
    itemgbc.gridx = 0;
    itemgbc.gridy = 1;
    itemgbc.anchor = GridBagConstraints.NORTHWEST;
    itemgbc.fill = GridBagConstraints.HORIZONTAL;
    itemgbc.weightx = 1;
    itemgbc.weighty = 1;
    itemgbc.insets = new Insets(0, 0, 0, 0);

    itemPanel.add(txtOldItem, itemgbc);
    
    // For New Item Display Name
    String item = oldItem;
    JLabel lblNewItem = new JLabel(rb.getString(LABEL_NEW_ITEMDISPLAYNAME));
    JTextField txtNewItem = new JTextField();
    txtNewItem.setEditable(false);

    // An empty new display name falls back to the old one, so the field shows the unchanged name
    // rather than a blank.
    item = _renameInfo.getNewDisplayName();
    if (ObjectUtil.isEmpty(item)) {
      item = oldItem;
    }
    
    txtNewItem.setHorizontalAlignment(JTextField.LEFT);
    txtNewItem.setToolTipText(item);
    txtOldItem.setColumns(200);
    txtNewItem.setMinimumSize(new Dimension(200, txtNewItem.getPreferredSize().height));
    txtNewItem.setText(item);
    
    itemgbc.gridx = 0;
    itemgbc.gridy = 2;
    itemgbc.anchor = GridBagConstraints.NORTHWEST;
    itemgbc.fill = GridBagConstraints.NONE;
    itemgbc.weightx = 0;
    itemgbc.weighty = 0;
    itemgbc.insets = new Insets(5, 0, 0, 0);

    itemPanel.add(lblNewItem, itemgbc);
    
    itemgbc.gridx = 0;
    itemgbc.gridy = 3;
    itemgbc.anchor = GridBagConstraints.NORTHWEST;
    itemgbc.fill = GridBagConstraints.HORIZONTAL;
    itemgbc.weightx = 1;
    itemgbc.weighty = 1;
    itemgbc.insets = new Insets(0, 0, 0, 0);

    itemPanel.add(txtNewItem, itemgbc);

    return itemPanel;
  }

  /**
   * Builds the Rename, Cancel and Write To File buttons in one row. It also wires window closing,
   * so closing from the title bar goes through cancelAction just as the Cancel button does.
   */
  private Component createButtonPanel() {
    JPanel buttonPanel = null;
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    
    buttonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints btngbc = new GridBagConstraints();
    btngbc.insets = new Insets(0, 10, 0, 10);

    // Rename button
    JButton btnRename = new JButton(rb.getString(LABEL_RENAME));
    btnRename.setFocusable(false);
    btnRename.setToolTipText(rb.getString(TOOLTIP_OK));
    btnRename.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // okAction runs on the event thread between the two busy calls.
        setBusy(true);
        okAction();
        setBusy(false);
      }
    });

    btngbc.gridx = 0;
    btngbc.gridy = 0;
    btngbc.anchor = GridBagConstraints.CENTER;
    btngbc.fill = GridBagConstraints.NONE;
    btngbc.insets = new Insets(0, 2, 0, 2); 
    buttonPanel.add(btnRename, btngbc);

    // Cancel button
    setCancel(false);
    JButton btnCancel = new JButton(rb.getString(LABEL_CANCEL));
    btnCancel.setFocusable(false);
    btnCancel.setToolTipText(rb.getString(TOOLTIP_CANCEL));
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelAction();
      }
    });

    btngbc.gridx = 1;
    btngbc.gridy = 0;
    btngbc.anchor = GridBagConstraints.CENTER;
    btngbc.fill = GridBagConstraints.NONE;
    btngbc.insets = new Insets(0, 2, 0, 2);
    buttonPanel.add(btnCancel, btngbc);

    // Write To File button
    JButton btnWriteToFile = new JButton(rb.getString(LABEL_WRITETOFILE));
    btnWriteToFile.setFocusable(false);
    btnWriteToFile.setToolTipText(rb.getString(TOOLTIP_WRITETOFILE));
    btnWriteToFile.addActionListener(new ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        setBusy(true);
        saveAs();
        setBusy(false);
      }
    });
    
    btngbc.gridx = 2;
    btngbc.gridy = 0;
    btngbc.anchor = GridBagConstraints.CENTER;
    btngbc.fill = GridBagConstraints.NONE;
    btngbc.insets = new Insets(0, 2, 0, 2);
    
    buttonPanel.add(btnWriteToFile, btngbc);

    // when window is closed
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        cancelAction();
      }
    });
    
    // Evaluated once here, while the dialog is being built.
    btnRename.setEnabled(validateParents());
    
    return buttonPanel;
  }
  
  /**
   * Returns false as soon as any parent collection fails canCheckOutAll. It returns true when all
   * pass or the map has no entries. Exceptions are logged rather than rethrown, and result keeps
   * the value it held when the exception occurred; a ReportedException logs a message that the
   * user has already been told.
   */
  public boolean validateParents() {
    boolean result = true;

    try {
        SOARenameValidator validator = new SOARenameValidator();
        Iterator iter = _renamedChildRevParentsMap.keySet().iterator();
        while (iter.hasNext()) {
          PDMIdentifier pdmID = (PDMIdentifier)iter.next();
          OperationCollection c = (OperationCollection)_renamedChildRevParentsMap.get(pdmID);
          if (!validator.canCheckOutAll(c, null, false)) {
            result = false;
            break;
          }
        }
    }
    catch (ReportedException e1) {
      LogHolder.log(Log.ERROR, "Error is already reported to user.");
    }
    catch (Exception e1) {
      LogHolder.log(Log.ERROR, "Error occurred while checking modifiable status.");
    }

    return result;
  }
  
  /**
   * Wraps the parent rows in a ParentTableModel with the prepared column model, and overrides cell
   * tooltips so they come from that table model.
   */
  private Component createTable() {
    final ParentTableModel parentData = new ParentTableModel(_rows, _modelColumns);
    _table = new JTable(parentData, _tableColumnModel){
      public String getToolTipText(MouseEvent e) {
        String result = "";
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        // rowAtPoint and columnAtPoint return -1 when the pointer is outside any cell, for
        // instance over empty space below the last row; those cases give an empty tooltip.
        if((row != -1) && (column != -1)) {
          result = parentData.getToolTipText(row, column);
         }
        return result;
     }
    };

    JTableHeader header = _table.getTableHeader();
    // Header clicks go to ColumnListener, which asks the table model to sort; the automatic row
    // sorter set just below is enabled as well.
    header.addMouseListener(new ColumnListener(_table));

    _table.setAutoCreateRowSorter(true);
    _table.setRowSelectionAllowed(true);
    _table.setShowVerticalLines(true);
    // With reordering off, a column's view index always equals its model index, and ColumnListener
    // relies on that when it passes the view index to sortTableRows.
    _table.getTableHeader().setReorderingAllowed(false);
    // Asks the scroll pane for room to show the whole table at its preferred size; scroll bars
    // appear only when the dialog is smaller than that.
    _table.setPreferredScrollableViewportSize(new Dimension(
        _table.getPreferredSize()));

    JScrollPane sp = new JScrollPane();
    sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    sp.getViewport().add(_table);

    return sp;
  }

  private void populateTableComponents() {
    initializeColumns();
    initializeRows();
  }

  /**
   * Array order fixes the model indices: 0 modifiable, 1 CAD type icon, 2 CAD name, 3 flat, 4
   * reserved by, 5 release status. The modifiable column is marked as the preferred sort column.
   * The flat column is tied to the check-out operation and uses the shared object column width.
   */
  private void createParentColumnModels() {
    FlatColumnModel flatColumn = new FlatColumnModel();
    flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
    flatColumn.setOperation(OperationCollectionColumnModel.OP_CHECK_OUT);
    CADTypeIconColumnModel cadTypeIconColumn = new CADTypeIconColumnModel();
    ReservedByColumnModel reserveByColumm = new ReservedByColumnModel();
    ReleaseStatusColumnModel releaseStatusColumn = new ReleaseStatusColumnModel();
    ModifiableColumnModel modifiableColumn = new ModifiableColumnModel();
    modifiableColumn.setPreferredSortColumn(true);

    CADNameColumnModel cadNameColumn = new CADNameColumnModel();
    _modelColumns = new OperationCollectionColumnModel[] {modifiableColumn, 
        cadTypeIconColumn, cadNameColumn, flatColumn, reserveByColumm,
        releaseStatusColumn};
  }

  /**
   * Flattens all parent collections into one list. It keeps the first element seen for each
   * PDMIdentifier and skips any element whose identifier equals the child it is listed under. For
   * example, child A with parents P1 and P2 plus child B with parents P2 and Q gives rows P1, P2,
   * Q, in the map's key iteration order. The contains check scans the whole list, so cost grows
   * with the square of the element count.
   */
  private void initializeRows() {
    Iterator iter = _renamedChildRevParentsMap.keySet().iterator();
    ArrayList list = new ArrayList();
    ArrayList parentPdmIds = new ArrayList();
    while (iter.hasNext()) {
      PDMIdentifier childID = (PDMIdentifier)iter.next();
      OperationCollection parentCollection = (OperationCollection)
              _renamedChildRevParentsMap.get(childID);

      Iterator elemIter = parentCollection.getIterator();
      while (elemIter.hasNext()) {
        OperationElement elem = (OperationElement)elemIter.next();
        PDMIdentifier pdmId = elem.getPDMInfo().getPDMIdentifier();
        if (!parentPdmIds.contains(pdmId) 
            && !elem.getPDMInfo().getPDMIdentifier().equals(childID)) {
          list.add(elem);
          parentPdmIds.add(pdmId);
        }
      }
    }
    // toArray fills the presized array; with no parents the result is an empty array, never null.
    _rows = new OperationElement[list.size()];
    _rows = (OperationElement[])list.toArray(_rows);
  }


  /**
   * Column i gets model index i. A column model that returns null is replaced with a plain
   * TableColumn, and a missing header takes the model's column name.
   */
  private void initializeColumns() {
    _tableColumnModel = new DefaultTableColumnModel();
    for (int i = 0; i < _modelColumns.length; i++) {
      TableColumn c = _modelColumns[i].newTableColumn(i);
      if (c == null) {
        c = new TableColumn(i);
      }
      if (c.getHeaderValue() == null) {
        c.setHeaderValue(_modelColumns[i].getColumnName());
      }
      _tableColumnModel.addColumn(c);
    }
  }
  
  /**
   * Blocks until the dialog is closed, then returns its getStatus value. If a dialog already
   * exists, the arguments are ignored and the existing dialog is shown. On first build the map and
   * rename info must be non-null, because the constructor iterates the map and reads the rename
   * info.
   */
  public static boolean display(
      final Map childVsParent, final RenameInfo renameInfo) 
          throws InterruptedException, InvocationTargetException {
    boolean result = false;
    // A call builds the dialog when there is none; the re-run on the event thread below reuses the
    // one its outer call built for the same map and rename info.
    boolean builtHere = (_dialog == null) && SwingUtilities.isEventDispatchThread();
    if (_dialog == null) {
      createDialog(childVsParent, renameInfo);
    }

    // On the event thread the modal dialog blocks here until closed. Off that thread the call is
    // re-run on the event thread and waited for. The call that built the dialog disposes it and
    // clears the static reference so the next call builds a fresh one.
    if (SwingUtilities.isEventDispatchThread()) {
      _dialog.setVisible(true);
      result = _dialog.getStatus();
      if (builtHere) {
        GUIUtil.removeRelatedWindow(_dialog);
        _dialog.dispose();
        _dialog = null;
      }
    }
    else {
      Runnable doDisplay = new Runnable() {
        public void run() {
          try {
            // In this nested call _dialog is already set, so builtHere is false and disposal is
            // left to the outer call after invokeAndWait returns.
            display(childVsParent, renameInfo);
          }
          catch (Exception e) {
            // Any failure is logged here rather than propagated through invokeAndWait, so the
            // outer call still reads the status afterwards.
            LogHolder.log(e);
          }
        }
      };
      SwingUtilities.invokeAndWait(doDisplay);
      // The nested call has returned, so the dialog is closed; the status is read before dispose
      // and before _dialog is cleared.
      result = _dialog.getStatus();

      GUIUtil.removeRelatedWindow(_dialog);
      _dialog.dispose();
      _dialog = null;
    }
    return result;
  }

  // This class has been used to implement sorting mechanism for the table
  public class ColumnListener extends MouseAdapter {
    protected JTable table;

    public ColumnListener(JTable t) {
      table = t;
    }

    /**
     * Repaints every header and asks the model to sort by the clicked column.
     */
    public void mouseClicked(MouseEvent e) {
      TableColumnModel colModel = table.getColumnModel();
      ParentTableModel tableModel = (ParentTableModel)table.getModel();

      // The index of the column whose header was clicked
      int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
      // Converts the clicked view column to its model index; a negative model index ends the
      // handler without sorting.
      int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
      if (modelIndex < 0) {
        return;
      }

      // Update all the headers to reflect current sort state
      for (int i = 0; i < colModel.getColumnCount(); i++) {
        TableColumn column = colModel.getColumn(i);
        // Each header is reset to the name the model now reports for that column.
        column.setHeaderValue(tableModel.getColumnName(column.getModelIndex()));
      }
      
      table.getTableHeader().repaint();
      // Passes the view index, which matches the model index because header reordering is disabled
      // in createTable.
      tableModel.sortTableRows(columnModelIndex);
      // A whole-table change event makes the JTable re-query the model for every row after the
      // sort.
      table.tableChanged(new TableModelEvent(tableModel));
      table.repaint();
    }
  }
  /**
   * Asks for an HTML file name, adds the extension if it is missing and writes the report built by
   * getHTMLPrinter. Nothing is written if the chooser is cancelled.
   */
  protected void saveAs(){

    JFileChooser fileChooser = new JFileChooser();
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    FileFilter filter = new FileNameExtensionFilter(rb.getString(LBL_HTML_FILE_FILTER), "html");
    fileChooser.setFileFilter(filter);
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setAcceptAllFileFilterUsed(false);
    // Preselects a file named only by the extension, so the user types the name in front of it.
    fileChooser.setSelectedFile(new File(".html"));   
    fileChooser.addChoosableFileFilter(filter);
    // Show the dialog and if the user OK's it, then write the HTML report
    if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
      FileWriter w =  null;
      File f = new File(fileChooser.getSelectedFile().toString());
      String path = f.getAbsolutePath();

      String extn = ((FileNameExtensionFilter) filter).getExtensions()[0];

      // if user neglects to enter a valid extension, one should be added
      if (!path.endsWith(extn)) {
        // For example, a chosen path ending in report becomes report.html.
        f = new File(path + '.' + extn);
      }
      
      // to make sure that the name is without extension
      String fileName =FileUtil.nameAndExtension(f.getName())[0];
      
      try{
        w = new FileWriter(f);
                   
        // fileName is the base name without extension, for example report for report.html, and is
        // handed to HtmlPrinter.
        w.write(getHTMLPrinter(fileName));
        
      }
      catch (IOException e){
        // A failure to open or write shows the target path in a message box instead of
        // propagating. The finally block still closes the writer and ignores any error from close.
        JOptionPane.showMessageDialog(this, "Cannot write to " + f.getPath());
      }
      finally{
        try {
          if (w != null) 
            w.close();              
        }
        catch (Exception dummy) {
          // no op
        }
      }
    }
  }
  
  /**
   * Builds the report with the rename details section first and the parent table second. Each
   * section's text and then its table are inserted into the HTML body in that order. A section
   * that ObjectUtil reports as empty is skipped.
   */
  private String getHTMLPrinter(String fileName) {
    HtmlPrinter htmlPrinter = new HtmlPrinter(fileName);
    String htmlFileData = "";
    ArrayList<DetailMessageData> detailMessageDataList = new ArrayList<DetailMessageData>();
    
    detailMessageDataList.add(getRenamedModelDetailsData());
    
    detailMessageDataList.add(getParentTableDetailsData());
    
    Iterator<DetailMessageData> iter = detailMessageDataList.iterator();
    while (iter.hasNext()) {
      DetailMessageData detailMessageData = iter.next();
      if(!ObjectUtil.isEmpty(detailMessageData)){
        String detailMessage = detailMessageData.getDetailMessage();
        htmlPrinter.insertIntoHTMLBody(detailMessage);      
        TableModel tableModel = detailMessageData.getDetailTableData();
        htmlPrinter.insertIntoHTMLBody(tableModel);
      }
    }
    htmlFileData = htmlPrinter.getHTMLPrintableData();
    return htmlFileData;
  }
  
  /**
   * Writes four lines of the form label - value, one each for the old and new display names and
   * the old and new model names. The header array is empty because this section has no table
   * columns. The new display name is printed as the rename info returns it, without the fallback
   * the panel applies.
   */
  private DetailMessageData getRenamedModelDetailsData() {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    
    String separator = " - ";
    String lineSeparator = "\n";

    StringBuffer sb = new StringBuffer();
    
    // old item 
    sb.append(rb.getString(LABEL_OLD_ITEMDISPLAYNAME) + separator
         + _renameInfo.getOldDisplayName() + lineSeparator);
    
    // new item 
    sb.append(rb.getString(LABEL_NEW_ITEMDISPLAYNAME) + separator
         + _renameInfo.getNewDisplayName() + lineSeparator);

    // old model
    sb.append(rb.getString(LABEL_OLD_MODELNAME) + separator
           + getOldModelName() + lineSeparator);
    
    // new model 
    sb.append(rb.getString(LABEL_NEW_MODELNAME) + separator
        + getNewModelName() + lineSeparator);

    return new DetailMessageData(sb.toString(), new String[0]);
  }
  
  /**
   * Builds the report's parent section: one header per column and, when rows exist, one text row
   * per parent element. With no rows, only a text message is set, and _table, which is null in
   * that case, is not read.
   */
  private DetailMessageData getParentTableDetailsData() {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    

    // The column model has one column per entry in _modelColumns, so i indexes both arrays.
    int numColumn = _tableColumnModel.getColumnCount();

    String[] columnHeaders = new String[numColumn];
    
    for (int i = 0; i < numColumn; i++) {
      OperationCollectionColumnModel occm = _modelColumns[i];
      // These two columns get report-specific header entries because their cells are rewritten
      // below as text.
      if (occm instanceof ModifiableColumnModel) 
      {
        columnHeaders[i] = LBL_COLUMN_CAN_CHECKOUT;
      }
      else if (occm instanceof CADTypeIconColumnModel) 
      {
        columnHeaders[i] = LBL_COLUMN_MODEL_TYPE;
      }
      else {
        columnHeaders[i] = occm.getColumnName();
      }
    }
    
    DetailMessageData detailMessageData = new DetailMessageData(LABEL_PARENT_MODELS, columnHeaders);  
    

    if (_rows.length == 0) {
      String detailMsg = rb.getString(LABEL_PARENT_MODELS) + " - "
                  + rb.getString(LABEL_NO_PARENT_MODELS_FOUND);
      detailMessageData.setDetailTextMessage(detailMsg);  
    }
    
    else {
      ParentTableModel parentData = (ParentTableModel) _table.getModel();

        // Identify the appropriate model object
        // and populate the table accordingly
        for (int i = 0; i < _rows.length; i++) 
        {
          Object[] rowValues = new Object[_modelColumns.length];   
          for (int j = 0; j < _modelColumns.length; j++) {
            OperationCollectionColumnModel occm = _modelColumns[j];  
            if (occm instanceof ModifiableColumnModel) 
            {
              // The cast requires the model to return a Boolean for this column; true becomes the
              // bundle's yes text and false its no text.
              boolean modified = ((Boolean) parentData.getValueAt(i,j)).booleanValue();
              if (modified)
                rowValues[j] = rb.getString(LBL_ROW_YES);
              else
                rowValues[j] = rb.getString(LBL_ROW_NO);
            }
            else if (occm instanceof CADTypeIconColumnModel) 
            {
               // The CAD type comes straight from the element in _rows rather than from the table
               // model.
               OperationElement elem = _rows[i];
               if (elem != null)
               {
                  rowValues[j] = elem.getCADIdentifier().getCADType();
               }
            }
            else {
              // Other cells are copied as the model returns them, with null written as an empty
              // string.
              Object rowValue = parentData.getValueAt(i,j);
              if (rowValue == null)
                rowValue = "";
              rowValues[j] = rowValue;
            }
          }
          detailMessageData.addRowDataInDetailTable(rowValues);
        }      
    }
    return detailMessageData;
  }
}
