package com.solneno.ipemsoarename;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.PlmSeed;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.LogHolder;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.internal.store.Store;

/**
 * The rename tool's batch run (main's steps without its System.exit): the dataset of an item put on the PLM
 * stand-in through the program's SOA code gets the new name, and so does its file.
 */
public class RenameTest {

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
    public void renamesDatasetAndFile() throws Exception {
        // Each run gets its own PLM store folder.
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File model = tmp.newFile("bracket.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=Bracket\n");
        String dsUid = PlmSeed.createPartAsDesigner("REN-1", "bracket", model).getUid();

        File prefs = tmp.newFile("ipem.properties");
        // The cache folder is kept inside the temp folder.
        Files.writeString(prefs.toPath(), "pe.command=cad\nPro2_CacheFolder=" + tmp.newFolder("cache") + "\n");
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(Rename.class, false));
        new BatchRename().run("-u=designer", "-p=designer", "-no_gui", "-item=REN-1", "-type=prt", "-old_name=bracket",
            "-new_name=bracket2", "-work_dir=" + tmp.newFolder("work"), "-preferences=" + prefs);

        Dataset ds = (Dataset) Store.get().find(dsUid);
        // The new name is given as bracket2 but stored upper case.
        assertEquals("BRACKET2", ds.get("object_name"));
        List<?> names = (List<?>) ds.get("ref_names");
        // ref_list runs parallel to ref_names, so the PrtFile index picks the model file.
        ModelObject file = (ModelObject) ((List<?>) ds.get("ref_list")).get(names.indexOf("PrtFile"));
        // The renamed file keeps the version suffix ".1".
        assertEquals("bracket2.prt.1", file.get("original_file_name"));
    }

    /** main's steps for a batch rename, without its exit, begun behind the licence check (PlmLogin). */
    static class BatchRename extends Rename {
        /**
         * main's order: arguments before and after the log, login, connect, the type check, the
         * auto-rename settings, then the rename inside a bracket.
         */
        void run(String... args) throws Exception {
            ServiceManager sm = ServiceManagerHolder.get();
            parseArgumentsBeforeLog(args, this);
            sm.setOperationType(OperationType.UTILRENAME);
            sm.setUtilityCacheWorksapceManager();
            parseArgumentsAfterLog(this);
            sm.setGraphical(false);
            // The native CAD library is loaded before connect.
            System.loadLibrary("pfcasyncmt");
            PlmLogin.login();
            connect();
            postLoginValidateType();
            SOAConfig cfg = (SOAConfig) sm.getConfig();
            // The auto-rename settings are read from the server config after login, before the
            // post-login arguments are parsed.
            setAutoRenameItemID(cfg.getIManAutoRenameItemID());
            setAutoRenameItemName(cfg.getIManAutoRenameItemName());
            setAutoRenameOther(cfg.getIManAutoRenameOther());
            setExactLength(cfg.getIManAutoRenameOtherExactLength());
            parseArgumentAfterLogin();
            // The records are processed and renamed between opening and closing the bracket.
            SOABracketHelper.openBracket();
            processRecordFile(this);
            renameAndUpdate();
            SOABracketHelper.closeBracket();
        }
    }
}
