package com.solneno.util.stredit;

/**
 * Generator used by the StrEdit for producing replacements.  The generator
 * should produce a string that conforms to the pattern and replacement rules.
 * The intent here is that the generator returns a different value each time
 * and does not take into account the number of occurrences of a group in the
 * source string. In fact, the generator is not told that the source string
 * has any patterns in it at all.
 * <p/>
 *
 */
public interface StrEditGenerator {

    /**
     * Return a new replacement string. It is invoked to replace each
     * occurrence of a group. Note that nothing in the
     * generator tells whether the source string had a different value for
     * the group matched by two components in the pattern.
     *
     * @return replacement for a group.
     * @throws Exception any problem generating the replacement
     */
    public String generate()
            throws Exception;

    /**
     * Return a replacement string for use with a preview. It is assumed that
     * this method will do the exact same thing the {@link #generate} method
     * will do unless a different format was specified.
     *
     * @return replacement for a group
     * @throws Exception any problem generating the replacement
     */
    public String preview()
            throws Exception;
}
