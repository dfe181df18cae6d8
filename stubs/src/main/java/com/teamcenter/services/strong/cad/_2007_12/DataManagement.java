// Stand-in for the PLM server's SOA client API (not the real one): CAD DataManagement structures of 2007-12.
package com.teamcenter.services.strong.cad._2007_12;

public interface DataManagement
{
	/** Preferences of createOrUpdateParts; the stand-in has none to choose. */
	public static class CreateOrUpdatePartsPref
	{
	}
}
