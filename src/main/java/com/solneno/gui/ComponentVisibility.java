package com.solneno.gui;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

/**
 * How a toggle panel is shown: hidden, shown closed or shown open. The strings are the values
 * of the configuration settings.
 */
public class ComponentVisibility extends EnumeratedType {

    /**
     * These ints are the values given to the factory with the configuration strings below.
     */
    public static final int HIDDEN_INT = 0;
    public static final int CLOSED_INT = 1;
    public static final int OPEN_INT = 2;

    public static final ComponentVisibility HIDDEN;
    public static final ComponentVisibility CLOSED;
    public static final ComponentVisibility OPEN;

    static {
        EnumeratedTypeFactory f = new EnumeratedTypeFactory(ComponentVisibility.class.getName());
        HIDDEN = (ComponentVisibility) f.getMember("hidden", HIDDEN_INT);
        CLOSED = (ComponentVisibility) f.getMember("closed", CLOSED_INT);
        OPEN = (ComponentVisibility) f.getMember("open", OPEN_INT);
    }

    /**
     * Only the factory in the static initializer may create instances.
     */
    public ComponentVisibility(String valueString, int valueInt) throws ProgrammerException {
        super(valueString, valueInt);
        // While the static initializer runs, the three constants are still null, so only its three
        // calls pass. Any later call sees all three set and throws.
        if ((HIDDEN != null) && (CLOSED != null) && (OPEN != null)) {
            throw new ProgrammerException("Illegal to create more ComponentVisibility instances");
        }
    }
}
