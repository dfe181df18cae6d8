/*
 * Registers four replacement keys that resolve against the current operation element: the
 * directory and path of its CAD file, its CAD name, and its CAD type string. When the element
 * belongs to a collection, the file comes from the collection's master for that element, so
 * non-master elements resolve to the master's file. Each replacement returns null when there is no
 * current element or no CAD file.
 */
package com.solneno.cadpdm;

import com.solneno.util.ReplacementString;

public class DefaultReplacementString extends AuxFileReplacementString
{
    public static final String KEY_CAD_DIRECTORY = "cad_directory";
    public static final String KEY_CAD_FILE = "cad_file";
    public static final String KEY_CAD_NAME = "cad_name";
    public static final String KEY_CAD_TYPE = "cad_type";

    public DefaultReplacementString()
    {
        initialize();
    }

	private void initialize()
	{
		add(KEY_CAD_DIRECTORY, new ReplacementString()
		{
    		public Object getReplacement(String key)
    		{
    		    Object result = null;

    		    OperationElement elem = DefaultReplacementString.this.getOperationElement();
    		    if (elem != null)
    		    {
    		        // A collection is present, so the lookup goes through getMaster; without one
    		        // the element's own CAD file is used.
    		        OperationCollection c = elem.getOperationCollection();

    		        CADFile f = null;
                    if(c != null)
                        f = c.getMaster(elem).getCADFile();
                    else
                        f = elem.getCADFile();

    		        if(f != null)
    		            result = f.getParent();
    		    }

				return result;
			}
		});

		add(KEY_CAD_FILE, new ReplacementString()
		{
    		public Object getReplacement(String key)
    		{
    		    Object result = null;

    		    OperationElement elem = DefaultReplacementString.this.getOperationElement();
    		    if (elem != null)
    		    {
                    OperationCollection c = elem.getOperationCollection();

    		        CADFile f = null;
                    if(c != null)
                        f = c.getMaster(elem).getCADFile();
                    else
                        f = elem.getCADFile();

    		        if (f != null)
    		            result = f.getPath();
    		    }

				return result;
			}
		});

		add(KEY_CAD_NAME, new ReplacementString()
		{
    		public Object getReplacement(String key)
    		{
                Object result = null;

                OperationElement elem = DefaultReplacementString.this.getOperationElement();
                if (elem != null)
                    result = elem.getCADIdentifier().getCADName();

				return result;
			}
		});

		add(KEY_CAD_TYPE, new ReplacementString()
		{
    		public Object getReplacement(String key)
    		{
                Object result = null;

                OperationElement elem = DefaultReplacementString.this.getOperationElement();
                if (elem != null)
                    result = elem.getCADIdentifier().getCADType().getString();

				return result;
			}
		});
	}
}
