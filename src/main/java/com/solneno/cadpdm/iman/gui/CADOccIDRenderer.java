/*
 * Renders a CAD occurrence identifier as the text of its toString. The text is right-aligned when
 * it starts with a digit and left-aligned otherwise. Null cells use a shared empty label. The
 * color, font and focus-border handling at the end is applied to whichever component is returned.
 */
package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for CAD occurrence identifiers.
 */
public class CADOccIDRenderer
   extends DefaultTableCellRenderer
{
   private static final ServiceManager sm = ServiceManagerHolder.get();
   private static final ResourceBundle rb = sm.getResourceBundle();
   private static final Border emptyBorder = new EmptyBorder(1, 2, 1, 2);
   /**
    * Shared across instances and returned for null cells, so those show only background and
    * border.
    */
   private static final JLabel nullRenderer = new JLabel();
      

   public CADOccIDRenderer()
   {
      super();
	  setOpaque(true);
      setBorder(emptyBorder);
   	  setHorizontalAlignment(CENTER);

      nullRenderer.setOpaque(true);
   }


   public Component getTableCellRendererComponent( JTable table, Object value,
	                                               boolean isSelected, boolean hasFocus,
		                                           int row, int column )
   {
  	  if( value instanceof CADOccIdentifier ){

        CADOccIdentifier occID = (CADOccIdentifier) value;

		String text   = null;

		if (occID != null)
		{
			text = occID.toString();
		}

		//assume left align by default
		int alignment = LEFT;

		// Example: "12/A" starts with a digit and aligns RIGHT, while "A12" or an empty string
		// keeps LEFT.
		if (text != null && !"".equals(text))
		{
			char test = text.charAt(0);

			//numbers go to the right
			if (Character.isDigit(test))
			{
				alignment = RIGHT;
			}
		}

 	    setHorizontalAlignment(alignment);


	    setText(text);
	  }else{

		// Other non-null values show no text. Alignment is not set here, so it stays as the last
		// identifier cell left it.
		setText("");
	  }

	  JComponent result = this;

	  if( value == null ){
	     result = nullRenderer;
	  }

      // Selected cells get selection colors only while unfocused. A focused cell keeps the table
      // colors and gets the focus border.
      result.setBackground(
         (isSelected && !hasFocus) ? table.getSelectionBackground() : table.getBackground()
      );
      result.setForeground(
         (isSelected && !hasFocus) ? table.getSelectionForeground() : table.getForeground()
      );
      result.setFont(table.getFont());
      result.setBorder(
         hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : emptyBorder
      );

      return result;
   }

}
