// Stand-in for the PLM server's SOA client API (not the real one): Sanitizer.
package com.teamcenter.utility;

public class Sanitizer {
}
