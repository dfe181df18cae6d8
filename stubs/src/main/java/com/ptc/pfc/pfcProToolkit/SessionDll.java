// Stand-in for the CAD system's Java API (not the real one): the program's own toolkit library, loaded into the
// session. The native library runs inside the CAD system and is not in the source; this stand-in answers its
// functions itself, by name, from the session's models, their dependencies, parameters, family tables and
// windows. A yes/no about content the stand-in's model files can't hold (assembly features, annotations)
// answers no; an unknown function returns a non-zero code.
package com.ptc.pfc.pfcProToolkit;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcArgument.Arguments;
import com.ptc.pfc.pfcArgument.pfcArgument;
import com.ptc.pfc.pfcExceptions.XToolkitCantAccess;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSimpRep.SimpRepType;
import com.ptc.pfc.pfcSolid.Solid;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SessionDll extends Dll {

	/** Toolkit status for success; an unknown function gives PRO_TK_E_NOT_FOUND. */
	private static final int OK = 0;
	private static final int NOT_FOUND = -4;
	/** Functions asking about content the stand-in's model files can't hold: the answer is no. */
	private static final List<String> NO_SUCH_CONTENT = Arrays.asList("txd_DoesAssemblyHaveALF",
			"txd_DoesAssemblyHaveHarness", "txd_DoesAssemblyHaveFlex", "txd_DoesAssemblyHaveQuilt",
			"txd_HasSurfaceFinish", "txd_HasDimension", "txd_HasTolerance", "txd_HasNote", "txd_HasSymbol");

	private final Session session;
	private final String id;

	/** Stand-in only: the library loaded into the session under the id. */
	public SessionDll(Session session, String id) {
		this.session = session;
		this.id = id;
	}

	public String GetId() throws jxthrowable {
		return id;
	}

	public FunctionReturn ExecuteFunction(String function, Arguments inputs) throws jxthrowable {
		Arguments out = Arguments.create();
		try {
			if (NO_SUCH_CONTENT.contains(function)) {
				out(out, "false");
			} else if (function.equals("txd_TurnOnNotifier")) {
				// the session tells its listeners of every model event anyway
				out(out, "true");
			} else if (function.equals("txd_runGetProProcessId")) {
				out(out, String.valueOf(ProcessHandle.current().pid()));
			} else if (function.equals("ITI_OpenModel")) {
				Model m = session.RetrieveModel(descr(inputs));
				session.display(m);
				out(out, m.GetInstanceName());
			} else if (function.equals("ITI_RetrieveModel")) {
				out(out, session.RetrieveModel(descr(inputs)).GetInstanceName());
			} else if (function.equals("txd_runRetrieveDefaultEnvelopeSimpRep")
					|| function.equals("txd_runRetrieveLightGraphicsSimpRep")) {
				Solid asm = (Solid) session.RetrieveModel(ModelDescriptor.ofFile(string(inputs, 0) + ".asm"));
				asm.activateRep(function.contains("Envelope") ? SimpRepType.SIMPREP_DEFAULT_ENVELOPE_REP
						: SimpRepType.SIMPREP_LIGHT_GRAPHICS_REP);
				out(out, asm.GetInstanceName());
			} else if (function.equals("txd_AddModelToRemoveList")) {
				Model m = inSession(inputs);
				if (m != null) {
					m.Erase();
				}
				out(out, String.valueOf(m != null));
			} else if (function.equals("txd_AddModelToActivateList")) {
				Model m = inSession(inputs);
				if (m != null) {
					session.display(m);
				}
				out(out, String.valueOf(m != null));
			} else if (function.equals("ITI_SuppressFeatureToAssembly") || function.equals("ITI_ResumeFeatureToAssembly")) {
				Model m = inSession(inputs);
				Feature f = m instanceof Solid ? ((Solid) m).GetFeatureById(inputs.get(2).GetValue().GetIntValue()) : null;
				if (f != null) {
					(function.startsWith("ITI_Suppress") ? f.CreateSuppressOp() : f.CreateResumeOp()).execute();
					m.touch();
				}
				out(out, String.valueOf(f != null));
			} else if (function.equals("txd_runWindowRefit")) {
				// nothing is drawn, so refitting the model's window changes nothing; the model must be shown in one
				Model m = inSession(inputs);
				if (m == null || session.GetModelWindow(m) == null) {
					return new FunctionReturn(NOT_FOUND, out);
				}
			} else if (function.equals("txd_RunDependenciesReport")) {
				Model m = inSession(inputs);
				write(dependencies(m), string(inputs, 2));
				out(out, String.valueOf(m != null));
			} else if (function.equals("txd_runModelCheck")) {
				Model m = inSession(inputs);
				if (m == null) {
					return new FunctionReturn(NOT_FOUND, out);
				}
				String type = string(inputs, 1);
				write(familyInfo(m), new File(string(inputs, 5),
						(m.GetInstanceName() + "." + type.charAt(0) + ".xml").toLowerCase()).getPath());
				out.append(pfcArgument.Argument_Create("errors", pfcArgument.CreateIntArgValue(0)));
				out.append(pfcArgument.Argument_Create("warnings", pfcArgument.CreateIntArgValue(0)));
				out.append(pfcArgument.Argument_Create("saved", pfcArgument.CreateIntArgValue(0)));
			} else if (function.equals("txd_RunToolkitCommand")) {
				Document cmd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(string(inputs, 0)));
				write(new ToolkitCommand(session, cmd).run(), string(inputs, 1));
				out(out, "true");
			} else {
				return new FunctionReturn(NOT_FOUND, out);
			}
		} catch (XToolkitCantAccess e) {
			System.out.println(function + ": " + e.getMessage());
			return new FunctionReturn(NOT_FOUND, out);
		} catch (jxthrowable e) {
			throw e;
		} catch (Exception e) {
			throw new XToolkitCantAccess(function, e.toString());
		}
		return new FunctionReturn(OK, out);
	}

	private static void out(Arguments out, String value) throws jxthrowable {
		out.append(pfcArgument.Argument_Create("result", pfcArgument.CreateStringArgValue(value)));
	}

	private static String string(Arguments inputs, int i) throws jxthrowable {
		return inputs.get(i).GetValue().GetStringValue();
	}

	/** The model the first two inputs name (name, type), in the working directory. */
	private static ModelDescriptor descr(Arguments inputs) throws jxthrowable {
		return ModelDescriptor.ofFile(string(inputs, 0) + "." + string(inputs, 1).toLowerCase());
	}

	/** The model in session that the first two inputs name, else null. */
	private Model inSession(Arguments inputs) throws jxthrowable {
		return session.GetModelFromDescr(descr(inputs));
	}

	/** The dependency report: one Dependency per model the model depends on (none is a merge here). */
	private static Document dependencies(Model m) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("Dependencies"));
		for (int i = 0; m != null && i < m.deps().size(); i++) {
			ModelDescriptor d = ModelDescriptor.ofFile(m.deps().get(i));
			Element dep = (Element) root.appendChild(doc.createElement("Dependency"));
			property(dep, "From Model", m.GetInstanceName() + "." + m.GetDescr().GetExtension());
			property(dep, "To Model", d.GetInstanceName() + "." + d.GetExtension());
			property(dep, "Type", "Component");
			property(dep, "From Object", "Component id " + (i + 1));
		}
		return doc;
	}

	private static void property(Element dep, String name, String value) {
		Element p = (Element) dep.appendChild(dep.getOwnerDocument().createElement("Dependency_property"));
		p.setAttribute("name", name);
		p.setTextContent(value);
	}

	/** The model check's family table report: one info1 "GENERIC|INSTANCE" per instance row. */
	private static Document familyInfo(Model m) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("mc_result"));
		Element check = (Element) root.appendChild(doc.createElement("check"));
		check.setAttribute("name", "FAMILY_INFO");
		if (m instanceof Solid) {
			FamilyTableRows rows = ((Solid) m).ListRows();
			for (int i = 0; i < rows.getarraysize(); i++) {
				check.appendChild(doc.createElement("info1"))
						.setTextContent(m.GetInstanceName() + "|" + rows.get(i).GetInstanceName());
			}
		}
		return doc;
	}

	static void write(Document doc, String path) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(new File(path)));
	}

	/** Sets (or, unless ignore is "1", creates) a parameter; the result CREATED, UPDATED or SKIPPED. */
	static String setParam(ParameterOwner owner, String name, String value, String type, boolean ignoreMissing)
			throws jxthrowable {
		ParamValue v = type.equals("Integer") ? pfcModelItem.CreateIntParamValue(Integer.parseInt(value))
				: type.equals("Double") ? pfcModelItem.CreateDoubleParamValue(Double.parseDouble(value))
				: type.equals("Boolean") ? pfcModelItem.CreateBoolParamValue(value.equals("1"))
				: pfcModelItem.CreateStringParamValue(value);
		Parameter p = owner.GetParam(name);
		if (p == null) {
			if (ignoreMissing) {
				return "SKIPPED";
			}
			owner.CreateParam(name, v);
			return "CREATED";
		} else if (p.GetValue().toString().equals(v.toString())) {
			return "SKIPPED";
		}
		p.SetValue(v);
		return "UPDATED";
	}
}
