/*
 * Turns a preview_command XML element into a configured PEPreviewCommand. newMapMember creates the
 * command with the replacement object given to the constructor, so every command from one builder
 * shares it. walkNode copies the attributes onto the command, and addToMap registers it for the
 * IN_DIRECTORY phase. Elements with any other name are ignored by both.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;

/**
 * Build PEPreviewCommand
 */
public class PEPreviewCommandMapBuilder
	implements
		MapBuilder
{
	
	private AuxFileReplacementString _rs = null;
	
	public PEPreviewCommandMapBuilder( AuxFileReplacementString rs )
	{
		_rs = rs;
	}
	
	public String getNodeName()
	{
		return "preview_command";
	}
	/**
	 * @see com.solneno.cadpdm.MapBuilder#newMapMember()
	 */
	public Object newMapMember()
	{
		PEPreviewCommand result = new PEPreviewCommand();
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
		PEPreviewCommand cmd = (PEPreviewCommand)mapMember;
		
		String command = element.getAttribute( "cmd" );
		if( ObjectUtil.isEmpty( command ) )
		{
			// cmd is the only required attribute; a missing or empty value stops configuration.
			throw new ConfigurationException( "cmd must be specified in " + getNodeName() );
		}
		cmd.setCmd( command );
		
		String preCmd = element.getAttribute( "pre_cmd" );
		if( ObjectUtil.isEmpty( preCmd ) )
		{
			// Empty optional commands become null, so their phase does nothing.
			preCmd = null;
		}
		cmd.setPreCmd( preCmd );
		
		String postCmd = element.getAttribute( "post_cmd" );
		if( ObjectUtil.isEmpty( postCmd ) )
		{
			postCmd = null;
		}
		cmd.setPostCmd( postCmd );

		String ignore = element.getAttribute( "ignore_status" );
		if( ObjectUtil.isEmpty( ignore ) )
		{
			ignore = "false";
		}
		// Only the exact string "true" counts, e.g. "TRUE" gives false, and a missing attribute
		// overrides the class default of true with false.
		cmd.setIgnoreStatus( ignore.equals( "true" ) );

	
		
	}
	
	public void addToMap( Element element, Object map, Object mapMember )
	{
		if( !element.getNodeName().equals( getNodeName() ) )
		{
			return;
		}
		AuxFileInfo	info = (AuxFileInfo)map;
		PEPreviewCommand cmd = (PEPreviewCommand)mapMember;
		// The command object itself is stored as the factory for this phase.
		info.setCommandFactory( AuxFileCommandPhase.IN_DIRECTORY, cmd );
		
		
	}

}
