package com.solneno.cadpdm.pe;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSelect.Selections;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AttributeCopyException;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CancelCheckOutElement;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampHelper;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.TypeMap;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class PEOperationHandlerImpl implements PEOperationHandler
{
	private boolean                      _disableStamps = false;
	
	protected void displayModel(CheckOutCollection c,
	                            Collection         allowed)
	throws CADPDMException
	{
		// Only elements meant for display are shown, optionally narrowed to the allowed
		// collection; a null collection allows every element.
		Iterator iter = IteratorHelper.newDisplayIterator(c.getIterator());	
		if (allowed != null)
		{
			iter = IteratorHelper.newMemberIterator(iter, allowed);
		}

		while (iter.hasNext())
		{
			displayModel((CheckOutElement)iter.next(), true);
		}
	}

	/**
	 * Errors are logged and swallowed so one failed model does not stop the rest from being
	 * displayed. The closing performance log runs on both paths.
	 */
	protected void displayModel(OperationElement elem,
	                            boolean          makeCurrent)
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.displayModel");
		try
		{
			Session s = PEServiceManagerHolder.get().getSession();
			Model          mdl = PEModelHelper.getModel(elem);
			
			if (mdl != null)
			{
				LogHolder.debug("Displaying ", elem);
				// The window is made and the model shown before it is activated, so that the
				// current window holds the displayed model.
				Window                 w = s.CreateModelWindow(mdl);
				mdl.Display();
				
				if (makeCurrent)
				{
					w.Activate();
					s.SetCurrentWindow(w);
				}
			}
		}
		catch (Exception e)
		{
			LogHolder.log(1, "Error displaying model ", elem);
			LogHolder.log(e);
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.displayModel");
	}


	private Object getAttributeValue(OperationElement elem,
	                                 PEAttributeName  name,
	                                 boolean          designate)
	throws CADPDMException
	{
		Model                 m = PEModelHelper.getModel(elem);
		String   str = name.getName();
		
		return PEModelHelper.getParameterValue(m, str, designate);
	}

	/**
	 * Returns null only when a family-table instance and its generic are both out of session.
	 */
	private Object getAttributeValue(OperationElement elem,
	                                 PEAttributeName  name)
	throws CADPDMException
	{
		Object result = null;
		PEOperationElement peElem = (PEOperationElement)elem;
		OperationElement elemMaster = null;

		// A family table instance that is not in the CAD session takes
		// its values from its master; if the master is not in session
		// either, no value can be read.
		if ((PEModelHelper.getModel(elem) == null)
		     && peElem.isFamilyTableInstance())
		{
			elemMaster = elem.getOperationCollection().get(elem.getMasterDependency());
			
			Model  genericMdl = PEModelHelper.getModel(elemMaster);
			if (genericMdl == null)
			{
				return result;
			}
		}
		else
		{
			elemMaster = elem;
		}
	
		// The family-table flags are read from the element itself, while the version stamp and
		// subtype checks are read from the master element.
		switch (name.getFunctionCode())
		{
		case 1:
			elem = elemMaster;
			result = PEModelHelper.getVersionStamp(elem);
			break;
			
		case 2:			
			if (peElem.isFamilyTableGeneric() || peElem.isFamilyTableInstance())
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 3:
			if (peElem.isFamilyTableGeneric() && (!peElem.isFamilyTableInstance()))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 4:
			if (peElem.isFamilyTableGeneric())
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 5:
			if (peElem.isFamilyTableInstance())
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 6:
			elem = elemMaster;
			if (PESubType.isBulk(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;

		case 7:		                              
			elem = elemMaster;
			if (PESubType.isExternalSimpRep(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 8:
			elem = elemMaster;
			if (PESubType.isInterchangeAssembly(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 9:
			elem = elemMaster;
			if (PESubType.isSkeleton(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 11:
			elem = elemMaster;
			if (PESubType.assemblyHasAlf(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;

		default:
			// An unknown function code is an error rather than a null value, so a misconfigured
			// attribute name is reported.
			throw new AttributeCopyException(
				"Unrecognized Pro/ENGINEER attribute function " + name);
		}
		return result;
	}
		
	private void updateStampWorker(OperationElement         elem, 
	                               StampMediator            m,
	                               Registry                 r,
	                               Registry.PurgeMemo       memo)
	throws CADPDMException
	{
		// With stamps disabled the element's current stamp is left untouched.
		if (_disableStamps)
		{
			return;
		}

		Stamp s     = null;
		Model mdl   = null;
		
		// Only native CAD types are looked up in session; any other type is treated like a model
		// that is not loaded.
		if (elem.getCADIdentifier().getCADType().isNativeCAD())
		{
			mdl = PEModelHelper.getModel(elem);
		}
		
		if ((mdl == null) && (r != null))
		{
			// Not in session: look for the model's file data in the registry
			
			Object      nv[] = (Object [])
			                       r.getFileDataInDirectory(elem, memo);
			
			// Names found in the instance-to-generic map get a stamp built from the element's
			// identifier alone, and this check is made before the registry file data is used.
			if (PEMasterParentsCollector._instGenMap.containsKey(elem.getCADIdentifier().getCADName()))
			{
				// Use the CADIdentifier to create the stamp directly
				
				s = m.newCADStamp(elem);
			}
			
			else if (nv != null)
			{
				LogHolder.debug(elem, " not in CAD session, get CAD stamp from registry");
			
				// Create the stamp from the registry's CAD file
			
				s = m.newCADStamp(elem, (File)nv[0]);
			}
			
			else
			{
				// Make an unknown stamp
				
				s = m.newCADStamp(elem, (File)null);
			}
			
			
			// A registry reference stamp replaces the freshly built one only when both carry the
			// same modification date, so an unchanged file keeps its recorded stamp rather than a
			// new one.
			Stamp sRef = r.getCADReferenceStamp(elem, memo);
			if ((sRef != null) && (s != null))
			{
				Date d    = ((PEStamp)s).getPEModificationDate();
				Date dRef = ((PEStamp)sRef).getPEModificationDate();
				
				if ((dRef != null) && (d != null) && dRef.equals(d))
				{
					s = sRef;
				}
			}
		}
	
		// Reached when the model is in session, or when no registry was given, since the registry
		// branch always assigns a stamp.
		if (s == null)
		{
			boolean createStampFromModelInSession = true;

			// When a cancelled check-out is in session, a stamp is built from the session model
			// only if its file sits in the same directory as the PDM file; a model with the same
			// name loaded from elsewhere is not stamped.
			if	(	mdl != null
					&&
					elem instanceof CancelCheckOutElement
				)
			{
				LogHolder.log(99, elem, " is a CancelCheckOutElement and in CAD session");

				CADFile pdmFile = elem.getCADFile();
				
				if	(
						pdmFile !=null 
					)
				{
					String	path				= PEModelHelper.getFileName(mdl);
					CADFile cadFile				= ServiceManagerHolder.get().newCADFile(path);
					
					if	(
							!pdmFile.getParentFile().equals(cadFile.getParentFile())
						)
					{
						LogHolder.log(99, elem, " in CAD session not the reserved model, do not create stamp");

						createStampFromModelInSession = false;
					}
				}
			}
			
			// With no session model there is nothing to stamp from, so this falls through to the
			// instance-map check or to a stamp with no element.
			if ( mdl == null )
			{
				createStampFromModelInSession = false;
			}

			if ( createStampFromModelInSession )
			{
				LogHolder.log(99, "Create CAD stamp for ", elem);
				s = m.newCADStamp(elem);
			}			

			else if (PEMasterParentsCollector._instGenMap.containsKey(elem.getCADIdentifier().getCADName()))
			{
				// Use the CADIdentifier to create the stamp directly
				
				LogHolder.log(99, "Create CAD stamp for ", elem);
				s = m.newCADStamp(elem);
			}
			
			else
			{
				// Null stamp
				
				s = m.newCADStamp((OperationElement)null);
			}
		}
		
		// The element always receives a stamp object here, even if it is only the one built for a
		// null element.
		elem.setCADStamp(s);
	}
	
	private boolean createModels(OperationCollection c)
	throws CADPDMException, UserCancelException
	{
		boolean                            result = false;
		ServiceManager                          sm = ServiceManagerHolder.get();
		OperationMonitor                        om = sm.getOperationMonitor();
		
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInSessionProgress");
		
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		
		while (iter.hasNext())
		{
			om.handleCancel();
			
			OperationElement elem = (OperationElement)iter.next();
			
			// Only models that come from JT and are known not to be in session are retrieved.
			if (elem.isModelFromJT() && elem.isInCAD().isFalse())
			{
				if	( PEModelHelper.retrieveJTModel(elem) )
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
		}
		return result;
	}

	private	class OpenFailureData
	{
		public OperationElement elem = null;
		public Exception        exc  = null;
		
		public OpenFailureData(OperationElement elem,
		                       Exception        e)
		{
			this.elem = elem;
			exc       = e;
		}
	}

	private	class FileMapData
	{
		public CADIdentifier id = null;
		public Object[]      pv = null;
	}

	@Override
	public  boolean addSelectedAsRoot(OperationCollection c,
	                                  Collection          unmapped)
	throws CADPDMException, ConfigurationException
	{
		boolean result = false;

		Session session = PEServiceManagerHolder.get().getSession();

		try
		{
			/*
			 * Get the Active Model or list of Models in selection
			 * and add them as root.
			 */
			int						_numOfSelections			= 0;

			Selections				_selections					= null;
			// Selected models take priority; the active model is used only when nothing is
			// selected.
			SelectionBuffer 		_selectionBuffer 			= session.GetCurrentSelectionBuffer();

			if	(	_selectionBuffer != null	)
			{
				_selections	= _selectionBuffer.GetContents();

				if	(	_selections != null	)
				{
					_numOfSelections = _selections.getarraysize();
				}
			}

			Collection<Model> selectedModels = new ArrayList<Model>();

			if	( _numOfSelections > 0 )
			{
			  	for	( int ii = 0; ii < _numOfSelections; ii++ )
				{
					Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(_selections, ii);
					if	( mdl != null )
					{
						selectedModels.add(mdl);
					}
				}
			}

			else
			{
				Model mdl = session.GetActiveModel();
				if	( mdl != null )
				{
					selectedModels.add(mdl);
				}
			}

			if (!ObjectUtil.isEmpty(selectedModels))
			{
				Iterator<Model> iter = selectedModels.iterator();

				while (iter.hasNext())
				{
					Model	mdl = iter.next();

					if	( mdl != null )
					{
						CADIdentifier    id = PEModelHelper.getCADIdentifier(mdl);
			
						// Skip models whose CAD type has no PDM type mapping
						TypeMap          tm = ServiceManagerHolder.get().getTypeMap();
			           
						// Models whose CAD type has no PDM mapping are reported to the caller
						// through the unmapped collection when one is given, and are never added
						// as roots.
						if (tm.hasPDMType(id.getCADType()) == false)
						{
							if (unmapped != null)
							{
								unmapped.add(id);
							}
							continue;
						}
			
						// A model already in the collection is not added again, so adding the same
						// selection twice leaves the collection unchanged.
						if (c.contains(id) == false)
						{
							OperationElement elem = c.newOperationElement(id);
							PEModelHelper.initOperationElement(mdl, elem);
							c.addRoot(elem);
							result = true;
						}
					}
				}
			}
		}

		catch(jxthrowable e)
		{
			throw new CADException("Error getting RMB Model or Active model in selection", e,
								        CADException.CADExceptionMsgPrefix.CAD_ERROR);
		}
				
		return result;
	}

	@Override
	public boolean saveModelTypeData(OperationCollection c,
	                                 Collection          completed,
	                                 String[]            filename,
	                                 String[]            type)
	throws CADPDMException, UserCancelException
	{
		return false;
	}

	@Override
	public boolean saveModelTypeData(OperationElement elem,
	                                 String           filename,
	                                 String           type)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public void saveTableData(CADIdentifier cadID,
							  String        tableTypeName,
							  String        outputFilename,
							  String        outputType)
		throws CADPDMException
	{
	}

	@Override
	public boolean setStatusBarData(String status)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean setRootsOfOperation(OperationCollection c)
	{
		return PEWindowHelper.makeWindowedModelsRootOfOperation(c);
	}

	@Override
	public int addModel(CADIdentifier parentId,
	                    CADIdentifier childId,
	                    CADRelation   rel,
	                    CADFile       f,
	                    double[]      matrix)
	throws CADPDMException
	{
		return 0;
	}

	@Override
	public boolean deleteModel(CADIdentifier parentId,
	                           CADIdentifier childId,
	                           CADRelation   rel)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean updateModel(CADIdentifier parentId,
	                           CADFile       f)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean suppressModel(CADIdentifier parentId,
	                             CADIdentifier childId,
	                             CADRelation   rel)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean updateModels(OperationCollection c,
	                            Collection          completed)
	throws CADPDMException, UserCancelException
	{
		return false;
	}

	@Override
	public boolean replaceModelFromBOM(CADIdentifier    parentId,
	                                   CADIdentifier    oldChildId,
	                                   CADIdentifier    newChildId,
	                                   CADOccIdentifier occID,
	                                   CADFile          f)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean replaceModel(OperationElement elem,
	                            Collection       componentData)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean insertModels(OperationCollection c,
	                            CADIdentifier       parentID,
	                            Collection          insertModels)
			throws CADPDMException, UserCancelException
	{
		return false;
	}

	/**
	 * Walks assembly-component relations depth first and appends every child to the list. A child
	 * that is already listed is not added again but is still walked, so a cycle in the relations
	 * would recurse without end.
	 */
	private void getListOfModelsRelatedToTop(CADIdentifier id,
	                                         Map asmElems,
	                                         ArrayList<CADIdentifier> excludeGenericsNotInBOM)
	{
		OperationElement elem = (OperationElement)asmElems.get(id);
		if (elem != null)
		{
			CADRelation[] nonMasterRels = elem.getNonMasterRelations();
			for (int ii = 0; ii < nonMasterRels.length; ii++)
			{
				CADRelation rel = nonMasterRels[ii];
				if (excludeGenericsNotInBOM.contains(rel.getChild()) == false)
				{
					if (rel.isAssemblyComponent())
					{
						excludeGenericsNotInBOM.add(rel.getChild());
					}
				}				
				if (rel.isAssemblyComponent())
				{
					// Recurse into the component's own relations
					getListOfModelsRelatedToTop(rel.getChild(), asmElems, excludeGenericsNotInBOM);
				}
			}
		}
	}

	@Override
	public Collection setBOMAttributes(CADIdentifier[] topLevel,
			                           CADIdentifier[] assembly,
									   CADRelation[]   rels,
									   String[][]      propNamesArr,
									   String[][]      propValuesArr,
									   Map			   asmElems)
		throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setBOMAttributes");

		Collection	result = null;
		
		ArrayList<CADIdentifier> topAndReferencedAssembliesList = new ArrayList<CADIdentifier>();
		topAndReferencedAssembliesList = getTopAndReferencedAssemblies(topLevel, asmElems);
		
		CADIdentifier[] topAndReferencedAssembliesArray = new  CADIdentifier[topAndReferencedAssembliesList.size()];
		topAndReferencedAssembliesArray = (CADIdentifier[])topAndReferencedAssembliesList.toArray(new  CADIdentifier[topAndReferencedAssembliesList.size()]);

		ArrayList excludesGenericsNotInBOM = new ArrayList();
		
		if (topAndReferencedAssembliesArray != null && topAndReferencedAssembliesArray.length > 0)
		{
			for (int ii = 0; ii < topAndReferencedAssembliesArray.length; ii++)
			{
				excludesGenericsNotInBOM.add(topAndReferencedAssembliesArray[ii]);
				getListOfModelsRelatedToTop(topAndReferencedAssembliesArray[ii], asmElems, excludesGenericsNotInBOM);
				// The result of each pass is given back as the already-mapped list, so an assembly
				// is updated by the first top-level assembly that reaches it. The exclusion list
				// keeps growing across passes, so later passes also allow assemblies reached from
				// earlier tops.
				result = this.setBOMAttributes(assembly, rels, propNamesArr, propValuesArr, asmElems, excludesGenericsNotInBOM, result);
			}
		}
		else
		{
			// With no top-level assemblies nothing is filtered and every assembly in the array is
			// considered.
			result = this.setBOMAttributes(assembly, rels, propNamesArr, propValuesArr, asmElems, null, null);
		}
		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setBOMAttributes");
		return result;
	}
	
	/**
	 * The arrays are parallel: rels, propNamesArr and propValuesArr at index ii all describe
	 * assembly[ii]. Returns the assemblies whose parameters were changed or created.
	 */
	private Collection setBOMAttributes(CADIdentifier[] assembly,
								   CADRelation[]   rels,
								   String[][]      propNamesArr,
								   String[][]      propValuesArr,
								   Map 			   asmElems,
								   Collection excludesGenericsNotInBOM,
								   Collection alreadyMappedAssemblies)
	throws CADPDMException
	{
		Collection result = new ArrayList();
		
		boolean didMapping = false;
		PEServiceManagerHolder.get().getSession();
		try
		{
			Model      mdl = null;
			CADRelation   rel = null;

			int       n = assembly.length;
			String     featureId = "";
			
			for (int ii = 0; ii < n; ii++)
			{
				/*
				 * Skip assemblies that are in an alreadyMappedAssemblies list, they
				 * have already been mapped.
				 */
				if (alreadyMappedAssemblies!= null && alreadyMappedAssemblies.contains(assembly[ii]))
				{
					continue;
				}
				
				if (excludesGenericsNotInBOM != null && excludesGenericsNotInBOM.size() > 0)
				{
					// When the exclusion list holds entries it acts as a list of assemblies to
					// allow, so any assembly not reached from a top-level assembly is skipped.
					if (excludesGenericsNotInBOM.contains(assembly[ii]) == false)
					{
						continue;
					}
				}
							
				mdl = PEModelHelper.getModel(assembly[ii]);
					
				if (mdl != null)
				{
					rel = rels[ii];
			
					// The occurrence identifier holds the component's feature id as a decimal
					// string; a string that is not numeric makes Integer.valueOf throw.
					featureId = rel.getCADOccIdentifier().toString();
					if (!ObjectUtil.isEmpty(featureId))
					{
						int featureIdInt = Integer.valueOf(featureId);
						Feature f = null;
						try
						{
							f = (Feature)(mdl.GetItemById(ModelItemType.ITEM_FEATURE,
									                      featureIdInt));
						}
						catch (jxthrowable ignoreMe)
						{
						}
						if (f != null)
						{
							int numProp = propNamesArr[ii].length;
							for (int jj = 0; jj < numProp; jj++)
							{
								// Empty names or empty values are never written, so a blank PDM
								// value does not clear an existing CAD parameter.
								if (!ObjectUtil.isEmpty(propNamesArr[ii][jj]) && !ObjectUtil.isEmpty(propValuesArr[ii][jj]))
								{   	
									Parameter param = ((ParameterOwner)f).GetParam(propNamesArr[ii][jj]);
									if (param != null)
									{
										ParamValue pValue = param.GetValue();
										if (pValue != null)
										{
											String pValueString = null;
											// The discriminator selects the typed getter, and the
											// value is turned into text so it can be compared with
											// the incoming string, for example an integer 5
											// becomes "5".
											switch (pValue.Getdiscr().getValue())
											{
												case 1 :
												{
													pValueString = Integer.toString(pValue.GetIntValue());														
												} 
												break;
												 
												case 2 :
												{
													pValueString = Boolean.toString(pValue.GetBoolValue());														
												} 
												break;
												
												case 3 :
												{
													pValueString = Double.toString(pValue.GetDoubleValue());
												}
												break;
												
												case 4 :
												{
													pValueString = Integer.toString(pValue.GetNoteId());
												}
												break;
												
												default :
												{
													pValueString = pValue.GetStringValue();
												}
												break;
											}
											
											// The parameter is written only when its text differs
											// from the incoming value, which keeps unchanged
											// parameters from being marked as modified.
											if (!propValuesArr[ii][jj].equals(pValueString))
											{
												didMapping = PEParameterHelper.setBOMAttributes(assembly[ii], featureId, param, pValue, propNamesArr[ii][jj], propValuesArr[ii][jj]);
											}
										}
										else
										{
											// A parameter that exists but has no value is given a
											// string value.
											ParamValue pNewValue = pfcModelItem.CreateStringParamValue(propValuesArr[ii][jj]);
											didMapping = PEParameterHelper.setBOMAttributes(assembly[ii], featureId, param, pNewValue, propNamesArr[ii][jj], propValuesArr[ii][jj]);
										}
									}
									else
									{
										// A missing parameter is created on the feature as a
										// string parameter.
										ParamValue pNewValue = pfcModelItem.CreateStringParamValue(propValuesArr[ii][jj]);
										f.CreateParam(propNamesArr[ii][jj], pNewValue);
										didMapping = true;
									}
								}
							
								// Each assembly gets the integration modification attribute at
								// most once, however many of its parameters change.
								if (didMapping && !result.contains(assembly[ii]))
								{
									OperationElement elem = (OperationElement)asmElems.get(assembly[ii]);
									if (elem != null)
									{
										StampHelper.setIntegrationModAttr(elem);
									}
									result.add(assembly[ii]);
								}
							}
						}
					}
				}
			}
		}
		catch(jxthrowable e)
		{
			throw new CADException("Error setting BOM attributes", e);
		}
		return result;
	}
	
	/**
	 * Returns the elements found in session, whose PDM-to-CAD attribute mapping has to wait until
	 * the CAD relations exist.
	 */
	private Collection<OperationElement> assignStatusAndFindElemsToUpdateAttrMapping(OperationCollection c, Collection elements)
	throws UserCancelException, CADPDMException
	{
		ServiceManager                          sm = ServiceManagerHolder.get();
		OperationMonitor                        om = sm.getOperationMonitor();
		
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress");
		
		Collection<OperationElement>	elemsToUpdateCadAttribute = new ArrayList<OperationElement>();

		Iterator iter = c.getPDMToCADAttributeMappingIterator(c.getIterator());
		while (iter.hasNext())
		{
			om.handleCancel();
			
			OperationElement elem = (OperationElement)iter.next();
			// The in-session state is reset to unknown for every element that is iterated,
			// including those that are not found in session.
			elem.setInCAD(ThreeState.UNKNOWN);


			/*
			 * See if it is already in Session
			 */
			if	( PEModelHelper.getModel(elem) != null )
			{
				/*
				 * Then delay PDM attribute => CAD attribute mapping
				 * until after all the relations are created in CAD.
				 */
				elemsToUpdateCadAttribute.add(elem);
			}
		}
		return elemsToUpdateCadAttribute;
	}
	
}
