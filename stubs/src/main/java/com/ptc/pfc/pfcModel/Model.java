// Stand-in for the CAD system's Java API (not the real one): a model in session. This one class holds
// every model's data (Part, Assembly, Drawing, ... only add their own calls) and reads and writes the
// stand-in's model file, a text file of key=value lines (see stubs/README.md).
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcExceptions.XToolkitCantAccess;
import com.ptc.pfc.pfcExceptions.XToolkitGeneralError;
import com.ptc.pfc.pfcExceptions.XUnknownModelExtension;
import com.ptc.pfc.pfcMFG.MFG;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcObject.Parent;
import com.ptc.pfc.pfcPart.Part;
import com.ptc.pfc.pfcSession.Session;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Model implements ParameterOwner, Parent {

	protected final Session session;
	/** Type, names, directory and file version. */
	protected final ModelDescriptor descr;
	protected String commonName;
	protected boolean modified;
	protected final Map<String, Parameter> params = new LinkedHashMap<String, Parameter>();
	/** File names of the models this one depends on (an assembly's components). */
	protected final List<String> deps = new ArrayList<String>();

	protected Model(Session session, ModelDescriptor descr) {
		this.session = session;
		this.descr = descr;
	}

	/** Stand-in only: a new model of the descriptor's type (Part, Assembly, ...), not yet in session. */
	public static Model create(Session session, ModelDescriptor descr) {
		ModelType t = descr.type;
		if (t == ModelType.MDL_PART) {
			return new Part(session, descr);
		} else if (t == ModelType.MDL_ASSEMBLY) {
			return new Assembly(session, descr);
		} else if (t == ModelType.MDL_DRAWING) {
			return new Drawing(session, descr);
		} else if (t == ModelType.MDL_MFG) {
			return new MFG(session, descr);
		}
		return new Model(session, descr);
	}

	/** Stand-in only: reads the model file f into a new model (not yet in session). */
	public static Model read(Session session, ModelDescriptor descr, File f) throws jxthrowable {
		List<String> lines;
		try {
			lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new XToolkitCantAccess("RetrieveModel", "Cannot read " + f + ": " + e.getMessage());
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String line : lines) {
			int eq = line.indexOf('=');
			if (eq > 0 && !line.startsWith("#")) {
				p.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		if (descr.type == null && p.get("type") != null) {
			descr.type = ModelDescriptor.typeOf(p.get("type"));
		}
		if (descr.type == null) {
			throw new XUnknownModelExtension(f.getName(), "No model type for " + f);
		}
		descr.path = f.getAbsoluteFile().getParent();
		String[] nv = f.getName().split("\\.");
		descr.version = nv.length > 2 && nv[2].matches("\\d+") ? Integer.valueOf(nv[2]) : null;
		Model m = create(session, descr);
		m.load(p);
		return m;
	}

	/** Takes the file's key=value pairs. */
	protected void load(Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			String k = e.getKey();
			if (k.startsWith("param.")) {
				params.put(k.substring(6).toUpperCase(), new Parameter(this, k.substring(6), ParamValue.parse(e.getValue())));
			} else if (k.startsWith("dep.")) {
				deps.add(e.getValue());
			}
		}
		commonName = p.get("commonname");
	}

	/** Gives the key=value pairs to write. */
	protected void store(Map<String, String> p) throws jxthrowable {
		p.put("type", descr.GetExtension());
		if (commonName != null) {
			p.put("commonname", commonName);
		}
		for (Parameter par : params.values()) {
			p.put("param." + par.GetName(), par.GetValue().toString());
		}
		for (int i = 0; i < deps.size(); i++) {
			p.put("dep." + (i + 1), deps.get(i));
		}
	}

	/** The file the next save writes: the next version in the model's directory. */
	protected File write(String dir) throws jxthrowable {
		Map<String, String> p = new LinkedHashMap<String, String>();
		store(p);
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		int version = descr.version == null ? 1 : descr.version + 1;
		File f = new File(dir, descr.GetFileName().toLowerCase() + "." + version);
		try {
			Files.write(f.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new XToolkitGeneralError("Save", "Cannot write " + f + ": " + e.getMessage());
		}
		descr.path = dir;
		descr.version = version;
		modified = false;
		return f;
	}

	/** Stand-in only: the session the model is in. */
	public Session session() {
		return session;
	}

	/** Stand-in only: the file names of the models this one depends on. */
	public List<String> deps() {
		return deps;
	}

	/** Stand-in only: marks the model changed since it was saved. */
	public void touch() {
		modified = true;
	}

	public ModelDescriptor GetDescr() throws jxthrowable {
		return descr.copy();
	}

	public ModelType GetType() throws jxthrowable {
		return descr.type;
	}

	public String GetInstanceName() throws jxthrowable {
		return descr.instanceName;
	}

	public String GetGenericName() throws jxthrowable {
		return descr.genericName;
	}

	public String GetFullName() throws jxthrowable {
		return descr.GetFullName();
	}

	public String GetFileName() throws jxthrowable {
		return descr.GetFileName();
	}

	public String GetCommonName() throws jxthrowable {
		return commonName != null ? commonName : descr.instanceName;
	}

	public void SetCommonName(String name) throws jxthrowable {
		commonName = name;
		modified = true;
	}

	public boolean GetIsModified() throws jxthrowable {
		return modified;
	}

	/** A model retrieved from a non-native file (type number 10) is not native. */
	public boolean IsNativeModel() throws jxthrowable {
		return descr.type.getValue() != 10;
	}

	/** Changes with each change in session and each save: the file version, the next one while modified. */
	public String GetVersionStamp() throws jxthrowable {
		return String.valueOf((descr.version == null ? 0 : descr.version) + (modified ? 1 : 0));
	}

	/**
	 * showUI is ignored: this stub shows nothing and only checks that the model is in session,
	 * while the real API can show the user why a save is not allowed.
	 */
	public boolean CheckIsSaveAllowed(boolean showUI) throws jxthrowable {
		return session.models().contains(this);
	}

	public Parameter GetParam(String name) throws jxthrowable {
		return params.get(name.toUpperCase());
	}

	public Parameter CreateParam(String name, ParamValue value) throws jxthrowable {
		Parameter p = new Parameter(this, name, value.copy());
		params.put(name.toUpperCase(), p);
		modified = true;
		return p;
	}

	public Dependencies ListDependencies() throws jxthrowable {
		Dependencies result = Dependencies.create();
		for (String d : deps) {
			result.append(new Dependency(dependency(d)));
		}
		return result;
	}

	/** Stand-in only: the descriptor of a dependency file name, from the session if it is there. */
	public ModelDescriptor dependency(String fileName) throws jxthrowable {
		ModelDescriptor d = ModelDescriptor.ofFile(fileName);
		Model m = session.GetModelFromDescr(d);
		if (m != null) {
			return m.GetDescr();
		}
		d.path = descr.path;
		return d;
	}

	/** Nothing to do: the stand-in keeps only the dependencies written in the file, none go stale. */
	public void CleanupDependencies() throws jxthrowable {
	}

	/** Features, simplified reps or layers: only solids have them here. */
	public ModelItems ListItems(ModelItemType type) throws jxthrowable {
		return ModelItems.create();
	}

	public ModelItem GetItemById(ModelItemType type, int id) throws jxthrowable {
		ModelItems items = ListItems(type);
		for (int i = 0; i < items.getarraysize(); i++) {
			if (items.get(i).GetId() == id) {
				return items.get(i);
			}
		}
		return null;
	}

	/** Writes the model to the next version of its file (in the working directory if it has none). */
	public void Save() throws jxthrowable {
		write(descr.path != null ? descr.path : session.GetCurrentDirectory());
		session.fire("OnAfterModelSave", GetDescr());
	}

	/**
	 * Renames the model in session and, unless only in session, its file when that lies in the working
	 * directory. Models in session that depend on it take the new name.
	 */
	public void Rename(String newName, Boolean onlyInSession) throws jxthrowable {
		ModelDescriptor old = GetDescr();
		String oldFile = old.GetFileName().toLowerCase();
		descr.instanceName = newName.toUpperCase();
		String suffix = old.version == null ? "" : "." + old.version;
		File from = new File(session.GetCurrentDirectory(), oldFile + suffix);
		if (!Boolean.TRUE.equals(onlyInSession) && from.getParentFile().equals(new File(String.valueOf(old.path)))
				&& from.isFile() && !from.renameTo(new File(old.path, descr.GetFileName().toLowerCase() + suffix))) {
			throw new XToolkitCantAccess("Rename", "Cannot rename " + from);
		}
		for (Model m : session.models()) {
			int i = m.deps.indexOf(oldFile);
			if (i >= 0) {
				m.deps.set(i, descr.GetFileName().toLowerCase());
				m.modified = true;
			}
		}
		modified = true;
		session.fire("OnAfterModelRename", old, GetDescr());
	}

	/** A copy named newName, in session with its file path in the working directory, not saved. */
	public Model CopyAndRetrieve(String newName, ModelDescriptor target) throws jxthrowable {
		ModelDescriptor d = descr.copy();
		d.instanceName = newName.toUpperCase();
		d.genericName = null;
		d.path = session.GetCurrentDirectory();
		d.version = null;
		Map<String, String> p = new LinkedHashMap<String, String>();
		store(p);
		Model copy = create(session, d);
		copy.load(p);
		copy.modified = true;
		session.models().add(copy);
		session.fire("OnAfterModelCopyAll", GetDescr(), copy.GetDescr());
		return copy;
	}

	/**
	 * Shows the model in the current window, in place of the one shown there (a new one if there is none); a model
	 * given a window of its own (CreateModelWindow) is shown in that one, which becomes current.
	 */
	public void Display() throws jxthrowable {
		if (session.GetCurrentWindow() == null || session.GetModelWindow(this) != null) {
			session.display(this);
		} else {
			session.GetCurrentWindow().show(this);
		}
	}

	public void Erase() throws jxthrowable {
		session.erase(this);
	}

	/** Erases the model and, after it, the models it depends on. */
	public void EraseWithDependencies() throws jxthrowable {
		session.erase(this);
		for (String d : deps) {
			Model m = session.GetModelFromDescr(ModelDescriptor.ofFile(d));
			if (m != null) {
				m.EraseWithDependencies();
			}
		}
	}

	/** Writes a file saying what was exported of which model. */
	public void Export(String fileName, ExportInstructions instructions) throws jxthrowable {
		// Only a one-line text description is written, whatever the instructions' format, while
		// the real API writes a file in that format (STEP, IGES, DXF, ...).
		File f = new File(fileName);
		if (!f.isAbsolute()) {
			f = new File(session.GetCurrentDirectory(), fileName);
		}
		String text = instructions.describe() + " export of " + descr.GetFullName() + "." + descr.GetExtension() + "\n";
		try {
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new XToolkitGeneralError("Export", "Cannot write " + f + ": " + e.getMessage());
		}
	}
}
