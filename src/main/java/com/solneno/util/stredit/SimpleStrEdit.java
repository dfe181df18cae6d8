package com.solneno.util.stredit;

import com.solneno.util.ProgrammerException;

import java.util.Iterator;
import java.util.List;

/**
 * Pattern editor that adheres to the rules in the interfaces but doesn't
 * understand full regular expressions.  Only the syntax for matching the
 * entire string or a literal substring within it can be handled.
 * <p/>
 * <i><b>Intended for internal use only.</b></i>  Do not use this class
 * directly from application programs.
 * <p/>
 *
 */
public class SimpleStrEdit implements StrEdit {

    /**
     * Pattern type value indicating an unknown pattern.
     */
    private static final int UNKNOWN = 0;

    /**
     * Pattern type value indicating that the entire string is to be
     * substituted.
     */
    private static final int ALL = 1;

    /**
     * Pattern type value indicating that a substring anywhere is to
     * be substituted.
     */
    private static final int SUBSTRING = 2;

    /**
     * Pattern to use for the regular expression.
     */
    private List _patternList = null;

    /**
     * List of replacement components.
     */
    private List _replacementList = null;

    /**
     * Generator used to produce replacements.
     */
    private StrEditGenerator _generator = null;

    /**
     * Flag indicating that matching should ignore case.
     */
    private boolean _ignoreCase = false;

    /**
     * The pattern type.
     */
    private int _pattern = UNKNOWN;

    /**
     * The input string currently being edited (i.e., the string to be
     * replaced).
     */
    private String _input = null;

    /**
     * The literal string in the middle of the pattern.
     */
    private String _literal = null;

    /**
     * Construct an empty object (intended for use with JavaBeans).
     */
    public SimpleStrEdit() {
    }

    /**
     * Construct an empty object with the specified ignore case option.
     *
     * @param ignore ignore case flag
     */
    public SimpleStrEdit(boolean ignore) {
        _ignoreCase = ignore;
    }

    /**
     * Construct an object with the specified attribute values.
     *
     * @param pattern    pattern to use for the regular expression (the
     *                   subclass needs to be able to handle all components
     *                   in the list)
     * @param replacement list of replacement components to use
     * @param ignore     ignore case flag
     */
    public SimpleStrEdit(List pattern, List replacement, boolean ignore) {
        // Going through the setter checks the pattern shape here, so an unsupported list fails at
        // construction.
        setPatternList(pattern);
        _replacementList = replacement;
        _ignoreCase = ignore;
    }

    /**
     * Get the pattern list.
     *
     * @return the pattern list
     * @see #setPatternList
     */
    public List getPatternList() {
        return _patternList;
    }

    /**
     * Set the pattern list.  Only a single AnyStringPatternComponent, or an
     * AnyStringPatternComponent, LiteralPatternComponent and
     * AnyStringPatternComponent in that order, are accepted.
     *
     * @param pattern pattern matching specification
     * @throws ProgrammerException if the pattern list cannot be handled
     * @see #getPatternList
     */
    public final void setPatternList(List pattern) {

        // Figure out if this is a pattern we can handle.
        _pattern = UNKNOWN;
        // The type is reset first, so a failed call leaves "_pattern" UNKNOWN while the old list
        // stays in "_patternList".
        if (pattern != null) {

            int n = pattern.size();
            if (n == 1) {
                if (pattern.get(0) instanceof AnyStringPatternComponent) {
                    _pattern = ALL;
                }
            } else
            if (n == 3) {
                if (pattern.get(0) instanceof AnyStringPatternComponent &&
                        pattern.get(1) instanceof LiteralPatternComponent &&
                        pattern.get(2) instanceof AnyStringPatternComponent) {

                    _pattern = SUBSTRING;
                    // Only the literal is kept; any later change to that component is not seen
                    // unless the list is set again.
                    _literal = ((LiteralPatternComponent) pattern.get(1)).getLiteral();
                }
            }
        }

        if (_pattern == UNKNOWN) {
            throw new ProgrammerException("Invalid pattern list");
        }

        _patternList = pattern;
    }

    /**
     * Get the replacement list.
     *
     * @return the replacement list.
     * @see #setReplacementList
     */
    public List getReplacementList() {
        return _replacementList;
    }

    /**
     * Set the replacement list.
     *
     * @param replacement replacement list
     * @see #getReplacementList
     */
    public void setReplacementList(List replacement) {
        _replacementList = replacement;
    }

    /**
     * Get the generator to use for producing replacements.
     *
     * @return the generator to use for producing replacements.
     * @see #setGenerator
     */
    public StrEditGenerator getGenerator() {
        return _generator;
    }

    /**
     * Set the generator to use to produce replacements.
     *
     * @param generator the generator to use for producing replacements.
     * @see #getGenerator
     */
    public void setGenerator(StrEditGenerator generator) {
        _generator = generator;
    }

    /**
     * Perform the edits on the specified input string.
     * <p/>
     * <i><b>Note:</b> The pattern must be set before calling this method.</i>
     *
     * @param input the input string to transform
     * @return the transformed string
     * @throws StrEditException if there is a problem during the edit
     * @see #preview
     */
    public String edit(String input)
            throws StrEditException {
        return getReplacement(input, false);
    }

    /**
     * Return the string that <I>would</I> be produced when calling
     * {@link #edit} on the same input string.
     * <p/>
     * <i><b>Note:</b> The pattern must be set before calling this method.</i>
     *
     * @param input the input string to transform in preview mode
     * @return the transformed string
     * @throws StrEditException if there is a problem during the preview
     * @see #edit
     */
    public String preview(String input)
            throws StrEditException {
        return getReplacement(input, true);
    }

    /**
     * Append the string associated with the specified group to the specified
     * string buffer.
     * <p/>
     * <i><b>Note:</b> The pattern must be set before calling this method.</i>
     *
     * @param sb     StringBuffer to which the replacement is to be appended
     * @param group  Group number where the first group is designated as 1
     * @return The string buffer passed in
     */
    public StringBuffer appendGroup(StringBuffer sb, int group) {
        String str = getGroup(group);
        if (str != null) {
            sb.append(str);
        }
        return sb;
    }

    /**
     * Get the string associated with the specified group.
     * <p/>
     * <i><b>Note:</b> The pattern must be set before calling this method.</i>
     *
     * @param group  Group number where the first group is designated as 1
     * @return The string set for the replacement
     */
    public String getGroup(int group) {

        String result = null;

        // We're either getting group 1 for the whole thing...
        // Or getting groups 1-3 for a split (with a find on the literal).
        switch (_pattern) {
            case ALL:
                if (group == 1 && _input != null) {
                    result = _input;
                }
                break;
            case SUBSTRING:
                String str = _input;
                String lit = _literal;

                if (str != null && lit != null) {

                    if (_ignoreCase) {
                        // Both sides are case-folded the same way, so the found index is then used
                        // on the original "_input".
                        str = str.toUpperCase().toLowerCase();
                        lit = lit.toUpperCase().toLowerCase();
                    }

                    // The last match is used, so for "a-b-c" with "-" group 1 is "a-b" and group 3
                    // is "c".
                    int i = str.lastIndexOf(lit);
                    if (i != -1) {

                        // First group is everything before the literal.
                        if (group == 1) {

                            // Only set the result if there is something
                            // other than a null string to put in the
                            // group.
                            if (i > 0) {
                                result = _input.substring(0, i);
                            }
                        } else
                        // Second group is just the literal
                        if (group == 2) {
                            // The literal as configured is returned, not the input's spelling,
                            // even when case is ignored.
                            result = _literal;
                        } else
                        // Third group is the rest of the input string
                        // to the end if there is anything left.
                        if (group == 3) {

                            // With input "x.y" and literal ".", the rest starts at 1 + 1 = 2 and
                            // group 3 is "y".
                            i += _literal.length();
                            int n = _input.length();
                            if (i < n) {
                                result = _input.substring(i, n);
                            }
                        }
                    }
                }
                break;
            default:
                // Only reached when no valid pattern list was ever set, because setPatternList
                // throws on unsupported ones.
                throw new ProgrammerException("Pattern type not set");
        }

        return result;
    }

    /**
     * Return the expression to use for the regular expression matching.
     *
     * @return the expression built from the current pattern list.
     */
    protected String getExpression() {

        StringBuffer buf = new StringBuffer();

        List pattern = getPatternList();
        if (pattern != null) {
            Iterator iter = pattern.iterator();
            StrEditPatternComponent pc;
            while (iter.hasNext()) {
                pc = (StrEditPatternComponent) iter.next();
                pc.appendExpression(buf);
            }
        }

        return buf.toString();
    }

    /**
     * Return the replacement for the given input string.
     * <p/>
     * <i><b>Note:</b> The pattern must be set before calling this method.</i>
     *
     * @param input   the input string to transform
     * @param preview <CODE>true</CODE> for preview mode; <CODE>false</CODE>
     *                for regular mode (non-preview)
     * @return the transformed string, or <CODE>null</CODE> if the input
     * does not match
     */
    protected String getReplacement(String input, boolean preview) {

        String result = null;

        // Group lookups read this field, so the object holds one input at a time and is not safe
        // for concurrent edits.
        _input = input;

        // Use the pattern list to determine the replacement by looking
        // at one or more groups as needed.
        try {

            // Replace only when the whole string is matched or the
            // literal is found in the input.
            if (_pattern == ALL || getGroup(2) != null) {

                StringBuffer buf = new StringBuffer();
                if (_replacementList != null) {

                    Iterator iter = _replacementList.iterator();
                    StrEditReplacementComponent rc;

                    while (iter.hasNext()) {
                        rc = (StrEditReplacementComponent) iter.next();
                        rc.appendReplacement(buf, this, preview);
                    }
                }

                result = buf.toString();
            }
        }
        // Unset the input string when we're done
        finally {
            // Clearing in finally stops a later group lookup from seeing a stale input even after
            // an exception.
            _input = null;
        }

        return result;
    }
}
