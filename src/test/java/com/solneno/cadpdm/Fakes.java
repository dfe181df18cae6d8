package com.solneno.cadpdm;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Map;
import java.util.function.Function;

/**
 * Test stand-ins for the project's interfaces: each answers the named methods with the given
 * values (or functions of the call's arguments) and everything else with null, false or 0.
 */
public final class Fakes {

    private Fakes() {
    }

    /**
     * Installs a service manager for an open with an empty resource bundle (keys stay as text),
     * answering the given methods too; undo with ServiceManagerHolder.set(null).
     */
    public static void installServiceManager(Object... namesAndAnswers) {
        ListResourceBundle rb = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[0][];
            }
        };
        // The six defaults go after the caller's pairs. of() keeps the first answer given for a
        // name, so a caller's getResourceBundle, getOperationType or getOperationSubType wins.
        Object[] answers = Arrays.copyOf(namesAndAnswers, namesAndAnswers.length + 6);
        System.arraycopy(new Object[] { "getResourceBundle", rb, "getOperationType", OperationType.CHECKOUT,
            "getOperationSubType", OperationSubType.UNKNOWN }, 0, answers, namesAndAnswers.length, 6);
        ServiceManagerHolder.set(of(ServiceManager.class, answers));
    }

    /**
     * Builds a proxy for the interface. namesAndAnswers alternate a method name and its answer,
     * and an odd count throws on the last name. Methods are matched by name only, so overloads
     * share one answer. A Function answer is applied to the call's arguments, which are null for a
     * method without parameters.
     */
    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> type, Object... namesAndAnswers) {
        final Map<String, Object> answers = new HashMap<String, Object>();
        for (int i = 0; i < namesAndAnswers.length; i += 2) {
            answers.putIfAbsent((String) namesAndAnswers[i], namesAndAnswers[i + 1]);
        }
        final String name = type.getSimpleName();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
            String method = m.getName();
            // equals and hashCode always go by identity and cannot be answered, so fakes behave as
            // distinct map keys.
            if (method.equals("equals")) {
                return proxy == args[0];
            }
            if (method.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (answers.containsKey(method)) {
                Object answer = answers.get(method);
                return answer instanceof Function ? ((Function<Object[], Object>) answer).apply(args) : answer;
            }
            // toString is checked after the answers, so it can be given one. Otherwise it returns
            // the interface's simple name.
            if (method.equals("toString")) {
                return name;
            }
            Class<?> r = m.getReturnType();
            if (r == boolean.class) {
                return false;
            }
            if (r == int.class) {
                return 0;
            }
            if (r == long.class) {
                return 0L;
            }
            if (r == double.class) {
                return 0d;
            }
            // Any other primitive return type, such as float or char, must be answered. A null for
            // it makes the proxy call throw.
            return null;
        });
    }
}
