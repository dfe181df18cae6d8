/*
 * Adds nothing to CADPDMException; only its type sets it apart.
 */
package com.solneno.cadpdm;

public class ReportedCADPDMException extends CADPDMException
{
}
