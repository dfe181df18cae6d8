// Stand-in for the PLM server's SOA client API (not the real one): strong class of type Form; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

public class Form extends WorkspaceObject {
}
