/*
 * Writes one OperationElement into a DOM element that the caller supplies: first its scalar state
 * as attributes, then a fixed sequence of child sections. The sections cover identifiers and
 * dependencies, PDM info, units, seed, stamp, file, relations and BOM actions. Sub-builders are
 * either fetched as mediators from ServiceManagerHolder under fixed keys or created with new on
 * each call. Every section except the BOM action list is skipped when its source is null; the BOM
 * action list is always appended, even when empty.
 */
package com.solneno.cadpdm;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Constructs the XML elements corresponding to the OperationElement object.
 *
 */
public abstract class AbstractOperationElementXMLBuilder 
                                            extends BaseXMLBuilder
                                            implements OperationElementXMLBuilder{

   
   /**
    * isInCAD and getModelFetchStatus must return non-null values, because toString is called on
    * them directly. The boolean getters are instead wrapped in String.valueOf.
    */
   public void generateElementForXML(Document doc,
                                     Element node,
                                     OperationElement oe) {

      // Set attributes.
      node.setAttribute(MASTER, String.valueOf(oe.isMaster()));
      node.setAttribute(IS_RESOLVED,  String.valueOf(oe.isModelResolvedInCAD()));
      node.setAttribute(OPERAND, String.valueOf(oe.isOperand()));
      node.setAttribute(MODEL_FROM_JT, String.valueOf(oe.isModelFromJT()));
      node.setAttribute(SAVE_MODEL_FROM_JT, String.valueOf(oe.getSaveModelFromJT()));
      node.setAttribute(IS_UDF, String.valueOf(oe.isUDF()));
      node.setAttribute(UDF_TYPE, oe.getUDFType());
      node.setAttribute(ALL_RELATIONS_FOUND, String.valueOf(oe.hasAllRelations()));
      node.setAttribute(IS_ROOT_OF_OPERATION, String.valueOf(oe.isRootOfOperation()));
      node.setAttribute(NEW_CAD_MODEL_NAME, oe.getNewCADModelName());
      node.setAttribute(IN_CAD, oe.isInCAD().toString());
      node.setAttribute(MODEL_FETCH_STATUS, oe.getModelFetchStatus().toString());
      // These two attributes were already set above; setAttribute replaces an existing value, so
      // each still appears only once in the output.
      node.setAttribute(IS_ROOT_OF_OPERATION, String.valueOf(oe.isRootOfOperation()));
      node.setAttribute(NEW_CAD_MODEL_NAME, oe.getNewCADModelName());

      // Set child nodes.
      generateCADIdentifierElement(doc, node, oe.getCADIdentifier(), oe.getDependencies());
      generatePDMInfoElements(doc, node, oe.getPDMInfo(), oe.getMultiPDMInfo());
      generateCADUnitsElement(doc, node, oe.getCADUnits());
      generateSeedElement(doc, node, oe.getSeed());
      generateStampElement(doc, node, oe.getCADStamp(), CAD_STAMP); 
      generateFileElement(doc, node, oe.getCADFile()); 
      
      // View relations and ordinary relations go through the same relation builder and differ only
      // in the wrapper tag.
      generateCADRelationArrayElement(doc, node, oe.getViewRelations(), VIEW_RELATION_LIST); 
      generateCADRelationArrayElement(doc, node, oe.getRelations(), RELATION_ARRAY); 
      // The BOM action iterator must be non-null, because it is read without a check.
      generateBOMActionListELement(doc, node, oe.getBOMActionIterator()); 
   }

   private static final String CAD_ID = "cadID";
   private static final String MASTER = "master";
   private static final String IS_RESOLVED = "isResolved";
   private static final String LENGTH_UNITS = "lengthUnits";
   private static final String FILE = "file";
   private static final String SEED = "seed";
   private static final String PDM_INFO = "pdmInfo";
   private static final String PDM_INFO_CANDIDATES = "pdmInfoCandidates";
   private static final String OPERAND = "operand";
   private static final String MODEL_FROM_JT = "modelFromJT";
   private static final String SAVE_MODEL_FROM_JT = "savemodelFromJT";
   private static final String IS_UDF = "isUDF";
   private static final String UDF_TYPE = "udfType";
   private static final String ALL_RELATIONS_FOUND = "allRelationsFound";
   private static final String VIEW_RELATION_LIST = "viewRelationList";
   private static final String SUPPRESSED_RELATIONS = "suppressedRelations";
   private static final String BOM_ACTION_LIST = "bomActionList";
   private static final String BOM_ACTION = "bomAction";
   private static final String RELATION_ARRAY = "relationArray";
   private static final String DEPENDENCY_ARRAY = "dependencyArray";
   private static final String IN_CAD = "inCAD";
   private static final String CAD_STAMP = "cadStamp";
   private static final String MODEL_FETCH_STATUS = "modelFetchStatus";
   private static final String IS_ROOT_OF_OPERATION = "isRootOfOperation";
   private static final String NEW_CAD_MODEL_NAME = "newCADModelName";
   private static final String HAS_FILE = "hasFile";
   private static final String CANONICAL_FILE = "canonicalFile";

   private static final String SEED_ID  = "seedID";
   private static final String SEED_FILE  = "seedFile";
   private static final String CAD_RELATION = "cadRelation";

   /**
    * Generates XML for BOMActionList.
    */
   private void generateBOMActionListELement(Document doc, Element node, Iterator<?> itr) {
      BOMActionXMLBuilder bomActionXMLBuilder = new BOMActionXMLBuilder();
      Element childNode = doc.createElement(BOM_ACTION_LIST);
      // Every item is cast to BOMAction, so the iterator must yield only BOMAction objects or the
      // cast throws ClassCastException.
      while ( itr.hasNext() ) {
         BOMAction bomAction = (BOMAction)itr.next();
         childNode.appendChild(bomActionXMLBuilder.generateXMLElement(doc, BOM_ACTION, bomAction));
      }
      node.appendChild(childNode);

   }

   /**
    * Generates XML for CADUnitsElements.
    */
   private void generateCADUnitsElement(Document doc, Element node, CADUnits cadUnits) {
         // A null units object adds nothing, not even an empty lengthUnits element.
         if ( cadUnits != null ) {
            CADUnitsXMLBuilder cadUnitsXMLBuilder = new CADUnitsXMLBuilder();
            node.appendChild(cadUnitsXMLBuilder.generateXMLElement(doc, LENGTH_UNITS, cadUnits));
         }
   }

   /**
    * Generates XML for PDMInfoElements.
    */
   private void generatePDMInfoElements(Document doc, Element node, PDMInfo pdmInfo,  PDMInfo[] pdmArray ) {
       ServiceManager sm = ServiceManagerHolder.get();
       // The builder is looked up before the null checks, so the lookup happens even when nothing
       // is written.
       PDMInfoXMLBuilder pdmInfoXMLBuilder = (PDMInfoXMLBuilder)sm.getMediator("com.solneno.cadpdm.PDMInfoXMLBuilder.pdmInfoXMLBuilder");
      
         if ( pdmInfo != null ) {
            node.appendChild(pdmInfoXMLBuilder.generateXMLElement(doc, pdmInfo, PDM_INFO));
         }
         // A null or empty array adds no candidates wrapper. Each candidate uses the same pdmInfo
         // tag as the primary entry and is told apart only by its parent pdmInfoCandidates
         // element.
         if ( pdmArray != null  && pdmArray.length > 0 ) {
            Element childNode = doc.createElement(PDM_INFO_CANDIDATES);
            for ( int i = 0; i < pdmArray.length; i++ ) {
               childNode.appendChild(pdmInfoXMLBuilder.generateXMLElement(doc, pdmArray[i], PDM_INFO));
            }
            node.appendChild(childNode);
         }
   }

   /**
    * Generates XML for StampElements.
    */
   private void generateStampElement(Document doc, Element node, Stamp stamp, String tagName) {
         // The stamp builder is fetched only when a stamp exists. The tag comes from the caller,
         // so the same method could write other stamps under other tags.
         if ( stamp != null ) {
        	 ServiceManager sm = ServiceManagerHolder.get();
             StampXMLBuilder stampXmlBuilder = (StampXMLBuilder)sm.getMediator("com.solneno.cadpdm.StampXMlBuilder.stampXMLBuilder");
             node.appendChild(stampXmlBuilder.generateXMLElement(doc, tagName, stamp));
         }
   }

   /**
    * Generates XML for CADRelationArrayElements.
    */
   private void generateCADRelationArrayElement(Document doc, 
                                                Element node, 
                                               CADRelation[] array,
                                                String listType ) {

      // A null array adds nothing, but an empty array still adds an empty wrapper element.
      if ( array != null ) {
         DefaultCADRelationXMLBuilder defCADRelXMLBuilder = new DefaultCADRelationXMLBuilder();
         Element childNode = doc.createElement(listType);
         for ( int i =0; i < array.length; i++ ) {
        		 // Every relation is cast to DefaultCADRelation, so any other CADRelation
        		 // implementation would throw ClassCastException here.
        		 childNode.appendChild(defCADRelXMLBuilder.generateXMLElement(doc, CAD_RELATION, (DefaultCADRelation) array[i]));
         }
         node.appendChild(childNode);
      }
   }

   /**
    * Generates XML for CADIdentifierElements.
    */
   private void generateCADIdentifierElement(Document doc, 
                                            Element node,
                                            CADIdentifier cadId,
                                            CADIdentifier[] dependency) {
       ServiceManager sm = ServiceManagerHolder.get();
       CADIdentifierXMLBuilder cADXMLBuilder = (CADIdentifierXMLBuilder)sm.getMediator("com.solneno.cadpdm.CADIdentifierXMLBuilder.cADIdentifierXMLBuilder");

         if ( cadId != null ) {
            node.appendChild(cADXMLBuilder.generateXMLElement(doc, CAD_ID, cadId));
         }
         // An empty dependency array still adds an empty dependencyArray element. Each dependency
         // is written under the same cadID tag as the element's own identifier.
         if ( dependency != null ) {
            Element childNode = doc.createElement(DEPENDENCY_ARRAY);
            for ( int i = 0; i < dependency.length; i++ ) {
               childNode.appendChild(cADXMLBuilder.generateXMLElement(doc, CAD_ID, dependency[i]));
            }
            node.appendChild(childNode);
         }
   }

   /**
    * Generates XML for SeedElements.
    * @param doc The processing document.
    * @param node The parent node for the generated node.
    * @param seed The seed object to use to get the seed's components.
    */
   private void generateSeedElement(Document doc, Element node, Seed seed) {
      if ( seed != null ) {
         Element childNode = doc.createElement(SEED); 
         // The seed's file must be non-null, because toString is called on it. The seed's PDM
         // identifier is then written as a seedID child of the seed element.
         childNode.setAttribute(SEED_FILE, seed.getFile().toString());

         ServiceManager sm = ServiceManagerHolder.get();
         PDMIdentifierXMLBuilder pdm  = (PDMIdentifierXMLBuilder) sm
      		 .getMediator("com.solneno.cadpdm.PDMIdentifierXMLBuilder.pdmIdentifierXMLBuilder");
        
         childNode.appendChild(pdm.generateXMLElement(doc, SEED_ID, seed.getPDMIdentifier()));
         node.appendChild(childNode);
      }
   }

   /**
    * Generates XML for FileElements.
    */
   private void generateFileElement(Document doc, Element node, CADFile file) {
      if ( file != null ) {
         Element childNode = doc.createElement(FILE);
         // className records the runtime class of the CADFile, hasFile records the result of its
         // hasFile method, and canonicalFile takes its toString value.
         childNode.setAttribute("className", file.getClass().getName());
         childNode.setAttribute(HAS_FILE, String.valueOf(file.hasFile()));
         childNode.setAttribute(CANONICAL_FILE, file.toString());
         node.appendChild(childNode);
      }
   }

}
