/*
 * Renders a titled list drawn from an iterator, either to a print stream or as one detail table
 * with a row per entry. Each output path first looks the key up in the application's resource
 * bundle, falls back to the key itself, and prints it with a blank line after it. For wrapped
 * output and tables, the sorter turns each element into a sort key, and an element whose key is
 * null is dropped. The rest are sorted, then passed through the formatter, and any null formatted
 * value is skipped. printMessageWordWrap and getDetailMessages read the stored iterator to its
 * end, so a later call on the same instance finds it exhausted.
 */
package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.ComparableHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

public class IteratorPrinter implements MessagePrinter
{
	/**
	 * Resource key for the heading. An empty key passed to a constructor leaves it null, so no
	 * heading is printed.
	 */
	private String   _key         = null;
	private Iterator _iter        = null;
	private ObjectFilter _sorter    = null;
	private ObjectFilter _formatter = null;
	private Comparator   _comparator   = null;
	/**
	 * Column header names for the detail table. This stays an empty array when the five-argument
	 * constructor is used.
	 */
	private String[] _columnHeadersName = StringUtil.EMPTY_STRING_ARRAY;

	/// CONSTRUCTORS
	public IteratorPrinter(final String key, Iterator iter, ObjectFilter sorter, ObjectFilter formatter, Comparator cmp)
	{
		if(!ObjectUtil.isEmpty(key)) _key   = key;
		_iter      = iter;
		_sorter    = sorter;
		_formatter = formatter;
		_comparator = cmp;
	}
	
	public IteratorPrinter(final String key, Iterator iter, ObjectFilter sorter, ObjectFilter formatter, Comparator cmp, String[] columnHeadersName)
	{
		if(!ObjectUtil.isEmpty(key)) _key   = key;
		_iter      = iter;
		_sorter    = sorter;
		_formatter = formatter;
		_comparator = cmp;
		_columnHeadersName = columnHeadersName;
	}

	public void printMessage(final PrintStream ps)
	{
		String msg = _key;
		if (!ObjectUtil.isEmpty(msg))
		{
			// A key with no bundle entry is printed as it is instead of failing the whole message.
			try { msg = ServiceManagerHolder.get().getResourceBundle().getString(msg); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg))
		{
			ps.println(msg);
			ps.println();
		}
		List sortedFormatedList = ObjectUtil.sortAndFormatEntries(_iter, _sorter, _formatter, _comparator);
		for (Iterator iter = sortedFormatedList.iterator(); iter.hasNext();) ps.println(iter.next());
	}

	public void printMessageWordWrap(final PrintStream ps, int width, FontMetrics fm)
	{
		String msg = _key;
		if (!ObjectUtil.isEmpty(msg))
		{
			try { msg = ServiceManagerHolder.get().getResourceBundle().getString(msg); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg))
		{
			ps.println(StringUtil.wordWrap(msg, width, fm));
			ps.println();
		}
		if (_iter != null)
		{
	        // Holds ComparableHolder pairs of sort key and original element, so the sort uses the
	        // key while the original element is what gets formatted.
	        List sortedObjects = new ArrayList();
	        try
	        {
	            while (_iter.hasNext())
	            {
	                Object obj = _iter.next();
	                Object objSort = obj;
	                // Without a sorter, each element is its own sort key. A sorter that returns
	                // null leaves the element out, so five elements of which two map to null print
	                // three lines.
	                if (_sorter != null) objSort = _sorter.filter(obj);
	                if (objSort != null)
	                {
	                	sortedObjects.add(new ComparableHolder(objSort, obj));
	                }
	            }
	            // The comparator receives the ComparableHolder instances, not the raw elements, so
	            // it must compare those. With no comparator, the holders' natural order decides.
	            if (_comparator != null) Collections.sort(sortedObjects, _comparator);
	            else                     Collections.sort(sortedObjects);
	        }
	        catch (Exception e) { LogHolder.log(e); }

	        // Any exception while reading or sorting is logged. The holders collected so far are
	        // still printed, in whatever order the list was left.
	        for (Iterator sortedIter = sortedObjects.iterator(); sortedIter.hasNext();)
	        {
	            Object obj = ((ComparableHolder) sortedIter.next()).obj2;
	            Object objFmt = obj;
	            // The formatter sees the original element, not its sort key, and a null result
	            // omits that line.
	            if (_formatter != null) objFmt = _formatter.filter(obj);
	            if (objFmt != null) ps.println(objFmt);
	        }
 		}
	}

	public ArrayList<DetailMessageData> getDetailMessages() 
	{
		ArrayList<DetailMessageData> result =new ArrayList();
		// The table title is the raw key, not the bundle text that the stream methods print.
		DetailMessageData detailMessageData = new DetailMessageData(_key, _columnHeadersName);
		
		if (_iter != null)
		{
	        List sortedObjects = new ArrayList();
	        try
	        {
	            while (_iter.hasNext())
	            {
	                Object obj = _iter.next();
	                Object objSort = obj;
	                if (_sorter != null) objSort = _sorter.filter(obj);
	                if (objSort != null)
	                {
	                	sortedObjects.add(new ComparableHolder(objSort, obj));
	                }
	            }
	            if (_comparator != null) Collections.sort(sortedObjects, _comparator);
	            else                     Collections.sort(sortedObjects);
	        }
	        catch (Exception e) { LogHolder.log(e); }

	        for (Iterator sortedIter = sortedObjects.iterator(); sortedIter.hasNext();)
	        {
	            Object obj = ((ComparableHolder) sortedIter.next()).obj2;
	            Object objFmt = obj;
	            if (_formatter != null) objFmt = _formatter.filter(obj);
	            // Each formatted entry becomes a one-column row.
	            if (objFmt != null) detailMessageData.addRowDataInDetailTable(new Object[]{objFmt});
	        }
 		}
		
		// Exactly one table is returned, and it has no rows when the iterator is null.
		result.add(detailMessageData);
		return result;
	}
}
