/*
 * Builds the set of relation codes between attached and attaching objects when the class loads,
 * turning each code into a shared RelationType constant and caching its metadata from the
 * RelationMediator in static maps. The static block calls intitializeRelation once per code, and
 * each call fills _relCodeGRMrelData and, for most codes, _relTypes and
 * _parentRelTypeCADTypesStrMap. The static query methods then answer required, BOM and
 * allowed-child-type questions from those maps, or from the CAD operation handler's parent/child
 * map. A second pair of maps is filled only on demand by setRelTypesForCADTypes and
 * setCADTypesForRelType, and getRelationCADTypes and getAllowedRelCodesForParentCADType read from
 * that pair. The two foreign relations are created later, through
 * initializeForeignDatasetRelations.
 */
package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This class represents a relation between attached and attaching objects.
 * 
 * The possible values are:
 * <table border="1">
 * <tr><th scope="col">Name</th><th>Value</th></tr>
 * <tr scope="row"><th>DEPENDENCY</th><td>0</td></tr>
 * <tr scope="row"><th>MASTER</th><td>1</td></tr>
 * <tr scope="row"><th>SUPPRESSED</th><td>2</td></tr>
 * <tr scope="row"><th>UDF</th><td>3</td></tr>
 * <tr scope="row"><th>UDF_SOURCE</th><td>4</td></tr>
 * <tr scope="row"><th>UDF_REF</th><td>5</td></tr>
 * <tr scope="row"><th>EXCLUDED</th><td>6</td></tr>
 * <tr scope="row"><th>NON_MASTER</th><td>7</td></tr>
 * <tr scope="row"><th>MEMBERSHIP</th><td>10</td></tr>
 * <tr scope="row"><th>REFERENCE</th><td>11</td></tr>
 * <tr scope="row"><th>MERGE</th><td>12</td></tr>
 * <tr scope="row"><th>DRAWING</th><td>13</td></tr>
 * <tr scope="row"><th>NOTEBOOK</th><td>14</td></tr>
 * <tr scope="row"><th>FORMAT</th><td>15</td></tr>
 * <tr scope="row"><th>SKELETON</th><td>16</td></tr>
 * <tr scope="row"><th>INTERCHANGE_MEMBERSHIP</th><td>17</td></tr>
 * <tr scope="row"><th>INTERCHANGE_ASSEMBLY</th><td>18</td></tr>
 * <tr scope="row"><th>EXTERNAL_SREP</th><td>19</td></tr>
 * <tr scope="row"><th>BULK</th><td>20</td></tr>
 * <tr scope="row"><th>SUBSTITUTE</th><td>21</td></tr>
 * <tr scope="row"><th>MFG</th><td>22</td></tr>
 * <tr scope="row"><th>MARKUP</th><td>23</td></tr>
 * <tr scope="row"><th>DIAGRAM</th><td>24</td></tr>
 * <tr scope="row"><th>REPORT</th><td>25</td></tr>
 * <tr scope="row"><th>CEM</th><td>26</td></tr>
 * <tr scope="row"><th>BOM_DEPENDENCY</th><td>27</td></tr>
 * <tr scope="row"><th>FOREIGN_MASTER</th><td>28</td></tr>
 * <tr scope="row"><th>FOREIGN_NON_MASTER</th><td>29</td></tr>
 * <tr scope="row"><th>LIB_FEATURE</th><td>30</td></tr>
 * </table> <p>
 * 
 */
public class RelationType
		extends EnumeratedType {

	/** The NO_RELATION object */
	public static final int NO_RELATION_INT = -1;

	/** The DEPENDENCY object */
	public static final int DEPENDENCY_INT = 0;

	/** The MASTER object */
	public static final int MASTER_INT = 1;

	/** The SUPPRESSED object */
	public static final int SUPPRESSED_INT = 2;

	/** The UDF object */
	public static final int UDF_INT = 3;

	/** The UDF_SOURCE object */
	public static final int UDF_SOURCE_INT = 4;

	/** The UDF_REF object */
	public static final int UDF_REF_INT = 5;

	/** The EXCLUDED object */
	public static final int EXCLUDED_INT = 6;

	/** The NON_MASTER object */
	public static final int NON_MASTER_INT = 7;

	/** The IPRO_ORDINARY_RELATION object */
	public static final int IPRO_ORDINARY_RELATION_INT = 8;

	/** The IPRO_MASTER_RELATION object */
	public static final int IPRO_MASTER_RELATION_INT = 9;

	/** The MEMBERSHIP object */
	public static final int MEMBERSHIP_INT = 10;

	/** The REFERENCE object */
	public static final int REFERENCE_INT = 11;

	/** The MERGE object */
	public static final int MERGE_INT = 12;

	/** The DRAWING object */
	public static final int DRAWING_INT = 13;

	/** The LAYOUT object */
	public static final int LAYOUT_INT = 14;

	/** The FORMAT object */
	public static final int FORMAT_INT = 15;

	/** The SKELETON object */
	public static final int SKELETON_INT = 16;

	/** The INTERCHANGE_MEMBERSHIP object */
	public static final int INTERCHANGE_MEMBERSHIP_INT = 17;

	/** The INTERCHANGE_ASSEMBLY object */
	public static final int INTERCHANGE_ASSEMBLY_INT = 18;

	/** The EXTERNAL_SREP object */
	public static final int EXTERNAL_SREP_INT = 19;

	/** The BULK object */
	public static final int BULK_INT = 20;

	/** The SUBSTITUTE object */
	public static final int SUBSTITUTE_INT = 21;

	/** The MFG_REFERENCE object */
	public static final int MFG_REFERENCE_INT = 22;

	/** The MARKUP object */
	public static final int MARKUP_INT = 23;

	/** The DIAGRAM object */
	public static final int DIAGRAM_INT = 24;

	/** The REPORT object */
	public static final int REPORT_INT = 25;

	/** The CEM object */
	public static final int CEM_INT = 26;

	/** The BOM_DEPENDENCY object */
	public static final int BOM_DEPENDENCY_INT = 27;

	/** The FOREIGN_MASTER object */
	public static final int FOREIGN_MASTER_INT = 28;

	/** The FOREIGN_NON_MASTER object */
	public static final int FOREIGN_NON_MASTER_INT = 29;

	/** The LIB_FEATURE object */
	public static final int LIB_FEATURE_INT = 30;
	
	/**
	 * Each of these constants stays null when the mediator gives an empty name for its code,
	 * because intitializeRelation then returns null, so comparisons against them must allow for
	 * null.
	 */
	public static RelationType DEPENDENCY;

	public static RelationType MASTER;

	public static RelationType SUPPRESSED;

	public static RelationType UDF;

	public static RelationType UDF_SOURCE;

	public static RelationType UDF_REF;

	public static RelationType EXCLUDED;

	public static RelationType NON_MASTER;

	public static RelationType MEMBERSHIP;

	public static RelationType REFERENCE;

	public static RelationType MERGE;

	public static RelationType DRAWING;

	/**
	 * Built from LAYOUT_INT (14) with the layout display-name key, so NOTEBOOK and the LAYOUT code
	 * are the same relation.
	 */
	public static RelationType NOTEBOOK;// Layout

	public static RelationType FORMAT;

	public static RelationType SKELETON;

	public static RelationType INTERCHANGE_MEMBERSHIP;

	public static RelationType INTERCHANGE_ASSEMBLY;

	public static RelationType EXTERNAL_SREP;

	public static RelationType BULK;

	public static RelationType SUBSTITUTE;

	public static RelationType MFG;

	public static RelationType MARKUP;

	public static RelationType DIAGRAM;

	public static RelationType REPORT;// Report

	public static RelationType CEM; // CEM

	public static RelationType BOM_DEPENDENCY; // BomLineDependency

	/**
	 * Not assigned by the static block; stays null until initializeForeignDatasetRelations finds
	 * master relation data.
	 */
	public static RelationType FOREIGN_MASTER;

	/**
	 * Like FOREIGN_MASTER, set only by initializeForeignDatasetRelations, and only when non-master
	 * relation data exists.
	 */
	public static RelationType FOREIGN_NON_MASTER;

	public static RelationType LIB_FEATURE;

	/**
	 * Each of these strings is a key into the service manager's ResourceBundle;
	 * intitializeRelation resolves it with getString, which throws MissingResourceException when
	 * the key is absent.
	 */
	private static final String DISPLAY_NAME_PRO2_MARKUP = "com.solneno.cadpdm.RelationType.dispNamePro2_markup";

	private static final String DISPLAY_NAME_PRO2_DIAGRAM = "com.solneno.cadpdm.RelationType.dispNamePro2_diagram";

	private static final String DISPLAY_NAME_PRO2_REPORT = "com.solneno.cadpdm.RelationType.dispNamePro2_report";

	private static final String DISPLAY_NAME_PRO2_DRAWING_MODEL = "com.solneno.cadpdm.RelationType.dispNamePro2_drawing_model";

	private static final String DISPLAY_NAME_PRO2_FORMAT = "com.solneno.cadpdm.RelationType.dispNamePro2_format";

	private static final String DISPLAY_NAME_PRO2_MFG_REFERENCE = "com.solneno.cadpdm.RelationType.dispNamePro2_mfg_reference";

	private static final String DISPLAY_NAME_PRO2_SKETCH = "com.solneno.cadpdm.RelationType.dispNamePro2_sketch";

	private static final String DISPLAY_NAME_PRO2_LAYOUT = "com.solneno.cadpdm.RelationType.dispNamePro2_layout";

	private static final String DISPLAY_NAME_PRO2_UDF = "com.solneno.cadpdm.RelationType.dispNamePro2_udf";

	private static final String DISPLAY_NAME_PRO2_SKELETON = "com.solneno.cadpdm.RelationType.dispNamePro2_skeleton";

	private static final String DISPLAY_NAME_PRO2_INTERCHANGR_MEMBERSHIP = "com.solneno.cadpdm.RelationType.dispNamePro2_interchange_membership";

	private static final String DISPLAY_NAME_PRO2_EXTERNAL_SREP = "com.solneno.cadpdm.RelationType.dispNamePro2_external_srep";

	private static final String DISPLAY_NAME_PRO2_INTERCHANGE_ASSEMBLY = "com.solneno.cadpdm.RelationType.dispNamePro2_interchange_assembly";

	private static final String DISPLAY_NAME_PRO2_MEMBERSHIP = "com.solneno.cadpdm.RelationType.dispNamePro2_membership";

	private static final String DISPLAY_NAME_SUPRESSED_DEPENDENCY = "com.solneno.cadpdm.RelationType.dispName_suppressed_dependency";

	private static final String DISPLAY_NAME_PRO2_SUBSTITUTE = "com.solneno.cadpdm.RelationType.dispNamePro2_substitute";

	private static final String DISPLAY_NAME_PRO2_BULK = "com.solneno.cadpdm.RelationType.dispNamePro2_bulk";

	private static final String DISPLAY_NAME_PRO2_UDF_SOURCE = "com.solneno.cadpdm.RelationType.dispNamePro2_udf_source";

	private static final String DISPLAY_NAME_PRO2_UDF_REFERENCE = "com.solneno.cadpdm.RelationType.dispNamePro2_udf_reference";

	private static final String DISPLAY_NAME_PRO2_MERGE = "com.solneno.cadpdm.RelationType.dispNamePro2_merge";

	private static final String DISPLAY_NAME_PRO2_REFERENCE = "com.solneno.cadpdm.RelationType.dispNamePro2_reference";

	private static final String DISPLAY_NAME_MASTER_DEPENDENCY = "com.solneno.cadpdm.RelationType.dispName_master_dependency";

	private static final String DISPLAY_NAME_NONMASTER = "com.solneno.cadpdm.RelationType.dispName_non_master";

	private static final String DISPLAY_NAME_EXCLUDED = "com.solneno.cadpdm.RelationType.dispName_excluded";

	private static final String DISPLAY_NAME_DEPENDENCY = "com.solneno.cadpdm.RelationType.dispName_dependency";

	private static final String DISPLAY_NAME_PRO2_CEM = "com.solneno.cadpdm.RelationType.dispNamePro2_cem";

	private static final String TC_BOMLINE_RELATION = "com.solneno.cadpdm.RelationType.lblTCBomLineRelationName";
	
	private static final String DISPLAY_NAME_FOREIGN_MASTER_DEPENDENCY = "com.solneno.cadpdm.RelationType.dispName_foreign_master_dependency";

	private static final String DISPLAY_NAME_FOREIGN_NONMASTER = "com.solneno.cadpdm.RelationType.dispName_foreign_non_master";
	
	private static final String LIB_FEATURE_RELATION = "com.solneno.cadpdm.RelationType.dispName_libfeature_relation";

	/**
	 * Holds relation types in the order the static block creates them, but only those created with
	 * addParentCADType true, so BOM_DEPENDENCY never appears here.
	 */
	private static final ArrayList<RelationType> _relTypes = new ArrayList<RelationType>();

	/**
	 * Maps each listed relation type to its allowed parent CAD types as one colon-separated
	 * string, as returned by the mediator.
	 */
	private static final HashMap<RelationType, String> _parentRelTypeCADTypesStrMap = new HashMap<RelationType, String>();

	/**
	 * Keyed by boxed relation code; every relation with a non-empty name gets an entry, including
	 * the ones kept out of _relTypes, so int lookups here autobox to Integer.
	 */
	private static final HashMap<Integer, GRMRelationInfo> _relCodeGRMrelData = new HashMap<Integer, GRMRelationInfo>();

	/**
	 * Relation code to resolved CADType array; filled only by setRelTypesForCADTypes, so it is
	 * empty until that runs.
	 */
	private static final Map _relTypeCADTypesMap = new HashMap();

	/**
	 * Reverse index from CADType to the relation types allowing it as parent; filled only by
	 * setCADTypesForRelType, with ArrayList values.
	 */
	private static final Map _cadTypeRelTypesMap = new HashMap();

	static {
		// The static maps above are initialized first because Java runs static initializers in
		// textual order, so they exist when intitializeRelation writes to them here. Loading this
		// class needs ServiceManagerHolder to already hold a service manager with config, mediator
		// and resource bundle.
		EnumeratedTypeFactory f = new EnumeratedTypeFactory(
				"com.solneno.cadpdm.RelationType");

		Config cfg = ServiceManagerHolder.get().getConfig();
		// When the config asks to retain legacy relations, NON_MASTER is still built and its
		// metadata recorded, but it is kept out of _relTypes and the parent-type map.
		boolean retainLegacyRels = cfg.getRetainLegacyRelations();
		DEPENDENCY = intitializeRelation(DEPENDENCY_INT, f,
				DISPLAY_NAME_DEPENDENCY);

		MASTER = intitializeRelation(MASTER_INT, f,
				DISPLAY_NAME_MASTER_DEPENDENCY);
		SUPPRESSED = intitializeRelation(SUPPRESSED_INT, f,
				DISPLAY_NAME_SUPRESSED_DEPENDENCY);
		UDF = intitializeRelation(UDF_INT, f, DISPLAY_NAME_PRO2_UDF);

		UDF_SOURCE = intitializeRelation(UDF_SOURCE_INT, f,
				DISPLAY_NAME_PRO2_UDF_SOURCE);
		UDF_REF = intitializeRelation(UDF_REF_INT, f,
				DISPLAY_NAME_PRO2_UDF_REFERENCE);
		EXCLUDED = intitializeRelation(EXCLUDED_INT, f,
				DISPLAY_NAME_EXCLUDED);
		NON_MASTER = intitializeRelation(NON_MASTER_INT, f,
				DISPLAY_NAME_NONMASTER,
				!retainLegacyRels);
		MEMBERSHIP = intitializeRelation(MEMBERSHIP_INT, f,
				DISPLAY_NAME_PRO2_MEMBERSHIP);
		REFERENCE = intitializeRelation(REFERENCE_INT, f,
				DISPLAY_NAME_PRO2_REFERENCE);
		MERGE = intitializeRelation(MERGE_INT, f, DISPLAY_NAME_PRO2_MERGE);
		DRAWING = intitializeRelation(DRAWING_INT, f,
				DISPLAY_NAME_PRO2_DRAWING_MODEL);
		NOTEBOOK = intitializeRelation(LAYOUT_INT, f, DISPLAY_NAME_PRO2_LAYOUT);
		FORMAT = intitializeRelation(FORMAT_INT, f, DISPLAY_NAME_PRO2_FORMAT);
		SKELETON = intitializeRelation(SKELETON_INT, f,
				DISPLAY_NAME_PRO2_SKELETON);

		INTERCHANGE_MEMBERSHIP = intitializeRelation(INTERCHANGE_MEMBERSHIP_INT,
				f, DISPLAY_NAME_PRO2_INTERCHANGR_MEMBERSHIP);

		INTERCHANGE_ASSEMBLY = intitializeRelation(INTERCHANGE_ASSEMBLY_INT,
				f, DISPLAY_NAME_PRO2_INTERCHANGE_ASSEMBLY);

		EXTERNAL_SREP = intitializeRelation(EXTERNAL_SREP_INT, f,
				DISPLAY_NAME_PRO2_EXTERNAL_SREP);
		BULK = intitializeRelation(BULK_INT, f, DISPLAY_NAME_PRO2_BULK);
		SUBSTITUTE = intitializeRelation(SUBSTITUTE_INT, f,
				DISPLAY_NAME_PRO2_SUBSTITUTE);
		MFG = intitializeRelation(MFG_REFERENCE_INT, f,
				DISPLAY_NAME_PRO2_MFG_REFERENCE);
		MARKUP = intitializeRelation(MARKUP_INT, f, DISPLAY_NAME_PRO2_MARKUP);
		DIAGRAM = intitializeRelation(DIAGRAM_INT, f,
				DISPLAY_NAME_PRO2_DIAGRAM);
		REPORT = intitializeRelation(REPORT_INT, f, DISPLAY_NAME_PRO2_REPORT);
		CEM = intitializeRelation(CEM_INT, f, DISPLAY_NAME_PRO2_CEM);
		// Passing false keeps BOM_DEPENDENCY out of the listed relation types while its display
		// name, child types and flags are still cached for the BOM checks.
		BOM_DEPENDENCY = intitializeRelation(BOM_DEPENDENCY_INT, f,
				TC_BOMLINE_RELATION,false);
		LIB_FEATURE = intitializeRelation(LIB_FEATURE_INT, f, LIB_FEATURE_RELATION);
		
		
		
	}

	/**
	 * Shortcut that lists the relation and records its parent CAD types, the normal case for most
	 * codes.
	 */
	private static RelationType intitializeRelation(int relCode,
			EnumeratedTypeFactory f, String displayNameResource) {
		return intitializeRelation(relCode, f, displayNameResource, true);
	}

	/**
	 * Looks up the relation name for relCode through the mediator and asks the factory for the
	 * member with that name and code. If the name is empty, it returns null and records nothing.
	 * Otherwise it caches a GRMRelationInfo built from the resolved display name, allowed child
	 * CAD types, required flag and required-in-BOM flag.
	 */
	private static RelationType intitializeRelation(int relCode,
			EnumeratedTypeFactory f, String displayNameResource,
			boolean addParentCADType) {

		RelationType result = null;

		ServiceManager sm = ServiceManagerHolder.get();
		RelationMediator rM = (RelationMediator) sm
				.getMediator(RelationMediator.class);
		ResourceBundle rb = sm.getResourceBundle();
		String relName = rM.getRelationName(relCode);
		// An empty name means the mediator has no such relation, so no constant, metadata or list
		// entry is created for the code.
		if (!ObjectUtil.isEmpty(relName)) {
			result = (RelationType) f.getMember(relName, relCode);
			_relCodeGRMrelData.put(new Integer(relCode), new GRMRelationInfo(
					relCode, rb.getString(displayNameResource), rM
							.allowedChildCADTypes(relCode), rM
							.isRequiredRelation(relCode), rM
							.isRelRequiredInBOM(relCode)));
			// Only listed relations get a parent-type string; setRelTypesForCADTypes depends on
			// this entry existing for its relation.
			if (addParentCADType) {
				_parentRelTypeCADTypesStrMap.put(result, rM
						.allowedParentCADTypes(relCode));
				_relTypes.add(result);
			}
		}
		return result;
	}

	/**
	 * Passes the relation name and code straight to EnumeratedType; the static block obtains its
	 * instances through the factory rather than by calling this directly.
	 */
	public RelationType(String valueString, int valueInt) {
		super(valueString, valueInt);
	}

	/**
	 * Returns the static list itself, not a copy, so changes made by callers affect every later
	 * reader.
	 */
	public static ArrayList<RelationType> getRelationTypeList() {
		return _relTypes;
	}

	/**
	 * Returns the live static map; keys are the listed relation types, values colon-separated
	 * parent CAD type strings.
	 */
	public static HashMap<RelationType, String> getRelTypeToCADTypesStrMap() {
		return _parentRelTypeCADTypesStrMap;
	}

	/**
	 * Collects boxed codes of cached relations whose required flag is set, plus DEPENDENCY (0)
	 * whenever it has a cache entry, whatever its flag. The order follows HashMap iteration and is
	 * not fixed.
	 */
	public static ArrayList getRequiredRelations() {
		ArrayList reqRels = new ArrayList();
		Iterator valueItr = _relCodeGRMrelData.values().iterator();
		while (valueItr.hasNext()) {
			GRMRelationInfo value = (GRMRelationInfo) valueItr.next();
			int relCode = value.getRelationCode();
			if (relCode == RelationType.DEPENDENCY_INT
					|| value.isRequiredRel()) {
				reqRels.add(new Integer(relCode));
			}
		}
		return reqRels;
	}
	
	/**
	 * get all the non-required relations
	 * 
	 * @return ArrayList
	 */
	public static ArrayList getNonRequiredRelations() {
		// Builds the complement of getRequiredRelations over the cached relations, adding codes as
		// autoboxed Integers.
		ArrayList nonRequiredRels = new ArrayList();
		Iterator valueItr = _relCodeGRMrelData.values().iterator();
		while (valueItr.hasNext()) {
			GRMRelationInfo value = (GRMRelationInfo) valueItr.next();
			int relCode = value.getRelationCode();
			// DEPENDENCY is skipped because getRequiredRelations always treats it as required, so
			// it must not appear in both lists.
			if (relCode == RelationType.DEPENDENCY_INT) {
				continue;
			}
			if (!value.isRequiredRel()) {
				nonRequiredRels.add(relCode);
			}
		}
		return nonRequiredRels;
	}

	/**
	 * 
	 * @return Boolean requiredFlag, returns true if rel required.
	 */
	public static boolean isRequired(int relCode) {
		// Unlike getRequiredRelations, this has no special case for DEPENDENCY; it goes only by
		// the cached flag, and an unknown code gives false.
		boolean result = false;
		GRMRelationInfo value = _relCodeGRMrelData
				.get(relCode);
		if (value != null && value.isRequiredRel()) {
			result = true;
		}
		return result;
	}

	public static boolean isChildCADTypeAllowedforRelation(int relCode,
			String cadType) {
		boolean result = false;

		// DEPENDENCY accepts any child CAD type, so its cached child list is never consulted; an
		// uncached code gives false.
		if (relCode == DEPENDENCY_INT) {
			result = true;
		} else {
			GRMRelationInfo value = _relCodeGRMrelData
					.get(relCode);
			if (value != null) {
				result = value.isChildTypeAllowed(cadType);
			}
		}

		return result;
	}

	/**
	 * Method to check if the child CAD type is allowed for the relation; a
	 * BOM line dependency always allows non-native CAD types
	 * 
	 * @param relCode
	 * @param cadType
	 * @return boolean
	 */
	public static boolean isChildCADTypeAllowedforRelation(int relCode,
			CADType cadType) {
		// A BOM line dependency to a non-native CAD type is accepted without checking its child
		// list; every other case is checked against the type's string form by the String overload.
		boolean result = false;
		if (relCode == RelationType.BOM_DEPENDENCY_INT
				&& !cadType.isNativeCAD()) {
			result = true;
		}
		else
		{
			result = isChildCADTypeAllowedforRelation(relCode, cadType
					.toString());
		}
		
		return result;
	}

	/**
	 * This method returns false for a dependency relation in SWIM when both
	 * parent and child are drawings, else returns true
	 * 
	 * @param parent
	 * @param relCode
	 * @param childCadType
	 * @return boolean
	 */
	public static boolean isDrawinToDrawingRelAllowed(OperationElement parent,
			int relCode, String childCadType) {

		// Returns false only when all three hold: the code is DEPENDENCY, the service manager
		// reports isSwim, and isParentChildDrawing is true; every other combination allows the
		// relation.
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		if (relCode == RelationType.DEPENDENCY_INT) {
			if (sm.isSwim()) {
				if (isParentChildDrawing(parent, childCadType)) {
					result = false;
				}
			}
		}

		return result;
	}

	private static boolean isParentChildDrawing(OperationElement parent,
			String childCadType) {
		boolean result = false;

		// An empty parent or child type gives false, so the drawing-to-drawing block cannot apply.
		if ((!ObjectUtil.isEmpty(parent) && !ObjectUtil.isEmpty(childCadType))) {
			ServiceManager sm = ServiceManagerHolder.get();
			// The parent's drawing status comes from the CAD operation handler, while the child is
			// matched case-insensitively against "slddrw", so "SLDDRW" also counts.
			if ((sm.getCADOperationHandler().isDrawing(parent))
					&& (childCadType
							.equalsIgnoreCase("slddrw"))) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the relation display name
	 * 
	 * @return String relation display name
	 */
	public static String getDisplayName(int relCode) {
		// Gives the empty string rather than null for a code with no cached metadata.
		String result = "";

		GRMRelationInfo value = _relCodeGRMrelData
				.get(relCode);
		if (value != null) {
			result = value.getDisplayName();
		}
		return result;
	}

	public static boolean isRelationAllowedForChild(int relCode,
			CADType parentCADType, CADType childCADType) throws CADPDMException {
		// Looks up the parent type in the handler's map, then the relation code (autoboxed, so
		// keys must be Integer), splits that colon-separated string and checks whether it holds
		// the child type's string. For example, a value of "A:B" with child type "B" gives true,
		// while "A" gives false. Any missing level gives false.
		boolean result = false;
		CADOperationHandler cadOH = ServiceManagerHolder.get()
				.getCADOperationHandler();
		Map parentVsRelCodeAndChildMap = cadOH
				.getParentChildMapWithAllowedRelations();
		if (!ObjectUtil.isEmpty(parentVsRelCodeAndChildMap)) {
			Map relcodesVsChildTypeMap = (Map) parentVsRelCodeAndChildMap
					.get(parentCADType);
			if (!ObjectUtil.isEmpty(relcodesVsChildTypeMap)) {
				String childTypes = (String) relcodesVsChildTypeMap
						.get(relCode);
				List cadTypes = StringUtil.splitToList(childTypes,
						":");
				if (!ObjectUtil.isEmpty(cadTypes)) {
					if ((cadTypes.contains(childCADType.getString()))) {
						result = true;
					}
				}

			}
		}

		return result;
	}

	public static boolean isRelationAllowedForChild(CADType parentCADType,
			CADType childCADType) throws CADPDMException {
		// Same lookup as the previous overload but over every relation code registered for the
		// parent, stopping at the first whose child list holds the child type, so the result says
		// whether any relation is allowed.
		boolean result = false;
		CADOperationHandler cadOH = ServiceManagerHolder.get()
				.getCADOperationHandler();
		Map parentVsRelCodeAndChildMap = cadOH
				.getParentChildMapWithAllowedRelations();
		if (!ObjectUtil.isEmpty(parentVsRelCodeAndChildMap)) {
			Map relcodesVsChildTypeMap = (Map) parentVsRelCodeAndChildMap
					.get(parentCADType);
			if (!ObjectUtil.isEmpty(relcodesVsChildTypeMap)) {
				Iterator iter = relcodesVsChildTypeMap.keySet().iterator();
				while (iter.hasNext()) {
					Object childTypes = relcodesVsChildTypeMap.get(iter.next());
					List cadTypes = StringUtil.splitToList(childTypes
							.toString(), ":");
					if (!ObjectUtil.isEmpty(childTypes)) {
						if (cadTypes.contains(childCADType.getString())) {
							result = true;
							break;
						}
					}

				}

			}
		}

		return result;
	}

	public static boolean isRelationAllowedForChild(String parentTypeStr,
			String childTypeStr) throws CADPDMException {

		// Both names are resolved ignoring case before the any-relation check runs.
		CADType parentCADType = TypeMapHelper
				.findCADTypeIgnoreCase(parentTypeStr);
		CADType childCADType = TypeMapHelper
				.findCADTypeIgnoreCase(childTypeStr);

		return RelationType
				.isRelationAllowedForChild(parentCADType, childCADType);
	}

	public static boolean isRelationAllowedForChild(PDMType parentPDMType,
			PDMType childPDMType) throws CADPDMException {

		// Maps both PDM types to CAD types through the service manager's TypeMap, then runs the
		// any-relation check.
		TypeMap tm = ServiceManagerHolder.get().getTypeMap();

		CADType parentCADType = tm.cadType(parentPDMType);
		CADType childCADType = tm.cadType(childPDMType);

		return RelationType
				.isRelationAllowedForChild(parentCADType, childCADType);
	}

	/**
	 * Resolve and store the allowed parent cad types for this relation
	 * 
	 * @return CADType[] the allowed parent cad types
	 */
	public CADType[] setRelTypesForCADTypes() {
		// Splits this relation's colon-separated parent-type string, resolves each entry through
		// TypeFactory and caches the array under this relation's code, replacing any earlier
		// array. It must run before getRelationCADTypes can return anything for this code.
		CADType[] cadTypes = null;
		TypeFactory tf = TypeFactory.getFactory();
		String str = getRelTypeToCADTypesStrMap().get(this);
		String[] parents = StringUtil.splitToArray(str, ":");
		cadTypes = new CADType[parents.length];
		for (int i = 0; i < parents.length; i++) {
			cadTypes[i] = tf.getCADType(parents[i]);
		}
		int relCode = this.getInt();
		_relTypeCADTypesMap.put(new Integer(relCode), cadTypes);
		return cadTypes;
	}

	/**
	 * Appends this relation to each given CAD type's list in the reverse index, skipping it where
	 * already present, so repeated calls do not add duplicates. getAllowedRelCodesForParentCADType
	 * only sees relations added here.
	 */
	public void setCADTypesForRelType(CADType[] cadTypes) {
		for (int i = 0; i < cadTypes.length; i++) {
			Collection relTypes = new ArrayList();
			if (_cadTypeRelTypesMap.containsKey(cadTypes[i])) {
				relTypes = (ArrayList) _cadTypeRelTypesMap.get(cadTypes[i]);
			}
			if (!relTypes.contains(this)) {
				relTypes.add(this);
			}
			_cadTypeRelTypesMap.put(cadTypes[i], relTypes);
		}
	}

	public static CADType[] getRelationCADTypes(int relCode) {
		// Returns null, not an empty array, when setRelTypesForCADTypes has not run for the code.
		CADType[] _cadTypes = null;
		if (_relTypeCADTypesMap.containsKey(new Integer(relCode))) {
			_cadTypes = (CADType[]) _relTypeCADTypesMap.get(new Integer(
					relCode));
		}
		return _cadTypes;

	}

	/**
	 * Reads the relation types indexed for cType and always adds DEPENDENCY, so the result is
	 * never empty. For example, if MASTER alone is indexed, the result is {1, 0}. When cType is
	 * indexed, DEPENDENCY is added to the stored collection itself, so later readers of the index
	 * also see it.
	 */
	public static int[] getAllowedRelCodesForParentCADType(CADType cType) {
		int[] relCodes = new int[0];
		Collection relTypes = new ArrayList();
		if (_cadTypeRelTypesMap.containsKey(cType)) {
			relTypes = (Collection) _cadTypeRelTypesMap.get(cType);
		}
		if (!relTypes.contains(RelationType.DEPENDENCY)) {
			relTypes.add(RelationType.DEPENDENCY);
		}
		if (relTypes.size() > 0) {
			RelationType[] relTypesArr = new RelationType[relTypes.size()];
			relTypes.toArray(relTypesArr);
			relCodes = new int[relTypesArr.length];
			for (int i = 0; i < relTypesArr.length; i++) {
				relCodes[i] = relTypesArr[i].getInt();
			}
		}
		return relCodes;
	}

	/**
	 * Method to check if relation is required in BOM or not
	 * 
	 * @param relCode
	 * @return boolean
	 */
	public static boolean isRequiredInBOM(int relCode) {
		// DEPENDENCY counts as required in the BOM even without cached metadata; other codes
		// depend only on their cached required-in-BOM flag.
		boolean result = false;
		GRMRelationInfo value = _relCodeGRMrelData
				.get(relCode);
		if ((value != null && value.isRequiredInBOM().isTrue())
				|| (relCode == RelationType.DEPENDENCY_INT)) {
			result = true;
		}
		return result;
	}

	public static boolean isRequiredInBOM(int relCode, String parentType,
			String childType) {
		boolean result = false;
		// For DEPENDENCY, the answer comes from the BOM_DEPENDENCY metadata: the child type must
		// be allowed there, and the lowercased parent type must appear among its colon-separated
		// allowed parents. Because only the parent is lowercased, the mediator's parent list has
		// to be lowercase to match.
		if (relCode == RelationType.DEPENDENCY_INT) {
			if (parentType != null) {
				parentType = parentType.toLowerCase();
				GRMRelationInfo value = _relCodeGRMrelData
						.get(RelationType.BOM_DEPENDENCY_INT);
				if (value != null) {
					ServiceManager sm = ServiceManagerHolder.get();
					RelationMediator rM = (RelationMediator) sm
							.getMediator(RelationMediator.class);
					String parentTypes = rM
							.allowedParentCADTypes(RelationType.BOM_DEPENDENCY_INT);
					// A limit of 0 drops trailing empty strings, so a string ending in ":" adds no
					// empty parent entry.
					String[] allowedparentTypes = parentTypes.split(
							":", 0);
					List parents = ObjectUtil.asList(allowedparentTypes);
					if ((value.isChildTypeAllowed(childType) && (parents
							.contains(parentType)))) {
						result = true;
					}
				}
			}
		} else {
			// Every other code uses only the cached required-in-BOM flag, and the parent and child
			// types are ignored.
			GRMRelationInfo value = _relCodeGRMrelData
					.get(relCode);
			if (value != null && value.isRequiredInBOM().isTrue()) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Creates the foreign relations only when the mediator returns relation data for them, and
	 * returns them in slots 0 (master) and 1 (non-master). A slot stays null when its data is null
	 * or the relation name is empty. Both pass through the default path, so each one created is
	 * also appended to _relTypes.
	 */
	public static RelationType[] initializeForeignDatasetRelations()
	{
		EnumeratedTypeFactory f = new EnumeratedTypeFactory(
				"com.solneno.cadpdm.RelationType");
		RelationMediator rM = (RelationMediator) ServiceManagerHolder.get().getMediator(RelationMediator.class);
		RelationType[] result = new RelationType[2];
		
		
		Object[] masterRelData = rM.getNonNativeMasterRelData();
		if(masterRelData != null){
			FOREIGN_MASTER = intitializeRelation(FOREIGN_MASTER_INT, f,
					DISPLAY_NAME_FOREIGN_MASTER_DEPENDENCY);
			result[0] = FOREIGN_MASTER;
		}
		
		Object[] nonMasterRelData = rM.getNonNativeNonMasterRelData();
		if(nonMasterRelData != null){
			FOREIGN_NON_MASTER = intitializeRelation(FOREIGN_NON_MASTER_INT, f,
					DISPLAY_NAME_FOREIGN_NONMASTER);
			result[1] = FOREIGN_NON_MASTER;
		}
		
		return result;
	}
	
	public static boolean isMaster(int relCode)
	{
		boolean result = false;
		// Both the native master (1) and the foreign master (28) codes count as master; this goes
		// by code alone and works even before the foreign relation has been created.
		if(relCode == MASTER_INT ||  relCode == FOREIGN_MASTER_INT)
		{
			result = true;
		}
		return result;
	}
}
