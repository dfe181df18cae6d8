/*
 * Shows a date as the text of a button with a calendar icon. A click opens a JDateTimePicker
 * bounded by the optional start and end dates and puts the text it returns on the button. The
 * button text is the stored value: getValue returns it unless it is the 'no date set' or Various
 * label, and setValue accepts only text that parses strictly in the configured format and falls
 * within the bounds. The overridden setText fires "propValueChanged" on each real change and keeps
 * the Various label in place while the flag is set.
 */
package com.solneno.gui;

import com.solneno.util.ObjectUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class JDateTimeButton extends JButton implements JProperty {

	private static final long serialVersionUID = 1L;
	JDateTimePicker dtPicker;
	Date _startDate = null;
	Date _endDate = null;
	Date _defaultDate = null;
	
	private static final String NO_DATE_SET = "com.solneno.gui.JDateTimeButton.noDateSet";
	/**
	 * Key of the SimpleDateFormat pattern used to show, pick and parse dates.
	 */
	private static final String SIMPLE_DATE_FORMATE = "com.solneno.gui.JDateTimeButton.simpleDateFormate";
	private boolean _isVarious = false;
	
	public JDateTimeButton(){
		this(null, null, null);
	}
	
	public JDateTimeButton(Date startDate, Date endDate, Date defaultDate){
		_startDate = startDate;
		_endDate = endDate;
		_defaultDate = defaultDate;
		ImageIcon icon = GUIUtil.newImageIconFromResource("/com/solneno/images/calendar.PNG");
		setIcon(icon);
		setHorizontalTextPosition(SwingConstants.LEFT);
		// With no default the button shows the 'no date set' label, which getValue reads as null.
		if(defaultDate == null)			setText(_rb.getString(NO_DATE_SET));
		else{
			final String fmt = _rb.getString(SIMPLE_DATE_FORMATE);
			SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
			String text = dateFormat.format(defaultDate);
			setText(text);
		}
		
		addActionListener(
				new ActionListener(){
			        public void actionPerformed(ActionEvent ae){
			        	JDateTimeButton dBtn =  (JDateTimeButton) ae.getSource();
			            // A new picker is built on every click, and the button itself is passed to
			            // it.
			            dtPicker = new JDateTimePicker(_defaultDate,_startDate, _endDate, dBtn);
			            dtPicker.setDateFormat(_rb.getString(SIMPLE_DATE_FORMATE));
						((JButton)ae.getSource()).setText(dtPicker.setPickedDate());
					}
				});
	}

	public Object getValue() {
		Object result = null;
		final String sDate = getText().trim();
		
		// Placeholder labels mean no value, so null is returned for them.
		if(	!sDate.equals(_rb.getString(NO_DATE_SET)) &&
			!sDate.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")))	result = getText().trim();
		
		return result;
	}

	@Override
	public void setValue(Object value) {
		String strValue = (String) value; 
		if(!ObjectUtil.isEmpty(strValue)){
			final String fmt = _rb.getString(SIMPLE_DATE_FORMATE);
			SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
			try{
				dateFormat.setLenient(false);
				Date text = dateFormat.parse(strValue);
				// The range check runs only when both bounds are set, and both ends are inclusive;
				// an out-of-range date clears the text, and an accepted one keeps the original
				// string rather than a reformatted one.
				if((_startDate != null) && (_endDate != null)){
					strValue = (((text.equals(_startDate) || (text.after(_startDate)))&&((text.equals(_endDate)) || (text.before(_endDate)))))?strValue:"";
				}
				setText(strValue);
			}catch(ParseException e){
				// Text that fails strict parsing clears the button instead of throwing.
				setText("");			
			}
		}else	setText("");
	}
	/**
	 * Possibly set label of button to reflect new value, and notify
	 * registered listeners if value changes.  If value being set is
	 * same as old value, listeners will not be notified.  A null value
	 * is ignored, and while the button shows 'Various' an empty value
	 * or the 'no date set' text is ignored too.
	 * @param value new label for button
	 */
	@Override
	public void setText(String value){
		if(value == null)	return;
			// Keeps the Various label shown when a cleared or 'no date set' value arrives.
			if(_isVarious && (ObjectUtil.isEmpty(value) ||
							  value.equals(_rb.getString(NO_DATE_SET)))) return;
			
			String oldValue = getText();
			// Any text other than the Various label ends Various mode.
			if(!value.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")))	_isVarious = false;
			super.setText(value);
			if(!oldValue.equals(value)){
				firePropertyChange("propValueChanged",oldValue,value);
			}
		
	}
	
	@Override
	public void addListeners(EventListener[] listeners){
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof PropertyChangeListener) {
                addPropertyChangeListener((PropertyChangeListener) listeners[i]);
            }
        }
	}

	public void setVarious(){
		// The label is set before the flag is raised, because setText leaves the flag alone for
		// the Various label; once the flag is raised, empty values can no longer overwrite the
		// label.
		setText(_rb.getString("com.solneno.gui.JProperty.lblVarious"));
		_isVarious = true;
	}

	/**
	 * Intentionally does nothing for this button.
	 */
	public void setNonValidatedValue(Object value)   {}

	@Override
	public void setVariousFlag(boolean value) {
		_isVarious  = value;
	}
	
	@Override
	public Object getLocalizedValue() {
		return getValue();
	}
}
