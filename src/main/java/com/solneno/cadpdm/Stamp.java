package com.solneno.cadpdm;

import com.solneno.util.Logable;
import com.solneno.util.ThreeState;

/**
 * Interface for stamp information about a model, including whether it exists
 * as a PDM object and its integration modification state.</p>
 */
public interface Stamp 
	extends Cloneable, Logable
{
	/**
	 * Redeclared as public so stamps can be copied without a cast to the implementing class.
	 */
	public Object clone() ;
	
    /**
     * Merges a stamp together with another stamp.</p>
     * 
     * @param s The stamp to merge into this stamp.
     */
    public void merge( Stamp s ) ;

    /**
     * Returns one of three values, to indicate if the model exists as a PDM object,
     * using tri-state logic:  (1) TRUE indicates that it exists, (2) FALSE indicates
     * that it doesn't exist and (3) UNKNOWN indicates that it is not known. 
     * */
    public ThreeState exists() ;
    
    /**
     * Sets the state of the existence of the model.</p>
     * 
     * @param state (1) TRUE, (2) FALSE or (3) UNKNOWN.
     */
    public void setExists(ThreeState state);

    /**
     * Sets the integration modified state to <code>OTHER</code>, which
     * indicates that some modification to the document file has been made.
     */
    public void setIntegrationModOther() ;

    /**
     * Sets the integration modified state to <code>NONE</code>, which
     * indicates that no modification has been made.
     */
    public void setIntegrationModNone() ;

	/**
	 * Sets integration modified state to show an integration modification
	 * that only effects attributes.
	 */
    public void setIntegrationModAttr() ;
    
    /**
     * Returns the integration modified state as a string.
     * 
     * @return One of three states, <code>OTHER</code>, <code>NONE</code>,
     *  or <code>ATTR</code>.
     */
    public String getIntegrationModStr() ;
    
    /**
	 * Returns <code>true</code> if the integration modified state is
     * <code>OTHER</code>.</p>
     * 
     * @return <code>true</code> if the integration modified state is
     * <code>OTHER</code>.
     */
    public boolean isIntegrationModOther() ;
    
    /**
	 * Returns <code>true</code> if the integration modified state is
     * <code>NONE</code>.</p>
     * 
	 * @return <code>true</code> if the integration modified state is
     * <code>NONE</code>.
     */
    public boolean isIntegrationModNone() ;

	/**
	 * Returns <code>true</code> only if the modification affects only
	 * attributes.
	 */
    public boolean isIntegrationModAttr() ;
    
    /**
     * Indicates whether the integration has modified the document.
     * 
     * @return <code>true</code> if the integration has modified the document,
     *         otherwise returns <code>false</code>.
     */
    public boolean isIntegrationModified() ;
}
