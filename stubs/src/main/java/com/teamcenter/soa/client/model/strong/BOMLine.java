// Stand-in for the PLM server's SOA client API (not the real one): strong class of type BOMLine; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class BOMLine extends ModelObject {
	public String get_bl_all_notes() throws NotLoadedException {
		return str("bl_all_notes");
	}

	public int get_bl_load_state() throws NotLoadedException {
		return intv("bl_load_state");
	}

	public String get_bl_config_string() throws NotLoadedException {
		return str("bl_config_string");
	}

	public boolean get_bl_is_occ_suppressed() throws NotLoadedException {
		return bool("bl_is_occ_suppressed");
	}

	public boolean get_bl_is_variant() throws NotLoadedException {
		return bool("bl_is_variant");
	}

	public ModelObject get_bl_item() throws NotLoadedException {
		return ref("bl_item");
	}

	public String get_bl_occurrence_uid() throws NotLoadedException {
		return str("bl_occurrence_uid");
	}

	public ModelObject[] get_bl_packed_lines() throws NotLoadedException {
		return refs("bl_packed_lines", new ModelObject[0]);
	}

	public String get_bl_plmxml_occ_xform() throws NotLoadedException {
		return str("bl_plmxml_occ_xform");
	}

	public ModelObject get_bl_revision() throws NotLoadedException {
		return ref("bl_revision");
	}

	public String get_bl_sequence_no() throws NotLoadedException {
		return str("bl_sequence_no");
	}

	public String get_bl_substitute() throws NotLoadedException {
		return str("bl_substitute");
	}
}
