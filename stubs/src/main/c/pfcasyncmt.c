/* Stand-in for the CAD system's Java API (not the real one): the native library that
 * System.loadLibrary("pfcasyncmt") loads. The stand-in's session is plain Java, so the
 * library only has to exist; it exports nothing the program calls. */
int pfcasyncmt_stand_in = 1;
