package com.solneno.cadpdm.soa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.teamcenter.services.strong.cad._2007_12.DataManagement.CreateOrUpdatePartsPref;
import com.teamcenter.services.strong.cad._2010_09.DataManagement.PartInfo;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.CreateOrUpdateInput;
import com.teamcenter.services.strong.cad._2012_09.DataManagement.ItemInfo;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.soa.client.model.strong.ItemRevision;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SOAItemHelperTest {

    /** The configuration is one object with the common and the SOA settings. */
    interface TestConfig extends Config, SOAConfig {
    }

    @Before
    public void setUp() {
        ServiceManagerHolder.set(Fakes.of(ServiceManager.class, "getConfig", Fakes.of(TestConfig.class)));
        SOAServiceManagerHolder.set(Fakes.of(SOAServiceManager.class,
            "getDataManagementService", DataManagementService.getService(null)));
    }

    @After
    public void tearDown() {
        SOAServiceManagerHolder.set(null);
        ServiceManagerHolder.set(null);
    }

    /** Creates an item with the revisions on the PLM stand-in, as a check-in does, and returns them. */
    static ItemRevision[] createItem(String itemID, PartInfo part, String... revIDs) throws Exception {
        part.itemInput = new ItemInfo();
        part.itemInput.createOrUpdateInput.boName = "Item";
        part.itemInput.createOrUpdateInput.stringProps.put("item_id", itemID);
        part.itemInput.createOrUpdateInput.stringProps.put("object_name", itemID);
        CreateOrUpdateInput[] revs = new CreateOrUpdateInput[revIDs.length];
        for (int i = 0; i < revIDs.length; i++) {
            revs[i] = new CreateOrUpdateInput();
            revs[i].boName = "ItemRevision";
            revs[i].stringProps.put("item_revision_id", revIDs[i]);
        }
        part.itemInput.createOrUpdateInput.compoundCreateOrUpdateInput.put("revision", revs);
        com.teamcenter.services.strong.cad.DataManagementService dm =
            com.teamcenter.services.strong.cad.DataManagementService.getService(null);
        ItemRevision last = dm.createOrUpdateParts(new PartInfo[] { part }, new CreateOrUpdatePartsPref()).output[0].itemRev;
        return (ItemRevision[]) SOAItemHelper.getItemRevisions(SOAItemHelper.getExistingItem(last));
    }

    static OperationElement element(String itemID, String revID) {
        SOAInfoImpl info = new SOAInfoImpl();
        info.setItemType("Item");
        info.setItemID(itemID);
        info.setItemRevision(revID);
        return Fakes.of(OperationElement.class, "getPDMInfo", info);
    }

    @Test
    public void existingRevisionIsFoundByItemAndRevisionID() throws Exception {
        String id = "IH-" + System.nanoTime();
        ItemRevision[] revs = createItem(id, new PartInfo(), "A", "B");
        OperationElement elem = element(id, "B");

        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);

        assertEquals(revs[1].getUid(), rev.getUid());
        assertEquals("B", SOAItemHelper.getExistingRevID(rev));
        assertEquals(id, SOAItemHelper.getExistingItemID(SOAItemHelper.getExistingItem(elem)));
        assertTrue(((SOAInfo) elem.getPDMInfo()).isItemRevisionInPDM().isTrue());
    }

    @Test
    public void missingRevisionOfExistingItemIsNotInPDM() throws Exception {
        String id = "IH-" + System.nanoTime();
        createItem(id, new PartInfo(), "A");
        OperationElement elem = element(id, "C");

        assertNull(SOAItemHelper.getExistingItemRev(elem));
        assertTrue(((SOAInfo) elem.getPDMInfo()).isItemInPDM().isTrue());
        assertTrue(((SOAInfo) elem.getPDMInfo()).isItemRevisionInPDM().isFalse());
    }

    @Test
    public void unknownItemIDFindsNoItem() throws Exception {
        OperationElement elem = element("IH-none-" + System.nanoTime(), "A");

        assertNull(SOAItemHelper.getExistingItem(elem));
        assertTrue(((SOAInfo) elem.getPDMInfo()).isItemInPDM().isFalse());
    }

    @Test
    public void changedItemIDOfAnElementWithoutKeyFindsTheItemWithThatID() throws Exception {
        String id = "IH-" + System.nanoTime();
        ItemRevision[] revs = createItem(id, new PartInfo(), "A");
        OperationElement elem = element("IH-new-" + System.nanoTime(), "A");

        new com.solneno.ipemsoa.SOAIDMediatorImpl().changeItemID(elem, id);

        assertEquals(SOAItemHelper.getExistingItem(revs[0]).getUid(), SOAItemHelper.getExistingItemUID(elem));
    }

    @Test
    public void keyTextInAnotherOrderFillsEachPropertyOfTheKey() {
        SOAServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(Fakes.of(SOAServiceManager.class, "getSOABusinessModelerManager",
            new SOABusinessModelerManager() {
                public MultiFieldKey getMultiFieldKey(String itemType) {
                    return new MultiFieldKey("Item", new String[] { "item_id", "object_type" });
                }
            }));

        MultiFieldKeyID id = new MultiFieldKeyID("Item", "object_type=Part,item_id=A1");

        assertEquals("A1", id.getPropertyValue("item_id"));
        assertEquals("Part", id.getPropertyValue("object_type"));
    }

    @Test
    public void keyTextWithAnEmptyItemTypeKeepsTheItemTypeGiven() {
        SOAServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(Fakes.of(SOAServiceManager.class, "getSOABusinessModelerManager",
            new SOABusinessModelerManager() {
                public MultiFieldKey getMultiFieldKey(String itemType) {
                    return new MultiFieldKey("Item", new String[] { "item_id" });
                }
            }));

        MultiFieldKeyID id = new MultiFieldKeyID("Item", "item_id=A1,object_type=");

        assertEquals("A1", id.getPropertyValue("item_id"));
        assertEquals("Item", id.getItemType());
    }

    @Test
    public void namingRuleInfoOfAModelGivesTheItemIdPattern() throws Exception {
        SOANamingRulePatternManager nrpm = new SOANamingRulePatternManager();
        nrpm.setNamingRulePatterns(new NamingRulePattern[] { new NamingRulePattern("Item", "Item",
            new SOAAttributeName("item_id"), new String[] { "\"IH-\"nnnn" }, null, "\"IH-\"nnnn") });
        SOAServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(Fakes.of(SOAServiceManager.class, "getNamingRulePatternManager", nrpm));
        ServiceManagerHolder.set(null);
        Fakes.installServiceManager();
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        Element built = new NamingRuleInfoBuilder().buildElement(doc, element("IH-0001", "A"));

        NodeList rules = built.getElementsByTagName("naming_rule");
        assertEquals(1, rules.getLength());
        assertEquals("\"IH-\"nnnn", ((Element) rules.item(0)).getAttribute("naming_rule_pattern"));
    }
}
