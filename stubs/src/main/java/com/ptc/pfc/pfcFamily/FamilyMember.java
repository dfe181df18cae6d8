// Stand-in for the CAD system's Java API (not the real one): a model with a family table (a solid).
package com.ptc.pfc.pfcFamily;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.ParamValues;
import com.ptc.pfc.pfcModelItem.Parameter;

public interface FamilyMember {

	FamilyTableRows ListRows() throws jxthrowable;

	FamilyTableColumns ListColumns() throws jxthrowable;

	FamilyTableRow GetRow(String instanceName) throws jxthrowable;

	FamilyTableRow AddRow(String instanceName, ParamValues values) throws jxthrowable;

	void RemoveRow(FamilyTableRow row) throws jxthrowable;

	FamilyTableColumn CreateParamColumn(Parameter param) throws jxthrowable;

	FamilyTableColumn CreateColumn(FamilyColumnType type, String symbol) throws jxthrowable;

	void AddColumn(FamilyTableColumn column, ParamValues values) throws jxthrowable;

	void RemoveColumn(FamilyTableColumn column) throws jxthrowable;

	ParamValue GetCell(FamilyTableColumn column, FamilyTableRow row) throws jxthrowable;

	void SetCell(FamilyTableColumn column, FamilyTableRow row, ParamValue value) throws jxthrowable;

	ModelDescriptor GetTopGenericInfo() throws jxthrowable;
}
