package com.solneno.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Provides useful methods for manipulating exceptions that have been wrapped, such as {@link
 * TxdException TxdException} and {@link InvocationTargetException InvocationTargetException}.
 */
public class ExceptionUtil {

	/**
	 * Created lazily; setExceptionPrinter(null) restores the default on the next use.
	 */
	private static ExceptionPrinter _ep = null;

	private ExceptionUtil() {
	}

	/**
	 * Searches through the hierarchy of wrapped exceptions and returns the original wrapped
	 * exception or <code>null</code> if none.
	 */
	public static Throwable getOriginalWrappedException(Throwable e) {
		Throwable result = null;
		if (e instanceof TxdException) {
			result = ((TxdException) e).getWrappedException();
		} else if (e instanceof TxdRuntimeException) {
			result = ((TxdRuntimeException) e).getWrappedException();
		} else if (e instanceof InvocationTargetException) {
			result = ((InvocationTargetException) e).getTargetException();
		}
		if (result != null) {
			// Recursion unwraps nested wrappers to the innermost one; a wrapper with no inner
			// exception ends the chain.
			Throwable original = getOriginalWrappedException(result);
			if (original != null) {
				result = original;
			}
		}
		// Returns null for an exception that is not one of the three wrapper types, rather than
		// the exception itself.
		return result;
	}

	/**
	 * Appends to a List all the (wrapped) exceptions that are the root cause of the given
	 * exception. Usually, there is only one root cause. However, a {@link TxdException} may wrap
	 * several exceptions, each of which is followed to its root cause.
	 */
	public static List appendOriginalWrappedException(Throwable e, List l) {
		if (e instanceof TxdException) {
			List lWrapped = ((TxdException) e).getWrappedExceptionList();
			// A TxdException wrapping nothing is itself a root cause.
			if (lWrapped.isEmpty()) {
				l.add(e);
			} else {
				int n = lWrapped.size();
				for (int i = 0; i < n; i++) {
					// Each wrapped exception is followed separately, so one TxdException can add
					// several roots, in list order.
					appendOriginalWrappedException((Throwable) lWrapped.get(i), l);
				}
			}
		} else {
			Throwable wrapped = null;
			if (e instanceof TxdRuntimeException) {
				wrapped = ((TxdRuntimeException) e).getWrappedException();
			} else if (e instanceof InvocationTargetException) {
				wrapped = ((InvocationTargetException) e).getTargetException();
			}
			if (wrapped == null) {
				// A non-wrapper, or a wrapper with no inner exception, is added as the root.
				l.add(e);
			} else {
				appendOriginalWrappedException(wrapped, l);
			}
		}
		return l;
	}

	/**
	 * Prints details about the exception on the given PrintStream. What details are printed and in
	 * what format depend on the approach the producer decided. The default action is to call
	 * <code>e.printStackTrace(s)</code>. See {@link #setExceptionPrinter(ExceptionPrinter)} for
	 * information on how to change the default information the detail printer provides.
	 */
	public static void printExceptionDetails(PrintStream s, Throwable e) {
		if (_ep == null) {
			_ep = new DefaultExceptionPrinter();
		}
		_ep.printExceptionDetails(s, e);
	}

	/** Sets a new ExceptionPrinter for printExceptionDetails and toString(Throwable). * */
	public static void setExceptionPrinter(ExceptionPrinter ep) {
		_ep = ep;
	}

	/**
	 * Version of {@link #printExceptionDetails(PrintStream, Throwable)
     * ExceptionUtil.printExceptionDetails} that returns the detail information as a String. What
	 * details are printed and in what format depend on the approach the producer decided. The
	 * default action is to call <code>e.printStackTrace(s)</code>. See
	 * {@link #setExceptionPrinter(ExceptionPrinter)} for information on how to change the default
	 * information the detail printer provides.
	 * <p>
	 * Use this when you need the detail information to be a visual element in your user interface.
	 */
	public static String toString(Throwable e) {
		if (_ep == null) {
			_ep = new DefaultExceptionPrinter();
		}
		return toString(e, _ep);
	}

	/**
	 * Version of {@link #printExceptionDetails(PrintStream, Throwable)
     * ExceptionUtil.printExceptionDetails} that returns the detail information as a String. What
	 * details are printed and in what format depend on the approach the producer decided. The
	 * default action is to call <code>e.printStackTrace(s)</code>. See
	 * {@link #setExceptionPrinter(ExceptionPrinter)} for information on how to change the default
	 * information the detail printer provides. You can also provide you own
	 * {@link ExceptionPrinter}.
	 * <p>
	 * Use this when you need the detail information to be a visual element in your user interface.
	 */
	public static String toString(Throwable e, ExceptionPrinter ep) {
		// Output goes to memory and is decoded with the platform default charset.
		ByteArrayOutputStream detailBuffer = new ByteArrayOutputStream();
		PrintStream detailWriter = new PrintStream(detailBuffer);
		ep.printExceptionDetails(detailWriter, e);
		return detailBuffer.toString();
	}

}
