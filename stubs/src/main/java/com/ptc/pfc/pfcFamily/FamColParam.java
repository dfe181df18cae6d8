// Stand-in for the CAD system's Java API (not the real one): TODO.
package com.ptc.pfc.pfcFamily;

public class FamColParam extends FamilyTableColumn {
}
