package com.solneno.util.stredit;

import java.util.List;

/**
 * String edit utility (regular-expression-like) that can change a string
 * using groups matched by a pattern.
 * Implementers should provide support for patterns and replacements by
 * populating a StringBuffer with a replacement string.
 * <p/>
 *
 */
public interface StrEdit {
    /**
     * Get a list of components to match patterns.
     *
     * @return list of components which can be rebuilt into a String
     * @see #setPatternList
     */
    public List getPatternList();

    /**
     * Set a list of components which can be rebuilt into a String
     * @param pattern the list of components
     *
     * @see #getPatternList
     */
    public void setPatternList(List pattern);


    /**
     * Get list of components to construct the replacement string.
     * Note these are kept as components in order to allow a generator to
     * replace a value but detect that two occurrences of a group
     * produce the same replacement.
     *
     * @return the list of components
     * @see #setReplacementList
     */
    public List getReplacementList();

    /**
     * Set list of components to construct the replacement string.
     * @param replacement the list of components
     *
     * @see #getReplacementList
     */
    public void setReplacementList(List replacement);

    /**
     * Get the generator used to provide generated replacements.
     *
     * @return the generator
     * @see #setGenerator
     */
    public StrEditGenerator getGenerator();

    /**
     * Set the generator used to provide generated replacements.
     * @param generator the generator
     *
     * @see #getGenerator
     */
    public void setGenerator(StrEditGenerator generator);


    /**
     * Edit the input string.
     *
     * @param input Input string to be replaced
     * @return edited string transformed from the input string
     * @throws StrEditException if there are any problems
     * @see #preview
     */
    public String edit(String input) throws StrEditException;

    /**
     * Preview the result of what would be produced from the given
     * input string.
     *
     * @param input Input string to be replaced
     * @return edited string transformed from the input string
     * @throws StrEditException if there are any problems
     * @see #edit
     */
    public String preview(String input) throws StrEditException;

    /**
     * Append the string associated with the specified group to the specified
     * string buffer.
     *
     * @param sb     StringBuffer to which the replacement is to be appended
     * @param group  Group number where the first group is designated as 1
     * @return The string buffer passed in
     */
    public StringBuffer appendGroup(StringBuffer sb, int group);

    /**
     * Get the string associated with the specified group.
     *
     * @param group  Group number where the first group is designated as 1
     * @return The string set for the replacement
     */
    public String getGroup(int group);
}
