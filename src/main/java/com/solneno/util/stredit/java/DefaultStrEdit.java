package com.solneno.util.stredit.java;

import com.solneno.util.stredit.StrEdit;
import com.solneno.util.stredit.StrEditException;
import com.solneno.util.stredit.StrEditGenerator;
import com.solneno.util.stredit.StrEditPatternComponent;
import com.solneno.util.stredit.StrEditReplacementComponent;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**<p>
 * <b>Title:</b>&nbsp;DefaultStrEdit
 *
 * Implements StrEdit.
 */

public class DefaultStrEdit implements StrEdit
{
	private List _patternList = null;
	private List _replacementList = null;
	private StrEditGenerator _generator = null;
	private boolean _ignoreCase = false;

	/**
	 * Compiled once and reused until setPatternList or setReplacementList clears it.
	 */
	private Pattern _pattern = null;
	/**
	 * Set only during getReplacement; components read groups through it while appending.
	 */
	private Matcher _matcher = null;

	public DefaultStrEdit()
	{
	}

	public DefaultStrEdit(boolean nocase)
	{
		_ignoreCase = nocase;
	}

	public DefaultStrEdit(List pattern, List replacement, boolean nocase)
	{
		_patternList = pattern;
		_replacementList = replacement;
		_ignoreCase = nocase;
	}

	public List getPatternList()
	{
		return _patternList;
	}

	public void setPatternList(List pattern)
	{
		_patternList = pattern;
		// Forces recompilation from the new pattern list on the next edit.
		_pattern = null;
	}

	public List getReplacementList()
	{
		return _replacementList;
	}

	public void setReplacementList(List replacement)
	{
		_replacementList = replacement;
		_pattern = null;
	}

	public StrEditGenerator getGenerator()
	{
		return _generator;
	}

	public void setGenerator(StrEditGenerator gen)
	{
		_generator = gen;
	}

	/**
	 * Given an input string, convert it to the output string.
	 */
	public String edit(String str)
		throws StrEditException
	{
		return getReplacement(str, false);
	}

	/**
	 * Given an input string, convert it to the output string,
	 * with the replacement components run in preview mode.
	 */
	public String preview(String str)
		throws StrEditException
	{
		return getReplacement(str, true);
	}


	/**
	 * Appends the specified group to the given StringBuffer.
	 * <b>NOTE:</b> Group zero usually refers to the entire string.
	 *
	 * @param	sb		The StringBuffer to append to.
	 * @param	group	Group number to append.
	 * @return	The StringBuffer with substring from the matcher appended.
	 */
	public StringBuffer appendGroup(StringBuffer sb, int group)
	{
		if(_matcher != null)
		{
			// group returns null for a group that did not take part in the match; such groups add
			// nothing.
			String str = _matcher.group(group);

			if(str != null)
			{
				sb.append(str);
			}
		}

		return sb;
	}

	/**
	 * Gets the specified group as a String.
	 * <b>NOTE:</b> Group zero usually refers to the entire string.
	 *
	 * @param	group	Group number to get.
	 * @return	The substring matched for specified group.
	 */
	public String getGroup(int group)
	{
		String result = null;

		if(_matcher != null)
		{
			// Returns null when called outside an edit or when the group did not participate.
			result = _matcher.group(group);
		}

		return result;
	}


	/**
	 * Returns a string containing a regular expression formed by
	 * concatenating all pattern matching components of this instance.
	 *
	 * @return	A string containing the regular expression.
	 */
	protected String getExpression()
	{
		StringBuffer buf = new StringBuffer();
		List pattern = getPatternList();

		if(pattern != null)
		{
			Iterator iter = pattern.iterator();

			while(iter.hasNext())
			{
				StrEditPatternComponent pc =
					(StrEditPatternComponent)iter.next();

				pc.appendExpression(buf);
			}
		}

		return buf.toString();
	}

	/**
	 * Returns a string containing the result of the replacement operation.
	 *
	 * @return	A string containing the result of the replacement operation.
	 */
	protected String getReplacement(String str, boolean preview)
		throws StrEditException
	{
		String result = null;

		try
		{
			if(_pattern == null)
			{
				String exp = getExpression();

				if(_ignoreCase)
				{
					// UNICODE_CASE extends case folding beyond US-ASCII; without it only ASCII
					// letters ignore case.
					int mask = Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE;

					_pattern = Pattern.compile(exp, mask);
				}
				else
				{
					_pattern = Pattern.compile(exp);
				}
			}

			_matcher = _pattern.matcher(str);

			// matches() requires the whole input to match, so a partial match returns null rather
			// than an edited string.
			if((_matcher != null) && _matcher.matches())
			{
				StringBuffer buf = new StringBuffer();

				if(_replacementList != null)
				{
					Iterator iter = _replacementList.iterator();

					while(iter.hasNext())
					{
						StrEditReplacementComponent rc =
							(StrEditReplacementComponent)iter.next();

						// Each component may call getGroup or appendGroup on this instance, which
						// relies on _matcher being set.
						rc.appendReplacement(buf, this, preview);
					}
				}

				result = buf.toString();
			}
		}
		catch(PatternSyntaxException e)
		{
			throw new StrEditException(e.getMessage(), e);
		}
		finally
		{
			// Always reset so a later getGroup call outside an edit returns null.
			_matcher = null;
		}

		return result;
	}
}
