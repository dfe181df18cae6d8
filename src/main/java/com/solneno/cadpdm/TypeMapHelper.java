package com.solneno.cadpdm;

/**
 * TypeMapHelper helps find type mapping for types whose case is not exact
 * match defined in the map.
 */
public class TypeMapHelper
{
   /**
    * The private constructor stops instances; all access is through the static methods.
    */
   private TypeMapHelper()
   {
      // Not allowed
   }

   /**
    * Get the <code>CADType</code> defined in the map IGNORING the case
    * of the given type.
    * @param type  String to be matches with <code>CADType</code> defined in the map.
    * @return CADType  the matched <code>CADType</code> object defined
    * in the map.  <code>null</code> if none matched.
    */
   public static CADType getCADTypeIgnoreCase(String type) throws CADPDMException
   {
      // The match is a linear scan of every CAD type, so the cost grows with the size of the map.
      TypeMap tm = ServiceManagerHolder.get().getTypeMap();
      CADType[] objTypes = tm.toCADTypeArray();
      for (int i = 0; i < objTypes.length; i++)
      {
         // A null type matches nothing, because equalsIgnoreCase returns false for null, so the
         // method returns null.
         if (objTypes[i].getString().equalsIgnoreCase(type))
         {
            // When two CAD types differ only by case, the one that comes first in the array wins,
            // and that array order follows hash order.
            return objTypes[i];
         }
      }
      return null;
   }

   /**
    * Get the <code>PDMType</code> defined in the map IGNORING the case
    * of the given type.
    * @param type String to be matched with <code>PDMType</code> defined in the map.
    * @return PDMType  the matched <code>PDMType</code> object defined
    * in the map.  <code>null</code> if none matched.
    */
   public static PDMType getPDMTypeIgnoreCase(String type) throws CADPDMException
   {
      TypeMap tm = ServiceManagerHolder.get().getTypeMap();
      PDMType[] objTypes = tm.toPDMTypeArray();
      for (int i = 0; i < objTypes.length; i++)
      {
         // As with CAD types, a null type gives null and the first case-insensitive match wins.
         if (objTypes[i].getString().equalsIgnoreCase(type))
         {
            return objTypes[i];
         }
      }
      return null;
   }

   /**
    * Get the <code>CADType</code> defined in the map IGNORING the case
    * of the given type.  First search CADType list and then the PDMType
    * list to find the match.
    * @param type  String to be matched with <code>CADType</code> or
    * <code>PDMType</code>
    * defined in the map.
    * @return CADType  the matched <code>CADType</code>.
    * <code>null</code> if none matched.
    */
   public static CADType findCADTypeIgnoreCase(String type)
      throws CADPDMException
   {
      // A direct CAD type match takes priority; the PDM list is searched only when none is found,
      // then mapped back to its CAD counterpart.
      CADType cadType = getCADTypeIgnoreCase(type);
      if (cadType == null)
      {
         PDMType pdmType = getPDMTypeIgnoreCase(type);
         if (pdmType != null)
         {
            cadType = ServiceManagerHolder.get().getTypeMap().cadType(pdmType);
         }
      }
      return cadType;
   }

   /**
    * Get the <code>PDMType</code> defined in the map IGNORING the case
    * of the given type. First search PDMType list and then CADType list to
    * find the match.
    * @param type  String to be matched with <code>CADType</code> or
    * <code>PDMType</code>
    * defined in the ma.
    * @return PDMType  the matched <code>PDMType</code>.
    * <code>null</code> if none matched.
    */
   public static PDMType findPDMTypeIgnoreCase(String type)
      throws CADPDMException
   {
      // A direct PDM type match takes priority; the CAD list is searched only when none is found,
      // then mapped to its PDM counterpart.
      PDMType pdmType = getPDMTypeIgnoreCase(type);
      if (pdmType == null)
      {
         CADType cadType = getCADTypeIgnoreCase(type);
         if (cadType != null)
         {
            pdmType = ServiceManagerHolder.get().getTypeMap().pdmType(cadType);
         }
      }
      return pdmType;
   }
}
