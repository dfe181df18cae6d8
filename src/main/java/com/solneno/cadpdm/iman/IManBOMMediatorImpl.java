/*
 * Fills a note format by passing itself to StringUtil.replace as the ReplacementString, which
 * calls back into getReplacement. The parent, relation and child are held in fields only for the
 * duration of that call. The protected getters expose them to getReplacement. Here getReplacement
 * and getOccID both return null.
 */
package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ReplacementString;
import com.solneno.util.StringUtil;

/**
 * The actual implementation for the IManBOMMediator interface. The parent, relation and
 * child are held only for the duration of a replaceNoteFormat call.
 */
public class IManBOMMediatorImpl 
	implements IManBOMMediator, ReplacementString {	
	
	//--Constructor-------------------------------------------------------------------------------------------------------
    public IManBOMMediatorImpl(){
    }
	
	//--Private-----------------------------------------------------------------------------------------------------------    
    private OperationElement _parent = null;
    private CADRelation _rel = null;
    private OperationElement _child = null;
    private String _noteType = null;

	//--Protected---------------------------------------------------------------------------------------------------------    
	protected OperationElement getParent(){
	    return _parent;
	}

	protected CADRelation getRel(){
	    return _rel;
	}

	protected OperationElement getChild(){
	    return _child;
	}

	//--Public------------------------------------------------------------------------------------------------------------
    
    @Override
    public String replaceNoteFormat(String noteFromat,
            						OperationElement parent,
            						CADRelation rel,
            						OperationElement child)
    {
	    // These fields must be set before replace runs, because getReplacement can read them
	    // through the getters only during that call.
	    _parent = parent;
	    _rel = rel;
	    _child = child;

	    // replace calls getReplacement.
	    String ref = StringUtil.replace(noteFromat, this);
	    // Cleared after replacement, so the getters return null outside a replaceNoteFormat call.
	    _parent = null;
	    _rel = null;
	    _child = null;

	    return ref;
	}

	@Override
	public CADOccIdentifier getOccID(String name, String parentItemID, String childItemID) throws CADPDMException {
		return null;
	}

	//--Replacement String------------------------------------------------------------------------------------------------
	
	@Override
	public Object getReplacement(String key){
	    // Every key yields null here, so the result of replace depends only on how StringUtil
	    // treats a null replacement.
	    return null;
	}

}
