package com.solneno.cadpdm.soa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.AbstractConfig;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.soa.common.ObjectPropertyPolicy;
import com.teamcenter.soa.common.PolicyProperty;
import com.teamcenter.soa.common.PolicyType;

/**
 * Logs in to the stand-in PLM server (seeded users, see stubs/README.md) through the program's connection: the
 * stand-in grants no licence, so the seeded user's login stops at the licence check, also with the licence refusal's code
 * (214101) listed in iman.unattainable.object.errorcodes, the error codes whose service errors the program lets pass.
 */
public class SOAConnectionImplTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final DatabaseInfo DB = new DatabaseInfo("http://localhost/tc", "test", "localhost", "http", "80", null);

    @Before
    public void setUp() throws Exception {
        System.setProperty("plm.store.dir", tmp.getRoot().getPath());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(SOAConnectionImplTest.class, false));
        File prefs = new File(tmp.getRoot(), "ipem.properties");
        Files.writeString(prefs.toPath(), "iman.unattainable.object.errorcodes=214101\n");
        ((AbstractConfig) ServiceManagerHolder.get().getConfig()).loadFile(prefs);
    }

    @After
    public void tearDown() {
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
    }

    private static SOAConnectionImpl connection() {
        return (SOAConnectionImpl) ServiceManagerHolder.get().getPDMConnection();
    }

    @Test
    public void seededUserIsRefusedForWantOfALicence() throws Exception {
        try {
            connection().connect("designer", "designer", "", "", DB);
            fail("login without a licence succeeded");
        } catch (PDMException e) {
            PDMException licence = (PDMException) e.getWrappedException();
            assertEquals(ServiceManagerHolder.get().getResourceBundle().getString("msg.license.init"), licence.getMessage());
        }
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        SOAConnectionImpl conn = connection();
        try {
            conn.connect("designer", "wrong", "", "", DB);
            fail("login with a wrong password succeeded");
        } catch (InvalidCredentialsException e) {
            assertFalse(conn.isConnected());
        }
    }

    @Test
    public void dynamicPolicyOnThePolicyInUseAddsItsProperties() throws Exception {
        PlmLogin.login();
        PolicyType item = new PolicyType("Item");
        item.addProperty(new PolicyProperty("current_id"));
        ObjectPropertyPolicy added = new ObjectPropertyPolicy();
        added.addType(item);

        SOAPropertyPolicyManager ppm = SOAServiceManagerHolder.get().getSOAPropertyPolicyManager();
        assertTrue(ppm.addDynamicPolicy("ipem_current_id", ppm.getDefaultPropertyPolicy(), added, null));
        File model = tmp.newFile("policy.prt");
        PlmSeed.createPart("DP-1", "policy", "PrtFile", model);
        assertTrue(SOAItemHelper.findExistingItems(new String[] { "DP-1" })[0].isLoaded("current_id"));
    }
}
