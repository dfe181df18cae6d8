package com.solneno.ipemsoarename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.async.PEAsyncHelper;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAExceptionHelper;
import com.solneno.cadpdm.soa.SOAFileUploader;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.solneno.util.LogHolder;
import com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref;
import com.teamcenter.services.strong.cad._2008_06.DataManagement.CreateOrUpdatePartsResponse;
import com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetFileInfo;
import com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo;
import com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.CreateOrUpdateInput;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.ItemInfo;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.services.strong.core._2011_06.Session;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.internal.store.Store;

/**
 * The rename tool's batch run (main's steps without its System.exit): the dataset of an item put on the PLM
 * stand-in through the program's SOA code gets the new name, and so does its file.
 */
public class RenameTest {

    interface TestConfig extends Config, SOAConfig {
    }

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
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File model = tmp.newFile("bracket.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=Bracket\n");
        String dsUid = createPart("REN-1", model);

        File prefs = tmp.newFile("ipem.properties");
        Files.writeString(prefs.toPath(), "pe.command=cad\nPro2_CacheFolder=" + tmp.newFolder("cache") + "\n");
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(Rename.class, false));
        new BatchRename().run("-u=designer", "-p=designer", "-no_gui", "-item=REN-1", "-type=prt", "-old_name=bracket",
            "-new_name=bracket2", "-work_dir=" + tmp.newFolder("work"), "-preferences=" + prefs);

        Dataset ds = (Dataset) Store.get().find(dsUid);
        assertEquals("BRACKET2", ds.get("object_name"));
        List<?> names = (List<?>) ds.get("ref_names");
        ModelObject file = (ModelObject) ((List<?>) ds.get("ref_list")).get(names.indexOf("PrtFile"));
        assertEquals("bracket2.prt.1", file.get("original_file_name"));
    }

    /** main's steps for a batch rename, without its exit. */
    static class BatchRename extends Rename {
        void run(String... args) throws Exception {
            ServiceManager sm = ServiceManagerHolder.get();
            parseArgumentsBeforeLog(args, this);
            sm.setOperationType(OperationType.UTILRENAME);
            sm.setUtilityCacheWorksapceManager();
            parseArgumentsAfterLog(this);
            sm.setGraphical(false);
            System.loadLibrary("pfcasyncmt");
            connect();
            postLoginValidateType();
            SOAConfig cfg = (SOAConfig) sm.getConfig();
            setAutoRenameItemID(cfg.getIManAutoRenameItemID());
            setAutoRenameItemName(cfg.getIManAutoRenameItemName());
            setAutoRenameOther(cfg.getIManAutoRenameOther());
            setExactLength(cfg.getIManAutoRenameOtherExactLength());
            parseArgumentAfterLogin();
            SOABracketHelper.openBracket();
            processRecordFile(this);
            renameAndUpdate();
            SOABracketHelper.closeBracket();
        }
    }

    /** An item with revision A and a ProPrt dataset holding the model file, as a check-in makes it; its dataset's uid. */
    private String createPart(String id, File model) throws Exception {
        Connection connection = new Connection("http://plm", null, "REST", "HTTP");
        SessionService ss = SessionService.getService(connection);
        Session.Credentials credentials = new Session.Credentials();
        credentials.user = "designer";
        credentials.password = "designer";
        ss.login(credentials);
        ServiceManagerHolder.set(Fakes.of(ServiceManager.class, "getPDMConnection",
            Fakes.of(SOAConnection.class, "getConnection", connection, "getUser", ss.getTCSessionInfo().user),
            "getConfig", Fakes.of(TestConfig.class, "getIManPropertyPolicy", "empty",
                "getCommitDatasetFilesPropertyPolicy", "empty"), "getOperationType", OperationType.SYNC));
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());

        DatasetFileInfo fileInfo = new DatasetFileInfo();
        fileInfo.clientId = "file1";
        fileInfo.fileName = model.getName();
        fileInfo.namedReferencedName = "PrtFile";
        DatasetInfo ds = new DatasetInfo();
        ds.type = "ProPrt";
        ds.name = "bracket";
        ds.datasetFileInfos = new DatasetFileInfo[] { fileInfo };
        PartInfo part = new PartInfo();
        part.itemInput = new ItemInfo();
        part.itemInput.createOrUpdateInput.boName = "Item";
        part.itemInput.createOrUpdateInput.stringProps.put("item_id", id);
        part.itemInput.createOrUpdateInput.stringProps.put("object_name", "bracket");
        CreateOrUpdateInput rev = new CreateOrUpdateInput();
        rev.boName = "ItemRevision";
        rev.stringProps.put("item_revision_id", "A");
        part.itemInput.createOrUpdateInput.compoundCreateOrUpdateInput.put("revision", new CreateOrUpdateInput[] { rev });
        part.datasetInput = new DatasetInfo[] { ds };
        CreateOrUpdatePartsResponse resp = SOAServiceManagerHolder.get().getCadDataManagementService()
            .createOrUpdateParts(new PartInfo[] { part }, new CreateOrUpdatePartsPref());
        SOAExceptionHelper.handleServiceError(resp.serviceData);
        SOAFileUploader uploader = new SOAFileUploader();
        uploader.addInfo(resp.output[0].datasetOutput[0].commitInfo);
        uploader.setFileSpecificationMap(Map.of("file1", model.getPath()));
        uploader.doSyncUpload();
        assertFalse(String.valueOf(uploader.getException()), uploader.hadFailure());
        ss.logout();
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
        return resp.output[0].datasetOutput[0].dataset.getUid();
    }
}
