package com.solneno.util.stredit;

import java.util.List;

/**
 * StrEditReplacementComponent which copies a character sequence associated
 * with a specific component in the pattern list from the input string to the
 * output string.
 * <p/>
 *
 */
public class CopyReplacementComponent implements StrEditReplacementComponent {

    /**
     * The index in the pattern list that this replacement component copies.
     */
    private int _patternIndex = 0;

    /**
     * The number of the group this component copies.
     * The calculation must include all previous pattern components,
     * even those that do not assign groups.
     * Not set until getGroupIndex is called and it defers to the StrEdit
     * for the pattern list to do the calculation.
     */
    private int _groupIndex = -1;

    /**
     * Construct an empty object (intended for use with JavaBeans).
     */
    public CopyReplacementComponent() {
    }

    /**
     * Construct a new object with initial values.
     *
     * @param patternIndex index of the corresponding pattern component
     */
    public CopyReplacementComponent(int patternIndex) {
        _patternIndex = patternIndex;
    }

    /**
     * Get the index in the pattern list that this replacement component copies.
     *
     * @return the index in the pattern list that this replacement component copies.
     * @see #setIndex
     */
    public int getIndex() {
        return _patternIndex;
    }

    /**
     * Set the index in the pattern list that this replacement component copies.
     *
     * @param patternIndex the index in the pattern list that this replacement
     *                     component copies.
     * @see #getIndex
     */
    public void setIndex(int patternIndex) {
        _patternIndex = patternIndex;
        // The cached group number belongs to the old index, so it is reset to be worked out again
        // on next use.
        _groupIndex = -1;
    }

    /**
     * Return the number of the group associated with the pattern
     * component specified via the {@link #setIndex} method. This method
     * looks up the pattern components in the specified StrEdit and adds up
     * the groups each preceding component creates (some create none,
     * e.g., OrPatternComponent).
     *
     * @param se StrEdit to use for obtaining information about the pattern
     *           list
     * @return number of the associated group, where the first group is 1
     */
    protected int getGroupIndex(StrEdit se) {

        // The result is cached after the first call, so later edits to the pattern list are not
        // seen until setIndex resets it.
        if (_groupIndex < 0) {

            _groupIndex = 1;
            List pattern = se.getPatternList();

            if (pattern != null) {

                StrEditPatternComponent pc;
                // An index beyond the list is capped at its size, so every component is counted
                // instead of failing.
                int n = Math.min(_patternIndex, pattern.size());

                for (int i = 0; i < n; i++) {

                    pc = (StrEditPatternComponent) pattern.get(i);
                    // Starting at 1 and adding groups of earlier components, an index of 2 after
                    // two one-group components gives group 3.
                    _groupIndex += pc.countGroups();
                }
            }
        }

        return _groupIndex;
    }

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
                                          boolean preview) {
        return se.appendGroup(sb, getGroupIndex(se));
    }
}
