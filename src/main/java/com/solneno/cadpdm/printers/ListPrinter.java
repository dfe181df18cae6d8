/*
 * Prints a titled, sorted collection, either as plain lines on a print stream or as rows of a
 * single detail table. The heading key is looked up in the application's resource bundle, falling
 * back to the key itself, and is printed with a blank line after it when non-empty. Each method
 * sorts a fresh ArrayList copy of the collection, so the caller's collection keeps its order and
 * the same instance can be printed repeatedly. Elements are neither filtered nor formatted: each
 * is printed through its string form or placed as it is in a row.
 */
package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

public class ListPrinter implements MessagePrinter
{
	/**
	 * Resource key for the heading. It is null when the constructor got an empty key, which
	 * suppresses the heading.
	 */
	private String     _key         = null;
	private Collection _objects     = null;
	private Comparator _comparator   = null;
	/**
	 * Stays an empty array unless a constructor taking header names is used.
	 */
	private String[] _columnHeadersName = StringUtil.EMPTY_STRING_ARRAY;
	
	//Translatable Labels
	private static final String LBL_COLUMN_MODEL     =         "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"; 
	
	/// CONSTRUCTORS
	public ListPrinter(final String key, final Collection objects)
	{
		// Delegates with no comparator, so elements are sorted by their natural order.
		this(key, objects, (Comparator)null);
	}

	public ListPrinter(final String key, final Collection objects, Comparator cmp)
	{
		if(!ObjectUtil.isEmpty(key)) _key   = key;
		_objects = objects;
		_comparator = cmp;
	}

	public ListPrinter(final String key, final Collection objects, final String[] columnHeadersName)
	{
		// The comparator is null here, so the copy is sorted by the elements' natural order.
		this(key, objects, null, columnHeadersName);
	}

	public ListPrinter(final String key, final Collection objects, Comparator cmp, final String[] columnHeadersName)
	{
		if(!ObjectUtil.isEmpty(key)) _key   = key;
		_objects     = objects;
		_comparator = cmp;
		_columnHeadersName = columnHeadersName;
	}

	public void printMessage(final PrintStream ps)
	{
		String msg = _key;
		if (!ObjectUtil.isEmpty(msg))
		{
			try { msg = ServiceManagerHolder.get().getResourceBundle().getString(msg); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg))
		{
			ps.println(msg);
			ps.println();
		}
		if (_objects != null)
		{
			// sort the list for this object type
			List sortedObjects = new ArrayList(_objects);
	        // Sorting failures, such as elements that cannot be compared with each other under
	        // natural order, are ignored silently. The copy is then printed in whatever order it
	        // was left.
	        try
	        {
	            if (_comparator != null) Collections.sort(sortedObjects, _comparator);
	            else                     Collections.sort(sortedObjects);
	        }
	        catch (Exception e) { /* cannot sort list */ }
	
	        // print all the objects
	        Iterator iter = sortedObjects.iterator();
	        while (iter.hasNext()) ps.println(iter.next());
 		}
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
			// Only the heading is wrapped to the given pixel width using the font metrics; list
			// lines are printed unwrapped.
			ps.println(StringUtil.wordWrap(msg, width, fm));
			ps.println();
		}
		if (_objects != null)
		{
			// sort the list for this object type
			List sortedObjects = new ArrayList(_objects);
	        try
	        {
	            if (_comparator != null) Collections.sort(sortedObjects, _comparator);
	            else                     Collections.sort(sortedObjects);
	        }
	        catch (Exception e) { /* cannot sort list */ }
	
	        // print all the objects
	        Iterator iter = sortedObjects.iterator();
	        while (iter.hasNext()) ps.println(iter.next());
 		}
	}


	public ArrayList<DetailMessageData> getDetailMessages() 
	{
		ArrayList<DetailMessageData> result =new ArrayList();
		
		// The table title is the raw key, not the resolved bundle text.
		DetailMessageData detailMessageData = new DetailMessageData(_key, _columnHeadersName);
		if (_objects != null)
		{
			// sort the list for this object type
			List sortedObjects = new ArrayList(_objects);
	        try
	        {
	            if (_comparator != null) Collections.sort(sortedObjects, _comparator);
	            else                     Collections.sort(sortedObjects);
	        }
	        catch (Exception e) { /* cannot sort list */ }
	
	        // add a table row for each object
	        Iterator iter = sortedObjects.iterator();
	        while (iter.hasNext()) {
	        	Object value = iter.next();
	        	// Adds one single-column row per element, with nothing filtered out, null elements
	        	// included.
	        	detailMessageData.addRowDataInDetailTable(new Object[]{value});
	        }
 		}
		
		// Always exactly one table, with no rows when the collection is null.
		result.add(detailMessageData);
		return result;
	}
}
