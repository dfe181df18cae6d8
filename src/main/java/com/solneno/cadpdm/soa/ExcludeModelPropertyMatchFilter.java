/*
 * Takes the OperationCollection it is given and returns a list of its elements whose property
 * value, looked up by CADIdentifier in the supplied map, matches the pattern, leaving out elements
 * that are roots of the operation. The map drives the search, so elements with no map entry are
 * never returned.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectFilter;
import com.solneno.util.StringMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Collects the models whose property value matches a pattern, except roots of the operation
 */
public class ExcludeModelPropertyMatchFilter implements ObjectFilter {

  private AttributeValue _propertyToMatch = null;
  private HashMap _elementPropValMap = null;

  /**
   * Constructor
   * @param propertyToMatch the pattern to match
   * @param elementPropValMap property values by CADIdentifier
   */
  public ExcludeModelPropertyMatchFilter(AttributeValue  propertyToMatch, HashMap elementPropValMap) {

    _propertyToMatch = propertyToMatch;
    _elementPropValMap = elementPropValMap;
  }
  
  /* (non-Javadoc)
   * @see com.solneno.util.ObjectFilter#filter(java.lang.Object)
   */
  @Override
  public Object filter(Object obj) {
    OperationCollection checkOutCollection = (OperationCollection)obj;
    ArrayList excludeModels = new ArrayList();
    Iterator iter = _elementPropValMap.keySet().iterator();
    while (iter.hasNext()) {
	    CADIdentifier cadID = (CADIdentifier)iter.next();
	    OperationElement elem = checkOutCollection.get(cadID);
	    Object value = _elementPropValMap.get(cadID);
	    // Skips map entries whose value is null or whose identifier has no element in this
	    // collection.
	    if(value == null || elem == null) {
	      continue;
	    }

	    // Both the pattern value and the map value are cast to String, so each must hold a String.
	    StringMatch matcher = new StringMatch((String)_propertyToMatch.getValue());
	    boolean matchFound = matcher.match((String)value);
	    if (matchFound && !elem.isRootOfOperation()) {
	        excludeModels.add(elem);  
	    }
	  

    }
    // Never null; an empty list means nothing matched.
    return excludeModels;
  }
}
