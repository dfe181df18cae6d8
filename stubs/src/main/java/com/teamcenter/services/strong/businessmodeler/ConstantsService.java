// Stand-in for the PLM server's SOA client API (not the real one): business constants of the store's types
// (plm-types.txt); a property constant C of property P is the type constant "P.C".
package com.teamcenter.services.strong.businessmodeler;

import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.businessmodeler._2007_06.Constants.PropertyConstantKey;
import com.teamcenter.services.strong.businessmodeler._2007_06.Constants.PropertyConstantValue;
import com.teamcenter.services.strong.businessmodeler._2007_06.Constants.PropertyConstantValueResponse;
import com.teamcenter.services.strong.businessmodeler._2007_06.Constants.TypeConstantKey;
import com.teamcenter.services.strong.businessmodeler._2007_06.Constants.TypeConstantValue;
import com.teamcenter.services.strong.businessmodeler._2007_06.Constants.TypeConstantValueResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.Type;

public class ConstantsService extends StoreService
{
	protected ConstantsService(Connection connection)
	{
		super(connection);
	}

	public static ConstantsService getService(Connection connection)
	{
		return new ConstantsService(connection);
	}

	/** The constant's value, "" when the type does not set it; null for an unknown type (with a partial error). */
	private String constant(ServiceData sd, String typeName, String name, int index)
	{
		Type t = connection.getClientMetaModel().getType(typeName);
		if (t == null) {
			error(sd, null, typeName, index, BAD_INPUT, "Unknown type " + typeName + ".");
			return null;
		}
		String v = t.getConstant(name);
		return v == null ? "" : v;
	}

	public TypeConstantValueResponse getTypeConstantValues(TypeConstantKey[] keys)
	{
		TypeConstantValueResponse r = new TypeConstantValueResponse();
		r.serviceData = new ServiceData();
		r.constantValues = new TypeConstantValue[keys.length];
		for (int i = 0; i < keys.length; i++) {
			r.constantValues[i] = new TypeConstantValue();
			r.constantValues[i].key = keys[i];
			String v = constant(r.serviceData, keys[i].typeName, keys[i].constantName, i);
			r.constantValues[i].value = v == null ? "" : v;
		}
		return r;
	}

	public PropertyConstantValueResponse getPropertyConstantValues(PropertyConstantKey[] keys)
	{
		PropertyConstantValueResponse r = new PropertyConstantValueResponse();
		r.serviceData = new ServiceData();
		r.constantValues = new PropertyConstantValue[keys.length];
		for (int i = 0; i < keys.length; i++) {
			r.constantValues[i] = new PropertyConstantValue();
			String v = constant(r.serviceData, keys[i].typeName, keys[i].propertyName + "." + keys[i].constantName, i);
			r.constantValues[i].value = v == null ? "" : v;
		}
		return r;
	}
}
