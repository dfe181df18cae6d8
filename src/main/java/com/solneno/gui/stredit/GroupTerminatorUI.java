package com.solneno.gui.stredit;

import com.solneno.util.stredit.GroupTerminatorPatternComponent;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupTerminatorUI extends AbstractStrEditUIComponent
{
	/**
	 * Key for obtaining format pattern for the message {@link #validate(JTable,int) } produces if
	 * there is no opening group for ')'. This value should be localized.
	 */
	private static final String MSG_NOT_OPENED =
		"com.solneno.gui.stredit.GroupTerminatorUI.msgNotOpened";

	/**
	 * <p>Construct a new group terminator.</p>
	 */
	public GroupTerminatorUI()
	{
		setValueClass(String.class);
		setColumnName(")");
	}

	public boolean validate(final JTable tbl, final int columnIndex)
	{
		// Counts "(" minus ")" in all view columns left of this one; fewer than one means no "("
		// is left open for this ")".
		int openGroups = 0;
		final TableColumnModel tc = tbl.getColumnModel();
		final StrEditTableModel tm = (StrEditTableModel)tbl.getModel();
		for(int i = 0; i < columnIndex; i++)
		{
			final StrEditUIComponent comp = tm.getComponent(tc.getColumn(i).getModelIndex());
			if(comp instanceof GroupComponentUI)
				openGroups++;
			else if(comp instanceof GroupTerminatorUI)
				openGroups--;
		}
		// E.g. "( ) )" gives 0 before the last ")", which is reported as unopened.
		if(openGroups < 1)
		{
			final String fmt = "{0} has no opening (";
			final Object[] args = new Object[] {getDisplayColumnName()};
			error(format(MSG_NOT_OPENED, fmt, args));
			return false;	
		}
		return true;
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#newComponent()
	 */
	public Object newComponent()
	{
		return new GroupTerminatorPatternComponent();
	}

	// overrides AbstractStrEditUIComponent
	public boolean isReference()
	{
		// A terminator never serves as a reference target.
		return false;
	}


	/**
	 * <p>The ")" terminator is not a value.</p>
	 */
	public boolean isValueEditable()
	{
		return false;
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#configureTableColumn
	 */
	protected void configureTableColumn(final TableColumn column)
	{
		final int w = 30;
		column.setPreferredWidth(w);
		column.setMinWidth(w);
		column.setMaxWidth(w);
	}


}
