/*
 * Edits a map DOM in place by adding or removing bom_note and bom_prop elements under bom_line
 * elements. Each Document overload picks every bom_line whose parent_type attribute contains the
 * given text and hands that line to the Element overload. Adding is skipped when a matching
 * descendant already exists (notes matched by type, props by cadName), so repeated calls add no
 * duplicates. Removal matches a note by both type and format.
 */
package com.solneno.cadpdm.iman;

import com.solneno.util.ProgrammerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adds and removes BOM notes and BOM properties on the bom_line
 * elements of a map document.
 */
public class IManMapConfigurator
{
  public static final String TAG_BOM_LINE = "bom_line";
  public static final String TAG_BOM_NOTE = "bom_note";
  public static final String TAG_BOM_PROP = "bom_prop";
  public static final String ATTR_PDM_NAME = "pdmName";
  public static final String ATTR_CAD_NAME = "cadName";
  public static final String ATTR_DIRECTION = "direction";
  public static final String ATTR_FORMAT= "format";
  public static final String ATTR_PARENT_TYPE = "parent_type";
  public static final String ATTR_TYPE = "type";

  /**
   * Applies the note to each matching bom_line; lines whose parent_type does not contain
   * parentType are left alone.
   */
  public void createBOMNote(Document doc,
                            String parentType,
                            String noteType,
                            String format)
      throws Exception
  {
    // The list is live, but only note elements change below it, so the bom_line count read once
    // stays valid.
    NodeList lines = doc.getElementsByTagName(TAG_BOM_LINE);
    int n = lines.getLength();
    for(int i = 0; i < n; i++) {
      Element bomLine = (Element) lines.item(i);
      String pt = bomLine.getAttribute(ATTR_PARENT_TYPE);
      // This is a substring test: parentType "Assembly" matches a parent_type of "MyAssemblyRev".
      // An empty parentType matches every line, because indexOf("") is 0.
      if(pt != null && pt.indexOf(parentType) != -1) {
        createBOMNote(bomLine, noteType, format);
      }
    }
  }//end createBOMNote


  public void createBOMNote(Element bomLine,
                            String noteType,
                            String format)
      throws Exception
  {
    boolean hasNote = false;
    // The search covers all descendants of the line, so a note nested deeper also counts as
    // already present.
    NodeList notes = bomLine.getElementsByTagName(TAG_BOM_NOTE);
    int n = notes.getLength();
    for(int i = 0; i < n; i++) {
      Element bomNote = (Element) notes.item(i);
      String nt = bomNote.getAttribute(ATTR_TYPE);
      // Only the type is compared, so an existing note of this type with a different format is
      // kept unchanged.
      if(nt != null && nt.equals(noteType)) {
        hasNote = true;
        break;
      }
    }
    if(!hasNote) {
      // The note must be created by the line's own document, because DOM refuses to append a node
      // owned by another document.
      Document doc = bomLine.getOwnerDocument();
      if(doc == null) {
        throw new ProgrammerException("bom_line not used by a Document");
      }
      Element bomNote = doc.createElement(TAG_BOM_NOTE);
      bomLine.appendChild(bomNote);
      bomNote.setAttribute(ATTR_TYPE, noteType);
      bomNote.setAttribute(ATTR_FORMAT, format);
    }
  }//end createBOMNote


  public void createBOMProp(Element bomLine,
                            String cadName,
                            String pdmName,
                            String direction)
      throws Exception
  {
    boolean hasProp = false;
    NodeList props = bomLine.getElementsByTagName(TAG_BOM_PROP);
    int n = props.getLength();
    for(int i = 0; i < n; i++) {
      Element bomProp = ((Element) props.item(i));
      String nt = bomProp.getAttribute(ATTR_CAD_NAME);
      // Only cadName is compared, so an existing prop keeps its old pdmName and direction.
      if(nt != null && nt.equals(cadName)) {
        hasProp = true;
        break;
      }
    }
    if(!hasProp) {
      Document doc = bomLine.getOwnerDocument();
      if(doc == null) {
        throw new ProgrammerException("bom_line not used by a Document");
      }
      Element bomProp = doc.createElement(TAG_BOM_PROP);
      bomLine.appendChild(bomProp);
      bomProp.setAttribute(ATTR_CAD_NAME, cadName);
      bomProp.setAttribute(ATTR_PDM_NAME, pdmName);
      bomProp.setAttribute(ATTR_DIRECTION, direction);
    }
  }//end createBOMProp


  /**
   * Adds the prop to each bom_line whose parent_type contains parentType, using the same substring
   * test as createBOMNote.
   */
  public void createBOMProp(Document doc,
                            String parentType,
                            String cadName,
                            String pdmName,
                            String direction)
      throws Exception
  {
    NodeList lines = doc.getElementsByTagName(TAG_BOM_LINE);
    int n = lines.getLength();
    for(int i = 0; i < n; i++) {
      Element bomLine = (Element) lines.item(i);
      String pt = bomLine.getAttribute(ATTR_PARENT_TYPE);
      if(pt != null && pt.indexOf(parentType) != -1) {
        createBOMProp(bomLine, cadName, pdmName, direction);
      }
    }
  }//end createBOMProp


  public void removeBOMNote(Document doc,
                            String parentType,
                            String noteType,
                            String format)
      throws Exception
  {
    // Only note elements are removed, so the bom_line count read once stays valid.
    NodeList lines = doc.getElementsByTagName(TAG_BOM_LINE);
    int n = lines.getLength();
    for(int i = 0; i < n; i++) {
      Element bomLine = (Element) lines.item(i);
      String pt = bomLine.getAttribute(ATTR_PARENT_TYPE);
      if(pt != null && pt.indexOf(parentType) != -1) {
        removeBOMNote(bomLine, noteType, format);
      }
    }
  }//end removeBOMNote

  public void removeBOMNote(Element bomLine,
                            String noteType,
                            String format)
      throws Exception
  {
    boolean hasNote = false;
    Element oldChild = null;
    NodeList notes = bomLine.getElementsByTagName(TAG_BOM_NOTE);
    int n = notes.getLength();
    for(int i = 0; i < n; i++) {
      Element bomNote = (Element) notes.item(i);
      String nt = bomNote.getAttribute(ATTR_TYPE);
      String nf = bomNote.getAttribute(ATTR_FORMAT);
      // A note matching the type but with another format is left in place.
      if(nt != null && nt.equals(noteType) && nf != null && nf.equals(format)) {
        hasNote = true;
        oldChild = bomNote;
        break;
      }
    }
    // The loop stops at the first match, so only one note per line is removed even if several
    // share this type and format.
    if(hasNote && oldChild != null) {
      // The matching note may be nested deeper, so it is removed from its own parent.
      oldChild.getParentNode().removeChild(oldChild);
    }
  }//end removeBOMNote

}//end class IManMapConfigurator
