package com.solneno.cadpdm;

import com.solneno.util.Comparators;
import com.solneno.util.ThreeState;

import java.util.Comparator;
import java.util.List;

/**
 * An object that can be compared to another MasterComparable.
 * 
 * A MasterComparable object is used to keep items in a collection in sequential order from masters to 
 * first-level children to second-level children and so on.
 * 
 * The identifier for a MasterComparable object should be unique within its 
 * collection since it is used to create a parent-child relationship between 
 * objects in a collection.
 */
public class MasterComparable implements Comparable {

	/**
	 * Flag indicating whether the object is related to a master
	 * (has a master parent or is below the root of a hierarchy).
	 * UNKNOWN if the master parent state is unknown.
	 */
	private ThreeState _masterRelated = ThreeState.UNKNOWN;

	/**
	 * Set once in the constructor and returned as given by hasMasterParent; compareTo never reads
	 * it and orders only by the derived _masterRelated state.
	 */
	private ThreeState _masterParent = ThreeState.UNKNOWN;
	
	/**
	 * Identifiers from the root down to this object, never empty once constructed; e.g. [a, b, c]
	 * for c under b under a.
	 */
	private Object[] _path = null;

	/**
	 * Object used to sort identifiers.
	 */
	private Comparator _comparator = null;


	/**
	 * Constructor for use with the root of a hierarchy (which is represented by a list of identifiers).
	 * 
	 * @param path Identifiers of ancestors which uniquely identify the root object
	 * @param hasMasterParent Flag indicating whether the L0 component has a master parent
	 */
	public MasterComparable(List path, ThreeState hasMasterParent) {
		this(path, hasMasterParent, Comparators.COMPARABLE_COMPARATOR);
	}

	/**
	 * Constructor for use with the root of a hierarchy (which is represented by a list of identifiers).
	 * 
	 * @param path Identifiers of ancestors which uniquely identify the root object
	 * @param hasMasterParent Flag indicating whether the L0 component has a master parent
	 * @param comparator Comparator used to sort identifiers
	 */
	public MasterComparable(List path, ThreeState hasMasterParent, Comparator comparator) {
		// The list is copied into an array, so later changes to the caller's list do not alter
		// this object's ordering.
		_path = path.toArray(new Object[path.size()]);

		_masterParent = hasMasterParent;
		if (_masterParent.isUnknown()) {
			_masterRelated = ThreeState.UNKNOWN;
		} else if (_masterParent.isTrue() || (path.size() > 1)) {
			_masterRelated = ThreeState.TRUE ;
		} else { // !_masterParent.isTrue() &&  path.size() <= 1
			_masterRelated = ThreeState.FALSE ;
		}       
		_comparator = comparator;
	}

    /**
     * Constructor for use with non-root objects in a hierarchy.
     * 
     * @param identifier Identifier for the object
     * @param parent Parent object
     * @param hasMasterParent Flag indicating whether the object has a master parent
     */
    public MasterComparable(Object identifier, MasterComparable parent, ThreeState hasMasterParent) {
        // A child inherits its parent's comparator so that all objects in one hierarchy compare
        // identifiers the same way.
        this(identifier, parent, hasMasterParent, ((parent != null) ? parent._comparator 
			 : Comparators.COMPARABLE_COMPARATOR));
    }

    /**
     * Constructor for use with non-root objects in a hierarchy.
     * 
     * @param identifier Identifier for the object
     * @param parent Parent object
     * @param hasMasterParent Flag indicating whether the object has a master parent
     * @param comparator Comparator used to sort identifiers
     */
    public MasterComparable(Object identifier, MasterComparable parent, ThreeState hasMasterParent, Comparator comparator){
        if (parent != null) {
            int parentPathLen = parent._path.length;
            // identifier is one level deeper than the parent
            _path = new Object[parentPathLen + 1];
            // The parent's path is copied rather than shared, so each object keeps its own array.
            System.arraycopy(parent._path, 0, _path, 0, parentPathLen);
            _path[parentPathLen] = identifier;
        } else {
            _path = new Object[] { identifier };
        }

		_masterParent = hasMasterParent;
		if (_masterParent.isUnknown()) {
			_masterRelated = ThreeState.UNKNOWN;
		} else if (_masterParent.isTrue() || (parent!= null)) {
			_masterRelated = ThreeState.TRUE ;
		} else { // !_masterParent.isTrue() &&  parent == null
			_masterRelated = ThreeState.FALSE ;
		}       
        _comparator = comparator;
    }

    /**
     * Constructor for use with the root of hierarchy.
     * 
     * @param identifier Identifier for the object
     * @param hasMasterParent Flag indicating whether the object has a master parent
     */
    public MasterComparable(Object identifier, ThreeState hasMasterParent) {
        this(identifier, hasMasterParent, Comparators.COMPARABLE_COMPARATOR );
    }
    
    /**
     * Constructor for use with the root of hierarchy.
     * 
     * @param identifier Identifier for the object
     * @param hasMasterParent Flag indicating whether the object has a master parent
     * @param comparator Comparator used to sort identifiers
     */
    public MasterComparable(Object identifier, ThreeState hasMasterParent, Comparator comparator) {
        _path = new Object[] { identifier };

		_masterParent = hasMasterParent;
		if (_masterParent.isUnknown()) {
			_masterRelated = ThreeState.UNKNOWN;
		} else if (_masterParent.isTrue()) {
			_masterRelated = ThreeState.TRUE ;
		} else { // !_masterParent.isTrue()
			_masterRelated = ThreeState.FALSE ;
		}

        _comparator = comparator;
    }

	public ThreeState hasMasterParent() {
		return _masterParent;
	}

    /**
     * Get ID of immediate parent object.
     * E.g. if a is parent of b, and b is parent of c, this returns b when called against c.
     * 
     * @return ID of immediate parent master, or null for a root object
     */
    public Object getImmediateMasterIdentifier() {
    	Object result = null;

		// A path of length one is a root, which has no parent, so null is returned.
		if (_path.length > 1) {
			result = _path[_path.length-2];
		}

    	return result;
    }

    /**
     * Get ID of root object.
     * E.g. if a is parent of b, and b is parent of c, this returns a when called against c.
     * 
     * @return ID of root object, or null for a root object
     */
    public Object getMasterIdentifier() {
    	Object result = null;

		// For [a, b, c] this returns a; for a root [a] it returns null rather than a itself.
		if (_path.length > 1) {
			result = _path[0];
		}

    	return result;
    }

    /**
     * Get ID of current object.
     * E.g. if a is parent of b, and b is parent of c, this returns c when called against c.
     * 
     * @return ID of current object
     */
    public Object getSelfIdentifier() {
        return _path[_path.length-1];                	
    }

    @Override
	public String toString() {
    	StringBuffer buf = new StringBuffer();
        buf.append("[");
		for (int i = 0; i < _path.length; i++) {
            if (i != 0) {
                buf.append(",");
            }
        	buf.append(_path[i]) ;
        }
        buf.append("]");
        return buf.toString();
    }

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object obj) {
		int result = 0;
		MasterComparable other = (MasterComparable)obj;
	
		// Only objects in the same master-related state are ordered by path; otherwise the state
		// alone decides.
		if (_masterRelated == other._masterRelated) {
			// both objects have the same master relation state, so compare their paths
			int n = _path.length;
			int nOther = other._path.length;
				
			int nMin = Math.min(n, nOther);

			for (int i=0; i < nMin; ++i) {
				result = _comparator.compare(_path[i], other._path[i]);
				if (result != 0) {
				   break;
				}
			}
			// Equal common prefixes mean one path is a prefix of the other; e.g. [a, b] sorts
			// before [a, b, c].
			if ((result == 0) && (n != nOther)) {
				// the shorter path is an ancestor of the longer one and sorts first
				result = (n < nOther) ? -1 : 1;
			}
		} else {
			// order: master related (TRUE) first, then FALSE, then UNKNOWN
			switch (_masterRelated.getInt()){
				// FALSE sorts after TRUE and before UNKNOWN, so it returns 1 only against a TRUE
				// object.
				case ThreeState.FALSE_INT: { // false
					result =  other._masterRelated.isTrue()? 1 : -1 ;
					break;
				} case ThreeState.TRUE_INT: { // true
					result =  -1 ;
					break;
				} default: {
					result =  1 ;
					break;
				}
			}
		}
		return result;	
	}
	
}
