package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.NameValueReader;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.io.Reader;

/**
 * The InstructionFileReader is an implementation of a name/value reader specific
 * to parsing the instruction file.
 */
public class InstructionFileReader extends NameValueReader {

  /**
   * Property keys take the form property[FieldName]; parseKey and isPropertyKey build the prefix
   * from these constants, so changing them changes the accepted syntax.
   */
  public final static String KEY_PROPERTY = "property";
  public final static String KEY_PROPERTY_STARTTOKEN = "[";
  public final static String KEY_PROPERTY_ENDTOKEN = "]";

  /**
   * A value wrapped in these braces is split into a list by parseValue; any other value is kept as
   * one string.
   */
  public final static String PROPERTY_VALUE_STARTTOKEN = "{";
  public final static String PROPERTY_VALUE_ENDTOKEN = "}";

  public InstructionFileReader(Reader in, String inputSrcName) {
    super(in, inputSrcName);
  }

  //--------------------------------------------------------------------------------
  /**
   * Override the default behavior to write errors to the log.
   */
  public void echoError(String line) {
    LogHolder.log(Log.ERROR,line);
  }

  /**
   * Override the default behavior to write warnings and messages to the log.
   */
  public void echoLine(String line) {
    LogHolder.log(Log.INFO,line);
  }

  //--------------------------------------------------------------------------------
  /**
   * Modify quotes in the instruction file string.
   */
  public static String replaceTokenDelimiter(String delimToken) {

    // Each double quote becomes a backslash and a quote, so a"b turns into a\"b; strings without
    // quotes come back unchanged.
    if (delimToken.indexOf("\"") >=0) {
      final String strReplaceQuotes = "\\\"";
      final String strByQuotes = "\"";
      delimToken = delimToken.replace(strByQuotes, strReplaceQuotes);
    }
    return delimToken;
  }

  //--------------------------------------------------------------------------------
  /**
   * parseValue parses string value for multiple values and returns a list
   * of values. parseValue will parse a value if values are defined between
   * a start and end token (for example '{value1, value2, value3 ...}').
   * Each value is separated by a ','. If these tokens are not found, it
   * just passes the string to the output unchanged! If the tokens are
   * found, it returns a java.util.List, otherwise it returns a String object.
   */
  public static Object parseValue(String val) {

    Object value = val;

    // Both braces must be present. "{a, b}" becomes a two-element list, while "{a, b" stays a
    // plain string. A null val throws NullPointerException.
    if (val.startsWith(PROPERTY_VALUE_STARTTOKEN) && val.endsWith(PROPERTY_VALUE_ENDTOKEN)) {
      // The braces are removed and the inner text is trimmed before splitting on commas; "{}"
      // therefore splits an empty string.
      String[] valArray = StringUtil.splitToArray(
                                             val.substring(1, val.length()-1).trim(), ",");
      // use trim() to remove " " spaces at start and end of each value
      for (int i=0;i<valArray.length;i++) {
         valArray[i] = valArray[i].trim();
      }
      value = ObjectUtil.asList(valArray);
    }

    return value;
  }

  //--------------------------------------------------------------------------------
  /**
   * This method parses a key (value) of a type name/value for the PDM field name.
   * The properties key has the syntax:
   * key ::= property "[" PDM-Fieldname "]" pair_delim Value EOL.
   *
   * @return PDM Fieldname or null.
   */
  public static String parseKey(String key) {

    String pdmName = null;

    if (isPropertyKey(key)) {
      // The name lies between the prefix and the closing bracket and is trimmed, so "property[
      // Name ]" gives "Name". "property[]" gives an empty name, not null.
      pdmName = key.substring(KEY_PROPERTY.length() + KEY_PROPERTY_STARTTOKEN.length(),
                              key.length() - KEY_PROPERTY_ENDTOKEN.length()).trim();
    }

    return pdmName;
  } // parseKey

  //--------------------------------------------------------------------------------
  public static boolean isPropertyKey(String key) {

    boolean result = false;

    // This only checks the prefix and the suffix, so text between the brackets, including nested
    // brackets, is never validated.
    if (key.startsWith(InstructionFileReader.KEY_PROPERTY +
                       InstructionFileReader.KEY_PROPERTY_STARTTOKEN)
        && key.endsWith(InstructionFileReader.KEY_PROPERTY_ENDTOKEN)) {

        result = true;
    }

    return result;
  } // isPropertyKey

} // InstructionFileReader class
