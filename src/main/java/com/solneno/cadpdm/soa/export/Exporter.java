package com.solneno.cadpdm.soa.export;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.util.ReportedException;

import java.util.Collection;

/**
 * Configuration and result access for an export run over item revisions and datasets;
 * implementations decide how the settings combine.
 */
public interface Exporter
{
	String getArrangement();
	void setArrangement(String arrangement);

	String getChangeID();
	void setChangeID(String changeID);

	String getComment();
	void setComment(String comment);

	void addFilter(String filter) throws Exception;
	void clearFilters();
	
	String getRevRule(); 
	void setRevRule(String revRule);

	/**
	 * Sets the relation and master flags that have separate getters below, which can then be read
	 * back one by one.
	 */
	void setPreciseIsImprecise(boolean b);
	boolean getPreciseIsImpreciseRelation();
	void setPreciseIsImpreciseRelation(boolean b);
	boolean getPreciseIsImpreciseMaster();
	void setPreciseIsImpreciseMaster(boolean b);

	/**
	 * Sets both the relation and master as-saved flags, which can also be set apart.
	 */
	void setAsSaved(boolean b);
	boolean getAsSavedRelation();
	void setAsSavedRelation(boolean b);
	boolean getAsSavedMaster();
	void setAsSavedMaster(boolean b);

	boolean getUseBOM();
	void setUseBOM(boolean b);
	
	/**
	 * Has no getter, so callers can't read back the level count through this interface.
	 */
	void setLevels(int levels);

	String getExportDir();
	void setExportDir(String exportDir);

	boolean isUpdateAttributes();
	void setUpdateAttributes(boolean b);

	boolean isDeleteFiles();
	void setDeleteFiles(boolean b);

	boolean isDryRun();
	void setDryRun(boolean b);

	/** Get the output path. */
	String getOutputPath();
	/** Set the output path. */
	void setOutputPath(String s);

	/** Get whether to check out the initial model. */
	boolean getCheckOut();
	/** Set whether to check out the initial model. */
	void setCheckOut(boolean b);

	/** Get whether to check out all related models. */
	boolean getCheckOutRelated();
	/** Set whether to check out all related models. */
	void setCheckOutRelated(boolean b);

	/** Get whether to export the initial (explicit) models. */
	boolean getExport();
	/** Set whether to export the initial (explicit) models. */
	void setExport(boolean b);

	/** Get whether to export all related models. */
	boolean getExportRelated();
	/** Set whether to export all related models. */
	void setExportRelated(boolean b);

	/**
	 * Decides whether an export that does not finish every model is treated as fatal.
	 */
	public boolean isIncompleteOperationFatal();
	public void setIncompleteOperationFatal(boolean b);

	/**
	 * Add a dataset to be operated on.
	 */
	public void addDataset(ItemRevision rev, Dataset dataset);
	/**
	 * Add datasets to be operated on.
	 */
	public void addDatasets(ItemRevision[] revs, Dataset[] datasets);
	/**
	 * Add a model to be operated on.
	 */
	public void addInput(String name, String type, String extension, String role);

	/**
	 * Add a model to be operated on, by path.
	 *
	 * @throws ReportedException if a bad object was found
	 * @throws Exception, generic, as required in implementation
	 */
	public void addInput(String path) throws ReportedException, Exception;

	CheckOutCollection getCheckOutCollection();

	/**
	 * The explicit-only getters are limited to the models added directly, not to related models
	 * found during export.
	 */
	public Collection getExplicitOnly();
	public Collection getExported();
	public Dataset[] getExportedDatasets() throws Exception;
	public ItemRevision[] getExportedRevisions() throws Exception;
	public Collection getExportedExplicitOnly();
	public Dataset[] getExportedDatasetsExplicitOnly() throws Exception;
	public ItemRevision[] getExportedRevisionsExplicitOnly() throws Exception;

	/**
	 * Runs the export with the current settings and inputs; the exported getters are meant to be
	 * read after this.
	 */
	public boolean export() throws ReportedException, Exception;
}
