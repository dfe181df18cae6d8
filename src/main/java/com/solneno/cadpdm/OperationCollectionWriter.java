package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  This class is used to write collection information to a generated XML file.
 *  
 *
 */
public class OperationCollectionWriter {
    
    /**
     * The collection that is serialized on each call to writeCollectionInfoToXML.
     */
    private OperationCollection _collection = null;
    
    public OperationCollectionWriter (OperationCollection coll) {
        _collection = coll;
    }

    // The output file is created in the temporary directory, with the given
    // name suffixed by the current date and time.
    public String writeCollectionInfoToXML (OperationCollectionBuilder xmlBuilder, 
            String outputFileName) throws CADPDMException {
    
        LogHolder.entering("OperationCollectionWriter.writeCollectionInfoToXML");
        
        FileOutputStream fos = null;
        
        try  {
            // Step 1: create a DocumentBuilderFactory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
            
            // Step 2: create a DocumentBuilder that satisfies the constraints
            // specified by the DocumentBuilderFactory
            javax.xml.parsers.DocumentBuilder docBuilder = dbf.newDocumentBuilder ();
            
            // Step 3: create a new Document and build the collection element into it
            Document doc = docBuilder.newDocument();
            // The builder supplies the root element for the whole collection.
            Element element = xmlBuilder.buildElement(doc, _collection);
            doc.appendChild(element);            
            
            // Index 0 is taken as the base name and index 1 as the extension. With a name like
            // "out.xml", the stamp is appended to "out" before ".xml" is added back.
            String[] nameAndExtn = FileUtil.nameAndExtension(outputFileName);
            String filename = StringUtil.appendCurrentDateTime(nameAndExtn[0], "_", false);
            
            // create output file with Date Time stamp in the temporary directory.
            outputFileName = FileUtil.getTemporaryDirectory() + File.separator + filename + "." + nameAndExtn[1];
                       
            // initialize the output file stream
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            // A null stream skips serialization, but the generated path is still returned.
            fos = fileSanitizer.newFileOutputStream(outputFileName);
            
            if (fos != null) {
                
                OutputFormat format = new OutputFormat (doc);
                format.setIndenting (true);
                // A line width of 0 turns off line wrapping in the serializer.
                format.setLineWidth (0);
                
                XMLSerializer serializer = new XMLSerializer (fos, format);        
                
                Element docElem = doc.getDocumentElement();
                // Merges adjacent text nodes before writing.
                docElem.normalize();
                
                serializer.asDOMSerializer();
                serializer.serialize(docElem);
            }
        } catch (FileNotFoundException e) {
            // Checked failures are wrapped in CADPDMException so callers handle a single exception
            // type.
            throw new CADPDMException("The xml file not found: ", e);
        } catch (IOException e) {
            throw new CADPDMException("Error ocurred while creating the xml: ", e);
        } catch (ParserConfigurationException e) {
            throw new CADPDMException("Error ocurred while parsing the xml: ", e);
        } finally {
            try  {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // This throw from the finally block replaces any exception already in flight.
                throw new CADPDMException("Error ocurred while closing the file: ", e);
            }
        }
        
        LogHolder.exiting("OperationCollectionWriter.writeCollectionInfoToXML");
        // Returns the generated timestamped path, not the name the caller passed in.
        return outputFileName;
    }
}
