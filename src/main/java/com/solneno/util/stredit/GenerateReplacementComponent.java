package com.solneno.util.stredit;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * StrEditReplacementComponent which obtains a generator from the StrEdit
 * in use and then produces the replacement string using the generator.
 * If a pattern component index is set, the reflected group is obtained.
 * The group's value is cached with the
 * replacement string so that if the same group repeats, the same
 * replacement string is inserted.
 * <p/>
 *
 */
public class GenerateReplacementComponent extends CopyReplacementComponent {

    /**
     * Cached map of existing replacements (for ensuring that the same group
     * produces the same result).
     */
    private Map _matchMap = null;

    /**
     * Cached map of preview replacements (for ensuring that the same group
     * produces the same result).
     */
    private Map _previewMap = null;

    /**
     * Construct an empty object (intended for use with JavaBeans).
     */
    public GenerateReplacementComponent() {
    }

    /**
     * Construct a new object with initial values.
     *
     * @param patternIndex index of the corresponding pattern component
     */
    public GenerateReplacementComponent(int patternIndex) {
        super(patternIndex);
    }

    /**
     * Append the generator-produced replacement string to the StringBuffer.
     * The StrEdit is assumed to have a populated pattern list.
     *
     * @param sb      StringBuffer to append the result to
     * @param se      The StrEdit being used
     * @param preview <CODE>true</CODE> for preview mode; <CODE>false</CODE>
     *                for regular mode (non-preview)
     * @return The StringBuffer passed in
     */
    public StringBuffer appendReplacement(StringBuffer sb, StrEdit se,
                                          boolean preview) {
        Map m = null;
        String oldStr = null;
        String newStr = null;

        int i = getIndex();

        // Check for an existing replacement for this group
        if (i >= 0) {

            // An index below zero skips lookup, and each call takes a new generated value.
            oldStr = se.getGroup(getGroupIndex(se));
            // An empty group is treated like a missing one, so nothing is cached or generated for
            // it.
            if (oldStr == null || oldStr.length() <= 0) {
                oldStr = null;
            } else {

                // Look in the map for the replacement
                if (preview) {
                    if (_previewMap == null) {
                        _previewMap = new HashMap();
                    }
                    m = _previewMap;
                } else {
                    if (_matchMap == null) {
                        _matchMap = new HashMap();
                    }
                    m = _matchMap;
                }

                // The same captured text always maps to the same generated string for the life of
                // this component.
                newStr = (String) m.get(oldStr);
            }
        }

        // Without an index, or for a group with no cached replacement,
        // generate a new replacement.
        if (i < 0 || oldStr != null && ObjectUtil.isEmpty(newStr)) {

            StrEditGenerator gen = se.getGenerator();
            if (gen != null) {
                try {

                    newStr = preview ? gen.preview() : gen.generate();

                    // Persist the replacement for the next time
                    if (oldStr != null && m != null) {
                        // A null result is stored too, and then generated again on the next match
                        // because it counts as empty.
                        m.put(oldStr, newStr);
                    }
                } catch (Exception e) {
                    LogHolder.debug("Cannot generate replacement string, ",
                            e);
                    // Failures are logged and swallowed, so the output simply lacks this
                    // replacement.
                    LogHolder.log(Log.DEBUG, e);
                }
            }
        }

        if (newStr != null) {
            sb.append(newStr);
        }

        return sb;
    }
}
