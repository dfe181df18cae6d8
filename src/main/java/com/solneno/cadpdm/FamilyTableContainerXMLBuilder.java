/*
 * Writes a FamilyTableContainer into a DOM element. The top generic name and the special-operation
 * flag become attributes. The names list and rename summary come through getters, while the
 * private tables and the clone list are read by reflection from fields named "_" plus the tag
 * name. Each non-empty collection becomes a child element holding one sub-element per item with a
 * "value" attribute. Hashtables contribute only their values, so keys are not written.
 */
package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FamilyTableContainerXMLBuilder extends BaseXMLBuilder 
{
    /**
     * The reflected tags must equal the container's field names without the leading underscore, or
     * the field lookup fails and that collection is skipped.
     */
    private static final String TOP_GEN = "topGen";
    private static final String ALL_NAMES = "allNames";
    private static final String RENAME_INSTANCES = "renameInstances";
    private static final String RENAME_INSTANCES_CLONE = "renameInstancesClone";
    private static final String COPY_INSTANCES = "copyInstances";
    private static final String RENAME_SUMMARY = "renameSummary";
    private static final String SPECIAL_OP_NEEDED = "specialOpNeeded";
    private static final String CLONED_OBJECTS = "clonedObjects";
    private static final String CURR_NAME_OTHER_NAME_MAP = "currNameOtherNameMap";
    private static final String CURRNAME_OTHERNAME_MAP_FORGEN = "currNameOtherNameMapForGen";   
    
    public Element generateXMLElement(Document doc, String tagName, FamilyTableContainer ftc){
        Element node = doc.createElement(tagName);
        // Records the runtime class name next to the data.
        node.setAttribute("className", ftc.getClass().getName());
        
        node.setAttribute(TOP_GEN, ftc.getTopGenName());
        node.setAttribute(SPECIAL_OP_NEEDED, String.valueOf(ftc.getSpecialOpNeeded()));        
        generateListElement(doc, node, ftc.getAllNames(), ALL_NAMES, "name");
        generateListElement(doc, node, ftc.getRenameSummary(), RENAME_SUMMARY, "summary");
        generateInaccessibleElements(doc, node, RENAME_INSTANCES, ftc, "HashTable", "RenamedInstance");
        generateInaccessibleElements(doc, node, CLONED_OBJECTS, ftc, "ArrayList", "ClonedObject");
        generateInaccessibleElements(doc, node, RENAME_INSTANCES_CLONE, ftc, "HashTable", "RenamedCloneInstance");
        generateInaccessibleElements(doc, node, COPY_INSTANCES, ftc, "HashTable", "CopiedInstance");
        generateInaccessibleElements(doc, node, CURR_NAME_OTHER_NAME_MAP, ftc, "HashTable", "OtherOldInstanceName");
        generateInaccessibleElements(doc, node, CURRNAME_OTHERNAME_MAP_FORGEN, ftc, "HashTable", "CurrentInstanceName");
    
        return node;
    }
    
    /**
     * Empty lists produce no element at all. Every item is passed to setAttribute as a String, and
     * the String[] rows of the rename summary are written in their Arrays.toString form.
     */
    private void generateListElement(Document doc, Element node, ArrayList list, String tagName, String indexTagName){
        if(!ObjectUtil.isEmpty(list)){
            Element childNode = doc.createElement(tagName);
            for(Iterator iter = list.iterator(); iter.hasNext();){
                Element subChildNode = doc.createElement(indexTagName);
                Object item = iter.next();
                subChildNode.setAttribute("value", item instanceof String[] ? Arrays.toString((String[])item) : (String)item);
                childNode.appendChild(subChildNode);
            }
            node.appendChild(childNode);
        }
    }
    
    private void generateInaccessibleElements(Document doc, Element node, String tagName, FamilyTableContainer ftc, String collectionType, String subTagName){
        // Each child element is appended only after its loop ends, so any caught exception leaves
        // nothing of that collection in node and is only logged at debug level.
        try{
            Field f;
            // getDeclaredField searches only the exact runtime class, so the fields must be
            // declared there and not in a superclass.
            f= ftc.getClass().getDeclaredField("_"+tagName);
            // Needed because the fields are private.
            f.setAccessible(true);
            // collectionType must be exactly "HashTable" or "ArrayList"; any other value writes
            // nothing.
            if("HashTable".equals(collectionType)){
                Hashtable collection = (Hashtable)f.get(ftc);
                if(!ObjectUtil.isEmpty(collection)){
                    // For the per-generic table each value is Object[]{String[], String[]}, which
                    // deepToString writes as nested brackets such as "[[a.prt], [b.prt]]".
                    Element childNode = doc.createElement(tagName);
                    // Values must be Strings or arrays (written in their Arrays.deepToString form), or
                    // the attribute call throws ClassCastException.
                    for(Iterator iter = collection.values().iterator(); iter.hasNext();){
                        Element subChildNode = doc.createElement(subTagName);
                        Object item = iter.next();
                        subChildNode.setAttribute("value", item instanceof Object[] ? Arrays.deepToString((Object[])item) : (String)item);
                        childNode.appendChild(subChildNode);
                    }
                    node.appendChild(childNode);
                }
            }
            else if("ArrayList".equals(collectionType)){
            	// The ArrayList path reuses generateListElement, so an empty clone list also
            	// produces no element.
            	ArrayList collection = (ArrayList)f.get(ftc);                
                generateListElement(doc, node, collection, tagName, subTagName);         
            }
        }
        catch (DOMException e){
            LogHolder.debug("Exception occured while accessing the private member variables during XML creation for OperationCollection : "+e.getStackTrace());
        }
        catch (IllegalArgumentException e){
            LogHolder.debug("Exception occured while accessing the private member variables during XML creation for OperationCollection : "+e.getStackTrace());
        }
        catch (IllegalAccessException e){
            LogHolder.debug("Exception occured while accessing the private member variables during XML creation for OperationCollection : "+e.getStackTrace());
        }
        catch (NoSuchFieldException e){
            LogHolder.debug("Exception occured while accessing the private member variables during XML creation for OperationCollection : "+e.getStackTrace());
        }
        catch (SecurityException e){
            LogHolder.debug("Exception occured while accessing the private member variables during XML creation for OperationCollection : "+e.getStackTrace());
        }        
    }
}
