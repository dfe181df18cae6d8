package com.solneno.util.stredit;

/**
 * Pattern component placeholder signifying an "OR" between alternatives.
 *
 */
public class OrPatternComponent implements StrEditPatternComponent {

    /**
     * Return the count of groups that would be created. In this case,
     * always 0 - the OR pattern component doesn't add to the groups in the
     * group list.
     *
     * @return 0
     */
    public int countGroups() {
        // An alternation bar captures nothing, so it adds no groups.
        return 0;
    }

    /**
     * Produce the equivalent regular expression syntax for this component.
     *
     * @param sb Buffer to append to
     * @return Original buffer with the text for this component appended to it
     */
    public StringBuffer appendExpression(StringBuffer sb) {
        // The bar splits the whole expression unless it sits inside an explicit group.
        return sb.append("|");
    }
}
