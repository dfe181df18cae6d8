package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeaturePattern;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcFeature.Features;
import com.ptc.pfc.pfcMFG.MFG;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.AttributeCopyException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * PEModelHelper provides a a number of static methods that retrieve information
 * about Pro/ENGINEER models.
 * 
 */
public class PEModelHelper {

	/**
	 * Maps filename extensions to their CADType equivalents
	 */
	private static final Map _templateType;

	private static Model _asmModelforInsert;

	/**
	 * Sets attribute values (CADParameters) for a Pro/ENGINEER generic instance
	 * constructed from a generic family table. Only the following types are
	 * considered for setting: STRING, INTEGER, BOOL and DOUBLE. Other types are
	 * logged and not set into the instance.
	 * 
	 * @param instanceElem
	 *            the instance OperationElement to modify; has a non-null family
	 *            table model.
	 * @param attrValues
	 *            the AttributeValueCollection to set in the family-table
	 *            instance
	 * 
	 * @return true if new values are set for the attrValues; false if all
	 *         attrValues are the same as the original values
	 * @throws CADPDMException
	 */
	public static boolean setGenericsTableValuesMapping(
			OperationElement instanceElem, AttributeValueCollection attrValues)
			throws CADPDMException {

		boolean updated = false;
		ServiceManager sm = ServiceManagerHolder.get();

		// check whether it is a generic instance
		if (((PEOperationElement) instanceElem).isFamilyTableInstance()) {

			CADIdentifier genID = instanceElem.getMasterDependency();
			if (genID == null)
				return updated;

			Model genMdl = getModel(genID);
			if (genMdl != null && genMdl instanceof FamilyMember) {
				try {
					FamilyTableColumns columns = ((FamilyMember) genMdl)
							.ListColumns();
					int inx;
					int numCol = columns.getarraysize();
					// row stays null when the table has no columns. If no row matches the instance
					// name, it is left at the last row of the table, so the cells of that row are
					// read and written instead.
					FamilyTableRow row = null;

					if (numCol > 0) {

						// find the row of the instance
						FamilyTableRows rows = ((FamilyMember) genMdl)
								.ListRows();
						int nRows = rows.getarraysize();
						for (inx = 0; inx < nRows; inx++) {
							row = rows.get(inx);
							if (row.GetInstanceName().equalsIgnoreCase(
									instanceElem.getCADIdentifier().getCADName())) {
								break;
							}
						}
					}

					Iterator attrIter = attrValues.getIterator();
					while (attrIter.hasNext()) {
						AttributeValue attrValue = (AttributeValue) attrIter
								.next();
						Object value = attrValue.getValue();
						PEAttributeName cadName = (PEAttributeName) attrValue
								.getCADName();
						AttributeInfo attrInfo = attrValue.getAttributeInfo();
						int constraint = attrInfo.getMasterConstraint();

						//do not set the value to master parameter
						if(constraint == 1) 
							continue;

						// The return value is discarded, so this call has no effect on which
						// attributes are set.
						attrInfo.getMissingAttributeAction();

						boolean found = false;
						for (inx = 0; inx < numCol; inx++) {

							FamilyTableColumn col = columns.get(inx);
							try {
								if (col.GetSymbol().equalsIgnoreCase(
										cadName.getName())) {

									ParamValue pValue = ((FamilyMember) genMdl)
											.GetCell(col, row);

									if (pValue != null) {
										// set values depending on the type
										switch (pValue.Getdiscr().getValue()) {
										case 0: // string
											String newStr = ObjectUtil
													.convertValueToString(
															value, ",");
											String oldStr = pValue
													.GetStringValue();
											// PTC_COMMON_NAME goes onto the instance model as its
											// common name and not into the table cell, so it never
											// sets updated. During CHECKIN, or when no model is
											// loaded, it is set only if a model exists and the
											// value differs; otherwise it is always set.
											if (cadName.getName()
													.equalsIgnoreCase(
															"PTC_COMMON_NAME")) {
												Model mdl = getModel(instanceElem);
												if (mdl == null
														|| sm
																.getOperationType() == OperationType.CHECKIN) {
													if (mdl != null
															&& (oldStr == null || !oldStr
																	.equals(newStr))) {
														mdl
																.SetCommonName(newStr);
													}
												} else {
													mdl.SetCommonName(newStr);
												}
											} else if (oldStr == null
													|| !oldStr.equals(newStr)) {
												pValue.SetStringValue(newStr);
												updated = true;
											}
											break;
										case 1: // integer
											// The casts assume the attribute value matches the
											// cell type, for example a Number for integer and
											// double cells or a Boolean for bool cells. A mismatch
											// throws ClassCastException, which is caught and
											// logged per column.
											int newInt = ((Number) value)
													.intValue();
											int oldInt = pValue.GetIntValue();
											if (oldInt != newInt) {
												pValue.SetIntValue(newInt);
												updated = true;
											}
											break;
										case 2: // boolean
											boolean newBool = ((Boolean) value)
													.booleanValue();
											boolean oldBool = pValue
													.GetBoolValue();
											if (oldBool != newBool) {
												pValue.SetBoolValue(newBool);
												updated = true;
											}
											break;
										case 3: // double
											double newDbl = ((Number) value)
													.doubleValue();
											double oldDbl = pValue.GetDoubleValue();
											// Doubles are compared exactly, so 1.0 and 0.9999999
											// count as different and the cell is rewritten.
											if (oldDbl != newDbl) {
												pValue.SetDoubleValue(newDbl);
												updated = true;
											}
											break;
										default:
											// no support for set for other
											// types
											throw new AttributeCopyException(
													"Parameter "
															+ cadName.getName()
															+ " for "
															+ instanceElem
															+ " is an unsupported type; value "
															+ value
															+ " not assigned");
										}
										//set the cell if it has been updated
										if(updated) {
											((FamilyMember) genMdl)
											    .SetCell(col, row, pValue);
										}
									}

									found = true;
									break;
								}
							} catch (jxthrowable e) {
								LogHolder
										.log(1, "Error populating value of the " 
										+ inx	+ "th column for " + "row/instance: " + instanceElem.getCADIdentifier().getCADName(), e);
							} catch (Exception e) {
								LogHolder
										.log(1, "Error finding value for parameter " 
										+ cadName.getName() + " in the table for " + "row/instance: " + instanceElem.getCADIdentifier().getCADName(), e.getCause());								
							}
						}

						// attribute is not in the generic table. It should be
						// in master parts.
						if (!found) {

							PDMOperationHandler pdm = sm
									.getPDMOperationHandler();
							OperationElement genElem = getParentForParamInGenericTable(
									instanceElem, cadName);

							if (genElem != null) {
								pdm.updateCreateDescValueForNonMaster(genElem,
										instanceElem, attrValue);
							}
						}
					}
				} catch (jxthrowable e) {
					LogHolder.log(3,
							"Error setting parameters in the table for instance " + instanceElem, e);
				}
			}

		}
		return updated;
	}

	/**
	 * Search all family tables for the named parameter backing the indicated
	 * instance, through all parents, until finally reaching a non-instance part.
	 */
	private static OperationElement getParentForParamInGenericTable(
			OperationElement elem, PEAttributeName cadName) {
		OperationElement parent = null;
		OperationElement genElem = null;
		Model genMdl = null;

		// This recurses up the chain of generics until a table holding the parameter is found, or
		// until an element that is not a family-table instance is reached, which is then returned.
		// Any failure along the way yields null.
		try {

			if (((PEOperationElement) elem).isFamilyTableInstance()) {

				CADIdentifier genID = elem.getMasterDependency();
				OperationCollection c = elem.getOperationCollection();
				genElem = (OperationElement) c.get(genID);

				genMdl = getModel(genID);
				if (genMdl != null && genMdl instanceof FamilyMember) {

					int inx;
					FamilyTableColumns columns = ((FamilyMember) genMdl)
							.ListColumns();

					int numCol = columns.getarraysize();
					boolean found = false;
					FamilyTableRow row = null;

					if (numCol > 0) {
						FamilyTableRows rows = ((FamilyMember) genMdl)
								.ListRows();
						int nRows = rows.getarraysize();

						// The same row lookup as in setGenericsTableValuesMapping: if no row
						// matches, row ends up as the last row. Only the column match decides
						// found.
						for (inx = 0; inx < nRows; inx++) {
							row = rows.get(inx);
							if (row.GetInstanceName().equalsIgnoreCase(
									elem.getCADIdentifier().getCADName())) {
								break;
							}
						}

						for (inx = 0; inx < numCol; inx++) {

							FamilyTableColumn col = columns.get(inx);
							try {

								if (col.GetSymbol().equalsIgnoreCase(
										cadName.getName())) {

									((FamilyMember) genMdl)
											.GetCell(col, row);
									found = true;
									break;
								}
							} catch (jxthrowable e) {
								LogHolder.log(1, e.getCause());
							}
						}
					}
					if (found) {
						parent = elem;
					} else {
						// The recursion starts from the generic element taken from the operation
						// collection. If that element is null, the cast in the next call throws,
						// the exception is caught there, and null is returned.
						parent = getParentForParamInGenericTable(genElem,
								cadName);
					}
				}
			} else {
				parent = elem;
			}

		} catch (jxthrowable e) {
			LogHolder.log(1,
					"Error searching all generics table for the parameter " + cadName.getName(), e.getCause());
		} catch (Exception e) {
			LogHolder.log(1, e.getCause());
		}
		return parent;
	}

	/**
	 * Sets the model for use with insertion.
	 * 
	 * You must call this method before using any insert-related method
	 * of this class. The active model is cached; if there is no active
	 * model, the first current model is cached instead.
	 */
	public static void setAsmModelForInsert() {
		// getActiveModel already maps an MFG to its solid. When there is no active model, the
		// first current model is used instead. If getCurrentModel fails, the cache is set to null;
		// if it returns an empty array, an ArrayIndexOutOfBoundsException escapes.
		Model model = getActiveModel();
		if (model == null) {
			try {
				Model[] models = getCurrentModel();
				model = models[0];
			} catch (CADPDMException ex) {
			}
		}
		_asmModelforInsert = model;
	}

	/**
	 * Returns the Model to use for insert, as cached by
	 * setAsmModelForInsert().
	 * 
	 * You must call setAsmModelForInsert() before this class will operate
	 * properly.
	 * 
	 * @return the cached instance variable _asmModelforInsert
	 */
	public static Model getAsmModelForInsert() {
		return _asmModelforInsert;
	}

	/** Clears the cached model for insert. */
	public static void resetAsmModelForInsert() {
		_asmModelforInsert = null;
	}

	/**
	 * Return the active model. If the active model is an MFG, it returns its
	 * solid model.
	 * 
	 * @return the active model reference
	 */
	public static Model getActiveModel() {
		Model result = null;
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			result = s.GetActiveModel();
			result = getSolidForMfgModels(result);
		} catch (Exception e) {
			LogHolder.debug("Unable to obtain active model");
		}
		return result;
	}

	/**
	 * Open the model identified by CADIdentifier <tt>targetId</tt>
	 * in a window.
	 * 
	 * The CADIdentifier is converted to a form understood and used
	 * by Pro/ENGINEER.
	 * 
	 * @param targetId -
	 *            target CAD Identifier
	 * @param file -
	 *            the file which corresponds to <tt>targetId</tt>
	 * @return model opened; null if the shared library cannot be loaded
	 * @throws CADPDMException
	 */
	private static Model openModel(CADIdentifier targetId, File file)
			throws CADPDMException {
		Model result = null;
		// The session result is unused. The call appears to make sure a session can be obtained
		// before the shared library is used.
		PEServiceManagerHolder.get().getSession();
		CADIdentifierCreoTypeConvertor idConverter = PEServiceManagerHolder
				.get().getCADIdCreoTypeConvertor();
		// The identifier is translated to the Creo form for the given file before it is handed to
		// the native library.
		CADIdentifier possibleForeignId = idConverter.toCreoType(targetId, file);
		LogHolder.debug("Using DLL to openModel");
		PEDLLHelper h = null;
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e) {
			LogHolder.log(0,
					"Unable to load txdpe shared library");
		}
		if (h != null) {
			LogHolder.debug("OpenModel ", possibleForeignId, " from directory ",
					file.getParent());
			try {
				result = h.openModel(possibleForeignId);
			} catch (CADPDMException e) {
				LogHolder.log(3, e);
				String currentWorkspaceName = ServiceManagerHolder.get()
						.getCacheWorkspaceManager().getCurrentWorkspaceName();
				// Library failures are rethrown as a retrieve-failed CADException that names the
				// target and the current workspace. A library that cannot be loaded instead yields
				// a null result.
				throw new CADException(
						"com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
						new Object[] { targetId, currentWorkspaceName },
						CADException.CADExceptionMsgPrefix.CAD_ERROR);
			}
		}
		return result;
	}

	/**
	 * Retrieve the model identified by CADIdentifier <tt>targetId</tt>.
	 * 
	 * The CADIdentifier is converted to a form understood and used
	 * by Pro/ENGINEER.
	 * 
	 * @param targetId -
	 *            target CAD Identifier
	 * @param file -
	 *            the file which corresponds to <tt>targetId</tt>
	 * @return model retrieved; null if the shared library cannot be loaded
	 * @throws CADPDMException
	 */
	private static Model retrieveModel(CADIdentifier targetId, File file)
			throws CADPDMException {
		Model result = null;
		PEServiceManagerHolder.get().getSession();
		CADIdentifierCreoTypeConvertor idConverter = PEServiceManagerHolder
				.get().getCADIdCreoTypeConvertor();
		CADIdentifier possibleForeignId = idConverter.toCreoType(targetId, file);
		LogHolder.debug("Using DLL to retrieveModel");
		PEDLLHelper h = null;
		try {
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		} catch (CADPDMException e) {
			LogHolder.log(0,
					"Unable to load txdpe shared library");
		}
		if (h != null) {
			LogHolder.debug("RetrieveModel ", possibleForeignId, " from directory ",
					file.getParent());
			try {
				result = h.retrieveModel(possibleForeignId);
			} catch (CADPDMException e) {
				LogHolder.log(3, e);
				String currentWorkspaceName = ServiceManagerHolder.get()
						.getCacheWorkspaceManager().getCurrentWorkspaceName();
				throw new CADException(
						"com.solneno.cadpdm.pe.PEModelHelper.msgRetrieveFailed",
						new Object[] { targetId, currentWorkspaceName },
						CADException.CADExceptionMsgPrefix.CAD_ERROR);
			}
		}
		return result;
	}

	/**
	 * Returns the template type of the supplied template file; returns null if
	 * the input template file has an unrecognizable type.
	 */
	public static CADType getTemplateType(File templateFile) {
		CADType result = null;
		// Extensions are lowercased before lookup, so "PRT" and "prt" map to the same CADType.
		String[] path = FileUtil.nameAndExtension(templateFile);
		if (path[1] != null) {
			CADType cadType = (CADType) _templateType.get(path[1].toLowerCase());
			result = cadType;
		}
		return result;
	}

	/**
	 * This method returns the directory of the file of the model cached
	 * for insert.
	 * 
	 * @return a File giving the directory of the model for insert
	 * @throws CADPDMException
	 */
	public static File getActiveModelPathForInsert() throws CADPDMException {
		// This depends on setAsmModelForInsert having cached a model first.
		File activeModelDirPath = null;
		String completeModelPath = getFileName(_asmModelforInsert);
		File fullDirPath = new File(completeModelPath);
		activeModelDirPath = fullDirPath.getParentFile();
		return activeModelDirPath;
	}

	/**
	 * MFG roots are removed and their direct children are promoted to roots. Children are added
	 * before the MFG roots are removed, presumably so that the relations are still readable while
	 * they are collected. The return value is always false.
	 */
	public static boolean removeMfgFromOperationCollection(OperationCollection c){ 
		boolean result = false;
		Collection excludeTypes = null;
		Collection mfgParts = new ArrayList();
		Collection mfgChild = new ArrayList();
		Iterator iter = c.getIteratorRootOnly();
		while(iter.hasNext()){
			OperationElement elem = (OperationElement)iter.next();
			if(PEModelHelper.isMfg(elem)){
				//collect mfg models to remove
				mfgParts.add(elem.getCADIdentifier());
				CADRelation[] rels = elem.getRelations();
				for(int ii=0; ii<rels.length; ii++){
					//collect mfg's children to promote to roots
					mfgChild.add(rels[ii].getChild());
				}
			}
		}
		iter = mfgChild.iterator();
		while(iter.hasNext()){
			c.addRoot((CADIdentifier)iter.next());
		}
		iter = mfgParts.iterator();
		while(iter.hasNext()){
			c.remove((CADIdentifier)iter.next());
		}
		return result;
	}
	
	/**
     * Return a list containing CADIdentifiers of all models displayed in their own window.
     * 
     * @return list of CADIdentifiers
	 */
	public static ArrayList<CADIdentifier> getAllModelsDisplayedInItsOwnWindow() {
		ArrayList result = new ArrayList();
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			LogHolder.log(
			         99, "Asking Pro/ENGINEER for its windows.");
		      Windows windows = s.ListWindows();
		      if (windows != null) {
		         int n = windows.getarraysize();
		         for (int ii = 0; ii < n; ii++) {
		            // This result is unused; the model is fetched again on the next line.
		            windows.get(ii);
		            Model m = windows.get(ii).GetModel();
		            // Only native models are listed. Any exception ends the scan, and the
		            // identifiers gathered so far are returned.
		            if (m != null && PEModelHelper.isNativeModel(m)) {
		               CADIdentifier id = PEModelHelper.getCADIdentifier(m);
		               result.add(id);
		               LogHolder.log(99, id,
		                        " is displayed in a window.");
		            }
		         }
		      }
		} catch (Exception e) {
			LogHolder.log(0, e);
		}
		return result;
	}
	
	/**
     * Returns true if a feature with the input <tt>id</tt> and <tt>featureId</tt> 
     * is in a pattern.
     * @param parentMdl - model reference
     * @param id - CADIdentifier
     * @param featureId - the feature ID of the input <tt>id</tt>
     * @return true if <tt>id</tt> is in a pattern
     * @throws CADPDMException
     */
	public static boolean isFeatureInPattern(Model parentMdl, CADIdentifier id, int featureId) 
		throws CADPDMException{
		
		boolean result = false;
		LogHolder.entering("PEModelHelper.isFeatureInPattern");
		if(parentMdl==null) return result;
		try {
			// Only component members of pattern-head features are checked. A match needs both an
			// equal CADIdentifier and an equal feature id. The break leaves only the inner loop,
			// so the remaining patterns are still scanned.
			ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
			if(miList!=null){
				int n = miList.getarraysize();
				for(int ii=0; ii<n; ii++) {
					Feature proeFeature = (Feature)miList.get(ii);
					FeatureType featType = proeFeature.GetFeatType();
					if(featType!=FeatureType.FEATTYPE_PATTERN_HEAD) continue;
					FeaturePattern fp = proeFeature.GetPattern();
					if(fp==null)continue;
					Features childf = fp.ListMembers();
					for(int jj=0; jj<childf.getarraysize(); jj++) {
						Feature f = childf.get(jj);
						FeatureType childFeatType = f.GetFeatType();
						if(childFeatType == FeatureType.FEATTYPE_COMPONENT) {
							ComponentFeat componentFeature = (ComponentFeat)f;
							ModelDescriptor data = componentFeature.GetModelDescr();
							CADIdentifier testId = getCADIdentifier(data);
							int testFeatureId = componentFeature.GetId();
							if(testId.compareTo(id)==0 &&
									testFeatureId == featureId) {
								result = true;
								break;
							}
						}
					}
				}
			}
		} catch(jxthrowable e) {
			throw new CADException("Error " +
					"PEModelHelper.isFeatureInPattern", e);
	    }
	    LogHolder.exiting("PEModelHelper.isFeatureInPattern");
		return result;
	}
	
	/**
     * Return the CADIdentifier given the parent model reference and the integer
     * feature id.
     * 
     * @param parentMdl - the model reference
     * @param featureId - the integer feature ID
     * @return the CADIdentifier of the feature returned
     * @throws CADPDMException
     */
	public static CADIdentifier getCADIdentifierForFeatureId(Model parentMdl, int featureId) 
		throws CADPDMException{
		
		CADIdentifier result = null;
		LogHolder.entering("PEModelHelper.getCADIdentifierForFeatureId");
		if(parentMdl==null) return result;
		try {
			// Only component features are checked, and the first one whose id matches wins. The
			// result is null when no feature matches or when parentMdl is null.
			ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
			if(miList!=null){
				int n = miList.getarraysize();
				for(int ii=0; ii<n; ii++) {
					Feature proeFeature = (Feature)miList.get(ii);
					FeatureType featType = proeFeature.GetFeatType();
					if(featType!=FeatureType.FEATTYPE_COMPONENT ) continue;
					
					ComponentFeat componentFeature = (ComponentFeat)proeFeature;
					int testFeatureId = componentFeature.GetId();
					if(testFeatureId == featureId ) {
						ModelDescriptor data = componentFeature.GetModelDescr();
						result = getCADIdentifier(data);
						break;
					}
				}
			}
		} catch(jxthrowable e) {
			throw new CADException("Error " +
					"PEModelHelper.getCADIdentifierForFeatureId", e);
	    }
	    LogHolder.exiting("PEModelHelper.getCADIdentifierForFeatureId");
		return result;
	}
	
	/**
	 * Erase all hidden models to unload from memory and free up resources.
	 * @throws CADPDMException 
	 */
	public static void eraseAllUndisplayedModels() throws CADPDMException {
		try {
			Session s = PEServiceManagerHolder.get().getSession();

			// Success is judged by an empty model list afterwards. The result is only logged at
			// debug level and is never reported to the caller.
			s.EraseUndisplayedModels();
			Models list = s.ListModels();
			if (list != null) {
				if (list.getarraysize() == 0) {
					LogHolder
							.debug("Erased all undisplayble models from session");
				} else {
					LogHolder
							.debug("Unable to erase all undisplayble models from session");
				}
			}
		} catch (Exception e) {
			throw new CADPDMException("Error while eralsing all undisplayable models from session", e);
		}
	}
	
	/**
	 * If input model is an MFG, get its solid model counterpart; else return
	 * self.
	 * 
	 * @param mdl
	 * @return the solid model counterpart for MFG; the same mdl if it is not an
	 *         MFG
	 */
	public static Model getSolidForMfgModels(Model mdl) {
		Object o = mdl;
		if (mdl != null) {
			try {
				// An MFG whose solid is null, or whose lookup throws, is returned unchanged rather
				// than as null.
				if (mdl instanceof MFG) {
					Solid solid = ((MFG) mdl).GetSolid();
					if (solid != null) {
						o = solid;
					}
				}
			} catch (Exception e) {
				try {
					LogHolder
							.log(
									99,
									"Unable to get the Solid model from MFG model: ",
									PEModelHelper.getCADIdentifier(mdl));
				} catch (CADPDMException ignore) {
				}
			}
		}
		return (Model) o;
	}

	/**
	 * Returns the file name of the top-level generic model (or the input model
	 * itself if it is itself a top-level).
	 * 
	 * @param data
	 *            - the input model data
	 * @return the file name of the generic model name
	 * @throws CADPDMException
	 */
	public static String getTopGenericFileName(ModelDescriptor data)
			throws CADPDMException {
		String topGenericFileName = null;
		try {
			// For an instance, meaning the generic name is not empty, the file name comes from the
			// loaded model; it is null if that model is not in session.
			String genericName = data.GetGenericName();
			if (!ObjectUtil.isEmpty(genericName)) {
				Model model = PEModelHelper.getModel(data);
				if (model != null) {
					topGenericFileName = PEModelHelper.getFileName(model);
				}
			} else {
				topGenericFileName = PEModelHelper.getFileName(data);
			}
		} catch (jxthrowable e) {
			throw new CADPDMException("Cannot get model identity", e);
		}
		return topGenericFileName;
	}
	
	/**
     * Set the modelCache variable of each element in the elements collection 
     * or c collection if elements is null. It retrieves all loaded models in 
     * session and compare the CADIdentifier if it is in the elements collection 
     * for each model. If a model is in elements collection, then it sets its 
     * modelCache, else, it sets the modelCache as null. It returns a true value
     * if the modelCache for any of the elements in elements collection is 
     * modifed(either set or nullified), otherwise, returns a false value.
     * @param c - opearation collection reference
     * @param elements - a non-null collection of the operation elements for which
     * 					 the modelCache is to be set
     * 		or a null if the elements collection is derived from the c
     * @return a boolean value
     */ 
    public static boolean setAllModelsInSession(OperationCollection c,
                                                     Collection elements) {
    	boolean result = false;
    	Iterator iter = null;
    	if(elements == null) {
    		iter = c.getIterator();
    	} else {
    		iter = elements.iterator();
    	}
    	try {
    		Session s = PEServiceManagerHolder.get().getSession();
    		Models modelList = s.ListModels();
    		// A model list of size zero takes the else branch, which clears every element to
    		// not-in-CAD. Any exception, including one from ListModels, is swallowed, and the
    		// flags set so far are kept.
    		int numOfModels = modelList.getarraysize();
    		if (numOfModels > 0 ){
    			Map inSessionModels = new HashMap();
    			for (int ii = 0; ii <numOfModels; ii++){
    				Model mdl = (Model) modelList.get(ii);
    				if (mdl != null) {
    					// Models are keyed by CADIdentifier, so two session models with equal
    					// identifiers keep only the last one.
    					CADIdentifier CADId = PEModelHelper.getCADIdentifier(mdl);
    					inSessionModels.put(CADId, mdl);
    				}
    			}
    			while (iter.hasNext()) {
    				OperationElement elem = (OperationElement)iter.next();
    				CADIdentifier CADId = elem.getCADIdentifier();
    				// An element whose model is in session is marked in CAD and gets the model,
    				// with an MFG mapped to its solid. An element whose model is not in session is
    				// cleared to not-in-CAD with no model.
    				if(inSessionModels.containsKey(CADId)){
    					elem.setInCAD(ThreeState.TRUE);
    					Model mdl = (Model) inSessionModels.get(CADId);
    					if (mdl != null) {
    						PEOperationElement peElem = (PEOperationElement)elem;
    						peElem.setModel(PEModelHelper.getSolidForMfgModels(mdl));
    						result = true;
    					}
    				}else{
    					elem.setInCAD(ThreeState.FALSE);
    					((PEOperationElement)elem).setModel(null);
    					result = true;
    				}
    			}
    		}else{
    			while(iter.hasNext()) {
    				OperationElement elem = (OperationElement)iter.next();
    				elem.setInCAD(ThreeState.FALSE);
    				((PEOperationElement)elem).setModel(null);
    				result = true;
    			}
    		}
    	} catch (Exception e) {
    	}
    	return result;
    }
    
    /**
     * A null model, or a failure while asking, counts as native.
     */
    public static boolean isNativeModel(Model mdl) {
    	boolean result = true;
    	try {
    		if (mdl != null)
    			result = mdl.IsNativeModel();
    	} catch (Exception e) {
    	}
    	return result;
    }
    
    /**
     * Returns whether the mdl is registered or not
     * @param mdl a non-null model 
     * @return true if the file of the model is already in the registry
     * @throws CADPDMException 
     */
    public static boolean isModelRegistered(Model mdl) throws CADPDMException {
    	boolean result = false;
    	String topGenericFileName = getFileName(mdl);
    	// A model with an empty file name is reported as not registered, without consulting the
    	// registry.
    	if (!ObjectUtil.isEmpty(topGenericFileName)) {
    		CADFile f = new PECADFile(topGenericFileName);
    		CADIdentifier cadIdFromRegistry = ServiceManagerHolder.get().getRegistry().getCADIdentifierIfExists(f);
    		if(cadIdFromRegistry != null){
    			result = true;
    		}
    	}
    	return result;	
    }

}
