package com.solneno.util.stredit.gnu;

import com.solneno.util.stredit.StrEdit;
import com.solneno.util.stredit.StrEditException;
import com.solneno.util.stredit.StrEditGenerator;
import com.solneno.util.stredit.StrEditPatternComponent;
import com.solneno.util.stredit.StrEditReplacementComponent;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.util.Iterator;
import java.util.List;

/**<p>
 * <b>Title:</b>&nbsp;GNUStrEdit
 *
 * Implements StrEdit.
 */

public class GNUStrEdit implements StrEdit
{
	/**
	 * Pattern components are concatenated in list order to form one regular expression; the list
	 * holds StrEditPatternComponent objects.
	 */
	private List _patternList = null;
	private List _replacementList = null;
	private StrEditGenerator _generator = null;
	private boolean _ignoreCase = false;

	/**
	 * Compiled lazily on first edit and reused; the setters clear it so the next edit recompiles.
	 */
	private RE _regexp = null;
	/**
	 * Only non-null while replacement components run, so appendGroup and getGroup see the current
	 * match only during an edit.
	 */
	private REMatch _match = null;

	public GNUStrEdit()
	{
	}

	public GNUStrEdit(boolean nocase)
	{
		_ignoreCase = nocase;
	}

	public GNUStrEdit(List pattern, List replacement, boolean nocase)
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
		// Drop the compiled expression so the new pattern list takes effect on the next edit.
		_regexp = null;
	}

	public List getReplacementList()
	{
		return _replacementList;
	}

	public void setReplacementList(List replacement)
	{
		_replacementList = replacement;
		// Also clears the compiled expression, though the expression depends only on the pattern
		// list.
		_regexp = null;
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
		// Outside an edit the match is null and nothing is appended.
		if(_match != null)
		{
			String str = _match.toString(group);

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

		if(_match != null)
		{
			result = _match.toString(group);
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
			// _ignoreCase is read only when compiling, so it applies to the cached expression
			// until a setter clears it.
			if(_regexp == null)
			{
				if(_ignoreCase)
				{
					_regexp = new RE(getExpression(), RE.REG_ICASE);
				}
				else
				{
					_regexp = new RE(getExpression());
				}
			}

			_match = _regexp.getMatch(str);

			// getMatch may find a match anywhere, so require it to span the whole input; a partial
			// match yields null, just as no match does.
			if((_match != null) &&
			   (_match.getStartIndex() == 0) &&
			   (_match.getEndIndex() == str.length()))
			{
				StringBuffer buf = new StringBuffer();

				if(_replacementList != null)
				{
					Iterator iter = _replacementList.iterator();

					while(iter.hasNext())
					{
						StrEditReplacementComponent rc =
							(StrEditReplacementComponent)iter.next();

						// Components call back into appendGroup/getGroup on this instance, so
						// _match must be set before this loop.
						rc.appendReplacement(buf, this, preview);
					}
				}

				result = buf.toString();
			}
		}
		catch(REException e)
		{
			throw new StrEditException(e.getMessage(), e);
		}
		finally
		{
			// Cleared even on exception so group lookups never see a stale match.
			_match = null;
		}

		return result;
	}
}
