/*
 * Prints a titled, sorted list of the CAD identifiers of OperationElement objects, either to a
 * print stream or into one detail table. The public methods pass the stored iterator to protected
 * overloads that accept any iterator, so the same heading can be paired with other elements. Each
 * element is cast to OperationElement, its getCADIdentifier result is collected, and the results
 * are sorted by natural order. Nothing catches a wrong element type or identifiers that cannot be
 * compared, so either ends the call with an exception. Reading the stored iterator consumes it, so
 * a second call on the same instance finds no elements.
 */
package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

public class OperationElementPrinter implements MessagePrinter
{
	/**
	 * Null when the constructor got an empty key, which suppresses the heading.
	 */
	private String   _key         = null;
	private Iterator _iter        = null;

	/**
	 * A one-column header that holds a resource key string, not translated text.
	 */
	private String[] _columnHeadersName = new String[] { LBL_COLUMN_MODEL };
	
	//Translatable Labels
	private static final String	LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	
	/// CONSTRUCTORS
	public OperationElementPrinter(final String key)
	{
		// With no iterator, only the heading is printed and the table gets no rows.
		this(key, (Iterator)null);
	}

	public OperationElementPrinter(final String key, Iterator iter)
	{
		if(!ObjectUtil.isEmpty(key)) _key   = key;
		_iter      = iter;
	}

	public void printMessage(final PrintStream ps)
	{
		printMessage(ps, _iter);
	}

	protected void printMessage(final PrintStream ps, Iterator iter)
	{
		String msg = _key;
		if (!ObjectUtil.isEmpty(msg))
		{
			// A missing bundle entry leaves the raw key as the heading.
			try { msg = ServiceManagerHolder.get().getResourceBundle().getString(msg); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg))
		{
			ps.println(msg);
			ps.println();
		}
		if (iter != null)
		{
			// sort the list for this object type
			List identifiers = new ArrayList();
			while (iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				identifiers.add(elem.getCADIdentifier());
			}
			// Sorts by the identifiers' natural order. Unlike in ListPrinter, a failure here is
			// not caught.
			Collections.sort(identifiers);
	
	        // print all the identifiers
	        Iterator idIter = identifiers.iterator();
	        while (idIter.hasNext()) ps.println(idIter.next());
		}
	}

	public void printMessageWordWrap(final PrintStream ps, int width, FontMetrics fm)
	{
		printMessageWordWrap(ps, _iter, width, fm);
	}

	protected void printMessageWordWrap(final PrintStream ps, Iterator iter, int width, FontMetrics fm)
	{
		String msg = _key;
		if (!ObjectUtil.isEmpty(msg))
		{
			try { msg = ServiceManagerHolder.get().getResourceBundle().getString(msg); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg))
		{
			// Only the heading is wrapped to the pixel width; identifier lines are printed as they
			// are.
			ps.println(StringUtil.wordWrap(msg, width, fm));
			ps.println();
		}
		if (iter != null)
		{
			// sort the list for this object type
			List identifiers = new ArrayList();
			while (iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				identifiers.add(elem.getCADIdentifier());
			}
			Collections.sort(identifiers);
	
	        // print all the identifiers
	        Iterator idIter = identifiers.iterator();
	        while (idIter.hasNext()) ps.println(idIter.next());
		}
	}

	protected ArrayList<DetailMessageData> getDetailMessages(Iterator iter) 
	{
		ArrayList<DetailMessageData> result =new ArrayList();
		// The table is titled with the raw key, not the resolved text.
		DetailMessageData detailMessageData = new DetailMessageData(_key, _columnHeadersName);
		List sortedObjects = new ArrayList();
		
		if (iter != null)
		{
			// sort the list for this object type
			List identifiers = new ArrayList();
			while (iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				identifiers.add(elem.getCADIdentifier());
			}
			Collections.sort(identifiers);
	
			// add a table row for each identifier
			Iterator idIter = identifiers.iterator();
			while (idIter.hasNext())
	        {
	        	// Rows hold the CADIdentifier objects themselves, not their string form.
	        	CADIdentifier value = (CADIdentifier)idIter.next();
	        	detailMessageData.addRowDataInDetailTable(new Object[]{value});
	        }
		}
		
		// Always exactly one table, with no rows when the iterator is null.
		result.add(detailMessageData);
		return result;		
	}
	
	public ArrayList<DetailMessageData> getDetailMessages() {
		return getDetailMessages(_iter);
	}
}
