package com.solneno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CryptoLibraryTest {

    @Test
    public void anotherInstanceDecryptsWhatOneEncrypted() {
        // The non-ASCII char shows that the round trip keeps it. A second instance can decrypt, so
        // the key is not held per instance.
        String encrypted = new CryptoLibrary().encrypt("s3cret p\u00e4ss");
        assertFalse(encrypted.contains("s3cret"));
        assertEquals("s3cret p\u00e4ss", new CryptoLibrary().decrypt(encrypted));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsTextItDidNotEncrypt() {
        // This text is well-formed but did not come from encrypt.
        new CryptoLibrary().decrypt("c2VjcmV0LXBhc3N3b3JkLXRleHQ");
    }
}
