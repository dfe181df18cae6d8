/*
 * Prints extra detail for Creo J-Link exceptions. isDetailAvailable accepts only jxthrowable
 * instances, and printExceptionDetails writes the common PFC message, then one line for each
 * specific PFC exception type the object matches, then the generic details from
 * DefaultExceptionPrinter. The type checks sit in separate try blocks, so a jxthrowable thrown by
 * a getter in one block skips the rest of that block but not the later blocks or the final generic
 * output.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XBadArgument;
import com.ptc.pfc.pfcExceptions.XBadGetExternalData;
import com.ptc.pfc.pfcExceptions.XBadGetParamValue;
import com.ptc.pfc.pfcExceptions.XBadOutlineExcludeType;
import com.ptc.pfc.pfcExceptions.XCannotAccess;
import com.ptc.pfc.pfcExceptions.XInAMethod;
import com.ptc.pfc.pfcExceptions.XInvalidEnumValue;
import com.ptc.pfc.pfcExceptions.XInvalidFileType;
import com.ptc.pfc.pfcExceptions.XNumberTooLarge;
import com.ptc.pfc.pfcExceptions.XPFC;
import com.ptc.pfc.pfcExceptions.XProdevError;
import com.ptc.pfc.pfcExceptions.XSequenceTooLong;
import com.ptc.pfc.pfcExceptions.XStringTooLong;
import com.ptc.pfc.pfcExceptions.XToolkitError;
import com.ptc.pfc.pfcExceptions.XUnknownModelExtension;
import com.ptc.pfc.pfcExceptions.XUnusedValue;
import com.solneno.util.DefaultExceptionPrinter;
import com.solneno.util.ObjectUtil;

import java.io.PrintStream;

/**
  * An exception printer for the Creo plugin.
  */
public class PEExceptionPrinter
  extends DefaultExceptionPrinter {
  /** Default constructor. */
  public PEExceptionPrinter() {
    // nothing
  }
  
  /** Return true if details about the exception are available in J-Link. */
  @Override
  public boolean isDetailAvailable(Throwable e) {
    // Only objects of J-Link's jxthrowable type report detail as available.
    return (e instanceof jxthrowable);
  }
  
  /** Return detailed information about the exception. */
  @Override
  public void printExceptionDetails(PrintStream s, Throwable e) {
    try {
      if (e instanceof com.ptc.pfc.pfcExceptions.XPFC) {
        // print the message common to all PFC exceptions first
        String msg = ((XPFC) e).GetMessage();
        if (! ObjectUtil.isEmpty(msg)) {
          s.println(msg);
        }
      }
    }
    catch (jxthrowable x) {
    }
    // XBadArgument
    try {
      // The checks are independent ifs rather than an else chain, so an object matching several
      // types prints a line for each.
      if (e instanceof com.ptc.pfc.pfcExceptions.XBadArgument) {
        String name = ((XBadArgument) e).GetArgumentName();
        s.println("Bad argument " + name);
      }
      // XBadGetParamValue
      if (e instanceof com.ptc.pfc.pfcExceptions.XBadGetParamValue) {
        String type = ObjectUtil.nameOfStaticField(((XBadGetParamValue) e).GetValueType());
        s.println("Bad parameter value type " + type);
      }
      // XBadOutlineExcludeType,
      if (e instanceof com.ptc.pfc.pfcExceptions.XBadOutlineExcludeType) {
        String type = ObjectUtil.nameOfStaticField(((XBadOutlineExcludeType) e).GetType());
        s.println("Bad outline exclude type " + type);
      }
      // XInvalidEnumValue,
      if (e instanceof com.ptc.pfc.pfcExceptions.XInvalidEnumValue) {
        String name = ((XInvalidEnumValue) e).GetName();
        int value = ((XInvalidEnumValue) e).GetValue();
        // Example: name Color and value 7 print "Invalid enum value 7 for Color".
        s.println("Invalid enum value " + value
          + " for " + name);
      }
      // XNumberTooLarge,
      if (e instanceof com.ptc.pfc.pfcExceptions.XNumberTooLarge) {
        double max = ((XNumberTooLarge) e).GetMaxValue();
        double value = ((XNumberTooLarge) e).GetValue();
        // Example: value 120.0 with maximum 100.0 prints "Number too large.  Given 120.0, but
        // 100.0 is maximum".
        s.println("Number too large.  Given " + value + ", but "
            + max + " is maximum");
      }
      // XSequenceTooLong,
      if (e instanceof com.ptc.pfc.pfcExceptions.XSequenceTooLong) {
        int max = ((XSequenceTooLong) e).GetMaxLength();
        s.println("Sequence length exceeded " + max);
      }
      // XStringTooLong,
      if (e instanceof com.ptc.pfc.pfcExceptions.XStringTooLong) {
        String str = ((XStringTooLong) e).GetString();
        int max = ((XStringTooLong) e).GetMaxLength();
        // The string is quoted so that leading or trailing spaces stay visible.
        s.println("String longer than " + max + " characters: \"" + str + "\"");
      }
      // XUnknownModelExtension,
      if (e instanceof com.ptc.pfc.pfcExceptions.XUnknownModelExtension) {
        String ext = ((XUnknownModelExtension) e).GetExtension();
        s.println("Unknown model extension " + ext);
      }
    }
    catch (jxthrowable x) {
    }
  
    // XBadGetExternalData,
    // XCannotAccess,
    // XInvalidFileType
    // XUnusedValue
    try {
      // This block also catches NoClassDefFoundError, so if one of these exception classes cannot
      // be loaded at run time, its checks stop quietly and printing goes on.
      if (e instanceof com.ptc.pfc.pfcExceptions.XBadGetExternalData) {
        String type = ObjectUtil.nameOfStaticField(((XBadGetExternalData) e).GetType());
        s.println("Bad external data type " + type);
      }
      if (e instanceof com.ptc.pfc.pfcExceptions.XCannotAccess) {
        String name = ObjectUtil.nameOfStaticField(((XCannotAccess) e).GetVariableName());
        s.println("Cannot access variable " + name);
      }
      if (e instanceof com.ptc.pfc.pfcExceptions.XInvalidFileType) {
        String ext = ((XInvalidFileType) e).GetExtension();
        s.println("Invalid file type " + ext);
      }
      if (e instanceof com.ptc.pfc.pfcExceptions.XUnusedValue) {
        String value = ((XUnusedValue) e).GetValue();
        s.println("Unused value " + value);
      }
    }
    catch (jxthrowable x) {
    }
    catch (NoClassDefFoundError x) {
    }
  
    // This block runs even when earlier blocks stopped early, and the base printer's generic
    // details are printed after it.
    try {
      if (e instanceof com.ptc.pfc.pfcExceptions.XToolkitError) {
        String fcn = ((XToolkitError) e).GetToolkitFunctionName();
        int code = ((XToolkitError) e).GetErrorCode();
        s.println("Pro/TOOLKIT error in function " + fcn
            + ", error code " + code);
      }
      if (e instanceof com.ptc.pfc.pfcExceptions.XProdevError) {
        String fcn = ((XProdevError) e).GetDevelopFunctionName();
        int code = ((XProdevError) e).GetErrorCode();
        s.println("Pro/DEVELOP error in function " + fcn
            + ", error code " + code);
      }
      if (e instanceof XInAMethod) {
        String name = ((XInAMethod) e).GetMethodName();
        s.println("J-Link method " + name);
      }
    }
    catch (jxthrowable x) {
    }
    // print the generic details
    super.printExceptionDetails(s, e);
  }
  
}
