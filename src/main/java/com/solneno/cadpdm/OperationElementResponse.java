/*
 * Mutable holder that pairs a CAD identifier with a master string; the identifier starts null and
 * the master starts empty.
 */
package com.solneno.cadpdm;

public class OperationElementResponse implements MutableCADIdentifier {

  private CADIdentifier _cadID = null;
  String _master = "";

  public CADIdentifier getCADID() {
    return _cadID;
  }

  public String getMaster() {
    return _master;
  }

  public void setCADIdentifier( CADIdentifier id ) {
    _cadID = id;
  }

  public void setMaster( String master ) {
    _master = master;
  }

}
