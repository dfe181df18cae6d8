package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

/**
 * Convenient static methods for accessing BOMLine properties
 */
public class SOABOMLineHelper
{
	    /**
	     * Get the ItemRevision of the ICBL. Expects that bl_revision is already
	     * loaded.
	     * 
	     * @return <code>ItemRevision</code> representing the bl_revision of the ICBL.
	     */
	    public static ItemRevision getBOMLineItemRev (final BOMLine bl)
	    {
	        // Returns null when bl_revision is not loaded; the cast assumes the loaded revision is
	        // an ItemRevision.
	        ItemRevision result = null;
	        try
	        {
	            // make sure there is an item revision
	            SOAModelManagerHelper.assertPropertyLoaded (bl, "bl_revision");
	            result = (ItemRevision) bl.get_bl_revision();
	        }
	        catch (final NotLoadedException e)
	        {
	            // A missing property is only logged at debug level, so callers must handle a null
	            // revision.
	            LogHolder.debug (e.getLocalizedMessage());
	        }
	        return result;
	    }
	    
	    public static CADOccIdentifier getBOMLineOccurrenceID (final BOMLine bl) throws CADPDMException
	    {
	    	// The mediator is looked up on every call from the service manager rather than cached
	    	// here.
	    	SOABOMMediator m = (SOABOMMediator)ServiceManagerHolder.get ().getMediator(SOABOMMediator.class);
	        return m.getOccID(bl);
	    }
	    
	    /**
		 * Get the matrix of the Instance BOMLine
		 * 
		 * @param bl The <code>Instance BOMLine</code> for which to get the matrix
		 * @return The matrix as a <code>String</code>
		 * @throws CADPDMException if the matrix cannot be retrieved
		 */
		public static String getMatrix(BOMLine bl) throws CADPDMException
		{
			String result = null;

			try
			{
				// No load check is made first; any failure, including a null property, is turned
				// into a CADPDMException and the cause is dropped.
				result = 
					SOAModelManagerHelper.reflectGetProperty(bl, "bl_plmxml_occ_xform").getStringValue();
			}
			catch (Exception ex)
			{
				throw new CADPDMException ("Could not retrieve transformation matrix");
			}

			return result;
		}
		
		/**
		 * Method to know if the given bomline is a variant or not.
		 * 
		 * @param bl the BOMLine for which we need to know the variant information
		 * @return returns true if the given BOMLine is variant, false if not,
		 *         or null if the property cannot be read.
		 */
		public static Boolean isVariant(BOMLine bl)
		{
			Boolean result = null;
			
			try {
				// On failure the stack trace is printed and null is returned, so callers must
				// check for null before unboxing.
				result = new Boolean(getBOMLineProperty(bl, "bl_is_variant"));
			} catch (CADPDMException e1) {
				 e1.printStackTrace();
			}
		
			return result;
		}
		
		
		/**
		 * Get the boolean value of the given BOMLine property. If the property is
		 * not loaded, the value is taken from the combined BOMLine flags.
		 * 
		 * @param bomLine the BOMLine to read from
		 * @param propertyName the name of the boolean property
		 * @return the value of the property, false if it cannot be determined
		 * @throws CADPDMException 
		 */
		public static boolean getBOMLineProperty(BOMLine bomLine, String propertyName) throws CADPDMException
		{
			LogHolder.entering("SOABOMLineHelper:getBOMLineProperty");
			boolean propValue = false;
			SOAPreferenceManager pm = SOAServiceManagerHolder.get ().getSOAPreferenceManager();
	    	// The flag name preference gives the position of each flag within the combined
	    	// bl_allFlags value.
	    	String [] pref = pm.getTCBomLineFlagNames();
	    	try
			{
	    		// The direct property read is tried first; the flag string is used only when the
	    		// property is not loaded.
	    		propValue = SOAModelManagerHelper.reflectGetProperty(bomLine, propertyName).getBoolValue();
			}
	    	catch (final NotLoadedException e1)
			{
	    		// With an empty preference there is no position to look up, so the result stays
	    		// false.
	    		if(!ObjectUtil.isEmpty(pref))
	    		{
		        	int n = pref.length;
		        	int index = 0;
		        	// find the position of the property in the flag name preference
		        	for (int i = 0; i < n; i++) {
						if (propertyName.equalsIgnoreCase(pref[i])) {
							index = i;
							break;
						}
						if (i == n-1) {
							LogHolder.debug(e1.getMessage());
			    			throw new PDMException("Cannot obtain bomline property " + propertyName, e1);
						}
		        	}
		        	String combinedValue = null;
		        	combinedValue = SOABOMHelper.executeAlternateMethod(bomLine, "get_bl_allFlags");
		        	if(!ObjectUtil.isEmpty(combinedValue))
		        	{
		        		String delimeter = ";";
		        		// Each flag is separated by ";". A two-character entry such as "N," has
		        		// its first comma removed, giving "N"; longer entries such as "Y,1" are
		        		// kept as they are.
		        		String tempStore[] = combinedValue.split(delimeter);
		        		// finalStore is sized from the preference, not from the flag string, so
		        		// the two must have the same number of entries.
		        		String finalStore[] = new String[pref.length];
		        		String st = null;
		        		for (int i = 0; i < tempStore.length; i++) {
							st = tempStore[i];
							if (st != null) {
								if (st.length() == 2) {
									finalStore[i] = st.replaceFirst(",", "");
								}
								else {
									finalStore[i] = st;
								}
							}
						}
		        		// Only "0" and "Y,1" are recognised; any other token leaves the value
		        		// false.
		        		if(finalStore[index].equals("0")) 
			        	{
			        		propValue = false;
			        	}
			        	else if(finalStore[index].equals("Y,1"))
			        	{
			        			propValue = true;
			        	}
		        	}
	    		}
			}
	        
			LogHolder.debug(propertyName + " : " + propValue);
			LogHolder.exiting("SOABOMLineHelper:getBOMLineProperty");
			return propValue;	
		
		}
	    
	    
	    public static Item getBOMLineItem (final BOMLine bl)
	    {
	        Item result = null;
	        try
	        {
	            // make sure there is an item
	            SOAModelManagerHelper.assertPropertyLoaded (bl, "bl_item");
	            // Returns null when bl_item is not loaded.
	            result = (Item) bl.get_bl_item();
	        }
	        catch (NotLoadedException e)
	        {
	          LogHolder.debug(e.getLocalizedMessage());	    
	        }
	        return result;
	    }
	    /**
		 * Get the sequence no of the Instance BOMLine
		 * 
		 * @param bl The <code>Instance BOMLine</code> for which to get the sequence no.
		 * @return The sequence no. as a <code>String</code>.
		 */
	    public static String getBLSequenceNo(BOMLine bl)
	    {
	    	String result = null;
	    	try
			{
	    		SOAModelManagerHelper.assertPropertyLoaded(bl,"bl_sequence_no");
	    		result = bl.get_bl_sequence_no();
			}
	    	catch (Exception ex){}
			return result;
	    	
	    }
	    
	    /**
		 * Get the Absolute matrix of the Instance BOMLine
		 * this is required to identify bomlines in diff top levels.
		 * 
		 * @param bl The <code>Instance BOMLine</code> for which to get the absolute matrix
		 * @return The matrix as a <code>String</code>
		 * @throws CADPDMException if the matrix cannot be retrieved
		 */
		public static String getAbsoluteMatrix(BOMLine bl) throws CADPDMException
		{
			String result = null;

			try
			{
				SOAModelManagerHelper.assertPropertyLoaded(bl,
						"bl_plmxml_abs_xform");
				// The absolute transform is used because it tells apart lines under different
				// top-level assemblies, where the relative transform can be the same.
				result = SOAModelManagerHelper.reflectGetProperty(bl,
						"bl_plmxml_abs_xform").getStringValue();
			}
			catch (Exception ex)
			{
				throw new CADPDMException ("Could not retrieve bl_plmxml_abs_xform");
			}
			return result;
		}
		
		public static String getBLOccurrenceUID (final BOMLine bl)
	    {
	        String result = null;
	        try
	        {
	            // make sure there is an occurrence uid
	            SOAModelManagerHelper.assertPropertyLoaded (bl, "bl_occurrence_uid");
	            result = bl.get_bl_occurrence_uid();
	        }
	        catch (Exception e)
	        {
	          // Any exception, not only a property that is not loaded, is reported with this
	          // message and gives null.
	          LogHolder.log(Log.ERROR,"The bl_occurrence_uid property for the BOMLine is not loaded");	    
	        }
	        return result;
	    }
}
