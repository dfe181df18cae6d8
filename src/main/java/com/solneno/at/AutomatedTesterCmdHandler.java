package com.solneno.at;

import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.net.BasicSocketClient;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.XMLStringBuffer;
import com.solneno.xml.StatusInfo;
import com.solneno.xml.XmlHeaderWriter;
import com.solneno.xml.XmlParser;
import com.solneno.xml.XmlReader;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.SocketException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class handles the command data interactions with the Automated Tester program
 */
public class AutomatedTesterCmdHandler
{
	/**
	 * Owned by the caller; its input and output streams are captured once in the constructor and
	 * reused for every command.
	 */
	private BasicSocketClient _client = null;
	
	private InputStream _inputStream = null;
	
	private OutputStream _outputStream = null;
	
	private final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	
	/**
	 * This is the constructor of the instance of this class.
	 * @param client the socket data from the Automated Tester
	 * @throws Exception if there is a problem setting up the object
	 */
	public AutomatedTesterCmdHandler(BasicSocketClient client) throws Exception
	{
		_client = client;
		
		// Streams are fetched here so every read and write shares the same socket connection; a
		// client with no streams fails construction.
		_inputStream = _client.getInputStream();
		_outputStream = _client.getOutputStream();
	}
	
	/**
	 * Gets the socket client object
	 * @return the socket client object
	 */
	public BasicSocketClient getSocketClient()
	{
		return _client;
	}
	
	/**
	 * Reads Automated Tester XML commands
	 * @return the command object that can handle the command
	 * @throws Exception if there is a problem reading and handling the command
	 */
	public XmlReader readResponse() throws Exception
	{
		// read the command from socket
		StringReader xmlData = readStream(_inputStream, null);
		// The whole message is parsed before dispatch, so a null reader from readStream fails here
		// rather than later.
		Element element = XmlParser.getDocumentElement(xmlData);
		
		return readResponse(element);
	}
	
	/**
	 * Reads an XML command
	 * @param element the xml node
	 * @return The XML reader that can handle this Dom node
	 * @throws CADException if there is a problem reading the response
	 */
	public XmlReader readResponse(Element element) throws CADPDMException
	{
		XmlReader xmlReader = null;
		
		try
		{
			String commandName = element.getNodeName();
			// Any name other than SendInstructionsCmd gets a StatusInfoReader, so unknown commands
			// are read as status replies rather than rejected.
			xmlReader = getReaderForCommandName(commandName);
			xmlReader.walkNode(element);
		}
		catch(Exception e)
		{
			// Every failure, including a null element, surfaces as a CADException wrapping the
			// cause.
			throw new CADException("Error reading response", e);
		}
		
		return xmlReader;
	}
	
	/**
	 * Gets the XML Reader object for this node.
	 * @param cmdName the name of the xml node
	 * @return the xml reader
	 */
	public XmlReader getReaderForCommandName(String cmdName)
	{
		XmlReader xmlReader = null;
		
		if (cmdName.equals("SendInstructionsCmd"))
			xmlReader = new GetInstructionsReader();
		else
			xmlReader = new StatusInfoReader();
		
		return xmlReader;
	}
	
	/**
	 * Sends a command to the Automated Tester app
	 * @param cmd the xml command to send
	 * @throws CADPDMException if there is a problem sending the command
	 */
	public void sendCmd(String cmd) throws CADPDMException
	{
		try
		{
			// write the command to the socket stream
			writeXmlFile(cmd);
		}
		catch (Exception e)
		{
			throw new CADException("Error sending BIC command.", e);
		}
	}
	
	/**
	 * Writes xml to the socket output stream
	 * @param xmlData the xml data to write
	 * @throws CADException if there is a problem writing the xml to the stream
	 */
	public void writeXmlFile(String xmlData) throws CADException
	{
		try
		{
			// The header goes out before the body on the same stream; writing the body first would
			// break the framing the peer expects.
			XmlHeaderWriter.writeXmlHeader(xmlData, _outputStream);
			
			writeStream(_outputStream, xmlData);
		}
		catch (Exception e)
		{
			throw new CADException(e.getMessage(), e);		
		}
	}
	
	/**
	 * Waits for the Automated Tester to send over instructional data
	 * @return the data object containing all of the instructional data and close dialog on error flag
	 * @throws Exception if there is a problem reading the instructional data
	 */
	public TestInfo waitForInstructions() throws Exception
	{
		List<InstructionLine> instructions = null;
		boolean closeDialogsOnError = true;
		
		// first send <ReadyForTestInstructions/>
		sendResponse("<ReadyForTestInstructions/>");
		
		// read the command from socket
		StringReader xmlData = readStream(_inputStream, null);
		
		// check to make sure that this is a valid incoming command
		Element element = XmlParser.getDocumentElement(xmlData);
		String commandName = element.getNodeName();
		// Only SendInstructionsCmd is accepted after the ready message; anything else aborts the
		// handshake with an exception.
		if (commandName.equals("SendInstructionsCmd"))
		{
			StatusInfo success = new StatusInfo();
			// The cast holds because getReaderForCommandName maps this name to a
			// GetInstructionsReader.
			GetInstructionsReader reader = (GetInstructionsReader) readResponse(element);
			
			instructions = reader.getInstructions();
			closeDialogsOnError = reader.getCloseDialogsOnError();
			
			return new TestInfo(instructions, closeDialogsOnError);
		}
		else
		{
			throw new Exception("Invalid incoming command from the Automated Tester: " + commandName);
		}
	}
	
	/**
	 * Sends an xml response back to the Automated Tester
	 * @param response the xml response
	 * @throws CADPDMException if there is a problem sending the response
	 */
	public void sendResponse(String response) throws CADPDMException
	{
		// send the xml command out to the AT	
		XMLStringBuffer bfr = new XMLStringBuffer();
		bfr.append(response);
		
		sendCmd(bfr.toString());
	}
	
	/**
	 * Sends an instruction progress message to the Automated Tester
	 * and waits for a response from the AT
	 * @param instructionLine The instruction line text
	 * @param lineNumber the line number of the instruction
	 * @param state the state of the instruction
	 * @param success true: success, false: failure
	 * @param errorData the error data, can be an empty list if no errors
	 * @throws Exception if there is a problem sending the instruction progress message
	 */
	public void sendInstructionProgress(String instructionLine, int lineNumber,
		String state, boolean success, List<String[]> errorData) throws Exception
	{
		XMLStringBuffer bfr = new XMLStringBuffer();
		// The header is part of the command text itself, in addition to whatever writeXmlFile adds
		// in front.
		bfr.append(XML_HEADER);
		
		// format the instruction progress message
		bfr.append("<InstructionProgressCmd");
		bfr.appendAttribute("instruction", instructionLine);
		bfr.appendAttribute("line", lineNumber);
		bfr.appendAttribute("state", state);
		// The peer receives success as "1" or "0", not true or false.
		bfr.appendAttribute("success", success ? "1" : "0");
		bfr.endTagBracket();
		
		// format the error data if present
		if (!ObjectUtil.isEmpty(errorData))
		{
			Iterator iter = errorData.iterator();
			while (iter.hasNext())
			{
				String[] data = (String[]) iter.next();
				// Entries that are not exactly line, error and details are skipped silently.
				if (data.length == 3)
				{
					// format the error if present
					String errorLine = data[0];
					String errorMsg = data[1];
					String errorDetails = data[2];
					bfr.append("<InstructionErrorData");
					bfr.appendAttribute("line",
						errorLine == null ? "" : errorLine);
					bfr.appendAttribute("error",
						errorMsg == null ? "" : errorMsg);
					bfr.endTagBracket();
					// Details go into element text, so they are escaped here; null parts become
					// empty strings.
					bfr.append(errorDetails == null ? "" : XMLStringBuffer.escape(errorDetails));
					bfr.endTag("InstructionErrorData");
				}
			}
		}
		
		bfr.endTag("InstructionProgressCmd");
		
		String cmd = bfr.toString();
		
		sendCmd(cmd);
		
		// wait for acknowledgment response from the AT
		StatusInfoReader reader = (StatusInfoReader) readResponse();
		StatusInfo info = reader.getStatusInfo();
		if (!info.isSuccess())
		{
			LogHolder.debug("Error returned from CADCore in InstructionProgressResponse");
			LogHolder.debug(info.getError(), info.getErrorDetails());
			
			// A negative acknowledgement turns into an exception so the caller stops on a refused
			// progress report.
			throw new CADException(info.getError());
		}
	}
	
    /**
     * Reads a length-prefixed xml string from the given input stream
     * @param in the input stream
     * @param xmlcmd buffer that receives a copy of the read xml data, may be null
     * @return a reader over the read xml string, or null if reading failed
     * @throws Exception if there is a problem reading the stream
     */
    public StringReader readStream(InputStream in, StringBuffer xmlcmd) throws Exception
    {
    	StringReader xmlData = null;

        try
        {
            // the first 10 bytes hold the length of the xml data
            byte[] cbuf = new byte[10];
            int j = 0;
            // A single read is expected to return the whole 10-byte prefix; a short read is
            // treated as a failure.
            j = in.read(cbuf, 0, 10);
            if (j != 10)
            {
                LogHolder.debug("Data could not be read from the socket.");
                throw new Exception("Data could not be received from SolidWorks.");
            }
            String str = new String(cbuf, "UTF-8");
            // The prefix is decimal text, e.g. "0000000042" gives 42 bytes; non-numeric text
            // throws and is logged below.
            Integer cbufLength = new Integer(str);
            int len = cbufLength.intValue();
            if (len < 0)
            {
                LogHolder.debug("Invalid data length read from the socket.");
                throw new Exception("Invalid data length received: " + len);
            }
            // read in chunks so that the buffer only grows with the data actually received
            byte[] bytearry = new byte[Math.min(len, 8192)];

            int sizeRead = 0;
            int realsize = 0;
            StringBuffer strBuf = new StringBuffer();

            try
            {
                while (sizeRead < len)
                {
                    // Never asks for more than remains, so bytes of the next message are left on
                    // the stream.
                    realsize = in.read(bytearry, 0, Math.min(bytearry.length, len - sizeRead));
                    // End of stream stops the loop early and the partial data is still returned.
                    if (realsize < 0)
                    {
                        break;
                    }
                    // Each chunk is decoded on its own, so a multibyte UTF-8 character split
                    // across chunks is decoded incorrectly.
                    strBuf.append(new String(bytearry, 0, realsize, "UTF-8"));
                    sizeRead += realsize;
                }

                LogHolder.debug("Number of bytes reported by cadscript: " , new Integer(len));
                LogHolder.debug("Number of bytes read by swim: " , new Integer(sizeRead));
            }
            catch (IndexOutOfBoundsException e)
            {
                LogHolder.log(Log.ERROR, e);
            }
            catch (InterruptedIOException ioe)
            {
                LogHolder.log(Log.ERROR, ioe);
                LogHolder.exiting("StreamReader due to a timeout error.");
            }
            catch (SocketException se)
            {
                LogHolder.log(Log.ERROR, se);
            }

            String xmlStr = new String(strBuf.toString());
            if (xmlcmd != null)
            {
                xmlcmd.append(xmlStr);                
            }
                    
            LogHolder.debug(xmlStr);
            
            // wrap the xml string in a reader
            xmlData = new StringReader(xmlStr);
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, so callers receive null instead of an
            // exception.
            LogHolder.log(Log.ERROR, e);
        }

        return xmlData;
    }
    
    /**
     * Writes an xml string to the socket output stream
     * @param out the socket output stream
     * @param stringout the xml data
     * @throws Exception if there is a problem writing the xml to the socket
     */
    public void writeStream(OutputStream out, String stringout) throws Exception
    {
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

        try
        {
            // The bytes go straight to the stream; the BufferedWriter above never receives data.
            byte[] bytes = stringout.getBytes("UTF-8");
            out.write(bytes);
        }
        catch (SocketException se)
        {
            LogHolder.log(Log.ERROR, se);
        }
        catch (Exception e)
        {
            LogHolder.log(Log.ERROR, e);
        }
    }
}
