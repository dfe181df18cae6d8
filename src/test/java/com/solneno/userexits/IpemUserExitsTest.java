package com.solneno.userexits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.util.ReflectMethodUtil;

/**
 * User exits are reached by reflection only. The auxiliary-file exit is found under the class the
 * program's resources name, with the signature the aux-file command looks up; it exports only
 * for a matching pair of file extension (any case) and model type, and returns false otherwise.
 * UserExitHelper's calls find the item-id method they name (here it fails inside, with no server).
 */
public class IpemUserExitsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void auxFileExitIsFoundByNameAndExportsOnlyMatchingPairs() throws Exception {
        // The class name comes from the program's resources, so the test follows whatever class
        // they configure.
        String className = ResourceBundle.getBundle("com.solneno.ipemsoa.Resources")
            .getString("com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName");
        // This is the same name and parameter list as the aux-file command looks up. A change to
        // either breaks that lookup.
        Method exit = ReflectMethodUtil.getMethod(className, "auxilaryFileUserExit", Session.class, Window.class,
            Model.class, String.class);

        Model part = Model.create(null, ModelDescriptor.ofFile("bolt.prt"));
        Model drawing = Model.create(null, ModelDescriptor.ofFile("bolt.drw"));
        // An upper-case extension shows that the match ignores case.
        File step = new File(dir.getRoot(), "BOLT.STP");
        File pdf = new File(dir.getRoot(), "bolt.pdf");
        // The exit is static, so the target is null. Session and window can be null for these
        // cases.
        assertEquals(Boolean.TRUE, exit.invoke(null, null, null, part, step.getPath()));
        assertTrue(step.isFile());
        assertEquals(Boolean.FALSE, exit.invoke(null, null, null, drawing, pdf.getPath()));
        assertEquals(Boolean.FALSE, exit.invoke(null, null, null, part, new File(dir.getRoot(), "bolt.tif").getPath()));
        assertFalse(pdf.exists());

        try {
            // The failure happens inside the reflected method, so it arrives wrapped in
            // InvocationTargetException.
            UserExitHelper.getNewItemID("Item");
            fail("an item id without a server");
        } catch (InvocationTargetException expected) {
        }
    }
}
