/*
 * Renders a table cell as the given icon when its value is non-null, adds the text left-aligned
 * when the value is a non-empty string, and shows a blank label when the value is null. Both paths
 * then get the table font, selection-aware colors and either a focus or a padding border before
 * being returned.
 */
package com.solneno.gui;

import com.solneno.util.ObjectUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class renders an icon when the value in the cell is non-null.
 */
public class NonNullIconRenderer extends DefaultTableCellRenderer
{
   private static final Border emptyBorder = new EmptyBorder(1, 2, 1, 2);
   /**
    * Static, so one blank label serves every instance and every table that uses this renderer for
    * null cells.
    */
   private static final JLabel nullRenderer = new JLabel(); 
   private Icon icon = null;

   public NonNullIconRenderer(Icon icon)
   {
      super();
      this.icon = icon;

      setOpaque(true);
      setBorder(emptyBorder);
      setHorizontalAlignment(SwingConstants.CENTER);
      nullRenderer.setOpaque(true);
   }

   @Override
   public Component getTableCellRendererComponent(
       JTable table, 
       Object value, 
       boolean isSelected, 
       boolean hasFocus, 
       int row, 
       int column)
   {
      JComponent result = this;
      if (value != null)
      {
         setIcon(this.icon);
         setText("");
         setHorizontalAlignment(SwingConstants.CENTER);

         if (value instanceof String)
         {
            String text = (String)value;
            if (!ObjectUtil.isEmpty(text))
            {
               setText(text);
               // Alignment switches to LEFT here; the next cell sets it back to CENTER above.
               setHorizontalAlignment(SwingConstants.LEFT);
            }
         }
      }
      else
      {
         result = nullRenderer;
      }

      // Selection colors apply only when the cell is selected but not focused; a focused cell
      // keeps the table's normal colors and gets the focus border instead.
      result.setBackground(isSelected && !hasFocus ? table.getSelectionBackground() : table.getBackground());
      result.setForeground(isSelected && !hasFocus ? table.getSelectionForeground() : table.getForeground());

      result.setFont(table.getFont());
      result.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : emptyBorder);
      return result;
   }
}
