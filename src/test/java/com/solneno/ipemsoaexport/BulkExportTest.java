package com.solneno.ipemsoaexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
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

/**
 * The export tool's run (main without its System.exit): an item put on the PLM stand-in through the
 * program's SOA code is exported with its dataset file to the export folder.
 */
public class BulkExportTest {

    interface TestConfig extends Config, SOAConfig {
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        LogHolder.set(null);
        LogHolder.setLogging(false);
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
        PEServiceManagerHolder.set(null);
    }

    @Test
    public void exportsItemDatasetFile() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        File model = tmp.newFile("bolt.prt");
        Files.writeString(model.toPath(), "param.DESCRIPTION=Bolt\n");
        createPart("EXP-1", model);

        File prefs = tmp.newFile("ipem.properties");
        Files.writeString(prefs.toPath(), "Pro2_CacheFolder=" + tmp.newFolder("cache") + "\n");
        File out = tmp.newFolder("out");
        PEServiceManagerHolder.set(PEAsyncHelper.newPEServiceManager());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(BulkExport.class, false));
        com.solneno.cadpdm.soa.export.BulkExport be = new com.solneno.cadpdm.soa.export.BulkExport();
        assertEquals(0, be.setUp("ipemexport", new String[] { "-u=designer", "-p=designer", "-item_id=EXP-1",
            "-export_dir=" + out, "-log=" + new File(tmp.getRoot(), "ipemexport.txt"), "-preferences=" + prefs }));
        assertEquals(0, be.execute());

        assertEquals("param.DESCRIPTION=Bolt\n", Files.readString(new File(out, "bolt.prt").toPath()));
    }

    /** An item with revision A and a ProPrt dataset holding the model file, as a check-in makes it. */
    private void createPart(String id, File model) throws Exception {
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
        ds.name = "bolt";
        ds.datasetFileInfos = new DatasetFileInfo[] { fileInfo };
        PartInfo part = new PartInfo();
        part.itemInput = new ItemInfo();
        part.itemInput.createOrUpdateInput.boName = "Item";
        part.itemInput.createOrUpdateInput.stringProps.put("item_id", id);
        part.itemInput.createOrUpdateInput.stringProps.put("object_name", "bolt");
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
    }
}
