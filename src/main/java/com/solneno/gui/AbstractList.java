package com.solneno.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The <code>AbstractList</code> class extends a JPanel. This class is a
 * generic class for list properties (array-valued properties) and is used
 * as base for all array type components.
 *
 * This class makes use of a JList to collate its values and the addition,
 * removal, replacement and moving of these values are made possible by means of the
 * buttons "Add", "Remove", "Up", "Down" and "Replace" provided in the associated panels.
 *
 * <pre>
 * The layout of the list is as follows:
 * ________________________________________________
 * | [_________________________]  |
 * | [_________________________]  |   <b>Remove</b>
 * | [________SELECTED_________]  |   <b>Up</b>
 * | [_________________________]  |   <b>Down</b>
 * |                              |   <b>Replace</b>
 * | [component]  <b>Add</b>      |
 * ________________________________________________
 * </pre>
 * <pre>
 * This list can be in the collapsed state or expanded state
 * Collapsed State: Display the list
 * Expanded State: Display the list and adds the button panel
 * 	              to add values
 * Components of the list are:
 * <ul>
 * 	  <li>_component.	The panel containing the component used to add value and the Add button
 *    <li>_btnPanel.		The panel containing the buttons for list manipulation
 *    <li>_list.			The component containing the list itself
 *    <li>_scrollPane.	    The ScrollPane containing the list
 *    <li>_comp.		    The current component optionally used to add value to the list
 *    <li>_btnAdd.		    Button for adding a value
 *    <li>_btnRemove.		Button for removing a value
 *    <li>_btnUp.		    Button for moving a value up
 *    <li>_btnDown.		Button for moving a value down
 *    <li>_btnReplace.    Button for replacing a value
 *    <li>_btnExpand.		Button for expanding and collapsing the panel
 * </ul>
 * </pre>
 * There are two modes of adding the value
 * <ul>
 *   <li> <b>Mode 1</b> - if _comp is not Null accepts the Component passed as argument
 *         and displays it in the Component panel and access the component's getValue()
 *           method to obtain the value. This value is then added to the list </li>
 *   <li> <b>Mode 2</b> - if _comp is Null accepts the type as argument and displays the
 *          corresponding component in the Component panel. </li>
 * </ul>
 *
 */
public class AbstractList extends JPanel implements JProperty {

	private static final long serialVersionUID = 1L;

	/** Type of List.*/
	int _type;

	/** Default values to fill the list.*/
	String _defaultText = null;

	/** Maximum number of values in the list, -1 for no limit. */
	int _maxListSize = -1;

	/** Maximum length of a value; for a text area 0 means no limit. */
	int _maxLength = -1;

	/** Char array for invalid characters.*/
	char[] _invalidCharsArr = null;

	/** Upper limit range.*/
	String _upperbound = null;

	/** Lower limit range.*/
	String _lowerbound = null;

	/** Counter for handling the sequence of mouse clicks on corner button.*/
	int _cornerBtnClick = 0;

	/** Counter for handling the sequence of mouse clicks on lock buttons.*/
	int _btnLockClick = 0;

	/**  Current component or Component you want to use.*/
	private JComponent _comp = null;

	/** Constants.*/
	private static final String TOOLTIP_ADD 		= "com.solneno.gui.AbstractList.tooltipAddValue";
	private static final String TOOLTIP_REMOVE 		= "com.solneno.gui.AbstractList.tooltipRemoveValue";
	private static final String TOOLTIP_UP 			= "com.solneno.gui.AbstractList.tooltipUpValue";
	private static final String TOOLTIP_DOWN		= "com.solneno.gui.AbstractList.tooltipDownValue";
	private static final String TOOLTIP_REPLACE		= "com.solneno.gui.AbstractList.tooltipReplacePanel";
	private static final String TOOLTIP_EXPAND		= "com.solneno.gui.AbstractList.tooltipExpandPanel";
	private static final String TOOLTIP_COLLAPSE	= "com.solneno.gui.AbstractList.tooltipCollapsePanel";

	private static final String ICON_ADD 		= "com.solneno.gui.AbstractList.iconAdd";
	private static final String ICON_REMOVE 	= "com.solneno.gui.AbstractList.iconRemove";
	private static final String ICON_UP 		= "com.solneno.gui.AbstractList.iconUp";
	private static final String ICON_DOWN 		= "com.solneno.gui.AbstractList.iconDown";
	private static final String ICON_REPLACE	= "com.solneno.gui.AbstractList.iconReplace";
	private static final String ICON_EXPAND 	= "com.solneno.gui.AbstractList.iconEdit";

	/** Components for List.*/
	private JList _list			= null;
	private JComponent _arrayComponent	= null;

	private JPanel _btnPanel	= null;
	private JPanel _component	= null;

	/**  Values in list.*/
	private Vector _listValues = null;

	private JScrollPane _scrollPane = null;

	/** Current Action buttons.*/
	private JButton _btnAdd 		= null;
	private JButton _btnRemove 		= null;
	private JButton _btnUp 			= null;
	private JButton _btnDown 		= null;
	private JButton _btnReplace		= null;
	private JButton _btnExpand		= null;


	private boolean _isVariousListenersActive = false;
	private boolean _isVarious = false;

	/**
	 * Constructor.
	 * @param type Type of List to be constructed
	 */
	public AbstractList(int type) {

		this(type, -1, null, -1, null, null, null, null);

	}

	/**
	 * Constructor.
	 * @param type Type of List to be constructed
	 * @param comp Component to be added if any else null
	 * @param listSize List size
	 * @param defaultText - Default text
	 */
	public AbstractList(int type, JComponent comp, int listSize, String defaultText) {

		this(type, listSize, defaultText, -1, null, null, null, comp);

	}

/**
 * Constructor.
 * @param type Type of List to be constructed
 * @param listSize List size
 * @param defaultText - Default text
 * */
	public AbstractList(int type, int listSize, String defaultText, int maxLength,
			char[] invalidCharsArr, String upperbound, String lowerbound, JComponent comp) {

		_type = type;
		_maxListSize = listSize;
		_defaultText = defaultText;
		_maxLength = maxLength;
		_invalidCharsArr = invalidCharsArr;
		_upperbound = upperbound;
		_lowerbound = lowerbound;
		_comp = comp;

		_listValues = new Vector();

		buildPanel();
	}


	/**
	 * Builds the panel for array.
	 *
	 */
	public void buildPanel() {

		ServiceManagerHolder.get();

		setLayout(new GridBagLayout());

	/*================================= LIST PART ===========================================*/

		_list = new JList(_listValues);

		_list.setVisibleRowCount(4);
		// The prototype cell fixes the cell width from a five-character string instead of
		// measuring every value, so long values rely on the horizontal scrollbar.
		_list.setPrototypeCellValue("XXXXX");

		_list.setMinimumSize(new Dimension(40, 60));

		// A non-empty default text becomes the first list entry, which also keeps the Remove, Up,
		// Down and Replace buttons enabled at the end of construction.
		if (!ObjectUtil.isEmpty(_defaultText)) {

			_listValues.addElement(_defaultText);
			_list.setListData(_listValues);

		}

		// Single function create JScrollPane with components.
		_scrollPane = new JScrollPane(_list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
											 JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Minimum and maximum are both pinned to the list minimum of 40 by 60 pixels so the scroll
		// pane does not collapse when the panel is narrow.
		_scrollPane.setMinimumSize(_list.getMinimumSize());
		_scrollPane.setMaximumSize(_list.getMinimumSize());

	/*================================= COMPONENTS PART ===========================================*/

		_component = new JPanel(new GridBagLayout());

		GridBagConstraints gbcComponents = new GridBagConstraints();

		gbcComponents.gridx = 0;
		gbcComponents.gridy = 0;
		gbcComponents.anchor = GridBagConstraints.NORTHWEST;
		gbcComponents.fill = GridBagConstraints.BOTH;
		gbcComponents.weightx = 1.0;

		// This resolves _comp from _type when no component was passed in, so _type and the limit
		// fields must be set before buildPanel runs.
		_arrayComponent = getArrayComponent();

		_component.add(_arrayComponent, gbcComponents);

	/*================================= ADD BUTTON PART ===========================================*/

		_btnAdd = new JButton( GUIUtil.newImageIconFromResource(_rb.getString(ICON_ADD)));
		_btnAdd.setMargin(new Insets(0,0,0,0));
		_btnAdd.setToolTipText(_rb.getString(TOOLTIP_ADD));

		gbcComponents.gridx = 1;
		gbcComponents.gridy = 0;
		gbcComponents.anchor = GridBagConstraints.NORTHWEST;
		gbcComponents.fill = GridBagConstraints.NONE;
		gbcComponents.weightx = 0;

		_component.add(_btnAdd, gbcComponents);

		// The add row starts hidden and only appears when the corner button expands the panel.
		_component.setVisible(false);

	/*================================= BUTTONS PART ===========================================*/

		_btnPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbcVertComp = new GridBagConstraints();

		_btnRemove = new JButton(GUIUtil.newImageIconFromResource(_rb.getString(ICON_REMOVE)));
		_btnRemove.setMargin(new Insets(0,0,0,0));
		_btnRemove.setToolTipText(_rb.getString(TOOLTIP_REMOVE));

		gbcVertComp.gridx = 0;
		gbcVertComp.gridy = 0;
		gbcVertComp.anchor = GridBagConstraints.NORTHWEST;
		gbcVertComp.fill = GridBagConstraints.NONE;
		gbcVertComp.weightx = 1.0;

		_btnPanel.add(_btnRemove, gbcVertComp);

		_btnUp = new JButton(GUIUtil.newImageIconFromResource(_rb.getString(ICON_UP)));
		_btnUp.setMargin(new Insets(0,0,0,0));
		_btnUp.setToolTipText(_rb.getString(TOOLTIP_UP));

		gbcVertComp.gridx = 0;
		gbcVertComp.gridy = 1;
		gbcVertComp.anchor = GridBagConstraints.NORTHWEST;
		gbcVertComp.fill = GridBagConstraints.NONE;
		gbcVertComp.weightx = 1.0;

		_btnPanel.add(_btnUp, gbcVertComp);

		_btnDown = new JButton(GUIUtil.newImageIconFromResource(_rb.getString(ICON_DOWN)));
		_btnDown.setMargin(new Insets(0,0,0,0));
		_btnDown.setToolTipText(_rb.getString(TOOLTIP_DOWN));

		gbcVertComp.gridx = 0;
		gbcVertComp.gridy = 2;
		gbcVertComp.anchor = GridBagConstraints.NORTHWEST;
		gbcVertComp.fill = GridBagConstraints.NONE;
		gbcVertComp.weightx = 1.0;

		_btnPanel.add(_btnDown, gbcVertComp);

		_btnReplace = new JButton(GUIUtil.newImageIconFromResource(_rb.getString(ICON_REPLACE)));
		_btnReplace.setMargin(new Insets(0,0,0,0));
		_btnReplace.setToolTipText(_rb.getString(TOOLTIP_REPLACE));

		gbcVertComp.gridx = 0;
		gbcVertComp.gridy = 3;
		gbcVertComp.anchor = GridBagConstraints.NORTHWEST;
		gbcVertComp.fill = GridBagConstraints.NONE;
		gbcVertComp.weightx = 1.0;

		_btnPanel.add(_btnReplace, gbcVertComp);

		_btnPanel.setVisible(false);

		/*================================= EDIT BUTTON PART ===========================================*/

		_btnExpand = new JButton( GUIUtil.newImageIconFromResource(_rb.getString(ICON_EXPAND)));
		_btnExpand.setMargin(new Insets(0,0,0,0));

		// The expand button sits in the lower right corner of the scroll pane, which exists only
		// because both scrollbars are always shown.
		_scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, _btnExpand);

		_btnExpand.addActionListener(new java.awt.event.ActionListener() {


			public void actionPerformed(ActionEvent e) {

					// An even click count means collapsed, an odd count means expanded; the
					// counter only grows, so the state is its parity.
					if(_cornerBtnClick % 2 == 0) {	// Expands the panel

		        	setBorder(BorderFactory.createEtchedBorder());

		        	_component.setVisible(true);
		        	_btnPanel.setVisible(true);

					_btnExpand.setToolTipText(_rb.getString(TOOLTIP_COLLAPSE));
	                _cornerBtnClick ++;

			        }
					else {		//Collapse the panel

						setBorder(BorderFactory.createEmptyBorder());

						_component.setVisible(false);
						_btnPanel.setVisible(false);

						_btnExpand.setToolTipText(_rb.getString(TOOLTIP_EXPAND));
	                    _cornerBtnClick ++;
					}

			}
		});

	/*================================= ASSEMBLING PART ===========================================*/

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(0,0,0,0);

			// ScrollPane
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;

		add(_scrollPane, gbc);

			// Component Panel
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0;
			gbc.weighty = 0;

		add(_component, gbc);

			// Button Panel
			gbc.gridx = 1;
			// A gridy of -1 is GridBagConstraints.RELATIVE, placing the button column next to the
			// last added component rather than in a fixed row.
			gbc.gridy = -1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.weightx = 0;
			gbc.weighty = 0;

		add(_btnPanel, gbc);
	/*======================================================================================*/

		/* Set Button Listeners for Add, Delete, Up, Down, and Replace buttons */
		ButtonHandler _btnhandler = new ButtonHandler();

		_btnAdd.addActionListener(_btnhandler);
		_btnRemove.addActionListener(_btnhandler);
		_btnUp.addActionListener(_btnhandler);
		_btnDown.addActionListener(_btnhandler);
		_btnReplace.addActionListener(_btnhandler);

		// With no entries there is nothing to select, so the selection-dependent buttons start
		// disabled until a click selects a row.
		if (_listValues.size() == 0) {

			_btnRemove.setEnabled(false);
			_btnUp.setEnabled(false);
			_btnDown.setEnabled(false);
            _btnReplace.setEnabled(false);

		}
    /*======================================================================================*/

		// Selection listener on list to initialize the button handling
		_list.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {

				// Buttons are enabled from mouse clicks only; a selection made by keyboard does
				// not enable them.
				int selection = _list.getSelectedIndex();

				if (selection >= 0) {

					_btnRemove.setEnabled(true);
					_btnUp.setEnabled(true);
					_btnDown.setEnabled(true);
                    _btnReplace.setEnabled(true);
				}

			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

		});

	}

     /**
     * The <code>ButtonHandler</code> class implements <code>ActionListener</code>
     * interface as a inner class to process button actions on the components.
     */
    private class ButtonHandler implements ActionListener {

        /**
		 * Handles the button events.
		 * <p>
		 * @param e Action event.
		 *
		 */
        public void actionPerformed(ActionEvent e) {

			// The old value is captured before any change so each branch can fire a change event
			// carrying both states.
			Object oldValue = getValue();
			Object newValue = null;

            if ( e.getSource() == _btnAdd ) {

				// When the list shows the various label, adding a real value first discards that
				// label and restores the normal text colour.
				if (_isVarious) {

					_listValues.removeAllElements();
					_isVarious = false;
					_list.setForeground(new JTextField().getForeground());

				}

				String stringValue = getComponentValue();

				// Empty component values are never added, and when a maximum is set an add is
				// silently ignored once the list holds _maxListSize entries.
				if ((!ObjectUtil.isEmpty(stringValue)) && ( _maxListSize == -1 || _listValues.size() < _maxListSize) ) {

					_listValues.addElement(stringValue);
					_list.setListData(_listValues);

					_scrollPane.revalidate();
					_scrollPane.repaint();

					newValue = getValue();

					firePropertyChange("propValueChanged", oldValue, newValue);

				}

 			} else if ( e.getSource() == _btnRemove ) {

 			int selection = _list.getSelectedIndex();

				if (selection >= 0) {

					_listValues.removeElementAt(selection);
					_list.setListData(_listValues);

					_scrollPane.revalidate();
					_scrollPane.repaint();

					newValue = getValue();
					firePropertyChange("propValueChanged", oldValue, newValue);

					_btnRemove.setEnabled(false);
					_btnUp.setEnabled(false);
					_btnDown.setEnabled(false);

					// The clamped selection is computed but not applied to the list, so after a
					// remove nothing is reselected.
					if (selection >= _listValues.size()) {
						selection = _listValues.size() - 1;
					}

				}

 			} else if ( e.getSource() == _btnUp ) {

				int selectUp = _list.getSelectedIndex();
				int _listValuesSize = _listValues.size();

				// Moving up is skipped for no selection and for the first row; for example index 2
				// swaps with index 1 and index 1 becomes selected.
				if (_listValuesSize != 0 && selectUp != -1 && selectUp != 0) {
					String temp = (String) _listValues.remove(selectUp);
					_listValues.add(selectUp - 1, temp);
					_list.setSelectedIndex(selectUp - 1);

					newValue = getValue();

					firePropertyChange("propValueChanged", oldValue, newValue);

				}

 			} else if ( e.getSource() == _btnDown ) {

				int selectDown = _list.getSelectedIndex();
				int _listValuesSize = _listValues.size();

				// Moving down is skipped for the last row; with three entries, index 2 cannot
				// move, while index 0 moves to 1.
				if (_listValuesSize != 0 && selectDown != -1 && selectDown != _listValuesSize - 1) {
					String temp = (String) _listValues.remove(selectDown);
					_listValues.add(selectDown + 1, temp);
					_list.setSelectedIndex(selectDown + 1);

					newValue = getValue();

					firePropertyChange("propValueChanged", oldValue, newValue);

				}

 			} else if ( e.getSource() == _btnReplace ) {

				int selectReplace = _list.getSelectedIndex();

				if (selectReplace >= 0) {

					_list.setForeground(new JTextField().getForeground());
					_isVarious= false;

					// The replacement value is taken unchecked, so a null component value replaces
					// the entry with null, unlike Add which rejects empty values.
					Object obj = getComponentValue();
					_listValues.removeElementAt(selectReplace);
					_listValues.insertElementAt(obj, selectReplace);

					_list.setListData(_listValues);
					_scrollPane.revalidate();
					_scrollPane.repaint();

					newValue = getValue();

					firePropertyChange("propValueChanged", oldValue, newValue);

				}

 			}

		}

	}

	/**
	 * Gets the text value from the current component, or null if the
	 * component has no value.
	 */
	public String getComponentValue() {

		String value = null;
		// The current component must implement JProperty; any other component passed to the
		// constructor fails here with a ClassCastException.
		JProperty propComponent = (JProperty)_arrayComponent;

		if (propComponent.getValue() != null) {

			value = propComponent.getValue().toString();

		}

		return value;

	}

	/**
	 * Gets the corresponding component depending
	 * upon type.
	 *
	 * @return <code> JComponent</code> the target component.
	 */
	private JComponent getArrayComponent() {

		// The component is created once and cached in _comp, so later calls return the same
		// instance used for both input and setValue normalisation.
		if (_comp == null)	{

			switch (_type) {

				case 1:		_comp = new AbstractTextBox(_type);
													break;

				case 2:		_comp = new JDateTimeButton();
													break;

				case 3:		_comp = new AbstractTextBox(_type, "", _maxLength,
																				_invalidCharsArr,null, null);
													break;

				case 5:	_comp = new AbstractTextBox(_type);
													break;

				case 6:			_comp = new JBooleanPanel();
													break;

				case 8:			int noMaxLength = -1;
															// For the text area type a maximum length of 0 is
															// translated to -1, which that component takes as no
															// limit.
															if (_maxLength == 0) _comp = new AbstractTextArea(false, "", noMaxLength, null);
															else 				 _comp = new AbstractTextArea(false, "", _maxLength, null);
															break;

				// Unknown types fall back to a text box built with type 8.
				default:
					_comp = new AbstractTextBox(8);
					break;

			}

		}

		return _comp;

    }

	/**
	 * Gets the value of the array.
	 *
	 * @return Object value of the data.
	 */
	public Object getValue() {

		ArrayList result = null;

		// Returns null instead of an empty list when there are no values or the various label is
		// shown, so callers must treat null as empty.
		if (!ObjectUtil.isEmpty(_listValues) && !_isVarious) {

			result = new ArrayList();
			// A new list is returned each time, so callers changing the result do not change the
			// panel's values.
			result.addAll(_listValues);

		}

		return result;

	}

    /**
	 * Sets the values to the array.
	 * @param value User set object.
	 */
	public void setValue(Object value) {

		if (value != null) {

			_listValues.clear();

			// Each incoming element is passed through the array component so it is stored in that
			// component's normalised form; elements it yields as null or empty are dropped.
			JProperty comp = (JProperty)getArrayComponent();

			// A non-null value must be an ArrayList, any other type fails with a
			// ClassCastException.
			Iterator valueIter = ((ArrayList)value).iterator();
			Object setValue;

			while (valueIter.hasNext()) {

				comp.setValue(valueIter.next());
				setValue = comp.getValue();

				if (setValue != null && !ObjectUtil.isEmpty(setValue.toString())) {

					_listValues.add(setValue);

				}

			}

		} else {

			_listValues.clear();

		}

		_list.setListData(_listValues);
		_scrollPane.revalidate();
		_scrollPane.repaint();

	}


	/**
	 * Adds the property change listeners among the given listeners.
	 *
	 * @param listeners <code> listeners[] </code> The listener to add.
	 */
	public void addListeners(EventListener[] listeners) {

		for (int i = 0; i < listeners.length; i++) {

			if (listeners[i] instanceof PropertyChangeListener) {

				// Add listener

				addPropertyChangeListener((PropertyChangeListener)listeners[i]);

				}

		}

	}

	 /**
	 * Overrides the method setToolTipText to
	 * allow setting of tool tip to the panel and the list both.
	 *
	 * @param text Tool tip to be set to component.
	 */
	public void setToolTipText(String text) {

		super.setToolTipText(text);
		_list.setToolTipText(text);

	}

	/**
	 * Sets to various. sets the list to "various".
	 */
	public void setVarious() {

		// The various state is applied only once per instance; the flag is never reset, so later
		// calls do nothing.
		if (!_isVariousListenersActive) {

			_isVariousListenersActive = true;
			_listValues.removeAllElements();
			setVariousLabel();

		}

	}

    /**
	 * Method to enable or disable the component.
	 * @param bEnabled
	 */
	public void setEnabled ( boolean bEnabled ) {

		// Up, Down and Replace are not touched here and keep their selection-driven state.
		_btnAdd.setEnabled( bEnabled );
		_btnRemove.setEnabled( bEnabled );
        _btnExpand.setEnabled( bEnabled );

	}

	/**
	 * Sets various label to the component.
	 */
	private void setVariousLabel() {

		// The various label is a real list entry shown in the disabled colour; _isVarious keeps
		// getValue from reporting it.
		_list.setForeground(new JTextField().getDisabledTextColor());
		_listValues.add(_rb.getString("com.solneno.gui.JProperty.lblVarious"));
		_isVarious = true;

	}

	/**
	 * Method to set the value to the component without applying validation.
	 * @param value value to be set.
	 */
	public void setNonValidatedValue(Object value) {

	}

	/**
	 * sets Various flag value.
	 * @param value value to be set.
	 */
	public void setVariousFlag(boolean value){

		_isVarious = value;

	}

	/**
	 * Method for firing Property change.
	 *
	 * @param oldValue   Old value of property.
	 * @param newValue   the new value.
	 */
	public void firePropertyChange(Object oldValue, Object newValue) {

		firePropertyChange("propValueChanged", oldValue, newValue);

	}

	/**
	 * Gets the localized value of the array component.
	 */
	public Object getLocalizedValue() {

		return getValue();

	}
}
