/*
 * Holds the state of one CAD parent-child relation: ids set by the caller, the configured, renamed
 * and exported flags, and values read from an attached SOABOMLine. Notes, variant, alternates and
 * sequence are derived lazily. The first getter call with a BOM line attached asks the shared
 * SOABOMMediator and caches the answer. Setters can preset these values, and clearDerivedFields
 * resets them so the next getter queries again.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.BOMLineAction;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.DefaultCADRelation;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PECADRelation;
import com.solneno.cadpdm.soa.SOABOMLine;
import com.solneno.cadpdm.soa.SOABOMMediator;
import com.solneno.cadpdm.soa.SOARelation;
import com.solneno.util.LogHolder;

public class CADRelationImpl 
	extends DefaultCADRelation 
	implements PECADRelation,
		SOARelation {
    /**
     * Stays -1 until setModelItemID stores a value.
     */
    private int _modelItemID = -1;    
    private int _assemblyFeatureID = 0;
    private boolean _isConfigured = false;    
    /**
     * Defaults to true, so a relation counts as exported unless setIsExport(false) is called.
     */
    private boolean _isExported = true;
    private SOABOMLine _soaBOMLine = null;
    private BOMLineAction _blAction = BOMLineAction.UNKNOWN;
    /**
     * -1 marks the sequence as not yet derived, so a sequence of -1 set explicitly is fetched
     * again on the next getSequence call.
     */
    private int _sequence = -1;
    private String _allNotes = null;
    /**
     * Boolean wrappers use null for "not yet derived", which lets a cached false be told apart
     * from an unknown value.
     */
    private Boolean _hasAlternates = null;
    private Boolean _isVariant = null;
    private boolean _isRenamed = false;
    private boolean _findChildInPDM = true;
    
    private static SOABOMMediator soaBOMMediator = null;
    static {
    	// Fetched once when the class loads and shared by all instances, so a mediator registered
    	// after that point is not seen here.
    	soaBOMMediator = (SOABOMMediator)
    		ServiceManagerHolder.get().getMediator(SOABOMMediator.class);
    }
    
    public CADRelationImpl(final CADIdentifier child) {
        super(child);
    }
    
    @Override
    public void log() {
    	// The superclass fields are logged first and the BOM line last, one indent level deeper
    	// and only when present; the indent(false) call returns later output to the previous
    	// level.
    	super.log();
    	LogHolder.debug("Modelitem ID: ", LogHolder.wrap(_modelItemID));
    	LogHolder.debug("Is renamed? ", LogHolder.wrap(_isRenamed));
    	LogHolder.debug("Is configured? ", LogHolder.wrap(_isConfigured));
    	LogHolder.debug("Is variant? ", _isVariant);    	
    	LogHolder.debug("Has alternates? ", _hasAlternates);
    	LogHolder.debug("Sequence no.: ", LogHolder.wrap(_sequence));
    	LogHolder.debug("All notes: ", _allNotes);
    	LogHolder.debug("BOM line action: ", _blAction);
    	LogHolder.debug("SOABOMLine: ", _soaBOMLine);	
    	LogHolder.debug("AssemblyFeatureID: ", LogHolder.wrap(_assemblyFeatureID));
    	if(_soaBOMLine != null) {
    		LogHolder.indent(true);
    		LogHolder.log(_soaBOMLine);
    		LogHolder.indent(false);    		
    	}
    } 
    	
	@Override
	public int getModelItemID() {
		return _modelItemID;
	}

	@Override
	public void setModelItemID(int id) {
		_modelItemID = id;
	}

	@Override
	public int getAssemblyFeature() {
		return _assemblyFeatureID;
	}

	@Override
	public void setAssemblyFeature(int id) {
		_assemblyFeatureID = id;		
	}    

	@Override
	public void clearDerivedFields() {
		// Resets only the four lazily derived values to their markers. The BOM line, ids and flags
		// stay, so the next getters fetch fresh values from the mediator.
		_allNotes = null;
    	_isVariant = null;
    	_sequence = -1;
    	_hasAlternates = null;
	}
    
    @Override
    public boolean isConfigured() {
    	return _isConfigured;
    }

    @Override
    public String getAllNotes() {
    	// A CADPDMException from the mediator is swallowed and leaves the notes null, so the
    	// lookup is retried on the next call. With no BOM line the result is null.
    	if(_allNotes == null) {
    		try {
	    		if(_soaBOMLine != null)
	    			_allNotes = soaBOMMediator.getAllNotes(_soaBOMLine.getICBL());	    			
    		}
    		catch(CADPDMException ex) {}
    	}
        return _allNotes;
    }
	
	@Override
	public boolean getIsRenamed() {
		return _isRenamed;
	}
	    
	@Override
	public boolean getIsVariant() {
		boolean result = false;
		// With no BOM line and no value set, this returns false without caching, so attaching a
		// BOM line later still triggers the query.
		if(_isVariant == null && _soaBOMLine != null) 
    		_isVariant = soaBOMMediator.getIsVariant(_soaBOMLine.getICBL()) ? 
    			Boolean.TRUE : Boolean.FALSE;		
    	if(_isVariant != null)
    		result = _isVariant.booleanValue();
		return result;
	}
		
	@Override
	public int getSequence() throws CADPDMException {
		// Unlike getAllNotes, a mediator failure here propagates as CADPDMException. With no BOM
		// line the result stays -1.
		if(_sequence == -1 && _soaBOMLine != null) 
    		_sequence = soaBOMMediator.getSequence(_soaBOMLine.getICBL());
		return _sequence;
	}
	
	@Override
	public BOMLineAction getBOMLineAction() {
		return _blAction;
	}
	
	@Override
	public boolean hasAlternates() {
		boolean result = false;
		if(_hasAlternates == null && _soaBOMLine != null) 
    		_hasAlternates = soaBOMMediator.getHasAlternates(_soaBOMLine.getICBL()) ? 
    			Boolean.TRUE : Boolean.FALSE;		
    	if(_hasAlternates != null)
    		result = _hasAlternates.booleanValue();
		return result;		
	}
			
	@Override
	public void setConfigured(final boolean configured) {
		_isConfigured = configured;		
	}

	@Override
	public void setAllNotes(final String allNotes) {
		_allNotes = allNotes;		
	}
	
	@Override
	public void setHasAlternates(final boolean hasAlternates) {
		// Setting the value caches it, so hasAlternates skips the mediator until
		// clearDerivedFields runs.
		_hasAlternates = hasAlternates ? 
			Boolean.TRUE : Boolean.FALSE;		
	}

	@Override
	public void setRenamed() {
		_isRenamed = true;		
	}
	
	@Override
	public void setIsVariant(final boolean isVariant) {
		_isVariant = isVariant ? Boolean.TRUE : Boolean.FALSE;		
	}

	@Override
	public void setSequence(final int sequence) {
		_sequence = sequence;		
	}

	@Override
	public void setBOMLineAction(final BOMLineAction blAction) {
		_blAction = blAction;
	}

	@Override
	public SOABOMLine getSOABOMLine() {		
		return _soaBOMLine;
	}
	
	@Override
	public void setSOABOMLine(final SOABOMLine bomLine) {
		_soaBOMLine = bomLine;		
	}
	
    @Override
    public boolean getIsExport() {
    	return _isExported;
    }
    
    @Override
    public void setIsExport(final boolean export) {
    	_isExported = export;
    }
}
