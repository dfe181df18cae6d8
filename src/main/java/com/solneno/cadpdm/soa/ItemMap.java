/*
 * Groups the operation elements gathered by an SOAElementCollector under their existing item key,
 * keeping only non-folder elements whose dataset type is one of the view CAD types. It then
 * answers lookups by key and revision. The map is built once, on the first lookup, so the
 * identifier set from getAllIdentifiers must be filled before then. Each lookup clears and refills
 * one of two reusable result lists, so a list returned by a getter is overwritten by the next call
 * to the same getter.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemMap {

    /**
     * Filled on the first getDatasetTypes call and never refreshed afterwards.
     */
    private String[] _allDatasetTypes = null;
    /**
     * Handed out live by getAllIdentifiers and passed to IteratorHelper.newMemberIterator while
     * the map is built, so changes after the first lookup have no effect.
     */
    private Collection _allIdentifiers = new HashSet();
    private SOAElementCollector _ec = null;
    /**
     * Each value is a single OperationElement, or a List once two distinct elements share the same
     * key.
     */
    private Map _map = null;
    /**
     * Two separate result buffers let a caller keep the result of getOperationElementList1 while
     * calling getOperationElementList2, and the other way round.
     */
    private List _elements1 = new ArrayList(1);
    private List _elements2 = new ArrayList(1);

    public ItemMap(SOAElementCollector ec) {
        _ec = ec;		
    }
    
    /**
     * A null or empty type is never allowed; any other type is matched ignoring case against the
     * cached dataset types.
     */
    private boolean isDatasetTypeAllowed(String type) throws CADPDMException {
        boolean ok = false;
        
        if (! ObjectUtil.isEmpty(type)) {

            String[] types = getDatasetTypes();

            for (int i=0; i<types.length; i++) {
                if (type.equalsIgnoreCase(types[i])) {
                    ok = true;
                    break;
                }
            }
        }
        
        return ok;
    }
    
    public List getOperationElementList1(MultiFieldKeyID mfkID, String revID) 
            throws CADPDMException {
        return getOperationElementList(mfkID, revID, _elements1);
    }
    
    public List getOperationElementList2(MultiFieldKeyID mfkID, String revID) 
            throws CADPDMException {
        return getOperationElementList(mfkID, revID, _elements2);
    }

    /**
     * A key with no entry yields an empty list, and a single mapped element is returned whatever
     * revID is. For a list, elements whose existing revision equals revID ignoring case are kept,
     * and if none match all are returned. For example, [rev A, rev B] with "b" gives [rev B], and
     * with "C" gives both.
     */
    private List getOperationElementList(MultiFieldKeyID mfkID, String revID,
                                         List elements) throws CADPDMException {
        
        if (_map == null) {
            buildMap();
        }
        elements.clear();
        
        Object obj = _map.get(mfkID);
        if (obj instanceof OperationElement) {
            elements.add(obj);
        }
        else if (obj instanceof List) {
            List elems = (List) obj;
            
            int n = elems.size();
            for (int i=0; i<n; i++) {
                OperationElement elem = (OperationElement) elems.get(i);
                
                String r = SOAItemHelper.getExistingRevID(elem);
                if (revID.equalsIgnoreCase(r)) {
                    elements.add(elem);
                }
            }
            
            if (elements.isEmpty()) {
                for (int i=0; i<n; i++) {
                    elements.add(elems.get(i));
                }
            }
        }

        return elements;
    }

    private void buildMap() throws CADPDMException {
        
        if (_map == null) {
            _map = new HashMap(_allIdentifiers.size());
        }
        
        // Loads the type cache before the loop so that isDatasetTypeAllowed reads an already
        // filled array.
        getDatasetTypes();		
        
        Iterator iter = _ec.getOperationCollection().getIteratorAny();
        iter = IteratorHelper.newMemberIterator(iter, _allIdentifiers);
        
        while (iter.hasNext()) {
            
            OperationElement elem = (OperationElement) iter.next();

            if (IManFolderIdentifier.isFolder(elem)==false) {
            
                MultiFieldKeyID itemMFK = SOAItemHelper.getExistingMFKID(elem);
                String type = SOADatasetHelper.getDatasetTypeString(elem);

                if (! ObjectUtil.isEmpty(itemMFK) && isDatasetTypeAllowed(type)) {
                    // map value is a single element, or a list once several share the key
                    Object obj = _map.get(itemMFK);

                    if (obj == null) {
                        _map.put(itemMFK, elem);
                    }
                    else {
                        // The identity check stops the same element seen twice from becoming a
                        // two-entry list; in the list case, contains compares with equals instead.
                        if (obj instanceof OperationElement) {
                            if (elem != obj) {
                                List elems = new ArrayList(2);
                                elems.add(obj);
                                elems.add(elem);
                                _map.put(itemMFK, elems);
                            }
                        }
                        else {
                            List elems = (List) obj;
                            if (! elems.contains(elem)) {
                                elems.add(elem);
                            }
                        }
                    }
                }
            }
        }
    }
    
    public String[] getDatasetTypes() throws CADPDMException {
        
        if (_allDatasetTypes == null) {
            
            CADType[] cadTypes =
                    SOAServiceManagerHolder.get().getSOATypeMap().getViewCADTypes();

            _allDatasetTypes = SOADatasetHelper.toDatasetTypes(cadTypes);
       }

       return _allDatasetTypes;
    }        
    
    /**
     * Returned live, so callers add identifiers to it directly.
     */
    public Collection getAllIdentifiers() {
        return _allIdentifiers;
    }
}
