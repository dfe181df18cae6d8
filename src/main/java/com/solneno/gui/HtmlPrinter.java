/*
 * Builds one HTML page from report pieces. The constructor writes a page skeleton into
 * _htmlFormat, with the file name as the title and a {0} placeholder in the body. Each
 * insertIntoHTMLBody call turns a String or TableModel into HTML and appends it to _htmlBodyValue
 * in call order. getHTMLPrintableData then substitutes the collected body for the placeholder. It
 * stores the filled page back into _htmlFormat, so a later call starts from the filled page, not
 * the skeleton.
 */
package com.solneno.gui;

import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import javax.swing.table.TableModel;

/**
 * Prepares HTML format from report details.
 *
 */
public class HtmlPrinter {

  String _fileName = "";
  
  /**
   * Holds the page skeleton until getHTMLPrintableData overwrites it with the filled page.
   */
  StringBuilder _htmlFormat = new StringBuilder();
  
  /**
   * Collects the converted body fragments in insertion order; nothing ever clears it.
   */
  StringBuilder _htmlBodyValue = new StringBuilder();

  
  private static final String HTML_START_TAG = "<html>";
  private static final String HTML_CLOSE_TAG = "</html>";
  private static final String HEAD_START_TAG = "<head>";
  private static final String HEAD_CLOSE_TAG = "</head>";
  private static final String TITLE_START_TAG = "<title>";
  private static final String TITLE_CLOSE_TAG = "</title>";
  private static final String BODY_START_TAG = "<body>";
  private static final String BODY_CLOSE_TAG = "</body>";
  private static final String TABLE_START_TAG = "<table border=>";
  private static final String TABLE_CLOSE_TAG = "</table>";
  private static final String STYLE_START_TAG = "<style>";
  private static final String STYLE_CLOSE_TAG = "</style>";
  private static final String TABLE_BORDER_TAG ="table { border-collapse: collapse;}";
  private static final String TABLE_HEADER_BORDER_TAG ="table, th, td { border: 1px solid black; }";
  private static final String TABLE_HEADER_CLOSE_TAG = "</th>";
  private static final String TABLE_ROW_START_TAG = "<tr>";
  private static final String TABLE_ROW_CLOSE_TAG = "</tr>";
  private static final String TABLE_DATA_START_TAG = "<td>";
  private static final String TABLE_DATA_CLOSE_TAG = "</td>";
  private static final String ADD_NEXT_LINE_TAG = "<br>";
  private static final String NEWLINE = "\n";

  private static final String HEADER_COLOR = "#D3D3D3";
  
  
  /**
   * Constructor
   * @param fileName name used as the document title
   */
  public HtmlPrinter(String fileName) {
    _fileName = fileName;
    
    // Must run after _fileName is set, because the title is copied into the skeleton here; the
    // returned string is not used.
    initializeDefaultHtmlFormat();
  }
  
  /** initializes default Html format to be used.
   */
  private String initializeDefaultHtmlFormat() {
    _htmlFormat.append(HTML_START_TAG);
    _htmlFormat.append(HEAD_START_TAG);
    _htmlFormat.append(TITLE_START_TAG);
    _htmlFormat.append(" " + _fileName + " ");
    _htmlFormat.append(TITLE_CLOSE_TAG);
    _htmlFormat.append(HEAD_CLOSE_TAG);
    _htmlFormat.append(BODY_START_TAG);
    // Placeholder for index 0 of the array that getHTMLPrintableData passes with "{" and "}" as
    // delimiters.
    _htmlFormat.append("{0}");
    _htmlFormat.append(BODY_CLOSE_TAG);
    _htmlFormat.append(HTML_CLOSE_TAG);
     return _htmlFormat.toString();
  }
  
  /** This api adds the log details in html format to the body section.
   */
  public void insertIntoHTMLBody(Object value){
    // Values judged empty by ObjectUtil.isEmpty, and values of any other type, add nothing to the
    // body.
    if (!ObjectUtil.isEmpty(value)) {
      if (value instanceof String) {
        _htmlBodyValue.append(getHTMLFormat((String)value));
      } else if (value instanceof TableModel) {
        _htmlBodyValue.append(getHTMLFormat((TableModel)value));
      }
    }

  }
  
  /** This api returns printable log as String in html format.
   */
  public String getHTMLPrintableData(){
    // For example, after inserting "a\nb" for file "r", the page becomes "<html><head><title> r
    // </title></head><body>a<br>b<br></body></html>".
    String detailsMsg = StringUtil.replace(_htmlFormat.toString(), new String[]{_htmlBodyValue.toString()}, null, "{", "}");
    _htmlFormat = new StringBuilder(detailsMsg);
    return _htmlFormat.toString();
  }

  /** returns log string in html format.
   */
  public String getHTMLFormat(String textMessage) {
    StringBuilder sb = new StringBuilder();
    // replaceAll treats "\n" as a pattern, so "x\ny" becomes "x<br>y"; a trailing <br> is then
    // appended.
    textMessage = textMessage.replaceAll(NEWLINE,ADD_NEXT_LINE_TAG);
    sb.append(textMessage);
    sb.append(ADD_NEXT_LINE_TAG);
    return sb.toString();
  }
  /** returns table model in html format.
   */
  public String getHTMLFormat(TableModel detailTableModel) {
    StringBuilder sb = new StringBuilder();
    // The style block is written again with every table fragment, not once per page.
    sb.append(STYLE_START_TAG);
    sb.append(TABLE_BORDER_TAG);
    sb.append(TABLE_HEADER_BORDER_TAG);
    sb.append(STYLE_CLOSE_TAG);
    sb.append(TABLE_START_TAG);
    sb.append(TABLE_ROW_START_TAG);
    
    for (int i=0; i< detailTableModel.getColumnCount(); i++) {
      // Header cells with a null column name are skipped, so the header row can be shorter than
      // the data rows.
      if(detailTableModel.getColumnName(i)!=null){
        sb.append("<th bgcolor="+HEADER_COLOR+">"+detailTableModel.getColumnName(i)+TABLE_HEADER_CLOSE_TAG);
      }
    }
  
    sb.append(TABLE_ROW_CLOSE_TAG);
    for (int i=0; i< detailTableModel.getRowCount(); i++) {
      sb.append(TABLE_ROW_START_TAG);
      for (int j=0; j< detailTableModel.getColumnCount(); j++) {
        // Null cells are emitted empty, so later cells in that row stay under their headers.
        // Values are not HTML escaped.
        if(detailTableModel.getValueAt(i, j)!=null){
          sb.append(TABLE_DATA_START_TAG+ detailTableModel.getValueAt(i, j).toString()+TABLE_DATA_CLOSE_TAG);
        } else {
          sb.append(TABLE_DATA_START_TAG+TABLE_DATA_CLOSE_TAG);
        }
      }
      sb.append(TABLE_ROW_CLOSE_TAG);
    }
    sb.append(TABLE_CLOSE_TAG);
    // The two breaks separate this table from the next fragment.
    sb.append(ADD_NEXT_LINE_TAG);
    sb.append(ADD_NEXT_LINE_TAG);
    return sb.toString();
  }
  
}
