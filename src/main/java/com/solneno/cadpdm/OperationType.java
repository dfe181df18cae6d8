/*
 * Defines the fixed set of top-level operation members, with display strings and int codes,
 * created once through an EnumeratedTypeFactory in the static block. Most predicates compare this
 * instance by reference with one member. isInsertOrReplace and isSave also read the current
 * OperationSubType from ServiceManagerHolder, so their answers depend on that shared state as well
 * as on this member. getInternalName maps selected members to another name through a shared static
 * map and otherwise returns getString().
 */
package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration of operations.
 */
public class OperationType extends EnumeratedType {
    /**
     * compareTo orders members by these codes, not by the order of the fields, e.g.
     * CHECKOUT_WO_GUI is declared right after CHECKOUT but has code 9.
     */
    public final static int UNKNOWN_INT = 0;
    public final static int SYNC_DIR_INT = 1;
    public final static int CANCEL_CHECKOUT_INT = 2;
    public final static int CHECKIN_INT = 3;
    public final static int CHECKOUT_INT = 4;
    public final static int SYNC_INT = 5;
    public final static int NEW_INT = 6;
    public final static int REGISTER_NEW_INT = 7;
    public final static int MANAGER_INT = 8;
    public final static int CHECKOUT_WO_GUI_INT = 9;
    public final static int UDF_INT = 10;
    public final static int ASSEMBLE_COMP_INT = 11;
    public final static int ETS_INT = 12;
    public final static int INSERT_INT = 13;
    public final static int SWTODXF_INT = 14;
    public final static int UTILRENAME_INT = 15;
    public final static int AUTO_REFRESH_INT = 16;
    public final static int BULK_IMPORT_INT = 17;
    public final static int ACTIVE_WORKSPACE_INT = 18;
    
    
    /**
     * These final fields get their values only in the static block and stay null until their own
     * assignment runs, which the constructor's guard depends on.
     */
    public final static OperationType UNKNOWN;
    public final static OperationType SYNC_DIR;
    public final static OperationType CANCEL_CHECKOUT;
    public final static OperationType CHECKIN;
    public final static OperationType CHECKOUT;
    public final static OperationType CHECKOUT_WO_GUI;
    public final static OperationType SYNC;
    public final static OperationType MANAGER;
    public final static OperationType NEW;
    public final static OperationType REGISTER_NEW;
    public final static OperationType UDF;
    public final static OperationType ASSEMBLE_COMP;
    public final static OperationType ETS;
    public final static OperationType INSERT;
    public final static OperationType SWTODXF;
	public final static OperationType UTILRENAME;
	public final static OperationType AUTO_REFRESH;
	public final static OperationType ACTIVE_WORKSPACE;

    static {
        // all members are created through one factory
        EnumeratedTypeFactory factory = new EnumeratedTypeFactory("com.solneno.cadpdm.OperationType");
        UNKNOWN = (OperationType) factory.getMember("unknown", UNKNOWN_INT);
        SYNC_DIR = (OperationType) factory.getMember("update directory", SYNC_DIR_INT);
        CANCEL_CHECKOUT = (OperationType) factory.getMember("cancel checkout", CANCEL_CHECKOUT_INT);
        CHECKIN = (OperationType) factory.getMember("checkin", CHECKIN_INT);
        CHECKOUT = (OperationType) factory.getMember("checkout", CHECKOUT_INT);
        CHECKOUT_WO_GUI = (OperationType) factory.getMember("checkoutwogui", CHECKOUT_WO_GUI_INT);
        SYNC = (OperationType) factory.getMember("update", SYNC_INT);
        MANAGER = (OperationType) factory.getMember("manager", MANAGER_INT);
        NEW = (OperationType) factory.getMember("new", NEW_INT);
        REGISTER_NEW = (OperationType) factory.getMember("register_new", REGISTER_NEW_INT);
        UDF = (OperationType) factory.getMember("udf", UDF_INT);
        ASSEMBLE_COMP = (OperationType) factory.getMember("assemble component", ASSEMBLE_COMP_INT);
        ETS = (OperationType) factory.getMember("ETS", ETS_INT);
        INSERT = (OperationType) factory.getMember("insert", INSERT_INT);
        SWTODXF = (OperationType) factory.getMember("SWTODXF", SWTODXF_INT);
        UTILRENAME = (OperationType) factory.getMember("utility rename", UTILRENAME_INT);
        AUTO_REFRESH = (OperationType) factory.getMember("AUTO_REFRESH", AUTO_REFRESH_INT);
        // ACTIVE_WORKSPACE is assigned last, so until this call returns the constructor's guard
        // still sees a null field and allows construction.
        ACTIVE_WORKSPACE = (OperationType) factory.getMember("ACTIVE_WORKSPACE", ACTIVE_WORKSPACE_INT);
    }
	
    /*
     * process types that use Internal NAME
     */
    public static Map<OperationType, String> _opeartionTypeInternalNames = 
			new HashMap<OperationType, String>() {
					{put(OperationType.UTILRENAME, "Rename");} 			
		};

	/**
	 * UTILRENAME yields "Rename" from the map, and every other member yields getString(). The map
	 * is initialised after the static block in textual order, so UTILRENAME already holds its
	 * member when it is used as a key.
	 */
	public String getInternalName() { 
		String opeartionName = _opeartionTypeInternalNames.get(this);
		if(opeartionName == null) { opeartionName = this.getString(); }
		return opeartionName;
	}

    /**
     * Constructs an OperationType.
     * 
     * @param str The name.
     * @param i The index.
     * @exception ProgrammerException If more instance of this object attempt to be created.
     * @see com.solneno.util.EnumeratedType#EnumeratedType(String, int)
     */
    public OperationType(String str, int i) throws ProgrammerException {
        // The guard after super throws only when all the fields it tests are non-null, which is
        // the case after the static block has finished, so any later construction fails with
        // ProgrammerException.
        super(str,i);
		
		// only one reference allowed to the static value - see above		
        if (OperationType.UNKNOWN != null && 
                OperationType.CANCEL_CHECKOUT != null && 
                OperationType.CHECKIN != null && 
                OperationType.CHECKOUT != null && 
                OperationType.CHECKOUT_WO_GUI != null && 
                OperationType.SYNC != null && 
                OperationType.MANAGER != null && 
                OperationType.NEW != null && 
                OperationType.REGISTER_NEW != null && 
                OperationType.UDF != null && 
                OperationType.ASSEMBLE_COMP != null && 
                OperationType.ETS != null &&
                OperationType.INSERT != null &&
				OperationType.SWTODXF != null &&
				OperationType.UTILRENAME != null &&
				OperationType.AUTO_REFRESH != null &&
				OperationType.ACTIVE_WORKSPACE != null) {
			throw new ProgrammerException("Illegal to create more OperationType instances");
		}
    }
    
    /**
     * Compares this object with the specified object.
     * 
     * @param obj The object to be compared.
     * @return An int less then 0, 0 or greater then 0.
     * @exception ClassCastException if the specified object's type prevents it from being compared to this Object.
     * @see com.solneno.util.EnumeratedType#compareTo(Object)
     */
    @Override
    public int compareTo(Object obj) throws ClassCastException {
        // Codes lie in 0..18, so the subtraction cannot overflow; SYNC (5) against CHECKIN (3)
        // gives 2.
        return getInt() - ((OperationType)obj).getInt();
    }
    
    /**
     * Each of these predicates compares by reference with one member and does not look at the
     * current subtype.
     */
    public final boolean isUnknown() { return this == OperationType.UNKNOWN; }
    public final boolean isSyncDir() { return this == OperationType.SYNC_DIR; }
    public final boolean isCancelCheckOut() { return this == OperationType.CANCEL_CHECKOUT; }
    public final boolean isCheckIn() { return this == OperationType.CHECKIN; }
    public final boolean isCheckOut() { return this == OperationType.CHECKOUT; }
    public final boolean isCheckOutWoGUI() { return this == OperationType.CHECKOUT_WO_GUI; }
    public final boolean isSync() { return this == OperationType.SYNC; }
    public final boolean isNew() { return this == OperationType.NEW; }	
    public final boolean isRegisterNew() { return this == OperationType.REGISTER_NEW; } 
    public final boolean isUDF() { return this == OperationType.UDF; }
    public final boolean isAssembleComponent() { return this == OperationType.ASSEMBLE_COMP; } 
    public final boolean isInsert() { return this == OperationType.INSERT; } 
    public final boolean isManager() { return this == OperationType.MANAGER; }
    public final boolean ETS() { return this == OperationType.ETS; }    
    public final boolean isSwToDXF() { return this == OperationType.SWTODXF; } 
    public final boolean isUtilRename() { return this == OperationType.UTILRENAME; } 
    public final boolean isAutoRefresh() { return this == OperationType.AUTO_REFRESH; } 
    public final boolean isActiveWorkspace() { return this == OperationType.ACTIVE_WORKSPACE; } 
    
    public final boolean isInsertOrReplace() { 
    	// The current subtype is fetched on every call, but Java's short-circuit evaluation means
    	// it is dereferenced only when this is neither INSERT nor ASSEMBLE_COMP. Example: this is
    	// SYNC and the current subtype is REPLACE, so the result is true.
    	OperationSubType subType = ServiceManagerHolder.get().getOperationSubType();
		return  this == OperationType.INSERT ||
				this == OperationType.ASSEMBLE_COMP ||
				subType.isReplace(); 
    }
	
	public final boolean isSave() {
		// CHECKIN is a save whatever the subtype; any other member is a save only if the current
		// subtype is CHECKIN_AS, SAVE_MODIFIED, SAVE_ALL_MODIFIED, SAVE_SELECTED, UTILIMPORT,
		// BULK_IMPORT or CLONE. Example: NEW with subtype CLONE gives true, but NEW with subtype
		// CHECKIN_MODIFIED gives false.
		OperationSubType subType = ServiceManagerHolder.get().getOperationSubType();
		return this == OperationType.CHECKIN || 
				subType.isCheckInAs() || 
                subType.isSaveModified() ||
                subType.isSaveAllModified() ||
                subType.isSaveSelected() ||
				subType.isUtilImport() ||
				subType.isBulkImport() ||
				subType.isClone();
	}   
}
