package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This parser reads the type map entries into a <code>MutableTypeMap</code>.
 */
public class TypeMapReader extends AbstractMapReader
{
   /**
    * Creates the reader, using the configured map validation setting.
    */
   public TypeMapReader()
   {
      setParseValidation(ServiceManagerHolder.get().getConfig().getMapValidate());
   }

   /**
    * walkNode method.
    * @param node Node, 
    * @param map Object
    * @throws ConfigurationException
    */
   protected void walkNode(Node node, Object map) throws ConfigurationException
   {
      // The target must be mutable because entries are added with setEntityMap.
      if (!(map instanceof MutableTypeMap))
      {
         throw new ProgrammerException("Map object must be a MutableTypeMap");
      }   

      // Any failure while walking, including a missing attribute, is rethrown as a
      // ConfigurationException that keeps the original cause.
      try
      {
         // we should check to see if its an element. if its an element, recurse
         if (node.getNodeType() == Node.ELEMENT_NODE)
         {
            // we found an element. Call out it's document or node type...
            if (node.getNodeName().equals("type_map"))
            {
               // Recursion stops at the first type_map element; its nested elements are not walked
               // further by walkNode.
               walkTypeMap((Element)node, (MutableTypeMap) map);
            }
            else
            {
               // just look through the next level
               NodeList children = node.getChildNodes();
               // Non-element children such as text are passed on too and ignored by the node type
               // check.
               for (int i = 0; i < children.getLength(); i++)
               {           
                  walkNode(children.item(i), map);
               }
            }
         }
      }
      catch (Exception e)
      {
         throw new ConfigurationException(e.getMessage(), e);
      }
   }

   /**
    * walkTypeMap method.
    * @param element Element
    * @param map MutableTypeMap
    * @throws Exception
    */
   private void walkTypeMap(Element element, MutableTypeMap map)
      throws Exception
   {
      LogHolder.entering("walkTypeMap");
      if (element.getNodeName().equals("type_map"))
      {
         NodeList children = element.getChildNodes();
         for (int i = 0; i < children.getLength(); i++)
         {
            Node child = children.item(i);
            if (child.getNodeName().equals("entity"))
            {
               // An entity without cad_type or pdm_type gives a null node, and the
               // NullPointerException ends the parse.
               Node cadNode = child.getAttributes().getNamedItem(
                  "cad_type");
               String cadValue = cadNode.getNodeValue();

               Node pdmNode = child.getAttributes().getNamedItem(
                  "pdm_type");
               String pdmValue = pdmNode.getNodeValue();

               CADType cadType = TypeFactory.getFactory().getCADType(cadValue);
               PDMType pdmType = TypeFactory.getFactory().getPDMType(pdmValue);
               
               // A later entity with the same CAD type replaces the earlier mapping.
               map.setEntityMap(cadType, pdmType);

               LogHolder.debug("Read cadValue ", cadValue,
                  " pdmValue ", pdmValue);               
            }
         }
      } 
      LogHolder.exiting("walkTypeMap");
   }
}
