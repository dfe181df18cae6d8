package com.solneno.gui;

import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.JPanel;

/**
 * Every value, editing and 'Various' call is forwarded to the owning TreeLOV under this property's
 * name.
 */
public class JCombinedPanel extends JPanel implements JProperty, MultiFieldKeyProperty{

	private static final long serialVersionUID = 1L;
	String _propName = null;
	TreeLOV _parent = null;
	private int _attachedSpecifier = 0;
	
	/**
	 * Constructor that takes the name of the property and a reference to the 
	 * TreeLOV which "owns" this property
	 * @param name Name of the property
	 * @param parent TreeLOV which "owns" this property
	 */
	public JCombinedPanel(String name, TreeLOV parent){
		super();
		_propName = name;
		_parent = parent;
	}	
     //------------------------------------------------------------
    /**
     * Get value
     * @return Object (String)
     */
    public Object getValue()   {
    	Object result = null;
    	
    	result = _parent.getValue(_propName);
    	    	
    	return result;
    }

    //------------------------------------------------------------
    /**
     * Set value
     * @param value
     */
    public void setValue(Object value)   {
        _parent.setValue(_propName, value);
    }
    
    
	//------------------------------------------------------------
    /**
     * Fire a propertyChange event
     * @param propertyName name of the property
     * @param oldValue old value
     * @param newValue new value
     */
    protected void firePropertyChange(String propertyName, String oldValue, String newValue)   {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    //------------------------------------------------------------
    /**
     * Add all listeners from the array to this property
     */
	public void addListeners(EventListener[] listeners){
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof PropertyChangeListener) {
                addPropertyChangeListener((PropertyChangeListener) listeners[i]);
            }
        }
        // The multi-field key listener is registered only while the parent is editable.
        if(getEditable()){
        	_parent.addMultiFieldKeyPropListener();	
        }
	}
    //------------------------------------------------------------
    /**
     * Set property to 'Various'
     */
    public void setVarious()   {
    	_parent.setVarious();
    }
    //------------------------------------------------------------
    /**
     * Set this property to be enabled or disabled.
     * @param bEnabled
     */
    public void setEnabled(boolean bEnabled){
    	_parent.setEnabled(bEnabled);
    }
    //-------------------------------------------------------------
     public boolean isLOVDescAttached()  {
    	    boolean isLovDescAttached = false;
    	    if((_attachedSpecifier & 1) != 0){
    	    	isLovDescAttached = true;
    	    }
    	    return isLovDescAttached;
    	 }
    /**
     * @param attachedSpecifier the attachedSpecifier to set
     */
    public void setAttachedSpecifier(int attachedSpecifier) {
    	_attachedSpecifier = attachedSpecifier;
    }
    //------------------------------------------------------------
    /**
     * @return this property's attached specifier
     */
    private int getAttachedSpecifier() {
    	return _attachedSpecifier;
    }

  	/**
     * @return this property's name.
     */
   public String getAttachedPropName() {
    	return _propName;
    }
    //-----------------------------------------------------------
    /**
     * check if this property is interdependent on other property
     */
    public boolean askIsInterdependentFromSpecifier()  {
    	// Bit 1 of the specifier marks the property as interdependent.
    	return (((getAttachedSpecifier() & 2) != 0)? true :false);
    }

    //-----------------------------------------------------------
    /**
     * ask parent num.
     */
	public int askParentNumFromSpecifier()  {
		// Bits 2 to 7 hold the parent number; 32 stands for no parent and becomes -1. For example
		// a specifier of 0x85 gives (0x85 >> 2) & 0x3F = 33.
		int parent	=	(getAttachedSpecifier() >> 2) & 0x3F;
		if(parent == 32)	{	parent = -1;	}
		return parent;
	}
	//-----------------------------------------------------------
	/**
	 * ask order.
	 */
	public int askOrderFromSpecifier()  {
	    	// Bits 8 and up hold the order; an arithmetic shift keeps the sign, so a negative
	    	// specifier gives a negative order.
	    	return getAttachedSpecifier() >> 8;
	}
	public void setEditable(boolean editable){
		_parent.setEditable(editable);
	}
	
	public boolean getEditable(){
		return _parent.getEditable();
	}
	
	/**
	 * Editability is forced on only for the duration of setValue and then restored to its former
	 * state.
	 */
	public void setNonValidatedValue(Object value)   {
		boolean editable = getEditable();
		if(!editable)	setEditable(true);
		setValue(value);
		setEditable(editable);
	}
	@Override
	public void setMFKProperty(boolean mfkProperty) {
		_parent.setMFKProperty(mfkProperty);		
	}
	@Override
	public void addMultiFieldKeyPropListener() {
		_parent.addMultiFieldKeyPropListener();
		
	}
	@Override
	public void setVariousFlag(boolean value) {
		_parent.setVariousFlag(value);
		
	}
	@Override
	public Object getLocalizedValue() {
		return _parent.getLocalizedValue(_propName);
	}
}
