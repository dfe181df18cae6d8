package com.solneno.ipemsoa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The map configurator's work on one map file, as main runs it for each file argument (main
 * itself ends with System.exit).
 */
public class MapConfiguratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void updatesMapFileInPlace() throws Exception {
        Path map = tmp.getRoot().toPath().resolve("map.xml");
        Files.writeString(map, "<map><type_map><entity cad_type=\"PRT\" pdm_type=\"ProPrt\"/></type_map>"
            + "<dataset_map><dataset pdm_type=\"ProPrt\" named_ref=\"PrtFile\" default_item_type=\"Item\"/></dataset_map>"
            + "<bom_map><bom_line parent_type=\"ASM\" child_type=\"PRT\" view_types=\"view\">"
            + "<bom_note format=\"{feature_id()}\" type=\"ProFeatureID\"/></bom_line></bom_map></map>");

        new MapConfigurator().configureMap(map.toString());

        String xml = Files.readString(map);
        assertTrue(xml, xml.contains("<entity cad_type=\"GPH\" pdm_type=\"ProGph\"/>"));
        assertTrue(xml, xml.contains("<dataset allowed_item_types=\"Item\" named_ref=\"PrtFile\" pdm_type=\"ProPrt\"/>"));
        assertFalse(xml, xml.contains("ProFeatureID"));
    }
}
