// Stand-in for the CAD system's Java API (not the real one): what owns a model item (its model).
package com.ptc.pfc.pfcObject;

public interface Parent {
}
