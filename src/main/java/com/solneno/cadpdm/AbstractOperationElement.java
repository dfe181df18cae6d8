package com.solneno.cadpdm;

import com.solneno.util.AttributeType;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;
import com.solneno.util.TreeIteratorNode;
import com.solneno.util.TreeIteratorNodeStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AbstractOperationElement implements OperationElement, RenameableElement,
TreeIteratorNode {
    // Reusable, immutable empty array values
    private static final CADRelation[] EMPTY_CADRELATION_ARRAY = new CADRelation[0];
    private static final CADIdentifier[] EMPTY_CADIDENTIFIER_ARRAY = new CADIdentifier[0];

    // Constant for ValidateInput Operation methods to define operation type
    public static final int VALIDATE_INPUT_OPERATION_TYPE_CREATE = 0;

    public static final int VALIDATE_INPUT_OPERATION_TYPE_REVISE = 1;

    public static final int VALIDATE_INPUT_OPERATION_TYPE_SAVEAS = 2;

    public static final int VALIDATE_INPUT_OPERATION_TYPE_GENERIC = 3;

    // Constants for GenerateNextValues Operation methods to define operation type
    public static final int GENERATE_NEXT_VALUES_OPERATION_TYPE_CREATE = 1;

    public static final int GENERATE_NEXT_VALUES_OPERATION_TYPE_REVISE = 2;

    public static final int GENERATE_NEXT_VALUES_OPERATION_TYPE_SAVEAS = 3;


    private CADIdentifier _cadID = null;

    private WeakReference _collection = null;

    private boolean _master = true; // True if this element is master of operation

    // Is model resolved in the CAD application
    private ThreeState _isModelResolvedInCAD = ThreeState.UNKNOWN;

    // Flag to indicate if CAD drawing is related to model
    private boolean _isRelatedDrawingFromCAD = false;

    private boolean _isRelatedDrawingFromPDM = false;

    // Flag to indicate if CAD drawing is related to model and was fetched as dependency of model
    private boolean _isFetchedDependencyOfRelatedDrawingFromPDM = false;

    // Comparable to break recursion loops
    private MasterComparable _masterComparable = null;

    private CADUnits _lengthUnits = null;

    private CADFile _file = null;

    private Seed _seed = null;

    private PDMInfo _pdmInfo = null;

    private PDMInfo[] _pdmInfoCandidates = null;
    private List _pdmInfoCandidatesList = null;

    // flag to mark that this elem is an input and not a dependency
    private boolean _operand = false;

    // this flag marks that this model has been processed in JT world
    private boolean _modelFromJT = false;

    // this flag marks that this model has been saved in JT world
    private boolean _savemodelFromJT = false;

    // Flag to indicate it is UDF Cad Objects, default false
    private boolean _isUDF = false;
    private String _udfType = ""; // Type of UDF

    private boolean _allRelationsFound = false;

    private List _relationList = new ArrayList(2);
    private List _viewRelationList = null;
    private List<CADRelation> _filteredRelations = new ArrayList<CADRelation>(2);

    private List _bomActionList = new ArrayList(8);

    private CADRelation[] _relationArray = null;

    private CADIdentifier[] _dependencyArray = null;

    private ThreeState _inCAD = ThreeState.UNKNOWN;

    private Stamp _cadStamp = null;

    private ModelFetchStatus _modelFetchStatus = ModelFetchStatus.UNKNOWN;

    // Flag to indicate if this is the selected model of operation
    private boolean _isRootOfOperation = false;

    // filtered new cad Model Name
    private String _newCADModelName = null;

    // flag to determine if this is a native CAD object or not
    // initialized to be native CAD object
    private boolean _nativeCAD = true;
    
    /*
     * Construct an AbstractOperationElement with a CADIdentifier for unique identification.
     * @param id a CADIdentifier to uniquely identify this operation element. Cannot be null.
     */
    public AbstractOperationElement(CADIdentifier id) {
        if (id == null) {
            throw new ProgrammerException("CADIdentifier cannot be null");
        }
        _cadID = id;
        // Every element starts with a PDMInfo from the service manager, and setPDMInfo rejects
        // null.
        _pdmInfo = ServiceManagerHolder.get().newPDMInfo();
    }

    /*
     * Get the unique CADIdentifier for this operation element.
     * @return the CADIdentifier. Never null.
     */
    @Override
    public CADIdentifier getCADIdentifier() {
        return _cadID;
    }

    /**
     * @return the OperationCollection to which this OperationElement belongs, or null
     * if this OperationElement does not belong to an OperationCollection.
     */
    @Override
    public OperationCollection getOperationCollection() {
        // The weak reference lets the collection be collected while elements still point to it.
        // After that, this returns null.
        return (_collection == null) ? null : (OperationCollection)_collection.get();
    }

    /**
     * Set the OperationCollection to which this OperationElement belongs. This method may be
     * used to either associate this OperationElement with an OperationCollection, or to disassociate
     * it from an OperationCollection. If an OperationElement is disassociated from its
     * OperationCollection and then later re-associated with another OperationCollection, it's
     * assumed that the services for the OperationCollection may have changed.
     * @param c the OperationCollection to which this OperationElement belongs, or (optionally)
     * null to disassociate this OperationElement from its OperationCollection.
     * @exception ProgrammerException if an attempts is made to associate this OperationElement with
     * a different OperationCollection without first disassociating it from its existing
     * OperationCollection.
     */
    @Override
    public void setOperationCollection(OperationCollection c) {

        // An element may belong to only one collection at a time. To move it, first call with null
        // and then with the new collection.
        if (_collection != null && c != null) {
            throw new ProgrammerException(this + " already belongs to an OperationCollection");
        }

        if (c == null) {
            _collection = null;
        } else {
            _collection = new WeakReference(c);
        }
    }

    /**
     * Clear the flags for this OperationElement in preparation for a new operation.
     */
    @Override
    public void clearOperationFlags() {

        // Only the operand flag is reset. The master, root and fetch flags are kept across
        // operations.
        setOperand(false);
    }

    /**
     * @return true if this is a master of this operation.
     */
    @Override
    public boolean isMaster() {
        return _master;
    }

    /**
     * Find out if model is resolved in the CAD application.
     * 
     * @return <code>true</code> if model is resolved in the CAD application
     */
    @Override
    public ThreeState isModelResolvedInCAD() {
        return _isModelResolvedInCAD;
    }

    /**
     * Sets the flag to mark whether the is model resolved in the CAD application.
     * 
     * @param resolved a ThreeState value that might be TRUE, FALSE or ThreeState.UNKNOWN
     */
    @Override
    public void setIsModelResolvedInCAD(ThreeState resolved) {

        _isModelResolvedInCAD = resolved;
    }

    @Override
    public boolean isRelatedDrawingFromCAD(){
        return _isRelatedDrawingFromCAD;
    }

    @Override
    public void setIsRelatedDrawingFromCAD(boolean isRelated) {
        _isRelatedDrawingFromCAD = isRelated;
    }

    @Override
    public boolean isRelatedDrawingFromPDM(){
        return _isRelatedDrawingFromPDM;
    }

    @Override
    public void setIsRelatedDrawingFromPDM(boolean isRelated) {
        _isRelatedDrawingFromPDM = isRelated;
    }

    @Override
    public boolean isFetchedDependencyOfRelatedDrawingFromPDM(){
        return _isFetchedDependencyOfRelatedDrawingFromPDM;
    }

    @Override
    public void setIsFetchedDependencyOfRelatedDrawingFromPDM(boolean isFetchedDependency) {
        _isFetchedDependencyOfRelatedDrawingFromPDM = isFetchedDependency;
    }

    /**
     * Sets the flag to mark that this operation is not master.
     * @param master <code>false</code> if this operation is not a master
     */
    @Override
    public void setMaster(boolean master) {

        _master = master;
    }

    /**
     * @return the child of the first master relation as a CADIdentifier,
     * or null if there are no master relations
     */
    @Override
    public CADIdentifier getMasterDependency() {

        CADIdentifier result = null;

        CADRelation[] rels = getRelations();
        int n = rels.length;
        for (int i = 0; i < n; i++) {
            if (rels[i].isMaster()) {
                result = rels[i].getChild();
                break;
            }
        }
        return result;
    }

    /**
     * @return the prevent recursions comparator
     */
    @Override
    public MasterComparable getMasterComparable() {

        return _masterComparable;
    }

    /**
     * Set the prevent recursions comparator
     */
    @Override
    public void setMasterComparable(MasterComparable mc) {

        _masterComparable = mc;
    }

    /**
     * @return the CADUnits of the underlying CAD model
     * if currently known; otherwise returns null
     */
    @Override
    public CADUnits getCADUnits() {
        return _lengthUnits;
    }

    /**
     * Set the CADUnits for the underlying model.
     * @param units the CADUnits for the model in the CAD application
     */
    @Override
    public void setCADUnits(CADUnits units) {
        _lengthUnits = units;
    }

    /**
     * @return the CADFile of the underlying part file of binary
     * form of the model if currently known; otherwise returns null
     */
    @Override
    public CADFile getCADFile() {
        return _file;
    }

    /**
     * Set the CADFile for the underlying part file of binary form of the CAD model.
     * @param f the CADFile for the file in the CAD application
     */
    @Override
    public void setCADFile(CADFile f) {
        _file = f;
    }

    /**
     * @return the Seed of the underlying CAD model, or null
     * if the Seed is not currently known. For example, a Seed
     * could be used to store the absolute path of the CAD model.
     */
    @Override
    public Seed getSeed() {

        return _seed;
    }

    /**
     * Set the Seed of the underlying CAD model.
     * @param s the Seed of the underlying CAD model
     */
    @Override
    public void setSeed(Seed s) {

        _seed = s;
    }

    /**
     * @return the PDMInfo of the underlying CAD model
     * if currently known; otherwise returns null
     */
    @Override
    public PDMInfo getPDMInfo() {

        return _pdmInfo;
    }

    /**
     * Set the PDMInfo for the underlying part file of binary
     * form of the CAD model.
     * @param info the PDMInfo for the file in the CAD application. Cannot be null.
     */
    @Override
    public void setPDMInfo(PDMInfo info) {

        if (info == null) {
            throw new ProgrammerException("PDMInfo cannot be null");
        }
        _pdmInfo = info;
    }

    /**
     * @return an array of candidate PDMInfo objects if there is more
     * than one candidate PDMInfo for this OperationElement; otherwise
     * return null if there are no candidate PDMInfo objects or the
     * candidate PDMInfo object is a unique match.
     */
    @Override
    public PDMInfo[] getMultiPDMInfo(){
        // Builds the array lazily from the list, and only when there are two or more candidates. A
        // list of one or zero keeps this returning null, which callers treat as a unique match.
        if (_pdmInfoCandidates == null && _pdmInfoCandidatesList != null){
            int n = _pdmInfoCandidatesList.size();
            if (n > 1){
                _pdmInfoCandidates = new PDMInfo[ n ];
                _pdmInfoCandidatesList.toArray(_pdmInfoCandidates);
            }
        }
        return _pdmInfoCandidates;
    }

    /**
     * Set the array of candidate PDMInfo objects for this OperationElement.
     * @param infoArray an array of candidate PDMInfo objects, or null
     * if there is just one or zero PDMInfo candidates.
     */
    @Override
    public synchronized void setMultiPDMInfo(PDMInfo[] infoArray){
        // An explicit array replaces any pending list. Both are never meant to hold data at the
        // same time: the array is the cached form and the list is the editable form.
        _pdmInfoCandidates = infoArray;
        _pdmInfoCandidatesList = null; // clear temporary list
    }

    /**
     * Add a PDMInfo object to this OperationElement
     * If the calling method knows that a candidate PDMInfo is definitely not a duplicate,
     * this method can be called to avoid the overhead of checking for duplicates.
     */
    @Override
    public synchronized void addMultiPDMInfo(PDMInfo info){
        // Initialised without the current PDMInfo because this overload skips comparison. Any
        // existing array is carried over into the list.
        if (_pdmInfoCandidatesList == null){
            initMultiPDMInfoList(false);
        }
        // Drops the stale array so the next getMultiPDMInfo builds a new one from the list.
        _pdmInfoCandidates = null;
        _pdmInfoCandidatesList.add(info);
    }

    /**
     * Add a candidate PDMInfo object to this OperationElement if it will
     * be of value to the operation. This method will prevent duplicate PDMInfo
     * objects, and may combine multiple PDMInfo objects if a duplicate exists but
     * the new PDMInfo candidate contians more specific information.
     * @param info the PDMInfo to add if it will be of value to the operation
     * @param cmp a PDMInfoComparator for this operation
     * @param currentIsLocked if true, the current PDMInfo should be considered locked in this operation
     * @return a PDMInfoComparator result indicating if the PDMInfo was added to the list,
     * or duplicated or combined into an existing PDMInfo object on the list 
     */
    @Override
    public synchronized int addMultiPDMInfo(PDMInfo info, PDMInfoComparator cmp,
    boolean currentIsLocked) throws CADPDMException {

        // Returns a PDMInfoComparator result: -1 or 0 means an equal or better entry already
        // exists, 1 means the existing entry was combined, 2 means inserted after a match, and -2
        // means inserted at the front.
        int n = 1; // start with assumption that we have just the current PDMInfo_pdmInfo  
        PDMInfo infoOther = _pdmInfo;
        if (_pdmInfoCandidatesList == null) {
            if (_pdmInfoCandidates != null) {
                // includeCurrent=true puts _pdmInfo into the list when it is missing, so the
                // current identity is also compared against the new candidate.
                initMultiPDMInfoList(true);
                n = _pdmInfoCandidatesList.size();
            }
        } else {
            n = _pdmInfoCandidatesList.size();
        }
        // Scans from the end backwards, so case 2 inserts right after the last matching entry, and
        // a full scan of -2 results falls through to insertion at index 0.
        for (int i = n - 1; i >= 0; i--) {
            if (_pdmInfoCandidatesList != null){
                infoOther = (PDMInfo) _pdmInfoCandidatesList.get(i);
            }
            int result = cmp.comparePDMInfo(info, infoOther);
            // if current identity is locked, never combine with it or insert after it
            if (currentIsLocked && infoOther == _pdmInfo) {
                LogHolder.debug("addMultiPDMInfo: current PDMInfo locked in ", this);
                switch (result) {
                case PDMInfoComparator.SAME_MORE_SPECIFIC:
                case PDMInfoComparator.PREFERRED:
                    result = PDMInfoComparator.DEPRECATED;
                }
            }
            switch (result) {
            case PDMInfoComparator.SAME_LESS_SPECIFIC:
            case PDMInfoComparator.SAME:  
                LogHolder.debug("addMultiPDMInfo: ", info, " already in PDMInfo list for ",
                this);
                // no need to add to list because we already have another pdmInfo that is equal or better
                return result;
            case PDMInfoComparator.SAME_MORE_SPECIFIC:
                LogHolder.debug("addMultiPDMInfo: ", info, " same as ", infoOther, ", but more specific for ", this);
                // The match absorbs the new info in place, so list order and the _pdmInfo
                // reference stay the same.
                infoOther.copyFrom(info);
                return result;
            case PDMInfoComparator.PREFERRED:
                if (_pdmInfoCandidatesList == null) {
                    // Reached only when the loop compared against _pdmInfo alone. The list is then
                    // built as [_pdmInfo], and inserting at i+1 = 1 puts the new info after it.
                    initMultiPDMInfoList(true); // note that if we get here, there is already at least one PDMInfo
                }
                _pdmInfoCandidatesList.add(i + 1, info);
                // Inserting after the current identity also makes the new info the current one, so
                // getPDMInfo() returns it.
                if (infoOther == _pdmInfo) { // indicates that the new object must replace setting for quick access
                    setPDMInfo(info);
                    LogHolder.debug("addMultiPDMInfo: ", info,
                    " added to PDMInfo list, overrides current identity ", infoOther, " for ",
                    this);
                } else {
                    LogHolder.debug("addMultiPDMInfo: ", info, " added to PDMInfo list after ",
                    infoOther, " for ", this);
                }
                // Clears the cached array so that getMultiPDMInfo rebuilds it from the list that
                // was just changed.
                _pdmInfoCandidates = null;
                return result;
            case PDMInfoComparator.DEPRECATED:
                // the loop continues, and a new object is added to the list if appropriate
                break;

            default:
                // Unknown PDMInfoComparator result 
                throw new ProgrammerException("Unknown PDMInfoComparator result " + result + " for " + info + " compared to " + infoOther );
            }

        }
        // Every comparison returned -2, so the new info goes first. For example, a list [A,B]
        // where both return -2 becomes [info,A,B].
        if (_pdmInfoCandidatesList == null) {
            initMultiPDMInfoList(true); // note that if we get here, there is already at least one PDMInfo
        }
        _pdmInfoCandidatesList.add(0, info);
        LogHolder.debug("addMultiPDMInfo: ", info, " added to beginning of PDMInfo list for ",
        this);
        _pdmInfoCandidates = null;
        return PDMInfoComparator.DEPRECATED;
    }


    /**
     * @return the dependencies of this operation element as an
     * array of CADIdentifiers. The array is never null, but might
     * be zero length if there are no dependencies.
     */
    @Override
    public synchronized CADIdentifier[] getDependencies() {

        // Cached until a relation is added, removed or cleared, since those clear
        // _dependencyArray.
        if (_dependencyArray == null) {
            CADRelation[] rels = getRelations();
            int n = rels.length;
            if (n == 0) {
                _dependencyArray = EMPTY_CADIDENTIFIER_ARRAY;
            } else if (n == 1) {
                _dependencyArray = new CADIdentifier[1];
                _dependencyArray[0] = rels[0].getChild();
            } else {
                // The set drops duplicate children when several relations point to the same child,
                // so the result may be shorter than the relation count. HashSet order is not
                // relation order.
                Set idSet = new HashSet();
                for (int i = 0; i < n; i++) {
                    idSet.add(rels[i].getChild());
                }
                _dependencyArray = (CADIdentifier[]) idSet.toArray(new CADIdentifier[idSet.size()]);
            }
        }
        return _dependencyArray;
    }

    /**
     * Check if this element has given CADRelation.
     * 
     * @param id of dependency
     * @return <code>true</code> if has relation to given element
     */
    @Override
    public boolean hasRelation(CADIdentifier id){

        // Reads the list directly when the array cache is stale, so that this check does not build
        // the cached array.
        if (_relationArray == null) {
            int n = _relationList.size();
            for (int i = 0; i < n; i++) {
                CADRelation r = (CADRelation) _relationList.get(i);
                if (r.getChild().equals(id)) return true;
            }
        } else {
            int n = _relationArray.length;
            for (int i = 0; i < n; i++) {
                if (_relationArray[i].getChild().equals(id)) return true;
            }
        }
        return false;
    }

    /**
     * Indicates if all dependency relations have been added to this element
     * 
     * @return <code>true</code> if all dependency relations have been added
     */
    @Override
    public boolean hasAllRelations(){

        return _allRelationsFound;
    }

    /**
     * sets the flag to mark whether all dependency relations
     * have been added to this element.
     * @param allRelations true if all dependency relations have been added
     */
    @Override
    public void setAllRelations(boolean allRelations){
        _allRelationsFound = allRelations;
    }

    /**
     * Add a CADRelation to the list of dependencies for this operation element.
     * @param relation the CADRelation to add to this operation element
     */
    @Override
    public synchronized void addRelation(CADRelation relation) {
        addRelation(relation, false);
    }

    @Override
    public synchronized void addRelation(CADRelation relation, boolean onTop) {
        // Both cached arrays derive from _relationList and must be invalidated before it changes.
        _dependencyArray = null;
        _relationArray = null;
        if (onTop) {
            _relationList.add(0, relation);
        } else {
            _relationList.add(relation);
        }
    }

    @Override
    public synchronized void addViewRelation(CADRelation relation) {
        if (_viewRelationList == null) {
            _viewRelationList = new ArrayList();
        }
        _viewRelationList.add(relation);
    }

    /*
     * Remove a CADRelation to the list of dependencies for this operation element.
     * */
    @Override
    public synchronized void removeRelation(CADRelation relation) {
        _dependencyArray = null;
        _relationArray = null;
        _relationList.remove(relation);
    }

    @Override
    public synchronized void clearRelations() {
        // Besides relations, this also drops filtered relations and BOM actions and resets the
        // all-relations flag. View relations are kept.
        _dependencyArray = null;
        _relationArray = null;
        _relationList.clear();
        _filteredRelations.clear();
        clearBOMActions();
        setAllRelations(false);
    }

    @Override
    public synchronized void clearViewRelations() {
        if (_viewRelationList != null) {
            _viewRelationList.clear();
        } 
    }

    /**
     * @return the relations of this operation element as an
     * array of CADRelations. The array is never null, but might
     * be zero length if there are no relations.
     */
    @Override
    public synchronized CADRelation[] getRelations() {
        // Returns a shared cached array. Callers must not modify it, because later calls return
        // the same instance until the relations change.
        if (_relationArray == null) {
            int n = _relationList.size();
            if (n > 0) {
                _relationArray = (CADRelation[])_relationList.toArray(new CADRelation[n]);
            } else {
                _relationArray = EMPTY_CADRELATION_ARRAY;
            }
        }
        return _relationArray;
    }

    /**
     * @return the view relations of this operation element as an
     * array of CADRelations. The array is never null, but might
     * be zero length if there are no view relations.
     */ 
    @Override
    public synchronized CADRelation[] getViewRelations() {
        // Unlike getRelations, this builds a new array on every call, since view relations are not
        // cached.
        CADRelation[] relationViewArray = null;
        int n = 0;
        if (_viewRelationList != null) {
            n = _viewRelationList.size();
        }
        if (n > 0) {
            relationViewArray = (CADRelation[])_viewRelationList.toArray(new CADRelation[n]);
        } else {
            relationViewArray = EMPTY_CADRELATION_ARRAY;
        }
        return relationViewArray;
    }

    /*
     * @return the relations of this operation element.  The array is never null, but might
     * be zero length if there are no relations
     * @return array of CadRelation
     * **/
    @Override
    public synchronized CADRelation[] getAllRelations() {
        // Regular relations come first, then view relations. Duplicates between the two lists are
        // kept.
        CADRelation[] relationsArray = null;
        ArrayList allRelations = new ArrayList();
        allRelations.addAll(_relationList);
        if (_viewRelationList != null) { 
            allRelations.addAll(_viewRelationList);
        }
        if (!ObjectUtil.isEmpty(allRelations)) {
            relationsArray = (CADRelation[])allRelations.toArray(new CADRelation[allRelations.size()]);
        } else {
            relationsArray = EMPTY_CADRELATION_ARRAY;
        }
        return relationsArray;
    }

    /**
     * @return an array of the master relations of this operation element.
     * The array is never null, but might be zero-length.
     */
    @Override
    public CADRelation[] getMasterRelations() {
        CADRelation[] masterRelArray = EMPTY_CADRELATION_ARRAY;
        List masterRelList = new ArrayList(2);
        CADRelation[] allRelArr = getRelations();
        for (int i = 0; i < allRelArr.length; i++) {
            if (allRelArr[i].isMaster()) {
                masterRelList.add(allRelArr[i]);
            }
        }
        if (masterRelList.size() > 0) {
            masterRelArray = (CADRelation[])
                masterRelList.toArray(new CADRelation[masterRelList.size()]);
        }
        return masterRelArray;
    }

    /**
     * @return an array of the non-master relations of this operation element.
     * The array is never null, but might be zero-length.
     */
    @Override
    public CADRelation[] getNonMasterRelations() {
        CADRelation[] nonMasterRelArray = EMPTY_CADRELATION_ARRAY;
        List nonMasterRelList = new ArrayList(2);
        CADRelation[] allRelArr = getRelations();
        for (int i = 0; i < allRelArr.length; i++) {
            if (!allRelArr[i].isMaster()) {
                nonMasterRelList.add(allRelArr[i]);
            }
        }
        if (nonMasterRelList.size() > 0) {
            nonMasterRelArray = (CADRelation[])
                nonMasterRelList.toArray(new CADRelation[nonMasterRelList.size()]);
        }
        return nonMasterRelArray;
    }

    /**
     * @return true if this element is an operand of this operation.
     */
    @Override
    public boolean isOperand() {
        return _operand;
    }

    /**
     * Set if this element is an operand of this operation.
     * @param operand true if this is an operand.
     */
    @Override
    public void setOperand(boolean operand) {
        _operand = operand;
    }

    /**
     * @return the modelFromJT
     */
    @Override
    public boolean isModelFromJT() {
        return _modelFromJT;
    }

    /**
     * @param modelFromJT the modelFromJT to set
     */
    @Override
    public void setModelFromJT(boolean modelFromJT) {
        _modelFromJT = modelFromJT;
    }

    /**
     * @return the modeSavelFromJT
     */
    @Override
    public boolean getSaveModelFromJT() {
        return _savemodelFromJT;
    }

    /**
     * @param saveModelFromJT the modelFromJT to set
     */
    @Override
    public void setSaveModelFromJT(boolean saveModelFromJT) {
        _savemodelFromJT = saveModelFromJT;
    }

    /**
     * Return whether the Cad Object is UDF, default is false
     * @return whether the Cad Object is UDF
     * @return a boolean _isUDF
     */
    @Override
    public boolean isUDF() {
        return _isUDF;
    }

    /**
     * Set the Cad Object to be UDF, default is false
     * @param set true to indicate the Cad Object is UDF
     */
    @Override
    public void setUDF(boolean isUDF) {
        _isUDF = isUDF;
    }

    /**
     * Return the String value containing the name of the UDF object.
     * @return String UDF type.
     */
    @Override
    public String getUDFType() {
        return _udfType;
    }

    /**
     * Set UDF object String field.
     * @param String UDF object.
     */
    @Override
    public void setUDFType(String udfType) {
        _udfType = udfType;
    }

    /**
     * @return true if this element is currently displayed in an open part window.
     */
    @Override
    public ThreeState isInCAD() {
        return _inCAD;
    }

    /**
     * Set if this element is currently displayed in an open part window.
     * @param inCAD ThreeState.TRUE if this element is currently displayed in an open part window.
     */
    @Override
    public void setInCAD(ThreeState inCAD) {
        _inCAD = inCAD;
    }

    /**
     * @return the Stamp of this CADIdentifier in the CAD application, or null
     * if not applicable or not currently known
     */
    @Override
    public Stamp getCADStamp() {

        return _cadStamp;
    }

    /**
     * Set the Stamp of this CADIdentifier in the CAD application.
     * @param s the Stamp, or null if not applicable or not available
     */
    @Override
    public void setCADStamp(Stamp s) {

        _cadStamp = s;
        // need to reset the timestamp info
        PDMInfo[] infoList = getMultiPDMInfo();
        if (infoList == null) {
            PDMInfo info = getPDMInfo();
            info.getStampInfo().reset();
        } else {
            for (int i = 0; i < infoList.length; i++) {
                infoList[i].getStampInfo().reset();
            }
        }
    }

    /**
     * Initialize this operation element from the object source parameter. Subclasses should overload this
     * method to copy from their classes if appropriate.
     * This OperationElement provides a default implementation to override if appropriate
     * for the subclass.
     * @param elem the OperationElement to copy
     */
    @Override
    public void copyFrom(OperationElement elem) {

        // Copies optional values only when the source has them (non-null or known), so existing
        // values are not overwritten with unknowns. The flags are always copied.
        setOperand(elem.isOperand());

        CADFile f = elem.getCADFile();
        if (f != null) {
            setCADFile(f);
        }

        CADUnits u = elem.getCADUnits();
        if (u != null) {
            setCADUnits(u);
        }

        Stamp s = elem.getCADStamp();
        if (s != null) {
            setCADStamp(s);
        }

        ThreeState inCAD = elem.isInCAD();
        if (inCAD.isKnown()) {
            setInCAD(inCAD);
        }

        // Copies into the existing PDMInfo instead of sharing the source's object.
        getPDMInfo().copyFrom(elem.getPDMInfo());
        setModelFromJT(elem.isModelFromJT());
        setModelFetchStatus(elem.getModelFetchStatus());
        setRootOfOperation(elem.isRootOfOperation());
        setMaster(elem.isMaster());

        setIsModelResolvedInCAD(elem.isModelResolvedInCAD());
        setIsRelatedDrawingFromCAD(elem.isRelatedDrawingFromCAD());
        setIsRelatedDrawingFromPDM(elem.isRelatedDrawingFromPDM());
        setIsFetchedDependencyOfRelatedDrawingFromPDM(
                elem.isFetchedDependencyOfRelatedDrawingFromPDM());

    }

    /**
     * Copy OperationElements and CADRelations from given element.
     * This default implementation does nothing.
     * @param elem the OperationElement with appropriate CADRelations
     */
    @Override
    public void copyFromWithRelations(OperationElement elem) {

    }

    @Override
    public Iterator getBOMActionIterator(){
        return _bomActionList.iterator();
    }

    @Override
    public int getBOMActionListSize(){
        return _bomActionList.size();
    }
    /**
     * Add a BOMAction to this element
     * @param bAction the Block or Unblock BOMAction to add to this OperationElement
     */
    @Override
    public void addBOMAction(BOMAction bAction) {
        _bomActionList.add(bAction);
    }

    @Override
    public void clearBOMActions() {
        _bomActionList.clear();
    }

    /**
     * Log the contents of this OperationElement to the log file. Subclasses should override
     * one of the more specific log methods below if appropriate.
     */
    @Override
    public void log() {
        logHead();
        logPDMInfo();
        logRelations();
        logTail();
    }

    /**
     * @return a {@link LogHolder message level} for logging
     */
    @Override
    public int getLogMessageLevel() {
        return 4;
    }

    /**
     * Sets the element CADIdentifier. Subclasses should overload this method if appropriate.
     * This AbstractOperationElement provides a default implementation to override if appropriate
     * for the subclass.
     * @param id the CADIdentifier for this object
     */
    @Override
    public void setCADIdentifier(CADIdentifier id) {
        _cadID = id;
    }

    /**
     * Rename this operation element. This method will
     * update the CADIdentifer of the element and / or
     * the PDMInfo, depending on the implementation.
     * @param newID the new CADIdentifier.
     */
    @Override
    public void rename(CADIdentifier newID) {
        setCADIdentifier(newID);
    }

    /**
     * Let each child model push itself to the provided TreeIteratorNodeStore.
     * CAD operation elements have children. These are based on relations.
     * @param ns the TreeIteratorNodeStore on which all children are pushed
     */
    @Override
    public void pushChildNodes(TreeIteratorNodeStore ns) {
        CADRelation[] rels = getRelations();
        int n = rels.length;
        for (int i = 0; i < n; i++) {
            ns.push(rels[i].getChild());
        }
    }

    /**
     * @return the string form of the CADIdentifier of this element
     */
    @Override
    public String toString() {
        // _cadID is non-null from the constructor. setCADIdentifier does not check for null,
        // though, so this can throw after a null rename.
        return _cadID.toString();
    }

    /**
     * First part of logging.
     */
    protected void logHead() {

        // logHead raises the indent level and logTail lowers it, so overrides must keep these
        // calls paired.
        LogHolder.log(Log.DEVELOPER_DEBUG, "OperationElement: ", getCADIdentifier());
        LogHolder.indent(true);
        LogHolder.log(Log.DEVELOPER_DEBUG, "Class: ", getClass());
        LogHolder.log(Log.DEVELOPER_DEBUG, "Operand flag: ",
        LogHolder.wrap(isOperand()));
        LogHolder.log(Log.DEVELOPER_DEBUG, "Master flag: ",  
        LogHolder.wrap(isMaster()));
        LogHolder.log(Log.DEVELOPER_DEBUG, "Is in CAD: ",  isInCAD());
        LogHolder.log(Log.DEVELOPER_DEBUG, "CADFile: ", getCADFile());
        LogHolder.log(Log.DEVELOPER_DEBUG, "CADUnits: ", getCADUnits());
        LogHolder.log(Log.DEVELOPER_DEBUG, "Is RootOfOperation: ", 
        Boolean.valueOf(isRootOfOperation()));        
    }

    /**
     * Log the PDMInfo.
     */
    protected void logPDMInfo() {

        PDMInfo info = getPDMInfo();
        LogHolder.debug("PDMInfo: ", info);
        if (info != null) {
            LogHolder.indent(true);
            LogHolder.log(info);
            LogHolder.indent(false);
        }
    }

    protected void logRelations() {

        LogHolder.debug("Has all relations: ", LogHolder.wrap(hasAllRelations()));

        CADRelation[] rels = getRelations();
        int n = rels.length;
        LogHolder.debug("Dependency relations: ", LogHolder.wrap(n));

        for (int i = 0; i < n; i++) {
            LogHolder.debug("Relation[", LogHolder.wrap(i), "]:");
            LogHolder.indent(true);
            LogHolder.log(rels[i]);
            LogHolder.indent(false);
        }
    }

    /**
     * Last part of logging. Restore indent level.
     */
    protected void logTail() {

        LogHolder.indent(false);
    }

    /**
     * Converts the array form into the editable list, or starts an empty list. Afterwards
     * _pdmInfoCandidates is null and the list is non-null. The call does nothing if the list
     * already exists.
     */
    private synchronized void initMultiPDMInfoList(boolean includeCurrent){
        if (_pdmInfoCandidatesList == null) {
            if (_pdmInfoCandidates != null) {
                int n = _pdmInfoCandidates.length;
                _pdmInfoCandidatesList = new ArrayList(n + 4);
                for (int i = 0; i < n; i++) {
                    _pdmInfoCandidatesList.add(_pdmInfoCandidates[i]);
                }
                _pdmInfoCandidates = null;
                // contains() stops _pdmInfo from appearing twice when it is already one of the
                // array entries.
                if (includeCurrent && _pdmInfo != null &&
                    !_pdmInfoCandidatesList.contains(_pdmInfo)) {
                    _pdmInfoCandidatesList.add(_pdmInfo);
                }
            } else {
                _pdmInfoCandidatesList = new ArrayList(4);
                if (includeCurrent && _pdmInfo != null) {
                    _pdmInfoCandidatesList.add(_pdmInfo);
                }
            }                
        }
    }


    /**
     * Add a filtered relation to the list of dependencies for this operation element.
     * @param relation the CADRelation to add to this operation element
     */
    @Override
    public synchronized void addFilteredRelation(CADRelation relation) {
        _filteredRelations.add(relation);
    }

    /*
     * Remove a CADRelation to the list of filtered dependencies for this operation element.
     * */
    @Override
    public synchronized void removeFilteredRelation(CADRelation relation) {
        _filteredRelations.remove(relation);
    }

    /**
     * @return the filtered relations of this operation element as an
     * array of CADRelations. The array is never null, but might
     * be zero length if there are no relations.
     */
    @Override
    public synchronized CADRelation[] getFilteredRelations() {
        // The initial empty array is always replaced, so the result is a new array on every call.
        CADRelation[] filteredRels = EMPTY_CADRELATION_ARRAY;
        filteredRels = _filteredRelations.
        toArray(new CADRelation[_filteredRelations.size()]);
        return filteredRels;
    }

    @Override
    public boolean isInPDM(){
        boolean result = false;
        if (_pdmInfo != null && _pdmInfo.isInPDM().isTrue()){
            result = true;
        }
        return result;
    }

    /**
     * Whether the OperationElement has the same item as pdm info under it.
     * @param elem the OperationElement to compare
     * @return true if both PDM infos have the same item
     */
    @Override
    public boolean hasSameItem(OperationElement elem) throws CADPDMException{

        PDMInfo pdmInfo1 = getPDMInfo();
        PDMInfo pdmInfo2 = elem.getPDMInfo();
        return pdmInfo1.hasSameItem(pdmInfo2);
    }


    /**
     * Returns the specific operation type to be used in ValidateInput methods for
     * certain PDM systems (Teamcenter).
     * Default PDM implementation to be overridden if appropriate.  
     * @return VALIDATE_INPUT_OPERATION_TYPE_CREATE if this is a create/register-new operation
     *         or if item ID will be generated by PDM
     *         VALIDATE_INPUT_OPERATION_TYPE_REVISE if this is a check-in to existing item or 
     *         a saveAs to revise existing an item
     *         VALIDATE_INPUT_OPERATION_TYPE_SAVEAS if this is a saveAs to new item 
     *         VALIDATE_INPUT_OPERATION_TYPE_GENERIC if no specific operation type applicable
     *           
     */
    @Override
    public int getValidateInputOperationType(boolean isAfterSaveActionSet, boolean isItemID) {
        // Operation types other than register-new, check-in or new always return CREATE.
        int operationType = VALIDATE_INPUT_OPERATION_TYPE_CREATE;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationType oType = sm.getOperationType();
        if (oType.isRegisterNew() || oType.isCheckIn() || oType.isNew()) {
            // Assumes this element is a CheckInElement for these operation types. Otherwise the
            // cast throws ClassCastException.
            SaveAsInfo saveAsInfo = ((CheckInElement) this).getSaveAsInfo();
            SaveActionState actionState = saveAsInfo.getActionState();
            if (null != actionState) {
                operationType = getOperationType(actionState, isAfterSaveActionSet, isItemID);
            }
        }
        return operationType;
    }

    /*
     * Returns the specific operation type to be used in ValidateInput method of
     * certain PDM systems (Teamcenter), based on the integer value of the SaveActionState.
     * Default PDM implementation to be overridden if appropriate.  
     * @return VALIDATE_INPUT_OPERATION_TYPE_CREATE, VALIDATE_INPUT_OPERATION_TYPE_REVISE,
     *         VALIDATE_INPUT_OPERATION_TYPE_SAVEAS or
     *         VALIDATE_INPUT_OPERATION_TYPE_GENERIC if no specific operation type applicable
     */
    @Override
    public int getOperationType(SaveActionState actionState, 
        boolean isAfterSaveActionStateSet, boolean isItemID){
        int operationType = VALIDATE_INPUT_OPERATION_TYPE_GENERIC;
        // The action-state integers are mapped as the code stands. Unlisted states, and listed
        // states whose flags do not match, stay GENERIC.
        switch (actionState.getInt()) {
        case SaveActionState.SAVENEW_INT:
        case SaveActionState.SAVEAS_NEWITEM_INT:
            if (isAfterSaveActionStateSet || !isItemID) {
                operationType = VALIDATE_INPUT_OPERATION_TYPE_CREATE;
            }
            break;

        case SaveActionState.SAVEAS_INT:
            if (isAfterSaveActionStateSet || !isItemID) {
                operationType = VALIDATE_INPUT_OPERATION_TYPE_SAVEAS;
            }
            break;

        case SaveActionState.SAVENEW_SAVEEXISTING_INT:
        case SaveActionState.SAVE_SAVE_INT:
        case SaveActionState.SAVEAS_SAVE_INT:
        case SaveActionState.IMPORT_SAVE_INT:
        case SaveActionState.SAVEAS_NEWITEM_EXISTING_INT:
            // REVISE only when neither flag is set. This is the same as !isAfterSaveActionStateSet
            // && !isItemID.
            if ((isAfterSaveActionStateSet || isItemID) == false) {
                operationType = VALIDATE_INPUT_OPERATION_TYPE_REVISE;
            }
            break;

        case SaveActionState.SAVENEW_REVISEEXISTING_INT:
        case SaveActionState.SAVE_REVISE_INT:
        case SaveActionState.SAVEAS_REVISE_INT:
        case SaveActionState.SAVEAS_NEWITEM_EXISTINGREVISE_INT:
            if (isItemID == false) {
                operationType = VALIDATE_INPUT_OPERATION_TYPE_REVISE;
            }
            break;
        case SaveActionState.IMPORT_REVISE_INT:
            // When both flags are set this is CREATE. Otherwise, REVISE only when isItemID is
            // false.
            if (isAfterSaveActionStateSet && isItemID) {
                operationType = VALIDATE_INPUT_OPERATION_TYPE_CREATE;
                break;
            }
            if (isItemID == false) {
                operationType = VALIDATE_INPUT_OPERATION_TYPE_REVISE;
            }
            break;
        case SaveActionState.MANAGENEW_INT:
            if (isAfterSaveActionStateSet) {
                operationType = VALIDATE_INPUT_OPERATION_TYPE_CREATE;
            }
            break;
        default:
            break;
        }
        return operationType;
    }

    @Override
    public String toPDMDisplayString() {
        return toPDMDisplayString(true);
    }

    @Override
    public String toPDMDisplayString(boolean toShowRevision) {
        String result = null;
        ServiceManager sm = ServiceManagerHolder.get();
        PDMDisplayNameHandler pdmDisplayNameHandler =
            sm.getPDMDisplayNameHandler();
        result = pdmDisplayNameHandler.getModelDisplayName(this, toShowRevision);
        return result;
    }


    /**
     * This method will return true if current model can be checked out.
     * @return boolean true if model can be checked out
     */
    @Override
    public boolean canCheckout() throws CADPDMException {
        boolean result = false;
        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();

        // Checkout requires that the item can be reserved and that no later version exists.
        if (pdm.canReserve(this) && !pdm.hasLaterVersionInTC(this)) {
            result = true;
        }
        return result;
    }

    /**
     * This method will return original PDMIdentifier for the element, which is set from registry.
     * @return original PDMIdentifier.
     */
    @Override
    public PDMIdentifier getOriginalPDMIdentifier() {
        return getPDMInfo().getPDMIdentifier();
    }



    // get the state of this model for fetch
    @Override
    public ModelFetchStatus getModelFetchStatus() {
        return _modelFetchStatus;
    }

    // set the state of this model for fetch
    @Override
    public void setModelFetchStatus(ModelFetchStatus modelFetchStatus) {
        // LOCAL and UGGEOMETRY accumulate into LOCAL_UGGEOMETRY in either order, and
        // LOCAL_UGGEOMETRY is not lowered by either one alone. Any other value, including UNKNOWN,
        // overwrites the status.
        if ((_modelFetchStatus == ModelFetchStatus.LOCAL
            && modelFetchStatus == ModelFetchStatus.UGGEOMETRY)
            || (_modelFetchStatus == ModelFetchStatus.UGGEOMETRY
                && modelFetchStatus == ModelFetchStatus.LOCAL) ||
                (_modelFetchStatus == ModelFetchStatus.LOCAL_UGGEOMETRY
                    && modelFetchStatus == ModelFetchStatus.LOCAL) ||
                    (_modelFetchStatus == ModelFetchStatus.LOCAL_UGGEOMETRY 
                        && modelFetchStatus == ModelFetchStatus.UGGEOMETRY)
            ) {
            _modelFetchStatus = ModelFetchStatus.LOCAL_UGGEOMETRY;
        } else {
            _modelFetchStatus = modelFetchStatus;
        }
    }

    //method to check if model is fetched for UGGeometry files
    @Override
    public boolean isNotFetchedForUGGeometry() {
        boolean result = false;
        // Despite the name, this returns true when the model was fetched as geometry (UGGEOMETRY
        // or LOCAL_UGGEOMETRY).
        if (_modelFetchStatus == ModelFetchStatus.UGGEOMETRY || 
            _modelFetchStatus == ModelFetchStatus.LOCAL_UGGEOMETRY) {
            result = true;
        }
        return result;
    }

    //  method to check if model is already available on disk
    @Override
    public boolean isNotFetchedAlreadyOnDisk() {
        boolean result = false;
        // True when the model is already on disk (LOCAL or LOCAL_UGGEOMETRY).
        if (_modelFetchStatus == ModelFetchStatus.LOCAL ||
            _modelFetchStatus == ModelFetchStatus.LOCAL_UGGEOMETRY) {
            result = true;
        }
        return result;
    }

    // get the State to determine if this model is root of operation
    @Override
    public boolean isRootOfOperation() {
        return _isRootOfOperation;
    }

    // set whether this model is root of operation
    @Override
    public void setRootOfOperation(boolean isRoot) {
        _isRootOfOperation = isRoot;
    }

 

  
    /**
     * Returns the specific operation type to be used for each ItemR/Id Attribute in GenerateNext method.
     *
     * Determine operation type based on SaveAsAction.
     * @param An instance for AttributeType.
     * @return GENERATE_NEXT_VALUES_OPERATION_TYPE_CREATE for create operation.
     * GENERATE_NEXT_VALUES_OPERATION_TYPE_REVISE for revise operation.
     * GENERATE_NEXT_VALUES_OPERATION_TYPE_SAVEAS for saveas operation.
     *
     */
    @Override
    public int getGenerateNextValuesOperationType(AttributeType attributeType) {
        int result = GENERATE_NEXT_VALUES_OPERATION_TYPE_CREATE;
        OperationType opType = ServiceManagerHolder.get().getOperationType();
        if (opType.isRegisterNew() || opType.isCheckIn()
                || opType.isNew()) {
            SaveAsInfo saveAsInfo = ((CheckInElement) this).getSaveAsInfo();
            SaveActionState actionState = saveAsInfo.getActionState();
            // A null action state keeps the CREATE default instead of failing in the switch.
            if (null != actionState) {
                result = getGenerateNextValuesInputOperationType(actionState, attributeType);
            }
        }
        return result;
    }

    /**
     * Determine the GenerateNextValues operation type for an attribute
     * from the integer value of the SaveActionState.
     * @param actionState the SaveActionState of the element
     * @param attributeType the type of the attribute
     * @return one of the GENERATE_NEXT_VALUES_OPERATION_TYPE_* constants
     */
    public int getGenerateNextValuesInputOperationType(SaveActionState actionState,
            AttributeType attributeType) {
        int operationType = GENERATE_NEXT_VALUES_OPERATION_TYPE_CREATE;

        // Item ID and multi-field key attributes can become SAVEAS, and revision ID attributes can
        // become REVISE. States 4 and 7 allow both, depending on the attribute. Everything else
        // stays CREATE.
        switch (actionState.getInt()) {
        case SaveActionState.SAVEAS_INT:
        case SaveActionState.SAVEAS_INVALID_INT:
        case SaveActionState.SAVEASCOPY_INT:
        case SaveActionState.SAVEASCOPY_CONFIGURATION_INT:
        case SaveActionState.CLONE_INT:
        case SaveActionState.CLONE_CONFIGURATION_INT:
            if (attributeType.isItemIDAttribute() || attributeType.isMultiFieldKeyAttribute()) {
                operationType = GENERATE_NEXT_VALUES_OPERATION_TYPE_SAVEAS;
            }
            break;

        case SaveActionState.SAVENEW_SAVEEXISTING_INT:
        case SaveActionState.SAVE_SAVE_INT:
        case SaveActionState.SAVENEW_REVISEEXISTING_INT:
        case SaveActionState.SAVE_REVISE_INT:
        case SaveActionState.IMPORT_SAVE_INT:
        case SaveActionState.IMPORT_REVISE_INT:
        case SaveActionState.SAVEAS_NEWITEM_EXISTING_INT:
        case SaveActionState.SAVEAS_NEWITEM_EXISTINGREVISE_INT:
            if (attributeType.isItemRevIDAttribute()) {
                operationType = GENERATE_NEXT_VALUES_OPERATION_TYPE_REVISE;
            }
            break;

        case SaveActionState.SAVEAS_SAVE_INT:
        case SaveActionState.SAVEAS_REVISE_INT:
            if (attributeType.isItemIDAttribute() || attributeType.isMultiFieldKeyAttribute()) {
                operationType = GENERATE_NEXT_VALUES_OPERATION_TYPE_SAVEAS;
            } else if (attributeType.isItemRevIDAttribute()) {
                operationType = GENERATE_NEXT_VALUES_OPERATION_TYPE_REVISE;
            }
            break;

        default:
            break;
        }
        return operationType;
    }

    @Override
    public String getNewCADModelName() {
        return _newCADModelName;
    }

    @Override
    public void setNewCADModelName(String modelName){
        _newCADModelName = modelName;
    }

    /**
     * Indicate whether to perform search in TC if there is no registry information
     * @return boolean the value of flag
     */
    @Override
    public boolean performSearchInTCIfNotInRegistry(){
        // only native CAD objects are searched for when there is no registry information
        return (_cadID.getCADType().isNativeCAD());
    }

    @Override
    public boolean isBOMModified() {
        boolean bomModified = false;
        try {
            ServiceManager sm = ServiceManagerHolder.get();
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            CADOperationHandler cad = sm.getCADOperationHandler();
            if (cad.isAssembly(this)) {
                // When the configuration ignores the structure modification date, every assembly
                // counts as modified. Without a dataset and named reference, it also counts as
                // modified.
                if (ServiceManagerHolder.get().getConfig().getCheckoutUpdatefrombomIgnoreStructmoddate()) {
                    bomModified = true;
                }
                else if (pdm.hasDatasetAndNamedReference(this)) {
                    if (!pdm.isStructureModified(this)) {
                        bomModified = false;
                    } else {
                        bomModified = true;
                    }
                } else {
                    bomModified = true;
                }
            }
        } catch (CADPDMException e) {
            // PDM and CAD errors are logged and not passed on, so the method returns false (not
            // modified) on failure.
            LogHolder.log(Log.DEBUG, e);
        }
        return bomModified;

    }

    /**
     * @see com.solneno.cadpdm.OperationElement#canRenameModel()
     */
    @Override
    public boolean canRenameModel() {
        return true;
    }
    
    /**
     * @return true if the CAD type of this element is native CAD
     */
    @Override
    public boolean isNativeCADModel() {
        return getCADIdentifier().getCADType().isNativeCAD();
    }
    
    /**
     * The order of enum members has no effect on the fetch-status merging, which compares by
     * identity.
     */
    public static enum ModelFetchStatus {
        UNKNOWN,
            SELETCEDFORFETCH,
            LOCAL, //model already fetched on disk
            UGGEOMETRY, // model fetched on disk as a&p geometry
            LOCAL_UGGEOMETRY,// fetched on disk and a&p attached to model
    }

}
