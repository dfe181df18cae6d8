// Stand-in for the PLM server's SOA client API (not the real one): CAD StructureManagement structures of 2013-05.
package com.teamcenter.services.strong.cad._2013_05;

import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AttributesInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.OccNote;
import com.teamcenter.services.strong.cad._2009_04.StructureManagement.RelativeStructureParentInfo;
import com.teamcenter.soa.client.model.ModelObject;

public interface StructureManagement
{
	public static class RelOccInfo
	{
		public boolean asRequired;
		public double[] occTransform = new double[0];
		public AttributesInfo[] attrsToSet = new AttributesInfo[0];
		public OccNote[] occNotes = new OccNote[0];
	}

	public static class RelativeStructureChildInfo3
	{
		public ModelObject child;
		public String cadOccId = "";
		public String childBomViewTypeName = "";
		public RelOccInfo occInfo = new RelOccInfo();
	}

	public static class CreateOrUpdateRelativeStructureInfo4
	{
		public RelativeStructureParentInfo parentInfo = new RelativeStructureParentInfo();
		public RelativeStructureChildInfo3[] childInfo = new RelativeStructureChildInfo3[0];
	}
}
