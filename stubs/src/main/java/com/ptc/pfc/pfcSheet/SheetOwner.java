// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcSheet;

public interface SheetOwner {
}
