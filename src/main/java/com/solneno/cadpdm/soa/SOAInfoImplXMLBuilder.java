/*
 * Turns a PDMInfo, which must be an SOAInfoImpl, into a DOM element. The element's attributes hold
 * the item, revision, dataset and flag values. Child elements are then appended for the permanent
 * identifier, the CAD identifier, the PDM identifier and the stamp. Each child comes from its own
 * builder, fetched by a key string from the ServiceManager in ServiceManagerHolder, and a null
 * value adds no child. The constants give the attribute and child tag names, so changing one
 * changes the XML that is written.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.BaseXMLBuilder;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADIdentifierXMLBuilder;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMIdentifierXMLBuilder;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMInfoXMLBuilder;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.PermanentIdentifierXMLBuilder;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampXMLBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Create an <code>Element</code> that represents a <code>PDMInfo</code> object.
 */
public class SOAInfoImplXMLBuilder extends BaseXMLBuilder implements PDMInfoXMLBuilder{

	/** This holds the tag names used in the XMLElement. */
	private static final String ITEM_TYPE = "itemType";
	/**
	 * Each value below is written as a literal attribute name, so renaming a value changes the
	 * output format while the code still compiles.
	 */
	private static final String WORK_FLOW_NAME = "workflowName";
	private static final String ITEM_ID = "itemID";
	private static final String MULTI_FIELD_KEY_ID = "multiFieldKeyID";
	private static final String PROE_TYPE = "proeType";
	private static final String ITEM_REVISION_ID = "itemRevisionID";
	/**
	 * Holds the revision from getOldItemRevision, written next to the current revision under
	 * ITEM_REVISION_ID.
	 */
	private static final String ITEM_REVISION_ID_OLD = "itemRevisionIDOld";
	private static final String ITEM_NAME = "itemName";
	private static final String ITEM_DSC = "itemDsc";
	private static final String ITEM_REV_DSC = "itemRevDsc";
	private static final String ITEM_REV_REASON = "itemRevReason";
	private static final String DATA_SET_TYPE = "datasetType";
	private static final String DATA_SET_DSC = "datasetDsc";
	private static final String NAMED_REF = "namedRef";
	private static final String DATA_SET_NAME = "datasetName";
	private static final String CHANGE_ID = "changeID";
	private static final String DS_REASON = "dsReason";
	private static final String ITEM_OBJECT = "itemObject";
	private static final String ITEM_REVISION_OBJECT = "itemRevisionObject";
	private static final String DATASET_OBJECT = "datasetObject";
	private static final String VERSION_OBJECT = "versionObject";
	private static final String UOM_OBJECT = "uomObject";
	private static final String RESERVED = "reserved";
	private static final String ALL_IN_PDM = "allInPDM";
	private static final String ITEM_IN_PDM = "itemInPDM";
	private static final String REVISION_IN_PDM = "revisionInPDM";
	private static final String DATASET_IN_PDM = "datasetInPDM";
	private static final String ORIGINAL_DATASET_IN_PDM = "originalDatasetInPDM";
	/**
	 * PDM_STAMP, PERM_ID, CAD_ID_PERMANENT and PDM_ID_PERMANENT name child elements, not
	 * attributes; they are passed to the identifier and stamp builders.
	 */
	private static final String PDM_STAMP = "pdmStamp";
	private static final String PERM_ID = "permID";
	private static final String CAD_ID_PERMANENT = "cadIDPermanent";
	private static final String PDM_ID_PERMANENT = "pdmIDPermanent";
	private static final String PREFERRED = "preferred";
	private static final String AUTO_ASSIGN_ITEM_ID = "autoAssignItemID";
	private static final String INITIAL_ITEM_ID = "initialItemID";
	private static final String INITIAL_MULTIFIELD_KEY_ID = "initialMultiFieldKeyID";
	private static final String IS_RENAMED_IN_PDM = "isRenamedInPDM";
	/**
	 * Filled from getModeInRegistry through setStringAttribute.
	 */
	private static final String MODELS_IN_REGISTRY = "modelsInRegistry";
	/**
	 * These six tags go to setInaccessibleAttribute together with the whole object rather than a
	 * value, so the value for each is found inside that inherited method.
	 */
	private static final String UNKNOWN = "unknown";
	private static final String FMT_REV = "fmtRev";
	private static final String FMT_REV_VER0 = "fmtRevVer0";
	private static final String FMT_REVNAME_VER_N = "fmtRevNameVerN";
	private static final String FMT_REVNAME_VER0 = "fmtRevNameVer0";	
	private static final String FMT_REVNAME = "fmtRevName";	

	/**
	 * Create an Element from a PDMInfo like object.
	 */
	public Element generateXMLElement(Document doc, PDMInfo pdm, String tagName) {
		// The element is created in doc but not inserted into it; the caller must append the
		// returned node.
		Element node = doc.createElement(tagName);

		// Record the class used in the element.
		SOAInfoImpl soa = (SOAInfoImpl)pdm;
		// Records the runtime class, which may be a subclass name, so the reader can tell which
		// implementation wrote the data. A PDMInfo that is not an SOAInfoImpl fails at the cast
		// just above with a ClassCastException.
		node.setAttribute("className", soa.getClass().getName());
		node.setAttribute(ITEM_TYPE, soa.getItemType());
		node.setAttribute(WORK_FLOW_NAME, soa.getWorkflowName());
		node.setAttribute(ITEM_ID, soa.getItemID());
		node.setAttribute(PROE_TYPE, soa.getProeType());
		node.setAttribute(ITEM_REVISION_ID, soa.getItemRevision());
		node.setAttribute(ITEM_REVISION_ID_OLD, soa.getOldItemRevision());
		node.setAttribute(ITEM_NAME, soa.getItemName());
		node.setAttribute(ITEM_DSC, soa.getItemDsc());
		node.setAttribute(ITEM_REV_DSC, soa.getItemRevisionDsc());
		node.setAttribute(ITEM_REV_REASON, soa.getItemRevisionReason());
		node.setAttribute(DATA_SET_TYPE, soa.getDatasetType());
		node.setAttribute(DATA_SET_DSC, soa.getDatasetDsc());
		node.setAttribute(NAMED_REF, soa.getNamedRef());
		node.setAttribute(DATA_SET_NAME, soa.getDatasetName());
		node.setAttribute(CHANGE_ID, soa.getDatasetChangeID());
		node.setAttribute(DS_REASON, soa.getDatasetReason());
		node.setAttribute(UOM_OBJECT, soa.getIMANComponentUnitOfMeasure());
		node.setAttribute(UOM_OBJECT, soa.getIMANComponentUnitOfMeasure());
		// String.valueOf turns each boolean into "true" or "false"; for example, a preferred
		// object gives preferred="true".
		node.setAttribute(PREFERRED, String.valueOf(soa.isPreferred()));
		node.setAttribute(AUTO_ASSIGN_ITEM_ID, String.valueOf(soa.isAutoAssignItemID()));
		node.setAttribute(INITIAL_ITEM_ID, soa.getInitialItemID());
		node.setAttribute(IS_RENAMED_IN_PDM, String.valueOf(soa.isRenamedInPDM()));
		// From here on the values go through the inherited setStringAttribute rather than straight
		// to setAttribute, including the boolean-style isReserved and isInPDM results.
		setStringAttribute(node, MULTI_FIELD_KEY_ID, soa.getMultiFieldKeyID());
		setStringAttribute(node, ITEM_OBJECT, soa.getIMANComponentItem());
		setStringAttribute(node, ITEM_REVISION_OBJECT, soa.getIMANComponentItemRevision());
		setStringAttribute(node, DATASET_OBJECT, soa.getIMANComponentDataset());
		setStringAttribute(node, VERSION_OBJECT, soa.getIMANComponentDatasetVersion());
		setStringAttribute(node, INITIAL_MULTIFIELD_KEY_ID, soa.getInitialMultiFieldKeyID());
		setStringAttribute(node, RESERVED, soa.isReserved());
		setStringAttribute(node, ALL_IN_PDM, soa.isInPDM());
		setStringAttribute(node, ITEM_IN_PDM, soa.isItemInPDM());
		setStringAttribute(node, REVISION_IN_PDM, soa.isItemRevisionInPDM());
		setStringAttribute(node, DATASET_IN_PDM, soa.isDatasetInPDM());
		setStringAttribute(node, ORIGINAL_DATASET_IN_PDM, soa.isOriginalDatasetInPDM());
		setStringAttribute(node, MODELS_IN_REGISTRY,soa.getModeInRegistry());
		setInaccessibleAttribute(node, UNKNOWN, soa);
		setInaccessibleAttribute(node, FMT_REV, soa);
		setInaccessibleAttribute(node, FMT_REV_VER0, soa);
		setInaccessibleAttribute(node, FMT_REVNAME_VER_N, soa);
		setInaccessibleAttribute(node, FMT_REVNAME_VER0, soa);
		setInaccessibleAttribute(node, FMT_REVNAME, soa);
		// Create the permanent identifier element.
		generatePermanentIdentifierElement(doc, node, soa.getPermanentIdentifier());
		// Create the CAD identifier element.
		generateCADIdentiferElement(doc, node, soa.getPermanentCADIdentifier());
		// Create the PDM identifier element.
		generatePDMIdentifierElement(doc, node, soa.getPDMIdentifier());
		// Create the stamp element.
		generateStampElement(doc, node, soa.getPDMStamp());

		// Holds one attribute per tag written above, plus at most four children, appended in this
		// order: permanent id, CAD id, PDM id, stamp.
		return node;
	}

	/**
	 * Create a stamp element from a stamp object and append it to the node.
	 * @param doc
	 * @param node
	 * @param stamp
	 */
	private void generateStampElement(Document doc, Element node, Stamp stamp) {
		// With no stamp, no pdmStamp child is added and the service manager is never asked for a
		// builder.
		if (stamp != null) {
			ServiceManager sm = ServiceManagerHolder.get();
			// The builder is looked up on each call by this key string. The cast assumes the
			// mediator registered under the key implements StampXMLBuilder.
			StampXMLBuilder stampXmlBuilder = (StampXMLBuilder)sm.getMediator("com.solneno.cadpdm.StampXMlBuilder.stampXMLBuilder");
			// This builder takes the tag before the object, while the permanent identifier builder
			// takes the object first; each call follows its own interface.
			node.appendChild(stampXmlBuilder.generateXMLElement(doc, PDM_STAMP, stamp));
		}
	}

	/**
	 * Create a PDM identifier element from a PDM identifier object.
	 * @param doc
	 * @param node
	 * @param pdmId
	 */
	private void generatePDMIdentifierElement(Document doc, Element node, PDMIdentifier pdmId) {
		// A null PDM identifier leaves out the pdmIDPermanent child entirely.
		if (pdmId != null) {
			ServiceManager sm = ServiceManagerHolder.get();
			// Looked up the same way as the stamp builder, under the PDMIdentifierXMLBuilder key.
			PDMIdentifierXMLBuilder pdm = (PDMIdentifierXMLBuilder)sm.getMediator("com.solneno.cadpdm.PDMIdentifierXMLBuilder.pdmIdentifierXMLBuilder");
			node.appendChild(pdm.generateXMLElement(doc, PDM_ID_PERMANENT, pdmId));
		}
	}

	/**
	 * Create a CAD Identifier element from a CAD Identifier object.
	 * @param doc
	 * @param node
	 * @param cadId
	 */
	private void generateCADIdentiferElement(Document doc, Element node, CADIdentifier cadId) {
		if (cadId != null) {
			ServiceManager sm = ServiceManagerHolder.get();
			CADIdentifierXMLBuilder cADXMLBuilder = (CADIdentifierXMLBuilder)sm.getMediator("com.solneno.cadpdm.CADIdentifierXMLBuilder.cADIdentifierXMLBuilder");
			// The CAD identifier child is written under the cadIDPermanent tag.
			node.appendChild(cADXMLBuilder.generateXMLElement(doc, CAD_ID_PERMANENT, cadId));
		}
	}

	/**
	 * Create a permanent identifier element from a PermanentIdentifier object.
	 * @param doc
	 * @param node
	 * @param imanPerId
	 */
	private void generatePermanentIdentifierElement(Document doc, Element node, PermanentIdentifier imanPerId) {
		// A null permanent identifier means no permID child is written.
		if (imanPerId != null) {
			ServiceManager sm = ServiceManagerHolder.get();
			PermanentIdentifierXMLBuilder pdm = (PermanentIdentifierXMLBuilder)sm.getMediator("com.solneno.cadpdm.PermanentIdentifierXMLBuilder.permanentIdentifierXMLBuilder");
			// The argument order here is (doc, object, tag), unlike the other three builders,
			// which take (doc, tag, object).
			node.appendChild(pdm.generateXMLElement(doc, imanPerId, PERM_ID));
		}
	}

}
