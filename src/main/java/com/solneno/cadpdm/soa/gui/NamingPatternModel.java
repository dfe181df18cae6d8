package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.soa.NamingRulePattern;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOANamingRulePatternManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;

import java.util.ArrayList;

/**
 * Model for storing the naming pattern values for each object
 * 
 */
public class NamingPatternModel {
  
  private String _itemType = null;
  private SOAAttributeName _attribute = null;
  
  /**
   * This field is only written and compared in equals. getSelectedPattern reads the rule pattern
   * instead.
   */
  private String _selectedPattern = null;
  private String _nextValue = "";
  /**
   * Constructor. 
   * 
   * @param itemType
   * @param attribute
   * @param selectedPattern
   */
  public NamingPatternModel(String itemType, SOAAttributeName attribute, String selectedPattern) {    
    this._itemType = itemType;
    this._attribute = attribute;
    this._selectedPattern = selectedPattern;
  }

  /**
   * Gets the itemtype to which this naming pattern belongs to.
   * 
   * @return
   */
  public String getItemType() {    
    return _itemType;
  }
  
  /**
   * Gets the Attribute name to for the naming pattern.
   * 
   * @return The attribute name.
   */
  public SOAAttributeName getAttributeName() {  
    return _attribute;
  }
  
  
  /**
   * Sets the selected naming pattern.
   * @param selectedPattern
   */
  public void setSelectedPattern(String selectedPattern) {
    // The value is stored locally and also pushed to the shared rule pattern, when one exists for
    // this item type and attribute.
    this._selectedPattern = selectedPattern;
    
    NamingRulePattern nrPattern = getNamingRulePattern();
    if (nrPattern != null) {
      nrPattern.setSelectedPattern(_selectedPattern);
    }
  }

  /**
   * Gets the selected pattern value
   * @return the selected naming pattern.
   */
  public String getSelectedPattern() {
    String result = null;
    NamingRulePattern nrPattern = getNamingRulePattern();
    if (nrPattern != null) {
      result = nrPattern.getSelectedPattern();
    }      
    return result;
  }
  
  /**
   * The Next value of the selected naming pattern.
   * @param value the next value of the name pattern.
   */
  public void setNextValue(String value) {
    this._nextValue =  value;
  }

  /**
   * Gets the next value of the selected pattern.
   * @return  next value of the pattern.
   */
  public String getNextValue() {
      return _nextValue;
  }
  
  
  /**
   * Gets the preferred naming pattern. Null if no preferred_rule is established.
   * 
   * @return preferred naming pattern.
   */
  public String getPreferredPattern() {
    String result = null;      
    NamingRulePattern nrPattern = getNamingRulePattern();
    if (nrPattern != null) {
      result = nrPattern.getPreferredPattern();
    }      
    return result;
  }
  
  /**
   * Gets the naming patterns configured.
   * 
   * @return List of naming patterns.
   */
  public ArrayList<String> getPatternsList() {
    // Get the array of patterns
    ArrayList<String> patternList = new ArrayList<String>();
    String[] pattern = getNamingPatterns();
    if (pattern != null) {
      for(int i=0; i< pattern.length; i++) {
        patternList.add(pattern[i]);
      }
    }
    return patternList;
  }
  
  public String[] getNamingPatterns() {
    String[] result = null;
      // Get the patterns using the pattern manager.
    NamingRulePattern nrPattern = getNamingRulePattern();
    if (nrPattern != null) {
      result = nrPattern.getPatterns();
    }
    return result;
  }
  
  public NamingRulePattern getNamingRulePattern() {
    SOANamingRulePatternManager nrpm =
      SOAServiceManagerHolder.get().getNamingRulePatternManager();
    // The rule pattern is looked up anew on each call, so changes made in the manager are seen
    // right away.
    return nrpm.getNamingRulePattern(_itemType, _attribute);
  }
  
  public boolean equals(Object object) {
    boolean result = false; 
      if (this == object) {
        result = true;
      } else if (object != null && getClass() == object.getClass()){
        NamingPatternModel namingPatternModel = (NamingPatternModel) object;
        // Compares each local field with the other model's field. Null fields are allowed.
        if (equalValues(_itemType, namingPatternModel._itemType) &&
            equalValues(_attribute, namingPatternModel._attribute) &&
            equalValues(_selectedPattern, namingPatternModel._selectedPattern) &&
            equalValues(_nextValue, namingPatternModel._nextValue)){
          result = true;
        }
      }
    return result;
  }

  public int hashCode() {
    int result = 17;
    result = 31 * result + (_itemType == null ? 0 : _itemType.hashCode());
    result = 31 * result + (_selectedPattern == null ? 0 : _selectedPattern.hashCode());
    result = 31 * result + (_nextValue == null ? 0 : _nextValue.hashCode());
    return result;
  }

  private static boolean equalValues(Object a, Object b) {
    return (a == null) ? (b == null) : a.equals(b);
  }
  
}
