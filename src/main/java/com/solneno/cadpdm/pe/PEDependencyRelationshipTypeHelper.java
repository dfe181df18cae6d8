/*
 * Finds merge and reference relationships among the elements reachable from a set of completed CAD
 * identifiers. It can remove the ones the parent Creo model no longer lists as dependencies, or
 * write them to a per-assembly log file. Both actions first collect matching parents with a
 * shared-visited recursive walk over non-master relations, then rescan each parent's relations for
 * the wanted code. Log file names are built from configuration plus the first root element of the
 * collection. A separate pair of calls times work into a performance log and shares one static
 * timer. performanceReportStart must run before performanceReportEnd.
 */
package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcModel.Dependencies;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSolid.Solid;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FlatFileLogHolder;
import com.solneno.util.FlatFileLogImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.PerformanceTime;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class PEDependencyRelationshipTypeHelper
{
    /**
     * Timer shared by performanceReportStart and performanceReportEnd; it stays null until a start
     * call runs with the external relationships log enabled.
     */
    private static PerformanceTime _performanceTime = null;

    /**
     * Only static members are used, so no instances are created.
     */
    private PEDependencyRelationshipTypeHelper()
    {
        ;
    }

    /*
     * remove real and or logical link from parent
     * when the parent model no longer lists the child as a dependency
     */
    public static boolean removedRelationships(CheckInCollection c, Collection<CADIdentifier> completed)
    {
        boolean result = false;

        // Opens the external relationships log with the fixed modifier, so the removal lines below
        // go to a file named apart from the report file.
        setExternalReferenceRelationshipsReportLog(c, "FixMergeOrReference");

        // 12: merge relationship
        Collection<CADIdentifier> currentCADIdsWithMerge = getDependOperationElementsRelationships(c, completed, RelationType.MERGE_INT);
        // Parents are collected first and then rescanned, because the collected set only says that
        // some relation of the type exists, not which one.
        Iterator<CADIdentifier> iterator = currentCADIdsWithMerge.iterator();
        while (iterator.hasNext()) {
            CADIdentifier cadId = iterator.next();
            OperationElement elem = c.get(cadId);

            CADRelation[] rels = elem.getNonMasterRelations();
            if (rels != null) {
                int numOfRels = rels.length;
                for (int ii = 0; ii < numOfRels; ii++) {
                    CADRelation cadRel = rels[ii];
                    if (cadRel.getRelationCode() == RelationType.MERGE_INT) {
                        // Any failure inside externalRelationshipStillExist counts as not
                        // existing, so a model that cannot be loaded also loses its merge relation
                        // here.
                        if (!externalRelationshipStillExist(elem, cadRel.getChild())) {
                            FlatFileLogHolder.log(Log.INFO, "Removed Merge: " + elem.getCADIdentifier().toString(), cadRel.getChild().toString());
                            elem.removeRelation(cadRel);
                        }
                    }
                }
            }
        }

        // 11: reference relationship
        Collection<CADIdentifier> currentCADIdsWithReference = getDependOperationElementsRelationships(c, completed, RelationType.REFERENCE_INT);
        // Same pass as for merge, now for reference relations; merges removed above are no longer
        // seen here.
        iterator = currentCADIdsWithReference.iterator();
        while (iterator.hasNext()) {
            CADIdentifier cadId = iterator.next();
            OperationElement elem = c.get(cadId);

            CADRelation[] rels = elem.getNonMasterRelations();
            if (rels != null) {
                int numOfRels = rels.length;
                for (int ii = 0; ii < numOfRels; ii++) {
                    CADRelation cadRel = rels[ii];
                    if (cadRel.getRelationCode() == RelationType.REFERENCE_INT) {
                        if (!externalRelationshipStillExist(elem, cadRel.getChild())) {
                            FlatFileLogHolder.log(Log.INFO, "Removed Reference: " + elem.getCADIdentifier().toString(), cadRel.getChild().toString());
                            elem.removeRelation(cadRel);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Collects the identifiers of every element, reached from any completed identifier, that has
     * at least one non-master relation with the given code. The visited set is shared across all
     * starting points, so an element reachable from several completed identifiers is walked only
     * once.
     */
    private static Collection<CADIdentifier> getDependOperationElementsRelationships(OperationCollection c, Collection<CADIdentifier> completed, int relationshipType)
    {
        Collection<CADIdentifier> result = new HashSet<CADIdentifier>();

        Collection<CADIdentifier> alreadySearchedCADIds = new HashSet<CADIdentifier>();
        for (Iterator iter = completed.iterator(); iter.hasNext();) {
            CADIdentifier cadId = (CADIdentifier)iter.next();
            OperationElement elem = c.get(cadId);

            // A completed identifier missing from the collection gives a null element, which the
            // recursion ignores.
            recurseRelationshipsLookingForType(elem, alreadySearchedCADIds, relationshipType, result);
        }

        return result;
    }

    /**
     * Find out elements with relationship type
     */
    private static boolean recurseRelationshipsLookingForType(OperationElement elem, Collection<CADIdentifier> alreadySearchedCADIds, int relationshipType, Collection<CADIdentifier> resultCadIds)
    {
        // The return value only reports whether this element matched, not whether any descendant
        // did.
        boolean result = false;

        // The cast assumes every element is a PEOperationElement; elements with no loaded model
        // are skipped together with their whole subtree.
        if ((elem == null) || (((PEOperationElement)elem).getModel() == null)) {
            return result;
        }

        if (alreadySearchedCADIds.contains(elem.getCADIdentifier())) {
            return result;
        }
        // Marked before the children are visited, so cyclic relations end instead of recursing
        // forever.
        alreadySearchedCADIds.add(elem.getCADIdentifier());

        CADRelation[] rels = elem.getNonMasterRelations();
        if (rels != null) {
            int numOfRels = rels.length;
            for (int ii = 0; ii < numOfRels; ii++) {
                CADRelation cadRel = rels[ii];

                // The element is recorded at its first matching relation, and the search goes on
                // through all of its children.
                if (cadRel.getRelationCode() == relationshipType) {
                    resultCadIds.add(elem.getCADIdentifier());
                    result = true;
                }


                // Children are followed for every non-master relation, whatever its code, so
                // matches nested under other relation types are still found.
                OperationCollection c = elem.getOperationCollection();
                if (c != null)
                {
                    OperationElement childElem = elem.getOperationCollection().get(cadRel.getChild());

                    recurseRelationshipsLookingForType(childElem, alreadySearchedCADIds, relationshipType, resultCadIds);
                }
            }
        }
        return result;
    }

    private static boolean isRelationshipTypeMerge(OperationElement parentElement, CADRelation cadRel)
    {
        boolean result = false;
        PEDLLHelper h = null;

        try
        {
            h = PEServiceManagerHolder.get().getPEDLLHelper();
            if (h.isDLLAvailable())
            {
                LogHolder.debug("iPEM DLL for Creo loaded");
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
        }

        try
        {
            if (h.hasMergeReferencedToCADId(parentElement.getCADIdentifier(), cadRel.getChild()))
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            LogHolder.log(Log.WARNING, "Unable to determine that the relationship is still merge");
        }

        return result;
    }


    /**
     * Checks whether the parent model still lists the child among its dependencies.
     * @param parentElem
     * @param childCADId
     * @return true if the child is still a dependency of the parent model
     */
    private static boolean externalRelationshipStillExist(OperationElement parentElem,CADIdentifier childCADId)
    {
        // Any exception, from loading the model or listing its dependencies, is logged at
        // developer-debug level and yields false.
        boolean result = false;

        try
        {
            Model parentMdl = PEModelHelper.getModel(parentElem);
            if (parentMdl != null) {

                // Only solids are asked to clean up their dependencies before the list is read, so
                // for them the comparison is made against the cleaned list.
                if (parentMdl instanceof Solid)
                    parentMdl.CleanupDependencies();

                Dependencies childList = parentMdl.ListDependencies();

                if (childList != null)
                {
                    // The comparison uses CADIdentifier.equals on the identifier rebuilt from each
                    // dependency descriptor, and stops at the first match.
                    int nc = (int)childList.getarraysize();
                    for (int ii=0;ii<nc;ii++)
                    {
                        ModelDescriptor childModelDescriptor = childList.get(ii).GetDepModel();

                        CADIdentifier testCADId = PEModelHelper.getCADIdentifier(childModelDescriptor);
                        if (testCADId.equals(childCADId))
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            LogHolder.log(Log.DEVELOPER_DEBUG, e.getLocalizedMessage());
        }

        return result;
    }

    /*
     * Writes the merge and reference relationships found from the completed
     * elements to the external relationships log.
     */
    public static boolean externalReferenceRelationshipsReport(OperationCollection c, Collection completed, String uniqueFileModifier)
    {
        boolean result = false;

        Config cfg = ServiceManagerHolder.get().getConfig();


        // Nothing is written when the external relationships log is disabled, and false is
        // returned.
        if (cfg.getExternalRelationshipsLogEnable())
        {
            setExternalReferenceRelationshipsReportLog(c, uniqueFileModifier);

            Collection<CADIdentifier> cadIdsWithMerge = getDependOperationElementsRelationships(c, completed, RelationType.MERGE_INT);
            result = externalReferenceReportWorker(c, RelationType.MERGE_INT, cadIdsWithMerge);
            FlatFileLogHolder.log(Log.INFO, "", "");
            // The returned value comes from the reference pass alone, since the second assignment
            // replaces the merge result.
            Collection<CADIdentifier> cadIdsWithReference = getDependOperationElementsRelationships(c, completed, RelationType.REFERENCE_INT);
            result = externalReferenceReportWorker(c, RelationType.REFERENCE_INT, cadIdsWithReference);
        }

        return result;
    }

    /**
     * The gate here is the external relationships flag, while the log file itself is only set up
     * when the performance log is enabled. The timer is started either way once the first flag is
     * on. It always returns false.
     */
    public static boolean performanceReportStart(OperationCollection c, String uniqueFileModifier)
    {
        boolean result = false;

        Config cfg = ServiceManagerHolder.get().getConfig();

        if (cfg.getExternalRelationshipsLogEnable())
        {
            setPerformanceReportLog(c, uniqueFileModifier);
            _performanceTime = new PerformanceTime();
            _performanceTime.setStartTime();
        }

        return result;
    }

    public static boolean performanceReportEnd(OperationCollection c, String uniqueFileModifier)
    {
        boolean result = false;

        Config cfg = ServiceManagerHolder.get().getConfig();

        if (cfg.getExternalRelationshipsLogEnable())
        {
            // Relies on performanceReportStart having run with the same configuration; otherwise
            // the timer is still null.
            _performanceTime.setEndTime();
            performanceReportWorker();
        }

        return result;
    }

    /**
     * Requires the collection to have at least one root element and the configured file name to
     * contain a dot, since next() and substring(0, lastIndexOf(".")) depend on both.
     */
    private static void setExternalReferenceRelationshipsReportLog(OperationCollection c, String uniqueFileModifier)
    {
        Config cfg = ServiceManagerHolder.get().getConfig();

        if (cfg.getExternalRelationshipsLogEnable())
        {
            String file = cfg.getExternalRelationshipsLogFile(null);


            // the first root element names the log file
            Iterator iter = c.getIteratorRootOnly();

            OperationElement elem = (OperationElement)iter.next();

            if (!uniqueFileModifier.isEmpty())
            {
                // Only a backslash is treated as a directory separator; a separator at index 0
                // falls to the else branch, and the modifier is then prefixed to the whole path.
                int whereLastSlashIs = file.lastIndexOf("\\");
                if (whereLastSlashIs > 0)
                {
                    file = file.substring(0, whereLastSlashIs + 1) + uniqueFileModifier + "_" + file.substring(whereLastSlashIs + 1);
                }
                else
                {
                    file = uniqueFileModifier + "_" + file;
                }
            }


            int whereLastDotIs = file.lastIndexOf(".");
            file = file.substring(0, whereLastDotIs) + "_" + elem.getCADIdentifier().getCADName() + "_" + elem.getCADIdentifier().getCADType().getString() + file.substring(whereLastDotIs);

            // Registers the log under index 2, replacing any log set there by an earlier call.
            FlatFileLogHolder.set(2, new FlatFileLogImpl(file, cfg.getExternalRelationshipsLogSeparator(), true));
        }
    }

    /**
     * Builds the performance file name the same way as the external relationships log. It has the
     * same preconditions: a root element exists and the file name contains a dot.
     */
    private static void setPerformanceReportLog(OperationCollection c, String uniqueFileModifier)
    {
        Config cfg = ServiceManagerHolder.get().getConfig();

        if (cfg.getPerformanceLogEnable())
        {
            String file = cfg.getPerformanceLogFile(null);


            // the first root element names the log file
            Iterator iter = c.getIteratorRootOnly();

            OperationElement elem = (OperationElement)iter.next();

            if (!uniqueFileModifier.isEmpty())
            {
                int whereLastSlashIs = file.lastIndexOf("\\");
                if (whereLastSlashIs > 0)
                {
                    file = file.substring(0, whereLastSlashIs + 1) + uniqueFileModifier + "_" + file.substring(whereLastSlashIs + 1);
                }
                else
                {
                    file = uniqueFileModifier + "_" + file;
                }
            }


            int whereLastDotIs = file.lastIndexOf(".");
            file = file.substring(0, whereLastDotIs) + "_" + elem.getCADIdentifier().getCADName() + "_" + elem.getCADIdentifier().getCADType().getString() + file.substring(whereLastDotIs);

            // Registers the performance log under index 3, separate from the relationships log at
            // index 2.
            FlatFileLogHolder.set(3, new FlatFileLogImpl(file, cfg.getPerformanceLogSeparator(), true));
        }
    }

    /**
     * Writes one line per matching non-master relation, with the parent identifier and the child
     * identifier, between start and end banners carrying the relation's display name. It returns
     * true only if at least one line was written.
     */
    private static boolean externalReferenceReportWorker(OperationCollection c, int relationshipType, Collection<CADIdentifier> reportOn)
    {
        boolean result = false;

        String name = RelationType.getDisplayName(relationshipType);

        FlatFileLogHolder.log(Log.INFO, "============================Start Relationships for <" +  name + ">============================");

        for (Iterator iter = reportOn.iterator(); iter.hasNext();)
        {
            CADIdentifier cadId = (CADIdentifier)iter.next();
            // Identifiers come from getDependOperationElementsRelationships over the same
            // collection, so each one is expected to resolve to an element.
            OperationElement elem = c.get(cadId);

            CADRelation[] rels = elem.getNonMasterRelations();
            if (rels != null)
            {
                int numOfRels = rels.length;
                for (int ii = 0; ii < numOfRels; ii++)
                {
                    CADRelation cadRel = rels[ii];
                    if (cadRel.getRelationCode() == relationshipType)
                    {
                        FlatFileLogHolder.log(Log.INFO, elem.getCADIdentifier().toString(), cadRel.getChild().toString());
                        result = true;
                    }
                }
            }
        }


        FlatFileLogHolder.log(Log.INFO, "============================End Relationships for <" +  name + ">============================");
        FlatFileLogHolder.log(Log.INFO, "");

        return result;
    }

    private static boolean performanceReportWorker()
    {
        boolean result = false;

        FlatFileLogHolder.log(Log.DEBUG, "============================Start Performance============================");

        // The time reported is the span between setStartTime in performanceReportStart and
        // setEndTime in performanceReportEnd.
        FlatFileLogHolder.log(Log.DEBUG, "Seconds to get dependencies: " + _performanceTime.getTotalTimeInSecondsString());

        FlatFileLogHolder.log(Log.DEBUG, "============================End Performance============================");
        FlatFileLogHolder.log(Log.DEBUG, "");

        return result;
    }
}
