package com.solneno.cadpdm;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UTFDataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A MapReader that contains functionalities commonly used by subclasses.
 */
public abstract class AbstractMapReader implements MapReader
{
   /**
    * Each reader has its own helper, so the validation setting applies only to parses made by this
    * reader.
    */
   private DOMHelper _helper = new DOMHelper();


    /**
     * Reads the provided CAD specification file.
     */
    public void readMapFile(String uri, Object map) throws CADPDMException
    {
        Document dom = _helper.parse(uri);
        Element topLevel =  dom.getDocumentElement();

        walkNode(topLevel, map);
    }

	/**
     * Processes the specified map file input stream.
     */
    public void readMapFile(InputStream in, String id, Object map)
            throws CADPDMException, UTFDataFormatException
    {
        Document dom = _helper.parse(in, id);
        Element topLevel =  dom.getDocumentElement();

        walkNode(topLevel, map);
    }

    /**
     * Processes the specified map file input stream, read through a reader
     * using the platform default encoding.
     */
    public void readMapFileLegacy(InputStream in, String id, Object map)
            throws CADPDMException
    {
        // Uses the platform default charset instead of the encoding declared in the XML, so the
        // result can differ between machines.
        Reader r = new InputStreamReader(in);
        Document document = _helper.parse(r, id);
        Element topLevel = document.getDocumentElement();

        walkNode(topLevel, map);
    }

    public boolean isParseValidation()
    {
        return _helper.isParseValidation();
    }

    public void setParseValidation(boolean validate)
    {
        _helper.setParseValidation(validate);
    }

	/** Processes the top level node of the parsed map into the given map object. */
    protected abstract void walkNode(Node node, Object map)
		throws CADPDMException;
}
