package com.solneno.cadpdm;

import com.solneno.util.StringUtil;

import java.util.ArrayList;

/**
 * This class is a holder of Flex components feature id and its absolute transformation matrix
 *
 */
public class AbsoluteTransformationMatrixHolder {

	/**
	 * Paths are stored joined with "~" and index-aligned with transMatrixList, so both lists must
	 * always grow together.
	 */
	private ArrayList<String> pathsList = null;
	private ArrayList<double[]> transMatrixList = null;
	 

	/**
	 * Creates a new {@link AbsoluteTransformationMatrixHolder} object
	 */
	public AbsoluteTransformationMatrixHolder() {
		pathsList = new ArrayList<String>();
		transMatrixList = new ArrayList<double[]>();
	}

	/**
	 * Creates a new {@link AbsoluteTransformationMatrixHolder} object
	 * @param paths
	 * Array of component path of FlexComps (when input BOM is a multilevel bom)
	 * Either array of feature Id of FlexComps (when input BOM is a flat bom)
	 * @param absTransMatrix
	 * Absolute transformation matrix of flexcomps
	 */
	public AbsoluteTransformationMatrixHolder(String[] paths, double[] absTransMatrix) {
		pathsList = new ArrayList<String>();
		transMatrixList = new ArrayList<double[]>();
		// The joined path and matrix are added once as a single entry.
		if (paths.length > 0) {
			addAbsoluteTransformationMatrix(paths, absTransMatrix);
		}
	}

	/**
	 * Method to add the FlexComp component paths or feature Ids and related transformation matrix
	 * @param componentPath
	 * Array of component path of FlexComps (when input BOM is a multilevel bom)
	 * Either array of feature Id of FlexComps (when input BOM is a flat bom)
	 * @param absTransMatrix
	 * Absolute transformation matrix of flexcomps
	 */
	public void addAbsoluteTransformationMatrix(String[] componentPath, double[] absTransMatrix) {
		// A path element containing "~" would be split apart again by
		// getAllFlexCompFeatureIdPathArray, so element boundaries are not preserved for such
		// values.
		pathsList.add(StringUtil.join(componentPath, "~"));
		transMatrixList.add(absTransMatrix);
	}

	/**
	 * To get transformation matrix for the component
	 * @param componentPath
	 * Component path of FlexComps (when input BOM is a multilevel bom)
	 * feature Id of FlexComp (when input BOM is a flat bom)
	 * @return
	 * Absolute transformation matrix of flexcomps
	 */
	public double[] getTransformationMatrix(String[] componentPath){
		String compPathStr = StringUtil.join(componentPath, "~");
		return getAbsoluteTransformationMatrix(compPathStr);
	}

	/**
	 * To get transformation matrix for the component
	 * @param compPath
	 * Component path of FlexComps (when input BOM is a multilevel bom)
	 * feature Id of FlexComp (when input BOM is a flat bom)
	 * @return
	 * Absolute transformation matrix of flexcomps
	 */
	private double[] getAbsoluteTransformationMatrix(String compPath){
		// An unmatched path yields an empty array rather than null, so callers should test the
		// length.
		double[] result = new double[0];
		String[] pathsListArr = new String[pathsList.size()];
		pathsListArr = pathsList.toArray(pathsListArr);
		for(int i=0;i<pathsListArr.length;i++){
			String path = pathsListArr[i];
			// Matching ignores case and stops at the first hit, so paths that differ only by case
			// share the earliest matrix.
			if((path).equalsIgnoreCase(compPath)){
				result = transMatrixList.get(i);
				break;
			}
		}
		return result;
	}

	/**
	 * Method to return all the added flex component feature ids.
	 *
	 * @return
	 * A list of component path of FlexComps (when input BOM is a multilevel bom)
	 * feature Id of FlexComps (when input BOM is a flat bom)
	 * for all the flex components added on this item
	 */
	public ArrayList getAllFlexCompFeatureIdPathList(){
		// Returns the live internal list; adding to it without adding a matrix breaks the index
		// pairing.
		return pathsList;
	}
	
	/**
	 * Rebuilds each stored path by splitting on "~", the reverse of the join used when adding.
	 */
	public String[][] getAllFlexCompFeatureIdPathArray(){
		String[][] paths = (String[][])null;
		if(pathsList!=null){
			paths= new String[pathsList.size()][];
			for(int i=0; i<pathsList.size(); i++){
				String pathStr = pathsList.get(i);
				String[] pathStrArr = StringUtil.splitToArray(pathStr,"~");
				paths[i]= pathStrArr;
			}
		}
		return paths;
	}
}
