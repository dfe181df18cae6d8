/*
 * Maps each row of an operation-collection tree table to a cell value, an editable state, a
 * tooltip and a popup menu. Each row object is cast to CADRelation, and its child identifier is
 * looked up in the OperationCollection of the owning OperationCollectionModel. The element found
 * is passed to protected *ByElement hooks, which return empty defaults here for subclasses to
 * override. The owner is held weakly and must be set before any row call. Cell access is refused
 * while more dialog threads run than when the column was built, unless concurrent access is
 * allowed. `_operationType` and `_table` are static, so all instances share them.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.AuxFileInfoMemoCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractTreeTableColumnModel;
import com.solneno.gui.JTreeTable;
import com.solneno.gui.JTreeTableMenu;
import com.solneno.gui.TableHeaderRenderer;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.table.TableColumn;

/**
 * This class provides a default implementation of OperationCollectionColumnModel
 * with flexible extension.
 */
public class DefaultOperationCollectionColumnModel
    extends AbstractTreeTableColumnModel
    implements OperationCollectionColumnModel
{

    /**
     * Records the dialog's current thread count as the baseline that isAccessAllowed compares
     * against later.
     */
    public DefaultOperationCollectionColumnModel(
        String columnName,
        Icon icon,
        java.lang.Class columnClass,
        boolean editableMayChange)
    {

        super(columnName, columnClass, editableMayChange);

        _icon = icon;

        _threadCount0 = OperationCollectionDialog.getThreadCount();
    }

    @Override
    public OperationCollectionModel getOperationCollectionModel()
    {

        // Throws until setOperationCollectionModel has been called. After that, get() returns null
        // once the model has been garbage-collected, and getOperationElement checks for that case.
        if (_owner == null) {
            throw new ProgrammerException("OperationCollectionModel not set.");
        }
        return (OperationCollectionModel)_owner.get();
    }

    @Override
    public void setOperationCollectionModel(OperationCollectionModel ocm)
    {

        // A weak reference, so this column does not keep its model alive.
        _owner = new WeakReference(ocm);
    }

    public int getOperation()
    {

        return _operation;
    }

    /**
     * @return the operation type
     */
    public int getOpType() {
    	return _operationType;
    }

    public void setOperation(int code)
    {

        // `_operationType` is static, so this call changes what getOpType returns on every
        // instance, including in the check-in test inside getToolTipText.
        _operation = code;
        _operationType = code;
    }

    public boolean isVisibleInTableView()
    {
        return _visibleInTableView;
    }

    public void setVisibleInTableView(boolean visible)
    {

        _visibleInTableView = visible;
    }

    public boolean isVisibleInTreeView()
    {
        return _visibleInTreeView;
    }

    public void setVisibleInTreeView(boolean visible)
    {

        _visibleInTreeView = visible;
    }

    @Override
    public boolean isPreferredTextFilterColumn() {

        return false;
    }

    protected OperationElement getOperationElement(Object rowObject){

        return getOperationElement(rowObject, true);
    }

    /**
     * Casts rowObject to CADRelation, so any other row type throws ClassCastException. Returns
     * null when the model, its collection or a matching element is missing. `any` selects getAny
     * rather than get on the collection.
     */
    protected OperationElement getOperationElement(Object rowObject,
                                                   boolean any)
    {
        OperationElement result = null;

        CADIdentifier id = ((CADRelation)rowObject).getChild();

        OperationCollectionModel ocm = getOperationCollectionModel();
        if (ocm != null) {
            OperationCollection c = ocm.getOperationCollection();
            if (c != null) {
                result = any ? c.getAny(id) : c.get(id);
            }
        }

        return result;
    }

    /**
     * A cell is editable only if the column is editable, access is allowed, and the strict lookup
     * (any = false) finds an element. Subclasses then refine the answer through
     * isCellEditableByElement.
     */
    public boolean isCellEditable(Object rowObject)
    {
        boolean result = getEditable() && isAccessAllowed();

        if (result) {

            OperationElement elem = getOperationElement(rowObject, false);
            if (elem == null) {
                result = false;
            } else {
                result = isCellEditableByElement(elem);
            }
        }

        return result;
    }

    /**
     * Returns null both when access is blocked and when no element matches, so the cell renders
     * empty in either case.
     */
    public Object getValue(Object rowObject)
    {
        Object result = null;

        if (isAccessAllowed()) {
            OperationElement elem = getOperationElement(rowObject);
            if (elem != null) {
                result = getValueByElement(elem);
            }
        }

        return result;
    }

    public void setValue(Object aValue, Object rowObject)
    {

        OperationElement elem = getOperationElement(rowObject);
        if (elem != null) {
            // Passes true for the single-element context. The base three-argument version ignores
            // that flag.
            setValueByElement(aValue, elem, true);
        }
    }

    /**
     * The row text is split into a model part and a relation part. Example with the tree visible:
     * model "A/1" and text "A/1 rel" give "A/1" and "rel". The model part is then divided at the
     * first occurrence of the model name. For "A/1-Bracket" with name "Bracket", the index is 4,
     * giving prefix "A/1-" and name "Bracket".
     */
    public String getToolTipText(Object rowObject)
    {
        String result = "";
        String toolTipPrefix = "";
        String toolTipModelName = "";
        boolean isModified = false;

        OperationElement elem = getOperationElement(rowObject);


        ServiceManager sm = com.solneno.cadpdm.ServiceManagerHolder.get();
        CADOperationHandler cadOp = sm.getCADOperationHandler();


        // Split the tool tip into the model part and the relation part
        String toolTipText = getToolTipTextOnly(rowObject);

        // Index 0 holds the model part and index 1 the relation part. The relation part stays ""
        // when the row text is no longer than the model string or the tree is hidden.
        String[] toolTipTexts = new String[] {
	         "",
	         ""
     	};

        CADRelation rel = (CADRelation)rowObject;
        if (getOperationCollectionModel().isTreeVisible()) {
          //get the model ID/Revision
	  String model = rel.getChild().toString();
	  if (model.length() < toolTipText.length()) {
      		toolTipTexts[0]= toolTipText.substring(0, model.length());
	      	// The +1 skips the single separator character between the model string and the
	      	// relation text.
	      	toolTipTexts[1]= toolTipText.substring(model.length()+1,
                                               toolTipText.length());
	  } else {
      		toolTipTexts[0]= toolTipText;
          }
        } else
        {
        	toolTipTexts[0]=toolTipText;
        }

      //get the model name
        String objectName = null;
        // When the element supplies a new model name, that name replaces the CAD name inside the
        // model part, so the split below searches for the new name.
        if (!com.solneno.util.ObjectUtil.isEmpty(elem)) {
            objectName = elem.getNewCADModelName();
        }
        if (com.solneno.util.ObjectUtil.isEmpty(objectName)) {
            objectName = rel.getChild().getCADName();
        } else {
            toolTipTexts[0] = toolTipTexts[0].replace(rel.getChild().getCADName(),
                                                      objectName);
        }

        int index = toolTipTexts[0].indexOf(objectName);
        // In this mode the CAD type is inserted into the prefix in parentheses, and the model name
        // shown is only the object name rather than the rest of the model part.
        if(sm.isSwim()){
            toolTipPrefix = toolTipTexts[0].substring(0, index).concat("(").concat(rel.getChild().getCADType().toString()).concat(") ");
            toolTipModelName =  objectName;
        }else{
            toolTipPrefix = toolTipTexts[0].substring(0, index);
            toolTipModelName = toolTipTexts[0].substring(index);
        }
        // A preview is looked up only for check-in operations, with model previews enabled in the
        // config and an element present. Otherwise previewFile stays null and a text-only tooltip
        // is built.
        File previewFile = null;

        // 3 is the check-in operation
        if (_operationType == OP_CHECK_IN
				&& ServiceManagerHolder.get().getConfig().getCheckInModelPreview()&&
             elem != null) {
            // A model modified in the session gets a "*" before its name. The flag also selects
            // the layouts below without the white body background.
            isModified = isModelModifiedInSession(elem);
            if (isModified) {
                //mark the model as modified
       		    toolTipModelName="*"+toolTipModelName;
            }
            // Swaps in the model's own operation element from the CAD handler before the preview
            // lookup.
            elem =  cadOp.getModelOperationElement(elem);
            previewFile = getPreviewForToolTip(elem);
		 }

        result = getFormattedToolTipText(previewFile,
                                         toolTipPrefix,
                                         toolTipModelName,
                                         toolTipTexts[1],
                                         isModified);
        return result;
    }

    /**
     * Chooses one of eight HTML layouts by three facts: whether a preview exists, whether the
     * model is modified, and whether relation text is present. Modified layouts omit the white
     * body background. An empty relation text drops the relation label. A preview layout indents
     * the name and relation on separate paragraphs and adds a centred image. If the preview URL is
     * malformed, the text-only layouts are used instead.
     */
    private String getFormattedToolTipText(File previewFile,
                                           String toolTipPrefix,
                                           String toolTipModelName,
                                           String toolTipText,
                                           boolean isModified)
    {
        String result = "";
        // Four non-breaking spaces indent lines in the preview layouts.
        String tabSpace = "&nbsp;&nbsp;&nbsp;&nbsp;";
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        // ResourceBundle.getString throws MissingResourceException if the bundle lacks this key.
        String relNamePrefix = rb.getString(LABEL_TEAMCENTER_RELATION);

        if (previewFile != null) {

            try {
                if (isModified) {
                    if (!toolTipText.equalsIgnoreCase("")) {
                        result =
                            "<html><p>" + toolTipPrefix + "</p><p>" + tabSpace +
                            toolTipModelName + "</p><p>" + relNamePrefix + "</p><p>" +
                            tabSpace + toolTipText + "</p>" +
                            " <p align =\"center\">" +
                            "<img src=" + previewFile.toURI().toURL() +
                            "></p></html>";
                    } else {
                        result =
                            "<html><p>" + toolTipPrefix + "</p><p>" + tabSpace +
                            toolTipModelName +
                            "</p>" + " <p align =\"center\">" +
                            "<img src=" + previewFile.toURI().toURL() +
                            "></p></html>";
                    }
                } else {
                    if (!toolTipText.equalsIgnoreCase("")) {
                        result =
                            "<html><body bgcolor = white><p>" + toolTipPrefix +
                            "</p><p>" + tabSpace + toolTipModelName +"</p><p>" + relNamePrefix +
                            "</p><p>"+tabSpace + toolTipText + "</p>" +
                            " <p align =\"center\">" +
                            "<img src=" + previewFile.toURI().toURL() +
                            "></p></html>";
                    } else {
                        result =
                            "<html><body bgcolor = white><p>" + toolTipPrefix +
                            "</p><p>" + tabSpace +toolTipModelName +"</p>" +
                            " <p align =\"center\">" +
                            "<img src=" + previewFile.toURI().toURL() +
                            "></p></html>";
                    }

                }
            } catch (MalformedURLException e) {
                // The link to the preview is malformed; show the text only.
                LogHolder.debug("Exception occurred: ", e);

                if (isModified) {
                    if (!toolTipText.equalsIgnoreCase("")) {
                        result =
                            "<html><p>" + toolTipPrefix + toolTipModelName +
                            "</p><p>" + relNamePrefix + toolTipText + "</p></html>";
                    } else {
                        result = "<html><p>" + toolTipPrefix + toolTipModelName + "</p></html>";
                    }
                } else {
                    if (!toolTipText.equalsIgnoreCase("")) {
                        result =
                        	"<html><body bgcolor = white><p>" + toolTipPrefix +
                            toolTipModelName + "</p><p>" + relNamePrefix +
                            toolTipText + "</p></html>";
                    } else {
                        result = "<html><body bgcolor = white><p>" + toolTipPrefix + toolTipModelName + "</p></html>";
                    }

                }



            }
        } else {
            if (isModified) {
                if (!toolTipText.equalsIgnoreCase("")) {
                    result =
                        "<html><p>" + toolTipPrefix + toolTipModelName +
                        "</p><p>" + relNamePrefix + toolTipText + "</p></html>";
                } else {
                    result = "<html><p>" + toolTipPrefix + toolTipModelName + "</p></html>";
                }
            } else {
                if (!toolTipText.equalsIgnoreCase("")){
                    result = "<html><body bgcolor = white><p>" + toolTipPrefix +
                            toolTipModelName +	"</p><p>" + relNamePrefix +
                                toolTipText + "</p></html>";
                } else {
                    result = "<html><body bgcolor = white><p>" + toolTipPrefix + toolTipModelName + "</p></html>";
                }
            }
        }
        return result;
    }

    /**
     * Returns null unless the element's collection is a CheckInCollection. If no preview is mapped
     * to the element and it is not yet marked as failed, one is created and the map is searched
     * again. A second miss marks the element as failed, so later hovers skip the costly creation
     * step.
     */
    public File getPreviewForToolTip(OperationElement elem)
    {
        AuxFileCopier auxCopier = ServiceManagerHolder.get().getAuxFileCopier();
        File previewFile = null;
        OperationCollection c = elem.getOperationCollection();
        if (c instanceof CheckInCollection) {
            CheckInCollection chkColl = (CheckInCollection)c;

            Map previewFileMap  = new HashMap();
            previewFileMap =
                    auxCopier.findPreviewFiles(chkColl);
            previewFile = (File)previewFileMap.get(elem);
            if (previewFile == null && !chkColl.getFailedModelsForPreviewCollection().contains(elem)) {
                createPreviewFile(elem, auxCopier);
                previewFileMap =
                        auxCopier.findPreviewFiles(chkColl);
                previewFile = (File)previewFileMap.get(elem);
                if(previewFile == null){
                    chkColl.addFailedModelForPreviewInCollection(elem);
                }
            }
        }
        return previewFile;
    }

    /**
     * Returns "" for a null row. When no element matches, it falls back to the child identifier's
     * string.
     */
    public String getToolTipTextOnly(Object rowObject)
    {
        String result = "";

        if (rowObject != null) {
            OperationElement elem = getOperationElement(rowObject);

            if (elem == null) {
                result = ((CADRelation)rowObject).getChild().toString();
            } else {
                result = getToolTipTextByElement(elem);
            }
        }
        return result;
    }

    /**
     * Yields null unless an element is found and a subclass's getPopupMenuByElement returns a
     * menu.
     */
    public JTreeTableMenu getPopupMenu(JTreeTable table, int row, int column,
                                       Object rowObject)
    {

        JTreeTableMenu result = null;

        if (rowObject != null) {
            OperationElement elem = getOperationElement(rowObject);
            if (elem != null) {
                result = getPopupMenuByElement(table, row, column, elem);
            }
        }
        return result;
    }

    /**
     * The config column width is applied only when no preferred width was set (a negative value).
     * Each column gets its own header renderer carrying the header icon and tooltip. The column
     * icon replaces the header value only when the config selects icon headers.
     */
    public TableColumn newTableColumn(int modelIndex)
    {

        TableColumn result = super.newTableColumn(modelIndex);

        Config cfg = ServiceManagerHolder.get().getConfig();
        if (getPreferredWidth() < 0) {
            result.setPreferredWidth(cfg.getTableColumnsWidth());
        }

        TableHeaderRenderer renderer = new TableHeaderRenderer();
        result.setHeaderRenderer(renderer);

        renderer.setIcon(getHeaderIcon());

        String tip = getHeaderToolTipText();
        if (!ObjectUtil.isEmpty(tip)) {
            renderer.setToolTipText(tip);
        }

        Icon icon = getIcon();
        if ((icon != null)
            && (cfg.getTableColumnsHeader() == Config.TABLE_COLUMNS_HEADER_ICON)) {
            result.setHeaderValue(icon);
        }

        return result;
    }

    /**
     * Default hook: editability falls back to the column-wide editable flag.
     */
    protected boolean isCellEditableByElement(OperationElement elem)
    {

        return getEditable();
    }

    protected Object getValueByElement(OperationElement elem)
    {

        return null;
    }

    protected void setValueByElement(Object aValue, OperationElement elem)
    {

        // Do nothing
    }

    /**
     * Forwards to the two-argument hook and drops the context flag. Subclasses may override either
     * one.
     */
    protected void setValueByElement(Object aValue, OperationElement elem,
                                     boolean singleElementContext)
    {

        setValueByElement(aValue, elem);
    }

    protected String getToolTipTextByElement(OperationElement elem)
    {
       return elem.toString();
    }

    protected JTreeTableMenu getPopupMenuByElement(JTreeTable table, int row,
                                                   int column,
                                                   OperationElement elem)
    {

        return null;
    }

    public Icon getIcon()
    {

        return _icon;
    }

    /**
     * Falls back to the column name when no header tooltip was set.
     */
    public String getHeaderToolTipText()
    {

        String result = _headerToolTip;
        if (result == null) {
            result = getColumnName();
        }
        return result;
    }

    public final void setHeaderToolTipText(String text)
    {

        _headerToolTip = text;
    }

    public boolean isConcurrentAccessAllowed()
    {

        return _concurrentAccess;
    }

    public final void setConcurrentAccessAllowed(boolean allow)
    {

        _concurrentAccess = allow;
    }

    /**
     * Example: built while 1 dialog thread ran, and now 2 run. Access is then refused unless
     * concurrent access was enabled. If the count is equal or lower, access is always allowed.
     */
    public boolean isAccessAllowed()
    {

        if (OperationCollectionDialog.getThreadCount() > _threadCount0) {
            if (!isConcurrentAccessAllowed()) {
                return false;
            }
        }
        return true;
    }


    //----------------------------------------------------------------------
    // Instance variables
    //

    private WeakReference _owner = null;

    private int _operation = 0;
    /**
     * Static, so it is shared across every column model instance.
     */
    static private int _operationType = 0;
    private boolean _visibleInTableView = true;
    private boolean _visibleInTreeView = true;
    private Icon _icon = null;
    private String _headerToolTip = null;
    /**
     * Dialog thread count captured at construction.
     */
    private int _threadCount0 = 0;
    private boolean _concurrentAccess = false;

    //----------------------------------------------------------------------
    //

    public JTreeTable getTable() {
    	return _table;
    }


    public void setTable(JTreeTable table) {
    	_table = table;
    }
    /**
     * Static, so setTable on any instance changes the table returned by every instance.
     */
    private static JTreeTable _table = null;
    private static final String LABEL_TEAMCENTER_RELATION =
            "com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel.lblTeamcenterRelation";
   /**
    * Reached only from getPreviewForToolTip after its CheckInCollection check, so the cast holds.
    * The memo collection is created when absent and stored on the collection for reuse. Errors and
    * user cancellation are only logged, and the caller detects failure when no preview file
    * appears afterwards.
    */
   private void createPreviewFile(OperationElement elem,
                                  AuxFileCopier auxCopier) {
        CheckInCollection c = (CheckInCollection)elem.getOperationCollection();
        AuxFileInfoMemoCollection memos =
                c.getAuxFileInfoMemoCollection();
        if (memos == null) {
            memos = new AuxFileInfoMemoCollection();
            c.setAuxFileInfoMemoCollection(memos);
        }
        memos.setPhase(AuxFileCommandPhase.IN_DIRECTORY);

        try {
            auxCopier.createFiles(memos,
                                  elem,
                                  true);
        } catch (CADPDMException e) {
            LogHolder.debug(e);
        } catch (UserCancelException e) {
            LogHolder.debug(e);
        }
    }

    /**
     * Delegates to the CAD operation handler from the service manager.
     */
    private boolean isModelModifiedInSession(OperationElement elem) {
        boolean modified = false;
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler opHandler = sm.getCADOperationHandler();
       modified = opHandler.isModelModifiedInSession(elem);
        return modified;
    }

    public boolean isColumnSearchable() {
    	return true;
    }

    private static final String LABEL_ID_UNKNOWN = "com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel.lblIDUnknown";
    private static final String LABEL_REV_UNKNOWN = "com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel.lblRevUnknown";
    private static final String LABEL_NAME_UNKNOWN = "com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel.lblNameUnknown";

    /**
     * Builds "id/rev" and appends "-name" unless the name equals the id, ignoring case. Example:
     * "ID", "R" and "Name" give "ID/R-Name". With name "id", the result is "ID/R".
     */
    public String getEmptyModelDisplayName() {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        String id = rb.getString(LABEL_ID_UNKNOWN);
        String rev = rb.getString(LABEL_REV_UNKNOWN);
        String name = rb.getString(LABEL_NAME_UNKNOWN);
        StringBuffer sb = new StringBuffer();
        sb.append(id).append("/").append(rev);
        if (!id.equalsIgnoreCase(name)) sb.append("-").append(name);
        return sb.toString();
    }

    /**
     * True only for non-operand elements, and only when the owning model asks for empty values on
     * such rows.
     */
    protected boolean shouldValueBeEmpty(OperationElement elem) {
        return !elem.isOperand() && getOperationCollectionModel().columnValueShouldBeEmptyForNonOperandModel();
    }

    /**
     * Wraps non-empty text in an HTML paragraph with a white background. Text that ObjectUtil
     * deems empty is returned unchanged.
     */
    protected String formatToolTipText(String tooltipText) {
        if (!com.solneno.util.ObjectUtil.isEmpty(tooltipText)) {
            tooltipText = "<html><body bgcolor=white><p>" + tooltipText + "</p></html>";
        }
        return tooltipText;
    }

    /**
     * No header icon by default, so the renderer set in newTableColumn gets null.
     */
    public Icon getHeaderIcon() {
    	return null;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#clearAndUpdateCachedCollection()
     */
    public void clearAndUpdateCachedCollection() {
        // no code here
        return;
    }
}
