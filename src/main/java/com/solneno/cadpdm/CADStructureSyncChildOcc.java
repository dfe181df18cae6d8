package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.Logable;
import com.solneno.util.ThreeState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 Holds the data needed to sync a single child occurrence: the child identifier,
 the occurrence identifier, the transformation matrix and the occurrence attributes.
 */
public class CADStructureSyncChildOcc implements Logable
{
	private CADIdentifier _childID = null;
	private CADOccIdentifier _occID = null;
	private Map<String, String> _occAttrMap = null;
	private TransformationMatrix _matrix = null;
	private boolean _isSuppressed = false;
        /**
         * Defaults to true, so add or replace is skipped unless a caller clears it.
         */
        private boolean _skipAddOrReplaceOccurrence = true;
	private String _occFileName = null; // file name to use for the occurrence
	/**
	 * UNKNOWN until set, distinct from both the native and the non-native case.
	 */
	private ThreeState _isOccIDForNativeModel = ThreeState.UNKNOWN; // if not the native CAD model, it may be another CAD
	private String _occIDCADType = null; // store OccID CAD type


    public CADStructureSyncChildOcc(CADIdentifier childID, CADOccIdentifier occID, TransformationMatrix matrix)
    {
	_childID = childID;
	_occID = occID;
	_matrix = matrix;
	// The attribute map always exists, so the accessors never have to check it for null.
	_occAttrMap = new HashMap<String, String>();

    }

    public void addOccurrenceAttribute(String attrName, String attrValue)
    {
        // The first value for a name wins; later calls with the same name are ignored rather than
        // overwriting it.
        if (!containsOccurrenceAttribute(attrName)) {
          _occAttrMap.put(attrName, attrValue);
        }
    }

    public boolean containsOccurrenceAttribute(String attrName)
    {
	return _occAttrMap.containsKey(attrName);
    }

    public Iterator<String> getOccurrenceAttributeNames()
    {
	return _occAttrMap.keySet().iterator();
    }

    public String getOccurrenceAttributeValue(String attrName)
    {
	// Returns null for an unknown name; a stored null value also comes back as null.
	String result = null;
	if (containsOccurrenceAttribute(attrName))
	{
		result =_occAttrMap.get(attrName);
	}
	return result;
    }

    /**
     * Get the child CADIdentifier
     * @return The child CADIdentifier.
     */
    public CADIdentifier getChildIdentifier()
    {
	return _childID;
    }


    public CADOccIdentifier getChildOccIdentifier()
    {
	    return _occID;
    }

    public TransformationMatrix getTransformationMatrix()
    {
	return _matrix;
    }

    /**
     *
     * @return true if the occurrence is suppressed.
     */
    public boolean isSuppressed()
    {
    	return _isSuppressed;
    }

    /**
     * Sets the suppression for the occurrence.
     * @param value
     */
    public void setSuppressed(boolean value)
    {
    	_isSuppressed = value;
    }

     /**
     *
     * @param value true if the occurrence should be skipped when performing any occurrence add or replace during structure sync.
     */
    public void setSkipAddOrReplaceOccurrence(boolean value)
    {
	_skipAddOrReplaceOccurrence = value;
    }

    /**
     *
     * @return true if we should skip occurrence add/replace
     */
    public boolean isSkipAddOrReplaceOccurrence()
    {
	return _skipAddOrReplaceOccurrence;
    }

    /**
     * Return the file name to be used for the child occurrence.
     *
     * @return the file name, or null if not set
     */
   public String getOccFileName() {
	return _occFileName;
   }


    /**
     * Set the file name to be used for the child occurrence.
     * @param fileName the file name to be used for the occurrence
     */
   public void setOccFileName(String fileName)
   {
	_occFileName = fileName;
   }

    /**
     * This method sets if the OccID CADIdentifier is for the native CAD model
     * @param value true if occID is for native CAD model
     * 		 false if occID is for another CAD
     */
   public void setIsOccIDForNativeModel(ThreeState value)
   {
	_isOccIDForNativeModel = value;
   }

    /**
     * Return whether the CAD Occurrence ID is for the native CAD model
     * If true: the occurrence is for the native CAD model
     * 		false: the occurrence is for another CAD model
     */

   public ThreeState getIsOccIDForNativeModel()
   {
       return _isOccIDForNativeModel;
   }


    /**
     * set CAD Occurrence ID CADType string
     */
   public void setOccIDCADType(String value)
   {
	_occIDCADType = value;
    }

    /**
     * Return CAD Occurrence ID CADType string
     */
   public String getOccIDCADType()
   {
    return _occIDCADType;
   }


    /**
     * Writes an explanation of the content to the log.
     */
    public void log()
    {
	// full dump of attributes
	LogHolder.log(Log.DEVELOPER_DEBUG, "Child: ", getChildIdentifier());
	LogHolder.log(Log.DEVELOPER_DEBUG, "CAD Occurrence Identifier: ",getChildOccIdentifier());
	LogHolder.log(Log.DEVELOPER_DEBUG, "CAD Occurrence file name: ", getOccFileName());
	LogHolder.log(Log.DEVELOPER_DEBUG, "IsOccIDForNativeModel: ", getIsOccIDForNativeModel());
	LogHolder.log(Log.DEVELOPER_DEBUG, "OccIDCADType: ", getOccIDCADType());


	// attributes
	if(_occAttrMap.size() > 0)
	{
	    LogHolder.log(Log.DEVELOPER_DEBUG, "Child has attributes:");
	    LogHolder.indent(true);
	    for (Iterator<String> attrItr = getOccurrenceAttributeNames(); attrItr.hasNext();)
	    {
	       String attributeName = attrItr.next();
	       String attrValue = getOccurrenceAttributeValue(attributeName);
		   LogHolder.log(Log.DEVELOPER_DEBUG, attributeName, " = ", attrValue);
	    }

	    LogHolder.indent(false);
	}


	// matrix
	TransformationMatrix tm = getTransformationMatrix();
	if(tm != null)
	{
	    // Expects a 16-element array logged as four rows of four; a shorter array throws
	    // ArrayIndexOutOfBoundsException.
	    double[] m=tm.getMatrix();
	    LogHolder.log(Log.DEVELOPER_DEBUG, "Child has a matrix:");
	    LogHolder.indent(true);
	    LogHolder.log(Log.DEVELOPER_DEBUG, "[ " + m[0] + " " + m[1] + " " + m[2] + " " + m[3] + " ]");
	    LogHolder.log(Log.DEVELOPER_DEBUG, "[ " + m[4] + " " + m[5] + " " + m[6] + " " + m[7] + " ]");
	    LogHolder.log(Log.DEVELOPER_DEBUG, "[ " + m[8] + " " + m[9] + " " + m[10] + " " + m[11] + " ]");
	    LogHolder.log(Log.DEVELOPER_DEBUG, "[ " + m[12] + " " + m[13] + " " + m[14] + " " + m[15] + " ]");
	    LogHolder.indent(false);
	}

	LogHolder.log(Log.DEVELOPER_DEBUG, "isSuppressed: ", LogHolder.wrap(isSuppressed()));
	LogHolder.log(Log.DEVELOPER_DEBUG, "skipOrReplaceOccurrences: ", LogHolder.wrap(isSkipAddOrReplaceOccurrence()));
    }

    /**
     * Gets the logging level for calls to the log() method.
     * @return The logging level.
     */
    public int getLogMessageLevel()
    {
    	// Returns 100 while each message inside log() uses 99, so the level reported for the whole
    	// dump differs from the individual messages.
    	return 100;
    }

}
