package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.PerformanceTime;
import com.solneno.util.ProgrammerException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Create and send xml command to Creo toolkit to suppress and resume the
 * components under each 'parent' (filtered) node.
 * 
 */
public class PEToolkitChangeModelTreeCmd
{
   private OperationCollection _c = null;
   private Collection<CADIdentifier> _foreignCadIdsAsNativeInSession;
   private UniqueModelTreeChangeCollector _changes = new UniqueModelTreeChangeCollector();

   /**
    * Constructor for the command
    * 
    * @param c
    *           The CADPDM code created hierarchy collection of the model
    * @param foreignCadIdsInSession
    *           A collection of CAD Identifiers representing non-native files
    *           (drawings, markups, etc)
    */
   public PEToolkitChangeModelTreeCmd( OperationCollection c, Collection<CADIdentifier> foreignCadIdsInSession )
   {
      _c = c;
      CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
      // Foreign ids are converted to their Creo type once here, so that the membership test in
      // UniqueModelTreeChangeCollector.add compares like with like against each element's
      // identifier.
      _foreignCadIdsAsNativeInSession = convertor.toCreoType( foreignCadIdsInSession );
   }

   /**
    * Determine the top (filtered) nodes within the collection and call
    * toolkit
    * to suppress, erase and resume the components on each
    * filtered parent.
    * 
    * @param topForeignAsNativeCadIds
    * @return True if successful
    * @throws ProgrammerException
    * @throws CADPDMException
    */
   public boolean suppressEraseResume( Collection<CADIdentifier> topForeignAsNativeCadIds )
      throws ProgrammerException, CADPDMException
   {
      boolean result = false;
      ServiceManager sm = ServiceManagerHolder.get();
      CADHelper ch = sm.getCADOperationHandler().getCADHelper();

      // Every top foreign id is checked against every root, so the work is ids times roots;
      // changes found for the same parent element are merged by the collector, not duplicated.
      for ( CADIdentifier topForeignAsNativeCadId : topForeignAsNativeCadIds )
      {
         for ( Iterator<OperationElement> rootIter = _c.getIteratorRootOnly(); rootIter.hasNext(); )
         {
            OperationElement rootElem = rootIter.next();
            ArrayList<OperationElement> pElems = new ArrayList<OperationElement>();
            ArrayList<CADRelation> suppressRels = new ArrayList<CADRelation>();
            // pElems and suppressRels are filled as parallel lists: entry i of one pairs with
            // entry i of the other, and add() relies on that pairing.
            ch.getAssociatedComponentCollection( rootElem, topForeignAsNativeCadId, _c, pElems, suppressRels );
            // Only non-empty results are handed on; add() would index suppressRels by the size of
            // pElems.
            if ( !ObjectUtil.isEmpty( pElems ) )
            {
               _changes.add( pElems, suppressRels );
            }
         }
      }
      
      // One command is built from every change gathered above, so the toolkit is called once per
      // run rather than once per id or root.
      result = makeToolkitCallToChangeModelTree();
      return result;
   }

   private boolean makeToolkitCallToChangeModelTree() throws CADPDMException
   {
      boolean result = false;
      String methodName = "makeToolkitCallToChangeModelTree()";
      PerformanceTime dataTime = new PerformanceTime();
      PEToolkitCommandManager peToolkitCommandManager = null;
      // A missing exchange file is not an error here: the manager stays null and the method
      // returns false without building or sending anything.
      try
      {
         peToolkitCommandManager = new PEToolkitCommandManager();
      }
      catch ( FileNotFoundException e )
      {

         //
         // XML file is not found.
         // Return false.
         //
      }

      if ( peToolkitCommandManager != null )
      {
         //
         // Create ChangeModelTree <XML>
         //
         Document doc = null;
         try
         {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            doc = docBuilder.newDocument();
            Element nodeChangeModelTreeCmd = doc.createElement( "ChangeModelTreeCmd" );
            // The erase step is declared to run after suppression, matching the SUPPRESS,
            // ERASE_ALL, RESUME order of the child nodes below.
            nodeChangeModelTreeCmd.setAttribute( "eraseMethod", "AFTER_SUPPRESS" );
            doc.appendChild( nodeChangeModelTreeCmd );
            // False means no parent had any relations, so neither the erase nor the resume node is
            // added and nothing is sent.
            result = buildChangeModelTreeParent( doc, nodeChangeModelTreeCmd, "SUPPRESS" );
            if ( result )
            {
               Element nodeChangeModelTreeParent = doc.createElement( "ChangeModelTreeParent" );
               nodeChangeModelTreeParent.setAttribute( "action", "ERASE_ALL" );
               nodeChangeModelTreeCmd.appendChild( nodeChangeModelTreeParent );
            }
            if ( result )
            {
               // RESUME is built from the same changes as SUPPRESS, so every occurrence suppressed
               // is resumed under the same parent.
               result = buildChangeModelTreeParent( doc, nodeChangeModelTreeCmd, "RESUME" );
            }

         }
         catch ( Exception e )
         {
            throw new CADPDMException( "Could not generate XML: ", e );
         }

         dataTime.setEndTime();
         LogHolder.log( Log.DEVELOPER_DEBUG, "ChangeModelTree: Data Time: " + dataTime.getTotalTimeInMilliSeconds() );

         if ( result )
         {
            PerformanceTime sendTime = new PerformanceTime();

            //
            // Send the request to Creo
            //
            peToolkitCommandManager.sendCmd( doc );

            sendTime.setEndTime();
            LogHolder.log( Log.DEVELOPER_DEBUG, "ChangeModelTree: Send Time: " + sendTime.getTotalTimeInMilliSeconds() );

            Collection<CADIdentifier> cadIds = new ArrayList<CADIdentifier>();
            StatusInfo info = new StatusInfo();
            //
            // Read the response from Creo
            //
            PerformanceTime responseTime = new PerformanceTime();
            // The response read also deletes the exchange files, so the results file must be read
            // here, after sendCmd, and only once.
            peToolkitCommandManager.readChangeModelTreeResponse( info, cadIds );
            responseTime.setEndTime();
            LogHolder.log( Log.DEVELOPER_DEBUG,
                  "ChangeModelTree: Response parsing Time: " + responseTime.getTotalTimeInMilliSeconds() );

            // A failure status from the toolkit becomes a CADException carrying the toolkit's
            // error details, rather than a false return.
            if ( !info.isSuccess() )
            {
               LogHolder.debug( "Error returned from iticreo.dll in " + methodName );
               LogHolder.debug( info.getError(), info.getErrorDetails() );
               throw new CADException( info.getErrorDetails(), CADException.CADExceptionMsgPrefix.CAD_ERROR );
            }

            result = true;
         }
      }

      return result;
   }

   private boolean buildChangeModelTreeParent( Document doc, Element nodeChangeModelTreeCmd, String action )
   {
      boolean result = false;
      // If the collector never received an element, getModelTreeChanges returns null and there is
      // nothing to build, so false is returned.
      if ( _changes.getModelTreeChanges() == null )
      {
         return result;
      }
      for ( Iterator<ModelTreeChange> changeIter = _changes.getModelTreeChanges().iterator(); changeIter.hasNext(); )
      {
         ModelTreeChange change = changeIter.next();
         OperationElement elem = change.getElem();
         ArrayList<CADRelation> cadRelations = change.getRelations();
         int numOfRelations = cadRelations.size();
         // Parents with no relations are skipped, and result stays false unless at least one
         // parent node is written.
         if ( numOfRelations > 0 )
         {
            Element nodeChangeModelTreeParent = doc.createElement( "ChangeModelTreeParent" );
            nodeChangeModelTreeParent.setAttribute( "action", action );
            CADIdentifier parentCadId = elem.getCADIdentifier();
            PEOperationHandlerImpl.appendCadIdData( doc, nodeChangeModelTreeParent, parentCadId );
            for ( int ii = 0; ii < numOfRelations; ii++ )
            {
               CADRelation cadRelation = cadRelations.get( ii );
               Element nodeChildOcc = doc.createElement( "ChildOcc" );
               // Each child occurrence is sent by its occurrence identifier's string form as the
               // persistentId attribute.
               nodeChildOcc.setAttribute( "persistentId", cadRelation.getCADOccIdentifier().toString() );
               nodeChangeModelTreeParent.appendChild( nodeChildOcc );
            }
            nodeChangeModelTreeCmd.appendChild( nodeChangeModelTreeParent );
            result = true;
         }
      }
      return result;
   }

   /**
    * Class for keeping track of each parent node and associated list of
    * subcomponent occurrences that should be suppressed and resumed.
    * 
    */
   class ModelTreeChange
   {
      OperationElement _elem = null;
      ArrayList<CADRelation> _cadRelations = null;

      /**
       * Constructor
       * 
       * @param elem
       *           CADPDM Operation element for a parent node
       * @param cadRelation
       *           One occurrence of a suppressed subcomponent
       */
      public ModelTreeChange( OperationElement elem, CADRelation cadRelation )
      {
         _elem = elem;
         // With a null relation the list stays null, and later addRelation or getRelations calls
         // on this change would fail.
         if ( cadRelation != null )
         {
            _cadRelations = new ArrayList<CADRelation>();
            _cadRelations.add( cadRelation );
         }
      }

      /**
       * Get the CADPDM Operation node in the tree.
       * 
       * @return
       */
      public OperationElement getElem()
      {
         return _elem;
      }

      /**
       * Combine multiple occurrence lists into the list of occurrences.
       * 
       * @param cadRelations
       */
      public void addRelations( ArrayList<CADRelation> cadRelations )
      {
         // Merges into the existing list; the change must have been built with a non-null relation
         // first.
         for ( Iterator<CADRelation> iter = cadRelations.iterator(); iter.hasNext(); )
         {
            _cadRelations.add( iter.next() );
         }
      }

      /**
       * Add the spr-occurrence to the list
       * 
       * @param cadRelation
       */
      public void addRelation( CADRelation cadRelation )
      {
         _cadRelations.add( cadRelation );
      }

      /**
       * Get the list of S-P-R that should be suppressed from the this parent
       * node
       * 
       * @return
       */
      public ArrayList<CADRelation> getRelations()
      {
         return _cadRelations;
      }
   }

   /**
    * List of parent nodes to suppress and resume (SPR). Merge multiple
    * SPR-occurrences into one. The 'add' method handles this.
    * 
    */
   class UniqueModelTreeChangeCollector
   {
      private Collection<ModelTreeChange> _listOfModelTreeChanges = null;

      /**
       * Every time a new SPR occurrence needs to be suppressed it should be
       * added using this method. The method first tries to find an entry for
       * the parent node. If it already exists the occurrence is simply added
       * to the list for the parent. If a list does not exist an entry is made.
       * 
       * @param elems
       * @param cadRelations
       */
      public void add( ArrayList<OperationElement> elems, ArrayList<CADRelation> cadRelations )
      {
         // cadRelations must be at least as long as elems, because entry i of each is used
         // together.
         int numOfElems = elems.size();
         for ( int ii = 0; ii < numOfElems; ii++ )
         {
            OperationElement elem = elems.get( ii );
            CADRelation cadRelation = cadRelations.get( ii );
            // Elements whose identifier is in the foreign-as-native set are never collected, so
            // nothing under them is suppressed or resumed.
            if ( !_foreignCadIdsAsNativeInSession.contains( elem.getCADIdentifier() ) )
            {
               if ( _listOfModelTreeChanges != null )
               {
                  boolean foundOne = false;
                  for ( Iterator<ModelTreeChange> iter = _listOfModelTreeChanges.iterator(); iter.hasNext(); )
                  {
                     ModelTreeChange change = iter.next();
                     // Matching uses OperationElement.equals, so one change per distinct element
                     // collects all its occurrences.
                     if ( elem.equals( change.getElem() ) )
                     {
                        change.addRelation( cadRelation );
                        foundOne = true;
                        break;
                     }
                  }
                  if ( !foundOne )
                  {
                     ModelTreeChange change = new ModelTreeChange( elem, cadRelation );
                     _listOfModelTreeChanges.add( change );
                  }
               }
               else
               {
                  // The set is created lazily on the first accepted element and stays null until
                  // then.
                  _listOfModelTreeChanges = new HashSet<ModelTreeChange>();
                  ModelTreeChange change = new ModelTreeChange( elem, cadRelation );
                  _listOfModelTreeChanges.add( change );
               }
            }
         }
      }

      /**
       * Returns list of parent nodes and their associated occurrences of
       * subcomponents that should be suppressed and resumed.
       * 
       * @return
       */
      public Collection<ModelTreeChange> getModelTreeChanges()
      {
         return _listOfModelTreeChanges;
      }
   }
}
