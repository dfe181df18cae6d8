// Stand-in for the PLM server's SOA client API (not the real one): LovInfo.
package com.teamcenter.soa.client.model;

public class LovInfo {
}
