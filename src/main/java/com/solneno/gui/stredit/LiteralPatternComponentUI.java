package com.solneno.gui.stredit;

import com.solneno.util.stredit.LiteralPatternComponent;
import com.solneno.util.stredit.StrEdit;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class LiteralPatternComponentUI extends AbstractStrEditUIComponent
{

	/**
	 * The text field is both the cell editor and the value store, so getValue and newComponent
	 * always read its current text.
	 */
	private JTextField _literal = new JTextField();

	/**
	 * <p>Construct a new literal pattern.</p>
	 */
	public LiteralPatternComponentUI()
	{
		setValueClass(String.class);
	}


	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#newComponent()
	 */
	public Object newComponent()
	{
		return new LiteralPatternComponent(_literal.getText());
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#copyComponent(int, StrEdit,List,List)
	 */
	public void copyComponent
	(	final int index,
		final StrEdit strEdit,
		final List unused1,
		final List unused2
	)
	{
		final LiteralPatternComponent p = (LiteralPatternComponent)strEdit.getPatternList().get(index);
		// Loading from an existing StrEdit goes into the editor's field, since setValue ignores
		// its argument.
		_literal.setText(p.getLiteral());
	}


	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#configureTableColumn
	 */
	protected void configureTableColumn(final TableColumn column)
	{
		// Each column gets a new editor, but all share the one text field owned by this component.
		column.setCellEditor(new DefaultCellEditor(_literal));
	}

	// override AbstractStrEditUIComponent
	public boolean isValueEditable()
	{
		return true;
	}

	// override AbstractStrEditUIComponent
	public Object getValue()
	{
		return _literal.getText();
	}

	// override AbstractStrEditUIComponent
	public void setValue(final Object aValue)
	{
		// do nothing -- the value of this component is the text of its cell editor
	}


}
