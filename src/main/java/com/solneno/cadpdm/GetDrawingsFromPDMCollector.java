package com.solneno.cadpdm;

/**
 * This class is the get drawings from the PDM collector. Drawings are
 * added to the collection before collecting from PDM.
 */

public class GetDrawingsFromPDMCollector extends DefaultFromPDMCollector
{
	/**
	 * Drawings are added to the collection by the PDM handler before super runs, so the collector
	 * works over the enlarged collection.
	 */
	public GetDrawingsFromPDMCollector(boolean prefilter, OperationElementSimpleFilter f, OperationCollection c, SynchronizationHandler.IncludeDrawingTypes drwTypes, SynchronizationHandler.GetDrawingToInclude getDrawingToInclude, int includeDrawingDependencyLevel)
	{
		super(ServiceManagerHolder.get().getPDMOperationHandler().addDrawings(c, drwTypes, getDrawingToInclude, includeDrawingDependencyLevel), prefilter, f, c);
	}

}
