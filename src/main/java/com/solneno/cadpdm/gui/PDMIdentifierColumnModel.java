package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.SimpleComboBoxModel;
import com.solneno.util.Comparators;

import java.awt.Component;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *
 * Summarizes information about matching PDM objects to a given {@link com.solneno.cadpdm.CADIdentifier CADIdentifier}.
 */

public class PDMIdentifierColumnModel extends DefaultOperationCollectionColumnModel {
	// Resources
	private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.PDMIdentifierColumnModel.lblTitle";
	private static final String ICON_MULTI = "com.solneno.cadpdm.gui.PDMIdentifierColumnModel.iconMulti";
	private static final String ICON_MULTI_SELECTED = "com.solneno.cadpdm.gui.PDMIdentifierColumnModel.iconMultiSel";
	/**
	 * How the ambiguous matches are displayed.
	 */
	public enum MultiPDMInfo {
		MULTI,
		RESOLVED,
		NONE;
	}
	/**
	 * Set by getValue and read by the renderer and editor; this relies on the table calling
	 * getValue for a row just before rendering or editing that same row.
	 */
	private OperationElement _elementForRenderer = null;
	/**
	 * Holds the CAD identifiers whose editor has been opened; once added, they are never removed,
	 * so an element stays RESOLVED for the life of this column model.
	 */
	private Collection _edited = new HashSet();

	{
		// Instance initializer runs before the constructor body but after the super constructor.
		setEditableProtected(true);
		setPreferredSortColumn(false);
	}

	/**
	 * Constructor
	 * @see DefaultOperationCollectionColumnModel#DefaultOperationCollectionColumnModel(String, String, Class, boolean)
	 */
	public PDMIdentifierColumnModel() {
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, PDMInfo.class, false);
	}

	/**
	 * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel getValue(Object)
	 */
	public Object getValue(Object rowObject) {
		Object result = null;
		OperationElement elem = getOperationElement(rowObject);
		if (elem != null) {
			result = getValueByElement(elem);
		}
		_elementForRenderer = elem;
		return result;
	}

	/**
	 * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel isCellEditable(Object)
	 */
	public boolean isCellEditable(Object rowObject) {
		boolean result = false;
		// The true flag is passed to getOperationElement for editability lookups; its meaning is
		// defined by the superclass.
		OperationElement elem = getOperationElement(rowObject, true);
		if (elem != null)
			result = isCellEditableByElement(elem);
		return result;
	}

	/**
	 * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel isCellEditableByElement(OperationElement)
	 */
	protected boolean isCellEditableByElement(OperationElement elem) {
		// Only elements with several candidate PDM matches can be edited.
		return elem.getMultiPDMInfo() != null;
	}

	/**
	 * @see DefaultOperationCollectionColumnModel#getValueByElement(OperationElement)
	 */
	protected Object getValueByElement(OperationElement elem) {
		return elem.getPDMInfo();
	}

	/**
	 * @see DefaultOperationCollectionColumnModel#setValueByElement(Object, OperationElement)
	 */
	protected void setValueByElement(Object aValue, OperationElement elem) {
		PDMInfo newInfo = (PDMInfo) aValue;
		PDMInfo oldInfo = elem.getPDMInfo();
		// Identity comparison: setting the same PDMInfo instance fires nothing.
		if (newInfo != oldInfo) {
			elem.setPDMInfo(newInfo);
			firePDMInfoReplaced(elem, oldInfo);
		}
	}

	/**
	 * @see OperationCollectionColumnModel newTableColumn(int)
	 */
	public TableColumn newTableColumn(int modelIndex) {
		TableColumn result = super.newTableColumn(modelIndex);
		if (result != null) {
			result.setCellRenderer(new PDMIdentifierTableCellRenderer());
			result.setCellEditor(new PDMIdentifierTableCellEditor());
		}
		return result;
	}

	/**
	 * Computes 'ambiguousity' mode for the ambiguosity table cell editor
	 * @param elem the cad operation used to compute the mode
	 * @return the mode
	 */
	public MultiPDMInfo getMultiPDMInfo(OperationElement elem) {
		// A null element counts as NONE, so rows without an element sort alongside rows with no
		// ambiguity.
		MultiPDMInfo multiPDMInfo = null;
		if (elem == null || elem.getMultiPDMInfo() == null)
			multiPDMInfo = MultiPDMInfo.NONE;
		else {
			if (_edited.contains(elem.getCADIdentifier()))
				multiPDMInfo = MultiPDMInfo.RESOLVED;
			else
				multiPDMInfo = MultiPDMInfo.MULTI;
		}
		return multiPDMInfo;
	}

	/**
	 * Sorts cad identifiers in the column according to the computed mode
	 * @return comparator used for sorting cad identifiers
	 */
	public Comparator getComparator() {
		Comparator cmp = new Comparator() {
			public int compare(Object o1, Object o2) {
				int result = 0;
				MultiPDMInfo multiPDMInfo1 = getMultiPDMInfo(getOperationElement(o1));
				MultiPDMInfo multiPDMInfo2 = getMultiPDMInfo(getOperationElement(o2));
				// The ordering follows enum declaration order: MULTI, then RESOLVED, then NONE, so
				// unresolved rows sort first in ascending order.
				result = Comparators.COMPARABLE_COMPARATOR.compare(multiPDMInfo1, multiPDMInfo2);
				return result;
			}
		};
		return cmp;
	}

	/**
	 * Handle a replacement operation on PDMInfo
	 * @param elem the cad operation which needs PDMInfo replacement
	 * @param oldInfo old pdm info
	 */
	protected void firePDMInfoReplaced(OperationElement elem, PDMInfo oldInfo) {
		// does nothing by default
	}

/**
 *
 * Renders icons in the ambiguosity table cell depending on the computed mode,
 * according to the standard swing rendering model.
 *
 */

	private class PDMIdentifierTableCellRenderer extends DefaultTableCellRenderer {
		private final Icon _multiIcon;
		private final Icon _multiSelectedIcon;

		PDMIdentifierTableCellRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			_multiIcon = GUIUtil.newImageIconFromResource(rb.getString(ICON_MULTI));
			Icon selectedIcon = GUIUtil.newImageIconFromResource(rb.getString(ICON_MULTI_SELECTED));
			// Falls back to the plain icon when the selected icon resource cannot be loaded.
			_multiSelectedIcon = (selectedIcon == null ? _multiIcon : selectedIcon);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The superclass calls setValue, whose icon is then replaced by one based on the
			// element's mode.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Icon icon = getIcon(_elementForRenderer);
			setIcon(icon);
			return this;
		}

		public void setValue(Object value) {
			setIcon((value == null ? null : _multiIcon));
		}

		/**
		 * @param elem the cad operation for which the icon is computed
		 * @return this mode icon
		 */
		public Icon getIcon(OperationElement elem) {
			Icon result = null;
			MultiPDMInfo multiPDMIdentity = getMultiPDMInfo(elem);
			if (multiPDMIdentity == MultiPDMInfo.RESOLVED)
				result = _multiSelectedIcon;
			else if (multiPDMIdentity == MultiPDMInfo.MULTI)
				result = _multiIcon;
			return result;
		}
	}

/**
 *
 * Provides an editor for cell elements of the ambiguity column.
 *
 */
	private class PDMIdentifierTableCellEditor extends DefaultCellEditor {
		private SimpleComboBoxModel _model = null;
		PDMIdentifierTableCellEditor() {
			super(new JComboBox(new SimpleComboBoxModel()));
			_model = (SimpleComboBoxModel) ((JComboBox) getComponent()).getModel();
			((JComboBox) getComponent()).setRenderer(
				new DefaultListCellRenderer() {
					public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
						super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						// Assumes every non-null list entry is a PDMInfo; a null entry keeps
						// the empty text set by the superclass.
						if (value != null)
							setText(((PDMInfo) value).toDisplayString(true));
						return this;
					}
				}
			);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Uses the element last seen by getValue rather than the row argument, so it depends
			// on the same call ordering as the renderer.
			OperationElement elem = _elementForRenderer;
			PDMInfo[] pdmInfo = elem == null ? null : elem.getMultiPDMInfo();
			_model.setContents(elem == null ? null : pdmInfo);
			if (elem != null)
				_edited.add(elem.getCADIdentifier());
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
}
