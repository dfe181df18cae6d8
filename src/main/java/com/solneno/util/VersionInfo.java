package com.solneno.util;

/**
 * An object representing implementing this interface has version information
 * associated with it.
 */
public interface VersionInfo extends Logable 
{
  /**
   * Gets the human-friendly name of the product for this instance of the
   * VersionInfo
   * @return The human friendly product name
   */
   public String 
   getName();
   
   
  /**
   * Gets the major/minor version in the format MAJOR.MINOR
   * @return The version of this object
   */
   public String 
   getVersion();
   
  /**
   * Gets the build date for this product
   * @return The build date of this object
   */
   public String 
   getBuildDate();
}
