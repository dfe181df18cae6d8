// Stand-in for the CAD system's Java API (not the real one): what an item is substituted by.
package com.ptc.pfc.pfcSimpRep;

public abstract class Substitution {
}
