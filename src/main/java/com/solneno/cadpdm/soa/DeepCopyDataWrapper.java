/*
 * Builds the request for a deep-copy-data service call and turns its response into this package's
 * DeepCopyData trees. The wrapper is created with the model objects and one operation name.
 * getDeepCopyDataInput produces one input per object. The caller sends these inputs and passes the
 * response back through setDeepCopyDataResponse. Only after that can getDeepCopyDataOutput or
 * getEmptyOrNullDeepCopyData be used, since both read that response.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2014_10.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class DeepCopyDataWrapper
{
    private String _operation = null; 
    /**
     * The order of this array fixes the order of the inputs, and these objects are the keys read
     * back from the response.
     */
    private ModelObject[] _modelObjects = null;   
    /**
     * Stays null until setDeepCopyDataResponse is called.
     */
    private DataManagement.GetDeepCopyDataResponse _deepCopyDataResponse = null;
    
    DeepCopyDataWrapper(ModelObject[] modelObjects, String operation) {
      _operation = operation;
      _modelObjects = modelObjects; 
    }
    
    public void setDeepCopyDataResponse(DataManagement.GetDeepCopyDataResponse deepCopyDataResponse) {
      _deepCopyDataResponse = deepCopyDataResponse;
    }

    /**
     * Every input carries the same operation, and an empty object array gives an empty input
     * array.
     */
    public DataManagement.DeepCopyDataInput[] getDeepCopyDataInput() {
      DataManagement.DeepCopyDataInput[] deepCopyDataInputArray = new DataManagement.DeepCopyDataInput[_modelObjects.length];
      for (int i = 0; i < _modelObjects.length;i++) {
        deepCopyDataInputArray[i] = new DataManagement.DeepCopyDataInput();
        deepCopyDataInputArray[i].operation = _operation;
        deepCopyDataInputArray[i].businessObject = _modelObjects[i];
      }
      return deepCopyDataInputArray;
    }
    
    /**
     * Each original object must have a non-null entry in the response map, because the length of
     * its array is read directly before conversion.
     */
    public HashMap<ModelObject, DeepCopyData[]> getDeepCopyDataOutput() {      
      HashMap<ModelObject, DeepCopyData[]> deepCopyDataMap = new HashMap<ModelObject, DeepCopyData[]>();
      for (int i=0;i < _modelObjects.length;i++) {
        DataManagement.DeepCopyData[] deepCopyDatas = 
          (DataManagement.DeepCopyData[]) _deepCopyDataResponse.deepCopyInfoMap.get(_modelObjects[i]);
        DeepCopyData[] soaDeepCopyDatas = new DeepCopyData[deepCopyDatas.length];
        for (int j=0;j < deepCopyDatas.length;j++) {
          soaDeepCopyDatas[j] = getDeepCopyData(deepCopyDatas[j]);
        }
        deepCopyDataMap.put(_modelObjects[i], soaDeepCopyDatas);
      }
      return deepCopyDataMap;
    }

    /**
     * Converts the node recursively, depth first, so the result has the same shape as the response
     * tree, with each child converted before it is attached.
     */
    private DeepCopyData getDeepCopyData(DataManagement.DeepCopyData deepCopyData) {
      String operationInputTypeName = deepCopyData.operationInputTypeName;
      ModelObject attachedObject = deepCopyData.attachedObject;
      Map<String, String[]> propertyValueMap = deepCopyData.propertyValuesMap;            
      DataManagement.DeepCopyData[] childDeepCopyDatas = deepCopyData.childDeepCopyData;      
      DeepCopyData soaDeepCopyData = new DeepCopyData(attachedObject, operationInputTypeName, propertyValueMap);
      DeepCopyData[] soaChildDeepCopyDatas = new DeepCopyData[childDeepCopyDatas.length]; 
      for (int i=0;i < childDeepCopyDatas.length;i++) {
        soaChildDeepCopyDatas[i] = getDeepCopyData(childDeepCopyDatas[i]);
      }
      soaDeepCopyData.setChildDeepCopyData(soaChildDeepCopyDatas);
      return soaDeepCopyData;
    }

    /**
     * Scans the whole response map, not only the requested objects, and collects keys whose array
     * is null or empty. It returns null rather than an empty set when no entry qualifies, so
     * callers must check for null.
     */
    public Collection<ModelObject> getEmptyOrNullDeepCopyData() {
      Collection<ModelObject> errorModels = null;
      Iterator<Map.Entry<ModelObject, DataManagement.DeepCopyData[]>> deepCopyDataMapIter = _deepCopyDataResponse.deepCopyInfoMap.entrySet().iterator();
      while (deepCopyDataMapIter.hasNext()) {
        Map.Entry<ModelObject, DataManagement.DeepCopyData[]> entry = deepCopyDataMapIter.next();
        DataManagement.DeepCopyData[] dcds = entry.getValue();
        if (dcds != null  && dcds.length != 0) {
          continue;
        }
        // The set is created only on the first bad entry, which is why the result is null when
        // there is none.
        errorModels = (errorModels == null) ?  new HashSet<ModelObject>() : errorModels;
        errorModels.add(entry.getKey());
      }      
      return errorModels;
    }
}
