/*
 * Static helpers that describe component positions in an assembly tree as paths and read Creo
 * simplified representations. A path is a String[] ordered from root to leaf. Each entry is the
 * string form of a relation's occurrence identifier or, when converted from an intseq, a decimal
 * model-item ID. getAllPaths and getAllNonAssemblyPaths walk an OperationElement's relations
 * depth-first through its OperationCollection, while getTargetChildElem and getTargetCADRelation
 * follow one path back down to an element or relation. The add, match and remove helpers treat
 * collections of paths as sets compared entry by entry. The simplified-rep methods read rep
 * instructions from the element's Creo model, record substitutions on the element and gather
 * exclusion paths for each named rep.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSimpRep.CreateNewSimpRepInstructions;
import com.ptc.pfc.pfcSimpRep.RetrieveExistingSimpRepInstructions;
import com.ptc.pfc.pfcSimpRep.SimpRep;
import com.ptc.pfc.pfcSimpRep.SimpRepAction;
import com.ptc.pfc.pfcSimpRep.SimpRepActionType;
import com.ptc.pfc.pfcSimpRep.SimpRepCompItemPath;
import com.ptc.pfc.pfcSimpRep.SimpRepFeatItemPath;
import com.ptc.pfc.pfcSimpRep.SimpRepInstructions;
import com.ptc.pfc.pfcSimpRep.SimpRepItem;
import com.ptc.pfc.pfcSimpRep.SimpRepItemPath;
import com.ptc.pfc.pfcSimpRep.SimpRepItems;
import com.ptc.pfc.pfcSimpRep.SimpRepSubstitute;
import com.ptc.pfc.pfcSimpRep.SubstAsmRep;
import com.ptc.pfc.pfcSimpRep.Substitution;
import com.ptc.pfc.pfcSolid.Solid;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Holds only static members; the private constructor below keeps the class from being
 * instantiated.
 */
public class PESimplifiedRepHelper {
    private PESimplifiedRepHelper() {
        // do nothing
    }

    /**
     * Converts the intseq to a string path and adds it to al unless an equal path is already
     * there. Returns false when path is null or a duplicate exists, and true when the path was
     * added.
     */
    public static boolean addIntSeqToCollection(Collection al, intseq path) {
        boolean result = false;

        if (path != null) {
            String[] srp = convertIntSeqStringArray(path);
            result = addUniquePath(al, srp);
        }

        return result;
    }

    /**
     * Turns each int of the sequence into its decimal string, keeping the order, so the sequence
     * 12, 40 becomes {"12","40"}. Returns null for a null sequence.
     */
    public static String[] convertIntSeqStringArray(intseq path) {
        String[] str = null;

        if (path != null) {
            try {
                int n = path.getarraysize();
                str = new String[n];

                for (int ii = 0; ii < n; ii++) {
                    int id = path.get(ii);
                    str[ii] = new Integer(id).toString();
                }
            } catch (jxthrowable e) {
                // A jxthrowable from the sequence is logged at debug level and not rethrown, so
                // whatever was built so far is returned, possibly null if the size could not be
                // read.
                LogHolder.debug(Integer.valueOf(3), e);
            }
        }

        return str;
    }

    /**
     * Does the reverse of convertIntSeqStringArray. Each entry is parsed as a decimal integer and
     * stored at the same index of a new intseq, so {"12","40"} becomes 12, 40. The entries must be
     * parseable integers.
     */
    public static intseq convertStringArrayIntseq(String[] path) {
        intseq result = null;

        if (path != null) {
            try {
                result = intseq.create();

                for (int ii = 0; ii < path.length; ii++) {
                    result.set(ii, new Integer(path[ii]));
                }
            } catch (jxthrowable e) {
                // As in the conversion above, a jxthrowable is only logged, and the sequence built
                // so far, or null, is returned.
                LogHolder.debug(Integer.valueOf(3), e);
            }
        }

        return result;
    }

    /**
     * Resolves path through model-item IDs to the element it leads to and collects every component
     * path below that element with getAllPaths. Each collected path is prefixed with the path's
     * own IDs as strings. Returns null for a null path, and an empty list when the target is not
     * found or has no components.
     */
    public static Collection getAllChildPaths(OperationElement elem, intseq path)
            throws CADPDMException {
        Collection result = null;

        if (path != null) {
            result = new ArrayList();

            // The prefix is built from the same intseq, so every returned path starts with those
            // decimal IDs.
            String[] parentPath = convertIntSeqStringArray(path);
            // This overload matches by model-item ID, not by occurrence identifier.
            OperationElement parentElem = getTargetChildElem(elem, path);

            if (parentElem != null) {
                // Starting at level 0 with no parent path yields paths relative to parentElem.
                Collection childSimpRepPaths = getAllPaths(parentElem, null, 0);

                if ((childSimpRepPaths != null) && (childSimpRepPaths.size() > 0)) {
                    for (Iterator iter = childSimpRepPaths.iterator(); iter.hasNext();) {
                        String[] childPath = (String[]) iter.next();
                        String[] fullStrs = makeCompletePath(parentPath, childPath);

                        // addUniquePath drops any full path already collected.
                        addUniquePath(result, fullStrs);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Works like the intseq overload, but getTargetChildElem matches the path entries against
     * occurrence identifiers, ignoring case. Each returned path is path followed by one child
     * path.
     */
    public static Collection getAllChildPaths(OperationElement elem, String[] path) {
        Collection result = null;

        if (path != null) {
            result = new ArrayList();

            OperationElement parentElem = getTargetChildElem(elem, path);

            if (parentElem != null) {
                Collection childSimpRepPaths = getAllPaths(parentElem, null, 0);

                if ((childSimpRepPaths != null) && (childSimpRepPaths.size() > 0)) {
                    for (Iterator iter = childSimpRepPaths.iterator(); iter.hasNext();) {
                        String[] childPath = (String[]) iter.next();
                        // Example: path {"A"} and child path {"B","C"} give {"A","B","C"}.
                        String[] fullStrs = makeCompletePath(path, childPath);

                        addUniquePath(result, fullStrs);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Appends the single childPath entry to a copy of parentPath, so {"A","B"} and "C" give
     * {"A","B","C"}. A null childPath returns parentPath itself rather than a copy. A null
     * parentPath with a non-null child gives null.
     */
    public static String[] makeCompletePath(String[] parentPath, String childPath) {
        String[] result = null;

        if (childPath == null) {
            return parentPath;
        }

        if (parentPath != null) {
            int totalPath = parentPath.length + 1;
            result = new String[totalPath];

            for (int ii = 0; ii < parentPath.length; ii++) {
                result[ii] = parentPath[ii];
            }

            result[parentPath.length] = childPath;
        }

        return result;
    }

    /**
     * Concatenates the two arrays into a new one, parent entries first, so {"A"} and {"B","C"}
     * give {"A","B","C"}. A null childPath returns parentPath itself, and a null parentPath gives
     * null even when childPath is set. An empty childPath yields a copy of parentPath.
     */
    public static String[] makeCompletePath(String[] parentPath, String[] childPath) {
        String[] result = null;

        if (childPath == null) {
            return parentPath;
        }

        if (parentPath != null) {
            int totalPath = parentPath.length + childPath.length;
            result = new String[totalPath];

            for (int ii = 0; ii < parentPath.length; ii++) {
                result[ii] = parentPath[ii];
            }

            // x indexes childPath while kk walks the result positions that follow the parent's
            // entries.
            int x = 0;

            for (int kk = parentPath.length; kk < totalPath; kk++) {
                result[kk] = childPath[x];
                x++;
            }
        }

        return result;
    }

    /**
     * For each target path strictly longer than parentPath that starts with it, adds the remaining
     * tail as a new array. Example: targets {"A","B","C"} and {"D","E"} with parentPath {"A"} give
     * only {"B","C"}. Returns null when either argument is null or nothing matches, never an empty
     * list.
     */
    public static Collection makeChildPaths(Collection targetPaths, String[] parentPath) {
        Collection result = null;

        if ((targetPaths != null) && (parentPath != null)) {
            for (Iterator iter = targetPaths.iterator(); iter.hasNext();) {
                String[] currentPath = (String[]) iter.next();

                if (currentPath.length > parentPath.length) {
                    // Copying the leading entries lets pathsMatch compare two arrays of the same
                    // length.
                    String[] testPath = new String[parentPath.length];

                    for (int ii = 0; ii < parentPath.length; ii++) {
                        testPath[ii] = currentPath[ii];
                    }

                    if (pathsMatch(parentPath, testPath)) {
                        // A match was found for the parent path, let's create the child path
                        if (result == null) {
                            // The list is created lazily, which is why a call with no matches
                            // returns null.
                            result = new ArrayList();
                        }

                        String[] newPath = new String[currentPath.length - parentPath.length];

                        int x = 0;
                        for (int ii = parentPath.length; ii < currentPath.length; ii++) {
                            newPath[x] = currentPath[ii];
                            x++;
                        }
                        result.add(newPath);
                    }
                }
            }

            return result;
        }

        return result;
    }

    /**
     * Walks elem's relations depth-first. For each assembly-component relation it emits the path
     * to that occurrence and then recurses into the child element, so each path is followed by all
     * paths beneath it. level is the index of the entry being set and equals the number of entries
     * copied from parentPath. Returns null when elem has no assembly-component relations.
     */
    public static Collection<String[]> getAllPaths(OperationElement elem, String[] parentPath, int level) {
        ArrayList result = null;
        // Child identifiers are resolved through this same OperationCollection at every level of
        // the recursion.
        OperationCollection c = elem.getOperationCollection();

        CADRelation[] crs = elem.getRelations();

        int n = crs.length;

        for (int ii = 0; ii < n; ii++) {
            CADRelation cr = crs[ii];

            if (cr.isAssemblyComponent()) {
                if (result == null) {
                    result = new ArrayList();
                }

                // Each occurrence gets its own array of length level + 1, so the array passed to
                // the recursive call is not shared with a sibling.
                String[] str = new String[level + 1];

                // At level 0 there is nothing to copy; deeper levels copy the first level entries
                // of parentPath.
                if ((parentPath != null) && (parentPath.length > 0)) {
                    for (int jj = 0; jj < level; jj++) {
                        str[jj] = parentPath[jj];
                    }
                }

                // Example: with parentPath {"A"} at level 1 and occurrence identifier "B", str
                // becomes {"A","B"}.
                str[level] = cr.getCADOccIdentifier().toString();

                result.add(str);

                // A relation without a child, or whose child is not in the collection, contributes
                // its own path but no descendants.
                CADIdentifier id = cr.getChild();

                if (id != null) {
                    OperationElement childElem = c.get(id);

                    if (childElem != null) {
                        int next_level = level + 1;
                        Collection more = getAllPaths(childElem, str, next_level);

                        if (more != null) {
                            for (Iterator iter = more.iterator(); iter.hasNext();) {
                                String[] str2 = (String[]) iter.next();

                                if (str2 != null) {
                                    result.add(str2);
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * True when paths holds an array of the same length as path with equal entries at every index.
     * Stops at the first match. Returns false when either argument is null.
     */
    public static boolean doesPathExist(Collection paths, String[] path) {
        boolean result = false;

        if ((paths != null) && (path != null)) {
            int path_length = path.length;

            for (Iterator iter = paths.iterator(); iter.hasNext();) {
                boolean foundMismatch = false;
                String[] str = (String[]) iter.next();

                // Arrays of a different length are skipped without comparing their entries.
                if (str.length == path_length) {
                    for (int ii = 0; ii < str.length; ii++) {
                        if (!str[ii].equals(path[ii])) {
                            foundMismatch = true;
                            break;
                        }
                    }

                    if (!foundMismatch) {
                        result = true;

                        break;
                    }
                }
            }

            return result;
        }

        return result;
    }

    /**
     * True only when path is strictly longer than parentPath and starts with all of its entries,
     * for example {"A","B","C"} against {"A","B"}. Equal paths give false, as does a null
     * argument. The longer path is the first argument.
     */
    public static boolean doesParentPathMatch(String[] path, String[] parentPath) {
        boolean result = false;

        if ((path != null) && (parentPath != null)) {
            if (path.length > parentPath.length) {
                boolean foundMismatch = false;

                for (int ii = 0; ii < parentPath.length; ii++) {
                    if (!path[ii].equals(parentPath[ii])) {
                        foundMismatch = true;

                        break;
                    }
                }

                if (!foundMismatch) {
                    result = true;
                }

                return result;
            }
        }

        return result;
    }

    /**
     * True when both arrays are non-null, of the same length and equal entry by entry. Two empty
     * arrays match.
     */
    public static boolean pathsMatch(String[] path, String[] testPath) {
        boolean result = false;

        if ((path != null) && (testPath != null)) {
            if (path.length == testPath.length) {
                boolean foundMismatch = false;

                for (int ii = 0; ii < path.length; ii++) {
                    if (!path[ii].equals(testPath[ii])) {
                        foundMismatch = true;

                        break;
                    }
                }

                if (!foundMismatch) {
                    result = true;
                }

                return result;
            }
        }

        return result;
    }

    /**
     * Adds path to paths only when no stored array has the same length and equal entries, which
     * keeps the collection free of duplicates. paths must be non-null whenever path is. A null
     * path is ignored and gives false. Returns true only when the path was added.
     */
    public static boolean addUniquePath(Collection paths, String[] path) {
        boolean result = false;

        if (path != null) {
            Iterator iter = paths.iterator();
            boolean matchThis = true;
            boolean foundOne = false;

            while (iter.hasNext()) {
                String[] str = (String[]) iter.next();

                if (str.length == path.length) {
                    // matchThis is reset for each candidate of equal length, so a mismatch found
                    // in an earlier array does not carry over.
                    matchThis = true;

                    for (int ii = 0; ii < str.length; ii++) {
                        if (!str[ii].equals(path[ii])) {
                            matchThis = false;

                            break;
                        }
                    }

                    if (matchThis) {
                        // We found a match, so we won't add it
                        foundOne = true;

                        break;
                    }
                }
            }

            if (!foundOne) {
                // No match was found so we should add it
                result = true;

                // The caller's array reference is stored as is.
                paths.add(path);
            }

            return result;
        }

        return result;
    }

    /**
     * Runs addUniquePath for each entry of newPaths, so duplicates within newPaths are dropped
     * too. Returns true if at least one path was added; a null or empty newPaths gives false.
     */
    public static boolean addUniquePaths(Collection targetPaths, Collection newPaths) {
        boolean result = false;

        if ((newPaths != null) && (!newPaths.isEmpty())) {
            String[] test = null;

            for (Iterator iter = newPaths.iterator(); iter.hasNext();) {
                test = (String[]) iter.next();

                boolean oneSaved = addUniquePath(targetPaths, test);

                if (oneSaved) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Follows paths one entry per level. At each element it finds the first relation whose
     * occurrence identifier string equals the entry, ignoring case, and moves to that relation's
     * child in the OperationCollection. Returns the element reached after the last entry. Returns
     * null when an entry has no matching relation, a child is not in the collection, or paths is
     * empty. Example: {"A","B"} matches relation A of elem, moves to its child, then matches B
     * there.
     */
    public static OperationElement getTargetChildElem(OperationElement elem, String[] paths) {
        OperationElement results = null;
        OperationCollection c = elem.getOperationCollection();
        int n = paths.length;
        OperationElement parent = null;
        boolean foundFeature = false;
        CADRelation last = null;

        for (int ii = 0; ii < n; ii++) {
            String str = paths[ii];

            parent = elem;

            CADRelation[] cr = elem.getRelations();
            foundFeature = false;
            CADIdentifier cadid = null;

            for (int jj = 0; jj < cr.length; jj++) {
                last = cr[jj];

                CADOccIdentifier featureID = cr[jj].getCADOccIdentifier();
                // A relation without an occurrence identifier compares as an empty string.
                String featureIDStr = "";

                if (featureID != null) {
                    featureIDStr = featureID.toString();
                }

                if (featureIDStr.equalsIgnoreCase(str)) {
                    foundFeature = true;
                    cadid = cr[jj].getChild();

                    break;
                }
            }

            if (!foundFeature) {
                break;
            }

            // cadid is only read after a match, because a miss breaks out of the loop above.
            elem = c.get(cadid);

            // If the child is missing, foundFeature is still true but elem is null, so null is
            // returned.
            if (elem == null) {
                break;
            }
        }

        // foundFeature reflects only the last step tried, and an empty paths leaves it false.
        if (foundFeature) {
            results = elem;
        }

        return results;
    }

    /**
     * Walks paths exactly like getTargetChildElem but returns the relation matched at the last
     * step taken instead of the element. If a matched child is missing from the collection before
     * all entries are used, the walk stops and returns the relation from that step. An unmatched
     * entry or an empty paths gives null.
     */
    public static CADRelation getTargetCADRelation(OperationElement elem, String[] paths) {
        CADRelation result = null;
        OperationCollection c = elem.getOperationCollection();
        int n = paths.length;
        boolean foundFeature = false;
        CADRelation lastCADRelation = null;

        for (int ii = 0; ii < n; ii++) {
            String path = paths[ii];
            CADRelation[] cadRel = elem.getRelations();
            foundFeature = false;

            CADIdentifier cadid = null;

            for (int jj = 0; jj < cadRel.length; jj++) {
                // lastCADRelation ends on the matching relation because the loop breaks right
                // after a match.
                lastCADRelation = cadRel[jj];

                CADOccIdentifier featureID = cadRel[jj].getCADOccIdentifier();
                String featureIDStr = "";

                if (featureID != null) {
                    featureIDStr = featureID.toString();
                }

                if (featureIDStr.equalsIgnoreCase(path)) {
                    foundFeature = true;
                    cadid = cadRel[jj].getChild();

                    break;
                }
            }

            if (!foundFeature) {
                break;
            }

            elem = c.get(cadid);

            if (elem == null) {
                break;
            }
        }

        if (foundFeature) {
            result = lastCADRelation;
        }

        return result;
    }

    /**
     * Variant of getTargetChildElem that compares each sequence value with the model-item ID of
     * the relations. It returns null for an empty sequence, an ID with no matching relation, or a
     * missing child. A jxthrowable from reading the sequence is wrapped in a CADException.
     */
    public static OperationElement getTargetChildElem(OperationElement elem, intseq path)
            throws CADPDMException {
        OperationElement results = null;
        OperationCollection c = elem.getOperationCollection();

        try {
            int n = path.getarraysize();
            boolean foundFeature = false;

            for (int ii = 0; ii < n; ii++) {
                int id = path.get(ii);

                CADRelation[] cr = elem.getRelations();
                foundFeature = false;

                CADIdentifier cadid = null;

                for (int jj = 0; jj < cr.length; jj++) {
                    // The cast requires every relation of each visited element to be a
                    // PECADRelation.
                    int feature_id = ((PECADRelation) cr[jj]).getModelItemID();

                    if (feature_id == id) {
                        foundFeature = true;
                        cadid = cr[jj].getChild();
                        break;
                    }
                }

                if (!foundFeature) {
                    break;
                }

                elem = c.get(cadid);

                if (elem == null) {
                    break;
                }
            }

            if (foundFeature) {
                results = elem;
            }

            return results;
        } catch (jxthrowable e) {
            throw new CADException("Error while detemine getTargetChildElem", e);
        }
    }

    /**
     * Returns the default action of existing-rep instructions; a jxthrowable passes to the caller.
     */
    public static SimpRepActionType getDefaultAction(RetrieveExistingSimpRepInstructions ci)
            throws jxthrowable {
        SimpRepActionType result = null;

        result = ci.GetDefaultAction();

        return result;
    }

    /**
     * Returns the item list of existing-rep instructions; a jxthrowable passes to the caller.
     */
    public static SimpRepItems getItems(RetrieveExistingSimpRepInstructions ci)
            throws jxthrowable {
        SimpRepItems result = null;

        result = ci.GetItems();

        return result;
    }

    /**
     * Reads the active simplified rep of the element's model, when that model is a Solid, and
     * inspects its instruction items. A component item qualifies when its action type value is 3,
     * logged as SIMPREP_SUBSTITUTE, and its substitution data is an assembly rep. For each such
     * item, the substitute rep name and the item's ID path are stored on the element, and the
     * result becomes true. Other listed action types are only logged, and any other type value
     * throws a CADException. Returns false when there is no active rep, no instructions or an
     * unrecognised instruction kind.
     */
    public static boolean hasSubstituteRepActions(OperationElement elem)
            throws CADPDMException {
        boolean results = false;
        boolean found = false;

        LogHolder.entering("PESimplifiedRepHelper.hasSubstituteRepActions");

        try {
            SimpRep parentRep = null;
            // The cast requires elem to be a PEOperationElement.
            com.ptc.pfc.pfcModel.Model mdl = ((PEOperationElement) elem).getModel();

            if (mdl instanceof Solid) {
                parentRep = ((Solid) mdl).GetActiveSimpRep();
            }

            if (parentRep != null) {
                SimpRepInstructions instructions = parentRep.GetInstructions();

                if (instructions != null) {
                    SimpRepItems items = null;
                    SimpRepActionType defaultaction;
                    // Both instruction kinds supply a name, a default action and an item list.
                    // Only these two branches set found, so the item loop below runs only after
                    // items was assigned.
                    if (instructions instanceof RetrieveExistingSimpRepInstructions) {
                        RetrieveExistingSimpRepInstructions ci = (RetrieveExistingSimpRepInstructions) instructions;
                        String name = ci.GetExistSimpName();
                        LogHolder.debug("Instructions name: ", name);
                        defaultaction = getDefaultAction(ci);
                        LogHolder.debug("Default action: ",
                                LogHolder.wrap(defaultaction.getValue()));
                        items = getItems(ci);
                        LogHolder.debug("Number simplified rep items: ",
                                LogHolder.wrap(items.getarraysize()));
                        found = true;
                    } else if (instructions instanceof CreateNewSimpRepInstructions) {
                        CreateNewSimpRepInstructions ci = (CreateNewSimpRepInstructions) instructions;
                        String name = ci.GetNewSimpName();
                        LogHolder.debug("Instructions name: ", name);
                        defaultaction = ci.GetDefaultAction();
                        LogHolder.debug("Default action: ",
                                LogHolder.wrap(defaultaction.getValue()));
                        items = ci.GetItems();
                        LogHolder.debug("Number simplified rep items: ",
                                LogHolder.wrap(items.getarraysize()));
                        found = true;
                    } else {
                        LogHolder.debug("Unknown SimpRepInstructions: ",
                                instructions.getClass().getName());
                    }

                    if (found) {
                        SimpRepItem item = null;

                        for (int ii = 0; ii < items.getarraysize(); ii++) {
                            item = items.get(ii);

                            // Only component item paths have their actions examined; feature paths
                            // and other path kinds are logged and skipped.
                            SimpRepItemPath path = item.GetItemPath();

                            if (path instanceof SimpRepCompItemPath) {
                                SimpRepAction itemaction = item.GetAction();

                                if (itemaction != null) {
                                    SimpRepActionType itemtype = itemaction.GetType();

                                    // The numeric values are tied to names only through these log
                                    // messages. An unlisted value ends the scan through the
                                    // default branch.
                                    switch (itemtype.getValue()) {
                                        case 2:
                                            LogHolder.debug("Found SIMPREP_EXCLUDE");
                                            break;
                                        case 4:
                                            LogHolder.debug("Found SIMPREP_GEOM");
                                            break;
                                        case 5:
                                            LogHolder.debug("Found SIMPREP_GRAPHICS");
                                            break;
                                        case 1:
                                            LogHolder.debug("Found SIMPREP_INCLUDE");
                                            break;
                                        case 0:
                                            LogHolder.debug("Found SIMPREP_REVERSE");
                                            break;
                                        case 3:
                                            LogHolder.debug("Found SIMPREP_SUBSTITUTE");

                                            // ids is the component item's path as model-item IDs,
                                            // the same form that
                                            // getTargetChildElem(OperationElement, intseq)
                                            // accepts.
                                            intseq ids = ((SimpRepCompItemPath) path)
                                                    .GetItemPath();

                                            if (ids != null) {
                                                int n = ids.getarraysize();
                                                LogHolder.debug("Number paths: ",
                                                        LogHolder.wrap(n));

                                                for (int jj = 0; jj < n; jj++) {
                                                    int id = ids.get(jj);
                                                    LogHolder.debug("Path: ",
                                                            LogHolder.wrap(id));
                                                }
                                            }

                                            // A type value of 3 is treated as a substitute action,
                                            // so the action is cast to SimpRepSubstitute.
                                            Substitution s = ((SimpRepSubstitute) itemaction)
                                                    .GetSubstituteData();

                                            // Only assembly-rep substitutions are recorded; other
                                            // substitution kinds leave the result unchanged.
                                            if ((s != null) && (s instanceof SubstAsmRep)) {
                                                SimpRep subRep = ((SubstAsmRep) s).GetAsmRep();
                                                LogHolder.debug("Subst Rep Name: ", subRep.GetName());

                                                ((PEOperationElement) elem).setSubSimplifiedRepNameAndPath(subRep.GetName(),
                                                        ids);
                                                // results stays true once any substitution is
                                                // recorded. Later items are still processed, and
                                                // each qualifying item calls the setter above in
                                                // item order.
                                                results = true;
                                            }
                                            break;
                                        default:
                                            // Any action type value outside 0 to 5 stops the scan
                                            // with this exception.
                                            throw new CADException(
                                                    "Unsupported simplified rep type");
                                    }
                                } else {
                                    LogHolder.debug("Null  SimpRepAction: ",
                                            path.getClass().getName());
                                }
                            } else if (path instanceof SimpRepFeatItemPath) {
                                LogHolder.debug("Feature: ",
                                        LogHolder.wrap(((SimpRepFeatItemPath) path).GetFeatId()));
                            } else {
                                LogHolder.debug("Unknown SimpRepItemPath: ",
                                        path.getClass().getName());
                            }
                        }
                    }
                }
            }
        } catch (jxthrowable e) {
            // Any Creo call failure is wrapped in a CADException, and the exiting log line is then
            // not written.
            throw new CADException("Error determining suppression", e);
        }

        LogHolder.exiting("PESimplifiedRepHelper.hasSubstituteRepActions");

        return results;
    }

    /*
     * This will return the full paths to each component that is excluded for each of the
     * simplied reps contained in simplifedRepNames. It will be a collection of lists.
     */
    public static Collection getSimplifiedRepExclusions(OperationElement elem, String[] simplifedRepNames)
            throws CADPDMException, ProgrammerException, jxthrowable {

        // Stays null, and null is returned, when exclusions are disabled in PEConfig, the element
        // is not an assembly, or its model is missing or not a Solid.
        Collection result = null;
        LogHolder.entering("PESimplifiedRepHelper.getSimplifiedRepExclusions");
        // The configuration must be a PEConfig, or this cast fails.
        PEConfig cfg = (PEConfig) ServiceManagerHolder.get().getConfig();

        if (cfg.getPESimpRepExclusionsEnable() && PEModelHelper.isAssembly(elem.getCADIdentifier())) {
            PEOperationElement peElem = (PEOperationElement) elem;
            Model mdl = peElem.getModel();

            if ((mdl != null) && (mdl instanceof Solid)) {
                PEDLLHelper h = null;

                try {
                    h = PEServiceManagerHolder.get().getPEDLLHelper();

                    if (h.isDLLAvailable()) {
                        LogHolder.debug("iPEM DLL for Creo loaded");
                    }
                } catch (CADPDMException e) {
                    // A load failure is only logged and h may stay null. The getSimplifedRep call
                    // below is then skipped.
                    LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
                }

                // simplifedRepNames must be non-null once the checks above pass.
                int numReps = simplifedRepNames.length;
                result = new ArrayList(numReps);
                boolean found = false;
                SimpRep simplifiedRep = null;
                for (int ii = 0; ii < numReps; ii++) {
                    String simplifedRepName = simplifedRepNames[ii];
                    // A name with no matching rep in the model adds no entry to the result.
                    simplifiedRep = ((Solid) mdl).GetSimpRep(simplifedRepName);

                    if (simplifiedRep != null) {
                        String name = elem.getCADIdentifier().getCADName();
                        ServiceManager sm = ServiceManagerHolder.get();

                        // When saveArrangement rejects the name, a null entry is added in place of
                        // that rep's exclusions.
                        if (sm.getIntegrationCharacteristics().saveArrangement(simplifedRepName) == true) {
                            // The model is brought into a window before the rep is read through
                            // the DLL helper.
                            PEWindowHelper.activatedModelOrCreateNewWindow(elem);
                            PESimplifiedRep srep = (h != null) ? h.getSimplifedRep(name, simplifedRepName) : null;

                            if (srep != null) {
                                // The exclusion paths are set up for elem first and then read back
                                // on the next step.
                                srep.setExclusionComponentPaths(elem, null, null);

                                Collection exclusionComponentPaths = srep.getExclusionComponentPaths();

                                if ((exclusionComponentPaths != null)
                                        && (!exclusionComponentPaths.isEmpty())) {
                                    // Each qualifying rep contributes a single entry: the whole
                                    // collection of its exclusion paths, not the individual paths.
                                    result.add(exclusionComponentPaths);

                                    Iterator iter = exclusionComponentPaths.iterator();
                                    int jj = 0;

                                    LogHolder.log(Log.DEVELOPER_DEBUG, "Exclusions for: ",
                                            simplifedRepName);

                                    while (iter.hasNext()) {
                                        LogHolder.log(Log.DEVELOPER_DEBUG, "Array: ", Integer.valueOf(jj),
                                                " values: ", iter.next());

                                        jj++;
                                    }
                                } else {
                                    // An empty or null exclusion set is stored as a null entry.
                                    // When srep itself is null, nothing is added for that rep.
                                    result.add(null);
                                }
                            }
                        } else {
                            result.add(null);
                        }
                    }
                }
            }
        }

        LogHolder.exiting("PESimplifiedRepHelper.getSimplifiedRepExclusions");

        return result;
    }

    /*
     * This will return all the full paths to the child components from the parentPath
     */
    public static Collection getAllChildPathsForNonAssemblies(OperationElement elem, String[] path) {
        // Like getAllChildPaths(OperationElement, String[]), but the relative paths come from
        // getAllNonAssemblyPaths. That method can return an empty array for the target itself, so
        // the unchanged path can appear in the result: path {"A"} with a non-assembly target gives
        // {"A"}.
        Collection result = null;

        if (path != null) {
            result = new ArrayList();

            OperationElement parentElem = getTargetChildElem(elem, path);

            if (parentElem != null) {
                Collection childSimpRepPaths = getAllNonAssemblyPaths(parentElem, null, 0);

                if ((childSimpRepPaths != null) && (childSimpRepPaths.size() > 0)) {
                    for (Iterator iter = childSimpRepPaths.iterator(); iter.hasNext();) {
                        String[] childPath = (String[]) iter.next();
                        String[] fullStrs = makeCompletePath(path, childPath);

                        addUniquePath(result, fullStrs);
                    }
                }
            }
        }

        return result;
    }

    /*
     * This will return all the full paths to the child components from the parentPath that are not assemblies
     */
    public static Collection getAllNonAssemblyPaths(OperationElement elem,
            String[] parentPath, int level) {
        // Depth-first walk like getAllPaths, with two differences. An occurrence path is added
        // only when elem, the element that owns the relation, is not an assembly. When elem is not
        // an assembly, its own path, copied from parentPath, is also added after its descendants.
        // Descendant results are merged whatever elem is. Returns null if nothing was added.
        ArrayList result = null;
        OperationCollection c = elem.getOperationCollection();

        CADRelation[] crs = elem.getRelations();

        int n = crs.length;

        for (int ii = 0; ii < n; ii++) {
            CADRelation cr = crs[ii];

            if (cr.isAssemblyComponent()) {
                String[] str = new String[level + 1];

                if ((parentPath != null) && (parentPath.length > 0)) {
                    for (int jj = 0; jj < level; jj++) {
                        str[jj] = parentPath[jj];
                    }
                }

                str[level] = cr.getCADOccIdentifier().toString();

                // The test is on elem, not on the relation's child.
                if (PEModelHelper.isAssembly(elem) == false) {
                    if (result == null) {
                        result = new ArrayList();
                    }

                    result.add(str);
                }

                CADIdentifier id = cr.getChild();

                if (id != null) {
                    // Using the child, let's get the element from the oc
                    OperationElement childElem = c.get(id);

                    if (childElem != null) {
                        int next_level = level + 1;
                        // Now, call this method with the latest path but the
                        // level should be one more
                        Collection more = getAllNonAssemblyPaths(childElem, str, next_level);

                        if (more != null) {
                            for (Iterator iter = more.iterator(); iter.hasNext();) {
                                String[] str2 = (String[]) iter.next();

                                if (str2 != null) {
                                    // Unlike in getAllPaths, the list may first be created here,
                                    // because an assembly elem adds none of its own occurrence
                                    // paths.
                                    if (result == null) {
                                        result = new ArrayList();
                                    }

                                    result.add(str2);
                                }
                            }
                        }
                    }
                }
            }
        }

        // At level 0 this adds an empty array for a non-assembly root. At level 2 with parentPath
        // {"A","B"} it adds a copy {"A","B"}.
        if (PEModelHelper.isAssembly(elem) == false) {
            String[] str = new String[level];

            if ((parentPath != null) && (parentPath.length > 0)) {
                for (int jj = 0; jj < level; jj++) {
                    str[jj] = parentPath[jj];
                }
            }

            if (result == null) {
                result = new ArrayList();
            }

            result.add(str);
        }

        return result;
    }

    /*
     * For debugging only
     */
    public static void printOutSimplifiedReps(PEOperationElement peElem,
            String[] repNames, String title) {
        // Pairs each entry of the element's stored exclusions with repNames by position, so
        // repNames needs at least as many entries as that collection. Each non-null entry must be
        // an ArrayList of String[] paths. Null entries are skipped but still use up a name.
        if (repNames != null) {
            Collection simpRepExclusions = peElem.getSimpRepExclusions();

            if (simpRepExclusions != null) {
                LogHolder
                        .log(Log.DEVELOPER_DEBUG,
                                "==================================================================================================");
                LogHolder.log(Log.DEVELOPER_DEBUG, "  ", title);
                LogHolder
                        .log(Log.DEVELOPER_DEBUG,
                                "==================================================================================================");

                Iterator itersimpRepExclusions = simpRepExclusions.iterator();
                int ii = 0;

                while (itersimpRepExclusions.hasNext()) {
                    String simpRepName = repNames[ii];
                    ArrayList al = (ArrayList) itersimpRepExclusions.next();

                    if (al != null) {
                        int n = al.size();

                        LogHolder.log(Log.DEVELOPER_DEBUG, "Name of SREP: -> ", simpRepName);

                        for (int jj = 0; jj < n; jj++) {
                            String[] paths = (String[]) al.get(jj);

                            LogHolder.log(Log.DEVELOPER_DEBUG, "PATH: ", paths);
                        }
                    }

                    ii++;
                }

                LogHolder
                        .log(Log.DEVELOPER_DEBUG,
                                "==================================================================================================");
                LogHolder.log(Log.DEVELOPER_DEBUG, "");
            }
        }
    }

    /**
     * Removes redundant exclusions. Every path in originalExclusions is compared with every other
     * path in originalExclusions. If a longer path starts with all the elements of a shorter one,
     * the longer path is removed from changingExclusions; originalExclusions is left untouched.
     *
     * The example would be something like this:
     *
     * String[] path1 = {"abc", "def", "ghi"}; String[] path2 = {"abc", "def"};
     *
     * path2 is shorter than path1. If they differ in their 2nd element or first, we
     * would not remove anything. But since the first two are equal, we would remove path1 from
     * changingExclusions.
     *
     * @return true if at least one path was removed.
     */
    public static boolean removeRedundantExclusions(ArrayList originalExclusions, ArrayList changingExclusions) {
        // Compares every ordered pair, including a path with itself, so the work grows with the
        // square of the list size. Because the test requires a strictly longer path, equal-length
        // paths, even identical ones, are never removed. A path with several shorter prefixes in
        // the list is passed to removePath once per prefix.
        boolean result = false;
        int numOriginalExclusions = originalExclusions.size();

        for (int ii = 0; ii < numOriginalExclusions; ii++) {
            String[] path = (String[]) originalExclusions.get(ii);

            for (int jj = 0; jj < numOriginalExclusions; jj++) {
                String[] testPath = (String[]) originalExclusions.get(jj);

                if (testPath.length > path.length) {
                    boolean match = true;

                    for (int kk = 0; kk < path.length; kk++) {
                        if (!(path[kk].equals(testPath[kk]))) {
                            match = false;

                            break;
                        }
                    }

                    if (match) {
                        // We have a match for the path part, so let's remove this from the other
                        StringUtil.removePath(changingExclusions, testPath);
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Removes path and each shorter prefix of it from changingExclusions, recursing once per
     * level. {"A","B","C"} removes {"A","B","C"}, then {"A","B"}, then {"A"}. originalExclusions
     * is passed down unchanged.
     */
    public static void removeAllParentExclusions(ArrayList originalExclusions,
            ArrayList changingExclusions, String[] path) {
        // Remove this path and, recursively, all of its parent paths.
        StringUtil.removePath(changingExclusions, path);

        // A path of length 1 or 0 ends the recursion after its own removal.
        int parentPathLength = path.length - 1;

        if (parentPathLength > 0) {
            String[] parentPath = new String[parentPathLength];

            for (int ii = 0; ii < parentPathLength; ii++) {
                parentPath[ii] = path[ii];
            }

            removeAllParentExclusions(originalExclusions, changingExclusions, parentPath);
        }
    }

    /**
     * Returns a new array without the last entry, so {"A","B","C"} gives {"A","B"}. Paths of
     * length 0 or 1 give null.
     */
    public static String[] getParentPath(String[] path) {
        String[] result = null;
        int pathLength = path.length;

        if (pathLength > 1) {
            result = new String[pathLength - 1];
        }

        if (result != null) {
            for (int ii = 0; ii < pathLength - 1; ii++) {
                result[ii] = path[ii];
            }
        }

        return result;
    }

    /**
     * Checks for a user defined representation in a Creo assembly model.
     *
     * @param elem The OperationElement to check.
     *
     * @return True if a user defined representation with items was found in the model. False either
     * if no user defined representation with items were found, or the element passed was, in fact,
     * not for a Creo assembly model.
     */
    public static boolean hasUserDefinedRepsWithValues(OperationElement elem) {
        // A null element or a missing model gives false without reading any rep.
        boolean result = false;

        if (elem == null) {
            return result;
        }

        ServiceManager sm = ServiceManagerHolder.get();

        try {
            Model mdl = PEModelHelper.getModel(elem);

            if (mdl == null) {
                return result;
            }

            // Only Assembly models are examined; any other model kind gives false.
            if (mdl instanceof Assembly) {
                // Reps are listed as model items and then fetched by name through the Solid
                // interface.
                ModelItems miList = mdl.ListItems(ModelItemType.ITEM_SIMPREP);

                if (miList != null) {
                    int n = miList.getarraysize();
                    SimpRep simplifiedRep = null;

                    for (int ii = 0; ii < n; ii++) {
                        String srep = miList.get(ii).GetName();
                        simplifiedRep = ((Solid) mdl).GetSimpRep(srep);

                        if (simplifiedRep != null) {
                            String name = simplifiedRep.GetName();

                            // A rep is considered only if saveArrangement accepts its name and
                            // PEModelHelper.isUserDefinedRep accepts the rep.
                            if (sm.getIntegrationCharacteristics().saveArrangement(name) == true) {
                                if (PEModelHelper.isUserDefinedRep(simplifiedRep) == true) {
                                    SimpRepInstructions instructions = simplifiedRep.GetInstructions();

                                    if (instructions != null) {
                                        SimpRepItems repItems = instructions.GetItems();

                                        if (repItems != null) {
                                            int size = repItems.getarraysize();

                                            // A user-defined rep whose instruction list has zero
                                            // items does not count, and the scan moves on to the
                                            // next rep.
                                            if (size > 0) {
                                                result = true;

                                                // stop at the first one
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (jxthrowable | CADPDMException e) {
            // Errors are ignored; the result stays false
        }

        return result;
    }
}
