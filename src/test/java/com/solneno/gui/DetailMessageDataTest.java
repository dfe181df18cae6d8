package com.solneno.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DetailMessageDataTest {

    @Test
    public void rendersOneLinePerRowWithCellsJoined() {
        // the automated tester compares these lines with its expected rows
        DetailMessageData dmd = new DetailMessageData("Models not saved", new String[] { "Model", "Reason" });
        // A row may be given as an Object[] or a String[]; both count as one row each.
        dmd.addRowDataInDetailTable(new Object[] { "a.prt", "locked" });
        dmd.addRowDataInDetailTable(new String[] { "b.asm", null });

        assertEquals(2, dmd.getTableSize());
        // Cells are joined by " || " and each row ends in a newline. The null cell renders as
        // nothing, so the second row ends in "|| ".
        assertEquals("a.prt || locked\nb.asm || \n", dmd.toStringRows());
        // toString puts the message on its own line ahead of the rows.
        assertEquals("Models not saved\na.prt || locked\nb.asm || \n", dmd.toString());
    }

    @Test
    public void printsAnEmptyCellForANullCellSoTheNextStaysUnderItsHeader() {
        // the long message dialog's print of its detail table
        DetailMessageData dmd = new DetailMessageData("Models not saved", new String[] { "Model", "Owner", "Reason" });
        dmd.addRowDataInDetailTable(new Object[] { "b.asm", null, "locked" });
        HtmlPrinter printer = new HtmlPrinter("report");
        // The rows alone go to the printer, without the message.
        printer.insertIntoHTMLBody(dmd.getDetailTableData());

        // The null Owner cell still prints as an empty td, so "locked" stays in the third column
        // under Reason.
        assertTrue(printer.getHTMLPrintableData().contains("<tr><td>b.asm</td><td></td><td>locked</td></tr>"));
    }

    @Test
    public void isEmptyWithoutMessageAndRowsAndHasNoTableWithoutColumns() {
        DetailMessageData dmd = new DetailMessageData("", null);
        assertTrue(dmd.isEmpty());
        // With no column names and no rows there is no table at all.
        assertNull(dmd.getDetailTableData());

        dmd.addRowDataInDetailTable(new Object[] { "x", "y" });
        assertFalse(dmd.isEmpty());
        // Once a row is added, the table takes its width from the row: two cells, two columns.
        assertEquals(2, dmd.getDetailTableData().getColumnCount());
    }
}
