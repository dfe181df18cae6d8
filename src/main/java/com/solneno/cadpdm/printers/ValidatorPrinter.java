package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.Validator;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Prints a validator's errors, then its warnings, each group under its own title. The titles are
 * left out when the validator suppresses the general message, because its entries then carry
 * their own.
 */
public class ValidatorPrinter implements MessagePrinter
{
	private String _errorKey = null;
	private String _warningKey = null;
	private Validator _validator = null;

	/**
	 * @param errorKey title (key or text) above the errors, may be null
	 * @param warningKey title (key or text) above the warnings, may be null
	 */
	public ValidatorPrinter(String errorKey, String warningKey, Validator v)
	{
		_errorKey = errorKey;
		_warningKey = warningKey;
		_validator = v;
	}

	public ArrayList<DetailMessageData> getDetailMessages()
	{
		ArrayList<DetailMessageData> result = new ArrayList<DetailMessageData>();
		addGroup(result, _validator.getErrorCount(), _errorKey, _validator.getErrorIterator());
		addGroup(result, _validator.getWarningCount(), _warningKey, _validator.getWarningIterator());
		return result;
	}

	/**
	 * A group is added only when its count is above zero, so entries left in an iterator whose
	 * count is zero are never printed. The title goes first, and only when the key is non-empty
	 * and the validator does not suppress the general message.
	 */
	private void addGroup(ArrayList<DetailMessageData> result, int count, String key, Iterator entries)
	{
		if (count > 0)
		{
			if (!ObjectUtil.isEmpty(key) && !_validator.suppressGeneralMessage())
			{
				result.add(new DetailMessageData(key, null));
			}
			while (entries.hasNext())
			{
				// Every entry must be a DetailMessageData; any other object ends the call with a
				// ClassCastException.
				result.add((DetailMessageData) entries.next());
			}
		}
	}

	public void printMessage(PrintStream ps)
	{
		Iterator iter = getDetailMessages().iterator();
		while (iter.hasNext())
		{
			ps.println(iter.next());
		}
	}

	public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm)
	{
		Iterator iter = getDetailMessages().iterator();
		while (iter.hasNext())
		{
			// Each message is wrapped on its own, so a wrapped title never runs into the entries
			// below it.
			ps.println(StringUtil.wordWrap(iter.next().toString(), width, fm));
		}
	}
}
