package com.solneno.cadpdm.registry;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.MutableCADIdentifier;
import com.solneno.cadpdm.MutableOccMap;
import com.solneno.cadpdm.MutablePDMIdentifier;
import com.solneno.cadpdm.MutablePermanentIdentifier;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.Stamp;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registry state of one CAD model: its CAD, PDM and permanent identifiers, PDM status flags,
 * stamps, and child relations keyed by the child's CAD identifier. Only the relation map accessors
 * are synchronized; the status fields are plain and unsynchronized.
 */
public class RegistryModel
    implements MutableCADIdentifier, MutablePDMIdentifier, MutablePermanentIdentifier
{
    private boolean           _attributesInSync               = false;
    /**
     * A new model counts as in session and as hooked up until told otherwise, while the latest
     * revision and latest version states start as unknown.
     */
    private boolean           _modelInSession                 = true;
    private String            _modelRev                       = "";
    private ThreeState        _modelLatestRev                 = ThreeState.UNKNOWN;
    private ThreeState        _modelLatestVer                 = ThreeState.UNKNOWN;
    private boolean           _modelReleased                  = false;
    private String            _modelReleasedStatusDisplayValue= null;
    private boolean           _modelCheckedOut                = false;
    private String            _modelCheckedOutBy              = "";
    private boolean           _modelCheckedOutByOtherUser     = false;
    private boolean           _modelHookupComplete            = true;
    private String            _modelDisplayName               = "";
    private boolean           _modelAllowedToBeCheckout       = false;
    private CADIdentifier     _cadID                          = null;
    private PDMIdentifier     _pdmID                          = null;
    /**
     * Parallel arrays: entry i of the new array pairs with entry i of the old one.
     */
    private String[]          _retainInstances                = null;
    private String[]          _retainInstancesNew             = null;
    private PermanentIdentifier _permanentID                  = null;
    private Stamp             _pdmStamp                       = null;
    private Stamp             _cadStamp                       = null;
    private Map               _relations                      = null;
    private boolean           _isClonedFT                     = false;
    private String            _owner                          = null;
    private String            _itemName                       = null;
    private String            _group                          = null;

    public RegistryModel(CADIdentifier cadID, PDMIdentifier pdmID, String[] retainInstances, String[] retainInstancesNew) {
        _cadID = cadID;
        _pdmID = pdmID;
        _retainInstances = retainInstances;
        _retainInstancesNew = retainInstancesNew;
    }

    public CADIdentifier getCADIdentifier() {
        return _cadID;
    }

    @Override
    public void setCADIdentifier(CADIdentifier cadID) {
        _cadID = cadID;
    }

    public PDMIdentifier getPDMIdentifier() {
        return _pdmID;
    }

    @Override
    public void setPDMIdentifier(PDMIdentifier pdmID) {
        _pdmID = pdmID;
    }

    public PermanentIdentifier getPermanentIdentifier() {
        return _permanentID;
    }

    @Override
    public void setPermanentIdentifier(PermanentIdentifier permanentID) {
        _permanentID = permanentID;
    }

    /**
     * Returns <code>true</code> if this CAD Model is
     * in sync with the PDM, <code>false</code> otherwise.
     *
     * @return <code>true</code> if this CAD Model is
     * in sync with the PDM, <code>false</code> otherwise.
     */
    public boolean isInSync() {
        return _attributesInSync;
    }

    /**
     * Returns <code>true</code> if this CAD Model is
     * in session, <code>false</code> otherwise.
     *
     * @return <code>true</code> if this CAD Model is
     * in session, <code>false</code> otherwise.
     */
    public boolean isInSession() {
        return _modelInSession;
    }

    /**
     * Get the revision for the CAD Model.
     *
     * @return The revision for the CAD Model.
     */
    public String getRev() {
        return _modelRev;
    }

    /**
     * Get the display name for the CAD Model.
     *
     * @return The display name for the CAD Model.
     */
    public String getModelDisplayName() {
        return _modelDisplayName;
    }

    /**
     * Returns whether this CAD Model is the latest revision.
     *
     * @return whether this CAD Model is the latest revision,
     * possibly unknown.
     */
    public ThreeState isLatestRev() {
        return _modelLatestRev;
    }

    /**
     * Returns whether this CAD Model is the latest version.
     *
     * @return whether this CAD Model is the latest version,
     * possibly unknown.
     */
    public ThreeState isLatestVer() {
        return _modelLatestVer;
    }

    /**
     * Returns <code>true</code> if this CAD Model is
     * released, <code>false</code> otherwise.
     *
     * @return  <code>true</code> if this CAD Model is
     * released, <code>false</code> otherwise.
     */
    public boolean isReleased() {
        return _modelReleased;
    }

    /**
     * Returns <code>true</code> if this CAD Model is
     * checked out, <code>false</code> otherwise.
     *
     * @return  <code>true</code> if this CAD Model is
     * checked out, <code>false</code> otherwise.
     */
    public boolean isCheckedOut() {
        return _modelCheckedOut;
    }

    /**
     * Returns <code>true</code> if this CAD Model is
     * checked out by another user from the current user <code>false</code> otherwise.
     *
     * @return  <code>true</code> if this CAD Model is
     * checked out by another user from the current user <code>false</code> otherwise.
     */
    public boolean getIsCheckedOutByOther() {
        return _modelCheckedOutByOtherUser;
    }

    /**
     * Sets whether this CAD Model is
     * checked out by another user than the current user.
     *
     * @param value <code>true</code> if this CAD Model is
     * checked out by another user than the current user, <code>false</code> otherwise.
     */
    public void setIsCheckedOutByOther(boolean value) {
        _modelCheckedOutByOtherUser = value;
    }

    /**
     * Returns <code>true</code> if this CAD Model is allowed to be check out,
     * <code>false</code> otherwise.
     *
     * @return  <code>true</code> if this CAD Model is allowed to be check out,
     * <code>false</code> otherwise.
     */
    public boolean getIsCheckoutAllowed() {
        return _modelAllowedToBeCheckout;
    }

    /**
     * Sets if checkout is allowed.
     *
     * @param value  <code>true</code> if this CAD Model is allowed to be check out,
     * <code>false</code> otherwise.
     */
    public void setIsCheckoutAllowed(boolean value) {
        _modelAllowedToBeCheckout = value;
    }

    public void setInSync(boolean inSync) {
        _attributesInSync = inSync;
    }

    public void setInSession(boolean inSession) {
        _modelInSession = inSession;
    }

    public void setRev(String rev) {
        _modelRev = rev;
    }

    public void setModelDisplayName(String displayName) {
        _modelDisplayName = displayName;
    }


    public void setLaterRev(ThreeState b) {
        _modelLatestRev = b;
    }


    public void setLaterVer(ThreeState b) {
        _modelLatestVer = b;
    }

    public void setReleased(boolean b) {
        _modelReleased = b;
    }

    public void setCheckedOut(boolean b) {
        _modelCheckedOut = b;
    }

    /**
     * Returns the user name who has CAD Model checked out.
     *
     * @return The user name who has the CAD Model checked out.
     */
    public String getCheckedOutBy() {
        return _modelCheckedOutBy;
    }

    /**
     * Sets the user name who has CAD Model checked out.
     *
     * @param user The user name who has the CAD Model checked out.
     */
    public void setCheckedOutBy( String user ) {
        _modelCheckedOutBy = user;
    }

    /**
     * Returns the CAD Model stamp tied to the Document
     * or Object PDM Reference in the PDM Server.
     *
     * @return The CAD Model stamp tied to the Document
     * or Object PDM Reference in the PDM Server.
     */
    public Stamp getPDMReferenceStamp() {
        return _pdmStamp;
    }
    /**
     * Sets the CAD Model stamp tied to the Document
     * or Object PDM Reference in the PDM Server.
     *
     * @param refStamp The CAD Model stamp tied to the Document
     * or Object PDM Reference in the PDM Server.
     */
    public void setPDMReferenceStamp(Stamp refStamp) {
        _pdmStamp = refStamp;
    }

    /**
     * Returns the CAD reference stamp of this model.
     *
     * @return the CAD reference stamp
     */
    public Stamp getCADReferenceStamp() {
        return _cadStamp;
    }

    public void setCADReferenceStamp(Stamp refStamp) {
        _cadStamp = refStamp;
    }


    public synchronized int getSize() {
        int result = 0;
        if (_relations != null) {
            result = _relations.size();
        }
        return result;
    }

    public synchronized Iterator getRegistryRelationIterator() {
        Iterator result = null;
        if (_relations == null) {
            result = Collections.EMPTY_LIST.iterator();
        }
        else {
            result = _relations.values().iterator();
        }
        return result;
    }

    public synchronized RegistryRelation getRegistryRelation(CADIdentifier childID) {
        RegistryRelation result = null;
        if (_relations != null) {
            result = (RegistryRelation) _relations.get(childID);
        }
        return result;
    }

    /**
     * Relations without both a child CAD identifier and a PDM identifier are ignored. A relation
     * with an equal child CAD identifier replaces the earlier one.
     */
    public synchronized void addRegistryRelation(RegistryRelation rel) {
        CADIdentifier childID = rel.getCADIdentifier();
        if (childID != null && rel.getPDMIdentifier() != null) {
            if (_relations == null) {
                _relations = new HashMap(3);
            }
            _relations.put(childID, rel);
        }
    }

    /**
     * The null check is repeated here so that no relation object is built when it would be ignored
     * anyway.
     */
    public void addRegistryRelation(
        CADIdentifier        cadChildID,
        PDMIdentifier        pdmChildID,
        PermanentIdentifier  permanentChildID,
        MutableOccMap        occMap,
        String               oldName
    ){
        if (cadChildID != null && pdmChildID != null) {
        	addRegistryRelation(new RegistryRelation(cadChildID, pdmChildID, permanentChildID, occMap, oldName));
        }
    }

    /**
     * Maps each retained instance name to its new name, using the text before the first "<", or
     * else before the first ".". For example, "bolt<asm>" paired with "bolt2<asm>" gives "bolt" ->
     * "bolt2". Pairs are dropped when either side lacks the separator or is empty. The new array
     * must be at least as long as the old one. Returns null when either array is null.
     */
    public HashMap getRetainInstances() {
    	if((_retainInstances != null) && (_retainInstancesNew != null)){
    		HashMap retainInstancesMap = new HashMap();
    		for (int i = 0; i < _retainInstances.length; i++) {
        	    String retainInstances = null;
                String retainInstancesNew = null;

                // The separator is chosen from the old entry, and the new entry must contain that
                // same separator.
                if(_retainInstances[i].indexOf("<") != -1){
                    retainInstances = _retainInstances[i].split("<")[0];

                    if(_retainInstancesNew[i].indexOf("<") != -1)
                        retainInstancesNew = _retainInstancesNew[i].split("<")[0];
                }
                else if(_retainInstances[i].indexOf(".") != -1){
                    // split takes a regular expression, so the dot must be escaped.
                    retainInstances = _retainInstances[i].split("\\.")[0];

                    if(_retainInstancesNew[i].indexOf(".") != -1)
                        retainInstancesNew = _retainInstancesNew[i].split("\\.")[0];
                }

                if (!ObjectUtil.isEmpty(retainInstances) && !ObjectUtil.isEmpty(retainInstancesNew))
                    retainInstancesMap.put(retainInstances, retainInstancesNew);
            }
    		return retainInstancesMap;
    	}
    	else
    		return null;
    }

    public void setIsClonedFT(boolean isClonedFT) {
    	_isClonedFT = isClonedFT;
    }

    public boolean getIsClonedFT() {
    	return _isClonedFT;
    }

    /**
     * Removes relations by their child CAD identifier. The relation map must already exist, and
     * this is not synchronized, unlike the other relation accessors.
     */
    public void removeRelation(ArrayList rRels) {
		Iterator itr = rRels.iterator();
		while(itr.hasNext()){
			RegistryRelation rr = (RegistryRelation)itr.next();
			_relations.remove(rr.getCADIdentifier());
		}
	}

    /**
     * Matches oldName case-insensitively against the relation's stored old name plus "." plus the
     * child's CAD type. For example, old name "bolt" and type "prt" match "BOLT.PRT". The first
     * match in hash order wins.
     */
    public synchronized RegistryRelation getRegistryRelationByOldName(CADIdentifier childID, String oldName) {
        RegistryRelation result = null;
        Iterator relIter = getRegistryRelationIterator();
        while(relIter.hasNext()) {
            RegistryRelation regRel = (RegistryRelation)relIter.next();
            CADIdentifier cadID = regRel.getCADIdentifier();
            if(cadID != null) {
                // A null old name becomes the text "null" here, so the emptiness check below never
                // fails.
                String registryOldName = regRel.getOldName() + "." + cadID.getCADType();
                if(!ObjectUtil.isEmpty(registryOldName)) {
                    if(registryOldName.equalsIgnoreCase(oldName)) {
                        result = regRel;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public boolean isModelHookupComplete(){
        return _modelHookupComplete;
    }

    public void setModelHookupComplete(boolean value){
        _modelHookupComplete = value;
    }
    
    public void setReleasedStatusDisplayValue(String releasedStatusVal){
        _modelReleasedStatusDisplayValue = releasedStatusVal;
    }
    
    public String getReleasedStatusDisplayValue(){
        return _modelReleasedStatusDisplayValue;
    }
    
    public String getOwner(){
        return _owner;
    }
    
    public void setOwner(String owner){
        _owner = owner;
    }
    
    public String getGroup(){
        return _group;
    }
    
    public void setGroup(String group){
        _group = group;
    }
    
    public String getItemName(){
        return _itemName;
    }
    
    public void setItemName(String itemName){
        _itemName = itemName;
    }
}
