package com.solneno.util.stredit;

/**
 * StrEditReplacementComponent which inserts a literal string in the output.
 * <p/>
 *
 */
public class LiteralReplacementComponent implements StrEditReplacementComponent {

    /**
     * The literal string that is inserted in the output.
     */
    private String _literal = null;

    /**
     * Construct an empty object (intended for use with JavaBeans).
     */
    public LiteralReplacementComponent() {
    }

    /**
     * Construct a new object with initial values.
     *
     * @param literal initial literal
     */
    public LiteralReplacementComponent(String literal) {
        _literal = literal;
    }

    /**
     * Get the literal string inserted by this component.
     *
     * @return literal
     * @see #setLiteral
     */
    public String getLiteral() {
        return _literal;
    }

    /**
     * Set the literal string inserted by this component.
     *
     * @param literal literal
     * @see #getLiteral
     */
    public void setLiteral(String literal) {
        _literal = literal;
    }

    /**
     * Append the replacement string to the StringBuffer. While this method
     * does not throw an exception, a subclass may do so.
     *
     * @param sb      StringBuffer to append the result to
     * @param se      The StrEdit being used
     * @param preview <CODE>true</CODE> for preview mode; <CODE>false</CODE>
     *                for regular mode (non-preview)
     * @return The StringBuffer passed in
     */
    public StringBuffer appendReplacement(StringBuffer sb, StrEdit se,
                                          boolean preview) {
        // A null literal is appended as the four characters "null" by StringBuffer.
        return sb.append(_literal);
    }
}
