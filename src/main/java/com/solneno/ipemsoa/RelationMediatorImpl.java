/*
 * Builds the table of relation definitions for the inherited relation mediator. It stores one
 * five-element array per integer relation code in _relCodeRelDataMap. Each array holds a relation
 * name, two colon-separated lists of type codes, the boolean the inline comments call primary, and
 * a ThreeState the comments call transient. The constructor fills the native codes and reads
 * Config once to decide whether Pro2_merge is primary. The two getNonNative methods add codes 28
 * and 29 only when they are called, and the class declares itself a singleton to ObjectFactory.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.AbstractRelationMediator;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectFactory;
import com.solneno.util.ThreeState;

/**
 * AbstractRelationMediator supplies _relCodeRelDataMap; this subclass only fills it and answers
 * the two non-native lookups.
 */
public class RelationMediatorImpl extends AbstractRelationMediator
	implements ObjectFactory.SingletonObject
{
	public RelationMediatorImpl()
	{
		/*
		 * setup the IPE relations
		 */

		Object [] dependencyRelData =  { "IPEM_dependency",				
                                    	"",
                                    	"ASM:PRT", 
										false, // not primary
										ThreeState.FALSE	}; // not transient
		_relCodeRelDataMap.put(0,dependencyRelData);

		Object [] masterRelData =  { "IPEM_master_dependency",				
                                	"PRT:ASM", 
                                	"PRT:ASM",  
									true, // primary
									ThreeState.FALSE }; // not transient
       	// Code 1 allows the same types, PRT:ASM, in both lists.
       	_relCodeRelDataMap.put(1, masterRelData);

       	Object [] suppressedRelData =  { "IPEM_suppressed_dependency",				
                                 	"ASM",
                                 	"PRT:ASM",  
									false, // not primary
									ThreeState.TRUE }; // transient
     	// Code 2 is marked transient (ThreeState.TRUE) but not primary, whereas the other
     	// transient native entries, codes 10, 19, 20 and 27, are all primary.
     	_relCodeRelDataMap.put(2, suppressedRelData);
     	
		Object [] udfRelData =  { "Pro2_udf",				
										"PRT:ASM", 
										"GPH",	
										true,
										ThreeState.FALSE 	};
        // Codes 3, 4 and 5 pair PRT:ASM with GPH; code 3 lists them in the opposite order from
        // codes 4 and 5.
        _relCodeRelDataMap.put(3, udfRelData);
        
		Object [] udfSourceRelData =	{ "Pro2_udf_source", 				
												"GPH",
												"PRT:ASM",
												true, // primary
												ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(4, udfSourceRelData);
		
		Object [] udfRefRelData = { "Pro2_udf_reference",	
										// Relation Code = 5
										"GPH", 
										"PRT:ASM",
										true, // primary
										ThreeState.FALSE };
        _relCodeRelDataMap.put(5, udfRefRelData);        
		
		Object [] nonMasterRelData =	{ "Pro2_instance", 				
												"PRT:ASM",
												"PRT:ASM",
												// Relation Code = 7
												false, // not primary
												ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(7, nonMasterRelData);
		
		Object [] membershipRelData = {"Pro2_membership",
										// Relation Code = 10
										"ASM", 
										"PRT:ASM",
										true, // primary
										ThreeState.TRUE };
        _relCodeRelDataMap.put(10, membershipRelData);
        
        Object [] referenceRelData = {"Pro2_reference",	
										"PRT:ASM", 
										"PRT:ASM",
										// Relation Code = 11
										false,	// not primary
										ThreeState.FALSE};
        _relCodeRelDataMap.put(11, referenceRelData);

        // Config is read once, here, so a later change to getCheckOutPro2MergeRequired does not
        // alter code 12 in an instance already built. Both branches store the same name and type
        // lists and differ only in the primary flag.
        Config cfg = ServiceManagerHolder.get().getConfig();
		if (cfg.getCheckOutPro2MergeRequired()) {
        	Object [] mergeRelData = {"Pro2_merge",
									// Relation Code = 12
                                    "PRT:ASM", 
									"PRT:ASM",	
									true,	// primary
									ThreeState.FALSE};
			_relCodeRelDataMap.put(12, mergeRelData);
        }
        else {
        	Object [] mergeRelData = {"Pro2_merge",
									// Relation Code = 12
                                    "PRT:ASM", 
									"PRT:ASM",	
									false,	// not primary
									ThreeState.FALSE};
			_relCodeRelDataMap.put(12, mergeRelData);
		}
		
		Object [] drawingRelData = {"Pro2_drawing_model",				
										"DRW", 
										"PRT:ASM",
										// Relation Code = 13
										true, // primary
										ThreeState.FALSE }; // not transient
        _relCodeRelDataMap.put(13, drawingRelData);
       
      	Object [] layoutRelData = {	"Pro2_layout",	
                                		"LAY:PRT:ASM:MFG", 
                                		"LAY:DRW",
                                		// Relation Code = 14
                                			false,	// not primary
                                			ThreeState.FALSE	}; // not transient
		_relCodeRelDataMap.put(14, layoutRelData);

		Object [] formatRelData = {"Pro2_format",			
                                		"DRW:LAY", 
                                		"DRW:DGM:REP:LAY:FRM",
                                		// Relation Code = 15
                                		true, // primary
                                		ThreeState.FALSE }; // not transient
		// An entry may allow several types in either list, as here with two in the first list and
		// five in the second.
		_relCodeRelDataMap.put(15, formatRelData);
		
	    Object [] skeletonRelData = {"Pro2_skeleton",
                                		// Relation Code = 16
                                		"ASM",
                                		"PRT:ASM", 
                                		true, // primary
                                		ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(16, skeletonRelData);

		Object [] interchangeMemberRelData =	{ "Pro2_interchange_membership", 				
												"ASM",
												"PRT:ASM",
												// Relation Code = 17
												true, // primary
												ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(17, interchangeMemberRelData);
		
		Object [] interchangeAssemRelData =	{	// Relation Code = 18
												"Pro2_interchange_assembly", 				
												"PRT:ASM",
												"ASM",
												false, // not primary
												ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(18, interchangeAssemRelData);		

		Object [] extSrepRelData = {"Pro2_external_srep",  
                                		// Relation Code = 19
                                		"ASM", 
                                		"ASM",	
                                		true, // primary
                                		ThreeState.TRUE }; // transient
		_relCodeRelDataMap.put(19, extSrepRelData);

		Object [] bulkRelData = {"Pro2_bulk",  
                                		// Relation Code = 20
                                		"ASM", 
                                		"PRT",
                                		true, // primary
                                		ThreeState.TRUE }; // transient
		_relCodeRelDataMap.put(20, bulkRelData);
  		
		Object [] substituteRelData = {"Pro2_substitute",	
                                		// Relation Code = 21
                                		"ASM",	
                                		"PRT:ASM",
                                		true, // primary
                                		ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(21, substituteRelData);

		Object [] mfgRelData = {"Pro2_mfg_reference",
									// Relation Code = 22
                                		"ASM:MFG",	
                                		"ASM:MFG",
                                		true, // primary
                                		ThreeState.FALSE };
		_relCodeRelDataMap.put(22, mfgRelData);

		Object [] markupRelData = {"Pro2_markup",
                                   	// Relation Code = 23
                                	"MRK",
                                	"PRT:ASM:DRW:LAY:REP:DGM",
                                	true, // primary
                               		ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(23, markupRelData);

		Object [] diagramRelData = {"Pro2_diagram",
                                    	// Relation Code = 24
                                    "DGM",
                               		"FRM:DRW:SEC:LAY:REP:DGM",
                               		true, // primary
                               		ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(24, diagramRelData);

		Object [] reportRelData = {"Pro2_report",
                                	// Relation Code = 25
                                "REP",
                            	"ASM:PRT:DRW:LAY:FRM:REP",
                            	true, // primary
                            	ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(25, reportRelData);

		Object [] cemRelData = {"Pro2_cem",
                                	// Relation Code = 26
                                "PRT:ASM:MFG:CEM",
                            	"PRT:ASM:MFG:CEM",
                            	false, // not primary
                            	ThreeState.FALSE }; // not transient
		_relCodeRelDataMap.put(26, cemRelData);
		
		Object [] bomDependencyRelData = {"bom_dependency",
                                	// Relation Code = 27
                                "ASM",
                            	"PRT:ASM:JT",
                            	true, // primary
                            	ThreeState.TRUE }; // transient
		_relCodeRelDataMap.put(27, bomDependencyRelData);
		
		Object [] excludedRelData = {"Pro2_bom_exclusion",
                                	// Relation Code = 6
                                "ASM",
                            	"PRT:ASM",
                            	false, // not primary
                            	ThreeState.FALSE }; // not transient
		// Code 6 is put after code 27, but every put in the constructor uses a different code, so
		// the order of insertion does not change the finished table of codes 0 to 7 and 10 to 27.
		_relCodeRelDataMap.put(6, excludedRelData);
	}

	/* (non-Javadoc)
	 * @see com.solneno.util.ObjectFactory.SingletonObject#isSingleton()
	 */
	public boolean isSingleton() {
		// Always returns true, declaring this mediator a singleton to ObjectFactory; the relation
		// table and the merge flag read at construction stay fixed for the life of the instance.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.AbstractRelationMediator#getNonNativeMasterRelData()
	 */
	public Object[] getNonNativeMasterRelData() {
		// Each call builds a new array, stores it under code 28 in place of any earlier entry, and
		// returns that same array. A caller that changes the returned array therefore changes the
		// stored entry as well.
		Object [] foreignmasterRelData = { "SWIM_master_dependency",				
                                		"SWASM:SWPRT", 
                                		"SWASM:SWPRT",  
										true, // primary
										ThreeState.FALSE }; // not transient
       	_relCodeRelDataMap.put(28, foreignmasterRelData);
       	return foreignmasterRelData;
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.AbstractRelationMediator#getNonNativeNonMasterRelData()
	 */
	public Object[] getNonNativeNonMasterRelData() {
		// Follows the same pattern as the master variant but uses code 29 and a relation that is
		// not primary; both non-native entries accept only SWASM and SWPRT in each list.
		Object [] foreignNonMasterRelData = {"SW2_configuration",				
                                		"SWASM:SWPRT", 
                                		"SWASM:SWPRT",
                                		// Relation Code = 29
                                		false, // not primary
                                		ThreeState.FALSE }; // not transient
       	_relCodeRelDataMap.put(29, foreignNonMasterRelData);
		return foreignNonMasterRelData;
	}
}
