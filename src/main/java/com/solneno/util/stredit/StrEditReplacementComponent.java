package com.solneno.util.stredit;

/**
 * Interface to be implemented by all component objects to produce the
 * replacement strings for a substitution. The implementing objects can assume
 * that a pattern list will already have been populated and the component
 * should mesh with that list in order to select a corresponding replacement
 * (by group). Components refer to the pattern by component index - an index
 * of zero selects the group for the first pattern component.
 * <P/>
 *
 */
public interface StrEditReplacementComponent {

    /**
     * Append the replacement string to the StringBuffer. While this method
     * does not throw an exception, a subclass may do so.
     *
     * @param sb      StringBuffer to append the result to
     * @param se      The StrEdit being used
     * @param preview <CODE>true</CODE> for preview mode; <CODE>false</CODE>
     *                for regular mode (non-preview)
     * @return The StringBuffer passed in
     */
    public StringBuffer appendReplacement(StringBuffer sb, StrEdit se,
                                          boolean preview);

}
