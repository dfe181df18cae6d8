package com.solneno.util.stredit;

/**
 * Pattern component placeholder for "any character"
 * <p/>
 *
 */
public class AnyCharPatternComponent implements StrEditPatternComponent {

    /**
     * Return the count of groups that would be created.
     *
     * @return 1
     */
    public int countGroups() {
        // The single capturing group in "(.)" is counted here so that replacement group numbers
        // for later components line up.
        return 1;
    }

    /**
     * Produce the equivalent regular expression syntax for this component
     * It should always surround the expression with parentheses.
     *
     * @param sb Buffer to append to
     * @return Original buffer with the text for this component appended to it
     */
    public StringBuffer appendExpression(StringBuffer sb) {
        // Exactly one character, any kind except, by default, a line terminator, is matched inside
        // one group.
        return sb.append("(.)");
    }
}
