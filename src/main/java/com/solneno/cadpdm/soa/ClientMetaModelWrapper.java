package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ClientMetaModel;
import com.teamcenter.soa.client.model.Type;
import com.solneno.util.Descriptor;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientMetaModelWrapper
{   
    /**
     * Maps each Descriptor to the type constant name that holds its descriptor type; descriptors
     * not listed here map to null.
     */
    private static Map<Descriptor,String> _descriptorConstantNames = new HashMap<Descriptor,String>();
    
    static
    {
        _descriptorConstantNames.put(Descriptor.CREATE, "CreateInput");
        _descriptorConstantNames.put(Descriptor.SAVEAS, "SaveAsInput");
        _descriptorConstantNames.put(Descriptor.REVISE, "ReviseInput");
    }
	private ClientMetaModel getClientMetaModel()
    {
        Connection conn      = SOAServiceManagerHolder.get().getConnection();
        return conn.getClientMetaModel();
    }
    
	public  Type[] getTypes(String[] types)
    {
        Connection conn      = SOAServiceManagerHolder.get().getConnection();
        ClientMetaModel cmm  = getClientMetaModel();
        
        // The result's order and length are taken to match the requested names, since callers
        // index it in parallel with the input array.
        List<Type> tcTypeList = cmm.getTypes(types, conn);
        
        Type[] tcTypes = new Type[tcTypeList.size()];
        
        tcTypes = tcTypeList.toArray(tcTypes);
        
        return tcTypes;
    }
    
	public  List getTypes(List types)
    {
        Connection conn       = SOAServiceManagerHolder.get().getConnection();
        ClientMetaModel cmm   = getClientMetaModel();
        List<Type> tcTypeList = cmm.getTypes(types, conn);
        
        return tcTypeList;
    }
	
    private String getDescriptorConstantName(Descriptor descriptor)
    {
        return _descriptorConstantNames.get(descriptor);
    }
	
	/*
	 * Get the create descriptor constant values form the Type object for a give list of Types
	 */
	public String[] getDescriptorConstantTypeNames(String[] types, Descriptor descriptor)
	{
		Type[] tcTypes = getTypes(types);
		
		//create descriptor type names for type
		String[] descConstantTypeNames = new String[types.length];
		
		//retrieve descriptor name for create/save as
		String descriptorConstantName = getDescriptorConstantName(descriptor);
		
		//for each type get the constant for create descriptor
		for (int i=0; i < tcTypes.length; i++)
		{
			Type type = tcTypes[i];
			
			if(type!= null)
			{
				//get Type descriptor constant name
				descConstantTypeNames[i] = type.getConstant(descriptorConstantName);
			}
			
		}

        return descConstantTypeNames;		
	}

	
	/*
	 * Get the descriptor constant types form the Type object for a give list of Types
	 */
	public Type[] getDescriptorConstantTypes(String[] types, Descriptor descriptor)
	{
		Type[] descConstantTypes = new Type[types.length];
		
		//get names of the create descriptor type objects
		String[] descConstantTypeNames = getDescriptorConstantTypeNames(types,descriptor);
		
		//strip out null entries from the names array list
		ArrayList descConstantTypeNameList = new ArrayList();   
		
		// Bounded by the input length; the names array has the same length.
		for (int i=0; i < descConstantTypes.length;i++)
		{
			if(descConstantTypeNames[i]!= null)
			{
				descConstantTypeNameList.add(descConstantTypeNames[i]);
			}
		}				
		
		//if valid names then construct list of types
		if(ObjectUtil.isEmpty(descConstantTypeNameList)) 
		{
			return descConstantTypes;
		}
		else
		{
			List<Type> descConstantTypeList = getTypes(descConstantTypeNameList);

			//construct the types array list for create operation
			//must be in the same order as the types -- if null 
			//place null in the result array
			
			for(int i=0; i < descConstantTypeNames.length;i++)
			{
				if(descConstantTypeNames[i]!= null)
				{
					//get Type name using index 
					int index = descConstantTypeNameList.indexOf(descConstantTypeNames[i]);
										
					if (index != -1)
					{
						descConstantTypes[i] = descConstantTypeList.get(index);
					}					
				}
			}
		}
	
		return descConstantTypes;		
	}	
	
	/*
	 * get the business object constants preferrably Create/SaveAsModel constants
	 */
	public String[] getBusinessObjectConstant(String[] types, String constantName)
	{
		String[] constantValues = new String[types.length];
		Type[] tcTypes = getTypes(types);

		for (int i=0; i < tcTypes.length; i++)
		{
			Type type = tcTypes[i];
			
			if(type!= null)
			{
				String constantValue = type.getConstant(constantName);
				
				constantValues[i] = constantValue;						
			}
		}

		return constantValues;
	}
	
	/*
	 * create business object true owner Type for a give list of Types
	 */
	public String[] getOwningTypes(String[] types)
	{
		String[] result = new String[types.length];
		Type[] tcTypes  = getTypes(types);

		for(int i=0; i < tcTypes.length;i++)
		{
			if(tcTypes[i] != null)
			{
				//get true owner
				result[i] = tcTypes[i].getOwningType();
			}
		}

		return result;
	}
	
	public String[] getOperationNames(String[] types)
	{
		String[] result = new String[types.length];
		Type[] tcTypes  = getTypes(types);
		
		for(int i=0; i < tcTypes.length;i++)
		{
			if(tcTypes[i] != null)
			{
				//default value
				result[i] = "Create";
				
				// The create check comes first, so a type that is an instance of both is reported
				// as "Create".
				if(tcTypes[i].isInstanceOf("CreateInput"))
				{
					result[i] = "Create";
				}
				else if (tcTypes[i].isInstanceOf("SaveAsInput") || tcTypes[i].isInstanceOf("ReviseInput"))
				{
					result[i] = "SaveAs";
				}						
			}
		}
		
		return result;
	}
}
