package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The document builder class to build the iconinfo.xml file.
 */
public class TypeIconDocumentBuilder
{
   /** Name of doc node element. */
   private static final String DOC_NODE_NAME = "typeIconInfo";

   /** Name of doc node element version attribute. */
   private static final String NODE_DOC_VERSION = "version";

   /** Value of doc node element version attribute. */
   private static final String NODE_DOC_VERSION_VAL = "1.0";

   /** Name of child node element. */
   private static final String NODE_ICON = "typeicon";

   /** Name of child node type element attribute. */
   private static final String NODE_TYPE = "type";

   /** Name of child node iconfile element attribute. */
   private static final String NODE_ICON_FILE = "iconfile";

   /**
    * Saves out the type icon info to iconinfo.xml file.
    */
   public void saveTypeIconDocument()
   {
      // The file is only written in the SWIM environment; elsewhere this method returns before
      // touching the disk.
      ServiceManager sm = ServiceManagerHolder.get();
      if (!sm.isSwim())
      {
         return;
      }
      TypeIconManager tim = sm.getTypeIconManager();
      Document doc = null;
      // Run this only in SWIM environment.
      File f = new File(sm.getIconDir(), "iconinfo.xml");
      // If the parser factory cannot be configured, doc stays null and the later serialize step
      // fails inside its own catch, so nothing is written.
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      try
      {
         DocumentBuilder db = dbf.newDocumentBuilder();
         doc = db.newDocument();
         Element docElem = buildElement(doc, tim);
         if (docElem != null)
         {
            doc.appendChild(docElem);
         }
      }
      catch (ParserConfigurationException pce)
      {
         // We won't record the elements
         LogHolder.log(pce);
      }

      // The file is opened through RandomAccessFile so it can be truncated to zero length before
      // writing; without setLength(0) a shorter document would leave stale bytes from the previous
      // save at the end.
      FileOutputStream fsw = null;
      RandomAccessFile ra = null;
      String mode = "rw";
      try
      {
         ra = new RandomAccessFile(f, mode);
      }
      catch (Exception e)
      {
         LogHolder.log(Log.WARNING,
            "Cannot save iconinfo for ", f, ", ", e);
      }

      // If opening the file failed above, ra is null here and the NullPointerException is caught
      // and logged as a save failure.
      try
      {
         LogHolder.log(Log.DEVELOPER_DEBUG, "Saving registry for ", f);
         ra.setLength(0);
         // The stream shares the file descriptor of ra, so both handles point at the same open
         // file.
         fsw = new FileOutputStream(ra.getFD());
         OutputFormat format = new OutputFormat(doc);
         format.setIndenting(true);
// no line wrap
         format.setLineWidth(0);
         XMLSerializer serializer = new XMLSerializer(fsw, format);
         serializer.asDOMSerializer();
         serializer.serialize(doc.getDocumentElement());
      }
      catch (Exception e)
      {
         LogHolder.log(Log.WARNING,
            "Cannot save iconinfo for ", f, ", ", e);
      }
      finally
      {
         try
         {
            // ra is closed first; if it is null the exception skips closing fsw as well.
            ra.close();
            if (fsw != null)
            {
               fsw.close();
            }
         }
         catch (Exception ee)
         {
            // We will ignore this exception.  This is stream closing only.
         }
      }
   }

   /**
    * Builds the document element.
    * @param doc the Document object.
    * @param tim the TypeIconManager object.
    * @return The Element object that represents the document.
    */
   private Element buildElement(Document doc, TypeIconManager tim)
   {
      // The root element always carries version "1.0", even when the manager has no types.
      Element result = doc.createElement(getNodeName());

      // Sets the version attribute
      result.setAttribute(NODE_DOC_VERSION, NODE_DOC_VERSION_VAL);

      return buildChildElement(doc, result, tim);
   }

   /**
    * Builds the child element of the document.
    * @param doc the Document object.
    * @param parent The Element object to which the children belong
    * @param tim the TypeIconManager object.
    * @return The Element object that represents the updated parent node.
    */
   private Element buildChildElement(
      Document doc, Element parent, TypeIconManager tim)
   {
      // Each type is expected to be a String; any other object in the iterator throws
      // ClassCastException.
      Iterator iter = tim.getTypeIterator();
      while (iter.hasNext())
      {
         String type = (String) iter.next();
         String iconFile = tim.getIconFileName(type);

         // Types whose icon file name is null or empty get no typeicon element.
         if (!ObjectUtil.isEmpty(iconFile))
         {
            Element iconElem = doc.createElement(NODE_ICON);
            iconElem.setAttribute(NODE_TYPE, type);
            iconElem.setAttribute(NODE_ICON_FILE, iconFile);

            parent.appendChild(iconElem);
         }
      }

      return parent;
   }

   /**
    * Gets the doc node name.
    * @return The document node name.
    */
   private String getNodeName()
   {
      return DOC_NODE_NAME;
   }
}
