/*
 * Writes a fixed 10-byte length prefix for a string: the decimal count of its UTF-8 bytes,
 * left-padded with zeros, so 42 bytes gives "0000000042".
 */
package com.solneno.xml;

import java.io.OutputStream;

/**<p>
 * <b>Title:</b>&nbsp;XmlHeaderWriter
 *
 * Writes the XmlHeader
 */
public class XmlHeaderWriter
{
	private XmlHeaderWriter()
	{
	}

	public static void writeXmlHeader(String in, OutputStream out)
								      throws Exception
	{

	    String temp = new String();
	    String zeroes = new String("0000000000");
	    in.getBytes("UTF-8");
	    Integer xmlByteLength = new Integer(in.getBytes("UTF-8").length);

	    temp = Integer.toString(xmlByteLength.intValue());

	    byte[] headerByteArray = new byte[10];
    	byte[] tempArray = null;
    	byte[] zeroesAry = null;

    	zeroesAry = zeroes.getBytes();
    	tempArray = temp.getBytes();

    	// Zero bytes fill the leading 10 minus digit-count positions, and the digits then fill the
    	// rest, so every byte of the header is set.
    	for (int j = 0; j < (10 - tempArray.length); j++)
    	{
    		headerByteArray[j] = zeroesAry[j];
    	}

    	int k = 0;
    	for(int i = (10 - tempArray.length); i < 10; i++)
    	{
    		headerByteArray[i] = tempArray[k];
    		k++;
    	}
		out.write(headerByteArray);
	}
}
