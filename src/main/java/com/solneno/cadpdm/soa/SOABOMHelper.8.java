package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.core.PropDescriptorService;
import com.teamcenter.services.strong.core._2007_06.PropDescriptor;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.CADHelper;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.iman.IManBOMViewMapReader;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class SOABOMHelper 
{

	private static Map _pdmPropLenMap = new HashMap();
	

	private static void createOrUpdateAbsoluteStructure(com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructureInfo3[] absStructInfos, 
																											String viewType, boolean isUpdate, com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructurePref3 absStructPref,
																											HashMap operationElementClientIDMap) throws PDMException 
	{
		SOAServiceManager ssm = (SOAServiceManager) SOAServiceManagerHolder.get();
		StructureManagementService sms = ssm.getStructureManagementService();
		com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructureResponse2 structureResp = null;
		try {
			// The third argument is always passed as true; the isUpdate parameter is not forwarded
			// to the service.
			structureResp = sms.createOrUpdateAbsoluteStructure(absStructInfos, viewType, true, absStructPref); 
		}
		catch(ServiceException e) {
			LogHolder.debug(e.getMessage());
			throw new PDMException(e.getMessage());
		}


		// A null response is silently ignored, with no errors checked or reported.
		if (structureResp != null) {
			Map outputMap = structureResp.absOccOutput;
			ServiceData sd = structureResp.serviceData;

			try {
				SOAExceptionHelper.handleServiceError(sd, SOAExceptionHelper.ALLOWED_ABSOLUTE_BOM_ERROR_CODES);
			} 
			catch (SOAException e) {
				boolean hasArrangementsFailure = false;
				int[] allowedErrorCodes = new int[] {215010};
				ArrayList allElems = new ArrayList();

				// Walk through errors and determine if the failures were due to Arrangements
				for(int errIdx = 0; errIdx < sd.sizeOfPartialErrors(); ++errIdx) {
					ErrorStack es = sd.getPartialError(errIdx);
					String clientID = es.getClientId();

					if (!ObjectUtil.isEmpty(clientID) && SOAExceptionHelper.hasErrorCode(es, allowedErrorCodes)) {
						OperationElement elem = (OperationElement) operationElementClientIDMap.get(clientID);
						// Each model is listed once even when several partial errors map to the
						// same element; duplicates are detected by the element's string form, not
						// by identity.
						if (elem != null && !allElems.contains(elem.toString())) {
							hasArrangementsFailure = true;
							allElems.add(elem.toString());
						}
					}
				}

				// Only failures with error code 215010 that map back to a known operation element
				// are tolerated; any other partial error is rethrown as a PDMException.
				if (!hasArrangementsFailure) {
					LogHolder.debug(e.getMessage());
					throw new PDMException(e.getMessage());
				}
				else { 					
					// In the tolerated case the method returns normally after alerting the user,
					// so callers continue as if the structure update had succeeded.
					ServiceManager sm = ServiceManagerHolder.get();
					ResourceBundle rb = sm.getResourceBundle();
					String msg1 = rb.getString("com.solneno.cadpdm.soa.SOABOMHelper.msgArrangementExclusionFailure");
					String info = rb.getString("com.solneno.cadpdm.soa.SOABOMHelper.msgArrangementExclusionFailureInfo");

					// Prompt the user that some objects with Arrangements did not get updated 
					DetailMessageData detailMessageData = new DetailMessageData(msg1, 
										new String[] { "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel" });

					String[] errorElems = new String[allElems.size()];
					errorElems = (String[]) (String[]) allElems.toArray(errorElems);
					for(int i = 0; i < errorElems.length; i++) {
						detailMessageData.addRowDataInDetailTable(new String[] { errorElems[i] });
					}

					AlertHandler ah = sm.getAlertHandler();
					ah.alert(1, info, detailMessageData);
					LogHolder.debug(e.getMessage());
				}
			}

		}
	}








	/**
	 * Returns one string per BOM line, with the requested property values joined by "#" in the
	 * order of props. For example, props {"a","b"} with values "X" and "" give "X#EMPTY".
	 */
	public static String[] getRequiredBOMLineProperties(BOMLine[] bomlines, String[] props)
		throws CADPDMException
	{
		// Entries start as null so the first property of each line is stored without a leading
		// separator. If props is empty, every entry stays null.
		String[] propValues = new String[bomlines.length];
		
		int bomlinesLen = bomlines.length;
		int propsLen = props.length;
		
		for(int lineIdx = 0; lineIdx < bomlinesLen; lineIdx++){
			for (int propIdx = 0; propIdx < propsLen; propIdx++)
			{
				String propValue = "EMPTY";
				try
				{
					com.teamcenter.soa.client.model.Property prop = SOAModelManagerHelper.reflectGetProperty(bomlines[lineIdx],props[propIdx]);
					propValue = prop.getStringValue();
				}
				catch(NotLoadedException e)
				{
					LogHolder.debug( e.getLocalizedMessage() );
					throw new PDMException( e.getLocalizedMessage() );
				}
				// Empty strings become "EMPTY" so that every slot in the joined value stays
				// visible and positional.
				propValue = ((propValue.length() > 0))? propValue : "EMPTY";
				if(propValues[lineIdx]!=null){
					propValues[lineIdx] = propValues[lineIdx].concat("#").concat(propValue);
				}else{
					propValues[lineIdx] = propValue;
				}
			}
		}
		return propValues;
	}


	/**
	 * Returns true as soon as any error in the exception carries one of the given codes; a null or
	 * empty error list or code list yields false.
	 */
	public static boolean hasErrorCodeInServiceException(ServiceException se, int[] codes) {
		boolean result = false;
		com.teamcenter.schemas.soa._2006_03.exceptions.Error[] errors = se.getErrors();
		boolean foundIt = false;

		if (!ObjectUtil.isEmpty(errors) && !ObjectUtil.isEmpty(codes)) {
			for (int i = 0; i < errors.length; i++) {
				int c = errors[i].code;
				for (int j = 0; j < codes.length; j++) {
					if (codes[j] == c) {
						result = true;
						foundIt = true;
						break;
					}
				}

				if (foundIt) break;
			}
		}

		return result;
	}

	/**
	 * Values are compared after narrowing to float, so doubles that differ only below float
	 * precision count as equal.
	 */
	public static boolean hasSameMatrix(Double[] matrix1, Double[] matrix2) {
		boolean isMatrixSame = true;
		int len1 = matrix1.length;
		int len2 = matrix2.length;
		// Matrices of different lengths skip the loop and are reported as the same; only
		// equal-length matrices are compared element by element.
		for (int idx = 0; len1 == len2 && idx < len1; idx++) {
			Float f1 = new Float(matrix1[idx].floatValue());
			Float f2 = new Float(matrix2[idx].floatValue());
			if (Double.compare(f1.floatValue(), f2.floatValue()) != 0) {
				isMatrixSame = false;
				break;
			}
		}
		return isMatrixSame;
	}


	/**
	 * Returns the models whose BOM attributes were updated; the result is empty when pdmtocad BOM
	 * attribute sync is disabled for the collection.
	 */
	public static Collection syncBOMAttributes(OperationCollection c, 
																											CheckOutCollection cCAD, 
																											Collection needProcessing) 
	throws ProgrammerException, CADPDMException, UserPauseException, UserCancelException
	{
		LogHolder.entering("SOABOMHelper.syncBOMAttributes");

		Collection updatedModels = new ArrayList();
		HashMap parentChildMap = new HashMap();
		String[] propNames = new String[]{};
		
		CADHelper ch = ServiceManagerHolder.get().getCADOperationHandler().getCADHelper();

		if ( SOADependencyCollector.isPdmtocadBOMAttrSyncEnabled(c) ) 
		{
			LogHolder.debug("Map pdmtocad bom attributes");

			ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle resourceBundle = sm.getResourceBundle();
			SOAServiceManager ssm = (SOAServiceManager) SOAServiceManagerHolder.get();

			// Keep the current rev rule before rebuilding the CollectionStructure
			String ruleName = ((SOACheckOutCollection) c).getSOARevConfiguration().getRevisionRuleName();

			// Rebuilding replaces c with a new collection, so every later step works on the
			// rebuilt collection rather than the one passed in.
			if (needProcessing != null) {
				// Rebuild the CollectionStructure for the elements that need processing
				c = buildCADOperationCollection(c, needProcessing);
			}

			// Reset the rev rule after building SOACheckOutCollection
			SOARevConfiguration rc = (SOARevConfiguration) ((SOACheckOutCollection) c).getSOARevConfiguration();
			// The rebuilt collection does not keep the rule captured above, so it is restored
			// before iterating.
			rc.setRevisionRuleName(ruleName);

			Iterator iterator = c.getIterator();
			// During SYNC and MANAGER operations, only elements listed in needProcessing are
			// visited; other operation types walk the whole collection.
			if(!ObjectUtil.isEmpty(needProcessing) && (sm.getOperationType() == OperationType.SYNC || sm.getOperationType() == OperationType.MANAGER)){
				iterator = IteratorHelper.newMemberIterator(iterator, needProcessing);
				
			}
			
			while (iterator.hasNext())
			{
				OperationElement cadParent = (OperationElement) iterator.next();
				populateParentChildMap(cadParent,c, parentChildMap);
			}
			
			updatedModels = processAndSetBOMAttrForAllParentsRels(c,parentChildMap);
			
			if( cCAD != null ){
				SynchronizationHandler sh = sm.getSynchronizationHandler();
				// The copy walks the full collection, not the filtered iterator used above.
				sh.copy(c.getIterator(), cCAD, null, true, true, true);
			}
			
			// The CAD display is refreshed only when something changed and only for SYNC or
			// MANAGER operations.
			if(updatedModels.size() > 0 && (( sm.getOperationType() == OperationType.SYNC || sm.getOperationType() == OperationType.MANAGER ))){
				ch.repaint();
			}
		}

		LogHolder.exiting("SOABOMHelper.syncBOMAttributes");
		return updatedModels;
	}
	
	
	/**
	 * Returns the maximum lengths in the order the service reports its descriptors, which is
	 * assumed to match propNames; unreported positions stay 0.
	 */
	public static int[] getPDMPropertyLength(String className, String[] propNames) 
		throws Exception
	{
		int[] propLengths = new int[propNames.length];

		SOAConnection soaconn = (SOAConnection) ServiceManagerHolder.get().getPDMConnection();
		Connection conn = soaconn.getConnection();


		PropDescriptorService pds = PropDescriptorService.getService(conn);

		// Prepare input
		PropDescriptor.PropDescInfo[] info = new PropDescriptor.PropDescInfo[1];
		info[0] = new PropDescriptor.PropDescInfo();
		info[0].typeName = className;
		info[0].propNames = propNames;

		try {
			PropDescriptor.AttachedPropDescsResponse r = pds.getAttachedPropDescs(info);

			// Partial errors in the service data are raised before the output map is read.
			SOAExceptionHelper.handleServiceError(r.serviceData);

			// Process return
			Map inputTypeNameToPropDescOutput = r.inputTypeNameToPropDescOutput;
			if (inputTypeNameToPropDescOutput != null) {
				Iterator inputTypeIter = inputTypeNameToPropDescOutput.keySet().iterator();
				while (inputTypeIter.hasNext()) {
					String inputType = (String) inputTypeIter.next();
					PropDescriptor.PropDescOutput[] desc = (PropDescriptor.PropDescOutput[]) (PropDescriptor.PropDescOutput[]) inputTypeNameToPropDescOutput.get(inputType);
					// Each input type overwrites propLengths from index 0, so with several types
					// in the response the last one iterated wins.
					for (int i = 0; i < desc.length; i++) {
						propLengths[i] = desc[i].propertyDesc.maxLength;
					}
				}
			}

			return propLengths;
		}
		catch(ServiceException e) {
			// TODO: read this message from a properties file
			throw new CADPDMException("Error getting maxLength for PDM Property from PDM system.");
		}
	}


	/**
	 * Fills the shared static map from property name to maximum length, using the BOMLine type.
	 * Names listed more than once keep the last length stored.
	 */
	public static void initializePDMPropLengthMap() 
		throws Exception
	{
		// Get PDM->CAD BOM attr mapping from properties and initialize map w/ max length of Teamcenter properties
		Collection pdmPropNames = IManBOMViewMapReader.getPDMPropNames();
		String[] pdmPropNamesArr = new String[pdmPropNames.size()];
		pdmPropNamesArr = (String[]) (String[]) pdmPropNames.toArray(pdmPropNamesArr);
		// With no mapped PDM properties the service is not called and the map stays unchanged.
		if (!ObjectUtil.isEmpty(pdmPropNamesArr)) {
			int[] propLengths = SOABOMHelper.getPDMPropertyLength("BOMLine", pdmPropNamesArr);
			for(int idx = 0; idx < propLengths.length; ++idx) {
				_pdmPropLenMap.put(pdmPropNamesArr[idx], new Integer(propLengths[idx]));
			} 
		}
	}


	/**
	 * Returns a scale factor for the CAD unit code. A null unit and any code without a case,
	 * including 8, give 1.0. For example, code 14 gives 0.0254 and code 17 gives 1609.344.
	 */
	private static Double getTransformFactor(CADUnits units)
	{
		Double result = 1.0;
		if (units == null) return result;
		int code = units.getCode();
		switch(code) {
			case 2:
				result = 1e-10;
				break;
			case 3:
				result = 1e-09;
				break;
			case 4:
				result = 1e-06;
				break;
			case 5:
				result = 0.001;
				break;
			case 6:
				result = 0.01;
				break;
			case 7:
				result = 0.1;
				break;
			case 9:
				result = 10.0;
				break;
			case 10:
				result = 100.0;
				break;
			case 11:
				result = 1000.0;
				break;
			case 12:
				result = 2.54e-08;
				break;
			case 13:
				result = 2.54e-05;
				break;
			case 14:
				result = 0.0254;
				break;
			case 15:
				result = 0.3048;
				break;
			case 16:
				result = 0.9144;
				break;
			case 17:
				result = 1609.344;
				break;
		}

		return result;
	}


	/**
	 * A revision counts as an integration BOM line only if it has at least one dataset of a type
	 * mapped as a view CAD type.
	 */
	public static boolean isIntegrationBomline(ItemRevision rev)
		throws CADPDMException
	{
		boolean isInBomMap = true;
		SOAServiceManager ssm = (SOAServiceManager) SOAServiceManagerHolder.get();
		String[] bomDatasetTypes = SOADatasetHelper.toDatasetTypes(ssm.getSOATypeMap().getViewCADTypes());
		ModelObject[] childDS = SOADatasetHelper.getDatasets(rev, bomDatasetTypes);
		if (childDS == null || childDS.length == 0) isInBomMap = false;

		return isInBomMap;
	}


	/*
	 * Collects the mapped pdmtocad property names and values of every relation in the
	 * parent/child map and hands them to the AttributeCopier together with the root operands.
	 */
	public static Collection processAndSetBOMAttrForAllParentsRels(OperationCollection bOC, HashMap parentChildMap) 
	throws ProgrammerException, CADPDMException
	{
		LogHolder.entering("SOABOMHelper.processAndSetBOMAttrForAllParentsRels");

		Collection updatedModels = new ArrayList();
		
		String[] propNames = new String[]{};
		CADHelper ch = ServiceManagerHolder.get().getCADOperationHandler().getCADHelper();

		
		// The map is a HashMap, so parents, and with them the relation arrays below, come out in
		// no guaranteed order.
		Iterator iterator = parentChildMap.keySet().iterator();

		ArrayList subParents = new ArrayList();
		ArrayList relations = new ArrayList();
		ArrayList allpropNamesArr = new ArrayList();
		ArrayList allpropValuesArr = new ArrayList();

		while(iterator.hasNext()){
			OperationElement parent = (OperationElement) iterator.next();
			LogHolder.debug("Setting the BOM Properties on to the CAD for "+ parent);
			ArrayList cadRelations = (ArrayList) parentChildMap.get(parent);
			CADRelation[] rels = new CADRelation[cadRelations.size()];
			rels = (CADRelation[]) (CADRelation[]) cadRelations.toArray(rels);

			for(int relIdx=0; relIdx < rels.length; ++relIdx){
				CADRelation rel = rels[relIdx];
				// Property names are looked up again for each relation because they depend on both
				// the parent and child CAD types.
				propNames = ((SOAServiceManager) SOAServiceManagerHolder.get()).getSOATypeMap().
				getCADPDMPropNames(parent.getCADIdentifier().getCADType(), rel.getChild().getCADType(), "pdmtocad", "CAD");

				String[] propValues =((SOAServiceManager) SOAServiceManagerHolder.get()).getSOATypeMap().getCADPropValues(rel, propNames);

				ArrayList propNamesArr = new ArrayList();
				ArrayList propValuesArr = new ArrayList();

				// Names and values are paired by index; getCADPropValues is expected to return at
				// least as many values as there are names.
				for(int propNameIdx=0; propNameIdx < propNames.length; ++propNameIdx){
					propNamesArr.add(propNames[propNameIdx]);
					propValuesArr.add(propValues[propNameIdx]);
				}

				Collection cadPropNames = new ArrayList();
				
				// This only removes duplicate names from the debug log; duplicates still go into
				// propNamesArr.
				for(int nameIdx = 0; nameIdx < propNames.length; ++nameIdx){
					if(cadPropNames.contains(propNames[nameIdx]) == false){
						cadPropNames.add(propNames[nameIdx]);
						LogHolder.debug("Setting " + propNames[nameIdx] + " value as " + propValues[nameIdx] +
															" on child " + rel.getChild().getCADName() +
															" in parent " + parent);
					}
				}
				
				// These four lists grow together, so index i in each one refers to the same parent
				// and relation.
				subParents.add(parent);
				relations.add(rel);
				allpropNamesArr.add(propNamesArr);
				allpropValuesArr.add(propValuesArr);
			}
		}


		OperationElement[] allParents = new OperationElement[subParents.size()];
		allParents = (OperationElement[]) (OperationElement[]) subParents.toArray(allParents);

		CADRelation[] allRels = new CADRelation[relations.size()];
		allRels = (CADRelation[]) (CADRelation[]) relations.toArray(allRels);

		String[][] propNamesPerRelation = new String[allpropNamesArr.size()][];
		String[][] propValuesPerRelation = new String[allpropValuesArr.size()][];

		for(int relationIdx = 0; relationIdx < allpropNamesArr.size(); ++relationIdx){
			ArrayList localPropNames = (ArrayList) allpropNamesArr.get(relationIdx);
			ArrayList localPropValues = (ArrayList) allpropValuesArr.get(relationIdx);

			String[] relPropNames = new String[localPropNames.size()];
			relPropNames = (String[]) (String[]) localPropNames.toArray(relPropNames);

			String[] relPropValues = new String[localPropValues.size()];
			relPropValues = (String[]) (String[]) localPropValues.toArray(relPropValues);

			propNamesPerRelation[relationIdx] = relPropNames;
			propValuesPerRelation[relationIdx] = relPropValues;
		}

		ArrayList rootElems = new ArrayList();
		Iterator bocIter = bOC.getIteratorRootOnly();
		while (bocIter.hasNext()) {
			OperationElement root = (OperationElement) bocIter.next();
			// Only root elements that are operands are passed on as roots.
			if (root.isOperand()) {
				LogHolder.debug("BOM Attributes are set on top level" + root);
				rootElems.add(root);
			}
		}

		OperationElement[] roots = new OperationElement[rootElems.size()];
		roots = (OperationElement[]) (OperationElement[]) rootElems.toArray(roots);

		// The copier is skipped when no relation qualified, and an empty collection is returned.
		if(allParents.length > 0){
			AttributeCopier attrCopier = ServiceManagerHolder.get().getAttributeCopier();
			updatedModels = attrCopier.pdmToCADBOMAttr(bOC, roots, allParents, allRels, propNamesPerRelation, propValuesPerRelation);
		}
		else{
			LogHolder.debug(" Info: No BOM Parents to update BOM Attributes");
		}

		LogHolder.exiting("SOABOMHelper.processAndSetBOMAttrForAllParentsRels");
		return updatedModels;
	}


	/**
	 * Adds to the map each relation of cadParent that can go on the parent's default BOM view, is
	 * not suppressed, carries BOM attributes, and has a BOM attribute mapping for its parent and
	 * child types.
	 */
	private static void populateParentChildMap(OperationElement cadParent,OperationCollection cOC, HashMap<OperationElement,ArrayList<CADRelation>> parentChildMap) throws ProgrammerException, CADPDMException
	{

		CADRelation[] cRels = cadParent.getRelations();
		// Parents with no relations never get a map entry.
		if (cRels.length == 0) return;

		SOABOMMediator bomMed = (SOABOMMediator) ServiceManagerHolder.get().getMediator(SOABOMMediator.class);
		CADType type = cadParent.getCADIdentifier().getCADType();
		SOATypeMap typeMap = ((SOAServiceManager) SOAServiceManagerHolder.get()).getSOATypeMap();
		String view = typeMap.getDefaultBOMViewType(type);
		
		for (int childIdx = 0; childIdx < cRels.length; childIdx++) {
			CADRelation cadRel = cRels[childIdx];
			OperationElement child = cOC.get(cadRel.getChild());		

			CADType childCADType = cadRel.getChild().getCADType();

			if ( bomMed.canAddToBOM(view, cadParent, cadRel, child, false) &&
				   (cadRel.isSuppressed() == false) &&
					 (cadRel.getBomAttributes() != null) && 
					 (typeMap.isBOMAttrMappedForParentChildTypes(type, childCADType)) ) 
			{
				// The list is created on first use, so only parents with at least one qualifying
				// relation appear as keys.
				ArrayList<CADRelation> childRelations = parentChildMap.get(cadParent);
				if(childRelations == null){
					childRelations = new ArrayList<CADRelation>();
					parentChildMap.put(cadParent,childRelations);
				}
				childRelations.add(cadRel);
				
			}
		}
	
	}
	// if it is an Inaccessible BOMLine, then it will not have ItemRevision information.
	// The recorded revision is then replaced by the BOMLine's missing one.
	private static void preserveRevisionForAccessRestrictedBomline(ArrayList<ItemRevision> cadRevList, ItemRevision blRev,int cadRevIdx) {
		ItemRevision cadRev = (ItemRevision) cadRevList.get(cadRevIdx);
		// The entry is changed only when a revision was recorded and the BOM line has none; in
		// that case it is set to null.
		if (cadRev != null)	{
			if (blRev == null) { // BOMLine had no ItemRev, then this is an invisible revision, due to access restriction.
				cadRevList.set(cadRevIdx, blRev);
			}
		}
	}
}
