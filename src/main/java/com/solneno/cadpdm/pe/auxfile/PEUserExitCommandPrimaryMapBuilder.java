/*
 * Turns a user_exit XML element into a PEUserExitCommand. The command carries the builder's shared
 * replacement object, gets its file name template and status handling from the attributes, and is
 * registered for the IN_DIRECTORY phase. Elements with other names are ignored.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;

/**
 * Create PE User Exit for primary Tags
 */
public class PEUserExitCommandPrimaryMapBuilder
	implements
		MapBuilder
{
	
	private AuxFileReplacementString _rs = null;
	
	public PEUserExitCommandPrimaryMapBuilder( AuxFileReplacementString rs )
	{
		_rs = rs;
	}
	
	public String getNodeName()
	{
		return "user_exit";
	}
	
	public Object newMapMember()
	{
		PEUserExitCommand result = new PEUserExitCommand();
		result.setAuxFileReplacementString( _rs );
		return result;
	}

	public void walkNode( Element element, Object mapMember )
	throws
		CADPDMException
	{
		if( !element.getNodeName().equals( getNodeName() ) )
		{
			return;
		}
		PEUserExitCommand cmd = (PEUserExitCommand)mapMember;
		
		String nameTemplate = element.getAttribute( "file_name" );
		// An empty or missing file_name leaves the template unset.
		if( !ObjectUtil.isEmpty( nameTemplate ) )
		{
			cmd.setFileNameTemplate( nameTemplate );
		}
		
		String ignore = element.getAttribute( "ignore_status" );
		if( ObjectUtil.isEmpty( ignore ) )
		{
			ignore = "false";
		}
		// Only the exact string "true" enables ignoring the exit status; missing means false.
		cmd.setIgnoreStatus( ignore.equals( "true" ) );
		
	}
	
	public void addToMap( Element element, Object map, Object mapMember )
	{
		if( !element.getNodeName().equals( getNodeName() ) )
		{
			return;
		}
		AuxFileInfo	info = (AuxFileInfo)map;
		PEUserExitCommand cmd = (PEUserExitCommand)mapMember; 
		// The command object itself becomes the factory for this phase.
		info.setCommandFactory( AuxFileCommandPhase.IN_DIRECTORY, cmd );
	}

}
