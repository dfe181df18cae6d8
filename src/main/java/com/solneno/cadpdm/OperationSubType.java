/*
 * Defines a fixed set of operation subtype members, each pairing a display string with an int
 * code, built once in the static block through an EnumeratedTypeFactory. Callers find out which
 * subtype they hold through the is* predicates, which compare by reference, or through grouped
 * tests such as isSave, isSaveAs and isInsertOrReplace that accept several members.
 * getInternalName lets selected members report a name other than their display string, through a
 * static map shared by all members. OperationType reads the current subtype to refine its own save
 * and insert-or-replace checks.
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
public class OperationSubType extends EnumeratedType {
	/**
	 * Codes run from 0 to 25 with no gaps, and the static block hands each code to exactly one
	 * member; compareTo orders members by these codes, not by the order of the fields below, so
	 * SAVE_AS is declared second but sorts at 15.
	 */
	public final static int UNKNOWN_INT = 0;
    public final static int SYNC_DIR_INT = 1;
    public final static int SAVE_MODIFIED_INT = 2; 
    public final static int BULK_IMPORT_INT = 3;
    public final static int UPDATE_ATTRIBUTES_INT = 4; 
    public final static int UPDATE_DEPENDENCIES_INT = 5;
    public final static int PROETODXF_INT = 6;
    public final static int REPLACE_INT = 7;
    public final static int CHECKIN_AS_INT = 8; 
    public final static int UTILIMPORT_INT = 9;
    public final static int CHECKIN_MODIFIED_INT = 10;
    public final static int INSERT_INT = 11;
    public final static int DISPATCHER_DUPLICATE_INT = 12;
    public final static int CHECKIN_ALL_INT = 13; 
    public final static int SYNC_INT = 14;
    public final static int SAVE_AS_INT = 15;
    public final static int SAVE_AS_COPY_INT = 16;
    public final static int MAKE_INDEPENDENT_INT = 17;
    public final static int CLONE_INT = 18;
    public final static int WORKSPACE_IMPORT_INT = 19;
    public final static int WORKSPACE_EXPORT_INT = 20;
    public final static int DIRECTORY_REFRESH_INT = 21;
    public final static int INSERT_LIBRARY_FEATURE_INT = 22;
    public final static int SAVE_ALL_MODIFIED_INT = 23;
    public final static int SAVE_SELECTED_INT = 24;
    public final static int RMB_SAVE_AS_INT = 25;
    
    /**
     * These final fields get their values only in the static block and stay null until their own
     * assignment runs; the constructor's guard depends on that.
     */
    public final static OperationSubType UNKNOWN;
    public final static OperationSubType SAVE_AS;
    public final static OperationSubType SAVE_AS_COPY;
    public final static OperationSubType MAKE_INDEPENDENT;
    public final static OperationSubType REPLACE;
    public final static OperationSubType SYNC_DIR;
    public final static OperationSubType SAVE_MODIFIED;
    public final static OperationSubType SAVE_ALL_MODIFIED;
    public final static OperationSubType SAVE_SELECTED;
    public final static OperationSubType BULK_IMPORT;
	public final static OperationSubType UPDATE_ATTRIBUTES;
    public final static OperationSubType UPDATE_DEPENDENCIES;
    public final static OperationSubType PROETODXF;
    public final static OperationSubType CHECKIN_AS;
    public final static OperationSubType UTILIMPORT;
    public final static OperationSubType CHECKIN_MODIFIED;
    public final static OperationSubType DISPATCHER_DUPLICATE;
    public final static OperationSubType CHECKIN_ALL;
    public final static OperationSubType INSERT;
    public final static OperationSubType SYNC;
    public final static OperationSubType CLONE;
    public final static OperationSubType WORKSPACE_IMPORT;
    public final static OperationSubType WORKSPACE_EXPORT;
    public final static OperationSubType DIRECTORY_REFRESH;
    public final static OperationSubType INSERT_LIBRARY_FEATURE;
    public final static OperationSubType RMB_SAVE_AS;

    static {
        // all members are created through one factory
        EnumeratedTypeFactory factory = new EnumeratedTypeFactory("com.solneno.cadpdm.OperationSubType");
        // Display strings do not always follow the field names, e.g. SYNC_DIR is "update
        // directory" and SYNC is "update"; getInternalName returns getString() for any member
        // without a map entry.
        UNKNOWN = (OperationSubType) factory.getMember("unknown", UNKNOWN_INT);
        SAVE_AS = (OperationSubType) factory.getMember("save as", OperationSubType.SAVE_AS_INT);
        SAVE_AS_COPY = (OperationSubType) factory.getMember("save as copy", OperationSubType.SAVE_AS_COPY_INT);
        MAKE_INDEPENDENT = (OperationSubType) factory.getMember("make independent", OperationSubType.MAKE_INDEPENDENT_INT);
        REPLACE = (OperationSubType) factory.getMember("replace", OperationSubType.REPLACE_INT);
        SYNC_DIR = (OperationSubType) factory.getMember("update directory", OperationSubType.SYNC_DIR_INT);
        SAVE_MODIFIED = (OperationSubType) factory.getMember("save modified", OperationSubType.SAVE_MODIFIED_INT);
        SAVE_ALL_MODIFIED = (OperationSubType) factory.getMember("save all modified", OperationSubType.SAVE_ALL_MODIFIED_INT);
        SAVE_SELECTED = (OperationSubType) factory.getMember("save selected", OperationSubType.SAVE_SELECTED_INT);
        BULK_IMPORT = (OperationSubType) factory.getMember("bulk import", OperationSubType.BULK_IMPORT_INT);
        UPDATE_ATTRIBUTES = (OperationSubType) factory.getMember("update attributes", OperationSubType.UPDATE_ATTRIBUTES_INT);
        UPDATE_DEPENDENCIES = (OperationSubType) factory.getMember("update dependencies", OperationSubType.UPDATE_DEPENDENCIES_INT);
        PROETODXF = (OperationSubType) factory.getMember("PROETODXF", OperationSubType.PROETODXF_INT);
        CHECKIN_AS = (OperationSubType) factory.getMember("checkin as", OperationSubType.CHECKIN_AS_INT);
        UTILIMPORT = (OperationSubType) factory.getMember("utility import", OperationSubType.UTILIMPORT_INT);
        CHECKIN_MODIFIED = (OperationSubType) factory.getMember("checkin modified", OperationSubType.CHECKIN_MODIFIED_INT);
        DISPATCHER_DUPLICATE = (OperationSubType) factory.getMember("dispatcher duplicate", OperationSubType.DISPATCHER_DUPLICATE_INT);
        CHECKIN_ALL = (OperationSubType) factory.getMember("checkin all", OperationSubType.CHECKIN_ALL_INT);
        INSERT = (OperationSubType) factory.getMember("insert", OperationSubType.INSERT_INT);
        SYNC = (OperationSubType) factory.getMember("update", OperationSubType.SYNC_INT);
        CLONE = (OperationSubType) factory.getMember("clone",OperationSubType.CLONE_INT);
        WORKSPACE_IMPORT = (OperationSubType) factory.getMember("workspace import",OperationSubType.WORKSPACE_IMPORT_INT);
        WORKSPACE_EXPORT = (OperationSubType) factory.getMember("workspace export",OperationSubType.WORKSPACE_EXPORT_INT);
        DIRECTORY_REFRESH = (OperationSubType) factory.getMember("directory refresh",OperationSubType.DIRECTORY_REFRESH_INT);
        INSERT_LIBRARY_FEATURE = (OperationSubType) factory.getMember("insert library feature",OperationSubType.INSERT_LIBRARY_FEATURE_INT);
        // RMB_SAVE_AS is assigned last, so until this call returns at least one field tested by
        // the constructor's guard is still null and construction is allowed.
        RMB_SAVE_AS = (OperationSubType) factory.getMember("rmb save as", OperationSubType.RMB_SAVE_AS_INT);
    }

    /*
     * process types that use Internal NAME
     */
    public static Map<OperationSubType, String> _opeartionTypeInternalNames = 
			new HashMap<OperationSubType, String>() {
					{put(OperationSubType.CLONE, "Clone");} 			
		};

	/**
	 * Looks the member up in the static internal-name map and falls back to getString() when there
	 * is no entry, so CLONE yields "Clone" and SAVE_AS yields its getString() value. Static
	 * initialisers run in textual order, and the map comes after the static block, so CLONE
	 * already holds its member when it is put in as a key; placed above that block, the key would
	 * be null and CLONE would fall back too.
	 */
	public String getInternalName() { 
		String opeartionName = _opeartionTypeInternalNames.get(this);
		if(opeartionName == null) { opeartionName = this.getString(); }
		return opeartionName;
	}

    /**
     * After super runs, the guard throws only when all the fields it tests are non-null;
     * RMB_SAVE_AS is assigned last in the static block, so constructions during that block pass,
     * while one made after the block, with all of them set, fails. That keeps the reference tests
     * in the predicates tied to the single instances held in the static fields.
     */
    public OperationSubType(String str, int i) throws ProgrammerException {
        super(str,i);
		
		// only one reference allowed to the static value - see above		
        if (OperationSubType.REPLACE != null && 
                OperationSubType.SYNC_DIR != null && 
                OperationSubType.SAVE_MODIFIED!= null && 
                OperationSubType.SAVE_ALL_MODIFIED != null && 
                OperationSubType.SAVE_SELECTED != null && 
                OperationSubType.BULK_IMPORT != null && 
                OperationSubType.UPDATE_ATTRIBUTES != null && 
                OperationSubType.UPDATE_DEPENDENCIES != null && 
                OperationSubType.PROETODXF != null && 
                OperationSubType.CHECKIN_AS != null && 
                OperationSubType.UTILIMPORT != null && 
                OperationSubType.CHECKIN_MODIFIED != null && 
                OperationSubType.DISPATCHER_DUPLICATE != null && 
                OperationSubType.INSERT != null && 
                OperationSubType.SYNC != null &&
                OperationSubType.CHECKIN_ALL != null &&
                OperationSubType.CLONE != null &&
                OperationSubType.WORKSPACE_IMPORT != null &&
                OperationSubType.WORKSPACE_EXPORT!= null &&
                OperationSubType.DIRECTORY_REFRESH != null &&
                OperationSubType.INSERT_LIBRARY_FEATURE != null &&
                OperationSubType.RMB_SAVE_AS != null ) {
			throw new ProgrammerException("Illegal to create more OperationSubType instances");
		}
    }
    
    @Override
    public int compareTo(Object obj) throws ClassCastException {
        // Orders by int code through subtraction; codes lie in 0..25, so the difference cannot
        // overflow. Example: SYNC (14) against INSERT (11) gives 3, a positive result. An argument
        // that is not an OperationSubType fails the cast with ClassCastException.
        return getInt() - ((OperationSubType)obj).getInt();
    }
 
    /**
     * Each single predicate compares by reference against one member, so it is true for that
     * instance only.
     */
    public final boolean isReplace() { return this == OperationSubType.REPLACE; }
    public final boolean isBulkImport() { return this == OperationSubType.BULK_IMPORT; }
    public final boolean isUpdateAttributes() { return this == OperationSubType.UPDATE_ATTRIBUTES; } 
    public final boolean isProeToDXF() { return this == OperationSubType.PROETODXF; } 
    public final boolean isSyncDir() { return this == OperationSubType.SYNC_DIR; }
    public final boolean isSaveModified() { return this == OperationSubType.SAVE_MODIFIED; }
    public final boolean isSaveAllModified() { return this == OperationSubType.SAVE_ALL_MODIFIED; }
    public final boolean isSaveSelected() { return this == OperationSubType.SAVE_SELECTED; }
    public final boolean isUpdateDependencies() { return this == OperationSubType.UPDATE_DEPENDENCIES; }
    public final boolean isSync() { return this == OperationSubType.SYNC; } 
    public final boolean isInsert() { return this == OperationSubType.INSERT; } 
    public final boolean isCheckInAs() { return this == OperationSubType.CHECKIN_AS; } 
    public final boolean isCheckInAll() { return this == OperationSubType.CHECKIN_ALL; } 
  
    /**
     * True for four members: CHECKIN_AS, CHECKIN_ALL, BULK_IMPORT and RMB_SAVE_AS. SAVE_AS itself
     * gives false here; isSaveAsSelected and isRMBSaveAs accept it instead.
     */
    public final boolean isSaveAs() { 
		boolean result = false;
		if( this == OperationSubType.CHECKIN_AS ||
		    this == OperationSubType.CHECKIN_ALL ||
			this == OperationSubType.BULK_IMPORT ||
			this == OperationSubType.RMB_SAVE_AS ) {
			result = true;
		}
		return result;
    }
    
    /**
     * True for SAVE_AS, SAVE_AS_COPY and MAKE_INDEPENDENT. Each of the three also has a test of
     * its own below, though the one for SAVE_AS, isRMBSaveAs, accepts RMB_SAVE_AS as well.
     */
    public final boolean isSaveAsSelected() { 
        boolean result = false;
        if( this == OperationSubType.SAVE_AS ||
            this == OperationSubType.SAVE_AS_COPY ||
            this == OperationSubType.MAKE_INDEPENDENT) {
            result = true;
        }
        return result;
    }
    
    /**
     * Accepts SAVE_AS and RMB_SAVE_AS, so it overlaps isSaveAsSelected on SAVE_AS and isSaveAs on
     * RMB_SAVE_AS; RMB_SAVE_AS is the only member for which both isSaveAs and this method are
     * true.
     */
    public final boolean isRMBSaveAs() { 
        boolean result = false;
        if( this == OperationSubType.SAVE_AS ||
                this == OperationSubType.RMB_SAVE_AS ) {
            result = true;
        }
        return result;
    }
    
    /**
     * Same result as a plain reference test against SAVE_AS_COPY; nothing else sets the flag.
     */
    public final boolean isRMBSaveAsCopy() { 
        boolean result = false;
        if(this == OperationSubType.SAVE_AS_COPY ) {
            result = true;
        }
        return result;
    }
    
    /**
     * Same result as a plain reference test against MAKE_INDEPENDENT.
     */
    public final boolean isRMBMakeIndependent() { 
        boolean result = false;
        if(this == OperationSubType.MAKE_INDEPENDENT ) {
            result = true;
        }
        return result;
    }
    
    public final boolean isUtilImport() { 
		return this == OperationSubType.UTILIMPORT; 
	}
    
    public final boolean isCheckInModified() { return this == OperationSubType.CHECKIN_MODIFIED; }
    public final boolean isUnknown() { return this == OperationSubType.UNKNOWN; }
    /**
     * True for INSERT or REPLACE only. OperationType.isInsertOrReplace does not call this; it
     * checks its own INSERT and ASSEMBLE_COMP plus the current subtype's isReplace.
     */
    public final boolean isInsertOrReplace() {
		return  this == OperationSubType.INSERT ||
				this == OperationSubType.REPLACE;
	}
    /*
     * this is different than OperationType.isSave(), which also checks the operation itself
     */
	public final boolean isSave() {
		// Seven members count as a save: CHECKIN_AS, CHECKIN_MODIFIED, SAVE_MODIFIED,
		// SAVE_ALL_MODIFIED, SAVE_SELECTED, BULK_IMPORT and UTILIMPORT. CHECKIN_ALL and CLONE give
		// false here, although OperationType.isSave counts CLONE through isClone and does not
		// consult CHECKIN_MODIFIED.
		return this == OperationSubType.CHECKIN_AS ||
				this == OperationSubType.CHECKIN_MODIFIED ||
				this == OperationSubType.SAVE_MODIFIED ||
                this == OperationSubType.SAVE_ALL_MODIFIED ||
				this == OperationSubType.SAVE_SELECTED ||
				this == OperationSubType.BULK_IMPORT ||
				this == OperationSubType.UTILIMPORT;
	}
    /**
     * DISPATCHER_DUPLICATE, CLONE, WORKSPACE_IMPORT, WORKSPACE_EXPORT, DIRECTORY_REFRESH and
     * INSERT_LIBRARY_FEATURE appear in none of this class's grouped tests, so these single
     * reference checks are the only way this class identifies them.
     */
    public final boolean isDispatcherDuplicate() { return this == OperationSubType.DISPATCHER_DUPLICATE; }   
    public final boolean isClone() { return this == OperationSubType.CLONE; }   
    public final boolean isWorkspaceImport() { return this == OperationSubType.WORKSPACE_IMPORT; }
    public final boolean isWorkspaceExport() { return this == OperationSubType.WORKSPACE_EXPORT; }
    public final boolean isDirectoryRefresh() { return this == OperationSubType.DIRECTORY_REFRESH; }
    public final boolean isInsertLibraryFeature() { return this == OperationSubType.INSERT_LIBRARY_FEATURE; }
}
