package com.solneno.cadpdm.pe;

import com.ptc.cipjava.stringseq;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

/**
 * Utility to display messages in a message window.
 */

public class PEMessageWindow
{
    /**
     * Don't let anyone instantiate class.
     */
    private PEMessageWindow()
    {
    }

    /**
     * Display a message.
     * Wrapper for cipjava Session UIDisplayMessage function.
     * @param file Name of CipString file to use.
     * @param key Key in CipString file to use.
     */
    public static void display(String file, String key)
    {
	display(file, key, null);
    }

    /**
     * Display a message.
     * Wrapper for cipjava Session UIDisplayMessage function.
     * @param file Name of CipString file to use.
     * @param key Key in CipString file to use.
     * @param args Arguments for use in message
     */
    public static void display(String file, String key, Object[] args)
    {
	try {

	    Session s = 
		PEServiceManagerHolder.get().getSession();

	    // Arguments are turned into strings in order; a null or empty array sends an empty
	    // sequence.
	    stringseq strArgs =
		stringseq.create();

	    if (! ObjectUtil.isEmpty(args)) {
		int n = args.length;
		for (int i = 0; i < n; i++) {
		    strArgs.set(i, args[i].toString());
		}
	    }

	    s.UIDisplayMessage(file, key, strArgs);
	} catch(Exception e) {
	    // Display failures are only logged, never passed on to the caller.
	    LogHolder.log(e);
	    LogHolder.debug( "Could not display message from file: "
				, file
				, " key: "
				, key);
	}
    }
}
