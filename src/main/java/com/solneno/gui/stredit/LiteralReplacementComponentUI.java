package com.solneno.gui.stredit;

import com.solneno.util.stredit.LiteralReplacementComponent;
import com.solneno.util.stredit.StrEdit;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class LiteralReplacementComponentUI extends AbstractStrEditUIComponent
{
	/**
	 * The text field is both the cell editor and the value store; setValue is a no-op.
	 */
	private JTextField _literal = new JTextField();

	/**
	 * <p>Construct a new literal replacement.</p>
	 */
	public LiteralReplacementComponentUI()
	{
		setValueClass(String.class);
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#newComponent()
	 */
	public Object newComponent()
	{
		return new LiteralReplacementComponent(_literal.getText());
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
		final LiteralReplacementComponent p =
			(LiteralReplacementComponent)strEdit.getReplacementList().get(index);
		// Copies the literal from the StrEdit replacement list at index into the field shown by
		// the cell editor.
		_literal.setText(p.getLiteral());
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#configureTableColumn
	 */
	protected void configureTableColumn(TableColumn column)
	{
		// The editor wraps the shared text field, so edits in the cell become this component's
		// value.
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
