package com.solneno.cadpdm.pe;

import com.ptc.cipjava.XNativeException;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMap;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;

import java.io.File;
import java.util.Set;

/**
 * Utility to create family table parents of generics.
 */

public class PEMasterParentsCollector implements InterruptibleOperation
    , InterruptibleOperationHelper.SearchOperation
{
    /**
     * Key to message describing a failed instance regeneration.
     */
    private static final String MSG_REGEN_FAILED =
	PEMasterParentsCollector.class.getName() + ".msgRegenFailed";

    /**
     * Message describing the search.
     */
    private String _msg = null;

    /**
     * Iteration limit.  Set with setLimit()
     * @see #getLimit()
     * @see #setLimit(int)
     */
    private int _limit = -1;

    /**
     * Iteration counter.  Checked against {@link #_limit}.
     */
    private int _count = 0;

    /**
     * Should family table parents of family table parents be searched as well?
     */
    private boolean _recurse = false;

    /**
     * Collector for this collector's results, if any.
     */
    private java.lang.ref.WeakReference _c = null;

    /**
     * Current element
     */
    private OperationElement _element = null;

    /**
     * Collection of elements to be processed.
     */
    private java.util.Collection _elements = null;

    /**
     * Current iterator through elements to be processed.
     */
    private java.util.Iterator _elementIter = null;

    /**
     * Current set that parents will get added to.
     * This is <em>not</em> the set of family table parents.
     */
    private java.util.Collection _parents = null;

    /**
     * Current model family table rows.  null if we don't have a current model.
     */
    private com.ptc.pfc.pfcFamily.FamilyTableRows _rows = null;

    /**
     * Current model family table rows size.  0 if we don't have a current model.
     */
    private int _rowsSize = 0;

    /**
     * Current model family table rows index.  0 if we don't have a current model.
     */
    private int _rowsIndex = 0;

    /**
     * Family Table rows
     */
    private com.ptc.pfc.pfcFamily.FamilyTableRows _rowList = null;

    /**
     * Family Table Columns
     */
    private com.ptc.pfc.pfcFamily.FamilyTableColumns _colList = null;

    /**
     * Unmapped CADIdentifers
     */
    private java.util.Collection _unmapped;
	
    /**
     * Modelcheck output directory
     */
    private String _mcOutputDir = null;
	
    /**
     * Map for fast retreival of a family table instance details
     */
    public static java.util.LinkedHashMap _instGenMap = new java.util.LinkedHashMap();

    /**
     * Map for fast retreival of a family table row details
     */
    public static java.util.LinkedHashMap _instRowMap = new java.util.LinkedHashMap();

    /**
     * Holds a generic family table which has been processed using ModelCheck
     */
    private static java.util.ArrayList _modelCheckComplete = new java.util.ArrayList();

    /**
     * Holds attributes of all the instances modified.
     */
   public static java.util.LinkedHashMap _instAttributeMap = new java.util.LinkedHashMap();

    private boolean mdlChkPerf = false;
	
    private String mdlChk = null;

    private static java.lang.reflect.Method _getIsVerifiedMethod = null;

    private static boolean _getIsVerifiedMethodNeedsInit = true;
	
    private String wf3Version = "Wildfire 3.0";
	
    private boolean _processChildMasterParents = true;

    /**
     * Key to message describing that no ModelCheck performed
     */
    private static final String MSG_PROTK_MC_API_ERROR =
	PEMasterParentsCollector.class.getName() + ".msgMCException";

    /**
     * Detail key to Message describing ModelCheck toolkit call not working
     */
    private static final String MSG_PROTK_MC_API_ERROR_DTL =
	PEMasterParentsCollector.class.getName() + ".msgMCExceptionDtl";
    
    private static final String LABEL_YES =
	PEMasterParentsCollector.class.getName() + ".lblYes";
    private static final String LABEL_NO =
	PEMasterParentsCollector.class.getName() + ".lblNo";
    
    /**
     * Constructor.
     * The collection becomes the current element collection as
     * soon as we execute.
     * @param elem The element to search for family table parents.
     * @param recurse Should the search include looking for family table parents of family table parents.
     * @param msg The message to use to describe the search.
     * @param processChildMasterParents Should all the generics of the child of this part and all of their family table instances be processed as well?
     * @throws com.solneno.util.ProgrammerException If the collection cannot be found.
     */
    public PEMasterParentsCollector(OperationElement elem, java.util.Collection unmapped, boolean recurse
	, boolean processChildMasterParents, String msg)
    {
	// The owning collection is required up front; it is held only weakly, so this collector does
	// not keep it alive once the caller drops it.
	OperationCollection c = elem.getOperationCollection();
		
	if (c == null) {
	    throw new ProgrammerException(elem + " is not in an OperationCollection");
	}
	_c = new java.lang.ref.WeakReference(c);
	// The single starting element seeds the work list; when recursing, later rounds replace this
	// list with the parents found in the previous round.
	_elements = new java.util.ArrayList(1);
	_elements.add(elem);
	_elementIter = _elements.iterator();
	_recurse = recurse;
	_msg = msg;

	_parents = new java.util.ArrayList();
	_unmapped = unmapped;
    
	_processChildMasterParents = processChildMasterParents;
	
    }
	
    /**
     * Constructor.
     * The collection becomes the current element collection as
     * soon as we execute.
     * @param elem The element to search for family table parents.
     * @param recurse Should the search include looking for family table parents of family table parents.
     * @param msg The message to use to describe the search.
     */
    public PEMasterParentsCollector(OperationElement elem, java.util.Collection unmapped, boolean recurse, String msg)
    {
		// Delegates with child generics processing turned on.
		this(elem, unmapped, recurse, true, msg);
    }

    /**
     * Might have more family table parents.
     */
    public boolean hasMore()
    {
	// getElement() can advance to the next element or start a new recursion round, so this check
	// may change internal state.
	return getElement() != null;
    }

    /**
     * Sets _parents as the new collection for the OperationCollection while
     * running.
     * Fulfills InterruptibleOperation contract by returning whether any
     * family table parents were found.
     */
    public boolean execute()
	throws CADPDMException
	       , com.solneno.util.UserCancelException
	       , com.solneno.util.UserPauseException
    {
	// Performance log: Start
	LogHolder.logCreoPerfStart("PEMasterParentsCollector.execute");
	    
	// Stays false unless at least one new parent element was added to the collection during this
	// run.
	boolean result = false;
		
	// The iteration limit counts only additions made by this run, so the counter restarts on each
	// execute.
	_count = 0;
		
	OperationCollection c = getOperationCollection();
		
	try {
	    // While this runs, elements the collection reports as new are gathered into _parents; the
	    // finally block always detaches it, even when an exception escapes.
	    c.setNewElementCollection(this, _parents);
		    
		    
	    Config cfg = ServiceManagerHolder.get().getConfig();
	    mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
	    if(mdlChkPerf){
		// The ModelCheck pass fills _instGenMap, which later lets addParents create only the
		// instances ModelCheck reported.
		processFamilyTableViaModelCheck();
	    }

	    // If the user declined to continue after a ModelCheck failure, no parents are searched and
	    // the result stays false.
	    if(!PECheckInValidator._mcError){

		// Each addParents call handles at most one element's rows, or stops early at the limit;
		// the loop ends once getElement finds nothing left or the limit is reached.
		while ((getElement() != null) && ((_limit < 0) || (_count < _limit))) {
		    if (addParents()) {
			result = true;
		    }
		}
	    }
		    
	} finally {
	    c.setNewElementCollection(this, null);
	}
		
	// Performance log: End
	LogHolder.logCreoPerfEnd("PEMasterParentsCollector.execute");

	return result;
    }

    /**
     * Fulfills InterruptibleOperation contract.
     * @return whether any family table parents were found
     * @see #execute()
     */
    public boolean executeWithMonitor()
	throws CADPDMException
    	       , com.solneno.util.UserCancelException
    	       , com.solneno.util.UserPauseException
    {
	if (! ObjectUtil.isEmpty(_msg)) {
	}
	return execute();
	    
    }

    /**
     * Fulfills InterruptibleOperationHelper.SearchOperation contract
     */
    public int getLimit()
    {
	return _limit;
    }

    /**
     * Fulfills InterruptibleOperationHelper.SearchOperation contract
     */
    public void setLimit(int limit)
    {
	_limit = limit;
	LogHolder.debug("PEMasterParentsCollector limit set to ", LogHolder.wrap(limit));
    }

    /**
     * Looks at the current model's family table rows for family table parents,
     * moving on to the next element when the rows are exhausted and stopping
     * early when the iteration limit is reached.
     * @throws CADPDMException if CADPDM fails
     * @throws com.solneno.util.UserCancelException if the operation is cancelled
     * @throws com.solneno.util.UserPauseException if the operation is paused
     */
    private boolean addParents()
	throws CADPDMException
    	       , com.solneno.util.UserCancelException
    	       , com.solneno.util.UserPauseException
    {
	OperationElement elem = getElement();
		
	if (elem == null) {
	    resetElement();
	    return false;
	}
		
	boolean result = false;

	ServiceManager sm = ServiceManagerHolder.get();
		
	OperationMonitor om = sm.getOperationMonitor();
		
	OperationCollection c = getOperationCollection();
		
	try {
			
	    // Rows are loaded once per element; a null _rows means the current element has not been
	    // started yet.
	    if (_rows == null) {
		Model mdl = PEModelHelper.getModel(elem);
		if(mdl != null && mdl instanceof FamilyMember){
			try{
			_rows = ((FamilyMember)mdl).ListRows();
			}catch (XToolkitBadInputs e) {
				// Bad-input and native failures are logged and treated as if there were no family
				// table, so the element is skipped; any other toolkit error aborts the search.
				LogHolder.log(Log.DEVELOPER_DEBUG,
					  "PEMasterParentsCollector Model ListRows XToolkitBadInputs",
					  e);
			}catch(XNativeException e){
				LogHolder.log(Log.DEVELOPER_DEBUG,
					  "PEMasterParentsCollector Model ListRows XNativeException",
					  e);
			}
			catch (jxthrowable e) {
			    throw new CADException("Error querying family table of " + elem, e);
			}
			if(_rows != null){
				_rowsSize = _rows.getarraysize();
				}
		}
		// A model that is not a family member, or has no rows, is done at once; resetting moves on
		// to the next element.
		if(_rows == null || _rowsSize ==0){
			resetElement();
			return false;
		}
	    }
			
	    CADIdentifier elemID = elem.getCADIdentifier();
			
	    TypeMap tm = sm.getTypeMap();
			
	    // A negative limit means no limit. With _limit of 5 and _count of 5 the loop stops while
	    // rows remain, and _rowsIndex keeps the position for the next call.
	    while ((_rowsIndex < _rowsSize) && ((_limit < 0) || (_count < _limit))) {
				
		om.handleInterrupt();
 				
		// The index moves past the row before processing, so a row that throws is never tried
		// again.
		FamilyTableRow r = _rows.get(_rowsIndex++);

		Model parentMdl = null;

		String parentMdlName = null;

		
		try {
		   parentMdlName = r.GetInstanceName();

		   // With ModelCheck data present, instances whose names are not among its values are left
		   // uncreated and parentMdl stays null.
		   if (this.mdlChkPerf && (! _instGenMap.isEmpty())) {// only if perf flag on and if genMap is not empty, get from genMap
			
			// Only create the instance models whose names ModelCheck reported.
		    if (_instGenMap.containsValue(parentMdlName)) {
			 parentMdl = r.CreateInstance();	
		    }
				 // Every row is recorded by instance name, created or not, so getFamilyRow can
				 // find it later.
				 _instRowMap.put(parentMdlName, r);
		    
		   } else {
		    
		    // An instance already in session is reused; only otherwise is it created from the row.
		    parentMdl = PEModelHelper.getModel(new PEIdentifier(parentMdlName, elem.getCADIdentifier().getCADType().getString()));
		    if(parentMdl == null){
		    	parentMdl = r.CreateInstance();
		    }
		   }
		    
		} catch(jxthrowable e) {

		    // A failed instance regeneration aborts the search.
		    LogHolder.log(Log.DEBUG, e);
		    PECheckInValidator._regenError = true;
		    // Sets the shared regeneration-error flag before aborting the whole search.
		    throw new CADException(MSG_REGEN_FAILED, new Object[]{r.GetInstanceName(), elem});
		} 
		    
		CADIdentifier parentID = null;
		// With no model, the identifier is built from the instance name and the generic's CAD
		// type.
		if(parentMdl == null){
			parentID = new PEIdentifier(parentMdlName, elem.getCADIdentifier().getCADType().getString());
		}else{
			parentID = PEModelHelper.getCADIdentifier(parentMdl);
		}
		    
		// Parents whose CAD type has no PDM type are reported to the caller through _unmapped, if
		// given, and never added to the collection.
		if (! tm.hasPDMType(parentID.getCADType())) {
		    if (_unmapped != null) {
			_unmapped.add(parentID);
		    }
		} else {
			
		    OperationElement parentElem = c.get(parentID);
		    if (parentElem == null) {
				
			parentElem = c.newOperationElement(parentID);
				
			// An instance that was not created has no model of its own, so it borrows the
			// generic's CAD file and is recorded as an instance of that generic.
			if (parentMdl == null) {
			    ((PEOperationElement)parentElem).setFamilyTableGeneric(false);
			    ((PEOperationElement)parentElem).setFamilyTableInstance(true);
			    ((PEOperationElement)parentElem).setModel(parentMdl);
			    PEDependencyCollector.addGenerics(parentElem, elem);
			    parentElem.setCADFile(elem.getCADFile());
			} else {
			    parentElem.setInCAD(ThreeState.TRUE);
			    ((PEOperationElement)parentElem).setModel(parentMdl);
			}
			Config cfg = ServiceManagerHolder.get().getConfig();
			boolean mdlChkPerf = cfg.getCheckInFamilyTablePerformanceMdlCheck();
			if(mdlChkPerf){
			  // The element needs its collection while it is initialized.
			  parentElem.setOperationCollection(c);
			}
			// When the ModelCheck performance option is on, the collection is attached only for
			// this initialization and detached right after.
			PEModelHelper.initOperationElement(parentMdl, parentElem);
 			if(mdlChkPerf){
 			 parentElem.setOperationCollection(null);
			}
			c.addParent(parentElem, elemID);
			// Only newly added parents count toward the limit; ones already present do not.
			_count += 1;
			LogHolder.debug("Added parent ", parentElem, " of ", elemID, " to OperationCollection");
			result = true;
		    } else {
			// An existing parent is still queued so that recursion also searches its family table
			// parents.
			_parents.add(parentElem);
			LogHolder.debug("Parent ", parentElem, " of ", elemID, " already in OperationCollection");
		    }
		}
	    }
			
	    // The element is finished only once all its rows are consumed; hitting the limit leaves it
	    // current so work can resume.
	    if (_rowsIndex >= _rowsSize) {
		resetElement();
	    }
			
	    return result;
			
	} catch(jxthrowable e) {
	    throw new CADException("Error querying family table of " + elem, e);
	}
    }

    /**
     * Get collector to which we are adding elements.
     */
    private OperationCollection getOperationCollection()
    {
	return (OperationCollection)_c.get();
    }
	
    /**
     * Get current element.
     * @return the current element.
     */
    private OperationElement getElement()
    {
	// A new element is fetched only after resetElement has cleared the previous one.
	if (_element == null) {
			
	    // Recurse:
	    if ((! _elementIter.hasNext())
		&& (_parents.size() > 0)
		&& _recurse) {
		// Recursion: once the current list is used up, the parents found so far become the next
		// list, and a fresh set receives the next round's parents.
		_elements = _parents;
		_elementIter = _elements.iterator();
		OperationCollection c = getOperationCollection();
		_parents = new java.util.ArrayList();
		c.setNewElementCollection(this, _parents);
	    }
			
	    // Interrogate the next element:
	    if (_elementIter.hasNext()) {
		_element = (OperationElement)_elementIter.next();
	    }
	}
	
	return _element;
	
    }

    /**
     * Set current element to null.
     */
    private void resetElement()
    {
	// Clearing _rows makes addParents reload rows for the next element.
	_element = null;
	_rows = null;
	_rowsSize = 0;
	_rowsIndex = 0;
    }
	
    /**
     * Runs ModelCheck on the element's model, writing its output to a new temporary directory.
     */
    private boolean doModelCheck(OperationElement elem)
	throws CADPDMException
    {
	boolean result = false;
		
	PEConfig cfg = (PEConfig)ServiceManagerHolder.get().getConfig();
	PEDLLHelper h = null;
		
	// Cleared first, so the block below always creates a new output directory.
	_mcOutputDir = null;
		
	PEModelHelper.getModel(elem);
	
	String mdlCopyName = "copiedModelForModelCheck";
		
	Model mdlCopy = null;
	    
	// Create a temp directory for ModelCheck Output
	if(_mcOutputDir == null){
	    ServiceManager sm = ServiceManagerHolder.get();
	    PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
	    String tempPath = FileUtil.getTemporaryDirectory().getAbsolutePath()
		+ File.separatorChar;
	    java.util.Date today = new java.util.Date();
		    
	    // The millisecond time is cut to an int and only used to make the directory name unique;
	    // the value may be negative.
	    int time = (int)today.getTime();
	    Integer timeInt = new Integer(time);
	    String timeString = timeInt.toString();
		    
	    String cadName = elem.getCADIdentifier().getCADName().toString();
	    // The whole path is lowercased, the same as the XML file name built in
	    // processFamilyTableViaModelCheck.
	    _mcOutputDir = tempPath.concat(cadName.concat("_").concat(timeString)).toLowerCase();
	    FileSanitizer fileSanitizer = new FileSanitizerImpl();
	    File file = fileSanitizer.newFileLogError(_mcOutputDir);
	    if(file != null){
		file.mkdir();
	    }

	}
		
	// get TXDPEDLL
	try {
	    h = PEServiceManagerHolder.get().getPEDLLHelper();
	} catch(CADPDMException e) {
	    LogHolder.log(Log.ERROR, "Unable to load txdpe shared library" );
	    return result;
			
	}
		
	String cadName = null;
	cadName = elem.getCADIdentifier().getCADName();

	ServiceManager sm = ServiceManagerHolder.get();
	
	String config_dir = null;
	try {
	    // This should be someplace with a config file in it
	    config_dir = sm.getInstallationDirectory().getAbsolutePath();
	} catch(java.io.IOException e1){
	    LogHolder.debug(e1);
	}
		
	if(h != null){
	    try{
		boolean showGraphics = false;
		// No errors are allowed, and -1 is passed as the warning allowance.
		int maxAllowedErrors = 0;
		int maxAllowedWarnings = -1;
		result = h.runModelCheck(cadName, elem.getCADIdentifier().getCADType().toString()
					 ,false
					 ,showGraphics
					 ,config_dir
					 ,_mcOutputDir
					 ,maxAllowedErrors
					 ,maxAllowedWarnings);
	    }catch(CADPDMException e)  {

		// The user is asked only once per validation; choosing the first button, ret 1, sets
		// _mcError and stops the parent search in execute.
		if(!PECheckInValidator._mcValidated){
		    AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
		    java.util.ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		    String message = rb.getString(MSG_PROTK_MC_API_ERROR_DTL);
		    String detailedMessage = message+" "+elem.getCADIdentifier().getCADName();
		    int ret = ah.confirmMessage(AlertHandler.WARNING,
						rb.getString(MSG_PROTK_MC_API_ERROR),
						detailedMessage,
						new String[] {rb.getString(LABEL_YES), 
							      rb.getString(LABEL_NO)} );
		    
		    if ( ret == 1 ){
		    PECheckInValidator._mcError = true;
		    } 
		    PECheckInValidator._mcValidated = true;
		}
		result = false;
		LogHolder.log(Log.ERROR, e);
	    }
	}else{
	    AlertHandler ah = sm.getAlertHandler();
	    ah.confirmOKCancel(AlertHandler.ERROR, "Unable to load txdpe shared library");
	}
		
	return result;
    }
	
    public static FamilyTableRow getFamilyRow(String instanceName){
	return (FamilyTableRow)_instRowMap.get(instanceName);
    }
	
    public static void setModelCheckComplete(java.util.ArrayList modelCheckComplete){
	_modelCheckComplete = modelCheckComplete;
    }
	
    public static java.util.ArrayList getModelCheckComplete(){
	return _modelCheckComplete;
    }
	
    public void processFamilyTableViaModelCheck()
	throws CADPDMException
    {
		
	LogHolder.logCreoPerfStart("PEMasterParentsCollector.processFamilyTableViaModelCheck");
    
	Session s = null;
	s = PEServiceManagerHolder.get().getSession();
	/* Enable ModelCheck, remembering the previous setting */
	try{
	    // The previous value is kept so it can be restored once ModelCheck is done.
	    mdlChk = s.GetConfigOption("modelcheck_enabled");
	    s.SetConfigOption("modelcheck_enabled","yes");
	}catch(jxthrowable e1){
	    LogHolder.debug(e1);
	}
	
	OperationElement elem = getElement();
	
	if(elem != null){
	    // Only family table generics are checked; each master is run through ModelCheck at most
	    // once, tracked by the static list.
	    if(((PEOperationElement)elem).isFamilyTableGeneric()){
			
		CADIdentifier masterCadID = elem.getCADIdentifier();
			
		OperationElement masterElem = elem;
		if(!elem.isMaster()){
		    OperationCollection c = getOperationCollection();
		    masterElem = c.getMaster(elem);
		    masterCadID = masterElem.getCADIdentifier();
		}
			
		if((masterCadID != null) && (! getModelCheckComplete().contains(masterCadID))){
		    LogHolder.debug("Processing Family Tables using ModelCheck" + elem);
		    boolean isMcSuccess = doModelCheck(masterElem);
		    if(isMcSuccess){
			String mdlCopyName = "copiedModelForModelCheck";
			getModelCheckComplete().add(masterCadID);
			String ext = masterElem.getCADIdentifier().getCADType().toString();
			    
			String xmlFileName = "";
			// Expected output name: directory, model name, first letter of the CAD type, then
			// ".xml", all lowercased.
			xmlFileName = _mcOutputDir+ File.separatorChar + masterElem.getCADIdentifier().getCADName()+"."+masterElem.getCADIdentifier().getCADType().toString().charAt(0)+".xml";
			xmlFileName = xmlFileName.toLowerCase();
				   
			LogHolder.debug("XML File Name is located at:" + xmlFileName);
				    
			com.solneno.util.FileSanitizer fileSanitizer = new com.solneno.util.FileSanitizerImpl();
			File plmxmlDir = fileSanitizer.newFileLogError(xmlFileName);
			if(plmxmlDir == null || !plmxmlDir.exists()){
			    throw new CADException(xmlFileName + " File Not found");
			}
				    
			PEMCOutputReader reader = new PEMCOutputReader(xmlFileName,masterElem.getCADIdentifier().getCADName());
			java.util.LinkedHashMap localinstGenMap = new java.util.LinkedHashMap();
			localinstGenMap = reader.getInstDetails();
			boolean verificationStatus = true;
			localinstGenMap.size();
			// Results are merged into the static map, so they build up across collectors and runs.
			_instGenMap.putAll(localinstGenMap);

			if(_mcOutputDir != null){
			    //delete directory created in tmp
			    File deleteme = fileSanitizer.newFileLogError(_mcOutputDir);
			    if(deleteme != null){
				FileUtil.deleteDir(deleteme);
			    }
			}
		    }else{
			LogHolder.debug("Model Check failed on "+ elem);
		    }
		    try{
			// The saved setting is restored only on this path; for non-generics it stays enabled.
			s.SetConfigOption("modelcheck_enabled",mdlChk);
		    }catch(jxthrowable e1){
			LogHolder.debug(e1);
		    }

					    
		    if(_processChildMasterParents){
			// Each child's master gets its own collector, which in turn handles its children, so
			// the checks spread down the structure.
			processChildFamilyTableViaModelCheck(masterElem);
		    }

		}
	    }
	}
		
	LogHolder.logCreoPerfEnd("PEMasterParentsCollector.processFamilyTableViaModelCheck");
    }
	
    private boolean getVerificationDetails(OperationElement elem)
	throws CADPDMException, jxthrowable
    {
	boolean verified = true;
		
	// Loaded by name through reflection so the class can run against toolkits where this status
	// type does not exist.
	String ui = "com.ptc.pfc.pfcFamily.FaminstanceVerifyStatus";

	try{

            Class FaminstanceVerifyStatus = Class.forName(ui);

            if (_getIsVerifiedMethodNeedsInit) {
                try {
                    _getIsVerifiedMethod = FamilyTableRow.class.getMethod("GetIsVerified", (Class[]) null);
                    LogHolder.debug("Wildfire 4 or later, has getIsVerified");
                } catch (NoSuchMethodException e) {
                    LogHolder.debug("Pre-Wildfire version, no GetIsVerified");
                }
                // Lookup happens only once for all instances; if the method is missing it stays
                // null.
                _getIsVerifiedMethodNeedsInit = false;
		
            }

	
	
	    Model mdl = PEModelHelper.getModel(elem);
	  	
	    if(mdl != null && mdl instanceof FamilyMember){
	    	_rowList = ((FamilyMember)mdl).ListRows();
	    }
	
	    if (_rowList != null) {
		for (int i = 0 ; i < _rowList.getarraysize() ; i++){
		    FamilyTableRow row = _rowList.get(i) ;
		    try {
                        Object obj = _getIsVerifiedMethod.invoke(row,(Object[]) null);
                        java.lang.reflect.Method getValue = FaminstanceVerifyStatus.getMethod("getValue",(Class[]) null);
                        Integer intstatus = (Integer)getValue.invoke(obj,(Object[]) null);
        		// A status of 1 on any row marks the whole table as unverified and stops the scan.
        		if(intstatus.intValue() == 1){
        		    verified = false;
        		    return verified;
        		}
        			
        	    } catch(IllegalArgumentException e) {
        			  throw new ProgrammerException("Illegal method call", e);
        	    } catch(IllegalAccessException e) {
        			  throw new ProgrammerException("Illegal method call", e);
        	    } catch(java.lang.reflect.InvocationTargetException e) {
        			  throw new CADException("Error creating Get Is Verified method", e.getTargetException());
        	    }
		}
	    }
	    return verified;
	}catch(Exception e){
	    throw new CADPDMException("Error while getting model name from UDF for Wildfire 5.0 and later versions.", e);
	    
	}    
    }
    
    
    private void deleteColumn(Model mdl)
	throws CADPDMException, jxthrowable
    {   
	
  
	if(mdl != null && mdl instanceof FamilyMember){
	    _colList = ((FamilyMember)mdl).ListColumns();
	}
	
	if (_colList != null) {
	    // Every column reported by ListColumns is removed in turn.
	    for (int i = 0 ; i < _colList.getarraysize() ; i++){
		FamilyTableColumn col = _colList.get(i) ;
		((FamilyMember)mdl).RemoveColumn(col);
	    }
	}
	
  
    }
	
    public void processChildFamilyTableViaModelCheck(OperationElement generic)
	throws CADPDMException
    {
		
	LogHolder.logCreoPerfStart("PEMasterParentsCollector.processChildFamilyTableViaModelCheck");
	LogHolder.entering("PEMasterParentsCollector.processChildFamilyTableViaModelCheck(OperationElement)");
		
	LogHolder.log(Log.DEBUG, "Processing Children of "+ generic +" for MODELCheck");
	java.util.Collection children = new java.util.ArrayList();
		
	OperationCollection c = getOperationCollection();
		
	CADRelation[] rels = generic.getNonMasterRelations();
		
	for(int i=0; i < rels.length; i++){

	    CADIdentifier child = rels[i].getChild();
			
	    OperationElement cElem = c.get(child);
	    if(cElem != null){
		// The child's master is used so ModelCheck runs against the generic.
		if(!cElem.isMaster()){
		    cElem = c.getMaster(cElem);
		}
			
		children.add(cElem);
	    }
	}

		
	for(java.util.Iterator iterChild = children.iterator(); iterChild.hasNext();){
		
	    OperationElement childElem = (OperationElement) iterChild.next();
	    Set unmapped = new java.util.HashSet(1);
	    PEMasterParentsCollector peMasterCollector = new PEMasterParentsCollector(childElem,unmapped,true,"MODELCheck in Progress");

	    peMasterCollector.processFamilyTableViaModelCheck();
	}

	LogHolder.exiting("PEMasterParentsCollector.processChildFamilyTableViaModelCheck(OperationElement)");
		
	LogHolder.logCreoPerfEnd("PEMasterParentsCollector.processChildFamilyTableViaModelCheck");
    }
}
