/*
 * Represents an "or" step in a pattern as a String-valued table column, building a new
 * OrPatternComponent for each pattern and giving the column a preferred width of 40.
 */
package com.solneno.gui.stredit;

import com.solneno.util.stredit.OrPatternComponent;

import javax.swing.table.TableColumn;

public class OrPatternComponentUI extends AbstractStrEditUIComponent
{
	/**
	 * <p>Construct a new "or" pattern.</p>
	 */
	public OrPatternComponentUI()
	{
		setValueClass(String.class);
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#newComponent()
	 */
	public Object newComponent()
	{
		return new OrPatternComponent();
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#configureTableColumn
	 */
	protected void configureTableColumn(TableColumn column)
	{
		// Only the preferred width is set, so unlike the group columns pinned at 30 this column
		// keeps its default minimum and maximum widths.
		int w = 40;
		column.setPreferredWidth(w);
	}


}
