package com.solneno.cadpdm.iman;

import com.solneno.util.EnumeratedType;

/**
 * The IManItemType represents an enumerated type of IMan Item Types.
 */
public class IManItemType extends EnumeratedType
{

  public IManItemType(String valueString, int valueInt)
  {
    super(valueString,valueInt);
  }
  
  @Override
  public int compareTo(Object obj) throws ClassCastException
  {
    // Comparing with a non-IManItemType throws ClassCastException.
    return super.compareTo((IManItemType)obj);
  }
  
}//end class
