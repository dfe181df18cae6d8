package com.solneno.cadpdm;

import com.solneno.util.ReportedException;

import java.util.List;

public interface AuxFileCommand{

	/**
	 * Perform operations prior to operating on the CAD for the selected file.
	 */
	 void executePreCommand( AuxFileInfo auxFileInfo ) throws CADPDMException, InterruptedException, ReportedException;
	 
	 
	 /**
	  * Perform operation on the CAD for the selected file type.
	  * Used only in IN_CAD case.
	 **/
	  void execute( AuxFileInfo cadAuxFileInfo, OperationElement oe ) throws CADPDMException,InterruptedException, ReportedException;
	 
	 /**
	  * Operation to perform after operating on the CAD application for the selected file.
	 **/
	  void executePostCommand( AuxFileInfo cadAuxFileInfo,List successfulChildEles) throws CADPDMException, InterruptedException, ReportedException;
	    
	  public String getAuxiliaryFileType();
}
