package com.solneno.gui.stredit;

import com.solneno.util.stredit.GenerateReplacementComponent;
import com.solneno.util.stredit.StrEdit;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

/**
 * UI for a replacement component that refers to a pattern component; the stored index is derived
 * from that reference, so only the referenced component decides what it generates.
 */
public class GenerateReplacementComponentUI extends AbstractReferenceUIComponent
{
	/**
	 * Key for obtaining format pattern for the message {@link #validate(JTable,int) } produces if there is
	 * more than one Generator. This value should be localized.
	 */
	private static final String MSG_MULTIPLE_GENERATOR =
		"com.solneno.gui.stredit.GenerateReplacementComponentUI.msgMulti";

	/**
	 * <p>Warn if there is more than one Generator in the edit pane and let the user decide whether to
	 * keep it.</p>
	 * 
	 * @param tbl 
	 * the table to be validated.
	 * @param columnIndex
	 * the column index of the component being validated relative to the {@link TableColumnModel} (not the
	 * {@link StrEditTableModel}).
	 */
	public boolean validate(final JTable tbl, final int columnIndex)
	{
		// Walks every StrEdit UI component of the table in order; i counts them so the current
		// column can be skipped, which assumes the iterator yields them in column order.
		final Iterator iter = new StrEditUIComponentIterator(tbl);
		int i = 0;
		while(iter.hasNext())
		{
			final StrEditUIComponent comp = (StrEditUIComponent)iter.next();
			// Only the first other generator found triggers the warning, and the user's answer
			// decides the result; with no other generator this returns true.
			if( (i != columnIndex) && (comp instanceof GenerateReplacementComponentUI) )
			{
				// this is not the current component and is also a Generator: warn
				final String fmt = "Do you really want more than one {0}?";
				final Object[] args = new Object[] {getDisplayReferenceName()};
				return warning(format(MSG_MULTIPLE_GENERATOR, fmt, args));
			}
			i++;
		}
		return true;
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#newComponent()
	 */
	public Object newComponent()
	{
		// the generator stores the reference index one lower than the referenced UI component reports;
		// without a reference this yields -1
		int index = 0;
		final StrEditUIComponent pattern = getReference();
		if(pattern != null)
			index = pattern.getReferenceIndex();

		// Stored one lower than the reported reference index, e.g. a reference reporting 3 gives
		// 2; with no reference 0 - 1 gives -1, which copyComponent reads back as "no reference".
		return new GenerateReplacementComponent(index - 1);
	}

	/**
	 * @see com.solneno.gui.stredit.AbstractStrEditUIComponent#copyComponent(int, StrEdit, List, List)
	 */
	public void copyComponent
	(	final int index,
		final StrEdit strEdit,
		final List	patternUI,
		final List replacementUI
	)
	{
		final GenerateReplacementComponent r = (GenerateReplacementComponent)
			strEdit.getReplacementList().get(index);
		final int pIndex = r.getIndex();
		// Any negative stored index, including the -1 from newComponent, clears the reference
		// instead of indexing patternUI.
		if(pIndex < 0)
		{
			// a negative index means the generator has no referenced pattern component
			setReference(null);
		}
		else
		{
			// lookup the reference UIComponent from its index and make that the value of this UIComponent
			setValue(patternUI.get(pIndex));
		}
	}


}
