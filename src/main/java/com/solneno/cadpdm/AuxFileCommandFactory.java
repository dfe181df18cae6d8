/*
 * Supplies the AuxFileCommand to run for an auxiliary file.
 */
package com.solneno.cadpdm;

public interface AuxFileCommandFactory{
	AuxFileCommand getCommand();
}
