/*
 * Adds to DetailMessagePrinter the printing of a message to a PrintStream, either as is or
 * word-wrapped using FontMetrics.
 */
package com.solneno.util;

import java.awt.FontMetrics;
import java.io.PrintStream;

public interface MessagePrinter
    extends DetailMessagePrinter
{

    void printMessage(PrintStream out);

    void printMessageWordWrap(PrintStream out, int columnWidth, FontMetrics fm);
}
