// Stand-in for the PLM server's SOA client API (not the real one): property descriptions of the store's types.
package com.teamcenter.services.strong.core;

import java.util.ArrayList;
import java.util.List;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.core._2007_06.PropDescriptor.AttachedPropDescsResponse;
import com.teamcenter.services.strong.core._2007_06.PropDescriptor.PropDescInfo;
import com.teamcenter.services.strong.core._2007_06.PropDescriptor.PropDescOutput;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.Type;

public class PropDescriptorService extends StoreService
{
	protected PropDescriptorService(Connection connection)
	{
		super(connection);
	}

	public static PropDescriptorService getService(Connection connection)
	{
		return new PropDescriptorService(connection);
	}

	/** The descriptions of the named properties of each type (all its properties when none are named). */
	public AttachedPropDescsResponse getAttachedPropDescs(PropDescInfo[] infos) throws ServiceException
	{
		AttachedPropDescsResponse r = new AttachedPropDescsResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < infos.length; i++) {
			Type type = connection.getClientMetaModel().getType(infos[i].typeName);
			if (type == null) {
				error(r.serviceData, null, infos[i].typeName, i, BAD_INPUT, "Unknown type " + infos[i].typeName + ".");
				continue;
			}
			String[] names = infos[i].propNames.length > 0 ? infos[i].propNames : type.getPropDescs().keySet().toArray(new String[0]);
			List<PropDescOutput> l = new ArrayList<>();
			for (String n : names) {
				PropertyDescription d = type.getPropDesc(n);
				if (d == null) {
					error(r.serviceData, null, infos[i].typeName, i, BAD_INPUT, infos[i].typeName + " has no property " + n + ".");
					continue;
				}
				PropDescOutput o = new PropDescOutput();
				o.propName = n;
				o.propertyDesc.propName = n;
				o.propertyDesc.displayName = d.getUiName();
				o.propertyDesc.propValueType = d.getType();
				o.propertyDesc.maxLength = d.getMaxLength();
				o.propertyDesc.isArray = d.isArray();
				o.propertyDesc.lov = LOVService.lovOf(store, infos[i].typeName, n);
				l.add(o);
			}
			r.inputTypeNameToPropDescOutput.put(infos[i].typeName, l.toArray(new PropDescOutput[0]));
		}
		return r;
	}
}
