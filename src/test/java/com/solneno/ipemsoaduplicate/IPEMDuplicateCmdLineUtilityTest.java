package com.solneno.ipemsoaduplicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.duplicate.DuplicateModelInstruction;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.PlmSeed;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.ReportedException;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.internal.store.Store;

/**
 * The duplicate tool's run (main's steps without its exit, begun behind the licence check through PlmLogin): the
 * instruction file attached to a dataset under the duplicate named reference is read, the duplicated model is
 * exported, opened under its old name, renamed to its new name in the CAD session and loaded again, and the
 * instruction file is taken off the dataset.
 */
public class IPEMDuplicateCmdLineUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        PEAsyncHelper.close();
        LogHolder.set(null);
        LogHolder.setLogging(false);
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        PEServiceManagerHolder.set(null);
    }

    @Test
    public void resolvesDuplicatedModelOfInstructionFile() throws Exception {
        IPEMDuplicateCmdLineUtility duplicate = duplicateFromRecord(true);

        DuplicateModelInstruction instruction = (DuplicateModelInstruction) duplicate.getDuplicateModelInstructions().get(0);
        assertEquals("bracket", instruction.getOldModelName());
        assertTrue(instruction.isDuplicatedModelResolvedInTC());
        assertFalse(((List<?>) Store.get().find(requestUid).get("ref_names")).contains("Text"));
    }

    @Test(expected = ReportedException.class)
    public void refusesAnInstructionRecordWithoutItemUid() throws Exception {
        duplicateFromRecord(false);
    }

    @Test(expected = ReportedException.class)
    public void failsWhenLoginIsRefused() throws Exception {
        IPEMDuplicateCmdLineUtility duplicate = newTool();

        duplicate.parseArguments(new String[] { "-u=designer", "-p=wrong", "-export_dir=" + tmp.newFolder("exp"),
            "-model_uid=AAAAAAAAAAAAAA", "-log=" + new File(tmp.getRoot(), "duplicate.log") });
        duplicate.duplicate();
    }

    private String requestUid;

    /**
     * Runs the tool on an instruction file (attached to the dataset requestUid) whose record names the duplicated
     * item DUP-2, the server's copy with its file under the new name; with or without the item's UID.
     */
    private IPEMDuplicateCmdLineUtility duplicateFromRecord(boolean withItemUid) throws Exception {
        File model = new File(tmp.newFolder("dup"), "bracket_dup.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=Bracket\n");
        IPEMDuplicateCmdLineUtility duplicate = newTool();
        PlmLogin.login();

        Dataset ds = PlmSeed.createPart("DUP-2", "bracket_dup", "PrtFile", model);
        ItemRevision rev = SOADatasetHelper.getItemRevisions(ds)[0];
        File instructions = tmp.newFile("duplicate.txt");
        Files.writeString(instructions.toPath(), "model_uid=" + ds.getUid()
            + (withItemUid ? " item_uid=" + SOAItemHelper.getExistingItem(rev).getUid() : "") + " item_revision_uid=" + rev.getUid()
            + " model_name=bracket_dup old_model_name=bracket model_type=ProPrt item_id=DUP-2 item_revision_id=A"
            + " old_item_id=DUP-1 old_item_revision_id=A\n");
        requestUid = PlmSeed.createPart("DUP-R", "request", "Text", instructions).getUid();

        duplicate.parseArguments(new String[] { "-u=designer", "-p=designer", "-export_dir=" + tmp.newFolder("exp"),
            "-model_uid=" + requestUid, "-log=" + new File(tmp.getRoot(), "duplicate.log") });
        duplicate.duplicate();
        return duplicate;
    }

    /** The tool on a new PLM store, with the holders set up as its main sets them up. */
    private IPEMDuplicateCmdLineUtility newTool() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManager sm = new ServiceManagerImpl(IPEMDuplicateCmdLineUtility.class, false);
        ServiceManagerHolder.set(sm);
        IPEMDuplicateCmdLineUtility duplicate = new IPEMDuplicateCmdLineUtility();
        sm.setUtilityCacheWorksapceManager();
        return duplicate;
    }
}
