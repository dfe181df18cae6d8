/*
 * Collects the objects that the SOA client model reports as locally changed, created or deleted,
 * and turns them into UIDData entries. The listener held in _mel calls the add methods, which put
 * each object or UID into one of three static sets shared by the whole process.
 * loadModelEventListener empties those sets and registers the listener, so a caller loads first,
 * runs the server work, then reads the results. getUIDData converts the three sets into (uid,
 * type) pairs and appends one UIDData per pair to the caller's list. removeModelEventListener
 * unregisters the listener but leaves the collected sets as they are.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.UIDData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class SOAActiveWorkspaceModelEventHelper
{
    /**
     * Single listener instance, so the add and remove calls on the model manager always refer to
     * the same object.
     */
    static SOAActiveWorkspaceModelEventListener _mel = new SOAActiveWorkspaceModelEventListener();
    /**
     * Guards registration so repeated loadModelEventListener calls add the listener only once;
     * removeModelEventListener resets it.
     */
    static boolean _melAlreadyLoaded = false;
    /**
     * A model object reported more than once is stored once, as decided by its equals; contents
     * cover everything since the last clearLists call.
     */
    static HashSet<ModelObject> _listOfUpdatedModelObjects = new HashSet<ModelObject>();
    static HashSet<ModelObject> _listOfCreatedModelObjects = new HashSet<ModelObject>();
    /**
     * Deletions arrive as UIDs only, so no type is stored for them.
     */
    static HashSet<String> _listOfDeletedUids = new HashSet<String>();

    private SOAActiveWorkspaceModelEventHelper()
    {
        // private constructor
    }

    /**
     * Only loadModelEventListener calls this, so each load starts a fresh collection.
     */
    private static void clearLists()
    {
        _listOfUpdatedModelObjects.clear();
        _listOfCreatedModelObjects.clear();
        _listOfDeletedUids.clear();
    }

    public static void addUpdatedModelObjects(ModelObject mo)
    {
        _listOfUpdatedModelObjects.add(mo);
    }

    public static void addCreatedModelObjects(ModelObject mo)
    {
        _listOfCreatedModelObjects.add(mo);
    }

    public static void addDeletedModelObjects(String uid)
    {
        _listOfDeletedUids.add(uid);
    }

    /**
     * Returns null rather than an empty array when nothing was collected, and callers check for
     * null. The order follows HashSet iteration, not the order of arrival.
     */
    public static ModelObject[] getUpdatedModelObjects()
    {
        ModelObject[] result = null;
        if(!_listOfUpdatedModelObjects.isEmpty())
        {
            result = new ModelObject[_listOfUpdatedModelObjects.size()];
            result = _listOfUpdatedModelObjects.toArray(result);
        }
        return result;
    }

    private static HashSet<String[]> getUpdatedUidsAndType()
    {
        ModelObject[] objects = getUpdatedModelObjects();
        return convertModelObjectsToUidAndType(objects);
    }


    public static ModelObject[] getCreatedModelObjects()
    {
        ModelObject[] result = null;
        if(!_listOfCreatedModelObjects.isEmpty())
        {
            result = new ModelObject[_listOfCreatedModelObjects.size()];
            result = _listOfCreatedModelObjects.toArray(result);
        }
        return result;
    }


    private static HashSet<String[]> getCreatedUidsAndType()
    {
        ModelObject[] objects = getCreatedModelObjects();
        return convertModelObjectsToUidAndType(objects);
    }

    /**
     * Same null-on-empty rule as getUpdatedModelObjects.
     */
    public static String[] getDeletedUids()
    {
        String[] result = null;
        if(!_listOfDeletedUids.isEmpty())
        {
            result = new String[_listOfDeletedUids.size()];
            result = _listOfDeletedUids.toArray(result);
        }
        return result;
    }

    private static HashSet<String[]> getDeletedUidsAndType()
    {
        String[] uids = getDeletedUids();
        return convertStringArrayToUidAndType(uids);
    }

    /**
     * Clears the collected objects and adds the SOAActiveWorkspaceModelEventListener
     * listener if it is not already registered.
     *
     * @return - always false.
     */
    public static boolean loadModelEventListener()
    {
        boolean result = false;

        // Clearing happens on every call, even when the listener is already registered, so a
        // second load discards whatever was gathered since the first.
        clearLists();

        if(!_melAlreadyLoaded)
        {
            SOAServiceManagerHolder.get().getConnection().getModelManager().addModelEventListener(_mel);
            _melAlreadyLoaded = true;
        }

        return result;
    }

    /**
     * Always returns false. The sets are not cleared here, so results can still be read after
     * removal until the next load.
     */
    public static boolean removeModelEventListener()
    {
        boolean result = false;

        SOAServiceManagerHolder.get().getConnection().getModelManager().removeModelEventListener(_mel);
        _melAlreadyLoaded = false;

        return result;
    }

    /**
     * Picks the first updated object whose type name is GroupMember, ignoring case; with several
     * matches the choice depends on HashSet order. Returns null when nothing was updated or none
     * matches.
     */
    public static ModelObject getUpdatedGroupModelObject()
    {
        ModelObject result = null;
        ModelObject[] updatedObjects = SOAActiveWorkspaceModelEventHelper.getUpdatedModelObjects();

        if (updatedObjects == null)
        {
            return result;
        }

        for(int ii = 0; ii < updatedObjects.length; ii++)
        {
            ModelObject testModelObject = updatedObjects[ii];
            String testTypeName = testModelObject.getTypeObject().getName();

            if (testTypeName.equalsIgnoreCase("GroupMember"))
            {
                result = updatedObjects[ii];
                break;
            }
        }

        return result;
    }

    private static String[] getUpdatedGroupUidAndType()
    {
        ModelObject mo = getUpdatedGroupModelObject();
        return convertModelObjectToUidAndType(mo);
    }

    /**
     * Builds a two-element array {uid, type name}; returns null for a null object or when
     * ObjectUtil.isEmpty rejects either value, so such objects are dropped by callers.
     */
    private static String[] convertModelObjectToUidAndType(ModelObject modelObject)
    {
        String[] result = null;

        if (modelObject == null)
        {
            return result;
        }

        String uid = modelObject.getUid();
        String type = modelObject.getTypeObject().getName();

        if(!ObjectUtil.isEmpty(uid) && !ObjectUtil.isEmpty(type))
        {
            result = new String[2];
            result[0] = uid;
            result[1] = type;
        }

        return result;
    }

    /**
     * Returns null, not an empty set, when the input is null or no object yields a pair; the set
     * is created on the first pair. Arrays compare by identity, so two pairs with equal contents
     * stay separate entries.
     */
    private static HashSet<String[]> convertModelObjectsToUidAndType(ModelObject[] modelObjects)
    {
        HashSet<String[]> result = null;

        if (modelObjects == null)
        {
            return result;
        }

        int numModelObjects = modelObjects.length;
        for(int ii=0; ii < numModelObjects; ii++)
        {
            String[] values = SOAActiveWorkspaceModelEventHelper.convertModelObjectToUidAndType(modelObjects[ii]);
            if (values != null)
            {
                if (result == null)
                {
                    result = new HashSet<String[]>();
                }

                result.add(values);
            }
        }

        return result;
    }

    /**
     * Wraps each non-null UID as {uid, ""} because deletions carry no type; null entries are
     * skipped and the result is null if none remain.
     */
    private static HashSet<String[]> convertStringArrayToUidAndType(String[] strs)
    {
        HashSet<String[]> result = null;

        if(strs == null)
        {
            return result;
        }

        int numStrs = strs.length;
        for(int ii = 0; ii < numStrs; ii++)
        {
            String value = strs[ii];
            if(value != null)
            {
                if(result == null)
                {
                    result = new HashSet<String[]>();
                }

                String[] data = new String[2];
                data[0] = value;
                data[1] = "";
                result.add(data);
            }
        }

        return result;
    }

    /**
     * Logs each property with its displayable value at debug level; a property not loaded in the
     * client model is logged as <not loaded> so the loop continues.
     */
    private static void logModelObject(ModelObject modelObject)
    {
        LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Properties of ModelObject: " , modelObject);
        if(modelObject != null)
        {
            String[] names = modelObject.getPropertyNames();
            if(!ObjectUtil.isEmpty(names))
            {
                for(int i=0, n=names.length; i < n; i++)
                {
                    String name = names[i];
                    try
                    {
                        LogHolder.debug("  ", name, " = ",  modelObject.getPropertyDisplayableValue(name));
                    }
                    catch (NotLoadedException e)
                    {
                        LogHolder.debug("  ", name, " = <not loaded>");
                    }
                }
            }

        }
    }

    /**
     * Appends one UIDData with code 2 per updated pair and returns true if at least one was added;
     * the list is never cleared here.
     */
    private static boolean getUpdatedUIDData(ArrayList<UIDData> uidDataArray)
    {
        boolean result = false;

        HashSet<String[]> set = getUpdatedUidsAndType();
        if(set != null)
        {
            Iterator<String[]> iter = set.iterator();
            while (iter.hasNext()) {
                String[] tuple = iter.next();
                String uid = tuple[0];
                String type = tuple[1];
                UIDData uidData = new UIDData(uid, type, 2);
                uidDataArray.add(uidData);
                result = true;
            }
        }

        return result;
    }

    /**
     * Same as getUpdatedUIDData for created pairs, using code 0.
     */
    private static boolean getCreatedUIDData(ArrayList<UIDData> uidDataArray)
    {
        boolean result = false;

        HashSet<String[]> set = getCreatedUidsAndType();
        if(set != null)
        {
            Iterator<String[]> iter = set.iterator();
            while (iter.hasNext()) {
                String[] tuple = iter.next();
                String uid = tuple[0];
                String type = tuple[1];
                UIDData uidData = new UIDData(uid, type, 0);
                uidDataArray.add(uidData);
                result = true;
            }
        }

        return result;
    }

    /**
     * Same pattern for deleted UIDs, using code 1 and the empty type.
     */
    private static boolean getDeletedUIDData(ArrayList<UIDData> uidDataArray)
    {
        boolean result = false;

        HashSet<String[]> set = getDeletedUidsAndType();
        if(set != null)
        {
            Iterator<String[]> iter = set.iterator();
            while (iter.hasNext()) {
                String[] tuple = iter.next();
                String uid = tuple[0];
                String type = tuple[1];
                UIDData uidData = new UIDData(uid, type, 1);
                uidDataArray.add(uidData);
                result = true;
            }
        }

        return result;
    }

    /**
     * Appends updated, then created, then deleted entries to al and returns true if any group
     * added one. All three run regardless of earlier results, and al keeps whatever it already
     * held.
     */
    public static boolean getUIDData(ArrayList<UIDData> al)
    {
        boolean result = false;
        boolean foundUpdated = getUpdatedUIDData(al);
        boolean foundCreated = getCreatedUIDData(al);
        boolean foundDeleted = getDeletedUIDData(al);

        if(foundUpdated || foundCreated || foundDeleted)
        {
            result = true;
        }

        return result;
    }
}
