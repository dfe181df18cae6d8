package com.solneno.gui;

import java.awt.Toolkit;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for inputting integer values.
 */
public class IntegerDocument extends PlainDocument{

	/**
	 * Either bound may be null, meaning that side is unbounded; both are inclusive.
	 */
	private Integer _lower = null;
	private Integer _upper = null;
	
	/**
	 * Default constructor.
	 */
	public IntegerDocument(){
		super();
	}
	
	/**
	 * Constructor with lower and upper bounds specified.
	 * @param lower lower bound
	 * @param upper upper bound
	 */
	public IntegerDocument(Integer lower, Integer upper){
		super();		
		_lower = lower;
		_upper = upper;
	}

	/**
	 * @param content storage for the document content
	 */
	protected IntegerDocument(AbstractDocument.Content content){
		super(content);
	}


	/**
	 * Overrides insertString to verify that the entered value is valid
	 * 
	 * @param offs
	 * @param insertText
	 * @param attributes
	 * @throws javax.swing.text.BadLocationException
	 */
	public void insertString(int offs, 
		String insertText, AttributeSet attributes) throws BadLocationException{
			
			if((insertText == null) || (insertText.length() <= 0))	return;
			boolean valid = false;
			// Validation runs on the whole text as it would read after the insert, so typing "5"
			// before "12" checks 512, not 5.
			String current = getText(0,getLength());
			try{
				// validate the text as it will read after the insertion
				String text = current.substring(0, offs) + insertText + current.substring(offs);
				// A lone "-" cannot parse but must be accepted so a negative number can be typed;
				// it is allowed only when the lower bound is absent or below zero.
				if(text.equals("-")){//allow negative sign as first character
					if((null == _lower) || (0 > _lower.intValue())){
						valid = true;
					}
				}else{
					// Non-digits, a value outside the int range or a "-" typed after other text
					// make parseInt throw, which leaves the insert invalid.
					int value = Integer.parseInt(text);
					if( ((null == _lower) || (_lower.intValue() <= value))
					&&	((null == _upper) || (_upper.intValue() >= value)) ){
						valid = true;
					}
				}
			}catch(Exception e){
			//ignore problems and just leave as invalid
			}
			// Rejected text is dropped whole; nothing is inserted and only a beep is given.
			if(valid){
				super.insertString(offs, insertText, attributes);
			}else{
				try{
					Toolkit tk = Toolkit.getDefaultToolkit();
					tk.beep();
				}catch(Exception e){
				//ignore problems with beep
				}
			}
	}
	/**
	 * Set lower bound
	 * @param lower lower bound
	 */
	public void setLowerBound(Integer lower){
		_lower = lower;
	}

	/**
	 * Set lower bound
	 * @param lower lower bound
	 */
	public void setLowerBound(int lower){
		setLowerBound(new Integer(lower));
	}
	
	/**
	 * Set upper bound
	 * @param upper upper bound
	 */
	public void setUpperBound(Integer upper){
		_upper = upper;
	}
	
	/**
	 * Set upper bound
	 * @param upper upper bound
	 */
	public void setUpperBound(int upper){
		setUpperBound(new Integer(upper));
	}
}
