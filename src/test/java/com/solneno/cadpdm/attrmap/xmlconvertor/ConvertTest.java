package com.solneno.cadpdm.attrmap.xmlconvertor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.solneno.util.LogHolder;

/**
 * The converter's command line: an XML attribute map becomes the PLM attribute .txt file; a form under a
 * dataset is reached through the relation type given with -reltype.
 */
public class ConvertTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // The converter runs with -log, so the shared log holder and its logging flag are reset
        // here for later tests.
        LogHolder.set(null);
        LogHolder.setLogging(false);
    }

    private String write(String name, String text) throws Exception {
        return Files.writeString(tmp.getRoot().toPath().resolve(name), text).toString();
    }

    /** Runs the converter on the map and master form names, with no business rules, and returns what it writes. */
    private String convert(String map, String forms) throws Exception {
        // An empty business-types document, so no business rules apply to the mapping.
        String rules = write("type_business_rules.xml", "<plmxml_bus:PLMXMLBusinessTypes "
            + "xmlns:plmxml_bus=\"http://www.plmxml.org/Schemas/PLMXMLBusinessSchema\"/>");
        File out = new File(tmp.getRoot(), "attrs.txt");

        // The options are user, password, input map, output file, the relation type for forms
        // under a dataset, and the log file. After them come the positional master form names file
        // and the business rules file.
        Convert.main(new String[] { "-u=designer", "-p=designer", "-i=" + map, "-o=" + out, "-reltype=TXD_rel",
            "-log=" + new File(tmp.getRoot(), "log.txt"), forms, rules });

        return Files.readString(out.toPath());
    }

    @Test
    public void writesDatasetBlocksWithMappedAttributes() throws Exception {
        // MATERIAL maps to the item revision's master form. SUPPLIER maps to a CadForm form under
        // the dataset.
        String map = write("map.xml", "<map><type_map><entity cad_type=\"PRT\" pdm_type=\"ProPrt\"/></type_map>"
            + "<attribute_map cad_type=\"PRT\"><attribute><cad_name value=\"MATERIAL\"/>"
            + "<pdm_name value=\"ItemRevision Master.user_data_1\"/></attribute><attribute><cad_name value=\"SUPPLIER\"/>"
            + "<pdm_name value=\"Dataset.Form:CadForm.user_data_2\"/></attribute></attribute_map></map>");
        // This line names "ItemRevision Master" as the master form of ItemRevision. That name then
        // appears in the expected GRM(IMAN_master_form,...) path.
        String forms = write("master_form_names.txt",
            "Value of the type constant MasterForm on type ItemRevision = ItemRevision Master\n");
        String txt = convert(map, forms);
        assertTrue(txt, txt.contains("Dataset type=\"ProPrt\""));
        assertTrue(txt, txt.contains("MATERIAL : ItemRevision.GRM(IMAN_master_form,ItemRevision Master).user_data_1"));
        // A path that starts at Dataset gets no prefix. The form step becomes the -reltype
        // relation with the form type.
        assertTrue(txt, txt.contains("SUPPLIER : GRM(TXD_rel,CadForm).user_data_2"));
    }

    @Test
    public void writesFormUnderDatasetOfItemRevision() throws Exception {
        String map = write("map.xml", "<map><type_map><entity cad_type=\"PRT\" pdm_type=\"ProPrt\"/></type_map>"
            + "<attribute_map cad_type=\"PRT\"><attribute><cad_name value=\"SUPPLIER\"/>"
            + "<pdm_name value=\"ItemRevision.Dataset.Form:CadForm.user_data_2\"/></attribute></attribute_map></map>");
        // With an empty form names file, the ItemRevision prefix is kept and only the form step is
        // rewritten to GRM(TXD_rel,CadForm).
        String forms = write("master_form_names.txt", "");
        String txt = convert(map, forms);
        assertTrue(txt, txt.contains("SUPPLIER : ItemRevision.GRM(TXD_rel,CadForm).user_data_2"));
    }
}
