/*
 * Resolves a model item in a Creo assembly from a path of component feature ids, one id per
 * assembly level, by walking down the hierarchy from a starting model or item list. The String[]
 * and OperationElement entry points turn their input into an id sequence, fetch the session from
 * PEServiceManagerHolder and start at level 1. The two four-argument methods match the id for the
 * current level, then load that component's model and recurse with level+1. Every lookup method
 * returns null instead of throwing and logs any exception as a warning.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.intseq;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
* Helper class for Creo Parametric model item operations.
*/

public class PEModelItemHelper {
    
    private PEModelItemHelper() {
        // Not allowed to instantiate this class
    }
    
    /**
     * Get the modelitem to find from the occurrence featureID-based IntArray.
     * 
     * @param parentMdl
     * @param session
     * @param intSeq
     * @param level
     * @return the modelitem
     */

    public static ModelItem getModelItem(Model parentMdl, Session session, intseq intSeq, int level) {
        ModelItem result = null;
        try {
            int depthOfFeatureIds = intSeq.getarraysize();
            Model newParentMdl = null;
            // level is 1-based, so the id for the current level sits at index level-1; with path
            // {12, 40} and level 1 the search looks for feature 12.
            int findFeatureId = intSeq.get(level - 1);

            ModelItem targetModelItem = null;
            // Only component features are compared and the first one with a matching id wins;
            // features of other kinds with the same id are skipped.
            ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
            if (miList != null) {
                int n = miList.getarraysize();
                for (int i = 0; i < n; i++) {
                    ModelItem testModelItem = miList.get(i);
                    if (testModelItem instanceof ComponentFeat) {
                        int featureId = testModelItem.GetId();

                        if (featureId == findFeatureId) {
                            targetModelItem = testModelItem;
                            break;
                        }
                    }
                }
            }
            if (targetModelItem != null) {
                // On the last level of the path the matched component feature itself is returned;
                // otherwise its model is loaded and the search goes one level down, so {12, 40}
                // yields feature 40 of the model that component 12 refers to. A miss at any level
                // leaves result null.
                if (level == depthOfFeatureIds)
                    result = targetModelItem;
                else {
                    ModelDescriptor desc = ((ComponentFeat) targetModelItem).GetModelDescr();
                    newParentMdl = session.GetModelFromDescr(desc);
                    level += 1;
                    result = getModelItem(newParentMdl, session, intSeq, level);
                }
            }
        } catch (Exception e) {
            // Failures at this level are logged and give null; a deeper level catches its own
            // failures, so the recursion hands back null rather than throwing.
            LogHolder.log(Log.WARNING, e);

        }
        return result;
    }

    public static ModelItem getModelItem(Model parentModel, String[] paths) {
        ModelItem result = null;
        try {
            Session session = PEServiceManagerHolder.get().getSession();
            intseq intSeq = PESimplifiedRepHelper.convertStringArrayIntseq(paths);
            // The walk starts at the top of parentModel with level 1, after the path strings have
            // been turned into an id sequence.
            result = getModelItem(parentModel, session, intSeq, 1);
        } catch (Exception e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    public static ModelItem getModelItem(ModelItems miList, String[] paths) {
        ModelItem result = null;
        try {
            Session session = PEServiceManagerHolder.get().getSession();
            intseq intSeq = PESimplifiedRepHelper.convertStringArrayIntseq(paths);
            // Same as the Model variant except that the first level is searched in the given item
            // list.
            result = getModelItem(miList, session, intSeq, 1);
        } catch (Exception e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }

    /**
     * Get the modelitem from the list of modelitems, to find from the occurrence featureID-based IntArray.
     * 
     * @param miList
     * @param session
     * @param intSeq
     * @param level
     * @return the modelitem
     */
    public static ModelItem getModelItem(ModelItems miList, Session session, intseq intSeq, int level) {
        ModelItem result = null;
        try {
            int depthOfFeatureIds = intSeq.getarraysize();
            Model newParentMdl = null;
            int findFeatureId = intSeq.get(level - 1);

            ModelItem targetModelItem = null;
            // A null list skips the search and returns null.
            if (miList != null) {
                int n = miList.getarraysize();
                for (int i = 0; i < n; i++) {
                    ModelItem testModelItem = miList.get(i);
                    if (testModelItem instanceof ComponentFeat) {
                        int featureId = testModelItem.GetId();

                        if (featureId == findFeatureId) {
                            targetModelItem = testModelItem;
                            break;
                        }
                    }
                }
            }
            if (targetModelItem != null) {
                if (level == depthOfFeatureIds)
                    result = targetModelItem;
                else {
                    ModelDescriptor desc = ((ComponentFeat) targetModelItem).GetModelDescr();
                    newParentMdl = session.GetModelFromDescr(desc);
                    level += 1;
                    // From the second level on, the recursion always switches to the Model
                    // overload, which lists the features of the loaded child model.
                    result = getModelItem(newParentMdl, session, intSeq, level);
                }
            }
        } catch (Exception e) {
            LogHolder.log(Log.WARNING, e);
        }

        return result;
    }

    /**
     * Get modelitem to get the comp occFeatID (featureID-based IntArray) with respect to assembly.
     * 
     * @param elem
     * @param path
     * @return modelItem
     */
    public static ModelItem getModelItem(OperationElement elem, String[] path) {
        ModelItem result = null;
        try {
            Model parentModel = PEModelHelper.getModel(elem);
            // The element's own model is the root of the path.
            result = getModelItem(parentModel, path);
        } catch (Exception e) {
            LogHolder.log(Log.WARNING, e);
        }
        return result;
    }
}
