/*
 * Reads the dataset map section of an XML configuration into an IManMutableTypeMap. walkNode
 * descends depth-first through element nodes until it reaches a dataset_map element and hands that
 * element to walkIManTypeMap. For each dataset child, walkIManTypeMap records its named reference
 * type and, when present, its allowed item types and workflows, all keyed by pdm_type.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.AbstractMapReader;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IManDatasetMapReader extends AbstractMapReader
{
    public IManDatasetMapReader()
    {
    }

    protected void walkNode(Node node, Object map)
        throws ConfigurationException
    {
        // Checked before the try block, so a wrong map type surfaces as ProgrammerException rather
        // than being wrapped.
        if (!(map instanceof IManMutableTypeMap))
        {
            throw new ProgrammerException("Map object must be an IManMutableTypeMap");
        }
        //walk nodes to find dataset map
        try
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                // Children of a dataset_map are not walked further here; other elements are
                // searched recursively, so each dataset_map anywhere in the tree is processed.
                if (node.getNodeName().equals("dataset_map"))
                {
                    walkIManTypeMap((Element)node, (IManMutableTypeMap)map);
                }
                else
                {
                    NodeList children = node.getChildNodes();
                    for (int i = 0; i < children.getLength(); ++i)
                    {
                        walkNode(children.item(i), map);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure during the walk, including one from a malformed dataset entry, is
            // rethrown as a ConfigurationException keeping the original as its cause.
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    private void walkIManTypeMap(Element element,
                                 IManMutableTypeMap map)
        throws Exception
    {
        LogHolder.entering("walkIManTypeMap");
        if (element.getNodeName().equals("dataset_map"))
        {
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i)
            {
                Node child = children.item(i);
                // Text and comment nodes between entries have other node names and are skipped.
                if (child.getNodeName().equals("dataset"))
                {
                    NamedNodeMap attributes = child.getAttributes();
                    Node pdmNode = attributes.getNamedItem("pdm_type");
                    // pdm_type and named_ref are required; when one is absent getNamedItem returns
                    // null and the dereference throws, ending the whole read.
                    String pdmType = pdmNode.getNodeValue();
                    Node namedRefNode = attributes.getNamedItem("named_ref");
                    String namedRef = namedRefNode.getNodeValue();
                    map.setNamedRefType(pdmType, namedRef);
                    Node allowedItemTypesNode =
                            attributes.getNamedItem("allowed_item_types");
                    if (allowedItemTypesNode != null)
                    {
                        String itemTypes = allowedItemTypesNode.getNodeValue();
                        // Colon-separated list: Part:Document gives allowed types Part and
                        // Document, with Part as the default item type.
                        String [] iTypes = StringUtil.splitToArray(itemTypes, ":");
                        ArrayList itemList = new ArrayList();
                        if (!ObjectUtil.isEmpty(iTypes))
                        {
                            itemList = (ArrayList) ObjectUtil.asList(iTypes);
                            // first allowed item type is the default
                            map.setItemTypeDefault(pdmType, iTypes[0]);
                        }
                        // Set even when the split yields nothing, leaving an empty allowed list
                        // and no default.
                        map.setAllowedItemTypes(pdmType, itemList);
                    }
                    Node allowedWorkFlowsNode =
                            attributes.getNamedItem("allowed_workflows");
                    if (allowedWorkFlowsNode != null )
                    {
                        String workflows = allowedWorkFlowsNode.getNodeValue();
                        String [] wTypes = StringUtil.splitToArray(workflows, ":");
                        ArrayList workflowList = new ArrayList();
                        if (!ObjectUtil.isEmpty(wTypes))
                        {
                            workflowList = (ArrayList) ObjectUtil.asList(wTypes);
                            LogHolder.log(Log.INFO,
                                          "Filtered Workflow List" + pdmType + "Begins");
                            LogHolder.log(Log.INFO, wTypes);
                            LogHolder.log(Log.INFO,
                                          "Filtered Workflow List" + pdmType + "Ends");
                        }
                        // Workflows follow the same colon-separated format but set no default; the
                        // list is logged at INFO when non-empty.
                        map.setAllowedWorkFlows(pdmType, workflowList);
                    }
                }
            }
        }
        LogHolder.exiting("walkIManTypeMap");
    }
}
