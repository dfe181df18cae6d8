/*
 * Reads name = value lines and returns one Properties per call, built from the next line that
 * yields any entry. Null means the input is used up and the reader is closed. Keys are lowercased
 * except property[...] keys. A line's path word is the token before its first key, or the last
 * token of a line with no assignment, and it is stored under the anonymous key. Parse errors get a
 * name and line prefix, close the reader and are thrown.
 */
package com.solneno.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Properties;

//Parse keyword = value pairs, one line at a time
public class NameValueReader {

    public static final String DEFAULT_KEY      = "anonymous";

    public static final String TOKEN_STRING     = "\"";
    public static final String TOKEN_ASSIGN     = "=";
    public static final String TOKEN_COMMENT    = "#";
    public static final String TOKEN_ESCAPE     = "\\";

    private String              _name           = null;
    private LineNumberReader    _lnr            = null;
    private String              _defaultDelim   = " \t\n\r\f";
    private String              _tokenDelim     = TOKEN_ASSIGN + TOKEN_STRING + TOKEN_COMMENT;
    private String              _anonymousKey   = DEFAULT_KEY;

    public NameValueReader( Reader in, String name) {
        _lnr  = new LineNumberReader(in);
        _name = name;
    }

    public String getAnonymousKey() {
        return _anonymousKey;
    }

    public void setAnonymousKey(String key) {
        if (key == null) key = DEFAULT_KEY;
        //Standardize into lower case.
        _anonymousKey = key.toUpperCase().toLowerCase();
    }

    public Properties readProperties ()
        throws java.io.IOException, NameValueReaderException
    {
        Properties result = null;

        try
        {
            String line = null;

            // Stops after the first line that produced an entry, leaving later lines for the next
            // call.
            while (result == null && (line = _lnr.readLine()) != null)
            {
                echoLine (line);

                // The =, " and # characters are passed as a second delimiter set, and the loop
                // compares them as single tokens.
                IndexedStringTokenizer st = new IndexedStringTokenizer(line, _defaultDelim, _tokenDelim, TOKEN_ESCAPE, TOKEN_STRING);
                String previousToken1 = null, previousToken2 = null;
                boolean pathUnknown = true;
                //The anonymous key is implied if a line of just one keyword is given
                String modelPath = null;

                while (st.hasMoreTokens()) {
                    String token = nextToken(st);

                    if (token.equals(TOKEN_COMMENT)) break;

                    if (token.equals(TOKEN_ASSIGN)) {
                        String key   = previousToken1;
                        // error always throws, so the value is read only when a key exists and a
                        // token follows it.
                        if (key == null) error("No keyword preceding " + TOKEN_ASSIGN);
                        else if (!st.hasMoreTokens()) error("No value following " + TOKEN_ASSIGN);

                        String value = nextToken(st);
                        if (result == null) result = new Properties();
                        //Standardize into lower case.
                        if (key.startsWith("property[") && key.endsWith("]"))
                            result.setProperty (key, value);
                        else
                            result.setProperty (key.toUpperCase().toLowerCase(), value);
                        // Only the first assignment on a line sets the path. For part.prt color =
                        // red # note, the key is color, the value is red and the path is part.prt;
                        // the # then ends the line.
                        if (pathUnknown) modelPath = previousToken2;
                        pathUnknown = false;
                        //Prevent the key from being interpreted as the model path
                        previousToken2 = null;
                        previousToken1 = null;
                    }

                    previousToken2 = previousToken1;
                    previousToken1 = token;
                }

                // With no assignment on the line, its last token becomes the path, so a line
                // holding just part.prt maps the anonymous key to part.prt.
                if (pathUnknown) modelPath = previousToken1;
                pathUnknown = false;

                if (!ObjectUtil.isEmpty(modelPath)) {
                    if (result == null) result = new Properties();
                    result.setProperty(getAnonymousKey(), modelPath);
                }
            }

            // The reader is closed only at end of input. When the loop stopped on a result, it
            // stays open for the next call.
            if (line == null) _lnr.close();
        }
        catch (NameValueReaderException e) {
            // Closes the reader before rethrowing, so a parse error ends further reading.
            _lnr.close();
            throw e;
        }

        return result;
    }

    public void error (String msg)
        throws NameValueReaderException
    {
        msg = prefix() + msg;
        echoError (msg);
        throw new NameValueReaderException(msg);
    }

    public void echoError (String msg) {
        System.out.println (msg);
    }

    public void echoLine (String msg) {
        System.out.println (msg);
    }

    public String prefix() {
        StringBuffer buf = new StringBuffer();
        if (!ObjectUtil.isEmpty(_name)) buf.append (_name).append (": ");
        // LineNumberReader counts the lines already read, so this is the number of the line just
        // echoed. The name cfg on the third line gives "cfg: 3: ".
        buf.append (_lnr.getLineNumber()).append (": ");
        return buf.toString();
    }

    protected String nextToken (IndexedStringTokenizer st)
        throws NameValueReaderException
    {
        String token = st.nextToken();

        // An opening quote switches the tokenizer to quote-only delimiting, so quoted text such as
        // a b comes back as one token. The next token, the closing quote, is discarded with the
        // normal delimiters restored. Two quotes in a row yield the empty string.
        if (token.equals(TOKEN_STRING)) {
            if (!st.hasMoreTokens ("", TOKEN_STRING)) error ("Unterminated string");
            token = st.nextToken();
            if (token.equals(TOKEN_STRING)) {
                //Empty string
                token = "";
                st.setDelimiters(_defaultDelim, _tokenDelim);
            }
            else {
                if (!st.hasMoreTokens (_defaultDelim, _tokenDelim)) error ("Unterminated string");
                st.nextToken();
            }
        }

        return token;
    }
}
