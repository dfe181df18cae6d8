package com.solneno.cadpdm.soa.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMNavigator;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.PlmLogin;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOAInfoImpl;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAServiceManagerImpl;
import com.solneno.ipemsoa.ServiceManagerImpl;

/**
 * The properties a new model's dialog offers come from the PLM server's type definitions, read at login behind the
 * licence check: a property its create input type hides (the dataset description) is not offered.
 */
public class SOAGUIHelperPropertyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("plm.store.dir", tmp.newFolder("plm-store").getPath());
        SOAServiceManagerHolder.set(new SOAServiceManagerImpl());
        ServiceManagerHolder.set(new ServiceManagerImpl(SOAGUIHelperPropertyTest.class, false));
        PlmLogin.login();
    }

    @After
    public void tearDown() {
        ServiceManagerHolder.set(null);
        SOAServiceManagerHolder.set(null);
    }

    @Test
    public void propertyHiddenByTheCreateInputTypeIsNotOffered() throws Exception {
        SOAInfoImpl info = new SOAInfoImpl();
        info.setItemType("Item");
        info.setDatasetType("ProPrt");
        OperationElement elem = Fakes.of(OperationElement.class, "getPDMInfo", info);

        assertTrue(SOAGUIHelper.isPropDescVisible(elem, new SOAAttributeName("Dataset.object_name")));
        assertFalse(SOAGUIHelper.isPropDescVisible(elem, new SOAAttributeName("Dataset.object_desc")));
    }

    @Test
    public void navigationComboOffersTheHomeFoldersChildren() throws Exception {
        PDMNavigator.addToPath("Home"); // the home folder shown, as the folder dialog opens it
        NavigationPanel panel = new NavigationPanel("back", "forward", null, null);
        JComboBox<?> combo = null;
        for (Component c : panel.getComponents()) {
            if (c instanceof JComboBox) {
                combo = (JComboBox<?>) c;
            }
        }
        // the seeded home folder holds Newstuff, listed indented under it; picking it names the folder
        combo.setSelectedItem("   Newstuff");
        assertEquals("   Newstuff", combo.getSelectedItem());
        assertEquals("Newstuff", panel.selectFromMenu());
    }

    @Test
    public void calendarDateWithoutATimeGivesNoDate() {
        assertNull(SOAGUIHelper.convertCalendarDateIntoDefaultFormat("2020-01-15"));
    }
}
