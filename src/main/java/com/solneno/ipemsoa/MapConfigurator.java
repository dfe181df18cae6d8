package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractMapConfigurator;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManMapConfigurator;
import com.solneno.util.ArgumentParser;
import com.solneno.util.ObjectUtil;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// PTC iPEM for Creo Map Configurator adds the .xas and .xpr accelerator files
// for assemblies and parts, and preview images for parts, assemblies and
// drawings.
//
// If you invoke this command line utility with "-jt_file_action=action", it
// adds or modifies a JT relation mapping for assemblies and parts using the
// given action.
//
// This configurator also adds the PTC Creo types GPH and Pro2Cem with their
// datasets, the default templates, and commented-out JT entries.
//
// You can change the map further by specifying one or more command line options:
//
// -insert=path/to/file - inserts the contents of this file into the map.
//
public class MapConfigurator extends AbstractMapConfigurator {

    private static final String ARG_DUMMY = "dummy";
    private static final String ARG_JT_FILE_ACTION = "jt_file_action";
    private static final String ARG_INSERT = "insert";

    private static final String TAG_BOM_LINE = "bom_line";
    private static final String TAG_BOM_NOTE = "bom_note";

    private static final String ATTR_FORMAT = "format";
    private static final String ATTR_PARENT_TYPE = "parent_type";
    private static final String ATTR_TYPE = "type";

    /**
     * Static because main sets it while parsing options, before configureMap reads it; null means
     * no JT action was given.
     */
    private static String _action = null;
    private static String _x = "";

    /**
     * The package-specific execution happens here.
     *
     * @param doc (Document) the XML map.
     *
     * @exception Exception on error.
     */
    @Override
    public void configureMap(final Document doc) throws Exception {

        final IManMapConfigurator imc = new IManMapConfigurator();
        // Each fixPreviewCommand result overwrites the fixFileName result before it, so only the
        // command match decides whether a new preview is created.
        boolean fixedExisting = false;

        // 1. Remove the ProFeatureID BOM note for assemblies.
        imc.removeBOMNote(doc, "ASM", "ProFeatureID", "{feature_id()}");

        // 2. Create X_T accelerator for ASM.
        createAccelerator(doc, "ASM", ".xas");

        // 3. Create X_T accelerator for PRT.
        createAccelerator(doc, "PRT", ".xpr");

        // 4. Create Part Preview
        // first see if it is already there with a windows path and fix it
        fixedExisting = fixFileName(doc, "PRT", "{cad_directory}\\{cad_name,lower}prt.JPG",
                "{cad_directory}/{cad_name,lower}prt.JPG");
        // Older maps may hold backslash paths; rewriting them in place avoids adding a second
        // preview entry for the same type.
        fixedExisting = fixPreviewCommand(doc, "PRT", "built_in {cad_directory}\\{cad_name,lower}prt.JPG",
                "built_in {cad_directory}/{cad_name,lower}prt.JPG");
        if (!fixedExisting) {
            createPreview(doc, "PRT", "ProPrt", "{cad_directory}/{cad_name,lower}prt.JPG");
        }

        // 5. Create Asm Preview
        // first see if it is already there with a windows path and fix it
        fixedExisting = fixFileName(doc, "ASM", "{cad_directory}\\{cad_name,lower}asm.JPG",
                "{cad_directory}/{cad_name,lower}asm.JPG");
        fixedExisting = fixPreviewCommand(doc, "ASM", "built_in {cad_directory}\\{cad_name,lower}asm.JPG",
                "built_in {cad_directory}/{cad_name,lower}asm.JPG");
        if (!fixedExisting) {
            createPreview(doc, "ASM", "ProAsm", "{cad_directory}/{cad_name,lower}asm.JPG");
        }

        // 6. Create Drawing Preview
        // first see if it is already there with a windows path and fix it
        fixedExisting = fixFileName(doc, "DRW", "{temp_dir}\\{cad_name}d.JPG",
                "{cad_directory}/{cad_name,lower}d.jpg");
        fixedExisting = fixPreviewCommand(doc, "DRW", "built_in {temp_dir}\\{cad_name}d.JPG",
                "built_in {cad_directory}/{cad_name,lower}d.jpg");
        if (!fixedExisting) {
            createPreview(doc, "DRW", "ProDrw", "{cad_directory}/{cad_name,lower}d.jpg");
        }

        // 7. JT file action
        if (_action != null) {
            // modifyJT returns false when no JT relation exists yet, and only in that case is a
            // new one created for both ASM and PRT.
            if (!modifyJT(doc, _action)) { // not it so add it
                createJT(doc, _action, "ASM:PRT");
            }
        }

        // 8. Add entity for GPH and insert it into the type map.
        addNodeToElement(doc, "type_map", "entity", "cad_type", "GPH", "pdm_type", "ProGph", null, null);

        // 9. Add dataset for GPH and insert it in the dataset map.
        addNodeToElement(doc, "dataset_map", "dataset", "pdm_type", "ProGph", "named_ref", "GphFile", null, null);

        // 10. Add entity for Pro2Cem and insert in type map.
        addNodeToElement(doc, "type_map", "entity", "cad_type", "CEM", "pdm_type", "Pro2Cem", null, null);

        // 11. Add datasets for Pro2Cem and insert into dataset map.
        addNodeToElement(doc, "dataset_map", "dataset", "pdm_type", "Pro2Cem", "named_ref", "Pro2CemFile", null, null);

        // 12. add the default templates to the template map
        addNodeToElement(doc, "template_map", "template", "cad_type", "PRT", "path",
                "{proe_common_dir}/templates/mmns_part_solid.prt", null, null);
        addNodeToElement(doc, "template_map", "template", "cad_type", "ASM", "path",
                "{proe_common_dir}/templates/mmns_asm_design.asm", null, null);
        addNodeToElement(doc, "template_map", "template", "cad_type", "DRW", "path",
                "{proe_common_dir}/templates/a1_drawing.drw", null, null);

        // 13. add a commented out CAD type map
        addCommentToElement(doc, "type_map", " entity cad_type=\"JT\" pdm_type=\"DirectModel\"/ ", "entity", "cad_type",
                "JT");

        // 14. add a commented out CAD type map
        addCommentToElement(doc, "dataset_map", " dataset pdm_type=\"DirectModel\" named_ref=\"JTPART\"/ ", "dataset",
                "pdm_type", "DirectModel");

        // 15. allow the Item type for datasets and drop the default item type
        addNodeAttributes(doc, "dataset_map", "dataset", "allowed_item_types", "Item");
        // Item is first allowed on every dataset, and then the default item type attribute is
        // removed from each.
        removeNodeAttributes(doc, "dataset_map", "dataset", "default_item_type");

        // 16. add a commented out JT bom line to the bom map, without the ProFeatureID bom note
        updateCommentToElement(doc, "bom_map",
                " bom_line parent_type=\"ASM\" child_type=\"JT\" view_types=\"view\">\n            <bom_note format=\"{feature_id()}\" type=\"ProFeatureID\"/>\n        </bom_line ",
                 "bom_line", "child_type", "JT", "            <bom_note format=\"{feature_id()}\" type=\"ProFeatureID\"/>\n");

        // Inserted files go in last, so their content comes after everything generated above.
        insertFromFiles(doc);
    } // configureMap(Document) throws Exception

    /**
     * Does nothing when an auxiliary file already uses this extension, so running the tool again
     * does not duplicate accelerators.
     */
    private void createAccelerator(final Document doc, final String cadType, final String extension) throws Exception {

        if (hasAuxFile(doc, extension)) {
            return;
        }

        final Element auxFileMap = getNewOrExistingAuxiliaryFileMap(doc);

        // Returns without adding anything when no auxiliary file map can be obtained.
        if (auxFileMap == null) {
            return;
        }

        final Element auxFile = doc.createElement("auxiliary_file");
        auxFileMap.appendChild(auxFile);

        auxFile.setAttribute("cad_type", cadType);
        auxFile.setAttribute("direction", "both");

        // Do the PDM location.
        final Element pdmLocation = doc.createElement("pdm_location");
        auxFile.appendChild(pdmLocation);
        pdmLocation.setAttribute("named_ref", "AccelFile");

        // Do the file name element.
        final Element fileName = doc.createElement("file_name");
        auxFile.appendChild(fileName);
        fileName.setAttribute("pattern", "{cad_name,lower}" + extension);
    } // createAccelerator(Document, String, String)

    /**
     * The extension parameter is the full file name pattern, for example
     * "{cad_directory}/{cad_name,lower}prt.JPG", and it is used both as the file_name pattern and
     * in the built_in command.
     */
    private void createPreview(final Document doc, final String cadType, final String pdmType, final String extension)
            throws Exception {

        if (hasAuxFile(doc, extension)) {
            return;
        }

        final Element auxFileMap = getNewOrExistingAuxiliaryFileMap(doc);

        if (auxFileMap == null) {
            return;
        }

        final Element auxFile = doc.createElement("auxiliary_file");

        auxFileMap.appendChild(auxFile);
        auxFile.setAttribute("cad_type", cadType);
        auxFile.setAttribute("direction", "cadtopdm");

        // Only part previews get the commented-out cadtopdm_control lines.
        if (cadType.equalsIgnoreCase("PRT")) {
            // Add commented-out line so that user has choice to enable saving a preview.
            addCommentToElement(doc, auxFile,
                    " Uncomment the below if you want to give the user choice of saving the preview files ",
                    "cadtopdm_control", "label", "Save Preview Files");
            addCommentToElement(doc, auxFile, " cadtopdm_control label=\"Save Preview Files\"/ ", "cadtopdm_control",
                    "label", "Save Preview Files");
        }
        // Do the PDM location.
        addNodeToElement(doc, auxFile, "pdm_location", "pdm_type", pdmType, "named_ref", "JPEG", null, null);

        // Do the rest.
        addNodeToElement(doc, auxFile, "file_name", "pattern", extension, null, null, null, null);
        addNodeToElement(doc, auxFile, "preview_command", "cmd", "built_in " + extension, "phase", "in_directory",
                "ignore_status", "true");
    } // createPreview(Document, String, String, String)

    // if the existing file matches the old value replace it with the new one
    private boolean fixFileName(Document doc, String cadType, String oldValue, String newValue) throws Exception {

        boolean result = false;

        final Element map = getExistingPreviewAuxMap(doc, cadType);

        if (map == null) {
            return result;
        }

        final NodeList children = map.getChildNodes();

        if (children != null) {
            for (int ii = 0; ii < children.getLength(); ii++) {
                final Node child = children.item(ii);

                final String name = child.getNodeName();

                if (name.equals("file_name")) {
                    // Any file_name child without a pattern attribute would throw here.
                    final Node cadNode = child.getAttributes().getNamedItem("pattern");

                    final String test = cadNode.getNodeValue();

                    if (test.equalsIgnoreCase(oldValue)) {
                        cadNode.setNodeValue(newValue);
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    // if the existing command matches the old value replace it with the new one
    private boolean fixPreviewCommand(Document doc, String cadType, String oldValue, String newValue) throws Exception {

        boolean result = false;

        final Element map = getExistingPreviewAuxMap(doc, cadType);

        if (map == null) {
            return result;
        }

        final NodeList children = map.getChildNodes();

        if (children != null) {
            for (int ii = 0; ii < children.getLength(); ii++) {
                final Node child = children.item(ii);

                final String name = child.getNodeName();

                if (name.equals("preview_command")) {
                    final Node cadNode = child.getAttributes().getNamedItem("cmd");

                    final String test = cadNode.getNodeValue();

                    if (test.equalsIgnoreCase(oldValue)) {
                        cadNode.setNodeValue(newValue);
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    // Find the auxiliary_file element of the given CAD type that has a JPEG pdm_location.
    private Element getExistingPreviewAuxMap(final Document doc, final String cadType) throws Exception {

        Element result = null;
        boolean foundOne = false;

        final NodeList list = doc.getElementsByTagName("auxiliary_file");

        for (int ii = 0; ii < list.getLength(); ii++) {
            final Element elem = (Element) list.item(ii);

            final Node cadNode = elem.getAttributes().getNamedItem("cad_type");

            if (cadNode != null) {
                final String test = cadNode.getNodeValue();

                if (test.equalsIgnoreCase(cadType)) {
                    final NodeList children = elem.getChildNodes();

                    if (children != null) {
                        for (int jj = 0; jj < children.getLength(); jj++) {
                            final Node child = children.item(jj);

                            final String name = child.getNodeName();

                            if (name.equals("pdm_location")) {
                                final Node childNode = child.getAttributes().getNamedItem("named_ref");

                                final String test2 = childNode.getNodeValue();

                                if (test2.equalsIgnoreCase("JPEG")) {
                                    result = elem;
                                    foundOne = true;
                                    break;
                                } // named_ref == JPEG
                            }
                        } // children
                    }
                } // Equals cadType
            }

            // Ends the outer loop too, once the inner loop has found a match.
            if (foundOne) {
                break;
            }
        } // auxiliary_file list

        return result;
    }

    // Command line entry point to launch the configurator.
    public static void main(final String[] args) {
        int status = 0;

        try {
            ServiceManagerHolder.set(new ServiceManagerImpl(MapConfigurator.class, false));
            final ArgumentParser parser = new ArgumentParser();

            // ARG_DUMMY is defined so the parser accepts that option, but the loop below ignores
            // it.
            parser.define(ARG_JT_FILE_ACTION, "action", 5);
            parser.define(ARG_INSERT, "path", 5);
            parser.define(ARG_DUMMY, 5);

            parser.parse(args);

            final Iterator optionIter = parser.getOptionIterator();

            final MapConfigurator mc = new MapConfigurator();

            while (optionIter.hasNext()) {
                final ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue) optionIter.next();

                final String option = ov.getOption();

                if (option.equals(ARG_JT_FILE_ACTION)) {
                    // Each later jt_file_action overrides the earlier ones; insert options build
                    // up and are all kept.
                    _action = ov.getValue();
                } else if (option.equals(ARG_INSERT)) {
                    mc.addInsertFromFile(ov.getValue());
                }
            } // optionIter

            final Iterator fileIter = parser.getFileIterator();

            while (fileIter.hasNext()) {
                final String path = (String) fileIter.next();

                // Empty path arguments are skipped; every other path is configured in turn using
                // the same options.
                if (!ObjectUtil.isEmpty(path)) {
                    mc.configureMap(path);
                }
            } // fileIter
        } // try
        catch (final Exception e) {
            // Any exception stops the remaining files from being processed and ends the tool with
            // status 1.
            status = 1;

            System.err.println(e.getLocalizedMessage());
        } // catch

        System.exit(status);
    } // main()

    // Remove the excluded comment text from the passed in comment. If the comment is already inside the
    // element <elementName>, replace comments containing the excluded text; otherwise append the new comment.
    public void updateCommentToElement(final Document doc, final String elementName, final String comment,
            final String nodeName, final String attributeName, final String value, final String excludeComment)
            throws Exception {

        Element elem = null;
        final NodeList list = doc.getElementsByTagName(elementName);

        // Only the first element with this tag name is used.
        if (list.getLength() > 0) {
            elem = (Element)list.item(0);
        }

        if (elem == null) {
            return;
        }

        final NodeList children = elem.getChildNodes();
        boolean alreadyThere = false;

        if (attributeName != null) {
            alreadyThere = doesNodeExistWithValueInElement(children, nodeName, attributeName, value);
        }

        if (!alreadyThere) {
            // When excludeComment is not found, the comment is written unchanged.
            int startindex = comment.indexOf(excludeComment);
            String newComment = comment;

            if (startindex != -1) {
                final int endindex = comment.indexOf(excludeComment) + excludeComment.length();
                newComment = comment.substring(0, startindex).concat(comment.substring(endindex));
            }

           // The check uses the full comment, and existing comments are only rewritten when they
           // contain excludeComment.
           alreadyThere = doesCommentExistInElement(children, comment);
           if (alreadyThere) {
                for (int ii = 0; ii < children.getLength(); ii++) {
                    final Node child = children.item(ii);
                    if (child.getNodeName().equals("#comment")) {
                        final String test = child.getTextContent();
                        if (test.indexOf(excludeComment) != -1) {
                            child.setTextContent(newComment);
                        }
                    }
                }
            } else {
           elem.appendChild(doc.createComment(newComment));
        }
        }
    } // updateCommentToElement()
} // class MapConfigurator
