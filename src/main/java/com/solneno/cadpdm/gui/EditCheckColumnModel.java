package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.CheckBoxColumnHeaderRenderer;
import com.solneno.gui.CheckBoxRenderer;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.RowSorter;
import javax.swing.table.TableColumn;

/**
 * A check box column model for the Edit GUI.
 */
public class EditCheckColumnModel extends DefaultOperationCollectionColumnModel {

	/**
	 * Resource bundle key for the tooltip shown on GPH rows in the Open column, whatever the
	 * operation.
	 */
	private static final String UDF_TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.DisplayColumnModel.udftooltipEnabled";

	private String _enabledToolTip = null;

	private String _disabledToolTip = null;

	private String _checkBoxToolTip = null;

	private CheckBoxColumnHeaderRenderer _headerRenderer = null;
	

	private static final String NON_UDF_TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.EditCheckColumnModel.nonUDFTooltipEnabled";
	
	private static final String ASSEMBLE_COMP_TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.EditCheckColumnModel.assembleCompTooltipEnabled";
	
	private static final String INSERT_TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.EditCheckColumnModel.insertTooltipEnabled";
	
	private static final String TOOLBOX_TOOLTIP_DISABLED = "com.solneno.cadpdm.gui.EditCheckColumnModel.toolboxTooltipDisabled";
	
	public EditCheckColumnModel(String name, Icon icon,
								Class columnClass,
								boolean editableMayChange) {
		super(name,icon,columnClass,editableMayChange);
		// this column is not the preferred sort column
		setPreferredSortColumn(false);        
	}

	/**
	 * Identifiers of editable rows whose value is false; the header box is checked only when this
	 * set is empty and _operands is not.
	 */
	private HashSet _nonOperands = new HashSet();

	/**
	 * Identifiers of editable rows whose value is true. A row is never kept in both sets, since
	 * each add here is paired with a remove from the other set.
	 */
	private HashSet _operands = new HashSet();

	/**
	 * The first header update after creation rebuilds both sets from the whole collection instead
	 * of adjusting them for one element.
	 */
	private boolean _initHeaderValue = true;
	
	/**
	 * Gets value for a given element and updates the header check box.
	 * 
	 * @param rowObject model element.
	 */
	public Object getValue(Object rowObject) {
		Object result = null;

		// Rows that are not editable yield null and leave the header sets untouched.
		if (isCellEditable(rowObject)) {
			OperationElement elem = getOperationElement(rowObject);
			if (elem != null) {
				result = getValueByElement(elem);
				// Each value read also moves the row between the operand sets, so painting the
				// column keeps the header check box in step.
				updateHeaderCheck(elem);
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds the operand sets from the rows currently visible in the table.
	 */
	public void clearAndUpdateCachedCollection() {
		updateOperandMapsForViewElements();
	}

	
	public String getToolTipText(Object rowObject) {
		String result = null;
		if (isCellEditable(rowObject))
			result = _enabledToolTip;
		else
			result = _disabledToolTip;

		ServiceManager sm = ServiceManagerHolder.get();
		// Assumes every row object is a CADRelation; any other row type throws ClassCastException
		// here.
		String cadType = ((CADRelation) rowObject).getChild().getCADType().getString();
		String columnName = getColumnName();
		// Fixed per-type tooltips take precedence over the operation-specific ones chosen below.
		if( cadType.equals("GPH")  && columnName.equalsIgnoreCase("Open") )
			result = sm.getResourceBundle().getString(UDF_TOOLTIP_ENABLED);
		else if( cadType.equals("sldtbx") && (columnName.equals("Fetch") || columnName.equals("Open")) )
			result = StringUtil.replace(sm.getResourceBundle(),TOOLBOX_TOOLTIP_DISABLED,new String[]{columnName});		
		else
			result = getToolTipTextForOperationAndType(rowObject,result);

		// Falls back to the element tooltip only when neither the enabled or disabled text nor any
		// special case gave one.
		if (result == null)
			result = getToolTipTextByElement(getOperationElement(rowObject));

		// format the tooltip text
		result = formatToolTipText(result);

		return result;
	}

	/**
	 * Picks an operation-specific tooltip for operation type codes 10, 11 and 13, naming the
	 * column in the message; any other case returns defaultValue unchanged.
	 */
	protected String getToolTipTextForOperationAndType(Object rowObject, String defaultValue) {
		String result = defaultValue;
		ServiceManager sm = ServiceManagerHolder.get();
		String cadType = ((CADRelation) rowObject).getChild().getCADType().getString();
		String columnName = getColumnName();

		// Only the first branch whose type and operation test passes is tried, so a later branch
		// is skipped even if its column test would match.
		if( !cadType.equals("GPH") && sm.getOperationType().getInt() == OperationType.UDF_INT ) {
			if(columnName.equals("Fetch") || columnName.equals("Checkout"))
				result = StringUtil.replace(sm.getResourceBundle(),NON_UDF_TOOLTIP_ENABLED,new String[]{columnName});
		}
		else if( !cadType.equals("PRT") && !cadType.equals("ASM") && sm.getOperationType().getInt() == OperationType.ASSEMBLE_COMP_INT ) {
			if( columnName.equals("Fetch") || ( columnName.equals("Open") && !cadType.equals("GPH") ) || columnName.equals("Checkout") )
					result = StringUtil.replace(sm.getResourceBundle(),ASSEMBLE_COMP_TOOLTIP_ENABLED,new String[]{columnName});
		}
		else if( !cadType.equals("sldasm") && !cadType.equals("sldprt") && sm.getOperationType().getInt() == OperationType.INSERT_INT ) {
			if(columnName.equals("Fetch") || columnName.equals("Open") || columnName.equals("Checkout"))
				result = StringUtil.replace(sm.getResourceBundle(),INSERT_TOOLTIP_ENABLED,new String[]{columnName});
		}
		
		return result;
	}
	
	public TableColumn newTableColumn(int modelIndex) {
		TableColumn result = super.newTableColumn(modelIndex);
		// add checkbox renderer so should appear as checkbox
		CheckBoxRenderer renderer = new CheckBoxRenderer();
		result.setCellRenderer(renderer);
        // Starting column width in pixels; it may only grow from the icon, but the header title
        // text can replace it with a smaller width.
        int w = 20;
        Icon icon = getIcon();
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
        int i = getOpType();
		
		// add checkbox header if not Insert operation
		if (sm.getOperationType()!=OperationType.INSERT && i != OP_BROWSE) {
			// create header renderer
			CheckBoxColumnHeaderRenderer headerRenderer = new CheckBoxColumnHeaderRenderer(getIcon(),new CheckBoxHeaderListener());
			result.setHeaderRenderer(headerRenderer);
			// Get tooltip for the column header.
			headerRenderer.setToolTipText(getHeaderToolTipText(),getHeaderCheckBoxToolTipText());
			//get the default preferred width
			_headerRenderer = headerRenderer;
			// Icon header: width is the icon width plus 10 pixels of padding, e.g. a 16 pixel icon
			// gives 26, never below 20.
			if( cfg.getTableColumnsHeader() == Config.TABLE_COLUMNS_HEADER_ICON && icon != null) {
				int iconWidth = 0;
				iconWidth = icon.getIconWidth()+10;
				if( w < iconWidth )
					w = iconWidth;
			}
			else {
				Font f = renderer.getFont();
                if (f != null) {
                    FontMetrics fm = renderer.getFontMetrics(f);
                    String title = getColumnName();
                    // Text header: width fits the title padded with two spaces on each side.
                    w = fm.stringWidth("  " + title + "  ");
                }
			}
		}
		
		// A listener is added on every call, so building the column more than once registers more
		// than one listener.
		getOperationCollectionModel().addOperationCollectionDataChangeListener(new OperationCollectionDataChangeListener() {
			public void dataChanged(OperationCollectionDataChangeEvent e) {
				CheckBoxColumnHeaderRenderer headerCheck = getHeaderRenderer();
				if( headerCheck != null ) {
					 // Change type 0 rebuilds the header state from every row; when a sorter is
					 // present, only the rows visible in the view count.
					 if( e.getChangeType() == 0 ) {
						if ( getTable().getRowSorter() != null )
							updateOperandMapsForViewElements();
						else
							updateHeaderCheckAll();
					 }	
					 else if (e.getChangeType() == 1) {
						 // Change type 1 updates the header for the single changed element only.
						 OperationElement elem = e.getChangedElement();
						 if (elem != null) {
							updateHeaderCheck(elem);
						}
					 }
				}
			}
		});
		
		// A preferred width set beforehand wins; the computed width is used only while it is
		// negative.
		if( getPreferredWidth() < 0 )
			result.setPreferredWidth(w);
		
		// The maximum width is always capped at the computed width, even when a preferred width
		// was set beforehand.
		result.setMaxWidth(w);	
		return result;
	}

	/**
	 * Set the text used for the column's tip.
	 * @see #getToolTipText()
	 * @param enabled  text to show when the column is editable
	 * @param disabled text to show when the column is not editable
	 */
	public final void setToolTipText(String enabled, String disabled) {
		_enabledToolTip = enabled;
		_disabledToolTip = disabled;
		// The header tooltip reuses the disabled-cell text.
		setHeaderToolTipText(disabled);
	}
	
	/**
	 * Updates Header Check Box accordingly to the element value.
	 * It checks in the mapHashSet to see if current elem can be found.
	 * If it is found in nonOperands map but current elem is true then
	 * we put it on operands HashSet.
	 * It is called by getValue.
	 * 
	 * @param elem operation element to be included in the map.
	 */
	public void updateHeaderCheck(OperationElement elem) {
		CheckBoxColumnHeaderRenderer headerCheck = getHeaderRenderer();
		if( headerCheck != null ) {
			if( elem != null ) {
				Object result = null;
				if (isCellEditableByElement(elem))
					result = getValueByElement(elem);
				// The first call rebuilds both sets from the whole collection and does not apply
				// this element's value separately.
				if( _initHeaderValue ) {
					_initHeaderValue = false;
					updateHeaderCheckAll();
				}
				else {
					CADIdentifier cadID = elem.getCADIdentifier();
					// A non-Boolean value would throw ClassCastException here.
					if (result != null && !((Boolean)result).booleanValue()) {
						_nonOperands.add(cadID);
						_operands.remove(cadID);
					}
					else if (result != null && ((Boolean)result).booleanValue()) {
						_nonOperands.remove(cadID);
						_operands.add(cadID);
					}
					else {
						// Rows that are not editable, or have null values, are dropped from both
						// sets so they do not affect the header.
						_nonOperands.remove(cadID);
						_operands.remove(cadID);
					}
					boolean headerCheckStatus = false;
					// When the table selection has an editable row, the header reflects only the
					// selected rows; otherwise it reflects the sets for all rows.
					if( isThereEditableSelectedRow() )
						if( isAllSelectedChecked() )
							headerCheckStatus = true;
						else
							headerCheckStatus = false;
					else if( _nonOperands.size() == 0 && _operands.size() > 0 )
						headerCheckStatus = true;
					else
						headerCheckStatus = false;
					setHeaderCheck(headerCheckStatus);
				}
			}
		}
	}

	/**
	 * Checks if all selected operation elements of the OperationCollectionTable have true, which means checked(selected) value.
	 * It returns the negative if any selected element value is false.
	 */
	private boolean isAllSelectedChecked() {
		boolean result = true;
		Iterator selIter = new SelectionIterator(getTable(), false);
		while (selIter.hasNext()) {
			OperationElement elem = (OperationElement) selIter.next();
			if ( ! isCellEditableByElement(elem))
				continue;
			Object value = getValueByElementReadOnly(elem);
			Boolean boolVal;
			// Empty or non-Boolean values are skipped, so a selection with no Boolean values
			// counts as all checked.
			if (ObjectUtil.isEmpty(value) || ! (value instanceof Boolean))
				continue;
			boolVal = (Boolean) value;
			if (boolVal.booleanValue() != true) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Checks if there is at least one elements of the OperationCollectionTable that is editable(enabled).
	 * It is used to check if the Check All wil be enabled or disabled when there is at least one editable element.
	 */
	private boolean isThereEditableSelectedRow() {
		boolean result = false;
		Iterator selIter = new SelectionIterator(getTable(), false);
		while (selIter.hasNext()) {
			OperationElement elem = (OperationElement) selIter.next();
			if ( isCellEditableByElement(elem)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Clears the mappers for current operations elements and fill them with new information
	 * if it is adopted a sorter
	 */
	private void updateOperandMapsForViewElements() {
		_nonOperands.clear();
		_operands.clear();
		// Walks rows in view order and converts each one to a model index, so rows hidden by the
		// sorter's filter are left out of the sets.
		int viewRowCount = getTable().getRowCount();
		RowSorter rowSorter = getTable().getRowSorter();
		OperationCollectionModel ocm = getOperationCollectionModel();
		for (int index = 0; index < viewRowCount; index++) {
			int modelindex = index;
			if( rowSorter != null )
				 modelindex = rowSorter.convertRowIndexToModel(index);
			OperationElement elem = (OperationElement)ocm.getOperationElementAt(modelindex);
			if (elem != null && isCellEditableByElement(elem)) {
				Object result = getValueByElement(elem);
				CADIdentifier cadID = elem.getCADIdentifier();
				if (result != null && !((Boolean)result).booleanValue())
					_nonOperands.add(cadID);
				else if (result != null && ((Boolean)result).booleanValue())
					_operands.add(cadID);
			}
		}
		if( _nonOperands.size()==0 && _operands.size()>0 )
			setHeaderCheck(true);
		else
			setHeaderCheck(false);
	}
	
	/**
	 * Updates the Header Check All accordingly to all operation element rows
	 * It checks in the mapHashSets to see if current query model is selected or not.
	 */
	public void updateHeaderCheckAll() {
		OperationCollection oc = getOperationCollectionModel().getOperationCollection();
		Iterator iter = oc.getIterator();
		_nonOperands.clear();
		_operands.clear();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			if (elem != null && isCellEditableByElement(elem)) {
				// The read-only accessor returns null in this class, so unless a subclass
				// overrides it both sets stay empty and the header is left unchecked.
				Object result = getValueByElementReadOnly(elem);
				CADIdentifier cadID = elem.getCADIdentifier();
				if (result != null && !((Boolean)result).booleanValue())
					_nonOperands.add(cadID);
				else if (result != null && ((Boolean)result).booleanValue())
					_operands.add(cadID);
			}
		}
		if( _nonOperands.size()==0 && _operands.size()>0 )
			setHeaderCheck(true);
		else
			setHeaderCheck(false);
	}

	public void setHeaderCheck(boolean select) {
		CheckBoxColumnHeaderRenderer headerCheck = getHeaderRenderer();
		if( headerCheck != null ) 
			headerCheck.setHeaderCheckBoxSelection(select);
		// Repaints even when there is no header renderer, so getTable() must not be null here.
		getTable().getTableHeader().repaint();
	}
	
	public CheckBoxColumnHeaderRenderer getHeaderRenderer() {
		return _headerRenderer;
	}
	/**
	 * An <code>ItemListener</code> for the column header multi selection check box.
	 */
	private class CheckBoxHeaderListener implements ItemListener {
		
		/**
		 * CAD types the header check box never toggles, even when they are editable.
		 */
		private ArrayList cadTypeList = null;
		
		CheckBoxHeaderListener() {
			cadTypeList = new ArrayList();
			cadTypeList.add("_i-Man_A_Query");
			cadTypeList.add("_i-Man_B_Folder");
			cadTypeList.add("_i-Man_C_Item");
			cadTypeList.add("_i-Man_D_ItemRevision");
		}
		
		public void itemStateChanged(ItemEvent e) {
			Boolean isSelected = new Boolean(e.getStateChange() == ItemEvent.SELECTED);
			OperationCollectionModel ocm = getOperationCollectionModel();
			boolean selectionExists = true;
			Iterator iter = new SelectionIterator(getTable(), false);
			// With no table selection the toggle applies to every row, or only to the visible rows
			// when a sorter is present.
			if( ! iter.hasNext() ) {
				selectionExists = false;
				OperationCollection oc = ocm.getOperationCollection();
				iter = oc.getIterator();
			}
			RowSorter rowSorter = getTable().getRowSorter();
			if( selectionExists == false && rowSorter != null ) {
				int viewRowCount = getTable().getRowCount();
				for (int index = 0; index < viewRowCount; index++) {
					int modelindex = index;
					if( rowSorter != null )
						 modelindex = rowSorter.convertRowIndexToModel(index);
					OperationElement elem = (OperationElement)ocm.getOperationElementAt(modelindex);
					if (elem != null && !cadTypeList.contains(elem.getCADIdentifier().getCADType().getString()) && isCellEditableByElement(elem)) {
							updateOperandValue(isSelected,elem);
					}
				}
			}
			else {
				while (iter.hasNext()) {
					OperationElement elem = (OperationElement) iter.next();
					if (elem != null && !cadTypeList.contains(elem.getCADIdentifier().getCADType().getString()) && isCellEditableByElement(elem)) {
							updateOperandValue(isSelected,elem);
					}
				}
			}
		}
		
		private void updateOperandValue(Boolean isSelected, OperationElement elem) {
			// Passes false as the third argument of setValueByElement, as every header toggle
			// does.
			setValueByElement(isSelected,elem,false);
			CADIdentifier cadID = elem.getCADIdentifier();
			if( isSelected.booleanValue() ) {
				_operands.add(cadID);
				_nonOperands.remove(cadID);
			}
			else {
				_operands.remove(cadID);
				// Both sets are updated directly so the header state matches the values just set
				// without scanning the rows again.
				_nonOperands.add(elem.getCADIdentifier());
			}
		}
	}
	
	/**
	 * Sets the check box tool tip messages.
	 * @param text  the new tooltip text for the check box. <code>null</code> if non required.
	 * @see #getHeaderToolTipText()
	 */
	public final void setHeaderCheckBoxToolTipText( String text) {
		_checkBoxToolTip = text;
	}
 	
	/**
	 * Gets the check box tool tip message.
	 * @return text for check box tooltip. Returns <code>null</code> if no text has been set.
	 */
	public String getHeaderCheckBoxToolTipText() {
		return _checkBoxToolTip;
	}

	protected Object getValueByElementReadOnly(OperationElement elem) {
		// The default has no value; subclasses override this to let the header update methods
		// count rows.
		return null;
	}
	
	public boolean isColumnSearchable() {
		return false;
	}

}
