/*
 * Prints up to three resolved headings around two sorted identifier lists built from
 * OperationElement objects. The first list holds each element's CAD identifier and the second the
 * PDM identifier reached through getPDMInfo; the third key is a closing line with no list. Each
 * key is looked up in the application's resource bundle on its own, falling back to the key, and a
 * key left null by the constructor drops only its own heading. The public methods hand the stored
 * iterators to overloads that accept any pair, and reading consumes the iterators. The detail form
 * returns the list tables that have content, plus one table without headers for the closing key.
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

public class OperationElementPrinter2 implements MessagePrinter
{
	/**
	 * Heading printed before the CAD identifier list.
	 */
	private String _key1 = null;
	/**
	 * Heading printed before the PDM identifier list.
	 */
	private String _key2 = null;
	/**
	 * Closing text printed after both lists; it has no list of its own.
	 */
	private String _key3 = null;
	private Iterator _iter1 = null;
	private Iterator _iter2 = null;
	/**
	 * One-column header, given as a resource key, used for both identifier tables.
	 */
	private String[] _columnHeadersName = new String[] { LBL_COLUMN_MODEL };
	
	//Translatable Labels
	private static final String	LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	
	/// CONSTRUCTORS
	public OperationElementPrinter2(final String key1, final String key2, final String key3)
	{
		// With no iterators, only the three headings are printed.
		this(key1, key2, key3, (Iterator)null, (Iterator)null);
	}

	public OperationElementPrinter2(final String key1, final String key2, final String key3, Iterator iter1, Iterator iter2)
	{
		if(!ObjectUtil.isEmpty(key1)) _key1 = key1;
		if(!ObjectUtil.isEmpty(key2)) _key2 = key2;
		if(!ObjectUtil.isEmpty(key3)) _key3 = key3;
		_iter1 = iter1;
		_iter2 = iter2;
	}

	public void printMessage(final PrintStream ps)
	{
		printMessage(ps, _iter1, _iter2);
	}

	public void printMessageWordWrap(final PrintStream ps, int width, FontMetrics fm)
	{
		printMessageWordWrap(ps, _iter1, _iter2, width, fm);
	}

	protected void printMessage(final PrintStream ps, Iterator iter1, Iterator iter2)
	{
		String msg1 = _key1;
		String msg2 = _key2;
		String msg3 = _key3;
		if (!ObjectUtil.isEmpty(msg1))
		{
			try { msg1 = ServiceManagerHolder.get().getResourceBundle().getString(msg1); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg1))
		{
			ps.println(msg1);
			ps.println();
		}
		if (iter1 != null)
		{
			// sort the list for this object type
			List identifiers = new ArrayList();
			// Each element must be an OperationElement. Any other type throws a
			// ClassCastException, which is not caught.
			while (iter1.hasNext())
			{
				OperationElement elem = (OperationElement)iter1.next();
				identifiers.add(elem.getCADIdentifier());
			}
			// Sorts by the natural order of the CAD identifiers; a failure propagates to the
			// caller.
			Collections.sort(identifiers);
	
	        // print all the identifiers
	        Iterator idIter = identifiers.iterator();
	        while (idIter.hasNext()) ps.println(idIter.next());
		}
		if (!ObjectUtil.isEmpty(msg2))
		{
			try { msg2 = ServiceManagerHolder.get().getResourceBundle().getString(msg2); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg2))
		{
			// Two blank lines set the second heading apart from the first list. With all keys
			// resolved and one element per iterator, the stream reads: heading one, blank, CAD id,
			// blank, blank, heading two, blank, PDM id, blank, heading three.
			ps.println();
			ps.println();
			ps.println(msg2);
			ps.println();
		}
		if (iter2 != null)
		{
			// sort list.
			List identifiers = new ArrayList();
			while (iter2.hasNext())
			{
				OperationElement elem = (OperationElement)iter2.next();
				// This list uses the PDM identifier reached through getPDMInfo, not the CAD
				// identifier.
				identifiers.add(elem.getPDMInfo().getPDMIdentifier());
			}
			Collections.sort(identifiers);
	
			// print all the pdm identifiers
	        Iterator idIter = identifiers.iterator();
	        while (idIter.hasNext()) ps.println(idIter.next());
 		}
		if (!ObjectUtil.isEmpty(msg3))
		{
			try { msg3 = ServiceManagerHolder.get().getResourceBundle().getString(msg3); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg3))
		{
			// One blank line separates the closing text from the second list, and nothing is
			// printed after it.
			ps.println();
			ps.println(msg3);
		}
	}

	protected void printMessageWordWrap(final PrintStream ps, Iterator iter1, Iterator iter2, int width, FontMetrics fm)
	{
		String msg1 = _key1;
		String msg2 = _key2;
		String msg3 = _key3;
		if (!ObjectUtil.isEmpty(msg1))
		{
			try { msg1 = ServiceManagerHolder.get().getResourceBundle().getString(msg1); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg1))
		{
			// Headings are wrapped to the pixel width with the font metrics; identifier lines are
			// not.
			ps.println(StringUtil.wordWrap(msg1, width, fm));
			ps.println();
		}
		if (iter1 != null)
		{
			// sort the list for this object type
			List identifiers = new ArrayList();
			while (iter1.hasNext())
			{
				OperationElement elem = (OperationElement)iter1.next();
				identifiers.add(elem.getCADIdentifier());
			}
			Collections.sort(identifiers);
	
	        // print all the identifiers
	        Iterator idIter = identifiers.iterator();
	        while (idIter.hasNext()) ps.println(idIter.next());
		}
		if (!ObjectUtil.isEmpty(msg2))
		{
			try { msg2 = ServiceManagerHolder.get().getResourceBundle().getString(msg2); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg2))
		{
			ps.println();
			ps.println();
			ps.println(StringUtil.wordWrap(msg2, width, fm));
			ps.println();
		}
		if (iter2 != null)
		{
			// sort list.
			List identifiers = new ArrayList();
			while (iter2.hasNext())
			{
				OperationElement elem = (OperationElement)iter2.next();
				identifiers.add(elem.getPDMInfo().getPDMIdentifier());
			}
			Collections.sort(identifiers);
	
			// print all the pdm identifiers
	        Iterator idIter = identifiers.iterator();
	        while (idIter.hasNext()) ps.println(idIter.next());
 		}
		if (!ObjectUtil.isEmpty(msg3))
		{
			try { msg3 = ServiceManagerHolder.get().getResourceBundle().getString(msg3); }
			catch (MissingResourceException e) { /* cannot resolve resource.. keep what we have*/ }
		}
		if (!ObjectUtil.isEmpty(msg3))
		{
			ps.println();
			ps.println(StringUtil.wordWrap(msg3, width, fm));
		}
	}
	
	/**
	 * The second table is built from PDM identifiers, as is the stream output for the same
	 * iterator.
	 */
	public ArrayList<DetailMessageData> getDetailMessages(Iterator iter1, Iterator iter2) 
	{
		ArrayList<DetailMessageData> result =new ArrayList();
		// Tables take the raw keys as titles, not the resolved bundle text.
		DetailMessageData detailMessageData1 = new DetailMessageData(_key1, _columnHeadersName);
		
		if (iter1 != null)
		{
			// sort the list for this object type
			List identifiers = new ArrayList();
			while (iter1.hasNext())
			{
				OperationElement elem = (OperationElement)iter1.next();
				identifiers.add(elem.getCADIdentifier());
			}
			Collections.sort(identifiers);
	
			// add a table row for each identifier
			Iterator idIter = identifiers.iterator();
			while (idIter.hasNext())
	        {
	        	CADIdentifier value = (CADIdentifier)idIter.next();
	        	detailMessageData1.addRowDataInDetailTable(new Object[]{value});
	        }
		}
		
		DetailMessageData detailMessageData2 = new DetailMessageData(_key2, _columnHeadersName);
		if (iter2 != null)
		{
			// sort the list for this object type
			List identifiers = new ArrayList();
			while (iter2.hasNext())
			{
				OperationElement elem = (OperationElement)iter2.next();
				// Sorted by the natural order of the PDM identifiers; a wrong element type or a
				// failed comparison propagates, as in the first table.
				identifiers.add(elem.getPDMInfo().getPDMIdentifier());
			}
			Collections.sort(identifiers);
	
			// add a table row for each identifier
			Iterator idIter = identifiers.iterator();
			while (idIter.hasNext())
	        {
	        	Object value = idIter.next();
	        	// Rows hold each PDM identifier object unconverted, whereas the first table casts
	        	// its values to CADIdentifier.
	        	detailMessageData2.addRowDataInDetailTable(new Object[]{value});
	        }
		}
		
		// The closing table gets null column headers and no rows; it carries only the third key.
		DetailMessageData detailMessageData3 = new DetailMessageData(_key3, null);
		
		// A list table is kept only when its getTableSize exceeds zero. The result therefore holds
		// one to three entries, with the closing table always last.
		if (detailMessageData1.getTableSize()>0) 
			result.add(detailMessageData1);
		if (detailMessageData2.getTableSize()>0)
			result.add(detailMessageData2);
		
		result.add(detailMessageData3);
		return result;
	}
	
	/**
	 * Reads the stored iterators, so a second call on the same instance gets no identifier rows.
	 */
	public ArrayList<DetailMessageData> getDetailMessages() {
		return getDetailMessages(_iter1, _iter2);
	}
}
