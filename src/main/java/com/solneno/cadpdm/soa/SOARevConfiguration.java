package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.Logable;
import com.solneno.util.ObjectUtil;

/**
 * <p>Handles information about BOM/assembly configuration.</p>
 */

public class SOARevConfiguration implements Logable {
    private boolean _asSaved = false;
    private boolean _asSavedMaster = false;

    private boolean _preciseIsImprecise = false;
    private boolean _preciseIsImpreciseMaster = false;

    private String _revisionRule = null;

    /**
     * <p>Create a revision configuration from the configured defaults.</p>
     */
    public SOARevConfiguration() {
        // The cast assumes the active service manager carries an SOAConfig; any other config type
        // fails here with a ClassCastException.
        SOAConfig scfg = (SOAConfig)ServiceManagerHolder.get().getConfig();

        _asSaved = scfg.getIManVersionRelationCheckOut().isSaved();
        _asSavedMaster = scfg.getIManVersionRelationCheckOutMaster().isSaved();

        _preciseIsImprecise = scfg.getIManPreciseIsImprecise();
        _preciseIsImpreciseMaster = scfg.getIManPreciseIsImpreciseMaster();

        // May be null or empty when no default is configured; unlike the setter, this path does
        // not turn an empty name into null.
        _revisionRule = scfg.getIManBOMRevisionRuleDefault();
    }


    /**
     * @return true if check out follows the "as-saved" dataset relationships
     */
    public boolean isAsSaved() {
        return _asSaved;
    }

    public void setAsSaved( boolean asSaved ) {
        _asSaved = asSaved;
    }

    /**
     * @return true if check out of the master follows the "as-saved" dataset relationships
     */
    public boolean isAsSavedMaster() {
        return _asSavedMaster;
    }

    public void setAsSavedMaster( boolean asSaved ) {
        _asSavedMaster = asSaved;
    }

    /**
     * @return true if "precise" general relationships in an assembly/BOM are treated as "imprecise"
     */
    public boolean isPreciseTreatedAsImprecise() {
        return _preciseIsImprecise;
    }

    public void setPreciseTreatedAsImprecise( boolean treatAsImprecise ) {
        _preciseIsImprecise = treatAsImprecise;
    }


    /**
     * @return true if "precise" master relationships are treated as "imprecise"
     */
    public boolean isPreciseTreatedAsImpreciseMaster() {
        return _preciseIsImpreciseMaster;
    }

    public void setPreciseTreatedAsImpreciseMaster( boolean treatAsImprecise ) {
        _preciseIsImpreciseMaster = treatAsImprecise;
    }


    /**
     * <p>Get the name of the assembly/BOM revision rule to use for item revision lookups.</p>
     * @return An assembly/BOM revision rule name
     */
    public String getRevisionRuleName() {
        return _revisionRule;
    }

    /**
     * <p>Set the revision rule to use for item revision lookups.</p>
     * @param ruleName The assembly/BOM rule name
     */
    public void setRevisionRuleName( String ruleName )  {
        // Empty names are stored as null so callers only have to check for null, not for "" as
        // well.
        _revisionRule = ObjectUtil.isEmpty(ruleName) ? null : ruleName;
    }


    /**
     * Writes every setting at debug level so a configuration can be traced from the log.
     */
    public void log() {
        LogHolder.debug( "Revision rule name: ", _revisionRule );
        LogHolder.debug( "Treat precise general relationships as imprecise? ", LogHolder.wrap(_preciseIsImprecise) );
        LogHolder.debug( "Treat precise master relationships as imprecise? ", LogHolder.wrap(_preciseIsImpreciseMaster) );
        LogHolder.debug( "Follow dataset general relationships? ", LogHolder.wrap(_asSaved) );
        LogHolder.debug( "Follow dataset master relationships? ", LogHolder.wrap(_asSavedMaster) );
    }

    public int getLogMessageLevel() {
        // Fixed log level for this object's messages.
        return 4;
    }
}
