// Stand-in for the CAD system's Java API (not the real one): a drawing; it shows the models it depends on, one
// view each, on its sheets (the file's sheet.N=A3, ..., one A4 sheet if it has none).
package com.ptc.pfc.pfcDrawing;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModel.PlotPaperSize;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcSheet.SheetData;
import com.ptc.pfc.pfcSheet.SheetOwner;
import com.ptc.pfc.pfcSimpRep.SimpReps;
import com.ptc.pfc.pfcSolid.Solid;
import com.ptc.pfc.pfcView2D.View2D;
import com.ptc.pfc.pfcView2D.View2Ds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Drawing extends Model implements SheetOwner {

	private final List<String> sheets = new ArrayList<String>();
	private int currentSheet = 1;

	public Drawing(Session session, ModelDescriptor descr) {
		super(session, descr);
	}

	protected void load(Map<String, String> p) {
		super.load(p);
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getKey().startsWith("sheet.")) {
				sheets.add(e.getValue().toUpperCase());
			}
		}
	}

	protected void store(Map<String, String> p) throws jxthrowable {
		super.store(p);
		for (int i = 0; i < sheets.size(); i++) {
			p.put("sheet." + (i + 1), sheets.get(i));
		}
	}

	public int GetNumberOfSheets() throws jxthrowable {
		return Math.max(1, sheets.size());
	}

	public int GetCurrentSheetNumber() throws jxthrowable {
		return currentSheet;
	}

	public void SetCurrentSheetNumber(int number) throws jxthrowable {
		if (number < 1 || number > GetNumberOfSheets()) {
			throw new XToolkitBadInputs("SetCurrentSheetNumber", "No sheet " + number);
		}
		currentSheet = number;
	}

	/** Sheet 0 is the current sheet. */
	public SheetData GetSheetData(int number) throws jxthrowable {
		int n = number == 0 ? currentSheet : number;
		if (n < 1 || n > GetNumberOfSheets()) {
			throw new XToolkitBadInputs("GetSheetData", "No sheet " + number);
		}
		String size = sheets.isEmpty() ? "A4" : sheets.get(n - 1);
		try {
			return new SheetData((PlotPaperSize) PlotPaperSize.class.getField(size + "SIZEPLOT").get(null));
		} catch (ReflectiveOperationException e) {
			throw new XToolkitBadInputs("GetSheetData", "Unknown sheet size " + size);
		}
	}

	/** A view of each model it shows that is in session. */
	public View2Ds List2DViews() throws jxthrowable {
		View2Ds result = View2Ds.create();
		for (String d : deps) {
			Model m = session.GetModelFromDescr(ModelDescriptor.ofFile(d));
			if (m != null) {
				result.append(new View2D(this, m));
			}
		}
		return result;
	}

	/** The reps of the model the drawing shows: its master rep. */
	public SimpReps ListSimplifiedReps(Model model) throws jxthrowable {
		SimpReps result = SimpReps.create();
		if (model instanceof Solid) {
			result.append(((Solid) model).GetMasterRep());
		}
		return result;
	}
}
