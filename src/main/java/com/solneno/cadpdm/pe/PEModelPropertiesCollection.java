/*
 * Collects CAD models for an operation: each added file is recorded in order, and each model's
 * Properties are kept under a CADIdentifier built either from the file or from the name and type
 * properties read with the configured keys. Repeated additions for the same identifier go through
 * mergeProperties, so later values overlay earlier ones. A separate, lazily created map records
 * per file the names of non-master models, which the last four methods fill, query and count.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.ModelPropertiesCollection;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ReportedException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class holds the PE model properties and the associated files.
 */
public class PEModelPropertiesCollection implements ModelPropertiesCollection {
    
    /**
     * Files in the order added; a file added twice appears twice.
     */
    private List _files = new ArrayList();
    /**
     * Identifier to Properties; a value can be null when a model was added without properties, and
     * lookups rely on CADIdentifier equality.
     */
    private Map _models = new HashMap();
    private String _nameKey = null;
    private String _typeKey = null;
    /**
     * Created on first use by addNonMasterNameForFile, so every reader checks for null first.
     */
    private HashMap<File, Collection<String>> _fileModelMap = null;

    public static final String KEY_MODEL_NAME = "model_name";
    public static final String KEY_MODEL_TYPE = "model_type";

    /**
     * Public ctor using the default name and type keys.
     */
    public PEModelPropertiesCollection() {
        this(KEY_MODEL_NAME, KEY_MODEL_TYPE);
    }

    /**
     * Public ctor.
     *
     * @param nameKey the key used for model name property
     * @param typeKey the key used for model type property
     */
    public PEModelPropertiesCollection(String nameKey, String typeKey) {
        // Both keys are required because addModel(File, Properties) reads them to build the
        // identifier.
        if (ObjectUtil.isEmpty(nameKey)) {
            throw new ProgrammerException("No CAD name key");
        }
        if (ObjectUtil.isEmpty(typeKey)) {
            throw new ProgrammerException("No CAD type key");
        }
        _nameKey = nameKey;
        _typeKey = typeKey;
    }
    
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#addModel(java.io.File)
     */
    @Override
    public void addModel(File f) throws ReportedException, Exception {
        if (f != null) {
            CADIdentifier id = new PEIdentifier(f);
            // Merging with null keeps any properties already stored for this identifier, and
            // registers a new identifier with a null value.
            mergeProperties(id, null);
            _files.add(f);
        }
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#addModel(java.io.File, java.util.Properties)
     */
    @Override
    public void addModel(File f, Properties p)
        throws ReportedException, Exception {

        CADIdentifier id = null;
        if (p != null) {
            String name = p.getProperty(_nameKey);
            String type = p.getProperty(_typeKey);
            // The name property, when present, wins over the file and the identifier comes from
            // name and type. Without a name the file is required, and with a name the type is
            // required; either gap is logged and reported before anything is stored.
            if (ObjectUtil.isEmpty(name)) {
                if (f == null) {
                    LogHolder.log(Log.ERROR,
                        "File and model names are missing");
                    throw new ReportedException();
                }
                id = new PEIdentifier(f);
            } else {
                if (ObjectUtil.isEmpty(type)) {
                    LogHolder.log(Log.ERROR,
                        "Model type is missing for ", name);
                    throw new ReportedException();
                }
                id = new PEIdentifier(name, type);
            }
        } else {
            // With no properties and no file nothing is recorded.
            if (f != null) {
                id = new PEIdentifier(f);
            }
        }
        if (id != null) {
            mergeProperties(id, p);
        }
        if (f != null) {
            _files.add(f);
        }
    }
    
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#contains(com.solneno.cadpdm.CADIdentifier)
     */
    @Override
    public boolean contains(CADIdentifier id) {
        return _models.containsKey(id);
    }
    
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#getFileIterator()
     */
    @Override
    public Iterator getFileIterator() {
        return _files.iterator();
    }
    
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#getCADIdentifierIterator()
     */
    @Override
    public Iterator getCADIdentifierIterator() {
        return _models.keySet().iterator();
    }
    
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#getModelProperties(
     * com.solneno.cadpdm.CADIdentifier)
     */
    @Override
    public Properties getModelProperties(CADIdentifier id) {
        // Returns null both for an unknown identifier and for one added without properties;
        // contains tells the two apart.
        return (Properties)_models.get(id);
    }

    /**
     * Add new/merge new values into existing properties.
     */
    protected void mergeProperties(CADIdentifier id, Properties p) {
        
        // The first Properties stored for an identifier is the caller's own object, and later
        // merges write into it with putAll, so later values replace earlier ones key by key. A
        // stored null is replaced outright: adding id with null and then with {a=1} stores {a=1}.
        Properties old = (Properties)_models.get(id);
        if (old == null) {
            _models.put(id, p);
        } else {
            if (p != null) {
                old.putAll(p);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#addNonMasterNameForFile
     * (java.io.File, java.util.Properties)
     */
    @Override
    public void addNonMasterNameForFile(File file, Properties props) {
        // props must be non-null; a missing name property still adds a null entry.
        String modelName = props.getProperty(_nameKey);
        if (_fileModelMap == null) {
            _fileModelMap = new HashMap<File, Collection<String>>();
        }

        // A new list is created per file and put back each time; names are not de-duplicated.
        Collection<String> models = _fileModelMap.get(file);
        if (models == null) {
            models = new ArrayList<String>();
        }

        models.add(modelName);
        _fileModelMap.put(file, models);
    }

    /*
     * (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#
     * getAllNonMastersForFile(java.io.File)
     */
    @Override
    public Collection<String> getAllNonMastersForFile(File file) {
        if (_fileModelMap == null) {
            // Null means no name was recorded for this file or for any file; otherwise the stored
            // collection itself is returned.
            return null;
        }
        return _fileModelMap.get(file);
    }

    /*
     * (non-Javadoc)
     * @see com.solneno.cadpdm.ModelPropertiesCollection#
     * isNonMasterInInstructionFile(java.io.File, java.lang.String)
     */
    @Override
    public boolean isNonMasterInInstructionFile(File file, String instanceName) {
        boolean inInstrFile = false;
        if (_fileModelMap == null) {
            return inInstrFile;
        }
        Collection<String> models = _fileModelMap.get(file);
        // False when the map or the file's entry is absent.
        inInstrFile = (models != null && models.contains(instanceName));

        return inInstrFile;
    }

    /**
     * Sums every file's list, duplicates and null names included: two names for file A and one for
     * file B give 3.
     */
    @Override
    public int getNonMasterCount() {
        int count = 0;

        if (ObjectUtil.isEmpty(_fileModelMap)) {
            return count;
        }

        Iterator<Collection<String>> iter = _fileModelMap.values().iterator();
        while (iter.hasNext()) {
            Collection<String> models = iter.next();
            count += models.size();
        }

        return count;
    }

}
