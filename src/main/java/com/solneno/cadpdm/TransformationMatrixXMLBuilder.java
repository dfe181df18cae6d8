package com.solneno.cadpdm;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a TransformationMatrix as an XML element.
 */
public class TransformationMatrixXMLBuilder extends BaseXMLBuilder {

    /**
     * Generate an XML <code>Element</code> containing the information represented
     * by <code>transMatrix</code>.
     *
     * @param doc The <code>Document</code> upon which to operate.
     * @param tagName  The name of the node being created.
     * @param transMatrix  The <code>TransforationMatrix</code> originating the document.
     * @return An XML <code>Element</code> of all of the properties defined for the given
     * TransformationMatrix object.
     */
    public Element generateXMLElement (Document doc, String tagName, TransformationMatrix transMatrix) {
        // The element is always created, so a null matrix gives an empty tag rather than no tag.
        Element node = doc.createElement(tagName);

        // Add the values associated with the transformation matrix, if she has any
        if (transMatrix != null) {
            node.setAttribute("className", transMatrix.getClass().getName());
            double[] matrix = transMatrix.getMatrix();
            // Only a flat 4x4 matrix of 16 values is written; any other length leaves out the
            // value attribute.
            if (matrix != null && matrix.length == 16) {
                StringBuffer strBuf = new StringBuffer();
                for (int i = 0; i < 16; i++) {
                    // Values are separated by spaces, with one trailing space after the sixteenth.
                    strBuf.append(matrix[i] + " ");
                }
                setStringAttribute(node, "value", strBuf);
            }
        }

        return node;
    }
}
