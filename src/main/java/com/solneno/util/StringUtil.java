/*
 * Static string helpers with no mutable state; the only fields are constants, and the private
 * constructor blocks instances. Placeholder substitution comes in two styles: indexed or keyed
 * argument arrays, and key lookup through a ReplacementString. Both edit one StringBuffer in place
 * and find placeholders with the local indexOf search. Other helpers join and split text, truncate
 * it by encoded byte length (which newObjectName relies on), match regular expressions and simple
 * wildcards, and word-wrap by pixel width. The rest escape text for the Windows command
 * interpreter, clean file names, and render MessagePrinter output to strings.
 */
package com.solneno.util;

import com.solneno.gui.DetailMessageData;

import java.awt.FontMetrics;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.CollationKey;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtil {
	public static final String[] EMPTY_STRING_ARRAY = new String[] {};
	public static final String[] EMPTY_STRING_ARRAY_1 = new String[] {""};
	public static final String[] EMPTY_STRING_ARRAY_2 = new String[] {"", ""};
	/*
	 * a replacement value equal to this is substituted with ""
	 */
	public static final String EMPTY_REPLACEMENT_STRING = "mock_value_to_be_replaced_with_empty_string";
	/**
	 * Used by getCurrentDateTimeString when no format is given; yields 14 digits, year first down
	 * to seconds.
	 */
	private static final String APPEND_DATE_FORMAT="yyyyMMddHHmmss";
	/**
	 * Each entry is a one-character string, so callers can use String.indexOf and String.replace
	 * without regex escaping.
	 */
	public static final String[] WINDOWS_INVALID_CHARS_FOR_FILENAME = {"/","\\",":","*","?","\"","<",">","|"};
	private StringUtil() {
		// prevent instantiation
	}

	public static CollationKey getCollationKey(String s) {
		// Keys come from the default-locale Collator, so comparing them sorts by locale rules
		// rather than by raw char values.
		return Collator.getInstance().getCollationKey(s);
	}

	public static CollationKey getCollationKeyIgnoreCase(String s) {
		// Case is folded by going to upper and then to lower case before the key is built, so
		// strings differing only in case get equal keys.
		return getCollationKey(s.toUpperCase().toLowerCase());
	}

	public static String lineSep() {
		return System.getProperty("line.separator");
	}

	public static String fileSep() {
		return System.getProperty("file.separator");
	}

	public static String pathSep() {
		return System.getProperty("path.separator");
	}

	public static String join(Object s[], String delimiter) {  // null value will not be included
		return joinToBuffer(new StringBuffer(), s, delimiter).toString();
	}

	public static String join(Iterator iter, String delimiter) {  // null value will not be included
		return joinToBuffer(new StringBuffer(), iter, delimiter).toString();
	}

	/**
	 * Appends into the caller's buffer and returns that same buffer, so calls can be chained or
	 * share one buffer. Example: {"a", null, "b"} with "," gives "a,b", because the delimiter is
	 * written only before a non-null element that follows an earlier one. A null array appends
	 * nothing.
	 */
	public static StringBuffer joinToBuffer(StringBuffer buf, Object s[], String delimiter) {  // null value will not be included
		if (delimiter == null)
			delimiter = "";
		int n = s == null ? 0 : s.length;
		boolean foundStart = false;
		for (int i = 0; i < n; i++) {
			if (s[i] == null)
				continue;
			if (foundStart)
				buf.append(delimiter);
			buf.append(s[i]);
			foundStart = true;
		}
		return buf;
	}

	/**
	 * Same rules as the array form, applied to the iterator's remaining elements; a null iterator
	 * leaves the buffer unchanged.
	 */
	public static StringBuffer joinToBuffer(StringBuffer buf, Iterator iter, String delimiter) {  // null value will not be included
		if (iter != null) {
			if (delimiter == null)
				delimiter = "";
			boolean foundStart = false;
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj == null)
					continue;
				if (foundStart)
					buf.append(delimiter);
				buf.append(obj);
				foundStart = true;
			}
		}
		return buf;
	}

	public static String[] splitToArray(String s, String delimiters) {
		List l = splitToList(s, delimiters);
		String[] result = new String[l.size()];
		Iterator iter = l.iterator();
		for (int i = 0; iter.hasNext(); i++)
			result[i] = iter.next().toString();
		return result;
	}

	/**
	 * StringTokenizer treats delimiters as a set of single characters and never yields empty
	 * tokens, so "a,,b" with "," gives [a, b]. A null delimiter string falls back to the
	 * tokenizer's default whitespace set, and a null s gives an empty list.
	 */
	public static List splitToList(String s, String delimiters) {
		ArrayList result = new ArrayList();
		if (s != null) {
			StringTokenizer tokenizer = delimiters == null
					? new StringTokenizer(s)
					: new StringTokenizer(s, delimiters);
			while (tokenizer.hasMoreTokens())
				result.add(tokenizer.nextToken());
		}
		return result;
	}

	/**
	 * Shortens str until its encoding in the platform default charset fits in n bytes. The first
	 * cut keeps at most n chars, since each char takes at least one byte. Then one char is dropped
	 * at a time. Example with a two-byte-per-char string of 5 chars and n = 6: cut to 5 chars (10
	 * bytes), then 4 (8), then 3 (6), which fits. A negative n returns str unchanged.
	 */
	public static String truncateBytes(String str, int n) {
		String result = str;
		if (n == 0)
			result = "";
		else if (n > 0 && result.getBytes().length > n) {
			result = result.substring(0, Math.min(n, result.length()));
			while (result.getBytes().length > n) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

	public static String replace(String s, Object[] args) {
		return replace(s, args, null, "{", "}");
	}

	public static String replace(ResourceBundle rb, String key, Object[] args) {
		return replace(rb, key, key, args);
	}

	/**
	 * s is the fallback text when key is empty or missing from the bundle; a
	 * MissingResourceException is swallowed so the fallback is used.
	 */
	public static String replace(ResourceBundle rb, String key, String s, Object[] args) {
		if (!ObjectUtil.isEmpty(key)) {
			try {
				s = rb.getString(key);
			}
			catch (MissingResourceException e) {}
		}
		return replace(s, args, null, "{", "}");
	}

	public static String replace(String s, Object[] args, String prefix, String suffix) {
		return replace(s, args, null, prefix, suffix);
	}

	public static String replace(String s, Object[] args, String[] keys) {
		return replace(s, args, keys, "{", "}");
	}

	/**
	 * Placeholders are prefix + index + suffix, or prefix + keys[i] + suffix when keys is given.
	 * Example: "{0} of {1}" with args {"a", "b"} gives "a of b". A null argument is written as the
	 * text "null". With no arguments s comes back as is.
	 */
	public static String replace(String s, Object[] args, String[] keys, String prefix, String suffix) {
		if (ObjectUtil.isEmpty(args))
			return s;
		// Each argument needs a key at the same index, so fewer keys than arguments is rejected
		// with ProgrammerException.
		if (keys != null && args.length > keys.length)
			throw new ProgrammerException("More arguments than keys");
		StringBuffer buf = new StringBuffer(s); // for efficiency, use a single
												// buffer throughout function
		for (int i = 0; i < args.length; i++) {
			Object obj = args[i];
			String arg;
			if (obj == null)
				arg = "null";
			else
				arg = args[i].toString();
			String pattern;
			if (keys == null)
				pattern = prefix + i + suffix;
			else
				pattern = prefix + keys[i] + suffix;
			int patternLength = pattern.length();
			// The next search starts after the text just inserted, so an argument that itself
			// contains the placeholder is not expanded again and the loop cannot run forever.
			for (int start = indexOf(buf, pattern);
				 start != -1;
				 start = indexOf(buf, pattern, start + arg.length()))
				buf.replace(start, start + patternLength, arg);
		}
		return buf.toString();
	}

	public static String replace(String s, ReplacementString rs) {
		return replace(s, rs, "{", "}");
	}

	/**
	 * Looks up each prefix-key-suffix placeholder through rs and substitutes the result.
	 * Placeholders whose replacement is null or empty are left in the text. A replacement equal to
	 * EMPTY_REPLACEMENT_STRING, compared ignoring case, removes the placeholder. Example with "{"
	 * and "}": "x{a}y" finds prefix at 1, key "a" spans 2 to 3, and buf(1, 4) is replaced.
	 */
	public static String replace(String s, ReplacementString rs, String prefix, String suffix) {
		StringBuffer buf = new StringBuffer(s); // for efficiency, use a single
												// buffer throughout function
		int nextPrefixStart;
		if (prefix == null)
			prefix = "";
		if (suffix == null)
			suffix = "";
		int prefixLength = prefix.length();
		int suffixLength = suffix.length();
		for (int prefixStart = indexOf(buf, prefix); prefixStart != -1; prefixStart = nextPrefixStart) {
			int keyStart = prefixStart + prefixLength;
			int keyEnd = indexOf(buf, suffix, keyStart);
			// With an empty suffix the key is exactly one character; a key that would end at or
			// past the buffer end is treated as absent.
			if (suffixLength == 0) {
				keyEnd = keyStart + 1;
				if (keyEnd >= buf.length())
					keyEnd = -1;
			}
			nextPrefixStart = indexOf(buf, prefix, keyStart);
			// With an empty prefix every key end is also the next placeholder start, so scanning
			// walks the buffer one key at a time.
			if (prefixLength == 0) {
				nextPrefixStart = keyEnd;
				if (nextPrefixStart >= buf.length())
					nextPrefixStart = -1;
			}
			// Skips empty keys, prefixes with no suffix, and cases where another prefix comes
			// before the suffix. For example, in "{a{b}" the outer "{" is passed over and "{b}" is
			// handled next.
			if (keyStart == keyEnd || keyEnd == -1 ||
					nextPrefixStart != -1 && keyEnd > nextPrefixStart)
				continue;
			String key = buf.substring(keyStart, keyEnd);
			String replacement="";
			// The key "cad_name" is matched ignoring case, and its value has invalid OS file-name
			// characters replaced by "_" through FileUtil.
			if (key.equalsIgnoreCase("cad_name")) {
				if (rs.getReplacement(key) != null) {
					replacement = FileUtil.replaceInvalidOSFileChars(rs.getReplacement(key).toString(),"_");
				}
			}
			else {
				if (rs.getReplacement(key) != null) {
					replacement = rs.getReplacement(key).toString();
				}
			}
			if (ObjectUtil.isEmpty(replacement))
				continue;  // nothing to replace
			if (replacement.equalsIgnoreCase(EMPTY_REPLACEMENT_STRING))
				replacement = "";
			buf.replace(prefixStart, keyEnd + suffixLength, replacement);
			// nextPrefixStart was found before the edit, so it shifts by the change in length: new
			// text length minus prefix, key and suffix lengths.
			if (nextPrefixStart != -1)
				nextPrefixStart += replacement.length() - prefixLength - key.length() - suffixLength;
		}
		return buf.toString();
	}

	/**
	 * Replaces every occurrence left to right. The search resumes after the inserted text, so
	 * newString containing oldString is not replaced again. Example: "aXbX" with "X" to "YY" gives
	 * "aYYbYY".
	 */
	public static String replaceString(String s, String oldString, String newString) {
		int i = s.indexOf(oldString);
		if (i == -1)
			return s;
		int nOld = oldString.length();
		if (nOld == 0)
			return s;  // oldString is empty, cannot replace anything
		int nNew = newString.length();
		StringBuffer buf = new StringBuffer(s); // for efficiency, use a single
												// buffer throughout function
		while (i != -1) {
			buf.replace(i, i + nOld, newString);
			i = indexOf(buf, oldString, i + nNew);
		}
		return buf.toString();
	}

	public static int indexOf(StringBuffer buf, int ch) {
		return indexOf(buf, ch, 0);
	}

	/**
	 * Linear scan of the buffer; a negative start is treated as zero, and -1 means no match.
	 */
	public static int indexOf(StringBuffer buf, int ch, int fromIndex) {
		if (fromIndex < 0)
			fromIndex = 0;
		int n = buf.length();
		for (int i = fromIndex; i < n; i++)
			if (buf.charAt(i) == ch)
				return i;
		return -1;
	}

	public static int indexOf(StringBuffer buf, String str) {
		return indexOf(buf, str, 0);
	}

	/*
	 * This function is similar to buf.indexOf(str, fromIndex). It returns -1
	 * if str cannot fit in buf after fromIndex. Also, if fromIndex is before
	 * start of buf, it will be set to start of buf (zero).
	 */

	public static int indexOf(StringBuffer buf, String str, int fromIndex) {
		// Finds each occurrence of the first char, then checks the remaining chars against the
		// buffer, moving one position past a failed candidate. The early length check makes a fit
		// impossible past the end.
		if (fromIndex < 0)
			fromIndex = 0;
		int strLength = str.length();
		int bufLength = buf.length();
		if (fromIndex + strLength > bufLength)
			return -1;
		if (strLength == 0)
			return fromIndex;
		int ch0 = str.charAt(0);
		int result = indexOf(buf, ch0, fromIndex);
		while (result != -1) {
			boolean foundMatch = true;
			for (int strIndex = 1; strIndex < strLength; strIndex++) {
				int bufIndex = result + strIndex;
				if (bufIndex >= bufLength || str.charAt(strIndex) != buf.charAt(bufIndex)) {
					foundMatch = false;
					break;
				}
			}
			if (foundMatch)
				return result;
			result = indexOf(buf, ch0, result + 1);
		}
		return result;
	}

	public static boolean startsWithIgnoreCase(String str, String prefix) {
		return startsWithIgnoreCase(str, prefix, 0);
	}

	/**
	 * Both strings are case-folded by upper then lower before comparing. toffset indexes into the
	 * folded str.
	 */
	public static boolean startsWithIgnoreCase(String str, String prefix, int toffset) {
		return str.toUpperCase().toLowerCase().startsWith(
						prefix.toUpperCase().toLowerCase(), toffset);
	}

	public static boolean endsWithIgnoreCase(String str, String suffix) {
		return str.toUpperCase().toLowerCase().endsWith(
						suffix.toUpperCase().toLowerCase());
	}

	/**
	 *  This method strips every character that is not a digit (0-9)
	 *  from the String passed as a parameter.
	 *
	 *@param  initialStr  String to have non-digit characters stripped from.
	 *@return String       The parameter passed initially with only its digits left
	 */
	public static String stripAlpha(String initialStr) {
		// Example: "a1-b2" becomes "12". The pattern is compiled on every call.
		String result = null;
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(initialStr);
		result = m.replaceAll("");
		return result;
	}

	public static String substring(String str, int beginIndex) {
		if (str != null)
			return substring(str, beginIndex, str.length());
		else
			return "";
	}

	/**
	 * Never throws for out-of-range indexes: endIndex is clamped to the length, and a null string,
	 * negative begin or empty range gives "". Example: ("abc", 1, 10) gives "bc".
	 */
	public static String substring(String str, int beginIndex, int endIndex) {
		if (str == null)
			return "";
		int n = str.length();
		if (endIndex > n)
			endIndex = n;
		if (beginIndex < 0 || beginIndex >= endIndex)
			return "";
		else
			return str.substring(beginIndex, endIndex);
	}

	public static String toString(MessagePrinter mp) {
		if (mp == null)
			return "";
		// The printer writes into an in-memory byte stream, which is then decoded with the
		// platform default charset.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		mp.printMessage(new PrintStream(buf));
		return buf.toString();
	}

	public static String toStringWordWrap(MessagePrinter mp, int width, FontMetrics fm) {
		if (mp == null)
			return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The same capture as toString, but the printer receives the wrap width and FontMetrics to
		// lay out the text.
		mp.printMessageWordWrap(new PrintStream(buf), width, fm);
		return buf.toString();
	}

	/**
	 * Removes a path that has matching elements as <tt>path</tt>
	 *
	 * @param   paths   list of paths that contains arrays of strings to remove from
	 * @param   path    array of Strings that will be removed if any of the paths entries
	 *                  matches it.
	 */
	public static boolean removePath(Collection paths, String[] path) {
		// Removes at most one element: the first String[] in paths whose length and elements all
		// equal path in order. Returns true only if an element was removed. The collection's
		// elements must be String arrays, or the cast fails.
		boolean result = false;
		if (paths != null && path != null) {
			Iterator iter = paths.iterator();
			int path_length = path.length;
			while (iter.hasNext()) {
				boolean match = true;
				String[] str = (String[]) iter.next();
				if (str.length == path_length) {
					for (int ii = 0; ii < str.length; ii++) {
						if (str[ii].compareTo(path[ii]) != 0) {
							match = false;
						}
						if (!match) {
							break;
						}
					}
				}
				else {
					match = false;
				}
				if (match) {
					iter.remove();
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean inStringList(String strWithSeparator, String valueToTestFor, String separator) {
		boolean result = false;
		if (!ObjectUtil.isEmpty(strWithSeparator)) {
			// String.split reads separator as a regular expression, so regex metacharacters such
			// as "|" need escaping. Empty pieces are skipped, and a match is an exact,
			// case-insensitive comparison.
			String[] test = strWithSeparator.split(separator);
			for (int ii = 0; ii < test.length; ii++) {
				String masterName = test[ii];
				if (!ObjectUtil.isEmpty(masterName) && valueToTestFor.equalsIgnoreCase(masterName)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The whole string must match, not just a part of it. An invalid regex is logged at debug
	 * level and gives false rather than throwing.
	 */
	public static boolean matches(String regex, String strToMatch, boolean ignoreCase) {
		boolean result = false;
		try {
			Pattern pattern = null;
			if (ignoreCase) {
				pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			}
			else {
				pattern = Pattern.compile(regex);
			}
			Matcher matcher = pattern.matcher(strToMatch);
			if (matcher != null && matcher.matches()) {
				result = true;
			}
		}
		catch (PatternSyntaxException e) {
			LogHolder.debug("Invalid regular expressions : ", regex);
		}
		return result;
	}

	/**
	 * Case-sensitive match where wildcard stands for any run of text, including none. Text between
	 * wildcards must appear in order. Without a leading wildcard the first piece must start the
	 * text, and without a trailing one the last piece must end it. Example "abcdef" with "ab*ef":
	 * "ab" is found at 0, then "ef" ends the text at index 4, which is at least 2, so it matches.
	 */
	public static boolean matchesWithWildcards(String text, String searchPattern,
			String wildcard) {
		boolean result = true;
		// testing for wildcard pattern first
		if (searchPattern.equals(wildcard)) {
			result = true;
		}
		else {
			if (searchPattern.contains(wildcard)) {
				int lastFoundWildcardIndex = 0;
				int lastFoundTokenInTextIndex = 0;
				// Example "abcd" with "*cd*": the empty piece before the first wildcard matches at
				// 0, then "cd" is found at 2, and the index moves past the last wildcard to the
				// pattern end, so the loop exits with result still true.
				while (lastFoundWildcardIndex < searchPattern.length()) {
					int indexWildcard = searchPattern.indexOf(wildcard,
							lastFoundWildcardIndex);
					if (indexWildcard == -1) {
						String token = searchPattern.substring(lastFoundWildcardIndex);
						// The last piece must end the text and must start no earlier than where
						// the previous piece ended, so pieces cannot overlap.
						result = text.endsWith(token)
								&& text.length() - token.length() >= lastFoundTokenInTextIndex;
						break;
					}
					else if (indexWildcard > 0 || lastFoundWildcardIndex == indexWildcard) {
						String token = searchPattern.substring(lastFoundWildcardIndex,
								indexWildcard);
						int indexOfTokenInText = text.indexOf(token,
								lastFoundTokenInTextIndex);
						if (indexOfTokenInText == -1) {
							result = false;
							break;
						}
						else {
							if (lastFoundWildcardIndex == 0 && indexOfTokenInText > 0) {
								// means there are characters before the token
								// starts
								// in the text and the searchPattern does not
								// start with
								// wildcard so it can't be a match
								// we found first token in the text and the first
								// token says it should be at front of the text
								// too
								result = false;
								break;
							}
							else {
								lastFoundTokenInTextIndex = indexOfTokenInText
										+ token.length();
								lastFoundWildcardIndex = indexWildcard + wildcard.length();
							}
						}
					}
					else {
						lastFoundWildcardIndex = indexWildcard + wildcard.length();
					}
				}
			} // without a wildcard, only an exact match counts
			else {
				result = text.equals(searchPattern);
			}
		}
		return result;
	}

	public static String wordWrap(String str, int wrapWidth, FontMetrics fm) {
		if (ObjectUtil.isEmpty(str))
			return str;
		StringBuffer result = new StringBuffer();
		int spaceWidth = fm.stringWidth(" ");
		// split("\n") drops trailing empty pieces, so the trailing newlines are recorded first.
		// For "a\n\n" the split gives only ["a"]; one newline is restored by the loop and the
		// second after it.
		boolean endsWithDoubleNewLine = str.endsWith("\n\n");
		boolean endsWithNewLine = str.endsWith("\n");
		String[] lines = str.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String[] words = lines[i].split(" ");
			int lineWidth = 0;
			for (int j = 0; j < words.length; j++) {
				String word = words[j];
				int wordWidth = fm.stringWidth(word);
				if (j == 0) {
					result.append(word);
					lineWidth = wordWidth;
				}
				else if (spaceWidth + wordWidth + lineWidth > wrapWidth) {
					result.append("\n" + word);
					lineWidth = wordWidth;
				}
				else {
					result.append(" " + word);
					lineWidth += (spaceWidth + wordWidth);
				}
			}
			if (i < lines.length - 1 || endsWithNewLine) // avoid terminal newline
				result.append("\n");
		}
		if (endsWithDoubleNewLine)
			result.append("\n");
		return result.toString();
	}

	public static boolean inStringList(String strWithSeparator, String valueToTestFor,
			String separator, boolean ignoreCase) {
		boolean result = false;
		if (!ObjectUtil.isEmpty(strWithSeparator)) {
			String[] test = strWithSeparator.split(separator);
			for (int ii = 0; ii < test.length; ii++) {
				String name = test[ii];
				// Here each list entry is itself a regular expression that must match the whole
				// value, optionally ignoring case; separator is still a regex for split.
				if (!ObjectUtil.isEmpty(name) && matches(name, valueToTestFor, ignoreCase)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean inStringList(String[] strArrayOfTestMatches, String valueToTestFor,
			boolean ignoreCase) {
		boolean result = false;
		if (!ObjectUtil.isEmpty(strArrayOfTestMatches)) {
			for (int ii = 0; ii < strArrayOfTestMatches.length; ii++) {
				String name = strArrayOfTestMatches[ii];
				// Each non-empty array entry is used as a whole-string regular expression against
				// the value.
				if (!ObjectUtil.isEmpty(name) && matches(name, valueToTestFor, ignoreCase)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static String escapeSpecialDOSCharacters(String strArg) {
		if (strArg != null) {
			// The caret is escaped first so the carets added by the following lines are not
			// doubled again. The percent sign is doubled rather than caret-prefixed.
			strArg = strArg.replace("^", "^^");
			strArg = strArg.replace("%", "%%");
			strArg = strArg.replace("|", "^|");
			strArg = strArg.replace("&", "^&");
			strArg = strArg.replace("<", "^<");
			strArg = strArg.replace(">", "^>");
			strArg = strArg.replace("'", "^'");
			strArg = strArg.replace("`", "^`");
			strArg = strArg.replace(",", "^,");
			strArg = strArg.replace(";", "^;");
			strArg = strArg.replace("=", "^=");
			strArg = strArg.replace("(", "^(");
			strArg = strArg.replace(")", "^)");
			strArg = strArg.replace("!", "^!");
			// Backslashes are handled before quotes become \" so the backslash added for each
			// quote is not caret-escaped. Example: a&b" becomes a^&b\".
			strArg = escapeBackSlashCharactersForDosCommand(strArg); 
			strArg = strArg.replace("\"", "\\\"");
		}
		return strArg;
	}

	/**
	 * Backslashes in the trailing run are doubled, and all earlier ones get a caret prefix.
	 * Example: C:\dir\ becomes C:^\dir\\. Null or empty input is returned unchanged.
	 */
	public static String escapeBackSlashCharactersForDosCommand(String strArg) {
		String result = strArg;
		if (!ObjectUtil.isEmpty(strArg)) {
			int index = -1;
			// Walks back from the end over the run of backslashes; index ends on the last
			// non-backslash char, or -1 if the string is all backslashes.
			for (index = strArg.length() - 1; index>=0 && strArg.charAt(index) == '\\' ; index--) {}
			String stringWithBackSlashesAtEnd = strArg.substring(index + 1); 
			String stringWithoutBackSlashesAtEnd = strArg.substring(0, index + 1); 
			stringWithoutBackSlashesAtEnd = stringWithoutBackSlashesAtEnd.replace("\\", "^\\");
			stringWithBackSlashesAtEnd = stringWithBackSlashesAtEnd.replace("\\", "\\\\");
			result = stringWithoutBackSlashesAtEnd + stringWithBackSlashesAtEnd;
		}
		return result;
	}
	
	public static String getCurrentDateTimeString(String format) {
		String result = null;
		if (ObjectUtil.isEmpty(format)) {
			format = APPEND_DATE_FORMAT;
		}
		// A new SimpleDateFormat is built per call and uses the default locale and time zone.
		DateFormat dateFormat = new SimpleDateFormat(format);
		result = dateFormat.format(new Date()).toString();
		return result;
	}
	
	/**
	 * Example: ("log", "_", false) gives "log_" followed by the 14-digit timestamp; with prefix
	 * true the timestamp comes first.
	 */
	public static String appendCurrentDateTime(String str, String separator, boolean prefix) {
		String result = str;
		String dateStr = getCurrentDateTimeString(null);
		if (prefix) {
			result = dateStr + separator + result;
		}
		else {
			result = result + separator + dateStr;
		}
		return result;
	}
	
	/**
	 * Concatenates the toString of each detail message with no separator between them.
	 */
	public static String toStringDetailTable(MessagePrinter detailPrinter) {
		StringBuffer detailMessageBuffer = new StringBuffer();
		Iterator<DetailMessageData> iter = detailPrinter.getDetailMessages().iterator();
		while (iter.hasNext()) {
			DetailMessageData detailMsgData = iter.next();
			detailMessageBuffer.append(detailMsgData.toString());
		}
		return detailMessageBuffer.toString();
	}

	/**
	 * Replace the old name with the new name in object name. If objName starts with oldName
	 * (ignoring case), the leading oldName part is replaced by newName and the remaining tail
	 * of objName is kept.
	 * 
	 * If the maxLength parameter is provided (>= 0), then old and new names are first truncated
	 * to that many bytes, and newName is further truncated so that newName plus the tail fits in
	 * maxLength bytes. The tail is not truncated.
	 * 
	 * @param objName - object name in which the old name is replaced
	 * @param oldName - old name - e.g. current document name
	 * @param newName - new name - e.g. desired new document name
	 * @param exactLength - if set, objName must equal oldName (ignoring case) and the result is newName
	 * @param maxLength - if negative, do not truncate, just replace
	 * @return - newName attached to the tail of objName, or null if objName does not match oldName
	 */
	public static String newObjectName(String objName, String oldName, String newName, boolean exactLength, int maxLength) {
		String result = null;
		// Get back to proper max_len
		if (maxLength >= 0 && oldName.length() > maxLength) {
			oldName = StringUtil.truncateBytes(oldName, maxLength);
		}
		if (maxLength >= 0 && newName.length() > maxLength) {
			newName = StringUtil.truncateBytes(newName, maxLength);
		}		
		if (exactLength) {
			if (objName.equalsIgnoreCase(oldName)) {
				result = newName;
			}
		}
		else {
			int nObjName = objName.length();
			int nOldName = oldName.length();
			String tail = "";
			if (nObjName >= nOldName) {
				String prefix = objName.substring(0, nOldName);
				if (prefix.equalsIgnoreCase(oldName)) {
					if (nObjName > nOldName) {
						tail = objName.substring(nOldName);
					}
					if (maxLength >= 0) {
						int nTailBytes = tail.getBytes().length;
						// Example with one-byte chars: objName "DOC1-part", oldName "DOC1",
						// newName "NEWNAME", maxLength 10. The tail "-part" is 5 bytes, so newName
						// is cut to "NEWNA" and the result is "NEWNA-part". If the tail alone
						// exceeds maxLength, the limit goes negative and truncateBytes keeps
						// newName whole.
						String truncName = StringUtil.truncateBytes(newName, maxLength - nTailBytes);
						if (!truncName.equals(newName)) {
							// Truncated because too long
							LogHolder.log(Log.WARNING, newName, tail, " truncated to ", truncName, tail);
							newName = truncName;
						}
					}
					result = newName + tail;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true when the value contains none of the listed characters, and false as soon as one
	 * is found.
	 */
	public static boolean checkForWindowsInvalidCharsInName(String value) {
		boolean result = true;
		String[] chars = WINDOWS_INVALID_CHARS_FOR_FILENAME;
		for (int i = 0; i < chars.length; i++) {
			if (value.indexOf(chars[i]) >= 0) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Every occurrence of each listed character is replaced with replacementStr.
	 */
	public static String replaceWindowsInvalidChars(String value, String replacementStr) {
		String result = value;
		String[] chars = WINDOWS_INVALID_CHARS_FOR_FILENAME;
		for (int i = 0; i < chars.length; i++) {
			if (result.contains(chars[i])) {
				result = result.replace(chars[i], replacementStr);
			}
		}
		return result;
	}
	
	public static String removeQuotesFromStartAndEnd(String inputStr) {
		String result = inputStr;
		if (!ObjectUtil.isEmpty(inputStr)) {
			int firstQuote = inputStr.indexOf('"');
			int lastQuote = result.lastIndexOf('"');
			int strLength = inputStr.length();
			// Strips only one enclosing pair of double quotes: "\"a\"" becomes "a". A lone quote
			// (length 1) or a quote at only one end is left as is.
			if (strLength > 1 && firstQuote == 0 && lastQuote == strLength -1) {
				result = result.substring(1, strLength-1);
			}
		}
		return result;
	}
	
	/**
	 * Formats a word to have a LeftToRight unicode character when a value has a
	 * hebrew word. This fixes left to right text in a right to left language.
	 */
	public static String formatLeftToRight(String value){
	    String result = value;
	    String ltrUnicode = "\u200E";
	    // If any char is in the Unicode Hebrew block, the LEFT-TO-RIGHT MARK U+200E is prepended.
	    if (value!=null && value.matches(".*\\p{InHebrew}+.*")){
	        result = ltrUnicode+value;
	    }
	    return result;
	}
	
	/**
	 * Every non-empty element is compared with values[0]; empty and null elements are ignored. A
	 * null or empty array counts as all the same. Example: {"a", null, "a"} gives true.
	 */
	public static boolean hasAllValuesSame(String[] values) {
		boolean result = true;
		if (!ObjectUtil.isEmpty(values)) {
			String first = values[0];
			for (String element: values) {
				if (!ObjectUtil.isEmpty(element) && !element.equals(first)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public final static String getEmptyReplacementString() {
		return EMPTY_REPLACEMENT_STRING;
	}

	public static String getStringFromObject(Object obj) {
		String str = null;
		// A String comes back as is, even when empty; any other object becomes null when
		// ObjectUtil.isEmpty judges it empty, else its toString.
		if ((obj instanceof String)) {
			str = (String)obj;
		}
		else {
			str =  !ObjectUtil.isEmpty(obj) ? obj.toString() : null;
		}
		return str;
	}

	/**
	 * Example: ("name", "id") gives "name (id)". With only an ID the result starts with a space,
	 * and with neither it is "".
	 */
	public static String generateUserDisplayName(String userName, String userID) {
		StringBuilder displayName = new StringBuilder();
		if (userName != null) {
			displayName.append(userName);
		} 
		if (userID != null) {
			displayName.append(" ("+userID+")");
		}
		return displayName.toString();
	}
}
