package com.solneno.cadpdm;

/**
 * A <code>UIDData</code> is a parcel for CADPDM part's data information .
 */
public class UIDData
{
   /** Current UID. */
   private String _uid = null;

   /**  Current Type of Element which uses the UID. */
   private String _type = null;

   /** Current status of the UID. */
   private int _uidStatus = 0;

   /** Current status of the UID. */
   private String _uidStatusStr = null;

   /** UID for a created element. */
   public static final int UID_STATUS_CREATED = 0;

   /** UID for a deleted element. */
   public static final int UID_STATUS_DELETED = 1;

   /** UID for a updated element. */
   public static final int UID_STATUS_UPDATED = 2;

   /** The UID to be used to populate the parent, but the _uidStatus will not change. */
   public static final int UID_STATUS_PLAIN = 3;

   /** UID will be used by ESI for parameter change. */
   public static final int UID_STATUS_CHILD_CHANGE_OBJECTS = 4;

   /** UID will be used by ESI for body changes. */
   public static final int UID_STATUS_DATA_OBJECTS = 5;

   /** UID for a created element.. */
   public static final String UID_STATUS_CREATED_STR = "UID_CREATED";

   /** UID for a deleted element. */
   public static final String UID_STATUS_DELETED_STR = "UID_DELETED";

   /** UID for a updated element. */
   public static final String UID_STATUS_UPDATED_STR = "UID_UPDATED";

   /** The UID to be used to populate the parent, but the _uidStatus will not change. */
   public static final String UID_STATUS_PLAIN_STR = "UID_PLAIN";

   /** UID will be used by ESI for parameter change. */
   public static final String UID_STATUS_CHILD_CHANGE_OBJECTS_STR = "UID_CHILD_CHANGE_OBJECTS";

   /** UID will be used by ESI for body changes. */
   public static final String UID_STATUS_DATA_OBJECTS_STR = "UID_DATA_OBJECTS";

   /**
    * Constructs a <code>UIDData</code> from UID and its status.
    * @param uid Current UID.
    * @param type Type of Element which is associated the UID.
    * @param uidStatus Current status of UID.
    */
   public UIDData(String uid, String type, int uidStatus)
   {
      _uid = uid;
      _type = type;
      _uidStatus = uidStatus;
      // Each known status code is paired with its label string; an unknown code leaves the label
      // null.
      if(_uidStatus == UID_STATUS_CREATED)
      {
         _uidStatusStr = UID_STATUS_CREATED_STR;
      }
      else if(_uidStatus == UID_STATUS_DELETED)
      {
         _uidStatusStr = UID_STATUS_DELETED_STR;
      }
      else if(_uidStatus == UID_STATUS_UPDATED)
      {
         _uidStatusStr = UID_STATUS_UPDATED_STR;
      }
      else if(_uidStatus == UID_STATUS_PLAIN)
      {
         _uidStatusStr = UID_STATUS_PLAIN_STR;
      }
      else if(_uidStatus == UID_STATUS_CHILD_CHANGE_OBJECTS)
      {
         _uidStatusStr = UID_STATUS_CHILD_CHANGE_OBJECTS_STR;
      }
      else if(_uidStatus == UID_STATUS_DATA_OBJECTS)
      {
         _uidStatusStr = UID_STATUS_DATA_OBJECTS_STR;
      }
   }

   /**
    * Constructs a <code>UIDData</code> from UID and its type.
    * @param uid Current UID.
    * @param type Type of Element which is associated the UID.
    */
   public UIDData(String uid, String type)
   {
      // This constructor leaves the status at 0, the value of UID_STATUS_CREATED, but leaves the
      // label string null.
      _uid = uid;
      _type = type;
   }
   /**
    * Gets the current UID.
    * @return The current UID.
    */
   public String getUID()
   {
      return _uid;
   }

   /**
    * Gets the type of element which uses the UID.
    * @return The element type.
    */
   public String getType()
   {
      return _type;
   }

   /**
    * Gets the current status of UID.
    * @return The status of UID.
    */
   public int getUIDStatus()
   {
      // The value is 0 when the two-argument constructor was used.
      return _uidStatus;
   }

   /**
    * Gets the current status of UID as a string.
    * @return The status of UID.
    */
   public String getUIDStatusStr()
   {
      // Returns null for an unknown status code or when the two-argument constructor was used.
      return _uidStatusStr;
   }

}
