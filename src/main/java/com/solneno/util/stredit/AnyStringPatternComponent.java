package com.solneno.util.stredit;

/**
 * Pattern component placeholder for "any character string."
 * <p/>
 *
 */
public class AnyStringPatternComponent implements StrEditPatternComponent {

    /**
     * Return the count of groups that would be created.
     *
     * @return 1
     */
    public int countGroups() {
        // One group is counted because the emitted "(.*)" captures, keeping later group numbers
        // aligned.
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
        // The greedy "(.*)" may capture an empty string, and it swallows as much as later
        // components allow.
        return sb.append("(.*)");
    }
}
