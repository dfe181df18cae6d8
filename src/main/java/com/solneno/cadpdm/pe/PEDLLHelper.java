/*
 * Declares the operations a helper object offers for working with PFC models: registering and
 * checking availability, querying model properties such as units, flexibility and PMI, retrieving
 * or opening models, and hiding, suppressing or resuming features in assemblies. Models are named
 * either by a CADIdentifier or by file path and name strings, and results come back as PFC Model
 * objects, booleans or string arrays.
 */
package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcBase.Transform3D;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSelect.Selection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADUnits;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface PEDLLHelper  {
	
	
	/**
	 * Only this check, getDllId, getDLLPath and resetDll declare no checked exception, so callers
	 * can test availability before any of the throwing members.
	 */
	boolean isDLLAvailable();
	void registerDLL(String loadPath) throws CADPDMException;
	void registerDLLInstall(Runnable r) throws CADPDMException;
	CADUnits getLengthUnits(String loadPath, String modelType) throws CADPDMException;
	boolean runModelCheck(String loadPath, String modelType, boolean partsOnly,
			boolean assembliesOnly, String outputFilename,
			String outputDir, int errorType, int currency) throws CADPDMException;
	
	/**
	 * The target is passed as a PFC Selection plus an integer parameter id, so the caller must
	 * already hold a selection of the location to change.
	 */
	void setTransform( Selection matrixLocation, int parameterId, Transform3D transform) throws CADPDMException;

	boolean runJtImport(File f, String outputDirectory, String modelType) throws CADPDMException;
	boolean runWindowRefit(String modelType, String outputDirectory) throws CADPDMException;
	Model retrieveDefaultEnvelopeSimpRep(String path) throws CADPDMException;
	Model retrieveLightGraphicsSimpRep(String loadPath) throws CADPDMException;
	
	Model openModel(CADIdentifier id) throws CADPDMException;
	Model retrieveModel(CADIdentifier id) throws CADPDMException;

	/**
	 * The result is a boxed Integer rather than an int, so callers that unbox it must allow for
	 * null.
	 */
	Integer getProProcessId() throws CADPDMException;

	String getDllId();

	boolean assemblyHasAlf(String assemblyName) throws CADPDMException;
	
	boolean hasFlexibilityAt(String assemblyName, String pathList) throws CADPDMException;
	
	Collection<String[]> getDimensionalFlexibilityComponentsToAssembly(String assemblyName, String scope) throws CADPDMException;

	/**
	 * Each String key maps to a String array rather than a single value.
	 */
	Map<String, String[]> getParameterFlexibilityFeaturesToAssembly(
			String assemblyName, String scope) throws CADPDMException;
	
	boolean addModelToRemove(CADIdentifier id) throws CADPDMException;
	boolean addModelToActivate(CADIdentifier id) throws CADPDMException;

	boolean turnOnNotifier(int notifId) throws CADPDMException;
	
	String getDLLPath();
	
	PESimplifiedRep getSimplifedRep(String filePath, String simpRepName) throws CADPDMException;
	
	boolean assemblyHasHarness(CADIdentifier id) throws CADPDMException;

	boolean assemblyHasFlex(CADIdentifier id) throws CADPDMException;
	
	boolean assemblyHasQuilt(CADIdentifier id) throws CADPDMException;

	boolean hasSurfaceFinishPMI(CADIdentifier id) throws CADPDMException;
	boolean hasDimensionPMI(CADIdentifier id) throws CADPDMException;
	boolean hasTolerancePMI(CADIdentifier id) throws CADPDMException;
	boolean hasNotePMI(CADIdentifier id) throws CADPDMException;
	boolean hasSymbolPMI(CADIdentifier id) throws CADPDMException;


	boolean hasMergeReferencedToCADId(CADIdentifier subId, CADIdentifier orphanedId) throws CADPDMException;

	boolean hideFeatureToAssembly(String filePath, String componentName) throws CADPDMException;
	
	boolean suppressFeatureToAssembly(String filePath, String componentName) throws CADPDMException;

	boolean resumeFeatureToAssembly(String filePath, String componentName) throws CADPDMException;

	boolean runDependenciesReport(CADIdentifier id, String reportPath) throws CADPDMException;
	
	boolean runToolkitCommand(String modelPath, String command) throws CADPDMException;

	void resetDll();
}
