// Stand-in for the PLM server's SOA client API (not the real one): strong class of type ListOfValuesInteger; each getter reads the stored property.
package com.teamcenter.soa.client.model.strong;

public class ListOfValuesInteger extends ListOfValues {
}
