// Stand-in for the CAD system's Java API (not the real one): what a simplified rep item acts on.
package com.ptc.pfc.pfcSimpRep;

public abstract class SimpRepItemPath {
}
