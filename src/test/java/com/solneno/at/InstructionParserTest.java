package com.solneno.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.solneno.at.ipem.IpemInstructionParser;
import com.solneno.cadpdm.Fakes;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEIdentifier;
import com.solneno.ipemsoa.gui.CheckInDialog;
import com.solneno.xml.XmlParser;

/**
 * The tester's SendInstructionsCmd is read into tokenized lines (GetInstructionsReader) and
 * parsed into instructions by the program's parser: only "OP" lines count, a LIST line joins the
 * list instruction before it, and one malformed line gives no instructions at all and a
 * "Parse Error" report naming that line.
 */
public class InstructionParserTest {

    private final List<String> failures = new ArrayList<String>();

    @Before
    public void setUp() {
        // CADID tokens become CAD identifiers, which read their formats from the session's resources.
        ListResourceBundle rb = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] { { PEIdentifier.LBL_ID_FORMAT, "{0}.{1}" },
                    { PEIdentifier.LBL_NON_NATIVE_ID_FORMAT, "{0}.{1}" } };
            }
        };
        ServiceManagerHolder.set(Fakes.of(ServiceManager.class, "getResourceBundle", rb));
    }

    @After
    public void tearDown() {
        ServiceManagerHolder.set(null);
    }

    @Test
    public void parsesScriptAndRejectsWholeScriptOnMalformedLine() throws Exception {
        String script = line(1, "# comment") + line(2, "REM|ignored")
            + line(3, "OP|SAVE_DIALOG|VERIFY_LIST_EQUALS_LIST|models") + line(4, "OP|LIST|CADID(BOLT,PRT)")
            + line(5, "OP|LOGIN|user|pw");
        GetInstructionsReader reader = read(script);
        assertFalse(reader.getCloseDialogsOnError());

        List<Instruction> instructions = parse(reader);
        assertEquals(2, instructions.size());
        VerifyListInListInstruction list = (VerifyListInListInstruction) instructions.get(0);
        assertEquals(CheckInDialog.class, list.getDialogClass());
        assertEquals(1, list.getList().size());
        assertEquals("BOLT", list.getList().get(0).getCADIdentifier().getCADName());
        assertTrue(instructions.get(1) instanceof LoginInstruction);
        assertEquals(5, instructions.get(1).getLineNumber());
        assertTrue(failures.isEmpty());

        instructions = parse(read(script + line(6, "OP|ALERT|oops")));
        assertTrue(instructions.isEmpty());
        assertEquals("[OP|ALERT|oops 6 Parse Error ALERT instruction must contain 4 tokens]", failures.toString());
    }

    private List<Instruction> parse(GetInstructionsReader reader) {
        InstructionProgressMgr mgr = new InstructionProgressMgr() {
            public void sendPreExecuteStatus(Instruction i) {}
            public void sendPostExecuteSuccess(Instruction i) {}
            public void sendPostExecuteFailure(Instruction i, String msg, String details) {}
            public void sendPostExecuteFailure(Instruction i, List<String[]> data) {}
            public void sendPostExecuteFailure(String line, int n, List<String[]> data) {}
            public void sendPostExecuteFailure(String line, int n, String msg, String details) {
                failures.add(line + " " + n + " " + msg + " " + details);
            }
        };
        return new IpemInstructionParser(mgr).parseInstructions(reader.getInstructions());
    }

    private static GetInstructionsReader read(String lines) throws Exception {
        GetInstructionsReader reader = new GetInstructionsReader();
        reader.walkNode(XmlParser.getDocumentElement(
            new StringReader("<SendInstructionsCmd closeDialogsOnError=\"0\">" + lines + "</SendInstructionsCmd>")));
        return reader;
    }

    /** The tester's XML for one line; a token "ID(a,b)" is sent as an identifier token. */
    public static String line(int number, String text) {
        String[] tokens = text.split("\\|");
        StringBuilder b = new StringBuilder("<InstructionLineData line=\"" + text + "\" lineNumber=\"" + number
            + "\" tokenCount=\"" + tokens.length + "\">");
        for (int i = 0; i < tokens.length; i++) {
            int open = tokens[i].indexOf('(');
            if (open < 0) {
                b.append("<InstructionTokenData token=\"" + tokens[i] + "\" tokenNumber=\"" + i + "\"/>");
                continue;
            }
            b.append("<IdentifierTokenData token=\"" + tokens[i] + "\" tokenNumber=\"" + i + "\" identifierName=\""
                + tokens[i].substring(0, open) + "\">");
            for (String e : tokens[i].substring(open + 1, tokens[i].length() - 1).split(",")) {
                b.append("<InstructionTokenData token=\"" + e + "\" tokenNumber=\"0\"/>");
            }
            b.append("</IdentifierTokenData>");
        }
        return b.append("</InstructionLineData>").toString();
    }
}
