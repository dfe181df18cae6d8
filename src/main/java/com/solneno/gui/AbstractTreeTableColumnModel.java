package com.solneno.gui;

import com.solneno.util.Comparators;
import com.solneno.util.ThreeState;

import java.util.Comparator;

import javax.swing.table.TableColumn;

public abstract class AbstractTreeTableColumnModel implements
	TreeTableColumnModel {
    private String _label;

    private final Class _class;

    private boolean _editable = false;

    private boolean _editableMayChange = true;

    private int _preferredWidth = -1;

    private String _internalName = null;

    private boolean _preferredSortColumn = true;

    ThreeState _defaultColumnSortAscending = ThreeState.UNKNOWN;

    public AbstractTreeTableColumnModel(String name, Class clazz,
	    boolean editableMayChange) {
	_label = name;
	_internalName = name;
	_class = clazz;
	_editableMayChange = editableMayChange;
    }

    public boolean getEditable() {
	return _editable;
    }

    public void setEditable(boolean editable) {
	// When editability is fixed at construction, public changes are dropped; subclasses can still
	// use setEditableProtected.
	if (_editableMayChange) {
	    setEditableProtected(editable);
	}
    }

    protected final void setEditableProtected(boolean editable) {
	_editable = editable;
    }

    public String getColumnName() {
	return _label;
    }

    public void setColumnName(String name) {
	_label = name;
    }

    public Class getColumnClass() {
	return _class;
    }

    public boolean isCellEditable(Object rowObject) {
	return _editable;
    }

    public abstract Object getValue(Object rowObject);

    public void setValue(Object aValue, Object rowObject) {
    }

    public Comparator getComparator() {
	return getComparator(this);
    }

    public boolean isPreferredSortColumn() {
	return _preferredSortColumn;
    }

    public String getToolTipText(Object rowObject) {
	return "";
    }

    public JTreeTableMenu getPopupMenu(JTreeTable table, int row, int column,
	    Object rowObject) {
	return null;
    }

    public int getPreferredWidth() {
	return _preferredWidth;
    }

    public void setPreferredWidth(int width) {
	// Negative widths are ignored, so -1 stays the marker for "no preferred width".
	if (width >= 0) {
	    _preferredWidth = width;
	}
    }

    public TableColumn newTableColumn(int modelIndex) {
	TableColumn result = new TableColumn(modelIndex);
	result.setHeaderValue(getColumnName());
	int w = getPreferredWidth();
	if (w >= 0) {
	    result.setPreferredWidth(w);
	}
	return result;
    }

    public void setColumnInternalName(String internalName) {
	_internalName = internalName;
    }

    public String getColumnInternalName() {
	return _internalName;
    }

    /**
     * @return the default sort order of this column in {@link ThreeState}
     * formatting.
     */
    public ThreeState defaultColumnSortAscending() {
	return _defaultColumnSortAscending;
    }

    /**
     * And optional method that can be used to set the default column sort order
     * of this column.
     * 
     * @param sortAscending
     *                is the default sort order of this column in
     *                {@link ThreeState} object is {@link ThreeState#TRUE} then sort
     *                ascending else sort descending, ThreeState.UNKNOWN if not set.
     * @pre sortAscending != null
     * @post true
     */
    public void setDefaultColumnSortAscending(ThreeState sortAscending) {
	_defaultColumnSortAscending = sortAscending;
    }

    /**
     * And optional method that can be used to set whether this column is
     * suitable as a default sort column.
     * 
     * @param preferred
     *                is true iff the column is a preferred (and suitable)
     *                default sort column.
     * @pre true
     * @post isPreferredSortColumn() == preferred
     *
     */
    public void setPreferredSortColumn(boolean preferred) {
	_preferredSortColumn = preferred;
    }

    /**
     * Returns null when the column class is neither String, Boolean nor Comparable, so callers
     * must handle an unsortable column.
     */
    public static Comparator getComparator(final TreeTableColumnModel cm) {
	Comparator cmp = null;

	Class cl = cm.getColumnClass();

	if (cl == String.class) {
	    cmp = new Comparator() {
		public int compare(Object o1, Object o2) {
		    String s1 = (String) cm.getValue(o1);
		    String s2 = (String) cm.getValue(o2);

		    // Null strings sort as empty, so they group with blanks, case-insensitively.
		    if (s1 == null) {
			s1 = "";
		    }
		    if (s2 == null) {
			s2 = "";
		    }

		    return Comparators.STRING_COMPARATOR_CASE_INSENSITIVE
			    .compare(s1, s2);
		}
	    };
	} else if (cl == Boolean.class) {
	    cmp = new Comparator() {
		public int compare(Object o1, Object o2) {
		    Object b1 = cm.getValue(o1);
		    Object b2 = cm.getValue(o2);

		    int result;
		    // The identity check makes two nulls equal; a single null sorts before any value.
		    if (b1 == b2) {
			result = 0;
		    } else if (b1 == null) {
			result = -1;
		    } else if (b2 == null) {
			result = 1;
		    } else {
			result = Comparators.BOOLEAN_COMPARATOR
				.compare(b1, b2);
		    }
		    return result;
		}
	    };
	} else if (Comparable.class.isAssignableFrom(cl)) {
	    cmp = new Comparator() {
		public int compare(Object o1, Object o2) {
		    Object c1 = cm.getValue(o1);
		    Object c2 = cm.getValue(o2);

		    int result;
		    if (c1 == c2) {
			result = 0;
		    } else if (c1 == null) {
			result = -1;
		    } else if (c2 == null) {
			result = 1;
		    } else {
			result = Comparators.COMPARABLE_COMPARATOR
				.compare(c1, c2);
		    }
		    return result;
		}
	    };
	}

	return cmp;
    }
}
