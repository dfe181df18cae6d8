package com.solneno.cadpdm.soa.license;

/**
   Abstraction for the enterprise license and seat concept, hiding
   which service API is used to manage the enterprise license and seat.
 **/
public interface ILicenseUtil {
   /**
      Log into the enterprise license server to allow connect seat
      to be available after initialization.

      @throws Exception if the license could not be set up.
    **/
   public void init() throws Exception;

   /**
      Log out of the enterprise license server to free connect seat
      and enterprise license again.

      @throws Exception if the license could not be released
    **/
   public void release() throws Exception;

   /**
    * The other methods each send the same-named action to the license service; int results are the
    * service output value.
    */
   public int check() throws Exception;

   public void exit() throws Exception;

   public int get() throws Exception;

   public int init_get() throws Exception;

   public void release_exit() throws Exception;
}
