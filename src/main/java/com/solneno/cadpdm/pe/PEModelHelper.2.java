package com.solneno.cadpdm.pe;

import com.ptc.cipjava.XNativeException;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XInvalidEnumValue;
import com.ptc.pfc.pfcExceptions.XModelNotInSession;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcModel.Dependencies;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSimpRep.SimpRep;
import com.ptc.pfc.pfcSimpRep.SimpRepType;
import com.ptc.pfc.pfcSolid.Solid;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.MasterComparable;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class PEModelHelper {

	/**
	 * get active rep representation type
	 * 
	 * @see com.ptc.pfc.pfcSimpRep.SimpRepType
	 */
	public static int getSimpRepType(SimpRep rep) throws CADPDMException {
		int result = 0;
		try {
			SimpRepType srt = null;
			srt = rep.GetSimpRepType();
			result = srt.getValue();
		} catch (jxthrowable e) {
			if (e instanceof XInvalidEnumValue) {
				LogHolder.log(1, "JLINK problem to ignore");
				LogHolder.debug("Pro/E Toolkit Exception: ", e);
				// fallback type when the toolkit reports an invalid enum value
				result = 7;
			} else {
				throw new CADException("Error querying model for active simprep", e);
			}
		}
		return result;
	}

	public static String getActiveSimpRep(Model mdl) throws CADPDMException {
		String result = null;
		try {

			if (mdl instanceof Solid) {
				SimpRep srep = ((Solid) mdl).GetActiveSimpRep();
				result = srep.GetName();
			}

		} catch (jxthrowable e) {
			throw new CADException("Error querying model for active simprep", e);
		}
		return result;
	}

	/**
	 * Determine if an open model in Pro/E is an instance (belongs to a family
	 * table). This method will return true if an instance is inactive as well
	 * as active.
	 */
	public static boolean isInstance(Model mdl) throws CADPDMException {
		boolean result = false;
		String genericName = null;
		try {
			if (mdl != null) {
				genericName = mdl.GetGenericName();
				result = !ObjectUtil.isEmpty(genericName);
			}
		} catch (jxthrowable e) {
			if (e instanceof XInvalidEnumValue) {
				LogHolder.log(1,
						"Cannot get current model type: ", e);
				LogHolder.log(1, e);
			} else if (e instanceof XModelNotInSession) {
				LogHolder.log(9999, e);
			} else {
				throw new CADException("Error querying model for generic name", e);
			}
		}
		return result;
	}

	/**
	 * Determine whether the generic model has a nested family table
	 * 
	 * Note: This does not open up instances and create a load on the stack by
	 *       loading them all in memory at the same time. This method will try
	 *       to load up only one generic + instance to determine if there is
	 *       a nested table.
	 */
    public static boolean isDeepFamilyTable(OperationElement elem) throws CADPDMException {
        boolean returnVal = false;
        
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
        
        if (mdlChkPerf) {
                String elemName = elem.getCADIdentifier().getCADName();
                        
                // With the performance check on, the answer comes only from the
                // instance-to-generic map and no model is opened. The element counts as a nested
                // table when some entry maps to it as generic and that entry's own name also
                // appears as a generic value.
                if (PEMasterParentsCollector._instGenMap.containsValue(elemName)) {
                        Iterator iter = PEMasterParentsCollector._instGenMap.keySet().iterator();
                        String elemKey = "";
                        boolean elemFound = false;
                        while ((iter.hasNext()) && (!elemFound)) {
                                elemKey = (String) iter.next();
                                // The value match ignores case, but containsValue(elemKey) is
                                // case-sensitive, so a nested generic is seen only when its key
                                // and value are spelled alike.
                                if(((String)PEMasterParentsCollector._instGenMap.get(elemKey)).equalsIgnoreCase(elemName) && 
                                                PEMasterParentsCollector._instGenMap.containsValue(elemKey)){
                                        returnVal = true;
                                        elemFound = true;
                                }
                        }
                }
        } else {
                Model mdl = getModel(elem);
                if (isInstance(mdl) || hasFamilyTable(mdl)) {
                        Model genericMdl = getTopGenericModel(mdl);
                        try {
                                if (genericMdl != null && genericMdl instanceof FamilyMember) {
                                        FamilyTableRows rows = ((FamilyMember) genericMdl).ListRows();
                                        int n = 0;
                                        String type = null;
                                        if (rows != null) {
                                                n = rows.getarraysize();
                                                if (n > 0) {
                                                        ModelDescriptor data = genericMdl.GetDescr();
                                                        type = data.GetExtension();
                                                }
                                        }
            
                                        for (int ii = 0; ii < n; ii++) {
                                                FamilyTableRow r = rows.get(ii);
                                                String name = r.GetInstanceName();
            
            
                                                // The row is first looked up in session by instance
                                                // name plus the generic's extension, so a row that
                                                // is already open is reused.
                                                Model inst = getModel(new PEIdentifier(name, type));
                                                boolean newInSession = false;
                                                if (inst == null) {
                                                        // Rows not yet in session are opened here and marked
                                                        // so they are erased again below. This keeps at most
                                                        // one extra instance in memory at a time.
                                                        inst = r.CreateInstance();
                                                        newInSession = true;
                                                }
                                                if (inst != null && hasFamilyTable(inst)) {
                                                        returnVal = true;
                                                }
            
                                                // Erasing happens before the break, so an instance
                                                // opened here never stays in session, even when it
                                                // is the one that ends the search.
                                                if (newInSession) {
                                                        PEModelHelper.erase(inst, false);
                                                }
            
                                                if (returnVal) {
                                                        break;
                                                }
                                        }
            
                                }
                        } catch (XToolkitBadInputs e) {
                                LogHolder.log(99,
                                                "PEModelHelper.isDeepFamilyTable XToolkitBadInputs", e);
                        } catch (XNativeException e) {
                                LogHolder.log(99,
                                                "PEModelHelper.isDeepFamilyTable XNativeException", e);
                        } catch (jxthrowable e) {
                                throw new CADException("Cannot determine instances in family table",
                                                e);
                        }
                }
        }
        return returnVal;
    }

	/**
	 * Get a collection of MasterComparables for all the generics and instances
	 * and nested instances in a family table.
	 */
	public static Collection getCADFamilyTableComparables(OperationElement elem)
		throws CADPDMException {
		Collection comparables = new ArrayList();
		Hashtable genAndInstMap = new Hashtable();

		Model mdl = getModel(elem);
		List pathList = new ArrayList();
		pathList.add(elem.getCADIdentifier());
		// reverse the tree to build paths going top-down
		if (!elem.isMaster()) {
			// The master chain is collected bottom-up, from this element toward the top generic.
			// Reversing it gives paths that start at the top generic. For example, [inst, gen,
			// top] becomes [top, gen, inst].
			PEModelHelper.getMasterDependencies(elem, pathList);
			Collections.reverse(pathList);
		}
		// The element itself is always the first comparable, even when it has no family table.
		comparables.add(new MasterComparable(pathList, ThreeState.UNKNOWN));

		if (PEModelHelper.hasFamilyTable(mdl)) {
			PEModelHelper.getFamilyTableComparables(mdl, pathList, comparables,
				genAndInstMap);

		}

		((PEOperationElement) elem).setGenAndInstMaps(genAndInstMap);
		return comparables;
	}

	private static void getFamilyTableComparables(Model mdl, List pathList,
		Collection comparables, Hashtable GenToInstMap) throws CADPDMException {
            LogHolder.entering("PEModelHelper.getFamilyTableComparables");
            try {
                if (mdl != null && mdl instanceof FamilyMember) {
                    FamilyTableRows rows = ((FamilyMember) mdl).ListRows();
                    int n = 0;
                    String type = null;
                    if (rows != null) {
                        n = rows.getarraysize();

                        if (n > 0) {
                            ModelDescriptor data = mdl.GetDescr();
                            type = data.GetExtension();
                        }
                    }
                    // If the table has no rows, type stays null and the name ends in ".null". No
                    // entry is stored under it, because instNames stays empty.
                    String genName = mdl.GetInstanceName() + "." + type;
                    Collection instNames = new ArrayList();
                    for (int ii = 0; ii < n; ii++) {
                        FamilyTableRow r = rows.get(ii);
                        String name = r.GetInstanceName();
                        String instName = name + "." + type;
                        // Instance names are upper-cased so keys and values in the map compare
                        // alike whatever case the toolkit returns.
                        instNames.add(instName.toUpperCase());

                        // Each row gets its own copy of the parent path, so later rows and
                        // recursion never change a list already held by a MasterComparable.
                        List pathListPlusCurrent = new ArrayList();
                        Iterator pathListIter = pathList.iterator();
                        while (pathListIter.hasNext()) {
                            pathListPlusCurrent.add(pathListIter.next());
                        }
                        PEIdentifier peId = new PEIdentifier(name, type);
                        pathListPlusCurrent.add(peId);
                        comparables.add(new MasterComparable(pathListPlusCurrent,
                            ThreeState.UNKNOWN));

                        Model inst = getModel(peId);
                        boolean newInSession = false;
                        // Open the row with CreateInstance unless a model check error was recorded
                        Config cfg = ServiceManagerHolder.get().getConfig();
                        boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
                        try {
                            // When the performance check is on and the map has entries, only rows
                            // whose name appears as a generic in the map are opened. Other rows
                            // are left out of session, so their nested tables are not walked.
                            if (mdlChkPerf && !PEMasterParentsCollector._instGenMap.isEmpty()) {
                                if (inst == null && PEMasterParentsCollector._instGenMap.containsValue(name)) {
                                    LogHolder.debug("Opening family table row (with CreateInstance):  " + type + " " + name);
                                    inst = r.CreateInstance();
                                    newInSession = true;
                                }
                            } else if (inst == null && !PECheckInValidator._mcError) {
                                LogHolder.debug("Opening family table row (with CreateInstance):  " + type + " " + name);
                                inst = r.CreateInstance();
                                newInSession = true;
                            }
                        } catch (jxthrowable e) {
                            LogHolder.log(3, e);
                            // The regen flag is set before the exception is thrown, so callers can
                            // read it after this method unwinds.
                            PECheckInValidator._regenError = true;
                            throw new CADException(
                                "com.solneno.cadpdm.pe.PEModelHelper.msgRegenFailed",
                                new Object[]{
                                    r.GetInstanceName(),
                                    name
                                });
                        }

                        // Recursion walks nested tables depth first. Each level adds its own
                        // generic key to the same shared map.
                        if (inst != null && PEModelHelper.hasFamilyTable(inst)) {
                            PEModelHelper.getFamilyTableComparables(inst,
                                pathListPlusCurrent, comparables, GenToInstMap);
                        }

                        if (instNames.size() > 0) {
                            // This runs on every row and overwrites the same key with the same
                            // growing list. The last write holds every row name.
                            GenToInstMap.put(genName.toUpperCase(), instNames);
                        }
                    }
                }
            } catch (XToolkitBadInputs e) {
                LogHolder.log(99,
                        "PEModelHelper.getFamilyTableComparables XToolkitBadInputs", e);
            } catch (XNativeException e) {
                LogHolder.log(99,
                        "PEModelHelper.getFamilyTableComparables XNativeException", e);
            } catch (jxthrowable e) {
                throw new CADException("Cannot determine instances in family table",
                        e);
            }
    }

	private static void getMasterDependencies(OperationElement elem,
		Collection pathList) {
		// The recursion stops at the first element with an empty master dependency. Each step
		// looks the dependency up in the same operation collection.
		CADIdentifier cadid = elem.getMasterDependency();
		if (!ObjectUtil.isEmpty(cadid)) {
			pathList.add(cadid);
			getMasterDependencies(elem.getOperationCollection().get(cadid),
				pathList);
		}

	}

	public static boolean hasFamilyTable(OperationElement elem)
		throws CADPDMException {
		boolean result = false;
		Model m = getModel(elem);
		if (m != null) {
			result = hasFamilyTable(m);
		}
		return result;
	}

	public static boolean hasFamilyTable(Model mdl) throws CADPDMException {
		boolean result = false;
		if (mdl != null) {
			// Only native models are checked. Other models always report no family table.
			if (PEModelHelper.isNativeModel(mdl)) {
				if (mdl instanceof FamilyMember) {
					try {
						FamilyTableRows rows = ((FamilyMember) mdl).ListRows();
						// A table that exists but has no rows counts as no family table.
						if (rows != null && rows.getarraysize() > 0) {
							result = true;
						}
					} catch (XToolkitBadInputs e) {
						LogHolder.log(99,
							"PEModelHelper.hasFamilyTable XToolkitBadInputs", e);
					} catch (XNativeException e) {
						LogHolder.log(99,
							"PEModelHelper.hasFamilyTable XNativeException", e);
					} catch (jxthrowable e) {
						throw new CADException("Error querying model for family table", e);
					}
				}
			}
		}
		return result;
	}

	public static Model getGenericModel(Model mdl) throws CADPDMException {
		Model result = mdl;
		if (mdl != null) {
			try {
				String generic = mdl.GetGenericName();
				if (!ObjectUtil.isEmpty(generic)) {
					// The generic is looked up by type and generic name only. The result then goes
					// through the solid lookup for manufacturing models.
					ModelDescriptor data = pfcModel.ModelDescriptor_Create(mdl.GetType(),
						generic,
						null);
					result = PEServiceManagerHolder.get().getSession().GetModelFromDescr(data);
					result = getSolidForMfgModels(result);
				}
			} catch (jxthrowable e) {
				// With an invalid enum value, the error is logged and the input model is returned
				// unchanged.
				if (e instanceof XInvalidEnumValue) {
					LogHolder.log(1,
						"Cannot get current model type: ", e);
					LogHolder.log(1, e);
				} else {
					throw new CADException("Error querying model for generic", e);
				}
			}
		}
		return result;
	}

	public static Model getTopGenericModel(Model mdl) throws CADPDMException {
		Model result = mdl;
		try {
			if (PEModelHelper.isInstance(mdl)) {
				// The cast is safe only because isInstance found a generic name. Models of that
				// kind are family members.
				ModelDescriptor topGenericModelDescriptor = ((FamilyMember) mdl).GetTopGenericInfo();
				result = PEModelHelper.getModel(topGenericModelDescriptor);
				result = getSolidForMfgModels(result);
			}
		} catch (jxthrowable e) {
			// The name is a best-effort placeholder for the message. A second failure while
			// reading it is ignored so the first error is reported.
			String name = "Cannot determine";
			try {
				name = mdl.GetFullName();
			} catch (jxthrowable f) {
			}

			throw new CADException("Error while looking up top generic for model: "
				+ name,
				e);
		}
		return result;
	}

	public static OperationElement getTopGenericElement(OperationElement elem) {
		OperationCollection c = elem.getOperationCollection();
		if (c == null) {
			// Every element must belong to an operation collection. A missing one is a programming
			// error, not a CAD error.
			throw new ProgrammerException(elem + " has no OperationCollection");
		}
		return c.getMaster(elem);
	}

	/**
	 * Adds the instances to the given collection if one is passed in,
	 * otherwise to a new collection.
	 */
	public static Collection getInstances(Model mdl, Collection instances)
		throws CADPDMException {
		Collection result = null;
		try {
			if (mdl != null && mdl instanceof FamilyMember) {
				FamilyTableRows rows = ((FamilyMember) mdl).ListRows();
				int n = 0;
				String type = null;
				if (rows != null) {
					n = rows.getarraysize();
					if (n > 0) {
						// A new list is made only when the table has rows. With no rows, or a
						// model that is not a family member, the result is null even if a
						// collection was passed in.
						if (instances == null) {
							result = new ArrayList(n);
						} else {
							result = instances;
						}
						ModelDescriptor data = mdl.GetDescr();
						type = data.GetExtension();
					}
				}

				for (int i = 0; i < n; i++) {
					FamilyTableRow r = rows.get(i);
					String name = r.GetInstanceName();
					// Each identifier takes the generic's extension, because instances share the
					// generic's type.
					result.add(new PEIdentifier(name, type));
				}
			}
		} catch (XToolkitBadInputs e) {
			LogHolder.log(99,
				"PEModelHelper.getInstances XToolkitBadInputs", e);
		} catch (XNativeException e) {
			LogHolder.log(99,
				"PEModelHelper.getInstances XNativeException", e);
		} catch (jxthrowable e) {
			throw new CADException("Cannot determine instances in family table", e);
		}
		return result;
	}

	/**
	 * @param instances
	 *            If a collection is passed in, it will be populated with
	 *            instances and never returned as a separate instance. If null
	 *            is passed in, a new instance will be returned, if there are
	 *            instances
	 */
	public static Collection getInstances(OperationElement elem,
		Collection instances) throws CADPDMException {
		Collection result = null;
		Model mdl = getModel(elem);
		if (mdl != null) {
			result = getInstances(mdl, instances);
		}
		return result;
	}

	public static String getOldName(ModelDescriptor data) throws CADPDMException {
            String oldName = null;
            try {
                String name = data.GetInstanceName();
                String type = data.GetExtension().toUpperCase();
                // When the model is in session and is an instance, the top generic is named. For a
                // model not in session, the descriptor's own generic is named. For example,
                // "BOLT_M6<BOLT>.PRT".
                Model mdl = getModel(data);
                if (mdl == null) {
                    String genericName = data.GetGenericName();
                    if (!ObjectUtil.isEmpty(genericName)) {
                        oldName = name + "<" + genericName + ">." + type;
                    } else {
                        oldName = name + "." + type;
                    }
                } else if (isInstance(mdl)) {
                    Model topGen = getTopGenericModel(mdl);
                    PEIdentifier topGenId = getCADIdentifier(topGen);
                    oldName = name + "<" + topGenId.getCADName() + ">." + type;
                } else {
                    oldName = name + "." + type;
                }
                
                return oldName;
            } catch (jxthrowable e) {
                throw new CADException("Cannot get the Model Identity to save the current name", e);
            }
    }
	/**
	 * Get a model from the Pro/E session by CADIdentifier. The object will be
	 * shared by the Pro/E session and will be the same reference returned by
	 * getCurrentModel() if it is the current active model Preferentialy will
	 * try to get the solid version of a manufacturing model
	 * 
	 * @see #getSolidForMfgModels
	 */
	public static Model getModel(CADIdentifier id) throws CADPDMException {
            Model result = null;
            try {
                String name = id.getCADName();
                ModelType type = getModelType(id.getCADType());
                if (type != null) {
                    // PERF
                    LogHolder.logCreoPerfStart("PEModelHelper.getModel(CADIdentifier id)");
                    Session s = PEServiceManagerHolder.get().getSession();
                    // Models that are not native are turned into null, so callers never receive
                    // CADCommon models.
                    result = s.GetModel(name, type);
                    if (!PEModelHelper.isNativeModel(result)) { // Avoid returning
                        // CADCommon
                        // models
                        result = null;
                    }
                    result = getSolidForMfgModels(result);
                    // PERF
                    LogHolder.logCreoPerfEnd("PEModelHelper.getModel(CADIdentifier id)");
                }
            } catch (jxthrowable e) {
                throw new CADException("Error while looking up model in session",
                        e);
            } catch (CADException e) {
                // Convert to null if a model was not found
            }
            return result;
    }

	/**
	 * 
	 * Preferentialy will try to get the solid version of a manufacturing model
	 */
	public static Model getModel(ModelDescriptor data) throws CADPDMException {
		Model result = null;
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			String genericName = data.GetGenericName();
			// Instances are looked up without their generic name. Generics and plain models use
			// the descriptor as given.
			if (!ObjectUtil.isEmpty(genericName)) {
				// For instances, look the model up by instance name and type
				// only, without the generic name.
				ModelDescriptor instData = pfcModel.ModelDescriptor_Create(data.GetType(),
					data.GetInstanceName(),
					null);

				result = s.GetModelFromDescr(instData);
				if (!PEModelHelper.isNativeModel(result)) { // Avoid returning
					// CADCommon models
					result = null;
				}
				result = getSolidForMfgModels(result);
			} else {
				// This branch does not filter out non-native models, unlike the instance branch
				// above.
				result = s.GetModelFromDescr(data);
				result = getSolidForMfgModels(result);
			}
		} catch (jxthrowable e) {
			throw new CADException("Error while looking up model in session", e);
		} catch (CADException e) {
			// Convert to null if a model was not found
		}
		return result;
	}

	public static Model getModel(OperationElement elem) throws CADPDMException {
		PEOperationElement peElem = (PEOperationElement) elem;
		// Pull from element first
		Model result = peElem.getModel();

		if (result == null) {
			if (elem.isInCAD().isTrueOrUnknown()) {
				result = getModel(elem.getCADIdentifier());
			}
		}

		// The lookup result is written back even when it is null, so the next call searches the
		// session again.
		peElem.setModel(result);
		return result;
	}
    
	/**
	 * Get the current model from the Pro/E session. The object will be shared
	 * by the Pro/E session and will be the same reference returned by
	 * getModel(...) if they refer to the same model.
	 */
	public static Model[] getCurrentModel() throws CADPDMException {
		// This returns null when the current model is not native or no solid can be found.
		// Otherwise it returns one or more models.
		Model[] result = null;
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			Model mdl = s.GetCurrentModel();
			if (PEModelHelper.isNativeModel(mdl)) {
				mdl = getSolidForMfgModels(mdl);
				if (mdl != null) {
					ModelType type = null;
					try {
						type = mdl.GetType();
					} catch (jxthrowable e) {
						if (e instanceof XInvalidEnumValue) {
							LogHolder.log(1,
								"Cannot get current model type: ",
								e);
							LogHolder.log(1, e);
						} else {
							throw new CADException("Error querying for current model type", e);
						}
					}
					// A markup may match several markups in session, so the result is an array
					// rather than a single model.
					if (type != null && type.equals(ModelType.MDL_MARKUP)) {
						Models markups = getAllMarkups();
						if (markups == null) {
							throw new CADException("com.solneno.cadpdm.pe.PEModelHelper.msgNoMarkup");
							// No markups currently exist
						} else {
							result = getEquivalentMarkups(mdl, markups);
						}
					} else {
						result = new Model[]{ mdl
						};
					}
				}
			}
		} catch (jxthrowable e) {
			throw new CADException("Error while getting current model", e);
		}
		return result;

	}

	/**
	 * Lists all markup models in session through Session.ListModelsByType,
	 * looked up reflectively. Returns null when that method is not available.
	 */
	public static Models getAllMarkups() throws CADPDMException {
		Models result = null;
		Method m = null;
		try {
			// ListModelsByType is looked up by reflection, so this code still links when the
			// session class lacks it. In that case the result is null.
			m = Session.class.getMethod("ListModelsByType",
				new Class[]{ ModelType.class
				});
			Session s = PEServiceManagerHolder.get().getSession();
			result = (Models) m.invoke(s,
				new Object[]{ ModelType.MDL_MARKUP
				});
		} catch (NoSuchMethodException badCall) {
			// Method not available: no markups are listed
		} catch (IllegalAccessException e) {
			throw new ProgrammerException("Illegal method call", e);
		} catch (IllegalArgumentException e) {
			throw new ProgrammerException("Illegal method call", e);
		} catch (InvocationTargetException e) {
			// The underlying toolkit error is passed on, not the reflection wrapper.
			throw new CADException("Error querying for markup models", e.getTargetException());
		}
		return result;
	}

	public static Model[] getEquivalentMarkups(Model ref, Models markups)
		throws CADPDMException {
		Model[] result = null;
		try {

			int n = markups.getarraysize();
			// With no markups the result is null, not an empty array. With exactly one, it is
			// returned without comparing dependencies.
			if (n != 0) {
				if (n == 1) {
					result = new Model[]{ markups.get(0)
					};
				} else {
					// Get reference ids
					Dependencies children = ref.ListDependencies();
					int nc = 0;
					if (children != null) {
						nc = children.getarraysize();
					}
					ArrayList refIDs = new ArrayList(nc);
					for (int c = 0; c < nc; c++) {
						refIDs.add(PEModelHelper.getCADIdentifier(children.get(c).GetDepModel()));
					}
					ArrayList matches = new ArrayList(n);
					// Find matching markup dependencies
					for (int i = 0; i < n; i++) {
						Model mrk = markups.get(i);
						children = mrk.ListDependencies();
						nc = 0;
						if (children != null) {
							nc = children.getarraysize();
						}

						// Must have same number of dependencies as ref
						if (nc == refIDs.size()) {
							boolean match = true;
							for (int c = 0; c < nc; c++) {
								CADIdentifier id = getCADIdentifier(children.get(c).GetDepModel());
								if (!refIDs.contains(id)) {
									match = false;
								}
							}

							// Add the matching markups to results
							if (match) {
								matches.add(mrk);
							}
						}
					}
					// This may be an empty array when no markup matches.
					result = (Model[]) matches.toArray(new Model[matches.size()]);
				}
			}

		} catch (jxthrowable e) {
			throw new CADException("Error while comparing markups", e);
		}

		return result;

	}

	public static Model retrieveModel(OperationElement elem)
		throws CADPDMException {
		Collection failedData = new HashSet();
		// The failed-data set is created new for each call, so failures are not carried between
		// calls.
		return retrieveModel(elem, false, failedData);
	}

}
