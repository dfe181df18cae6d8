/*
 * Checks a check-in collection for SolidWorks assemblies and parts (CAD types sldasm and sldprt)
 * whose Item ID clashes with datasets already stored in the existing revision, or with another
 * member of the same collection that shares its multi-field key and revision. validate drives the
 * work. validateItemIdForAsmAndPrt fills three containers supplied by the caller,
 * processAmbiguousModels then prunes the flagged list using CAD-name groups, and whatever remains
 * is reported as errors, warnings or one alert. The collection given to the constructor is used
 * for the check and also to build each report row.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * The class <code>AsmAndPrtSameItemIDValidator</code> is to validate that the
 * Asm and Part with same name cannot have same Item ID.
 */
public class AsmAndPrtSameItemIDValidator extends AbstractValidator
{
	/** resource bundle key **/
	protected static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	/**
	 * Column header keys are passed unresolved to newError, newWarning and DetailMessageData,
	 * whereas the first constructor looks the two message keys below up in the resource bundle.
	 */
	protected static final String LBL_COLUMN_OBJECT = "com.solneno.cadpdm.soa.AsmAndPrtSameItemIDValidator.lblColumnHeaderObject";
	protected static final String MSG_VALIDATION_SAMEID_PRT_ASM_DETAIL = "com.solneno.cadpdm.soa.AsmAndPrtSameItemIDValidator.msgValidationSameIDPrtAsmDtl";
	protected static final String MSG_VALIDATION_SAMEID_PRT_ASM = "com.solneno.cadpdm.soa.AsmAndPrtSameItemIDValidator.msgValidationSameIDPrtAsm";

	/**
	 * Hold message text that is already resolved; the detail text heads each row report, and the
	 * short text is passed to the AlertHandler alongside the detail table.
	 */
	private String _msgValidationSameIdPrtAsmDetail = null;
	private String _msgValidationSameIdPrtAsm = null;

	/**
	 * Set once by either constructor; getRowData looks each reported CADIdentifier up here, so
	 * reported identifiers must belong to this collection.
	 */
	protected CheckInCollection _collection = null;

	/**
	 * constructor
	 */
	public AsmAndPrtSameItemIDValidator(CheckInCollection c)
	{
		_collection = c;
		// Resolves both messages at construction, so the service manager's resource bundle must be
		// available before this validator is created; the second constructor skips the bundle and
		// takes the texts directly.
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		_msgValidationSameIdPrtAsmDetail = rb
				.getString(MSG_VALIDATION_SAMEID_PRT_ASM_DETAIL);
		_msgValidationSameIdPrtAsm = rb
				.getString(MSG_VALIDATION_SAMEID_PRT_ASM);
	}

	public AsmAndPrtSameItemIDValidator(CheckInCollection c,
			String msgValidateSameIdPrtAsm, String msgValidateSameIdPrtAsmDetail)
	{
		_collection = c;
		_msgValidationSameIdPrtAsmDetail = msgValidateSameIdPrtAsmDetail;
		_msgValidationSameIdPrtAsm = msgValidateSameIdPrtAsm;
	}

	/**
	 * Find the ID conflict between Part and Assembly with same name
	 * 
	 * @see com.solneno.cadpdm.AbstractValidator#validate()
	 */
	@Override
	public boolean validate()
	{
		boolean result = true;

		// Filled by validateItemIdForAsmAndPrt: ambiguousModels gets every flagged CAD identifier,
		// existingAmbiguous gets those whose matching dataset already sits beside a dataset of the
		// other type, and ambiguousCheckMap gets asm and part elements grouped by CAD name.
		Collection ambiguousModels = new ArrayList();
		Collection existingAmbiguous = new ArrayList();
		AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();

		HashMap ambiguousCheckMap = new HashMap();

		result = validateItemIdForAsmAndPrt(_collection, ambiguousModels,
				existingAmbiguous, ambiguousCheckMap);
		// Pruning runs only when the check fails; if pruning empties ambiguousModels, the
		// validation passes after all.
		if (!result)
		{
			processAmbiguousModels(ambiguousModels, existingAmbiguous,
					ambiguousCheckMap);
			if (ambiguousModels.size() > 0)
			{

				String[] columnHeaders =
				{
						LBL_COLUMN_MODEL,
						LBL_COLUMN_OBJECT
				};
				// When general messages are suppressed, one error or warning is queued per model
				// instead of a single combined alert.
				if (suppressGeneralMessage())
				{
					Iterator iter = ambiguousModels.iterator();
					while (iter.hasNext())
					{
						CADIdentifier cadId = (CADIdentifier) iter.next();
						// A single entry in existingAmbiguous turns every row into a warning; with
						// none, every row is an error.
						if (existingAmbiguous.size() == 0)
						{
							newError(_msgValidationSameIdPrtAsmDetail,
									columnHeaders, getRowData(cadId));
						}
						else
						{
							newWarning(_msgValidationSameIdPrtAsmDetail,
									columnHeaders, getRowData(cadId));
						}
					}
				}
				else
				{
					DetailMessageData dmd = getDetailMessageData(
							_msgValidationSameIdPrtAsmDetail, columnHeaders,
							ambiguousModels);
					// Without existing-dataset conflicts the user is only warned and the result
					// stays false; with them, the OK/Cancel answer becomes the result, so OK lets
					// the check-in go ahead.
					if (existingAmbiguous.size() == 0)
					{
						ah.alert(AlertHandler.WARNING,
								_msgValidationSameIdPrtAsm, dmd);
					}
					else
					{
						result = ah.confirmOKCancel(AlertHandler.WARNING,
								_msgValidationSameIdPrtAsm, dmd);
					}
				}
			}
			else
			{
				// processAmbiguousModels pruned every flagged model, so nothing blocks the
				// check-in.
				result = true;
			}

		}
		return result;
	}

	private DetailMessageData getDetailMessageData(String dtlMsg,
			String[] columns, Collection mdls)
	{
		DetailMessageData dmd = new DetailMessageData(dtlMsg, columns);

		Iterator iter = mdls.iterator();
		while (iter.hasNext())
		{
			CADIdentifier cadId = (CADIdentifier) iter.next();
			dmd.addRowDataInDetailTable(getRowData(cadId));
		}

		return dmd;
	}

	private String[] getRowData(CADIdentifier cadId)
	{
		// The row holds the model as it will be named after any rename, followed by the element's
		// PDM display string.
		RenameHelper rh = ServiceManagerHolder.get().newRenameHelper();
		String[] rowData = new String[2];

		OperationElement elem = _collection.get(cadId);
		rowData[0] = rh.getToBeRenamedCadIdentifier(elem).getCADIdForMessage();
		rowData[1] = elem.toPDMDisplayString();
		return rowData;
	}

	public boolean validateItemIdForAsmAndPrt(CheckInCollection c,
			Collection ambiguousModels, Collection existingAmbiguous,
			HashMap ambiguousCheckMap)
	{
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		RenameHelper rh = sm.newRenameHelper();
		AlertHandler ah = sm.getAlertHandler();

		Collection saveBackAsm = new ArrayList();
		Collection saveBackPrt = new ArrayList();

		// Keyed by MultiFieldKeyID, so duplicate detection depends on that class's equals and
		// hashCode; the value is the first element seen with that key.
		HashMap mfkIdtoTypeMap = new HashMap();
		// Dataset types looked up in an existing revision, paired with the CAD type strings that
		// are compared case-insensitively below.
		String[] prtType =
		{ "SWPrt" };
		String[] asmType =
		{ "SWAsm" };
		String pType = "sldprt";
		String aType = "sldasm";

		// Two iterators over the same collection: cIter drives the name-grouping pass and iter, an
		// operand iterator, drives the checking pass.
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		Iterator cIter = c.getIterator();
		while (cIter.hasNext())
		{
			OperationElement elem = (OperationElement) cIter.next();
			CADIdentifier elemCADId = elem.getCADIdentifier();
			String type = elemCADId.getCADType().getString();
			if (type.equalsIgnoreCase(aType) || type.equalsIgnoreCase(pType))
			{

				String cadName = elemCADId.getCADName();

				// Groups asm and part elements by CAD name, so an assembly and a part sharing name
				// X end up in one two-element list that processAmbiguousModels reads later.
				ArrayList values = new ArrayList();
				if (ambiguousCheckMap.containsKey(cadName))
					values = (ArrayList) ambiguousCheckMap.get(cadName);

				values.add(elem);
				ambiguousCheckMap.put(cadName, values);
			}
		}

		while (iter.hasNext())
		{
			boolean ambiguous = false;
			OperationElement elem = (OperationElement) iter.next();
			SOAInfo info;
			CADIdentifier elemCADId = elem.getCADIdentifier();
			String type = elemCADId.getCADType().getString();

			if (type.equalsIgnoreCase(aType) || type.equalsIgnoreCase(pType))
			{

				try
				{

					SOAItemHelper.getExistingItemID(elem);
					MultiFieldKeyID mfkID = SOAItemHelper
							.getExistingMFKID(elem);

					Item item = SOAItemHelper.getExistingItem(elem);
					String revID = SOAItemHelper.getExistingRevID(elem);

					info = (SOAInfo) elem.getPDMInfo();

					// Stored datasets are examined only when the item already exists and its ID is
					// not auto-assigned.
					if (item != null && !info.isAutoAssignItemID())
					{
						ItemRevision revision = SOAItemHelper
								.getExistingItemRev(item, revID);
						if (revision != null)
						{
							if (type.equalsIgnoreCase(aType))
							{
								// An assembly is flagged by any part dataset in the revision, and
								// also by any assembly dataset unless one carries the model's
								// post-rename name while no part dataset exists; that case clears
								// the flag and records a save-back over its own dataset.
								Dataset[] prtDatasets = SOADatasetHelper
										.getExistingDatasets(revision, prtType);
								if(!ObjectUtil.isEmpty(prtDatasets))
									ambiguous = true;

								Dataset[] asmDatasets = SOADatasetHelper
										.getExistingDatasets(revision, asmType);
								if (!ObjectUtil.isEmpty(asmDatasets))
								{
									ambiguous = true;
									for (int ii = 0; ii < asmDatasets.length; ii++)
									{
										CADIdentifier newCADId = rh
												.getToBeRenamedCadIdentifier(elem);
										if (SOADatasetHelper.getName(
												asmDatasets[ii]).equalsIgnoreCase(
												newCADId.getCADName()))
										{
											// Only save back if there is no part dataset in the revision
											if (ObjectUtil.isEmpty(prtDatasets))
											{
												ambiguous = false;
												saveBackAsm.add(elemCADId);
												break;
											}
											// The name matches but a part dataset also sits in the
											// revision, so the model stays flagged and is recorded
											// as an existing conflict, once per matching dataset.
											existingAmbiguous.add(elemCADId);

										}
									}

								}
								if (ambiguous == true)
									ambiguousModels.add(elemCADId);
							}
							else
							{
								// A part is flagged only by assembly datasets. A part dataset
								// bearing the post-rename name either records an existing conflict
								// or, when no assembly dataset exists, marks a save-back; a
								// non-matching part dataset flags nothing and the loop does not
								// stop at a match.
								Dataset[] asmDatasets = SOADatasetHelper
										.getExistingDatasets(revision, asmType);
								if(!ObjectUtil.isEmpty(asmDatasets))
									ambiguous = true;

								Dataset[] prtDatasets = SOADatasetHelper
										.getExistingDatasets(revision, prtType);
								if (!ObjectUtil.isEmpty(prtDatasets))
								{
									for (int ii = 0; ii < prtDatasets.length; ii++)
									{

										CADIdentifier newCADId = rh
												.getToBeRenamedCadIdentifier(elem);

										if (SOADatasetHelper.getName(
												prtDatasets[ii]).equalsIgnoreCase(
												newCADId.getCADName()))
										{
											// Only save back if there is no asm dataset in the revision
											if (!ObjectUtil.isEmpty(asmDatasets))
												existingAmbiguous.add(elemCADId);
											else
											{
												ambiguous = false;
												saveBackPrt.add(elemCADId);
											}
										}
									}
								}
								if (ambiguous == true)
									ambiguousModels.add(elemCADId);

							}
						}
					}
					// Check for dup SW item IDs within the check-in collection:

					if (mfkID != null)
					{
						// The first element carrying a key is kept as the reference, and later
						// elements with the same key are compared only against it.
						if (!mfkIdtoTypeMap.containsKey(mfkID))
						{
							mfkIdtoTypeMap.put(mfkID, elem);
						}
						else
						{
							OperationElement conflictingElem = (OperationElement) mfkIdtoTypeMap
									.get(mfkID);
							CADIdentifier conflictingElemCADId = conflictingElem
									.getCADIdentifier();

							// Only a conflict when both use the same revision
							if (revID.equalsIgnoreCase(SOAItemHelper
									.getExistingRevID(conflictingElem)))
							{
								// A pair conflicts only when both share the revision ID, compared
								// case-insensitively. The pairs asm/part, asm/asm and part/asm are
								// checked, but part/part is not. A pair is skipped when either
								// side sits in the save-back list for its type, so an assembly
								// saving back over its own dataset never conflicts here.
								String conflictingType = conflictingElem
										.getCADIdentifier().getCADType()
										.getString();
								if (type.equalsIgnoreCase(aType)
										&& conflictingType
												.equalsIgnoreCase(pType))
								{

									if (!saveBackAsm.contains(elemCADId)
											&& !saveBackPrt
													.contains(conflictingElemCADId))
									{

										ambiguous = true;

										// Each side is added at most once, since either may
										// already be flagged by the dataset checks.
										if (!ambiguousModels.contains(elemCADId))
											ambiguousModels.add(elemCADId);

										if (!ambiguousModels
												.contains(conflictingElemCADId))
											ambiguousModels
													.add(conflictingElemCADId);
									}
								}
								else if (type.equalsIgnoreCase(aType)
										&& conflictingType
												.equalsIgnoreCase(aType))
								{
									if (!saveBackAsm.contains(elemCADId)
											&& !saveBackAsm
													.contains(conflictingElemCADId))
									{

										ambiguous = true;
										if (!ambiguousModels.contains(elemCADId))
											ambiguousModels.add(elemCADId);
										if (!ambiguousModels
												.contains(conflictingElemCADId))
											ambiguousModels
													.add(conflictingElemCADId);
									}
								}
								else if (type.equalsIgnoreCase(pType)
										&& conflictingType
												.equalsIgnoreCase(aType))
								{

									if (!saveBackPrt.contains(elemCADId)
											&& !saveBackAsm
													.contains(conflictingElemCADId))
									{

										ambiguous = true;

										if (!ambiguousModels.contains(elemCADId))
											ambiguousModels.add(elemCADId);

										if (!ambiguousModels
												.contains(conflictingElemCADId))
											ambiguousModels
													.add(conflictingElemCADId);
									}
								}
							}

						}
					}
				}
				catch (CADPDMException e)
				{
					// A lookup failure is reported and the element is skipped, keeping whatever
					// ambiguous flag was set before the exception.
					ah.alert(e, null);
				}
			}
			// Flags accumulate across elements, so one ambiguous element makes the whole result
			// false.
			if (ambiguous == true)
				result = false;

		}
		return result;
	}

	public void processAmbiguousModels(Collection ambiguousModels,
			Collection existingAmbiguous, HashMap ambiguousCheckMap)
	{
		// Only existing-dataset conflicts can be pruned; models flagged solely by the
		// in-collection key check are never removed here.
		if (existingAmbiguous.size() > 0)
		{

			Collection removeElems = new ArrayList();
			Iterator elemIter = existingAmbiguous.iterator();
			while (elemIter.hasNext())
			{
				CADIdentifier cadID = (CADIdentifier) elemIter.next();
				String cadName = cadID.getCADName();

				if (ambiguousCheckMap.containsKey(cadName))
				{
					ArrayList elems = (ArrayList) ambiguousCheckMap.get(cadName);

					// With two or more same-named models, only the first two in the group are
					// compared. Differing existing Item IDs drop the conflict, e.g. 1001 and 1002
					// drop it while 1001 and 1001 keep it. A model alone in its group is always
					// dropped.
					if (elems.size() > 1)
					{
						String itemID1 = "";
						String itemID2 = "";

						try
						{
							OperationElement elem1 = (OperationElement) elems
									.get(0);
							OperationElement elem2 = (OperationElement) elems
									.get(1);

							// continue moves on to the next identifier without touching
							// removeElems.
							if (elem1 == null || elem2 == null)
								continue;

							itemID1 = SOAItemHelper
									.getExistingItemID((OperationElement) elems
											.get(0));
							itemID2 = SOAItemHelper
									.getExistingItemID((OperationElement) elems
											.get(1));

							if (!itemID1.equalsIgnoreCase(itemID2))
								removeElems.add(cadID);
						}
						catch (CADPDMException e)
						{
							ServiceManagerHolder.get().getAlertHandler().alert(
									e, null);
						}
					}
					else if (elems.size() == 1)
					{
						removeElems.add(cadID);
					}
				}
			}

			// removeAll drops every entry in ambiguousModels equal to a collected identifier.
			ambiguousModels.removeAll(removeElems);
		}
	}

}
