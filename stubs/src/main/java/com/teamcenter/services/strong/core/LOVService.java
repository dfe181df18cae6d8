// Stand-in for the PLM server's SOA client API (not the real one): lists of values of the in-process store. A
// ListOfValues (lov_name, lov_values, lov_value_descriptions, lov_usage 1 restricted/2 editable/3 range,
// lov_lower_limit, lov_upper_limit) serves property P of type T when its attached_properties list holds "T.P" for T
// or a parent type of T.
package com.teamcenter.services.strong.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.core._2013_05.LOV.InitialLovData;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVData;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVInput;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVSearchResults;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVValueRow;
import com.teamcenter.services.strong.core._2013_05.LOV.ValidateLOVValueSelectionsResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ListOfValues;
import com.teamcenter.soa.internal.store.Store;

public class LOVService extends StoreService
{
	private static final String VALUE = "lov_values", DESCRIPTION = "lov_value_descriptions";

	protected LOVService(Connection connection)
	{
		super(connection);
	}

	public static LOVService getService(Connection connection)
	{
		return new LOVService(connection);
	}

	/** The list attached to the property of the type (or of a parent type), null if none. */
	static ModelObject lovOf(Store store, String type, String property)
	{
		for (String t = type; t != null; t = Store.parentOf(t)) {
			for (ModelObject lov : store.all("ListOfValues")) {
				Object at = lov.get("attached_properties");
				if (at instanceof List && ((List<?>) at).contains(t + "." + property)) {
					return lov;
				}
			}
		}
		return null;
	}

	private static List<?> list(ModelObject lov, String prop)
	{
		Object v = lov.get(prop);
		return v instanceof List ? (List<?>) v : v == null ? List.of() : List.of(v);
	}

	public LOVSearchResults getInitialLOVValues(InitialLovData input)
	{
		LOVSearchResults r = new LOVSearchResults();
		r.serviceData = new ServiceData();
		ModelObject lov = lovOf(store, input.lovInput.boName, input.propertyName);
		if (lov == null) {
			error(r.serviceData, null, input.propertyName, -1, NO_SUCH_OBJECT, "No list of values is attached to "
					+ input.lovInput.boName + "." + input.propertyName + ".");
			return r;
		}
		int usage = lov.get("lov_usage") instanceof Integer ? (Integer) lov.get("lov_usage") : 1;
		r.behaviorData.lovUsage = usage;
		r.behaviorData.rangeLowerLimit = str(lov, "lov_lower_limit");
		r.behaviorData.rangeUpperLimit = str(lov, "lov_upper_limit");
		r.behaviorData.descriptionsAttached = new boolean[] { !list(lov, DESCRIPTION).isEmpty() };
		r.behaviorData.columnNames.lovValueProp = VALUE;
		r.behaviorData.columnNames.lovDescrProp = DESCRIPTION;
		r.behaviorData.columnNames.displayNames.put(VALUE, "Value");
		r.behaviorData.columnNames.displayNames.put(DESCRIPTION, "Description");
		r.lovData.lovs = new ListOfValues[] { (ListOfValues) lov };
		r.lovData.filterData = input.filterData;
		page(r, lov);
		return r;
	}

	public LOVSearchResults getNextLOVValues(LOVData data)
	{
		LOVSearchResults r = new LOVSearchResults();
		r.serviceData = new ServiceData();
		r.lovData = data;
		if (data.lovs.length == 0) {
			error(r.serviceData, null, null, -1, BAD_INPUT, "The search has no list of values.");
			return r;
		}
		page(r, data.lovs[0]);
		return r;
	}

	/** The next rows from lovData.startIndex that pass the filter, at most numberToReturn (maxResults if that is 0). */
	private void page(LOVSearchResults r, ModelObject lov)
	{
		List<?> values = list(lov, VALUE);
		List<?> descriptions = list(lov, DESCRIPTION);
		String filter = r.lovData.filterData.filterString;
		int max = r.lovData.filterData.numberToReturn > 0 ? r.lovData.filterData.numberToReturn : r.lovData.filterData.maxResults;
		List<LOVValueRow> rows = new ArrayList<>();
		int i = r.lovData.startIndex;
		for (; i < values.size() && (max <= 0 || rows.size() < max); i++) {
			String v = Store.isA(lov.getTypeObject().getName(), "ListOfValuesTag") && values.get(i) instanceof ModelObject
					? ((ModelObject) values.get(i)).getUid() : String.valueOf(values.get(i));
			if (!empty(filter) && !matches(v, filter.contains("*") ? filter : filter + "*")) {
				continue;
			}
			LOVValueRow row = new LOVValueRow();
			row.propInternalValues.put(VALUE, new String[] { v });
			row.propDisplayValues.put(VALUE, new String[] { String.valueOf(values.get(i)) });
			row.propInternalValueTypes.put(VALUE, BigInteger.valueOf(8));
			if (i < descriptions.size()) {
				row.propInternalValues.put(DESCRIPTION, new String[] { String.valueOf(descriptions.get(i)) });
				row.propDisplayValues.put(DESCRIPTION, new String[] { String.valueOf(descriptions.get(i)) });
			}
			rows.add(row);
		}
		r.lovData.startIndex = i;
		r.moreValuesExist = i < values.size();
		r.lovValues = rows.toArray(new LOVValueRow[0]);
	}

	/** Valid when every value given for the property is one of its list's values, or the list is not restricted. */
	public ValidateLOVValueSelectionsResponse validateLOVValueSelections(LOVInput input, String propertyName, String[] uids)
	{
		ValidateLOVValueSelectionsResponse r = new ValidateLOVValueSelectionsResponse();
		r.serviceData = new ServiceData();
		ModelObject lov = lovOf(store, input.boName, propertyName);
		if (lov == null) {
			error(r.serviceData, null, propertyName, -1, NO_SUCH_OBJECT, "No list of values is attached to "
					+ input.boName + "." + propertyName + ".");
			return r;
		}
		List<String> allowed = new ArrayList<>();
		for (Object v : list(lov, VALUE)) {
			allowed.add(v instanceof ModelObject ? ((ModelObject) v).getUid() : String.valueOf(v));
		}
		boolean restricted = !(lov.get("lov_usage") instanceof Integer) || (Integer) lov.get("lov_usage") == 1;
		String[] given = input.propertyValues.getOrDefault(propertyName, new String[0]);
		r.propHasValidValues = true;
		for (String v : given) {
			if (restricted && !allowed.contains(v)) {
				r.propHasValidValues = false;
				error(r.serviceData, null, propertyName, -1, BAD_INPUT, "\"" + v + "\" is not a value of " + str(lov, "lov_name") + ".");
			}
		}
		return r;
	}
}
