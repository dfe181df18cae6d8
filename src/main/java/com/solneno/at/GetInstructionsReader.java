/*
 * Builds the instruction script from an XML response. walkNode scans the child elements of the
 * given element: each InstructionLineData element becomes an InstructionLine, a StatusData element
 * fills a StatusInfo, and the closeDialogsOnError attribute sets a flag. parseInstructionTokens
 * recursively turns a line's token elements into InstructionToken and IdentifierToken objects.
 * Callers read the results through the getters after walking.
 */
package com.solneno.at;

import com.solneno.xml.StatusInfo;
import com.solneno.xml.XmlReader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetInstructionsReader implements XmlReader
{

    /**
     * Never cleared, so repeated walkNode calls append to the lines already read.
     */
    private List<InstructionLine> _instructions = null;
    /**
     * Stays true unless the attribute is present with a value other than "1".
     */
    private boolean _closeDialogsOnError = true;
    /**
     * Created when walkNode reads a StatusData child; null until then.
     */
    private StatusInfo _status = null;

    public GetInstructionsReader()
    {
        _instructions = new ArrayList<InstructionLine>();

    }

    public List<InstructionLine> getInstructions()
    {
        return _instructions;
    }

    public boolean getCloseDialogsOnError()
    {
        return _closeDialogsOnError;
    }

    public StatusInfo getStatusInfo()
    {
        return _status;
    }


    @Override
    public void walkNode(Element element )
    {
        Node node = null;

        // An element with no children is skipped entirely, including its closeDialogsOnError
        // attribute.
        if (element.hasChildNodes())
        {
            NodeList children = element.getChildNodes();
            Node attrNode = element.getAttributes().getNamedItem("closeDialogsOnError");
            if (attrNode != null)
            {
                // Only the exact text "1" gives true; for example "true" or "0" both give false.
                _closeDialogsOnError =  attrNode.getNodeValue().equals("1");
            }

            for (int i = 0; i < children.getLength(); i++)
            {
                node = children.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (node.getNodeName().equals("StatusData"))
                    {
                        // A second StatusData element reuses the same StatusInfo and overwrites
                        // its status.
                        if (_status == null)
                        {
                            _status = new StatusInfo();
                        }
                        // getNamedItem returns null for a missing attribute, so getNodeValue then
                        // throws NullPointerException; the same holds for each required attribute
                        // below.
                        _status.setStatus(node.getAttributes().getNamedItem("success").getNodeValue());
                    }
                    else if (node.getNodeName().equals("InstructionLineData"))
                    {
                        String line =  node.getAttributes().getNamedItem("line").getNodeValue();
                        // Integer.parseInt throws NumberFormatException on non-numeric text, which
                        // ends the walk with the earlier lines still in the list.
                        int  lineNumber = Integer.parseInt(node.getAttributes().getNamedItem("lineNumber").getNodeValue());
                        Integer.parseInt(node.getAttributes().getNamedItem("tokenCount").getNodeValue());

                        ArrayList<InstructionToken> tokens = parseInstructionTokens(node);
                        InstructionLine instructionLine = new InstructionLine(lineNumber, line, tokens);
                        _instructions.add(instructionLine);
 
                    }

                }
            }//end for (int
        }//end if (element.hasChildNodes())
    }

    /**
     * Converts the element children of node in document order. IdentifierTokenData becomes an
     * IdentifierToken whose elements come from a recursive call on that child,
     * InstructionTokenData becomes a plain InstructionToken, and other elements and text nodes are
     * skipped. For example, an IdentifierTokenData holding two InstructionTokenData children
     * yields one IdentifierToken with getElementCount() of 2.
     */
    public ArrayList<InstructionToken> parseInstructionTokens( Node node )
    {
        ArrayList<InstructionToken> result = new ArrayList<InstructionToken>();

        if (node.hasChildNodes())
        {
            NodeList childNodes = node.getChildNodes();

            for (int  i = 0; i < childNodes.getLength(); i++)
            {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (childNode.getNodeName().equals("IdentifierTokenData"))
                    {
                        String token = childNode.getAttributes().getNamedItem("token").getNodeValue();
                        int tokenNumber = Integer.parseInt(childNode.getAttributes().getNamedItem("tokenNumber").getNodeValue());
                        String identifierName = childNode.getAttributes().getNamedItem("identifierName").getNodeValue();

                        IdentifierToken identifierToken = new IdentifierToken(token, tokenNumber, identifierName);
                        for(InstructionToken subToken: parseInstructionTokens(childNode))
                        {
                            identifierToken.addElement(subToken);
                        }
                        result.add(identifierToken);
                    }
                    else if (childNode.getNodeName().equals("InstructionTokenData"))
                    {

                        String token = childNode.getAttributes().getNamedItem("token").getNodeValue();
                        int tokenNumber = Integer.parseInt(childNode.getAttributes().getNamedItem("tokenNumber").getNodeValue());
                        InstructionToken instructionToken = new InstructionToken(token, tokenNumber);
                        result.add(instructionToken);

                    }
                }
            }
        }

        return result;
    }
}
