package com.solneno.cadpdm;

/**
 * The <code>StampHelper</code> class is a utility class that provides static methods
 * for manipulating Stamps.  It is responsible for getting and operating upon the correct
 * Stamp, such as finding the Stamp associated with an Assembly master rather than with
 * an Assembly occurrence.
 */
public class StampHelper {

    /**
     * Private so the class holds only static helpers and is never instantiated.
     */
    private StampHelper() {
        // just to keep anyone from instantiating this
    }

    /**
     * Set the IntegrationModOther bit, indicating this element was modified via
     * an integration.
     * @param elem The <code>OperationElement</code> whose stamp is to be modified.
     */
    public static void setIntegrationModOther (OperationElement elem) {
        // Stamps are read and written on the master, so an occurrence is swapped for its master
        // first; every helper here does the same before touching the stamp.
        if (!elem.isMaster()) {
            elem = elem.getOperationCollection().getMaster(elem);
        }

        // An element may have no CAD stamp, in which case the call does nothing and no bit is set.
        Stamp cadStamp = elem.getCADStamp();

        if (cadStamp != null) {
            cadStamp.setIntegrationModOther();
        }
    }

    /**
     * Set the IntegrationModNone bit, indicating this element was not modified via
     * an integration.
     * @param elem The <code>OperationElement</code> whose stamp is to be modified.
     */
    public static void setIntegrationModNone (OperationElement elem) {
        if (!elem.isMaster()) {
            elem = elem.getOperationCollection().getMaster(elem);
        }

        // With no CAD stamp nothing is changed; callers cannot tell this apart from a successful
        // set.
        Stamp cadStamp = elem.getCADStamp();

        if (cadStamp != null) {
            cadStamp.setIntegrationModNone();
        }
    }

    /**
     * Set the IntegrationModAttr bit, indicating this element was modified via
     * an attribute-only integration.
     * @param elem The <code>OperationElement</code> whose stamp is to be modified.
     */
    public static void setIntegrationModAttr (OperationElement elem) {
        if (!elem.isMaster()) {
            elem = elem.getOperationCollection().getMaster(elem);
        }

        // With no CAD stamp the request is dropped silently.
        Stamp cadStamp = elem.getCADStamp();

        if (cadStamp != null) {
            cadStamp.setIntegrationModAttr();
        }
    }

    /**
     * Returns true if the IntegrationModOther bit is set, indicating this element
     * was modified via an integration.
     * @param elem The <code>OperationElement</code> whose stamp is to be evaluated.
     * @return <b>true</b> if the IntegrationModOther bit on this element's stamp is
     * set; <b>false</b> otherwise.
     */
    public static boolean isIntegrationModOther (OperationElement elem) {
        // Defaults to false so an element without a CAD stamp reads as unmodified.
        boolean result = false;
        if (!elem.isMaster()) {
            elem = elem.getOperationCollection().getMaster(elem);
        }

        Stamp cadStamp = elem.getCADStamp();

        if (cadStamp != null) {
            result = cadStamp.isIntegrationModOther();
        }

        return result;
    }

    /**
     * Returns true if the IntegrationModNone bit is set, indicating this element
     * was not modified via an integration.
     * @param elem The <code>OperationElement</code> whose stamp is to be evaluated.
     * @return <b>true</b> if the IntegrationModNone bit on this element's stamp is
     * set; <b>false</b> otherwise.
     */
    public static boolean isIntegrationModNone (OperationElement elem) {
        // An element with no stamp returns false here too, so an absent stamp and a cleared bit
        // look the same to callers.
        boolean result = false;
        if (!elem.isMaster()) {
            elem = elem.getOperationCollection().getMaster(elem);
        }

        Stamp cadStamp = elem.getCADStamp();

        if (cadStamp != null) {
            result = cadStamp.isIntegrationModNone();
        }

        return result;
    }

    /**
     * Returns true if the IntegrationModAttr bit is set, indicating this element
     * was modified via an attribute-only integration.
     * @param elem The <code>OperationElement</code> whose stamp is to be evaluated.
     * @return <b>true</b> if the IntegrationModAttr bit on this element's stamp is
     * set; <b>false</b> otherwise.
     */
    public static boolean isIntegrationModAttr (OperationElement elem) {
        boolean result = false;
        if (!elem.isMaster()) {
            elem = elem.getOperationCollection().getMaster(elem);
        }

        Stamp cadStamp = elem.getCADStamp();

        if (cadStamp != null) {
            result = cadStamp.isIntegrationModAttr();
        }

        return result;
    }

    /**
     * Returns true if any of the IntegrationMod bits are set, indicating this
     * element was modified via an integration.
     * @param elem The <code>OperationElement</code> whose stamp is to be evaluated.
     * @return <b>true</b> if any of the IntegrationMod bits on this element's stamp are
     * set; <b>false</b> otherwise.
     */
    public static boolean isIntegrationModified (OperationElement elem) {
        // False when there is no stamp, even though no bit was ever recorded.
        boolean result = false;
        if (!elem.isMaster()) {
            elem = elem.getOperationCollection().getMaster(elem);
        }

        Stamp cadStamp = elem.getCADStamp();

        if (cadStamp != null) {
            result = cadStamp.isIntegrationModified();
        }

        return result;
    }

}
