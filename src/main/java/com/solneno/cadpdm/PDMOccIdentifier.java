package com.solneno.cadpdm;

/*
 * 	This interface represents the identification information for a 
 * 	structure override which exists in a PDM system.
 */
public interface PDMOccIdentifier
{
}
