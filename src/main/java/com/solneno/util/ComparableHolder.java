package com.solneno.util;

/**
 * Object to hold Comparable objects.
 * The compareTo method uses obj1.
 * Equals and hashCode use obj1.
 */
public class ComparableHolder implements Comparable {
    public Object obj1 = null;
    public Object obj2 = null;

    /**
     * Default constructor
     */
    public ComparableHolder() {

    }
    /**
     * Constructs a ComparableHolder from its parts.
     * @param obj1
     * @param obj2
     */
    public ComparableHolder(Object obj1, Object obj2) {
        this.obj1 = obj1;
        this.obj2 = obj2;
    }
    /**
     * ComparableHolder object can be compared with other ComparableHolder objects.<br>
     * The criteria for the comparison is the ability for obj1 to compare itself
     * to obj1 of the argument ComparableHolder.
     *
     * @see Comparable#compareTo
     */
    public int compareTo(Object obj) throws ClassCastException {
        // obj1 must be Comparable and the argument must be a ComparableHolder, or a
        // ClassCastException is thrown. obj2 is ignored.
        return ((Comparable) obj1).compareTo(((ComparableHolder) obj).obj1);
    }
    /**
     * @see Object#equals
     */
    public final boolean equals(Object obj) {
        if (obj instanceof ComparableHolder) {
            // A null obj1 throws NullPointerException here and in hashCode and toString.
            return obj1.equals(((ComparableHolder) obj).obj1);
        }
        else {
            return false;
        }
    }
    /**
     * @see Object#hashCode
     */
    public final int hashCode() {
        return obj1.hashCode();
    }
    /**
     * @see Object#toString
     */
    public String toString() {
        return obj1.toString();
    }
}
