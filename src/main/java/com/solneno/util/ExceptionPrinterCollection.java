package com.solneno.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints exception information. The first printer that handles the exception is used and the
 * remainder are ignored.
 */
public class ExceptionPrinterCollection extends DefaultExceptionPrinter {
	private List _printers = null;

	/** Constructs an empty collection. * */
	public ExceptionPrinterCollection() {
		_printers = new ArrayList(1);
	}

	/**
	 * Constructs a collection of exception printers. Each printer will be asked if it can provide
	 * details and the first to do so will.
	 */
	public ExceptionPrinterCollection(ExceptionPrinter printer1, ExceptionPrinter printer2) {
		_printers = new ArrayList(2);
		// Nulls are not rejected, and a null entry would throw when asked.
		_printers.add(printer1);
		_printers.add(printer2);
	}

	/**
	 * Constructs a collection of exception printers. Each printer will be asked if it can provide
	 * details and the first to do so will.
	 */
	public ExceptionPrinterCollection(ExceptionPrinter[] ep) {
		_printers = new ArrayList(ep.length);
		for (int i = 0; i < ep.length; i++) {
			_printers.add(ep[i]);
		}
	}

	/**
	 * Adds an exception printer to the collection.
	 */
	public void addExceptionPrinter(ExceptionPrinter ep) {
		_printers.add(ep);
	}

	/**
	 * Returns <code>true</code> only if one of the printers returns <code>true</code>.
	 */
	@Override
	public boolean isDetailAvailable(Throwable e) {
		// Printers are asked in insertion order; the first true answer stops the scan.
		int n = _printers.size();
		for (int i = 0; i < n; i++) {
			if (((ExceptionPrinter) _printers.get(i)).isDetailAvailable(e)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls the first printer that claims it can print, otherwise it prints the stack trace as the
	 * {@link DefaultExceptionPrinter} does.
	 */
	@Override
	public void printExceptionDetails(PrintStream s, Throwable e) {
		int n = _printers.size();
		for (int i = 0; i < n; i++) {
			final ExceptionPrinter ep = (ExceptionPrinter) _printers.get(i);
			// Only the first printer that reports detail is used; later ones are not consulted
			// even if they could also print.
			if (ep.isDetailAvailable(e)) {
				ep.printExceptionDetails(s, e);
				return;
			}
		}
		// Falls back to the stack trace when no printer claims the exception, including when the
		// collection is empty.
		super.printExceptionDetails(s, e);
	}

}
