package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.JProperty;
import com.solneno.gui.MultiFieldKeyProperty;
import com.solneno.util.AttributeType;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel contains a JTextField with a Button.
 *
 */
public class JNamingPatternPanel extends JPanel implements JProperty, 
	MultiFieldKeyProperty, PropertyChangeListener{

  private static final long serialVersionUID = 1L;
  private JComponent _textComponent = null;
  /**
   * This instance is always replaced in initializeComboBoxForProperty before it is added, so its
   * model is never shown.
   */
  private NamingPatternComboBox _comboBox = new NamingPatternComboBox(new DefaultComboBoxModel<String>());
  private NamingPatternModels _nrPatternModelCol = null;
  private AttributeType _attributeType = AttributeType.ITEM_ID;
  private JButton _btnAssign = null;
  private boolean _mfkProperty = false;
  
  private String _oldValue = null;

  private static final String LABEL_ASSIGN = 
    "com.solneno.cadpdm.soa.gui.JNamingPatternPanel.lblAssign";

  /**
   * The Constructor.
   *
   */
  public JNamingPatternPanel(JComponent comp, 
      AttributeType attributeType){
    this(comp,null,attributeType);
  }
  
  /**
   * The Constructor.
   *
   */
  public JNamingPatternPanel(JComponent comp,
      NamingPatternModel nrPatternModel, 
      AttributeType attributeType){
    
    _textComponent = comp;
    _attributeType = attributeType;
    // The collection is built even when the model is null, so _nrPatternModelCol is never null
    // after construction.
    _nrPatternModelCol = new NamingPatternModels(nrPatternModel);
    buildPanel();
  }

  /**
   * Creates the panel and adds various components to it.
   *
   */
  private void buildPanel(){
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0,0,0,1);
    
    //Add JTExtField Component
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    // The panel listens to the text component so that edits made there reach propertyChange and
    // move the pattern models forward.
    _textComponent.addPropertyChangeListener(this);    
    add(_textComponent, gbc);
    
    //Add Patterns panel
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0.0; 
    gbc.weighty = 0.0;
    add(getNamingPatternsPanel(), gbc);
  }

  /**
   * Returns the naming patterns panel that is added to this panel.
   *
   * @return 
   */
  private JPanel getNamingPatternsPanel(){
    ServiceManager sm = 
      ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    
    JPanel namingPatternPanel = new JPanel();
    
    namingPatternPanel.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.insets = new Insets(0,0,0,0);
    
    //Add Combo Box Component
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1; 
    gbc.weighty = 1;
    // The combo box must be created before it is added, and before setComboBoxModel uses it,
    // because the subclass choice depends on _attributeType.
    initializeComboBoxForProperty();
    namingPatternPanel.add(_comboBox, gbc);
    
    //Add Assign button
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL; 
    gbc.weightx = 1; 
    gbc.weighty = 1;
    _btnAssign = new JButton( rb.getString(LABEL_ASSIGN) );
    _btnAssign.addActionListener(assingButtonListener);
    _btnAssign.setMargin(new Insets(0, 2, 0, 2));
    // The Assign button is added to the panel only for descriptor and multi-field-key attributes,
    // although showPatternsPanel still toggles its visibility.
    if(_attributeType == AttributeType.DESCRIPTOR_PROP 
        || _attributeType == AttributeType.MULTIFIELDKEY_ID ){
    	namingPatternPanel.add(_btnAssign,gbc);
    }
    
    // This must run after _btnAssign is assigned, because showPatternsPanel calls setVisible on
    // it.
    setComboBoxModel();

    return namingPatternPanel;
  }
  
  /**
   * Sets the MFK property.
   * 
   * @param mfkProperty indicates whether tis panel is for a MFK property.
   */
  @Override
	public void setMFKProperty(boolean mfkProperty){
    _mfkProperty = mfkProperty;
    ((MultiFieldKeyProperty)_textComponent).setMFKProperty(mfkProperty);
  }

  /**
   * Returns the value of the textField.
   * 
   * @return the value of the textField.
   */
  @Override
	public Object getValue(){
    String value = "";
    if( _textComponent instanceof JProperty ){
      JProperty propComponent = 
        (JProperty)_textComponent;
      
      if(propComponent.getValue() != null){
        value = propComponent.getValue().toString();
      }
    }
    else if(_textComponent instanceof JTextField){
      value = ((JTextField)_textComponent).getText().toString();
    }
    return value;
  }

  /**
   * Sets the value of the text field to the supplied value.
   * 
   * @value New value to be set.
   */
  @Override
	public void setValue(Object value) {
	  if(value != null){
	    if( _textComponent instanceof JProperty ){
        JProperty txtComponent = 
          (JProperty)_textComponent;
        txtComponent.setValue(value.toString());
      }
      else if(_textComponent instanceof JTextField){
        ((JTextField)_textComponent).setText(value.toString());
      }
      // _oldValue is the baseline against which later change events and Assign results are
      // compared. A null value leaves it unchanged.
      _oldValue = value.toString();
	  }
  }

  /**
   * Adds the property change listeners to this panel.
   * @param listeners - An array of <classname>Listener obtained from the user.
   */
  @Override
	public void addListeners(EventListener[] listeners){
    for (int i=0;i<listeners.length;i++) {
      if (listeners[i] instanceof PropertyChangeListener)
        addPropertyChangeListener((PropertyChangeListener)listeners[i]);
     }
    addMultiFieldKeyPropListener();
  }

  /**
   * Adds Multifield key property listener to the 
   * components which need to be registered 
   * as a result of a MFK property. 
   * 
   */
  @Override
	public void addMultiFieldKeyPropListener() {
    ((MultiFieldKeyProperty)_textComponent).addMultiFieldKeyPropListener();
  }
  
  /**
   * Called when any element of this panel fires a property change event 
   * such as combo box or text field.
   */
  @Override
	public void propertyChange(PropertyChangeEvent evt){
    Object newValue = evt.getNewValue();
    
    //Filter out valid changes.
    boolean isValueChanged = !ObjectUtil.isEmpty(newValue) 
        && !newValue.toString().equalsIgnoreCase(_oldValue);
    
    //Filter out required events.
    String eventPropName = evt.getPropertyName();
    
    boolean propValueChanged = 
      eventPropName.equalsIgnoreCase("propValueChanged")
      || eventPropName.equalsIgnoreCase("mfkPropValueChanged");
    
    // Only real value changes move the naming models forward and are passed on to this panel's
    // listeners, keeping the original property name.
    if( propValueChanged && isValueChanged && _nrPatternModelCol!=null){ 
      _nrPatternModelCol.setNextValueForNamingPatternModel(newValue.toString());
      firePropertyChange(evt.getPropertyName(), evt.getOldValue(), newValue);
    }
    else if( eventPropName.equalsIgnoreCase("comboBoxChanged")){ 
      // This assumes a non-null new value for combo events. Otherwise toString throws.
      _nrPatternModelCol.setSelectedPattern(newValue.toString());
    }
  }

  /**
   * sets this property to a state where the property value of 
   * the PDMs is not same or is not known.
   * This state can be "Various" or "" or something similar. 
   */
  @Override
	public void setVarious(){
    ((JProperty)_textComponent).setVarious();
  }
  
  /**
   * This method is Template method & does not act upon.
   * It is provided for legitimate extension by way of overriding.
   */
  @Override
	public void setNonValidatedValue(Object value){
  }

  /**
   * Returns the selected pattern from remote locale pattern combo.
   *  
   * @return
   */
  public String getSelectedPattern(){
  	String result = "";
  	Object value = _comboBox.getSelectedItem();
  	if (value!= null){
  		// The cast assumes the combo model holds Strings, which setComboBoxModel guarantees.
  		result = (String)value;
    }
  	return result;
  }
  
  /**
   * Adds new NamingPatternModel to the JNamingPatternPanel.
   * 
   * @param nrPatternModel
   */
  public void addNamingPatternModel(NamingPatternModel nrPatternModel, 
  		boolean clearPatternModel){
    if(clearPatternModel){
    	// The collection is cleared before the new model is added, and the Various state is reset
    	// so the next selection shows normally.
    	_nrPatternModelCol.clear(nrPatternModel);
    	_comboBox.setNonVariousState();
    }
    
    _nrPatternModelCol.addNamingPatternModel(nrPatternModel);

    setComboBoxModel();
  }
  
  /**
   * Setting combobox
   */
  private void setComboBoxModel(){
  	ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    ComboBoxModel<String> patternComboBoxModel = new DefaultComboBoxModel<>();
    
    //Set the default not to show the pattern values.
    showPatternsPanel(false);
    
    String[] patterns = null;
    if(_nrPatternModelCol != null){
    	String selectedPattern = _nrPatternModelCol.getSelectedPattern();
      if(_attributeType == AttributeType.ITEM_REVISION_ID){
        // Revision IDs offer only the patterns that all models share. Other attributes offer every
        // pattern.
        patterns = _nrPatternModelCol.getCommonNamingPatterns();
      }
      else{
      	patterns = _nrPatternModelCol.getNamingPatterns();
      }
      
      String preferredPattern = _nrPatternModelCol.getPreferredPattern();
      
      if(!ObjectUtil.isEmpty(patterns)){
      	patternComboBoxModel =
      		new DefaultComboBoxModel<>(patterns);

      	// The preferred pattern is chosen in this order: the model's preference, then the current
      	// selection, then the first pattern.
      	if( ObjectUtil.isEmpty(preferredPattern) ){
      		if ( !ObjectUtil.isEmpty(selectedPattern) ){
      		  preferredPattern = selectedPattern;
      		}
      		else{
      			preferredPattern = patterns[0];
            }
          }
      	if( !ObjectUtil.isEmpty(preferredPattern)  
      	    && preferredPattern.equalsIgnoreCase(rb.getString("com.solneno.gui.JProperty.lblVarious")))
      	{
      		_comboBox.setVarious();
      	}
      	else{
      		patternComboBoxModel.setSelectedItem(preferredPattern);
      	}
      	// This runs in both branches, so the Various label is also selected in the model after
      	// setVarious.
      	patternComboBoxModel.setSelectedItem(preferredPattern);
      	showPatternsPanel(true);
      }
    }
    _comboBox.setPatternComboModel(patternComboBoxModel);
    _comboBox.setNamingPatternModel(_nrPatternModelCol);
  }
  
  /**
   * Sets the visibilty of the Paatern Panel.
   * 
   * @param canShowPatternPanel
   */
  private void showPatternsPanel(boolean canShowPatternPanel){
    // The pattern controls are hidden unless at least one pattern exists.
    _comboBox.setVisible(canShowPatternPanel);
    _btnAssign.setVisible(canShowPatternPanel);
  }
  
  /**
   * Gets all namingPatternModel collections for details
   * 
   * @return NamingPatternModels
   */
  public NamingPatternModels getNamingPatternModels(){
  	return _nrPatternModelCol;
  }
  
  /**
   * Listener for clicking on "Assign" button.
   *
   * This assigns the selected pattern value to
   * specific component
   *
   */
  ActionListener assingButtonListener = new ActionListener(){
    public void actionPerformed(java.awt.event.ActionEvent e) {
      if(_nrPatternModelCol == null){
        return;
      }
     
			String selectedPattern =getSelectedPattern();
			if(selectedPattern.equalsIgnoreCase(_rb.getString("com.solneno.gui.JProperty.lblVarious"))){
				return;
			}
			
			String[] newValues = null;
			String newValue = null;
			newValues = _nrPatternModelCol.getNextValues(selectedPattern);

			// When all the next values agree, that single value is assigned. When they differ, the
			// Various label is shown instead.
			if( StringUtil.hasAllValuesSame(newValues) ){
				newValue = newValues[0];
			}
			else{
				newValue = _rb.getString("com.solneno.gui.JProperty.lblVarious");
			}
			if( (newValue != null) && 
			    newValue.equalsIgnoreCase(_rb.getString("com.solneno.gui.JProperty.lblVarious"))){

			  setVarious();
			}
			
			// The event name follows the MFK flag, so multi-field-key listeners can tell their
			// changes apart from ordinary ones.
			if(newValue!= null && !newValue.equals(_oldValue)){
			  if(_mfkProperty){
			    firePropertyChange("mfkPropValueChanged", _oldValue, newValue);
			  }
			  else{
			    firePropertyChange("propValueChanged", _oldValue, newValue);
        }
        // Updating the baseline stops a second Assign press with the same result from firing
        // again.
        _oldValue = newValue;
      }
		}
  };
  
  
  
  /**
   * Sets the Variouse Flag.
   */
  @Override
	public void setVariousFlag(boolean value){
    if(_textComponent instanceof JProperty){
      ((JProperty)_textComponent).setVariousFlag(value);
    }
  }

  /**
   * Returns the Localized String representation of the property value.
   * 
   * @return the Localized String representation of the property value.
   */
  @Override
	public Object getLocalizedValue(){
    // No separate localized form is kept, so this returns the same text as getValue.
    return getValue();
  }
  
  /**
   * If Attribute is itemRevID, create RevisionIDNamingPatternComboBox 
   * Else create NamingPatternComboBox  
   */
  private void initializeComboBoxForProperty(){
	  if(_attributeType == AttributeType.ITEM_REVISION_ID){
		  _comboBox = new RevisionIDNamingPatternComboBox();
		  _comboBox.setTextComponent(_textComponent);
	  } 
	  else
		  _comboBox = new NamingPatternComboBox();
  }
  
  /**
   * Enables/disable the components in the panel.
   * @param enabled
   */
  @Override
	public void setEnabled(boolean enabled){
    _textComponent.setEnabled(enabled);
    _comboBox.setEnabled(enabled);
    _btnAssign.setEnabled(enabled);
  }
}
