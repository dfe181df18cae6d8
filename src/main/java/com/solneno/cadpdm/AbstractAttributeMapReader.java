/*
 * Reads attribute-mapping XML into a MutableAttributeMap, then checks the loaded mappings against
 * the attribute definitions the PDM handler reports for each CAD type. walkNode searches the DOM
 * for attribute_map elements. walkAttributeMap resolves the colon-separated CAD types and has
 * walkAttribute turn each attribute element into an AttributeInfo placed in four scratch
 * collections, which are then appended to the map's per-type cadToPDM, pdmToCAD, cadToPDMInfo and
 * pdmInfoToCAD collections. createCADAttrInfoSOAAttrInfoMap relies on the service manager's type,
 * attribute and column maps; it rebuilds two static maps shared by every instance, logs database
 * mappings absent from the XML and raises one warning table for XML mappings absent from the
 * database.
 */
package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Subclasses decide which PDM names count as info fields and fill in the per-type work done after
 * the comparison in createCADAttrInfoSOAAttrInfoMap; the name parsers and the two add hooks may
 * also be overridden.
 */
public abstract class  AbstractAttributeMapReader extends AbstractMapReader
{
    /**
     * Resource bundle keys: the identification text has the integration type substituted into it,
     * and the mismatch key is passed to the alert handler together with the detail table.
     */
    private static final String MSG_ATTR_DEF_MISTMATCH_IDENTIFICATION = "com.solneno.cadpdm.AbstractAttributeMapReader.msgAttrDefMisMatchIdentification";
    private static final String MSG_ATTR_DEF_MISTMATCH                = "com.solneno.cadpdm.AbstractAttributeMapReader.msgAttrDefMisMatch";

    /**
     * Header keys for the mismatch table, in the same order as the rows built later: CAD type, CAD
     * attribute name, PDM attribute name.
     */
    private static final String LBL_COLUMN_CAD_TYPE                  = "com.solneno.cadpdm.AbstractAttributeMapReader.lblColumnCadType";
    private static final String LBL_COLUMN_ATTR_CAD_NAME               = "com.solneno.cadpdm.AbstractAttributeMapReader.lblColumnCadName";
    private static final String LBL_COLUMN_ATTR_PDM_NAME               = "com.solneno.cadpdm.AbstractAttributeMapReader.lblColumnPdmType";




	/**
	 * ServiceManagerHolder must already hold a service manager with a loaded config, because the
	 * validation flag is read here.
	 */
	public AbstractAttributeMapReader()
    {
        setParseValidation(ServiceManagerHolder.get().getConfig().getMapValidate());
    }


    /**
     * Recursive DOM walk: any element that is not attribute_map has its children walked in turn,
     * so attribute_map may sit at any depth below the node passed in.
     */
    @Override
    public void walkNode(Node node, Object map) throws CADPDMException
    {
        // The type check sits outside the try, so a wrong map type reaches the caller as
        // ProgrammerException rather than being wrapped below.
        if (map instanceof MutableAttributeMap == false)
        {
            throw new ProgrammerException("Map object must be a MutableAttributeMap");
        }
        try
        {
            // Text, comment and other non-element nodes are skipped without descending, so callers
            // must pass an element such as the document's root element.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                
            	// Once an attribute_map is found the walk stops descending here; only its direct
            	// attribute children are read by walkAttributeMap.
            	if (node.getNodeName().equals("attribute_map"))
                {
                	
                    walkAttributeMap((Element)node, (MutableAttributeMap)map);
                }
               else
                {
                    NodeList    children = node.getChildNodes();
                		
                    for (int i = 0; i < children.getLength(); i++)
                    {
                        walkNode(children.item(i), map);
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Every failure, including ConfigurationExceptions raised deeper down and runtime
            // exceptions from absent XML attributes, surfaces here as one ConfigurationException
            // with the original exception as its cause.
            throw new ConfigurationException("Error parsing attribute map", e);
        }
    }

    /**
     * Default parsing only rejects null and returns the string itself; the result becomes the CAD
     * name object of the AttributeInfo.
     */
    protected Object parseCADName(String value) throws CADPDMException
    {
        if (value == null)
        {
            throw new ConfigurationException("Null value given for attribute's CAD name");
        }
        return value;
    }

    /**
     * Counterpart for the PDM name, with the same null rule; its result is what isPDMInfoField
     * later receives.
     */
    protected Object parsePDMName(String value) throws CADPDMException
    {
        if (value == null)
        {
            throw new ConfigurationException("Null value given for attribute's PDM name");
        }
        return value;
    }

    /**
     * Decides whether a mapping with this PDM name also belongs to the info collections in
     * addCADToPDMAttribute.
     */
    protected abstract boolean isPDMInfoField(Object pdmName) throws CADPDMException;

    /**
     * Every CAD-to-PDM attribute goes into cadToPDM; an info field is additionally placed into
     * both info collections, so the same AttributeInfo object can end up in three collections.
     */
    protected void addCADToPDMAttribute(AttributeInfo attribute,
                                        AttributeInfoCollection cadToPDM,
                                        AttributeInfoCollection cadToPDMInfo,
                                        AttributeInfoCollection pdmInfoToCAD)
    throws CADPDMException
    {
        cadToPDM.add(attribute);
        if (isPDMInfoField(attribute.getPDMName()))
        {
            cadToPDMInfo.add(attribute);
            pdmInfoToCAD.add(attribute);
        }
    }

    /**
     * Hook for the PDM-to-CAD side; the default just appends.
     */
    protected void addPDMToCADAttribute(AttributeInfo attribute,
                                        AttributeInfoCollection pdmToCAD)
    throws CADPDMException
    {
        pdmToCAD.add(attribute);
    }

    /**
     * Builds the default value by reflection through a single-String constructor, e.g. type
     * "Integer" with value "12" resolves java.lang.Integer and calls Integer("12"), while "Date"
     * with any text just yields that text as a String.
     */
    protected Object setDefaultObject(String type, String value) throws CADPDMException
    {

        Object object = null;

        try
        {
            Object[] args = new Object[]{value};
            Class[] params = new Class[]{String.class};

            String className = type;

            // Dates are kept as strings; unqualified type names are taken from java.lang
            if (type.equalsIgnoreCase("Date"))
            {
                className = "java.lang.String";
            }
            else if (type.indexOf('.') == -1)
            {
                className = "java.lang." + type;
            }
            // A fully qualified name such as java.math.BigDecimal is used as given; an unqualified
            // name outside java.lang fails here as not recognized.
            Class classDefinition = Class.forName(className);
            Constructor constructor = classDefinition.getConstructor(params);

            // A constructor that rejects the text, e.g. Integer("abc"), throws inside newInstance
            // and arrives wrapped as InvocationTargetException, reported below as an invalid
            // value.
            object = constructor.newInstance(args);

        }
        catch (ClassNotFoundException e)
        {
            throw new ConfigurationException("Default attribute value type " + type + " not recognized");
        }
        catch (NoSuchMethodException e)
        {
            throw new ConfigurationException("Default attribute value type " + type + " has no constructor");
        }
        catch (InvocationTargetException e)
        {
            throw new ConfigurationException("Default " + type + " attribute value " + value +
                                              " is invalid");
        }
        catch (Exception e)
        {
            throw new ConfigurationException("Error while reading " + type + " default value " + value);
        }


        return object;
    }

    /**
     * Accepts "create" or "ignore" in any case; null or any other text throws, so the initial
     * value is only a placeholder.
     */
    protected int setMissingAttributeAction(String value) throws CADPDMException
    {
        int action = AttributeInfo.MISSING_ATTRIBUTE_CREATE;
        if (value != null && value.equalsIgnoreCase("create"))
        {
            action = AttributeInfo.MISSING_ATTRIBUTE_CREATE;
        }
        else if (value != null && value.equalsIgnoreCase("ignore"))
        {
            action = AttributeInfo.MISSING_ATTRIBUTE_IGNORE;
        }
        else
        {
            throw new ConfigurationException(value + " is not a valid missing attribute action");
        }
        return action;
    }

    /**
     * Accepts "none", "mandatory" or "conditional" in any case; null or any other text throws.
     */
    protected int setPrompt(String value) throws CADPDMException
    {
        int prompt = AttributeInfo.PROMPT_NONE;
        if (value != null && value.equalsIgnoreCase("none"))
        {
            prompt = AttributeInfo.PROMPT_NONE;
        }
        else if (value != null && value.equalsIgnoreCase("mandatory"))
        {
            prompt = AttributeInfo.PROMPT_MANDATORY;
        }
        else if (value != null && value.equalsIgnoreCase("conditional"))
        {
            prompt = AttributeInfo.PROMPT_CONDITIONAL;
        }
        else
        {
            throw new ConfigurationException(value + " is not a valid prompt type");
        }
        return prompt;
    }

    /**
     * Maps "any", "master" and "non_master" in any case to the master constraint constants;
     * walkAttribute handles its constraint element inline and also accepts the flag-style values
     * there.
     */
    protected int setConstraint(String value) throws CADPDMException
    {
        int result = AttributeInfo.CONSTRAINT_NONE;

        if (value != null && value.equalsIgnoreCase("any"))
        {
            result = AttributeInfo.CONSTRAINT_NONE;
        }
        else if (value != null && value.equalsIgnoreCase("master"))
        {
            result = AttributeInfo.CONSTRAINT_MASTER;
        }
        else if (value != null && value.equalsIgnoreCase("non_master"))
        {
            result = AttributeInfo.CONSTRAINT_NON_MASTER;
        }
        else
        {
            throw new ConfigurationException(value + " is not a valid attribute constraint");
        }

        return result;
    }

    /**
     * The cad_type attribute may list several types separated by ":", e.g. "part:assembly" gives
     * two CADTypes, and every attribute parsed here is registered for each of them.
     */
    private void walkAttributeMap(Element element, MutableAttributeMap map) throws Exception
    {

    	if (element.getNodeName().equals("attribute_map"))
        {
        	String types = element.getAttribute("cad_type");


            LogHolder.debug("Attributes for \"", types, "\"...");

            String[] strTypes = StringUtil.splitToArray(types, ":");
            CADType cadTypes[] = new CADType[strTypes.length];
            TypeFactory tf = TypeFactory.getFactory();
            for (int i = 0; i < strTypes.length; i++)
            {
                cadTypes[i] = tf.getCADType(strTypes[i]);
            }
            // Scratch targets in order: cadCollection1 feeds cadToPDM, pdmCollection1 feeds
            // pdmToCAD, cadCollection2 feeds cadToPDMInfo and pdmCollection2 feeds pdmInfoToCAD.
            AttributeInfoCollectionImpl cadCollection1 = new AttributeInfoCollectionImpl();
            AttributeInfoCollectionImpl pdmCollection1 = new AttributeInfoCollectionImpl();
            AttributeInfoCollectionImpl cadCollection2 = new AttributeInfoCollectionImpl();
            AttributeInfoCollectionImpl pdmCollection2 = new AttributeInfoCollectionImpl();

            NodeList children = element.getChildNodes();

            for (int i = 0; i < children.getLength(); i++)
            {
                Node node = children.item(i);

                // Only direct children named attribute are read; other children, text and comments
                // are ignored.
                if (node.getNodeName().equals("attribute"))
                {
                    walkAttribute((Element)node, cadCollection1, pdmCollection1, cadCollection2, pdmCollection2);
                }
            }

            // The same AttributeInfo objects are appended to the collection of every listed type;
            // an existing collection is reused, so several attribute_map elements for one type
            // accumulate.
            if (cadCollection1.getSize() > 0)
            {
                for (int i = 0; i < cadTypes.length; i++)
                {
                    AttributeInfoCollection c = map.cadToPDM(cadTypes[i]);
                    if (c == null)
                    {
                        c = new AttributeInfoCollectionImpl();
                        map.setCADToPDMAttribute(cadTypes[i], c);
                    }
                    addAttributeInfoCollection(cadCollection1, c);
                }
            }
            if (pdmCollection1.getSize() > 0)
            {
                for (int i = 0; i < cadTypes.length; i++)
                {
                    AttributeInfoCollection c = map.pdmToCAD(cadTypes[i]);
                    if (c == null)
                    {
                        c = new AttributeInfoCollectionImpl();
                        map.setPDMToCADAttribute(cadTypes[i], c);
                    }
                    addAttributeInfoCollection(pdmCollection1, c);


                }
            }
            if (cadCollection2.getSize() > 0)
            {
                for (int i = 0; i < cadTypes.length; i++)
                {
                    AttributeInfoCollection c = map.cadToPDMInfo(cadTypes[i]);
                    if (c == null)
                    {
                        c = new AttributeInfoCollectionImpl();
                        map.setCADToPDMInfoAttribute(cadTypes[i], c);
                    }
                    addAttributeInfoCollection(cadCollection2, c);
                }
            }
            if (pdmCollection2.getSize() > 0)
            {
                for (int i = 0; i < cadTypes.length; i++)
                {
                    AttributeInfoCollection c = map.pdmInfoToCAD(cadTypes[i]);
                    if (c == null)
                    {
                        c = new AttributeInfoCollectionImpl();
                        map.setPDMInfoToCADAttribute(cadTypes[i], c);
                    }
                    addAttributeInfoCollection(pdmCollection2, c);
                }
            }

        }
    }

    /**
     * Reads the child elements of one attribute element into locals and only builds an
     * AttributeInfo once all children are seen, so child order does not matter except where a
     * child repeats.
     */
    private void walkAttribute(Element element, AttributeInfoCollection cadCollection1,
                               AttributeInfoCollection pdmCollection1,
                               AttributeInfoCollection cadCollection2,
                               AttributeInfoCollection pdmCollection2)
    throws CADPDMException
    {

    	if (element.getNodeName().equals("attribute"))
        {
            NodeList children = element.getChildNodes();

            String cadName = null;
            String pdmName = null;

            Object cadObject = null;
            Object pdmObject = null;
            int prompt = AttributeInfo.PROMPT_NONE;
            Object defaultObject = null;
            String defaultType = null;
            String defaultValue = null;
            int missingAttributeAction = AttributeInfo.MISSING_ATTRIBUTE_CREATE;
            String direction = null;
            String attrTruncate = null;
            int constraint = AttributeInfo.CONSTRAINT_NONE;
            boolean reserved = false;
            boolean useDefaultCfg = false;
            boolean useLocaleConstraint = false;



            // A repeated child overwrites the earlier value, except constraint children, whose
            // flags combine, e.g. "master" then "reserved" gives a master constraint that is also
            // reserved.
            int nChildren = children.getLength();
            for (int i = 0; i < nChildren; i++)
            {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    String childNodeName = child.getNodeName();

                    if (childNodeName.equals("cad_name"))
                    {
                    	
                        // When the child lacks a value attribute getNamedItem returns null, and
                        // the exception from getNodeValue surfaces from walkNode as a
                        // ConfigurationException; the same holds for the other children below.
                        Node n = child.getAttributes().getNamedItem("value");
                        cadName = n.getNodeValue();
                        LogHolder.debug("Attribute CAD name: \"", cadName, "\"");

                        // The raw string is kept for the presence check further down, while the
                        // parsed object is what goes into the AttributeInfo.
                        cadObject = parseCADName(cadName);
                        
                    }
                    else if (childNodeName.equals("pdm_name"))
                    {
                    	
                        Node n = child.getAttributes().getNamedItem("value");
                        pdmName = n.getNodeValue();
                        LogHolder.debug("Attribute PDM name: \"", pdmName, "\"");

                        pdmObject = parsePDMName(pdmName);
                        
                    }
                    else if (childNodeName.equals("prompt"))
                    {
                        Node n = child.getAttributes().getNamedItem("value");
                        String value = n.getNodeValue();

                        prompt = setPrompt(value);
                        
                    }
                    else if (childNodeName.equals("default"))
                    {
                        // The type attribute is required; the value is taken only when the
                        // element's first child is a text node, so an empty default records just
                        // the type and no default value.
                        Node n = child.getAttributes().getNamedItem("type");
                        defaultType = n.getNodeValue();


                        Node node = child.getFirstChild();
                       
                        if (node != null && node.getNodeType() == Node.TEXT_NODE)
                        {
                            Text text = (Text)node;
                            defaultValue = text.getData();

                            defaultObject = setDefaultObject(defaultType, defaultValue);
                            		
                        }
                    }
                    else if (childNodeName.equals("missing_attribute_action"))
                    {
                        Node n = child.getAttributes().getNamedItem("value");
                        String value = n.getNodeValue();

                        missingAttributeAction = setMissingAttributeAction(value);
                    }
                    else if (childNodeName.equals("direction"))
                    {
                        Node n = child.getAttributes().getNamedItem("value");
                        direction = n.getNodeValue();
                    }
                    else if(childNodeName.equals("truncate"))
                    {
                        Node n = child.getAttributes().getNamedItem("value");
                        attrTruncate = n.getNodeValue();

                    }
                    else if (childNodeName.equals("constraint"))
                    {
                        // Flag values accumulate; "any" clears reserved and use_default_cfg but
                        // leaves use_locale set, so "reserved" followed by "any" ends unreserved.
                        Node n = child.getAttributes().getNamedItem("value");
                        String value = n.getNodeValue();

                        if (value != null && value.equalsIgnoreCase("any"))
                        {
                            constraint = AttributeInfo.CONSTRAINT_NONE;
                            reserved = false;
                            useDefaultCfg = false;
                        }
                        else if (value != null && value.equalsIgnoreCase("master"))
                        {
                            constraint = AttributeInfo.CONSTRAINT_MASTER;
                        }
                        else if (value != null && value.equalsIgnoreCase("non_master"))
                        {
                            constraint = AttributeInfo.CONSTRAINT_NON_MASTER;
                        }
                        else if (value != null && value.equalsIgnoreCase("reserved"))
                        {
                            reserved = true;
                        }
                        else if (value != null && value.equalsIgnoreCase("use_default_cfg"))
                        {
                            useDefaultCfg = true;

                        }
                        else if (value != null && value.equalsIgnoreCase("use_locale"))
                        {
                            useLocaleConstraint = true;

                        }
                        else
                        {
                            throw new ConfigurationException(value + " is not a valid attribute constraint");
                        }
                    }


                }
            }

            // An attribute element lacking either cad_name or pdm_name is dropped without error.
            if (cadName != null && pdmName != null)
            {

                AttributeInfo attribute = new AttributeInfo(cadObject, pdmObject);

                if (defaultType != null)
                {
                    attribute.setDefaultType(defaultType);
                }
                if (defaultObject != null)
                {
                    attribute.setDefaultValue(defaultObject);
                }

                attribute.setMissingAttributeAction(missingAttributeAction);
                
                // Only "true" in any case turns truncation on; any other text or an absent element
                // leaves it off.
                if (attrTruncate != null)
                {
                    if (attrTruncate.equalsIgnoreCase("true"))
                    {
                        attribute.setTruncate(true);
                    }
                    else
                    {
                        attribute.setTruncate(false);
                    }
                }
                else
                {
                    attribute.setTruncate(false);
                }
                attribute.setPromptType(prompt);
                attribute.setMasterConstraint(constraint);
                attribute.setReservedConstraint(reserved);
                attribute.setDefaultCfgConstraint(useDefaultCfg);
                attribute.setUseLocaleConstraint(useLocaleConstraint);

                boolean toCAD = true;
                boolean toPDM = true;

                // Null, empty or "both" keeps both directions; "cadtopdm" drops the PDM-to-CAD
                // side and "pdmtocad" drops the CAD-to-PDM side.
                if (!ObjectUtil.isEmpty(direction) && !direction.equalsIgnoreCase("both"))
                {
                    if (direction.equalsIgnoreCase("cadtopdm"))
                    {
                        toCAD = false;
                    }
                    else if (direction.equalsIgnoreCase("pdmtocad"))
                    {
                        toPDM = false;
                    }
                    else
                    {
                        throw new ConfigurationException(direction +
                                                         " is not a valid attribute direction");
                    }
                }
                if (toPDM)
                {
                	// use_locale suppresses the CAD-to-PDM side even when the direction allows it,
                	// so use_locale together with "cadtopdm" registers the attribute nowhere.
                	if (!useLocaleConstraint)
                	{
                		addCADToPDMAttribute(attribute, cadCollection1, cadCollection2, pdmCollection2);
                	}
                	else
                	{
                		LogHolder.log(Log.DEBUG, "Skipped the cadtopdm mapping for " +
                					   attribute + " as use_locale constraint is in effect");
                	}
                }
                if (toCAD)
                {
                    addPDMToCADAttribute(attribute, pdmCollection1);
                }
            }
        }
    }

    /**
     * Appends each element of src to dst in iteration order, sharing the same AttributeInfo
     * objects rather than copying them.
     */
    private void addAttributeInfoCollection(AttributeInfoCollection src, AttributeInfoCollection dst)
    {
        Iterator iter = src.getIterator();
        while (iter.hasNext())
        {
            dst.add((AttributeInfo)iter.next());
        }
    }


    /**
     * The HashMap is keyed by AttributeInfo objects, not by names; each AttributeInfo in info
     * whose lookup gives a non-null value yields one AttributeValue, in info's iteration order.
     */
    public AttributeValueCollection createAttributeValueCollection(AttributeInfoCollection info, HashMap AttrNameValue) throws CADPDMException
    {
        LogHolder.entering("AbstractAttributeMapReader.createAttributeValueCollection");
        AttributeValueCollection values = ServiceManagerHolder.get().newAttributeValueCollection();
        Iterator iter = info.getIterator();
        
        int ii = 0;
        while (iter.hasNext())
        {
            AttributeInfo attrInfo = (AttributeInfo)iter.next();
         
            Object value = AttrNameValue.get(attrInfo);
            if (value != null)
            {
                AttributeValue attrValue = new AttributeValue(attrInfo, value);
                values.add(attrValue);
                ii++;
            }
        }
        
        LogHolder.exiting("AbstractAttributeMapReader.createAttributeValueCollection");
        return values;
    }
    
    	/**
    	 * Static CADType to per-type HashMap; each per-type map goes from an XML AttributeInfo to
    	 * either one definition object from the PDM handler or an ArrayList of such objects.
    	 */
    	private static HashMap _cadTypeCADAttrInfoSOAAttrInfoMap = new HashMap();
		/**
		 * Static set-like map holding each AttributeInfo against itself; filled only for
		 * candidates checked during the comparison.
		 */
		private static HashMap _allAttributesInfo  = new HashMap();

		public static HashMap getAttrInfoCadAttrDefMap()
		{
			return _cadTypeCADAttrInfoSOAAttrInfoMap;
		}



    /**
     * For each CAD type, pairs the XML and column-map AttributeInfos with the definitions
     * getAttributeNames reports, and diffs the two sets by "cadName%%pdmName" keys kept in cadMap
     * (XML side) and soaMap (database side).
     */
    public HashMap createCADAttrInfoSOAAttrInfoMap() throws CADPDMException
	{
	    LogHolder.entering("AbstractAttributeMapReader.createCADAttrInfoSOAAttrInfoMap");
		ServiceManager sm = ServiceManagerHolder.get();
	    CADType[] ctypes = sm.getTypeMap().toCADTypeArray();
	    PDMOperationHandler pdm = sm.getPDMOperationHandler();

	    // Both static maps are rebuilt from scratch on every call, so results from an earlier call
	    // do not survive.
	    getAttrInfoCadAttrDefMap().clear();
	    getAllAttributeInfoObjects().clear();

	    // separates CAD name and PDM name in the comparison keys
	    String delimeter = "%%";
	    StringBuffer extraAttributes = new StringBuffer();

	    DetailMessageData detailMessageData = new DetailMessageData("",new String[]{
				LBL_COLUMN_CAD_TYPE , LBL_COLUMN_ATTR_CAD_NAME , LBL_COLUMN_ATTR_PDM_NAME }) ;
	    ColumnMap col = sm.getColumnMap();
    	ArrayList tcPropertiesNamesSubstituted = new ArrayList();
    	ArrayList tcPropertiesNamesSubstitutedNames = new ArrayList();
    	ArrayList skipColumnAttributeProperty = new ArrayList();
		AttributeInfoCollection columnAttrInfoCol = new AttributeInfoCollectionImpl();
		// Column-map attributes are gathered once, before the type loop, and take part in the
		// comparison for every CAD type.
		if(col  != null)
    	{
	    	String tagArray[] = col.getTagLabelArray();
	    	Object pdmNameArray[] = col.getPDMNameArray();
	    	if((tagArray != null) && (pdmNameArray != null))
	    	{
		    	for (int i = 0;i<tagArray.length;i++)
		    	{
		    		// Tags lacking a tag label or a PDM name are skipped.
		    		if(tagArray[i] != null  && pdmNameArray[i] != null)
		    		{
		    			AttributeInfoCollection colinfo =  col.pdmToColumn(tagArray[i]);
		    			if (colinfo != null)
		    			{
		    				addAttributeInfoCollection(colinfo,columnAttrInfoCol);
		    			}
		    		}
		    	}
	    	}
    	}
	    for (int ss = 0; ss < ctypes.length;ss++)
	    {
	    	AttributeInfoCollection attrInfoCol = new AttributeInfoCollectionImpl();
    		ArrayList combinedAttrColumnAttrInfoCol = new ArrayList();
   		
	    	HashMap CADAttrInfoSOAAttrInfoMap = new HashMap();
	    	CADType cType = ctypes[ss];
	    	ArrayList cadNames = new ArrayList();
	    	ArrayList pdmNames = new ArrayList();
	    	ArrayList cadAttributeMapingDefinitionsList = new ArrayList();


	        // Fills three parallel lists, so index ii in cadNames, pdmNames and the definitions
	        // list describes one database mapping.
	        pdm.getAttributeNames(cType, cadNames, pdmNames, cadAttributeMapingDefinitionsList);
	    	AttributeMap map = sm.getAttributeMap();
	        // Without an attribute map both collections stay empty, column attributes included,
	        // and every database mapping is reported as extra.
	        if (map!=null)
	        {
	            AttributeInfoCollection info;
	        	info = map.cadToPDM(cType);
	            if (info != null && info.getSize() > 0)
	            {
	                addAttributeInfoCollection(info, attrInfoCol);
	            }
	            info = map.pdmToCAD(cType);
	            if (info != null && info.getSize() > 0)
	            {
	            	
	                addAttributeInfoCollection(info, attrInfoCol);
	            }
	            info = map.cadToPDMInfo(cType);
	            if (info != null && info.getSize() > 0)
	            {
	                addAttributeInfoCollection(info, attrInfoCol);
	            }
	            info = map.pdmInfoToCAD(cType);
	            if (info != null && info.getSize() > 0)
	            {
	                addAttributeInfoCollection(info, attrInfoCol);
	            }
	            // The combined list keeps duplicates, e.g. an attribute mapped both ways appears
	            // once from cadToPDM and once from pdmToCAD.
	            Iterator itt = attrInfoCol.getIterator();
	            while (itt.hasNext())
	            {
	    			AttributeInfo ittinfo = (AttributeInfo) itt.next();
	    			
	    			combinedAttrColumnAttrInfoCol.add(ittinfo);
	            }
	            // Column attributes are added to both attrInfoCol, which only drives the count and
	            // log below, and the combined list used for matching.
	            if ((columnAttrInfoCol != null) && (columnAttrInfoCol.getSize() > 0)) 
	        	{
	    	        addAttributeInfoCollection(columnAttrInfoCol,attrInfoCol);
	            	itt = columnAttrInfoCol.getIterator();
	                while (itt.hasNext())
	                {
	        			AttributeInfo ittinfo = (AttributeInfo) itt.next();
	        			
	        			combinedAttrColumnAttrInfoCol.add(ittinfo);
	                }
		    	}

	        }

	    	HashMap cadMap = new HashMap();
	    	HashMap soaMap = new HashMap();
	    	int xmltagsCount = attrInfoCol.getSize();
	    	StringBuffer cadString = new StringBuffer();
	    	StringBuffer pdmString = new StringBuffer();
	    	// The listing is built when the suppression level is above 30 or when the XML count,
	    	// which includes column attributes and duplicates, differs from the database count.
	    	if(LogHolder.getSuppressionLevel()>30 || xmltagsCount != cadNames.size() )
	    	{
		    	cadString.append(xmltagsCount + " Mappings defined in XML file for CADType:" + cType.getString() + "\n");
		    	Iterator iter = attrInfoCol.getIterator();
		        while (iter.hasNext())
		        {
		    		AttributeInfo info = (AttributeInfo) iter.next();
		    		cadString.append("    XML MAPPING: CADName:PDMName=" + info.getCADName() + ":" + info.getPDMName().toString().replace("Teamcenter Attribute ",""  ) + "\n");
		        }
		        pdmString.append(cadNames.size() + " Mappings defined in Teamcenter Database for CADType:" + cType.getString() + "\n");
		
		    	for(int ff=0; ff<cadNames.size(); ff++)
		    	{
		    		String DatasetpdmName = (String) pdmNames.get(ff);
		    		// A PDM name without a dot is qualified with "Dataset.", e.g. "object_desc"
		    		// becomes "Dataset.object_desc", while "Item.name" is kept.
		    		if (DatasetpdmName.indexOf(".") == -1)
		    		{
		    			DatasetpdmName = "Dataset.".concat(DatasetpdmName);
		    		}
		    		pdmString.append("    SOA CADName:PDMName=" + (String) cadNames.get(ff) + ":" + DatasetpdmName + "\n");
		    	}
	    	}
	    	
	    	if (LogHolder.getSuppressionLevel()>30 || xmltagsCount != cadNames.size())
	    	{
	    		LogHolder.debug(cadString.toString());
		    	LogHolder.debug(pdmString.toString());
			}
				    	
	    	// Each database mapping is first added to soaMap and then attached to the matching XML
	    	// AttributeInfos in this type's map.
	    	for(int ii=0; ii<cadNames.size(); ii++)
	    	{
	    		Object cadName = new Object();
	    		Object pdmName = new Object();
	
	    		String pdmNameStr = (String)pdmNames.get(ii);
	    		if (pdmNameStr.indexOf(".") == -1)
	    		{ 
	    			pdmNameStr = "Dataset.".concat(pdmNameStr);
	    		}
	    		pdmName = pdmNameStr;
	    		cadName = (String)cadNames.get(ii);
	    		// a name starting with "%" keeps only its last "%"-separated part
	    		if(((String)cadName).startsWith("%"))
	    		{
	    			String[] stripCadName = StringUtil.splitToArray((String)cadName, "%");
	    			if(stripCadName != null){
	    				cadName = stripCadName[stripCadName.length - 1];
	    			}
	    		}
	    		String DatasetpdmName = pdmName.toString();
	    		// E.g. CAD name "%x%PartNo" reduced to "PartNo" with PDM name
	    		// "Dataset.object_desc" gives key "PartNo%%Dataset.object_desc".
	    		String key = cadName.toString().concat(delimeter).concat(DatasetpdmName);
	    		soaMap.put(key, DatasetpdmName);
				if(combinedAttrColumnAttrInfoCol.size() > 0)
				{
					// Candidates are grouped by their exact CAD name string, so this lookup is
					// case-sensitive even though the check below ignores case.
					HashMap cadNameAttrInfoListMap = getCADToPDMAttrListMapForAll(combinedAttrColumnAttrInfoCol);
					ArrayList AttrInfoList = (ArrayList) cadNameAttrInfoListMap.get(cadName);
					if(AttrInfoList != null)
					{
						boolean foundMatch = false;
						for(int jj=0; jj<AttrInfoList.size(); jj++)
						{
							AttributeInfo inf = (AttributeInfo) AttrInfoList.get(jj);
							_allAttributesInfo.put(inf, inf);
							String infCADName = inf.getCADName().toString();
							String infPDMName = inf.getPDMName().toString();
							String newPropName = pdm.getAttributePropName(inf);
							// A candidate matches when its CAD name equals the database name
							// ignoring case and the database PDM name occurs anywhere within the
							// candidate's PDM name or within the property name the handler derives
							// from it.
							if (infCADName.equalsIgnoreCase(cadName.toString()) && 
								(infPDMName.lastIndexOf(pdmName.toString()) !=  -1 || newPropName.lastIndexOf(pdmName.toString()) != -1) )		
							{
								// The first definition is stored as a single object; a second
								// distinct one turns the entry into an ArrayList, e.g. D1 then D2
								// gives [D1, D2], and D1 again leaves it unchanged.
								Object obj = CADAttrInfoSOAAttrInfoMap.get(inf);
								if(obj != null)
								{
									ArrayList tcAttributeInfoList = new ArrayList();
									if(obj instanceof ArrayList)
									{
										tcAttributeInfoList = (ArrayList) CADAttrInfoSOAAttrInfoMap.get(inf);
									}
									else
									{
										tcAttributeInfoList.add(CADAttrInfoSOAAttrInfoMap.get(inf));
									}
									if(!tcAttributeInfoList.contains(cadAttributeMapingDefinitionsList.get(ii)))
									{    										
										tcAttributeInfoList.add(cadAttributeMapingDefinitionsList.get(ii));
									}
									CADAttrInfoSOAAttrInfoMap.put(inf, tcAttributeInfoList);
								}
								else
								{
									CADAttrInfoSOAAttrInfoMap.put(inf, cadAttributeMapingDefinitionsList.get(ii) );
								}

								// When the match came through the derived property name and the
								// candidate's PDM name has exactly two ":"-separated parts, the
								// soaMap key is replaced by one using the second part, e.g. "A:B"
								// gives key "PartNo%%B" with value "B".
								if(newPropName.lastIndexOf(pdmName.toString()) != -1)
								{
									String[] matchingCadMapping = infPDMName.split(":");
						    		if(matchingCadMapping.length == 2)
						    		{
										soaMap.remove(key);
										String key2 = cadName.toString().concat(delimeter).concat(matchingCadMapping[1]);
										soaMap.put(key2, matchingCadMapping[1]);
						    		}
								}
								foundMatch = true;
							}
							// On the last candidate with no match found, the definition is
							// attached to every candidate in the list, and here the entry is
							// always stored as an ArrayList, even for a first definition.
							if(jj == (AttrInfoList.size()-1) && !foundMatch)
							{
								ArrayList tcAttributeInfoList = new ArrayList();
								for(int ff=0; ff<AttrInfoList.size(); ff++)
								{
									AttributeInfo inf1 = (AttributeInfo) AttrInfoList.get(ff);
									String inf1CADName = inf1.getCADName().toString();
									if(	inf1CADName.equalsIgnoreCase(cadName.toString()))
									{
										tcAttributeInfoList = new ArrayList();
										if(CADAttrInfoSOAAttrInfoMap.get(inf1) != null)
										{
											Object obj = CADAttrInfoSOAAttrInfoMap.get(inf1);
											if(obj instanceof ArrayList)
											{
												tcAttributeInfoList = (ArrayList) CADAttrInfoSOAAttrInfoMap.get(inf1);
											}
											else
											{
												tcAttributeInfoList.add(CADAttrInfoSOAAttrInfoMap.get(inf1));
											}
										}
										if(!tcAttributeInfoList.contains(cadAttributeMapingDefinitionsList.get(ii)))
										{    										
											tcAttributeInfoList.add(cadAttributeMapingDefinitionsList.get(ii));
										}
										CADAttrInfoSOAAttrInfoMap.put(inf1, tcAttributeInfoList);
		        						
										String inf1PDMName = inf1.getPDMName().toString();
										String inf1PDMNameStr = inf1PDMName.replace("Teamcenter Attribute ",""  );
		        						
				
										if(inf1PDMNameStr.indexOf(":") != -1)
										{
											inf1PDMNameStr = (inf1PDMNameStr.split(":"))[1];
										}
									}
								}
							}
						}
					}
				}
	    	}
		
			// Builds the XML side of the diff: the fixed prefix string is removed from each PDM
			// name and only the part after its last ":" is kept, e.g. "X:Y:Z" gives "Z".
			if(combinedAttrColumnAttrInfoCol.size() > 0)
			{
				HashMap cadNameAttrInfoListMap = getCADToPDMAttrListMapForAll(combinedAttrColumnAttrInfoCol);
				Iterator cadNameIter = cadNameAttrInfoListMap.keySet().iterator();
			    while (cadNameIter.hasNext())
			    {
					Object cadName = cadNameIter.next();
					ArrayList AttrInfoList = (ArrayList) cadNameAttrInfoListMap.get(cadName);
					if(AttrInfoList != null)
					{
						for(int jj=0; jj<AttrInfoList.size(); jj++)
						{
							AttributeInfo inf = (AttributeInfo) AttrInfoList.get(jj);
							String infCADName = inf.getCADName().toString();
							String infPDMName = inf.getPDMName().toString();
							String infPDMNameStr = infPDMName.replace("Teamcenter Attribute ","");
							if(infPDMNameStr.indexOf(":") != -1)
							{
								String[] arr = infPDMNameStr.split(":");
								infPDMNameStr = arr[arr.length -1];
							}
							String key = infCADName.concat(delimeter).concat(infPDMNameStr);
							cadMap.put(key, infPDMNameStr );
						}
					}
				}
			}
			// XML mappings with no database key, or with a PDM value differing other than by case,
			// become rows of the warning table; keys themselves are compared case-sensitively.
			Iterator iter = cadMap.keySet().iterator();
	    	while (iter.hasNext())
	        {
	    		String cadMapKey = (String) iter.next();
	    		if(soaMap.containsKey(cadMapKey) && (soaMap.get(cadMapKey).toString().equalsIgnoreCase(cadMap.get(cadMapKey).toString())))
	    		{
	    			continue;
	    		}
	    		// The split pattern "%%" contains no regex metacharacters, so names[0] is the CAD
	    		// name part of the key.
	    		String[] names = (cadMapKey).split(delimeter);
	    		String[] rowValues = new String[] {cType.getString(),names[0], (cadMap.get(cadMapKey)).toString() };
				detailMessageData.addRowDataInDetailTable(rowValues);
	    	}
	
	    	// Database mappings with no matching XML key, or with a differing value, are collected
	    	// as text across all types and logged once after the loop.
	    	Iterator iter2 = soaMap.keySet().iterator();
	    	while (iter2.hasNext())
	        {
	    		String soaMapKey = (String) iter2.next();
	    		String DatasetpdmName = (String) soaMap.get(soaMapKey);
	
	    		if(cadMap.containsKey(soaMapKey) && (cadMap.get(soaMapKey).toString().equalsIgnoreCase(DatasetpdmName)))
	    		{
	    			continue;
	    		}
	    		String[] names = soaMapKey.split(delimeter);
	    		extraAttributes.append(cType.getString() + " = "  + "cad_name = " + names[0] + " , pdm_name = "  + DatasetpdmName +  "\n" ) ;
	    	}
	    	// Stored even when empty, so every CAD type from the type map gets an entry.
	    	getAttrInfoCadAttrDefMap().put(cType, CADAttrInfoSOAAttrInfoMap);
	
	
	    }
	    // Runs after all types are processed, so the subclass sees both static maps fully rebuilt.
	    populateCADAttrInfoSOAAttrInfoMapForCADTypes(columnAttrInfoCol);
	    
	    if (extraAttributes.length() > 0)
	    {
	    	extraAttributes.insert(0, "WARNING: Extra mappings defined in Teamcenter Database:\n");
	        LogHolder.log(Log.DEBUG, extraAttributes);
	    }
	
	    // A single alert covers every type's missing mappings; the message text has the configured
	    // integration type substituted into it.
	    if (detailMessageData.getTableSize() > 0)
		{
	        ResourceBundle rb =  sm.getResourceBundle();
			detailMessageData.setDetailTextMessage(StringUtil.replace(rb.getString(MSG_ATTR_DEF_MISTMATCH_IDENTIFICATION)  ,  new String[] {sm.getConfig().getIntegrationType()} ));
			sm.getAlertHandler().alert(AlertHandler.WARNING, MSG_ATTR_DEF_MISTMATCH,detailMessageData);
		}
	
	    LogHolder.exiting("AbstractAttributeMapReader.createCADAttrInfoSOAAttrInfoMap");
	    // Returns the static map itself, so later calls clear and refill the object handed out
	    // here.
	    return getAttrInfoCadAttrDefMap();

	}

	/**
	 * Shared across all instances and cleared at the start of createCADAttrInfoSOAAttrInfoMap.
	 */
	public static HashMap getAllAttributeInfoObjects()
	{
		return _allAttributesInfo;
	}

	/**
	 * Groups the list by the toString of each CAD name, keeping input order and duplicates within
	 * each group, e.g. two entries for "PartNo" give one key with a two-element list.
	 */
	private HashMap getCADToPDMAttrListMapForAll(ArrayList attrInfoCol)
	{
		HashMap onetoManyCADMap = new HashMap();
		Iterator infoIter = attrInfoCol.iterator();
	    while (infoIter.hasNext())
	    {
			AttributeInfo attrInfo = (AttributeInfo) infoIter.next();
			Object keyCADName = attrInfo.getCADName();
			keyCADName = keyCADName.toString();
	
			ArrayList attrInfoList = (ArrayList) onetoManyCADMap.get(keyCADName);
			if(attrInfoList == null)
			{
				attrInfoList = new ArrayList();
			}
			attrInfoList.add(attrInfo);
	
			onetoManyCADMap.put(keyCADName, attrInfoList);
	    }
		return onetoManyCADMap;
	}


	 /**
	  * Called once at the end of createCADAttrInfoSOAAttrInfoMap with the column-map attributes
	  * gathered for all types.
	  */
	 public abstract void populateCADAttrInfoSOAAttrInfoMapForCADTypes(AttributeInfoCollection columnAttributes)	throws CADPDMException;


}
