package com.solneno.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DoubleDocumentTest {

    /**
     * Inserts one character at a time at the end, as typing does, so each character is checked
     * against the text so far.
     */
    private static String type(DoubleDocument doc, String text) throws Exception {
        for (char c : text.toCharArray()) {
            doc.insertString(doc.getLength(), String.valueOf(c), null);
        }
        return doc.getText(0, doc.getLength());
    }

    @Test
    public void acceptsANegativeDecimalTypedCharByChar() throws Exception {
        assertEquals("-12.5", type(new DoubleDocument(), "-12.5"));
    }

    @Test
    public void rejectsLettersASecondPointAndAMinusAfterDigits() throws Exception {
        // Of "1x.2.-5e" only 1, the first point, 2 and 5 stay: both letters, the second point and
        // the minus after digits are refused.
        assertEquals("1.25", type(new DoubleDocument(), "1x.2.-5e"));
    }

    @Test
    public void checksTheWholeTextWhenInsertingInTheMiddle() throws Exception {
        DoubleDocument doc = new DoubleDocument();
        doc.insertString(0, "12", null);
        // The minus at offset 1 would make "1-2" and is refused. The point makes "1.2" and is
        // kept.
        doc.insertString(1, "-", null);
        doc.insertString(1, ".", null);
        assertEquals("1.2", doc.getText(0, doc.getLength()));
    }
}
