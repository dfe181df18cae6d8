package com.solneno.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Class for string matching against a pattern. Patterns have
 * two wild cards: '*' -- any string (even zero length); '?' -- any character.
 * Searches are case sensitive by default.
 */

public class StringMatch
{
	public static final String ANY_CHARACTER = "?";
	public static final String ANY_STRING = "*";
	
	private static String _defaultAnyCharacter = ANY_CHARACTER;
	private static String _defaultAnyString = ANY_STRING;

	private String _anyCharacter = null;
	private String _anyString = null;
	private boolean _ignoreCase = false;

	private PatternElement[] _elements = null;
	private String _originalPattern = null;


/**
 * Constructor.
 * By default, use '?' for any character and '*' for any string.
 * 
 * @param pattern the pattern to use.
 */

	public StringMatch (String pattern)
	{
		this (pattern, false, _defaultAnyString, _defaultAnyCharacter);
	}

/**
 * Constructor with ignoreCase flag.
 * By default, use '?' for any character and '*' for any string.
 * 
 * @param pattern the pattern to use.
 * @param ignoreCase true if the match should ignore case
 */

	public StringMatch (String pattern, boolean ignoreCase)
	{
		this (pattern, ignoreCase, _defaultAnyString, _defaultAnyCharacter);
	}


/**
 * Constructor with wildcards and ignoreCase flag.
 * 
 * @param pattern the pattern to compare with.
 * @param ignoreCase true if the match should ignore case
 * @param anyString an alternative any-string wild card character.
 * @param anyCharacter an alternative any-character wild card character.
 */

	public StringMatch (String pattern, boolean ignoreCase, String anyString, String anyCharacter)
	{
		_originalPattern = pattern;
		_anyString = (anyString == null ? _defaultAnyString : anyString);
		_anyCharacter = (anyCharacter == null ? _defaultAnyCharacter : anyCharacter);
		_ignoreCase = ignoreCase;

		parse (pattern);
	}

/**
 * Get the original pattern.
 * 
 * @return the recognition pattern.
 */

	public String getPattern()
	{
		return _originalPattern;
	}

/**
 * Get the character wild card for this instance.
 * 
 * @return the character wild card.
 */

	public String getCharacterWildCard()
	{
		return _anyCharacter;
	}

/**
 * Get the string wild card for this instance.
 * 
 * @return the string wild card.
 */

	public String getStringWildCard()
	{
		return _anyString;
	}

/**
 * Returns the ignore case flag.
 * 
 * @return the case ignore flag.
 */

	public boolean ignoreCase()
	{
		return _ignoreCase;
	}



/**
 * See if the passed target matches the pattern.
 * 
 * @param target the string to match
 * @return true if the string matches the pattern.
 */

	public boolean match (String target)
	{
		// A null target never matches, even when the pattern is only "*".
		if (target == null) return (false);

		int n = _elements.length;
		int next = 0;
		for (int i = 0; i < n; i++)
		{
			// Each element starts where the previous one stopped. A result of -1 from any element
			// rejects the whole target.
			next = _elements[i].match (next, target);
			if (next == -1) return (false);
		}

		return (true);
	}

/**
 * Since the display of the matcher is the pattern, just return
 * the pattern.
 * 
 * @return the pattern.
 */

	public String toString()
	{
		return getPattern();
	}

/**
 * See if there is any wild card characters in the passed string.
 * 
 * @param pattern the string to test. If null or zero length, returns true.
 * @return true if there is a wild card.
 */

	public static boolean hasWildCard (String pattern)
	{
		return hasWildCard (pattern, _defaultAnyString, _defaultAnyCharacter);
	}

/**
 * See if there is any wild card characters in the passed string.
 * 
 * @param pattern the string to test. If null or zero length, returns true.
 * @param anyString any string character
 * @param anyCharacter any other character
 * @return true if there is a wild card.
 */

	public static boolean hasWildCard (String pattern, String anyString, String anyCharacter)
	{
		// Null or empty counts as having a wildcard. The parse method tests for empty first, so it
		// never relies on this.
		if (pattern == null) return (true);
		int n = pattern.length();
		if (n == 0) return (true);
		
		if (anyString == null) anyString = _defaultAnyString;
		if (anyCharacter == null) anyCharacter = _defaultAnyCharacter;

		int nAnyString = anyString.length();
		int nAnyCharacter = anyCharacter.length();

		// Only the first character of each wildcard string is compared. An empty wildcard string
		// is skipped.
		if ((nAnyString > 0) && (nAnyCharacter > 0))
		{
			char wcString = anyString.charAt (0);
			char wcCharacter = anyCharacter.charAt (0);

			for (int i = 0; i < n; i++)
			{
				char pc = pattern.charAt (i);
				if ((pc == wcString) || (pc == wcCharacter)) return (true);
			}
		}
		else if (nAnyString > 0)
		{
			char wcString = anyString.charAt (0);

			for (int i = 0; i < n; i++)
			{
				if (pattern.charAt (i) == wcString) return (true);
			}
		}
		else if (nAnyCharacter > 0)
		{
			char wcCharacter = anyCharacter.charAt (0);

			for (int i = 0; i < n; i++)
			{
				if (pattern.charAt (i) == wcCharacter) return (true);
			}
		}

		return (false);
	}

/**
 * See if there is only wild card characters in the passed string.
 * 
 * @param pattern the string to test. If null or zero length, returns true.
 * @return true if there are only wild cards.
 */

	public static boolean hasOnlyWildCard (String pattern)
	{
		return hasOnlyWildCard (pattern, _defaultAnyString, _defaultAnyCharacter);
	}

/**
 * See if there is only wild card characters in the passed string.
 * 
 * @param pattern the string to test. If null or zero length, returns true.
 * @param anyString any string character
 * @param anyCharacter any other character
 * @return true if there are only wild cards.
 */

	public static boolean hasOnlyWildCard (String pattern, String anyString, String anyCharacter)
	{
		if (pattern == null) return (true);
		int n = pattern.length();
		if (n == 0) return (true);
		
		if (anyString == null) anyString = _defaultAnyString;
		if (anyCharacter == null) anyCharacter = _defaultAnyCharacter;

		int nAnyString = anyString.length();
		int nAnyCharacter = anyCharacter.length();

		if ((nAnyString > 0) && (nAnyCharacter > 0))
		{
			char wcString = anyString.charAt (0);
			char wcCharacter = anyCharacter.charAt (0);

			for (int i = 0; i < n; i++)
			{
				char pc = pattern.charAt (i);
				if ((pc == wcString) || (pc == wcCharacter)) ;
				else return (false);
			}
		}
		else if (nAnyString > 0)
		{
			char wcString = anyString.charAt (0);

			for (int i = 0; i < n; i++)
			{
				if (pattern.charAt (i) != wcString) return (false);
			}
		}
		else if (nAnyCharacter > 0)
		{
			char wcCharacter = anyCharacter.charAt (0);

			for (int i = 0; i < n; i++)
			{
				if (pattern.charAt (i) != wcCharacter) return (false);
			}
		}
		else return (false);

		return (true);
	}

/**
 * Set the wild cards. If a given string is null, it is not changed.
 * 
 * @param anyString the string wild card to use.
 * @param anyCharacter the character wild card to use.
 */

	public static void setWildCard (String anyString, String anyCharacter)
	{
		// These static defaults are shared by all later instances that do not pass their own
		// wildcards, and by the static helpers. Existing instances keep the wildcards they were
		// built with.
		if (anyString != null) _defaultAnyString = anyString;
		if (anyCharacter != null) _defaultAnyCharacter = anyCharacter;
	}

/**
 * Method to replace a string within a string.
 * @param str String to use
 * @param target Target string to be replaced
 * @param replacement String to be substituted in place of target string
 */

	public static String replace(String str, String target, String replacement) {

		String result = null;
		// Only the first occurrence is replaced. An empty target matches at index 0, so the
		// replacement is prepended.
		int index = str.indexOf(target);
		int targetLength = target.length();
		int strLength = str.length();

		if (index > -1) {
			if (index == 0) {
				result = replacement + str.substring(targetLength);
			} else {
				result = str.substring(0,index) + replacement +
					str.substring(index + targetLength,strLength);
			}
		} else {
			result = str;
		}
		return result;
	} // END - replace

/**
 * Method to find and return a portion of the first string passed that is also
 * contained by the second string passed. This method is used to identify a
 * string that can be used as a suffix for selecting CAD graphics files.
 * @param cadName Name of a CAD file that ends with the suffix that is to be identified by
 *			a wild card pattern string.
 * @param pattern Wild card pattern string representing a file name suffix.
 * @return result String containing the portion of cadName that is selected by the pattern string.
 */

	public static String findCadSuffixMatch(String cadName, String pattern) {

		String result = "";										// Answer to return
		if(hasWildCard(pattern)) {

			String suffix = pattern;
			// Eliminate adjacent asterisks and question marks.			
			while(suffix.indexOf("?*") > -1 ||
				suffix.indexOf("*?") > -1 ||
				suffix.indexOf("**") > -1) {
					suffix = replace(suffix,"?*",_defaultAnyString);
					suffix = replace(suffix,"*?",_defaultAnyString);
					suffix = replace(suffix,"**",_defaultAnyString);
			} // End while loop
			
			int suffixLength = suffix.length();				// Get length of suffix pattern
			int count = 0;										// Count of wild card characters
			int index = 0;										// Temp number for index
			int i = 0;											// Index into suffix pattern
			int beginIndex = -1;								// Index of first matching character
			int endIndex = 0;									// Ending index
													
			String str = null;								// Temp substring
			String strg = null;								// Temp substring
			String matchStr = null;							// String returned from matching
			String cname = cadName;							// Create a copy of CAD file name
			Map charIndexMap = new HashMap();			// Map containing char index values

			char wcAnyStr = _defaultAnyString.charAt(0);		// Wild card string character
			char wcAnyChar = _defaultAnyCharacter.charAt(0);// Wild card character

			boolean matchFound = false;

			// Check if suffix starts with "*" character.
			if(suffix.startsWith(_defaultAnyString)) {
				beginIndex = 0;
			// See if suffix starts with "?" or optional character sequence.
			} else if(suffix.startsWith(_defaultAnyCharacter)) {
				// Count leading question marks
				for(i = 0; i < suffixLength; i++) {
					if(suffix.charAt(i) == wcAnyChar) {
						count++;
					} else break;
				}
					
				// This looks for the first non-'?' character, assuming at least count characters
				// come before it. cname is shortened when that character appears too early.
				while(!matchFound && i < suffixLength && cname.length() > 1) {
					index = cname.indexOf(suffix.charAt(i));
					if(index - count > -1) {							// Check adjust index
						beginIndex = index - count;				// Adjust index for question marks
						matchFound = true;						// Match was found
					} else if(index < 0 || count - index > cname.length()) {
						break;										// No match possible
					} else {														// No need to check count characters
						cname = cname.substring(count-index);	// before next occurrence of suffix char
					}
				} // End while loop

			} else {
				// Get string up to first wild card character.
				// Note, the suffix string is guaranteed not to start with a wild card character.
				strg = suffix.substring(0,1);						// Get first character of suffix

				for(i=1; i<suffixLength; i++) {
					char ch = suffix.charAt(i);
					if(ch == wcAnyStr || ch == wcAnyChar) {
						break;
					} else {
						strg = suffix.substring(0,(i+1));
					}
				} // END - for loop

				// Only the literal prefix before the first wildcard is used to find the start of
				// the candidate suffix.
				beginIndex = cname.indexOf(strg);
			}
		
			if(beginIndex < 0) return result;							// No match found

			// Get substring starting with possible match
			str = cname.substring(beginIndex);						// Get portion of file name

			// Check that this substring contains all the characters in the suffix in the correct
			// order.

			matchFound = false;										// Flag indicating if match found
			index = 0;													// Index returned from indexOf
			String idxStr = null;									// String version of index
			for(i=0; i<suffixLength; i++) {						// Check each character in suffix
				// Check this character of suffix.
				char ch = suffix.charAt(i);
				if(ch == wcAnyStr || ch == wcAnyChar) {		// Reached a wild card character?
															
					continue;															// Go on to check next character of suffix.
				}
				// The map key is the suffix character at position i.
				// Later searches for a repeated key start one past its last found index.
				strg = suffix.substring(i,i+1);
																	
				// Get index of where we last found the previous character of the suffix.
				if(charIndexMap.containsKey(strg)) {
					idxStr = (String)charIndexMap.get(strg);
					index = Integer.parseInt(idxStr);	// Convert String to int
					index++;												// Start search 1 after previous index
				}

				index = str.indexOf(suffix.charAt(i),index);
				if(index > -1) {										// Match was found
					matchFound = true;								// Set flag
					idxStr = Integer.toString(index);
					charIndexMap.put(strg,idxStr);				// Put char and index into map
				} else {													// No match was found.
					matchFound = false;								// Set flag
					break;											// Exit loop
				}
			} // END - for loop through suffix characters

			// Check if a match was found for all non wild card suffix characters.
			// If so, continue matching.
			if(matchFound) {										// All non wild card characters match
				if(suffix.endsWith(_defaultAnyString)) {
																	// Everything through end matches
					matchStr = str;
				} else if(suffix.endsWith(_defaultAnyCharacter)) {		// End of the line
					count = 0;													// Count consecutive trailing "?" characters	
					for(i=suffixLength-1; i>=0; i--) {	// Process from end of suffix string
						if(suffix.charAt(i) == wcAnyChar) {
							count++;
						} else break;
					}
					// The match ends count characters after the last literal found, plus one for
					// that literal itself.
					endIndex = index+count+1;				// Match only thru count questions
					if(endIndex >= str.length()) {
						matchStr = str;					// Through end
					} else if(endIndex > 0) {
						matchStr = str.substring(0,endIndex);
					}
				} else {					// Match only through index
					endIndex = index + 1;
					matchStr = str.substring(0,endIndex);
				}

			} // END - if all non wild card characters match
			
			matchFound = false;
			index = 0;
			if(matchStr != null) {
				// If the whole pattern check fails, the candidate is cut at the next occurrence of
				// its first character and retried. The suffix is shortened when it is longer than
				// the candidate.
				String check = matchStr.substring(0,1);
																	// Check substring for match
				while(!matchFound && matchStr.length() > 0) {
					if(suffixLength > matchStr.length()) {
						suffix = suffix.substring(0,matchStr.length());
					}
					StringMatch suffixMatch = new StringMatch(suffix,false);
	
					if(suffixMatch.match(matchStr)) {
						result = matchStr;					// We have a match, return this value
						matchFound = true;
					} else {										// No match, find next occurrence of check
						index = matchStr.indexOf(check,1);
						if(index < 0) break;
						matchStr = matchStr.substring(index);
					}
				} // END - while !matchFound
			} // END - if matchStr != null
		} else {
			// A pattern without wildcards is returned only as a literal suffix of cadName.
			if(cadName.endsWith(pattern)) {
				result = pattern;
			}
		} // END - if hasWildCard

		return result;

	} // END - findCadSuffixMatch

/**
 * Parse the passed pattern.
 * 
 * @param pattern the pattern to parse
 */

	protected void parse (String pattern)
	{
		/*
		* If either wildcard is more than one character, throw an
		* exception
		*/

		if ((_anyString.length() > 1) || (_anyCharacter.length() > 1)) throw new ProgrammerException ("Wildcards \"" + _anyString + "\" and \"" + _anyCharacter + "\" must be single characters");

		/*
		* If the pattern is "null" (includes zero length strings) or
		* just the any-string wild card, then simply create an array
		* that has zero elements.
		*/

		if (pattern == null) pattern = "";
		// A pattern equal to the any-string wildcard gives zero elements. match() then returns
		// true for every non-null target, including the empty string.
		if (pattern.equals (_anyString) || (pattern.length() == 0))
		{
			_elements = new PatternElement [0];
		}

		/*
		* Otherwise, we have:
		* 1) a just string.
		* 2) a simple 'any' wildcard
		* 3) a single pattern element
		* 4) a series of multiple pattern elements.
		*
		* If the pattern does not have any wildcards, then we set
		* up a single StringElement and be done with it.
		*/

		else if (!hasWildCard (pattern, _anyString, _anyCharacter))
		{
			// A pattern without wildcards needs a whole-string equality check. StringElement
			// ignores start, and the returned length is only used as the end of the match.
			_elements = new PatternElement [] { new StringElement (pattern) };
		}

		else
		{
			/*
			* Otherwise, we have at least one wild character. We use a
			* tokenizer and a worker method to build up the array of
			* pattern elements.
			*/

			StringTokenizer st = new StringTokenizer (pattern, _anyString + _anyCharacter, !false);
			// Passing true here means the outer list needs an EndElement unless a '*' clears the
			// flag. The tokenizer returns delimiters as tokens, so each wildcard becomes its own
			// single-character token.
			_elements = parseWorker (st, true);
		}
	}

/**
 * This worker method takes a tokenizer and constructs a list of 
 * pattern elements.
 * 
 * @return a list of pattern elements.
 */

	protected PatternElement[] parseWorker (StringTokenizer st, boolean endRequired)
	{
		ArrayList elements = new ArrayList ();

		while (st.hasMoreTokens())
		{
			String t = st.nextToken();

			/*
			* If the token is the anyString character, then we have
			* to assume it matches the rest of the tokens, so
			* we turn off the flag that says we have to have an end
			* and create a recursive 'any' pattern element.
			*/

			if (t.equals (_anyString))
			{
				// Everything after '*' is parsed into this AnyStringElement's own list.
				// endRequired is passed as false here, but any later literal or '?' token in that
				// list sets it back to true. So the nested list gets its own EndElement unless the
				// pattern ends in '*'.
				elements.add (new AnyStringElement (st, !true));
				// Clearing the flag means this outer list gets no EndElement. Its AnyStringElement
				// is always the last element, because it consumes all remaining tokens.
				endRequired = !true;
			}

			/*
			* If the token is the anyCharacter, we know we have at least
			* one more character to the end of the string. Since we
			* are doing a match up to the end, we have to turn on the
			* end-required flag.
			*/

			else if (t.equals (_anyCharacter))
			{
				elements.add (new AnyCharElement ());
				endRequired = true;
			}

			/*
			* But, if we have any other string, then we also have
			* to be sure we match through the end.
			*/

			else
			{
				elements.add (new StartsWithElement (t));
				endRequired = true;
			}
		}

		/*
		* If we are required to match through the end, then
		* add an end element.
		*/

		if (endRequired) elements.add (new EndElement ());

		/*
		* Convert the list to an array
		*/

		int n = elements.size();
		PatternElement[ ] array = (PatternElement[ ]) elements.toArray (new PatternElement [n]);
		return (array);
	}

//------------------------------------------------------------------------
// INNER CLASSES
//------------------------------------------------------------------------

/**
 * The pattern element interface is implemented by specific pattern
 * elements and supported by a set of inner elements for general
 * patterns.
 */

	protected static interface PatternElement
	{
		/**
		 * Does the element support this pattern?
		 *
		 * @param start the starting position in the target
		 * @param target the target to match
		 * @return -1 if no match, otherwise, return the next starting point.
		 */

		public abstract int match (int start, String target);
	}

/**
 * Element that handles an equals match.
 */

	protected class StringElement implements PatternElement
	{
		private final String _pattern;
		private final int _length;

		protected StringElement (String pattern)
		{
			_pattern = pattern;
			_length = pattern.length();
		}

		public int match (int start, String target)
		{
			if (_ignoreCase)
			{
				// This compares the entire target, not a region, so it is correct only as the sole
				// element of the list.
				return (target.equalsIgnoreCase (_pattern) ? _length : -1);
			}
			else
			{
				return (target.equals (_pattern) ? _length : -1);
			}
		}
	}

/**
 * Element that handles a starts-with match.
 */

	protected class StartsWithElement implements PatternElement
	{
		private final String _pattern;
		private final int _length;

		protected StartsWithElement (String pattern)
		{
			_pattern = pattern;
			_length = pattern.length();
		}

		public int match (int start, String target)
		{
			// regionMatches returns false when start + length runs past the target. A short target
			// therefore yields -1 rather than an exception.
			if (target.regionMatches (_ignoreCase, start, _pattern, 0, _length))
				return (start + _length);
			else return (-1);
		}
	}

/**
 * This is the 'any string' pattern element. Once we match
 * any 'any string' (which may be as simple as the position
 * passed to us), then there can be any number of other
 * pattern elements. Therefore, we use the pattern element
 * list to indicate the potential set of more elements.
 * This an iterative method that tries all possible combinations.
 */

	protected class AnyStringElement implements PatternElement
	{
		private final PatternElement[ ] _elements;

		protected AnyStringElement (StringTokenizer st, boolean endRequired)
		{
			_elements = parseWorker (st, endRequired);
		}

		public int match (int start, String target)
		{
			int n = _elements.length;
			int targetLength = target.length();

			/*
			* Try each possible sub-element set. Each iteration
			* restarts at the beginning, but leaves the 'next'
			* pointer one character past where it was before. The
			* search gives up when the start reaches the end of the target.
			*/

			while (true)
			{
				/*
				* Go through each element until we find
				* a match or don't match.
				*/

				int next = start;
				for (int i = 0; i < n; i++)
				{
					next = _elements[i].match (next, target);
					if (next == -1) break;
				}

				/*
				* Return a match if we did.
				*/

				if (next != -1) return (next);

				/*
				* Don't match. Try one unit past. If we
				* are at the end of the string, give up too.
				*/

				start++;
				// The retry loop stops once start reaches the target length, so a tail that could
				// only match at the very end is tried at that position only if start began there.
				// For example, "a*" parses to StartsWith("a") then AnyString with no sub-elements;
				// that sub-list matches at once at any start, so the end position is never
				// retried.
				if (start >= targetLength) return (-1);
			}
		}
	}

/**
 * Element that matches any single character.
 */

	protected class AnyCharElement implements PatternElement
	{
		public int match (int start, String target)
		{
			// This consumes exactly one character. If start is already at the end of the target,
			// it fails.
			return (start < target.length() ? start + 1 : -1);
		}
	}

/**
 * Element that matches the end; needed when we have an
 * extremely acquisitive sub-element such as 'AnyStringElement'.
 */

	protected class EndElement implements PatternElement
	{
		public int match (int start, String target)
		{
			return (start == target.length() ? start : -1);
		}
	}


}
