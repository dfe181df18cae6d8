// Stand-in for the CAD system's Java API (not the real one): names a model (type, instance and generic name,
// directory, file version).
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.jxthrowable;

public class ModelDescriptor {

	ModelType type;
	String instanceName;
	String genericName;
	String path;
	String device;
	String host;
	Integer version;

	ModelDescriptor(ModelType type, String instanceName, String genericName) {
		this.type = type;
		this.instanceName = instanceName == null ? null : instanceName.toUpperCase();
		this.genericName = genericName == null || genericName.isEmpty() ? null : genericName.toUpperCase();
	}

	/** Stand-in only: the descriptor of a file name such as "bolt.prt" or "bolt.prt.3". */
	public static ModelDescriptor ofFile(String fileName) {
		String[] parts = fileName.split("\\.");
		ModelDescriptor d = new ModelDescriptor(parts.length > 1 ? typeOf(parts[1]) : null, parts[0], null);
		if (parts.length > 2 && parts[2].matches("\\d+")) {
			d.version = Integer.valueOf(parts[2]);
		}
		return d;
	}

	/** The model type of a file extension; null if none has it. */
	static ModelType typeOf(String extension) {
		for (int i = 0; i < ModelType.EXTENSIONS.length; i++) {
			if (!ModelType.EXTENSIONS[i].isEmpty() && ModelType.EXTENSIONS[i].equalsIgnoreCase(extension)) {
				return ModelType.FromInt(i);
			}
		}
		return null;
	}

	ModelDescriptor copy() {
		ModelDescriptor d = new ModelDescriptor(type, instanceName, genericName);
		d.path = path;
		d.device = device;
		d.host = host;
		d.version = version;
		return d;
	}

	public ModelType GetType() throws jxthrowable {
		return type;
	}

	public String GetInstanceName() throws jxthrowable {
		return instanceName;
	}

	public String GetGenericName() throws jxthrowable {
		return genericName;
	}

	public String GetFullName() throws jxthrowable {
		return genericName == null ? instanceName : instanceName + "<" + genericName + ">";
	}

	public String GetExtension() throws jxthrowable {
		return type == null ? "" : ModelType.EXTENSIONS[type.getValue()];
	}

	public String GetFileName() throws jxthrowable {
		return instanceName + "." + GetExtension();
	}

	public String GetPath() throws jxthrowable {
		return path;
	}

	public void SetPath(String path) throws jxthrowable {
		this.path = path;
	}

	public String GetDevice() throws jxthrowable {
		return device;
	}

	public void SetDevice(String device) throws jxthrowable {
		this.device = device;
	}

	public String GetHost() throws jxthrowable {
		return host;
	}

	public Integer GetFileVersion() throws jxthrowable {
		return version;
	}

	public void SetFileVersion(Integer version) throws jxthrowable {
		this.version = version;
	}

	/** Same type and full name. */
	public boolean names(ModelDescriptor other) {
		return type == other.type && instanceName.equalsIgnoreCase(other.instanceName);
	}
}
