package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PEFlexibilityHelper
{
	private PEFlexibilityHelper()
	{
	}

	// Search various assemblies for feature dimensions
	public static boolean getPathsThatNeedFlexibleTransformations(OperationElement elem,Collection<String[]> paths,PEConstraintCollector constraintCollector) throws CADPDMException
	{
		// Stays false unless at least one flexible path added something to paths; for dimensional
		// paths each call's result is OR-ed into it.
		boolean result = false;

		ModelItems miList = null;
		Model parentModel = null;

		// Records the paths that have already been processed - to know what not to do again in the case of similar instances
		ArrayList<String[]> alreadyProcessedPaths = new ArrayList<String[]>();

		// Every path from elem down to each descendant, in the order the helper yields them; a
		// null or empty collection skips the loop and returns false.
		Collection<String[]> childPaths = PESimplifiedRepHelper.getAllPaths(elem,null,0);
		if (!ObjectUtil.isEmpty(childPaths))
		{
			for (Iterator<String[]> childPathsIter = childPaths.iterator(); childPathsIter.hasNext();)
			{
				String[] path = childPathsIter.next();
				// Same-length paths under the same parent with the same last id are treated as
				// already done, so a repeated instance is examined once.
				if (hasSimilarPathAlreadyProcessed(elem,alreadyProcessedPaths,path))
				{
					continue;
				}

				if (path.length > 1)
				{
					// Its parent is the substructure if it exists
					String[] parentPath = PESimplifiedRepHelper.getParentPath(path);
					OperationElement pathParentElem = PESimplifiedRepHelper.getTargetChildElem(elem,parentPath);

					LogHolder.log(Log.DEVELOPER_DEBUG,"Processing substructure parent: <",pathParentElem + "> with path: ",path);
				}
				else
				{
					LogHolder.log(Log.DEVELOPER_DEBUG,"Processing substructure parent: <",elem + "> with path: ",path);
				}
				// Recorded before the flexibility test so later similar paths are pruned even when
				// this one has no flexibility.
				alreadyProcessedPaths.add(path);
				if (!PESubType.hasFlexibilityAt(elem,path))
				{
					continue;
				}

				// The top model and its feature list are fetched lazily, only once a flexible path
				// is found, and reused for all later paths.
				if (parentModel == null && miList == null)
				{
					try
					{
						parentModel = PEModelHelper.getModel(elem);
						if (parentModel != null)
						{
							miList = parentModel.ListItems(ModelItemType.ITEM_FEATURE);
						}
					}
					catch (jxthrowable e)
					{
					}
				}

				// If the model or its features cannot be read, the whole search stops and returns
				// what was found so far.
				if (miList == null)
				{
					return result;
				}

				// Get the path(s) for the component(s) related to this flexibilty that should be transformed
				// It only returns paths if the path from elem to its child is an assembly
				Collection<String[]> featuresFoundInCreoRelatedToFlexibility = getDimensionalFlexibilityComponentsToAssembly(elem,path);
				if (!(ObjectUtil.isEmpty(featuresFoundInCreoRelatedToFlexibility)))
				{
					for (Iterator<String[]> featuresFoundInCreoIter = featuresFoundInCreoRelatedToFlexibility.iterator(); featuresFoundInCreoIter
									.hasNext();)
					{
						// Get the path to the child of elem related to this 'transformed' sub child
						String[] pathOfSubChild = featuresFoundInCreoIter.next();
						// Sub-child paths are relative to the component at path, so path is
						// prefixed to make them relative to elem.
						String[] fullSubChildPath = PESimplifiedRepHelper.makeCompletePath(path,pathOfSubChild);
						result = PEConstraintHelper.addRelatedPathsWithConstraintToRelatedChild(paths,
										constraintCollector.getConstraintAssembly(),fullSubChildPath) || result;
					}
				}

				// Similarly for parameter flexible features
				featuresFoundInCreoRelatedToFlexibility = getParameterFlexibilityFeaturesToAssembly(elem,path);
				if (!(ObjectUtil.isEmpty(featuresFoundInCreoRelatedToFlexibility)))
				{
					for (Iterator<String[]> featuresFoundInCreoIter = featuresFoundInCreoRelatedToFlexibility.iterator(); featuresFoundInCreoIter
									.hasNext();)
					{
						// Get the path to the child of elem related to this 'transformed' sub child
						String[] pathOfSubChild = featuresFoundInCreoIter.next();
						String[] fullSubChildPath = PESimplifiedRepHelper.makeCompletePath(path,pathOfSubChild);

						// Paths that do not resolve to an element under elem are dropped rather
						// than added.
						OperationElement subChildElem = PESimplifiedRepHelper.getTargetChildElem(elem,fullSubChildPath);
						if (subChildElem == null)
						{
							continue;
						}

						PESimplifiedRepHelper.addUniquePath(paths,fullSubChildPath);

						// We don't need a constraint here because the full path includes reference to the flexibility itself
						result = true;
					}
				}
			}
		}

		return result;
	}

	// Search an assembly for constraints related to a flexibillity in its child
	// The resulting paths use the actual feature id
	// It only returns paths if the path from elem to its child is an assembly
	public static Collection<String[]> getDimensionalFlexibilityComponentsToAssembly(OperationElement elem,String[] path)
	{
		Collection<String[]> result = null;

		// Gets relative list of unique model names of components that are related to the flexibilities applied in the component of elem at
		// the given path

		// Need to get the elem that contains the flexibility - i.e. the parent if we have one
		if (path == null || path.length < 1)
		{
			return result;
		}

		if (!PEModelHelper.isAssembly(elem))
		{
			return result;
		}

		// Get the parent (which might be null i.e. elem)
		String[] parentPath = PESimplifiedRepHelper.getParentPath(path);
		OperationElement parentElem = null;
		// A single-entry path has no parent path, so elem itself is the containing assembly.
		if (parentPath == null)
		{
			parentElem = elem;
			parentPath = path;
		}
		else
		{
			parentElem = PESimplifiedRepHelper.getTargetChildElem(elem,parentPath);
		}

		// The parent must be an assembly
		if (parentElem == null || !PEModelHelper.isAssembly(parentElem))
		{
			return result;
		}

		// The last path entry is the child's id within its direct parent assembly.
		String pathFromParentToChild = path[path.length - 1];
		PEDLLHelper h = null;
		try
		{
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR,"Unable to load txdpe shared library");
		}
		if (h != null)
		{
			try
			{
				result = h.getDimensionalFlexibilityComponentsToAssembly(parentElem.getCADIdentifier().getCADName(),pathFromParentToChild);
			}
			catch (CADPDMException ex)
			{
			}
		}

		return result;
	}

	// Similarly search an assembly for features related to any parameterized flexibility)
	public static Collection<String[]> getParameterFlexibilityFeaturesToAssembly(OperationElement elem,String[] path)
	{
		Collection<String[]> result = new ArrayList<String[]>();

		// Need to get the elem that contains the flexibility - i.e. the parent if we have one
		if (path == null || path.length < 1)
		{
			return result;
		}

		if (!PEModelHelper.isAssembly(elem))
		{
			return result;
		}

		// Get the parent (which might be null i.e. elem)
		String[] parentPath = PESimplifiedRepHelper.getParentPath(path);
		OperationElement parentElem = null;
		if (parentPath == null)
		{
			parentElem = elem;
			parentPath = path;
		}
		else
		{
			parentElem = PESimplifiedRepHelper.getTargetChildElem(elem,parentPath);
		}

		// The parent must be an assembly
		if (parentElem == null || !PEModelHelper.isAssembly(parentElem))
		{
			return result;
		}

		String pathFromParentToChild = path[path.length - 1];
		CADIdentifier parentId = parentElem.getCADIdentifier();
		PEDLLHelper h = null;
		try
		{
			h = PEServiceManagerHolder.get().getPEDLLHelper();
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.ERROR,"Unable to load txdpe shared library");
		}
		// Stays null when the shared library is unavailable or the call fails, leaving the result
		// empty.
		Map modelToFeatureId = null;
		if (h != null)
		{
			try
			{
				// This returns a map from model "name.type" to relative paths related to parameter flexible features in elem
				modelToFeatureId = h.getParameterFlexibilityFeaturesToAssembly(parentId.getCADName(),pathFromParentToChild);
			}
			catch (CADPDMException ex)
			{
			}
		}

		// Now we need to find/attach relative paths to the features themselves
		OperationElement flexElem = PESimplifiedRepHelper.getTargetChildElem(elem,path);
		if (flexElem == null)
		{
			return result;
		}
		CADIdentifier flexId = flexElem.getCADIdentifier();

		if (modelToFeatureId != null)
		{
			Set modelKeys = modelToFeatureId.keySet();
			Iterator<String> iter = modelKeys.iterator();
			while (iter.hasNext())
			{
				// The key is a string with model name and type
				String modelNameDotType = iter.next();
				String[] mapPath = (String[])modelToFeatureId.get(modelNameDotType);

				// Create a CADIdentifier object to compare with elements in our flexible feature
				int findTheSeparator = modelNameDotType.indexOf(".");
				// Keys with no dot, or a dot in first position, are skipped.
				if (findTheSeparator > 0)
				{
					String name = modelNameDotType.substring(0,findTheSeparator).trim();
					// Type is upper-cased to match PEIdentifier, which stores name and type upper
					// case.
					String type = modelNameDotType.substring(findTheSeparator + 1).trim().toUpperCase();
					CADIdentifier id = new PEIdentifier(name,type);

					// Check the flexible feature itself
					if (id.equals(flexId))
					{
						result.add(mapPath);
					}
					else
					{
						// Looks for the keyed model among all descendants of the flexible
						// component.
						Collection childPaths = PESimplifiedRepHelper.getAllPaths(flexElem,null,0);
						if (!ObjectUtil.isEmpty(childPaths))
						{
							for (Iterator childPathsIter = childPaths.iterator(); childPathsIter.hasNext();)
							{
								String[] childPath = (String[])childPathsIter.next();
								OperationElement childElem = PESimplifiedRepHelper.getTargetChildElem(flexElem,childPath);
								if (childElem != null)
								{
									CADIdentifier testId = childElem.getCADIdentifier();
									if (id.equals(testId))
									{
										// Append the first entry of the map path to the child path
										int n = childPath.length;
										// For example a child path of length 2 becomes length 3,
										// with the map path's first entry last.
										String[] completeChildPath = new String[n + 1];
										for (int ii = 0; ii < n; ii++)
										{
											completeChildPath[ii] = childPath[ii];
										}
										completeChildPath[n] = mapPath[0];
										result.add(completeChildPath);
									}
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	// Returns true if the path has a similar one already processed depending on the situation
	public static boolean hasSimilarPathAlreadyProcessed(OperationElement elem,Collection<String[]> alreadyProcessed,String[] path)
	{
		boolean result = false;

		int pathLength = path.length;
		if (pathLength < 2)
		{
			return result;
		}

		Iterator<String[]> iter = alreadyProcessed.iterator();
		while (iter.hasNext())
		{
			String[] testPath = iter.next();
			int testPathLength = testPath.length;

			if (testPathLength <= 1 || pathLength != testPathLength)
			{
				continue;
			}

			// The containing assembly is the parent
			String[] testParentPath = PESimplifiedRepHelper.getParentPath(testPath);
			String[] parentPath = PESimplifiedRepHelper.getParentPath(path);
			OperationElement testParentElem = PESimplifiedRepHelper.getTargetChildElem(elem,testParentPath);
			OperationElement pathParentElem = PESimplifiedRepHelper.getTargetChildElem(elem,parentPath);
			// Both parent paths must resolve, as a null testParentElem would throw here.
			if (testParentElem.equals(pathParentElem))
			{
				String testFeatureIdStr = testPath[pathLength - 1];
				String featureIdStr = path[pathLength - 1];
				// Same parent and the same feature id as the processed one
				if (testFeatureIdStr.equals(featureIdStr))
				{
					LogHolder.log(Log.DEVELOPER_DEBUG,"Pruning out already processed substructure parent: <",
									pathParentElem + "> with path: ",path);
					result = true;
					break;
				}
			}
		}

		return result;
	}

	// Checks all children to see if there is any flexibility at all in this assembly
	public static boolean anyPathsWithFlexibility(OperationElement elem) throws CADPDMException
	{
		boolean result = false;

		// Records the paths that have already been processed - to know what not to do again in the case of similar instances
		ArrayList<String[]> alreadyProcessedPaths = new ArrayList<String[]>();

		Collection childPaths = PESimplifiedRepHelper.getAllPaths(elem,null,0);
		if (!ObjectUtil.isEmpty(childPaths))
		{
			for (Iterator childPathsIter = childPaths.iterator(); childPathsIter.hasNext();)
			{
				String[] path = (String[])childPathsIter.next();
				if (hasSimilarPathAlreadyProcessed(elem,alreadyProcessedPaths,path))
				{
					continue;
				}
				alreadyProcessedPaths.add(path);

				if (PESubType.hasFlexibilityAt(elem,path))
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}
}
