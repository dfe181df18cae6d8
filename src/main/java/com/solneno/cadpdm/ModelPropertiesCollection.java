package com.solneno.cadpdm;

import com.solneno.util.ReportedException;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * A collection of CAD Models and their properties
 * <p>
 */
public interface ModelPropertiesCollection {

	/**
	 * Adds a model to this collection, loading properties from files specified in manifest.txt.
	 */
	public void addModel(File manifest) throws ReportedException, Exception;
	
	/**
	 * Adds a model to this collection, loading properties from files specified in manifest.txt
	 * in the given base directory.
	 * <p>
	 * These properties from the manifest will only be used if not overridden by
	 * properties in the given properties object.
	 * 
	 * @param manifest File path to a manifest file
	 * @param props Additional properties for the model
	 */
	public void addModel(File manifest, Properties props) throws ReportedException, Exception;
	
	/**
	 * Returns true if this collection contains a model with the 
	 * given CAD identifier.
	 */
	public boolean contains(CADIdentifier cadId);

	/**
	 * 
	 * @return Iterator over File objects representing model manifest files
	 */
	public Iterator getFileIterator();
	
	/**
	 * @return Iterator over CADIdentifier objects
	 */
	public Iterator getCADIdentifierIterator();
	
	/**
	 * @param cadId CADIdentifier to retrieve
	 * @return Properties for model, or null if no model with the 
	 * given CADIdentifier is found in this collection
	 */
	public Properties getModelProperties(CADIdentifier cadId);
	
	/**
	 * Gets the list of the non-master models corresponding to the master model represented by file
	 * @param file The Manifest file of which the MasterModel individual properties are required
	 * @return Collection of String objects, containing the names of the non-master models
	 * for the given master model - all these non-master models are defined explicitly in the manifest file.
	 */
	public Collection<String> getAllNonMastersForFile(File file);
	
	/**
	 *  adds the property for a non master model to the manifest file properties
	 */
	public void addNonMasterNameForFile(File file, Properties props);
	
	/**
	 * Reports whether a named non-master is listed for the given manifest file.
	 */
	public boolean isNonMasterInInstructionFile(File file, String nonMasterName);
	
	/**
	 * Total number of non-master models known to this collection.
	 */
	public int getNonMasterCount();
}
