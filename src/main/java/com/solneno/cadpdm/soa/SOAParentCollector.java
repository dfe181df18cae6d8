package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_06.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Finds the parents (referencers) of a set of elements and adds them to the tree.
 * 
 * The elements are put through an element collector. When recursing, the newly
 * found parents are put through the element collector again, until no new
 * parents are found.
 */
public class SOAParentCollector implements InterruptibleOperation, InterruptibleOperationHelper.SearchOperation
{
  protected static final String MSG_PROGRESS =
      "com.solneno.cadpdm.soa.SOAParentCollector.msgProgress";
  
  /**
   * Filled lazily from the type map on first use and then shared by all instances.
   */
  protected static String[] _allTypes = null;
  protected static String[] _masterTypes = null;
  private static String[] _nonMasterTypes = null;

  /**
   * The element collector that adds the members found to the OperationCollection.
   */
  protected SOAElementCollector _ec = null;
  /**
   * The parent folder.  Should only be used if we are creating new element(s) for this operation.
   */
  private SOAFolderElement _folder = null;
  protected Collection _elements = null;
  /**
   * The GRM relation types that are expanded to find the parents.
   */
  protected String[] _grmTypes = null;
  /**
   * If true, then the item revision of each element is added implicitly.
   */
  protected boolean _implied = false;
  protected boolean _recurse = false;
  protected int _limit = 0;

  
  /**
   * The maximum number of referencers that are displayed.
   */
  protected int MAX_DISPLAYABLE_REFERENCERS = 250;
  
  
  protected final String MSG_MORE_REF_THAN_ALLOWED =
      "com.solneno.cadpdm.soa.SOAParentCollector.msgMoreReferencersThanAllowed";
  
  /**
   * Static, so one collector clearing it affects every other collector.
   */
  public static boolean _moreReferencersThanAllowed = false;
  
  /**
   * Creates a new, empty <code>SOAParentCollector</code> object with the
   * specified <code>OperationCollection</code>.
   * @param c The <code>OperationCollection</code> to add members found by
   * this operation.
   * @param grmTypes An array of primary relation types. Null means all.
   * @param implied If true, then the item revisions of the elements will be added implicitly.
   * @param recurse If a new parent is found based on the original elements, the parents of those
   * new elements are added to the set.
   * @param folder The parent folder (if any).  Needed in case any new Elements have to be created.
   */
  public SOAParentCollector( Collection elements, OperationCollection c, String[] grmTypes,
      boolean implied, boolean recurse, SOAFolderElement folder ) throws CADPDMException
  {
    // With no folder, everything the collector adds becomes a root of the collection.
    _ec = new SOAElementCollector( c );
    _elements = elements;
    if( grmTypes == null )
      _grmTypes = getAllTypes();
    else
      _grmTypes = grmTypes;
    _implied = implied;
    _recurse = recurse;
    _folder = folder;
    // This is the only constructor that sets add-as-root; the other leaves the given collector as
    // it is.
    if( _folder == null )
      _ec.setAddAsRoot( true );
  }

  /**
   * Create a new, empty <code>SOAParentCollector</code> object with the
   * specified element collector.
   * @param ec The element collector used to add members found by
   * this operation.
   */
  public SOAParentCollector( Collection elements, SOAElementCollector ec, String[] grmTypes,
      boolean implied, boolean recurse, SOAFolderElement folder ) throws CADPDMException
  {
    _ec = ec;
    _elements = elements;
    if( grmTypes == null )
      _grmTypes = getAllTypes();
    else
      _grmTypes = grmTypes;
    _implied = implied;
    _recurse = recurse;
    _folder = folder;
  }

  /**
   * Creates an empty collector.
   */
  public SOAParentCollector()
  {
  }

  @Override
  public boolean hasMore()
  {
    // Elements become null once no new parents are found, which ends the loop.
    return !ObjectUtil.isEmpty( _elements );
  }

  @Override
  public boolean execute() throws CADPDMException, UserCancelException, UserPauseException
  {
    boolean result = false;
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    Collection cadIdentifiers = null;
    try
    {
      // Each pass finds the parents of the current elements; when recursing, the parents matched
      // in this pass become the next pass's elements.
      while( !ObjectUtil.isEmpty( _elements ) )
      {
        om.handleInterrupt();
        if ( _recurse )
        {
          // A fresh set per pass, so only identifiers matched in this pass drive the next one.
          // Without recursion it stays null and the loop ends after one pass.
          cadIdentifiers = new HashSet();
          _ec.setMatchedIdentifierCollection( this, cadIdentifiers );
        }
        if( _implied && addImplicit() )
          result = true;
        if( _grmTypes.length > 0 && addExplicit() )
          result = true;
        // no new parents matched, so stop
        if ( ObjectUtil.isEmpty( cadIdentifiers ) )
          _elements = null;
        else
        {
          _elements = new ArrayList();
          OperationCollection c = _ec.getOperationCollection();
          for( Iterator iter = cadIdentifiers.iterator(); iter.hasNext(); )
          {
            OperationElement elem = c.get( (CADIdentifier) iter.next() );
            if( elem != null )
            {
              boolean addElem = true;
              // An element whose generic has the same item is left out of the next pass, so its
              // parents are not searched again.
              CADRelation[] cRels = elem.getMasterRelations();  // these are the only generic ones
              for (int i=0; i<cRels.length; i++)
              {
                CADIdentifier cadID = cRels[i].getChild(); 
                OperationElement genElem = c.get( cadID );
                // mfkID is only used in the debug message.
                MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID( elem );
                if (genElem != null)
                {   
                  if (elem.hasSameItem( genElem ))
                  {
                    addElem = false;
                    LogHolder.debug(elem.getCADIdentifier() + " has MFK value " 
                        + mfkID + " which matches with its generic's MFK value.");
                  }
                }
              }
              if (addElem)
                _elements.add( elem );
            }
          }
        }
      }
    }
    catch( UserCancelException e )
    {
      // A cancelled run drops its remaining elements so hasMore reports false.
      _elements = null;
      throw e;
    }
    finally
    {
      // Always detaches this collector from the element collector, even when an exception is
      // thrown.
      _ec.setMatchedIdentifierCollection( this, null );
    }
    return result;
  }

  @Override
  public boolean executeWithMonitor() throws CADPDMException, UserCancelException,
      UserPauseException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    String msg = sm.getResourceBundle().getString( MSG_PROGRESS );
    // -1 starts the monitor with no known total.
    sm.getOperationMonitor().start( msg, -1 );
    return execute();
  }

  // SearchOperation
  /**
   * @see com.solneno.cadpdm.InterruptibleOperationHelper.SearchOperation#getLimit()
   */
  @Override
  public int getLimit()
  {
    return _limit;
  }

  /**
   * @see com.solneno.cadpdm.InterruptibleOperationHelper.SearchOperation#setLimit(int)
   */
  @Override
  public void setLimit( int limit )
  {
    _limit = limit;
    LogHolder.debug( "SOAParentCollector limit set to ", LogHolder.wrap( limit ) );
  }

  /**
   * Add the existing item revision of each element.
   * 
   * @return true if the number of elements in the OperationCollection has
   * increased.
   * @throws CADPDMException
   */
  private boolean addImplicit() throws CADPDMException
  {
    // Returns true if at least one item revision was newly added.
    boolean result = false;
    for( Iterator iter = _elements.iterator(); iter.hasNext(); )
    {
      OperationElement childElem = (OperationElement) iter.next();
      ItemRevision r = SOAItemHelper.getExistingItemRev( childElem );
      if( r != null )
      {
        if( _ec.add( _folder, r, null ) )
          result = true;
      }
    }
    return result;
  }

  /**
   * Find the parents of the elements' datasets, item revisions and items and
   * add them to the OperationCollection.
   * 
   * @return true if the number of elements in the OperationCollection has
   *         increased.
   */
  private boolean addExplicit() throws CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    // An empty relation list means nothing to expand.
    if( _grmTypes.length == 0 ) // none
      return false;
    DataManagement.ExpandGRMRelationsPref pref = new DataManagement.ExpandGRMRelationsPref();
    // expItemRev is set to true on the expansion preference.
    pref.expItemRev = true;
    pref.info = new DataManagement.RelationAndTypesFilter2[_grmTypes.length];
    for (int i = 0; i < _grmTypes.length; i++)
    {
      pref.info[i] = new DataManagement.RelationAndTypesFilter2();
      pref.info[i].relationName = _grmTypes[i];
    }
    
    Collection childObjects = new ArrayList();
    // Maps each input dataset, revision or item to the elements that hold it; one element can
    // appear under up to three keys, and several elements under one key.
    Map inputObjectChildMap = new HashMap();
    // just create the collection using whatever dataset, itemrev or item exists
    for( Iterator iter = _elements.iterator(); iter.hasNext(); )
    {
      OperationElement childElem = (OperationElement) iter.next();
      Dataset d = SOADatasetHelper.getExistingDataset( childElem );
      ItemRevision r = SOAItemHelper.getExistingItemRev( childElem );
      Item item = SOAItemHelper.getExistingItem( childElem );
      if( d != null )
      {
        childObjects.add( d );
        ArrayList childs = (ArrayList)inputObjectChildMap.get( d );
        if( childs == null )
          childs = new ArrayList();
        childs.add( childElem );
        inputObjectChildMap.put( d, childs );
      }
      if( r != null )
      {
        childObjects.add( r );
        ArrayList childs = (ArrayList)inputObjectChildMap.get( r );
        if( childs == null )
          childs = new ArrayList();
        childs.add( childElem );
        inputObjectChildMap.put( r, childs );
      }
      if( item != null )
      {
        childObjects.add( item );
        ArrayList childs = (ArrayList)inputObjectChildMap.get( item );
        if( childs == null )
          childs = new ArrayList();
        childs.add( childElem );
        inputObjectChildMap.put( item, childs );
      }
    }
    ModelObject[] childArray = new ModelObject[childObjects.size()];
    childObjects.toArray( childArray );
    childObjects = null;
    
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    DataManagementService dm = ssm.getDataManagementService();
    SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
    // the expansion runs with an empty property policy
    ppm.setEmptyPropertyPolicy();
    DataManagement.ExpandGRMRelationsResponse resp = dm.expandGRMRelationsForSecondary( childArray, pref );
    ppm.setDefaultPropertyPolicy();
    SOAExceptionHelper.handleServiceError( resp.serviceData );
    //  extract all parent objs and remember which child objs they point toward
    Collection parentObjects = new ArrayList();
    Map parentObjectChildMap = new HashMap();
    for( int i = 0; i<resp.output.length; i++)
    {
      // Every parent found from one input object is mapped to that input's element list; a parent
      // reached from several inputs collects the lists of all of them.
      ArrayList childs = (ArrayList)inputObjectChildMap.get( resp.output[i].inputObject );
      for( int j = 0; j<resp.output[i].otherSideObjData.length; j++)
      {
        ModelObject[] parents = resp.output[i].otherSideObjData[j].otherSideObjects;
        for( int k = 0; k<parents.length; k++)
        {
          parentObjects.add( parents[k] );
          ArrayList mapped = (ArrayList)parentObjectChildMap.get( parents[k] );
          if( mapped == null )
          {
            mapped = new ArrayList();
            parentObjectChildMap.put( parents[k], mapped );
          }
          if( childs != null )
            mapped.addAll( childs );
        }
      }
    }
    // Only aborts when the static flag is set; it then shows the count and adds nothing. Example:
    // 300 parents with a limit of 250 raises the alert.
    if( parentObjects.size() > MAX_DISPLAYABLE_REFERENCERS && _moreReferencersThanAllowed )
    {
      sm.getAlertHandler().alert( 
          AlertHandler.WARNING, 
          StringUtil.replace( sm.getResourceBundle(),
              MSG_MORE_REF_THAN_ALLOWED,
              new Object[]{new Integer( parentObjects.size() )})  
      );
      return false;  
    }
    
    // The flag is cleared after any expansion that gets past the check, so the limit applies once.
    _moreReferencersThanAllowed = false;
    ModelObject[] parents = new ModelObject[parentObjects.size()];
    parentObjects.toArray( parents);
    parentObjects = null;
    inputObjectChildMap = null;
    
    // Parents are refreshed before being added so the collector sees current data.
    ssm.getSOARefreshManager().refresh( parents );
    boolean result = false;
    Collection newParents = new HashSet();
    try
    {
      // newParents collects the elements the collector creates in this call.
      _ec.setNewElementCollection( this, newParents );
      result = _ec.add( _folder, parents );
    }
    catch( Throwable t )
    {
      // True only when every requested relation type equals every master type, ignoring case; with
      // the single master type this means all requested types are the master dependency type.
      boolean isMasterTypeRelation = true;
      for( int i = 0; i < _grmTypes.length; i++ )
      {
        String[] mTypes = getMasterTypes();
        for ( int j = 0; j < mTypes.length; j++ )
        {
          if (!mTypes[j].equalsIgnoreCase( _grmTypes[i] ))
          {
            isMasterTypeRelation = false;
            break;
          }
        }
        if (!isMasterTypeRelation)
          break;
      }
      // Even when adding fails, parents already created are linked to their generics before the
      // error is rethrown.
      if (isMasterTypeRelation)
      {
        // create non-generic element referencing the generic element
          for( Iterator myIter = newParents.iterator(); myIter.hasNext(); )
          {
            OperationElement parentElem = (OperationElement) myIter.next();
            // set master relation for this parent element
            PDMInfo info = parentElem.getPDMInfo();
            Dataset ds = ((SOAInfo) info).getIMANComponentDataset();
            // Looked up by the parent's component dataset; an element without a mapped list gives
            // null here.
            ArrayList childs = (ArrayList)parentObjectChildMap.get( ds );
            OperationElement childElem = null;
            // find child that is of the same type as parent
            for( int i = 0; childs != null && i<childs.size(); i++ )
            {
              OperationElement child = (OperationElement)childs.get( i );
              // A child matches only if its CAD type equals the parent's.
              if( child.getCADIdentifier().getCADType().equals( parentElem.getCADIdentifier().getCADType() )) 
              {
                childElem = child;
                break;
              }
            }
  
            if( childElem != null )
            {
              // The parent gets a master relation to its generic and is marked as a non-master
              // family-table instance.
              CADRelation rel = sm.newCADRelation( childElem.getCADIdentifier() );
              rel.setMaster( true );
              parentElem.addRelation( rel );
              // mark the parent as a family table instance
              ((SOAOperationElement)parentElem).setFamilyTableInstance( true );
              parentElem.setMaster( false );
            }
          }
      }
      // want to throw anyway
      _ec.setNewElementCollection( this, null );
      throw t;
    }   
    // Same master-type test and linking as the failure path, run after a successful add.
    boolean isMasterTypeRelation = true;
    for( int i = 0; i < _grmTypes.length; i++ )
    {
      String[] mTypes = getMasterTypes();
      for ( int j = 0; j < mTypes.length; j++ )
      {
        if (!mTypes[j].equalsIgnoreCase( _grmTypes[i] ))
        {
          isMasterTypeRelation = false;
          break;
        }
      }
      if (!isMasterTypeRelation)
        break;
    }
    if (isMasterTypeRelation)
    {
      // create non-generic element referencing the generic element
        for( Iterator myIter = newParents.iterator(); myIter.hasNext(); )
        {
          OperationElement parentElem = (OperationElement) myIter.next();
          // set master relation for this parent element
          PDMInfo info = parentElem.getPDMInfo();
          Dataset ds = ((SOAInfo) info).getIMANComponentDataset();
          ArrayList childs = (ArrayList)parentObjectChildMap.get( ds );
          OperationElement childElem = null;
          // find child that is of the same type as parent
          for( int i = 0; childs != null && i<childs.size(); i++ )
          {
            OperationElement child = (OperationElement)childs.get( i );
            if( child.getCADIdentifier().getCADType().equals( parentElem.getCADIdentifier().getCADType() )) 
            {
              childElem = child;
              break;
            }
          }

          if( childElem != null )
          { 
            CADRelation rel = sm.newCADRelation( childElem.getCADIdentifier() );
            rel.setMaster( true );
            parentElem.addRelation( rel );
            // mark the parent as a family table instance
            ((SOAOperationElement)parentElem).setFamilyTableInstance( true );
            parentElem.setMaster( false );
          }
        }
    }
    _ec.setNewElementCollection( this, null );
    
    // -----------------------
    // remove roots that have a parent in the new roots
    Collection roots = new HashSet();
    Collection rootsToRemove = new HashSet();
    OperationCollection c = _ec.getOperationCollection();
    for (Iterator iter = c.getIteratorRootOnly(); iter.hasNext();)
    {
      OperationElement rootElem = (OperationElement) iter.next();
      roots.add( rootElem.getCADIdentifier() );
      if( newParents.contains( rootElem ))
      {
        Dataset d = SOADatasetHelper.getExistingDataset( rootElem );
        ArrayList children = (ArrayList)parentObjectChildMap.get( d );
        for( int i = 0; children != null && i<children.size(); i++ )
        {
          OperationElement childElem = (OperationElement)children.get( i );
          if( childElem != null && !((SOAOperationElement)childElem).isFamilyTableGeneric())
          {
            CADIdentifier id = childElem.getCADIdentifier();
            if ( c.containsRoot( id ) )
              rootsToRemove.add( id );
          }
        }
      }
    }
    roots.removeAll( rootsToRemove );
    // Replaces the collection's roots with the pruned set.
    c.setRoots( roots );
    return result;
  }

  public static String[] getAllTypes() throws CADPDMException
  {
    // Lazily cached; later changes to the type map are not seen.
    if( _allTypes == null )
    {
      SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
      _allTypes = tm.getGRMRelationTypes();
    }
    return _allTypes;
  }
  
  public static String[] getMasterTypes() throws CADPDMException
  {
    if( _masterTypes == null )
    {
      SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
      // A one-element array holding only the master dependency type.
      _masterTypes = new String[] {tm.getMasterDependencyType()};
    }
    return _masterTypes;
  }
  
  public static String[] getNonMasterTypes() throws CADPDMException
  {
    if( _nonMasterTypes == null )
    {
      SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
      _nonMasterTypes = new String[] {tm.getNonMasterDependencyType()};
    }
    return _nonMasterTypes;
  }
  
}
