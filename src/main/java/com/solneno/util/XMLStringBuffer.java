package com.solneno.util;

import java.util.Map;

/**
 * Builds XML text. Names passed to append are first looked up in the
 * optional map of replacement values.
 */

public class XMLStringBuffer {
  /**
   * Maps names to replacement text. When null, names are written as given.
   */
  private Map _properties = null;
  private StringBuffer _thisBfr = new StringBuffer();

  public XMLStringBuffer() {
  }

  public XMLStringBuffer(Map names) {
    if(names != null){
      _properties = names;
    }
  }

  public XMLStringBuffer startTag(String name){
    _thisBfr.append("<");
    // Names are not escaped; only attribute values are.
    append(name);
    return this;
  }

  /**
   * Closes a start tag that will have content. endTag() instead closes it as an empty element,
   * giving "<x/>".
   */
  public XMLStringBuffer endTagBracket(){
    _thisBfr.append(">");
    return this;
  }

  public XMLStringBuffer endTag(){
    _thisBfr.append("/>");
    return this;
  }

  public XMLStringBuffer endTag(String name){
    _thisBfr.append("</");
    append(name);
    _thisBfr.append(">");
    return this;
  }

  public XMLStringBuffer appendAttribute(String name, Object value){
    // A null value writes an empty attribute, name="".
    String escapedValue = escape(value== null? "" :value.toString());

    _thisBfr.append(" ");
    append(name);
    _thisBfr.append("=\"");
    _thisBfr.append(escapedValue);
    _thisBfr.append("\"");
    return this;
  }

  /**
   * Escapes a string to become XMLsafe.  Note that only the < > & " '
   * characters are replaced.  Clients responsible for other chars
   * @param str non encoded string
   * @return encoded string
   */
  public static String escape( String str )
  {
    if (str == null) return "";
    StringBuffer result = new StringBuffer(str.length());
    // For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    for(int i=0; i!=str.length(); i++)
     result.append( escape(str.charAt(i)) );

    return result.toString();
  }

 /**
  * Escape a character into a String
  */
  public static String escape(char ch)
  {
    switch(ch)
    {
    case '<': return "&lt;";
    case '>': return "&gt;";
    case '&': return "&amp;";
    case '"': return "&quot;";
    case '\'': return "&apos;";
    default: return String.valueOf(ch);
    }
  }

  public XMLStringBuffer append(String str) {
    String result = null;
    if(_properties != null){
       // Exact-key lookup. A missing entry writes str itself, and a null str writes "null".
       result = (String)_properties.get(str);
    }

    if(result == null){
      result = str;
    }

    _thisBfr.append(result);
    return this;
  }

  /**
   * Returns the live buffer, so changes to it show up in later output.
   */
  public StringBuffer getStringBuffer() {
    return _thisBfr;
  }

  public String toString() {
    return _thisBfr.toString();
  }
}
