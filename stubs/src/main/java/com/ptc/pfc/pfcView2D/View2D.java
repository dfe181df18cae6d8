// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcView2D;

public class View2D {
}
