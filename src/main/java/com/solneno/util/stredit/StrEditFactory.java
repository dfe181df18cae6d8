package com.solneno.util.stredit;

import com.solneno.util.ProgrammerException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Factory responsible for creating the right string editing implementation
 * (e.g., the JDK regular expression or an API such as GNU regexp).
 * If more than one implementation is found, the following order is assumed:
 * JDK (java.util.regex)
 * GNU (gnu.regexp)
 * Simple (simple string replacement)
 * <p/>
 *
 */
public class StrEditFactory {

    /**
     * Flag indicating that the implementation couldn't be found.
     */
    private static final int UNKNOWN = 0;

    /**
     * Flag indicating that the JDK java.util.regex Pattern class was found.
     */
    private static final int JAVA = 1;

    /**
     * Flag indicating that the GNU gnu.regexp RE class was found.
     */
    private static final int GNU = 2;

    /**
     * Flag indicating that the simple StrEdit class is used.
     */
    private static final int SIMPLE = 3;

    /**
     * Implementation found at run time.
     */
    private static volatile int _implementation = UNKNOWN;

    /**
     * Cached constructor for the chosen StrEdit implementation class.
     */
    private static volatile Constructor _ctor = null;

    /**
     * Private constructor; this class only has static methods.
     */
    private StrEditFactory() {
    }

    /**
     * Return a flag indicating whether there is an available
     * implementation that will support an advanced set of pattern matches.
     *
     * @return flag indicating there is an active implementation that will
     * support an advanced set of pattern matches.
     */
    public static boolean isAdvanced() {
        // Detection runs lazily once, under the class lock.
        if (_implementation == UNKNOWN) {
            findImplementation();
        }
        return (_implementation != SIMPLE);
    }

    /**
     * Return a reference to the appropriate StrEdit implementation;
     *
     * @param pattern      pattern list to use
     * @param replacement  the list of components that can be built into
     *                     a replacement string
     * @param ignoreCase if <CODE>true</CODE>, case is ignored
     * @return a StrEdit implementation - the actual class depends on
     * the available underlying library.
     */
    public static StrEdit newStrEdit(List pattern, List replacement, boolean ignoreCase) {

        if (_ctor == null) {
            findImplementation();
        }

        StrEdit result = null;
        try {
            // Reflection needs the boolean boxed; the constructor found takes the primitive
            // boolean and is unboxed on call.
            Boolean ic = ignoreCase ? Boolean.TRUE : Boolean.FALSE;
            Object[] args = new Object[]{pattern, replacement, ic};
            // Each call builds a new instance, so editors never share their per-input state.
            result = (StrEdit) _ctor.newInstance(args);
        } catch (InstantiationException e) {
            throw new ProgrammerException("Cannot instantiate StrEdit: " +
                    e, e);
        } catch (IllegalAccessException e) {
            throw new ProgrammerException("Cannot instantiate StrEdit: " +
                    e, e);
        } catch (IllegalArgumentException e) {
            throw new ProgrammerException("Cannot instantiate StrEdit: " +
                    e, e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the constructor, such as an invalid pattern list from
            // SimpleStrEdit, arrive wrapped here.
            throw new ProgrammerException("Cannot instantiate StrEdit: " +
                    e, e);
        }

        return result;
    }

    /**
     * Find which implementation to use (for loading the class dynamically).
     */
    private static synchronized void findImplementation() {

        if (_ctor != null) {
            return;
        }

        Class c = null;

        // First check for JDK
        if (_implementation == UNKNOWN) {
            try {
                // The regex library is probed first; an adapter class that can't be loaded also
                // leads on to the next option.
                Class.forName("java.util.regex.Pattern");
                c = Class.forName("com.solneno.util.stredit.java.DefaultStrEdit");
                _implementation = JAVA;
            } catch (ClassNotFoundException e) {
                // Ignore
            }
        }

        // Then check for GNU
        if (_implementation == UNKNOWN) {
            try {
                Class.forName("gnu.regexp.RE");
                c = Class.forName("com.solneno.util.stredit.gnu.GNUStrEdit");
                _implementation = GNU;
            } catch (ClassNotFoundException e) {
                // Ignore
            }
        }

        // Fall back to the Simple StrEdit class
        if (_implementation == UNKNOWN) {
            // This fallback always exists, so "c" is never null below.
            c = SimpleStrEdit.class;
            _implementation = SIMPLE;
        }

        try {
            // Every implementation must offer a public (List, List, boolean) constructor, matching
            // the arguments in newStrEdit.
            _ctor = c.getConstructor(new Class[]{List.class, List.class, boolean.class});
        } catch (NoSuchMethodException e) {
            throw new ProgrammerException(c + " constructor invalid");
        }
    }
}
