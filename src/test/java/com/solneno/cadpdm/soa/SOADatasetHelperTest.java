package com.solneno.cadpdm.soa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.IntegrationCharacteristics;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMap;
import com.solneno.ipemsoa.PreferenceManagerImpl;
import com.teamcenter.services.strong.cad._2010_09.DataManagement.DatasetInfo;
import com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.NamedReferenceObjectInfo;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.strong.Dataset;

import java.util.Collections;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SOADatasetHelperTest {

    @Before
    public void setUp() {
        TypeMap typeMap = Fakes.of(TypeMap.class, "toPDMStringArray", new String[] { "ProPrt" });
        ServiceManagerHolder.set(Fakes.of(ServiceManager.class, "getTypeMap", typeMap,
            "getConfig", Fakes.of(SOAItemHelperTest.TestConfig.class, "getIManPropertyPolicy", "empty"), "getOperationType", OperationType.SYNC,
            "getOperationSubType", OperationSubType.UNKNOWN, "getIntegrationCharacteristics", Fakes.of(IntegrationCharacteristics.class)));
        SOATypeMap soaTypeMap = Fakes.of(SOATypeMap.class,
            "getItemRevisionToDatasetRelationTypes", new String[] { "IMAN_specification" },
            "getGRMRelationTypes", new String[] { "IMAN_reference" });
        Connection connection = new Connection("http://plm", null, "REST", "HTTP");
        SOAServiceManagerHolder.set(Fakes.of(SOAServiceManager.class, "getConnection", connection,
            "getDataManagementService", DataManagementService.getService(connection), "getSOATypeMap", soaTypeMap,
            "getSOAPropertyPolicyManager", new SOAPropertyPolicyManager(), "getSOARefreshManager", new SOARefreshManager(),
            "getSOAPreferenceManager", new PreferenceManagerImpl()));
    }

    @After
    public void tearDown() {
        SOARelationCache.clear();
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
    }

    /** The element of the model: item, revision, dataset name and type, named reference of its file. */
    private static OperationElement model(String itemID, String revID, String name) {
        OperationElement elem = SOAItemHelperTest.element(itemID, revID);
        SOAInfo info = (SOAInfo) elem.getPDMInfo();
        info.setDatasetName(name);
        info.setDatasetType("ProPrt");
        info.setNamedRef("PRT");
        return elem;
    }

    @Test
    public void datasetCreatedUnderRevisionIsFoundAgainWithItsFile() throws Exception {
        String id = "DH-" + System.nanoTime();
        PartInfo part = new PartInfo();
        DatasetInfo ds = new DatasetInfo();
        ds.type = "ProPrt";
        ds.name = "bracket";
        NamedReferenceObjectInfo file = new NamedReferenceObjectInfo();
        file.namedReferenceName = "PRT";
        file.createOrUpdateInput.boName = "ImanFile";
        file.createOrUpdateInput.stringProps.put("original_file_name", "bracket.prt");
        ds.namedReferenceObjectInfos = new NamedReferenceObjectInfo[] { file };
        part.datasetInput = new DatasetInfo[] { ds };
        SOAItemHelperTest.createItem(id, part, "A");

        OperationElement elem = model(id, "A", "bracket");
        Dataset found = SOADatasetHelper.getExistingDataset(elem);

        assertEquals("bracket", SOADatasetHelper.getName(found));
        assertEquals("ProPrt", SOADatasetHelper.getDatasetTypeString(found));
        assertEquals("bracket.prt", SOADatasetHelper.getFileName(elem));
        assertNull(SOADatasetHelper.getExistingDataset(model(id, "A", "other")));
    }

    @Test
    public void renameIsRefusedWhenTheDatasetLookupFails() throws Exception {
        String id = "DH-" + System.nanoTime();
        SOAItemHelperTest.createItem(id, new PartInfo(), "A");
        OperationElement elem = model(id, "A", "bracket");
        TypeMap typeMap = ServiceManagerHolder.get().getTypeMap();
        ServiceManagerHolder.set(null);
        // the default property policy, set again after each relation lookup, has no file in the policies folder
        Fakes.installServiceManager("getResourceBundle", ResourceBundle.getBundle("com.solneno.ipemsoa.Resources"),
            "getOperationType", OperationType.UTILRENAME, "getTypeMap", typeMap,
            "getConfig", Fakes.of(SOAItemHelperTest.TestConfig.class, "getIManPropertyPolicy", "no_such_policy"),
            "getCADOperationHandler", Fakes.of(CADOperationHandler.class, "getInValidModelNameChars", new char[0]));
        OperationCollection c = Fakes.of(OperationCollection.class,
            "getIterator", (Function<Object[], Object>) a -> Collections.singletonList(elem).iterator());

        assertFalse(new SOAModelNameValidator(c, "bracket2").validate());
    }
}
