/*
 * Defines the fixed set of stamp comparison outcomes as twelve constants built once in the static
 * block through an EnumeratedTypeFactory, each pairing a lower-case name with an int code. The
 * constructor refuses to run once all twelve constants are assigned. Callers therefore compare
 * outcomes by identity, as the is methods do, and order them by int code with compareTo.
 */
package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

/**
 * Enumerated type for comparing the version, revision, and master status.</p>
 * 
 */
public class StampComparison 
	extends EnumeratedType
{
	public static final StampComparison NEWER ;
	public static final StampComparison OLDER ;
	public static final StampComparison SAME ;
	public static final StampComparison INVALID ;
	public static final StampComparison UNKNOWN ;
	public static final StampComparison CADMASTER_PDMNONMASTER ;
	public static final StampComparison CADNONMASTER_PDMMASTER ;
	public static final StampComparison FETCHED ;
	public static final StampComparison FRESH ;
	public static final StampComparison UPDATE_REVISION ;
	public static final StampComparison NEWER_REVISION ;
	public static final StampComparison UPDATE_VERSION ;

	/**
	 * The codes run from 0 to 11 without gaps and alone decide the compareTo order; the
	 * declaration order of the constants above plays no part.
	 */
	public static final int UNKNOWN_INT = 0 ;
	public static final int INVALID_INT = 1 ;
	public static final int OLDER_INT = 2 ;
	public static final int SAME_INT = 3 ;
	public static final int NEWER_INT = 4 ;
	public static final int CADMASTER_PDMNONMASTER_INT = 5 ;
	public static final int CADNONMASTER_PDMMASTER_INT = 6 ;
	public static final int FETCHED_INT = 7 ;
	public static final int FRESH_INT = 8 ;
	public static final int UPDATE_REVISION_INT = 9 ;
	public static final int NEWER_REVISION_INT = 10 ;
	public static final int UPDATE_VERSION_INT = 11 ;
	
	static
	{
		EnumeratedTypeFactory f
			= new EnumeratedTypeFactory( "com.solneno.cadpdm.StampComparison" ) ;
			
		// Assignments follow a different order from the codes (FETCHED comes before
		// CADMASTER_PDMNONMASTER); only the name and code passed here bind each constant.
		UNKNOWN = (StampComparison) f.getMember( "unknown", UNKNOWN_INT ) ;
		INVALID = (StampComparison) f.getMember( "invalid", INVALID_INT ) ;
		OLDER = (StampComparison) f.getMember( "older", OLDER_INT ) ;
		SAME = (StampComparison) f.getMember( "same", SAME_INT ) ;
		NEWER = (StampComparison) f.getMember( "newer", NEWER_INT ) ;
		FETCHED = (StampComparison) f.getMember( "fetched", FETCHED_INT ) ;
		CADMASTER_PDMNONMASTER = (StampComparison) 
									f.getMember( "cadmaster_pdmnonmaster", CADMASTER_PDMNONMASTER_INT ) ;
		CADNONMASTER_PDMMASTER = (StampComparison) 
									f.getMember( "cadnonmaster_pdmmaster", CADNONMASTER_PDMMASTER_INT ) ;
		FRESH = (StampComparison) f.getMember( "fresh", FRESH_INT ) ;
		UPDATE_REVISION = (StampComparison) f.getMember( "update_revision", UPDATE_REVISION_INT ) ;
		NEWER_REVISION = (StampComparison) f.getMember( "newer_revision", NEWER_REVISION_INT ) ;
		UPDATE_VERSION = (StampComparison) f.getMember( "update_version", UPDATE_VERSION_INT ) ;
	}

	public StampComparison( String valueString, int valueInt ) 
		throws ProgrammerException
	{
		// While the static block is still running, at least one constant is null, so construction
		// is allowed. After the last assignment, any further instance throws ProgrammerException.
		super( valueString, valueInt ) ;
			
		// Prevent programmer error
		if ( NEWER != null 
			&& SAME != null 
			&& OLDER != null 
			&& INVALID != null
			&& UNKNOWN != null
			&& CADMASTER_PDMNONMASTER != null 
			&& CADNONMASTER_PDMMASTER != null 
			&& FETCHED != null 
			&& FRESH != null 
			&& UPDATE_REVISION != null 
			&& NEWER_REVISION != null 
			&& UPDATE_VERSION != null )
		{
			throw new ProgrammerException( "Illegal to create more StampComparison instances" ) ;
		}
	}

	public int compareTo( Object obj ) throws ClassCastException
	{
		// Subtracts the int codes: NEWER (4) against OLDER (2) gives 2, which is positive, and
		// SAME against SAME gives 0. A non-StampComparison argument fails the cast with
		// ClassCastException.
		return getInt() - ( (StampComparison) obj ).getInt() ;
	}

	public final boolean isInvalid()
	{
		// Identity comparison works here because the constructor guard stops new instances once
		// the constants are set.
		return ( this == INVALID ) ;
	}

	public final boolean isNewer()
	{
		return ( this == NEWER ) ;
	}

	public final boolean isOlder()
	{
		return ( this == OLDER ) ;
	}

	public final boolean isSame()
	{
		return ( this == SAME ) ;
	}

	public final boolean isUnknown()
	{
		return ( this == UNKNOWN ) ;
	}

	public final boolean isCadMaster_PdmNonMaster()
	{
		return ( this == CADMASTER_PDMNONMASTER ) ;
	}

	public final boolean isCadNonMaster_PdmMaster()
	{
		return ( this == CADNONMASTER_PDMMASTER ) ;
	}

	public final boolean isFetched()
	{
		return ( this == FETCHED ) ;
	}

	public final boolean isFresh()
	{
		return ( this == FRESH ) ;
	}

	public final boolean isUpdateRevision()
	{
		return ( this == UPDATE_REVISION ) ;
	}

	public final boolean isNewerRevision()
	{
		return ( this == NEWER_REVISION ) ;
	}

	public final boolean isUpdateVersion()
	{
		return ( this == UPDATE_VERSION ) ;
	}
}
