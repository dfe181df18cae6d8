/*
 * Wraps a JTextArea in a scroll pane as a single-line or multiline property editor, with a
 * StringDocument enforcing the length and character limits. Edits are reported as property-change
 * events. In normal mode each document change fires "propValueChanged". In multi-field-key mode
 * typing fires "mfkPropValueEditing", and focus loss or Enter fires "mfkPropValueChanged". A
 * "various" state shows a greyed localized placeholder that is cleared on focus gain and restored
 * if the field is left empty. Every listener shares _oldValue as the baseline that suppresses
 * repeated values and placeholder/empty transitions. setMFKProperty must be called before
 * addListeners for the focus and key listeners to be attached.
 */
package com.solneno.gui;

import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class AbstractTextArea extends JScrollPane implements JProperty, MultiFieldKeyProperty {

	private static final long serialVersionUID = 1L;
	private JTextArea _textArea = null;
	private boolean _ismultiline = false;
	private String _defaultText = null;
	private int _maxlength = -1;
	private char[] _invalidCharsArr = null;
    /**
     * The baseline each listener compares with the current text; an event fires only when the two
     * differ.
     */
    String _oldValue = null;
    /**
     * Stops setVarious from adding its focus listener twice. Committed multi-field-key changes
     * clear it, which lets setVarious run again.
     */
    private boolean _isVariousListenersActive = false; 
    private boolean _isVarious = false;
    /**
     * Set when focus gain clears the placeholder, so a focus loss with empty text can restore it.
     */
    private boolean _firsttimeEditingStarted = false;
    private boolean _mfkProperty = false;
	
	public AbstractTextArea () {
		super();
		buildPanel();
	}

	public AbstractTextArea (boolean ismultiline) {
		this(ismultiline, null);
	}
	
	public AbstractTextArea (boolean ismultiline, String defaultText) {
		this(ismultiline, defaultText, -1);
	}

	public AbstractTextArea (boolean ismultiline, String defaultText, int maxlength) {
		this(ismultiline, defaultText, maxlength, null);
	}


	public AbstractTextArea (boolean ismultiline, String defaultText, int maxlength, char[] invalidCharsArr) {
		_ismultiline = ismultiline;
		_defaultText = defaultText;
		_maxlength = maxlength;
		_invalidCharsArr = invalidCharsArr;
		// The fields are assigned first because buildPanel reads all of them.
		buildPanel();
	}

	private void buildPanel(){

		_textArea = new JTextArea();
		_textArea.setFont(GUIUtil.getDefaultUIFont(Font.PLAIN));
		
		_textArea.setDocument (new StringDocument(_maxlength, _invalidCharsArr, null, _ismultiline));
        // The listener belongs to this document, so every place that installs a new document
        // re-adds it.
        _textArea.getDocument().addDocumentListener(new TextDocumentListener());
		
        setHorizontalScrollBarPolicy ( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );

        
        // Multiline mode wraps lines over three rows with a vertical scrollbar as needed;
        // single-line mode never scrolls vertically.
        if(_ismultiline)
        {
			_textArea.setLineWrap(true);
	        setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
	        _textArea.setRows(3);
	        _textArea.setMinimumSize(new Dimension(40, 60));
	        _textArea.setMaximumSize(new Dimension(40, 60));
	        _textArea.setColumns(10);
        }
        else //one liner
        {
			_textArea.setLineWrap(false);
	        setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
	        _textArea.setMinimumSize(new Dimension(40, 20));
	        _textArea.setMaximumSize(new Dimension(40, 20));
	        _textArea.setColumns(10);
        }


		if(_defaultText != null)
		{
			setValue(_defaultText.toString());
		}

		setMinimumSize(_textArea.getMinimumSize());
		setMaximumSize(new Dimension(40, 25));
		
		
		setViewportView(_textArea);
		getViewport().add(_textArea);
	}
	
	public Object getValue(){
		Object result = null;
		
		// Trimmed, whereas _oldValue holds the untrimmed text.
		result = _textArea.getText().trim();

		return result;
	}

	public void setValue(Object value){
		if(value != null) {
			// While the placeholder shows, a null or empty value is ignored. A non-empty one first
			// installs a fresh document and black text so the placeholder is gone.
			if (!_isVarious || !ObjectUtil.isEmpty(value.toString()))   {
				if (_isVarious) {
					_textArea.setForeground(Color.BLACK);
					_textArea.setDocument(new StringDocument(_maxlength, _invalidCharsArr, null, _ismultiline));
					_textArea.getDocument().addDocumentListener(new TextDocumentListener());
				}
				_textArea.setText(value.toString());
				// setText has already fired the document listener; the baseline is reset to the
				// new text afterwards.
				_oldValue = _textArea.getText();		
				_isVarious = false;
			}
		}
		else if (!_isVarious){
			// A null value clears the text unless the placeholder is showing.
			_textArea.setText("");
		}
	}
    private class TextDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e) 
        {
            fireChanged(e);
        }

        public void removeUpdate(DocumentEvent e) 
        {
            fireChanged(e);
        }
		public void changedUpdate(DocumentEvent e) 
		{
			fireChanged(e);
		}

        private void fireChanged(DocumentEvent e)
        {
        	try{
        		String newValue = _textArea.getText();

        		Document doc = e.getDocument();
        		newValue= doc.getText ( 0, doc.getLength () );
        		
        		// Transitions between the placeholder and empty text, in either direction, are not
        		// reported, such as the clear on focus gain.
        		boolean emptyNewValue = (ObjectUtil.isEmpty(newValue) && _oldValue != null && _oldValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));
        		boolean emptyOldValue = (ObjectUtil.isEmpty(_oldValue) && newValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));
        		if(emptyNewValue || emptyOldValue || newValue.equals(_oldValue)) return;

          		
        		// Normal mode commits each change and moves the baseline. Multi-field-key mode
        		// only reports editing and keeps the baseline, so the later commit compares with
        		// the value from before editing.
        		if(!_mfkProperty)
        		{
        			firePropertyChange("propValueChanged", _oldValue , newValue);
        			_oldValue = newValue;  
        			_firsttimeEditingStarted = false;
        		}
        		else
        		{
        			firePropertyChange("mfkPropValueEditing", _oldValue, newValue);
        		}
              }
        	catch(BadLocationException e1){
        		//do nothing...
        	}
        }        

    }

   	private class TextFocusListener extends FocusAdapter
	{
        public void focusLost(FocusEvent fe) 
        {
            fireChanged(fe);
        }
        private void fireChanged(FocusEvent fe)
        {
       		String newValue = null;
       		newValue = _textArea.getText();
       		
 			// Temporary focus loss, such as switching windows, does not commit.
 			if(fe.isTemporary() == false)
			{
 		   		boolean emptyNewValue = (ObjectUtil.isEmpty(newValue) && _oldValue != null && _oldValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));
        		boolean emptyOldValue = (ObjectUtil.isEmpty(_oldValue) && newValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));
        		if(emptyNewValue || emptyOldValue || newValue.equals(_oldValue)) return;

 	   			_isVariousListenersActive = false;
 	    		firePropertyChange("mfkPropValueChanged", _oldValue, newValue);
 	    		_firsttimeEditingStarted = false;
 	    		_oldValue =  _textArea.getText();
       		}        	
        }
	}
    
	/**
	 * Only PropertyChangeListeners are registered and other listener types are ignored.
	 */
	public void addListeners(EventListener[] listeners)
    { 
		for ( int i = 0; i < listeners.length; i++ ) 
		{
           	if (listeners[i] instanceof PropertyChangeListener) {addPropertyChangeListener((PropertyChangeListener )listeners[i]);}
		}
		addMultiFieldKeyPropListener();		
    }
	
    public void setToolTipText(String text) {
    	super.setToolTipText(text);
        _textArea.setToolTipText(text);
    }		    
 
    public void setVarious() 
    {
    	if (!_isVariousListenersActive)
    	{
    		_isVariousListenersActive = true;
    		setVariousLabel();
		    setVariousListeners();
    	}
    }
    
    private void setVariousListeners()
    {
     	_textArea.addFocusListener( new FocusAdapter(){
		public void focusLost(FocusEvent fe) 
		{
			// If the field was cleared after the placeholder was removed, the placeholder is
			// restored on a document built with -1 and no TextDocumentListener.
			if (ObjectUtil.isEmpty(_textArea.getText()) && _firsttimeEditingStarted)
			{
	    		_textArea.setDocument(new StringDocument(-1));
				setVariousLabel();	
			}
			_firsttimeEditingStarted = false;
		}
		
        public void focusGained(FocusEvent e) 
        {
        	// Clears the placeholder, marks the first edit, and installs a fresh listening
        	// document through setDocument.
        	if (_isVariousListenersActive && _isVarious)
        	{
				_textArea.setForeground(Color.BLACK);
				_textArea.setText(null);
				_isVarious = false;
				_firsttimeEditingStarted = true;
				setDocument();
        	}
        }
	 });
    }

    private void setVariousLabel()
    {
		// The disabled text colour greys the placeholder.
		_textArea.setForeground(_textArea.getDisabledTextColor());
		_textArea.setText(_rb.getString("com.solneno.gui.JProperty.lblVarious"));
		_isVarious = true;
		// The baseline is set to the placeholder so the suppression checks recognise it.
		_oldValue =  _rb.getString("com.solneno.gui.JProperty.lblVarious");
    }

    private void setDocument()
    {
		_textArea.setDocument(new StringDocument(_maxlength, _invalidCharsArr, null, _ismultiline));
		_textArea.getDocument().addDocumentListener(new TextDocumentListener());
		// In multi-field-key mode a focus listener is attached together with the new document.
		if (_mfkProperty){
			 _textArea.addFocusListener(new TextFocusListener());
		}		
    }

    public void setNonValidatedValue(Object value){
    		//do nothing
    }
   
	public void addMultiFieldKeyPropListener() {
		if (_mfkProperty){
			 _textArea.addFocusListener(new TextFocusListener());
			 _textArea.addKeyListener(new KeyEventListener());
		}
		
	}

	public void setMFKProperty(boolean mfkProperty) {
		_mfkProperty  = mfkProperty;	
	}

	private class KeyEventListener implements KeyListener {
           public void keyTyped(KeyEvent e) {}
           public void keyPressed(KeyEvent e) {fireChanged(e);}
           public void keyReleased(KeyEvent e) {}
    
		   private void fireChanged(KeyEvent ke)
		   {	
			   // Only Enter in a single-line field commits; multiline fields keep Enter as text
			   // input.
			   if( !_ismultiline && ke.getKeyCode() == KeyEvent.VK_ENTER) {				   
		   		   String newValue = null;
		   		   newValue = _textArea.getText();

		      		boolean emptyNewValue = (ObjectUtil.isEmpty(newValue) && _oldValue != null && _oldValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));
		       		boolean emptyOldValue = (ObjectUtil.isEmpty(_oldValue) && newValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));
		       		if(emptyNewValue || emptyOldValue || newValue.equals(_oldValue)) return;

		   			_isVariousListenersActive = false;
		    		firePropertyChange("mfkPropValueChanged", _oldValue, newValue);
		    		_firsttimeEditingStarted = false;
		    		_oldValue =  _textArea.getText();
			   }	        	
		   }
	}

	public void setVariousFlag(boolean value){		
		// Sets the flag only; the text and colour are left unchanged.
		_isVarious = value;
	}

	public Object getLocalizedValue() {
		// Returns the same trimmed text as getValue.
		return getValue();
	}
}
