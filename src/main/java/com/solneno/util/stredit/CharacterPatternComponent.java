package com.solneno.util.stredit;

/**
 * Pattern component that matches a single character or range of characters.
 * <p/>
 *
 */
public class CharacterPatternComponent implements StrEditPatternComponent {

    /**
     * Repeat operator for exactly one (constant 0).
     * In the corresponding regular expression, X (no signifier)
     *
     * @see #setRepeatOperator
     */
    public static final int REPEAT_ONCE = 0;

    /**
     * Repeat operator for once or more (constant 1).
     * In the corresponding regular expression, "X+"
     *
     * @see #setRepeatOperator
     */
    public static final int REPEAT_ONCE_OR_MORE = 1;

    /**
     * Repeat operator for zero or more (constant 2).
     * In the corresponding regular expression, "X*"
     *
     * @see #setRepeatOperator
     */
    public static final int REPEAT_ZERO_OR_MORE = 2;

    /**
     * Repeat operator for an exact number of times (constant 3).
     * The exact number is populated into the {@link #_repeatCount} attribute.
     * In the corresponding regular expression, X{n}
     *
     * @see #setRepeatOperator
     */
    public static final int REPEAT_EXACTLY = 3;

    /**
     * Repeat operator for a minimum number of times (constant 4).
     * The minimum number is populated into the {@link #_repeatCount} attribute.
     * In the corresponding regular expression, X{n,}
     *
     * @see #setRepeatOperator
     */
    public static final int REPEAT_MINIMUM = 4;

    /**
     * One of the REPEAT_xxx constants representing the repetition indicator.
     * Defaults to REPEAT_ONCE, which does not emit a replacement signifier in
     * the corresponding regular expression.
     */
    private int _repeatOperator = REPEAT_ONCE;

    /**
     * This is used for REPEAT_EXACTLY and REPEAT_MINIMUM to specify an
     * exact number, or a minimum number (respectively).
     * Defaults to 1.
     */
    private int _repeatCount = 1;

    /**
     * List of characters that can be matched.
     */
    private String _characters = null;

    /**
     * Flag to accept any character.
     * Defaults to <CODE>true</CODE> so that any one character is matched
     * if the defaults are used.
     */
    private boolean _all = true;

    /**
     * Flag indicating that digits can be matched.
     */
    private boolean _digits = false;

    /**
     * Flag indicating that whitespace characters can be matched.
     */
    private boolean _whitespace = false;

    /**
     * <CODE>true</CODE> means that any character NOT listed in the specified
     * set can be matched.
     * Note that the repeat operator is NOT negated.
     * Defaults to false.
     */
    private boolean _negate = false;

    /**
     * Get the list of characters that can be matched.
     *
     * @return list of characters
     * @see #setCharacters
     */
    public String getCharacters() {
        return _characters;
    }

    /**
     * Set the list of characters that can be matched.
     *
     * @param chars list of characters
     * @see #getCharacters
     */
    public void setCharacters(String chars) {
        _characters = chars;
    }

    /**
     * Check the flag to accept any character.
     *
     * @return <CODE>true</CODE> if all characters are accepted; otherwise
     * <CODE>false</CODE>.
     * @see #setAll
     */
    public boolean isAll() {
        return _all;
    }

    /**
     * Set the flag to accept any character.
     *
     * @param all <CODE>true</CODE> to set accept any character;
     *            <CODE>false</CODE> to clear
     * @see #isAll
     */
    public void setAll(boolean all) {
        _all = all;
    }

    /**
     * Check the flag accepting digits.
     *
     * @return <CODE>true</CODE> if accepting digits; otherwise
     * <CODE>false</CODE>.
     * @see #setDigits
     */
    public boolean isDigits() {
        return _digits;
    }

    /**
     * Set the flag indicating that digits can be matched.
     *
     * @param digits <CODE>true</CODE> to set accept digits
     *               <CODE>false</CODE> to clear
     * @see #isDigits
     */
    public void setDigits(boolean digits) {
        _digits = digits;
    }

    /**
     * Check the flag for whitespace characters being accepted.
     *
     * @return <CODE>true</CODE> if accepting whitespace; otherwise
     * <CODE>false</CODE>.
     * @see #setWhitespace
     */
    public boolean isWhitespace() {
        return _whitespace;
    }

    /**
     * Set the flag indicating that whitespace can be matched.
     *
     * @param whitespace <CODE>true</CODE> to set accept whitespace
     *                   <CODE>false</CODE> to clear
     * @see #isWhitespace
     */
    public void setWhitespace(boolean whitespace) {
        _whitespace = whitespace;
    }

    /**
     * Check the negation flag.
     *
     * @return <CODE>true</CODE> if all <I>except</I> the specified characters
     * (and classes) are matched.
     * @see #setNegated
     */
    public boolean isNegated() {
        return _negate;
    }

    /**
     * Set the negation flag.
     *
     * @param negate <CODE>true</CODE> if all <I>except</I> the specified
     *               characters (and classes) are matched.
     * @see #isNegated
     */
    public void setNegated(boolean negate) {
        _negate = negate;
    }

    /**
     * Get the repetition operator.
     *
     * @return One of the REPEAT_xxx constants
     * @see #setRepeatOperator
     * @see #REPEAT_ONCE
     * @see #REPEAT_ONCE_OR_MORE
     * @see #REPEAT_ZERO_OR_MORE
     * @see #REPEAT_EXACTLY
     * @see #REPEAT_MINIMUM
     */
    public int getRepeatOperator() {
        return _repeatOperator;
    }

    /**
     * Set the repetition operator. This operator is only applicable when
     * any character or a set of characters is matched.
     *
     * @param op One of the REPEAT_xxx constants
     * @see #getRepeatOperator
     * @see #REPEAT_ONCE
     * @see #REPEAT_ONCE_OR_MORE
     * @see #REPEAT_ZERO_OR_MORE
     * @see #REPEAT_EXACTLY
     * @see #REPEAT_MINIMUM
     */
    public void setRepeatOperator(int op) {
        _repeatOperator = op;
    }

    /**
     * Get the repetition count.
     *
     * @return Minimum or exact number of times the range needs to be repeated.
     * @see #setRepeatCount
     */
    public int getRepeatCount() {
        return _repeatCount;
    }

    /**
     * Set the repetition count. If the repeat operator is set to
     * {@link #REPEAT_EXACTLY} or {@link #REPEAT_MINIMUM}, this field specifies
     * the exact number of times or the minimum number of times, respectively.
     * If the {@link #_repeatOperator} field is not set for either of the
     * previously-described operators, this field is not applicable.
     * This field should be set to a nonnegative integer.
     *
     * @param count exact or minimum count (depending on the operator)
     * @see #getRepeatCount
     */
    public void setRepeatCount(int count) {
        _repeatCount = count;
    }

    /**
     * Query whether a range of characters to match has been specified.
     * If any of the fields representing a range of characters have been
     * populated, this method returns <CODE>true</CODE>.
     *
     * @return <CODE>true</CODE> if a range of characters exists (as
     * described above)
     */
    public boolean hasExplicitSet() {

        // A null or empty character list does not count on its own, so only the digit and
        // whitespace flags can make the set explicit.
        if (_characters != null && _characters.length() > 0 ||
                _digits || _whitespace) {
            return true;
        }

        return false;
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

        // Copy all chars escaping the character class metacharacters
        String special = "\\.^[]";
        // A null text would throw here; appendExpression only passes a non-null list.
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
     * always 1 - they're surrounded by parentheses in the corresponding
     * regular expression.
     *
     * @return 1
     */
    public int countGroups() {
        // Even the "()" emitted for a negated all-characters match counts as one group.
        return 1;
    }

    /**
     * Produce the equivalent regular expression syntax for this component
     * It should always surround the expression with parentheses.
     *
     * @param sb Buffer to append to
     * @return Original buffer with the text for this component appended to it
     */
    public StringBuffer appendExpression(StringBuffer sb) {

        // Special case: negating all characters leaves nothing to match,
        // so only an empty group is emitted.
        if (_all && _negate) {
            sb.append("()");
            return sb;
        }

        // When neither "_all" nor an explicit set applies, this produces "()" and no repeat
        // suffix, since nothing precedes it to repeat.
        sb.append("(");

        boolean exists = false;

        // Accept all characters
        if (_all) {

            sb.append(".");
            exists = true;
        } else
        // Accept range of characters
        if (hasExplicitSet()) {

            // With "_negate" the caret goes first, so a list of "ab" with digits gives "[^ab\d]".
            sb.append("[");

            if (_negate) {
                sb.append("^");
            }

            // An empty list emits nothing here, while the digit or whitespace flags keep the class
            // from being the invalid "[]".
            if (_characters != null) {
                copyWithEscape(_characters, sb);
            }

            if (_digits) {
                sb.append("\\d");
            }

            if (_whitespace) {
                sb.append("\\s");
            }

            sb.append("]");
            exists = true;
        }

        // The suffix is only added after an atom exists; a bare quantifier after "(" would not be
        // a valid expression.
        if (exists) {
            // REPEAT_ONCE and unknown operator values fall through with no suffix, leaving a
            // single match.
            switch (_repeatOperator) {
                case REPEAT_ONCE_OR_MORE:
                    sb.append("+");
                    break;
                case REPEAT_ZERO_OR_MORE:
                    sb.append("*");
                    break;
                case REPEAT_EXACTLY:
                    sb.append("{");
                    // With REPEAT_EXACTLY and a count of 3 this emits "{3}"; REPEAT_MINIMUM with 2
                    // emits "{2,}".
                    sb.append(_repeatCount);
                    sb.append("}");
                    break;
                case REPEAT_MINIMUM:
                    sb.append("{");
                    sb.append(_repeatCount);
                    sb.append(",}");
                    break;
            }
        }

        // The closing parenthesis is always written, so the result is one group as countGroups
        // reports.
        sb.append(")");

        return sb;
    }
}
