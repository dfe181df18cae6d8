package com.solneno.cadpdm.soa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.ipemsoa.ServiceManagerImpl;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;

/** Logs in to the stand-in PLM server (seeded users, see stubs/README.md) through the program's connection. */
public class SOAConnectionImplTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final DatabaseInfo DB = new DatabaseInfo("http://localhost/tc", "test", "localhost", "http", "80", null);

    @BeforeClass
    public static void setUp() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(SOAConnectionImplTest.class, false));
    }

    @AfterClass
    public static void tearDown() {
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
    }

    private static SOAConnectionImpl connection() {
        return (SOAConnectionImpl) ServiceManagerHolder.get().getPDMConnection();
    }

    @Test
    public void seededUserLogsIn() throws Exception {
        SOAConnectionImpl conn = connection();
        assertTrue(conn.connect("designer", "designer", "", "", DB));
        assertTrue(conn.isConnected());
        assertEquals("designer", conn.getUser().get_user_id());
        assertEquals("Engineering", conn.getloginInfo()[2]);
        conn.disconnect();
        assertFalse(conn.isConnected());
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
}
