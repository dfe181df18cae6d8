package com.solneno.cadpdm;

import java.util.Iterator;

import javax.swing.Icon;

/**
 * <code>TypeIconManager</code> interface provides the functions to access and
 * manage the icon data for each type.
 */
public interface TypeIconManager
{
   /**
    * Gets the icon file for the given type. Icon file is determined by
    * the writeable local directory + "type" + ".gif".
    * We will assume the icon file is in GIF format.
    * @param type the request type.
    * @return the icon file name with its relative path to class file path.
    * The caller will be responsible to get the full directory path. If it
    * could not find the icon file, it will return anyway the root icon
    * file name.
    */
   String getIconFileName(String type);

   /**
    * Gets the full icon file for the given type. Icon file is determined by
    * the writeable directory + type + ".gif". We will assume the icon file
    * is in GIF format.
    * @param type the request type
    * @return the icon file full path outside the jar file. If it could not
    * find the icon file, it will return anyway the root icon
    * file with its full path.
    */
   String getFullIconFileName(String type);

   /**
    * Checks whether the icon has been downloaded from the server.
    * @param type the request type.
    * @return <code>true</code> if the icon file exists. Otherwise, return
    * <code>false</code>.
    */
   boolean isIconDownLoaded(String type);

   /**
    * Downloads the icon file from the server if it could not find it.
    * @param type the request type.
    */
   void downLoadIconFile(String type);

   /**
    * Downloads the icon files from the server.  This can be used instead of
    * downLoadIconFile to download all icons into the cache.
    * @param types The types to download
    */
   void downLoadIconFiles(String[] types);

   /**
    * Downloads all the icon files for all the types.
    */
   void downLoadIconForAllTypes();

   /**
    * Gets the icon for the request entity.
    * @param entity the request entity.
    * @return the icon object.
    */
   Icon getIcon(OperationElement entity);

   /**
    * Gets the icon for the request type.
    * @param type the request type.
    * @return the icon object.
    */
   Icon getIcon(CADType type);

   /**
    * Gets the iterator for all the types. The object being iterated is
    * <code>String</code>.
    * @return the Iterator object.
    */
   java.util.Iterator getTypeIterator();

   /**
    * Saves out the type icon info to client side.
    */
   void saveIconInfo();
}
