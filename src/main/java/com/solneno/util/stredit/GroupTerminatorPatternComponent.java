package com.solneno.util.stredit;

/**
 * Pattern component placeholder signifying the end of a group.
 * <p/>
 *
 */
public class GroupTerminatorPatternComponent implements StrEditPatternComponent {

    /**
     * Return the count of groups that would be created. In this case,
     * always 0 - the corresponding group was assigned with a start tag.
     *
     * @return 0
     */
    public int countGroups() {
        // Counting zero here keeps the group from the opening component from being counted twice.
        return 0;
    }

    /**
     * Produce the equivalent regular expression syntax for this component.
     *
     * @param sb Buffer to append to
     * @return Original buffer with the text for this component appended to it
     */
    public StringBuffer appendExpression(StringBuffer sb) {
        // The group must have been opened earlier or the expression is unbalanced.
        return sb.append(")");
    }
}
