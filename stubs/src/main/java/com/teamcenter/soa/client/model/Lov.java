// Stand-in for the PLM server's SOA client API (not the real one): Lov.
package com.teamcenter.soa.client.model;

public class Lov {
}
