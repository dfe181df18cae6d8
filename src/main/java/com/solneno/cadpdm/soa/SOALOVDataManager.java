/*
 * Hands out cached LOV data per business object, operation and root property, fetching each from
 * the server's initial LOV values the first time it is needed. getInterDependentPropBehaviour
 * finds or creates the cache entry, and the getters on the entry fetch lazily. The fetch requests
 * up to the row load count, read once from the SOA preferences and bounded by setLOVRowLoadCount.
 * The maximum of 2000 is sent as the request's maxResults.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2013_05.LOV.InitialLovData;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVBehaviorData;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVInput;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVSearchResults;
import com.teamcenter.services.strong.core._2013_05.LOV.LovFilterData;
import com.teamcenter.soa.client.model.strong.ListOfValues;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SOALOVDataManager {
	/**
	 * -1 means the count has not yet been read from the preferences.
	 */
	private int _rowLoadCount = -1;
	private int _maxRowLoadCount = 2000;
	/**
	 * Keys are "businessObject:operation", e.g. "Item:Create"; each holds one entry per root
	 * property name.
	 */
	private HashMap<String, ArrayList<InterDependentLOVBehaviour>> _businessObjectInterDependentPropMap=new HashMap<String, ArrayList<InterDependentLOVBehaviour>>();

	/**
	 * The first call reads the preference and caches it. A value stored earlier through the setter
	 * is kept instead.
	 */
	public int getLOVRowLoadCount() {
		if(_rowLoadCount == -1){
			_rowLoadCount =
				SOAServiceManagerHolder.get().getSOAPreferenceManager().getLovRowLoadCount();
		}
		return _rowLoadCount;
	}

	/**
	 * Accepts only 15 to 2000 inclusive; 10 or 5000 leave the current count unchanged, including
	 * the -1 "not read" state.
	 */
	public void setLOVRowLoadCount(int lovRowCount) {
		if(lovRowCount >= 15 && lovRowCount <= _maxRowLoadCount)//the min load count limit is 15
		{
			_rowLoadCount = lovRowCount;
		}
	}

	public int getMaxLOVRowLoadCount() {
		return _maxRowLoadCount;
	}

	/**
	 * Reading the behavior data triggers the server fetch if the entry has none yet.
	 */
	public LOVBehaviorData getLOVBehaviour(String businessObjectName, String operationName, String rootLOVPropName)
	{
		LOVBehaviorData result = null;
		InterDependentLOVBehaviour interDependentLOVBehaviour = getInterDependentPropBehaviour(businessObjectName, operationName, rootLOVPropName);
		if(interDependentLOVBehaviour!=null)
		{
			result = interDependentLOVBehaviour.getLOVBehaviourData();
		}
		return result;
	}
	
	public ListOfValues getRootListOfValues(String businessObjectName, String operationName, String rootLOVPropName)
	{
		ListOfValues result = null;
		InterDependentLOVBehaviour interDependentLOVBehaviour = getInterDependentPropBehaviour(businessObjectName, operationName, rootLOVPropName);
		if(interDependentLOVBehaviour!=null)
		{
			result = interDependentLOVBehaviour.getRootListOfValues();
		}
		return result;
	}

	public InterDependentLOVBehaviour getInterDependentPropBehaviour(String businessObjectName, String operationName, String rootLOVPropName)
	{
		// A key is built from the business object and operation, and its list is created on first
		// use.
		String key = businessObjectName+":"+operationName;
		ArrayList<InterDependentLOVBehaviour> interDependentLOVBehaviourList =
			_businessObjectInterDependentPropMap.get(key);
		if(interDependentLOVBehaviourList==null)
		{
			interDependentLOVBehaviourList = new ArrayList<InterDependentLOVBehaviour>();
			_businessObjectInterDependentPropMap.put(key, interDependentLOVBehaviourList);
		}
		// A candidate entry is searched for with indexOf, which uses equals on the root property
		// name ignoring case. A match returns the stored entry with its fetched data; otherwise
		// the candidate is stored, so later calls share it.
		InterDependentLOVBehaviour interDependentLOVBehaviour = new InterDependentLOVBehaviour
			(rootLOVPropName, businessObjectName, operationName);
		int index =
			interDependentLOVBehaviourList.indexOf(interDependentLOVBehaviour);
		if(index!=-1)
		{
			interDependentLOVBehaviour = interDependentLOVBehaviourList.get(index);
		}
		else
		{	
			interDependentLOVBehaviourList.add(interDependentLOVBehaviour);
		}
		return 	interDependentLOVBehaviour;
	}
	
	/**
	 * Holds the fetched behavior data and first LOV for one root property. Both are filled by a
	 * single server call.
	 */
	class InterDependentLOVBehaviour{
		private String _operationName = null;
		private String _businessObjectName = null;
		private String _rootPropertyName = null;

		public String getRootPropertyName() {
			return _rootPropertyName;
		}

		public void setRootPropertyName(String rootPropertyName) {
			this._rootPropertyName = rootPropertyName;
		}
		private LOVBehaviorData _lovBehaviourData = null;
		private ListOfValues _rootListOfValues=null;
		
		private LOVBehaviorData getLOVBehaviourData() {
			// The fetch repeats whenever the stored behavior data counts as empty under
			// ObjectUtil.isEmpty.
			if(!isLOVBehaviourKnown())
				initializeLovBehaviourData();				
			return _lovBehaviourData;
		}
		private void setlovBehaviourData(LOVBehaviorData lovBehaviourData) {
			this._lovBehaviourData = lovBehaviourData;
		}
		
		private void setRootListOfValue(ListOfValues[] lovs)
		{
			if(!ObjectUtil.isEmpty(lovs))
			{
				// Only the first returned LOV is kept; a null or empty array leaves the previous
				// value in place.
				this._rootListOfValues = lovs[0];
			}
				
		}

		private ListOfValues getRootListOfValues()
		{
			// If the server returned no LOVs, the field stays null and every call fetches again.
			if(_rootListOfValues == null)
			{
				initializeLovBehaviourData();
			}
			return _rootListOfValues;
		}
		
		public InterDependentLOVBehaviour(String rootPropertyName,
				String businessObjectName, String operationName) {
			this._rootPropertyName = rootPropertyName;
			this._businessObjectName = businessObjectName;
			this._operationName = operationName;
		}
		
		/**
		 * Only the root property name is compared, ignoring case. Business object and operation
		 * need no check because each list already belongs to one such pair.
		 */
		public boolean equals(Object object) {
			boolean result = false;
			if (object instanceof InterDependentLOVBehaviour) {
				result = _rootPropertyName
				.equalsIgnoreCase(((InterDependentLOVBehaviour) object)
						._rootPropertyName);
			}
			return result;
		}
		
		private boolean isLOVBehaviourKnown() {
			boolean result = false;
			if (!ObjectUtil.isEmpty(_lovBehaviourData)) {
				result = true;
			}
			return result;
		}


		private void initializeLovBehaviourData()
		{
			// Counts come from the manager held by SOAServiceManagerHolder, not from the enclosing
			// instance.
			SOALOVDataManager lovDataManager =
				SOAServiceManagerHolder.get().getSOALOVDataManager();
			InitialLovData initialLOVData = new InitialLovData();
			initialLOVData.lovInput = new LOVInput();
			initialLOVData.lovInput.boName = _businessObjectName;
			initialLOVData.lovInput.operationName = _operationName;
			initialLOVData.lovInput.propertyValues = new HashMap<String,String[]>();
			initialLOVData.propertyName = _rootPropertyName;
			initialLOVData.filterData = new LovFilterData();
			// The request has no filter text and no property values. It asks for the row load
			// count of rows, capped at 2000.
			initialLOVData.filterData.filterString = "";
			initialLOVData.filterData.maxResults = lovDataManager.getMaxLOVRowLoadCount();
			initialLOVData.filterData.numberToReturn = lovDataManager.getLOVRowLoadCount();
			LOVSearchResults searchResults =
				SOAServiceManagerHolder.get().getLOVService().getInitialLOVValues(initialLOVData);
			LOVBehaviorData lovBehaviourData = searchResults.behaviorData;
			
			setlovBehaviourData(lovBehaviourData);
			setRootListOfValue(searchResults.lovData.lovs);
		}
	}

}
