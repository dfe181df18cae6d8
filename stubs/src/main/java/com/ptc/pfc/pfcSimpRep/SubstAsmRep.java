// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcSimpRep;

public class SubstAsmRep extends Substitution {
}
