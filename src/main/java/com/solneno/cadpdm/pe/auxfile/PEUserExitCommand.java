package com.solneno.cadpdm.pe.auxfile;

import com.solneno.cadpdm.AuxFileException;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.StringUtil;

/**
 * Execute the Pro/E user exit for output files
 */
public class PEUserExitCommand extends PEAbstractUserExitCommand
{

	private String _fileName = null;
	
	/**
	 * Return the file name specified for the data 
	 * @param info 
	 * @param elem
	 * @return the file name template with its substitutions applied
	 */
	protected String getFileName( AuxFileInfo info, OperationElement elem )
	{
		
		// A null template is passed straight to the substitution step; walkNode sets one only when
		// file_name is given.
		String result = _fileName;
		AuxFileReplacementString afrs = getAuxFileReplacementString();
		// This sets state on the shared replacement object, so the result depends on the latest
		// info and elem.
		afrs.setAuxFileInfo( info );
		afrs.setOperationElement( elem );
		result = StringUtil.replace( result, afrs );
		return result;
	}

	/**
	 * Set the file name template for the output data
	 * @param name
	 */
	public void setFileNameTemplate( String name )
	{
		_fileName = name;
	}
	


	public void execute( AuxFileInfo info, OperationElement elem ) 
	throws 
		AuxFileException, 
		InterruptedException
	{
		// "auxilaryFileUserExit" is the user-exit name passed to the base class and is used
		// exactly as spelled.
		execute( info, elem, "auxilaryFileUserExit", getFileName( info, elem ) );
	}
}
