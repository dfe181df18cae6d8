// Stand-in for the PLM server's SOA client API (not the real one): path and command checks against
// path manipulation and command injection.
package com.teamcenter.utility;

import java.io.File;
import java.util.List;

public class Sanitizer {
	/** The path unchanged; refused with control characters or a ".." segment. */
	public static String sanitizePath(String path) throws SanitizationException {
		checkControl(path);
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				throw new SanitizationException("Path leaves its folder: " + path);
			}
		}
		return path;
	}

	/**
	 * The path, accepted (despite "..") when it resolves inside one of the folders, or when its extension is one
	 * of the extensions; either list may be null.
	 */
	public static String sanitizePathWithWhitelist(List<String> folders, List<String> extensions, String path)
			throws SanitizationException {
		checkControl(path);
		File file = new File(path).getAbsoluteFile().toPath().normalize().toFile();
		for (String folder : folders == null ? List.<String>of() : folders) {
			if (file.toPath().startsWith(new File(folder).getAbsoluteFile().toPath().normalize())) {
				return path;
			}
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		for (String ext : extensions == null ? List.<String>of() : extensions) {
			if (dot >= 0 && name.substring(dot + 1).equalsIgnoreCase(ext) && !path.contains("..")) {
				return path;
			}
		}
		throw new SanitizationException("Path not in an allowed folder or of an allowed type: " + path);
	}

	/** The command unchanged; refused with control characters or characters that chain commands. */
	public static String sanitizeCommand(String command) throws SanitizationException {
		checkControl(command);
		if (command.matches(".*[&|;<>`$].*")) {
			throw new SanitizationException("Command with shell operators refused: " + command);
		}
		return command;
	}

	private static void checkControl(String s) throws SanitizationException {
		if (s == null || s.chars().anyMatch(c -> c < 0x20)) {
			throw new SanitizationException("Missing or with control characters: " + s);
		}
	}
}
