package com.solneno.cadpdm.registry;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MutableOccMap;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This class handles DOM-building for the registry data classes.
 *  It delegates handling for a number of data objects to another
 *  MapBuilder or DocumentBuilder, depending on whether the data object
 *  occurs at the nested level of a RegistryFile, a RegistryModel or a
 *  RegistryRelation in the XML structure.
 *  For example, a RegistryModel "owns" instances of RegistryRelation,
 *  and a RegistryRelation "has a" MutableOccMap.  These
 *  objects are handled outside RegistryBuilder.
 * <br><br>
 * The child builders are looked up as service manager mediators
 * under the following names:
 * <br>
 * <pre> 
 * com.solneno.cadpdm.registry.RegistryBuilder.cadIDMapBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.pdmIDMapBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.uidMapBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.occMapBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.cadStampMapBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.pdmStampMapBuilder
 *
 * com.solneno.cadpdm.registry.RegistryBuilder.cadIDDocBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.pdmIDDocBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.uidDocBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.occDocBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.cadStampDocBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.pdmStampDocBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.oldNameDocBuilder
 * com.solneno.cadpdm.registry.RegistryBuilder.retainInstancesDocBuilder
 * </pre>
 * @see Stamp
 */
public class RegistryBuilder implements MapBuilder, DocumentBuilder 
{
  // XML data names.
  private static final String NODE_NAME="registry";
  private static final String NODE_FILE="cad_file";
  private static final String ATTR_NAME="name";
  private static final String NODE_MODEL="cad_model";
  private static final String ATTR_SYNC="sync";
  private static final String ATTR_LOADED_IN_SESSION="load";
  private static final String ATTR_REV="rev";
  private static final String ATTR_LATER_REV="later_rev";
  private static final String ATTR_LATER_VER="later_ver";
  private static final String ATTR_RELEASED="released";
  private static final String ATTR_RELEASED_STATUS_VAL="released_status_value";
  private static final String ATTR_CHECKED_OUT="checked_out";
  private static final String ATTR_CHECKED_OUT_BY="checked_out_by";
  private static final String ATTR_IS_CHECKED_OUT_BY_OTHER="checked_out_by_other";
  private static final String ATTR_IS_MODEL_HOOKUP_COMPLETE="is_model_hookup_complete";
  private static final String ATTR_DISPLAY_NAME="display_name";
  private static final String ATTR_IS_CHECKED_OUT_ALLOWED="canCheckout";
  
  private static final String ATTR_IS_CLONED_FT="cloned_ft";
  private static final String ATTR_GROUP="group";
  private static final String ATTR_ITEM_NAME="item_name";
  private static final String ATTR_OWNER="owner";
  private static final String NODE_CAD_ID="cad_id";
  private static final String NODE_PDM_ID="pdm_id";
  private static final String NODE_UID="uid";
  private static final String NODE_OCC_MAP="occ_map";
  private static final String NODE_OLD_NAME="old_name";
  private static final String NODE_RETAIN_INSTANCES="retain_instances";
  private static final String NODE_CAD_STAMP="cad_stamp";
  private static final String NODE_PDM_STAMP="pdm_stamp";
  private static final String NODE_CAD_RELATION="cad_relation";
  
  // Service manager mediators
  private static final String CAD_ID_MAP_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.cadIDMapBuilder";
  private static final String PDM_ID_MAP_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.pdmIDMapBuilder";
  private static final String UID_MAP_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.uidMapBuilder";
  private static final String OCC_MAP_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.occMapBuilder";
  private static final String CAD_STAMP_MAP_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.cadStampMapBuilder";
  private static final String PDM_STAMP_MAP_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.pdmStampMapBuilder";
  private static final String CAD_ID_DOC_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.cadIDDocBuilder";
  private static final String PDM_ID_DOC_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.pdmIDDocBuilder";
  private static final String UID_DOC_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.uidDocBuilder";
  private static final String OCC_DOC_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.occDocBuilder";
  private static final String CAD_STAMP_DOC_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.cadStampDocBuilder";
  private static final String PDM_STAMP_DOC_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.pdmStampDocBuilder";
  private static final String OLD_NAME_DOC_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.oldNameDocBuilder";
  private static final String RETAIN_INSTANCE_DOC_BUILDER=
    "com.solneno.cadpdm.registry.RegistryBuilder.retainInstancesDocBuilder";
    
  /** Builder used for reading <cad_id> nodes. */
  private MapBuilder _cadIDMapBuilder = null;

  /** Builder used for reading <pdm_id> nodes. */
  private MapBuilder _pdmIDMapBuilder = null;
  
  /** Builder used for reading <uid> nodes. */
  private MapBuilder _uidMapBuilder = null;
  
  /** Builder used for reading <occ_map> nodes. */
  private MapBuilder _occMapBuilder = null;
  
  /** Builder used for reading <cad_stamp> nodes. */
  private MapBuilder _cadStampMapBuilder = null;
  
  /** Builder used for reading <pdm_stamp> nodes. */
  private MapBuilder _pdmStampMapBuilder = null;
  
  /** Builder used for writing <cad_id> nodes. */
  private DocumentBuilder _cadIDDocBuilder = null;

  /** Builder used for writing <pdm_id> nodes. */
  private DocumentBuilder _pdmIDDocBuilder = null;
  
  /** Builder used for writing <uid> nodes. */
  private DocumentBuilder _uidDocBuilder = null;
  
  /** Builder used for writing <occ_map> entries. */
  private DocumentBuilder _occDocBuilder = null;
  
  /** Builder used for writing <cad_stamp> nodes. */
  private DocumentBuilder _cadStampDocBuilder = null;
  
  /** Builder used for writing <pdm_stamp> nodes. */
  private DocumentBuilder _pdmStampDocBuilder = null;
  
  /** Builder used for reading/writing <old_name> nodes. */
  private DocumentBuilder _oldNameDocBuilder = null;
  
  /** Builder used for writing <retain_instances> nodes. */
  private DocumentBuilder _retainInstanceDocBuilder = null;


  
/** Set up a new RegistryBuilder instance.
 *  Gets the ServiceManager, then looks up the helper
 *  builders registered as its mediators.
 */
  public RegistryBuilder() 
  {
    // The service manager is fetched once here, and every child builder is resolved from it up
    // front, so later reads and writes never look a mediator up again.
    ServiceManager sm=ServiceManagerHolder.get();

    // Map builders
    _cadIDMapBuilder = (MapBuilder) sm.getMediator
      (CAD_ID_MAP_BUILDER);
    _pdmIDMapBuilder = (MapBuilder) sm.getMediator
      (PDM_ID_MAP_BUILDER);
    _uidMapBuilder = (MapBuilder) sm.getMediator
      (UID_MAP_BUILDER);
    _occMapBuilder = (MapBuilder) sm.getMediator
      (OCC_MAP_BUILDER);
    _cadStampMapBuilder = (MapBuilder) sm.getMediator
      (CAD_STAMP_MAP_BUILDER);
    _pdmStampMapBuilder = (MapBuilder) sm.getMediator
      (PDM_STAMP_MAP_BUILDER);
    
    // Document builders
    _cadIDDocBuilder = (DocumentBuilder) sm.getMediator
      (CAD_ID_DOC_BUILDER);
    _pdmIDDocBuilder = (DocumentBuilder) sm.getMediator
      (PDM_ID_DOC_BUILDER);
    _uidDocBuilder = (DocumentBuilder) sm.getMediator
      (UID_DOC_BUILDER);
    _occDocBuilder = (DocumentBuilder) sm.getMediator
      (OCC_DOC_BUILDER);
    _cadStampDocBuilder = (DocumentBuilder) sm.getMediator
      (CAD_STAMP_DOC_BUILDER);
    _pdmStampDocBuilder = (DocumentBuilder) sm.getMediator
      (PDM_STAMP_DOC_BUILDER);

    // The following are only set up when not running SWIM;
    // otherwise they stay null
    if(!sm.isSwim()) {
      
      // These two lookups run only outside SWIM. In SWIM mode both fields stay null, so any path
      // that reaches them there depends on the model or relation having no retain-instances or
      // old-name data.
      _oldNameDocBuilder = (DocumentBuilder) sm.getMediator
        (OLD_NAME_DOC_BUILDER);
      _retainInstanceDocBuilder = (DocumentBuilder) sm.getMediator
        (RETAIN_INSTANCE_DOC_BUILDER);
    }    
  }
  
  /** Method that returns the node name handled by
   *  this DocumentBuilder.
   *  @return the static String NODE_NAME "registry".
   */
  @Override
  public String getNodeName() 
  {
    return NODE_NAME;
  }

  /** No map member is created by this builder.
   *  @return null.
   */
  @Override
  public Object newMapMember() 
  {
    // The result is null because the caller supplies the RegistryDirectory that walkNode fills.
    return null;
  }

  /** Puts the registry files gleaned from the DOM tree into the given
   *  RegistryDirectory object.
   *
   *  @param element  the DOM element to walk
   *  @param map      the RegistryDirectory to contain the registry data.
   */
  @Override
  public void walkNode(Element element, Object map) 
    throws CADPDMException 
  {
    // The map must be a RegistryDirectory. Any other type fails with ClassCastException before any
    // child is read.
    RegistryDirectory rd=(RegistryDirectory) map;

    // Walk through all the child nodes of this node
    NodeList children=element.getChildNodes();
    int nChildren=children.getLength();
    for(int i = 0; i < nChildren; i++) {

      Node child=children.item(i);

      // Process element nodes
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        String childNodeName=child.getNodeName();

        // Only cad_file element children are used. Text and whitespace nodes, and elements with
        // any other name, are ignored without error.
        if (childNodeName.equals(NODE_FILE)) {

          // Each file is fully built by walkFileNode before being added. An exception part way
          // through leaves the directory holding only the files added before it.
          rd.addRegistryFile(walkFileNode((Element) child));
        }
      } 

      // Don't do anything else.
    }
  }

  /** Not supported by this builder.
   *  @param mapMember The data object to add to the map.
   *  @throws ProgrammerException always; the caller must add the
   *  RegistryDirectory itself.
   */
  @Override
  public void addToMap(Element element, Object map, Object mapMember) 
  {
    // This always throws, because this builder never returns a member to add. The caller owns
    // placing the RegistryDirectory.
    throw new ProgrammerException("Caller must add RegistryDirectory to DefaultRegistry");
  }

  /** Create an XML element for the specified data object.
   *  @param doc The org.w3c.dom.Document instance which will
   *  contain the XML element.
   *  @param obj A RegistryDirectory instance containing the data
   *  to be translated.
   *  @return the Element instance constructed representing the
   *  entry list.
   */
  @Override
  public Element buildElement(Document doc, Object obj) {

    // A fresh "registry" element is created here, and the rest of the work is delegated to the
    // three-argument form.
    Element result=doc.createElement(getNodeName());
    return buildElement(doc, result, obj);
  }

  /** Translate the registry data (files, models and relations)
   *  into an equivalent org.w3c.dom tree.
   *  @param doc A Document we use to create new element nodes.
   *  This is required by the underlying API.
   *  @param elem The empty Element we'll add to.
   *  @param obj the data object (a RegistryDirectory instance)
   *  whose information we're adding to the tree.
   *  @return the filled-in Element. 
   */
  @Override
  public Element buildElement(Document doc, Element elem, Object obj) {

    ServiceManagerHolder.get().getConfig();
   
    RegistryDirectory rd=(RegistryDirectory) obj;
    // Files are written in iterator order, with each file's models, and each model's relations,
    // nested beneath it.
    Iterator rfIter=rd.getRegistryFileIterator();
    while(rfIter.hasNext()) {

      RegistryFile rf=(RegistryFile) rfIter.next();
      // Files whose size is 0 are skipped, so an empty RegistryFile never reaches the output.
      // Reading the output back will not recreate it.
      if(rf.getSize() == 0)
        continue;

      // Prepare a DOM subtree for this registry entry
      Element file=doc.createElement(NODE_FILE);

      // Put in the file name and zero or one cad_id node
      file.setAttribute(ATTR_NAME, rf.getName());
      Object member;
      // A file carries at most one cad_id, added only when an identifier is present. Null members
      // are never passed to the child builders.
      member=rf.getCADIdentifier();
      if(member != null) {
        Element masterID=doc.createElement(NODE_CAD_ID);
        _cadIDDocBuilder.buildElement(doc, masterID, member);
        file.appendChild(masterID);
      }

      // Put in the model and relation nodes
      Iterator rmIter=rf.getRegistryModelIterator();
      while(rmIter.hasNext()) {

	RegistryModel rm=(RegistryModel) rmIter.next();

	// Assemble the various info items for the registry model node.
	Element model=doc.createElement(NODE_MODEL);
        // Model attributes
	model.setAttribute(ATTR_SYNC, rm.isInSync() ? "true" : "false");
        model.setAttribute(ATTR_LOADED_IN_SESSION, rm.isInSession() ? "true" : "false");
        model.setAttribute(ATTR_ITEM_NAME, rm.getItemName());
        model.setAttribute(ATTR_GROUP, rm.getGroup());
        model.setAttribute(ATTR_OWNER, rm.getOwner());

        // Revision and these checkout and hookup flags are written only in SWIM mode. The reader
        // picks up rev and canCheckout only in SWIM mode too, so both sides must run in the same
        // mode. Checked_out_by_other and is_model_hookup_complete are written but not read back by
        // walkModelNode.
        if (ServiceManagerHolder.get().isSwim()) {
	  model.setAttribute(ATTR_REV, rm.getRev());
	  model.setAttribute(ATTR_IS_CHECKED_OUT_BY_OTHER, rm.getIsCheckedOutByOther() ? "true" : "false");
	  model.setAttribute(ATTR_IS_CHECKED_OUT_ALLOWED, rm.getIsCheckoutAllowed() ? "true" : "false");
	  model.setAttribute(ATTR_IS_MODEL_HOOKUP_COMPLETE, rm.isModelHookupComplete() ? "true" : "false");
	}

        // These attributes take the ThreeState string form. On reading, an empty value maps to
        // UNKNOWN, and true, false and unknown are matched case-insensitively. Any other value
        // throws ConfigurationException.
        model.setAttribute(ATTR_LATER_REV, rm.isLatestRev().getString());
        model.setAttribute(ATTR_LATER_VER, rm.isLatestVer().getString());
	model.setAttribute(ATTR_CHECKED_OUT, rm.isCheckedOut() ? "true" : "false");
        model.setAttribute(ATTR_CHECKED_OUT_BY, rm.getCheckedOutBy());
        model.setAttribute(ATTR_DISPLAY_NAME, rm.getModelDisplayName());

        // Booleans are always written as lowercase "true" or "false". The reader compares them
        // case-insensitively.
        model.setAttribute(ATTR_RELEASED, rm.isReleased() ? "true":"false");
        model.setAttribute(ATTR_RELEASED_STATUS_VAL, rm.getReleasedStatusDisplayValue());

        // Model-node children.
        member=rm.getCADIdentifier();
        if(member != null) {
	  Element cadID=doc.createElement(NODE_CAD_ID);
	  _cadIDDocBuilder.buildElement(doc, cadID, member);
	  model.appendChild(cadID);
	}

        member=rm.getPDMIdentifier();
        if(member != null) {
	  Element pdmID=doc.createElement(NODE_PDM_ID);
	  _pdmIDDocBuilder.buildElement(doc, pdmID, member);
	  model.appendChild(pdmID);
	}

        member=rm.getPermanentIdentifier();
        if(member != null) {
	  Element uid=doc.createElement(NODE_UID);
	  _uidDocBuilder.buildElement(doc, uid, member);
	  model.appendChild(uid);
	}

        member=rm.getPDMReferenceStamp();
        if(member != null) {
	  Element pdmStamp=doc.createElement(NODE_PDM_STAMP);
	  _pdmStampDocBuilder.buildElement(doc, pdmStamp, member);
	  model.appendChild(pdmStamp);
	}

        member=rm.getCADReferenceStamp();
        if(member != null) {
	  Element cadStamp=doc.createElement(NODE_CAD_STAMP);
	  _cadStampDocBuilder.buildElement(doc, cadStamp, member);
	  model.appendChild(cadStamp);
	}

        member=rm.getRetainInstances();
        if(member != null) {
          Element retInst = doc.createElement(NODE_RETAIN_INSTANCES);
          _retainInstanceDocBuilder.buildElement(doc, retInst, member);
          // The cloned flag is set on the element only after the retain-instances builder has
          // filled it. It is added alongside whatever that builder wrote, rather than being passed
          // to it.
          String isCloned = rm.getIsClonedFT() ? "true" : "false";
          retInst.setAttribute(ATTR_IS_CLONED_FT, isCloned);
          model.appendChild(retInst);
        }

	// Model-node relation children.
	Iterator rrIter=rm.getRegistryRelationIterator();
	while(rrIter.hasNext()) {

	  RegistryRelation rr=(RegistryRelation) rrIter.next();
	  Element rel=doc.createElement(NODE_CAD_RELATION);

	  member=rr.getCADIdentifier();
	  if(member != null) {
	    Element cadID=doc.createElement(NODE_CAD_ID);
	    _cadIDDocBuilder.buildElement(doc, cadID, member);
	    rel.appendChild(cadID);
	  }

	  member=rr.getPDMIdentifier();
	  if(member != null) {
	    Element pdmID=doc.createElement(NODE_PDM_ID);
	    _pdmIDDocBuilder.buildElement(doc, pdmID, member);
	    rel.appendChild(pdmID);
	  }

	  member=rr.getPermanentIdentifier();
	  if(member != null) {
	    Element uid=doc.createElement(NODE_UID);
	    _uidDocBuilder.buildElement(doc, uid, member);
	    rel.appendChild(uid);
	  }

	  member=rr.getOccMap();
	  if(member != null) {

	    Element occ_map=doc.createElement(NODE_OCC_MAP);
	    Map m=((MutableOccMap) member).getCADOccMap();
	    // The keys are copied to an array first, and the loop is bounded by the map's size. Each
	    // index then picks one key and its value from the same map.
	    Object pdmOcc[] = m.keySet().toArray();
	    for (int ii = 0; ii < m.size(); ii++) {
	      // Each pair is handed to the occurrence builder as its own single-entry map. The builder
	      // therefore sees exactly one mapping per call and returns one element for it. For
	      // example, a map with 3 entries produces 3 child elements under occ_map.
	      HashMap push = new HashMap(); // only one mapping is needed at a time.
	      push.put(pdmOcc[ii], m.get(pdmOcc[ii]));
	      Element bom_line = _occDocBuilder.buildElement(doc, push);
	      occ_map.appendChild(bom_line);
	    }
	    rel.appendChild(occ_map);

	    rr.setOccMap((MutableOccMap) member);
	  }

	  member=rr.getOldName();
	  if(member != null) {
	    Element old_name=doc.createElement(NODE_OLD_NAME);
	    _oldNameDocBuilder.buildElement(doc, old_name, member);
	    rel.appendChild(old_name);
	  }

	  model.appendChild(rel);
	}

	file.appendChild(model);
      }

      elem.appendChild(file);
    }

    return elem;
  }
  
  // Private workmen

  /** Internal method to walk a cad_file subtree.
   *  @param element The cad_file element node we're working on.
   *  @return a new RegistryFile instance containing
   *  all data extracted from the DOM.
   */
  private RegistryFile walkFileNode(Element element) 
    throws CADPDMException 
  {

    // Start off with the name attribute
    String name=element.getAttribute(ATTR_NAME);
    // A missing or empty name attribute on cad_file is a configuration error.
    if(ObjectUtil.isEmpty(name))
      throw new ConfigurationException("No value for "+ATTR_NAME+" in "+NODE_FILE);
    // The file starts with only its name. Its models and cad_id come from the child elements
    // below, in document order.
    RegistryFile result=new RegistryFile(name, null);

    // Walk through all the zero or more subnodes
    // of NODE_FILE
    NodeList children=element.getChildNodes();
    int nChildren=children.getLength();
    for(int i = 0; i < nChildren; i++) {

      Node child=children.item(i);

      // Process element nodes
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        String childNodeName=child.getNodeName();

        if (childNodeName.equals(NODE_MODEL)) {

	  RegistryModel rm=walkModelNode((Element) child);
          result.addRegistryModel(rm);
	  continue;
	} 
        
        if (childNodeName.equals(NODE_CAD_ID)) {

          walkCADIdentifierNode((Element) child, result);
          continue;
        } 

        // don't do anything else.
      }
    }
    
    return result;
  }

  /** Internal method to walk a cad_model subtree.
   *  @param element The cad_model element node we're working on.
   *  @return a new RegistryModel instance containing
   *  all data extracted from the DOM.
   */
  private RegistryModel walkModelNode(Element element) 
    throws CADPDMException 
  {

    // The model starts with null fields, and each one is filled from the attributes and children
    // that follow.
    RegistryModel result=new RegistryModel(null, null, null, null);

    // Walk through the required sync attribute
    String inSync=element.getAttribute(ATTR_SYNC);
    // The sync attribute is required and must be true or false in any letter case. A missing,
    // empty or other value throws ConfigurationException.
    if(ObjectUtil.isEmpty(inSync))
      throw new ConfigurationException("No value for "+ATTR_SYNC+" in "+NODE_MODEL);
    if (inSync.equalsIgnoreCase("true"))
      result.setInSync(true);
    else if (inSync.equalsIgnoreCase("false"))
      result.setInSync(false);
    else 
      throw new ConfigurationException
        ("Unrecognized "+ATTR_SYNC+" value "+inSync+" for "+NODE_MODEL);

    // Walk through the required load attribute
    String inSession=element.getAttribute(ATTR_LOADED_IN_SESSION);
    // The load attribute follows the same rule as sync: it is required and must be true or false.
    if(ObjectUtil.isEmpty(inSession))
      throw new ConfigurationException("No value for "+ATTR_LOADED_IN_SESSION+" in "+NODE_MODEL);
    if (inSession.equalsIgnoreCase("true"))
      result.setInSession(true);
    else if (inSession.equalsIgnoreCase("false"))
      result.setInSession(false);
    else 
      throw new ConfigurationException
        ("Unrecognized "+ATTR_LOADED_IN_SESSION+" value "+inSession+" for "+NODE_MODEL);
    
    if (ServiceManagerHolder.get().isSwim()) {    
      String rev = element.getAttribute(ATTR_REV);
      if(rev == null) 
	throw new ConfigurationException("No value for "+ATTR_REV+" in "+NODE_MODEL);
      result.setRev(rev);
      
      // A missing or empty canCheckout defaults to false, while an unrecognized value throws.
      String b = element.getAttribute(ATTR_IS_CHECKED_OUT_ALLOWED);
      if(ObjectUtil.isEmpty(b))
	result.setIsCheckoutAllowed(false);
      else if (b.equalsIgnoreCase("true"))
	result.setIsCheckoutAllowed(true);
      else if (b.equalsIgnoreCase("false"))
	result.setIsCheckoutAllowed(false);
      else
	throw new ConfigurationException
	  ("Unrecognized "+ATTR_IS_CHECKED_OUT_ALLOWED+" value "+b+" for "+NODE_MODEL);
    }
    
    String laterRev = element.getAttribute(ATTR_LATER_REV);
    if(ObjectUtil.isEmpty(laterRev))
      result.setLaterRev(ThreeState.UNKNOWN);
    else if(laterRev.equalsIgnoreCase("true"))
      result.setLaterRev(ThreeState.TRUE);
    else if (laterRev.equalsIgnoreCase("false"))
      result.setLaterRev(ThreeState.FALSE);
    else if (laterRev.equalsIgnoreCase("unknown"))
      ;
    else
      throw new ConfigurationException
	("Unrecognized "+ATTR_LATER_REV+" value "+laterRev+" for "+NODE_MODEL);

    String laterVer = element.getAttribute(ATTR_LATER_VER);
    if(ObjectUtil.isEmpty(laterVer))
      result.setLaterVer(ThreeState.UNKNOWN);
    else if(laterVer.equalsIgnoreCase("true"))
      result.setLaterVer(ThreeState.TRUE);
    else if (laterVer.equalsIgnoreCase("false"))
      result.setLaterVer(ThreeState.FALSE);
    else if (laterVer.equalsIgnoreCase("unknown"))
      result.setLaterVer(ThreeState.UNKNOWN);
    else
      throw new ConfigurationException
        ("Unrecognized "+ATTR_LATER_VER+" value "+laterVer+" for "+NODE_MODEL);
               
    // The checked-out user is stored as read, with null stored as an empty string.
    String user = element.getAttribute(ATTR_CHECKED_OUT_BY);
    if(user == null)
      result.setCheckedOutBy("");
    else
      result.setCheckedOutBy(user);

    // A missing or empty released flag means not released.
    String val = element.getAttribute(ATTR_RELEASED);
    if(ObjectUtil.isEmpty(val))
      result.setReleased(false);
    else if (val.equalsIgnoreCase("true"))
      result.setReleased(true);
    else if (val.equalsIgnoreCase("false"))
      result.setReleased(false);
    else
      throw new ConfigurationException
	("Unrecognized "+ATTR_RELEASED+" value "+val+" for "+NODE_MODEL);    

    // The release status, owner, item name and group are set only when non-empty. Otherwise the
    // model keeps its constructor default.
    String releasedStatus = element.getAttribute(ATTR_RELEASED_STATUS_VAL);
    if(!ObjectUtil.isEmpty(releasedStatus))
      result.setReleasedStatusDisplayValue(releasedStatus);
        
    // The display name is stored even when it is empty.
    String displayName = element.getAttribute(ATTR_DISPLAY_NAME);
    if(displayName == null)
      throw new ConfigurationException("No value for "+ATTR_DISPLAY_NAME+" in "+NODE_MODEL);
    result.setModelDisplayName(displayName);

    // A missing or empty checked_out flag means not checked out.
    String b = element.getAttribute(ATTR_CHECKED_OUT);
    if(ObjectUtil.isEmpty(b))
      result.setCheckedOut(false);
    else if (b.equalsIgnoreCase("true"))
      result.setCheckedOut(true);
    else if (b.equalsIgnoreCase("false"))
      result.setCheckedOut(false);
    else
      throw new ConfigurationException
	("Unrecognized "+ATTR_CHECKED_OUT+" value "+b+" for "+NODE_MODEL);                  

    String owner=element.getAttribute(ATTR_OWNER);
    if(!ObjectUtil.isEmpty(owner))
      result.setOwner(owner);

    String itemName=element.getAttribute(ATTR_ITEM_NAME);
    if(!ObjectUtil.isEmpty(itemName))
      result.setItemName(itemName);

    String group=element.getAttribute(ATTR_GROUP);
    if(!ObjectUtil.isEmpty(group))
      result.setGroup(group);

    // Walk through all the zero or more subnodes
    // of NODE_MODEL
    NodeList children=element.getChildNodes();
    int nChildren=children.getLength();
    // Child elements are dispatched by name. Unrecognized children are skipped, so readers
    // tolerate extra elements.
    for(int i = 0; i < nChildren; i++) {

      Node child=children.item(i);

      // Process element nodes
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        String childNodeName=child.getNodeName();

        if (childNodeName.equals(NODE_CAD_ID)) {

          walkCADIdentifierNode((Element) child, result);
          continue;
        } 

        if (childNodeName.equals(NODE_PDM_ID)) {

          walkPDMIdentifierNode((Element) child, result);
          continue;
        } 

        if (childNodeName.equals(NODE_UID)) {

          walkPermanentIdentifierNode((Element) child, result);
          continue;
        } 

        if (childNodeName.equals(NODE_CAD_STAMP)) {
	  // If a model holds more than one cad_stamp, the last one read wins. The same applies to
	  // pdm_stamp.
	  Stamp s=walkCADStampNode((Element) child);
          result.setCADReferenceStamp(s);
          continue;
        } 

        if (childNodeName.equals(NODE_PDM_STAMP)) {
	  Stamp s=walkPDMStampNode((Element) child);
          result.setPDMReferenceStamp(s);
          continue;
        } 

        if (childNodeName.equals(NODE_CAD_RELATION)) {
	  // Relations are appended in document order, one per cad_relation element.
	  RegistryRelation r=walkRelationNode((Element) child);
          result.addRegistryRelation(r);
          continue;
        } 

        // don't do anything else.
      }
    }
    
    return result;
  }

  /** Internal method to walk a cad_relation subtree.
   *  @param element The cad_relation element node we're working on.
   *  @return a new RegistryRelation instance containing
   *  all data extracted from the DOM.
   */
  private RegistryRelation walkRelationNode(Element element) 
    throws CADPDMException 
  {

    // The relation accepts cad_id, pdm_id, uid, occ_map and old_name children. Every other child
    // is ignored.
    RegistryRelation result=new RegistryRelation();

    // Walk through all the zero or more subnodes
    // of NODE_CAD_RELATION
    NodeList children=element.getChildNodes();
    int nChildren=children.getLength();
    for(int i = 0; i < nChildren; i++) {

      Node child=children.item(i);

      // Process element nodes
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        String childNodeName=child.getNodeName();

        if (childNodeName.equals(NODE_CAD_ID)) {

          walkCADIdentifierNode((Element) child, result);
          continue;
        } 

        if (childNodeName.equals(NODE_PDM_ID)) {

          walkPDMIdentifierNode((Element) child, result);
          continue;
        } 

        if (childNodeName.equals(NODE_UID)) {

          walkPermanentIdentifierNode((Element) child, result);
          continue;
        } 

        if (childNodeName.equals(NODE_OCC_MAP)) {

          walkOccMapNode((Element) child, result);
          continue;
        } 

        if (childNodeName.equals(NODE_OLD_NAME)) {

          walkOldName((Element) child, result);
          continue;
        } 
        

        // don't do anything else.
      }
    }
    
    return result;
  }
    
  /** Internal method to walk a cad_id subtree.
   *  @param element The cad_id element node we're working on.
   *  @param map The instance (RegistryFile, RegistryModel or RegistryRelation)
   *  we put the new data into.
   */
  private void walkCADIdentifierNode(Element element, Object map) 
    throws CADPDMException 
  {
    // The same cad_id builder fills a RegistryFile, a RegistryModel or a RegistryRelation, so it
    // has to accept all three as its map.
    _cadIDMapBuilder.walkNode(element, map);
  }

  /** Internal method to walk a pdm_id subtree.
   *  @param element The pdm_id element node we're working on.
   *  @param map The instance (RegistryModel or RegistryRelation)
   *  we put the new data into.
   */
  private void walkPDMIdentifierNode(Element element, Object map) 
    throws CADPDMException 
  {
    
    _pdmIDMapBuilder.walkNode(element, map);
  }

  /** Internal method to walk a uid subtree.
   *  @param element The uid element node we're working on.
   *  @param map The instance (RegistryModel or RegistryRelation)
   *  we put the new data into.
   */
  private void walkPermanentIdentifierNode(Element element, Object map) 
    throws CADPDMException 
  {
    _uidMapBuilder.walkNode(element, map);
  }

  /** Internal method to walk an occ_map subtree.
   * @param element The occ_map element node we're working on.
   * @param relation The instance (RegistryRelation)
   * we put the new data into.
   */
  private void walkOccMapNode(Element element, Object relation) 
    throws CADPDMException 
  {
    _occMapBuilder.walkNode(element, relation);
  }

  /** Internal method to walk a cad_stamp subtree.
   *  @param element The cad_stamp element node we're working on.
   *  @return a new Stamp instance for cad_stamp containing
   *  all data extracted from the DOM.
   */
  private Stamp walkCADStampNode(Element element) 
    throws CADPDMException 
  {
    // The stamp object comes from the builder's own newMapMember. A null result is treated as a
    // misconfigured mediator and throws ProgrammerException.
    Stamp result=(Stamp) _cadStampMapBuilder.newMapMember();
    if(result == null) {
      throw new ProgrammerException(CAD_STAMP_MAP_BUILDER+" must implement non-null newMapMember");
    }
    _cadStampMapBuilder.walkNode(element, result);
    return result;
  }

  /** Internal method to walk a pdm_stamp subtree.
   *  @param element The pdm_stamp element node we're working on.
   *  @return a new Stamp instance for pdm_stamp containing
   *  all data extracted from the DOM.
   */
  private Stamp walkPDMStampNode(Element element) 
    throws CADPDMException 
  {
    // The pdm stamp builder has the same requirement: it must supply a non-null Stamp before
    // walking the node.
    Stamp result=(Stamp) _pdmStampMapBuilder.newMapMember();
    if(result == null) {
      throw new ProgrammerException(PDM_STAMP_MAP_BUILDER+" must implement non-null newMapMember");
    }
    _pdmStampMapBuilder.walkNode(element, result);
    return result;
  }
  
  /** Internal method to walk an old_name subtree.
   * The old name builder is expected to also be a MapBuilder.
   * @param element The old_name element node we're working on.
   * @param relation The instance (RegistryRelation)
   * we put the new data into.
   */
  private void walkOldName(Element element, Object relation) 
    throws CADPDMException 
  {
    ((MapBuilder) _oldNameDocBuilder).walkNode(element, relation);
  }

}
