package com.solneno.cadpdm.pe.async.at;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcBase.UnitType;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcFeature.FeatureStatus;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcUnits.Unit;
import com.ptc.pfc.pfcUnits.UnitSystem;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.async.PEAsyncClient;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Verifies the feature tree (child components, their state, BOM attributes
 * and matrices) of a Creo model.
 *
 */
public class PEVerifyFeatureTreeCommand 
{
    PEVerifyFeatureTreeCollection _collection;
    PEVerifyFeatureTreeParentPath _lastParent;

    // tolerance used when comparing matrix values.
    //
    final double _thresholdDifference = 1.0e-6;


    // True if we're in the middle of processing a command
    // (we've read its opening block but haven't
    // encountered its closing block yet).
    // 
    boolean _buildingCommand = false;

    /**
     * The helper is static, so each constructed command replaces the one every instance uses.
     */
    private static PEATDLLHelper _dllHelper = null;
    
    /**
     * Constructor.
     * 
     */
    public PEVerifyFeatureTreeCommand(PEATDLLHelper dllHelper)
    {
    	_dllHelper = dllHelper;
    }

    // This is set to true when the command's opening block
    // is encountered. It's set back to false when the process is finished.
    //
    public void setBuildingCommand(boolean bb)
    {
    	_buildingCommand = bb;
    }

    public boolean getBuildingCommand()
    {
    	return _buildingCommand;
    }

    /**
     * Add a VERIFY_FEATURE_TREE_COLLECTION to the command.
     * 
     * @param collection the VERIFY_FEATURE_TREE_COLLECTION to add.
     */
    public void addVerifyFeatureTreeCollection(PEVerifyFeatureTreeCollection collection)
    {


        _collection = collection;
    }

    /**
     * Retrieve the VERIFY_FEATURE_TREE_COLLECTION for this command.
     * 
     * @return the VERIFY_FEATURE_TREE_COLLECTION
     */
    public PEVerifyFeatureTreeCollection getVerifyFeatureTreeCollection()
    {
        return _collection;
    }

    /**
     * Retrieve the last VERIFY_FEATURE_TREE_PARENT_PATH for this command.
     * 
     * @return the lastVerifyFeatureTreeParentPath
     */
    public PEVerifyFeatureTreeParentPath getLastVerifyFeatureTreeParent()
    {
        return _lastParent;
    }

    /**
     * Set the last parent for this command.
     * 
     * @param parent the last PEVerifyFeatureTreeParentPath to set.
     */
    public void setLastVerifyFeatureTreeParent(PEVerifyFeatureTreeParentPath parent)
    {
        _lastParent = parent;
    }

    /**
     * Execute the VERIFY_FEATURE_TREE request.
     * 
     * @param session the active session.
     * @param resultStrs receives "false" and a message on failure.
     * 
     * @throws Exception if the command fails to execute properly.
     */
    public void execute(Session session, ArrayList<String> resultStrs)
        throws Exception
    {
        String msg;
        
        // there should be only one VERIFY_FEATURE_TREE
        //
        PEVerifyFeatureTreeCollection collection = getVerifyFeatureTreeCollection();
        List<PEVerifyFeatureTreeParentPath> parents = collection.getVerifyFeatureTreeParents();
        int numOfParents = parents.size();

        // Zero parents also lands here, despite the message.
        if (numOfParents != 1)
        {
        	msg = "Too many VERIFY_FEATURE_TREES";
	    	resultStrs.add("false");
	    	resultStrs.add(msg);
            LogHolder.log(Log.ERROR, msg);
            throw new Exception("Failed validation");          	
        }

        // "targetMdl" is the model object of
        // the last path entry in the list.
        //
       	String targetCadId;
       	Model targetMdl = null;

  		PEVerifyFeatureTreeParentPath parent = parents.get(0);

        // get the Parent path
        //
        Map<Integer, String> path = parent.getParentCadIdMap();
        
        int numOfPaths = path.size();
        
        if (numOfPaths < 1)
        {      
        	msg = "No paths defined for VERIFY_FEATURE_TREES";
	    	resultStrs.add("false");
	    	resultStrs.add(msg);
            LogHolder.log(Log.ERROR, msg);
            throw new Exception("Failed validation");          	
       	}
        
        // There must be at least one path entry.
        //
        String parentCadId = null;

        // get the first cad Id - parent of a path
        //
        parentCadId = path.get(0);

        Model parentMdl = PEAsyncClient.getModel(parentCadId, session);
        if (numOfPaths > 1)
        {
        	// files other than the top level file
        	//
    	    Map<Integer, String> childModels = new HashMap<Integer, String>();
            String childCadId = null;
        	// The child models are re-keyed from 0, so position jj in the path becomes level jj -
        	// 1 for getModel.
        	for (int jj = 1; jj < numOfPaths; jj++)
        	{
        		childCadId = path.get(jj);
           		childModels.put(jj - 1, childCadId);
        	}

            // recursively get the target model. Start at level 0
        	//
            targetMdl = PEVerifyFeatureTreeCommand.getModel(parentMdl, session, childModels, 0);
            // The target is the last path entry, which is also the deepest model getModel descends
            // to.
            targetCadId = childCadId;

        }
        else
        {
        	// there's only one file
        	//
        	targetMdl = parentMdl;
        	targetCadId = parentCadId;
        }

        if (targetMdl != null)
        {
            // A mismatch means the walk ended on a different model than the path named, checked
            // case-insensitively.
            if (targetCadId.compareToIgnoreCase(PEAsyncClient.getCadId(targetMdl)) != 0)
            {
            	msg = "Did not retrieve the correct model as target for VERIFY_FEATURE_TREES";
    	    	resultStrs.add("false");
    	    	resultStrs.add(msg);
                LogHolder.log(Log.ERROR, msg);
                throw new Exception("Failed validation");
            }
            
            List<PEVerifyFeatureTreeChildOcc> childOccs = parent.getChildOccs();
            
            if (childOccs != null)
            {
        		Iterator<PEVerifyFeatureTreeChildOcc> iter = childOccs.iterator();
        		while (iter.hasNext())
        		{
	          		PEVerifyFeatureTreeChildOcc childOcc = iter.next();
	          		String targetChildCadId = childOcc.getChildCadId(); 
	          		String featureIdStr = childOcc.getFeatureId();
	          		// A non-numeric feature id throws NumberFormatException here and aborts the
	          		// whole command.
	          		int targetFeatureId = new Integer(featureIdStr);
	          		String state = childOcc.getState();
	          		Map<String, String> bomAttributes = childOcc.getBOMAttributes();  
	          		String matrix = childOcc.getMatrix();
	          		
	          		// confirm that the targeted child is in the parent model.
	          		// if not, then fail validation. Quit after first failure.
	          		//
	          		boolean checkPassed = doesFeatureExistInModel(targetMdl, session, targetChildCadId, state, bomAttributes, matrix, targetFeatureId, resultStrs);

	          		// The first failing child throws at once; doesFeatureExistInModel has already
	          		// written the failure message.
	          		if (checkPassed)
	          		{
	    	    		continue;
	          		}
	          		else
	          		{
	          			throw new Exception("Failed validation");
	          		}
        		}
            }
             
        	// now go through the target model's children checking if any currently
        	// exist in addition to those setup to verify. First get the current children
        	//
        	List<ModelItem> modelItemList = new ArrayList<ModelItem>();
        	// This second pass looks for components in the model that the request did not list.
        	ModelItems miList = targetMdl.ListItems(ModelItemType.ITEM_FEATURE);

        	if (miList != null)
        	{
	        	int numOfItemFeatures = miList.getarraysize();
	
		    	for (int ii = 0; ii < numOfItemFeatures; ii++)
	        	{
	            	ModelItem testModelItem = miList.get(ii);
	
	        		if (testModelItem instanceof ComponentFeat)
	        		{
	        			ComponentFeat componentFeat = (ComponentFeat) testModelItem;
	        			int status = componentFeat.GetStatus().getValue();
	        			
	        			// Only statuses 0, 4, 5 and 6 are counted as children, the same values the
	        			// state check accepts as resolved, suppressed or unregenerated.
	        			if (status == 0 || 
	        				status == 5 ||
	        				status == 4 ||
	        				status == 6)
	        			{
	        				modelItemList.add(testModelItem);
	        			}
	
	                }
	            }
	        }
        	
        	// Children were found but none were listed. Is that expected?
        	//
        	if (modelItemList.size() > 0 && childOccs == null)
        	{
	    		msg = "For Parent: " + targetCadId + " found children when none was expected";
	    		resultStrs.add("false");
	    		resultStrs.add(msg);
	            LogHolder.log(Log.ERROR, msg);
        	}

        	if (modelItemList.size() > 0 && childOccs != null)
        	{        		
        		/*
				 * Do models exist that are not on the list?
				 */
        		
            	Iterator<ModelItem> iter = modelItemList.iterator();
                while (iter.hasNext())
                {
                   	ModelItem testModelItem = iter.next();

            	   	int localTargetFeatureId = testModelItem.GetId();

            	   	ModelDescriptor modelDescriptor = ((ComponentFeat)testModelItem).GetModelDescr();

            	   	String localTargetCadId = PEAsyncClient.getCadId(modelDescriptor);

					// is it on the list?
                   	Iterator<PEVerifyFeatureTreeChildOcc> childOccIter = childOccs.iterator();

            	   	boolean foundIt = false;
        			while (childOccIter.hasNext())
        			{
          				PEVerifyFeatureTreeChildOcc childOcc = childOccIter.next();
          				String testCadId = childOcc.getChildCadId(); 
          				int testFeatureId = new Integer(childOcc.getFeatureId());
          			            		  
          				// A child counts as listed only when both its feature id and its cad id
          				// match the same entry.
          				if (testFeatureId == localTargetFeatureId && testCadId.equals(localTargetCadId))
          				{
          					foundIt = true;
          					break;
          				}
        			}
        			  
    				if (!foundIt)
    				{
    		    		msg = "For Parent: " + targetCadId + " found unexpected child model " + localTargetCadId + " with featureId: " + localTargetFeatureId;
    		    		resultStrs.add("false");
    		    		resultStrs.add(msg);
    		            LogHolder.log(Log.ERROR, msg);
    		            throw new Exception("Failed validation"); 
    				}
               	}
        			
        	 }
        }
        else
        {        	
        	msg = "Did not find Parent: " + targetCadId + " in session";
    		resultStrs.add("false");
    		resultStrs.add(msg);
            LogHolder.log(Log.ERROR, msg);
            throw new Exception("Failed validation");           		
        }
    }
    
    /**
     * Resets all per-command state so the object can build the next command.
     */
    public void clear ()
    {
        _collection = null;
        _lastParent = null;
        _buildingCommand = false;
    }

    /**
     * get target Model.
     * it is a recursive method that iterates to the bottom
     * child and then returns to the top parent.
     * 
     * @param parentMdl the parentModle.
     * @param session the session.
     * @param childModels a map of child models (cad Id) to search.
     * @param level the current level.
     * 
     * @throws jxthrowable if Creo API fails.
     * 
     * @return the Model.
     */
    public static Model getModel(Model parentMdl, Session session, Map<Integer, String> childModels, int level) throws jxthrowable
    {
 
       	Model result = null;

 		// retrieve the next model in the path
 		//
 		String targetChildCadId = childModels.get(level);

       	ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);

       	if (miList != null)
       	{
	       	int n = miList.getarraysize();

	       	for (int ii = 0 ; ii < n; ii++)
	       	{
	               ModelItem testModelItem = miList.get(ii);

	               if (testModelItem instanceof ComponentFeat )
	               {
	            	   ModelDescriptor modelDescriptor = ((ComponentFeat)testModelItem).GetModelDescr();

	            	   if (modelDescriptor == null)
	            	   {
	            		   continue;
	            	   }

	            	   String testCadId = PEAsyncClient.getCadId(modelDescriptor);

	            	   if (testCadId == null)
	            	   {
	            		   continue;
	            	   }
	            	   
	            	   // Only the first matching component is followed; if it cannot be loaded,
	            	   // the loop keeps looking at later features.
	            	   if (targetChildCadId.equals(testCadId))
	            	   {
	            		   if (level == childModels.size()-1)
	            		   {
	            			   // found it
	            			   //
	                           result = PEAsyncClient.getModel(targetChildCadId, session);
	                           return result;
	                       }
	                       else
	                       {
	                		   // not yet found - try again
	             			   //
	                		   parentMdl = PEAsyncClient.getModel(targetChildCadId, session);
	                		   
	                		   if (parentMdl != null)
	                		   {
			             			++level;
				             		result = PEVerifyFeatureTreeCommand.getModel(parentMdl, session, childModels, level);
				             		return result;
	                		   }
	                       }
	                   }
	           	   }           	   
	       	}
       	}

       	return result;
    }

    /**
     * Returns true only when a component feature has both the given id and cad id and its state,
     * BOM attributes and matrix all match. On failure it adds "false" and one message to
     * resultStrs for the first check that failed, in that order.
     */
    public boolean doesFeatureExistInModel( Model parentMdl, Session session, 
		String targetChildCadId, String state, 
		Map<String, String> bomAttributes, String matrix,
		int targetFeatureId, ArrayList<String> resultStrs) 
		throws Exception
    {
	    boolean result = false;
	    boolean foundFeatureId = false;
	    boolean stateValuesMatch = false;
	    // These start true so a missing or empty check counts as a pass.
	    boolean bomAttributesMatch = true;
	    String failValidationBOMAttibute = null;
	    boolean matrixMatch = true;
		
	   	ModelItems miList = parentMdl.ListItems(ModelItemType.ITEM_FEATURE);
	
	   	if (miList != null)
	   	{
           	int n = miList.getarraysize();
	
		   	for (int ii = 0 ; ii < n; ii++)
		   	{
	           ModelItem testModelItem = miList.get(ii);
	
	           if (testModelItem instanceof ComponentFeat )
	           {
	         	   int testFeatureId = testModelItem.GetId();
	
	         	   // Any break below leaves the feature loop, so the flag values at that point
	         	   // decide the result.
	         	   if (testFeatureId == targetFeatureId)
	         	   {
	            	   ModelDescriptor modelDescriptor = ((ComponentFeat)testModelItem).GetModelDescr();

	            	   String testCadId = PEAsyncClient.getCadId(modelDescriptor);

					   if (targetChildCadId.equals(testCadId))
					   {
		         		   foundFeatureId = true;
	
				           // Is the state setting valid?
				 		   //
		         		   if (state != null && !state.isEmpty())
			      		   {
		    	                FeatureStatus featureStatus = ((ComponentFeat) testModelItem).GetStatus();
		    	                int featureStatusInt = featureStatus.getValue();
		    	                
		    	                // get the isHidden status from the custom DLL.
		    	                //
		    	                String cadId = PEAsyncClient.getCadId(parentMdl);
		    	                String name = PEAsyncClient.getName(cadId);
		    	                String featureIdStr = Integer.toString(targetFeatureId);
		    	                // The hidden flag overrides the Creo status: every state but
		    	                // HIDDEN requires the feature not to be hidden.
		    	                boolean isHidden = _dllHelper.isHidden(name, featureIdStr);

				 		   		switch (state)
					      		{
					            	case "RESOLVED":
					            		if (featureStatusInt == 0 && !isHidden)
					            		{
						            		stateValuesMatch = true;
					            		}
					            		
					      				break;

					            	case "SUPPRESSED":
					            		if ((featureStatusInt == 5 || 
					            		     featureStatusInt == 4) && 
					            			!isHidden)
					            		{
						            		stateValuesMatch = true;
					            		}
					            		
					      				break;

					            	case "UNREGENERATED":
					            		if (featureStatusInt == 6 && !isHidden)
					            		{
						            		stateValuesMatch = true;
					            		}
					            		else
					            		{
					            			// it will be Undefined.
					            			Model childModel = PEAsyncClient.getModel(testCadId, session);
					            			if (childModel == null && !isHidden)
					            			{
								            	stateValuesMatch = true;	            				
					            			}
					            		}
					            		
									    break;

					            	case "HIDDEN":
					            		if (isHidden)
					            		{
						            		stateValuesMatch = true;	            			
					            		}
					            		
					            		break;

									// An unrecognised state leaves stateValuesMatch false, so
									// validation fails.
									default:
									    break;
							    }
			      		    }
					        else
					        {
					           	// no state value - anyway, match it.
					           	//
						  		stateValuesMatch = true;
					        }
         			   
		         		   // Is the state setting valid?
		         		   //
					       if (!stateValuesMatch)
					       {
					    	   break;
					       }
	       			   
				           // Are the BOM Attributes setting valid?
				 		   //
		         		   if (bomAttributes != null && !bomAttributes.isEmpty())
			      		   {
				 			   Set<String> keys = bomAttributes.keySet(); 
				 			   Iterator<String> iter = keys.iterator();
				 			   
				 	           while (iter.hasNext()) 
				 		       {
				 	        	   String bomAttributeName = iter.next();
				 				   String bomAttributeValue = bomAttributes.get(bomAttributeName);
				 				   
				 				   // collect information for failing validation output
				 				   //
				 				   failValidationBOMAttibute = bomAttributeName + ":" + bomAttributeValue;

				 				   String pValueString = null;
				 				   
				 				   // if BOM attribute does not exist and value in the command is empty, that is a pass
				 				   //
				 			       Parameter param = ((ParameterOwner) testModelItem).GetParam(bomAttributeName);
						           
				 			       if (param == null)
				 			       {
				 			    	   // A missing parameter passes only when the expected value
				 			    	   // is an empty string.
				 			    	   if (bomAttributeValue.isEmpty())
				 			    	   {
				 			    		   bomAttributesMatch = true;
				 			    		   continue;
				 			    	   }
				 			    	   else
				 			    	   {
							    		   bomAttributesMatch = false;
							    		   break;
				 			    	   }
				 			       }
				 			       
				 			       ParamValue pValue = param.GetValue();
						           // A null parameter value leaves bomAttributesMatch as set by
						           // the previous attribute, so it is not checked.
						           if (pValue != null)
						           {
						        	   // convert the parameter value to a string by its value type
						        	   //
						        	   switch (pValue.Getdiscr().getValue())
									   {
									       case 1:
									    	   pValueString = Integer.toString(pValue.GetIntValue());
									           break;
		
									       case 2:
									    	   pValueString = Boolean.toString(pValue.GetBoolValue());
									           break;
		
									       case 3:
									    	   pValueString = Double.toString(pValue.GetDoubleValue());
									           break;
		
									       case 4:
									    	   pValueString = Integer.toString(pValue.GetNoteId());
									           break;
		
									       default:
						        	    	   pValueString = pValue.GetStringValue();
									           break;
									   }
		
						        	   if (bomAttributeValue.equals(pValueString))
						        	   {
						            	   bomAttributesMatch = true;
						        	   }
						        	   else
						        	   {
						        		   bomAttributesMatch = false;
						        		   break;
						        	   }
						           }
						      }
				 	      }
				          else
				          {
				             	// no bom attributes ot name value pairs - anyway, match it.
				             	//
				        	  bomAttributesMatch = true;
				          }

				           // Are the BOM Attributes valid?
				 		   //
				          if (!bomAttributesMatch)
				          {
				        	  break;
				          }

				           // Are the matrix settings valid?
				 		   //
		         		   if (matrix != null && !matrix.isEmpty())
			          		{
		         			   // The expected matrix is a space-separated list of numbers; a
		         			   // non-numeric entry throws NumberFormatException.
		         			   String[] matrixValues = StringUtil.splitToArray(matrix, " ");
		         			   int numOfMatrixStrings = matrixValues.length;
		         			   Double[] inputMatrix = new Double[numOfMatrixStrings];
		         			   
		         			   for (int jj = 0; jj < numOfMatrixStrings; jj++)
		         			   {
		         				   inputMatrix[jj] = new Double(matrixValues[jj]);
		         			   }
		         			   
		         			   // The parent must be an assembly and a solid here, or the casts
		         			   // throw ClassCastException.
		         			   TransformationMatrix creoMatrix = PEModelHelper.getMatrix((Assembly)parentMdl, (ComponentFeat)testModelItem);
		         			   
		         			   // need the model's length unit to scale the matrix.
	             			   //
			       			   UnitSystem unitSystem = ((Solid)parentMdl).GetPrincipalUnits();
			                   Unit lengthUnit = unitSystem.GetUnit(UnitType.UNIT_LENGTH);
		                       String value = lengthUnit.GetName();
		         			   int code = PEATCADUnits.getCode(value);
		         			   
			       			   PEATCADUnits cadUnits = new PEATCADUnits(code);
			       			   // The scale converts the Creo matrix into the reference length unit
			       			   // before comparing.
			       			   cadUnits.setInvertUnitsPerUserReferenceUnit(true);
			       			   
			       			   double scale = 1.0;
			       			   
			          		   if (cadUnits != null)
			          		   {
			          			   scale = cadUnits.getUnitsPerReferenceUnit();
			          		   }

			          		   Double[] scaledCreoMatrix = TransformationMatrix.wrapMatrix(creoMatrix, scale);

			          		   int numOfDouble = scaledCreoMatrix.length;
			          		   
			          		   // if the length does not match, the user made a mistake
		         			   //
			          		   if (numOfDouble != numOfMatrixStrings)
			          		   {
		         				   matrixMatch = false;
		         				   break;	
			          		   }
			          		   
			          		   // compare the matrix values to the user input. use a threshold value as they're double numbers.
			          		   //
		         			   for (int jj = 0; jj < numOfDouble; jj++)
		         			   {
		         				   // Each value may differ by at most 1.0e-6 after scaling.
		         				   double testDouble = Math.abs(scaledCreoMatrix[jj] - inputMatrix[jj]);

		         				   if (testDouble > _thresholdDifference)
		         				   {
		         					  matrixMatch = false;
		         					  break;	
		         				   }
		         			   }	         			   
		         				
			          		} 
				           	else
					        {
				           		// no matrix to verify - anyway, match it.
								matrixMatch = true;
					        }
         			   
				           if (!matrixMatch)
				           {
				        	   break;
				           }
					   }
	         	   }
	           }
		   }
	   	}

	   	if (foundFeatureId && stateValuesMatch && bomAttributesMatch && matrixMatch)
	   	{
            result = true;
	   	}
	   	else
	   	{
	   		String msg = "";
			if (!foundFeatureId)
	    	{
    			msg = "Did not find child component: " + targetChildCadId + " with feature id: " + targetFeatureId;
    		}
	   		else
	   		{
	   			// Only the first failed check is reported, in the order state, BOM attributes,
	   			// matrix.
	   			if (foundFeatureId && !stateValuesMatch)
	   			{
	   				msg = "Found child component:" + targetChildCadId + " with feature id: " + targetFeatureId + " but the child component does not match the state: " + state;
	   			}
	   			else
	   			{
		   			if (foundFeatureId && !bomAttributesMatch)
	                {
	   					msg = "Found child component:" + targetChildCadId + " with feature id: " + targetFeatureId + " but the component does not match the BOM Attributes: " + failValidationBOMAttibute;
	    	    	}
	   				else
	                {
		   				if (foundFeatureId && !matrixMatch)
		                {
		   					msg = "Found child component:" + targetChildCadId + " with feature id: " + targetFeatureId + " but the component does not match the matrix: " + matrix;
		    	    	}
	                }
	   			}
	   		}
	    		
	   		resultStrs.add("false");
	   		resultStrs.add(msg);
            LogHolder.log(Log.ERROR, msg);
	   	}
	    	
	   	return result;
    }	
}
