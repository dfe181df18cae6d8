package com.solneno.gui;

import com.solneno.cadpdm.DynamicLOVController;
import com.solneno.cadpdm.DynamicLOVDataModel;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Dynamic LOV ComboBox.
 * This class provides a component to show values from a Dynamic LOV data retrieved using Dynamic LOV Data Access Object and assign the selected value to the abstract Property.
 */
public class DynamicLOVComboBox extends JPanel implements JProperty, MultiFieldKeyProperty
{
	private static final long serialVersionUID = 7189167770325632779L;
	private DynamicLOVDataModel _model;
	private DynamicLOVController _controller;
	private JTextField _textField;
	private JButton _dropDownBtn;

	private final LOVValuesPopUp _lovValuesPopup = new LOVValuesPopUp();

	private JScrollPane _scrollpane;
	private DynamicLOVTable _table;

	private JLabel _messageLbl = null;

	private String _inputText = null;

	private int _rollOverRowIndex = -1;

	private DocumentListener _textDocListener = null;

	private boolean _mfkProperty = false;

	private final LOVErrorPopUp _lovErrorPopup = new LOVErrorPopUp();

	boolean _disableListener = false;

	private DynamicLOVHolder _interdependentDynLOVHolder = null;

	private boolean _isVariousListenersActive = false;

	private boolean _isVarious = false;

	private String _searchString = null;

	private boolean _valComp = false;

	private PropertyValue _propertyValue = null;


	public static final String MSG_MORE_VALUES = "com.solneno.gui.DynamicLOVComboBox.msgMoreValues";

	public static final String MSG_NO_MORE_VALUES = "com.solneno.gui.DynamicLOVComboBox.msgNoMoreValues";

	private static final String ICON_DOWN = "com.solneno.gui.DynamicLOVComboBox.iconDown";

	/**
	 * public constructor
	 */
	public DynamicLOVComboBox(DynamicLOVDataModel model, DynamicLOVHolder parentHolder) 
	{
		// The controller is created before the model is assigned, and the component registers with
		// the holder before buildUI runs, so nothing in this constructor may depend on the UI
		// already existing.
		_controller = new DynamicLOVController(this);
		_model = model;
		_interdependentDynLOVHolder = parentHolder;
		_interdependentDynLOVHolder.addComponent(this);	
		
		buildUI();
	}

	/**
	 * Hiding this popup moves focus out of the text field, so the field's focusLost handler runs
	 * and validates the text.
	 */
	private class LOVValuesPopUp extends JPopupMenu 
	{
		public LOVValuesPopUp()
		{
			super();			
		}

		@Override
		public void setVisible(boolean b)
		{
			super.setVisible(b);

			if (!b)
			{
				_textField.transferFocus();
			}
		}
	}

	/**
	 * Table showing the LOV values.
	 *
	 */
	private class DynamicLOVTable extends JTable 
	{		
		private static final long serialVersionUID = -8812427596805761758L;
		private TableCellRenderer _renderer;		

		public DynamicLOVTable()
		{
			super();
			setFocusable(false);
			setBorder(BorderFactory.createEmptyBorder());
			setGridColor(new Color(220,220,220));
			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(false);
			// The table model is built before the renderer is chosen so the headers come from the
			// data model's current columns.
			initTableModel();			
			
			// _inputText is the text whose validation opened this popup. A non-empty search text
			// selects the highlighting renderer.
			if (!ObjectUtil.isEmpty(_inputText))
			{
				_renderer = new HighlightingCellRenderer(_inputText);
			}
			else
			{
				_renderer = new ColumnForegroundRenderer();
			}

			initTableHeader();

			LabelHighlighted highlighted = new LabelHighlighted();
			highlighted.highlightText(_inputText);
			initSelectionModel();
			MouseInputListener mil = new TableRowMouseOverListener();
			addMouseListener(mil);
			addMouseMotionListener(mil);
			// _inputText is cleared here, so the highlight applies only to the table built right
			// after a typed search. A table opened from the dropdown button gets the plain
			// renderer.
			_inputText = null;
		}

		/**
		 * Responsible for exclusive MouseListener to implement an Excel style rollover highlight behavior for table rows.
		 *
		 */
		private class TableRowMouseOverListener extends MouseInputAdapter
		{
			public TableRowMouseOverListener(){
				super();
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				// -1 means no rolled-over row, so no row is painted with the rollover background.
				_rollOverRowIndex = -1;
				repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e)
			{
				int row =rowAtPoint(e.getPoint());

				// The table repaints only when the hovered row changes, not on every mouse move
				// inside the same row.
				if (row != _rollOverRowIndex)
				{
					_rollOverRowIndex = row;
					repaint();
				}
			}
		}

		/**
		 * Every cell uses the one renderer chosen in the constructor, whatever the column type.
		 */
		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{					
			return _renderer;				
		}

		@Override
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
		{
			Component c = super.prepareRenderer(renderer, row, column);

			// selected and rolled-over rows use the selection background
			if (!isRowSelected(row) && row != _rollOverRowIndex)
			{
				if (column != 0)
				{
					c.setForeground(new JTextField().getDisabledTextColor());
				}
				else
				{
					c.setForeground(getForeground());
				}
				c.setBackground(getBackground());
			}
			else
			{
				c.setForeground(getForeground());
				c.setBackground(getSelectionBackground());				
			}
			
			return c;
		}

		/**
		 * Set properties in JTable header such as background color and reordering allowed.
		 */
		private void initTableHeader()
		{
			JTableHeader header = getTableHeader();
			header.setBackground(Color.white);
			header.setReorderingAllowed(false);
		}

		/**
		 * Set the property for the Selection model of the table.
		 */
		private void initSelectionModel()
		{
			// The listener below reads only getSelectedRow, so picking one row is what drives the
			// value.
			getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

			getSelectionModel().addListSelectionListener(new ListSelectionListener() 
			{
				public void valueChanged(ListSelectionEvent e) 
				{
					int selRow = getSelectedRow();

					setSelection(selRow);
				}
			});
		}

		/**
		 * Set the selection of row in the Table.
		 * @param row
		 */
		private void setSelection(int row)
		{
			// Both guards are needed while the chosen value is written into the field. The flag
			// stops focus and popup handlers, and removing the document listener stops the edit
			// timer from restarting on that text. Both are restored in reverse order at the end.
			_disableListener = true;
			_textField.getDocument().removeDocumentListener(_textDocListener);

			PropertyValue propertyValue = _model.getPropValue(row, getParentPropertyValueMap());

			// A value rejected here shows the drop-down popup again before this popup is hidden.
			validateandSetLOVValue(propertyValue);

			_lovValuesPopup.setVisible(false);
			_textField.setCaretPosition(0);
			_textField.getDocument().addDocumentListener(_textDocListener);
			_disableListener = false;	
		}

		/**
		 * Initialize the Table model and add Table model listener to handle any updates to the table data.
		 */
		private void initTableModel()
		{			
			DefaultTableModel model = new DefaultTableModel();
			setColumns(model);
			model.addTableModelListener(_controller);
			setModel(model);			
		}

		/**
		 * Update the Data rows to the table.
		 * @param model
		 */
		public void repaintTableOnRowChange(DefaultTableModel model)
		{
			int rowCount = model.getRowCount();

			// Rows are removed from the last one down, so each index is still valid when it is
			// removed.
			for (int i = rowCount - 1; i >= 0; i--)
			{
				model.removeRow(i);
			}

			setTableRows(model);
			model.fireTableDataChanged();
		}
		
		/**
		 * Add columns in the table header.
		 * @param model
		 */
		private void setColumns(DefaultTableModel model)
		{
			List<String> headers = _model.getColumnHeaders();

			for (int j = 0; j < headers.size(); j++)
			{
				model.addColumn(headers.get(j));
			}			
		}

		/**
		 * Add rows of data to the table model.
		 * @param model
		 */
		private void setTableRows(DefaultTableModel model)
		{
			List<List<PropertyValue>> values = _model.getTableValues();

			Iterator<List<PropertyValue>> iter = values.iterator();

			while (iter.hasNext())
			{
				List<PropertyValue> rowData = iter.next();

				if (rowData != null)
				{					
					model.addRow(rowData.toArray());
				}
			}
		}

		/**
		 * Overrides the JComponent tooltip
		 */
		@Override	
		public String getToolTipText(MouseEvent event) 
		{
			Point point = event.getPoint();
			// These calls use the outer _table field, not this instance. The row and column from
			// rowAtPoint are used without a -1 check.
			int row = _table.rowAtPoint(point);
			int column = _table.columnAtPoint(point);
			Rectangle bounds = _table.getCellRect(row, column, false);
			String tooltipText = null;
			String text = _table.getValueAt(row, column).toString();
			Component comp = _table.prepareRenderer(_table.getCellRenderer(row, column), row, column);
			
			// A tooltip is shown only when the rendered content is at least as wide as the cell,
			// that is when the text may be cut off.
			if (comp.getPreferredSize().width >= bounds.width)
			{
				tooltipText = text;
			}	
			else
			{
				tooltipText = null;
			}
			
			return tooltipText;
		}
	}

	/**
	 * Loads the next set of LOV data when the vertical scroll bar changes.
	 *
	 */
	private class ScrollBarListener implements ChangeListener
	{
		/**
		 * Every change to the vertical scroll bar model asks the controller for more data,
		 * including changes made by layout and not by the user.
		 */
		public void stateChanged(ChangeEvent e) 
		{
			_controller.loadMoreLOVData();
			_lovValuesPopup.repaint();
		}
	}

	/**
	 * Hides the message label when the vertical Scroll Bar is not visible.
	 *
	 */
	private class VerticalScrollBarHierarchyListener implements HierarchyListener 
	{
		public void hierarchyChanged(HierarchyEvent e) 
		{
			JScrollBar sb = (JScrollBar)e.getSource();

			// The "more values" label is hidden whenever the scroll bar is hidden, because then
			// every row is already in view.
			if (!sb.isVisible()) 
			{
				_messageLbl.setVisible(false);
			}
		}
	}

	/**
	 * Sets the new set of data in the Table Model.
	 */
	public void moreLOVDataLoaded(List<List<PropertyValue>> lovData) 
	{
		// The lovData argument is not used; the table reloads every row from the data model.
		addDataToTable(lovData);
	}

	/**
	 * Call the parent's propChanged property listener
	 * @param propertyName
	 * @param oldValue
	 * @param newValue
	 */
	protected void firePropertyChange(String propertyName, String oldValue, String newValue)
	{
		super.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Obtains the current location of the scroll bar thumb from top.
	 * @return
	 */
	public int getScrollBarLocation()
	{
		int loc = 0;

		if (_scrollpane != null) 
		{
			JScrollBar bar = _scrollpane.getVerticalScrollBar();

			if (bar != null) 
			{
				loc = bar.getValue();				
			}
		}

		return loc;
	}

	/**
	 * Obtains the maximum location of the scroll bar thumb from top.
	 * @return
	 */
	public int getScrollBarMaxLocation()
	{
		int loc = 0;
		if (_scrollpane != null)
		{
			JScrollBar bar = _scrollpane.getVerticalScrollBar();
			if (bar != null)
			{
				loc = bar.getMaximum();
			}
		}

		return loc;
	}

	/**
	 * Sets the appropriate status message as a tooltip and a label displayed at the end of the pop up window.
	 * @param messageText, message to be set as the status string
	 */
	public void setMessageOnPopupLabel(String messageText)
	{
		_messageLbl.setText(messageText);
		_messageLbl.setToolTipText(messageText);
	}	

	/**
	 * Adds the listeners passed in the array to this component.
	 */
	public void addListeners(EventListener[] listeners) 
	{
		for (int i=0; i<listeners.length; i++)
		{
			if (listeners[i] instanceof PropertyChangeListener)
			{
				addPropertyChangeListener((PropertyChangeListener)listeners[i]);
			}
		}
		addMultiFieldKeyPropListener();
	}

	/**
	 * Sets the component to have Various value.
	 */
	public void setVarious() 
	{
		// The guard makes repeated calls do nothing until setVariousFlag(false) clears it.
		if (!_isVariousListenersActive)
		{
			_isVariousListenersActive = true;
			setVariousFlag(true);
			_textField.setText(_rb.getString("com.solneno.gui.JProperty.lblVarious"));
			_textField.setForeground(_textField.getDisabledTextColor());
			// With no value stored, getPropertyValue returns the Various placeholder instead.
			_propertyValue = null;
		}
	}

	/**
	 * Sets the component enabled or disabled.
	 */
	public void setEnabled(boolean bEnabled) 
	{
		_textField.setEnabled(bEnabled);
		_dropDownBtn.setEnabled(bEnabled);
	}

	/**
	 * Sets the value assigned to the property in the Text Field without validation.
	 */
	public void setNonValidatedValue(Object value) 
	{	
		// The listener flag is raised so this text change does not start validation or a popup.
		setDisableListener(true);
		String valueToAssign = StringUtil.getStringFromObject(value);
		_textField.setText(valueToAssign);
		_textField.setCaretPosition(0);
		setDisableListener(false);	
	}

	/**
	 * Sets the the flag _isVarious to true to indicate that the component has various value.
	 */
	public void setVariousFlag(boolean value) 
	{
		_isVarious = value;

		// Clearing the Various state also re-arms setVarious, so it can show the placeholder
		// again.
		if (!_isVarious)
		{
			_isVariousListenersActive = false;
		}
	}

	/**
	 * Does nothing for this component.
	 */
	public void setValueOnGUI(String valueToSet) 
	{
		//NO-OP
	}

	/**
	 * Returns the value objet of the corresponding data type of the property assigned into the Text Field.
	 */
	public Object getValue() 
	{
		Object result = null;
		String value = _textField.getText();
		// The stored master value is converted, not the displayed text. The displayed text is only
		// checked against the Various label.
		String actValue =  _propertyValue == null ? null : (String) _propertyValue.getMasterValue();

		if (!ObjectUtil.isEmpty(actValue) && !value.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")))
		{
			try
			{
				// The type codes are handled as they stand; codes 8 and default both return the
				// string unchanged.
				switch(_model.getPropertyType())
				{
				case 1:
					result = new Character(actValue.charAt(0));
					break;
				case 3:
					result = new Double(actValue);
					break;
				case 5:
					result = new Integer(actValue);
					break;	
				case 8:
					result = actValue;
					break;
				default:
					result = actValue;
					break;
				}
			}
			catch (Exception e)
			{
				//NO-OP
			}
		}

		return result;
	}

	/**
	 * Sets the Object value -valueToSet- into the Text Field.
	 */
	public void setValue(Object valueToSet) 
	{	
		PropertyValue propValueToAssign = null;

		if (valueToSet instanceof PropertyValue)
		{
			propValueToAssign = (PropertyValue)valueToSet;
		}
		else
		{
			// Any non-PropertyValue input is wrapped with the same object as both master and
			// localized value.
			propValueToAssign = new PropertyValue(valueToSet, valueToSet);
		}

		// When _valComp is set, one call skips the LOV lookup and the flag is reset. Later calls
		// validate again.
		if (!_valComp)
		{
			String valueToSetStr = StringUtil.getStringFromObject(valueToSet);

			if (!ObjectUtil.isEmpty(valueToSetStr))
			{
				// A string not in the LOV gives an empty result, so the field is cleared after the
				// log line.
				propValueToAssign = _model.getValidLOVValue(valueToSetStr, getParentPropertyValueMap());

				if (ObjectUtil.isEmpty(propValueToAssign) && !ObjectUtil.isEmpty(valueToSet))
				{
					LogHolder.log(Log.WARNING, "The value: " + valueToSet + " is not legal for the attribute: " +
							getPropName() + ". It will be cleared off.");
				}
			}
		}
		else
		{
			_valComp = false;
		}	

		setValueInternal(propValueToAssign);
		_textField.setCaretPosition(0);
	}

	/**
	 * Set value to the JComponent.
	 * @param valueToSet
	 */
	public void setValueInternal(PropertyValue valueToSet)
	{
		// The flag is held while text is set so the programmatic change does not trigger
		// validation.
		setDisableListener(true);
		setPropertyValue(valueToSet);	
		Object localizedValue = valueToSet == null ? null : valueToSet.getLocalizedValue();
		String localizedValueStr = StringUtil.getStringFromObject(localizedValue);
		_textField.setText(localizedValueStr);
		setDisableListener(false);	
	}

	/**
	 * Enables/Disables the PropertyChange listeners on the DynamicLOVComboBox.
	 * @param value - A <code>boolean</code>.
	 */
	public void setDisableListener(boolean value)
	{
		_disableListener = value;
	}

	/**
	 * Returns the DynamiLOVDataModel.
	 * @return A <code>DynamicLOVDataModel</code> object
	 */
	public DynamicLOVDataModel getModel() 
	{
		return _model;
	}

	/**
	 * Fires the PropertyChanged event for the current component's assigned Property.
	 */
	public void firePropertyChanged(String oldValue, String newValue)
	{
		String propertyName = null;

		if (_mfkProperty)
		{
			propertyName = "mfkPropValueChanged";
		}
		else
		{
			propertyName = "propValueChanged";
		}

		// No event is sent for a null new value or an unchanged one. The event name depends on
		// whether this is a multi-field key property.
		if (newValue != null && !newValue.equals(oldValue))
		{
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Lays out the text field and the dropdown button.
	 */
	private void buildUI()
	{
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,0);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;

		initTextField();
		add(_textField, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.CENTER;

		initDropDownBtn();
		add(_dropDownBtn, gbc);

		// The panel copies the text field's background so the button area matches the field.
		setBackground(_textField.getBackground());

		//Retain the border of the Text Box.
		Border textfieldBorder = _textField.getBorder();
		// The text field's border moves to the panel, and the field keeps only empty insets of the
		// same size. The text stays where it was, and the button is drawn inside the shared
		// border.
		Insets insets = textfieldBorder.getBorderInsets(_textField);	
		setBorder(textfieldBorder);

		_textField.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));	
		setBorder(textfieldBorder);
	}

	/**
	 * Creates the text field and adds its document, action and focus listeners.
	 */
	private void initTextField()
	{
		_textField = new LOVTextField();

		_textDocListener = new DocumentListener()
		{
			// oldValue is taken once, when the listener is created, not on each edit.
			String oldValue = _textField.getText();
			// The timer does not repeat, so validation runs once, 1000 ms after it is started, on
			// the event thread.
			Timer timer = new Timer(1000, validateUpdatedLOVValue());

			public void removeUpdate(DocumentEvent e)
			{
				String inputText = _textField.getText();
				// Typing anything other than the Various label ends the Various state, so the edit
				// then starts validation.
				if (_isVarious && !ObjectUtil.isEmpty(inputText) &&
						!inputText.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")))
				{
					setVariousFlag(false);
				}

				startDelay();
			}

			public void insertUpdate(DocumentEvent e)
			{
				String inputText = _textField.getText();
				if (_isVarious && !ObjectUtil.isEmpty(inputText) &&
						!inputText.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")))
				{
					setVariousFlag(false);
				}

				startDelay();
			}

			public void changedUpdate(DocumentEvent e)
			{
				String inputText = _textField.getText();
				if (_isVarious && !ObjectUtil.isEmpty(inputText) &&
						!inputText.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")))
				{
					setVariousFlag(false);
				}

				startDelay();
			}
			
			private void startDelay()
			{
				// No validation is scheduled while the text still shows Various or while the text
				// is being set by code.
				if (!_isVarious && !_disableListener)
				{
					timer.setRepeats(false);			
					timer.start();
				}
			}
			
			private Action validateUpdatedLOVValue()
			{
				return new AbstractAction("Validate typed LOV Value and Show Dropdown") 
				{			
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) 
					{
						Runnable doRun = new Runnable()
						{
							public void run()
							{
								String inputText = _textField.getText();
								validateAndShowPopup(inputText, oldValue);
							}
						};

						// The popup work is posted to run after the current event has finished.
						SwingUtilities.invokeLater(doRun);
					}		
				};
			}
		};

		_textField.getDocument().addDocumentListener(_textDocListener);	

		_textField.addActionListener(new ActionListener() 
		{
			String oldValue = _textField.getText();

			public void actionPerformed(ActionEvent e) 
			{
				// Pressing Enter only moves focus away; the focusLost handler then does the
				// validation.
				transferFocus();			
			}	
		});

		_textField.addFocusListener(new FocusListener() 
		{
			public void focusLost(FocusEvent e) 
			{
				// prevents search value being overridden by value selected from list
				if (!_disableListener && !_mfkProperty)
				{
					String newValue = _textField.getText();

					PropertyValue oldPropertyValue = _propertyValue;
					String oldValue = oldPropertyValue == null ? null : StringUtil.getStringFromObject(oldPropertyValue.getLocalizedValue());

					// Unchanged text, or text that was empty and still is, returns early so no
					// validation or event happens.
					if ((ObjectUtil.isEmpty(newValue) && ObjectUtil.isEmpty(oldValue)) || (newValue.equals(oldValue)))
						return;

					//Restore the Various display while the component still has various value
					if (_isVarious)
					{
						setVarious();
					}
					else
					{
						// A full-text match takes the table's PropertyValue, with its own master
						// value. Otherwise the typed text is used as both values.
						int rowIndex = getFullTextValueMatchedIndex(newValue);

						PropertyValue newPropValue = new PropertyValue(newValue, newValue);

						if (rowIndex != -1)
						{
							newPropValue = _model.getPropValue(rowIndex, getParentPropertyValueMap());
						}

						boolean result = validateandSetLOVValue(newPropValue);

						if (!result)
						{
							// A rejected value puts back the previous value and its text.
							setValueInternal(oldPropertyValue);
						}
					}

					if (_lovValuesPopup != null)
					{
						_lovValuesPopup.setVisible(false);
					}
				}
			}

			public void focusGained(FocusEvent e) 
			{
				if (_isVarious)
				{
					// On focus the Various placeholder is cleared so the user types into an empty
					// field.
					_textField.setText("");
					_textField.setForeground(Color.BLACK);
					_isVariousListenersActive = false;
				}
			}
		});
	}

	/**
	 * Match the results of text entered in the combo-box against the list of records retrieved from the database.
	 * @param inputText
	 * @return
	 */
	private boolean validateAndShowPopup(String inputText, String oldValue)
	{
		boolean result = true;
		
		// Validation is skipped while Various is shown or while the listener flag is raised; the
		// result is then true.
		if (!_isVarious && !_disableListener)
		{
			_inputText = inputText;
			
			result = validateTextValue(inputText);		
			
			if (result)
			{
				initPopup();
				showDropDownPopup();
			}
			else
			{
				//Tries to set the typed value; an invalid value shows the error popup.
				inputText = _textField.getText();					
				
				final PropertyValue propertyValue = new PropertyValue(inputText, inputText);
				
				// An invalid value is validated on a later event, which shows the error popup
				// through validateandSetLOVValue.
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						
						validateandSetLOVValue(propertyValue);
					}
				});
			}
			
			return result;
		}
		else
		{
			return true;
		}		
	}

	/**
	 * Match the results of text entered in the combo-box against the list of records retrieved from the database.
	 * @param inputText
	 * @return
	 */
	private boolean validateTextValue(String inputText)
	{
		boolean result = true;
		_searchString = inputText;
		List<List<PropertyValue>> matches = _controller.searchString(inputText);

		// Empty input is always valid; only non-empty text with no matches fails.
		if (!ObjectUtil.isEmpty(inputText) && ObjectUtil.isEmpty(matches))
		{
			result = false;
		}

		return result;
	}

	private int getFullTextValueMatchedIndex(String inputText)
	{
		return _model.getMatchedRowIndex(inputText, getParentPropertyValueMap(), false);
	}

	/**
	 * Checks if the full text from the text box matches an entry in the Table.
	 * @param inputText
	 * @return
	 */
	private boolean validateFullTextValue(String inputText)
	{
		return (getFullTextValueMatchedIndex(inputText) != -1);
	}

	/**
	 * Shows the popup results drop down on the UI.
	 */
	private void showDropDownPopup() 
	{
		if (!_disableListener)
		{
			DynamicLOVComboBox comboBox = DynamicLOVComboBox.this;
			int x = 0;
			int y = comboBox.getHeight();
			JPopupMenu popToShow = null;

			// A data model error message takes priority and shows the error popup instead of the
			// value list.
			if (!ObjectUtil.isEmpty(_model.getErrorMessage()))
			{
				_lovErrorPopup.setText(_model.getErrorMessage());				
				popToShow = _lovErrorPopup;
			}
			else
			{				
				popToShow = _lovValuesPopup;
			}

			setDropdownHeight();

			popToShow.show(comboBox, x, y);
		}
	}

	/**
	 * Set the height of the dropdown.
	 */
	private void setDropdownHeight()
	{
		if (_table == null)
		{
			return;
		}

		Dimension oldSize = _lovValuesPopup.getPreferredSize();

		int rowCount = _table.getRowCount();
		int rowHeight = _table.getRowHeight();
		Dimension headerSize = _table.getTableHeader().getPreferredSize();

		int buffer = 6;

		int maxRows = 10;

		// More than 10 rows caps the height at 11 row heights, with the extra row leaving room for
		// the message label. For example, with a 20 px header, 16 px rows and 25 rows, the height
		// is 20 + 6 + 11 * 16 = 202.
		if (rowCount > maxRows)
		{
			rowCount = maxRows+1;			
			_messageLbl.setVisible(true);
		}
		else
		{			
			_messageLbl.setVisible(false);
		}

		int newRowHeight = headerSize.height+buffer+(rowCount*rowHeight);
		// Only the height is changed; the width keeps the popup's previous preferred width.
		_lovValuesPopup.setPreferredSize((new Dimension(oldSize.width, newRowHeight)));
	}

	private class LOVErrorPopUp extends JPopupMenu
	{
		private static final long serialVersionUID = 1L;
		JLabel jLabel = null;

		public LOVErrorPopUp()
		{			
			super();
			setFocusable(false);
			BorderLayout borderLayout = new BorderLayout(0,0);
			JFrame frame = new JFrame();			
			frame.getContentPane().setLayout(borderLayout);
			jLabel = new JLabel();
			jLabel.setBorder(BorderFactory.createEmptyBorder());
			jLabel.setOpaque(true);
			jLabel.setText("Dummy String");
			jLabel.setBackground(Color.WHITE);
			setOpaque(true);
			setBackground(Color.WHITE);
			add(jLabel);

			addMouseListener(new MouseInputAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// A click anywhere on the error popup closes it, and focus then moves out of
					// the field.
					LOVErrorPopUp.this.setVisible(false);
				}
			});
		}

		public void setText(String message)
		{
			jLabel.setText(message);
		}

		@Override
		public void setVisible(boolean b) 
		{				
			super.setVisible(b);

			if (!b)
			{
				_textField.transferFocus();
			}				
		}
	}

	/**
	 * Creates a dropdown button and adds it to the UI.
	 */
	private void initDropDownBtn()
	{
		_dropDownBtn = new JButton(GUIUtil.newImageIconFromResource(_rb.getString(ICON_DOWN)));
		_dropDownBtn.setMargin(new Insets(0, 0, 0, 0));
		_dropDownBtn.setBorder(BorderFactory.createEmptyBorder());

		_dropDownBtn.setContentAreaFilled(false);
		_dropDownBtn.setFocusable(true);

		_dropDownBtn.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// A null search text asks for the first values with no filter, given the current
				// parent values.
				_model.getNextLOVValues(null, getParentPropertyValueMap());
				initPopup();
				showDropDownPopup();
			}
		});  	  
	}

	/**
	 * Creates a popup window as the dropdown and initializes the components in the popup.
	 */
	private void initPopup()
	{	
		// The popup is rebuilt from scratch each time it opens, including a new table, scroll pane
		// and label.
		_lovValuesPopup.removeAll();
		_lovValuesPopup.setMinimumSize(new Dimension(200,400));		
		_lovValuesPopup.setLayout(new GridBagLayout());
		_lovValuesPopup.setFocusable(false);	
		_lovValuesPopup.setOpaque(true);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,0); 	

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;	
		gbc.gridx = 0;
		gbc.gridy = 0;

		initMessageLbl();
		// The data model is reset before the new table is built, so its columns and rows come from
		// fresh data.
		_controller.resetDataModel();
		initScrollPane();
		_table.setTableRows((DefaultTableModel)_table.getModel());
		_lovValuesPopup.add(_scrollpane, gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		gbc.gridy = 2;
		_lovValuesPopup.add(_messageLbl, gbc);

		_scrollpane.getPreferredSize();
		_lovValuesPopup.validate();		
	}

	/**
	 * Scroll bar on the right side of the table.
	 */
	private void initScrollPane()
	{
		initTable();
		_scrollpane = new JScrollPane(_table);
		_scrollpane.setFocusable(false);
		_scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		_scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		_scrollpane.getVerticalScrollBar().getModel().addChangeListener(new ScrollBarListener());
		_scrollpane.getVerticalScrollBar().addHierarchyListener(new VerticalScrollBarHierarchyListener());
		_scrollpane.setBorder(BorderFactory.createEmptyBorder());
		_scrollpane.setAutoscrolls(true);		
	}

	/**
	 * Initialize the LOV data table.
	 */
	private void initTable()
	{		
		_table = new DynamicLOVTable();		
	}

	/**
	 * Initializes a message label displayed as the last component in the popup.
	 */
	private void initMessageLbl()
	{
		_messageLbl = new JLabel();		
		_messageLbl.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		_messageLbl.setFocusable(false);
	}

	private void addDataToTable(List<List<PropertyValue>> lovData)
	{
		_table.repaintTableOnRowChange((DefaultTableModel)_table.getModel());
	}

	/**
	 * Renderer for setting specific column properties.
	 *
	 */
	class ColumnForegroundRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public ColumnForegroundRenderer()
		{
			super();
		}

		public Component getTableCellRendererComponent
		(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column
		) 
		{

			JLabel cmpt = (JLabel)super.getTableCellRendererComponent(table,value,isSelected,
					hasFocus,row,column);

			if (column != 0)
			{
				cmpt.setForeground(new JTextField().getDisabledTextColor());
			}
			else
			{				
				// The first column is padded with three spaces.
				cmpt.setText("   "+cmpt.getText());
				cmpt.setForeground(table.getForeground());
			}

			return cmpt;		

		}
	}

	/**
	 * Sets the flag _mfkProperty
	 * Returns the property name and DynamicLOVComboBox property value object <code>(PropertyValue)</code> in the
	 *  java.beans.PropertyChangeEvent raised by the JProperty
	 * @param mfkProperty.
	 */
	public void setMFKProperty(boolean mfkProperty) 
	{
		_mfkProperty = mfkProperty;
	}

	/**
	 * Add a Focus Listener which in turn adds a PropertyChange Listener to the DynamicLOVComboBox.
	 * Adds FocusListener to the textField.
	 * Adds the KeyListner to the textField repsonsible for propagating the PropertyChange event if the ENTER or TAB key is pressed.
	 */
	public void addMultiFieldKeyPropListener() 
	{
		if (_mfkProperty)
		{
			MultiFieldKeyListener l = new MultiFieldKeyListener();
			_textField.addFocusListener(l);
			_textField.addKeyListener(l);
		}			
	}

	private class MultiFieldKeyListener implements FocusListener, KeyListener
	{
		/**
		 * Not used
		 * @param e
		 */
		public void keyTyped(KeyEvent e)
		{
			//NO OP
		}

		/**
		 * Not used
		 * @param e
		 */
		public void keyPressed(KeyEvent e)
		{
			//NO OP
		}

		/**
		 * Returns the property name and entered string value in the java.beans.PropertyChangeEvent raised by the JProperty.
		 * @param e
		 */
		public void keyReleased(KeyEvent e) 
		{
			// Enter or Tab released commits the value through propertyChanged.
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB)
				propertyChanged();						
		}

		/**
		 * Not used
		 * @param e
		 */
		public void focusGained(FocusEvent e) 
		{
			//NO OP
		}

		/**
		 * Returns the property name and entered or selected string value in the java.beans.PropertyChangeEvent raised by the JProperty.
		 * @param e
		 */
		public void focusLost(FocusEvent e) 
		{			
			//Fire the property change event only when the component loses focus permanently.
			if (!e.isTemporary())
				propertyChanged();
		}
	}

	/**
	 * Validates and sets the entered value of a multi field key property. Called by MultiFieldKeyListener
	 *  when the ENTER or TAB key is released or the text field loses focus permanently.
	 */
	private void propertyChanged() 
	{
		if (_mfkProperty && !_disableListener)
		{
			String newValue = _textField.getText();		
			// A null text is treated as empty so the equals checks below do not throw.
			newValue = newValue == null ? "" : newValue;

			if (_isVarious && ObjectUtil.isEmpty(newValue))
			{
				setVarious();
				return;
			}

			PropertyValue oldProperyValue = _propertyValue;
			String oldValue = oldProperyValue == null ? null : StringUtil.getStringFromObject(oldProperyValue.getLocalizedValue());

			if ((ObjectUtil.isEmpty(newValue) && ObjectUtil.isEmpty(oldValue)) || (newValue.equals(oldValue)))
				return;

			// Switching between empty and the Various label does not count as a change and is not
			// validated.
			boolean emptyNewValue = (ObjectUtil.isEmpty(newValue) && oldValue != null && oldValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));
			boolean emptyOldValue = (ObjectUtil.isEmpty(oldValue) && newValue != null && newValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));

			if (!emptyNewValue && !emptyOldValue && !newValue.equals(oldValue))
			{
				int rowIndex = getFullTextValueMatchedIndex(newValue);

				PropertyValue newPropValue = new PropertyValue(newValue, newValue);

				if (rowIndex != -1)
				{
					newPropValue = _model.getPropValue(rowIndex,getParentPropertyValueMap());
				}

				boolean result = validateandSetLOVValue(newPropValue);

				if (!result)
				{
					setValueInternal(oldProperyValue);
				}
			}
			else if (ObjectUtil.isEmpty(newValue) && !ObjectUtil.isEmpty(oldValue))
			{
			}

			if (_lovValuesPopup != null)
			{
				_lovValuesPopup.setVisible(false);
			}
		}
	}

	/**
	 * Returns the property value for the LOV Combo Box Property
	 * @return PropertyValue
	 */
	public PropertyValue getPropertyValue()
	{
		// In the Various state with no stored value, a placeholder built from the Various label is
		// returned.
		if (_isVarious && _propertyValue == null)
		{
			return new PropertyValue(_rb.getString("com.solneno.gui.JProperty.lblVarious")
					, _rb.getString("com.solneno.gui.JProperty.lblVarious"));
		}

		return _propertyValue;
	}

	/**
	 * Sets the current property value
	 * @param propertyValue
	 */
	private void setPropertyValue(PropertyValue propertyValue)
	{
		_propertyValue = propertyValue;
	}

	/**
	 * Returns the localized value for the LOV Combo Box Property
	 * @return Object
	 */	
	public Object getLocalizedValue() 
	{
		return _propertyValue == null ? null : _propertyValue.getLocalizedValue();
	}

	/**
	 * Returns the name of the property assigned to the DynamicLOVComboBox.
	 * @return name of the property <code>(String)</code>
	 */
	public String getPropName() 
	{
		return _model.getActualPropertyName();
	}

	/**
	 * Returns the _searchString assigned to the component.
	 * @return The _searchString of the component.
	 */
	protected String getSearchString()
	{
		return _searchString;
	}

	/**
	 * 
	 * @return The _valComp of the component.
	 */
	protected boolean isValComp() 
	{
		return _valComp;
	}

	/**
	 * Sets the _valComp of the component.
	 */
	public void setValComp(boolean valComp) 
	{
		_valComp = valComp;
	}

	/**
	 * Overrides the equals method.
	 * @param obj
	 * @return
	 */
	public boolean equals(Object obj)
	{
		boolean isEqual = false;

		if (obj instanceof DynamicLOVComboBox)
		{
			DynamicLOVDataModel model = ((DynamicLOVComboBox)obj).getModel();

			// Two combo boxes are equal when their data models are equal. hashCode is not
			// overridden to match.
			if (_model.equals(model))
			{
				isEqual = true;
			}
		}

		return isEqual;
	}

	/**
	 * Returns a map of parent propertyName as key and array of parent propertyValues as value.
	 * @return
	 */
	public Map<String, String []> getParentPropertyValueMap() 
	{
		return _interdependentDynLOVHolder.getParentPropertyValueMap(getPropName());
	}

	/**
	 * Verify if the LOV value Selections are valid for parent property values from the dialog.
	 * @param propertyValue
	 */
	public boolean validateandSetLOVValue(PropertyValue propertyValue) 
	{	
		boolean result = true;
		Map<String, String []> parentPropValueMap = getParentPropertyValueMap();
		String strPropertyValue = StringUtil.getStringFromObject(propertyValue.getMasterValue());
		// This property's own value is added to the map returned by the holder before validation,
		// under this property's name.
		parentPropValueMap.put(getPropName(), new String[]{strPropertyValue});
		Map<String, PropertyValue> updatedDependentPropValuesMap = new HashMap<String, PropertyValue>();
		// The model fills the second map with dependent values that change because of this
		// selection.
		result = _model.validatLOVValueSelections(parentPropValueMap, updatedDependentPropValuesMap);

		if (result && _model.hasError())
		{
			result = false;
		}

		if (!result)
		{
			// On failure the popup is shown again; when the model has an error message it is the
			// error popup.
			showDropDownPopup();
		}
		else
		{
			updatedDependentPropValuesMap.put(getPropName(), propertyValue);
			// This property's value is passed to the holder along with the dependent values.
			_interdependentDynLOVHolder.setDependentPropValue(updatedDependentPropValuesMap);
		}

		return result;
	}

	private class LOVTextField extends JTextField
	{
		/**
		 * Setting the tootip text equals to the text in the field
		 * @param t
		 */
		public void setText(String t)
		{
			super.setText(t);
			// The tooltip always matches the field text, so long values can be read in full.
			this.setToolTipText(t);	
		}
	}
}
