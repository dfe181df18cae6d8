package com.solneno.gui;

import com.solneno.util.ObjectUtil;

import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * <p>An implementation of the {@link javax.swing.JTree JTree} that is
 * used by other PDMSConsole components like
 * {link: JListOfValuesComboBox} and
 * {link: JListOfValuesButton}.</p>
 */
public class JListOfValuesTree extends JTree {
	/**
	 * Serialization id kept fixed at 1 so serialized trees stay readable across compatible builds
	 * of this class.
	 */
	private static final long serialVersionUID = 1L;
    private Object _root = null;
    private HashMap _parentchildMap = new HashMap();
    private HashMap _childListMap = new HashMap();
    private TreeModel _treemodel = null;

    public JListOfValuesTree( ) { 
        this( "",
              new HashMap(),
              new HashMap()
             );
    }

    /**
     * The two maps are keyed by the node name of each parent node; a null map makes addChildren
     * throw a NullPointerException, so the no-argument constructor passes an empty root and empty
     * maps.
     */
    public JListOfValuesTree( Object root, 
                              HashMap parentchildMap, 
                              HashMap childListMap
                              )
    {
        super();
        _root = root;
        _parentchildMap = parentchildMap;
        _childListMap = childListMap;
        // Create a Tree Model.
        _treemodel = createTreeModel( _root, _parentchildMap, _childListMap);
        // Create a tree with the above model.
        this.setModel( _treemodel );
        // The focus on the tree must be set to false. Otherwise if the root node
        // of the tree contains more than one child nodes the JListOfValuesTree
        // Popup gets hidden when the user tries to expand a child node. 
        this.setFocusable(false);
    }

    /**
     * <p>Method to generate a TreeModel</p>
     * @param treeRoot
     *     Root Element of Tree
     * @param treeParentChildMap
     *     Map that contains the Parent Child relationships
     * @param treeChildListMap
     *     Map that contains the actual Child nodes of each parent node.
     * @return TreeModel 
     *     A DefaultTreeModel
     */    
    public TreeModel createTreeModel(Object treeRoot, HashMap treeParentChildMap, HashMap treeChildListMap)
    {   
        TreeModel treeModel = null;
        // The root node carries no LOVValue, so it displays the root's own toString and reports an
        // empty actual value.
        CreateDefaultMutableTreeNode treeRootNode = new CreateDefaultMutableTreeNode(treeRoot, null);
        // Populate the root node .
        addChildren( treeRootNode, treeParentChildMap, treeChildListMap );
        // Create a Tree model.
        treeModel = new DefaultTreeModel( treeRootNode, false );
        return treeModel;
    }
    
    /**
     * <p>Method to populate the root node. The actual values of the root
     * nodes are retrieved from the Map object. From the root node it recurses
     * down the hierarchical tree till it reaches the ultimate leaf nodes,
     * which are the lowest level members of the tree hierarchy. When it reaches
     * the ultimate leaf nodes, the recursion stops and they are added
     * as children to their parents.
     */
    public void addChildren( CreateDefaultMutableTreeNode rootNode, HashMap parentchildMap, HashMap childListMap )
    {
        // Both arrays are positional: entry i of the sub list names belongs to entry i of the
        // values, so the sub list must be at least as long as the values array.
        Object[] subLovNames = (Object[])parentchildMap.get( rootNode.getNodeName() );
        LOVValue[] lovValues = (LOVValue[])childListMap.get( rootNode.getNodeName() );
        if ( !ObjectUtil.isEmpty( lovValues ) )
        {
            for (int i=0; i < lovValues.length; i++)
            {
                boolean hasChildren = false;
                // By default a child is named by its value's actual value; a non-null sub list
                // name replaces it and marks the child for recursion.
                Object subNode = lovValues[i].getActualValue( false );
                if ( !ObjectUtil.isEmpty(subLovNames) )
                {
                    // An index past the end of a shorter sub list array throws
                    // ArrayIndexOutOfBoundsException here.
                    Object node = subLovNames[i];
                    // Avoid adding empty child nodes because of any data related
                    // or programatic errors.
                    if ( node != null )
                    {
                        subNode = node;
                        hasChildren = true;
                    }
                }
                // Populate each Parent Node with Children.
                CreateDefaultMutableTreeNode childNode= new CreateDefaultMutableTreeNode( subNode, lovValues[i] );
                rootNode.add(childNode);
                if ( hasChildren )
                {
                    // Recursion follows the sub list names, so a name that leads back to an
                    // ancestor would recurse without end.
                    addChildren( childNode, parentchildMap, childListMap );
                }
            } // end for.
        } // end if.
    } // end method.

    //----------------------------------------------------------------------------------
    /**
     * Inner Class.
     * <p>Helper class to a create DefaultMutableTreeNode. </p>
     */
    class CreateDefaultMutableTreeNode extends DefaultMutableTreeNode
    {
		private static final long serialVersionUID = 1L;
        Object nodeName = null;
        LOVValue _lovValue = null;
        
        /**
         * The node argument must not be null, since its toString supplies the user object.
         */
        CreateDefaultMutableTreeNode( Object node, LOVValue lovValue )
        {
            // Call to super is required as the Parent Class
            // does not have a default Constructor
            super(node.toString());
            // Instantiate the class variables.
            nodeName = node;
            _lovValue = lovValue;
            
        	// The focus on the tree must be set to false. Otherwise if the root node
        	// of the tree contains more than one child nodes the JListOfValuesTree
        	// Popup gets hidden when the user tries to expand a child node. 
            JListOfValuesTree.this.setFocusable(false);
        }

        /** Retrive the LOVValue associated with this node */
        public LOVValue getLOVValue()
        { 
            // Provide get access to lovValue.
            return ( _lovValue );
        }

        public Object getNodeName()
        {
            return nodeName;
        }

        /** This method is called by the tree view, to display the tree 
         *  node, override the default implementation to display the value ONLY
         */
        public String toString()
        {
            String result = null;
            // Nodes with a value display its formatted text with description; only the root or
            // value-less nodes fall back to the node name.
            if ( ObjectUtil.isEmpty( _lovValue ) )
            {
                result = nodeName.toString();
            }
            else
            {
            	// This will make sure the description gets displayed.
            	result = _lovValue.toString();
            }
            return result;
        }

        public Object getActualValue(boolean isDescAttached)
        {
            Object result = null;
            if ( ObjectUtil.isEmpty( _lovValue ) )
            {
                // A node without a value reports an empty string, not null, so callers can use the
                // result without a null check.
                result = "";
            }
            else
            {
                result = _lovValue.getActualValue(isDescAttached);
            }
            return result;
        }

        public String getDisplayValue(boolean isDescAttached)
        {
            String result = null;
            if ( ObjectUtil.isEmpty( _lovValue ) )
            {
                result = "";
            }
            else
            {
                result = _lovValue.getDisplayValue(isDescAttached);
            }
            return result;
        }
    }
}
