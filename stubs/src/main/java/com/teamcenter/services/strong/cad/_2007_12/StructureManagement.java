// Stand-in for the PLM server's SOA client API (not the real one): CAD StructureManagement structures of 2007-12.
package com.teamcenter.services.strong.cad._2007_12;

import com.teamcenter.soa.client.model.strong.AssemblyArrangement;
import com.teamcenter.soa.client.model.strong.ItemRevision;

public interface StructureManagement
{
	public static class DeleteAssemblyArrangementsInfo2
	{
		public ItemRevision itemRev;
		public AssemblyArrangement[] arrangements = new AssemblyArrangement[0];
	}

	/** Preferences of deleteAssemblyArrangements; the stand-in has none to choose. */
	public static class DeleteAssemblyArrangementsPref
	{
	}
}
