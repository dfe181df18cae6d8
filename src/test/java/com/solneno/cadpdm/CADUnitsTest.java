package com.solneno.cadpdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CADUnitsTest {

    @Before
    public void setUp() {
        Fakes.installServiceManager();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the user reference to meters, so a change made by one test does not carry into
        // the next.
        CADUnits.setUserReferenceSystem(CADUnits.METERS);
        ServiceManagerHolder.set(null);
    }

    @Test
    public void predefinedUnitsConvertToMeters() {
        assertEquals(1000.0, new CADUnits(CADUnits.MILLIMETERS).getUnitsPerReferenceUnit(), 1e-9);
        // 1 m is 1000 / 25.4 in = 39.37007874... in.
        assertEquals(39.37007874015748, new CADUnits(CADUnits.INCHES).getUnitsPerReferenceUnit(), 1e-9);
    }

    @Test
    public void invertedUserUnitsGoThroughTheUserReference() throws Exception {
        // a user unit of 2 inches, as the CAD system reports it (reference units per unit)
        CADUnits.setUserReferenceSystem("in");
        CADUnits units = new CADUnits(CADUnits.USER);
        units.setInvertUnitsPerUserReferenceUnit(true);
        units.setUnitsPerUserReferenceUnit(2.0);
        // Inverted, 2.0 means two inches per user unit, so a meter is 39.370... / 2 ≈ 19.685 user
        // units.
        assertEquals(39.37007874015748 / 2, units.getUnitsPerReferenceUnit(), 1e-9);

        units.setInvertUnitsPerUserReferenceUnit(false);
        // Not inverted, 2.0 is user units per inch, so a meter is 78.740... user units.
        assertEquals(2.0 * 39.37007874015748, units.getUnitsPerReferenceUnit(), 1e-9);
    }

    @Test
    public void parseTakesLabelsOrNumbers() throws Exception {
        assertEquals(CADUnits.MILLIMETERS, CADUnits.parse("MM").getCode());
        // A number instead of a label gives a USER unit, and toParse gives back the same text.
        CADUnits user = CADUnits.parse("25.4");
        assertEquals(CADUnits.USER, user.getCode());
        assertEquals("25.4", CADUnits.toParse(user));
        assertEquals(user, CADUnits.parse(CADUnits.toParse(user)));
        // Two USER units differ when their factors differ, even though their codes match.
        assertNotEquals(user, CADUnits.parse("25.5"));
    }

    @Test(expected = CADUnitsException.class)
    public void unknownLabelIsRejected() throws Exception {
        CADUnits.getCode("furlong");
    }

    @Test(expected = CADUnitsException.class)
    public void userCannotBeTheUserReference() throws Exception {
        // The user reference itself must be a predefined unit, so USER is rejected with
        // CADUnitsException.
        CADUnits.setUserReferenceSystem(CADUnits.USER);
    }
}
