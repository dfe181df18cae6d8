/*
 * Works out and caches two stamp comparisons for an element: whether the local CAD copy is newer
 * than what PDM holds, and whether PDM holds something newer than what was fetched. Each result is
 * computed on the first call and returned unchanged until reset clears both. The CAD-side check
 * walks an ordered chain over the CAD stamp, the PDM stamp and the registry's CAD and PDM
 * reference stamps. It falls back to a direct CAD-to-PDM stamp comparison when a reference stamp
 * is missing, and asks the master when the answer is unknown for a non-master. isFetched and
 * isElementSameInPDM both build on the PDM-side result.
 */
package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

/**
 * Default implementation of StampInfo.
 */
public class DefaultStampInfo implements StampInfo
{
    /**
     * Null means not yet computed; any non-null value is returned as is by later calls.
     */
    private StampComparison _newVersionInCAD = null;
	private StampComparison _newVersionInPDM = null;


    public StampComparison isNewVersionInCAD(OperationElement elem)
	throws CADPDMException
	{
        return isNewVersionInCAD(elem, false);
	}

    /**
     * Once cached, the result is returned whatever element or ignoreFileSystemStamp flag is
     * passed, until reset.
     */
    public StampComparison isNewVersionInCAD(OperationElement elem, boolean ignoreFileSystemStamp) throws CADPDMException
	{
        if(_newVersionInCAD == null)
        {
        	Stamp nonMasterPdm = null;
        	OperationCollection oc;

           	// A non-master keeps its own PDM stamp for the FRESH test below, then switches to its
           	// master when it has a collection, so the stamps read next belong to the master.
           	if(!elem.isMaster())
           	{
                nonMasterPdm = elem.getPDMInfo().getPDMStamp();
                oc = elem.getOperationCollection();
                if (oc != null)
                	elem = oc.getMaster(elem);
           	}

            Stamp cad = elem.getCADStamp();
            Stamp pdm = elem.getPDMInfo().getPDMStamp();
            Stamp pdmRef = ServiceManagerHolder.get().getRegistry().getPDMReferenceStamp(elem);
            Stamp cadRef = ServiceManagerHolder.get().getRegistry().getCADReferenceStamp(elem);
			LogHolder.log(Log.DEVELOPER_DEBUG,"isNewVersionInCAD: CAD stamp ", cad);
			LogHolder.log(Log.DEVELOPER_DEBUG, cad);
			LogHolder.log(Log.DEVELOPER_DEBUG,"isNewVersionInCAD: CAD reference stamp ", cadRef);
			LogHolder.log(Log.DEVELOPER_DEBUG, cadRef);
			LogHolder.log(Log.DEVELOPER_DEBUG,"isNewVersionInCAD: PDM reference stamp ", pdmRef);
			LogHolder.log(Log.DEVELOPER_DEBUG, pdmRef);

			//Checking whether it is a Toolbox Part
			boolean isToolboxModel = false;
			String type = elem.getCADIdentifier().getCADType().toString();
			// The type string is compared exactly here, while isNewVersionInPDM ignores case.
			if (type.equals("sldtbx")) // is a toolbox part?
			{
				isToolboxModel = true;
			}

            // The first matching branch wins: CAD reference marked modified by another integration
            // gives NEWER, except for type sldtbx. Then: missing local file gives SAME; missing in
            // PDM, for the master or the non-master's own stamp, gives FRESH; type sldtbx gives
            // SAME; a missing reference stamp gives the CAD-to-PDM comparison; a missing CAD stamp
            // gives UNKNOWN; otherwise the mediator compares against the references.
            if (cadRef!= null && cadRef.isIntegrationModOther() && !isToolboxModel)
            {
               	_newVersionInCAD = StampComparison.NEWER;
            }
			else if(cad != null && cad.exists().isFalse())
			{
				_newVersionInCAD = StampComparison.SAME;
				LogHolder.log(Log.DEVELOPER_DEBUG,
						"isNewVersionInCAD: ", _newVersionInCAD, " because ", elem, " does not exist locally");
			}
			else if(pdm != null && pdm.exists().isFalse())
			{
				_newVersionInCAD = StampComparison.FRESH;
				LogHolder.log(Log.DEVELOPER_DEBUG,
						"isNewVersionInCAD: ", _newVersionInCAD, " because ", elem, " not in PDM");
			}
			else if (nonMasterPdm!=null && nonMasterPdm.exists().isFalse())
			{
				_newVersionInCAD=StampComparison.FRESH;
				LogHolder.log(Log.DEVELOPER_DEBUG,
					"isNewVersionInCAD: ", _newVersionInCAD, " because ", elem,  " not in PDM");
			}
			else if (isToolboxModel) //If the selected part in toolbox lib is already in TC, dont checkin
			{
               	_newVersionInCAD = StampComparison.SAME;
				LogHolder.log(Log.DEVELOPER_DEBUG,
						"isNewVersionInCAD: ", _newVersionInCAD, " because ", elem, " is a toolbox part " +
                                "and is already in Teamcenter");
			}
			else if (pdmRef == null || cadRef == null)
			{
                LogHolder.log(Log.DEVELOPER_DEBUG,
                        "isNewVersionInCAD: ", elem, " has no reference stamps, compare CAD to PDM");
                compareCADToPDM(elem);
			}
			else if (cad == null)
			{
                _newVersionInCAD = StampComparison.UNKNOWN;
                LogHolder.log(Log.DEVELOPER_DEBUG,
                        "isNewVersionInCAD: ", _newVersionInCAD, " because ", elem,
                        " has no CAD stamp");
			}
			else
			{
				// Compare CAD to CAD reference and PDM reference stamps
				StampMediator m = (StampMediator)ServiceManagerHolder.get().getMediator(StampMediator.class);
                if(ignoreFileSystemStamp)
				    m.ignoreFileSystemStamp();
                // The CAD reference is tried first because it records the last state seen locally.
                _newVersionInCAD = m.compareCADToRef(cad, cadRef, elem);
				LogHolder.log(Log.DEVELOPER_DEBUG,
						"isNewVersionInCAD: ", _newVersionInCAD, " because of CAD to CAD reference stamp comparison for ", elem);
				// An unknown or older result against the CAD reference is replaced by the
				// comparison against the PDM reference; for example OLDER against the CAD
				// reference can become NEWER against the PDM reference.
				if(_newVersionInCAD.isUnknown() || _newVersionInCAD.isOlder())
				{
	     			_newVersionInCAD = m.compareCADToRef(cad, pdmRef, elem);
					LogHolder.log(Log.DEVELOPER_DEBUG,
							"isNewVersionInCAD: ", _newVersionInCAD, " because of CAD to PDM reference stamp comparison for ", elem);
				}
			}

			// If the result is unknown for a non-master element, use the
			// master's result when the master is the same.
			if (_newVersionInCAD.isUnknown() && !elem.isMaster())
			{
				LogHolder.log(Log.DEVELOPER_DEBUG,
						"isNewVersionInCAD: ask master of ", elem);
				CADIdentifier masterID = elem.getMasterDependency();
				OperationCollection c = elem.getOperationCollection();
				if ((masterID != null) && (c != null))
				{
					OperationElement master = c.getAny(masterID);
					if (master != null)
					{
						StampInfo masterInfo = master.getPDMInfo().getStampInfo();			
						// Uses the master's own StampInfo, so the master's cached result is reused
						// or filled.
						StampComparison masterResult = masterInfo.isNewVersionInCAD(master);
						LogHolder.log(Log.DEVELOPER_DEBUG,
								"isNewVersionInCAD: master of ", elem, " is ", master,
								"; master's result is ", masterResult);
						if (masterResult.isSame())
						{
							_newVersionInCAD = masterResult;
							LogHolder.log(Log.DEVELOPER_DEBUG,
									"isNewVersionInCAD: ", _newVersionInCAD, " because master is ", masterResult);
						}
					}
				}
			}
		}
        return _newVersionInCAD;
    }

    public StampComparison isNewVersionInPDM(OperationElement elem)
	throws CADPDMException
	{
        // The order is: not in PDM gives SAME; no PDM reference stamp goes to the checks inside;
        // no PDM stamp gives UNKNOWN; otherwise the PDM stamp's metadata is compared to the
        // reference.
        if (_newVersionInPDM == null)
        {
            Registry r = ServiceManagerHolder.get().getRegistry();
            Stamp pdm = elem.getPDMInfo().getPDMStamp();
            Stamp cad = elem.getCADStamp();
            Stamp ref = r.getPDMReferenceStamp(elem, false);
			LogHolder.log(Log.DEVELOPER_DEBUG,
			              "isNewVersionInPDM: PDM stamp ", pdm);
			LogHolder.log(Log.DEVELOPER_DEBUG, pdm);
			LogHolder.log(Log.DEVELOPER_DEBUG,
			              "isNewVersionInPDM: PDM reference stamp ", ref);
			LogHolder.log(Log.DEVELOPER_DEBUG, ref);
			if(pdm != null && pdm.exists().isFalse())
			{
				_newVersionInPDM = StampComparison.SAME;
				LogHolder.log(Log.DEVELOPER_DEBUG,
				          "isNewVersionInPDM: ", _newVersionInPDM, " because ", elem, " not in PDM");
			}
	        else if (ref == null)
	        {
                // No PDM reference stamp in the registry
                if (cad != null && cad.exists().isFalse())
				{
					_newVersionInPDM = StampComparison.SAME;
					LogHolder.log(Log.DEVELOPER_DEBUG,
						"isNewVersionInPDM: ", _newVersionInPDM, " because ", elem, " does not exist locally");
				}
				else if (!elem.isMaster())
				{
					String cadType = elem.getCADIdentifier().getCADType().toString();
					if (cadType.equalsIgnoreCase("sldtbx"))
					{
	                    _newVersionInPDM = StampComparison.SAME;
					}
					else
					{
						OperationCollection c = elem.getOperationCollection();
						if (c == null)
						{
							_newVersionInPDM = StampComparison.UNKNOWN;
						}
						else
						{
							OperationElement master = c.getMaster(elem);
							// Calls this same instance while the cache is still null, so the
							// master's result is computed here and becomes this element's cached
							// value.
							_newVersionInPDM = isNewVersionInPDM(master);
						}
					}
				}
				else
				{
	                _newVersionInPDM = StampComparison.UNKNOWN;
					LogHolder.log(Log.DEVELOPER_DEBUG,
			                "isNewVersionInPDM: ", _newVersionInPDM, " because ", elem,
			                " is not present in registry it mean it is not fetched from Teamcenter" );
				}

	        }
		    else if (pdm == null)
		    {
		        _newVersionInPDM = StampComparison.UNKNOWN;
          		LogHolder.log(Log.DEVELOPER_DEBUG,
          		              "isNewVersionInPDM: ", _newVersionInPDM, " because ", elem,
          		              " has no PDM stamp");
			}
			else
			{
				// Compare PDM to PDM reference stamp metadata
				StampMediator m = (StampMediator)ServiceManagerHolder.get().getMediator(StampMediator.class);
				_newVersionInPDM = m.comparePDMToRefMetadata( pdm, ref, elem);
				LogHolder.log(Log.DEVELOPER_DEBUG,
						"isNewVersionInPDM: ", _newVersionInPDM, " because of PDM to PDM reference stamp comparison for ", elem);
			}
        }
        return _newVersionInPDM;
    }


	/**
	 * Clears both results so the next calls recompute them from current stamps.
	 */
	public void reset()
	{
	  	_newVersionInCAD = null;
		_newVersionInPDM = null;
	}


    /**
     * Compares the CAD stamp to the PDM stamp and sets the CAD comparison result.
     * The result is unknown if either stamp is missing.
     * @throws ProgrammerException If an unknown StampComparison is returned.
     */
    private void compareCADToPDM(OperationElement elem)
    {
        Stamp cad = elem.getCADStamp();
         Stamp pdm = elem.getPDMInfo().getPDMStamp();

        if (cad != null && pdm != null)
        {
            StampMediator m = (StampMediator)ServiceManagerHolder.get().getMediator(StampMediator.class);
            StampComparison cmp = m.compareCADToPDM(cad, pdm, elem);
            // UNKNOWN, INVALID and OLDER all map to UNKNOWN; SAME maps to SAME; NEWER and both
            // master/non-master mismatch cases map to NEWER. Any other value throws
            // ProgrammerException.
            switch (cmp.getInt())
            {
                case StampComparison.UNKNOWN_INT:
                    // neither one is definitively newer
                    _newVersionInCAD = StampComparison.UNKNOWN;
                    LogHolder.log(Log.DEVELOPER_DEBUG,"compareCADToPDM: comparison gave ", cmp, " in ", elem);
                    break;
                case StampComparison.INVALID_INT:
                    // neither one is definitively newer
                    _newVersionInCAD = StampComparison.UNKNOWN;
                    LogHolder.log(Log.DEVELOPER_DEBUG,"compareCADToPDM: comparison gave ", cmp, " in ", elem);
                    break;
                case StampComparison.OLDER_INT:
                    // comparison is not definitive
                    _newVersionInCAD = StampComparison.UNKNOWN;
                    LogHolder.log(Log.DEVELOPER_DEBUG,"compareCADToPDM: PDM version newer in ", elem);
                    break;
                case StampComparison.SAME_INT:
                    _newVersionInCAD = StampComparison.SAME;
                    LogHolder.log(Log.DEVELOPER_DEBUG,"compareCADToPDM: CAD and PDM same in ", elem);
                    break;
                case StampComparison.NEWER_INT:
                    _newVersionInCAD = StampComparison.NEWER;
                    LogHolder.log(Log.DEVELOPER_DEBUG,"compareCADToPDM: CAD version newer in ", elem);
                    break;

                case StampComparison.CADMASTER_PDMNONMASTER_INT:
                case StampComparison.CADNONMASTER_PDMMASTER_INT:
                    // the CAD file is newer
    				_newVersionInCAD = StampComparison.NEWER;
                    break;

                default:
                    throw new ProgrammerException("Unknown StampComparison");
            }
        }
        else // either CAD or PDM stamp is null
        {
	        LogHolder.log(Log.DEVELOPER_DEBUG,
                          "compareCADToPDM: ", _newVersionInCAD,
                          " because either CAD or PDM stamp is null in ", elem);
            LogHolder.log(Log.DEVELOPER_DEBUG,"compareCADToPDM: CAD stamp ", cad);
			LogHolder.log(Log.DEVELOPER_DEBUG, cad);
            LogHolder.log(Log.DEVELOPER_DEBUG,"compareCADToPDM: PDM stamp ", pdm);
			LogHolder.log(Log.DEVELOPER_DEBUG, pdm);

            _newVersionInCAD = StampComparison.UNKNOWN;
	        LogHolder.log(Log.DEVELOPER_DEBUG,
                          "compareCADToPDM: ", _newVersionInCAD,
                          " because either CAD or PDM stamp is null in ", elem);
        }
    }

	public StampComparison isFetched(OperationElement elem)
	throws CADPDMException
	{
		StampComparison isFetched = null;
		
			// Turns a SAME result into FETCHED only when the operation type is not MANAGER, the
			// legacy menu is off, and the registry says the element is not in the session. Any
			// other result is returned unchanged.
			isFetched = isNewVersionInPDM(elem);
			ServiceManager sm = ServiceManagerHolder.get();
			boolean legacyMenu = ServiceManagerHolder.get().getConfig().getPELegacyMenu();
			// Compared by identity, so this relies on StampComparison.SAME being a single shared
			// instance.
			if (sm.getOperationType()!= OperationType.MANAGER && !legacyMenu && isFetched==StampComparison.SAME)
			{
				// it's up to date, but is it in the session?
				if (!sm.getRegistry().isInSession(elem))
					isFetched = StampComparison.FETCHED;
			}
		return isFetched;
	}
	
	public boolean isElementSameInPDM(OperationElement elem)
	throws CADPDMException
	{
		boolean result=false;
		StampComparison pdmToReg = isNewVersionInPDM(elem);
		// The result is true whenever the PDM comparison is anything other than SAME; for example
		// NEWER or UNKNOWN gives true, and SAME gives false.
		if (!pdmToReg.isSame())
		{
			result=true;
		}
		return result;
	}

}
