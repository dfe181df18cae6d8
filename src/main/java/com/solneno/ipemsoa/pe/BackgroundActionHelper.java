/*
 * Registers the two background commands with the PE session. install() builds one listener per
 * command name and passes each to the private overload, which obtains the Session through
 * PEServiceManagerHolder and calls UICreateCommand. Any jxthrowable from that call is rethrown as
 * a CADException with the CAD_ERROR prefix and the command name. Because of this, the service
 * manager must hold a session before install is called.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcCommand.UICommandActionListener;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.pe.PEServiceManager;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;

public class BackgroundActionHelper
{
    /** Background new model command */
    public static final String CMD_BACKGROUND_NEW_MODEL = "txd_backgroundNewModel";
    /** Background cache manager command */
    public static final String CMD_BACKGROUND_CACHE_MANAGER = "txd_backgroundCacheManager";

    /**
     * Install listeners
     * @throws CADException
     */
    public static void install()
        throws CADException
    {
        // Commands are registered in order. A failure on the new-model command propagates, so the
        // cache-manager command is then not registered.
        install(new BackgroundNewModelActionListener(), CMD_BACKGROUND_NEW_MODEL);
        install(new BackgroundCacheManagerActionListener(), CMD_BACKGROUND_CACHE_MANAGER);
    }

    private static void install(UICommandActionListener listener, String cmdName)
        throws CADException
    {
        PEServiceManager pesm = PEServiceManagerHolder.get();
        Session session = pesm.getSession();
        try
        {
            session.UICreateCommand(cmdName, listener);
        }
        catch (jxthrowable e)
        {
            throw new CADException("Error installing background action command: " + cmdName, e,
                CADException.CADExceptionMsgPrefix.CAD_ERROR);
        }
    }

}
