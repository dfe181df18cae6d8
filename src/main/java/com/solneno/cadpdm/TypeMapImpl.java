package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of the <code>TypeMap</code> and
 * <code>MutableTypeMap</code> interfaces.
 */
public class TypeMapImpl implements TypeMap, MutableTypeMap
{
   /**
    * The magic token used to indicate that a PDM document type
    * is actually a direct model type.
    */
   private static final String _IS_DIRECT_MODEL = "DirectModel";

   /**
    * The map of PDMType to CADType objects.
    */
   private Map _cadTypes = new HashMap();

   /**
    * The map of CADType to PDMType objects.
    */
   private Map _pdmTypes = new HashMap();

   /**
    * An array of all the CAD types.
    */
   private CADType[] _cadTypesArray = null;

   /**
    * An array of strings for all the CAD types.
    */
   private String[] _cadStringsArray = null;

   /**
    * An array of all the PDM types.
    */
   private PDMType[] _pdmTypesArray = null;

   /**
    * An array of strings for all the PDM types.
    */
   private String[] _pdmStringsArray = null;

   /**
    * {@inheritDoc}
    */
   public CADType cadType(PDMType pdmType) throws ConfigurationException
   {
      // Returns null, not an exception, when the PDM type is not in the map.
      return (CADType) _cadTypes.get(pdmType);
   }

   /**
    * {@inheritDoc}
    */
   public boolean hasCADType(PDMType pdmType) throws ConfigurationException
   {
      return _cadTypes.containsKey(pdmType);
   }

   /**
    * {@inheritDoc}
    */
   public boolean hasPDMType(CADType cadType) throws ConfigurationException
   {
      return _pdmTypes.containsKey(cadType);
   }

   /**
    * {@inheritDoc}
    */
   public PDMType pdmType(CADType cadType) throws ConfigurationException
   {
      // Returns null, not an exception, when the CAD type is not in the map.
      return (PDMType) _pdmTypes.get(cadType);
   }

   /**
    * {@inheritDoc}
    */
   public boolean hasRelationType(CADType cadType) throws ConfigurationException
   {
      throw new ProgrammerException("Not implemented");
   }

   /**
    * {@inheritDoc}
    */
   public boolean hasRelationType(CADType cadType1, CADType cadType2) 
      throws ConfigurationException
   {
      throw new ProgrammerException("Not implemented");
   }

   /**
    * {@inheritDoc}
    */
   public PDMType relationType(CADType cadType1, CADType cadType2) 
      throws ConfigurationException
   {
      throw new ProgrammerException("Not implemented");
   }

   /**
    * {@inheritDoc}
    */
   public CADType[] toCADTypeArray()
   {
      // The array is built once and cached until setEntityMap clears it; callers get the shared
      // cached array, so writing into it changes what later callers see.
      if (_cadTypesArray == null)
      {
         Set keys = _pdmTypes.keySet();
         // CAD types come from the keys of _pdmTypes, so each CAD type appears once even if
         // several map to the same PDM type.
         _cadTypesArray = (CADType[]) keys.toArray(new CADType[keys.size()]);
      }
      return _cadTypesArray;
   }

   /**
    * {@inheritDoc}
    */
   public CADType[] toNonNativeCADTypeArray()
   {
      // An empty array, not null, is returned when every CAD type is native.
      CADType[] nonNativeCADTypesArray = new CADType[0];
      List nonNativeCADTypes = new ArrayList();
      CADType[] cadTypes = toCADTypeArray();
      for (int i = 0; i < cadTypes.length; i++)
      {
         if (!cadTypes[i].isNativeCAD())
         {
            nonNativeCADTypes.add(cadTypes[i]);
         }
      }

      if (!ObjectUtil.isEmpty(nonNativeCADTypes))
      {
         nonNativeCADTypesArray = (CADType[])nonNativeCADTypes.toArray(
            new CADType[nonNativeCADTypes.size()]);
      }

      return nonNativeCADTypesArray;
   }

   /**
    * {@inheritDoc}
    */
   public String[] toCADStringArray()
   {
      // Cached alongside the CAD type array and cleared together with it in setEntityMap.
      if (_cadStringsArray == null)
      {
         CADType[] types = toCADTypeArray();
         int n = types.length;
         _cadStringsArray = new String[n];
         for (int i = 0; i < n; i++)
         {
            _cadStringsArray[i] = types[i].getString();
         }
      }
      return _cadStringsArray;
   }

   /**
    * {@inheritDoc}
    */
   public PDMType[] toPDMTypeArray()
   {
      if (_pdmTypesArray == null)
      {
         // PDM types come from the keys of _cadTypes; if two CAD types share a PDM type, only the
         // last CAD type written is kept for it.
         Set keys = _cadTypes.keySet();
         _pdmTypesArray = (PDMType[]) keys.toArray(new PDMType[keys.size()]);
      }
      return _pdmTypesArray;
   }

   /**
    * {@inheritDoc}
    */
   public String[] toPDMStringArray()
   {
      if (_pdmStringsArray == null)
      {
         PDMType[] types = toPDMTypeArray();
         int n = types.length;
         _pdmStringsArray = new String[n];
         for (int i = 0; i < n; i++)
         {
            _pdmStringsArray[i] = types[i].getString();
         }
      }
      return _pdmStringsArray;
   }

   /**
    * @see com.solneno.cadpdm.TypeMap#toNativePDMStringArray()
    */
   public String[] toNativePDMStringArray()
   {
      String[] result = StringUtil.EMPTY_STRING_ARRAY;
      // get the string array of the native entries
      // that could be in root of the document -i.e. drawing, model.
      List nativeTypes = new ArrayList();
      PDMType[] types = toPDMTypeArray();
      for (int i = 0, n = types.length; i < n; i++)
      {
         if (types[i].isForNativeCAD())
         {
            nativeTypes.add(types[i].getString());
         }
      }
      if (!ObjectUtil.isEmpty(nativeTypes))
      {
         result = (String[])nativeTypes.toArray(new String[nativeTypes.size()]);
      }
      return result;
   }

   /**
    * @see com.solneno.cadpdm.TypeMap#toNativePDMTypeExcludeDicStringArray()
    */
   public String[] toNativePDMTypeExcludeDicStringArray()
   {
      String[] result = StringUtil.EMPTY_STRING_ARRAY;
      // get the string array of the native entries
      // that could be in root of the document -i.e. drawing, model.
      List nativeTypes = new ArrayList();
      String typeString;
      PDMType[] types = toPDMTypeArray();
      for (int i = 0, n = types.length; i < n; i++)
      {
         if (types[i].isForNativeCAD())
         {
            typeString = types[i].getString();
            // Any native type spelled "DirectModel" in any case is left out.
            if (!typeString.equalsIgnoreCase(_IS_DIRECT_MODEL))
            {
               nativeTypes.add(types[i].getString());
            }
         }
      }
      if (!ObjectUtil.isEmpty(nativeTypes))
      {
         result = (String[])nativeTypes.toArray(new String[nativeTypes.size()]);
      }
      return result;
   }

   /**
    * @see com.solneno.cadpdm.TypeMap#toForeignPDMStringArray()
    */
   public String[] toForeignPDMStringArray()
   {
      String[] result = StringUtil.EMPTY_STRING_ARRAY;
      // get the string array of the foreign entries
      // that could be in root of the document -i.e. drawing, model.
      List foreignTypes = new ArrayList();
      PDMType[] types = toPDMTypeArray();
      for (int i = 0, n = types.length; i < n; i++)
      {
         if (!types[i].isForNativeCAD())
         {
            foreignTypes.add(types[i].getString());
         }
      }
      if (!ObjectUtil.isEmpty(foreignTypes))
      {
         result = (String[])foreignTypes.toArray(new String[foreignTypes.size()]);
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   public void validate() throws ConfigurationException
   {
      // The validation flag is read but no check is made, so this never throws.
      if (ServiceManagerHolder.get().getConfig().getMapValidate())
      {
      }
   }

   /**
    * Adds the foreign dataset types from the preferences to the type map.
    */
   public void loadForeignTypeMap()
   {
      ServiceManager sm = ServiceManagerHolder.get();
      PreferenceManager prefManager = sm.getPreferenceManager();
      String[] datasetTypes = prefManager.getForeignDatasetTypes();
      if (datasetTypes != null)
      {
         String sCadType;
         for(int ii = 0; ii < datasetTypes.length; ii++)
         {
            sCadType = datasetTypes[ii];
      
            // The CAD name is lower-cased in SWIM and upper-cased otherwise, while the PDM name
            // keeps the spelling from the preferences.
            if (sm.isSwim())
            {
               sCadType = sCadType.toLowerCase();
            }
            else
            {
               sCadType = sCadType.toUpperCase();
            }
                        
            CADType cadType = TypeFactory.getFactory().getCADType(sCadType);
            cadType.setIsNativeCAD(false);
      
            PDMType pdmType = 
               TypeFactory.getFactory().getPDMType(datasetTypes[ii]);
      
            // mark it as Foreign
            pdmType.setIsForNativeCAD(false);
      
            try
            {
               MutableTypeMap map = 
                  (MutableTypeMap)ServiceManagerHolder.get().getTypeMap();
               // The entry is written through the map held by the service manager, which may be a
               // different instance from this one.
               map.setEntityMap(cadType, pdmType);
            }
            catch (ProgrammerException e)
            {
               LogHolder.debug(e);
            }
            catch (CADPDMException e)
            {
               LogHolder.debug(e);
            }
         }
      }
   }
   
   /**
 * @see com.solneno.cadpdm.TypeMap#getForeignPDMTypes()
 */
public PDMType[] getForeignPDMTypes()
{
   PDMType[] result = new PDMType[0];

   // get the array of the foreign entries
   // that could be in root of the document -i.e. drawing, model.
   List foreignTypes = new ArrayList();
   PDMType[] types = toPDMTypeArray();
   for (PDMType typ : types)
   {
      // if it is not a native cad it is foreign type
      if (!typ.isForNativeCAD())
      {
         foreignTypes.add(typ);
      }
   }

   // toArray with the zero-length array allocates a correctly sized result, so an empty list gives
   // an empty array.
   result = (PDMType[]) foreignTypes.toArray(result);

   return result;
}

/**
 * @see com.solneno.cadpdm.TypeMap#getNativePDMTypes()
 */
public PDMType[] getNativePDMTypes()
{
   PDMType[] result = new PDMType[0];

   // get the array of the native entries
   // that could be in root of the document -i.e. drawing, model.
   List nativeTypes = new ArrayList();
   PDMType[] types = toPDMTypeArray();
   for (PDMType typ : types)
   {
      // keep only the native cad types
      if (typ.isForNativeCAD())
      {
    	  nativeTypes.add(typ);
      }
   }

   result = (PDMType[]) nativeTypes.toArray(result);

   return result;
}

/**
 * @see com.solneno.cadpdm.TypeMap#getForeignPDMTypesString()
 */
public String[] getForeignPDMTypesString()
{
   String[] result = StringUtil.EMPTY_STRING_ARRAY;
   // get the string array of the foreign entries
   // that could be in root of the document -i.e. drawing, model.
   List foreignTypes = new ArrayList();
   PDMType[] types = toPDMTypeArray();
   for (PDMType typ : types)
   {
      // if it is not a native cad it is foreign type      
      if (!typ.isForNativeCAD())
      {
         foreignTypes.add(typ.getString());
      }
   }
   if (!ObjectUtil.isEmpty(foreignTypes))
   {
      result = (String[])foreignTypes.toArray(result);
   }
   return result;
}

/**
 * @see com.solneno.cadpdm.TypeMap#getNativePDMTypesString()
 */
public String[] getNativePDMTypesString()
{
   String[] result = StringUtil.EMPTY_STRING_ARRAY;
   // get the string array of the native entries
   // that could be in root of the document -i.e. drawing, model.
   List nativeTypes = new ArrayList();
   PDMType[] types = toPDMTypeArray();
   for (PDMType typ : types)
   {
      // keep only the native cad types
      if (typ.isForNativeCAD())
      {
         nativeTypes.add(typ.getString());
      }
   }
   if (!ObjectUtil.isEmpty(nativeTypes))
   {
      result = (String[])nativeTypes.toArray(result);
   }
   return result;
}

   /**
    * {@inheritDoc}
    */
   public boolean isDirectModelType(String pdmType)
   {
      boolean result = false;

      // A null or empty string is never a direct model type; any other case of "DirectModel" is.
      if (!ObjectUtil.isEmpty(pdmType) &&
          pdmType.equalsIgnoreCase(_IS_DIRECT_MODEL))
      {
         result = true;
      }

      return result;
   }

   /**
    * {@inheritDoc}
    */
   public PDMType[] pdmType(CADType[] cadTypes) throws CADPDMException
   {
      PDMType[] result = null;

      // Null or empty input returns null rather than an empty array.
      if (!ObjectUtil.isEmpty(cadTypes))
      {
         result = new PDMType[cadTypes.length];

         int ii = 0;
         // The result keeps the input positions; a CAD type with no mapping leaves null at its
         // index. For input {a, b} where only b is mapped, the result is {null, pdm(b)}.
         for (CADType type : cadTypes)
         {
            PDMType pdmType = pdmType(type);
            if (!ObjectUtil.isEmpty(pdmType))
            {
               result[ii] = pdmType;
            }
            ++ii;
         }

      }

      return result;
   }

   /**
    * {@inheritDoc}
    */
   public String pdmTypeAsString(CADType cadType) throws CADPDMException
   {
      String result = null;

      PDMType pdmType = pdmType(cadType);
      if (!ObjectUtil.isEmpty(pdmType))
      {
         result = pdmType.toString();
      }

      return result;
   }

   /**
    * {@inheritDoc}
    */
   public String[] pdmTypeAsString(CADType[] cadTypes) throws CADPDMException
   {
      String[] result = null;

      if (!ObjectUtil.isEmpty(cadTypes))
      {
         // The result has the same length and positions as the input; unmapped entries stay null.
         result = new String[cadTypes.length];

         int ii = 0;
         for (CADType type : cadTypes)
         {
            PDMType pdmType = pdmType(type);
            if (!ObjectUtil.isEmpty(pdmType))
            {
               result[ii] = pdmType.toString();
            }
            ++ii;
         }

      }

      return result;
   }

   /**
    * {@inheritDoc}
    */
   public PDMType getPDMType(String pdmType)
   {
      PDMType result = null;

      PDMType[] allSupportedPDMTypes = toPDMTypeArray();

      for (PDMType type : allSupportedPDMTypes)
      {
         // Matching uses toString, while the helper methods use getString.
         if (type.toString().equalsIgnoreCase(pdmType))
         {
            result = type;
            break;
         }
      }

      return result;
   }

   /**
    * {@inheritDoc}
    */
   public CADType getCADType(String cadType)
   {
      CADType result = null;

      CADType[] allSupportedCADTypes = toCADTypeArray();

      for (CADType type : allSupportedCADTypes)
      {
         if (type.toString().equalsIgnoreCase(cadType))
         {
            result = type;
            break;
         }
      }

      return result;
   }

   /**
    * {@inheritDoc}
    */
   public void setEntityMap(CADType cadType, PDMType pdmType)
   {
      // Both directions are updated together so the two maps stay inverse; a CAD type added again
      // replaces its old PDM entry only in _pdmTypes.
      _cadTypes.put(pdmType, cadType);
      _pdmTypes.put(cadType, pdmType);
      // Every cached array is cleared so the next read rebuilds it from the maps.
      _cadTypesArray = null;
      _cadStringsArray = null;
      _pdmTypesArray = null;
      _pdmStringsArray = null;
   }

   /**
    * {@inheritDoc}
    */
   public void setRelationMap(CADType cadType1, CADType cadType2,
                              PDMType relationtype)
   {
      throw new ProgrammerException("Not implemented");
   }
}
