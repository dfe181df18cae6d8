package com.solneno.util;

/**
 * Only three instances exist, so the isXxx methods compare by identity.
 */
public class ThreeState extends EnumeratedType {
	 
	 public final static int FALSE_INT   = 0; // Nice C like default value!
	 public final static int TRUE_INT    = 1;
	 public final static int UNKNOWN_INT = 2;
	 
	 public final static ThreeState FALSE;
	 public final static ThreeState TRUE;
	 public final static ThreeState UNKNOWN;
	 
	 static {
	 EnumeratedTypeFactory f =
	 new EnumeratedTypeFactory( "com.solneno.util.ThreeState" );
	 FALSE   = (ThreeState) f.getMember( "false", FALSE_INT );
	 TRUE    = (ThreeState) f.getMember( "true", TRUE_INT );
	 UNKNOWN = (ThreeState) f.getMember( "unknown", UNKNOWN_INT );
	 }
	 
	 // Class methods


	 /**
	  Protect against creating unwanted instances. Fails once all three
	  constants have been created.
	  */
	 public ThreeState( String valueString, int valueInt ) throws ProgrammerException
	 {
	 super( valueString, valueInt );
	 // Construction is allowed only while one of the three constants is still null, which holds
	 // only during the static initializer above.
	 if( null != TRUE && null != FALSE && null != UNKNOWN )
	 {
	 // Constructor only makes sense during called from static initializer
	 // of the base class.
	 throw new ProgrammerException("Illegal to create more ThreeState instances");
	 }
	 }
	 
	 /**
	  Compares against another ThreeState instance.
	  */
	 public int compareTo( Object obj )
	 throws ClassCastException
	 {
	 // A non-ThreeState argument throws ClassCastException.
	 return super.compareTo( (ThreeState)obj );
	 }
	 
	 // Instance methods
	 
	 public final boolean isFalse()
	 {
	 return (this == FALSE);
	 }
	 
	 public final boolean isFalseOrUnknown()
	 {
	 return (this == FALSE || this == UNKNOWN);
	 }
	 
	 public final boolean isTrue()
	 {
	 return (this == TRUE);
	 }
	 
	 public final boolean isTrueOrUnknown()
	 {
	 return (this == TRUE || this == UNKNOWN);
	 }
	 
	 public final boolean isUnknown()
	 {
	 return (this == UNKNOWN);
	 }
	 
	 public final boolean isKnown()
	 {
	 return (this != UNKNOWN);
	 }
}
