/*
 * Defines three fixed phases, IN_CAD, IN_DIRECTORY and IN_PDM, with int codes 0, 1 and 2. They are
 * obtained from an EnumeratedTypeFactory in the static block.
 */
package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

public class AuxFileCommandPhase extends EnumeratedType{
	public static final int IN_CAD_INT = 0;
	public static final int IN_DIRECTORY_INT = 1;
	public static final int IN_PDM_INT = 2;

	public static final AuxFileCommandPhase IN_CAD;
	public static final AuxFileCommandPhase IN_DIRECTORY;
	public static final AuxFileCommandPhase IN_PDM;

	static{
		// TODO: This is fragile.  Check to make sure that this isn't created
		// before the values it creates.
		EnumeratedTypeFactory f = new EnumeratedTypeFactory( "com.solneno.cadpdm.AuxFileCommandPhase" );

		IN_CAD = (AuxFileCommandPhase) f.getMember( "in_cad", IN_CAD_INT );
		IN_DIRECTORY = (AuxFileCommandPhase) f.getMember( "in_directory", IN_DIRECTORY_INT );
		IN_PDM = (AuxFileCommandPhase) f.getMember( "in_pdm", IN_PDM_INT );
	}

	public AuxFileCommandPhase( String valueString,	int valueInt ) throws ProgrammerException{
		super( valueString, valueInt );
		// The check passes while any of the three static fields is still null, as during the
		// static block; once all three are assigned, any further construction throws.
		if( (IN_DIRECTORY != null) && (IN_CAD != null) && (IN_PDM != null) ){
			throw new ProgrammerException( "Illegal to create more AuxFileCommandPhase instances" );
		}
	}

	public int compareTo( Object obj ) throws ClassCastException{
		// The cast makes a comparison with any object that is not an AuxFileCommandPhase throw
		// ClassCastException.
		return super.compareTo( (AuxFileCommandPhase)obj );
	}
}
