/*
 * Writes an OperationCollection onto a DOM element that the caller supplies. Its flags become
 * attributes, and child elements are added for the elements, the missing elements, the root
 * CADIdentifiers, an optional nested BOM collection and the optional referencing-parent values.
 * The XML for each element comes from a builder looked up through ServiceManagerHolder by the
 * element's concrete type. A nested collection goes back through OperationCollectionXMLGenerator,
 * so generation can recurse. Root identifiers are read by reflection from a private field two
 * superclasses above the collection's runtime class.
 */
package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.xml.OperationCollectionXMLGenerator;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Constructs the XML elements corresponding to the OperationCollection object.
 *
 */
public abstract class AbstractOperationCollectionXMLBuilder 
                                              extends BaseXMLBuilder
                                              implements OperationCollectionXMLBuilder {

   /**
    * Get the IXmlObjects from the OperationCollection and create
    * XML elements for them.
    */
   @Override
   public void generateXMLElement(org.w3c.dom.Document doc,
                                  OperationCollection oc, 
                                  org.w3c.dom.Element node) {

      // Set attributes.
      node.setAttribute(IS_GUI, String.valueOf(oc.isGUI()));
      node.setAttribute(AUTO_EXECUTE, String.valueOf(oc.isAutoExecute()));
      // The dependency action must be non-null, because toString is called on it directly rather
      // than through String.valueOf like the two flags above.
      node.setAttribute(DEPENDENCY_ACTION, oc.getDependencyAction().toString());

      // Append child nodes.
      node.appendChild(createOperationElement(doc, oc.getIterator(), ELEMENTS));
      node.appendChild(createOperationElement(doc, oc.getIteratorMissing(), MISSING));
      node.appendChild(createCADIdentifierElements(doc, oc, ROOTS));

      // The BOM collection is written with the same recursive path as this one, so it may itself
      // contain a further BOM collection.
      if ( oc.getBOMOperationCollection() != null ) {
         node.appendChild(createOperationCollection(doc, oc.getBOMOperationCollection(), BOM_OPERATION_COLLECTION));
      }
      // Only the map's values are written; its keys do not appear in the output.
      if ( oc.getReferencingParentMapForElements() != null ) {
          node.appendChild(createOperationElement(doc, oc.getReferencingParentMapForElements().values().iterator(), REFERENCING_PARENT_MAP_FOR_ELEMS));
      }
   }

   private static final String ELEMENTS = "elements";
   private static final String ROOTS = "roots";
   private static final String MISSING = "missing";
   private static final String BOM_OPERATION_COLLECTION = "bomOperationCollection";
   private static final String DEPENDENCY_ACTION = "depAction";
   private static final String AUTO_EXECUTE = "autoExecute";
   private static final String IS_GUI = "isGUI";
   private static final String REFERENCING_PARENT_MAP_FOR_ELEMS = "referencingParentMapForElems";

   /**
    * Creates an element holding the CADIdentifiers read from the collection's
    * private field named after the tag.
    */
   private Element createCADIdentifierElements(Document doc,
                                               OperationCollection oc,
                                               String tagName) {
      Element node = doc.createElement(tagName);

      try {
         // Used to access private member variables of objects being parsed.
         Field f = oc.getClass().getSuperclass().getSuperclass().getDeclaredField("_"+tagName);
         f.setAccessible(true);

         Set roots = (Set) f.get(oc);
         if ( roots != null ) {
            ServiceManager sm = ServiceManagerHolder.get();
            CADIdentifierXMLBuilder cADXMLBuilder = (CADIdentifierXMLBuilder)sm.getMediator("com.solneno.cadpdm.CADIdentifierXMLBuilder.cADIdentifierXMLBuilder"); 

            for ( Iterator iter = roots.iterator(); iter.hasNext(); ) {
               CADIdentifier cadId = (CADIdentifier) iter.next();
               node.appendChild(cADXMLBuilder.generateXMLElement(doc, CAD_ID, cadId));
            }
         }
      } 
      catch (DOMException | IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
         LogHolder.debug("Exception occured while accessing the private member variables during XML creation for OperationCollection : "+e.getStackTrace());
      }
      return node;
   }

   private static final String CAD_ID = "cadID";

   /**
    * Creates an element wrapping the XML of a nested OperationCollection.
    */
   private Element createOperationCollection(Document doc,
                                               OperationCollection oc,
                                           String tagName) {
      Element node = doc.createElement(tagName);
      // The inner element reuses the outer tag, so the output is bomOperationCollection nested
      // inside bomOperationCollection. Only the inner one receives the nested collection's
      // attributes and children.
      Element childNode = doc.createElement(tagName);

      // The builder comes from a generator created for the nested collection, not from this
      // instance, so the nested collection may use a different builder implementation.
      OperationCollectionXMLGenerator xmlGenerator = new OperationCollectionXMLGenerator(oc);
      OperationCollectionXMLBuilder ocXB = xmlGenerator.getOperationCollectionXMLBuilder();
      ocXB.generateXMLElement(doc, oc, childNode);
      node.appendChild(childNode);

      return node;
   }


   /**
    * Creates an element holding the XML of the given OperationElements;
    * returns null if no builder exists for their type.
    */
   private Element createOperationElement(Document doc,
                                          Iterator<OperationElement> iter,
                                          String tagName) {

      Element node = doc.createElement(tagName);
      // Lazy create the XML builder.
      OperationElementXMLBuilder oeXB = null;
      
      while ( iter.hasNext() ) {
         OperationElement operationElement = iter.next();

         // The builder is chosen from the first element's type and reused for all later ones, so
         // in a mixed iterator every element is written by the first element's builder. An empty
         // iterator returns an empty element with no className attribute.
         if ( oeXB == null ) { // we have to base this on the type of OE
            oeXB =  getOperationElementBuilder(operationElement);
            // If the first element's type has no builder, the whole element is dropped and null is
            // returned.
            if ( oeXB == null ) 
               return null;
            node.setAttribute("className", operationElement.getClass().getName());
         }
         node.appendChild(oeXB.generateXMLElement(doc, operationElement));
      }
      return node;
   }



   /**
    * Returns the check-out builder for a CheckOutElement, the check-in builder for a
    * CheckInElement, and null for any other type. The check-out test runs first, so it wins if an
    * object matches both.
    */
   public OperationElementXMLBuilder getOperationElementBuilder( OperationElement oe ) {

      ServiceManager sm = ServiceManagerHolder.get();

      OperationElementXMLBuilder opElemXMLBuilder = null;
      if ( oe instanceof CheckOutElement ) {
            opElemXMLBuilder = (OperationElementXMLBuilder)sm.getMediator("com.solneno.cadpdm.OperationElementXMLBuilder.checkOutElementXMLBuilder"); 
      } else if ( oe instanceof CheckInElement ) {
            opElemXMLBuilder = (OperationElementXMLBuilder)sm.getMediator("com.solneno.cadpdm.OperationElementXMLBuilder.checkInElementXMLBuilder"); 
      }
      return opElemXMLBuilder;
      
   }
   
}
