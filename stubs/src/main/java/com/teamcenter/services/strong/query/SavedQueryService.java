// Stand-in for the PLM server's SOA client API (not the real one): saved queries of the in-process store. An ImanQuery
// (query_name, query_class: the type searched, query_clauses: "entry=attribute path", a last ":name" naming the
// attribute to the program) is run by matching the values given for its entries (wildcards * and ?, ignoring case)
// against the attributes; an empty store gets the queries of plm-queries.txt.
package com.teamcenter.services.strong.query;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.query._2006_03.SavedQuery.DescribeSavedQueriesResponse;
import com.teamcenter.services.strong.query._2006_03.SavedQuery.GetSavedQueriesResponse;
import com.teamcenter.services.strong.query._2006_03.SavedQuery.SavedQueryFieldListObject;
import com.teamcenter.services.strong.query._2006_03.SavedQuery.SavedQueryFieldObject;
import com.teamcenter.services.strong.query._2006_03.SavedQuery.SavedQueryObject;
import com.teamcenter.services.strong.query._2007_06.SavedQuery.ExecuteSavedQueriesResponse;
import com.teamcenter.services.strong.query._2007_06.SavedQuery.SavedQueryInput;
import com.teamcenter.services.strong.query._2007_06.SavedQuery.SavedQueryResults;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.internal.store.Store;

public class SavedQueryService extends StoreService
{
	protected SavedQueryService(Connection connection)
	{
		super(connection);
	}

	public static SavedQueryService getService(Connection connection)
	{
		return new SavedQueryService(connection);
	}

	private List<ModelObject> queries()
	{
		if (store.all("ImanQuery").isEmpty()) {
			ServiceData sd = new ServiceData();
			try (InputStream in = Store.class.getResourceAsStream("/plm-queries.txt")) {
				for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
					String[] t = line.trim().split("\\s*\\|\\s*");
					if (t.length == 3 && !t[0].startsWith("#")) {
						ModelObject q = create(sd, "ImanQuery");
						q.set("query_name", t[0]);
						q.set("object_string", t[0]);
						q.set("query_class", t[1]);
						q.set("query_clauses", new ArrayList<>(List.of(t[2].split("\\s*,\\s*"))));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			saved(sd);
		}
		return store.all("ImanQuery");
	}

	/** The query's entries and their attribute paths, in order. */
	private static Map<String, String> clauses(ModelObject query)
	{
		Map<String, String> m = new LinkedHashMap<>();
		Object v = query.get("query_clauses");
		for (Object c : v instanceof List ? (List<?>) v : List.of()) {
			String[] kv = String.valueOf(c).split("=", 2);
			m.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
		}
		return m;
	}

	public GetSavedQueriesResponse getSavedQueries() throws ServiceException
	{
		GetSavedQueriesResponse r = new GetSavedQueriesResponse();
		r.serviceData = new ServiceData();
		List<SavedQueryObject> l = new ArrayList<>();
		for (ModelObject q : queries()) {
			SavedQueryObject o = new SavedQueryObject();
			o.query = (ImanQuery) q;
			o.name = str(q, "query_name");
			r.serviceData.addPlainObject(q);
			l.add(o);
		}
		r.queries = l.toArray(new SavedQueryObject[0]);
		return r;
	}

	public DescribeSavedQueriesResponse describeSavedQueries(ImanQuery[] queries)
	{
		DescribeSavedQueriesResponse r = new DescribeSavedQueriesResponse();
		r.fieldLists = new SavedQueryFieldListObject[queries.length];
		for (int i = 0; i < queries.length; i++) {
			r.fieldLists[i] = new SavedQueryFieldListObject();
			if (queries[i] == null || store.find(queries[i].getUid()) == null) {
				continue;
			}
			List<SavedQueryFieldObject> fields = new ArrayList<>();
			clauses(queries[i]).forEach((entry, path) -> {
				SavedQueryFieldObject f = new SavedQueryFieldObject();
				f.entryName = entry;
				f.attributeName = path;
				// Every field gets type 8, AND and =, whatever its clause; the server reports each
				// clause's own type and operators.
				f.attributeType = 8;
				f.logicalOperation = "AND";
				f.mathOperation = "=";
				fields.add(f);
			});
			r.fieldLists[i].fields = fields.toArray(new SavedQueryFieldObject[0]);
		}
		return r;
	}

	public ExecuteSavedQueriesResponse executeSavedQueries(SavedQueryInput[] inputs)
	{
		ExecuteSavedQueriesResponse r = new ExecuteSavedQueriesResponse();
		r.serviceData = new ServiceData();
		r.arrayOfResults = new SavedQueryResults[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			SavedQueryInput in = inputs[i];
			r.arrayOfResults[i] = new SavedQueryResults();
			if (in.query == null || store.find(in.query.getUid()) == null) {
				error(r.serviceData, in.query, null, i, NO_SUCH_OBJECT, "The query does not exist.");
				continue;
			}
			Map<String, String> clauses = clauses(in.query);
			Map<String, String> criteria = new LinkedHashMap<>();
			for (int k = 0; k < in.entries.length; k++) {
				String value = k < in.values.length ? in.values[k] : null;
				if (!clauses.containsKey(in.entries[k])) {
					error(r.serviceData, in.query, null, i, BAD_INPUT, str(in.query, "query_name") + " has no entry " + in.entries[k] + ".");
				} else if (!empty(value)) {
					criteria.put(clauses.get(in.entries[k]), value);
				}
			}
			if (clauses.keySet().containsAll(List.of(in.entries))) {
				List<ModelObject> found = new ArrayList<>();
				for (ModelObject o : store.all(str(in.query, "query_class"))) {
					if ((in.maxNumToReturn <= 0 || found.size() < in.maxNumToReturn)
							&& criteria.entrySet().stream().allMatch(c -> values(o, c.getKey()).stream().anyMatch(v -> matches(v, c.getValue())))) {
						found.add(o);
						r.serviceData.addPlainObject(o);
					}
				}
				r.arrayOfResults[i].objects = found.toArray(new ModelObject[0]);
			}
		}
		return r;
	}

	/** The values the attribute path reaches from the object (objects shown as their uid). */
	private List<String> values(ModelObject o, String path)
	{
		List<Object> at = new ArrayList<>(List.of(o));
		for (String step : path.replaceFirst(":.*", "").split("\\.")) {
			List<Object> next = new ArrayList<>();
			for (Object x : at) {
				if (!(x instanceof ModelObject)) {
					continue;
				}
				if (step.startsWith("<")) {
					for (ModelObject holder : store.all("POM_object")) {
						if (refs(holder, step.substring(1)).contains(x)) {
							next.add(holder);
						}
					}
				} else {
					Object v = ((ModelObject) x).get(step);
					if (v instanceof List) {
						next.addAll((List<?>) v);
					} else if (v != null) {
						next.add(v);
					}
				}
			}
			at = next;
		}
		List<String> l = new ArrayList<>();
		for (Object v : at) {
			l.add(v instanceof ModelObject ? ((ModelObject) v).getUid() : String.valueOf(v));
		}
		return l;
	}
}
