/*
 * Presents a Boolean property as True and False radio buttons plus a hidden Various button, all in
 * one button group so only one of them is selected at a time. buildPanel wires the buttons and
 * applies the optional default. getValue reads the selection, and setValue changes it unless the
 * panel is marked Various. Item listeners turn selection changes into "propValueChanged" property
 * events for the listeners passed to addListeners. setVarious shows and selects the Various button
 * once, and a click on True or False hides it again.
 */
package com.solneno.gui;

import com.solneno.util.ObjectUtil;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JBooleanPanel extends JPanel implements JProperty {

	private static final long serialVersionUID = 1L;
	JRadioButton rbTrue = new JRadioButton("True");
	JRadioButton rbFalse = new JRadioButton("False");
	/**
	 * Created in buildPanel and null until then, which setVarious and the mouse listener check
	 * for.
	 */
	JRadioButton _rbVarious = null;
	ButtonGroup _buttonGroup = new ButtonGroup();
	/**
	 * Optional fallback, used at build time and again when setValue receives null or an empty
	 * string.
	 */
	Boolean _defaultValue = null;
	private boolean _isVarious = false;
	/**
	 * Guards setVarious so its extra listeners are added at most once.
	 */
	private boolean _isVariousListenersActive = false;
	
	/**
	 * State codes that BooleanItemListener compares to detect a real change of selection.
	 */
	final int BOOL_PANEL_FALSE_SELECTED = 0;
	final int BOOL_PANEL_TRUE_SELECTED = 1;
	final int BOOL_PANEL_VARIOUS_SELECTED = 2;
	
	public JBooleanPanel(){
		buildPanel();
	}
	
	public JBooleanPanel(Boolean defaultValue){
		if(!ObjectUtil.isEmpty(defaultValue))	_defaultValue = defaultValue.booleanValue();
		buildPanel();
	}
	
	//-----------------------------------------------------------------------//
	private void buildPanel(){
		
		// Various starts selected but hidden, so with no default getValue returns null until True
		// or False is chosen.
		_rbVarious = new JRadioButton(_rb.getString("com.solneno.gui.JProperty.lblVarious"), true);
		_rbVarious.setVisible(false);
		
		setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		_buttonGroup.add(rbTrue);
		_buttonGroup.add(rbFalse);
		_buttonGroup.add(_rbVarious);
		
		add(rbTrue);
		add(rbFalse);
		add(_rbVarious);
		
		rbTrue.addItemListener(new BooleanItemListener());
		rbFalse.addItemListener(new BooleanItemListener());
		
		if(!ObjectUtil.isEmpty(_defaultValue)){
			boolean value = _defaultValue.booleanValue();
			if(value)	rbTrue.setSelected(value);
			else		rbFalse.setSelected(!value);
		}		
	}
	
	//-----------------------------------------------------------------------//
	public Object getDialogComponent(String keyName){
		Object result = null;

		switch(keyName){
			
			case "RADIO_BUTTON_TRUE":
				result = rbTrue;
				break;
			
			case "RADIO_BUTTON_FALSE":
				result = rbFalse;
				break;
			
			case "RADIO_BUTTON_VARIOUS":
				result = _rbVarious;				
		}
		
		return result;
	}
	//-----------------------------------------------------------------------//
	public Object getValue(){		
		Boolean result = null;
		
		// Null means Various is selected; otherwise the result is whether True is selected.
		if(!_rbVarious.isSelected())	result = new Boolean(rbTrue.isSelected());
		
		return result;
	}
	//-----------------------------------------------------------------------//
	public void setValue(Object value){		
		Boolean selected = null;
		// An empty string is treated like null, so it restores the default.
		if((value instanceof String) && ObjectUtil.isEmpty((String) value))	value = null;
		
		// While the Various flag is set every value is ignored; a click on True or False, or
		// setVariousFlag(false), clears the flag.
		if(!_isVarious){
			if(value != null){
				// A String goes through the Boolean(String) constructor, so "true" in any letter
				// case gives true and any other text gives false.
				if(value instanceof Boolean)	selected = (Boolean) value;
				else selected = new Boolean((String) value);			
	
				if(selected)	rbTrue.setSelected(selected);
				else			rbFalse.setSelected(!selected.booleanValue());
			}else{//revert to default
				// With no default, the current selection is left unchanged.
				if(!ObjectUtil.isEmpty(_defaultValue)){					
					if(_defaultValue)	rbTrue.setSelected(_defaultValue);
					else				rbFalse.setSelected(!_defaultValue.booleanValue());
				}
			}
		}
	}
//-----------------------------------------------------------------------//
	    private class BooleanItemListener implements ItemListener{
	    	/**
	    	 * Each listener instance remembers the state seen when it was created, so listeners
	    	 * added later by setVarious start from the state at that moment.
	    	 */
	    	int lastState = (rbTrue.isSelected() ? BOOL_PANEL_TRUE_SELECTED :( rbFalse.isSelected())?BOOL_PANEL_FALSE_SELECTED:BOOL_PANEL_VARIOUS_SELECTED);

			public void itemStateChanged(ItemEvent iEvent){
				int state = (rbTrue.isSelected() ? BOOL_PANEL_TRUE_SELECTED :( rbFalse.isSelected() ? BOOL_PANEL_FALSE_SELECTED:BOOL_PANEL_VARIOUS_SELECTED));

				if(state != lastState){
						// Old and new values are always opposite booleans, so the event is never
						// dropped as unchanged; a move to Various is reported as true to false,
						// whatever was selected before.
						JBooleanPanel.this.firePropertyChange("propValueChanged", !rbTrue.isSelected(),rbTrue.isSelected());
					lastState = (rbTrue.isSelected() ? BOOL_PANEL_TRUE_SELECTED :( rbFalse.isSelected() ? BOOL_PANEL_FALSE_SELECTED:BOOL_PANEL_VARIOUS_SELECTED));
				}
			}
	    }
	    @Override
		public void addListeners(EventListener[] listeners){
	        // Only PropertyChangeListeners are registered; other listener types are skipped.
	        for (int i = 0; i < listeners.length; i++) {
	            if (listeners[i] instanceof PropertyChangeListener) {
	                addPropertyChangeListener((PropertyChangeListener) listeners[i]);
	            }
	        }
	    }

	    public void setVarious()   {
	    	if(!_isVariousListenersActive)	{
	    		if(null != _rbVarious)	{
	    			_rbVarious.setVisible(true);
	    			_rbVarious.setSelected(true);
	    			_isVarious = true;
	    			// Adds listeners on all three buttons so moves to and from Various also fire
	    			// events, plus mouse listeners that end Various mode when True or False is
	    			// clicked.
	    			setVariousListeners();
	    			_isVariousListenersActive = true;

	    		}
	    	}
	    }
		private void setVariousListeners(){
				rbTrue.addItemListener(new BooleanItemListener());
				rbFalse.addItemListener(new BooleanItemListener());
				_rbVarious.addItemListener(new BooleanItemListener());
				rbFalse.addMouseListener(new MouseEventListner());
				rbTrue.addMouseListener(new MouseEventListner());
		}
		//-----------------------------------------------------------------------//
		private class MouseEventListner extends MouseAdapter {
			@Override
			public void mouseClicked(MouseEvent e)	{
				if(_rbVarious != null)	{
					// Hiding Various and clearing the flag lets setValue change the selection
					// again.
					_rbVarious.setVisible(false);
					_isVarious = false;
				}
			}
		}
		/**
		 * Intentionally does nothing for this panel.
		 */
		public void setNonValidatedValue(Object value)   {}
		@Override
		public void setVariousFlag(boolean value) {
			 _isVarious = value;

		}
		@Override
		public Object getLocalizedValue() {
			return getValue();
		}
}
