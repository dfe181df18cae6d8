// Stand-in for the CAD system's Java API (not the real one): base of every listener the program gives the session.
package com.ptc.pfc.pfcBase;

public interface ActionListener {
}
