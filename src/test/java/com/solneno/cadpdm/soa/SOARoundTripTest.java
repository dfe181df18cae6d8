package com.solneno.cadpdm.soa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanQuery;

/**
 * One round trip of the program's SOA code through the stand-in PLM server, begun behind the licence check
 * (PlmLogin): for the seeded user, an item revision with a dataset and its file is created, checked out and checked
 * in, and the dataset is found again by a saved query.
 */
public class SOARoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(SOARoundTripTest.class, false));
        PlmLogin.login();
    }

    @After
    public void tearDown() {
        SOARelationCache.clear();
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
    }

    @Test
    public void createdDatasetIsReservedCheckedInAndFoundByQuery() throws Exception {
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        String id = "RT-1";
        File model = tmp.newFile("bracket.prt");
        Files.writeString(model.toPath(), "commonname=bracket\n");

        // Create the part with its dataset, then upload and commit its file as a check-in does.
        PlmSeed.createPart(id, "bracket", "PRT", model);

        // Reserve and check in through the program's reserver.
        SOAInfoImpl info = new SOAInfoImpl();
        info.setItemType("Item");
        info.setItemID(id);
        info.setItemRevision("A");
        info.setDatasetName("bracket");
        info.setDatasetType("ProPrt");
        OperationElement elem = Fakes.of(OperationElement.class, "getPDMInfo", info, "getCADIdentifier", Fakes.of(CADIdentifier.class));
        SOADatasetHelper.loadReservationObjects(new OperationElement[] { elem });
        OperationCollection c = Fakes.of(OperationCollection.class);
        List<OperationElement> elems = new ArrayList<>(List.of(elem));
        assertTrue(new SOAReserver(c, elems).reserve(new ArrayList<>()));
        Dataset found = SOADatasetHelper.getExistingDataset(elem);
        assertTrue(SOADatasetHelper.isReservedByUser(found));
        assertTrue(new SOAReserver(c, elems).checkIn(new ArrayList<>()));
        assertFalse(SOADatasetHelper.isReservedByAnyone(found));

        // Found again by a saved query, with its file.
        SOASavedQueryManager qm = ssm.getSOASavedQueryManager();
        ImanQuery q = qm.getQuery("Dataset...");
        ModelObject[] hits = qm.executeQuery(q, new String[] { "Item ID" }, new String[] { id }).arrayOfResults[0].objects;
        assertArrayEquals(new ModelObject[] { found }, hits);
        assertEquals("bracket.prt", SOADatasetHelper.getFileName(found, "PRT"));
    }

    @Test
    public void transferOwnershipMapRemovesListValuesFromServerList() throws Exception {
        // The seeded site preference ItemRevision_PseudoFolder holds IMAN_reference; removing another value keeps it.
        File map = tmp.newFile("map.xml");
        Files.writeString(map.toPath(), "<map><transfer_ownership><remove_preference_list name=\"ItemRevision_PseudoFolder\">"
            + "<preference_list_value>IMAN_specification</preference_list_value></remove_preference_list></transfer_ownership></map>");
        // Read and processed twice, as the tree menu and then the transfer itself do.
        for (int i = 0; i < 2; i++) {
            SOAPreferenceMapReader reader = new SOAPreferenceMapReader("transfer_ownership");
            reader.readMapFile(map.getPath(), null);
            Collection prefs = reader.processAndFinalizePrefMap();
            assertEquals(1, prefs.size());
            assertArrayEquals(new String[] { "IMAN_reference" }, ((SOAPreferenceMapReader.Pref) prefs.iterator().next()).value);
        }
    }
}
