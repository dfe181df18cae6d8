package com.solneno.cadpdm.soa;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Map;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.ipemsoa.ServiceManagerImpl;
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
import com.teamcenter.soa.client.model.strong.Dataset;

/**
 * Test data on the PLM stand-in: the seeded user's session, and a part made through the program's SOA code as a
 * check-in makes it.
 */
public final class PlmSeed {

    private PlmSeed() {
    }

    /** Logs the seeded user in on the connection. */
    public static SessionService login(Connection connection) throws Exception {
        SessionService ss = SessionService.getService(connection);
        Session.Credentials credentials = new Session.Credentials();
        credentials.user = "designer";
        credentials.password = "designer";
        ss.login(credentials);
        return ss;
    }

    /**
     * An item with revision A and a ProPrt dataset holding the model file under the named reference, made with the
     * program's services that the holders hold; the file is uploaded and committed.
     */
    public static Dataset createPart(String id, String name, String namedRef, File model) throws Exception {
        DatasetFileInfo fileInfo = new DatasetFileInfo();
        fileInfo.clientId = "file1";
        fileInfo.fileName = model.getName();
        fileInfo.namedReferencedName = namedRef;
        DatasetInfo ds = new DatasetInfo();
        ds.type = "ProPrt";
        ds.name = name;
        ds.datasetFileInfos = new DatasetFileInfo[] { fileInfo };
        PartInfo part = new PartInfo();
        part.itemInput = new ItemInfo();
        part.itemInput.createOrUpdateInput.boName = "Item";
        part.itemInput.createOrUpdateInput.stringProps.put("item_id", id);
        part.itemInput.createOrUpdateInput.stringProps.put("object_name", name);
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
        return resp.output[0].datasetOutput[0].dataset;
    }

    /** createPart (named reference PrtFile) in a session of the seeded user of its own (PlmLogin), closed again. */
    public static Dataset createPartAsDesigner(String id, String name, File model) throws Exception {
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(PlmSeed.class, false));
        SOAConnectionImpl conn = PlmLogin.login();
        Dataset ds = createPart(id, name, "PrtFile", model);
        conn.disconnect();
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
        return ds;
    }
}
