/* Stand-in for the CAD system's asynchronous toolkit library (not the real one): an empty native
   library, so that System.loadLibrary("pfcasyncmt") finds something to load. */
int pfcasyncmt_stand_in(void) { return 0; }
