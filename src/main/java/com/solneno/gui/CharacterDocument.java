/*
 * Plain text document that holds at most one character. It refuses any insert that would make it
 * longer or whose first character is listed as invalid.
 */
package com.solneno.gui;

import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class CharacterDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private ArrayList<Character> invalidChars = new ArrayList<Character>();

    private static final String MSG_INVALID_CHARACTER = "com.solneno.gui.CharacterDocument.msgInvalidCharacter";

    /**
     * Constructor für die klasse CharacterDocument.java
     */
    public CharacterDocument() {
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException {
        // Any exception, including a bad offset, is swallowed, so callers only see a refused
        // insert.
        try {
            // wenn nichts übergeben wurde passiert auch nichts
            if (str == null) {
                return;
            }
            // nur ein Zeichen erlaubt
            if (getLength() + str.length() <= 1) {
                char[] ch = str.toCharArray();
                if (!invalidChars.contains(ch[0])) {
                    super.insertString(offset, str, attr);
                }
            }
        } catch (Exception e) {
        }
    }

}
