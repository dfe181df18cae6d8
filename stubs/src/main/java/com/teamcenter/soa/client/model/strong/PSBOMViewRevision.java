// Stand-in for the PLM server's SOA client API (not the real one): strong class of type PSBOMViewRevision; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import java.util.Calendar;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class PSBOMViewRevision extends WorkspaceObject {
	public PSBOMView get_bom_view() throws NotLoadedException {
		return (PSBOMView) ref("bom_view");
	}

	public boolean get_is_modifiable() throws NotLoadedException {
		return bool("is_modifiable");
	}

	public int get_is_precise() throws NotLoadedException {
		return intv("is_precise");
	}

	public ModelObject get_reservation() throws NotLoadedException {
		return ref("reservation");
	}

	public Calendar get_struct_last_mod_date() throws NotLoadedException {
		return date("struct_last_mod_date");
	}
}
