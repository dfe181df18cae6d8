package com.solneno.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords kept in memory or handed to another process of the integration on its
 * command line, and decrypts them again. AES/GCM with a random IV per call; the text form is
 * URL-safe Base64 of IV + cipher text. The key is derived from the environment variable
 * IPEM_PASSWORD_KEY, which a process shares with the process it hands a password to; without it
 * the key is chosen at random once per process, so only that process can decrypt.
 */
public class CryptoLibrary {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final String KEY_SEED = System.getenv().getOrDefault("IPEM_PASSWORD_KEY", UUID.randomUUID().toString());

	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKeySpec _key;

	public CryptoLibrary() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
				.digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
			_key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new ProgrammerException("AES key not available", e);
		}
	}

	public String encrypt(String plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher c = Cipher.getInstance(TRANSFORMATION);
			c.init(Cipher.ENCRYPT_MODE, _key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] all = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new ProgrammerException("Cannot encrypt", e);
		}
	}

	/**
	 * @throws IllegalArgumentException if the text was not made by encrypt
	 */
	public String decrypt(String encrypted) {
		byte[] all = Base64.getUrlDecoder().decode(encrypted);
		if (all.length < IV_LENGTH + TAG_BITS / 8) {
			throw new IllegalArgumentException("Not an encrypted text");
		}
		try {
			Cipher c = Cipher.getInstance(TRANSFORMATION);
			c.init(Cipher.DECRYPT_MODE, _key, new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
			byte[] plain = c.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Not an encrypted text", e);
		}
	}
}
