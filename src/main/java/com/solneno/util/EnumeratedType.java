package com.solneno.util;

import java.text.CollationKey;

/**
 * An enumerated type, which is an integer value and a string value.
 * <p>
 * This class provides the framework for a "type-safe enum." By extending this class with type
 * related methods and using an {@link EnumeratedTypeFactory EnumeratedTypeFactory} to create type
 * member objects, you create a type-safe enum.
 * <p>
 * Equality is object identity, and members are ordered by their strings without regard to case.
 * The constructor of a subclass must take two arguments:
 * <ol>
 * <li> The string value that identifies the instance.
 * <li> The integer that uniquely identifies the instance.
 * </ol>
 */
public class EnumeratedType implements Comparable {
   private final String _typeString;
   private final int _typeInt;
   /**
    * Lazily built and cached; the string is final, so the key never goes stale.
    */
   private CollationKey _collationKey = null;

   /** Creates an enumerated type with the given string and integer values. * */
   protected EnumeratedType(String typeAsString, int typeAsInt) {
      _typeString = typeAsString;
      _typeInt = typeAsInt;
   }

   public int compareTo(Object obj) throws ClassCastException {
      // Note: the cast intends to throw ClassCastException.
      CollationKey yourKey = ((EnumeratedType) obj).getCollationKey();
      CollationKey myKey = getCollationKey();
      // Ordering is case-insensitive by string, so it can report 0 for two distinct members that
      // equals treats as different.
      return myKey.compareTo(yourKey);
   }

   protected CollationKey getCollationKey() {
      if (_collationKey == null) {
         _collationKey = StringUtil.getCollationKeyIgnoreCase(getString());
      }
      return _collationKey;
   }

   /** Final so that subclasses keep identity equality. * */
   @Override
   public final boolean equals(Object obj) {
      // Identity equality holds because the factory returns one instance per string.
      return super.equals(obj);
   }

   /** Final so that subclasses keep the identity hash code. * */
   @Override
   public final int hashCode() {
      return super.hashCode();
   }

   public final int getInt() {
      return _typeInt;
   }

   public final String getString() {
      return _typeString;
   }

   @Override
   public String toString() {
      return getString();
   }
}
