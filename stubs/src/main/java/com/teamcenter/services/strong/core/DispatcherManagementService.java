// Stand-in for the PLM server's SOA client API (not the real one): translation requests of the dispatcher, kept as
// DispatcherRequest objects of the store (no translator runs here; a request stays in state INITIAL).
package com.teamcenter.services.strong.core;

import java.util.ArrayList;
import java.util.List;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.core._2008_06.DispatcherManagement.CreateDispatcherRequestArgs;
import com.teamcenter.services.strong.core._2008_06.DispatcherManagement.CreateDispatcherRequestResponse;
import com.teamcenter.services.strong.core._2008_06.DispatcherManagement.KeyValueArguments;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public class DispatcherManagementService extends StoreService
{
	protected DispatcherManagementService(Connection connection)
	{
		super(connection);
	}

	public static DispatcherManagementService getService(Connection connection)
	{
		return new DispatcherManagementService(connection);
	}

	public CreateDispatcherRequestResponse createDispatcherRequest(CreateDispatcherRequestArgs[] args) throws ServiceException
	{
		CreateDispatcherRequestResponse r = new CreateDispatcherRequestResponse();
		r.svcData = new ServiceData();
		List<ModelObject> made = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			CreateDispatcherRequestArgs a = args[i];
			if (a.primaryObjects.length == 0 || empty(a.providerName) || empty(a.serviceName)) {
				error(r.svcData, null, null, i, BAD_INPUT, "A request needs primary objects, a provider and a service.");
				continue;
			}
			ModelObject req = create(r.svcData, "DispatcherRequest");
			req.set("primaryObjects", new ArrayList<>(List.of(a.primaryObjects)));
			req.set("secondaryObjects", new ArrayList<>(List.of(a.secondaryObjects)));
			req.set("priority", a.priority);
			req.set("providerName", a.providerName);
			req.set("serviceName", a.serviceName);
			req.set("type", a.type);
			List<Object> kv = new ArrayList<>();
			for (KeyValueArguments k : a.keyValueArgs) {
				kv.add(k.key + "=" + k.value);
			}
			req.set("argumentList", kv);
			req.set("currentState", "INITIAL");
			changed(r.svcData, req);
			made.add(req);
		}
		r.requestsCreated = made.toArray(new ModelObject[0]);
		saved(r.svcData);
		return r;
	}
}
