/*
 * Caches one file listing per directory, taken from a CADFile made through the service manager,
 * and answers name lookups against it. Both lookup methods load a directory on its first request
 * and reuse the cached map after that. Keys are rewritten by
 * FileUtil.getFileNameWithLowerCaseExtension, so names passed in must already be in that form to
 * match.
 */
package com.solneno.cadpdm.registry;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultPurgeMemo implements Registry.PurgeMemo{

 // directory -> its file listing, keyed by file name with lower-case extension
 private Map _directories = new HashMap();
 
 /**
  * Compares name exactly against the rewritten keys and does no case folding of its own.
  */
 public boolean contains(String dir , String name){

  Map files = (Map) _directories.get(dir);
	if (files == null){
    CADFile cadFile= ServiceManagerHolder.get().newCADFile(dir ,null);
	  files = cadFile.listNoVersion();
    changeFileNameExtensionToLowerCase(files);
    _directories.put(dir ,files);    
	}
  return files.containsKey(name);
 }
  
 /**
  * Returns whatever value the listing maps name to.
  */
 public Object getFileData(String dir , String name){
  Map files = (Map) _directories.get(dir);
	if (files == null){
    CADFile cadFile= ServiceManagerHolder.get().newCADFile(dir ,null);
	  files = cadFile.listNoVersion();
    changeFileNameExtensionToLowerCase(files);
    _directories.put(dir ,files);    
	}
  return files.get(name);
 }
 
  private void changeFileNameExtensionToLowerCase(Map files){
   
      // Rewritten entries go into a separate map, because changing files while walking its
      // entrySet would break the iteration.
      Map result = new HashMap();
   	  ArrayList keyRemoveList = new ArrayList();
        
      Iterator iter = files.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
      	    Object val = entry.getValue();
            
            // Every original key is removed, even one the rewrite leaves unchanged, and putAll
            // restores it.
            keyRemoveList.add(key);

            key = FileUtil.getFileNameWithLowerCaseExtension(key);    
      	    // If two original names rewrite to the same key, the one iterated last wins.
      	    result.put(key,val);
        }
        
        Iterator listIter = keyRemoveList.iterator();
        while ( listIter.hasNext()){
            Object key = listIter.next();
            files.remove(key);
        }
        
        files.putAll(result);
                    
       
  } 
    
 
}
