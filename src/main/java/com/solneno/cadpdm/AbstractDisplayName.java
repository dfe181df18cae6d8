package com.solneno.cadpdm;

public abstract class AbstractDisplayName {

	private boolean _showRevision = false;
    private PDMFormatter _pdmFormatter = null;


    public abstract AttributeValueCollection getPropertyValues();

    public PDMFormatter getFormatter() throws CADPDMException {
    	// A missing formatter is reported as a checked exception here, unlike getDisplayName.
    	if (_pdmFormatter == null) {
    		throw new CADPDMException("Error getting DisplayNameFormatter");
    	}
        return _pdmFormatter;
    }

    public void setFormatter(PDMFormatter pdmFormatter) {
        _pdmFormatter = pdmFormatter;
    }

    public String getDisplayName() {
        String result = null;
        AttributeValueCollection attrValues = getPropertyValues();
        // If no formatter was set, this throws NullPointerException instead of the CADPDMException
        // from getFormatter.
        result = _pdmFormatter.format(attrValues, showRevision());
        return result;
    }
    
    /**
     * When calling getDisplayName for an object, this 
     * flag tells whether the returned display name 
     * should have the revision in it.
     * 
     * @param showRevision
     */
    public void setShowRevision(boolean showRevision) {
    	_showRevision = showRevision;
    }
    
    private boolean showRevision() {
    	return _showRevision;
    }
    
}
