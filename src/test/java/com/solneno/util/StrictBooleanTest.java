package com.solneno.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrictBooleanTest {

    @Test
    public void acceptsTrueAndFalseInAnyCase() {
        assertTrue(StrictBoolean.valueOf("TRUE").booleanValue());
        assertFalse(StrictBoolean.valueOf("False").getBoolean());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsOtherText() {
        // "yes" is rejected here, while Boolean.parseBoolean would quietly give false.
        new StrictBoolean("yes");
    }
}
