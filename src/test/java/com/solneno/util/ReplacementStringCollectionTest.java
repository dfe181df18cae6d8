package com.solneno.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReplacementStringCollectionTest {

    /**
     * The provider answers only its own key and gives null for any other, which lets other entries
     * be tried.
     */
    private static ReplacementString fixed(final String key, final String value) {
        return new ReplacementString() {
            public Object getReplacement(String k) {
                return key.equals(k) ? value : null;
            }
        };
    }

    @Test
    public void replacesKnownKeysAndLeavesUnknownOnes() {
        ReplacementStringCollection rs = new ReplacementStringCollection();
        rs.add("user", "jo");
        rs.add(fixed("dir", "/tmp"));
        // A placeholder with no value is left as written, braces included.
        assertEquals("jo in /tmp {other}", StringUtil.replace("{user} in {dir} {other}", rs));
    }

    @Test
    public void keyedEntryWinsOverEarlierAddedProvider() {
        ReplacementStringCollection rs = new ReplacementStringCollection();
        rs.add(fixed("cad_type", "prt"));
        // The entry keyed by name is used although the keyless provider was added first.
        rs.add("cad_type", fixed("cad_type", "stp"));
        assertEquals("x.stp", StringUtil.replace("x.{cad_type}", rs));
    }

    @Test
    public void keyedEntryWithoutValueFallsBackToProviders() {
        ReplacementStringCollection rs = new ReplacementStringCollection();
        rs.add(fixed("cad_type", "prt"));
        // The keyed provider gives null for cad_type, so the keyless provider's value is used.
        rs.add("cad_type", fixed("other", "stp"));
        assertEquals("x.prt", StringUtil.replace("x.{cad_type}", rs));
    }

    @Test
    public void laterValueForSameKeyReplacesEarlierOne() {
        ReplacementStringCollection rs = new ReplacementStringCollection();
        rs.add("name", "first");
        rs.add("name", "second");
        assertEquals("second", StringUtil.replace("{name}", rs));
    }
}
