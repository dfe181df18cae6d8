/*
 * Static helpers that move BOM structure between CAD operation collections and the PDM server.
 * Small lookups resolve BOM views and view revisions by view-type name and read item, revision,
 * matrix and note data from BOM lines. processBOMOnSave gathers each saved parent's CAD children
 * into parallel per-parent lists and reads the existing BOM lines through getBOMLines. It then
 * pairs those lines with the CAD children and hands the merged lists to
 * createRelativeBOMStructure, which checks out the view revisions, writes the structure and checks
 * them in again. createAbsoluteBOMStructure does the same for overrides and arrangements, and the
 * addDependencies family walks existing BOMs into an element collector. Every BOM window opened
 * here is closed by the same method, and checkouts are paired with check-ins on both the success
 * and failure paths.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMView;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.PSViewType;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.BOMAction;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.MutableOccMap;
import com.solneno.cadpdm.PDMOccIdentifier;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.cadpdm.iman.IManBOMNoteInfo;
import com.solneno.cadpdm.registry.RegistryRelation;
import com.solneno.util.BUArrayList;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import java.util.ResourceBundle;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsOutput;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RevisionRuleConfigInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RevisionRuleEntryProps;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.ReservationService;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.iman.IManBOMViewMapReader;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.util.MessagePrinter;
import java.util.List;
import com.solneno.util.ProgrammerException;
import java.util.HashSet;
import java.util.StringTokenizer;
import com.teamcenter.soa.client.model.Property;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AbsOccDataInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AbsOccInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AssemblyArrangementInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AttributesInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RelationAndTypesFilter;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.AbsOccAttachment2;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.AbsOccDataInfo2;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.AbsOccInfo2;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructureInfo3;
import com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructurePref3;
import com.teamcenter.soa.client.model.strong.AssemblyArrangement;
import com.solneno.cadpdm.AbsoluteTransformationMatrixHolder;
import com.solneno.cadpdm.Config;
import com.teamcenter.services.strong.core.PropDescriptorService;
import com.teamcenter.services.strong.core._2007_06.PropDescriptor;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.CADHelper;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.gui.DetailMessageData;
import com.teamcenter.services.strong.core._2007_01.DataManagement;

public class SOABOMHelper
{
    /**
     * Service error codes that createRelativeBOMStructure treats as a locked BOM. When
     * hasErrorCodeInServiceException finds any of them in the failed write, the user gets the
     * locked-BOM alert listing the server messages and the call ends with ReportedException
     * instead of a plain PDMException.
     */
    private static final int[] LOCK_ERROR_CODES = { 51009, 51001, 43021 };
    //Maps a PDM BOM property name to its maximum value length
    private static Map _pdmPropLenMap = new HashMap();
    /**
     * Resource bundle keys for alerts and messages. Several methods below use the same key strings
     * as literals, so renaming a key means updating those literals as well.
     */
    private static final String MSG_BOM_IS_LOCKED = "com.solneno.cadpdm.soa.SOABOMHelper.msgBomIsLocked";
    private static final String MSG_NOBVRACCESS = "com.solneno.cadpdm.soa.SOABOMHelper.msgNoBVRAccess";
    private static final String MSG_ARRANGEMENT_EXCLUSION_FAILED = "com.solneno.cadpdm.soa.SOABOMHelper.msgArrangementExclusionFailure";
    private static final String MSG_ARRANGEMENT_EXCLUSION_FAILED_INFO = "com.solneno.cadpdm.soa.SOABOMHelper.msgArrangementExclusionFailureInfo";
    private static final String MSG_BOM_METADATA_INCOMPLETE = "com.solneno.cadpdm.soa.SOABOMHelper.msgBomMetadataIncomplete";
    private static final String MSG_BOM_METADATA_INCOMPLETE_DTL = "com.solneno.cadpdm.soa.SOABOMHelper.msgBomMetadataIncompleteDtl";
    /**
     * Label keys whose names follow the model-selection dialog class path in the gui package; they
     * are public so that dialog can share them.
     */
    public static final String LABEL_MESSAGE = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblMsg";
    public static final String LABEL_ADD = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblAdd";
    public static final String LABEL_SKIP = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblSkip";
    public static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblTitle";
    public static final String LABEL_SELECTTOADD = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblSelectToAdd";
    public static final String LABEL_ASSEMBLY = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblAssembly";
    public static final String LABEL_COMPONENT = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblComponent";
    private static final String LABEL_TEAMCENTER_ERRORS = "lbl.teamcenter.errors";
    /**
     * Column and status keys for a BOM modification detail table, public so other classes can
     * build that table with the same keys.
     */
    public static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_PARENT_MODEL = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlColumnParentModel";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_BOM_ACTION = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlColumnBOMAction";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_CHILD_MODEL = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlColumnChildModel";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_NOTES = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlColumnNotes";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_STATUS_SUCCESS = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlStatusSuccess";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_REPLACED_WITH = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlReplacedWith";
    private static final String MSG_BOM_IS_LOCKED_DETAIL = "com.solneno.cadpdm.soa.SOABOMHelper.msgBomIsLockedDetail";
    private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private SOABOMHelper()
    {
    }

	/**
	 * Retrieve the BOMView given a BOMViewRevision.
	 * 
	 * @param bvr
	 *            The bomview revision.
	 * @return PSBOMView The bom view (not the revision) or <code>null</code>
	 *         if none found.
	 */
	public static PSBOMView getBOMView(PSBOMViewRevision bvr) throws CADPDMException
	{
		PSBOMView result = null;
		try
		{
			// The property must be asserted as loaded before the getter is called. A property
			// missing from the client cache surfaces as NotLoadedException, which is rewrapped as
			// PDMException so callers deal with one checked type. A view revision without a view
			// returns null.
			SOAModelManagerHelper.assertPropertyLoaded(bvr, "bom_view");
			result = bvr.get_bom_view();
		}
		catch (NotLoadedException e)
		{
			throw new PDMException("BOMView not loaded", e);
		}
		return result;
	}

    /**
     * Get the BOMViewRevision of given view type for an SOAItemRevision.
     * 
     * @param rev
     *            A SOAItemRevision.
     * @param view
     *            A view type (snapshot or non-snapshot).
     */
	public static PSBOMViewRevision getBOMViewRevision(ItemRevision rev, String view) throws CADPDMException
	{
	    try
	    {
			// Scans the structure revisions of the revision in array order and returns the first
			// whose BOM view has the requested type name, compared ignoring case in isViewTypeOf.
			// Later revisions of the same type are never looked at.
			SOAModelManagerHelper.assertPropertyLoaded(rev, "structure_revisions");
            PSBOMViewRevision[] bvrs = rev.get_structure_revisions();
            // A null or empty array means the revision has no structure at all, which is a normal
            // null result rather than an error; callers such as processBOMOnSave take null as
            // "create a new view".
            if (ObjectUtil.isEmpty(bvrs))
                return null;
                
            for (int i=0; i<bvrs.length; i++)
			{
                if (isViewTypeOf(getBOMView(bvrs[i]), view))
                    return bvrs[i];
            }
            return null;
		}
		catch(NotLoadedException e)
		{
			throw new PDMException("Error getting BOM view revision", e);
		}
    }

    /**
     * Get the BOMView of given view type for an SOAItemRevision.
     * 
     * @param rev
     *            A SOAItemRevision.
     * @param viewType
     *            A view type (snapshot or non-snapshot).
     */
	private static PSBOMView getBOMView(ItemRevision rev, String viewType) throws CADPDMException
	{
	    try
	    {
			// Same scan as getBOMViewRevision but returns the view itself. addDependencies uses it
			// to seed the revision-to-view map that createBOMWindows reads, so the window opens on
			// the right view type.
			SOAModelManagerHelper.assertPropertyLoaded(rev, "structure_revisions");
            PSBOMViewRevision[] bvrs = rev.get_structure_revisions();
            if (ObjectUtil.isEmpty(bvrs))
                return null;

			for (int i = 0; i < bvrs.length; i++)
			{
				PSBOMView view = getBOMView(bvrs[i]);
				if (isViewTypeOf(view, viewType))
					return view;
            }
            return null;
		}
		catch(NotLoadedException e)
		{
			throw new PDMException("Error getting BOM view revision", e);
		}
    }

    /**
     * Get the BOMView of given view type for an SOAItem.
     * 
     * @param item
     *            A SOAItem.
     * @param viewType
     *            A view type (snapshot or non-snapshot).
     */
	private static PSBOMView getBOMView(Item item, String viewType) throws CADPDMException
	{
	    try
	    {
			// Reads the views attached to the item itself rather than through a revision. This
			// serves the imprecise case, where a BOM window is opened on the item and a revision
			// rule picks the revision.
			SOAModelManagerHelper.assertPropertyLoaded(item, "bom_view_tags");
			ModelObject[] models = item.get_bom_view_tags();
			if (ObjectUtil.isEmpty(models))
                return null;

            for (int i = 0; i < models.length; i++)
			{
				PSBOMView view = (PSBOMView) models[i];
				if (isViewTypeOf(view, viewType))
					return view;
            }
            return null;
		}
		catch(NotLoadedException e)
		{
			throw new PDMException("Error getting BOM view revision", e);
		}
    }

    /**
     * Is an SOABOMView a BOMView of given view type.
     * 
     * @param bv
     *            A SOABOMView.
     * @param view
     *            A view type (snapshot or non-snapshot).
     */
	public static boolean isViewTypeOf(PSBOMView bv, String view) throws CADPDMException
	{
		// Two loads are needed in turn: the view's view_type reference, then the name on that type
		// object. Either one missing raises PDMException.
		String actualType = null;
        try
        {
            SOAModelManagerHelper.assertPropertyLoaded(bv, "view_type");
			PSViewType vt = bv.get_view_type();
			SOAModelManagerHelper.assertPropertyLoaded(vt, "name");
			actualType = vt.get_name();
		}
		catch (NotLoadedException e)
		{
			throw new PDMException("Error getting BOM view type", e);
		}
		// Comparison ignores case, so "view" and "View" match. actualType may come back null,
		// which simply yields false; the view argument itself must be non-null.
		return view.equalsIgnoreCase(actualType);
    }

    // Get type info
    /**
     * Get the type of an SOAItem given its BOMLine.
     * 
     * @param bl
     *            The BOMLine.
     * @return A SOAItem.
     */
	public static Item getItem(BOMLine bl) throws CADPDMException
	{
		Item result = null;
		// nullIsError starts true: a null result is an error unless the refresh manager reports
		// the item unavailable, or the line's item is not loaded under a configuration that does
		// not require all relations.
		boolean nullIsError = true;
		if (bl == null)
		{
			throw new PDMException("Tried to get item from null BOM line");
		}
		
		try
		{
			result = (Item) bl.get_bl_item();
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			SOARefreshManager rm = ssm.getSOARefreshManager();
			// A null from refresh is taken as the item not being reachable by this client. That is
			// accepted as a legitimate null result, so the method returns null instead of
			// throwing.
			if (rm.refresh(result) == null)
			{
				result = null;
				nullIsError = false;
			}
		}
        catch(NotLoadedException e)
        {
            // A missing item is only an error when all relations are configured.
			SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
			if (icfg.getIManAllRelations() == false)
			{
				nullIsError = false;
			}

			if (nullIsError)
			{
				String msg = "Error while getting item from BOM line";
                // The plain message is set first because building the detailed one calls the
                // line's toString, which may itself fail; the detailed text only replaces it when
                // that succeeds.
                try {
					msg = "Error while getting item from BOM line " + bl;
                }
                catch(Exception dummy) {}
                throw new PDMException(msg, e);
            }
        }

		// Two ways to get here with null and no error: refresh returned null, or the item was not
		// loaded while all relations are not required. A null item from get_bl_item with all
		// relations required throws.
		if (result == null && nullIsError)
		{
			String msg = "BOM line has no item!";
			try
			{
				msg = "BOM line " + bl + " has no item!";
			}
			catch (Exception dummy)
			{
			}
			throw new PDMException(msg);

		}
        return result;
    }

    /**
     * Get the type of an SOAItemRevision given its BOMLine.
     * 
     * @param bl
     *            The BOMLine.
     * @return A SOAItemRevision.
     */
	public static ItemRevision getItemRevision(BOMLine bl) throws CADPDMException
	{
		ItemRevision result = null;
		// Mirrors getItem for the line's revision, with the same null and error rules driven by
		// refresh and the all-relations setting.
		boolean nullIsError = true;

		if (bl == null)
		{
			throw new PDMException("Tried to get item revision from null BOM line");
		}

		try
		{
			result = (ItemRevision) bl.get_bl_revision();
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			SOARefreshManager rm = ssm.getSOARefreshManager();
			if (rm.refresh(result) == null)
			{
				result = null;
				nullIsError = false;
			}
		}
        catch(NotLoadedException e)
        {
 			// A missing revision is only an error when all relations are configured.
			SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
			if (icfg.getIManAllRelations() == false)
			{
				nullIsError = false;
			}

			if (nullIsError)
			{
				String msg = "Error while getting item revision from BOM line";
                try {
					msg = "Error while getting item revision from BOM line " + bl;
                }
                catch(Exception dummy) {}
                throw new PDMException(msg, e);
            }
        }

        if ( (result == null) && (nullIsError == true) )
        {
			String msg = "BOM line has no item revision!";
			try
			{
				msg = "BOM line " + bl + " has no item revision!";
			}
			catch (Exception dummy)
			{
			}

            throw new PDMException(msg);
        }
        return result;
    }

    /**
     * Get OperationCollection for a BOM based on a given
     * OperationCollection.
     * 
     * @param c
     *            The OperationCollection.
     * @param bomOnly
     *            Set to true to follow only BOM and GRM relations.
     * @param updateLabel
     *            Text label to identify this synchronization item.
     * @param completed
     *            The current completed set.
     * @return The OperationCollection.
     */

    public static OperationCollection getBOMOperationCollection(OperationCollection c, boolean bomOnly, java.lang.String updateLabel, Collection completed)
        throws CADPDMException, UserCancelException
    {
        LogHolder.entering("SOABOMHelper.getBOMOperationCollection"); //$NON-NLS-1$
		ServiceManager sm = ServiceManagerHolder.get();
		OperationCollection result = null;
        // limit 1 restricts dependency collection to one level below each parent. A
        // CheckOutCollection input lifts the limit to -1 so the whole structure is followed, and
        // later receives the result through setBOMOperationCollection.
        int limit = 1;
        boolean checkOut = false;
        if (c instanceof CheckOutCollection)
        {
            checkOut = true;
            limit = -1;
        }
        
		// The working collection is always a new check-out collection, whatever the runtime type
		// of c.
		result = sm.newCheckOutCollection();
		if (bomOnly)
		{
			// With bomOnly only BOM and GRM relations are followed; otherwise the collection keeps
			// its default dependency action.
			result.setDependencyAction(DependencyAction.BOM_PLUS_GRM);
		}

		LogHolder.debug("Using RevisionRule: " + ((SOAConfig) sm.getConfig()).getIManBOMRevisionRuleDefault());
		LogHolder.debug("Treat precise As Imprecise " + ((SOAConfig) sm.getConfig()).getIManPreciseIsImprecise());

		// Collect all the elements.
		SOAElementCollector ec = new SOAElementCollector(result);

        Collection parents = new ArrayList(16);
        Collection roots = new ArrayList();

        boolean useOnlyRoots = false;
		// During a sync operation only elements that are roots of c may become BOM parents; for
		// other operation types every BOM parent the iterator visits qualifies.
		if (sm.getOperationType().getInt() == OperationType.SYNC_INT)
        {
            useOnlyRoots = true;
            for (Iterator rootIter = c.getIteratorRootOnly(); rootIter.hasNext();)
            {
                OperationElement rootElem = (OperationElement)rootIter.next();
                if (rootElem != null)
                    roots.add(rootElem);
            }
        }

        // For check-in operations the iterator is narrowed: with completed null only operands are
        // visited, otherwise only elements that are members of completed.
        Iterator iter = c.getIterator();
        if (sm.getOperationType().isCheckIn())
        {
            if (completed == null)
                iter = IteratorHelper.newOperandIterator(iter);
            else
                iter = IteratorHelper.newMemberIterator(iter, completed);
        }

        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement)iter.next();
			if ((isBOMParent(elem)) && ((useOnlyRoots == false) || roots.contains(elem)))
            {
                // The copy gets the same CAD identifier and PDM info, so later item and revision
                // lookups on it resolve to the same PDM objects as the source element in c.
                OperationElement nElem = result.newOperationElement(elem.getCADIdentifier());
                nElem.getPDMInfo().copyFrom(elem.getPDMInfo());
                result.addRoot(nElem);
                parents.add(nElem);

				// Adjust the rev in case the match was based on item only.
				Item item = SOAItemHelper.getExistingItem(nElem);
				ItemRevision rev = SOAItemHelper.getExistingItemRev(nElem);
				LogHolder.debug(nElem, " is a BOM parent, item is ", item, ", revision is ", rev); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // When matching found an item but no revision, the old revision of the source
                // element is looked up and its ID forced onto the copy. The BOM read then starts
                // from a concrete revision instead of an item alone.
                if (item != null && rev == null)
                {
					rev = SOAItemHelper.getOldItemRev(elem);
					if (rev != null)
                    {
						String revID = SOAItemHelper.getExistingRevID(rev);
						SOAItemHelper.setItemRevisionAndReset(nElem, revID);
						LogHolder.debug("Changed ", nElem, " revision to ", revID); //$NON-NLS-1$ //$NON-NLS-2$
					}
                }
            }
        }

        // Collector settings are applied before the dependency pass below; redundant relations and
        // assembly-component handling are both switched off for it.
        ec.setRedundantRelationAllowed(false);
		ec.setAssemblyComponent(false);
        parents.clear();

        // parents is refilled from the collector's collection. Each element gets
        // setAllRelations(false) and has its existing revision looked up ahead of dependency
        // collection; that lookup's return value is not used here.
        for (iter = ec.getOperationCollection().getIterator(); iter.hasNext();)
        {
							OperationElement elem = (OperationElement) iter.next();
							elem.setAllRelations(false);
                            parents.add(elem);
            
							SOAItemHelper.getExistingItemRev(elem);
        }

		// Collect the parents.
		SOADependencyCollector dc = new SOADependencyCollector(parents, ec, updateLabel);
        // The limit chosen above is applied to the dependency collector, one level for ordinary
        // input and unlimited for check-out input.
        dc.setLimit(limit);
		// Runs the dependency collector against result. Nothing here catches UserCancelException,
		// so a cancel during the run propagates to the caller.
		InterruptibleOperationHelper.executeOperationNoPause(dc, result, true, false);

        // The collection returned is whatever the collector holds after the run.
        result = ec.getOperationCollection();
        if (checkOut)
            ((CheckOutCollection)c).setBOMOperationCollection(result);
		LogHolder.exiting("SOABOMHelper.getBOMOperationCollection");
		return result;
    }

    /**
     * Is an SOABOMLine configured (not variant)?
     * 
     * @param icbl
     *            The SOABOMLine.
     * @return True if configured.
     */
	public static boolean isConfigured(BOMLine icbl) throws CADPDMException
	{
		String vs = null;

		try
		{
			// The variant state is read by property name through reflection. If it is not loaded,
			// vs stays null.
			vs = SOAModelManagerHelper.reflectGetProperty(icbl, "bl_variant_state").getStringValue();
        }
        catch(NotLoadedException e)
        {
			// Log and continue, not a fatal condition.
			LogHolder.debug(e.getMessage());
        }

        LogHolder.debug(" * ", icbl, " bl_variant_state = ", vs); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // null, "Y" and "?" count as configured; any other value does not. An unreadable state
        // therefore counts as configured.
        return vs == null || vs.equals("Y") || vs.equals("?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

	/**
	 * Returns false only when the line's "UG GEOMETRY" property reads "NO" in any case; a missing,
	 * unloaded or different value yields true. processBOMOnSave and getOrderedBOMLineList use
	 * false to keep such lines and sort them last.
	 */
	public static boolean isUGGeometry(BOMLine bomline)
	{
		String ugGeometry = null;
		boolean result = true;

        try
        {
			ugGeometry = SOAModelManagerHelper.reflectGetProperty(bomline, "UG GEOMETRY").getStringValue();
		}
		catch (NotLoadedException e)
		{
			// Log and continue, not a fatal condition.
			LogHolder.debug(e.getMessage());
            }

		if (ugGeometry != null && ugGeometry.equalsIgnoreCase("NO")) //$NON-NLS-1$
			result = false;

		return result;
	}
	/**
	 * Builds the collection with no level limit, passing -1.
	 */
	public static void buildCADOperationCollection(SyncCollection c, int roots) throws UserPauseException, UserCancelException, CADPDMException
	{
		buildCADOperationCollection(c, roots, -1);
    }

    /**
     * Given an SOASyncCollection with a set of operation roots, build an
     * operation collection that synchronizes with CAD.
     * 
     * @param c
     *            The SOASyncCollection.
     * @param roots
     *            The root source flags.
     * @param level
     *            The limit of the operation, or -1 for none.
     */
	public static void buildCADOperationCollection(SyncCollection c, int roots, int level)
        throws UserPauseException, UserCancelException, CADPDMException
    {
        LogHolder.entering("SOABOMHelper.buildCADOperationCollection");

        ServiceManager sm = ServiceManagerHolder.get();

		// Only GRM dependencies are followed when adding elements from CAD.
		c.setDependencyAction(DependencyAction.GRM_ONLY);

        c.setRootSource(roots);
		// The update-operand filter decides which CAD elements addFromCAD takes as operands; the
		// operation it returns has not run yet.
		OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();
		InterruptibleOperation op = sm.getSynchronizationHandler().addFromCAD(roots, f, c);
        // A level other than -1 limits the operation depth. In swim mode the limit is set to 1
        // afterwards, so it wins over any level given.
        if (level != -1)
            op.setLimit(level);
		if (sm.isSwim())
        {
            op.setLimit(1);
        }
        // The operation is stored on c and auto-execute enabled before it runs, so the collection
        // can reach the running operation.
        c.setInterruptibleOperation(op);
        c.setAutoExecute(true);
        InterruptibleOperationHelper.executeOperation(op, c, true, false);
        // Debug dump only; it does nothing when logging is disabled.
        dumpBOMActions(c);

		LogHolder.exiting("SOABOMHelper.buildCADOperationCollection");
	}

    /**
     * -1 means no level limit for the build.
     */
    public static SyncCollection buildCADOperationCollection(OperationCollection c, Collection collection)
        throws UserPauseException, UserCancelException, CADPDMException
    {
        return buildCADOperationCollection(c, collection, -1);
    }

    /**
     * Given an OperationCollection and a Collection of CADIdentifiers, build an
     * SOASyncCollection that synchronizes those elements with CAD.
     * 
     * @param c
     *            The OperationCollection.
     * @param collection
     *            The set of CAD identifiers.
     * @return The SyncCollection.
     */
    public static SyncCollection buildCADOperationCollection(OperationCollection c, Collection collection, int level)
        throws UserPauseException, UserCancelException, CADPDMException
    {
        // Only identifiers found in c are copied into the new sync collection; unknown ones are
        // skipped, so the result may have fewer roots than the collection has identifiers.
        ServiceManager sm = ServiceManagerHolder.get();
        SyncCollection result = sm.newSyncCollection();
        for (Iterator iter = collection.iterator(); iter.hasNext();)
        {
            CADIdentifier cadID = (CADIdentifier)iter.next();
            OperationElement oElem = c.get(cadID);
            if (oElem != null)
            {
                OperationElement nElem = result.newOperationElement(cadID);
				nElem.copyFrom(oElem);
                result.addRoot(nElem);
            }
        }

		// Root source flags; swim uses its own set.
		int roots = 4;
		// Swim mode uses a different set of root source flags from the default.
		if (sm.isSwim())
			roots = 10;
        buildCADOperationCollection(result, roots, level);
        return result;
    }

    /**
     * Is an OperationElement a BOM parent by looking for non-empty parent view
     * type list.
     * 
     * @param elem
     *            The OperationElement.
     * @return True if the element is a parent.
     */
    public static boolean isBOMParent(OperationElement elem)
    {
        // An element is a BOM parent when the type map lists at least one parent view type for its
        // CAD type. Lookup failures are logged and treated as "not a parent", so this overload
        // never throws.
        boolean result = false;
        try
        {
			SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();

            CADType cadType = elem.getCADIdentifier().getCADType();
			result = !ObjectUtil.isEmpty(map.getParentViewTypes(cadType));
        }
        catch (CADPDMException ex)
        {
            LogHolder.debug(ex);
        }
        return result;
    }

    /**
     * Throwing variant of the same parent test, taking a CAD type directly.
     */
    public static boolean isBOMParent(CADType t) throws CADPDMException
    {
		SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
		return !ObjectUtil.isEmpty(map.getParentViewTypes(t));
    }

    /**
     * The child test uses the type map's separate collection of BOM child types, so a type can be
     * a parent, a child, both or neither.
     */
    public static boolean isBOMChild(CADType t) throws CADPDMException
    {
		SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
		Collection bomChildTypes = map.getBOMChildTypes();
		return bomChildTypes.contains(t);
    }

    /**
     * Dump out the BOM actions as a debug aid.
     * 
     * @param oc
     *            The OperationCollection.
     */
    private static void dumpBOMActions(OperationCollection oc) throws CADPDMException
    {
        LogHolder.entering("SOABOMHelper.dumpBOMActions"); //$NON-NLS-1$
        // All work is skipped when logging is off, so calling this on large collections is cheap
        // in production.
        if (LogHolder.isLoggingEnabled())
        {
            for (Iterator cIter = oc.getIterator(); cIter.hasNext();)
            {
                OperationElement pElem = (OperationElement) cIter.next();
                LogHolder.debug(pElem);
                for (Iterator aIter = pElem.getBOMActionIterator(); aIter.hasNext();)
                {
                    BOMAction bAction = (BOMAction) aIter.next();
                    CADRelation cRel = bAction.getSyncRelation();
                    // Each sync relation is cast to SOARelation, so the collection must hold
                    // relations created by the SOA side.
                    SOARelation iRel = (SOARelation) cRel;
                    LogHolder.debug("    ", cRel.getChild(), ":", cRel.getCADOccIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
                    SOABOMLine ibl = iRel.getSOABOMLine();
                    // variant stays null when the relation has no BOM line, which logs as null
                    // rather than false.
                    Boolean variant = null;
                    BOMLine icbl = null;
                    if (ibl != null)
                    {
                        icbl = ibl.getICBL();
                        variant = ibl.isVariant()?Boolean.TRUE:Boolean.FALSE;
                    }
                    LogHolder.debug("        BOM Line: ", icbl); //$NON-NLS-1$
                    LogHolder.debug("        Sequence: ", LogHolder.wrap(iRel.getSequence())); //$NON-NLS-1$
                    LogHolder.debug("        Action: ", iRel.getBOMLineAction()); //$NON-NLS-1$
                    LogHolder.debug("        Notes: ", iRel.getAllNotes()); //$NON-NLS-1$
                    LogHolder.debug("        Suppressed: ", LogHolder.wrap(cRel.isSuppressed())); //$NON-NLS-1$
                    LogHolder.debug("        Renamed: ", LogHolder.wrap(iRel.getIsRenamed())); //$NON-NLS-1$
                    LogHolder.debug("        Variant: ", variant); //$NON-NLS-1$
                    LogHolder.debug("        Alternates: ", LogHolder.wrap(iRel.hasAlternates())); //$NON-NLS-1$
                }
            }
		}
		LogHolder.exiting("SOABOMHelper.dumpBOMActions"); //$NON-NLS-1$
    }

    /**
     * Performs BOM updates.  This is used to synchronize the BOM with that in
     * the CAD system.
     *
     * @param c the operation collection
     * @param rule the revision rule used to load the existing BOM lines
     * @param completed a collection of the completed elements
     *
     * @throws CADPDMException on PDM failure
     */
    public static void processBOMOnSave(OperationCollection c, RevisionRule rule, Collection completed)
                                     throws CADPDMException, ReportedException
    {
        LogHolder.entering("SOABOMHelper.processBOMOnSave");
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - processBOMOnSave");
        ServiceManager sm = ServiceManagerHolder.get();
        SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
        // getDebugBOM acts as the on/off switch for BOM updates; when it is false nothing is read
        // from or written to the PDM BOM.
        if (!sm.getConfig().getDebugBOM())
        {
            LogHolder.debug("BOM updates disabled");
            LogHolder.exiting("SOABOMHelper.processBOMOnSave");
            return;
        }

        // create a collection of BOMs
        //
        BUArrayList ParentList = new BUArrayList();
        // Per-parent parallel lists: entry i of ParentList, ParentChildList, parentChildItemList,
        // ParentChildfeatureList, ParentPdmOccIdentifierList, parentHashMapPropList and
        // childHashMapPropList describe the same parent. Within each child list entry j describes
        // the same CAD relation, so every add must go to all of them together or indices drift.
        BUArrayList ParentChildList = new BUArrayList();
        BUArrayList parentChildItemList = new BUArrayList();
        BUArrayList parentHashMapPropList = new BUArrayList();
        BUArrayList childHashMapPropList = new BUArrayList();

        // ParentList2, revRuleList and itemRevBomView cover only parents that already have a BOM
        // view revision. They feed getBOMLines, whose result list is indexed like ParentList2, not
        // like ParentList.
        ArrayList ParentList2 = new ArrayList();
        ArrayList ParentChildfeatureList = new ArrayList();
        ArrayList ParentPdmOccIdentifierList = new ArrayList();
        // Registry relations whose occurrence maps were consulted while gathering children; their
        // maps are cleared at the very end.
        ArrayList registryRelationList = new ArrayList();
        Map itemRevBomView = new HashMap();
        ArrayList revRuleList = new ArrayList();

        // Name of the BOM line property and note that hold the CAD occurrence ID, and the note
        // format that produces it. Swim mode uses instance IDs instead of feature IDs.
        String featureID = "ProFeatureID";
        String featureIDformat = "{feature_id()}";

        if (sm.isSwim())
        {
           featureID = "SWInstanceID";
           featureIDformat = "{instance_id()}";
        }

        // Errors from single parents are accumulated rather than thrown, so one bad parent does
        // not stop the others. The combined exception is thrown at the end, after the structures
        // of the good parents are written.
        CADPDMException pendingException = null;

        // if the completed vector is null, then we only process the operands
        //
        Iterator iter = c.getIteratorRootLast();
        // Roots are visited last. With completed null only operands are visited, otherwise only
        // members of completed.
        if (completed == null)
            iter = IteratorHelper.newOperandIterator(iter);
        else
            iter = IteratorHelper.newMemberIterator(iter, completed);
        // Both casts need c to be an SOACheckInCollection. The precise flag applies to every
        // parent unless an existing BOM view revision overrides it below.
        boolean isPreciseBOM = ((SOACheckInCollection) c).isPreciseBOM();
        boolean isPreciseBOMPreserve =((SOACheckInCollection) c).isPreciseBOMPreserve();
        // view is overwritten for each parent, and the value left from the last one is the view
        // type passed to createRelativeBOMStructure for all parents.
        String view = null;
        while (iter.hasNext())
        {
            try
            {
                OperationElement elem = (OperationElement) iter.next();
                boolean isNewParent = false;
                // Only operands that are BOM parents are processed; other elements pass through
                // with no effect.
                if (isBOMParent(elem) && elem.isOperand())
                {
                    boolean isPrecise = isPreciseBOM;
                    SOABOMMediator m = (SOABOMMediator)sm.getMediator(SOABOMMediator.class);
                    SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
                    CADType parentType = elem.getCADIdentifier().getCADType();

                    String views[] = map.getParentViewTypes(parentType);
                    int nViews = views.length;

                    // No parent view type for this CAD type means there is nothing to write for
                    // it.
                    if (nViews == 0)
                    {
                        continue;
                    }

                    // More than one view type is an error for this element; it is caught by the
                    // outer handler and added to pendingException.
                    if (nViews > 1)
                    {
                        throw new PDMException(
                            elem + " has multiple view types");
                    }

                    view = views[0];

                    try
                    {
                        ItemRevision ir = SOAItemHelper.getExistingItemRev(elem);
                        // A revision already seen, as when two elements share one revision, is
                        // skipped so each parent appears once in the parallel lists.
                        if ( (ir!= null ) && !ParentList.contains(ir))
                        {
                            ParentList.add(ir);
                            // The existing BOM view revision for the chosen view decides between
                            // updating a structure and creating a new one.
                            PSBOMViewRevision bvr = getBOMViewRevision(ir, view);
                            if (bvr != null)
                            {
                                ParentList2.add(ir);
                                // The view is mapped by revision so createBOMWindows opens the
                                // right view, and every parent in ParentList2 is read with the
                                // same rule.
                                itemRevBomView.put(ir, getBOMView(bvr));
                                revRuleList.add(rule);

                                // During save and save everything operations,
                                // precise BOM should be preserved unless user updates it explicitly from BOM Manager.
                                // Precise attribute of bom does not changes when any child added or removed from BOM during check-in.
                                if (isPreciseBOMPreserve && !( (CheckInElement)elem).getSaveAsInfo().getActionState().isSaveAsState())
                                {
                                    // The precise flag then comes from the existing view revision
                                    // instead of the collection default, except for elements in a
                                    // save-as state. The cast requires elem to be a
                                    // CheckInElement.
                                    isPrecise = isPrecise(bvr);
                                 }
                            }
                            if (bvr == null)
                            {

                                // isNewParent makes the child loop below skip children that are
                                // unknown or rejected by canAddToBOM. For existing parents an
                                // unknown child is still recorded, with null revision and item.
                                LogHolder.debug("Allowing the save to " +
                                    "continue to a new Item");

                                // New bom view to be created
                                isNewParent = true;
                            }

                            ServiceManager ssm = ServiceManagerHolder.get();

                            // Parent properties are the CAD units, used for the transform factor,
                            // and the precise flag; createRelativeBOMStructure reads both back by
                            // these keys.
                            HashMap parentHashMapProp = new HashMap();


                            CADUnits units = elem.getCADUnits();
                            parentHashMapProp.put("units", units);
                            Boolean precise = (isPrecise) ? Boolean.TRUE : Boolean.FALSE;
                            parentHashMapProp.put("precise", precise);
                            parentHashMapPropList.add(parentHashMapProp);

                            // Each relation that is not skipped adds one entry, in relation order,
                            // to every child list below.
                            CADRelation[] cadrels = elem.getRelations();

                            ArrayList ChildList = new ArrayList();
                            ArrayList childItemList = new ArrayList();
                            ArrayList featureIDList = new ArrayList();
                            ArrayList pdmOccIdentifierList = new ArrayList();
                            ArrayList localchildHashMapPropList = new ArrayList();
                            for (int inx = 0; inx < cadrels.length; inx++)
                            {
                                String noteType[] = new String[1];
                                String noteText[] = new String[1];
                                Double transform[] = new Double[1];

                                //need to get information about item and rev
                                CADRelation cRel = cadrels[inx];
                                CADIdentifier cadID = cRel.getChild();

                                Item childItem = null;
                                ItemRevision childItemRev = null;

                                // getAny can find the child even outside the current operand set;
                                // null means the child is not in the collection at all.
                                OperationElement cElem = c.getAny(cadID);
                                if (isNewParent)
                                {
                                    // if the child is unknown or cannot be added to the new parent, skip child processing
                                    if ((cElem == null) || !m.canAddToBOM( view, elem, cRel, cElem, true))
                                        {continue;}
                                }
                                boolean itemCheck = false;
                                if (cElem != null)
                                {

                                    // skip child processing if corresponding child item
                                    // already exists on parent bomview
                                    //
                                    if (!m.canAddToBOM( view, elem, cRel, cElem, true))
                                    {
                                        childItem =
                                            SOAItemHelper.getExistingItem(cElem);

                                        ItemRevision childRev =
                                            SOAItemHelper.getExistingItemRev(cElem);

                                        Dataset childDS =
                                            SOADatasetHelper.getExistingDataset(cElem);

                                        itemCheck = true;

                                        // The skip happens only when item, revision and dataset
                                        // all exist. If any is missing the child falls through and
                                        // is recorded, and itemCheck avoids fetching the item a
                                        // second time.
                                        if ((childItem != null) &&
                                            (childRev != null) &&
                                            (childDS != null))
                                        {
                                            continue;
                                        }

                                    }

                                }
                                if (cElem != null)
                                {
                                    if (!itemCheck)
                                    {
                                    childItem = SOAItemHelper.getExistingItem(cElem);
                                    }

                                    childItemRev = SOAItemHelper.getExistingItemRev(cElem);

                                }

                                // Parent and child CAD types select the note and property
                                // mappings; childID stays null when the child element is unknown.
                                CADType parentID = elem.getCADIdentifier().getCADType();

                                CADType childID = null;

                                if (cElem != null)
                                {
                                    childID = cElem.getCADIdentifier().getCADType();
                                }

                                // The CAD matrix is scaled by the units-per-reference-unit factor
                                // of the parent's units; with no units the scale stays 1.0.
                                // wrapMatrix produces the boxed array that hasSameMatrix compares
                                // later.
                                TransformationMatrix matrix = cRel.getMatrix();
                                double scale = 1.0D;

                                if (units != null)
                                {
                                    scale = units.getUnitsPerReferenceUnit();
                                }

                                transform = TransformationMatrix.wrapMatrix(matrix,scale);

                                // Starts empty so that a missing occurrence identifier gives an
                                // empty string rather than null.
                                String occIDObjStr = "";

                                CADOccIdentifier occID =
                                ssm.getCADOccIdentifier(elem, cRel);

                                if (occID != null)
                                {
                                    occIDObjStr = occID.toString();
                                }
                                // Get the occurrence string map if it exists.
                                HashMap notesMap = new HashMap();
                                // Note definitions depend on both the parent and child CAD types.
                                IManBOMNoteInfo notes[] = SOAServiceManagerHolder.get().getSOATypeMap().getNoteInfo(parentID,childID);

                                // Format the configured notes.
                                //

                                if (notes != null && notes.length > 0)
                                {
                                    for (int j = 0; j < notes.length; j++)
                                    {
                                        String ntype = notes[j].getNoteType();
                                        String format = notes[j].getNoteFormat();
                                        String ntext =
                                  m.replaceNoteFormat(format, elem, cRel, cElem);

                                        // An SWInstanceID note replaces the occurrence string with
                                        // its formatted text, so that text is what later matching
                                        // and cadOccId use.
                                        if (ntype.equalsIgnoreCase("SWInstanceID"))
                                        {

                                            occIDObjStr = ntext;
                                        }
                                        // The feature ID note type is left out here because it is
                                        // always added after the loop from the fixed format, which
                                        // takes precedence over a configured one.
                                        if (!ntype.equalsIgnoreCase(featureID))
                                        {
                                            notesMap.put(ntype, ntext);
                                        }

                                    }
                                }
                                // Populate feature id note information.
                                String idNoteText = m.replaceNoteFormat(featureIDformat ,elem, cRel, cElem);
                                // Map keys are unique, so a note type configured twice keeps the
                                // last text. noteType and noteText are filled in one pass over the
                                // key set, which keeps the two arrays aligned by index.
                                notesMap.put(featureID, idNoteText);
                                int numofNotes = notesMap.size();
                                noteType = new String[numofNotes];
                                noteText = new String[numofNotes];
                                int cnt = 0;
                                for (Iterator iternotes = notesMap.keySet().iterator(); iternotes.hasNext();)
                                {
                                      noteType[cnt] = (String) iternotes.next();
                                      noteText[cnt] = (String) notesMap.get(noteType[cnt]);
                                      cnt++;
                                }

                                HashMap childHashMapProp = new HashMap();
                                HashMap bomProps = new HashMap();

                                /**
                                 * Populate isOccSuppressed here, but set it on the map only if it is true;
                                 * if it is false just ignore it.
                                 */
                                String isOccSuppressed =  cRel.isSuppressed() ? "true": "false";



                                // The child property map is the per-relation payload read by
                                // createRelativeBOMStructure; keys set here are overwritten when
                                // an existing BOM line is matched later.
                                childHashMapProp.put("noteText", noteText);
                                childHashMapProp.put("noteType", noteType);
                                childHashMapProp.put("transform", transform);
                                childHashMapProp.put("occIDObjStr", occIDObjStr);
                                childHashMapProp.put("bomProps", bomProps);
                                // The suppressed flag is only stored when the configuration
                                // enables it and the relation is suppressed; an unsuppressed
                                // relation adds no key.
                                if (scfg.getImanBomSetsuppressed() && isOccSuppressed.equalsIgnoreCase("true"))
                                {
                                    childHashMapProp.put("bl_is_occ_suppressed", isOccSuppressed);
                                }

                                  // Set exclude flag on bomline
                                if (scfg.getImanBOMAddExcluded())
                                {
                                    // "True" only for a relation excluded from the BOM whose child
                                    // type is native CAD; both strings are sent to the server as
                                    // they are.
                                    String isExcludedFromBom =  cRel.isExcludeFromBOM() && cRel.getChild().getCADType().isNativeCAD() ? "True": "False";
                                    childHashMapProp.put("SW2BOMExclude", isExcludedFromBom);
                                }

                                // Populate the bom properties

                                String cadpdmProps[] = SOAServiceManagerHolder.get()
                                .getSOATypeMap().getCADPDMPropNames(parentID,childID,"cadtopdm", "CADPDM");
                                // Both name arrays come from the same mapping with the same type
                                // pair, so index i of the PDM names pairs with index i of the CAD
                                // names and of the values from getCADPropValues.
                                String cadPropNames[] = SOAServiceManagerHolder.get()
                                .getSOATypeMap().getCADPDMPropNames(parentID,childID,"cadtopdm", "CAD");
                                String cadPropValues[] = m.getCADPropValues(cadPropNames,elem,cRel,cElem);

                                //Double check that the PDM property is configured and CAD property value is not empty and add to the list.
                                for (int idx = 0; idx< cadpdmProps.length; idx++)
                                {
                                    // A null PDM name or an empty CAD value leaves that property
                                    // out. createRelativeBOMStructure later splits these keys on
                                    // "::" to get the attribute name.
                                    if (cadpdmProps[idx] != null && !cadPropValues[idx].equals(""))
                                    {
                                        bomProps.put(cadpdmProps[idx],cadPropValues[idx]);
                                    }
                                }
                                localchildHashMapPropList.add(childHashMapProp);
                                ChildList.add(childItemRev);
                                childItemList.add(childItem);
                                featureIDList.add(occIDObjStr);
                                // pdmOccIdentifierList gets one entry per recorded child: the PDM
                                // occurrence ID when the registry's occurrence map knows this CAD
                                // occurrence, otherwise an empty string that never matches in the
                                // second matching pass.
                                if (cElem == null)
                                {
                                    pdmOccIdentifierList.add("");
                                }
                                else
                                {
                                    Registry r = sm.getRegistry();
                                    MutableOccMap occs = r.getOccMap(elem, cElem);
                                    if (occs != null)
                                    {
                                        // The CAD occurrence identifier is rebuilt from
                                        // occIDObjStr, which may have been replaced by an
                                        // SWInstanceID note above.
                                        CADOccIdentifier cadOccId = sm.generateCADOccIdentifier(elem, cRel, occIDObjStr);
                                        PDMOccIdentifier pdmOccId = occs.pdmOcc(cadOccId);
                                        if (pdmOccId != null)
                                        {
                                            pdmOccIdentifierList.add(sm.getPDMOccIdentifier(pdmOccId));
                                            RegistryRelation rr = r.getRegistryRelation(elem, cElem);
                                            // Only relations that yielded a PDM occurrence are
                                            // kept for the clean-up at the end of the method.
                                            registryRelationList.add(rr);
                                            LogHolder.debug("pdm_occ_id: ",
                                                            sm.getPDMOccIdentifier(pdmOccId));
                                        }
                                        else
                                        {
                                            pdmOccIdentifierList.add("");
                                        }
                                    }
                                    else
                                    {
                                        pdmOccIdentifierList.add("");
                                    }
                                }
                            }
                            ParentChildList.add(ChildList);
                            parentChildItemList.add(childItemList);
                            ParentChildfeatureList.add(featureIDList);
                            ParentPdmOccIdentifierList.add(pdmOccIdentifierList);
                            childHashMapPropList.add(localchildHashMapPropList);
                        }
                    }
                    catch (CADPDMException e)
                    {
                        LogHolder.log(Log.ERROR,
                            "Error while updating ", view, " BOM for ", elem, ": ", e);
                        // The element and view are wrapped into the message, and the first error
                        // becomes the holder of all later ones.
                        CADPDMException eWrapper =
                            new PDMException("Error while updating " + view +
                                " BOM for "
                                + elem, e);

                        if (pendingException == null)
                        {
                            pendingException = eWrapper;
                        }
                        else
                        {
                            pendingException.addException(eWrapper);
                        }
                    }
                }
            }
            catch (CADPDMException e)
            {
                LogHolder.log(Log.ERROR,
                    "Error while updating BOM: ", e);
                // Catches failures outside the per-revision block, such as the multiple view types
                // error.
                CADPDMException eWrapper =
                    new PDMException("Error while updating BOM: ", e);

                if (pendingException == null)
                {
                    pendingException = eWrapper;
                }
                else
                {
                    pendingException.addException(eWrapper);
                }
            }
        }

        LogHolder.log(Log.INFO, "PERF: Start of BOMDiff for Save Operation");

        ArrayList parentChildBOMLineArr = new ArrayList();
        // The arrays built from ParentList2 and revRuleList have equal length, which getBOMLines
        // requires. If no parent had a view revision, no windows are opened.
        ItemRevision[] parentIRs = new ItemRevision[ParentList2.size()];
        parentIRs = (ItemRevision[]) ParentList2.toArray(parentIRs);
        RevisionRule[] revRules = new RevisionRule[revRuleList.size()];
        revRules = (RevisionRule[]) revRuleList.toArray(revRules);

        // The result of getBOMLines is indexed like parentIRs; the comparison loop below relies on
        // that.
        if (parentIRs.length > 0)
        {
            LogHolder.log(Log.INFO, "PERF: Start of getBOMLines for Save Operation");
            parentChildBOMLineArr = getBOMLines(parentIRs, revRules, itemRevBomView);
            LogHolder.log(Log.INFO, "PERF: End of getBOMLines for Save Operation");
        }

        // Parents whose existing BOM has a line with no occurrence note and no resolvable item.
        // Such parents are dropped from the update and reported to the user.
        ArrayList noBomUpdateParentList = new ArrayList();

        //Compare BOM structures for changes on save operation.Start

        for (int inb = 0; inb < parentIRs.length; inb++)
        {
            ItemRevision parentRev = parentIRs[inb];

            // parentIRs is a subset of ParentList, so each parent's position in the parallel lists
            // must be looked up by value.
            int parentLoc = ParentList.indexOf(parentIRs[inb]);
            if (parentLoc != -1)
            {
                ArrayList ChildList = (ArrayList) ParentChildList.get(parentLoc);
                ArrayList childItemList = (ArrayList) parentChildItemList.get(parentLoc);
                // localChildList is a working copy whose matched entries are set to null, so one
                // CAD child cannot match two BOM lines. ChildList keeps the values sent to the
                // server and may grow with preserved lines.
                ArrayList localChildList = (ArrayList) ChildList.clone();
                ArrayList childFeatureList = (ArrayList) ParentChildfeatureList.get(parentLoc);
                ArrayList childPdmOccIdentifierList = (ArrayList) ParentPdmOccIdentifierList.get(parentLoc);
                ArrayList localchildHashMapPropList = (ArrayList) childHashMapPropList.get(parentLoc);
                // One flag per CAD child recorded above, marking children already paired with a
                // BOM line; lines appended to ChildList later get no flag.
                ArrayList bomlineFoundList = new ArrayList();
                for (int idx = 0; idx < childFeatureList.size(); idx++)
                {
                    bomlineFoundList.add(Boolean.FALSE);
                }

                // All child BOM lines read for this parent; the first pass below removes entries
                // from this list.
                ArrayList allChildBomlinesArr = (ArrayList) parentChildBOMLineArr.get(inb);
                ArrayList nonIntegrationBomlineList = new ArrayList();
                // Filled alongside nonIntegrationBomlineList only in swim mode; outside swim it
                // stays empty and is never read.
                ArrayList<Boolean> isNonIntegrationBlList = new ArrayList<Boolean>();

                // First pass: lines that will be kept unchanged are moved out of the list through
                // the iterator's remove, so the loop stays valid while the list shrinks.
                if (allChildBomlinesArr.size() > 0)
                {
                    for (Iterator bomlineIter = allChildBomlinesArr.iterator(); bomlineIter.hasNext();)
                    {
                        BOMLine line = (BOMLine)bomlineIter.next();
                        ItemRevision rev = null;
                        Item itm = null;
                        String featIDVal = null;
                        boolean isPreferred = false;
                        try
                        {
                            rev = (ItemRevision) line.get_bl_revision();
                            featIDVal = SOAModelManagerHelper.reflectGetProperty(line, featureID).getStringValue();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            itm = (Item) line.get_bl_item();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            String substitute = line.get_bl_substitute();
                            isPreferred = substitute.equalsIgnoreCase("Preferred");
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e);
                        }

                        // A line with no occurrence note and a revision, that is not a preferred
                        // substitute, is treated as non-integration when its revision has no CAD
                        // dataset of a BOM view type and no CAD child uses that revision.
                        if (ObjectUtil.isEmpty(featIDVal) && rev != null && !isPreferred)
                        {
                            //It is non-integration BOMLine
                            if (!isIntegrationBomline(rev) && localChildList.indexOf(rev) == -1)
                            {
                                nonIntegrationBomlineList.add(line);
                                // In swim mode each line set aside gets a flag telling the final
                                // pass whether to mark it non-integration; true here.
                                if(sm.isSwim())
                                {
                                    isNonIntegrationBlList.add(Boolean.TRUE);
                                }
                                bomlineIter.remove();
                            }
                        }
                        else
                        {
                            SOABOMMediator bm = (SOABOMMediator) sm.getMediator(SOABOMMediator.class);

                            // Legacy CAD occurrence IDs do not identify a line by themselves, so
                            // they are handled like a missing note in the swim test below.
                            boolean isLegacyCadOccId = bm.getIsLegacyCADOccID(line).isTrue();

                            //To cover cases of Integration BOMLine in which only BL_ITEM is set and for SWIM integration
                            if (sm.isSwim() && (ObjectUtil.isEmpty(featIDVal) || isLegacyCadOccId) && rev == null && itm == null)
                            {
                                // In swim mode a line with no usable note and neither revision nor
                                // item is kept as it is, flagged false so it is not marked
                                // non-integration.
                                nonIntegrationBomlineList.add(line);
                                isNonIntegrationBlList.add(Boolean.FALSE);
                                bomlineIter.remove();
                            }
                        }
                    }
                }

                // Order the remaining BOM lines once the non-integration lines are taken out above.
                allChildBomlinesArr = getOrderedBOMLineList(allChildBomlinesArr);

                // Order matters because CAD children are claimed first come first served: lines
                // with feature IDs match first, then lines sorted by matrix kind, with UG GEOMETRY
                // "NO" lines last.
                if (allChildBomlinesArr.size() > 0)
                {
                    BOMLine allChildBOMlines[] = new BOMLine[allChildBomlinesArr.size()];
                    allChildBOMlines = (BOMLine[]) allChildBomlinesArr.toArray(allChildBOMlines);

                    //Find matching CAD child among ProFeature/instanceID
                    int allChildBOMlinesLen = allChildBOMlines.length;
                    // Second pass reads each remaining line's revision, item, occurrence UID,
                    // note, variant and substitute state, suppression and matrix. A property
                    // missing from the cache is logged and left at its default.
                    for (int inc = 0; inc < allChildBOMlinesLen; inc++)
                    {
                        ItemRevision revision = null;
                        Item blItem = null;
                        String bomlineOccUid = "";
                        String featureIDVal = "";
                        boolean isVariant = false;
                        String isBomlineSuppressedStr = "false";
                        boolean isUgGeometry = true;
                        Double transform[] = null;
                        HashMap childHashMapProp = new HashMap();
                        boolean isPreferred = false;
                        try
                        {
                            revision = (ItemRevision) allChildBOMlines[inc].get_bl_revision();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            blItem = (Item) allChildBOMlines[inc].get_bl_item();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        // The occurrence UID is what the server uses to recognise an existing line
                        // when it is later sent back as the child's cadOccId.
                        bomlineOccUid = getPDMOccID(allChildBOMlines[inc]);

                        try
                        {
                            featureIDVal = SOAModelManagerHelper.reflectGetProperty(allChildBOMlines[inc], featureID).getStringValue();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            isVariant = allChildBOMlines[inc].get_bl_is_variant();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }
                        try
                        {
                            String substitute = allChildBOMlines[inc].get_bl_substitute();
                            isPreferred = substitute.equalsIgnoreCase("Preferred");
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e);
                        }

                        try
                        {
                            boolean isBomlineSuppressed = allChildBOMlines[inc].get_bl_is_occ_suppressed();
                            isBomlineSuppressedStr = Boolean.valueOf(isBomlineSuppressed).toString();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        try
                        {
                            // The matrix string is split on single spaces into doubles; for
                            // example "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1" gives 16 values.
                            String matrix = SOAModelManagerHelper.reflectGetProperty(allChildBOMlines[inc], "bl_plmxml_occ_xform").getStringValue();
                            if (matrix != null && !matrix.equalsIgnoreCase(""))
                            {
                                LogHolder.log(Log.DEVELOPER_DEBUG, "Transformation Matrix String for BOMLine with occurrence UID " + bomlineOccUid + " : " + matrix);
                                String[] matrixSplit = matrix.split(" ");
                                int matrixLength = matrixSplit.length;
                                transform = new Double[matrixLength];
                                for (int ind = 0; ind < matrixLength; ind++)
                                {
                                    double d = Double.valueOf((matrixSplit[ind]).trim()).doubleValue();
                                    transform[ind] = new Double(d);
                                }
                            }
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }

                        isUgGeometry = isUGGeometry(allChildBOMlines[inc]);

                        boolean isAdded = false;
                        int index = -1;
                        // Match 1: the line's feature ID note equals a CAD child's occurrence
                        // string, ignoring case. For a line in the new occurrence ID format that
                        // is enough; for a legacy one the revision or item must also agree,
                        // otherwise the search goes on to the next child with the same ID.
                        for (int inp = 0; inp < childFeatureList.size(); inp++)
                        {
                            String childFeatureID = (String) childFeatureList.get(inp);
                            if (featureIDVal.equalsIgnoreCase(childFeatureID))
                            {
                                SOABOMMediator bm = (SOABOMMediator) sm.getMediator(SOABOMMediator.class);
                                //Cad occrence id is loaded with new format, no need to check item and revision
                                if (bm.getIsLegacyCADOccID(allChildBOMlines[inc]).isFalse())
                                {
                                    index = inp;
                                    bomlineFoundList.set(inp, Boolean.TRUE);
                                    LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by feature ID match.");
                                    break;
                                }

                                // Legacy matching needs both sides to have a revision or both to
                                // have an item; then either the revisions are the same object or
                                // isItemMatched agrees.
                                ItemRevision childRevision = (ItemRevision) ChildList.get(inp);
                                Item childItem = (Item) childItemList.get(inp);

                                //Cad occrence id is loaded with old format(for legacy load), check item and revision
                                if (((childRevision != null && revision != null) || (childItem != null && blItem != null))
                                        && (childRevision == revision || isItemMatched(blItem, childItem)))
                                {
                                    index = inp;
                                    bomlineFoundList.set(inp, Boolean.TRUE);
                                    LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by instance ID and revision match.");
                                    break;
                                }
                            }
                        }
                        // Match 2: the line's occurrence UID equals the PDM occurrence ID the
                        // registry gave a CAD child; empty IDs never match.
                        if (index == -1)
                        {
                            for (int inp = 0; inp < childFeatureList.size(); inp++)
                            {
                                String childPdmOccId = (String) childPdmOccIdentifierList.get(inp);
                                if (childPdmOccId.length() > 0 && bomlineOccUid.equalsIgnoreCase(childPdmOccId))
                                {
                                    index = inp;
                                    bomlineFoundList.set(inp, Boolean.TRUE);
                                    LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by BOMLine Occurrence ID match.");
                                    break;
                                }
                            }
                        }

                        // matching occurrence note for swim uses transformation matrix and item/revision info,
                        // also for preferred substitute
                        if (index == -1
                        && (featureIDVal.isEmpty() || sm.isSwim() || isPreferred))
                        {
                            // Match 3, tried only for lines without a note, in swim mode or for
                            // preferred substitutes: an unclaimed CAD child with the same matrix,
                            // compared at float precision, and the same revision or item.
                            for (int inp = 0; inp < childFeatureList.size(); inp++)
                            {
                                Boolean matchFound = (Boolean) bomlineFoundList.get(inp);
                                if (!matchFound)
                                {
                                    HashMap childHashMapPropTemp = (HashMap) localchildHashMapPropList.get(inp);
                                    Double transMatrix[] = (Double[])childHashMapPropTemp.get("transform");
                                    if (transMatrix != null && transform != null)
                                    {
                                        boolean isMatrixSame = hasSameMatrix(transMatrix, transform);
                                        if (isMatrixSame)
                                        {

                                            ItemRevision childRev = (ItemRevision)ChildList.get(inp);
                                            Item childItem = (Item)childItemList.get(inp);

                                            // A line with a revision qualifies only if it has a
                                            // note or its revision is an integration revision.
                                            if ((revision == childRev || isItemMatched(blItem, childItem))
                                                    && (revision == null || !ObjectUtil.isEmpty(featureIDVal) || isIntegrationBomline(revision)))
                                            {
                                                index  = inp;
                                                bomlineFoundList.set(inp, Boolean.TRUE);
                                                if (isPreferred)
                                                {
                                                    LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by X-form matrix match. It is identified as preferred substitute");
                                                }
                                                else
                                                {
                                                    LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved by X-form matrix and Item/Revision match.");
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // check if integration bomline has no note and does not exist as non-integration.
                        if (index == -1 && ObjectUtil.isEmpty(featureIDVal))
                        {
                            // An unmatched line without a note needs a revision that resolves to
                            // an existing item to be handled further.
                            Item item = null;
                            if (revision != null)
                            {
                                item = SOAItemHelper.getExistingItem(revision);
                            }

                            // Otherwise the whole parent is blocked: it is recorded once in
                            // noBomUpdateParentList and this line gets no further processing.
                            if (revision == null || item == null)
                            {
                                if (!noBomUpdateParentList.contains(parentRev))
                                {
                                    noBomUpdateParentList.add(parentRev);
                                }
                                continue;
                            }
                        }

                        if (index != -1)
                        {
                            // Need to  set occurrence string of parent on child (integration)
                            // for preserving occurrence ID on child integration line
                            childHashMapProp = (HashMap) localchildHashMapPropList.get(index);
                            // A match makes the CAD child reuse the existing line's occurrence
                            // UID, so the server updates that line instead of creating another.
                            childHashMapProp.put("occIDObjStr", bomlineOccUid);

                            // The line's matrix is used only when the CAD side produced none.
                            Object cadMatrix = childHashMapProp.get("transform");
                            if (cadMatrix == null)
                            {
                                childHashMapProp.put("transform", transform);
                            }
                            // Suppression is then reconciled between the BOM and CAD states,
                            // deciding whether bl_is_occ_suppressed is sent.
                            updateBlIsOccSuppressed(childHashMapProp, isBomlineSuppressedStr, bomlineOccUid, revision);
                            // When the line has no readable revision, the CAD child's recorded
                            // revision is replaced by null.
                            preserveRevisionForAccessRestrictedBomline(ChildList,revision,index);
                            isAdded = true;
                        }
                        else if (ObjectUtil.isEmpty(featureIDVal) && revision != null)
                        {
                            // An unmatched line without a note but with a revision is handled by
                            // whether its revision is an integration revision.
                            try
                            {
                                if (!isIntegrationBomline(revision))
                                {
                                    int localChildListIndex = localChildList.indexOf(revision);
                                    // The index used comes from getRevisionOrItemMatchIndex, which
                                    // only considers CAD children not yet claimed.
                                    localChildListIndex = getRevisionOrItemMatchIndex(revision, blItem, localChildList, childItemList, bomlineFoundList);
                                    if (localChildListIndex == -1)
                                    {
                                        // No CAD child uses this revision: the line is appended
                                        // with an empty property map that updateBomPropertiesMap
                                        // fills and marks non-integration.
                                        ChildList.add(revision);
                                        localchildHashMapPropList.add(childHashMapProp);
                                        isAdded = true;
                                        LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved as non-integration BOMLine.");
                                    }
                                    else
                                    {
                                        // A CAD child with the same revision or item claims this
                                        // line: the child is marked found and its own property map
                                        // receives the line's occurrence UID and matrix.
                                        localChildList.set(localChildListIndex , null);
                                        bomlineFoundList.set(localChildListIndex , true);
                                        childHashMapProp = (HashMap) localchildHashMapPropList.get(localChildListIndex);
                                        isAdded = true;
                                        LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved as DIC component.");
                                    }
                                    updateBomPropertiesMap(childHashMapProp, bomlineOccUid, transform, true);
                                }
                                else
                                {
                                    // Consider UG BOMLines (having empty feature id and revison is an integration BOM) w/o variant
                                    if (!isVariant && isUgGeometry)
                                    {
                                        // Integration line without a note: only non-variant lines
                                        // with UG geometry are paired with a CAD child, keeping
                                        // the CAD matrix when there is one. An unpaired
                                        // non-variant line is not carried into the new structure.
                                        int localChildListIndex = localChildList.indexOf(revision);
                                        localChildListIndex = getRevisionOrItemMatchIndex(revision, blItem, localChildList, childItemList, bomlineFoundList);
                                        if (localChildListIndex != -1)
                                        {
                                            localChildList.set(localChildListIndex , null);
                                            bomlineFoundList.set(localChildListIndex , true);
                                            childHashMapProp = (HashMap) localchildHashMapPropList.get(localChildListIndex);
                                            Double cadMatrix[] = (Double[])childHashMapProp.get("transform");
                                            if (cadMatrix != null)
                                            {
                                                transform = cadMatrix;
                                            }
                                            updateBomPropertiesMap(childHashMapProp, bomlineOccUid, transform, false);
                                            updateBlIsOccSuppressed(childHashMapProp, isBomlineSuppressedStr, bomlineOccUid, revision);
                                            isAdded = true;
                                            LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved.");
                                        }
                                    }
                                    if (isVariant)
                                    {
                                        // Variant lines are always kept: appended when no CAD
                                        // child matches, otherwise merged into the matching
                                        // child's map, and marked non-integration in both cases.
                                        int localChildListIndex = localChildList.indexOf(revision);
                                        localChildListIndex = getRevisionOrItemMatchIndex(revision, blItem, localChildList, childItemList, bomlineFoundList);
                                        if (localChildListIndex == -1)
                                        {
                                            ChildList.add(revision);
                                            localchildHashMapPropList.add(childHashMapProp);
                                            isAdded = true;
                                        }
                                        else
                                        {
                                            localChildList.set(localChildListIndex , null);
                                            bomlineFoundList.set(localChildListIndex , true);
                                            childHashMapProp = (HashMap) localchildHashMapPropList.get(localChildListIndex);
                                            isAdded = true;
                                            Double cadMatrix[] = (Double[])childHashMapProp.get("transform");
                                            if (cadMatrix != null)
                                            {
                                                transform = cadMatrix;
                                            }
                                        }
                                        updateBomPropertiesMap(childHashMapProp, bomlineOccUid, transform, true);
                                        LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having Occurrence UID:"+bomlineOccUid+" is preserved as it is a variant.");
                                    }
                                }
                            }
                            catch (CADPDMException e)
                            {
                                LogHolder.debug(e.getLocalizedMessage());
                            }
                        }

                        // A line with UG GEOMETRY "NO" that nothing above kept is appended as a
                        // non-integration line, so such lines survive the save.
                        if(isUgGeometry == false && !isAdded)
                        {
                            LogHolder.debug("BOMLine Matching for save: BOMLine having Occurrence ID: "+bomlineOccUid
                                    + " is preserved as it's property UG GEOMETRY is set to "+ isUgGeometry);
                            ChildList.add(revision);
                            localchildHashMapPropList.add(childHashMapProp);
                            updateBomPropertiesMap(childHashMapProp, bomlineOccUid, transform, true);
                        }
                    }
                }

                // Preserve nonIntegrationBomlineList
                if (nonIntegrationBomlineList.size() > 0)
                {
                    // Lines set aside in the first pass are appended with their UID and matrix. In
                    // swim mode the stored flag decides whether they are marked non-integration;
                    // elsewhere they always are.
                    for (int i = 0; i < nonIntegrationBomlineList.size(); i++)
                    {
                        BOMLine line = (BOMLine) nonIntegrationBomlineList.get(i);
                        ItemRevision rev = null;
                        String bomOccUid = null;
                        Double xForm[] = null;
                        boolean isNonIntg = true;

                        if (sm.isSwim())
                        {
                            // The flag list is read by the same index i, which holds because both
                            // lists grew together in swim mode.
                            isNonIntg = isNonIntegrationBlList.get(i).booleanValue();
                        }

                        try
                        {
                            rev = (ItemRevision) line.get_bl_revision();
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e);
                        }

                        bomOccUid = getPDMOccID(line);

                        try
                        {
                            String matrix = SOAModelManagerHelper.reflectGetProperty(line, "bl_plmxml_occ_xform").getStringValue();
                            if (matrix != null && !matrix.equalsIgnoreCase(""))
                            {
                                String[] matrixSplit = matrix.split(" ");
                                int matrixLength = matrixSplit.length;
                                xForm = new Double[matrixLength];
                                for (int ind = 0; ind < matrixLength; ind++)
                                {
                                    double d = Double.valueOf((matrixSplit[ind]).trim()).doubleValue();
                                    xForm[ind] = new Double(d);
                                }
                            }
                        }
                        catch (NotLoadedException e)
                        {
                            LogHolder.debug(e.getLocalizedMessage());
                        }
                        // rev may be null here; null children are filtered out later unless their
                        // occurrence string has exactly 14 characters.
                        ChildList.add(rev);
                        HashMap childHashMapProp = new HashMap();
                        localchildHashMapPropList.add(childHashMapProp);
                        updateBomPropertiesMap(childHashMapProp, bomOccUid, xForm, isNonIntg);
                        LogHolder.log(Log.DEVELOPER_DEBUG, "BOMLine Matching for save: BOMLine having occurrence ID: "+bomOccUid+" is preserved as non-integration BOMLine.");
                    }
                }
            }
        }
        //End

        LogHolder.log(Log.INFO, "PERF: End of BOMDiff for Save Operation");

        // Parents are removed from these copies, keeping ParentList intact for the index lookups
        // done above.
        BUArrayList ParentListClone = (BUArrayList) ParentList.clone();
        BUArrayList ParentChildListCone = (BUArrayList) ParentChildList.clone();
        BUArrayList parentHashMapPropListClone = (BUArrayList) parentHashMapPropList.clone();
        BUArrayList childHashMapPropListClone = (BUArrayList) childHashMapPropList.clone();

        int noBomUpdateParentsSize = noBomUpdateParentList.size();

        // Blocked parents turn into one PDMException listing their item IDs, one per line. It
        // replaces any exception gathered earlier, and the other parents are still written before
        // it is thrown.
        if (noBomUpdateParentsSize > 0)
        {
            StringBuffer details = new StringBuffer();
            for (int inb = 0; inb < noBomUpdateParentsSize; inb++)
            {
                ItemRevision parentRev = (ItemRevision) noBomUpdateParentList.get(inb);
                int parentLoc = ParentListClone.indexOf(parentRev);
                if (parentLoc != -1)
                {
                    ParentListClone.remove(parentLoc);
                    ParentChildListCone.remove(parentLoc);
                    parentHashMapPropListClone.remove(parentLoc);
                    childHashMapPropListClone.remove(parentLoc);
                    String parentID = "";
                    try
                    {
                        SOAModelManagerHelper.assertPropertyLoaded(parentRev, "item_id");
                        parentID = parentRev.get_item_id();
                    }
                    catch (NotLoadedException e)
                    {
                        LogHolder.debug(e.getLocalizedMessage());
                    }
                    details.append(parentID);
                    details.append("\n");
                }
            }
            ResourceBundle rb = sm.getResourceBundle();
            // The item ID list fills the placeholder of the detail text from the resource bundle.
            String detailMsg = StringUtil.replace(rb.getString("com.solneno.cadpdm.soa.SOABOMHelper.msgBomMetadataIncompleteDtl"), new String[] { details.toString() });

            pendingException = new PDMException(
                rb.getString("com.solneno.cadpdm.soa.SOABOMHelper.msgBomMetadataIncomplete"),
                detailMsg);
        }

        // Nothing is sent when every parent was blocked or none was collected.
        if (ParentListClone.size() > 0)
        {
            // drop null children unless their occurrence string has 14 characters
            int ParentChildListConeLen = ParentChildListCone.size();
            for (int inx = 0; inx < ParentChildListConeLen; inx++)
            {
                ArrayList children = (ArrayList) ParentChildListCone.get(inx);
                ArrayList localchildHashMapPropList = (ArrayList) childHashMapPropListClone.get(inx);
                ArrayList indexArr = new ArrayList();
                int childrenLen = children.size();
                for (int iny = 0; iny < childrenLen; iny++)
                {
                    // Indexes of null children are collected first and removed in a later pass
                    // that rebuilds both lists, keeping children and their property maps aligned.
                    if (children.get(iny) == null)
                    {
                        indexArr.add(new Integer(iny));
                    }
                }
                ArrayList newIndexArr = new ArrayList();
                int indexArrLen = indexArr.size();
                for (int inz = 0; inz < indexArrLen; inz++)
                {
                    int index = ((Integer) indexArr.get(inz)).intValue();
                    if (index != -1)
                    {
                        HashMap childHashMap = (HashMap) localchildHashMapPropList.get(index);
                        String childOccIDObjStr = (String) childHashMap.get("occIDObjStr");
                        if (childOccIDObjStr == null || childOccIDObjStr.length() != 14)
                        {
                            newIndexArr.add(new Integer(index));
                        }
                    }
                }

                int newIndexArrLen = newIndexArr.size();
                if (newIndexArrLen > 0)
                {
                    ArrayList clonedChildren  = new ArrayList();
                    ArrayList clonedlocalchildHashMapPropList = new ArrayList();
                    for (int ini = 0; ini < children.size(); ini++)
                    {
                        Integer childIndex = new Integer(ini);
                        if (newIndexArr.indexOf(childIndex) == -1)
                        {
                            clonedChildren.add(children.get(ini));
                            clonedlocalchildHashMapPropList.add(localchildHashMapPropList.get(ini));
                        }
                    }
                    // The lists are cleared and refilled in place because these are the same list
                    // objects handed on to createRelativeBOMStructure.
                    children.clear();
                    localchildHashMapPropList.clear();
                    children.addAll(clonedChildren);
                    localchildHashMapPropList.addAll(clonedlocalchildHashMapPropList);
                    clonedChildren.clear();
                    clonedlocalchildHashMapPropList.clear();
                }
            }

            // create the relative BOM structure
            //
            createRelativeBOMStructure(ParentListClone, ParentChildListCone,
                                                        parentHashMapPropListClone, childHashMapPropListClone,
                                                        view);

            LogHolder.exiting("SOABOMHelper.processBOMOnSave");
        }
        else
        {
            LogHolder.exiting("SOABOMHelper.processBOMOnSave with no structural changes");
        }

        ParentListClone.clear();
        ParentChildListCone.clear();
        parentHashMapPropListClone.clear();
        childHashMapPropListClone.clear();

        // Thrown after the structure write, so collected parents are saved even when others
        // failed; in that case the registry relations below are not reset.
        if (pendingException != null)
        {
            throw pendingException;
        }

        // Reached only without errors; the occurrence maps consulted above are released from their
        // registry relations.
        for (int ii = 0; ii < registryRelationList.size(); ii++)
        {
            RegistryRelation rr = (RegistryRelation)registryRelationList.get(ii);
            rr.setOccMap(null);
        }

        LogHolder.log(Log.INFO, "PERF: SOA Call ends - processBOMOnSave");
    }

	/**
	 * Opens one BOM window on an item's view with the given revision rule. Service errors are only
	 * logged, and the window, which may be null, is returned; the caller must close it.
	 */
	private static BOMWindow createBOMWindow(Item it, RevisionRule rule, PSBOMView view) 
	{
	    LogHolder.log(Log.INFO, "PERF: SOA Call starts - createBOMWindow");
	    
		BOMWindow        bmWindow = null;
		SOAServiceManager ssm     = SOAServiceManagerHolder.get();

		StructureManagementService sms = ssm.getStructureManagementService();

		CreateBOMWindowsInfo[]       windows     = new CreateBOMWindowsInfo[1];
		windows[0]                               = new CreateBOMWindowsInfo();
		windows[0].item                          = it;
		windows[0].bomView                       = view;

		RevisionRuleConfigInfo configInfo = new RevisionRuleConfigInfo();
		configInfo.revRule                = rule;
		configInfo.props                  = new RevisionRuleEntryProps();
		// Rule entry props are fixed to today=false and unitNo=-1 for every window this class
		// opens with a rule.
		configInfo.props.today            = false;
		configInfo.props.unitNo           = -1;

		windows[0].revRuleConfigInfo      = configInfo;
		CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
		if (windowsResp != null) {
			CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
			bmWindow = windowsOutput[0].bomWindow;

			ServiceData sd = windowsResp.serviceData;
			try {
			    SOAExceptionHelper.handleServiceError(sd);
			} catch (SOAException e ) {
			    LogHolder.debug(e.getMessage());
			}
		}//endif valid windowResp

	    LogHolder.log(Log.INFO, "PERF: SOA Call ends - createBOMWindow");
	    
		return bmWindow;
	}

  /**
   * Opens a window on a specific revision with no revision rule, used for precise BOMs where the
   * stored revisions are the configuration. The caller closes it.
   */
  private static BOMWindow createBOMWindow(ItemRevision ir, PSBOMView view ) 
  {
    LogHolder.log(Log.INFO, "PERF: SOA Call starts - createBOMWindow");
    
    BOMWindow        bmWindow = null;
    SOAServiceManager ssm     = SOAServiceManagerHolder.get();
    StructureManagementService sms = ssm.getStructureManagementService();

    CreateBOMWindowsInfo[]       windows     = new CreateBOMWindowsInfo[1];
    windows[0]                               = new CreateBOMWindowsInfo();
    windows[0].itemRev                       = ir;
    windows[0].bomView                       = view;

    CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
    if (windowsResp != null) {
      CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
      bmWindow = windowsOutput[0].bomWindow;

      ServiceData sd = windowsResp.serviceData;
      try {
          SOAExceptionHelper.handleServiceError(sd);
      } catch (SOAException e ) {
          LogHolder.debug(e.getMessage());
      }
    }//endif valid windowResp

    LogHolder.log(Log.INFO, "PERF: SOA Call ends - createBOMWindow");
    
    return bmWindow;
  }

  /**
   * 
   * @param it   - list of items
   * @param rule - list of  associated rules
   * @return     - a list of BOMWindows; one of each item/rule
   */
	private static BOMWindow[] createBOMWindows(Item[] it, RevisionRule[] rule, Map itemBomView) 
	{
	    LogHolder.log(Log.INFO, "PERF: SOA Call starts - createBOMWindows");
	    
		SOAServiceManager ssm     = SOAServiceManagerHolder.get();
		StructureManagementService sms = ssm.getStructureManagementService();

		int itSize   = 0;
		int ruleSize = 0;

		// A null array counts as length 0. Unequal lengths return null instead of opening any
		// window.
		if (it != null && rule != null) {
			itSize   = it.length;
			ruleSize = rule.length;
		}

		if (itSize != ruleSize) {
			return null;
		}

		CreateBOMWindowsInfo[]       windows     = new CreateBOMWindowsInfo[itSize];
		RevisionRuleConfigInfo       configInfo[]= new RevisionRuleConfigInfo[itSize];

		for (int inx=0; inx<itSize; inx++) {
			windows[inx]                         = new CreateBOMWindowsInfo();
			windows[inx].item                    = it[inx];
			
			// A missing map entry leaves bomView unset in the request for that item.
			PSBOMView view = (PSBOMView)itemBomView.get(it[inx]);
			if(view!=null) { windows[inx].bomView = view; }

			configInfo[inx]                      = new RevisionRuleConfigInfo();
			configInfo[inx].revRule              = rule[inx];
			configInfo[inx].props                = new RevisionRuleEntryProps();
			configInfo[inx].props.today          = false;
			configInfo[inx].props.unitNo         = -1;

			windows[inx].revRuleConfigInfo       = configInfo[inx];
		}
		CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
		// One window slot per item in input order; slots stay null when the server returns fewer
		// outputs.
		BOMWindow[] bmWindow = new BOMWindow[itSize];
		if (windowsResp != null) {
			CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
			if (windowsOutput != null) {
				for (int inx=0; inx<windowsOutput.length; inx++) {
					bmWindow[inx] = windowsOutput[inx].bomWindow;
				}
			}

			ServiceData sd = windowsResp.serviceData;
			try {
			    SOAExceptionHelper.handleServiceError(sd);
			} catch (SOAException e ) {
			    LogHolder.debug(e.getMessage());
			}
		}//endif valid windowResp

	    LogHolder.log(Log.INFO, "PERF: SOA Call ends - createBOMWindows");
	    
		return bmWindow;
	}

  /**
   * Revision-based twin of the item overload, with the same length check, rule props and null
   * handling.
   */
  private static BOMWindow[] createBOMWindows(ItemRevision[] ir, RevisionRule[] rule, Map itemRevBomView) 
  {
    LogHolder.log(Log.INFO, "PERF: SOA Call starts - createBOMWindows");
    
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    StructureManagementService sms = ssm.getStructureManagementService();
    int irSize   = 0;
    int ruleSize = 0;

    if (ir != null && rule != null) {
      irSize   = ir.length;
      ruleSize = rule.length;
    }

    if (irSize != ruleSize) {
      return null;
    }

    CreateBOMWindowsInfo[]       windows     = new CreateBOMWindowsInfo[irSize];
    RevisionRuleConfigInfo       configInfo[]= new RevisionRuleConfigInfo[irSize];

    for (int inx=0; inx<irSize; inx++) {
      windows[inx]                         = new CreateBOMWindowsInfo();
      windows[inx].itemRev                 = ir[inx];
      
      PSBOMView view = (PSBOMView)itemRevBomView.get(ir[inx]);
      if(view!=null) { windows[inx].bomView = view; }

      configInfo[inx]                      = new RevisionRuleConfigInfo();
      configInfo[inx].revRule              = rule[inx];
      configInfo[inx].props                = new RevisionRuleEntryProps();
      configInfo[inx].props.today          = false;
      configInfo[inx].props.unitNo         = -1;

      windows[inx].revRuleConfigInfo       = configInfo[inx];
    }
    CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
    BOMWindow[] bmWindow = new BOMWindow[irSize];
    if (windowsResp != null) {
      CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
      if (windowsOutput != null) {
        for (int inx=0; inx<windowsOutput.length; inx++) {
          bmWindow[inx] = windowsOutput[inx].bomWindow;
        }
      }

      ServiceData sd = windowsResp.serviceData;
      try {
          SOAExceptionHelper.handleServiceError(sd);
      } catch (SOAException e ) {
          LogHolder.debug(e.getMessage());
      }
    }//endif valid windowResp

    LogHolder.log(Log.INFO, "PERF: SOA Call ends - createBOMWindows");
    
    return bmWindow;
  }

	/**
   * 
   * @param ir             - list of item revisions
   * @param itemRevBomView - map of item revisions to their associated views
   * @return               - a list of BOMWindows; one for each ir
   */
  private static BOMWindow[] createBOMWindows(ItemRevision[] ir, Map itemRevBomView) 
  {
    LogHolder.log(Log.INFO, "PERF: SOA Call starts - createBOMWindows");

    SOAServiceManager ssm     = SOAServiceManagerHolder.get();
    StructureManagementService sms = ssm.getStructureManagementService();
    // Rule-less variant used for precise expansion; the revisions are refreshed before the windows
    // are requested.
    ssm.getSOARefreshManager().refresh(ir);
    
    int irSize   = ir.length;

    CreateBOMWindowsInfo[] windows = new CreateBOMWindowsInfo[irSize];
    
    for (int inx=0; inx<irSize; inx++) {
      windows[inx]                         = new CreateBOMWindowsInfo();
      windows[inx].itemRev                 = ir[inx];
      // Revisions without a map entry, or mapped to null, get no explicit view in the request.
      if(itemRevBomView.containsKey(ir[inx])){
	      PSBOMView view                       = (PSBOMView)itemRevBomView.get(ir[inx]);
        if(view!=null) { windows[inx].bomView = view; }
      }
    }
    CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
    BOMWindow[] bmWindow = new BOMWindow[irSize];
    if (windowsResp != null) {
      CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
      if (windowsOutput != null) {
        for (int inx=0; inx<windowsOutput.length; inx++) {
          bmWindow[inx] = windowsOutput[inx].bomWindow;
        }
      }

      ServiceData sd = windowsResp.serviceData;
      try {
          SOAExceptionHelper.handleServiceError(sd);
      } catch (SOAException e ) {
          LogHolder.debug(e.getMessage());
      }
    }//endif valid windowResp

    LogHolder.log(Log.INFO, "PERF: SOA Call ends - createBOMWindows");
    
    return bmWindow;
  }

    /**
     * Writes the relative BOM structure of every parent in one service call. The four lists must
     * be parallel, indexed by parent and then by child as processBOMOnSave builds them. Modifiable
     * view revisions are checked out before the call and checked in afterwards, including on
     * failure.
     */
    public static void createRelativeBOMStructure(BUArrayList ParentList, BUArrayList ParentChildList, BUArrayList parentHashMapPropList, BUArrayList childHashMapPropList, String viewType) throws PDMException, ReportedException
    {
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - createRelativeBOMStructure");

        SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        StructureManagementService sms = ssm.getStructureManagementService();
        int parentListSize = ParentList.size();
        com.teamcenter.services.strong.cad._2013_05.StructureManagement.CreateOrUpdateRelativeStructureInfo4[] rsiInfo = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.CreateOrUpdateRelativeStructureInfo4[parentListSize];
        com.teamcenter.services.strong.cad._2009_04.StructureManagement.CreateOrUpdateRelativeStructurePref rsiPref = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.CreateOrUpdateRelativeStructurePref();

        // The length map is loaded on the first call that finds it empty and a BOM attribute
        // mapping present; failures are only logged, and values then go untruncated.
        if (ObjectUtil.isEmpty(_pdmPropLenMap) && IManBOMViewMapReader.isBOMAttrMapingPresent())
        {
            try
            {
                initializePDMPropLengthMap();
            }
            catch (Exception e)
            {
                LogHolder.debug(e.getMessage());
            }
        }

        // Children are identified on the server by cadOccId through this attribute name.
        // processBOMOnSave sets occIDObjStr to the existing line's UID for matched lines.
        rsiPref.cadOccIdAttrName = "bl_occurrence_uid";
        rsiPref.bomViewTypeName = viewType;

        /*
         * Check out the BOM First. -- Start
         */
        PSBOMViewRevision bvr = null;
        ArrayList moArr = new ArrayList();
        int inx = 0;
        // Check-out pass: each parent's view revision is collected when it is modifiable; parents
        // without one, or with a lookup error, are left out.
        for (inx = 0; inx < parentListSize; inx++)
        {
            bvr = null;
            try
            {
                bvr = SOABOMHelper.getBOMViewRevision((ItemRevision) ParentList.get(inx), viewType);
            }
            catch (CADPDMException e)
            {
                LogHolder.debug(e.getLocalizedMessage());
            }
            try
            {
                SOAModelManagerHelper.assertPropertyLoaded(bvr, "is_modifiable");
                if (bvr != null)
                {
                    if (bvr.get_is_modifiable())
                    {
                        moArr.add(bvr);
                    }
                }
            }
            catch (NotLoadedException e)
            {
                LogHolder.debug(e.getMessage());
                // A not-loaded is_modifiable aborts the whole call before any checkout.
                throw new PDMException(e.getMessage());
            }
        }
        int moArrSize = moArr.size();
        ModelObject[] checkedOutBvrs = null;
        if (moArrSize > 0)
        {
            ModelObject[] mo = new ModelObject[moArrSize];
            mo = (ModelObject[]) moArr.toArray(mo);
            // processCheckouts skips view revisions already reserved by anyone. checkedOutBvrs
            // keeps the whole modifiable set, which the error paths pass to processCheckIn.
            processCheckouts(mo, "", "");
            checkedOutBvrs = mo;
        }
        moArr.clear();
        /*
         * Check out the BOM First. -- End
         */

        com.teamcenter.services.strong.cad._2009_04.StructureManagement.RelativeStructureParentInfo[] rspi = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.RelativeStructureParentInfo[parentListSize];
        HashMap parentHashMap = null;
        Boolean Precise = null;
        for (inx = 0; inx < parentListSize; inx++)
        {
            parentHashMap = (HashMap) parentHashMapPropList.get(inx);
            // The precise flag must be present in every parent map; processBOMOnSave always stores
            // it.
            Precise = (Boolean) parentHashMap.get("precise");

            final CADUnits units = (CADUnits) parentHashMap.get("units");
            // The factor for the parent's units is sent as legacy_transform_factor on the top
            // line's BOM view revision; for example units code 14 gives "0.0254" and null units
            // give "1.0".
            final Double transFactor = SOABOMHelper.getTransformFactor(units);

            rsiInfo[inx] = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.CreateOrUpdateRelativeStructureInfo4();
            rspi[inx] = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.RelativeStructureParentInfo();

            com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfoForObject[] parentAttrInfoForObject = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfoForObject[1];

            com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfos[] parentAttrInfos = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfos[1];

            parentAttrInfos[0] = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfos();
            parentAttrInfoForObject[0] = new com.teamcenter.services.strong.cad._2009_04.StructureManagement.AttributesInfoForObject();

            parentAttrInfos[0].name = "legacy_transform_factor";
            parentAttrInfos[0].values = new String[]
            { Double.toString(transFactor.doubleValue()) };

            parentAttrInfoForObject[0].topLineAttrThatRefersToObject = "bl_bomview_rev";
            parentAttrInfoForObject[0].attrsToSet = parentAttrInfos;

            // Each request entry names the parent revision, its precise flag and the shared view
            // type, with the complete flag set.
            rspi[inx].parent = (ItemRevision) ParentList.get(inx);
            rspi[inx].precise = Precise.booleanValue();
            rspi[inx].bomViewTypeName = viewType;
            rspi[inx].complete = true;
            rspi[inx].supportingClassAttrs = parentAttrInfoForObject;
            rsiInfo[inx].parentInfo = rspi[inx];

            // The parent map is cleared once read, so the caller's property maps are emptied by
            // this call.
            parentHashMap.clear();
            ArrayList childList = (ArrayList) ParentChildList.get(inx);
            ArrayList localchildHashMapPropList = (ArrayList) childHashMapPropList.get(inx);
            int childListSize = childList.size();
            com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelativeStructureChildInfo3[] rsci = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelativeStructureChildInfo3[childListSize];

            HashMap childHashMapProps = null;
            for (int iny = 0; iny < childListSize; iny++)
            {
                childHashMapProps = (HashMap) localchildHashMapPropList.get(iny);
                // occIDObjStr carries either the CAD occurrence string or, for lines kept from the
                // existing BOM, their occurrence UID.
                final String occIDObjStr = (String) childHashMapProps.get("occIDObjStr");

                rsci[iny] = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelativeStructureChildInfo3();
                rsci[iny].child = (ItemRevision) childList.get(iny);
                // Null occurrence strings are sent as empty.
                rsci[iny].cadOccId = occIDObjStr != null ? occIDObjStr : "";
                rsci[iny].childBomViewTypeName = viewType;

                com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelOccInfo childOccInfo = new com.teamcenter.services.strong.cad._2013_05.StructureManagement.RelOccInfo();

                boolean isNonIntegrationBOMLine = false;
                // The NONINTEGRATION marker only gates note writing: such children are sent
                // without occNotes.
                if (childHashMapProps.get("NONINTEGRATION") != null)
                {
                    isNonIntegrationBOMLine = true;
                }

                HashMap bomProps = (HashMap) childHashMapProps.get("bomProps");

                // The array size is bomProps entries plus the suppression and exclusion entries
                // when present. Slots fill in order: suppression, exclusion, then mapped
                // properties, with count tracking the next free slot.
                int attrInfoCount = bomProps == null ? 0 : bomProps.size();

                int count = 0;
                if (scfg.getImanBomSetsuppressed() && childHashMapProps.containsKey("bl_is_occ_suppressed"))
                {
                    attrInfoCount++;
                }
                if (scfg.getImanBOMAddExcluded() && childHashMapProps.containsKey("SW2BOMExclude"))
                {
                    attrInfoCount++;
                }

                StructureManagement.AttributesInfo[] childAttrInfo = new StructureManagement.AttributesInfo[attrInfoCount];

                // BOM SUPPRESS
                if (scfg.getImanBomSetsuppressed() && childHashMapProps.containsKey("bl_is_occ_suppressed"))
                {
                    // The suppression key exists only when the CAD relation was suppressed or
                    // reconciliation chose a value.
                    childAttrInfo[0] = new StructureManagement.AttributesInfo();
                    childAttrInfo[0].name = "bl_is_occ_suppressed";
                    childAttrInfo[0].value = (String) childHashMapProps.get("bl_is_occ_suppressed");

                    count++;
                }

                // EXCLUDE FROM BOM
                if (scfg.getImanBOMAddExcluded() && childHashMapProps.containsKey("SW2BOMExclude"))
                {
                    // count is 1 here when a suppression entry was written first, otherwise 0.
                    childAttrInfo[count] = new StructureManagement.AttributesInfo();
                    childAttrInfo[count].name = "SW2BOMExclude";
                    childAttrInfo[count].value = (String) childHashMapProps.get("SW2BOMExclude");

                    count++;
                }

                if (!ObjectUtil.isEmpty(bomProps))
                {
                    Iterator keyIter = bomProps.entrySet().iterator();
                    while (keyIter.hasNext())
                    {
                        Map.Entry entry = (Map.Entry) keyIter.next();
                        String propKey = (String) entry.getKey();
                        // Keys have the form cadName::pdmName; a key "X::Y" sets attribute Y and
                        // logs X as the CAD name.
                        if (propKey.indexOf("::") > -1)
                        {
                            String[] cadpdmProp = propKey.split("::");
                            String cadPropName = cadpdmProp[0];
                            String pdmPropName = cadpdmProp[1];

                            childAttrInfo[count] = new StructureManagement.AttributesInfo();
                            childAttrInfo[count].name = pdmPropName;

                            String valueStr = (String) entry.getValue();
                            // Values longer than the PDM maximum are cut; with a maximum of 32, a
                            // 40-character value keeps its first 32 characters. A maximum of 0 or
                            // less disables the cut.
                            if (_pdmPropLenMap.containsKey(pdmPropName))
                            {
                                int valueLen = valueStr.length();
                                int maxLength = ((Integer) _pdmPropLenMap.get(pdmPropName)).intValue();
                                if (maxLength > 0 && valueLen > maxLength)
                                    valueStr = valueStr.substring(0, maxLength);
                            }

                            childAttrInfo[count].value = valueStr;
                            LogHolder.debug("Setting the " + cadPropName + " value as " + childAttrInfo[count].value + " on the BOMLine " + rsci[iny].cadOccId);
                            count++;
                        }
                    }
                }

                childOccInfo.attrsToSet = childAttrInfo;
                childOccInfo.asRequired = false;

                // Notes are sent as parallel type and text arrays built together in
                // processBOMOnSave; a missing noteType sends an empty note list.
                if (!isNonIntegrationBOMLine)
                {
                    String[] noteText = (String[]) childHashMapProps.get("noteText");
                    String[] noteType = (String[]) childHashMapProps.get("noteType");

                    int notes = noteType != null ? noteType.length : 0;
                    StructureManagement.OccNote[] childOccNotesInfo = new StructureManagement.OccNote[notes];
                    for (int j = 0; j < notes; j++)
                    {
                        childOccNotesInfo[j] = new StructureManagement.OccNote();
                        childOccNotesInfo[j].noteText = noteText[j];
                        childOccNotesInfo[j].noteType = noteType[j];
                    }
                    childOccInfo.occNotes = childOccNotesInfo;
                }

                // The boxed matrix is unboxed into a primitive array; a null transform sends the
                // 4x4 identity, 16 values row by row.
                Double[] occTrans = (Double[]) childHashMapProps.get("transform");
                double[] occTransNew = null;
                if (occTrans != null)
                {
                    occTransNew = new double[occTrans.length];
                    for (int inz = 0; inz < occTrans.length; inz++)
                    {
                        occTransNew[inz] = occTrans[inz].doubleValue();
                    }
                }

                childOccInfo.occTransform = occTransNew != null ? occTransNew : new double[]
                { 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0 };

                rsci[iny].occInfo = childOccInfo;

            }
            rsiInfo[inx].childInfo = rsci;
        }

        com.teamcenter.services.strong.cad._2009_04.StructureManagement.CreateOrUpdateRelativeStructureResponse structureResp = null;
        try
        {
            // The only call in this method that writes the structure; every parent goes into one
            // request.
            structureResp = sms.createOrUpdateRelativeStructure(rsiInfo, rsiPref);
        }
        catch (ServiceException e)
        {
            LogHolder.debug(e.getMessage());
            // On failure the view revisions checked out above are checked in again before the
            // error is reported.
            processCheckIn(checkedOutBvrs);
            // A locked-BOM code becomes a user alert listing the server messages, then
            // ReportedException, so callers know the user has already been told.
            if (SOABOMHelper.hasErrorCodeInServiceException(e, SOABOMHelper.LOCK_ERROR_CODES))
            {
                MessagePrinter msgPrinter = new ListPrinter("com.solneno.cadpdm.soa.SOABOMHelper.msgBomIsLockedDetail", ObjectUtil.asList(e.getMessages()),
                        new String[]
                        { "lbl.teamcenter.errors" });
                ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.ERROR, "com.solneno.cadpdm.soa.SOABOMHelper.msgBomIsLocked", msgPrinter);
                throw new ReportedException();
            }
            else
            {
                throw new PDMException(e.getMessage());
            }
        }
        catch (Exception e)
        {
            // Any other failure also releases the checkouts before being rethrown as PDMException.
            processCheckIn(checkedOutBvrs);
            throw new PDMException(e.getMessage());
        }

        Map outputMap = null;
        ServiceData sd = null;
        if (structureResp != null)
        {
            outputMap = structureResp.output;
            sd = structureResp.serviceData;
            try
            {
                // Partial errors after a successful call are shown as a warning when
                // alertUserOnException says so, otherwise only logged; neither stops the method.
                SOAExceptionHelper.handleServiceError(sd);
            }
            catch (SOAException e)
            {
                if (SOAExceptionHelper.alertUserOnException(sd))
                {
                    String msg = null;
                    SOAException newException = new SOAException(msg, sd, true);
                    AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
                    ah.alert(AlertHandler.WARNING, newException.getMessage());
                }
                else
                {
                    // Only Log the Error
                    LogHolder.debug(e.getMessage());
                }
            }
        }

        LogHolder.log(Log.INFO, "PERF: SOA Call starts - refreshObjects");
        List allObjs = null;
        try
        {
            // Parents for which no view revision is found after the write are refreshed together
            // with their items under the create-BOM property policy, after which the default
            // policy is restored.
            for (int i = 0; i < parentListSize; i++)
            {
                ItemRevision rev = (ItemRevision) rspi[i].parent;
                bvr = SOABOMHelper.getBOMViewRevision(rev, viewType);
                if (bvr == null)
                {
                    if (allObjs == null)
                    {
                        allObjs = new ArrayList();
                    }
                    allObjs.add(rev);
                    allObjs.add(rev.get_items_tag());
                }
            }

            if (!ObjectUtil.isEmpty(allObjs))
            {
                ModelObject[] objs = new ModelObject[allObjs.size()];
                allObjs.toArray(objs);
                com.teamcenter.services.strong.core.DataManagementService dms = ssm.getDataManagementService();
                SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
                ppm.setCreateBOMPropertyPolicy();
                sd = dms.refreshObjects(objs);
                ppm.setDefaultPropertyPolicy();
                SOAExceptionHelper.handleServiceError(sd);
            }
        }
        catch (Exception e)
        {

        }
        // Failures in the refresh step are ignored, and the check-in pass below still runs.
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - refreshObjects");
        moArr = new ArrayList();
        // Check-in pass: each parent's view revision is looked up again and the modifiable ones go
        // to processCheckIn, which keeps only those reserved and releasable.
        for (inx = 0; inx < parentListSize; inx++)
        {
            bvr = null;
            try
            {
                bvr = SOABOMHelper.getBOMViewRevision((ItemRevision) ParentList.get(inx), viewType);
            }
            catch (CADPDMException e)
            {
                LogHolder.debug(e.getLocalizedMessage());
            }
            try
            {
                SOAModelManagerHelper.assertPropertyLoaded(bvr, "is_modifiable");
                if (bvr != null)
                {
                    if (bvr.get_is_modifiable())
                    {
                        moArr.add(bvr);
                    }
                }
            }
            catch (NotLoadedException e)
            {
                LogHolder.debug(e.getMessage());
                throw new PDMException(e.getMessage());
            }
        }
        moArrSize = moArr.size();
        if (moArrSize > 0)
        {
            ModelObject[] mo = new ModelObject[moArrSize];
            mo = (ModelObject[]) moArr.toArray(mo);
            processCheckIn(mo);
        }
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - createRelativeBOMStructure");
    }

    public static void loadObject(ModelObject[] mo, String[] props, boolean donotIncludePolicyFile)
    {
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - loadObject");

        // loadExtraProperties records whether refreshing the objects succeeded.
        boolean loadExtraProperties = false;

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        com.teamcenter.services.strong.core.DataManagementService dmService = ssm.getDataManagementService();
        SOARefreshManager rm = ssm.getSOARefreshManager();

        // With the policy file in use, properties are fetched only if refresh returns non-null.
        // With donotIncludePolicyFile true, getProperties is called directly. A null mo does
        // nothing in either case.
        if (!donotIncludePolicyFile)
        {
            if (mo != null)
            {
                if (rm.refresh(mo) != null)
                {
                    loadExtraProperties = true;
                }
            }
        }

        // Property errors are logged and not thrown, so callers must still treat properties as
        // possibly unloaded.
        if (donotIncludePolicyFile || loadExtraProperties)
        {
            if (mo != null)
            {
                ServiceData sd = dmService.getProperties(mo, props);
                try
                {
                    SOAExceptionHelper.handleServiceError(sd);
                }
                catch (SOAException e)
                {
                    LogHolder.debug(e.getMessage());
                }
            }
        }
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - loadObject");
    }

    public static void loadObject(ModelObject[] mo, String[] props)
    {
        loadObject(mo, props, false);
    }

    public static void processCheckouts(ModelObject[] mo, String Reason, String Changeids)
    {
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - processCheckouts");

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        ReservationService rs = ssm.getReservationService();
        PSBOMViewRevision bvr = null;
        // Reason and change IDs go to the reservation service as given. Every entry is cast to
        // PSBOMViewRevision.
        if (mo != null && mo.length > 0)
        {
            ArrayList bvrListToCheckout = new ArrayList();
            for (int i = 0; i < mo.length; i++)
            {
                bvr = (PSBOMViewRevision) mo[i];
                try
                {
                    // Objects already reserved by anyone are left out, so nothing is checked out
                    // twice; when the reservation check itself fails, that object is dropped too.
                    if (!SOADatasetHelper.isReservedByAnyone(bvr))
                    {
                        bvrListToCheckout.add(bvr);
                    }
                }
                catch (CADPDMException e)
                {
                    LogHolder.debug("Error determining if BVR is reserved or not." + e.getMessage());
                }
            }

            // No service call is made when every object was filtered out; errors from the checkout
            // are only logged.
            if (!ObjectUtil.isEmpty(bvrListToCheckout))
            {
                ModelObject[] bvrArrToCheckout = new ModelObject[bvrListToCheckout.size()];
                bvrArrToCheckout = (ModelObject[]) bvrListToCheckout.toArray(bvrArrToCheckout);
                ServiceData sd = rs.checkout(bvrArrToCheckout, Reason, Changeids);
                try
                {
                    SOAExceptionHelper.handleServiceError(sd);
                }
                catch (SOAException e)
                {
                    LogHolder.debug(e.getMessage());
                }
            }
        }
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - processCheckouts");
    }

    public static void processCheckIn(ModelObject[] mo)
    {
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - processCheckIn");

        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        // Filters mo down to objects that are reserved and that canUnreserve allows, then checks
        // them in with one call; errors are only logged.
        if (!ObjectUtil.isEmpty(mo))
        {
            List localObjects = new ArrayList(mo.length);

            for (int i = 0; i < mo.length; i++)
            {
                ModelObject comp = mo[i];

                try
                {
                    PSBOMViewRevision bvr = (PSBOMViewRevision) comp;
                    boolean isCheckedOut = false;
                    try
                    {
                        // A view revision whose reservation state cannot be read counts as not
                        // checked out and is skipped.
                        isCheckedOut = SOADatasetHelper.isReservedByAnyone(bvr);
                    }
                    catch (CADPDMException e)
                    {
                        LogHolder.debug("Error determining if BVR is reserved or not." + e.getMessage());
                    }
                    if (SOADatasetHelper.canUnreserve(comp) && isCheckedOut)
                    {
                        localObjects.add(comp);
                    }
                }
                catch (CADPDMException e)
                {
                    LogHolder.debug(e.getMessage());
                }
            }

            int nr = localObjects.size();

            if (nr > 0)
            {
                mo = new ModelObject[nr];
                localObjects.toArray(mo);
            }
            else
            {
                // mo becomes null when nothing qualifies, so the check-in call below is skipped.
                mo = null;
            }
        }

        ReservationService rs = ssm.getReservationService();
        ServiceData sd = null;
        if (mo != null && mo.length > 0)
        {
            sd = rs.checkin(mo);
            try
            {
                SOAExceptionHelper.handleServiceError(sd);
            }
            catch (SOAException e)
            {
                LogHolder.debug(e.getMessage());
            }
        }
        LogHolder.log(Log.INFO, "PERF: SOA Call ends - processCheckIn");
    }

	/**
	 * Expand the top lines of BOM windows opened on the given items one level
	 * and collect their child BOM lines, skipping alternates and substitutes.
	 * 
	 * @return one list of child BOM lines per expanded top line, or
	 *         <code>null</code> if the item and rule counts differ
	 */
	private static ArrayList getBOMLines(Item[] it, RevisionRule[] rule, Map itemBomView) {
		// Returns one list of child lines per window, built in window order, so callers can index
		// the result like the input array.
		LogHolder.log(Log.INFO, "PERF: SOA Call starts - getBOMLines");
		ArrayList childBomLineList = new ArrayList();
		childBomLineList.clear();
		int length = 0;
		int ruleSize = 0;
		if (it != null && rule != null) {
			length = it.length;
			ruleSize = rule.length;
		}
		// Null arrays count as length 0, and a length mismatch returns null before any window is
		// opened.
		if (length != ruleSize) {
			return null;
		}
		
		BOMLine[] topLines = new BOMLine[length];
		// Windows are opened in one call with the rule per item; a window that is null leaves its
		// top line null in the expansion input.
		BOMWindow[] bmWin = createBOMWindows(it, rule, itemBomView);
        length = bmWin.length;
		for (int inx=0; inx<length; inx++) {
			if (bmWin[inx] != null){
                try {
                    topLines[inx] = (BOMLine)bmWin[inx].get_top_line();
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }                
			}
		}
        if (topLines != null){
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            StructureManagementService sms = ssm.getStructureManagementService();
            StructureManagement.ExpandPSOneLevelInfo pslevels = new StructureManagement.ExpandPSOneLevelInfo();
            StructureManagement.ExpandPSOneLevelPref pslevelsPref = new StructureManagement.ExpandPSOneLevelPref();
            pslevels.parentBomLines = topLines;
            // All top lines are expanded one level in a single call, with the exclude filter set
            // to "None" and item revision expansion off.
            pslevels.excludeFilter = "None";
            pslevelsPref.expItemRev = false;
            StructureManagement.ExpandPSOneLevelResponse response = null;
            
            // Service errors from the expansion are logged in the finally block even when the call
            // throws, and the exception still propagates.
            try {
                response = sms.expandPSOneLevel(pslevels, pslevelsPref);
            }
            finally {
                if (response != null){
                    ServiceData sd = response.serviceData;
                    try {
                        SOAExceptionHelper.handleServiceError(sd);
                    }catch(SOAException e){
                        LogHolder.debug(e.getMessage());
                    }
                }
            }
            if (response != null){
            StructureManagement.ExpandPSOneLevelOutput[] output = response.output;
            StructureManagement.ExpandPSData[] childrenPSdata = null;
            int len=output.length;
            for (int iny=0; output != null && iny<len; iny++){
                childrenPSdata = output[iny].children;
                ArrayList childBomLines = new ArrayList();
                int childrenPSdataLength = childrenPSdata.length;
                for (int inx=0; inx<childrenPSdataLength; inx++){
                    try {
                        // Children with no revision or with a load state other than 0 are skipped;
                        // if either property is not loaded, the line is kept.
                        if (childrenPSdata[inx].bomLine.get_bl_revision() == null
                                || childrenPSdata[inx].bomLine.get_bl_load_state() != 0){
                            continue;
                        }
                    } catch(NotLoadedException e) {
                        LogHolder.debug(e.getMessage());
                    }
                    String blAlternate = null;
                    try {
                        blAlternate = SOAModelManagerHelper.reflectGetProperty(childrenPSdata[inx].bomLine, "bl_substitute").getStringValue();
                    }catch (NotLoadedException e1) {
                        LogHolder.debug(e1.getMessage());
                    }                    
                    // A line is kept when bl_substitute is null or any value other than
                    // "Alternate" or "Substitute", ignoring case, so ordinary lines and preferred
                    // substitutes pass.
                    if ((blAlternate != null && 
                            !blAlternate.equalsIgnoreCase("Alternate") && 
                            !blAlternate.equalsIgnoreCase("Substitute")) ||
                            blAlternate == null) {
                        childBomLines.add(childrenPSdata[inx].bomLine);
                    }
                }
                if (childBomLines != null){
                    childBomLineList.add(childBomLines);                    
                }            
            }
            }            
        }
		LogHolder.log(Log.INFO, "PERF: SOA Call ends - getBOMLines");
        // All windows are closed before returning, including those that gave no top line, so
        // callers receive lines from closed windows.
        if (length > 0){
            StructureManagementService sm = SOAServiceManagerHolder.get().getStructureManagementService();
            StructureManagement.CloseBOMWindowsResponse resp = sm.closeBOMWindows(bmWin);
            try{
                SOAExceptionHelper.handleServiceError(resp.serviceData);
            }catch (SOAException e){
                LogHolder.debug(e.getMessage());
            }
        }
		return childBomLineList;
	}

	/**
	 * Expand the top lines of BOM windows opened on the given item revisions
	 * one level and collect their child BOM lines, skipping alternates and
	 * substitutes.
	 * 
	 * @return one list of child BOM lines per expanded top line, or
	 *         <code>null</code> if the revision and rule counts differ
	 */
	private static ArrayList getBOMLines(ItemRevision[] ir, RevisionRule[] rule, Map itemRevBomView) {
		LogHolder.log(Log.INFO, "PERF: SOA Call starts - getBOMLines");
		ArrayList childBomLineList = new ArrayList();
		childBomLineList.clear();
		int length = 0;
		int ruleSize = 0;
		// The length check applies only when both arrays are given; a null rule selects the
		// rule-less windows opened on the exact revisions.
		if (ir != null && rule != null) {
			length = ir.length;
			ruleSize = rule.length;
            if (length != ruleSize) {
                return null;
            }
		}
		
		BOMLine[] topLines = new BOMLine[length];
		BOMWindow[] bmWin = null;
		if (rule != null){
		    bmWin = createBOMWindows(ir, rule, itemRevBomView);
		}else{
		    bmWin = createBOMWindows(ir, itemRevBomView);
		}
        length = bmWin.length;
		for (int inx=0; inx<length; inx++) {
			if (bmWin[inx] != null){
                try {
                    topLines[inx] = (BOMLine)bmWin[inx].get_top_line();
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }                
			}
		}
        if (topLines != null){
            // When the configuration enables suppression handling, the windows are switched to
            // show suppressed occurrences so suppressed lines come back too.
            setBOMShowSuppOccsPref(bmWin, Boolean.TRUE.toString());
            SOAServiceManager ssm = SOAServiceManagerHolder.get();
            // Revisions are refreshed before expansion so the revision data read below is current.
            ssm.getSOARefreshManager().refresh(ir);
            StructureManagementService sms = ssm.getStructureManagementService();
            StructureManagement.ExpandPSOneLevelInfo pslevels = new StructureManagement.ExpandPSOneLevelInfo();
            StructureManagement.ExpandPSOneLevelPref pslevelsPref = new StructureManagement.ExpandPSOneLevelPref();
            pslevels.parentBomLines = topLines;
            pslevels.excludeFilter = "None";
            pslevelsPref.expItemRev = false;
            StructureManagement.ExpandPSOneLevelResponse response = null;
            
            try {
                response = sms.expandPSOneLevel(pslevels, pslevelsPref);
            }
            finally {
                if (response != null){
                    ServiceData sd = response.serviceData;
                    try {
                        SOAExceptionHelper.handleServiceError(sd);
                    }catch(SOAException e){
                        LogHolder.debug(e.getMessage());
                    }
                }
            }
            if (response != null){
                StructureManagement.ExpandPSOneLevelOutput[] output = response.output;
                StructureManagement.ExpandPSData[] childrenPSdata = null;
                int len=output.length;
                for (int iny=0; output != null && iny<len; iny++){
                    childrenPSdata = output[iny].children;
                    ArrayList childBomLines = new ArrayList();
                    int childrenPSdataLength = childrenPSdata.length;
                    for (int inx=0; inx<childrenPSdataLength; inx++){
                        try {
                            // Here a line with a load state other than 0 is skipped only if its
                            // revision resolves to an existing item; otherwise it is kept, unlike
                            // the item overload, which drops every such line.
                            ModelObject rev = childrenPSdata[inx].bomLine.get_bl_revision();
                            if (rev != null){
                            if(childrenPSdata[inx].bomLine.get_bl_load_state() != 0){
                            if (rev instanceof ItemRevision){
                                try {
                                    Item item = SOAItemHelper.getExistingItem((ItemRevision)rev);
                                    if (item != null){
                                        continue;
                                    }
                                } catch(CADPDMException e) {
                                    LogHolder.debug(e.getMessage());
                                }                                
                            }}}
                        } catch(NotLoadedException e) {
                            LogHolder.debug(e.getMessage());
                        }
                        String blAlternate = null;
                        try {
                            blAlternate = SOAModelManagerHelper.reflectGetProperty(childrenPSdata[inx].bomLine, "bl_substitute").getStringValue();
                        }catch (NotLoadedException e1) {
                            LogHolder.debug(e1.getMessage());
                        }                    
                        // Same alternate and substitute filter as the item overload.
                        if ((blAlternate != null && 
                                !blAlternate.equalsIgnoreCase("Alternate") && 
                                !blAlternate.equalsIgnoreCase("Substitute")) ||
                                blAlternate == null) {
                            childBomLines.add(childrenPSdata[inx].bomLine);
                        }                        
                    }
                    if (childBomLines != null){
                        childBomLineList.add(childBomLines);                    
                    }            
                }
            }            
        }
		LogHolder.log(Log.INFO, "PERF: SOA Call ends - getBOMLines");
        // Windows are closed here as in the item overload, whether or not expansion succeeded.
        if (length > 0){
            StructureManagementService sm = SOAServiceManagerHolder.get().getStructureManagementService();
            StructureManagement.CloseBOMWindowsResponse resp = sm.closeBOMWindows(bmWin);
            try{
                SOAExceptionHelper.handleServiceError(resp.serviceData);
            }catch(SOAException e){
                LogHolder.debug(e.getMessage());
            }
        }
		return childBomLineList;
	}

	/**
	 * Return the display string of the first child element reached through the
	 * relations held in the map, or the empty string if nothing is found.
	 * 
	 * @return the display string of the first child element found
	 */
	private static String getItemDisplayName(HashMap dataSetRelationsMap, OperationCollection bOC,
			StringBuffer itemID)
			throws CADPDMException {
		Object key;
		OperationElement childElem;
		CADIdentifier childID;
		HashSet relations;
		Iterator itr;
		String value = "";
		CADRelation rel;
		// Keys are visited in map order, and the first relation whose child is in bOC decides the
		// result; an empty map or no match gives "".
		Iterator keys = dataSetRelationsMap.keySet().iterator();
		while (keys.hasNext()) {
			key = keys.next();
			relations = (HashSet) dataSetRelationsMap.get(key);
			itr = relations.iterator();
			while (itr.hasNext()) {
				rel = (CADRelation) itr.next();
				if (rel != null) {
					childID = rel.getChild();
					childElem = bOC.get(childID);
					if (childElem != null) {
						value = childElem.toPDMDisplayString();
						return value;
					}
				}
			}
		}
		return value;
	}

	/**
	 * Add the dependencies of the given element to the collector.
	 * 
	 * @param ec
	 *			 the collector
	 * @param elem
	 *			 the element
	 * @param view
	 *			 the BOM view
	 * @param rule
	 *			 the CAD revision rule
	 * @return the result of adding the dependencies of the top line
	 */
	public static boolean addDependencies(SOAElementCollector ec, OperationElement elem, String view,
			RevisionRuleHelper rule)
			throws CADPDMException {
		boolean result = false;
		LogHolder.entering("SOABOMHelper.addDependencies");
		// A missing revision is replaced by the old revision when the element is revised by copy;
		// still missing is a ProgrammerException.
		ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
		if (rev == null && SOAItemHelper.isRevisedByCopy(elem)) {
			rev = SOAItemHelper.getOldItemRev(elem);
		}
		if (rev == null) {
			throw new ProgrammerException("Revision not in " + elem);
		}
		PSBOMViewRevision bvr = getBOMViewRevision(rev, view);
		// No view revision for this view means there is nothing to add, so the method returns
		// false.
		if (bvr == null) {
			LogHolder.exiting("SOABOMHelper.addDependencies");
			return false;
		}
		PSBOMView bomView = getBOMView(bvr);
		// The precise flag is read from the stored view revision; an unloaded flag counts as
		// imprecise.
		boolean precise = isPrecise(bvr);
		boolean treatAsImprecise = false;
		OperationCollection c = ec.getOperationCollection();
		// treatAsImprecise is only available from a check-out collection; with other collections a
		// precise BOM stays precise.
		if (c instanceof SOACheckOutCollection) {
			treatAsImprecise = ((SOACheckOutCollection) c).getSOARevConfiguration()
					.isPreciseTreatedAsImprecise();
		}
		BOMLine topLine = null;
		BOMWindow topWindow = null;
		// Imprecise, or precise treated as imprecise: the window opens on the item with the rule
		// and the item's view of this type. Truly precise: it opens on the revision with its own
		// view and no rule.
		if (precise && treatAsImprecise || !precise) {
			Item item = null;
            try {
                SOAModelManagerHelper.assertPropertyLoaded(rev, "items_tag");
                item = rev.get_items_tag();             
                bomView = getBOMView(item, view);
            } catch (NotLoadedException e) {
                LogHolder.debug(e.getMessage());
            }
			BOMWindow bmWindow = createBOMWindow(item, rule.getRule(), bomView);
			topWindow = bmWindow;
			if (bmWindow != null){
                try {
                    topLine = (BOMLine)bmWindow.get_top_line();
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }                
			}
		}
        else
            if (precise && !treatAsImprecise) {
                // The revision window uses the view found from the stored view revision.
                BOMWindow bmWindow = createBOMWindow(rev, bomView);
                topWindow = bmWindow;
                if (bmWindow != null){
                    try {
                        topLine = (BOMLine)bmWindow.get_top_line();
                    }catch (NotLoadedException e) {
                        LogHolder.debug(e.getMessage());
                    }                
                }
		}
		// topLine is null when the window or its top line could not be read, and is passed on as
		// it is.
		try {
			result = addDependencies(ec, elem, topLine, rule, precise, view);
		} finally {
			// The window is closed in finally, so it is released even when collecting dependencies
			// throws.
			if (topWindow != null) {
				StructureManagement.CloseBOMWindowsResponse resp = SOAServiceManagerHolder.get().getStructureManagementService().closeBOMWindows(new BOMWindow[] { topWindow });
				try {
					SOAExceptionHelper.handleServiceError(resp.serviceData);
				} catch (SOAException e) {
					LogHolder.debug(e.getMessage());
				}
			}
		}
		LogHolder.exiting("SOABOMHelper.addDependencies");
		return result;
	}

	/**
	 * Add the dependencies of the given elements to the collector.
	 * 
	 * @param ec
	 *			 the collector
	 * @param elems
	 *			 the elements
	 * @param view
	 *			 the BOM view
	 * @param rule
	 *			 the CAD revision rule
	 * @return <code>true</code> if adding the dependencies of any element succeeded
	 */
	public static boolean addDependencies(SOAElementCollector ec, Collection elems, String view,
			RevisionRuleHelper rule)
			throws CADPDMException {
		boolean result = false;
		boolean myResult = false;
		LogHolder.entering("SOABOMHelper.addDependencies");
		Iterator iter = elems.iterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			myResult = addDependencies(ec, elem, view, rule);
			// result becomes true once any element returns true and stays true; every element is
			// still processed.
			if (!result) {
				result = myResult;
			}
		}
		return result;
	}

	/**
	 * Add the dependencies of the top line.
	 * 
	 * @param ec
	 *			 the collector
	 * @param elem
	 *			 the element
	 * @param bomLine
	 *			 the top line
	 * @param rule
	 *			 the CAD revision rule
	 * @param precise
	 *			 <code>true</code> if the BOM is precise
	 * @param viewType
	 *			 the BOM view type
	 * @return the result of adding the last dependency
	 */
	public static boolean addDependencies(SOAElementCollector ec, OperationElement elem, BOMLine bomLine,
			RevisionRuleHelper rule, boolean precise, String viewType)
			throws CADPDMException {
		boolean result = false;
		LogHolder.entering("addDependencies");
		boolean treatAsImprecise = false;
		OperationCollection c = ec.getOperationCollection();
		if (c instanceof SOACheckOutCollection) {
			treatAsImprecise = ((SOACheckOutCollection) c).getSOARevConfiguration()
					.isPreciseTreatedAsImprecise();
		}
		Map itemRevBomView = new HashMap();
		ArrayList bomlinesArr = new ArrayList();
		// Same three cases as the view-level overload, but fresh windows are opened from the top
		// line's item or revision and expanded one level by getBOMLines.
		if (precise && treatAsImprecise || !precise) {
			Item[] items = new Item[1];
			Map itemBomView = new HashMap();
			RevisionRule[] revRules = new RevisionRule[1];
			try {
				// The item's view of this type is mapped so the item window opens on it.
				items[0] = (Item)bomLine.get_bl_item();
				itemBomView.put(items[0], getBOMView(items[0], viewType));
			}catch (NotLoadedException e) {
                LogHolder.debug(e.getMessage());
            }                
			revRules[0] = rule.getRule();
			// An imprecise BOM reads children through the item window with the rule.
			if (!precise) {
				bomlinesArr = getBOMLines(items, revRules, itemBomView);
			}
            else
                if (precise && treatAsImprecise) {
                    ItemRevision[] irs = new ItemRevision[1];
                    try {
                        irs[0] = (ItemRevision)bomLine.get_bl_revision();
                        itemRevBomView.put(irs[0], getBOMView(irs[0], viewType));
                    }catch (NotLoadedException e) {
                        LogHolder.debug(e.getMessage());
                    }
                    // Precise treated as imprecise: a revision window, still configured by the
                    // rule.
                    bomlinesArr = getBOMLines(irs, revRules, itemRevBomView);
                }
		}
        else
            if (precise && !treatAsImprecise) {
                ItemRevision[] irs = new ItemRevision[1];
                try {
                    irs[0] = (ItemRevision)bomLine.get_bl_revision();
                    itemRevBomView.put(irs[0], getBOMView(irs[0], viewType));
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }
                // A null rule selects the rule-less revision windows, so the stored precise
                // revisions are read.
                bomlinesArr = getBOMLines(irs, null, itemRevBomView);
            }
		for (int inx=0; inx<bomlinesArr.size(); inx++){
            ArrayList bomlines = (ArrayList)bomlinesArr.get(inx);
            for (int iny=0; iny<bomlines.size(); iny++){
                BOMLine childLine =(BOMLine)bomlines.get(iny);
                ModelObject[] mo = null;
                try {
                    mo = childLine.get_bl_packed_lines();
                }catch (NotLoadedException e) {
                    LogHolder.debug(e.getMessage());
                }                
                // Packed lines are appended to the list being iterated; because the loop re-reads
                // size(), they are visited as well.
                for (int inz=0; mo != null && inz<mo.length; inz++){
                    bomlines.add((BOMLine)mo[inz]);
                }
                // result holds the outcome of the last dependency added.
                result = addDependency(ec, elem, childLine, rule, precise);
            }        
        }
		return result;
	}

	/**
	 * Add a dependency.
	 * 
	 * @param ec
	 *			 the collector
	 * @param elem
	 *			 the element
	 * @param precise
	 *			 <code>true</code> if the BOM is precise
	 */
	private static boolean addDependency(SOAElementCollector ec, OperationElement elem, BOMLine bomLine,
			RevisionRuleHelper rule, boolean precise)
			throws CADPDMException {
		boolean result = true;
		ModelObject[] datasets;
		String reason;
		Dataset ds;
		Item childItem;
		// getItemRevision throws when the line has no revision and all relations are required;
		// otherwise a null revision adds nothing and the method returns true.
		ItemRevision childRev = getItemRevision(bomLine);
		if (childRev != null) {
			childItem = SOAItemHelper.getExistingItem(childRev);
			try {
				// bl_config_string records how the revision was configured; the rule text is the
				// fallback when it is not loaded.
				reason = SOAModelManagerHelper.reflectGetProperty(bomLine, "bl_config_string").getStringValue(); 
			} catch (NotLoadedException e) {
				LogHolder.debug("Cannot determine how revision configured: ", e);
				LogHolder.log(Log.DEBUG, e);
				reason = rule.toString();
			}
			LogHolder.debug(childRev, " is an item revision on which ", elem, " depends via ",
					precise ? "a precise BOM" : "an imprecise BOM", ", rule is ", reason);
			// One collector entry is added per CAD dataset of the revision, each with the same
			// reason and BOM line.
			datasets = SOADatasetHelper.getCADDatasets(childRev);
			for (int inx=0; inx<datasets.length; inx++){
				ds = (Dataset)datasets[inx];
				if (childRev != null) {
					if (ec.add(elem, 0, reason, childItem, childRev, ds, null, bomLine)) {
						result = true;
					}
				}
			}
            ServiceManager sm = ServiceManagerHolder.get();
            SOAConfig icfg = (SOAConfig)sm.getConfig();
            // With DIC checkout enabled, a revision with no CAD dataset but with a view revision
            // of the assembly type's default view is still added, with a null dataset.
            if (icfg.getCheckoutEnableDIC() && datasets.length == 0){
                SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
                CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
                String view = tm.getDefaultBOMViewType(cadType);
                PSBOMViewRevision bvr = getBOMViewRevision(childRev, view);
                if (bvr != null){
                    ds = null;
                    result = ec.add(elem, 0, reason, childItem, childRev, ds, null, bomLine);                
                }
            }
		}
		return result;
	}

	/**
	 * Indicate whether a BOM view revision is precise.
	 * 
	 * @param bvr
	 *			 the BOM view revision
	 * @return <code>true</code> if the view is precise
	 */
	public static boolean isPrecise(PSBOMViewRevision bvr) throws CADPDMException {
	    try {
            // is_precise is numeric; any non-zero value means precise, and an unloaded value
            // counts as imprecise.
            SOAModelManagerHelper.assertPropertyLoaded(bvr, "is_precise");
            return (bvr.get_is_precise() != 0);
	    } catch (NotLoadedException e) {
	        LogHolder.debug(e.getMessage());
            return false;
	    }	    
	}

	/**
	 * Return the Transformation Matrix associated with the bomLine.
	 * 
	 * @param bomLine
	 *			 the bomLine
	 * @return TransformationMatrix matrix associated with bomLine
	 */
	public static TransformationMatrix getTransformationMatrix(BOMLine bomLine) throws CADPDMException {
		TransformationMatrix matrix = null;
		try {
		    // The occurrence transform string is parsed by the string overload; an unloaded
		    // property becomes PDMException.
		    String coefficients = bomLine.get_bl_plmxml_occ_xform();
		    matrix = getTransformationMatrix(coefficients);                
		}catch(NotLoadedException e){
			throw new PDMException("Cannot get matrix from BOMLine", e);
		}
		return matrix;
	}

	/**
	 * Return the Transformation Matrix associated with the occurrence coefficients.
	 * 
	 * @param coefficients
	 * 
	 * @return TransformationMatrix matrix  
	 */
	public static TransformationMatrix getTransformationMatrix(String coefficients) {
		TransformationMatrix matrix = null;
	
		// An empty or null string gives a null matrix.
		if (ObjectUtil.isEmpty(coefficients) == false) {
			try {
				// Up to 16 space-separated values fill the array in order, and unfilled slots stay
				// 0.0. A non-numeric token makes the method return null.
				double[] matrixValues = new double[16];
				StringTokenizer st = new StringTokenizer(coefficients, " ");
				int i = 0;
				while (st.hasMoreTokens()) {
					matrixValues[i] = Double.parseDouble(st.nextToken());
					++i;
				}
				matrix = new TransformationMatrix(matrixValues);
			} catch (NumberFormatException e) {
			}
		}
		return matrix;
	}

	/**
	 * Return the reason associated with the BOMLine.
	 * 
	 * @param bl
	 *			 the BOMLine
	 * @return String reason associated with the BOMLine
	 */
	public static String getBOMLineReason(BOMLine bl) throws CADPDMException {
		String result = null;
		try {
			// Unlike addDependency, which falls back to the rule text, an unloaded config string
			// here is an error.
			result = bl.get_bl_config_string();
		}catch(NotLoadedException e) {
			throw new PDMException("BOMLine not loaded", e);
		}         
		return result;
	}

    /**
     * Calls a no-argument BOMLine getter by name and casts its result to String, for example
     * "get_bl_config_string".
     */
    public static String executeAlternateMethod(BOMLine bl, String methodName) throws CADPDMException
    {
        String result = "";
        Method alternateMethod = null;
        try
        {
            if (alternateMethod == null)
            {
                Class cls = BOMLine.class;

                try
                {
                    // A missing method is reported as a ProgrammerException rather than a PDM
                    // error.
                    alternateMethod = cls.getMethod(methodName, (Class[]) null);
                }
                catch (NoSuchMethodException e)
                {
                    throw new ProgrammerException("No BOMLine." + methodName + " method");
                }
            }
            // An exception thrown by the getter itself, such as NotLoadedException, becomes
            // PDMException with that exception as cause.
            result = (String) alternateMethod.invoke(bl, (Object[]) null);
        }
        catch (IllegalAccessException e)
        {
            throw new ProgrammerException("Illegal" + methodName + " access", e);
        }
        catch (IllegalArgumentException e)
        {
            throw new ProgrammerException("Illegal" + methodName + " argument", e);
        }
        catch (InvocationTargetException e)
        {
            throw new PDMException("Error getting" + methodName + " of the bomline", e.getTargetException());
        }
        return result;
    }

    public static void dumpProps(ModelObject obj)
    {
        // Logs only when the suppression level is at least 10; a null object does nothing.
        if (obj == null || LogHolder.getSuppressionLevel() < 10)
            return;

        LogHolder.log(Log.INFO, "  START DUMPING PROPERTIES  ");
        String[] propNames = obj.getPropertyNames();
        for (int i = 0; propNames != null && i < propNames.length; i++)
        {
            try
            {
                SOAModelManagerHelper.assertPropertyLoaded(obj, propNames[i]);
                Property prop = SOAModelManagerHelper.reflectGetProperty(obj, propNames[i]);
                LogHolder.log(Log.INFO, "   " + propNames[i] + " = " + prop.getDisplayableValue());
            }
            catch (NotLoadedException e)
            {
                LogHolder.log(Log.INFO, "   " + propNames[i] + " = <Not Loaded>");
            }

        }
        LogHolder.log(Log.INFO, "  END DUMPING PROPERTIES  ");
    }

    /**
     * Marks parentElem and every child found in c as operand, recursing into children that have
     * relations.
     */
    private static void setRecursiveoperand(OperationCollection c, OperationElement parentElem)
    {
        CADRelation[] bChildRels = parentElem.getRelations();
        parentElem.setOperand(true);
        for (int iz = 0; iz < bChildRels.length; iz++)
        {
            CADIdentifier cadID = bChildRels[iz].getChild();
            OperationElement bElem = c.getAny(cadID);
            if (bElem != null)
            {
                bElem.setOperand(true);
                if (bElem.getRelations() != null && bElem.getRelations().length > 0)
                {
                    // When a child is the first root of c, the loop for this parent ends instead
                    // of recursing into it.
                    OperationElement rootElem = (OperationElement) c.getIteratorRootOnly().next();
                    if (rootElem != bElem)
                        setRecursiveoperand(c, bElem);
                    else
                        break;
                }
            }
        }

    }

    /**
     * Depth-first walk that appends each addable assembly-component child to
     * flatBOMOperationElementsArr and its occurrence ID path to combinationFeatureIDArr, returning
     * the updated count.
     */
    public static int createFlatAbsoluteBOMStructure(OperationElement parentElem, OperationCollection cOC, ArrayList flatBOMOperationElementsArr, ArrayList combinationFeatureIDArr, int numOfChildren, HashMap comboFeatIdParentRevsMap) throws CADPDMException
    {
        if (parentElem == null || !isBOMParent(parentElem))
            return numOfChildren;
        // Maps the path at numOfChildren - 1 to this parent's revision, so the caller must keep
        // the count aligned with combinationFeatureIDArr positions.
        if (comboFeatIdParentRevsMap != null)
        {
            comboFeatIdParentRevsMap.put(combinationFeatureIDArr.get(numOfChildren - 1), SOAItemHelper.getExistingItemRev(parentElem));
        }
        CADRelation[] cRels = parentElem.getRelations();
        CADIdentifier cadID = null;
        ServiceManager sm = ServiceManagerHolder.get();
        String view = null;
        SOABOMMediator m = (SOABOMMediator) sm.getMediator(SOABOMMediator.class);
        SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
        CADType parentType = parentElem.getCADIdentifier().getCADType();
        view = map.getDefaultBOMViewType(parentType);

        // parent is fixed on entry as the last path in the list, which is this parent's own path
        // when called recursively. With "A" as prefix, children "B" and "C" give "A~B" and "A~C";
        // B's children are added right after "A~B" and get it as prefix.
        int parent = combinationFeatureIDArr.size() - 1;
        for (int inx = 0; inx < cRels.length; inx++)
        {
            // Non-component relations and children the mediator rejects for the default view are
            // skipped and not counted.
            if (!cRels[inx].isAssemblyComponent())
                continue;
            cadID = cRels[inx].getChild();
            OperationElement childElem = cOC.get(cadID);
            if (childElem == null || !m.canAddToBOM(view, parentElem, cRels[inx], childElem, true))
                continue;

            numOfChildren++;
            CADOccIdentifier featureID = cRels[inx].getCADOccIdentifier();
            flatBOMOperationElementsArr.add(childElem);
            String featureIDStr = "";
            if (featureID != null)
            {
                featureIDStr = featureID.toString();
            }
            else
            {
                // A missing occurrence ID is only logged; the child still gets a path ending in an
                // empty segment, such as "A~".
                try
                {
                    throw new PDMException(cadID + "has no featureID. Please save assembly again");
                }
                catch (PDMException e)
                {
                    LogHolder.debug(e.getLocalizedMessage());
                }
            }
            // A null prefix starts a new path from the child's ID alone.
            String data = (String) combinationFeatureIDArr.get(parent);
            if (data != null)
            {
                data = data.concat("~").concat(featureIDStr);
                combinationFeatureIDArr.add(data);
            }
            else
            {
                combinationFeatureIDArr.add(featureIDStr);
            }
            // Recursion passes the running count back, so numbering continues across the whole
            // tree.
            if (childElem.getRelations().length > 0)
                numOfChildren = createFlatAbsoluteBOMStructure(childElem, cOC, flatBOMOperationElementsArr, combinationFeatureIDArr, numOfChildren, comboFeatIdParentRevsMap);

        }

        return numOfChildren;
    }

	public static void createAbsoluteBOMStructure(
	        ArrayList rootRevs,
	        String viewType,
	        HashMap revToOverRideInfoMap,
	        HashMap revToArrangementsInfoMap
	        )
	        throws PDMException {
	    	
	    	// Builds absolute occurrence data per root revision from its override info and
	    	// arrangement data from its arrangement info; the server write happens once after the
	    	// loop.
	    	LogHolder.log(Log.INFO, "PERF: SOA Call starts - createAbsoluteBOMStructure2"); 
	    	ServiceManager sm = ServiceManagerHolder.get();
	    	SOAServiceManager ssm = SOAServiceManagerHolder.get();
	    	Config cfg = ServiceManagerHolder.get().getConfig();
	    	
	    	Iterator rootRevIter = rootRevs.iterator();
	    	ModelObject[] mo = null;
	    	HashMap operationElementClientIDMap = new HashMap();
	    	CreateOrUpdateAbsoluteStructureInfo3[] absStructInfos = null;
	    	boolean foundDataToSave = false;
	    	boolean jtDisabled = false;
	    	boolean foundArrangementsToDelete = false;
	    	// Names of arrangements queued for deletion per revision, with the active flag passed
	    	// alongside to deleteAbsoluteBOMStructure.
	    	HashMap<ItemRevision, String[]> parentRevsToCADArrangementNamesMap = new HashMap<ItemRevision, String[]>();
	    	HashMap<ItemRevision, Boolean> irToArrangementActiveFlagMap = new HashMap<ItemRevision, Boolean>();
	    	
	    	while(rootRevIter.hasNext())
	    	{
	    		//jt variables
	    		HashMap combinationFeatureIDElementMap = null;
	    		HashMap JTCompsMap = null;
	    		HashMap matrixMap = null;
	    		
	    		//arrangement variables
	    		String[] arrangementNames = null;
	    		ArrayList arrangementExclusions = null;
	    		boolean arrangementActive = false;
	    		
	    		//override properties variables
	    		HashMap contextRevisionCombinationFeatureIDArrMap = null;
	    		HashMap suppressionFeatureIDArrMap = null;
	    		
	    		
	    		String[] allArrangementNamesFromCAD = null;
	    		HashMap itemRevToAbsTransMatrixHolders = null;

	    		// Both maps must hold an entry for every root revision; override info is used
	    		// before its emptiness check.
	    		ItemRevision ParentRev = (ItemRevision) rootRevIter.next();
	    		int absStructInfoParentIndex = 0;
	    		
	    		SOAOverrideJTInfoBuilder overrideInfo = (SOAOverrideJTInfoBuilder) revToOverRideInfoMap.get(ParentRev);
	    		SOAArrangementsInfoBuilder arrangementsInfo = (SOAArrangementsInfoBuilder) revToArrangementsInfoMap.get(ParentRev);
	    		
				// A root whose override info disables ALF save sets jtDisabled, which changes the
				// preferences sent for the whole call.
				if(overrideInfo.isALFSaveEnabled()) {
					foundDataToSave = true;
				} else {
					jtDisabled = true;
				}

				//initialization
				absStructInfos = new CreateOrUpdateAbsoluteStructureInfo3[1];
				absStructInfos[absStructInfoParentIndex] = new CreateOrUpdateAbsoluteStructureInfo3();
				absStructInfos[absStructInfoParentIndex].contextItemRev = ParentRev;
				
				AssemblyArrangementInfo[] aai = new AssemblyArrangementInfo[0];
				absStructInfos[absStructInfoParentIndex].arrAbsOccInfo = aai;
				
				AbsOccInfo2[] aci = new AbsOccInfo2[0];
				absStructInfos[absStructInfoParentIndex].bvrAbsOccInfo = aci;

	    		  if(!ObjectUtil.isEmpty(overrideInfo)) {
	    			  //get override and suppression info
	    			  combinationFeatureIDElementMap = overrideInfo.getCombinationFeatureIDElementMap();
	    			  JTCompsMap = overrideInfo.getContextRevisioninstIDJTMap();
	    			  matrixMap = overrideInfo.getInstIDMatrixMap();
	    			  contextRevisionCombinationFeatureIDArrMap = overrideInfo.getContextRevisionCombinationFeatureIDArrMap();
	    			  suppressionFeatureIDArrMap = overrideInfo.getSuppressionFeatureIDArrMap();
	    			  itemRevToAbsTransMatrixHolders = overrideInfo.getItemRevToAbsTransMatrixHolders();
	    			  
	    			  int contextRevsLen = contextRevisionCombinationFeatureIDArrMap.size();
	    			  
	    			  // Only context revisions whose view revision exists and is modifiable get a
	    			  // request entry.
	    			  HashMap revBvrMap = new HashMap();
	    			  ItemRevision[] revs = new ItemRevision[contextRevsLen];
	    			  revs = (ItemRevision[]) contextRevisionCombinationFeatureIDArrMap.keySet().toArray(revs);
	    			  
		                for(int ii = 0; ii < contextRevsLen; ii++) {
		                	PSBOMViewRevision bvr = null;
		                	try {
		                		bvr = getBOMViewRevision(revs[ii], viewType);
		                	} catch(CADPDMException e) {
		                		LogHolder.debug(e.getLocalizedMessage());
		                	}
		                	
	                		try {
								if(bvr != null && bvr.get_is_modifiable()) {
									revBvrMap.put(revs[ii], bvr);
								}
							} catch (NotLoadedException e) {
								LogHolder.debug(e.getMessage());
							}
		                }
		                // When at least one context revision qualifies, the request is rebuilt
		                // with one entry per such revision.
		                int totalStructs = revBvrMap.size();
		                if(totalStructs > 0) {
			                absStructInfos = new CreateOrUpdateAbsoluteStructureInfo3[totalStructs];
			                revs = (ItemRevision[]) revBvrMap.keySet().toArray(new ItemRevision[totalStructs]);

	                		for(int jj = 0; jj < totalStructs; jj++) {
					        	absStructInfos[jj] = new CreateOrUpdateAbsoluteStructureInfo3();
					        	absStructInfos[jj].contextItemRev = revs[jj]; 
					        	
					        	// The parent index defaults to 0, so arrangement data is attached
					        	// to entry 0 unless ParentRev is among the modifiable context
					        	// revisions.
					        	if(ParentRev == revs[jj]) {
					        		absStructInfoParentIndex = jj;
					        	}
					        	ArrayList absOccInfoArr = new ArrayList();
					        	
					    		ArrayList suppressionFeatureId = (ArrayList) suppressionFeatureIDArrMap.get(revs[jj]);
					    		ArrayList combinationFeatureID = (ArrayList) contextRevisionCombinationFeatureIDArrMap.get(revs[jj]);
					    		
					    		AbsoluteTransformationMatrixHolder absTransMatrixHolder = (AbsoluteTransformationMatrixHolder) itemRevToAbsTransMatrixHolders.get(revs[jj]);
					    		HashMap localJTCompsMap = (HashMap) JTCompsMap.get(revs[jj]);
					    		
	    					    // Occurrence entries are built only when the revision has paths
	    					    // and at least one of JT attachments, suppressions or an absolute
	    					    // matrix holder.
	    					    if(combinationFeatureID != null && (localJTCompsMap != null || (suppressionFeatureId != null) || absTransMatrixHolder != null)) {	
					    		    	int childListSize = combinationFeatureID.size();
					    		    	
					    		    	for(int iny = 0; iny < childListSize; iny++) {
					    		    		String instID = (String) combinationFeatureID.get(iny);
					    		    		AbsOccInfo2 aciChild = new AbsOccInfo2();
					    		    		AbsOccDataInfo2 childabsoccdataInfo = new AbsOccDataInfo2();
					    		    		// An empty transform is the default, replaced below
					    		    		// only for flexible components with a matrix.
					    		    		childabsoccdataInfo.occTransform = new double[0];
					    		    		
					    		    		// The path string splits back into the per-level
					    		    		// occurrence IDs built by
					    		    		// createFlatAbsoluteBOMStructure; "A~B" becomes
					    		    		// ["A","B"].
					    		    		String[] occIDObjStrArr = instID.split("~");
					    		    			
					    		    		aciChild.absOccData = childabsoccdataInfo;
					    		    		aciChild.cadOccIdPath = occIDObjStrArr;
					    		    		
					    		    		//JT override info
							    			if(localJTCompsMap != null && (Dataset) localJTCompsMap.get(instID) != null) {
							    				// A JT dataset registered for this path is attached
							    				// as an override object under the given relation
							    				// name.
							    				AbsOccAttachment2[] attachs = new AbsOccAttachment2[1];
							    				attachs[0] = new AbsOccAttachment2();
							    				attachs[0].overrideObject = (ModelObject) localJTCompsMap.get(instID);
							    				attachs[0].relationTypeName = "IMAN_Rendering";
							    				childabsoccdataInfo.attachments = attachs;
							    			}

					    		    		
							    			//suppresion info
							    			if(suppressionFeatureId != null && suppressionFeatureId.contains(instID)) {
							    				// Suppression is sent as the override
							    				// bl_is_occ_suppressed = "true" on that path.
							    				childabsoccdataInfo.overridesToSet = new AttributesInfo[1];
							    				childabsoccdataInfo.overridesToSet[0] = new AttributesInfo();
							    				childabsoccdataInfo.overridesToSet[0].name = "bl_is_occ_suppressed";
							    				childabsoccdataInfo.overridesToSet[0].value = "true";
							    			}
							    			
							    			//absolute transformation matrix info
							    			if(!ObjectUtil.isEmpty(absTransMatrixHolder)) {
							    				// Only paths listed as flexible components get their
							    				// absolute matrix.
							    				ArrayList flexibleCompPaths = absTransMatrixHolder.getAllFlexCompFeatureIdPathList();
							    				if(flexibleCompPaths != null && flexibleCompPaths.contains(instID)) {
							    					double[] absTransMatrix = absTransMatrixHolder.getTransformationMatrix(occIDObjStrArr);
							    					if(absTransMatrix != null) {
							    						childabsoccdataInfo.occTransform = absTransMatrix;
							    						LogHolder.log(Log.INFO, "Updating absolute transformation matrix");
							    					}
							    				}
							    			}
							    			
							    			absOccInfoArr.add(aciChild);
					    		    	}
					    	        }
					    		    // A revision with no occurrence entries keeps whatever
					    		    // occurrence array it had.
					    		    if(!ObjectUtil.isEmpty(absOccInfoArr)) {
					    		    	aci = new AbsOccInfo2[absOccInfoArr.size()];
										aci = (AbsOccInfo2[]) absOccInfoArr.toArray(aci);
										absStructInfos[jj].bvrAbsOccInfo = aci;
					    		    }
	                		}
		                }

	    		  }
	    		
		    	//arrangements
		          if(!ObjectUtil.isEmpty(arrangementsInfo)) {
			    		//get arrangement info
			    		arrangementNames = arrangementsInfo.getArrangementNames();
			    		arrangementExclusions =  (ArrayList) arrangementsInfo.getArrangementExclusions();
			    		arrangementActive = arrangementsInfo.getIsArrangementsActive();
		    			allArrangementNamesFromCAD = arrangementsInfo.getAllArrangementNamesFromCAD();
			    		
			            // Arrangement data needs names and an exclusion list; otherwise, with
			            // arrangements inactive, the names are queued for deletion.
			            if(!(arrangementNames == null || arrangementNames.length <= 0 || arrangementExclusions == null)) {
				    		int n = arrangementNames.length;
				    		// saveNum counts the arrangements to save; zero with inactive
				    		// arrangements also queues deletion.
				    		int saveNum = SOABOMArrangementHelper.getNumberArrangements(arrangementNames);
				    		if(saveNum > 0) {
				    			String default_name = SOABOMArrangementHelper.getDefaultArrangementName();
					    		int jj = 0;

					    		// The performance option changes how existing arrangements are
					    		// found and reused.
					    		boolean perfImp = cfg.getEnableArrangementPerformance();

					    		
					    		HashMap<String, ModelObject> arrangementNameObjectMap = null;
					    		// With the performance option, existing arrangements are matched
					    		// by name first; names the helper returns for deletion are queued,
					    		// and matched objects are attached to the entries below.
					    		if(perfImp) {
						    		ArrayList<ModelObject> allArrangement = SOABOMArrangementHelper.getAllAssemblyArrangements(ParentRev, viewType);
						    		ArrayList<String> deleteArrangements = new ArrayList<String>();
						            arrangementNameObjectMap = SOABOMArrangementHelper.matchArrangements(allArrangement, allArrangementNamesFromCAD, deleteArrangements);
						            String[] cadArrangementNames = new String[deleteArrangements.size()];
						            cadArrangementNames = deleteArrangements.toArray(cadArrangementNames);
						            
						            if(!ObjectUtil.isEmpty(cadArrangementNames)) { //delete arrangements
						                foundArrangementsToDelete = true;
						        		parentRevsToCADArrangementNamesMap.put(ParentRev, cadArrangementNames);
						        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.TRUE);
						            }
					    		}
					    		
			            		// Active arrangements: without the performance option all CAD
			            		// names are queued for deletion with the active flag true. A
			            		// default entry is prepended at index 0 only when none exists yet,
			            		// and then jj starts at 1.
			            		if(arrangementActive) {
			        				if(!perfImp) {
						                foundArrangementsToDelete = true;
						        		parentRevsToCADArrangementNamesMap.put(ParentRev, arrangementNames);
						        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.TRUE);
			        				}
			        				
			        	    		if(SOABOMArrangementHelper.doesDefaultArrangementExist(ParentRev, viewType)) {
			        	    			foundDataToSave = true;
			        	    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo = new AssemblyArrangementInfo[saveNum];
			        	    		} else {
						        		foundDataToSave = true;
					                	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo = new AssemblyArrangementInfo[saveNum+1];
							        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0] = new AssemblyArrangementInfo();
							        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].clientId = Integer.toString(0);
							        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].name = default_name;
							        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].isDefault = true;
							        	jj=1;
			        	    		}
			            		} else {
			        				// Inactive arrangements: a default entry is always prepended,
			        				// carrying the existing default arrangement object under the
			        				// performance option.
			        				if(!perfImp) {
						                foundArrangementsToDelete = true;
						        		parentRevsToCADArrangementNamesMap.put(ParentRev, arrangementNames);
						        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.FALSE);
			        				}

					        		foundDataToSave = true;

			            			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo = new AssemblyArrangementInfo[saveNum+1];
						        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0] = new AssemblyArrangementInfo();
						        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].clientId = Integer.toString(0);
						        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].name = default_name;
						        	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].isDefault = true;
					        		if(perfImp) {
					                	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[0].arrangement = (AssemblyArrangement) arrangementNameObjectMap.get(default_name);
					        		}
						        	jj=1;
			            		}
			    				
					       		// Exclusion occurrence client IDs start at 500 for each root and
					       		// are mapped to their elements, so createOrUpdateAbsoluteStructure
					       		// can name the models behind failed entries.
					       		int absOccInfoclientID = 500;

					    		for(int ii = 0; ii < n; ii++) {
					    			// Only names the integration agrees to save get an entry,
					    			// filling slots jj in order.
					    			if(sm.getIntegrationCharacteristics().saveArrangement(arrangementNames[ii])) {
					    				absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj] = new AssemblyArrangementInfo();
					    				absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].clientId = Integer.toString(jj);
					    				absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].name = arrangementNames[ii];
					            		if(perfImp) {
					                    	absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].arrangement = (AssemblyArrangement) arrangementNameObjectMap.get(arrangementNames[ii]);
					            		}
					            		
					    				// arrangementExclusions is indexed like arrangementNames.
					    				ArrayList exclusions = (ArrayList) arrangementExclusions.get(ii);
					    				if(exclusions != null) {
					    					int num_exclusions = exclusions.size();
					    					if(num_exclusions > 0) {
					    						absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo = new AbsOccInfo[num_exclusions];
					    						Iterator iter = exclusions.iterator();
					    						int kk = 0;

					    						while(iter.hasNext()) {
					    							String[] path = (String[]) iter.next();
					    			    			// The element is looked up by the first path segment
					    			    			// in the override info's map, so exclusions rely on
					    			    			// override info for this root.
					    			    			OperationElement element = (OperationElement) combinationFeatureIDElementMap.get(path[0]);

					    			    			operationElementClientIDMap.put(Integer.toString(absOccInfoclientID), element);

					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk] = new AbsOccInfo();
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].clientId = Integer.toString(absOccInfoclientID);
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].cadOccIdPath = path;
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData = new AbsOccDataInfo();
					    			    			// Each excluded occurrence is sent as suppressed
					    			    			// within its arrangement.
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData.overridesToSet = new AttributesInfo[1];
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData.overridesToSet[0] = new AttributesInfo();
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData.overridesToSet[0].name = "bl_is_occ_suppressed";
					    			    			absStructInfos[absStructInfoParentIndex].arrAbsOccInfo[jj].absOccInfo[kk].absOccData.overridesToSet[0].value = "true";
					    			    			kk++;
					    			    			absOccInfoclientID++;                				
					    						}
					    					}
					    				}
					    				jj++;
					    			}
					    		}

				    		} else if(!arrangementActive) {
				    			foundArrangementsToDelete = true;
				                parentRevsToCADArrangementNamesMap.put(ParentRev, arrangementNames);
				        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.FALSE);	    			
				    		}
			            } else if(!arrangementActive) {
			                foundArrangementsToDelete = true;
			                parentRevsToCADArrangementNamesMap.put(ParentRev, arrangementNames);
			        		irToArrangementActiveFlagMap.put(ParentRev, Boolean.FALSE);
			            }
		        }

	    	}

    		
    		//update structure when feature found or delete arrangements when found;
    		if(foundDataToSave || foundArrangementsToDelete) {    			
    			// Checkouts cover the root revisions and every context revision from their
    			// override info; the returned objects are checked in at the end.
    			mo = processCheckoutsForOverridesAndArrangements(rootRevs, revToOverRideInfoMap, viewType);
    			
    			if(foundArrangementsToDelete) {
    				// Deletions run before the create or update call.
    				SOABOMArrangementHelper.deleteAbsoluteBOMStructure(parentRevsToCADArrangementNamesMap, viewType, irToArrangementActiveFlagMap);
    			}
    			
    			if(foundDataToSave) {
			    	ssm.getStructureManagementService();
			    	// Find the CAD occurrence ID attribute name
			    	String cadOccIdAttrName = "ProFeatureID";
			    	// When the dataset type cache holds SWPrt or SWAsm, SWInstanceID is used
			    	// instead of ProFeatureID.
			    	if (ssm.getSOADatasetTypeManager()._typeCache.containsKey("SWPrt") || ssm.getSOADatasetTypeManager()._typeCache.containsKey("SWAsm")) {
			    		cadOccIdAttrName = "SWInstanceID";
			    	}
			    	CreateOrUpdateAbsoluteStructurePref3 absStructPref = new CreateOrUpdateAbsoluteStructurePref3();
			    	absStructPref.cadOccIdAttrName = cadOccIdAttrName;
			    	// overwriteForLastModDate is always set for this write.
			    	absStructPref.overwriteForLastModDate = true;
			    	// With JT saving disabled, a relation filter on the named relation and dataset
			    	// type is sent and feature IDs are the overrides synchronized; otherwise
			    	// absolute transforms are.
			    	if(jtDisabled) {
				    	RelationAndTypesFilter[] relFilter = new RelationAndTypesFilter[1];
				    	relFilter[0] = new RelationAndTypesFilter();
				    	relFilter[0].relationName = "IPEM_mandatory_dependency";
				    	relFilter[0].relationTypeNames = new String[1];
				    	relFilter[0].relationTypeNames[0] = "ProRep";
				    	absStructPref.relationFilters = relFilter;  
				    	absStructPref.overridesToSynchronize = new String[]{"BOMLine.ProFeatureID"};
			    	} else {
			    	  absStructPref.overridesToSynchronize = new String[]{"bl_plmxml_abs_xform"};
			    	}
			
			    	try {
			    		// Failures are only logged as warnings, so the check-in below still runs.
			    		createOrUpdateAbsoluteStructure(absStructInfos, viewType, true, absStructPref, operationElementClientIDMap);//reviseIfNeeded = true 
			    	} catch (PDMException e) {
			    		LogHolder.log(Log.WARNING, e.getLocalizedMessage());
			    	}
    			}
    			
		    	if(mo != null && mo.length > 0) {
		    		processCheckIn(mo);
		    	}
    		}
		

		LogHolder.log(Log.INFO, "PERF: SOA Call ends - createAbsoluteBOMStructure2");
	}

	private static void createOrUpdateAbsoluteStructure(com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructureInfo3[] absStructInfos, 
																											String viewType, boolean isUpdate, com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructurePref3 absStructPref,
																											HashMap operationElementClientIDMap) throws PDMException 
	{
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		StructureManagementService sms = ssm.getStructureManagementService();
		com.teamcenter.services.strong.cad._2008_06.StructureManagement.CreateOrUpdateAbsoluteStructureResponse2 structureResp = null;
		// A ServiceException becomes PDMException, with its message kept.
		try {
			structureResp = sms.createOrUpdateAbsoluteStructure(absStructInfos, viewType, true, absStructPref); 
		}
		catch(ServiceException e) {
			LogHolder.debug(e.getMessage());
			throw new PDMException(e.getMessage());
		}


		if (structureResp != null) {
			Map outputMap = structureResp.absOccOutput;
			ServiceData sd = structureResp.serviceData;

			try {
				// Partial errors outside the allowed absolute-BOM codes raise SOAException.
				SOAExceptionHelper.handleServiceError(sd, SOAExceptionHelper.ALLOWED_ABSOLUTE_BOM_ERROR_CODES);
			} 
			catch (SOAException e) {
				boolean hasArrangementsFailure = false;
				int[] allowedErrorCodes = new int[] {215010};
				ArrayList allElems = new ArrayList();

				// Walk through errors and determine if the failures were due to Arrangements
				for(int errIdx = 0; errIdx < sd.sizeOfPartialErrors(); ++errIdx) {
					// Errors carrying the listed code and a client ID known from the exclusion map
					// are collected by element name, each once.
					ErrorStack es = sd.getPartialError(errIdx);
					String clientID = es.getClientId();

					if (!ObjectUtil.isEmpty(clientID) && SOAExceptionHelper.hasErrorCode(es, allowedErrorCodes)) {
						OperationElement elem = (OperationElement) operationElementClientIDMap.get(clientID);
						if (elem != null && !allElems.contains(elem.toString())) {
							hasArrangementsFailure = true;
							allElems.add(elem.toString());
						}
					}
				}

				// When at least one such error is found, the whole failure becomes a warning
				// listing those models; otherwise it is rethrown.
				if (!hasArrangementsFailure) {
					LogHolder.debug(e.getMessage());
					throw new PDMException(e.getMessage());
				}
				else { 					
					ServiceManager sm = ServiceManagerHolder.get();
					ResourceBundle rb = sm.getResourceBundle();
					String msg1 = rb.getString("com.solneno.cadpdm.soa.SOABOMHelper.msgArrangementExclusionFailure");
					String info = rb.getString("com.solneno.cadpdm.soa.SOABOMHelper.msgArrangementExclusionFailureInfo");

					// Prompt the user that some objects with Arrangements did not get updated 
					DetailMessageData detailMessageData = new DetailMessageData(msg1, 
										new String[] { "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel" });

					String[] errorElems = new String[allElems.size()];
					errorElems = (String[]) allElems.toArray(errorElems);
					// One detail row per distinct model name.
					for(int i = 0; i < errorElems.length; i++) {
						detailMessageData.addRowDataInDetailTable(new String[] { errorElems[i] });
					}

					AlertHandler ah = sm.getAlertHandler();
					ah.alert(AlertHandler.WARNING, info, detailMessageData);
					LogHolder.debug(e.getMessage());
				}
			}

		}
	}

	public static String[] getRequiredBOMLineProperties(BOMLine[] bomlines, String[] props)
		throws CADPDMException
	{
		// Joins the requested values per line with "#", substituting "EMPTY" for empty values;
		// props {a,b} with values "x" and "" give "x#EMPTY".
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
				// An unloaded property aborts the whole call with PDMException.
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

	public static boolean hasErrorCodeInServiceException(ServiceException se, int[] codes) {
		boolean result = false;
		// True when any error in the exception carries any of the codes; null or empty inputs give
		// false.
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

	public static boolean hasSameMatrix(Double[] matrix1, Double[] matrix2) {
		boolean isMatrixSame = true;
		int len1 = matrix1.length;
		int len2 = matrix2.length;
		for (int idx = 0; len1 == len2 && idx < len1; idx++) {
			// Entries are compared after narrowing to float, so differences below float precision
			// count as equal; 0.1 and 0.10000000001 match.
			Float f1 = new Float(matrix1[idx].floatValue());
			Float f2 = new Float(matrix2[idx].floatValue());
			if (Double.compare(f1.floatValue(), f2.floatValue()) != 0) {
				isMatrixSame = false;
				break;
			}
		}
		return isMatrixSame;
	}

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

		// Nothing happens unless pdmtocad BOM attribute sync is enabled for c; then an empty
		// collection is returned.
		if ( SOADependencyCollector.isPdmtocadBOMAttrSyncEnabled(c) ) 
		{
			LogHolder.debug("Map pdmtocad bom attributes");

			ServiceManager sm = ServiceManagerHolder.get();
			ResourceBundle resourceBundle = sm.getResourceBundle();
			SOAServiceManager ssm = SOAServiceManagerHolder.get();

			// Keep the current rev rule before rebuilding the CollectionStructure
			String ruleName = ((SOACheckOutCollection) c).getSOARevConfiguration().getRevisionRuleName();

			// When needProcessing is given, c is rebuilt for just those identifiers and the saved
			// rule name restored on it; the cast requires that collection to be an
			// SOACheckOutCollection.
			if (needProcessing != null) {
				// Rebuild the CollectionStructure for the elements that need processing
				c = buildCADOperationCollection(c, needProcessing);
			}

			// Reset the rev rule after building SOACheckOutCollection
			SOARevConfiguration rc = ((SOACheckOutCollection) c).getSOARevConfiguration();
			rc.setRevisionRuleName(ruleName);

			Iterator iterator = c.getIterator();
			// For sync and manager operations only members of needProcessing are visited.
			if(!ObjectUtil.isEmpty(needProcessing) && (sm.getOperationType() == OperationType.SYNC || sm.getOperationType() == OperationType.MANAGER)){
				iterator = IteratorHelper.newMemberIterator(iterator, needProcessing);
				
			}
			
			while (iterator.hasNext())
			{
				OperationElement cadParent = (OperationElement) iterator.next();
				populateParentChildMap(cadParent,c, parentChildMap);
			}
			
			// Each visited parent contributes its qualifying relations to parentChildMap before
			// all of them are sent to the copier at once.
			updatedModels = processAndSetBOMAttrForAllParentsRels(c,parentChildMap);
			
			// Updated elements are copied back into cCAD when one is given.
			if( cCAD != null ){
				SynchronizationHandler sh = sm.getSynchronizationHandler();
				sh.copy(c.getIterator(), cCAD, null, true, true, true);
			}
			
			// Repaint happens only when models changed in sync or manager operations.
			if(updatedModels.size() > 0 && (( sm.getOperationType() == OperationType.SYNC || sm.getOperationType() == OperationType.MANAGER ))){
				ch.repaint();
			}
		}

		LogHolder.exiting("SOABOMHelper.syncBOMAttributes");
		return updatedModels;
	}

	public static int[] getPDMPropertyLength(String className, String[] propNames) 
		throws Exception
	{
		// Lengths are stored by the position of each descriptor in the output, relying on the
		// server returning them in the order of propNames.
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
			// ServiceException becomes CADPDMException; errors raised by handleServiceError
			// propagate as thrown.
			PropDescriptor.AttachedPropDescsResponse r = pds.getAttachedPropDescs(info);

			SOAExceptionHelper.handleServiceError(r.serviceData);

			// Process return
			Map inputTypeNameToPropDescOutput = r.inputTypeNameToPropDescOutput;
			if (inputTypeNameToPropDescOutput != null) {
				Iterator inputTypeIter = inputTypeNameToPropDescOutput.keySet().iterator();
				while (inputTypeIter.hasNext()) {
					String inputType = (String) inputTypeIter.next();
					PropDescriptor.PropDescOutput[] desc = (PropDescriptor.PropDescOutput[]) inputTypeNameToPropDescOutput.get(inputType);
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

	public static void initializePDMPropLengthMap() 
		throws Exception
	{
		// Get PDM->CAD BOM attr mapping from properties and initialize map w/ max length of Teamcenter properties
		Collection pdmPropNames = IManBOMViewMapReader.getPDMPropNames();
		// Names come from the BOM view mapping, so the map's keys match the PDM names used in
		// createRelativeBOMStructure.
		String[] pdmPropNamesArr = new String[pdmPropNames.size()];
		pdmPropNamesArr = (String[]) pdmPropNames.toArray(pdmPropNamesArr);
		if (!ObjectUtil.isEmpty(pdmPropNamesArr)) {
			// Lengths are requested for the BOMLine type.
			int[] propLengths = SOABOMHelper.getPDMPropertyLength("BOMLine", pdmPropNamesArr);
			for(int idx = 0; idx < propLengths.length; ++idx) {
				_pdmPropLenMap.put(pdmPropNamesArr[idx], new Integer(propLengths[idx]));
			} 
		}
	}

	private static Double getTransformFactor(CADUnits units)
	{
		// Maps a units code to a factor through a fixed table; null units and codes not listed
		// give 1.0. Code 5 gives 0.001 and code 15 gives 0.3048.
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

	public static boolean isIntegrationBomline(ItemRevision rev)
		throws CADPDMException
	{
		boolean isInBomMap = true;
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		// A revision counts as integration when it has at least one dataset of the types mapped to
		// view CAD types.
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

		
		// Flattens the map into parallel arrays: entry i of allParents, allRels,
		// propNamesPerRelation and propValuesPerRelation describe one relation.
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
			rels = (CADRelation[]) cadRelations.toArray(rels);

			for(int relIdx=0; relIdx < rels.length; ++relIdx){
				CADRelation rel = rels[relIdx];
				// Names and values come from the same mapping for the type pair, so they align by
				// index.
				propNames = SOAServiceManagerHolder.get().getSOATypeMap().
				getCADPDMPropNames(parent.getCADIdentifier().getCADType(), rel.getChild().getCADType(), "pdmtocad", "CAD");

				String[] propValues =SOAServiceManagerHolder.get().getSOATypeMap().getCADPropValues(rel, propNames);

				ArrayList propNamesArr = new ArrayList();
				ArrayList propValuesArr = new ArrayList();

				for(int propNameIdx=0; propNameIdx < propNames.length; ++propNameIdx){
					propNamesArr.add(propNames[propNameIdx]);
					propValuesArr.add(propValues[propNameIdx]);
				}

				// cadPropNames only removes repeats from the log output; propNamesArr keeps
				// duplicates.
				Collection cadPropNames = new ArrayList();
				
				for(int nameIdx = 0; nameIdx < propNames.length; ++nameIdx){
					if(cadPropNames.contains(propNames[nameIdx]) == false){
						cadPropNames.add(propNames[nameIdx]);
						LogHolder.debug("Setting " + propNames[nameIdx] + " value as " + propValues[nameIdx] +
															" on child " + rel.getChild().getCADName() +
															" in parent " + parent);
					}
				}
				
				subParents.add(parent);
				relations.add(rel);
				allpropNamesArr.add(propNamesArr);
				allpropValuesArr.add(propValuesArr);
			}
		}


		OperationElement[] allParents = new OperationElement[subParents.size()];
		allParents = (OperationElement[]) subParents.toArray(allParents);

		CADRelation[] allRels = new CADRelation[relations.size()];
		allRels = (CADRelation[]) relations.toArray(allRels);

		// Outer arrays have one row per relation; rows may have different lengths.
		String[][] propNamesPerRelation = new String[allpropNamesArr.size()][];
		String[][] propValuesPerRelation = new String[allpropValuesArr.size()][];

		for(int relationIdx = 0; relationIdx < allpropNamesArr.size(); ++relationIdx){
			ArrayList localPropNames = (ArrayList) allpropNamesArr.get(relationIdx);
			ArrayList localPropValues = (ArrayList) allpropValuesArr.get(relationIdx);

			String[] relPropNames = new String[localPropNames.size()];
			relPropNames = (String[]) localPropNames.toArray(relPropNames);

			String[] relPropValues = new String[localPropValues.size()];
			relPropValues = (String[]) localPropValues.toArray(relPropValues);

			propNamesPerRelation[relationIdx] = relPropNames;
			propValuesPerRelation[relationIdx] = relPropValues;
		}

		// Only root operands are passed as roots to the attribute copier.
		ArrayList rootElems = new ArrayList();
		Iterator bocIter = bOC.getIteratorRootOnly();
		while (bocIter.hasNext()) {
			OperationElement root = (OperationElement) bocIter.next();
			if (root.isOperand()) {
				LogHolder.debug("BOM Attributes are set on top level" + root);
				rootElems.add(root);
			}
		}

		OperationElement[] roots = new OperationElement[rootElems.size()];
		roots = (OperationElement[]) rootElems.toArray(roots);

		// The copier is skipped when no relation qualified.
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

	private static void populateParentChildMap(OperationElement cadParent,OperationCollection cOC, HashMap<OperationElement,ArrayList<CADRelation>> parentChildMap) throws ProgrammerException, CADPDMException
	{

		CADRelation[] cRels = cadParent.getRelations();
		// A parent with no relations adds no key to the map.
		if (cRels.length == 0) return;

		SOABOMMediator bomMed = (SOABOMMediator) ServiceManagerHolder.get().getMediator(SOABOMMediator.class);
		CADType type = cadParent.getCADIdentifier().getCADType();
		SOATypeMap typeMap = SOAServiceManagerHolder.get().getSOATypeMap();
		String view = typeMap.getDefaultBOMViewType(type);
		
		for (int childIdx = 0; childIdx < cRels.length; childIdx++) {
			CADRelation cadRel = cRels[childIdx];
			OperationElement child = cOC.get(cadRel.getChild());		

			CADType childCADType = cadRel.getChild().getCADType();

			// A relation is added only when the mediator allows the child in the default view, the
			// relation is not suppressed, it has BOM attributes, and a mapping exists for the type
			// pair.
			if ( bomMed.canAddToBOM(view, cadParent, cadRel, child, false) &&
				   (cadRel.isSuppressed() == false) &&
					 (cadRel.getBomAttributes() != null) && 
					 (typeMap.isBOMAttrMappedForParentChildTypes(type, childCADType)) ) 
			{
				// Parents with no qualifying relation never get a key, so every list in the map is
				// non-empty.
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
		// Only changes the list when the CAD side had a revision and the line had none; otherwise
		// the entry is untouched.
		ItemRevision cadRev = cadRevList.get(cadRevIdx);
		if (cadRev != null)	{
			if (blRev == null) { // BOMLine had no ItemRev, then this is an invisible revision, due to access restriction.
				cadRevList.set(cadRevIdx, blRev);
			}
		}
	}

	/**
	 * Update Cad model's suppressed state
	 */
	public static void updateBlIsOccSuppressed(HashMap childHashMapProp, String isBomlineSuppressedStr,
			String bomlineOccUid, ItemRevision revision) throws CADPDMException
	{

		// Nothing happens unless the configuration enables suppression handling.
		SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		if (scfg.getImanBomSetsuppressed()) {
			String isCadMdlSuppressed = (String) childHashMapProp.get("bl_is_occ_suppressed");
			// A CAD state that is absent counts as "false".
			if (ObjectUtil.isEmpty(isCadMdlSuppressed))
				isCadMdlSuppressed = "false";

			// Only a revision that resolves to an item and is an integration revision counts as
			// accessible.
			boolean isAccessible = false;
			if (revision != null) {
				Item item = SOAItemHelper.getExistingItem(revision);
				if (item != null && isIntegrationBomline(revision))
					isAccessible = true;
			}

			// The key is kept only when the BOM and CAD states differ and the line is accessible;
			// BOM "true" and no CAD key gives "false" sent.
			if (!isBomlineSuppressedStr.equalsIgnoreCase(isCadMdlSuppressed) && isAccessible) {
				LogHolder.log(Log.DEVELOPER_DEBUG, "Model's suppressed state in BOM and CAD differs so"
						+ " setting state in BOM to match with CAD "
						+ " for BOMLine with Occurrence ID: " + bomlineOccUid);
				childHashMapProp.put("bl_is_occ_suppressed", isCadMdlSuppressed);

			} else {
				// In every other case the key is removed, so no suppression value is sent for this
				// child.
				LogHolder.log(Log.DEVELOPER_DEBUG, "Model's suppressed state in BOM and CAD is same"
						+ " not setting " + "bl_is_occ_suppressed" + " for BOMLine with Occurrence ID: "
						+ bomlineOccUid);

				// remove bl_is_occ_suppressed if exists
				childHashMapProp.remove("bl_is_occ_suppressed");
			}
		}
	}

	/**
	 * @brief Set BOM show suppress
	 * @param bomWin
	 *            , value
	 * @return String
	 * @throws None
	 */
	public static String setBOMShowSuppOccsPref(BOMWindow[] bomWin, String value)
	{
		// Returns the previous value, or null when suppression handling is off or the flag is not
		// loaded.
		String showSuppOccsStr = null;
		SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		if (scfg.getImanBomSetsuppressed()) {
			try {
				// The flag is read from the first window only and set on all windows when it
				// differs from value.
				boolean showSuppOccs = bomWin[0].get_show_suppressed_occurrences();
				showSuppOccsStr = Boolean.toString(showSuppOccs);
				if (!value.equalsIgnoreCase(showSuppOccsStr))
					setSOAProperties(bomWin, new String[] { value }, "show_suppressed_occurrences");
			} catch (NotLoadedException e) {
				LogHolder.debug(e);
			}
		}
		return showSuppOccsStr;
	}

	public static void setSOAProperties(ModelObject[] mdlObjs, String[] values, String propertyName)
	{
		try {
			// Sets one string-array property on all objects in a single call; errors are logged,
			// not thrown.
			DataManagement.VecStruct vs = new DataManagement.VecStruct();
			vs.stringVec = values;
			Map atts = new HashMap();
			atts.put(propertyName, vs);

			DataManagementService dmService = SOAServiceManagerHolder.get()
					.getDataManagementService();
			LogHolder.debug("PERF: SOA Call starts - setProperties");
			ServiceData sd = dmService.setProperties(mdlObjs, atts);
			LogHolder.debug("PERF: SOA Call ends - setProperties");

			SOAExceptionHelper.handleServiceError(sd);
		} catch (SOAException e) {
			LogHolder.debug(e);
		}
	}

	public static void updateBomPropertiesMap(HashMap childPropMap, String bomLineOccUid,
			Double[] transform, boolean setNonIntg)
	{
		// setNonIntg adds the NONINTEGRATION marker; false never removes an existing one.
		if (setNonIntg) {
			childPropMap.put("NONINTEGRATION", "TRUE");
		}
		// transform may be null, which createRelativeBOMStructure turns into the identity.
		childPropMap.put("occIDObjStr", bomLineOccUid);
		childPropMap.put("transform", transform);
	}

	/**
	 * Get the selected models for syncing
	 *
	 * @param cBOM
	 * @param roots
	 * @return
	 */
	public static Collection getSelectedModelForSynching(OperationCollection cBOM, Collection roots)
	{
		Collection result = new ArrayList();

		// With equal root counts the result is all roots of cBOM found in roots, or empty if any
		// is missing; otherwise it is the subset found.
		if (cBOM.getSizeRoots() == roots.size()) {
			for (Iterator iter = cBOM.getIteratorRootOnly(); iter.hasNext();) {
				OperationElement elem = (OperationElement) iter.next();
				CADIdentifier id = elem.getCADIdentifier();
				if (roots.contains(id)) {
					result.add(id);
				}
			}
			if (result.size() != roots.size()) {
				result.clear();
			}
		} else {
			Collection rootLocalCopy = new ArrayList();
			rootLocalCopy.addAll(roots);

			for (Iterator iter = cBOM.getIteratorRootOnly(); iter.hasNext();) {
				OperationElement elem = (OperationElement) iter.next();
				CADIdentifier id = elem.getCADIdentifier();
				if (rootLocalCopy.contains(id)) {
					result.add(id);
				}
			}
		}
		// An empty result falls back to scanning all elements in display order.
		if (ObjectUtil.isEmpty(result)) {
			Collection rootLocalCopy = new ArrayList();
			rootLocalCopy.addAll(roots);

			for (Iterator iter = IteratorHelper.newDisplayIterator(cBOM.getIterator()); iter
					.hasNext();) {
				OperationElement elem = (OperationElement) iter.next();
				CADIdentifier id = elem.getCADIdentifier();
				if (rootLocalCopy.contains(id)) {
					result.add(id);
				}
			}
		}
		return result;
	}

	public static String getPDMOccID(BOMLine line)
	{
		// Returns null and logs a warning when the UID is not loaded.
		String result = null;
		try {
			result = SOAModelManagerHelper.reflectGetProperty(line,
					"bl_occurrence_uid").getStringValue();
		} catch (NotLoadedException e) {
			LogHolder.log(Log.WARNING, "getPDMOccID error: ", e);
		}
		return result;
	}

	/**
	 * @brief Search the parallel list with an item revision
	 * @param bomLineRevision
	 *            , bomLineItem, childRevisionList, childItemList, bomlineFoundList
	 * @return int
	 */
	private static int getRevisionOrItemMatchIndex(ItemRevision bomLineRevision, Item bomLineItem,
			ArrayList childRevisionList, ArrayList childItemList, ArrayList bomlineFoundList)
	{
		// First unclaimed child index whose revision is the same object as the line's or whose
		// item matches; -1 if none.
		int result = -1;
		for (int index = 0; index < childRevisionList.size(); index++) {
			// At each index revision identity is checked before the item match.
			if (!((Boolean) bomlineFoundList.get(index)).booleanValue()) {
				ItemRevision revInCAD = (ItemRevision) childRevisionList.get(index);
				Item itmInCAD = (Item) childItemList.get(index);
				if (revInCAD == bomLineRevision) {
					result = index;
					break;
				}
				if (isItemMatched(bomLineItem, itmInCAD)) {
					result = index;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * @brief Get the ordered BOM Line list
	 * @param allChildBomlinesArr
	 * @return ArrayList
	 * @throws CADPDMException
	 */
	private static ArrayList<BOMLine> getOrderedBOMLineList(ArrayList<BOMLine> allChildBomlinesArr)
			throws CADPDMException
	{

		// Lines are bucketed by the first test that matches and the buckets concatenated: feature
		// ID lines, non-unit matrix, unit matrix, no matrix, others, then UG GEOMETRY "NO" lines
		// with and without feature ID.
		ArrayList<BOMLine> orderedBomlinesList = new ArrayList<BOMLine>();

		if (ObjectUtil.isEmpty(allChildBomlinesArr))
			return orderedBomlinesList;

		ArrayList<BOMLine> ugGeometryNoAndProFeatureIDList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> ugGeometryNoAndEmptyProFeatureIDList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> proFeatureIdList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> xFormMatrixList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> unitXformMatrixList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> noXformMatrixList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> pendingBLList = new ArrayList<BOMLine>();

		Iterator<BOMLine> blIter = allChildBomlinesArr.iterator();
		while (blIter.hasNext()) {
			BOMLine bl = blIter.next();
			// Order within each bucket is input order.
			SOABOMLine bomLine = new SOABOMLine(bl);
			if (isUGGeometry(bl) == false && bomLine.hasProFeatureId()) {
				ugGeometryNoAndProFeatureIDList.add(bl);
			} else if (isUGGeometry(bl) == false) {
				ugGeometryNoAndEmptyProFeatureIDList.add(bl);
			} else if (bomLine.hasProFeatureId()) {
				proFeatureIdList.add(bl);
			} else if (bomLine.checkXFormMatrix() == SOABOMLine.XFormMatrixType.NONUNIT) {
				xFormMatrixList.add(bl);
			} else if (bomLine.checkXFormMatrix() == SOABOMLine.XFormMatrixType.UNIT) {
				unitXformMatrixList.add(bl);
			} else if (bomLine.checkXFormMatrix() == SOABOMLine.XFormMatrixType.NULL) {
				noXformMatrixList.add(bl);
			} else {
				pendingBLList.add(bl);
			}
		}

		orderedBomlinesList.addAll(proFeatureIdList);
		orderedBomlinesList.addAll(xFormMatrixList);
		orderedBomlinesList.addAll(unitXformMatrixList);
		orderedBomlinesList.addAll(noXformMatrixList);
		orderedBomlinesList.addAll(pendingBLList);
		orderedBomlinesList.addAll(ugGeometryNoAndProFeatureIDList);
		orderedBomlinesList.addAll(ugGeometryNoAndEmptyProFeatureIDList);

		return orderedBomlinesList;
	}

	/**
	 * @brief Get the failed elements (revisions) to export
	 * @param notExportedElemsMap
	 * @return ArrayList
	 * @throws CADPDMException
	 */
	public static ArrayList getExportFailedElementsFromBOM(HashMap notExportedElemsMap)
			throws CADPDMException
	{

		// Items and revisions are added once each.
		ArrayList result = new ArrayList();

		ArrayList blOccUidList = new ArrayList();
		Iterator expIter = notExportedElemsMap.keySet().iterator();
		while (expIter.hasNext()) {

			Object data = expIter.next();
			if (data == null)
				continue;

			if ((data instanceof Item || data instanceof ItemRevision) && !(result.contains(data))) {
				result.add(data);
			} else if (data instanceof BOMLine) {

				try {
					BOMLine bl = (BOMLine) data;

					SOAModelManagerHelper.assertPropertyLoaded(bl, "bl_item");
					// For a BOM line the line itself is added when its item is new; otherwise its
					// revision is added.
					Item item = (Item) bl.get_bl_item();

					if (item != null && !result.contains(item)) {
						result.add(data);
						continue;
					}

					SOAModelManagerHelper.assertPropertyLoaded(bl, "bl_revision");
					ItemRevision itemRev = (ItemRevision) bl.get_bl_revision();

					if (itemRev != null) {
						if (!result.contains(itemRev)) {
							result.add(itemRev);
						}
					} else {//If BOMLine is not backed by a revision
						// A line without a revision adds a null placeholder once per distinct
						// occurrence UID.
						String bomlineOccUid = getPDMOccID(bl);
						if (!blOccUidList.contains(bomlineOccUid)) {
							blOccUidList.add(bomlineOccUid);
							result.add(null);
						}
					}

				} catch (NotLoadedException e) {
					LogHolder.debug(e.getLocalizedMessage());
				}
			}
		}
		return result;
	}

	/**
	 * @brief Compare if two item objects (one from BOM and the other from CAD)
	 *        are the same item
	 * @param itemFromBOM
	 *            , itemFromCAD
	 * @return boolean
	 */
	private static boolean isItemMatched(Item itemFromBOM, Item itemFromCAD)
	{
		// False if either item is empty; errors from hasSameItem count as no match.
		boolean result = false;

		if (ObjectUtil.isEmpty(itemFromBOM) || ObjectUtil.isEmpty(itemFromCAD))
			return result;

		try {
			if (SOAItemHelper.hasSameItem(itemFromCAD, itemFromBOM))
				result = true;
		} catch (CADPDMException e) {
			LogHolder.log(Log.DEBUG, e);
		}
		return result;
	}

	/**
	 * @brief Check out the BOM view revisions of the root revisions and of
	 *        the context revisions of their overrides
	 * @param rootRevs
	 *            , revsToOverrideInfomap, viewType
	 * @return ModelObject[]
	 */
	private static ModelObject[] processCheckoutsForOverridesAndArrangements(ArrayList rootRevs,
			HashMap<ItemRevision, SOAOverrideJTInfoBuilder> revsToOverrideInfomap, String viewType)
	{

		Iterator iter = rootRevs.iterator();
		ModelObject[] result = null;
		ArrayList allRevs = new ArrayList();
		// Root revisions plus each root's context revisions; duplicates collapse because
		// checkoutBOMViewRevisions keys by revision.
		allRevs.addAll(rootRevs);

		while (iter.hasNext()) {
			ItemRevision rootRev = (ItemRevision) iter.next();

			if (!ObjectUtil.isEmpty(revsToOverrideInfomap)) {
				SOAOverrideJTInfoBuilder overrideInfo = revsToOverrideInfomap
						.get(rootRev);
				if (!ObjectUtil.isEmpty(overrideInfo)) {
					HashMap<ItemRevision, ArrayList<String>> contextRevisionCombinationFeatureIDArrMap = overrideInfo
							.getContextRevisionCombinationFeatureIDArrMap();

					allRevs.addAll(contextRevisionCombinationFeatureIDArrMap.keySet());
				}
			}
		}

		ItemRevision[] revs = new ItemRevision[allRevs.size()];
		revs = (ItemRevision[]) allRevs.toArray(revs);
		result = checkoutBOMViewRevisions(revs, viewType);
		return result;
	}

	/**
	 * @brief Check-out the modifiable BOMViewRevisions
	 * @param revs
	 *            , viewType
	 * @return ModelObject []
	 */
	private static ModelObject[] checkoutBOMViewRevisions(ItemRevision[] revs, String viewType)
	{

		// Keyed by revision, so each revision contributes at most one view revision.
		HashMap revBvrMap = new HashMap();
		ModelObject[] mo = null;

		for (int ii = 0; ii < revs.length; ii++) {
			PSBOMViewRevision bvr = null;

			try {
				bvr = SOABOMHelper.getBOMViewRevision(revs[ii], viewType);
			} catch (CADPDMException e1) {
				LogHolder.debug(e1.getLocalizedMessage());
			}
			try {
				if (bvr != null && bvr.get_is_modifiable())
					revBvrMap.put(revs[ii], bvr);
				else if (bvr != null && bvr.get_is_modifiable() == false) {
					SOAModelManagerHelper.assertPropertyLoaded(bvr, "object_name");
					String model_name = bvr.get_object_name();
					SOAModelManagerHelper.assertPropertyLoaded(bvr, "bom_view");
					PSBOMView bv = bvr.get_bom_view();
					if (bv != null) {
						SOAModelManagerHelper.assertPropertyLoaded(bv, "parent_item");
						Item pItem = (Item) bv.get_parent_item();
						if (pItem != null) {
							SOAModelManagerHelper.assertPropertyLoaded(pItem, "item_id");
							model_name = SOAModelManagerHelper
									.reflectGetProperty(pItem, "item_id")
									.getStringValue();
						}
					}
					if (model_name != null) {
						String msg = StringUtil.replace(ServiceManagerHolder.get()
								.getResourceBundle(), "com.solneno.cadpdm.soa.SOABOMHelper.msgNoBVRAccess",
								new String[] { model_name });

						LogHolder.log(Log.WARNING, msg);
					}
				}

			} catch (NotLoadedException e) {
				LogHolder.debug(e.getMessage());
			}
		}

		// Returns every modifiable view revision, including ones processCheckouts skipped as
		// already reserved, or null if none.
		if (ObjectUtil.isEmpty(revBvrMap)) {
			return null;
		} else {
			mo = new ModelObject[revBvrMap.size()];
			revs = new ItemRevision[revBvrMap.size()];

			mo = (ModelObject[]) revBvrMap.values().toArray(mo);
			revs = (ItemRevision[]) revBvrMap.keySet().toArray(revs);

			if (mo != null && mo.length > 0)
				processCheckouts(mo, "", "");
		}

		return mo;
	}

	/**
	 * @brief Get the BOM view revision
	 * @param elem
	 * @return PSBOMViewRevision
	 * @throws ProgrammerException
	 *             , CADPDMException
	 */

	public static PSBOMViewRevision getBOMViewRevision(OperationElement elem)
			throws ProgrammerException, CADPDMException
	{
		// Tries each parent view type of the element's CAD type in order and returns the first
		// view revision found.
		PSBOMViewRevision result = null;
		String view = null;

		ItemRevision r = SOAItemHelper.getExistingItemRev(elem);

		if (r != null) {
			CADType t = elem.getCADIdentifier().getCADType();
			SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
			String[] views = tm.getParentViewTypes(t);
			for (int i = 0; i < views.length; i++) {
				view = views[i];
				result = SOABOMHelper.getBOMViewRevision(r, view);
				if (result != null) {
					return result;
				}
			}
		} else {
			// An element with no revision logs a warning and returns null.
			LogHolder.log(Log.WARNING, elem, " has a dataset, but no item revision!");
		}
		return result;
	}
}
