// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcArgument;

public class ArgValue {
}
