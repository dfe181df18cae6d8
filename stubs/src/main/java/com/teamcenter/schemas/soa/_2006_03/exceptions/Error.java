// Stand-in for the PLM server's SOA client API (not the real one): the code and level of a service error.
package com.teamcenter.schemas.soa._2006_03.exceptions;

public class Error {
	public int code;
	public int level;
	public String message;
}
