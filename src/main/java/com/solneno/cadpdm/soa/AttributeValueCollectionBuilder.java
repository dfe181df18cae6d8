/*
 * Converts an operation element's PDM attributes to and from XML for the server. buildElement
 * writes one pdm_property per attribute descriptor of the element's item and dataset type. Each is
 * marked with whether it belongs to the multi-field key, is enabled by the save-action filter and
 * is required, and gets value elements from the key or from the handler's mandatory attribute
 * values. walkNode reads that shape back, turning each pdm_property's values into an
 * AttributeValue and storing the collection on the check-in element response passed as the map.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollectionBuilder;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The collection builder class is used to build the collection of attribute
 * values from the response from server.
 */
public class AttributeValueCollectionBuilder implements MapBuilder,
		DocumentBuilder
{
	/**
	 * Variables to define elements of xml doc used to pass
	 * attribute values to server
	 */
	private static final String NODE_PROPERTIES = "properties";
	private static final String NODE_PDM_PROPERTY = "pdm_property";
	private static final String ATTR_REQUIRED = "required";
	private static final String ATTR_PROPERTY_NAME = "name";
	private static final String YES = "yes";
	private static final String NO = "no";
	private static final String ATTR_VALUE = "value";
	/**
	 * Prefix removed from property names before they are written; see the example in buildElement.
	 */
	private static final String _stringToCheck = "Teamcenter Attribute ";
	private static final String ATTR_INDEX = "index";

	public static final String ATTR_MFK = "mfk";
	public static final String ATTR_ENABLED = "enabled";
	public static final String ATTR_AUTO_ASSIGNED = "auto_assign";

	/**
	 * For each object, it will put all the attribute values (empty if it does
	 * not exist) as a list in the corresponding element
	 */
	@Override
	public Element buildElement(Document doc, Object obj)
	{
		LogHolder
				.entering("AttributeValueCollectionBuilder.buildElement(Document, Object)");

		// The new properties element becomes the model, so the three-argument overload nests its
		// own properties element inside it, giving properties > properties > pdm_property.
		Element result = doc.createElement(NODE_PROPERTIES);
		LogHolder
				.exiting("AttributeValueCollectionBuilder.buildElement(Document, Object)");

		return buildElement(doc, result, obj);
	}

	@Override
	public Element buildElement(Document doc, Element model, Object obj)
	{
		LogHolder
				.entering("AttributeValueCollectionBuilder.buildElement(Document, Element, Object)");

		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
		// Values are keyed by CAD identifier; an element with no entry leaves attrValue null, so
		// every non-key attribute gets an empty value element.
		HashMap mandatoryAttrValuesMap = pdmOH.getMandatoryAttrValuesMap();
		try
		{
			OperationElement elem = (OperationElement) obj;
			SOASaveActionFilterCondition filter = (SOASaveActionFilterCondition) pdmOH
					.getSaveActionFilter(elem);
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
			final String itemType = SOAItemHelper.getItemTypeString(elem);
			final String dsType = SOADatasetHelper.getDatasetTypeString(elem);

			// Get MultiFieldKeyID from PDMInfo
			MultiFieldKeyID mfkID = ((SOAInfo) (elem.getPDMInfo()))
					.getMultiFieldKeyID();

			AttributeValueCollection cadValues = (AttributeValueCollection) mandatoryAttrValuesMap
					.get(elem.getCADIdentifier());
			AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(
					itemType, dsType);
			// A null descriptor collection leaves model unchanged.
			if (attrInfos != null)
			{

				Element properties = doc.createElement(NODE_PROPERTIES);
				Iterator iter = attrInfos.getIterator();
				while (iter.hasNext())
				{

					AttributeInfo attrInfo = (AttributeInfo) iter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo
							.getPDMName();
					// get rid of the default value attributes
					if (pdmName.hasDefaultValueField())
					{
						// Attributes that carry a default value field get no pdm_property at all.
						continue;
					}
					else
					{
						Element property = doc.createElement(NODE_PDM_PROPERTY);
						// add an indication whether attribute is
						// synched or not.
						String mfkValue = SOAAttributeHelper.isMFKAttribute(
								elem, pdmName) ? YES : NO;
						// filter is the handler's save-action filter for this element and decides
						// the enabled flag for each attribute.
						String enabledValue = filter.evaluate(elem, pdmName) ? YES
								: NO;

						property.setAttribute(ATTR_MFK, mfkValue);
						property.setAttribute(ATTR_ENABLED, enabledValue);

						boolean isArray = attrInfo.isArray();
						AttributeValue attrValue = cadValues == null ? null
								: pdh.getPropDescValue(cadValues, pdmName,
										itemType, dsType);
						String propName = pdmName.toString();
						// remove Teamcenter Attribute from property name
						int index = propName.lastIndexOf(_stringToCheck);
						// For example, "Teamcenter Attribute object_desc" has the 21-character
						// prefix cut off and becomes "object_desc".
						if (index != -1)
						{
							propName = propName.substring(_stringToCheck
									.length());
						}

						property.setAttribute(ATTR_PROPERTY_NAME, propName);

						String isRequired = attrInfo.isRequired() ? YES : NO;
						property.setAttribute(ATTR_REQUIRED, isRequired);
						// Key attributes always take their value from the multi-field key,
						// ignoring any mandatory value, and get a single value element with no
						// index.
						if (mfkValue.equals(YES))
						{ // MFK attribute value comes from the multi-field key
							String value = mfkID.getPropertyValue(pdmName
									.getPropertyName());
							Element valueElem = doc.createElement(ATTR_VALUE);
							Text textElem = doc.createTextNode(value);
							valueElem.appendChild(textElem);
							property.appendChild(valueElem);
						}
						else if (attrValue != null)
						{
							String[] values = attrValue.getValues();
							for (int ii = 0; ii < values.length; ii++)
							{
								String value = values[ii];

								Element valueElem = doc
										.createElement(ATTR_VALUE);

								// Array attributes number their values from zero, e.g. values A
								// and B get index 0 and 1; scalar values get no index attribute.
								if (isArray)
								{
									valueElem.setAttribute(ATTR_INDEX, Integer
											.toString(ii));
								}

								Text textElem = doc.createTextNode(value);
								valueElem.appendChild(textElem);
								property.appendChild(valueElem);
							}
						}
						else
						{
							// An empty value element still marks the attribute as present but
							// without a value.
							Element valueElem = doc.createElement(ATTR_VALUE);
							property.appendChild(valueElem);
						}
						properties.appendChild(property);
					}
					// This runs once per attribute, but DOM appendChild moves a node that already
					// has a parent, so model ends up with a single properties child; nothing is
					// appended when no descriptor is returned.
					model.appendChild(properties);
				}
			}
		}
		catch (CADPDMException e)
		{
			// Descriptor lookup failures are only logged at DEBUG level, and the partly built
			// model is still returned.
			LogHolder.log(Log.DEBUG,
					"Error Encountered while getting the CreateDescriptor properties: ",
					e);
		}
		LogHolder
				.exiting("AttributeValueCollectionBuilder.buildElement(Document, Element, Object)");

		return model;
	}

	@Override
	public String getNodeName()
	{
		return NODE_PROPERTIES;
	}

	@Override
	public Object newMapMember()
	{
		// walkNode writes its collection straight onto the map object, so no per-member object or
		// addToMap step is used.
		return null;
	}

	@Override
	public void addToMap(Element element, Object map, Object mapMember)
	{
	}

	@Override
	public void walkNode(Element element, Object map) throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		AttributeValueCollection coll = sm.newAttributeValueCollection();

		NodeList properties = element.getElementsByTagName(NODE_PROPERTIES);
		if (properties != null)
		{
			// Only the first properties descendant in document order is read, and only its direct
			// pdm_property children are examined.
			Element propElem = (Element) properties.item(0);
			if (propElem != null)
			{
				NodeList pdmProperties = propElem.getChildNodes();
				for (int i = 0; i < pdmProperties.getLength(); i++)
				{
					Node pdmProperty = pdmProperties.item(i);
					if (pdmProperty.getNodeName().equals(NODE_PDM_PROPERTY))
					{
						Element pdmPropElem = (Element) pdmProperties.item(i);
						String propName = pdmPropElem
								.getAttribute(ATTR_PROPERTY_NAME);

						// getElementsByTagName searches all descendants of the property, not only
						// its direct children.
						NodeList values = pdmPropElem.getElementsByTagName(
								ATTR_VALUE);
						AttributeInfo attrInfo = new AttributeInfo(new Object(),
								new SOAAttributeName(propName));
						AttributeValue attrValue = new AttributeValue(attrInfo);

						if (values != null)
						{
							List<String> valueList = null;
							for (int j = 0; j < values.getLength(); j++)
							{
								String value = ((Element) values.item(j))
										.getTextContent();
								if (valueList == null)
									valueList = new ArrayList<String>();
								valueList.add(value);
							}
							// A property with no value elements is logged and left out of the
							// collection, whereas an empty value element reads back as one empty
							// string.
							if (valueList == null)
								LogHolder
										.log(
												Log.INFO,
												"The response xml is having no value tag for "
														+ propName);
							else
							{
								// set value as array if valueList size is
								// more than 1
								if (valueList.size() > 1)
								{
									// Two or more values are stored as an array and exactly one as
									// a single value, so a one-element array attribute reads back
									// as a scalar.
									String[] stringValues = new String[valueList
											.size()];
									stringValues = valueList
											.toArray(stringValues);
									attrValue.setValues(stringValues);
								}
								else
									attrValue.setValue(valueList.get(0));

								coll.add(attrValue);
							}
						}
					}
				}
				((CheckInCollectionBuilder.CheckInElementResponse) map)
						.setAttributeValueCollection(coll);
			}
		}

	}
}
