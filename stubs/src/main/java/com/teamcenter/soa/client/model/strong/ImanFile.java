// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ImanFile; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ImanFile extends ModelObject {
	public String get_original_file_name() throws NotLoadedException {
		return str("original_file_name");
	}

	public ImanVolume get_volume_tag() throws NotLoadedException {
		return (ImanVolume) ref("volume_tag");
	}
}
