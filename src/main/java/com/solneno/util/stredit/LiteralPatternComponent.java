package com.solneno.util.stredit;

/**
 * Pattern component that matches a literal string.
 * <p/>
 *
 */
public class LiteralPatternComponent implements StrEditPatternComponent {

    /**
     * Literal string to be matched.
     */
    private String _literal = null;

    /**
     * Construct an empty object (intended for use with JavaBeans).
     */
    public LiteralPatternComponent() {
    }

    /**
     * Construct a new object with the specified literal string.
     *
     * @param literal initial literal
     */
    public LiteralPatternComponent(String literal) {
        _literal = literal;
    }

    /**
     * Get the literal string to be matched.
     *
     * @return literal
     * @see #setLiteral
     */
    public String getLiteral() {
        return _literal;
    }

    /**
     * Set the literal string to be matched.
     *
     * @param literal literal
     * @see #getLiteral
     */
    public void setLiteral(String literal) {
        _literal = literal;
    }

    /**
     * Copy a literal value into the buffer converting special regular
     * expression characters to internal representations.
     *
     * @param text the text to append
     * @param sb   Buffer to append to
     * @return Original buffer with the text for this component appended to it
     */
    public StringBuffer copyWithEscape(String text, StringBuffer sb) {

        // Copy all chars escaping the regular expression metacharacters
        String special = "\\.*+?^$#|()[]{}";
        // A null literal throws here, so appendExpression needs a literal that is set.
        int n = text.length();
        char c;
        for (int i = 0; i < n; i++) {

            c = text.charAt(i);
            if (special.indexOf(c) != -1) {
                sb.append('\\');
            }
            sb.append(c);
        }

        return sb;
    }

    /**
     * Return the count of groups that would be created. In this case,
     * always 1 - each literal produces a single group when the regular
     * expression is generated.
     *
     * @return 1
     */
    public int countGroups() {
        // The group is counted even for an empty literal, which emits "()".
        return 1;
    }

    /**
     * Produce the equivalent regular expression syntax for this component
     * This should always surround the expression with parentheses.
     *
     * @param sb Buffer to append to
     * @return Original buffer with the text for this component appended to it
     */
    public StringBuffer appendExpression(StringBuffer sb) {

        sb.append("(");
        copyWithEscape(_literal, sb);
        sb.append(")");
        return sb;
    }
}
