package com.solneno.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>The <code>HighlightingCellRenderer</code> renders the cell label component with a highlighted 
 * label (highlighting the search field string in the cell's value).</p>
 *
 */
public class HighlightingCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	String _searchField;
	
	/**
	 * Constructor
	 * @param searchField search field text
	 */
	public HighlightingCellRenderer(String searchField) {
		_searchField = searchField;
	}

	 /**
   * Returns the renderer component for the given cell.
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    
    // Get the label
  	Component rendererComp = super.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);
  	
  	// Assumes the default renderer returns a JLabel; a fresh LabelHighlighted is built per cell so
  	// highlighting never leaks into other cells.
  	JLabel original = (JLabel)rendererComp;
  	// The background (the selection colour of a selected row) is filled before the highlight is
  	// drawn; an opaque label would fill it over the highlight.
  	LabelHighlighted label = new LabelHighlighted() {
  		@Override
  		protected void paintComponent(Graphics g) {
  			g.setColor(getBackground());
  			g.fillRect(0, 0, getWidth(), getHeight());
  			super.paintComponent(g);
  		}
  	};
  	
  	// Copy the properties from the defaut renderer component onto the LabelHighlighted object
  	label.setFont(original.getFont());
  	label.setBackground(original.getBackground());
  	label.setText(original.getText());
  	// Column 0 is drawn in black and indented by three spaces; all other columns are drawn gray.
  	if (column == 0) {
  		label.setForeground(Color.black);
  		// Overwrites the text set just above, adding the indent.
  		label.setText("   "+original.getText()); // Indent label text by a few spaces
  	} else {
  		// RGB 169,169,169 is the standard DarkGray.
  		label.setForeground(new Color(169,169,169)); // DarkGray 	
  	}
  	label.setHorizontalTextPosition(original.getHorizontalTextPosition());
  	
  	// Highlight the search string in the field text value
    label.highlightText(_searchField);
    
    return label;
  }
}
