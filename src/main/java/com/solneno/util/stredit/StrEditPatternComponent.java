package com.solneno.util.stredit;

/**
 * Interface to be implemented by all component objects (e.g., "any character",
 * "single character", "literal string", etc.).
 * <P/>
 */
public interface StrEditPatternComponent {

    /**
     * Return the count of groups the component will add to the total
     * number required for the entire regular expression. Note that the
     * pattern list must be examined for groups a replacement may reference -
     * this is the only way to count groups.
     *
     * @return count of groups to be added
     */
    public int countGroups();

    /**
     * Append the component's equivalent regular expression syntax
     * to the supplied buffer.
     *
     * @param sb Buffer to append to
     * @return The buffer passed in
     */
    public StringBuffer appendExpression(StringBuffer sb);

}
