/*
 * Sets up a map reader for the auxiliary file map by handing its superclass one fixed tree of map
 * builders, and adds no methods of its own. The root collection is named "auxiliary_file_map" and
 * holds two groups, each led by a primary builder with child builders under it. The first group's
 * primary builder creates AuxFileInfoImpl records, and its children cover locations, enablers,
 * file names, OS and text commands, preview, user exit, request and plot-style commands. The
 * second group holds the EAI temp directory, script, config, command file and file name builders.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MapBuilderCollection;
import com.solneno.cadpdm.MapReaderWithBuilder;
import com.solneno.cadpdm.auxfile.EnablerMapBuilder;
import com.solneno.cadpdm.auxfile.FileNameMapBuilder;
import com.solneno.cadpdm.auxfile.OSCommandMapBuilder;
import com.solneno.cadpdm.auxfile.TextCommandMapBuilder;
import com.solneno.cadpdm.eai.EAICommandFileMapBuilder;
import com.solneno.cadpdm.eai.EAIConfigFileMapBuilder;
import com.solneno.cadpdm.eai.EAICreateScriptMapBuilder;
import com.solneno.cadpdm.eai.EAITempDirMapBuilder;
import com.solneno.cadpdm.eai.EAITranslateScriptMapBuilder;
import com.solneno.cadpdm.iman.auxfile.IManPDMLocationMapBuilder;
import com.solneno.cadpdm.pe.auxfile.PECGMCommandPrimaryMapBuilder;
import com.solneno.cadpdm.pe.auxfile.PEConfigOptionMapBuilder;
import com.solneno.cadpdm.pe.auxfile.PEDXFCommandPrimaryMapBuilder;
import com.solneno.cadpdm.pe.auxfile.PELayerMapBuilder;
import com.solneno.cadpdm.pe.auxfile.PEPDFCommandPrimaryMapBuilder;
import com.solneno.cadpdm.pe.auxfile.PEPlotCommandPrimaryMapBuilder;
import com.solneno.cadpdm.pe.auxfile.PEPreviewCommandMapBuilder;
import com.solneno.cadpdm.pe.auxfile.PEUserExitCommandPrimaryMapBuilder;
import com.solneno.cadpdm.soa.ets.SOAETSRequestMapBuilder;

public class AuxFileMapReader extends MapReaderWithBuilder {
	/**
	 * Takes no arguments because the builder layout is fixed, so changing which map entries are
	 * recognized means editing this tree.
	 */
	public AuxFileMapReader() {
		// Each builder that takes a replacement-string helper gets its own new
		// ReplacementStringImpl. The plot, DXF, PDF and CGM command builders each lead a nested
		// collection with their own config-option and layer builders. FileNameMapBuilder appears
		// in both groups as two separate instances.
		super(new MapBuilderCollection("auxiliary_file_map", new MapBuilder[] {
			new MapBuilderCollection(new AuxFilePrimaryMapBuilder(), new MapBuilder[] {
				new IManPDMLocationMapBuilder(),
				new EnablerMapBuilder(),
				new FileNameMapBuilder(),											
				new OSCommandMapBuilder(new ReplacementStringImpl()),															
				new TextCommandMapBuilder(new ReplacementStringImpl()),					
				new MapBuilderCollection(new PEPreviewCommandMapBuilder(new ReplacementStringImpl())),									
				new MapBuilderCollection(new PEUserExitCommandPrimaryMapBuilder(
					new ReplacementStringImpl())),								
				new SOAETSRequestMapBuilder(new ReplacementStringImpl()),														
				new MapBuilderCollection(new PEPlotCommandPrimaryMapBuilder(new ReplacementStringImpl()), new MapBuilder[] {
					new PEConfigOptionMapBuilder(),							
					new PELayerMapBuilder()
				}),								
				new MapBuilderCollection(new PEDXFCommandPrimaryMapBuilder(new ReplacementStringImpl()), new MapBuilder[] {
					new PEConfigOptionMapBuilder(),							
					new PELayerMapBuilder()
				}),								
				new MapBuilderCollection(new PEPDFCommandPrimaryMapBuilder(new ReplacementStringImpl()), new MapBuilder[] {
					new PEConfigOptionMapBuilder(),							
					new PELayerMapBuilder()
				}),								
				new MapBuilderCollection(new PECGMCommandPrimaryMapBuilder(new ReplacementStringImpl()), new MapBuilder[] {
					new PEConfigOptionMapBuilder(),							
					new PELayerMapBuilder()
				})
			}),
			new MapBuilderCollection(new EAIPrimaryMapBuilder(), new MapBuilder[] {
				new EAITempDirMapBuilder(),
				new EAICreateScriptMapBuilder(),
				new EAITranslateScriptMapBuilder(),
				new EAIConfigFileMapBuilder(),
				new EAICommandFileMapBuilder(),
				new FileNameMapBuilder()			
			})
		}));
	}
}
