// Stand-in for the CAD system's Java API (not the real one): the session package's static calls (the program
// only looks for them by reflection and has none of them here).
package com.ptc.pfc.pfcSession;

public class pfcSession {
}
