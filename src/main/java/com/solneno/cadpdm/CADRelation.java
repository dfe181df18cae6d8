package com.solneno.cadpdm;

import com.solneno.util.Logable;

/**
 * The cadrelation interface represents a relation between two models.
 */
public interface CADRelation extends Logable,Cloneable {

    /**
     * Declared here because Cloneable alone does not make Object.clone public. Callers get an
     * Object and must cast it.
     */
    Object clone();

    /**
     * Only the child end is exposed; the parent is not reachable through this interface.
     */
    CADIdentifier getChild();

	/**
	 * Gets the TransformationMatrix for this model.
	 *
	 * @return a
	 *         TransformationMatrix object
	 */
	TransformationMatrix getMatrix();

    void setMatrix(TransformationMatrix transformationMatrix);

    /**
     * Determines whether or not this model is an assembly component.
     *
     * @return true if it is an assembly component
     */
    boolean isAssemblyComponent();

    void setAssemblyComponent(boolean isComponent);

    /**
     * Determines whether or not this model is the master in a group.
     *
     * @return true if it is the master
     */
    boolean isMaster();

    void setMaster(boolean isMaster);

    /**
     * Determines whether or not this model is excluded from the BOM.
     *
     * @return true if it is excluded
     */
    boolean isExcludeFromBOM();

    void setExcludeFromBOM(boolean excludeFromBom);

    /**
     * Returns the attributes that should be attached to this model
     * in the BOM.
     *
     * @return attributes
     */
    AttributeValueCollection getBomAttributes();

    void setBomAttributes(AttributeValueCollection currentBomAttributes);

    /**
     * Determines whether or not this relation must be this way. It can be
     * no other way. For example, a feature between parent and child.
     *
     * @return true if it is mandatory
     */
    boolean isMandatory();

    public void setMandatory(boolean mandatory);

    /**
     * Determines whether or not the relation is suppressed.
     *
     * @return true if it is suppressed
     */
    boolean isSuppressed();

    void setSuppressed(boolean isSuppressed);

    /**
     * Helps determine if this is a UDF.
     *
     * @return true if the model is a UDF (Interface/Report)
     */
    boolean isUDF();

    void setUDF(boolean isUDF);
    
    /**
     * The source and reference flags are separate from isUDF and can be set independently.
     */
    boolean isUDFSource();
    
    void setUDFSource(boolean isUDFSource);
    
    boolean isUDFReference();
    
    void setUDFReference(boolean isUDFReference);

    CADOccIdentifier getCADOccIdentifier();

    void setCADOccIdentifier(CADOccIdentifier cadOccIdentifier);

	/**
	 * Return the name that the model was before an update.
	 *
	 * @return old name (null if not supported)
	 */
	String getOldName();

    void setOldName(String oldName);

    /**
     * Returns the PDM occurrence identifier associated with the pdm relation.
     *
     * @return occurrence identifier
     */
    PDMOccIdentifier getPDMOccIdentifier();

    void setPDMOccIdentifier(PDMOccIdentifier occIdentifier);

    /**
     * The code is a plain int, and this interface gives it no meaning.
     */
    int getRelationCode();

    void setRelationCode(int code);

    /**
     * Determines if the relation is a UGGeometry as opposed to a Parametric or related
     * child in Unigraphics.
     *
     * @return true if the child is just geometry from the parent
     */
    boolean isUGGeometry();

    void setUGGeometry(boolean isGeometry);

    /**
     * Flag set on the reference if it is ambiguous.
     *
     * @return true if this is an ambiguous reference
     */
    boolean isAmbiguous();

    void setAmbiguous(boolean ambiguous);

	/**
	 * Describes the selection node type chosen by the user in structure browser.
	 *
	 */
	enum SelectionType { NO_SELECTION, PARENT_NODE_SELECTED, CURRENT_NODE_SELECTED, CHILD_NODE_SELECTED };

	/**
	 * Determines whether or not this relation is a view in a Layout.
	 */
	boolean isViewRelation();
	
	void setViewRelation(boolean isViewRelation);
	
	/**
	 * Sets the selection node type: parent node, current node or child node.
	 */
	void setSelectionType(SelectionType selectionType);
	
    /**
     * Pairs with setSelectionType and can return any SelectionType value.
     */
    SelectionType getSelectionType();
    
    /**
     * Convenience method to determine if the child file of the CAD model
     * this relation points to can be found.
     */
    boolean isChildFileMissing();

    void setChildFileMissing(boolean childFileMissing);

	/**
	 * Set the hideFromGUI flag for this CADRelation.  This is used to tell the
	 * GUI whether or not this node should show as a dependent in the tree.
	 *
	 * @param hideFromGUI hide it from the GUI
	 */
	void setHideFromGUI(boolean hideFromGUI);

	/**
	 * Return true if this dependent node should be removed from the GUI.
	 *
	 * @return false to show as dependent node
	 */
	boolean isHideFromGUI();
}
