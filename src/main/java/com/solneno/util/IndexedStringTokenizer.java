package com.solneno.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A tokenizer class for parsing <code>String</code> objects delimited by
 * a user-specified <code>String</code> of delimiter characters.
 * <p>
 * This class works like <code>StringTokenizer</code> and implements the
 * <code>Enumeration</code> interface. Delimiters are divided into hidden
 * delimiters, which separate tokens and are skipped, and token delimiters,
 * each of which is returned as a token of its own. A token delimiter that
 * is preceded by an escape character is kept inside the current token, and
 * the escape character can be removed from the returned token.
 * <p>
 * The index just past the most recently parsed token is available through
 * {@link #getIndex getIndex}.
 * <p>
 */
public class IndexedStringTokenizer implements Enumeration {

    /**
     * The set of default delimiter characters
     */
    public static final String DEFAULT_DELIMITERS = " \t\n\r\f";
    /**
     * The current index for the scan position
     */
    protected int _currentPosition = 0;
    /**
     * The index just past the end of the most recently parsed token
     */
    protected int _markerPosition = 0;
    /**
     * The string to parse
     */
    protected String _str = null;
    /**
     * The set of delimiter characters
     */
    protected String _delim = null;
    /**
     * The set of hidden delimiter characters
     */
    protected String _delimHidden = null;
    /**
     * The set of delimiter characters returned as tokens
     */
    protected String _delimTokens = null;
    /**
     * The length of the string to be parsed
     */
    protected int _length = 0;
    /**
     * The String which would be used to escape a string to check whether delimiter exists in it.
     */
    private String _escapeString = null;
    /**
     * The  Delimiter which had been escaped while storing.
     */
    private String _delimPrefixByEscapeString = null;

    /**
     * Constructs a string tokenizer for the specified string.
     * The tokenizer uses the default delimiter set,
     * which is <code>" \t\n\r\f"</code>.  Delimiters are not included
     * in the scanned tokens.
     *
     * @param str The string to be scanned.
     * @see #DEFAULT_DELIMITERS
     */
    public IndexedStringTokenizer(String str) {
        this(str, DEFAULT_DELIMITERS, false);
    }

    /**
     * Constructs a string tokenizer for the specified string.
     * The tokenizer uses the specified delimiter set.
     * Delimiters are not included in the scanned tokens.
     *
     * @param str   The string to be scanned.
     * @param delim The set of delimiter characters.
     */
    public IndexedStringTokenizer(String str, String delim) {
        this(str, delim, false);
    }

    /**
     * Constructs a string tokenizer for the specified string.
     * The tokenizer uses the specified delimiter set.
     * Delimiter characters are themselves returned as tokens
     * when returnTokens flag is true. Delimiters are skipped
     * when returnTokens flag is false.
     *
     * @param str          The string to be scanned.
     * @param delim        The set of delimiter characters.
     * @param returnTokens Return delimiters as tokens if true,
     *                     skip all delimiters if false.
     */
    public IndexedStringTokenizer(String str, String delim, boolean returnTokens) {
        _str = str;
        // A null string fails here with NullPointerException.
        _length = str.length();
        setDelimiters(delim, returnTokens);
    }

    /**
     * Constructs a string tokenizer for the specified string.
     * The tokenizer uses the specified delimiter set and the
     * token delimiter set, at the same time.
     * Token delimiters are returned as tokens, the other delimiters are skipped.
     *
     * @param str         The string to be scanned.
     * @param delim       The set of delimiter characters.
     * @param delimTokens The set of delimiters to be returned as tokens.
     */
    public IndexedStringTokenizer(String str, String delim, String delimTokens) {
        _str = str;
        _length = str.length();
        setDelimiters(delim, delimTokens);
    }

    /**
     * Constructs a string tokenizer for the specified string.
     * The tokenizer uses the specified delimiter set and the
     * token delimiter set, at the same time.
     * Token delimiters are returned as tokens, the other delimiters are skipped.
     *
     * @param str         The string to be scanned.
     * @param delim       The set of delimiter characters.
     * @param delimTokens The set of delimiters to be returned as tokens.
     * @param strEscape   The escape character for escaping a string to check whether any delimiter exists.
     * @param delimPrefixByEscapeString  The delimiters which had been escaped.
     */
    public IndexedStringTokenizer(String str, String delim, String delimTokens, String strEscape, String delimPrefixByEscapeString) {
        _str = str;
        _length = str.length();
        setDelimiters(delim, delimTokens);
        // The escape settings are set after the delimiters and are read only in nextToken. Both
        // must be non-null for escape characters to be stripped from tokens.
        this._escapeString = strEscape;
        this._delimPrefixByEscapeString = delimPrefixByEscapeString;
    }

    // ------------------------------------------------------------
    // Implementation of Enumeration interface
    // ------------------------------------------------------------

    /**
     * Returns the same value as the <code>hasMoreTokens</code> method. It
     * exists so that this class can be used as an enumeration.
     *
     * @see IndexedStringTokenizer#hasMoreTokens
     * @see java.util.Enumeration
     */
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    /**
     * Returns the same value as the <code>nextToken</code> method, except that
     * its declared return value is <code>Object</code> rather than
     * <code>String</code>.  It exists so that this class can be used as
     * an enumeration.
     *
     * @see IndexedStringTokenizer#nextToken
     * @see java.util.Enumeration
     */
    public Object nextElement() {
        return nextToken();
    }

    // ------------------------------------------------------------
    // Additional interface methods
    // ------------------------------------------------------------

    /**
     * Tests if there are more tokens available from this tokenizer's string.
     * This method skips over any hidden delimiters at the beginning of
     * the remaining string.
     *
     * @return <code>true</code> if there are more tokens,
     *         <code>false</code> otherwise.
     * @see IndexedStringTokenizer#nextToken
     */
    public boolean hasMoreTokens() {
        int n = _length;
        int cp = _currentPosition;
        String d = _delimHidden;
        String s = _str;

        // Search past hidden delimiters
        while (cp < n && d.indexOf(s.charAt(cp)) != -1) {
            cp++;
        }

        _currentPosition = cp;

        return cp < n;
    }

    /**
     * Tests if there are more tokens available from this tokenizer's string.
     * This method modifies the delimiter set and resets the current
     * position to the marker position.
     *
     * @param delim The set of delimiter characters.
     * @return <code>true</code> if there are more tokens,
     *         <code>false</code> otherwise.
     * @see IndexedStringTokenizer#nextToken
     */
    public boolean hasMoreTokens(String delim) {
        return hasMoreTokens(delim, _delimTokens);
    }

    /**
     * Tests if there are more tokens available from this tokenizer's string.
     * This method modifies the delimiter set and resets the current
     * position to the marker position.
     *
     * @param delim       The set of delimiter characters.
     * @param delimTokens The set of delimiters to be returned as tokens.
     * @return <code>true</code> if there are more tokens,
     *         <code>false</code> otherwise.
     * @see IndexedStringTokenizer#nextToken
     */
    public boolean hasMoreTokens(String delim, String delimTokens) {
        setDelimiters(delim, delimTokens);
        // Rewinding to the marker lets text already skipped with the old hidden set be scanned
        // again with the new delimiters.
        _currentPosition = _markerPosition; // Reset current position
        return hasMoreTokens();
    }

    /**
     * Returns the next token from this string tokenizer.  This method
     * also sets the marker position to the end of the returned token.
     *
     * @return The next token from this string tokenizer.
     * @throws NoSuchElementException if there are no more tokens in this
     *                                tokenizer's string.
     * @see IndexedStringTokenizer#hasMoreTokens
     * @see IndexedStringTokenizer#setDelimiters
     */
    public String nextToken() {
        if (!hasMoreTokens()) {
            throw new NoSuchElementException();
        }

        // Initialization
        String s = _str;
        int cp0 = _currentPosition, cp = cp0;
        String d = _delim;
        int n = _length;
        String result;

        // Advance past delimiter tokens, if any
        if (_delimTokens.indexOf(s.charAt(cp)) == -1) {
            cp++;

            // Search for next delimiter, stepping over escaped token delimiters
            for (; cp < n; cp++) {
                // A token delimiter directly after an escape character is stepped over and kept in
                // the token. For example, with escape "\" and token delimiters ",", the input
                // a\,b,c gives a\,b first. The check reads only the previous character, so an
                // escaped escape is not treated differently.
                if (_delimTokens.indexOf(s.charAt(cp)) != -1 && _escapeString != null
                        && _escapeString.indexOf(s.charAt(cp - 1)) != -1) {
                    cp++;
                }
                // The step-over above can move cp to n, so the bound is checked again before
                // charAt.
                if (cp >= n || d.indexOf(s.charAt(cp)) != -1) {
                    break;
                }
            }
        } else {

            // Skip the current token
            cp++;
        }

        _currentPosition = cp;
        // Both positions move together, so getIndex reports the end of this token even if
        // hasMoreTokens later skips hidden delimiters.
        _markerPosition = cp;
        result = s.substring(cp0, cp);

        if (_escapeString != null && _delimPrefixByEscapeString != null) {
            for (int i = 0; i < _delimPrefixByEscapeString.length(); i++) {
                // Each escaped delimiter pair is reduced to the bare delimiter. For example, with
                // escape "\" and ",", a\,b becomes a,b. getIndex still refers to the unreduced
                // text.
                result = result.replace(_escapeString + String.valueOf(_delimPrefixByEscapeString.charAt(i)),
                        String.valueOf(_delimPrefixByEscapeString.charAt(i)));
            }
        }

        return result;
    }

    /**
     * Returns the next token from this string tokenizer.
     * This method also sets the marker position to the end of the returned token.
     *
     * @param delim The new delimiter character set. This set replaces the
     *              <i>existing</i> delimiter property.
     * @return The next token from this string tokenizer.
     * @throws NoSuchElementException if there are no more tokens in this
     *                                tokenizer's string.
     * @see IndexedStringTokenizer#hasMoreTokens
     * @see IndexedStringTokenizer#setDelimiters
     */
    public String nextToken(String delim) {
        // Token delimiters are kept and only the full delimiter set is replaced. Characters in
        // both sets count as token delimiters.
        setDelimiters(delim, _delimTokens);
        return nextToken();
    }

    /**
     * Provides the index just past the end of the most recently parsed token.
     * NOTE: <b>character indexing starts at 0</b>.
     *
     * @return The index just past the end of the previous token.
     */
    public int getIndex() {
        return _markerPosition;
    }

    /**
     * Provides the <code>String</code> being tokenized.
     *
     * @return The <code>String</code> being tokenized.
     */
    public String getString() {
        return _str;
    }

    // ------------------------------------------------------------
    // Non-interface methods
    // ------------------------------------------------------------

    /**
     * Sets the set of delimiters. If returnTokens is false the delimiters
     * are <i>hidden</i> and skipped when parsing; if it is true each
     * delimiter is returned as a token of its own.
     *
     * @param delim        The delimiter characters.
     * @param returnTokens Return delimiters as tokens if true,
     *                     skip all delimiters if false.
     */
    protected final void setDelimiters(String delim, boolean returnTokens) {
        _delim = delim;
        if (returnTokens) {
            // An empty hidden set means hasMoreTokens never skips anything, so every character
            // belongs either to a token or to a one-character delimiter token.
            _delimHidden = "";
            _delimTokens = delim;
        } else {
            _delimHidden = delim;
            _delimTokens = "";
        }
    }

    /**
     * Sets the set of delimiters. The characters of <code>delim</code>
     * that are not in <code>delimTokens</code> will be <i>hidden</i> when
     * parsing, while the characters of <code>delimTokens</code> are
     * returned as tokens of their own.
     *
     * @param delim       The delimiter characters.
     * @param delimTokens The delimiters which are returned as tokens.
     */
    protected final void setDelimiters(String delim, String delimTokens) {
        // A character in both arguments is only a token delimiter. _delim is rebuilt as the union,
        // so hidden delimiters also end a run.
        _delimHidden = difference(delim, delimTokens);
        _delimTokens = delimTokens;
        _delim = _delimHidden + _delimTokens;
    }

    /**
     * Returns the characters of <code>a</code> that do not occur in <code>b</code>.
     */
    protected static String difference(String a, String b) {

        StringBuffer buf = new StringBuffer();
        int n = a.length();
        for (int i = 0; i < n; i++) {
            char c = a.charAt(i);
            // This check is per character, so duplicates in a are kept as often as they occur. An
            // empty b returns all of a.
            if (b.indexOf(c) == -1) {
                buf.append(c);
            }
        }
        return buf.toString();
    }
}
