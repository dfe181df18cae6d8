/*
 * Builds a small always-on-top dialog where the user types a value for an AbstractRangeButton, and
 * shows the button's lower and upper limits. The OK button's Validator passes the trimmed text to
 * the button's model for validation. On success it writes the text back to the button and disposes
 * the dialog. On failure it puts the model's error message in the output label through setOutput
 * and keeps the dialog open. The separate validate method checks a value against the limits by
 * type code and rewrites or clears the text box. The inner Validator shares the dialog's _comp
 * text box, and source must be set before build() because build reads the type and limits from it.
 */
package com.solneno.gui;

import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/* Description:        A Dialog class
 * 
 */

public class AbstractRangeDialog extends AbstractDialog {

	private static final long serialVersionUID = 1L;

    /**
     * Supplies the type code, the limits and the model used for validation; it must be non-null
     * before build() runs.
     */
    private AbstractRangeButton source= null;
    /**
     * Starts as the range text and is later overwritten with error or limit messages by setOutput.
     */
    private JLabel output = null;
    private JLabel _info = null;
    private JTextField _comp = null;

    private static final String ENTER_VALUE = "com.solneno.gui.AbstractRangeDialog.enterValue";
    private static final String ENTER_VALUE_BETWEEN = "com.solneno.gui.AbstractRangeDialog.enterValueBetween";
    private static final String ENTER_A_NUMBER_GREATER_THAN = "com.solneno.gui.AbstractRangeDialog.enterANumberGreaterThan";
    private static final String ENTER_A_NUMBER_LESSER_THAN = "com.solneno.gui.AbstractRangeDialog.enterANumberLesserThan";
    private static final String ENTER_VALUE_BETWEEN_RANGE = "com.solneno.gui.AbstractRangeDialog.enterValueBetweenRange";

    /**
     * Loaded once, when the class is initialised, from ServiceManagerHolder; every label and
     * message below is looked up in it by the key constants above.
     */
    private static final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

    public AbstractRangeDialog(AbstractRangeButton src){
       	setLayout(new GridBagLayout());
       	// Assigned before build() because build dereferences source; a null src would throw
       	// NullPointerException there.
       	source=src;

       	setAlwaysOnTop(true);
       
        build();

    }
    
    private void build(){
    	setLayout(new GridBagLayout());
    	
        // One constraints object is reused for every component, since GridBagLayout stores its own
        // copy on each add. Fields left unset carry over, so gridwidth REMAINDER from row 1 still
        // applies to later rows.
        GridBagConstraints dGbc = new GridBagConstraints();

		//create "Enter Value:" label
		dGbc.insets = new Insets(5,5,2,2);//TOP LEFT BOT RIGHT
		JLabel label = new JLabel(rb.getString(ENTER_VALUE));
		dGbc.anchor    = GridBagConstraints.NORTHWEST;
		dGbc.fill      = GridBagConstraints.NONE; 
		dGbc.gridx     = 0;
		dGbc.gridy     = 0;
		dGbc.weightx   = 0;
		dGbc.weighty   = 0;
		add(label, dGbc);
		
		//text box
		_comp = new AbstractTextBox(source.getType());
 		dGbc.insets = new Insets(5,2,2,5);//TOP LEFT BOT RIGHT
		dGbc.anchor    = GridBagConstraints.NORTHWEST;
		dGbc.fill      = GridBagConstraints.HORIZONTAL; 
		dGbc.gridx     = 1;
		dGbc.gridy     = 0;
		// A weightx of 1 makes the text box take all extra width in column 0's row.
		dGbc.weightx   = 1;
		dGbc.weighty   = 0;
		add(_comp, dGbc);
        
		//create the "Enter Value Between x and y" label
        output = new JLabel(rb.getString(ENTER_VALUE_BETWEEN) +
                    					source.getLowerLimit().toString() +
                    					" - " + source.getUpperLimit().toString());
 		dGbc.insets = new Insets(2,5,2,5);//TOP LEFT BOT RIGHT
		dGbc.anchor    = GridBagConstraints.NORTHWEST;
		dGbc.fill      = GridBagConstraints.NONE; 
		dGbc.gridx     = 0;
		dGbc.gridy     = 1;
		// REMAINDER makes the label span every remaining column of its row.
		dGbc.gridwidth = GridBagConstraints.REMAINDER;
		dGbc.gridheight = 1;
		dGbc.weightx   = 0;
		dGbc.weighty   = 0;
		add(output, dGbc);
		
		//label with instructions
        _info = new JLabel(rb.getString(ENTER_VALUE_BETWEEN_RANGE));
 		dGbc.insets = new Insets(2,5,2,5);//TOP LEFT BOT RIGHT
		dGbc.anchor    = GridBagConstraints.NORTHWEST;
		dGbc.fill      = GridBagConstraints.NONE; 
		dGbc.gridx     = 0;
		dGbc.gridy     = 2;
		dGbc.gridwidth = GridBagConstraints.REMAINDER;
		dGbc.gridheight = 1;
		dGbc.weightx   = 0;
		dGbc.weighty   = 0;
		add(_info, dGbc);
		
		// create an ok button
        JButton okBtn = new JButton();
        okBtn.setText("OK");
        // Creating the Validator also positions this dialog relative to the source button.
        Validator valid = new Validator(source, this);
        okBtn.addActionListener(valid);
        
		//now add the okBtn to a button panel to be centered
        JPanel buttonPanel = new JPanel();
 		dGbc.insets = new Insets(2,2,2,2);//TOP LEFT BOT RIGHT
		dGbc.anchor    = GridBagConstraints.CENTER;
		dGbc.fill      = GridBagConstraints.HORIZONTAL; 
		dGbc.gridx     = 0;
		dGbc.gridy     = 3;
		dGbc.gridwidth = GridBagConstraints.REMAINDER;
		dGbc.gridheight = 1;
		dGbc.weightx   = 0;
		dGbc.weighty   = 0;
		add(buttonPanel, dGbc);
		buttonPanel.setLayout(new GridBagLayout());
		dGbc.insets = new Insets(2,0,2,0);//TOP LEFT BOT RIGHT
		dGbc.anchor    = GridBagConstraints.CENTER;
		dGbc.fill      = GridBagConstraints.NONE; 
		dGbc.gridx     = 0;
		dGbc.gridy     = 0;
		dGbc.gridwidth = 1;
		dGbc.gridheight = 1;
		dGbc.weightx   = 0;
		dGbc.weighty   = 0;
		buttonPanel.add(okBtn);
    }


    /**
     *  Used to set the text of the output label
     *  and clear the instructions label.
     * @param op the text to show
     */
    public void setOutput(String op){
    	// Replaces the range text with the message and blanks the instruction label, so only one
    	// message is visible.
    	output.setText(op);
    	_info.setText("");
    }

    /**
     * A non-static inner class, so it reads the enclosing dialog's _comp text box directly.
     */
    public class Validator implements ActionListener {
        AbstractRangeButton source=null;
        AbstractRangeDialog dialog=null;

        public Validator(AbstractRangeButton src,
                         AbstractRangeDialog dlg){
            source=src;
            dialog=dlg;
        	dialog.setLocationRelativeTo(source);
        }

        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
        	// Trimmed, so surrounding spaces never reach the model or the button.
        	String enteredText = _comp.getText().trim();
        	PropertyValue newPropValue = new PropertyValue(enteredText, enteredText);
        	boolean result = true;
        	
        	// The model receives a map from its actual property name to a one-element array
        	// holding the entry. It fills the second map with any dependent property values it
        	// updates.
        	Map<String, String[]> propValueMap = new HashMap<String, String[]>();
        	propValueMap.put( source.GetModel().getActualPropertyName(), new String[]{enteredText});
        	Map<String, PropertyValue> updatedDependentPropValuesMap = new HashMap<String, PropertyValue>();
        	result = source.GetModel().validatLOVValueSelections(propValueMap, updatedDependentPropValuesMap);
        	// Validation passes only when the model call returns true and the model then reports
        	// no error.
        	if( result ) {
        		if( source.GetModel().hasError()) {
            		 result = false;
            	}
        	}
        	
        	if( !result ) {
        		String  errorStr = source.GetModel().getErrorMessage();
        		// An empty model message falls back to the literal "Error", so the output label
        		// never goes blank on failure.
        		if( ObjectUtil.isEmpty(errorStr) ) {
        			errorStr = "Error";
        		}
        		LogHolder.log(Log.ERROR, errorStr);
            	dialog.setOutput(errorStr);
            } else {
            	// On success the button shows the trimmed entry and the dialog closes. On failure
            	// the dialog stays open for another try.
            	source.setText(_comp.getText().trim());
            	dialog.dispose();
            }
        }

        /**
         * Used to ensure that the entered value falls between the upper and
         * lower limits set in the AbstractRangeButton.
         * @param value the entered value
         * @return boolean false if the entered value falls outside the limits, true otherwise.
         */
        public boolean validate(String value){
        	// Empty input returns true without any check. Type code 5 parses an int, 3 a double
        	// and 1 takes the first character. Each is compared with the limits, which are cast to
        	// Integer, Double or Character. For example, int limits 1 and 10 with input "12" show
        	// the lesser-than message with 10, clear the box and return false, while "07" becomes
        	// "7" and returns true. A parse or cast exception is logged at debug and leaves the
        	// result true, and any other code returns true.
        	boolean result = true;
        	if(!ObjectUtil.isEmpty(value)){
        		char charValue;
        		int integerVal;
        		Double doubleVal;
        		try{
            		switch(source.getType()){
                    	case 5:
                    		integerVal = Integer.parseInt(value);
                    		if (integerVal<((Integer)source.getLowerLimit()).intValue()){
                    			dialog.setOutput(rb.getString(ENTER_A_NUMBER_GREATER_THAN) + source.getLowerLimit());
                    			_comp.setText("");
                    			result = false;
                    		}else if(integerVal > ((Integer)source.getUpperLimit()).intValue()){
                    			dialog.setOutput(rb.getString(ENTER_A_NUMBER_LESSER_THAN) + source.getUpperLimit());
                    			_comp.setText("");
                    			result = false;                       			
                    		}else{
                    			_comp.setText(Integer.toString(integerVal));                    			
                    		}
                    		break;
                    			
                    	case 3:
                    		doubleVal = Double.parseDouble(value);
                    		if (doubleVal<((Double)source.getLowerLimit()).doubleValue()){
                    			dialog.setOutput(rb.getString(ENTER_A_NUMBER_GREATER_THAN) + source.getLowerLimit());
                    			_comp.setText("");
                    			result = false;             			
                    		}else if(doubleVal > ((Double)source.getUpperLimit()).doubleValue()){
                    			dialog.setOutput(rb.getString(ENTER_A_NUMBER_LESSER_THAN) + source.getUpperLimit());
                    			_comp.setText("");
                    			result = false;             			
                    		}else{
                    			_comp.setText(doubleVal.toString());           			
                    		}
                    		break;
                    			
                    	case 1:
                    		// Only the first character is compared, so with limits 'a' and 'f' the
                    		// input "cat" passes and the box is rewritten to "c".
                    		charValue = value.charAt(0);
                    		if (charValue<((Character)source.getLowerLimit()).charValue()){
                    			dialog.setOutput(rb.getString(ENTER_A_NUMBER_GREATER_THAN) + source.getLowerLimit());
                    			_comp.setText("");
                    			result = false;             			
                    		}else if (charValue>((Character)source.getUpperLimit()).charValue()){
                    			dialog.setOutput(rb.getString(ENTER_A_NUMBER_LESSER_THAN) + source.getUpperLimit());
                    			_comp.setText("");
                    			result = false;             			
                    		}else{
                    			_comp.setText(charValue+"");             			
                    		}
                    		break;
                    	default:
                    		break;
                    	}
        		} catch(Exception e){
        			LogHolder.log(Log.DEBUG,e);
        		}
        	}
            return result;
        }

    }
         
}
