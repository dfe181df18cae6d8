/*
 * Turns one checked-out operation element into a DOM element named OperationElement for an XML
 * document. generateXMLElement treats the same object as a PE, an SOA and an IPro element at once,
 * writes its scalar properties as attributes, and then calls one private helper per list or nested
 * value. Each helper appends its own wrapper child, so the children appear in the order of those
 * calls. Only the instance-name helper writes a wrapper when its input is present but empty. The
 * finished node goes through the inherited generateElementForXML before it is returned.
 */
package com.solneno.ipemsoa.pe;

import com.solneno.cadpdm.AbstractCheckOutElementXMLBuilder;
import com.solneno.cadpdm.CheckOutElementXMLBuilder;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.FamilyTableContainerXMLBuilder;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.ipro.IProOperationElement;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads every value from the OperationElement passed in and keeps no state of its own, so one
 * instance can serve any number of calls.
 */
public class CheckOutElementImplXMLBuilder extends AbstractCheckOutElementXMLBuilder implements 
    CheckOutElementXMLBuilder {

    /**
     * The constants below are the XML attribute and child element names, so the reading side must
     * use the same strings.
     */
    private static final String PEMODEL =  "peModel";
    private static final String SIMPLIFIED_REPRESENTATION_NAMES =  "simpRepNames";
    private static final String SIMPLIFIED_REPRESENTATION_ACTIVE =  "simpRepActive";
    private static final String SUB_TYPE =  "subType";
    private static final String GENERIC =  "generic";
    private static final String INSTANCE =  "instance";
    private static final String PE_HEADER_TYPE =  "peHeaderType";
    private static final String INSTANCE_MAP =  "genInstMap";
    private static final String ASSEMBLY_COMPONENTS = "assemblyComponent";
    private static final String SHORT_FILE = "shortFile";
    private static final String FAMILY_TABLE_CONTAINER = "ftc";
    private static final String NEW_NAME_FOR_INTERCHANGE_COMP = "newNameForInterChangeComp";
    private static final String IPEM_CLONED_FT = "ipemClonedFT";
    private static final String IPEM_RETAIN_INSTANCES = "ipemRetainInstances";
    private static final String IPEM_RETAIN_INSTANCES_NEW_NAMES = "ipemRetainInstancesNewNames";
    
    /**
     * The three casts require oe to implement PEOperationElement, SOAOperationElement and
     * IProOperationElement; any other element fails with ClassCastException before the node is
     * filled.
     */
    public Element generateXMLElement(Document doc, OperationElement oe) {
		Element node = doc.createElement("OperationElement");
        PEOperationElement peElement =  (PEOperationElement)oe;
        SOAOperationElement soaOpEl = (SOAOperationElement)oe;
        // String.valueOf turns booleans into "true" or "false" and writes a null object reference
        // as the text "null", so these attributes are always present.
        node.setAttribute(PEMODEL, String.valueOf(peElement.getModel()));
        node.setAttribute(SIMPLIFIED_REPRESENTATION_ACTIVE, String.valueOf(peElement.isSimpRepActive()));
        node.setAttribute(SUB_TYPE, String.valueOf(peElement.getPESubType()));
        node.setAttribute(GENERIC, String.valueOf(peElement.isFamilyTableGeneric()));
        node.setAttribute(INSTANCE, String.valueOf(peElement.isFamilyTableInstance()));
        node.setAttribute(PE_HEADER_TYPE, peElement.getHeaderTypeString());
        node.setAttribute(ASSEMBLY_COMPONENTS, String.valueOf(soaOpEl.isAssemblyComponent()));
        // The short file is optional, so the shortFile attribute is written only when a file
        // exists, and it holds its absolute path.
        File shortFile = ((IProOperationElement)oe).getShortFile();
        if (shortFile != null) {
            node.setAttribute(SHORT_FILE, shortFile.getAbsolutePath());	
        }
        node.setAttribute(NEW_NAME_FOR_INTERCHANGE_COMP, peElement.getNewNameForInterChangeComp());
        node.setAttribute(IPEM_CLONED_FT, String.valueOf(peElement.getIpemClonedFT()));
        generateSimplifiedRepresentationsNamesElement(doc, node, SIMPLIFIED_REPRESENTATION_NAMES, 
                peElement.getSimpRepNames());
        generateInstanceNamesElement(doc, node, INSTANCE_MAP, soaOpEl.getGenAndInstMaps());
        generateReatinedInstanceElement(doc, node, IPEM_RETAIN_INSTANCES, peElement.getIpemRetainInstances());
        generateReatinedInstanceNewNamesElement(doc, node, IPEM_RETAIN_INSTANCES_NEW_NAMES, peElement.getIpemRetainInstancesCurrentNames());
        generateFamilyTableContainerElement(doc, node, FAMILY_TABLE_CONTAINER, peElement.getFamilyTableContainer());
        // This runs after all PE-specific children are added, so anything the inherited method
        // appends comes after them.
        super.generateElementForXML(doc, node, oe);
		return node;
    }

    /**
     * Writes one name child with a value attribute per array entry, in array order. Nothing is
     * written when ObjectUtil.isEmpty reports the array empty. For example, {"Master","Light"}
     * gives simpRepNames holding name value="Master" and name value="Light".
     */
    private void generateSimplifiedRepresentationsNamesElement(Document doc, Element node,
            String simplifiedRepresentationName, String[] simpRepNames) {
        if (!ObjectUtil.isEmpty(simpRepNames)) {
            Element childNode = doc.createElement(simplifiedRepresentationName);
            for (String simpRep : simpRepNames) {
                Element subChildNode = doc.createElement("name");
                subChildNode.setAttribute("value", simpRep);
                childNode.appendChild(subChildNode);
            }
            node.appendChild(childNode);
        }
    }
    
    /**
     * Only the table's values are written, and their order is the Hashtable's iteration order, not
     * insertion order. A null table writes nothing, but an empty one still gets an empty wrapper.
     * Values are read as String, so a non-String value fails with ClassCastException at
     * itr.next().
     */
    private void generateInstanceNamesElement(Document doc, Element node,
            String instanceElements, Hashtable genAndInstMaps) {
        if (genAndInstMaps != null) {
            Element childNode = doc.createElement(instanceElements);
            Iterator<String> itr = genAndInstMaps.values().iterator();
            while(itr.hasNext()) {
                Element subChildNode = doc.createElement("InstanceName");
                subChildNode.setAttribute("value", itr.next());
                childNode.appendChild(subChildNode);
            }
            node.appendChild(childNode);
        }
    }
    
    /**
     * Writes one ReatinedInstanceName child per retained instance name, in array order, and skips
     * the wrapper when the array is empty.
     */
    private void generateReatinedInstanceElement(Document doc, Element node,
            String retainedInstanceName, String[] retainedInstances) {
        if (!ObjectUtil.isEmpty(retainedInstances)) {
            Element childNode = doc.createElement(retainedInstanceName);
            for (String retainedInstance : retainedInstances) {
                Element subChildNode = doc.createElement("ReatinedInstanceName");
                subChildNode.setAttribute("value", retainedInstance);
                childNode.appendChild(subChildNode);
            }
            node.appendChild(childNode);
        }
    }

    /**
     * Uses the same pattern for the current names returned by getIpemRetainInstancesCurrentNames.
     * Each becomes a ReatinedInstanceNewName child, in array order.
     */
    private void generateReatinedInstanceNewNamesElement(Document doc, Element node,
            String retainedInstancesNewName, String[] retainedInstancesNewNames) {
        if (!ObjectUtil.isEmpty(retainedInstancesNewNames)) {
            Element childNode = doc.createElement(retainedInstancesNewName);
            for (String retainedInstanceNewName : retainedInstancesNewNames) {
                Element subChildNode = doc.createElement("ReatinedInstanceNewName");
                subChildNode.setAttribute("value", retainedInstanceNewName);
                childNode.appendChild(subChildNode);
            }
            node.appendChild(childNode);
        }
    }

    /**
     * The same tag name is used for the wrapper and is also passed to a new
     * FamilyTableContainerXMLBuilder, whose element is nested inside the wrapper. A null container
     * writes nothing.
     */
    private void generateFamilyTableContainerElement(Document doc, Element node,
            String familyTableContainer, FamilyTableContainer ftc) {
        if (ftc != null) {
            Element childNode = doc.createElement(familyTableContainer);
            FamilyTableContainerXMLBuilder ftcXMLBuilder = new FamilyTableContainerXMLBuilder();
            childNode.appendChild(ftcXMLBuilder.generateXMLElement(doc, familyTableContainer, ftc));
            node.appendChild(childNode);
        }
    }
}
