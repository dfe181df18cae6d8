/*
 * Represents one registered CAD file: a normalized file name, the directory path that
 * RegistryDirectory.addRegistryFile sets, the file's own CAD identifier, and a lazily created map
 * of RegistryModel entries keyed by each model's CAD identifier.
 */
package com.solneno.cadpdm.registry;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.MutableCADIdentifier;
import com.solneno.util.FileUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RegistryFile implements MutableCADIdentifier
{
    /**
     * Always stored normalized by the constructor and setName, which lets RegistryDirectory use it
     * directly as a map key.
     */
    String _name = null;
    /**
     * Null until the file is added to a RegistryDirectory.
     */
    String _path = null;

    private CADIdentifier _cadID = null;
    /**
     * Null until the first model is accepted, so the size, iterator and lookup methods treat null
     * as empty.
     */
    private Map _models = null;

    public RegistryFile(String name, CADIdentifier cadID) {
        _name = FileUtil.getFileNameWithLowerCaseExtension(name);
        _cadID = cadID;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = FileUtil.getFileNameWithLowerCaseExtension(name);
    }

    public String getPath(){
    	return _path;
    }

    public void setPath(String path){
    	_path = path;
    }

    public CADIdentifier getCADIdentifier() {
        return _cadID;
    }

    @Override
    public void setCADIdentifier(CADIdentifier cadID) {
        _cadID = cadID;
    }

    public synchronized int getSize() {
        int result = 0;
        if (_models != null) {
            result = _models.size();
        }
        return result;
    }

    public synchronized Iterator getRegistryModelIterator() {
        Iterator result = null;
        if (_models == null) {
            result = Collections.EMPTY_LIST.iterator();
        }
        else {
            result = _models.values().iterator();
        }
        return result;
    }

    public synchronized RegistryModel getRegistryModel(CADIdentifier cadID) {
        RegistryModel result = null;
        if (_models != null) {
            // The lookup uses CADIdentifier's equals and hashCode, as HashMap does.
            result = (RegistryModel) _models.get(cadID);
        }
        return result;
    }

    public synchronized void addRegistryModel(RegistryModel m) {
        CADIdentifier cadID = m.getCADIdentifier();
        // Models missing either identifier are silently ignored, and a model with an existing CAD
        // identifier replaces the earlier entry.
        if (cadID != null && m.getPDMIdentifier() != null) {
            if (_models == null) {
                _models = new HashMap(3);
            }
            _models.put(cadID, m);
        }
    }

    public synchronized void removeRegistryModel(CADIdentifier cadID) {
        if (_models != null) {
            _models.remove(cadID);
        }
    }
}
