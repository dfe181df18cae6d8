/*
 * Decides whether the BOM-exclusion popup command is offered by asking PopupHelper to compare the
 * selection against the exclusion parameter and its true value.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcCommand.CommandAccess;
import com.ptc.pfc.pfcCommand.DefaultUICommandAccessListener;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.pe.PEParameterHelper;

public class ExcludeBOMCommandAccessListener extends DefaultUICommandAccessListener {

    private Session _session;

    /**
     * The session given here is kept and used for every later access check.
     */
    public ExcludeBOMCommandAccessListener( 
            Session currentSession) {
        
        _session = currentSession;

    }

    public CommandAccess OnCommandAccess(boolean AllowErrorMessages) {

        return PopupHelper.canIncludeOrExcludeDisplayPopupMenu(_session, 
                PEParameterHelper.getExclusionParameterName(), 
                PEParameterHelper.getExclusionParameterValueTrue());

    }

}
