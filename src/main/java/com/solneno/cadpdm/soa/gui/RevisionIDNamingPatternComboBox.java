package com.solneno.cadpdm.soa.gui;

import com.solneno.util.ObjectUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 *  This class is used to add listener to the NamingPatternComboBox if its text
 *  component is ItemRevisionComboBox. This is to update RevisionId if the
 *  Revision Naming Rule is changed.
 *  
 */
public class RevisionIDNamingPatternComboBox extends NamingPatternComboBox{
	private static final long serialVersionUID = 1L;
	private JComponent _txtComponent = null;

	/**
	 * Set the listener to the Combo Box.
	 */
	public RevisionIDNamingPatternComboBox()
	{
		setComboBoxListener();
	}

	/**
	 * This listens to the action events when selected item in the combo box
	 * is changed by either user interaction or programmatically.
	 */
	ActionListener comboActionListener = new ActionListener()
	{
		// Captures the selection at the moment the listener is built, before any item exists; ""
		// stands for no selection.
		String oldCbValue = getSelectedItem() != null ? getSelectedItem().toString() : "";

		public void actionPerformed(ActionEvent e)
		{
			//Event Command will be of type 'comboBoxChanged' when
			// selected item in the combo box get changed.
			if(e.getActionCommand() == "comboBoxChanged")
			{

				String selectedItem = (String)getSelectedItem();
				// catch the condition if we have combo with some real items
				// and an entry 'various':
				//

				if (selectedItem == null ||
						/**
						 *  Don't do anything if selectedItem is NULL or 
						 *  it is designated as 'Various'.
						 */
						selectedItem.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious"))
				)
					return;

				// Any real selection clears the various state before the checks below.
				_isVarious = false;

				/**
				 * 1. If the selectedItem is EMPTY and the _oldCbValue is VARIOUS,
				 * we don't need to broadcast this (effectively retaining the _oldCbValue).
				 */
				boolean isNewValueEmpty = ObjectUtil.isEmpty(selectedItem) && (_oldCbValue != null 
						&& _oldCbValue.equals(_rb.getString("com.solneno.gui.JProperty.lblVarious")));
			
				/**
				 * 2. If the _oldCbValue is EMPTY and the current selected item is 'various',
				 * we don't need to broadcast this (effectively retaining the _oldCbValue).
				 */
				boolean isOldValueEmpty =  ObjectUtil.isEmpty(_oldCbValue) 
				&& selectedItem.equals( _rb.getString("com.solneno.gui.JProperty.lblVarious"));
				
				/**
				 * In both cases above, if we broadcast the new value
				 * we will end up wiping out the existing _oldCbValue which renders it 
				 * impossible to save the state if it is VARIOUS.
				 */
				
				/**
				 * If either of the above two conditions exist,
				 * don't do anything 
				 */
				if(isNewValueEmpty || isOldValueEmpty)
				{
					return;
				}
				

				// Only a real change from the last broadcast value is propagated; picking the same
				// item again does nothing, unless the various placeholder is shown.
				if (!isNewValueEmpty && !isOldValueEmpty && (!selectedItem.equals(oldCbValue)
						|| _rb.getString("com.solneno.gui.JProperty.lblVarious").equals(_oldCbValue)))
				{
					// Various-listeners are switched off before the broadcast, so the updates
					// below are not treated as various handling.
					_isVariousListenersActive = false;

					// 1.  notify parent and let it handle it and update other objects
					firePropertyChange("comboBoxChanged", _oldCbValue, selectedItem);

					// 2. update NrPatternColumnModel
					_nrPatternModelCol.setSelectedPattern(selectedItem);

					// 3. update the RevisionID
					if (_txtComponent instanceof ItemRevisionComboBox)
					{
						((ItemRevisionComboBox)_txtComponent).updateRevIdOnNamingRulePatternChange();
					}

					// Both the local and the shared previous value are refreshed after the
					// updates, so the next change compares against this selection.
					oldCbValue = (String)getSelectedItem();
					_firstTimeEditingStarted = false;
					_oldCbValue = (String)getSelectedItem();				
					return;
				}

			}
		}
	};

	/**
	 * If the TextComponent is ItemRevisionComboBox, keep the local copy 
	 * so that you can later pass on the RevisionID text to it based on the
	 * selected Naming Rule Pattern
	 * 
	 * @param txtComponent
	 *        ItemRevisionComboBox for one of the selected models
	 * 
	 */
	protected void setTextComponent(JComponent txtComponent)
	{
		// Other component types are ignored, and any earlier ItemRevisionComboBox is kept.
		if (txtComponent instanceof ItemRevisionComboBox)
		{
			_txtComponent = txtComponent;
		}
	}

	/**
	 * Set the Combo Box Listener
	 */
	protected void setComboBoxListener(){
		addActionListener(comboActionListener);
	}
}
