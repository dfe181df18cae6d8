// Stand-in for the CAD system's Java API (not the real one): an XML command of the program's toolkit library
// (txd_RunToolkitCommand), carried out on the session: ListModelsCmd lists the models in session,
// AttributeSyncCmd sets parameters on models, StructureSyncCmd applies occurrences to assemblies. The response's
// root is the command's name with "Response" for "Cmd"; its StatusData tells success.
package com.ptc.pfc.pfcProToolkit;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcExceptions.XToolkitCantAccess;
import com.ptc.pfc.pfcFeature.FeatureStatus;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Windows;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class ToolkitCommand {

	private final Session session;
	private final Element cmd;
	private final Document response;
	private final Element status;

	ToolkitCommand(Session session, Document cmd) throws Exception {
		this.session = session;
		this.cmd = cmd.getDocumentElement();
		response = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		String name = this.cmd.getTagName();
		Element root = (Element) response.appendChild(response.createElement(name.replaceFirst("Cmd$", "") + "Response"));
		status = (Element) root.appendChild(response.createElement("StatusData"));
		status.setAttribute("success", "1");
	}

	Document run() throws jxthrowable {
		String name = cmd.getTagName();
		if (name.equals("ListModelsCmd")) {
			listModels();
		} else if (name.equals("AttributeSyncCmd")) {
			for (Element data : children(cmd, "AttributeSyncModelData")) {
				syncAttributes(data);
			}
		} else if (name.equals("StructureSyncCmd")) {
			for (Element data : children(cmd, "StructureSyncParentData")) {
				syncStructure(data);
			}
		} else {
			status.setAttribute("success", "0");
			status.setTextContent("Command " + name + " is not available");
		}
		return response;
	}

	private static List<Element> children(Element e, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private Element add(Element parent, String name) {
		return (Element) parent.appendChild(response.createElement(name));
	}

	/** The model in session that a CadIdData names, else null. */
	private Model model(Element cadIdData) throws jxthrowable {
		return cadIdData == null ? null : session.GetModelFromDescr(ModelDescriptor.ofFile(
				cadIdData.getAttribute("modelName") + "." + cadIdData.getAttribute("modelType").toLowerCase()));
	}

	private void cadIdData(Element parent, Model m) throws jxthrowable {
		Element e = add(parent, "CadIdData");
		e.setAttribute("modelName", m.GetInstanceName());
		e.setAttribute("modelType", m.GetDescr().GetExtension());
	}

	/** Models in session of the file types asked (native, foreign), of the current window or windows, under the roots. */
	private void listModels() throws jxthrowable {
		String types = cmd.getAttribute("modelFileTypes");
		Set<Model> models = new LinkedHashSet<Model>();
		if ("Y".equals(cmd.getAttribute("currentModelOnly"))) {
			if (session.GetCurrentModel() != null) {
				models.add(session.GetCurrentModel());
			}
		} else if ("Y".equals(cmd.getAttribute("rootModelsOnly"))) {
			Windows windows = session.ListWindows();
			for (int i = 0; i < windows.getarraysize(); i++) {
				if (windows.get(i).GetModel() != null) {
					models.add(windows.get(i).GetModel());
				}
			}
		} else {
			models.addAll(session.models());
		}
		List<Element> roots = new ArrayList<Element>();
		for (Element r : children(cmd, "RootModelData")) {
			roots.addAll(children(r, "CadIdData"));
		}
		if (!roots.isEmpty()) {
			Set<Model> under = new LinkedHashSet<Model>();
			for (Element r : roots) {
				withDependencies(model(r), under);
			}
			models.retainAll(under);
		}
		Element data = add(response.getDocumentElement(), "ModelData");
		for (Model m : models) {
			if (types.equals("ALL") || types.equals("NATIVE") == m.IsNativeModel()) {
				cadIdData(data, m);
			}
		}
	}

	private void withDependencies(Model m, Set<Model> into) throws jxthrowable {
		if (m != null && into.add(m)) {
			for (String dep : m.deps()) {
				withDependencies(session.GetModelFromDescr(ModelDescriptor.ofFile(dep)), into);
			}
		}
	}

	/** Sets the parameters on the model; each result echoes the name and value sent. */
	private void syncAttributes(Element data) throws jxthrowable {
		Element cadIdData = children(data, "CadIdData").isEmpty() ? null : children(data, "CadIdData").get(0);
		Model m = model(cadIdData);
		Element result = add(response.getDocumentElement(), "AttributeSyncModelData");
		result.appendChild(response.importNode(cadIdData, false));
		for (Element a : children(data, "AttributeData")) {
			Element r = add(result, "AttributeSyncResult");
			r.setAttribute("name", a.getAttribute("name"));
			r.setAttribute("value", a.getAttribute("value"));
			set(r, m, a);
			if (m != null && "true".equals(cmd.getAttribute("designated")) && m.GetParam(a.getAttribute("name")) != null) {
				m.GetParam(a.getAttribute("name")).SetIsDesignated(true);
			}
		}
	}

	/** Sets the attribute on the owner into the result's result, errorFlag and errorCode. */
	private static void set(Element result, ParameterOwner owner, Element attribute) {
		String outcome;
		String error = "";
		try {
			if (owner == null) {
				throw new IllegalArgumentException("not in session");
			}
			outcome = SessionDll.setParam(owner, attribute.getAttribute("name"), attribute.getAttribute("value"),
					attribute.getAttribute("type"), "1".equals(attribute.getAttribute("ignore")));
		} catch (Exception e) {
			outcome = "FAILED";
			error = e.getMessage();
		}
		result.setAttribute("result", outcome);
		result.setAttribute("errorFlag", error.isEmpty() ? "0" : "1");
		result.setAttribute("errorCode", error);
	}

	/**
	 * Applies the occurrences to the assembly: a child without a persistent id is added as a new component
	 * (dep.N), one with an id takes the child's model, suppression and attributes; with the structure synced,
	 * components not sent are removed (suppressed: the stand-in's component ids are their places in the file).
	 */
	private void syncStructure(Element data) throws jxthrowable {
		List<Element> ids = children(data, "CadIdData");
		Model parent = model(ids.isEmpty() ? null : ids.get(0));
		if (!(parent instanceof Assembly)) {
			status.setAttribute("success", "0");
			status.setTextContent("No assembly " + (ids.isEmpty() ? "" : ids.get(0).getAttribute("modelName")) + " in session");
			return;
		}
		String action = data.getAttribute("syncAction");
		boolean structure = !action.equals("OCC_ATTRIBUTES_ONLY");
		List<Integer> sent = new ArrayList<Integer>();
		for (Element occ : children(data, "ChildOcc")) {
			Element child = children(occ, "CadIdData").get(0);
			String file = (child.getAttribute("modelName") + "." + child.getAttribute("modelType")).toLowerCase();
			String pid = occ.getAttribute("persistentId");
			String result = null;
			String replacing = "";
			int id;
			if (pid.isEmpty()) {
				if (!structure || "1".equals(occ.getAttribute("skipAddOrReplaceOccurrence"))) {
					occResult(parent, child, -1, "SKIPPED_ADD_OCCURRENCE", "");
					continue;
				}
				parent.deps().add(file);
				parent.touch();
				id = parent.deps().size();
				result = "ADDED_OCCURRENCE";
			} else {
				id = Integer.parseInt(pid);
				if (id < 1 || id > parent.deps().size()) {
					occResult(parent, child, id, "SKIPPED_ADD_OCCURRENCE", "");
					continue;
				}
				if (structure && !parent.deps().get(id - 1).equalsIgnoreCase(file)
						&& !"1".equals(occ.getAttribute("skipAddOrReplaceOccurrence"))) {
					parent.deps().set(id - 1, file);
					parent.touch();
					result = "REPLACED_OCCURRENCE";
					replacing = child.getAttribute("modelName");
				}
			}
			sent.add(id);
			if (result != null) {
				retrieve(parent, file);
			}
			ComponentFeat feat = (ComponentFeat) ((Assembly) parent).GetFeatureById(id);
			boolean suppress = "1".equals(occ.getAttribute("isSuppressed"));
			if (structure && suppress != (feat.GetStatus() == FeatureStatus.FEAT_SUPPRESSED)) {
				(suppress ? feat.CreateSuppressOp() : feat.CreateResumeOp()).execute();
				result = result == null ? "MODIFIED_OCCURRENCE_ATTRIBUTE" : result;
			}
			for (Element a : children(occ, "AttributeData")) {
				Element scratch = response.createElement("AttributeSyncResult");
				set(scratch, feat, a);
				if (!scratch.getAttribute("result").equals("SKIPPED") && result == null) {
					result = "MODIFIED_OCCURRENCE_ATTRIBUTE";
				}
			}
			if (result != null) {
				occResult(parent, child, id, result, replacing);
			}
		}
		if (structure) {
			for (int id = 1; id <= parent.deps().size(); id++) {
				ComponentFeat feat = (ComponentFeat) ((Assembly) parent).GetFeatureById(id);
				if (!sent.contains(id) && feat.GetStatus() != FeatureStatus.FEAT_SUPPRESSED) {
					feat.CreateSuppressOp().execute();
					parent.touch();
					occResult(parent, ModelDescriptor.ofFile(parent.deps().get(id - 1)), id, "REMOVED_OCCURRENCE");
				}
			}
		}
	}

	/** The new component comes into session with its assembly when its file is there. */
	private void retrieve(Model parent, String file) throws jxthrowable {
		try {
			session.RetrieveModel(parent.dependency(file));
		} catch (XToolkitCantAccess missing) {
			// a missing component stays listed, as when the assembly is retrieved
		}
	}

	private void occResult(Model parent, Element child, int id, String result, String replacing) throws jxthrowable {
		Element r = occResult(parent, ModelDescriptor.ofFile(child.getAttribute("modelName") + "."
				+ child.getAttribute("modelType").toLowerCase()), id, result);
		r.setAttribute("replacingModelName", replacing);
	}

	private Element occResult(Model parent, ModelDescriptor child, int id, String result) throws jxthrowable {
		Element r = add(response.getDocumentElement(), "StructureSyncOccResultData");
		r.setAttribute("result", result);
		r.setAttribute("errorFlag", "0");
		r.setAttribute("errorCode", "");
		r.setAttribute("replacingModelName", "");
		Element c = add(r, "ComponentData");
		c.setAttribute("parentModelName", parent.GetInstanceName());
		c.setAttribute("parentModelType", parent.GetDescr().GetExtension());
		if (id > 0) {
			c.setAttribute("childModelName", child.GetInstanceName());
			c.setAttribute("childModelType", child.GetExtension());
			c.setAttribute("childPersistentId", String.valueOf(id));
		}
		return r;
	}
}
