package com.solneno.gui;

import com.solneno.cadpdm.DynamicLOVDataModel;
import com.solneno.util.ObjectUtil;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * The <code>AbstractRangeButton</code> class extends a JButton and implements
 * the <code>JProperty</code> Interface.
 * This class is used as base for Range components of types like Integer, Double, etc.
 * It holds a lower limit and an upper limit for the range, shows the value as the
 * button text with a range icon, and opens an <code>AbstractRangeDialog</code> when pressed.
 * <pre>
 * The layout of the AbstractRangeButton is as follows:
 * ____________________________
 * |   NUMERIC RANGE   [... ]|
 * ____________________________
 * </pre>
 *
 */
public class AbstractRangeButton extends JButton implements JProperty {

	private static final long serialVersionUID = 1L;

	private DynamicLOVDataModel _model;

	/** Handler opening the range dialog.*/
    private RangeBtnHandler handler = null;

	/** Integer variable to hold the type of the Range component.*/
	private int _type;

	/** Lower limit of the range.*/
	Object _lowerLimit = null;

	/** Upper limit of the range.*/
	Object _upperLimit = null;

	/** Default range.*/
	String _defaultText = null;

	/** Key for Range icon.*/
	private static final String ICON_RANGE = "com.solneno.gui.AbstractRangeButton.iconRange";

	/**
	 * Boolean value to keep track of various buttons.
	 */
	private boolean _isVarious = false;

	/**
	 * Constructor.
	 * @param type
	 */
	public AbstractRangeButton(DynamicLOVDataModel model, int type, Object lowerLimit, Object upperLimit, String defaultValue) {

		_model = model;

		_type = type;

		_lowerLimit = lowerLimit;

		_upperLimit = upperLimit;

		_defaultText = defaultValue;

		// The default text is applied before the icon and handler exist, so it goes through range
		// validation and may be cleared if it fails.
		if (!ObjectUtil.isEmpty(_defaultText)) {

					setValue(_defaultText);

		}

		setMargin(new Insets(2,2,2,2));

		setHorizontalTextPosition(SwingConstants.LEADING);
		setIcon(GUIUtil.newImageIconFromResource(_rb.getString(ICON_RANGE)));

		handler = new RangeBtnHandler();

		addActionListener(handler);

    }

	/**
	 * Returns the DynamicLOV's Model
	 */
	public DynamicLOVDataModel GetModel() {

		return _model;

	}

	/**
	 * Sets the value.
	 * @param value
	 */
	public void setValue(String value) {

		setText(value);

	}

	/**
	 * Returns the type of the component.
	 */
	public int getType() {

		return _type;

	}

	/**
	 * Returns the lower limit of the component.
	 */
	public Object getLowerLimit() {

		return _lowerLimit;

	}

	/**
	 * Returns the upper limit of the component.
	 */
	public Object getUpperLimit() {

		return _upperLimit;

	}

	/**
	 * Overrides setText to track the various state and fire a property change.
	 */
	public void setText(String text) {

		if (text != null) {

			String oldValue = getText();

			// While in the various state an empty text is ignored, so clearing cannot erase the
			// various label.
			if (!_isVarious || !ObjectUtil.isEmpty(text)) {

				super.setText(text);

				// Setting any text other than the various label leaves the various state.
				if(!text.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious"))) {

					_isVarious = false;

				}

				// getText on a JButton without text returns an empty string, so this comparison is
				// only reached with a non-null old value.
				if (!(oldValue.equals(text))) {

					firePropertyChange("propValueChanged", oldValue, text);

                }

			}

		}

	}

	/**
	 * Returns the value parsed according to the type.
	 *
	 * @return Object value entered for the range .
	 */
	public Object getValue() {

		String text;
		Object result = null;

		text = getText().trim();

		// Empty text and the various label both read as null.
		if ((!ObjectUtil.isEmpty(text)) &&
			(!text.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")))) {

				try {

					switch (_type) {

						case 8	:
							result = text;
							break;

						case 1	:
							// Only the first character is kept for the character type, so "ab"
							// yields 'a'.
							result = new Character(text.charAt(0));
							break;

						case 3	:
							result = new Double(text);
							break;

						case 5	:
							result = new Integer(text);
							break;

						default:
							break;

					}

				} catch (Exception e) {

					// This value is ignored
				}

		}

		return result;

	}

    /**
	 * Sets the value if it passes the range validation, otherwise clears it.
	 * @param value User set object.
	 */
	public void setValue(Object value) {

		if (value != null) {

			AbstractRangeDialog rangeDialog = new AbstractRangeDialog(this);

			// Validation uses a dialog created only to check the value against this button's
			// limits; it is never shown.
			AbstractRangeDialog.Validator validator = rangeDialog.new Validator(this, new AbstractRangeDialog(this));

			boolean valueSet = validator.validate(value.toString());

			// A value failing validation clears the text rather than keeping the previous value.
			String valueToSet = (valueSet)?value.toString():"";

			setText(valueToSet);

		} else {

			setText("");

		}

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
     * The <code>RangeBtnHandler</code> class implements <code>ActionListener</code>
     * interface it displays the <code>AbstractRangeDialog</code> dailog box to set the range.
     */
	public class RangeBtnHandler implements ActionListener {

		private AbstractRangeDialog dialog = null;

		/**
		 * Displays the dailog box.
		 */
		public void actionPerformed(ActionEvent e) {

			dialog = new AbstractRangeDialog((AbstractRangeButton)(e.getSource()));

			dialog.setTitle("");
			dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			dialog.setSize(250, 140);
			dialog.setVisible(true);

        }

	}

	/**
	 * sets the text field to "various".
	 */
	public void setVarious() {
		_isVarious = true;
		setText(_rb.getString("com.solneno.gui.JProperty.lblVarious"));
	}

	/**
	 * Method to set the value to the component without applying validation.
	 * @param value value to be set.
	 */
	public void setNonValidatedValue(Object value){
		// A null value here throws a NullPointerException, unlike setValue which treats null as
		// empty.
		setText(value.toString());
	}

	/**
	 * sets Various flag value.
	 * @param value value to be set.
	 */
	public void setVariousFlag(boolean value){
		_isVarious = value;
	}

	public Object getLocalizedValue() {

		return getValue();

	}

}
