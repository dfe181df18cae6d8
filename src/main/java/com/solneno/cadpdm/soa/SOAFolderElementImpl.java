package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.solneno.cadpdm.AbstractCheckOutElement;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

/**
 *  Folder element
 */
class SOAFolderElementImpl extends AbstractCheckOutElement implements
        SOAFolderElement, SOAOperationElement {

    /**
     * Server-side folder object; getFolderName only derives a name once this is set.
     */
    private ModelObject _folderObject = null;
    private String _folderName = null;

	/**
	 * Copied from another element only when true there, so copyFrom never clears a flag already
	 * set here.
	 */
	private boolean _assemblyComponent = false;

    /** True if this element represents a generic part */
    private boolean _generic = false;

    /** True if this element represents a instance part */
    private boolean _instance = false;

    /**
     *  Constructor
     *  @param id CAD identifier
     */
    SOAFolderElementImpl(CADIdentifier id)
    {
        super(id);
    }

    /**
     *  Copies properties from given <code>OperationElement</code> to this
     *  instance.
     *  @param elem  OperationElement to copy.
     */
    public void copyFrom(OperationElement elem)
    {
        // Each flag below is set only when the source has it true; a flag already true here stays
        // true even if the source's is false. elem must be an SOAOperationElement or the cast
        // throws ClassCastException.
        super.copyFrom(elem);
        if (((SOAOperationElement)elem).isAssemblyComponent())
            this.setAssemblyComponent(true);
        if (((SOAOperationElement)elem).isFamilyTableGeneric())
            this.setFamilyTableGeneric(true);
        if (((SOAOperationElement)elem).isFamilyTableInstance())
            this.setFamilyTableInstance(true);
    }

    /**
     *  Folders keep no BOM relations.
     *  @param type BOM relation type.
     *  @return Always null.
     */
    public Set getBOMDependenciesSet(String type) {
        // Callers must handle null rather than an empty set.
        return null;
    }

    /**
     *  Folders keep no BOM relations; does nothing.
     *  @param type BOM relation type.
     *  @param items List of BOM children.
     */
    public void setBOMDependenciesSet(String type, Set items) {
        return;
    }

    /** Folders keep no BOM relations; does nothing. */
    public void clearBOMDependenciesSet() {
        return;
    }

	/**
	 *	Returns whether this element represents an assembly component.
	 *
	 *	@return Whether this element represents an assembly component.
	 */
    public boolean isAssemblyComponent() {
        return _assemblyComponent;
    }

	/**
	 *	Sets whether this element represents an assembly component.
	 *
	 *	@param component	Whether this element represents an assembly
	 *	component.
	 */
    public void setAssemblyComponent(boolean component) {
        _assemblyComponent = component;
    }

    /** Implementation not needed */
    public void setGenAndInstMaps(Hashtable map) {
        return;
    }

    /** Implementation not needed */
    public Hashtable getGenAndInstMaps() {
        return null;
    }

    /**
     *  Gets the family table generic flag for this component.
     *  @return True if this element is a generic Family Table Part.
     */
    public boolean isFamilyTableGeneric() {
        return _generic;
    }

    /**
     *  Sets the family table generic flag for this component.
     *  @param isGeneric True if this element is a generic Family Table Part.
     */
    public void setFamilyTableGeneric(boolean isGeneric) {
        _generic = isGeneric;
    }

    /**
     *  Gets the family table instance flag for this component.
     *  @return True if this element is a instance Family Table Part.
     */
    public boolean isFamilyTableInstance() {
            return _instance;
    }

    /**
     *  Sets the family table instance flag for this component.
     *  @param isInstance True if this element is a instance Family Table Part.
     */
    public void setFamilyTableInstance(boolean isInstance) {
        _instance = isInstance;
    }

    /** Implementation not needed */
    public void setFamilyTableContainer(FamilyTableContainer ftc) {
        return;
    }

    /**
     * Folders have no related FTC.
     * @return Always null.
     */
    public FamilyTableContainer getFamilyTableContainer() { return null; }

    /**
     *  Give a operation element of instance type, return a Collection containing
     *  all the top generics for that instance
     *  @param elem OperationElement The instance Element
     *  @param oc OperationCollection
     *  @return Collection of all the top generics for that instance.
     */
    public Collection getAllGenerics(OperationElement elem, OperationCollection oc) {
        // Follows the chain of first master relations from elem downward, adding every element
        // found in oc. Returns an empty list when elem lacks full relations, is not a family table
        // instance, or oc is null.
        Collection result = new ArrayList();
        SOAOperationElement element = (SOAOperationElement)elem;
        if (elem.hasAllRelations() && element.isFamilyTableInstance() && oc != null) {
            OperationElement childElem;
            // The loop ends when an element has no master relations or when oc.get returns null
            // for a child; a chain that loops back on itself never ends.
            for(CADRelation[] cadRels = elem.getMasterRelations(); cadRels.length != 0;
                cadRels = childElem.getMasterRelations()) {
                // Only the first master relation is followed at each level; any others are
                // ignored.
                CADRelation cRel = cadRels[0];
                CADIdentifier childId = cRel.getChild();
                childElem = oc.get(childId);
                if (childElem == null) break;
                result.add(childElem);
            }
        }
        return result;
    }

    public com.teamcenter.soa.client.model.ModelObject getFolderObject() {
        return _folderObject;
    }

    public void setFolderObject(ModelObject folder) {
        _folderObject = folder;
    }

    public String getFolderName() {
        // Resolved lazily and cached: the identifier's name1 comes first, then the server lookup.
        // With no folder object, a null or empty name is returned as is.
        if (ObjectUtil.isEmpty(_folderName) && _folderObject != null) {
            // The element's identifier must be an IManFolderIdentifier or the cast throws.
            IManFolderIdentifier imanFolderID = (IManFolderIdentifier)getCADIdentifier();
            _folderName = imanFolderID.getName1();
            if (ObjectUtil.isEmpty(_folderName))
                _folderName = SOAFolderHelper.getFolderNameNoError(_folderObject);
        }
        return _folderName;
    }

    public void setFolderName(String name) {
        _folderName = name;
    }

    /**
     *  Logs information about this model to the global log.  Overrides
     *  {@link com.solneno.cadpdm.AbstractCheckOutElement#logHead()}.
     */
    protected void logHead()
    {
        super.logHead();
        // Only the assembly flag is logged; the family table flags are not.
        LogHolder.debug("Assembly component flag: ",
          LogHolder.wrap(isAssemblyComponent()));
    }

}
