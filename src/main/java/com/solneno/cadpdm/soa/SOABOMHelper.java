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
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SOABOMHelper
{
    private static final int[] LOCK_ERROR_CODES = {51009, 51001, 43021};
    private static Map _pdmPropLenMap = new HashMap();
    private static final String MSG_BOM_IS_LOCKED = "com.solneno.cadpdm.soa.SOABOMHelper.msgBomIsLocked";
    private static final String MSG_NOBVRACCESS = "com.solneno.cadpdm.soa.SOABOMHelper.msgNoBVRAccess";
    private static final String MSG_ARRANGEMENT_EXCLUSION_FAILED = "com.solneno.cadpdm.soa.SOABOMHelper.msgArrangementExclusionFailure";
    private static final String MSG_ARRANGEMENT_EXCLUSION_FAILED_INFO = "com.solneno.cadpdm.soa.SOABOMHelper.msgArrangementExclusionFailureInfo";
    private static final String MSG_BOM_METADATA_INCOMPLETE = "com.solneno.cadpdm.soa.SOABOMHelper.msgBomMetadataIncomplete";
    private static final String MSG_BOM_METADATA_INCOMPLETE_DTL = "com.solneno.cadpdm.soa.SOABOMHelper.msgBomMetadataIncompleteDtl";
    public static final String LABEL_MESSAGE = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblMsg";
    public static final String LABEL_ADD = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblAdd";
    public static final String LABEL_SKIP = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblSkip";
    public static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblTitle";
    public static final String LABEL_SELECTTOADD = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblSelectToAdd";
    public static final String LABEL_ASSEMBLY = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblAssembly";
    public static final String LABEL_COMPONENT = "com.solneno.cadpdm.soa.gui.SOASelectModelToAdd.lblComponent";
    private static final String LABEL_TEAMCENTER_ERRORS = "lbl.teamcenter.errors";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_PARENT_MODEL = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlColumnParentModel";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_BOM_ACTION = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlColumnBOMAction";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_CHILD_MODEL = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlColumnChildModel";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_COLUMN_NOTES = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlColumnNotes";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_STATUS_SUCCESS = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlStatusSuccess";
    public static final String MSG_TC_BOM_MODIFICATION_DTL_REPLACED_WITH = "com.solneno.cadpdm.soa.SOABOMHelper.msgTCBomModificationDtlReplacedWith";
    private static final String MSG_BOM_IS_LOCKED_DETAIL = "com.solneno.cadpdm.soa.SOABOMHelper.msgBomIsLockedDetail";
    private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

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
			// The property must be loaded before the getter, which otherwise throws
			// NotLoadedException; that is rethrown as a PDMException.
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
			SOAModelManagerHelper.assertPropertyLoaded(rev, "structure_revisions");
            PSBOMViewRevision[] bvrs = rev.get_structure_revisions();
            if (ObjectUtil.isEmpty(bvrs))
                return null;
                
            for (int i=0; i<bvrs.length; i++)
			{
                // The first structure revision whose view type matches is returned; later matches
                // are ignored, and null means none matched.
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
			SOAModelManagerHelper.assertPropertyLoaded(item, "bom_view_tags");
			ModelObject[] models = item.get_bom_view_tags();
			if (ObjectUtil.isEmpty(models))
                return null;

            for (int i = 0; i < models.length; i++)
			{
				// The cast assumes every entry of bom_view_tags is a PSBOMView; any other model
				// type would throw ClassCastException.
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
		// Compared ignoring case; a null view argument throws NullPointerException, while a null
		// loaded name simply gives false.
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
			// A null from the refresh manager is taken to mean the item is no longer available, so
			// the result is returned as null and not reported as an error.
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
                try {
					// Building the message calls toString on the BOM line, which may itself fail;
					// the plain message set above is kept in that case so the original cause is
					// still thrown.
					msg = "Error while getting item from BOM line " + bl;
                }
                catch(Exception dummy) {}
                throw new PDMException(msg, e);
            }
        }

		// Reached when the lookup returned null without an exception, or when it threw and
		// getIManAllRelations is false; in the second case nullIsError is already false, so null
		// is returned quietly.
		if (result == null && nullIsError)
		{
			String msg = "BOM line has no item!";
			try
			{
				// The string concatenation is guarded because toString on the BOM line may throw;
				// the generic message is kept if it does.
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
			// As in getItem, a null refresh result clears the revision and suppresses the "has no
			// item revision" error below.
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

        // Reached when the lookup returned null without an exception, or when it threw and
        // getIManAllRelations is false; the refresh path has already cleared nullIsError.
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
        // Check-outs walk the whole structure (-1, no limit); every other operation collects only
        // one level below each parent.
        int limit = 1;
        boolean checkOut = false;
        if (c instanceof CheckOutCollection)
        {
            checkOut = true;
            limit = -1;
        }
        
		result = sm.newCheckOutCollection();
		if (bomOnly)
		{
			result.setDependencyAction(DependencyAction.BOM_PLUS_GRM);
		}

		LogHolder.debug("Using RevisionRule: " + ((SOAConfig) sm.getConfig()).getIManBOMRevisionRuleDefault());
		LogHolder.debug("Treat precise As Imprecise " + ((SOAConfig) sm.getConfig()).getIManPreciseIsImprecise());

		// Collect all the elements.
		SOAElementCollector ec = new SOAElementCollector(result);

        Collection parents = new ArrayList(16);
        Collection roots = new ArrayList();

        boolean useOnlyRoots = false;
		// For operation type 5 only root elements of the input collection may become BOM parents;
		// non-root parents are skipped.
		if (sm.getOperationType().getInt() == 5)
        {
            useOnlyRoots = true;
            for (Iterator rootIter = c.getIteratorRootOnly(); rootIter.hasNext();)
            {
                OperationElement rootElem = (OperationElement)rootIter.next();
                if (rootElem != null)
                    roots.add(rootElem);
            }
        }

        Iterator iter = c.getIterator();
        // On check-in the iterator is narrowed: to operands when no completed set is given,
        // otherwise to members of the completed set.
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
			// An element becomes a root of the new collection only if its CAD type has parent view
			// types and, when roots are enforced, it is one of the collected roots.
			if ((isBOMParent(elem)) && ((useOnlyRoots == false) || roots.contains(elem)))
            {
                OperationElement nElem = result.newOperationElement(elem.getCADIdentifier());
                // The PDM info is copied so the new element resolves to the same item and revision
                // as the source element.
                nElem.getPDMInfo().copyFrom(elem.getPDMInfo());
                result.addRoot(nElem);
                parents.add(nElem);

				// Adjust the rev in case the match was based on item only.
				Item item = SOAItemHelper.getExistingItem(nElem);
				ItemRevision rev = SOAItemHelper.getExistingItemRev(nElem);
				LogHolder.debug(nElem, " is a BOM parent, item is ", item, ", revision is ", rev); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // The match found an item but no revision; the revision from the source element's
                // old state is applied so the dependency walk starts from a concrete revision.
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

        // These collector settings must be in place before the dependency collector runs below,
        // since it adds elements through this collector.
        ec.setRedundantRelationAllowed(false);
		ec.setAssemblyComponent(false);
        // The list is rebuilt from the collector's collection, whose elements are the ones the
        // dependency walk must start from.
        parents.clear();

        for (iter = ec.getOperationCollection().getIterator(); iter.hasNext();)
        {
							OperationElement elem = (OperationElement) iter.next();
							// Relations are limited per element before the walk;
							// getExistingItemRev is called for its side effect of resolving the
							// revision and its result is ignored.
							elem.setAllRelations(false);
                            parents.add(elem);
            
							SOAItemHelper.getExistingItemRev(elem);
        }

		// Collect the parents.
		SOADependencyCollector dc = new SOADependencyCollector(parents, ec, updateLabel);
        dc.setLimit(limit);
		// Runs without pause support; the collector fills the collection owned by ec, which is why
		// the result is then re-read from ec.
		InterruptibleOperationHelper.executeOperationNoPause(dc, result, true, false);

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
			vs = SOAModelManagerHelper.reflectGetProperty(icbl, "bl_variant_state").getStringValue();
        }
        catch(NotLoadedException e)
        {
			// Log and continue, not a fatal condition.
			LogHolder.debug(e.getMessage());
        }

        LogHolder.debug(" * ", icbl, " bl_variant_state = ", vs); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // A missing variant state, including one that failed to load, counts as configured; only
        // values other than "Y" or "?" mean not configured.
        return vs == null || vs.equals("Y") || vs.equals("?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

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

		// Geometry is assumed present unless the property is loaded and reads "NO" in any case; a
		// load failure leaves the result true.
		if (ugGeometry != null && ugGeometry.equalsIgnoreCase("NO")) //$NON-NLS-1$
			result = false;

		return result;
	}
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

		// The CAD sync follows GRM relations only; BOM structure comes from the CAD side via
		// addFromCAD.
		c.setDependencyAction(DependencyAction.GRM_ONLY);

        c.setRootSource(roots);
		OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();
		InterruptibleOperation op = sm.getSynchronizationHandler().addFromCAD(roots, f, c);
        // An explicit level applies first, but swim mode always overrides it with a limit of one
        // level.
        if (level != -1)
            op.setLimit(level);
		if (sm.isSwim())
        {
            op.setLimit(1);
        }
        c.setInterruptibleOperation(op);
        c.setAutoExecute(true);
        InterruptibleOperationHelper.executeOperation(op, c, true, false);
        // Logged after execution so the dump reflects the BOM actions the operation produced.
        dumpBOMActions(c);

		LogHolder.exiting("SOABOMHelper.buildCADOperationCollection");
	}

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
        ServiceManager sm = ServiceManagerHolder.get();
        SyncCollection result = sm.newSyncCollection();
        for (Iterator iter = collection.iterator(); iter.hasNext();)
        {
            CADIdentifier cadID = (CADIdentifier)iter.next();
            OperationElement oElem = c.get(cadID);
            // Identifiers not present in the source collection are skipped, so the result may hold
            // fewer roots than the input set; an empty set gives an empty sync collection.
            if (oElem != null)
            {
                OperationElement nElem = result.newOperationElement(cadID);
				// The full element state is copied, not only the PDM info, so the sync starts from
				// the source element's settings.
				nElem.copyFrom(oElem);
                result.addRoot(nElem);
            }
        }

		// Root source flags; swim uses its own set.
		int roots = 4;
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
        boolean result = false;
        try
        {
			SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();

            CADType cadType = elem.getCADIdentifier().getCADType();
			// Any lookup failure is logged and treated as "not a parent", unlike the CADType
			// overload, which propagates the exception.
			result = !ObjectUtil.isEmpty(map.getParentViewTypes(cadType));
        }
        catch (CADPDMException ex)
        {
            LogHolder.debug(ex);
        }
        return result;
    }

    public static boolean isBOMParent(CADType t) throws CADPDMException
    {
		SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
		return !ObjectUtil.isEmpty(map.getParentViewTypes(t));
    }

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
        // The whole walk is skipped when logging is off, since it only produces debug output.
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
                    // Each sync relation is cast to SOARelation; this dump assumes all relations
                    // in the collection are of that type.
                    SOARelation iRel = (SOARelation) cRel;
                    LogHolder.debug("    ", cRel.getChild(), ":", cRel.getCADOccIdentifier()); //$NON-NLS-1$ //$NON-NLS-2$
                    SOABOMLine ibl = iRel.getSOABOMLine();
                    Boolean variant = null;
                    BOMLine icbl = null;
                    // Lines without an SOA BOM line log null for both the BOM line and the variant
                    // flag.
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
}
