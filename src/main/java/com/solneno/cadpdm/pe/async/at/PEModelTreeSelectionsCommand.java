/*
 * Selects assembly component occurrences in the session's current selection buffer. execute
 * resolves each level of the parent tree's CAD id map to a session model and, through
 * getFeatureId, to a component feature id under the previous level. It then appends each child
 * occurrence's feature id to that id path and passes the path to selectChildModel. Failures add
 * "false" and a message to the caller's result list, are logged, and throw "Failed validation".
 */
package com.solneno.cadpdm.pe.async.at;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcAssembly.pfcAssembly;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSelect.Selection;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSelect.pfcSelect;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.Solid;
import com.solneno.cadpdm.pe.async.PEAsyncClient;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PEModelTreeSelectionsCommand {
	
	private PEModelTreeSelectionsParentTree _parentTree = null;
	boolean _buildingCommand = false;


	public PEModelTreeSelectionsCommand() {
		
	}
	
	public void setBuildingCommand(boolean b) {
		_buildingCommand = b;
	}
	
	public boolean getBuildingCommand() {
		return _buildingCommand;
	}
	
	public void setModelTreeSelectionsParentTree(PEModelTreeSelectionsParentTree parentTree) {
		_parentTree = parentTree;
	}
	
	public PEModelTreeSelectionsParentTree getModelTreeSelectionsParentTree() {
		return _parentTree;
	}

	public void execute(Session session, ArrayList<String> resultStrs) throws Exception { 
		Map<Integer, String> parentModelMap = _parentTree.getParentCadIdMap();
		int numOfParentModels = parentModelMap.size();
		// With no parents nothing is selected: the current selection buffer is cleared and any
		// error from that is ignored. Otherwise the buffer is never cleared, so new selections
		// join whatever it already holds.
		if (numOfParentModels < 1) {
			try {
				SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
				if (selectionBuffer != null) {
					selectionBuffer.Clear();
				}
			} catch (Exception e) {
			}
			return;
		}
		String topCadId = parentModelMap.get(0);
		Model topMdl = PEAsyncClient.getModel(topCadId, session);
		if (topMdl == null) {
			String msg = "Did not find Parent: " + topCadId + " in session";
			resultStrs.add("false");
			resultStrs.add(msg);
			LogHolder.log(Log.ERROR, msg);
			throw new Exception("Failed validation");
		}
		// Holds the feature ids of the component features leading from the top model down to the
		// last parent. For the map {0:TOP, 1:SUB}, where SUB is component feature 40 of TOP, paths
		// becomes [40].
		ArrayList<Integer> paths = new ArrayList<Integer>();
		String parentCadId = topCadId;
		Model parentMdl = topMdl;
		for (int ii=1; ii< numOfParentModels; ++ii) {
			String childCadId = parentModelMap.get(ii);
			Model childMdl = PEAsyncClient.getModel(childCadId, session);
			if (childMdl != null) {
				int childFeatureId = getFeatureId(parentMdl, session, childCadId);
				// getFeatureId returns 0 when the parent has no component feature for this CAD id,
				// and that case is treated as a failure.
				if (childFeatureId > 0) {
					paths.add(childFeatureId);
				} else {
					String msg = "Did not find Child: " + childCadId + " related to parent: " + parentCadId;
					resultStrs.add("false");
					resultStrs.add(msg);
					LogHolder.log(Log.ERROR, msg);
					throw new Exception("Failed validation");
				}
				parentCadId = childCadId;
				parentMdl = childMdl;
			} else {
				String msg = "Did not find Child: " + childCadId + " in session";
				resultStrs.add("false");
				resultStrs.add(msg);
				LogHolder.log(Log.ERROR, msg);
				throw new Exception("Failed validation");
			}
		}
		List<PEModelTreeSelectionsChildOcc> childOccs = _parentTree.getChildOccs();
		if (childOccs != null) {
			Iterator<PEModelTreeSelectionsChildOcc> iter = childOccs.iterator();
			while (iter.hasNext()) {
				PEModelTreeSelectionsChildOcc childOcc = iter.next();
				String targetChildCadId = childOcc.getChildCadId();
				String featureIdStr = childOcc.getFeatureId();
				// Parsed outside the try, so a non-numeric feature id propagates as a
				// NumberFormatException without adding anything to resultStrs.
				int targetFeatureId = new Integer(featureIdStr).intValue();
				ArrayList<Integer> childPaths = new ArrayList<Integer>();
				// Each occurrence gets its own copy of the shared prefix. Continuing the example,
				// feature "12" selects the path [40, 12] relative to TOP.
				childPaths.addAll(paths);
				childPaths.add(new Integer(targetFeatureId));
				try {
					selectChildModel(topMdl, session, childPaths);
				} catch (Exception e) {
					String msg = "Did Select child model: " + targetChildCadId + " from parent model: " + parentCadId;
					resultStrs.add("false");
					resultStrs.add(msg);
					LogHolder.log(Log.ERROR, msg);
					throw new Exception("Failed validation");					
				}
			}
		}
	}

	/**
	 * Clears the internal storage
	 */
	public void clear() {
		// Drops the parent tree, so a new tree must be set before execute runs again.
		_parentTree = null;
		_buildingCommand = false;
	}
	
	/**
	 * Recursive lookup that finds the component feature of parentMdl whose CAD id matches the map
	 * entry at this level, then descends into that child's session model for the next level. At
	 * the last level the child's model is returned. Returns null if no feature matches at some
	 * level; if a matching child is not in the session, the search continues with later features.
	 */
	public static Model getModel(Model parentMdl, Session session, Map<Integer, String> childModels, int level) throws jxthrowable {
		Model result = null;
	    String targetChildCadId = childModels.get(level); 
	    ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
	    if (miList != null) {
	    	int n = miList.getarraysize();
	    	for (int ii=0; ii < n; ++ii) {
	    		ModelItem testModelItem = miList.get(ii);
	    		if (testModelItem instanceof com.ptc.pfc.pfcComponentFeat.ComponentFeat) {
	    			ModelDescriptor modelDescriptor =
		        			((com.ptc.pfc.pfcComponentFeat.ComponentFeat)testModelItem).GetModelDescr();
		        	if (modelDescriptor != null) {
		        		String testCadId = PEAsyncClient.getCadId(modelDescriptor);
		        		if ((testCadId != null) && (targetChildCadId.equals(testCadId))) {
		        			if (level == (childModels.size()-1)) {
		        				result = PEAsyncClient.getModel(targetChildCadId, session);
		        				return result;
		        			}
		        			parentMdl = PEAsyncClient.getModel(targetChildCadId, session);
		        			if (parentMdl != null) {
		        				result = getModel(parentMdl, session, childModels, (level+1));
		        				return result;
		        			}
		        		}
		        	}
	    		}
	    	}
	    }
	    return result;
	}

	public static boolean selectChildModel(Model topMdl, Session session, ArrayList<Integer> paths) throws Exception {
		boolean result = false;
		try {
			// Lists component feature ids from the top assembly down to the target, one per level.
			intseq ids = intseq.create();
			int pathSize = paths.size();
			for (int ii=0; ii<pathSize; ++ii) {
				ids.set(ii, paths.get(ii).intValue());
			}
	 
	        SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
	        if (selectionBuffer != null) {
	        	// The cast requires the top model to be an assembly; a ClassCastException, like
	        	// any other failure here, becomes "Failed validation".
	        	ComponentPath path = pfcAssembly.CreateComponentPath((Assembly)topMdl, ids);
	        	Selection selection = pfcSelect.CreateComponentSelection(path);
	        	// GetLeaf and GetFullName run before AddSelection, so an exception from either
	        	// stops the occurrence from being added; the result of GetFullName is not used.
	        	Solid solid = path.GetLeaf();
	        	solid.GetFullName();
	        	selectionBuffer.AddSelection(selection);
	        	result = true;
	        }
	        return result;
		} catch (Exception e) {
			String msg = "Did Select child model";
			throw new Exception("Failed validation");
		}
	}
	
	/**
	 * Scans every component feature of the parent without stopping, so if one CAD id appears more
	 * than once, the id of the last match is returned. Returns 0 when nothing matches, and any
	 * exception is rethrown as "Failed validation".
	 */
	public static int getFeatureId(Model parentMdl, Session session, String targetChildCadId) throws Exception {
		int result = 0;
		try {
			ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
		    if (miList != null) {
		    	int n = miList.getarraysize();
		    	for (int ii=0; ii < n; ++ii) {
		    		ModelItem testModelItem = miList.get(ii);
		    		if (testModelItem instanceof com.ptc.pfc.pfcComponentFeat.ComponentFeat) {
		    			int testFeatureId = testModelItem.GetId();
		    			ModelDescriptor modelDescriptor =
				        			((com.ptc.pfc.pfcComponentFeat.ComponentFeat)testModelItem).GetModelDescr();
		    			String testCadId = PEAsyncClient.getCadId(modelDescriptor);
		    			if (targetChildCadId.equals(testCadId)) {
		    				result =  testFeatureId;
		    			}
		    		}
		    	}
		    }
		    return result;
		} catch (Exception e) {
			String msg = "Did find child model";
			throw new Exception("Failed validation");
		}
	}
		
}
