/*
 * Turns a DefaultCADRelation into a DOM element. Flags, the old name, the relation code and the
 * selection type become attributes of one element. The BOM attributes, both occurrence
 * identifiers, the child identifier and the matrix become nested elements, each made by its own
 * builder. The identifier builders are fetched from the service manager on every call, while the
 * matrix and BOM builders are created directly. The only fields are constant names, so one
 * instance can serve many relations.
 */
package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the builder class used to generate an XML element that will represent
 * a DefaultCADRelation.
 * @see CADRelation */
public class DefaultCADRelationXMLBuilder extends BaseXMLBuilder
{
	/**
	 * Attribute and child-element names used in the generated XML, spelled exactly as they appear
	 * in the output.
	 */
	private final String CAD_IDENTIFIER 	= "child";
	private final String MASTER 			= "master";
	private final String EXCLUDE_FROM_BOM 	= "excludeFromBOM";
	private final String BOM_ATTRIBUTES 	= "bomAttributes";
	private final String VIEW_RELATION      = "viewRealation";
	private final String MANDATORY 			= "mandatory";
	private final String SUPPRESSED			= "suppressed";
	private final String UDF 				= "udf";
	private final String SOURCE 			= "source";
	private final String REFERENCE 			= "reference";
	private final String ASSEMBLY_COMPONENT = "assemblyComponent";
	private final String MATRIX 			= "matrix";
	private final String OCC_ID 			= "occID";
	private final String PDM_OCC_ID 		= "pdmOccID";
	private final String OLD_NAME 			= "oldName";
	private final String REL_CODE 			= "relCode";	
	private final String UG_GEOMETRY		= "ugGeometry";
	private final String AMBIGUOUS			= "ambiguous";
	private final String SELECTION_TYPE		= "selectiontype";

    /**
     * This method generates the XML element to encapsulate the definition of a
     * CAD relation using the given XML document and tag name.
     *
     * @param doc The document of the XML DOM that this element will belong to.
     * @param tagName The tag name of this element.
     * @param defCADRelation The relation which is encapsulated by this XML snapshot.
     *
     * @return Element The XML element for the relation.
     */
	public Element generateXMLElement(Document doc, String tagName, DefaultCADRelation defCADRelation)
	{

        Element node = doc.createElement(tagName);
		// Records the runtime class, so a subclass of DefaultCADRelation writes its own class name
		// here.
		node.setAttribute("className", defCADRelation.getClass().getName());
		node.setAttribute(MASTER, String.valueOf(defCADRelation.isMaster()));
		node.setAttribute(EXCLUDE_FROM_BOM, String.valueOf(defCADRelation.isExcludeFromBOM()));
		node.setAttribute(VIEW_RELATION, String.valueOf(defCADRelation.isViewRelation()));
		// Mandatory and suppressed hold the derived values from the getters, not the raw fields: a
		// relation with setMaster(true) writes mandatory="true" even if setMandatory was never
		// called, and then writes suppressed="false" even after setSuppressed(true).
		node.setAttribute(MANDATORY, String.valueOf(defCADRelation.isMandatory()));
		node.setAttribute(SUPPRESSED, String.valueOf(defCADRelation.isSuppressed()));
		node.setAttribute(UDF, String.valueOf(defCADRelation.isUDF()));
		node.setAttribute(SOURCE, String.valueOf(defCADRelation.isUDFSource()));
		node.setAttribute(REFERENCE, String.valueOf(defCADRelation.isUDFReference()));
		node.setAttribute(ASSEMBLY_COMPONENT, String.valueOf(defCADRelation.isAssemblyComponent()));
		node.setAttribute(OLD_NAME, defCADRelation.getOldName());
		// Written as a plain integer: whichever setter last assigned the code wins, e.g.
		// setMaster(true) then setUDF(true) writes the UDF code.
		node.setAttribute(REL_CODE, String.valueOf(defCADRelation.getRelationCode()));
		node.setAttribute(UG_GEOMETRY, String.valueOf(defCADRelation.isUGGeometry()));	
		node.setAttribute(AMBIGUOUS, String.valueOf(defCADRelation.isAmbiguous()));	
		// String.valueOf writes the enum constant's name, or the text "null" if no selection type
		// was set.
		node.setAttribute(SELECTION_TYPE, String.valueOf(defCADRelation.getSelectionType()));	
		
		// Nested elements are appended in this call order. A helper given null appends nothing, so
		// absent parts leave no empty element.
		generateBOMAttributesElement(doc, node,defCADRelation.getBomAttributes());
		
        generateCADOccIdentifierElement(doc, node, defCADRelation.getCADOccIdentifier());
		
        generatePDMOccIdentifierElement(doc, node, defCADRelation.getPDMOccIdentifier());
		
		generateCADIdentifierElement(doc, node, defCADRelation.getChild());
		
		generateMatrixElement(doc, node,defCADRelation.getMatrix());
        return node;
	}

	private void generateMatrixElement(Document doc, Element node,TransformationMatrix matrix)
	{
		if (matrix != null)
		{
			TransformationMatrixXMLBuilder transMatrix = new TransformationMatrixXMLBuilder();
			node.appendChild(transMatrix.generateXMLElement(doc, MATRIX, matrix));
		}
		
	}

	private void generateCADIdentifierElement(Document doc, Element node,CADIdentifier cadId)
	{
		if (cadId != null )
		{
			ServiceManager sm = ServiceManagerHolder.get();
			// The builder is looked up by this mediator key each time; the object registered under
			// it must be a CADIdentifierXMLBuilder or the cast throws ClassCastException.
			CADIdentifierXMLBuilder cADXMLBuilder = (CADIdentifierXMLBuilder)sm.getMediator("com.solneno.cadpdm.CADIdentifierXMLBuilder.cADIdentifierXMLBuilder");
			node.appendChild(cADXMLBuilder.generateXMLElement(doc,CAD_IDENTIFIER,cadId));
		}
	}
		
		
    private void generateBOMAttributesElement( 
        Document doc, 
        Element node,
        AttributeValueCollection bomAttributes)
    { 
        // The collection must be an AttributeValueCollectionImpl, since the cast below throws
        // ClassCastException for any other implementation.
        if(bomAttributes != null)
        {
        	// This is currently hardcoded to use the implementation class.
			AttributeValueCollectionImplXMLBuilder bomBuilder =
				new AttributeValueCollectionImplXMLBuilder();
			node.appendChild(bomBuilder.generateXMLElement(doc, BOM_ATTRIBUTES,
				(AttributeValueCollectionImpl)bomAttributes));
        }        
	}
    
    private void generateCADOccIdentifierElement(Document doc, Element node,CADOccIdentifier cADOccId)
	{
		if (cADOccId != null )
		{
			ServiceManager sm = ServiceManagerHolder.get();
			CADOccIdentifierXMLBuilder cADOccXMLBuilder = (CADOccIdentifierXMLBuilder)sm.getMediator("com.solneno.cadpdm.CADOccIdentifierXMLBuilder.cADOccIdentifierXMLBuilder");
			node.appendChild(cADOccXMLBuilder.generateXMLElement(doc,OCC_ID,cADOccId));
		}
	}
    
    private void generatePDMOccIdentifierElement(Document doc, Element node,PDMOccIdentifier pdmOccId)
	{
		if (pdmOccId != null )
		{
			ServiceManager sm = ServiceManagerHolder.get();
			PDMOccIdentifierXMLBuilder pdmOccXMLBuilder = (PDMOccIdentifierXMLBuilder)sm.getMediator("com.solneno.cadpdm.PDMOccIdentifierXMLBuilder.pdmOccIdentifierXMLBuilder");
			node.appendChild(pdmOccXMLBuilder.generateXMLElement(doc,PDM_OCC_ID,pdmOccId));
		}
	}
}
