/*
 * Pairs the name of each session event in the CAD toolkit's notification enumeration with its
 * integer value, as plain public static int fields. Listener code can pass or compare these
 * numbers directly. Nothing ties them to a type, so any int is accepted where one is expected.
 * Most values run upward in declaration order from 1 to 92.
 */
package com.solneno.cadpdm.pe;

/**
 * Directly maps the pair, ENUM name and its value.
 */
public class PEListenerType {
	/**
	 * Events generally come in PRE and POST pairs, with POST_ALL variants for some model
	 * operations; for example, save uses 1, 2 and 3.
	 */
	public static  int PRO_MDL_SAVE_PRE= 1;
	public static int PRO_MDL_SAVE_POST= 2;
	public static int PRO_MDL_SAVE_POST_ALL= 3;
	public static int PRO_MDL_COPY_PRE= 4;
	public static int PRO_MDL_COPY_POST= 5;
	public static int PRO_MDL_COPY_POST_ALL= 6;
	public static int PRO_MDL_RENAME_PRE= 7;
	public static int PRO_MDL_RENAME_POST= 8;
	public static int PRO_MDL_ERASE_PRE= 9;
	public static int PRO_MDL_ERASE_POST= 10;
	public static int PRO_MDL_ERASE_POST_ALL= 11;
	public static int PRO_MDL_PURGE_PRE= 12;
	public static int PRO_MDL_PURGE_POST= 13;
	public static int PRO_MDL_DELETE_PRE= 14;
	public static int PRO_MDL_DELETE_POST= 15;
	public static int PRO_MDL_DELETE_POST_ALL= 16;
	/**
	 * PRO_DUMMY_NOTIFY_1 and PRO_DUMMY_NOTIFY_2 occupy 17 and 40, so the values on either side of
	 * them stay consecutive.
	 */
	public static int PRO_DUMMY_NOTIFY_1= 17;
	public static int PRO_MDL_RETRIEVE_POST= 18;
	public static int PRO_MDL_RETRIEVE_POST_ALL= 19;
	public static int PRO_MDL_DBMS_FAILURE= 20;
	public static int PRO_SOLID_REGEN_PRE= 21;
	public static int PRO_SOLID_REGEN_POST= 22;
	public static int PRO_DIRECTORY_CHANGE_POST= 23;
	public static int PRO_WINDOW_CHANGE_POST= 24;
	public static int PRO_MDL_DISPLAY_PRE= 25;
	public static int PRO_MDL_DISPLAY_POST= 26;
	public static int PRO_NCSEQ_CL_POST= 27;
	public static int PRO_MFGOPER_CL_POST= 28;
	public static int PRO_FEATURE_CREATE_POST= 29;
	public static int PRO_FEATURE_COPY_POST= 30;
	public static int PRO_FEATURE_DELETE_PRE= 31;
	public static int PRO_FEATURE_DELETE_POST= 32;
	public static int PRO_FEATURE_SUPPRESS_PRE= 33;
	public static int PRO_FEATURE_SUPPRESS_POST= 34;
	public static int PRO_FEATURE_REGEN_PRE= 35;
	public static int PRO_FEATURE_REGEN_POST= 36;
	public static int PRO_PARAM_CREATE_PRE= 37;
	public static int PRO_PARAM_MODIFY_PRE= 38;
	public static int PRO_PARAM_DELETE_PRE= 39;
	public static int PRO_DUMMY_NOTIFY_2= 40;
	public static int PRO_MDL_CREATE_POST= 41;
	public static int PRO_FEATURE_REGEN_FAILURE= 42;
	public static int PRO_NCL_COMMAND_EXPAND= 43;
	public static int PRO_NCL_COMMAND_GET_LOC= 44;
	public static int PRO_RMDT_CREATE_IMM_PRE= 45;
	public static int PRO_RMDT_BOUND_BOX_PRE= 46;
	public static int PRO_RMDT_CAV_LAYOUT_PRE= 47;
	public static int PRO_RMDT_CREATE_WP_PRE= 48;
	public static int PRO_RMDT_MATERIAL_PRE= 49;
	public static int PRO_RMDT_MBASE_SELECT_PRE= 50;
	public static int PRO_FEATURE_CREATE_PRE= 51;
	public static int PRO_FEATURE_REDEFINE_PRE= 52;
	public static int PRO_FILE_OPEN_OK= 53;
	/**
	 * PRE events for create, retrieve and backup come well after their POST counterparts, so the
	 * two halves of one operation need not be adjacent. For example, PRO_MDL_RETRIEVE_PRE is 55
	 * while PRO_MDL_RETRIEVE_POST is 18.
	 */
	public static int PRO_MDL_CREATE_PRE= 54;
	public static int PRO_MDL_RETRIEVE_PRE= 55;
	public static int PRO_MDL_BACKUP_PRE= 56;
	public static int PRO_MDL_BACKUP_POST= 57;
	public static int PRO_SOLID_UNIT_CONVERT_PRE= 58;
	public static int PRO_SOLID_UNIT_CONVERT_POST= 59;
	public static int PRO_DRAWING_WELD_SYMPATH_GET= 60;
	/**
	 * The three drawing weld entries, 60 to 62, end in GET rather than PRE or POST.
	 */
	public static int PRO_DRAWING_WELD_GROUPS_GET= 61;
	public static int PRO_DRAWING_WELD_SYMTEXT_GET= 62;
	public static int PRO_MDL_CREATE_CANCEL= 63;
	public static int PRO_DIM_MODIFY_VALUE_PRE= 64;
	public static int PRO_FEATURE_REDEFINE_POST= 65;
	public static int PRO_FEATURE_REROUTE_PRE= 66;
	public static int PRO_FEATURE_REROUTE_POST= 67;
	public static int PRO_FEATURE_REPLACE_PRE= 68;
	public static int PRO_FEATURE_REPLACE_POST= 69;
	public static int PRO_MDL_START= 70;
	public static int PRO_GLOBAL_INTERF_CALC_POST= 71;
	public static int PRO_POPUPMENU_CREATE_POST= 72;
	public static int PRO_POPUPMENU_DESTROY_PRE= 73;
	public static int PRO_ASMCOMP_ACTIVATE_PRE= 74;
	public static int PRO_ASMCOMP_ACTIVATE_POST= 75;
	public static int PRO_SOLID_PRINC_SYS_UNITS_RENAMED_POST= 76;
	public static int PRO_GROUP_UNGROUP_PRE= 77;
	public static int PRO_GROUP_UNGROUP_POST= 78;
	public static int PRO_UDF_LIB_COMPLETE_POST= 79;
	public static int PRO_PARAM_CREATE_POST= 80;
	public static int PRO_PARAM_MODIFY_POST= 81;
	public static int PRO_PARAM_DELETE_POST= 82;
	/**
	 * The sequence skips 84 and 87, so no field has those values, and code should not treat the
	 * range 1 to 92 as fully named.
	 */
	public static int PRO_CHECKIN_UI_PRE= 83;
	public static int PRO_DWGTABLE_DELETE_PRE= 85;
	public static int PRO_DWGTABLE_DELETE_POST= 86;
	public static int PRO_DWGTABLE_ROW_DELETE_PRE= 88;
	public static int PRO_DWGTABLE_ROW_DELETE_POST= 89;
	public static int PRO_WINDOW_OCCUPY_POST= 90;
	public static int PRO_WINDOW_VACATE_PRE= 91;
	public static int PRO_FEATURE_NEEDS_REGEN_GET= 92;
	public static int PRO_RIBBON_TAB_SWITCH		  = 9;
}
