/*
 * Describes one relation type: its code, display name, allowed child CAD types as a
 * colon-separated string, and whether the relation and its BOM entry are required. The constructor
 * without a BOM argument leaves that requirement UNKNOWN. isChildTypeAllowed tests a CAD type
 * against the allowed list.
 */
package com.solneno.cadpdm;

import com.solneno.util.ThreeState;

class GRMRelationInfo
{
      String _allowedChildCadTypes = null;
      String _displayName = null;
      boolean _isRequired = false;
      /**
       * Stays UNKNOWN only when built with the four-argument constructor, which does not set it.
       */
      ThreeState _isRequiredInBOM = ThreeState.UNKNOWN;
      int _relationCode = -1;
      
     GRMRelationInfo(int relCode, String displayName, String allowedCADTypes, boolean isRequired, boolean  isRequiredInBOM)
      {
         _relationCode = relCode;
         _displayName = displayName;
         _allowedChildCadTypes = allowedCADTypes;
      	 _isRequired = isRequired;
      	 // A boolean can only give TRUE or FALSE, so UNKNOWN comes only from the other
      	 // constructors.
      	 _isRequiredInBOM = isRequiredInBOM? ThreeState.TRUE : ThreeState.FALSE;
     }
     GRMRelationInfo(int relCode, String displayName, String allowedCADTypes, boolean isRequired, ThreeState isRequiredInBOM)
      {
         _relationCode = relCode;
         _displayName = displayName;
         _allowedChildCadTypes = allowedCADTypes;
      	 _isRequired = isRequired;
      	 _isRequiredInBOM = isRequiredInBOM;
      }
      GRMRelationInfo(int relCode, String displayName, String allowedCADTypes, boolean isRequired)
      {
         _relationCode = relCode;
         _displayName = displayName;
         _allowedChildCadTypes = allowedCADTypes;
      	 _isRequired = isRequired;
     }
      public String getDisplayName() 
      {
      	return _displayName;
      }
      public String getAllowedChildCADTypes() 
      {
      	return _allowedChildCadTypes;
      }
      public int getRelationCode() 
      {
      	return _relationCode;
      }
      public boolean isRequiredRel()
      {
      	return _isRequired;
      }
      public ThreeState isRequiredInBOM()
      {
      	return _isRequiredInBOM;
      }
      public boolean isChildTypeAllowed(String cadType)
      {
      	boolean result = false;
      	// A null or empty list allows no child type.
      	if(_allowedChildCadTypes == null || _allowedChildCadTypes.isEmpty()) 
      	{
      		return result;//In the case there is no child type, we'll never be here anyways but as a security check, return false in result
      	}
      	// Limit 0 drops trailing empty parts. Example: "PART:ASM" with "asm" matches the second
      	// part without regard to case and returns true.
      	String[] allowedCADTypes = _allowedChildCadTypes.split(":", 0);
      	for(int ii = 0; ii < allowedCADTypes.length; ii++) 
      	{
      		if(allowedCADTypes[ii].equalsIgnoreCase(cadType)) 
      		{
      			result = true;
      			break;
      		}
      	}
      	return result;
      }
 }
