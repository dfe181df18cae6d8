package com.solneno.gui.stredit;

import com.solneno.util.stredit.GroupPatternComponent;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupComponentUI extends AbstractStrEditUIComponent
{
	/**
	 * Key for obtaining format pattern for the message {@link #validate(JTable,int) } produces if
	 * there is no closing group terminator for '('. This value should be localized.
	 */
	private static final String MSG_NOT_CLOSED =
		"com.solneno.gui.stredit.GroupComponentUI.msgNotClosed";

	/**
	 * <p>Construct a new group pattern.</p>
	 */
	public GroupComponentUI()
	{
		setValueClass(String.class);
		setColumnName("(");
		setReferenceName("Group ()");
	}

	/**
	 * <p>Validate that there is a matching ")" after this group.</p>
	 * 
	 * @param tbl 
	 * the table to be validated.
	 * @param columnIndex
	 * the column index of the component being validated relative to the {@link TableColumnModel} (not the
	 * {@link StrEditTableModel}).
	 */
	public boolean validate(final JTable tbl, final int columnIndex)
	{
		// Starts at 1 to count this "(" itself; each later "(" adds one and each ")" removes one,
		// so nested groups are matched.
		int openGroups = 1;
		final TableColumnModel tc = tbl.getColumnModel();
		final StrEditTableModel tm = (StrEditTableModel)tbl.getModel();
		final int n = tc.getColumnCount();
		// Scans view columns to the right of this one, mapping each to its model component, so
		// user reordering of columns is respected.
		for(int i = columnIndex + 1; i < n; i++)
		{
			final StrEditUIComponent comp = tm.getComponent(tc.getColumn(i).getModelIndex());
			if(comp instanceof GroupComponentUI)
			{
				openGroups++;
			}
			else if(comp instanceof GroupTerminatorUI)
			{
				// The first ")" that balances the count closes this group; e.g. "( ( ) )" returns
				// at the second ")".
				if(--openGroups == 0)
					return true;
			}
		}
		// Reached when the table ends before the count returns to zero.
		final String fmt = "{0} has no closing )";
		final Object[] args = new Object[] {getDisplayColumnName()};
		error(format(MSG_NOT_CLOSED, fmt, args));
		return false;	
	}

	/**
	 * <p>Install this pattern component to the passed table. Install a GroupTerminatorUI.</p>
	 */
	public void install(final JTable tbl)
	{
		// The terminator is installed right after the group, so every "(" added gets its own ")"
		// column.
		super.install(tbl);
		final GroupTerminatorUI comp = new GroupTerminatorUI();
		comp.setColumnName(")");
		comp.install(tbl);
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#newComponent()
	 */
	public Object newComponent()
	{
		return new GroupPatternComponent();
	}


	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#configureTableColumn
	 */
	protected void configureTableColumn(final TableColumn column)
	{
		// Fixed 30 pixel width: preferred, minimum and maximum are equal so the column cannot be
		// resized.
		final int w = 30;
		column.setPreferredWidth(w);
		column.setMinWidth(w);
		column.setMaxWidth(w);
	}


}
