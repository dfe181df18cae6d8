package com.solneno.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringDocumentTest {

    private static String insert(StringDocument doc, String text) throws Exception {
        doc.insertString(doc.getLength(), text, null);
        return doc.getText(0, doc.getLength());
    }

    @Test
    public void dropsInvalidCharactersOfBothSetsAndLineBreaks() throws Exception {
        StringDocument doc = new StringDocument(-1, new char[] { '*' }, new char[] { '/' });
        // '*' from the first set, '/' from the second and the line break are all dropped:
        // "a*b/c\nd" becomes "abcd".
        assertEquals("abcd", insert(doc, "a*b/c\nd"));
    }

    @Test
    public void cutsTextAtTheMaximumLength() throws Exception {
        StringDocument doc = new StringDocument(5);
        insert(doc, "abc");
        // With a maximum of 5, "abc" plus "defgh" keeps only "de".
        assertEquals("abcde", insert(doc, "defgh"));
        // At the maximum, a further insert is dropped whole.
        assertEquals("abcde", insert(doc, "x"));
    }

    @Test
    public void keepsLineBreaksWhenMultiline() throws Exception {
        StringDocument doc = new StringDocument(new char[] { ':' }, true);
        // With multiline on, the line break stays while ':' is still dropped.
        assertEquals("a\nb", insert(doc, "a:\nb"));
    }
}
