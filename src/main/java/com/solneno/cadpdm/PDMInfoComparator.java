/*
 * Declares a pairwise comparison of PDMInfo objects that may throw CADPDMException, plus five
 * named int codes from -2 to 2.
 */
package com.solneno.cadpdm;

public interface PDMInfoComparator
{
	public static final int DEPRECATED           = -2;
	public static final int SAME_LESS_SPECIFIC   = -1;
	public static final int SAME                 = 0;
	public static final int SAME_MORE_SPECIFIC   = 1;
	public static final int PREFERRED            = 2;
	
	public int comparePDMInfo(PDMInfo theLHS,
							  PDMInfo theRHS)
		throws CADPDMException;
}
