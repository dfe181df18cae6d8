// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ImanVolume; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ImanVolume extends ModelObject {
	public String get_volume_name() throws NotLoadedException {
		return str("volume_name");
	}
}
