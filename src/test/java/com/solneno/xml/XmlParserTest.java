package com.solneno.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * XmlParser reads a Reader as XML text and a String as the document's location, does not pull in
 * external entities, and turns a malformed document into an exception.
 */
public class XmlParserTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void readsSourcesWithoutExternalEntitiesAndRejectsMalformedXml() throws Exception {
        File secret = dir.newFile("secret.txt");
        Files.write(secret.toPath(), "SECRET".getBytes(StandardCharsets.UTF_8));
        // The DOCTYPE declares an external entity that points at the temporary file. If it were
        // resolved, the text would contain SECRET.
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE Cmd [<!ENTITY x SYSTEM \"" + secret.toURI()
            + "\">]><Cmd a=\"1\">&x;</Cmd>";

        Element fromText = XmlParser.getDocumentElement(new StringReader(xml));
        assertEquals("Cmd", fromText.getNodeName());
        // Only the absence of the file's text is checked. Whether the entity is dropped or left
        // unexpanded is not.
        assertFalse(fromText.getTextContent().contains("SECRET"));

        File file = dir.newFile("cmd.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // A String is taken as the document's location, not as XML text.
        assertEquals("1", XmlParser.getDocumentElement(file.getPath()).getAttribute("a"));

        try {
            // <Open> is never closed.
            XmlParser.getDocumentElement(new StringReader("<Cmd><Open></Cmd>"));
            fail("malformed XML was accepted");
        } catch (Exception expected) {
        }
    }
}
