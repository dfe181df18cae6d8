package com.solneno.ipemsoa;

import com.teamcenter.soa.client.Connection;
import com.solneno.cadpdm.AbstractAttributeMapReader;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.pe.PEAttributeName;
import com.solneno.cadpdm.soa.PropertyDescriptorHelper;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAPropertyDescription;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOATypeMap;
import com.solneno.util.Descriptor;
import com.solneno.util.ObjectUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A helper class that loads an attribute map. The attribute map maps CAD attribute
 * names to PDM attribute names and stores various configuration data associated
 * with the mapping.
 */

class			AttributeMapReader
	extends AbstractAttributeMapReader {

	//
	// AbstractAttributeMapReader overrides
	//

	/**
	 * Create a CAD attribute name from a string.

	 * @param value The string containing the attribute name or null if the attribute name
	 * is not defined.
	 * @return The CAD attribute name.
	 * @throws CADPDMException
	 */
	protected Object parseCADName(String value) throws CADPDMException
	{
		return new PEAttributeName(value);
	}

	/**
	 * Create a pdm attribute name from a string.
	 *
	 * @param value The string containing the attribute name or null if the attribute name
	 * is not defined.
	 * @return The pdm attribute name.
	 * @throws CADPDMException
	 */
	protected Object parsePDMName(String value) throws CADPDMException
	{
		return new SOAAttributeName(value);
	}

	/**
	 * If the PDM attribute name corresponds to an info field, then this method returns
	 * true, if not then false
	 * @param pdmName as SOAAttributeName
	 * @return boolean
	 */
	protected boolean isPDMInfoField(Object pdmName) {
		return ((SOAAttributeName)pdmName).isPDMInfoField() ;
	}

	/**
	 * Add an attribute to the CAD-to-PDM collections, setting its maximum PDM
	 * length where it can be determined from the server.
	 */
	protected void addCADToPDMAttribute(AttributeInfo attribute,
		AttributeInfoCollection cadToPDM, AttributeInfoCollection cadToPDMInfo, AttributeInfoCollection pdmInfoToCAD)
		throws CADPDMException
	{
		PropertyDescriptorHelper pdh = null;

		String typeName = null;
		SOAAttributeName attributeName = null;
		SOAPropertyDescription pd = null;
		SOAAttributeName.PDMInfoField pdmInfoField = null;
        SOAConnection soaconn = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
        Connection conn = soaconn.getConnection();
        boolean tcAttrSync = ServiceManagerHolder.get().getConfig().isTCAttrubuteSyncEnabled();
		// The server lookup for maximum length runs only for truncating attributes, with a live
		// connection, and with Teamcenter attribute sync off.
		if(!tcAttrSync && attribute.getTruncate() && !ObjectUtil.isEmpty(conn) ) {
			attributeName = (SOAAttributeName)attribute.getPDMName();
			typeName = attributeName.getComponentType();
			// With no component type, the component class is used as the type name.
			if(ObjectUtil.isEmpty(typeName))
				typeName = attributeName.getComponentClass();

			// Property descriptions are tried in order CREATE, then SAVEAS, then REVISE; the first
			// non-null result sets the maximum length.
			pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
			pd = pdh.getPropertyDescription(attributeName,typeName,null);
			if(pd == null){
				pdh = new PropertyDescriptorHelper(Descriptor.SAVEAS);
				pd = pdh.getPropertyDescription(attributeName,typeName,null);
				if(pd == null){
					pdh = new PropertyDescriptorHelper(Descriptor.REVISE);
					pd = pdh.getPropertyDescription(attributeName,typeName,null);
				}
			}
			// If no descriptor knows the property, the maximum length stays as it was.
			if(pd!=null)
				attribute.setMaxPDMLength(pd.getMaxLength());
		}
		// Info fields go into both info collections; only some of them are also added to the
		// CAD-to-PDM collection.
		if(isPDMInfoField(attribute.getPDMName())) {
			cadToPDMInfo.add(attribute);
			pdmInfoToCAD.add(attribute);
			pdmInfoField = ((SOAAttributeName)attribute.getPDMName()).getPDMInfoField();
			if( pdmInfoField == SOAAttributeName.DATASET_DESC ||
				pdmInfoField == SOAAttributeName.ITEM_DESC ||
				pdmInfoField == SOAAttributeName.ITEM_NAME ||
				pdmInfoField == SOAAttributeName.ITEM_REVISION_DESC ) {
                cadToPDM.add(attribute);
			}
			// ITEM_NAME is also in the list above, so it is added to cadToPDM a second time.
			if(pdmInfoField == SOAAttributeName.ITEM_NAME ) {
				// Item name and id lengths are 128 when longer ids are allowed, otherwise 32, and
				// are set only with a live connection.
				if(!ObjectUtil.isEmpty(conn))
					attribute.setMaxPDMLength(SOAServiceManagerHolder.get().getSOAPreferenceManager().getAllowLongerId() ? 128 : 32);
				cadToPDM.add(attribute);
			}
			if( pdmInfoField == SOAAttributeName.ITEM_ID && !ObjectUtil.isEmpty(conn) ) {
                attribute.setMaxPDMLength(SOAServiceManagerHolder.get().getSOAPreferenceManager().getAllowLongerId() ? 128 : 32);
			}
		}
		else
			cadToPDM.add(attribute);
	}

		/**
		 * Overrides the AbstractAttributeMapReader method to add some business logic for
		 * Part type specific to SOA.
		 *
		 * @param columnAttrInfoCol The column attribute information.
		 */
		public void populateCADAttrInfoSOAAttrInfoMapForCADTypes(AttributeInfoCollection columnAttrInfoCol) throws CADPDMException {
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			SOATypeMap stm = ssm.getSOATypeMap();
			CADType cType = null;
			HashMap mapCADAttrInfoSOAAttrInfoForPart = null;
			CADType prtCADType = TypeFactory.getFactory().getCADType("PRT");
			Iterator iter = null;
			// The part type's column mapping is copied for both item and item revision folder
			// types.
			CADType[] folderTypes = {IManFolderIdentifier.ITEM_TYPE, IManFolderIdentifier.ITEM_REVISION_TYPE};
			AttributeInfoCollection columnInfoCol;
			AttributeInfo columnAttr;
			HashMap mapCADAttrInfoSOAAttrInfo;
			// With no mapping for the part type, nothing is copied and the map is left unchanged.
			mapCADAttrInfoSOAAttrInfoForPart = (HashMap)getAttrInfoCadAttrDefMap().get(prtCADType);
			for(int ss = 0; ss < folderTypes.length; ss++) {
				cType = folderTypes[ss];
				columnInfoCol = stm.getColumnInfoCollectionForFolderTypes(columnAttrInfoCol, cType);
				if(columnInfoCol != null) {
					iter = columnInfoCol.getIterator();
					if(mapCADAttrInfoSOAAttrInfoForPart != null) {
						Object attrDefList = null;
						mapCADAttrInfoSOAAttrInfo = null;
						while(iter.hasNext()) {
							columnAttr = (AttributeInfo) iter.next();
							attrDefList = mapCADAttrInfoSOAAttrInfoForPart.get(columnAttr);
							if(!ObjectUtil.isEmpty(attrDefList)) {
								// The map is created only when the first match is found, so a
								// folder type with no matches gets no entry.
								if(mapCADAttrInfoSOAAttrInfo == null)
									mapCADAttrInfoSOAAttrInfo = new HashMap();
								mapCADAttrInfoSOAAttrInfo.put(columnAttr, attrDefList);
							}
						}

						if(mapCADAttrInfoSOAAttrInfo != null) {
							getAttrInfoCadAttrDefMap().put(cType, mapCADAttrInfoSOAAttrInfo);
						}
					}
				}
			}
	}
}
