package com.solneno.util.stredit;

/**
 * Pattern component placeholder for "beginning of group."
 * The group is closed by a GroupTerminatorPatternComponent.
 * <p/>
 *
 */
public class GroupPatternComponent implements StrEditPatternComponent {

    /**
     * Return the count of groups that would be created.
     *
     * @return 1
     */
    public int countGroups() {
        // This opening parenthesis counts as the group; its terminator counts none.
        return 1;
    }

    /**
     * Produce the equivalent regular expression syntax for this component.
     *
     * @param sb Buffer to append to
     * @return Original buffer with the text for this component appended to it
     */
    public StringBuffer appendExpression(StringBuffer sb) {
        // Only "(" is emitted, so a matching GroupTerminatorPatternComponent must follow to keep
        // the expression valid.
        return sb.append("(");
    }
}
