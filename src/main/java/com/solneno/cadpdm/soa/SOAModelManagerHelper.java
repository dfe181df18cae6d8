/*
 * Static helpers over the Teamcenter SOA client model store, reached through
 * SOAServiceManagerHolder's connection. They look up, construct, load and evict ModelObjects by
 * uid, and read properties, types and dates through reflection so either accessor name in the
 * client library works. assertPropertyLoaded ties these together: it probes a property with
 * reflectGetProperty, then logs and alerts, then goes through the SOARefreshManager and the
 * DataManagementService to load what is missing. Most service failures are logged and swallowed
 * rather than passed to the caller.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.Type;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class SOAModelManagerHelper
{
    
    private static final String MESSAGE_UNEXPECTED_CONDITION = "com.solneno.cadpdm.soa.SOAModelManagerHelper.msgUnexpectedCondition";
    private static final String MESSAGE_UNEXPECTED_CONDITION_DTL = "com.solneno.cadpdm.soa.SOAModelManagerHelper.msgUnexpectedConditionDetails";
	
	/**
	 * Looks the cleaned uid up in the client ModelManager. If the lookup throws
	 * IllegalArgumentException, a local object of the given type is constructed for that uid
	 * instead, so a result is returned even for uids the store does not hold.
	 */
	public static ModelObject getOrConstructObject(String type, String uid)
	{
		ModelObject obj = null;
		
		ModelManager mm = SOAServiceManagerHolder.get().getConnection().getModelManager();
		uid = cleanUid(uid);
		
		try
		{
			obj = mm.getObject(uid);
		}
		catch(IllegalArgumentException e)
		{
			obj = mm.constructObject(type,uid);
		}
		
		return obj;
	}
	
	/**
	 * Delegates to DataManagementServiceWrapper.getOrloadObjects, and the list created first is
	 * replaced by what it returns.
	 */
	public static List getOrLoadObjects(String[] uids) throws PDMException
	{
		List<ModelObject> objects = new ArrayList<ModelObject>();
		DataManagementServiceWrapper dmServiceWrapper = new DataManagementServiceWrapper();
		objects = dmServiceWrapper.getOrloadObjects(uids);
		return objects;
	}
	
	/**
	 * Same lookup as getOrConstructObject, but a uid the store rejects yields null instead of a
	 * constructed object.
	 */
	public static ModelObject getObject(String uid)
	{
		ModelObject obj = null;
		
		ModelManager mm = SOAServiceManagerHolder.get().getConnection().getModelManager();
		uid = cleanUid(uid);
		
		try
		{
			obj = mm.getObject(uid);
		}
		catch(IllegalArgumentException e)
		{}
		
		return obj;
	}
	
	// Strips a padded 27-character uid down to its first 14 characters
	public static String cleanUid(String uid)
	{
		// 14 kept characters plus a 13-character run of 'A' make 27. Any other length or ending,
		// and null, comes back unchanged.
		if (uid != null && uid.length() == 27 && uid.endsWith("AAAAAAAAAAAAA"))
		{
			uid = uid.substring(0,14);
		}
		return uid;
	}
	
	public static void removeObjectsFromStore(Collection objects)
	{
		// Does nothing when ObjectUtil.isEmpty reports the collection empty. Otherwise every
		// element must be a ModelObject, or toArray fails with ArrayStoreException.
		if (ObjectUtil.isEmpty(objects) == false)
		{
			ModelManager mm = SOAServiceManagerHolder.get().getConnection().getModelManager();
			ModelObject[] objArray = new ModelObject[objects.size()];
			objects.toArray(objArray);
			
			mm.removeObjectsFromStore(objArray);
		}
	}
	
	/**
	 * A null object returns at once. If the property is not loaded, the exception is logged, up to
	 * six calling frames go to debug, and an alert is raised when the report-issues prompt is
	 * configured. The method then refreshes the object and, if the property is still missing, asks
	 * the server for it directly. Failures in that last request are swallowed, so callers are not
	 * told whether the load succeeded.
	 */
	public static void assertPropertyLoaded(ModelObject obj, String propName) throws NotLoadedException
	{
		if (obj == null)
		{
			return;
		}
		try
		{
			reflectGetProperty(obj,propName);
		}
		catch(NotLoadedException e)
		{
			LogHolder.log(Log.WARNING_LOG_ONLY,"Assertion property ", reflectGetType(obj).getName(), ".", propName, " is loaded failed for ", obj.getUid());
			
			if (LogHolder.isSuppressed(Log.DEBUG) == false)
			{
				int j = 0;
				int numCallersToLog = 6;
				
				StackTraceElement[] stack = e.getStackTrace();
				
				// The frames are walked from the top until the one named assertPropertyLoaded sets
				// j to 1. Each later frame is its caller chain, logged while j is 1 through 6,
				// which gives six frames.
				for(int i = 0;i< stack.length && j <= numCallersToLog;i++)
				{
					if (j != 0)
					{
						LogHolder.debug("...from: ", stack[i]);
						j++;
					}
					else if ("assertPropertyLoaded".equals(stack[i].getMethodName()))
					{
						//Next call is what is not loaded
						j++;
					}
				}
			}
			
			ServiceManager sm = ServiceManagerHolder.get();
			if (sm.getConfig().getReportIssuesPrompt())
			{
			    ResourceBundle rb = sm.getResourceBundle();
			    StringBuffer detailMsg = new StringBuffer();
			    detailMsg.append(rb.getString(MESSAGE_UNEXPECTED_CONDITION_DTL));
			    detailMsg.append("\n\n");
			    // A new Throwable records the current call stack, so the alert details show where
			    // the assertion was reached.
			    detailMsg.append(ExceptionUtil.toString(new Throwable()));
			    
			    sm.getAlertHandler().alert(AlertHandler.INTERNAL,MESSAGE_UNEXPECTED_CONDITION,detailMsg.toString());
			}
			
			
			
			boolean productionMode = true;
			if (productionMode == false)
			{
				throw e;
			}
			
			
			LogHolder.log(Log.WARNING_LOG_ONLY,"...calling server to load properties. ");
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			
			SOARefreshManager rm = ssm.getSOARefreshManager();
			
			// An object that already holds some properties is force-marked partial before the
			// refresh, so the refresh manager handles it as a partially loaded object.
			if (obj.getPropertyNames().length > 0)
			{
				LogHolder.debug("...some properties loaded, asserting partial object.");
				rm.forceMarkPartialObject(obj);
			}
			
			LogHolder.debug("...refreshing object.");
			// refresh may return a different instance or null, so the property is probed again on
			// the returned object only.
			obj = rm.refresh(obj);
			
			if (obj != null)
			{
				try
				{
					reflectGetProperty(obj,propName);
				}
				catch(NotLoadedException e2)
				{
					LogHolder.debug("...property still not loaded. performing explicit get.");

					DataManagementService dm = ssm.getDataManagementService();
					try
					{
						LogHolder.log(Log.INFO, "PERF: SOA Call starts - getProperties");
						dm.getProperties(new ModelObject[]{obj},new String[]{propName});
						LogHolder.log(Log.INFO, "PERF: SOA Call ends - getProperties");
					}
					catch(Exception e3)
					{
					}
				}
			}
		}
	}
	
	
	/**
	 * Calls getPropertyObject(String) by reflection and falls back to getProperty(String) when the
	 * ModelObject class has no such method. A NotLoadedException thrown inside the call is
	 * unwrapped and rethrown, while any other failure is only logged and gives null.
	 */
	public static Property reflectGetProperty(ModelObject object, String propertyName) throws NotLoadedException
	{
		Property result = null;
		
		try
		{
			Class cls = ModelObject.class;    		
    		try
    		{
    			Method getPropertyMethod = cls.getMethod("getPropertyObject", new Class[] {String.class});
    			result = (Property) getPropertyMethod.invoke(object, propertyName);
    		}
    		catch (NoSuchMethodException e)
    		{    			
    			Method getPropertyMethod = cls.getMethod("getProperty", new Class[] {String.class});
    			result = (Property) getPropertyMethod.invoke(object, propertyName);
    		}

		}
		catch(InvocationTargetException ite)
		{
		    if (ite.getTargetException() instanceof NotLoadedException)
                throw (NotLoadedException)ite.getTargetException();
		    else
			    LogHolder.debug("Error getting ModelObject Properties ",ite.getCause() );
		}
		catch(Exception ex)
		{
			LogHolder.debug("Error getting ModelObject Properties ",ex.getCause() );
		}
		
		return result;
	}
	
	/**
	 * Same reflective fallback, from getTypeObject to getType. Any failure is logged and returns
	 * null.
	 */
	public static Type reflectGetType(ModelObject object)
	{
		Type result = null;
		
		try
		{
			Class cls = ModelObject.class;
			try
			{
				Method method = cls.getMethod("getTypeObject", (Class[])null);
				result = (Type)method.invoke(object,(Object[]) null);
			}
			catch(NoSuchMethodException e)
			{
				Method m = cls.getMethod("getType", (Class[])null);
				result = (Type)m.invoke(object,(Object[]) null);
			}
		}
		catch(Exception ex)
		{
			LogHolder.debug("Error getting ModelObject type ",ex.getCause() );
		}
		
		return result;
	}
	
	
	/**
	 * Tries getCalendarValue, then getDateValue, and casts the result to Calendar. Any failure is
	 * logged and returns null.
	 */
	public static Calendar reflectGetCalendarValue(Property object)
	{
		Calendar result = null;
		try
		{
			Class cls = Property.class;
			try
			{
				Method method = cls.getMethod("getCalendarValue", (Class[])null);
				result = (Calendar)method.invoke(object,(Object[]) null);
			}
			catch(NoSuchMethodException e)
			{
				Method m = cls.getMethod("getDateValue", (Class[])null);
				result = (Calendar)m.invoke(object,(Object[]) null);
			}
		}
		catch(Exception ex)
		{
			LogHolder.debug("Error getting Date value of Property ",ex.getCause() );
		}
		
		return result;
	}
	
	
	/**
	 * Joins the displayable values with commas and no spaces, for example ["A","B"] gives "A,B".
	 * An empty list gives "".
	 */
	public static String getPropertyDisplayableValues(Property prop)
	{
		List displayVals = prop.getDisplayableValues();
		String displayable = "";
		
		if (displayVals.size() == 0)
		{
			return displayable;
		}
		Iterator iterator = displayVals.iterator();
		
		while(iterator.hasNext())
		{
			String value = (String)iterator.next();
			
			if (displayable.length() > 0)
			{
				displayable += ",";
			}
			displayable += value;
		}
		
		return displayable;
	}
	
	
    /**
     * The getProperties call runs under the empty property policy, and the default policy is set
     * again after it returns.
     */
    public static void loadLovs(ModelObject[] objects, String[] propNames)
    {
    	SOAServiceManager ssm = SOAServiceManagerHolder.get();
    	
    	DataManagementService dms = ssm.getDataManagementService(); 
    	SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
    	
		try 
		{
			String listOfLoadedLovs = StringUtil.join(objects, "\n");
			LogHolder.log(Log.HIGH_LEVEL_DEBUG, "LOVs with the following UIDs are being loaded:\n" + listOfLoadedLovs);
            ppm.setEmptyPropertyPolicy();			
            LogHolder.log(Log.INFO, "PERF: SOA Call starts - getProperties");
			dms.getProperties(objects,propNames); 
			LogHolder.log(Log.INFO, "PERF: SOA Call ends - getProperties");			
			ppm.setDefaultPropertyPolicy();
			
		} 
		catch (PDMException e) 
		{
			LogHolder.log(Log.DEBUG,"Exception occured while setting policy file", e);
		} 
    }
	
	
	/**
	 * This will return the Type name of the given modelobject.
	 * 
	 * @param obj
	 * The modelobject 
	 * @return The internal name
	 */
	public static String getModelTypeName(ModelObject obj)
	{
		String result = null;
		if(!ObjectUtil.isEmpty(obj))
		{
			Type modelType = obj.getTypeObject();
			if(!ObjectUtil.isEmpty(obj))
			{
				result = modelType.getName();
			}
		}
		return result;
	}
	
	/**
	 * This will return the Type display name of the given modelobject.
	 * 
	 * @param  obj
	 * The modelobject 
	 * @return The display name
	 */
	public static String getModelTypeDisplayName(ModelObject obj)
	{
		String result = null;
		if(!ObjectUtil.isEmpty(obj))
		{
			Type modelType = obj.getTypeObject();
			if(!ObjectUtil.isEmpty(obj))
			{
				result = modelType.getUIFValue();
			}
		}
		return result;
	}

	
	/**
	 * Service-data errors from getProperties go through SOAExceptionHelper.handleServiceError, but
	 * every exception is logged and swallowed, so the caller gets no failure signal.
	 */
	public static void loadObject(ModelObject[] objects, String[] props)
	{
		LogHolder.log(Log.INFO, "PERF: SOA Call starts - loadObject");
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		DataManagementService dmService = ssm.getDataManagementService();
		try
		{
			ServiceData sd = dmService.getProperties(objects,props);
			SOAExceptionHelper.handleServiceError(sd);
		}
		catch (Exception e)
		{
			LogHolder.log(e);
		}
		LogHolder.log(Log.INFO, "PERF: SOA Call ends - loadObject");
	}
	
}
