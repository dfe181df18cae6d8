package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ThreeState;

/**
 * Mediate methods between CAD and SOA BOM structure
 */
public interface SOABOMMediator
{
    /**
     * Determine if the child can be added to parent's BOM
     * 
     * @param view 
     *            the view type
     * @param parent
     *            the parent model
     * @param rel
     *            the child relationship information
     * @param child
     *            the child model
     * @param bomWillUpdate
     *            whether the BOM will update
     * @return <code>true</code> if child can be added to parent BOM;
     *         <code>false</code> otherwise
     * @throws CADPDMException 
     */
    public boolean canAddToBOM (String view,
                                OperationElement parent,
                                CADRelation rel,
                                OperationElement child,
            				    boolean bomWillUpdate) throws CADPDMException;

    /**
     * Add any needed notes to the BOM
     * 
     * @param childLine
     *            The child BOM line.
     * @param parent
     *            the parent model
     * @param rel
     *            the child relationship information
     * @param child
     *            the child model
     * @throws CADPDMException 
     */
    public void setNotes (BOMLine childLine,
                          OperationElement parent,
                          CADRelation rel,
                          OperationElement child) throws CADPDMException;

    /**
     * Return the note text built by formatting the notes and key words for the
     * given parent, child and relation
     * 
     * @param noteFormat
     *            A note format that has key words and literal text.
     * @param parent
     *            the parent model
     * @param rel
     *            the child relationship information
     * @param child
     *            the child model
     */
    public String replaceNoteFormat (String noteFormat,
                                     OperationElement parent,
                                     CADRelation rel,
                                     OperationElement child);
    
    /**
     * Return the note text containing all notes as a delimited string.
     * 
     * @param icbl -
     *            Instance BOMLine
     */
    public String getAllNotes (BOMLine icbl) throws CADPDMException;
    
    /**
     * Returns whether the BOM line has substitute parts
     * 
     * @param icbl -
     *            Instance BOMLine
     */
    public boolean getHasAlternates (BOMLine icbl);
    
    /**
     * Returns whether the BOM line is a variant.
     * 
     * @param icbl -
     *            Instance BOMLine
     * @return <code>true</code> if the BOM line is a variant
     */
    public boolean getIsVariant (BOMLine icbl);

	/**
	 * Using the given BOM Line get the occurrence ID.
	 * Warning: this returns null for MDCL Legacy CADOccID
	 * @param icbl the BOM Line
     * @throws CADPDMException 
	 */
	public CADOccIdentifier getOccID(BOMLine icbl) throws CADPDMException;
	
	/**
	 * Get the occurrence ID for the given item, revision and note.
	 * 
	 * @param itemID the item ID
	 * @param revID the revision ID
	 * @param note the note
	 */
	public CADOccIdentifier getOccID(String itemID, 
										  	              String revID, 
										  	              String note) throws CADPDMException;
	
	
	/**
	 * This method returns the sequence number.
	 * Sequence number holds a specific bomline's sequence among ALL 
	 * bomlines in its parent.
	 * @param bomLine
	 * @return bomLine's sequence number.
	 * @throws CADPDMException
	 */
	public int getSequence(BOMLine bomLine) throws CADPDMException;
	
	
	/**
	 * Using the CAD-PDM configuration elements, determine if the CADOccIdentifier is a
	 * Legacy CADOccID for the given BOMLine.
	 * @param bomLine
	 * @return TRUE, FALSE or UNKNOWN
	 */
	public ThreeState getIsLegacyCADOccID(BOMLine bomLine);

    /**
     * Get CAD property values.
     *
     * @param propNames
     * @param parent
     * @param rel
     * @param child
     * @return an array of non-null strings
     */
    public String[] getCADPropValues(String[] propNames, OperationElement parent, CADRelation rel, OperationElement child);
    
    /**
     * This method compares PDM BOM children of the given parent to the CAD structure.
     */
    public void compareBOMAndCADChildren (OperationElement parent,
    					 	   	   		  StructureManagement.ExpandPSOneLevelOutput psoco , 
    					 	   	   		  SOAElementCollector sec,
    					 	   	   		  OperationCollection collection) throws CADPDMException;
    
	
}
