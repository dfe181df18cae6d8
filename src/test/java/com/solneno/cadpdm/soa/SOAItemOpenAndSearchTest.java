package com.solneno.cadpdm.soa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMNavigator;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.teamcenter.services.strong.core._2006_03.DataManagement;

/**
 * Jobs that find models on the PLM server, begun behind the licence check: open by an instruction line naming the
 * item by its id and revision (+ipem_open), and the insert-component search, whose items lead to their CAD datasets.
 */
public class SOAItemOpenAndSearchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceManager sm;
    private SOAOperationHandler handler;

    @Before
    public void setUp() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(SOAItemOpenAndSearchTest.class, false));
        PlmLogin.login();
        sm = ServiceManagerHolder.get();
        handler = (SOAOperationHandler) sm.getPDMOperationHandler();
        File model = tmp.newFile("bolt.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=Bolt\n");
        PlmSeed.createPart("SRCH-1", "bolt", "PrtFile", model);
    }

    @After
    public void tearDown() {
        SOARelationCache.clear();
        SOASimpleSearchCollector.setAssembleComp(false);
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
    }

    private static void run(InterruptibleOperation op) throws Exception {
        while (op.hasMore()) {
            op.execute();
        }
    }

    private static List<String> names(OperationCollection c) {
        List<String> l = new ArrayList<>();
        for (Iterator<?> it = c.getIteratorAny(); it.hasNext();) {
            l.add(String.valueOf(it.next()));
        }
        return l;
    }

    @Test
    public void instructionLineNamingItemIdAndRevisionOpensTheModel() throws Exception {
        sm.setOperationType(OperationType.CHECKOUT);
        File f = tmp.newFile("open.txt");
        Files.writeString(f.toPath(), "item_id=SRCH-1 item_revision_id=A model_name=bolt model_type=PRT\n");
        OperationCollection c = sm.newCheckOutCollection();

        run(handler.addInstructionFileContents(f, c, null));

        assertEquals(List.of("BOLT.PRT"), names(c));
    }

    @Test
    public void iProDependenciesOfModelsOpenedTogetherFollowEveryModel() throws Exception {
        File nut = tmp.newFile("nut.prt");
        File washer = tmp.newFile("washer.prt");
        DataManagement.Relationship ref = new DataManagement.Relationship();
        ref.primaryObject = PlmSeed.createPart("SRCH-2", "nut", "PrtFile", nut);
        ref.secondaryObject = PlmSeed.createPart("SRCH-3", "washer", "PrtFile", washer);
        ref.relationType = IProHelper.RELATION_TYPE;
        SOAServiceManagerHolder.get().getDataManagementService().createRelations(new DataManagement.Relationship[] { ref });
        sm.setOperationType(OperationType.CHECKOUT);
        File f = tmp.newFile("open.txt");
        Files.writeString(f.toPath(), "item_id=SRCH-1 item_revision_id=A model_name=bolt model_type=PRT\n"
            + "item_id=SRCH-2 item_revision_id=A model_name=nut model_type=PRT\n");
        OperationCollection c = sm.newCheckOutCollection();
        run(handler.addInstructionFileContents(f, c, null));
        List<OperationElement> opened = new ArrayList<>();
        for (Iterator<?> it = c.getIterator(); it.hasNext();) {
            opened.add((OperationElement) it.next());
        }

        // the bolt, opened first, references no other model
        assertTrue(IProHelper.addDependencies(new SOAElementCollector(c), opened,
            new RevisionRuleHelper(SOAServiceManagerHolder.get().getSOARevisionRuleManager().getDefaultRevisionRuleName())));
        assertTrue(names(c).toString(), names(c).contains("WASHER.PRT"));
    }

    @Test
    public void insertComponentSearchLeadsToTheCADDatasetsOfTheItemsFound() throws Exception {
        // As FolderTreeDialog runs an insert-component search: a search folder below the query root, then the
        // folders found are expanded as the user opens them.
        sm.setOperationType(OperationType.ASSEMBLE_COMP);
        SOASimpleSearchCollector.setAssembleComp(true);
        SOAFolderCollection c = SOAServiceManagerHolder.get().newSOAFolderCollection();
        OperationElement query = c.newOperationElement(new IManFolderIdentifier("Search Results", "0", IManFolderIdentifier.QUERY_TYPE));
        c.addRoot(query);
        IManFolderIdentifier id = new IManFolderIdentifier("Search Results", "1", IManFolderIdentifier.QUERY_TYPE);
        OperationElement search = c.newOperationElement(id);
        query.addRelation(sm.newCADRelation(id), true);
        c.add(search);

        run(handler.search("SRCH*", "", "", null, "", c, search));
        assertEquals(1, search.getRelations().length);
        assertFalse(names(c).contains("BOLT.PRT"));
        for (int level = 0; level < 2; level++) {
            List<SOAFolderElement> folders = new ArrayList<>();
            for (Iterator<?> it = c.getIteratorAny(); it.hasNext();) {
                Object e = it.next();
                if (e instanceof SOAFolderElement && ((SOAFolderElement) e).getFolderObject() != null
                    && !((SOAFolderElement) e).hasAllRelations()) {
                    folders.add((SOAFolderElement) e);
                }
            }
            for (SOAFolderElement folder : folders) {
                run(handler.addFolderContents(c, folder));
            }
        }

        assertTrue(names(c).toString(), names(c).contains("BOLT.PRT"));
    }

    @Test(timeout = 10000)
    public void selectingAFolderNamedLikeItsAncestorEndsTheWalkUp() {
        // the user browses Newstuff, its subfolder Projects, and in it a subfolder named Newstuff again
        PDMNavigator.addToPath("Newstuff");
        PDMNavigator.addToPath("Projects");
        PDMNavigator.addToPath("Newstuff");
        PDMNavigator.setPathOnSelection("Projects");
        assertEquals("Newstuff", PDMNavigator.getcurrentFolder());
    }
}
