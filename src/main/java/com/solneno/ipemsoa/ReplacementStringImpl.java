/*
 * Builds the set of placeholder replacements for auxiliary files. It registers the default, SOA
 * and PE replacement sets, then three keyed replacements: ipem_dir, temp_dir and cad_type. Each is
 * computed when asked and returns null when it has no value.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.DefaultReplacementString;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.CADIdentifierCreoTypeConvertor;
import com.solneno.cadpdm.pe.PEIdentifier;
import com.solneno.cadpdm.pe.PEReplacementString;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAReplacementString;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReplacementString;

import java.io.File;
import java.io.IOException;

public class ReplacementStringImpl extends AuxFileReplacementString {

	static public final String KEY_IPEM_DIR = "ipem_dir";
	static public final String KEY_TEMP_DIR = "temp_dir";
	static public final String KEY_CAD_TYPE = "cad_type";
	
	public ReplacementStringImpl() {

		add(new DefaultReplacementString());
		
		add(new SOAReplacementString());
		
		add(new PEReplacementString());

		add(KEY_IPEM_DIR, new ReplacementString() {
	
			// Yields the absolute path of the installation directory, or null when there is none
			// or when asking for it throws IOException, which is logged only at debug level.
			public Object getReplacement(String key) {
				Object result = null;
				try {
					File d = ServiceManagerHolder.get().getInstallationDirectory();
					if (d != null) {
						result = d.getAbsolutePath();
					}
				}
				catch (IOException e) {
					LogHolder.log(Log.DEBUG, e);
				}
				return result;
			}
	
		});

		add(KEY_TEMP_DIR, new ReplacementString() {
	
			public Object getReplacement(String key) {
				Object result = null;
				// Null when no temporary directory is available, otherwise its absolute path.
				File d = FileUtil.getTemporaryDirectory();
				if (d != null) {
					result = d.getAbsolutePath();
				}
				return result;
			}
	
		});

		// foreign CAD identifiers are replaced by their foreign file extension
		add(KEY_CAD_TYPE, new ReplacementString() {

			public Object getReplacement(String key) {
				Object result = null;
				ServiceManager sm = ServiceManagerHolder.get();
				// Without non-native CAD enabled, or with no current operation element, the key
				// resolves to null.
				if (sm.getPreferenceManager().isNonNativeCADEnabled()) {
					OperationElement elem = ReplacementStringImpl.this.getOperationElement();
					if (elem != null) {
						CADIdentifier cadId = elem.getCADIdentifier();
						// The cast expects the element's identifier to be a PEIdentifier; any
						// other identifier type raises ClassCastException here.
						PEIdentifier peId = (PEIdentifier) cadId;
						if (peId.isForeign()) {
							CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
							String type = peId.getCADType().getString();
							result = convertor.toForeignFileExtension(type);
						} else {
							// Native identifiers resolve to their CAD type string unchanged.
							result = elem.getCADIdentifier().getCADType().getString();
						}
					}
				}

				return result;
			}
			
		});
	}

}
