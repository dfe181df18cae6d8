package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A <code>DefaultTableCellRenderer</code> for IMan Sequence tables
 */
public class SequenceRenderer extends DefaultTableCellRenderer
{
	/** The service manager */
	private static final ServiceManager sm =
		ServiceManagerHolder.get();

	/** The resources for internationalization */
	private static final ResourceBundle rb =
		sm.getResourceBundle();

	/** The border for the rendering component */
	private static final Border
		emptyBorder = new EmptyBorder(1,2,1,2);

	/** The renderer component used for null values */
	private static final JLabel nullRenderer = new JLabel();

	/**
	 * The empty constructor
	 */
	public SequenceRenderer()
	{
		super();
		setOpaque(true);
		setBorder(emptyBorder);
		setHorizontalAlignment(CENTER);
		// The null-value label is static and shared by every instance, so each constructor call
		// sets it opaque again; without this its background colour would not be painted.
		nullRenderer.setOpaque(true);
	} // end SequenceRenderer

	/**
	 * Called to configure the renderer.
	 *
	 * @param table the <code>JTable</code>.
	 * @param value the cell value.
	 * @param isSelected true if the cell is selected.
	 * @param hasFocus true if the cell has the focus.
	 * @param row The row of the value to be rendered.
	 * @param column The column of the value to be rendered.
	 * @return the default table cell renderer with all default values set.
	 */
	@Override
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column)
	{
		if (value instanceof Integer)
		{
			Integer sequence = (Integer) value;
			String text = null;

			if (sequence != null)
			{
				int new_seq = sequence.intValue();

				// A negative sequence leaves the text null, so the cell is blank instead of
				// showing the number.
				if (new_seq > -1)
				{
					text = sequence.toString();
				}

			} // end if(sequence != null)

			int alignment = SwingConstants.LEFT;

			// Sequence numbers start with a digit and are right-aligned like numbers; null or
			// empty text falls back to left alignment.
			if((text != null) && ("".equals(text) == false))
			{
				char test = text.charAt(0);

				if(Character.isDigit(test))
				{
					alignment = SwingConstants.RIGHT;
				}
			}

			setHorizontalAlignment(alignment); // call the super method
			setText(text);
		}
		else
		{
			// Non-Integer values are shown as blank text on this renderer.
			setText("");
		}

		// Get the value to return
		JComponent result = this;
		// A null value is drawn with the separate null label rather than this renderer, so the
		// text set above is not shown for it.
		if(value == null)
			result = nullRenderer;

		// Settup the renderer component
		// When highlighted use the table's selection colors.
		result.setBackground(isSelected && !hasFocus ?
			table.getSelectionBackground() :
			table.getBackground());

		result.setForeground(isSelected && !hasFocus ?
			table.getSelectionForeground() :
			table.getForeground());

		result.setFont(table.getFont());

		result.setBorder(hasFocus ?
			UIManager.getBorder("Table.focusCellHighlightBorder") :
			emptyBorder);

		return result;
	} // end getTableCellRendererComponent

} // end class SequenceRenderer
