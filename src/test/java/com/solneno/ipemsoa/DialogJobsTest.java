package com.solneno.ipemsoa;

import static com.solneno.ipemsoa.DialogDriver.field;
import static com.solneno.ipemsoa.DialogDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcAsyncConnection.AsyncConnection;
import com.ptc.pfc.pfcModel.Dependencies;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.at.InstructionParserTest;
import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.RenameInfo;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.cadpdm.gui.FolderSelectorDialog;
import com.solneno.cadpdm.pe.PEActionListenerHelper;
import com.solneno.cadpdm.pe.PEDLLHelperImpl;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.PlmSeed;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOARelationCache;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.cadpdm.soa.gui.SOARenameDialog;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.JTreeTable;
import com.solneno.ipemsoa.aw.AWInstanceManager;
import com.solneno.ipemsoa.aw.AWRunner;
import com.solneno.ipemsoa.gui.CheckInDialog;
import com.solneno.ipemsoa.pe.MenuHelper;
import com.solneno.util.LogHolder;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.internal.store.Store;

/**
 * The menu jobs that run through dialogs, on the CAD and PLM stand-ins as MainAsync joins them, begun behind the
 * licence check (PlmLogin); DialogDriver answers the dialogs as a user would. They need a display.
 */
public class DialogJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String home = System.getProperty("user.home");
    private Session s;
    private File ws;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File store = tmp.newFolder("plm-store");
        System.setProperty("plm.store.dir", store.getPath());
        // the shipped seed and the web client's address as a site preference (the web client link needs it)
        try (InputStream seed = Store.class.getResourceAsStream("/plm-users.txt")) {
            Files.writeString(new File(store, "users.txt").toPath(), new String(seed.readAllBytes())
                + "preference | ActiveWorkspaceHosting.URL | http://aw.invalid/awc/\n");
        }
        // the user's settings: log and workspaces in a folder of the test's own
        System.setProperty("user.home", tmp.getRoot().getPath());
        File ws = new File(tmp.newFolder("cache"), "Default");
        ws.mkdir();
        Files.writeString(new File(tmp.getRoot(), "ipem.properties").toPath(),
            "log.file=" + new File(tmp.getRoot(), "txdlog.txt") + "\nPro2_CacheFolder=" + ws.getParent() + "\n");
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(MainAsync.class));
        PEAsyncHelper.start(new String[0]);
        // the toolkit library of this test's session, not the last test's
        new PEDLLHelperImpl().resetDll();
        MenuHelper.install();
        PlmLogin.login();
        s = PEServiceManagerHolder.get().getSession();
        s.ChangeDirectory(ws.getPath());
        this.ws = ws;
    }

    @After
    public void tearDown() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        SOARelationCache.clear();
        // as the program's shutdown does, so that the next test's session gets the model listener again
        PEActionListenerHelper.removeActionListeners(s);
        PEAsyncHelper.close();
        PEServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
        LogHolder.set(null);
        LogHolder.setLogging(false);
        System.setProperty("user.home", home);
    }

    @Test(timeout = 120000)
    public void checkInAsChecksInUnderTheNewNameAlsoAsANewItem() throws Throwable {
        checkInBracketAsBracket2();
        // checked in under the new name: the dataset and its file
        List<ModelObject> datasets = Store.get().all("Dataset");
        assertEquals(1, datasets.size());
        Dataset ds = (Dataset) datasets.get(0);
        assertEquals("BRACKET2", ds.get("object_name"));
        assertEquals("bracket2.prt.1", fileName(ds));
        assertFalse(SOADatasetHelper.isReservedByAnyone(ds));

        // check in as once more, of the model now in the server: a new item, under a new name
        try (DialogDriver d = DialogDriver.answer(
                w -> DialogDriver.is(w, "CheckInDialog") && pickFirstRow(w),
                press("CheckInDialog", "Items New"), DialogDriver.accept("Exists: "), DialogDriver.accept("Rename: "),
                // the new name once the model is named after the new item (again if a refresh of the field undid it),
                // until the rename is asked and taken
                w -> DialogDriver.accept("Rename: ").on(w) || DialogDriver.is(w, "CheckInDialog")
                    && !"BRACKET2".equals(cell(w, "CAD Name")) && field(w, "Model Name").getText().equals(cell(w, "CAD Name"))
                    && typeInto(field(w, "Model Name"), "bracket3") && false,
                w -> DialogDriver.is(w, "CheckInDialog") && "BRACKET3".equals(cell(w, "CAD Name")) && DialogDriver.click(w, "OK"))) {
            AsyncConnection.dispatch(s, "txd_iManCIAs");
            d.finish();
        }
        // the old item untouched, the new one's dataset under the new name
        List<String> names = new ArrayList<>();
        for (ModelObject o : Store.get().all("Dataset")) {
            names.add(o.get("object_name") + " " + fileName(o));
        }
        names.sort(null);
        assertEquals(List.of("BRACKET2 bracket2.prt.1", "BRACKET3 bracket3.prt.2"), names);
    }

    @Test(timeout = 120000)
    public void checkInAsRenamesTheModelWhereTheCadSuffixIsAnyThreeCharacters() throws Throwable {
        File suffix = tmp.newFile("suffix.properties");
        Files.writeString(suffix.toPath(), "iman.autorename.model.pattern.cad_suffix.match=???\n");
        ((AbstractConfig) ServiceManagerHolder.get().getConfig()).loadFile(suffix);
        checkInBracketAsBracket2();
        assertEquals("BRACKET2", Store.get().all("Dataset").get(0).get("object_name"));
    }

    /** Opens a new bracket.prt and checks it in as bracket2 (Check In As). */
    private void checkInBracketAsBracket2() throws Throwable {
        Files.writeString(new File(ws, "bracket.prt").toPath(), "param.DESCRIPTION=bracket\n");
        AsyncConnection.dispatch(s, "open bracket.prt");
        try (DialogDriver d = DialogDriver.answer(
                // the user picks the model's row, types the new model name and leaves the field, then OK
                w -> DialogDriver.is(w, "CheckInDialog") && pickFirstRow(w),
                w -> DialogDriver.is(w, "CheckInDialog") && typeInto(field(w, "Model Name"), "bracket2"),
                DialogDriver.accept("Rename: BRACKET.PRT, bracket2"),
                // OK once the table shows the model renamed
                w -> DialogDriver.is(w, "CheckInDialog") && "BRACKET2".equals(cell(w, "CAD Name")) && DialogDriver.click(w, "OK"))) {
            AsyncConnection.dispatch(s, "txd_iManCIAs");
            d.finish();
        }
    }

    @Test(timeout = 120000)
    public void checkInAllRevisesACheckedOutModifiedModel() throws Throwable {
        // a part checked in and kept checked out, then changed and saved (bolt.prt.1)
        checkInBoltKeptCheckedOut();
        s.GetCurrentModel().touch();
        s.GetCurrentModel().Save();
        // check in all: the user picks the row, Revision New, and OK once the table shows revision B
        try (DialogDriver d = DialogDriver.answer(w -> DialogDriver.is(w, "CheckInDialog") && pickFirstRow(w),
                press("CheckInDialog", "Revision New"), w -> DialogDriver.is(w, "CheckInDialog")
                    && "B".equals(cell(w, "Item Revision")) && DialogDriver.click(w, "OK"))) {
            AsyncConnection.dispatch(s, "txd_iManCIAll");
            d.finish();
        }
        // revision B's dataset holds the new file, revision A's its own
        List<String> revs = new ArrayList<>();
        for (ModelObject ds : Store.get().all("Dataset")) {
            revs.add(((ModelObject) ds.get("item_revision")).get("item_revision_id") + " " + fileName(ds));
        }
        revs.sort(null);
        assertEquals(List.of("A bolt.prt", "B bolt.prt.1"), revs);
    }

    @Test(timeout = 120000)
    public void folderSelectorKeepsTheFolderStillShownAfterACancel() throws Throwable {
        Files.writeString(new File(ws, "bolt.prt").toPath(), "param.LENGTH=8\n");
        AsyncConnection.dispatch(s, "open bolt.prt");
        // check in: the user browses and picks Home, OK; browses again and cancels; browses again and takes OK as it
        // shows (Home still selected); then cancels the check-in
        DialogDriver.Step browse = w -> DialogDriver.is(w, "CheckInDialog")
            && DialogDriver.find(w, JTable.class, t -> t.getRowCount() > 0) != null && DialogDriver.click(w, "Browse");
        List<FolderSelectorDialog> selector = new ArrayList<>();
        try (DialogDriver d = DialogDriver.answer(browse, w -> {
                JTree t = DialogDriver.is(w, "FolderSelectorDialog") ? DialogDriver.find(w, JTree.class, x -> true) : null;
                for (int r = 0; t != null && r < t.getRowCount(); r++) {
                    if ("Home".equals(String.valueOf(t.getPathForRow(r).getLastPathComponent()))) {
                        t.setSelectionRow(r);
                        return selector.add((FolderSelectorDialog) w) && DialogDriver.click(w, "OK");
                    }
                }
                return false;
            }, browse, press("FolderSelectorDialog", "Cancel"), browse, press("FolderSelectorDialog", "OK"),
                press("CheckInDialog", "Cancel"))) {
            AsyncConnection.dispatch(s, "txd_iManCI");
            d.finish();
        }
        assertEquals("Home", selector.get(0).getSelectedFolderName());
    }

    @Test(timeout = 120000)
    public void automatedTesterReportsASetTextFieldOnAComboBoxAsFailed() throws Throwable {
        Files.writeString(new File(ws, "bolt.prt").toPath(), "param.LENGTH=8\n");
        AsyncConnection.dispatch(s, "open bolt.prt");
        // the tester's peer sends, for the check-in, a SET_TEXT_FIELD on the revision combo box
        assertEquals(List.of("1 PRE_EXEC 1", "1 POST_EXEC 0"),
            automatedTester("OP|SAVE_DIALOG|SET_TEXT_FIELD|COMBO_BOX_ITEM_REVISION|B", "CheckInDialog", "txd_iManCI"));
    }

    @Test(timeout = 120000)
    public void automatedTesterSelectsACheckedOutModelInTheCancelDialog() throws Throwable {
        checkInBoltKeptCheckedOut();
        // the tester's peer selects the checked-out model's row by its CAD identifier in the cancel check-out dialog
        assertEquals(List.of("1 PRE_EXEC 1", "1 POST_EXEC 1"),
            automatedTester("OP|CANCEL_CHECKOUT_DIALOG|SELECT_CADID|CADID(BOLT,PRT)", "CancelDialog", "txd_iManCOCancel"));
    }

    /** The automated tester's peer (its port 8188) for the whole run, as the program connects to it once. */
    private static ServerSocket atPeer;
    private static final BlockingQueue<String> AT_INSTRUCTIONS = new LinkedBlockingQueue<>();
    private static final List<String> AT_PROGRESS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Runs the command with the automated tester on, its peer sending the one instruction line (a token "ID(a,b)" as
     * an identifier token); the user cancels the dialog once the tester has run it (reported, or not within 2 s).
     * Returns the progress the program reported: "line state success".
     */
    private List<String> automatedTester(String line, String dialog, String command) throws Throwable {
        AT_PROGRESS.clear();
        AT_INSTRUCTIONS.add("<SendInstructionsCmd closeDialogsOnError=\"0\">" + InstructionParserTest.line(1, line) + "</SendInstructionsCmd>");
        if (atPeer == null) {
            ServerSocket peer = atPeer = new ServerSocket(8188);
            Thread t = new Thread(() -> {
                try (java.net.Socket c = peer.accept()) {
                    java.io.DataInputStream in = new java.io.DataInputStream(c.getInputStream());
                    for (;;) {
                        byte[] head = new byte[10];
                        in.readFully(head);
                        byte[] body = new byte[Integer.parseInt(new String(head))];
                        in.readFully(body);
                        String m = new String(body, "UTF-8");
                        String next = m.contains("<ReadyForTestInstructions") ? AT_INSTRUCTIONS.poll() : null;
                        String answer = m.contains("<ReadyForTestInstructions") ? (next != null ? next
                            : "<SendInstructionsCmd closeDialogsOnError=\"0\"/>") : m.contains("<InstructionProgressCmd")
                            ? "<StatusResponse><StatusData success=\"1\"/></StatusResponse>" : null;
                        if (m.contains("<InstructionProgressCmd")) {
                            AT_PROGRESS.add(m.replaceAll("(?s).*line=\"(-?\\d+)\" state=\"(\\w+)\" success=\"(\\d)\".*", "$1 $2 $3"));
                        }
                        if (answer != null) {
                            byte[] a = answer.getBytes("UTF-8");
                            c.getOutputStream().write((String.format("%010d", a.length)).getBytes());
                            c.getOutputStream().write(a);
                        }
                    }
                } catch (Exception e) {
                    // the program closed the connection
                }
            });
            t.setDaemon(true);
            t.start();
        }
        File at = tmp.newFile("at.properties");
        Files.writeString(at.toPath(), "at.enabled=true\n");
        ((AbstractConfig) ServiceManagerHolder.get().getConfig()).loadFile(at);
        long[] pre = { 0 };
        try (DialogDriver d = DialogDriver.answer(w -> {
                if (pre[0] == 0 && AT_PROGRESS.contains("1 PRE_EXEC 1")) {
                    pre[0] = System.currentTimeMillis();
                }
                return DialogDriver.is(w, dialog) && pre[0] != 0 && (AT_PROGRESS.size() > 1
                    || System.currentTimeMillis() - pre[0] > 2000) && DialogDriver.click(w, "Cancel");
            })) {
            AsyncConnection.dispatch(s, command);
            d.finish();
        }
        return new ArrayList<>(AT_PROGRESS);
    }

    /** Opens the model and checks it in with its dependencies through the check-in dialog, OK as it offers them. */
    private void checkIn(String model) throws Throwable {
        AsyncConnection.dispatch(s, "open " + model);
        try (DialogDriver d = DialogDriver.answer(w -> DialogDriver.is(w, "CheckInDialog")
                && DialogDriver.find(w, JTable.class, t -> t.getRowCount() > 0) != null && DialogDriver.click(w, "OK"))) {
            AsyncConnection.dispatch(s, "txd_iManCI");
            d.finish();
        }
    }

    /** Opens bolt.prt and checks it in, kept checked out (the check-in dialog's Check Out). */
    private void checkInBoltKeptCheckedOut() throws Throwable {
        Files.writeString(new File(ws, "bolt.prt").toPath(), "param.LENGTH=8\n");
        AsyncConnection.dispatch(s, "open bolt.prt");
        try (DialogDriver d = DialogDriver.answer(press("CheckInDialog", "Check Out"), press("CheckInDialog", "OK"))) {
            AsyncConnection.dispatch(s, "txd_iManCI");
            d.finish();
        }
    }

    /** The store seeded by a check-in of bracket.asm with bolt.prt and plate.prt. */
    private void checkInBracket() throws Throwable {
        Files.writeString(new File(ws, "bracket.asm").toPath(), "dep.1=bolt.prt\ndep.2=plate.prt\n");
        Files.writeString(new File(ws, "bolt.prt").toPath(), "param.LENGTH=8\n");
        Files.writeString(new File(ws, "plate.prt").toPath(), "param.MATERIAL=steel\n");
        checkIn("bracket.asm");
    }

    /** The name of the dataset's model file. */
    private static Object fileName(ModelObject ds) {
        return ((ModelObject) ((List<?>) ds.get("ref_list")).get(((List<?>) ds.get("ref_names")).indexOf("PrtFile")))
            .get("original_file_name");
    }

    /**
     * A step of the open dialog's search results: expands the found item and revision named title and picks the
     * model's row (its dataset), Checkout OK; listed gets the rows' titles.
     */
    private static DialogDriver.Step openFound(String title, List<String> listed) {
        return w -> {
            JTreeTable t = DialogDriver.is(w, "FolderTreeDialog") ? DialogDriver.find(w, JTreeTable.class, x -> true) : null;
            listed.clear();
            for (int r = 0; t != null && r < t.getRowCount(); r++) {
                String row = String.valueOf(t.getValueAt(r, t.getColumnModel().getColumnIndex("Display Title")));
                listed.add(row);
                if (row.equals(title)) {
                    t.setRowSelectionInterval(r, r);
                    return DialogDriver.click(w, "Checkout OK");
                }
                if (row.contains(title) && !t.getTree().isExpanded(r)) {
                    t.getTree().expandRow(r);
                    return false;
                }
            }
            return false;
        };
    }

    /** The value in the given column of the first row of the dialog's table. */
    private static String cell(Window w, String column) {
        JTable t = DialogDriver.find(w, JTable.class, x -> x.getRowCount() > 0);
        return t == null ? null : String.valueOf(t.getValueAt(0, t.getColumnModel().getColumnIndex(column)));
    }

    private static boolean pickFirstRow(Window w) {
        JTable t = DialogDriver.find(w, JTable.class, x -> x.getRowCount() > 0);
        if (t != null) {
            t.setRowSelectionInterval(0, 0);
        }
        return t != null;
    }

    private static boolean typeInto(JTextComponent f, String text) {
        if (f == null || !f.isEnabled()) {
            return false;
        }
        f.setText(text);
        SwingUtilities.invokeLater(() -> {
            for (FocusListener l : f.getFocusListeners()) {
                l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST, false));
            }
        });
        return true;
    }

    @Test(timeout = 120000)
    public void newModelIsRegistered() throws Throwable {
        try (DialogDriver d = DialogDriver.answer(press("JDialog", "Yes"), press("RegisterNewDialog", "Items New"),
                // OK once Items New has named the model after the new item
                w -> DialogDriver.is(w, "RegisterNewDialog") && field(w, "Model Name") != null
                    && !field(w, "Model Name").getText().isEmpty()
                    && DialogDriver.click(w, "OK"))) {
            AsyncConnection.dispatch(s, "new widget.prt");
            d.finish();
        }
        List<ModelObject> items = Store.get().all("Item");
        assertEquals(1, items.size());
        assertEquals("WIDGET", items.get(0).get("object_name"));
        ModelObject rev = (ModelObject) ((List<?>) items.get(0).get("revision_list")).get(0);
        ModelObject ds = (ModelObject) ((List<?>) rev.get("IMAN_specification")).get(0);
        assertEquals("ProPrt", ds.getTypeObject().getName());
        // checked in right after (with no dialog: the model is registered): the model named after the item
        String id = (String) items.get(0).get("item_id");
        try (DialogDriver d = DialogDriver.answer()) {
            AsyncConnection.dispatch(s, "txd_iManCI");
            d.finish();
        }
        assertEquals(id.toLowerCase() + ".prt.1", fileName(Store.get().find(ds.getUid())));
    }

    @Test(timeout = 120000)
    public void getDrawingsListsAndOpensTheCurrentModelsDrawing() throws Throwable {
        // a part and its drawing checked in through the check-in dialog
        Files.writeString(new File(ws, "bracket.prt").toPath(), "param.DESCRIPTION=bracket\n");
        Files.writeString(new File(ws, "bracket.drw").toPath(), "dep.1=bracket.prt\n");
        checkIn("bracket.drw");
        // the part current, the drawing erased, nothing selected: the dialog lists the part's drawing, which the user
        // opens as the open dialog offers it (its file current in the workspace: displayed, not fetched; OK to that)
        AsyncConnection.dispatch(s, "open bracket.prt");
        s.EraseUndisplayedModels();
        List<String> listed = new ArrayList<>();
        try (DialogDriver d = DialogDriver.answer(w -> {
                JTable t = DialogDriver.is(w, "GetDrawingsDialog") ? DialogDriver.find(w, JTable.class, x -> x.getRowCount() > 0) : null;
                for (int r = 0; t != null && r < t.getRowCount(); r++) {
                    listed.add(t.getValueAt(r, t.getColumnModel().getColumnIndex("CAD Type Icon")) + " "
                        + t.getValueAt(r, t.getColumnModel().getColumnIndex("Item Name")));
                }
                return t != null && DialogDriver.click(w, "Checkout OK");
            }, press("CheckOutDialog", "OK"), DialogDriver.accept("Checkout no operand."))) {
            AsyncConnection.dispatch(s, "txd_GetDrawingsBtn");
            d.finish();
        }
        assertEquals(List.of("com.solneno.cadpdm.gui.IconHelper.DRW BRACKET"), listed);
        assertEquals("BRACKET.DRW", s.GetCurrentModel().GetFileName());
    }

    @Test(timeout = 120000)
    public void insertComponentAssemblesASubassemblyCurrentInTheWorkspace() throws Throwable {
        // an assembly, its sub-assembly and parts checked in through the check-in dialog; the assembly open, the
        // components' files current
        Files.writeString(new File(ws, "bracket.asm").toPath(), "dep.1=bolt.asm\ndep.2=plate.prt\n");
        Files.writeString(new File(ws, "bolt.asm").toPath(), "dep.1=screw.prt\n");
        Files.writeString(new File(ws, "screw.prt").toPath(), "param.LENGTH=8\n");
        Files.writeString(new File(ws, "plate.prt").toPath(), "param.MATERIAL=steel\n");
        checkIn("bracket.asm");
        // insert component: the user searches all items, opens the bolt's item and revision and picks its dataset, OK;
        // the open dialog offers it to be displayed, not fetched (OK to that); then OK to the prompt of the assembly's
        // check-out that the program asks for (its reminder)
        try (DialogDriver d = DialogDriver.answer(w -> {
                JTextField f = DialogDriver.is(w, "FolderTreeDialog")
                    ? DialogDriver.find(w, JTextField.class, JTextField::isEditable) : null;
                if (f != null) {
                    // as a user, who clicks into the field before typing: its grey hint is cleared on focus, so a
                    // focus that came only after the text would clear the text instead
                    for (FocusListener l : f.getFocusListeners()) {
                        l.focusGained(new FocusEvent(f, FocusEvent.FOCUS_GAINED));
                    }
                    f.setText("*");
                    SwingUtilities.invokeLater(f::postActionEvent);
                }
                return f != null;
            }, openFound("BOLT", new ArrayList<>()), press("CheckOutDialog", "OK"), DialogDriver.accept("Checkout no operand."),
                press("SOACheckOutDialog", "OK"))) {
            AsyncConnection.dispatch(s, "txd_iManInsertBtn");
            d.finish();
        }
        // the bolt assembled into the assembly once more
        Dependencies deps = s.GetCurrentModel().ListDependencies();
        assertEquals("BRACKET.ASM", s.GetCurrentModel().GetFileName());
        assertEquals(3, deps.getarraysize());
        assertEquals("BOLT.ASM", deps.get(2).GetDepModel().GetFileName());
    }

    @Test(timeout = 120000)
    public void checkInAllShowsTheRowsAgainInTableViewAfterTheTreeView() throws Throwable {
        checkInBracket();
        // the user switches tree -> table -> tree -> table, then cancels: the table view lists the three models each time
        List<Integer> rows = new ArrayList<>();
        try (DialogDriver d = DialogDriver.answer(switchView("BUTTON_TREE_VIEW", rows), switchView("BUTTON_TABLE_VIEW", rows),
                switchView("BUTTON_TREE_VIEW", rows), switchView("BUTTON_TABLE_VIEW", rows), switchView("Cancel", rows))) {
            AsyncConnection.dispatch(s, "txd_iManCIAll");
            d.finish();
        }
        assertEquals(List.of(3, 1, 3, 1, 3), rows);
    }

    /** A step that notes the rows of the check-in dialog's table, then presses its view button (key) or Cancel. */
    private static DialogDriver.Step switchView(String key, List<Integer> rows) {
        return w -> {
            JTreeTable t = DialogDriver.is(w, "CheckInDialog") ? DialogDriver.find(w, JTreeTable.class, x -> x.getRowCount() > 0) : null;
            Object b = t == null ? null : ((CheckInDialog) w).getDialogComponent(key);
            if (t == null || !(b instanceof AbstractButton ? ((AbstractButton) b).isEnabled() : DialogDriver.click(w, key))) {
                return false;
            }
            if (b instanceof AbstractButton) {
                SwingUtilities.invokeLater(((AbstractButton) b)::doClick);
            }
            return rows.add(t.getRowCount());
        };
    }

    @Test(timeout = 120000)
    public void advancedSearchFindsTheSeededItems() throws Throwable {
        // the store seeded by a check-in of an assembly with its parts; another model current
        checkInBracket();
        AsyncConnection.dispatch(s, "open plate.prt");
        // open: the advanced search, query Item... with Item ID 0000*, OK; the user opens the found BRACKET's item and
        // revision, picks its dataset and opens it (its file current in the workspace: displayed, not fetched; OK to that)
        List<String> listed = new ArrayList<>();
        try (DialogDriver d = DialogDriver.answer(press("FolderTreeDialog", "Checkout Search Advanced"), w -> {
                AbstractDialog sd = DialogDriver.is(w, "SOASearchDialog") ? (AbstractDialog) w : null;
                if (sd != null) {
                    ((JComboBox<?>) sd.getDialogComponent("COMBO_BOX_QUERY_MENU")).setSelectedItem("Item...");
                }
                return sd != null && typeInto((JTextComponent) sd.getDialogComponent("Item ID"), "0000*")
                    && DialogDriver.click(w, "OK");
            }, openFound("BRACKET", listed), press("CheckOutDialog", "OK"), DialogDriver.accept("Checkout no operand."))) {
            AsyncConnection.dispatch(s, "txd_iManCO");
            d.finish();
        }
        for (String name : List.of("PLATE", "BOLT", "BRACKET")) {
            assertTrue(listed.toString(), listed.stream().anyMatch(x -> x.matches("0000\\d+-" + name)));
        }
        assertEquals("BRACKET.ASM", s.GetCurrentModel().GetFileName());
    }

    @Test(timeout = 120000)
    public void cacheManagersRowMenuOpensAModel() throws Throwable {
        checkInBracket();
        // the user right-clicks BOLT's row and takes Open, then returns to the CAD session
        try (DialogDriver d = DialogDriver.answer(w -> {
                JTreeTable t = DialogDriver.is(w, "TCMDialog") ? DialogDriver.find(w, JTreeTable.class, x -> true) : null;
                for (int r = 0; t != null && r < t.getRowCount(); r++) {
                    if ("BOLT".equals(t.getValueAt(r, t.getColumnModel().getColumnIndex("CAD Name")))) {
                        Rectangle c = t.getCellRect(r, 0, true);
                        SwingUtilities.invokeLater(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0,
                            c.x + 1, c.y + 1, 1, true, MouseEvent.BUTTON3)));
                        return true;
                    }
                }
                return false;
            }, w -> DialogDriver.click(w, "Open"), press("TCMDialog", "Return To Creo"))) {
            AsyncConnection.dispatch(s, "txd_cacheManager");
            d.finish();
        }
        assertEquals("BOLT.PRT", s.GetCurrentModel().GetFileName());
    }

    @Test(timeout = 120000)
    public void webClientOpenRequestOpensTheRevision() throws Throwable {
        // a part in the PLM server, not yet in the workspace
        File model = new File(tmp.newFolder("upload"), "bracket.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=bracket\n");
        PlmSeed.createPart("000001", "bracket", "PrtFile", model);
        String rev = Store.get().all("ItemRevision").get(0).getUid();
        // the web client link on a free port
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File aw = tmp.newFile("aw.properties");
        Files.writeString(aw.toPath(), "activeworkspace.enabled=true\nactiveworkspace.hosting.port=" + port
            + "\nactiveworkspace.hosting.maxport=" + (port + 10) + "\n");
        ((AbstractConfig) ServiceManagerHolder.get().getConfig()).loadFile(aw);
        // the shared files with the CAD process (APPDATA/iPEM)
        File shared = new File(System.getenv("APPDATA"), "iPEM");
        boolean sharedExisted = shared.exists();
        AWRunner.start(true);
        try {
            // the host page's socket: init, then the web client's open of the revision
            Method launch = AWInstanceManager.class.getDeclaredMethod("getLaunchUrl");
            launch.setAccessible(true);
            String launchUrl = (String) launch.invoke(AWRunner.getAWInstanceManager());
            String token = launchUrl.substring(launchUrl.indexOf("token=") + 6);
            BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
            javax.websocket.Session socket = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
                public void onOpen(javax.websocket.Session session, EndpointConfig config) {
                    session.addMessageHandler(new MessageHandler.Whole<String>() {
                        public void onMessage(String message) {
                            answers.add(message);
                        }
                    });
                }
            }, ClientEndpointConfig.Builder.create().build(), URI.create(launchUrl.replaceFirst("^http://([^/]*)/.*", "ws://$1/ws/main")));
            socket.getBasicRemote().sendText("{\"token\":\"" + token + "\",\"op\":\"init\",\"data\":{}}");
            String answer = answers.poll(30, TimeUnit.SECONDS);
            assertTrue(answer, answer.contains("\"initComplete\""));
            assertEquals("Received Message", answers.poll(30, TimeUnit.SECONDS));
            socket.getBasicRemote().sendText("{\"token\":\"" + token + "\",\"op\":\"open\",\"data\":{\"OpenTargets\":[{\"ObjType\":"
                + "\"ItemRevision\",\"ObjId\":\"" + rev + "\"}]}}");
            assertEquals("Received Message", answers.poll(30, TimeUnit.SECONDS));
            socket.close();

            // the pick queued for the CAD session, run there as the CAD-side client runs it: the send-to-CAD dialog
            String pick = PEServiceManagerHolder.get().getPEAsyncClientManager().getAction();
            assertEquals("~ Command `txd_iManCO`;", pick);
            try (DialogDriver d = DialogDriver.answer(press("SendToCADOpenDialog", "Checkout OK"), w -> DialogDriver.is(w,
                    "CheckOutDialog") && DialogDriver.find(w, JTable.class, t -> t.getRowCount() > 0) != null
                    && DialogDriver.click(w, "OK"))) {
                s.RunMacro(pick);
                d.finish();
            }
            // the requested revision's model fetched into the workspace and opened
            assertTrue(new File(ws, "bracket.prt").isFile());
            assertEquals("BRACKET.PRT", s.GetCurrentModel().GetFileName());
        } finally {
            AWRunner.stop();
            if (!sharedExisted) {
                for (File f : shared.listFiles() == null ? new File[0] : shared.listFiles()) {
                    f.delete();
                }
                shared.delete();
            }
        }
    }

    @Test(timeout = 120000)
    public void renameDialogShownOnTheEventThreadShowsTheNextRenamesNewName() throws Throwable {
        // the new model name each rename dialog shows, then its Cancel
        List<String> shown = new ArrayList<>();
        DialogDriver.Step cancel = w -> {
            JTextComponent t = DialogDriver.find(w, JTextComponent.class, x -> x.getText().startsWith("bracket"));
            return DialogDriver.is(w, "SOARenameDialog") && t != null && shown.add(t.getText())
                && DialogDriver.click(w, "Cancel");
        };
        try (DialogDriver d = DialogDriver.answer(cancel, cancel)) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    SOARenameDialog.display(new HashMap<>(), new RenameInfo("R-1", null, null, "part1", "bracket2",
                        TypeMapHelper.findPDMTypeIgnoreCase("prt"), false, false, false, false, false));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            SOARenameDialog.display(new HashMap<>(), new RenameInfo("R-2", null, null, "part2", "bracket3",
                TypeMapHelper.findPDMTypeIgnoreCase("prt"), false, false, false, false, false));
            d.finish();
        }
        assertEquals(2, shown.size());
        assertTrue(shown.toString(), shown.get(1).startsWith("bracket3"));
    }
}
