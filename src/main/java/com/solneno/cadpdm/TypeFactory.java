package com.solneno.cadpdm;

import com.solneno.util.EnumeratedTypeFactory;

/**
 * The <code>TypeFactory</code> class is used to retrieve values associated with
 * enumerated types, for both CAD and PDM types.
 * <p>
 * This class is implemented as a singleton pattern.
 * </p>
 */
public class TypeFactory {

    /**
     * Lazily created singleton shared by every caller.
     */
    private static TypeFactory _factory = null;
    
    private EnumeratedTypeFactory _cadTypeFactory = null;
    private EnumeratedTypeFactory _pdmTypeFactory = null;

    protected TypeFactory() {
        // Each factory is keyed by a type class name, which must match the CADType and PDMType
        // classes.
        _cadTypeFactory = new EnumeratedTypeFactory("com.solneno.cadpdm.CADType");
        _pdmTypeFactory = new EnumeratedTypeFactory("com.solneno.cadpdm.PDMType");
    }

    /**
     * Synchronized with a second null check so concurrent first callers build only one instance.
     */
    private static synchronized void createFactory() {
        if (_factory == null)
            _factory = new TypeFactory();
    }

    /**
     * Retrieve a <code>CADType</code> for a value contained in the data store
     * @param value  The string value used to represent the type.
     * @return The corresponding <code>CADType</code>.
     */
    public CADType getCADType(String value) {
       // The cast fails if the factory holds a member of another type.
       return (CADType) _cadTypeFactory.getMember(value);
    }
    
    /**
     * Retrieve a <code>PDMType</code> for a value contained in the data store
     * @param value  The string value used to represent the type.
     * @return The corresponding <code>PDMType</code>.
     */
    public PDMType getPDMType(String value) {
       return (PDMType) _pdmTypeFactory.getMember(value);
    }

    /**
     * Retrieve an instance of the the <code>TypeFactory</code> singleton.
     * @return The <code>TypeFactory</code> singleton.
     */
    public static TypeFactory getFactory() {
        // Unsynchronized fast path; since the field is not volatile, a thread may reach the lock
        // even after another thread has assigned it.
        if (_factory == null)
            createFactory();
        return _factory;
    }
}
