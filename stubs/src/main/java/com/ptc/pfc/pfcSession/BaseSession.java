// Stand-in for the CAD system's Java API (not the real one): base of the session; everything is in Session.
package com.ptc.pfc.pfcSession;

public abstract class BaseSession {
}
