package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.LOVValue;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * 
 * This class is used for assisting ItemType Combo Box
 * 
 */
public class ItemTypeComboBox extends JComboBox {

  private static final long serialVersionUID = 1L;
  private boolean _editable = false;
  
  private static final String LABEL_DEFAULT = 
    "com.solneno.cadpdm.soa.gui.SOAPropertiesPanel.lblDefault";
  /**
   * The label is read once, when the class loads, so a service manager has to be available before
   * the first use of this class.
   */
  private static final String DEFAULT = ServiceManagerHolder.get()
  	.getResourceBundle().getString(LABEL_DEFAULT);


  public ItemTypeComboBox(){
	  
    // The renderer and listener are attached here, so a subclass that overrides buildComponent
    // replaces that wiring.
    buildComponent();
  }


  public void buildComponent(){
    setEditable(_editable);
    setRenderer( new ComboBoxRenderer());
    addActionListener(comboListener);
  }
  
  
  /**
   * This method is used to get the ItemType
   * @return
   */
  public String getItemType(){
    // With no selection the result is an empty string rather than null, so callers can compare it
    // without a null check.
    String result = "";
    Object value = getSelectedItem();
    if (value!= null){
	  
      if (value instanceof LOVValue){
    		  
        LOVValue itemTypeLOVValue = (LOVValue)value;
        // This returns the stored item type, not the text shown, so it matches what was passed to
        // getLOVValues.
        result = itemTypeLOVValue.getActualValue(false).toString();
      }
      else{
        result = value.toString();
      }
    }
    
	  return result;
  }
  
  
  /**
   * This method is used to get the Localized ItemType
   * @return
   */
  public String getLocalizedItemType(){
    String result = "";
    Object value = getSelectedItem();
    if (value!= null){
      if (value instanceof LOVValue){
        LOVValue itemTypeLOVValue = (LOVValue)value;
        result = itemTypeLOVValue.getDisplayValue(false).toString();
      }
      else{
        result = value.toString();
      }
    }
	  return result;
  }
  
  
  /**
   * This method converts the ItemTypes into Corresponding LOV values
   * @return LOVValue
   */
  private LOVValue[] getLOVValues(String[] itemTypes){
    String[] displayItemTypes = SOAServiceManagerHolder.get().getSOATypeManager()
        .getDisplableValuesItemTypes(itemTypes);
    
    // Each entry pairs an item type with the display value at the same index, so the display array
    // must be at least as long as the input.
    LOVValue[] _itemtypeLOVValues = new LOVValue[itemTypes.length];
    
    for (int i = 0 ; i < itemTypes.length; i++){
      _itemtypeLOVValues[i] = new LOVValue(itemTypes[i],
          displayItemTypes[i],"","",null,true);
    }
    return _itemtypeLOVValues;
  }
  
  
  /**
   * This method is used to set the ItemType
   * @param itemType
   */
  public void setItemType(String itemType){
    LOVValue itemTypeLOVValue = null;
    // A null or empty type clears the selection, since null is passed on to setSelectedItem.
    if (!ObjectUtil.isEmpty(itemType)){
      LOVValue[] lovValues = getLOVValues(new String[]{itemType});
      itemTypeLOVValue= lovValues[0];
    }
    super.setSelectedItem(itemTypeLOVValue);
  }
  
  /**
   * This method is used to set the ItemType
   * @param pdmType
   */
  public void setItemType(PDMType pdmType){
    try {
      String[] itemTypes = SOAServiceManagerHolder.get().getSOATypeMap().getValidItemTypes(pdmType);
      LOVValue[] itemtypeLOVValues = getLOVValues(itemTypes);
      setModel(new DefaultComboBoxModel<LOVValue>(itemtypeLOVValues));
      // Index 0 is selected only when the valid list has rows, because an empty model has no index 0.
      if (itemtypeLOVValues.length > 0) {
        setSelectedIndex(0);
      }
    } catch (CADPDMException e) {
      LogHolder.log(Log.DEBUG,"Error populating ItemType field");
    }
  }
  
  /**
   * This method is used to set the ItemType
   * @param elems
   */
  public void setItemType(OperationElement[] elems){
	  SOAServiceManager ssm = SOAServiceManagerHolder.get();
	  try {
		  // elems must hold at least one element, because the first element seeds the common
		  // default.
		  String sameItemType = SOAItemHelper.getItemTypeString(elems[0]);
		  String[] sameItemTypes = new String[0];
		  
		  for (int i = 0; i < elems.length; i++) {
				  
			  // get list of valid itemTypes for elems[i]
			  String[] itemTypes = ssm.getSOATypeMap().getValidItemTypes(elems[i]);
			  
			  // get default itemtype for this element
			  String defaultItemType = SOAItemHelper.getItemTypeString(elems[i]);
			  // Once two elements disagree, the common default becomes the DEFAULT label, which
			  // the listener never reports as a change.
			  sameItemType = ObjectUtil.getCommonValue(sameItemType, defaultItemType, DEFAULT);
			  
			  // get the list of common itemtypes of this elem and previous elems
			  sameItemTypes = ObjectUtil.getCommonListValues(sameItemTypes, itemTypes, sameItemType);
			}
		  
		  LOVValue[] itemtypeLOVValues = getLOVValues(sameItemTypes);
		  // The default is built as a new LOVValue, so selecting it works only if LOVValue
		  // equality matches the entries in the model.
		  LOVValue defaultItemLOVValue = getLOVValues(new String[]{sameItemType})[0];

		  setModel(new DefaultComboBoxModel<LOVValue>(itemtypeLOVValues));
		  setSelectedItem(defaultItemLOVValue);
	  
	  } catch (CADPDMException e) {
		  LogHolder.debug(e);
	  }
  }
  
  
  ActionListener comboListener = new ActionListener(){
	  
	  // This is read while the field is being initialised, before buildComponent runs, so it
	  // starts from the empty selection.
	  String oldItemType = getItemType();
    public void actionPerformed(ActionEvent e) {
      ItemTypeComboBox cb = (ItemTypeComboBox)e.getSource();
      String newItemType = cb.getItemType();
      
      // Empty values, the DEFAULT label and unchanged values do not fire an event. The previous
      // value is still updated below in every case.
      if (!ObjectUtil.isEmpty(newItemType) && 
    		  !newItemType.equals(DEFAULT) && 
    		  !newItemType.equals(oldItemType) ){
    	  
        firePropertyChange("propValueChanged", oldItemType, newItemType);
      }
      
      oldItemType = cb.getItemType();
    }
  };
  
  /**
   * Displays tooltip for combo box items.
   *
   */
  class ComboBoxRenderer extends BasicComboBoxRenderer {

    private static final long serialVersionUID = 1L;

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,boolean cellHasFocus){
      super.getListCellRendererComponent( list, value, index,isSelected, cellHasFocus);
      String tooltipText = "";
      if (value!=null){
        Object actualValue = ((LOVValue)value).getActualValue(false);
        // value cannot be null inside this branch, so the check inside it always yields the actual
        // value. Any item that is not an LOVValue throws ClassCastException.
        tooltipText = (value == null) ? "" : actualValue.toString();
      }
      setToolTipText(tooltipText);
      
      return this;
    }
  }
  
}
