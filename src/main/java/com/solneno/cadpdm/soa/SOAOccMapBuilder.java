/*
 * Reads and writes the pairing of CAD and PDM occurrence ids in XML. Reading goes through walkNode
 * into walkOccMap, which turns each bom_line child of an occ_map element into a map entry and
 * hands the finished map to a RegistryRelation. Writing goes through buildElement, which creates a
 * bom_line element carrying the two ids of a one-entry map, turned into strings by the
 * ServiceManager. newMapMember returns null and addToMap does nothing.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MutableOccMap;
import com.solneno.cadpdm.OccMapImpl;
import com.solneno.cadpdm.PDMOccIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.registry.RegistryRelation;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SOAOccMapBuilder implements MapBuilder, DocumentBuilder
{
    private static final String NODE_NAME = "bom_line";

    private static final String ATTR_CAD_OCC_ID = "cad_occ_id";
    private static final String ATTR_PDM_OCC_ID = "pdm_occ_id";

    public String getNodeName()
    {
        return NODE_NAME;
    }

    public Object newMapMember()
    {
        return null;
    }

    /**
     * Reads only element nodes named occ_map and ignores all others. Any failure, including the
     * cast of relation, is rethrown as ConfigurationException with the original message.
     */
    protected void walkNode(final Node node, final Object relation)
            throws ConfigurationException
    {
        try
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (node.getNodeName().equals("occ_map"))
                {
                    walkOccMap((Element) node, relation);
                }
            }
        }
        catch (Exception ex)
        {
            throw new ConfigurationException(ex.getMessage(), ex);
        }
    }

    public void addToMap(final Element iterator, final Object map, final Object relation)
    {
    }

    /**
     * Unlike the protected overload, this one passes the element straight on, and walkOccMap
     * itself ignores elements not named occ_map.
     */
    public void walkNode(final Element iterator, final Object relation) throws CADPDMException
    {
        try
        {
            walkOccMap(iterator, relation);

        }
        catch (Exception ex)
        {
            throw new ConfigurationException(ex.getMessage(), ex);
        }
    }

    /**
     * Reads the bom_line children of an occ_map element into an occurrence map
     * and sets it on the given relation.
     * @param iter the occ_map element
     * @param relation the RegistryRelation receiving the occurrence map
     */
    private void walkOccMap(final Element iter, final Object relation) throws Exception
    {
        LogHolder.entering("walkOccMap");

        // The relation is only cast and updated for an occ_map element, so other elements leave it
        // untouched.
        if (iter.getNodeName().equals("occ_map"))
        {
            NodeList children = iter.getChildNodes();
            // A new map is built on each call from this element's children alone.
            MutableOccMap occMap = new OccMapImpl();

            for (int ii = 0; ii < children.getLength(); ++ii)
            {
                Node child = children.item(ii);

                // Children with other names, such as whitespace text nodes, are skipped.
                if (child.getNodeName().equals(NODE_NAME))
                {
                    // Each bom_line is expected to carry both attributes. For example, <bom_line
                    // cad_occ_id="c1" pdm_occ_id="p1"/> records the pair c1, p1.
                    Node cadNode = child.getAttributes().getNamedItem(
                            ATTR_CAD_OCC_ID);
                    String cadOcc = cadNode.getNodeValue();

                    Node pdmNode = child.getAttributes().getNamedItem(
                            ATTR_PDM_OCC_ID);
                    String pdmOcc = pdmNode.getNodeValue();

                    occMap.setBomLineMap(cadOcc, pdmOcc);
                    LogHolder.debug("Read cad_occ_id ", cadOcc, " pdm_occ_id ", pdmOcc);
                }
            }
            ((RegistryRelation) relation).setOccMap(occMap);
        }
        LogHolder.exiting("walkOccMap");
    }

    public Element buildElement(Document doc, Object obj)
    {
        // Creates a bom_line element and fills it through the three-argument overload.
        Element result = doc.createElement(getNodeName());
        return buildElement(doc, result, obj);
    }

    /**
     * Sets the PDM and CAD occurrence ids of the first map entry as attributes of the element.
     * @param doc the owning document
     * @param obj Map from PDM occurrence id to CAD occurrence id
     * @return the given element
     */
    public Element buildElement(Document doc, Element elem, Object obj)
    {
        // Only the first key is used; with several entries, which key comes first depends on the
        // map's iteration order.
        Map id = ( Map )obj;
        Object[] pdmOcc = id.keySet().toArray();
        
        ServiceManager sm = ServiceManagerHolder.get();
        String pdmOccStr = sm.getPDMOccIdentifier( (PDMOccIdentifier) pdmOcc[0]);
        String cadOccStr = sm.getCADOccIdentifier( (CADOccIdentifier) id.get( pdmOcc[0] ));

        // Both attributes are set only when both ids convert to non-empty strings; otherwise the
        // element comes back bare.
        if (!ObjectUtil.isEmpty(cadOccStr) && !ObjectUtil.isEmpty(pdmOccStr) )
        {
            elem.setAttribute( ATTR_PDM_OCC_ID, pdmOccStr );
            elem.setAttribute( ATTR_CAD_OCC_ID, cadOccStr );
        }
        
        return elem;
    }

}
