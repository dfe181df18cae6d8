package com.solneno.cadpdm.iman;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.Logable;
import com.solneno.util.ObjectUtil;

/**
 * IManRevConfiguration
 * + public boolean isAsSaved()
 * + public boolean isAsSavedMaster()
 * + public boolean isPreciseTreatedAsImprecise()
 * + public boolean isPreciseTreatedAsImpreciseMaster()
 * + public String getRevisionRuleName()
 * + public void setRevisionRuleName(String)
 * + public void log()
 * + public int getLogMessageLevel()
 */
public class IManRevConfiguration implements Logable {

    private boolean _asSaved = false;

    private boolean _asSavedMaster = false;

    private boolean _preciseIsImprecise = false;

    private boolean _preciseIsImpreciseMaster = false;

    private String _revisionRule = null;

    public IManRevConfiguration() {
        // The active config must be an IManConfig, or this cast throws ClassCastException.
        // Defaults are taken from it once, at construction, and later setters override them.
        IManConfig icfg = (IManConfig) ServiceManagerHolder.get().getConfig();

        // "As saved" is true only when the configured check-out type is SAVED; NONE and CONFIGURED
        // both give false.
        _asSaved = icfg.getIManVersionRelationCheckOut().isSaved();

        _asSavedMaster = icfg.getIManVersionRelationCheckOutMaster().isSaved();

        _preciseIsImprecise = icfg.getIManPreciseIsImprecise();

        _preciseIsImpreciseMaster = icfg.getIManPreciseIsImpreciseMaster();

        _revisionRule = icfg.getIManBOMRevisionRuleDefault();
    }

    /** @return true if the General dataset relations should be followed as saved. */
    public boolean isAsSaved() {
        return _asSaved;
    }

    /** @param asSaved General dataset relations should be followed as saved. */
    public void setAsSaved(boolean asSaved) {
        _asSaved = asSaved;
    }

    /** @return true if the Master dataset relations should be followed as saved. */
    public boolean isAsSavedMaster() {
        return _asSavedMaster;
    }

    /** @param asSaved Master dataset relations should be followed as saved. */
    public void setAsSavedMaster(boolean asSaved) {
        _asSavedMaster = asSaved;
    }

    /** @return true if the General dataset relations should be interpreted as imprecise. */
    public boolean isPreciseTreatedAsImprecise() {
        return _preciseIsImprecise;
    }

    /** @param treatAsImprecise General dataset relations should be interpreted as imprecise. */
    public void setPreciseTreatedAsImprecise(boolean treatAsImprecise) {
        _preciseIsImprecise = treatAsImprecise;
    }

    /** @return true if the Master dataset relations should be interpreted as imprecise. */
    public boolean isPreciseTreatedAsImpreciseMaster() {
        return _preciseIsImpreciseMaster;
    }

    /** @param treatAsImprecise Master dataset relations should be interpreted as imprecise. */
    public void setPreciseTreatedAsImpreciseMaster(boolean treatAsImprecise) {
        _preciseIsImpreciseMaster = treatAsImprecise;
    }

    /** @return the configured revision rule. */
    public String getRevisionRuleName() {
        return _revisionRule;
    }

    /** @param ruleName sets the revision rule. */
    public void setRevisionRuleName(String ruleName) {
        // An empty rule name is stored as null, so getRevisionRuleName never returns "". null
        // appears to mean no rule name is set.
        _revisionRule = ObjectUtil.isEmpty(ruleName) ? null : ruleName;
    }

    public void log() {
        LogHolder.debug("Revision rule name: ", _revisionRule);

        LogHolder.debug("Treat precise general relationships as imprecise? ",
                        LogHolder.wrap(_preciseIsImprecise));

        LogHolder.debug("Treat precise master relationships as imprecise? ",
                        LogHolder.wrap(_preciseIsImpreciseMaster));

        LogHolder.debug("Follow dataset general relationships? ",
                        LogHolder.wrap(_asSaved));

        LogHolder.debug("Follow dataset master relationships? ",
                        LogHolder.wrap(_asSavedMaster));
    }

    public int getLogMessageLevel() {
        // These settings are logged at message level 4.
        return 4;
    }
}
