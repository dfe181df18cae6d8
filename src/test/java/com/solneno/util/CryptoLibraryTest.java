package com.solneno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CryptoLibraryTest {

    @Test
    public void anotherInstanceDecryptsWhatOneEncrypted() {
        String encrypted = new CryptoLibrary().encrypt("s3cret p\u00e4ss");
        assertFalse(encrypted.contains("s3cret"));
        assertEquals("s3cret p\u00e4ss", new CryptoLibrary().decrypt(encrypted));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsTextItDidNotEncrypt() {
        new CryptoLibrary().decrypt("c2VjcmV0LXBhc3N3b3JkLXRleHQ");
    }

    @Test(expected = IllegalArgumentException.class)
    public void anotherProcessWithoutTheSharedKeyCannotBeDecryptedHere() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), EncryptMain.class.getName(), "s3cret");
        pb.environment().remove("IPEM_PASSWORD_KEY");
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process p = pb.start();
        String encrypted = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertEquals(0, p.waitFor());
        new CryptoLibrary().decrypt(encrypted);
    }

    public static class EncryptMain {
        public static void main(String[] args) {
            System.out.println(new CryptoLibrary().encrypt(args[0]));
        }
    }
}
