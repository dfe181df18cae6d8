/*
 * Builds a panel with one row per DetailMessageData entry, stacked from the top. Each row holds an
 * optional read-only text area for the entry's message and an optional non-editable table for its
 * TableModel. The constructor builds the rows first and then wraps the message text to the given
 * width. wrapTextOnResize can be called again later; it relies on the _textArea array that
 * buildDetailPanel fills, where index i matches list entry i. Table rows size their viewport from
 * their row and column counts, and their renderers add tooltips.
 */
package com.solneno.gui;

import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JDetailMessagePanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private ArrayList<DetailMessageData> _detailMessageData;
	/**
	 * Parallel to _detailMessageData: slot i stays null when entry i has no table model, and
	 * _textArea slot i stays null when it has no message.
	 */
	private JDetailTable[] _table;
	private JTextArea _textArea[];

	Color _backGroundColor = Color.WHITE;

	public JDetailMessagePanel(ArrayList<DetailMessageData> detailMessageData)
	{
		// Uses a default wrap width of 600.
		this(detailMessageData, 600);
	}

	public JDetailMessagePanel(ArrayList<DetailMessageData> detailMessageData, int panelWidth)
	{
		_detailMessageData = detailMessageData;
		// Must run before wrapping, because wrapTextOnResize reads the text areas created here.
		buildDetailPanel();
		wrapTextOnResize(panelWidth);
	}

	private void buildDetailPanel()
	{
		// With null data the panel stays empty and both arrays stay null; wrapTextOnResize checks
		// the same null, so it does nothing instead of failing.
		if (_detailMessageData == null)
		{
			return;
		}

		setLayout(new GridBagLayout());
		GridBagConstraints gbcPanel = new GridBagConstraints();

		int msgTableDataLength = _detailMessageData.size();

		_textArea = new JTextArea [msgTableDataLength];
		_table = new JDetailTable[msgTableDataLength];
		for (int i=0; i < msgTableDataLength; i++)
		{
			JPanel msgAndTablePanel = new JPanel();
			msgAndTablePanel.setLayout(new GridBagLayout());
			GridBagConstraints gbcMsg = new GridBagConstraints();

			// Row counter inside the entry panel: the message takes row 1 and the table the next
			// row, so a table with no message above it takes row 1.
			int grid = 0;
			String detailMessage = _detailMessageData.get(i).getDetailMessage();
			if (!ObjectUtil.isEmpty(detailMessage))
			{
				_textArea[i] = new JTextArea(detailMessage);
				_textArea[i].setEditable(false);
				_textArea[i].setFont(GUIUtil.getDefaultUIFont(Font.PLAIN));
				gbcMsg.gridx = 0;
				gbcMsg.gridy = ++grid;
				gbcMsg.insets = new Insets(0,0,0,0);
				gbcMsg.anchor = GridBagConstraints.NORTHWEST;
				gbcMsg.fill = GridBagConstraints.NONE;
				gbcMsg.weightx = 1.0;
				gbcMsg.weighty = 0.0;
				msgAndTablePanel.add(_textArea[i], gbcMsg);
			}

			TableModel tableModel = _detailMessageData.get(i).getDetailTableData();
			// This empty scroll pane is replaced when a table exists and is otherwise never added.
			JScrollPane scrollPane = new JScrollPane();
			if (tableModel != null)
			{
				_table[i] = new JDetailTable(tableModel);
				gbcMsg.gridx = 0;
				gbcMsg.gridy = ++grid;
				gbcMsg.insets = new Insets(5,5,0,0);
				gbcMsg.anchor = GridBagConstraints.NORTHWEST;
				gbcMsg.fill = GridBagConstraints.NONE;
				gbcMsg.weightx = 1.0;
				gbcMsg.weighty = 0.0;
				scrollPane = new JScrollPane(_table[i], JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				scrollPane.setBorder(BorderFactory.createEmptyBorder());

				msgAndTablePanel.add(scrollPane, gbcMsg);
			}

			// Add each new JPanel to the main Panel in its own row
			gbcPanel.insets = new Insets(0,0,15,0);
			gbcPanel.gridx = 0;
			gbcPanel.gridy = i;
			gbcPanel.anchor = GridBagConstraints.NORTHWEST;
			gbcPanel.fill = GridBagConstraints.NONE;
			gbcPanel.weightx = 1.0;
			// gbcPanel is reused, but weighty is set only for the last row, so spare vertical
			// space gathers below it and the rows stay at the top.
			if (i == msgTableDataLength-1)
				gbcPanel.weighty = 1.0;

			// Once the first entry has a text area, its background colors every row panel;
			// otherwise they keep white.
			if (_textArea[0] != null)
			{
				_backGroundColor = _textArea[0].getBackground();
			}
			msgAndTablePanel.setBackground(_backGroundColor);
			add(msgAndTablePanel, gbcPanel);
		}

		if (_textArea.length > 0 && !ObjectUtil.isEmpty(_textArea[0]))
		{
			_backGroundColor = _textArea[0].getBackground();
		}
		setBackground(_backGroundColor);
	}


	public void wrapTextOnResize(int dialogWidth)
	{
		if (_detailMessageData != null)
		{
			DetailMessageData detailMessageData[] = new DetailMessageData[_detailMessageData.size()];
			detailMessageData = _detailMessageData.toArray(detailMessageData);

			int dataLength = _detailMessageData.size();
			for (int i=0; i<dataLength; i++) {
				// Wrap the message text
				String msg = detailMessageData[i].getDetailMessage();
				if(_textArea[i] != null) {
					FontMetrics fm = _textArea[i].getFontMetrics(GUIUtil.getDefaultUIFont(Font.PLAIN));
					// Wraps the original message from the data, not the current text, so repeated
					// resizes do not compound. The width is reduced by 40, so 600 becomes 560,
					// measured with the same default font's metrics.
					_textArea[i].setText(StringUtil.wordWrap(msg, (dialogWidth - 40), fm));
				}
			}
		}
	}

	/**
	 * Read-only table whose visible size is fixed from its model when it is built, so later model
	 * changes do not resize it.
	 */
	public class JDetailTable extends JTable
	{
		private static final long serialVersionUID = 1L;

		public JDetailTable()
		{
			this(null);
		}


		public JDetailTable(TableModel tableModel)
		{
			buildTable(tableModel);
		}

		//Override to make the table non-editable
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}

		private void buildTable(TableModel tableModel)
		{
			setModel(tableModel);
			// Height covers data rows only, not the header: for example, 4 rows at a row height of
			// 16 give 64.
			int tableHeight =  getRowCount() * getRowHeight();
			int tableWidth = getTableWidth();
			setPreferredScrollableViewportSize(new Dimension(tableWidth, tableHeight));
			// Selection and column reordering are turned off, so the table only displays data.
			setRowSelectionAllowed(false);
			setIntercellSpacing(new Dimension(5, 0));

			// Set header properties
			JTableHeader header = getTableHeader();
			header.setReorderingAllowed(false);

			// Set Table's border
			setBorder(BorderFactory.createLineBorder(Color.GRAY));

			// Set cell properties
			TableColumnModel model = getColumnModel();
			for (int j = 0; j < model.getColumnCount(); j++)
			{
				model.getColumn(j).setHeaderRenderer(new TableColumnHeaderRenderer());
				model.getColumn(j).setCellRenderer(new TableDataCellRenderer());
			}
		}

		private int getTableWidth()
		{
				//based on the number of columns in the tableModel
				//we need to calculate the available column width
			int minimumColumnWidth = 150;
			int columnCount = getColumnCount();
			int tableWidth =  columnCount * minimumColumnWidth;

			// Widths use integer division: 1 column gives 450, 2 give 2*286=572, 3 give 3*190=570,
			// and 4 or more get 150 each, so 5 give 750.
			if (columnCount == 1)
				tableWidth = columnCount * 450;
			else if (getColumnCount() == 2)
				tableWidth = columnCount * (572/columnCount);
			else if (columnCount == 3)
				tableWidth = columnCount * (572/columnCount);

			return tableWidth;
		}


		/**
		 * Draws headers on light gray with a gray border and shows the header text as a tooltip
		 * when it is non-empty.
		 */
		class TableColumnHeaderRenderer extends DefaultTableCellRenderer
		{
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component c = super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				c.setBackground(Color.LIGHT_GRAY);
				this.setBorder(BorderFactory.createLineBorder(Color.GRAY));

				if (!ObjectUtil.isEmpty(value) && !ObjectUtil.isEmpty(value.toString()))
				{
					((JLabel)c).setToolTipText(value.toString());
				}
				return c;
			}

			// Center the header text
			@Override
			public void setHorizontalAlignment(int alignment)
			{
				// Ignores the requested alignment, so whatever the header or look and feel asks
				// for, header text stays centered.
				super.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
			}
		}

		/**
		 * Sets each non-empty cell's value as its tooltip, so text cut off by the fixed column
		 * width can still be read.
		 */
		class TableDataCellRenderer extends DefaultTableCellRenderer
		{
			private static final long serialVersionUID = 1L;

		    public Component getTableCellRendererComponent(JTable table, Object value,
		                    boolean isSelected, boolean hasFocus, int row, int column)
		    {
		          JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected,
		                     hasFocus, row, column);

		          if (!ObjectUtil.isEmpty(value))
		          {
		        	  c.setToolTipText(value.toString());
		          }
		         return c;
		    }
		}

	}
}
