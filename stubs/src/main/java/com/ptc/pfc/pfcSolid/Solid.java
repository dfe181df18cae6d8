// Stand-in for the CAD system's Java API (not the real one): a part or assembly. Besides the model's data it has
// simplified reps, a family table (columns, instance rows and their cells), its length unit and features
// (an assembly's components).
package com.ptc.pfc.pfcSolid;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcFamily.FamColCompModel;
import com.ptc.pfc.pfcFamily.FamColParam;
import com.ptc.pfc.pfcFamily.FamilyColumnType;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcFamily.FamilyTableColumns;
import com.ptc.pfc.pfcFamily.FamilyTableRow;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcFeature.Features;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.ParamValues;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSimpRep.SimpRep;
import com.ptc.pfc.pfcSimpRep.SimpRepType;
import com.ptc.pfc.pfcUnits.UnitSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Solid extends Model implements FamilyMember {

	private final SimpRep masterRep = new SimpRep(this, 0, "Master Rep", SimpRepType.SIMPREP_MASTER_REP);
	private final List<SimpRep> reps = new ArrayList<SimpRep>();
	private SimpRep activeRep = masterRep;
	private final List<FamilyTableColumn> columns = new ArrayList<FamilyTableColumn>();
	private final List<FamilyTableRow> rows = new ArrayList<FamilyTableRow>();
	/** The generic of an instance, else null. */
	private Solid generic;
	private String units = "inch";

	protected Solid(Session session, ModelDescriptor descr) {
		super(session, descr);
	}

	protected void load(Map<String, String> p) {
		super.load(p);
		for (Map.Entry<String, String> e : p.entrySet()) {
			String k = e.getKey();
			if (k.startsWith("simprep.")) {
				reps.add(new SimpRep(this, reps.size() + 1, e.getValue(), SimpRepType.SIMPREP_USER_DEFINED));
			} else if (k.startsWith("instance.")) {
				rows.add(new FamilyTableRow(this, e.getValue(), true));
			} else if (k.startsWith("column.")) {
				String symbol = e.getValue();
				Parameter param = params.get(symbol.toUpperCase());
				columns.add(param != null ? new FamColParam(FamilyColumnType.FAM_USER_PARAM, symbol, param)
						: new FamColCompModel(symbol));
			} else if (k.startsWith("cell.")) {
				String[] ic = k.substring(5).split("\\.", 2);
				FamilyTableRow row = findRow(ic[0]);
				if (row != null) {
					row.cells().put(ic[1].toUpperCase(), ParamValue.parse(e.getValue()));
				}
			}
		}
		if (p.containsKey("units")) {
			units = p.get("units");
		}
	}

	protected void store(Map<String, String> p) throws jxthrowable {
		super.store(p);
		p.put("units", units);
		for (int i = 0; i < reps.size(); i++) {
			p.put("simprep." + (i + 1), reps.get(i).GetName());
		}
		for (int i = 0; i < columns.size(); i++) {
			p.put("column." + (i + 1), columns.get(i).GetSymbol());
		}
		for (int i = 0; i < rows.size(); i++) {
			FamilyTableRow row = rows.get(i);
			p.put("instance." + (i + 1), row.GetInstanceName());
			for (Map.Entry<String, ParamValue> c : row.cells().entrySet()) {
				p.put("cell." + row.GetInstanceName() + "." + c.getKey(), c.getValue().toString());
			}
		}
	}

	/** An instance is kept in its generic's family table, so saving it saves the generic. */
	public void Save() throws jxthrowable {
		if (generic != null) {
			generic.Save();
		} else {
			super.Save();
		}
	}

	/** Stand-in only: the features (an assembly's components; a part has none here). */
	protected List<Feature> features() throws jxthrowable {
		return new ArrayList<Feature>();
	}

	public ModelItems ListItems(ModelItemType type) throws jxthrowable {
		ModelItems result = ModelItems.create();
		if (type == ModelItemType.ITEM_FEATURE) {
			for (Feature f : features()) {
				result.append(f);
			}
		} else if (type == ModelItemType.ITEM_SIMPREP) {
			for (SimpRep r : reps) {
				result.append(r);
			}
		}
		return result;
	}

	public Features ListFeaturesByType(boolean visibleOnly, FeatureType type) throws jxthrowable {
		Features result = Features.create();
		// This stub ignores visibleOnly, unlike Creo, which then lists visible features only.
		for (Feature f : features()) {
			if (f.GetFeatType() == type) {
				result.append(f);
			}
		}
		return result;
	}

	public Feature GetFeatureById(int id) throws jxthrowable {
		return (Feature) GetItemById(ModelItemType.ITEM_FEATURE, id);
	}

	/** Nothing in the stand-in's models is computed from other values, so there is nothing to update. */
	public void Regenerate(RegenInstructions instructions) throws jxthrowable {
	}

	/** True when a model it depends on could not be retrieved with it (it is not in session). */
	public boolean HasRetrievalErrors() throws jxthrowable {
		for (String d : deps) {
			if (session.GetModelFromDescr(ModelDescriptor.ofFile(d)) == null) {
				return true;
			}
		}
		return false;
	}

	public boolean GetIsSkeleton() throws jxthrowable {
		// Always false in this stub, unlike Creo, where a skeleton model gives true.
		return false;
	}

	/** From the model's mass property parameters (PRO_MP_MASS, ...), 0 where one is not set. */
	public MassProperty GetMassProperty(String csysName) throws jxthrowable {
		// This stub ignores csysName, unlike Creo, which computes the properties in the named
		// coordinate system.
		return new MassProperty(this);
	}

	public UnitSystem GetPrincipalUnits() throws jxthrowable {
		return new UnitSystem(units);
	}

	// ---- simplified reps

	public SimpRep GetMasterRep() throws jxthrowable {
		return masterRep;
	}

	public SimpRep GetActiveSimpRep() throws jxthrowable {
		return activeRep;
	}

	/** Null if there is no rep of that name. */
	public SimpRep GetSimpRep(String name) throws jxthrowable {
		for (SimpRep r : reps) {
			if (r.GetName().equalsIgnoreCase(name)) {
				return r;
			}
		}
		return null;
	}

	public void ActivateSimpRep(SimpRep rep) throws jxthrowable {
		if (rep == null || (rep != masterRep && !reps.contains(rep) && rep.GetDBParent() != this)) {
			throw new XToolkitBadInputs("ActivateSimpRep", "No such simplified rep");
		}
		activeRep = rep;
	}

	/** Stand-in only: makes a rep of the given type (graphics, geometry, symbolic) the active one. */
	public void activateRep(SimpRepType type) {
		activeRep = new SimpRep(this, -1, type.toString(), type);
	}

	// ---- family table

	private FamilyTableRow findRow(String name) {
		for (FamilyTableRow r : rows) {
			if (r.name().equalsIgnoreCase(name)) {
				return r;
			}
		}
		return null;
	}

	public FamilyTableRows ListRows() throws jxthrowable {
		FamilyTableRows result = FamilyTableRows.create();
		for (FamilyTableRow r : rows) {
			result.append(r);
		}
		return result;
	}

	public FamilyTableColumns ListColumns() throws jxthrowable {
		FamilyTableColumns result = FamilyTableColumns.create();
		for (FamilyTableColumn c : columns) {
			result.append(c);
		}
		return result;
	}

	/** Null if there is no instance of that name. */
	public FamilyTableRow GetRow(String name) throws jxthrowable {
		return findRow(name);
	}

	/** Values by column, null (or missing) for the default. */
	public FamilyTableRow AddRow(String name, ParamValues values) throws jxthrowable {
		FamilyTableRow row = new FamilyTableRow(this, name, false);
		for (int i = 0; values != null && i < values.getarraysize() && i < columns.size(); i++) {
			if (values.get(i) != null) {
				row.cells().put(columns.get(i).GetSymbol().toUpperCase(), values.get(i).copy());
			}
		}
		rows.add(row);
		modified = true;
		return row;
	}

	public void RemoveRow(FamilyTableRow row) throws jxthrowable {
		rows.remove(row);
		modified = true;
	}

	public FamilyTableColumn CreateParamColumn(Parameter param) throws jxthrowable {
		return new FamColParam(FamilyColumnType.FAM_USER_PARAM, param.GetName(), param);
	}

	public FamilyTableColumn CreateColumn(FamilyColumnType type, String symbol) throws jxthrowable {
		return type == FamilyColumnType.FAM_COMP_MODEL ? new FamColCompModel(symbol)
				: new FamColParam(type, symbol, GetParam(symbol));
	}

	/** Values by row, null for the default. */
	public void AddColumn(FamilyTableColumn column, ParamValues values) throws jxthrowable {
		columns.add(column);
		for (int i = 0; values != null && i < values.getarraysize() && i < rows.size(); i++) {
			if (values.get(i) != null) {
				rows.get(i).cells().put(column.GetSymbol().toUpperCase(), values.get(i).copy());
			}
		}
		modified = true;
	}

	public void RemoveColumn(FamilyTableColumn column) throws jxthrowable {
		columns.remove(column);
		for (FamilyTableRow r : rows) {
			r.cells().remove(column.GetSymbol().toUpperCase());
		}
		modified = true;
	}

	/** The row's value, else the default: the generic's parameter value (null for a component column). */
	public ParamValue GetCell(FamilyTableColumn column, FamilyTableRow row) throws jxthrowable {
		ParamValue v = row.cells().get(column.GetSymbol().toUpperCase());
		Parameter p = GetParam(column.GetSymbol());
		return v != null ? v.copy() : p != null ? p.GetValue() : null;
	}

	public void SetCell(FamilyTableColumn column, FamilyTableRow row, ParamValue value) throws jxthrowable {
		row.cells().put(column.GetSymbol().toUpperCase(), value.copy());
		modified = true;
	}

	public ModelDescriptor GetTopGenericInfo() throws jxthrowable {
		return generic == null ? GetDescr() : generic.GetTopGenericInfo();
	}

	/**
	 * Stand-in only: the instance of the row, in session: this solid's data with the row's cells as its
	 * parameter values.
	 */
	public Model instance(FamilyTableRow row) throws jxthrowable {
		ModelDescriptor d = GetDescr();
		d = com.ptc.pfc.pfcModel.pfcModel.ModelDescriptor_Create(d.GetType(), row.GetInstanceName(), GetInstanceName());
		d.SetPath(descr.GetPath());
		Model m = session.GetModelFromDescr(d);
		if (m == null) {
			Map<String, String> p = new LinkedHashMap<String, String>();
			super.store(p);
			p.put("units", units);
			for (Map.Entry<String, ParamValue> c : row.cells().entrySet()) {
				if (params.containsKey(c.getKey())) {
					p.put("param." + params.get(c.getKey()).GetName(), c.getValue().toString());
				}
			}
			m = create(session, d);
			((Solid) m).generic = this;
			((Solid) m).load(p);
			session.models().add(m);
		}
		return m;
	}
}
