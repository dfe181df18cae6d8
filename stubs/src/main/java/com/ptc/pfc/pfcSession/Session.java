// Stand-in for the CAD system's Java API (not the real one): the session, held in this process. It keeps the
// models in session, the windows, the working directory, the commands and listeners the program installs.
package com.ptc.pfc.pfcSession;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.cipjava.stringseq;
import com.ptc.pfc.pfcBase.ActionListener;
import com.ptc.pfc.pfcCommand.UICommand;
import com.ptc.pfc.pfcCommand.UICommandActionListener;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.ptc.pfc.pfcAssembly.ComponentPath;
import com.ptc.pfc.pfcAssembly.pfcAssembly;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcExceptions.XToolkitCantAccess;
import com.ptc.pfc.pfcExceptions.XToolkitUserAbort;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcJLink.DefaultJLinkTaskListener;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.ModelType;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcModel.pfcModel;
import com.ptc.pfc.pfcPart.Part;
import com.ptc.pfc.pfcProToolkit.Dll;
import com.ptc.pfc.pfcProToolkit.SessionDll;
import com.ptc.pfc.pfcSelect.Selection;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSimpRep.RetrieveExistingSimpRepInstructions;
import com.ptc.pfc.pfcSimpRep.SimpRepType;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcUI.FileOpenOptions;
import com.ptc.pfc.pfcUI.MessageButton;
import com.ptc.pfc.pfcUI.MessageDialogOptions;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Session extends BaseSession {

	private String directory;
	private final List<Model> models = new ArrayList<Model>();
	private final List<Window> windows = new ArrayList<Window>();
	private Window current;
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private final Map<String, UICommand> commands = new LinkedHashMap<String, UICommand>();
	private final Map<String, String> options = new HashMap<String, String>();
	private final Map<String, DefaultJLinkTaskListener> tasks = new HashMap<String, DefaultJLinkTaskListener>();
	/** Menus, buttons, the ribbon file and navigator panes the program added. */
	private final Map<String, String> ui = new LinkedHashMap<String, String>();
	private final SelectionBuffer selectionBuffer = new SelectionBuffer();
	/** The toolkit libraries loaded, by id. */
	private final Map<String, Dll> dlls = new HashMap<String, Dll>();
	/** While a macro runs: the file-open dialog's folder (null when it is not open), its picked file name. */
	private String fileDialog;
	private String picked;
	/** While a macro assembles a component: the assembly it goes into. */
	private Assembly assembleInto;

	/** Stand-in only: a new session working in the given directory. */
	public Session(String directory) {
		this.directory = new File(directory).getAbsolutePath();
	}

	/** Stand-in only: the models in session (live list). */
	public List<Model> models() {
		return models;
	}

	/** Stand-in only: calls the named callback on every listener that has it. */
	public void fire(String callback, Object... args) {
		for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
			for (Method m : l.getClass().getMethods()) {
				if (m.getName().equals(callback) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						m.invoke(l, args);
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace();
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	public String GetCurrentDirectory() throws jxthrowable {
		return directory;
	}

	public void ChangeDirectory(String path) throws jxthrowable {
		File d = new File(path);
		if (!d.isAbsolute()) {
			d = new File(directory, path);
		}
		if (!d.isDirectory()) {
			throw new XToolkitCantAccess("ChangeDirectory", "No directory " + d);
		}
		directory = d.getAbsolutePath();
	}

	public String GetEnvironmentVariable(String name) throws jxthrowable {
		return System.getenv(name);
	}

	/** "" for an option never set. */
	public String GetConfigOption(String name) throws jxthrowable {
		String v = options.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	public void SetConfigOption(String name, String value) throws jxthrowable {
		options.put(name.toLowerCase(), value);
	}

	// ---- models

	public Models ListModels() throws jxthrowable {
		Models result = Models.create();
		for (Model m : models) {
			result.append(m);
		}
		return result;
	}

	/** Null if no such model is in session. */
	public Model GetModelFromDescr(ModelDescriptor d) throws jxthrowable {
		for (Model m : models) {
			if (m.GetType() == d.GetType() && m.GetInstanceName().equalsIgnoreCase(d.GetInstanceName())) {
				return m;
			}
		}
		return null;
	}

	public Model GetModel(String name, ModelType type) throws jxthrowable {
		return GetModelFromDescr(pfcModel.ModelDescriptor_Create(type, name, null));
	}

	/**
	 * The model in session, else the one read from its file (highest version, or the version asked for) in the
	 * descriptor's directory or the working directory, with the models it depends on. An instance is made from
	 * its generic's family table.
	 */
	public Model RetrieveModel(ModelDescriptor d) throws jxthrowable {
		Model m = GetModelFromDescr(d);
		if (m != null) {
			return m;
		}
		if (d.GetGenericName() != null) {
			ModelDescriptor g = pfcModel.ModelDescriptor_Create(d.GetType(), d.GetGenericName(), null);
			g.SetPath(d.GetPath());
			Model generic = RetrieveModel(g);
			FamilyTableRow row = generic instanceof FamilyMember ? ((FamilyMember) generic).GetRow(d.GetInstanceName()) : null;
			if (row == null) {
				throw new XToolkitCantAccess("RetrieveModel", "No instance " + d.GetFullName());
			}
			return row.CreateInstance();
		}
		File f = find(d);
		m = Model.read(this, ModelDescriptor.ofFile(f.getName()), f);
		models.add(m);
		for (String dep : m.deps()) {
			try {
				RetrieveModel(m.dependency(dep));
			} catch (XToolkitCantAccess missing) {
				// a missing dependency stays listed, it is only not in session
			}
		}
		fire("OnAfterModelRetrieveAll", m.GetDescr());
		return m;
	}

	private File find(ModelDescriptor d) throws jxthrowable {
		File dir = new File(d.GetPath() != null ? d.GetPath() : directory);
		String name = d.GetFileName();
		File result = null;
		int best = -1;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String n = files[i].getName();
			if (n.toLowerCase().startsWith(name.toLowerCase()) && n.substring(name.length()).matches("(\\.\\d+)?")) {
				int v = n.length() > name.length() ? Integer.parseInt(n.substring(name.length() + 1)) : 0;
				if (d.GetFileVersion() == null ? v > best : v == d.GetFileVersion()) {
					result = files[i];
					best = v;
				}
			}
		}
		if (result == null) {
			throw new XToolkitCantAccess("RetrieveModel", "No file " + name + " in " + dir);
		}
		return result;
	}

	public Model RetrieveAssemSimpRep(String name, RetrieveExistingSimpRepInstructions instructions) throws jxthrowable {
		Solid s = (Solid) RetrieveModel(pfcModel.ModelDescriptor_Create(ModelType.MDL_ASSEMBLY, name, null));
		s.ActivateSimpRep(s.GetSimpRep(instructions.GetExistSimpName()));
		return s;
	}

	public Model RetrieveGraphicsSimpRep(String name) throws jxthrowable {
		return retrieveRep(name, SimpRepType.SIMPREP_GRAPHICS_REP);
	}

	public Model RetrieveGeomSimpRep(String name) throws jxthrowable {
		return retrieveRep(name, SimpRepType.SIMPREP_GEOM_REP);
	}

	public Model RetrieveSymbolicSimpRep(String name) throws jxthrowable {
		return retrieveRep(name, SimpRepType.SIMPREP_SYMBOLIC_REP);
	}

	private Model retrieveRep(String name, SimpRepType type) throws jxthrowable {
		Solid s = (Solid) RetrieveModel(pfcModel.ModelDescriptor_Create(ModelType.MDL_ASSEMBLY, name, null));
		s.activateRep(type);
		return s;
	}

	/** A new part in session, written to the working directory when saved. */
	public Part CreatePart(String name) throws jxthrowable {
		return (Part) create(pfcModel.ModelDescriptor_Create(ModelType.MDL_PART, name, null), false);
	}

	/**
	 * Stand-in only: a new model of the descriptor's name and type, in session with its file path in the working
	 * directory (written there when saved); shown in a new current window first when display (a user's new model),
	 * then the model-create listeners are told.
	 */
	public Model create(ModelDescriptor d, boolean display) throws jxthrowable {
		if (GetModelFromDescr(d) != null) {
			throw new XToolkitCantAccess("Create", d.GetFileName() + " is already in session");
		}
		d.SetPath(directory);
		Model m = Model.create(this, d);
		m.touch();
		models.add(m);
		if (display) {
			display(m);
		}
		fire("OnAfterModelCreate", m);
		return m;
	}

	/** Stand-in only: removes the model from session and closes its windows. */
	public void erase(Model m) throws jxthrowable {
		if (models.remove(m)) {
			for (Window w : new ArrayList<Window>(windows)) {
				if (w.GetModel() == m) {
					w.Close();
				}
			}
			fire("OnAfterModelEraseAll", m.GetDescr());
		}
	}

	/** Erases every model that is neither shown in a window nor needed by one that is. */
	public void EraseUndisplayedModels() throws jxthrowable {
		List<Model> keep = new ArrayList<Model>();
		for (Window w : windows) {
			keepWith(w.GetModel(), keep);
		}
		for (Model m : new ArrayList<Model>(models)) {
			if (!keep.contains(m)) {
				erase(m);
			}
		}
	}

	private void keepWith(Model m, List<Model> keep) throws jxthrowable {
		if (m != null && !keep.contains(m)) {
			keep.add(m);
			for (String dep : m.deps()) {
				keepWith(GetModelFromDescr(ModelDescriptor.ofFile(dep)), keep);
			}
			if (m.GetGenericName() != null) {
				keepWith(GetModelFromDescr(pfcModel.ModelDescriptor_Create(m.GetType(), m.GetGenericName(), null)), keep);
			}
		}
	}

	// ---- windows

	public Windows ListWindows() throws jxthrowable {
		Windows result = Windows.create();
		for (Window w : windows) {
			result.append(w);
		}
		return result;
	}

	public Window GetModelWindow(Model m) throws jxthrowable {
		for (Window w : windows) {
			if (w.GetModel() == m) {
				return w;
			}
		}
		return null;
	}

	public Window CreateModelWindow(Model m) throws jxthrowable {
		Window w = GetModelWindow(m);
		if (w == null) {
			w = new Window(this, m);
			windows.add(w);
		}
		return w;
	}

	/** Retrieves the model and shows it in its window, which becomes the current one. */
	public Window OpenFile(ModelDescriptor d) throws jxthrowable {
		Window w = CreateModelWindow(RetrieveModel(d));
		SetCurrentWindow(w);
		return w;
	}

	/** Stand-in only: shows the model in its window, which becomes the current one. */
	public void display(Model m) throws jxthrowable {
		SetCurrentWindow(CreateModelWindow(m));
	}

	/** Stand-in only: the window is closed. */
	public void closed(Window w) {
		windows.remove(w);
		if (current == w) {
			current = null;
		}
	}

	public Window GetCurrentWindow() throws jxthrowable {
		return current;
	}

	public void SetCurrentWindow(Window w) throws jxthrowable {
		current = w;
	}

	/** Nothing is drawn, so there is nothing to flush. */
	public void FlushCurrentWindow() throws jxthrowable {
	}

	public Model GetCurrentModel() throws jxthrowable {
		return current == null ? null : current.GetModel();
	}

	public Model GetActiveModel() throws jxthrowable {
		return GetCurrentModel();
	}

	public SelectionBuffer GetCurrentSelectionBuffer() throws jxthrowable {
		return selectionBuffer;
	}

	// ---- listeners, commands, ui and dialogs

	public void AddActionListener(ActionListener l) throws jxthrowable {
		listeners.add(l);
	}

	public void RemoveActionListener(ActionListener l) throws jxthrowable {
		listeners.remove(l);
	}

	public UICommand UICreateCommand(String name, UICommandActionListener listener) throws jxthrowable {
		UICommand c = new UICommand(name, listener);
		commands.put(name, c);
		return c;
	}

	/** Null for a command the session does not know. */
	public UICommand UIGetCommand(String name) throws jxthrowable {
		return commands.get(name);
	}

	public void UIAddMenu(String name, String neighbor, String messageFile, String parent) throws jxthrowable {
		// The message file and parent are ignored and only the name is recorded, so any name added
		// here later counts as a menu for UIAddButton.
		ui.put(name, neighbor);
	}

	public void UIAddButton(UICommand command, String menu, String neighbor, String label, String help,
			String messageFile) throws jxthrowable {
		if (!ui.containsKey(menu)) {
			throw new XToolkitCantAccess("UIAddButton", "No menu " + menu);
		}
		ui.put(menu + "/" + label, command.toString());
	}

	public void RibbonDefinitionfileLoad(String fileName) throws jxthrowable {
		ui.put("ribbon", fileName);
	}

	public void NavigatorPaneBrowserAdd(String pane, String icon, String url) throws jxthrowable {
		ui.put("pane/" + pane, url);
	}

	public void NavigatorPaneBrowserURLSet(String pane, String url) throws jxthrowable {
		if (!ui.containsKey("pane/" + pane)) {
			throw new XToolkitCantAccess("NavigatorPaneBrowserURLSet", "No navigator pane " + pane);
		}
		ui.put("pane/" + pane, url);
	}

	/**
	 * Runs the macro's steps (separated by ";") that the stand-in session can carry out: "~ Command `NAME`" runs a
	 * command the program created; ProCmdModelOpen opens the file-open dialog, ProCmdCompAssem opens it to
	 * assemble a component into the current assembly; in that dialog a file name typed, picked or activated
	 * (`file_open` `Inputname`, `EMBED_BROWSER_SEARCH_IP`, `Ph_list.Filelist`) and its open command
	 * (ProFileSelPushOpen...) open the model, or add it to the assembly as its next component (dep.N);
	 * ProCmdRegenAuto and selecting a navigator pane the program added have nothing to draw. Every other step is
	 * reported as not available, as the CAD system does for an unknown command.
	 */
	public void RunMacro(String macro) throws jxthrowable {
		// This stub carries out the steps at once, before RunMacro returns, whereas the CAD system
		// runs a macro only once control comes back to it from the program.
		fileDialog = null;
		picked = null;
		assembleInto = null;
		for (String step : macro.split(";")) {
			step = step.trim();
			java.util.regex.Matcher q = java.util.regex.Pattern.compile("`([^`]*)`").matcher(step);
			List<String> args = new ArrayList<String>();
			while (q.find()) {
				args.add(q.group(1));
			}
			String verb = step.startsWith("~ ") ? step.substring(2).split(" ")[0] : step;
			if (step.isEmpty()) {
				continue;
			} else if (verb.equals("Command") && !args.isEmpty()) {
				command(args.get(0));
			} else if (fileDialog != null && args.size() >= 2 && args.get(0).equals("file_open")) {
				fileDialogStep(verb, args);
			} else if (verb.equals("Select") && args.size() == 3 && args.get(1).equals("PHTLeft.ProExplorerTab")
					&& ui.containsKey("pane/" + args.get(2).substring(args.get(2).indexOf('.') + 1))) {
				// shows the navigator pane the program added; nothing is drawn
			} else {
				System.out.println("Macro step " + step + " is not available");
			}
		}
	}

	private void command(String name) throws jxthrowable {
		Model current = GetCurrentModel();
		if (commands.containsKey(name)) {
			commands.get(name).run();
		} else if (name.equals("ProCmdModelOpen") || name.equals("ProCmdCompAssem") && current instanceof Assembly) {
			fileDialog = directory;
			assembleInto = name.equals("ProCmdCompAssem") ? (Assembly) current : null;
		} else if (name.startsWith("ProFileSelPushOpen") && fileDialog != null && picked != null) {
			openPicked();
		} else if (name.equals("ProCmdRegenAuto")) {
			// nothing in the stand-in's models is computed from other values, so there is nothing to regenerate
		} else {
			System.out.println("Command " + name + " is not available");
		}
	}

	/** A step in the file-open dialog: a name typed or picked, a folder entered, the name activated. */
	private void fileDialogStep(String verb, List<String> args) throws jxthrowable {
		String value = args.size() > 2 ? args.get(args.size() - 1) : null;
		boolean name = args.get(1).equals("Inputname") || args.get(1).equals("EMBED_BROWSER_SEARCH_IP")
				|| args.get(1).equals("Ph_list.Filelist");
		if (name && value != null) {
			picked = value;
		}
		if (name && verb.equals("Activate") && picked != null) {
			File f = new File(picked);
			if (!f.isAbsolute()) {
				f = new File(fileDialog, picked);
			}
			if (f.isDirectory()) {
				fileDialog = f.getAbsolutePath();
				picked = null;
			} else {
				openPicked();
			}
		}
	}

	/** Opens the picked model (in session, else from the dialog's folder) or assembles it; closes the dialog. */
	private void openPicked() throws jxthrowable {
		ModelDescriptor d = ModelDescriptor.ofFile(new File(picked).getName());
		d.SetPath(fileDialog);
		Assembly into = assembleInto;
		fileDialog = null;
		picked = null;
		assembleInto = null;
		try {
			Model m = RetrieveModel(d);
			if (into != null) {
				into.deps().add(m.GetFileName().toLowerCase());
				into.touch();
			} else {
				display(m);
			}
		} catch (XToolkitCantAccess missing) {
			System.out.println(missing.getMessage());
		}
	}

	/** Stand-in only: the user's pick of models (file names) and components of the current assembly (numbers). */
	public void select(String[] picks) throws jxthrowable {
		selectionBuffer.Clear();
		for (String pick : picks) {
			Model current = GetCurrentModel();
			if (pick.matches("\\d+") && current instanceof Assembly) {
				intseq ids = intseq.create();
				ids.append(Integer.parseInt(pick));
				ComponentPath path = pfcAssembly.CreateComponentPath((Assembly) current, ids);
				try {
					selectionBuffer.AddSelection(new Selection(path.GetLeaf(), path));
				} catch (XToolkitBadInputs missing) {
					System.out.println(missing.getMessage());
				}
			} else if (!pick.isEmpty()) {
				ModelDescriptor d = ModelDescriptor.ofFile(pick);
				Model m = d.GetType() == null ? null : GetModelFromDescr(d);
				if (m == null) {
					System.out.println("No model " + pick + " in session");
				} else {
					selectionBuffer.AddSelection(new Selection(m, null));
				}
			}
		}
	}

	/** Prints the message (its key and arguments: the stand-in has no message files). */
	public void UIDisplayMessage(String file, String key, stringseq args) throws jxthrowable {
		StringBuilder b = new StringBuilder(key);
		for (int i = 0; args != null && i < args.getarraysize(); i++) {
			b.append(' ').append(args.get(i));
		}
		System.out.println(b);
	}

	/** Prints the message and answers with the default button. */
	public MessageButton UIShowMessageDialog(String message, MessageDialogOptions options) throws jxthrowable {
		System.out.println(message);
		return options == null ? MessageButton.MESSAGE_BUTTON_OK : options.answer();
	}

	/** The user types the file name on standard input; an empty line cancels. */
	public String UIOpenFile(FileOpenOptions options) throws jxthrowable {
		System.out.println(options);
		String line = com.ptc.pfc.pfcAsyncConnection.AsyncConnection.readLine();
		if (line == null || line.trim().isEmpty()) {
			throw new XToolkitUserAbort("UIOpenFile", "Cancelled");
		}
		return line.trim();
	}

	public void RegisterTask(String name, DefaultJLinkTaskListener listener) throws jxthrowable {
		tasks.put(name, listener);
	}

	/**
	 * The program's toolkit library, under the application's name as its id: the native library runs in the CAD
	 * system, so the stand-in session answers its functions itself (SessionDll).
	 */
	public Dll LoadProToolkitDll(String applicationName, String path, String textDir, boolean userDisplay)
			throws jxthrowable {
		// The path, text directory and display flag are ignored, because no native library is
		// loaded here; a second load with the same name gets the same SessionDll back.
		if (!dlls.containsKey(applicationName)) {
			dlls.put(applicationName, new SessionDll(this, applicationName));
		}
		return dlls.get(applicationName);
	}

	/** Null if no library of that id is loaded. */
	public Dll GetProToolkitDll(String id) throws jxthrowable {
		return dlls.get(id);
	}
}
