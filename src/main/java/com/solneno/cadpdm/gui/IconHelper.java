package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.Icon;

/**
 * Provides a centralized registry of icons used by this framework.
 *
 * This icon helper assumes the follow form for icon resource bundle keys:
 *
 * com.solneno.cadpdm.gui.IconHelper.<CADTypeString>
 *
 */
public class IconHelper {

    /**
     * Prefix for all properties.
     */
    public static final String ICON_PREFIX = "com.solneno.cadpdm.gui.IconHelper.";

    /**
     * Property suffix for Unresolved icons.
     */
    public static final String ICON_UNRESOLVED_SUFFIX = "Unresolved";

    /**
     * Property suffix for Related Drawing icons from CAD.
     */
    public static final String ICON_RELATED_DRW_FROM_CAD_SUFFIX = "RelatedFromCAD";

    /**
     * Property suffix for Related Drawing icons from PDM.
     */
    public static final String ICON_RELATED_DRW_FROM_PDM_SUFFIX = "RelatedFromPDM";

    /**
     * Property suffix for navigator icons to show where there is an active session.
     */
    public static final String ICON_SUFFIX = "_SESSION";

    /**
     * The default icon property, used when I don't know how to find an icon any other
     * way...
     */
    public static final String ICON_CAD_TYPE_DEFAULT = IconHelper.ICON_PREFIX + "iconCADTypeDefault";

    /**
     * The cache is keyed by both resource key strings and CADType objects; failed lookups are not
     * cached and are retried on every call.
     */
    private static Map _icons = new HashMap();

    /**
     * Not meant to be instantiated.
     */
    private IconHelper() {

    }

    /**
     * Gets the Icon associated with a particular resource bundle key. This convenience
     * method should be used sparingly, as it adds the potential for errors.
     *
     * @param key the resource bundle key
     * @return the lazy-loaded Icon
     */
    public static Icon getIcon(String key) {
        Icon result = (Icon) _icons.get(key);
        if (result == null) {
            result = newIcon(key);
            if (result != null) {
                _icons.put(key, result);
            }
        }
        return result;
    }

    /**
     * @param type The type of the CAD file to get the icon.
     * @return The corresponding icon, or the default CAD type icon if not resolved.
     */
    public static Icon getIcon(CADType type) {
        // The type icon manager takes precedence over the cache and is asked on every call.
        Icon result = ServiceManagerHolder.get().getTypeIconManager().getIcon(type);
        if (result == null) {
            result = (Icon) _icons.get(type);
            if (result == null) {
                result = newIcon(IconHelper.ICON_PREFIX + type.getString());
                if (result == null) {
                    // The default icon is cached under this type too, so a missing type-specific
                    // icon is not looked up again.
                    result = getIcon(ICON_CAD_TYPE_DEFAULT);
                }
                if (result != null) {
                    _icons.put(type, result);
                }
            }
        }
        return result;
    }

    /**
     * @param id the cadid to get the icon from.
     * @return The corresponding icon, or the default CAD type icon if not resolved.
     */
    public static Icon getIcon(CADIdentifier id) {
        return getIcon(id.getCADType());
    }

    public static Icon getIcon(CADIdentifier id, OperationElement elem) {
        // An icon for the element itself wins over the icon for its CAD type.
        Icon result = ServiceManagerHolder.get().getTypeIconManager().getIcon(elem);

        if (result == null) {
            result = getIcon(id.getCADType());
        }

        return result;
    }

    /**
     * Return the icon associated with a particular OperationElement.
     *
     * @param elem the OperationElement to get the Icon for.
     * @return The corresponding icon, or the default CAD type icon if not resolved.
     */
    public static Icon getIcon(OperationElement elem) {
        return getIcon(elem.getCADIdentifier());
    }

    private static Icon newIcon(String key) {
        Icon result = null;
        String path = null;
        try {
            // A missing key is only logged at debug level, and null is returned.
            path = ServiceManagerHolder.get().getResourceBundle().getString(key);
        }
        catch (MissingResourceException e) {
            LogHolder.debug("No icon for resource bundle key ", key);
        }

        if (!ObjectUtil.isEmpty(path)) {
            result = GUIUtil.newImageIconFromResource(path);
        }

        return result;
    }

    /**
     * Returns the icon for the CAD type of a file.
     *
     * @param file the file whose icon is returned
     * @return the Icon that tells what type a CAD Identifier is
     */
    public static Icon getIcon(File file) {
        CADFile cadFile = ServiceManagerHolder.get().newCADFile(file);
        // The icon depends only on the CAD type the operation handler finds for the file.
        CADIdentifier cadId = ServiceManagerHolder.get().getCADOperationHandler().getCADIdentifer(cadFile);
        return IconHelper.getIcon(cadId.getCADType());
    }
}
