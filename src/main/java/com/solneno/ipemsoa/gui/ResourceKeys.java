/*
 * Declares string constants that name entries for the GUI's dialog captions and user messages, and
 * extends the com.solneno.cadpdm.gui key interface so code that implements or references this one
 * sees both sets. Each constant holds a dotted key, not display text: values starting with
 * "label." name captions and titles, values starting with "msg." name message texts, and the
 * second segment groups them by dialog or operation, such as check-in, check-out, cancel or open.
 * Because every field is a compile-time constant, Java copies its value into each class that uses
 * it, so changing a value means rebuilding those classes and updating the matching resource entry
 * at the same time.
 */
package com.solneno.ipemsoa.gui;

/** Resource keys for the soa gui.
 */

public interface ResourceKeys extends com.solneno.cadpdm.gui.ResourceKeys {
    // CheckIn/CheckIn As dialog resources
    public static final String LABEL_CHECKIN_TITLE = "label.checkin.title";                // String
    /**
     * The check-in dialog's title, OK and Cancel keys share the "label.checkin." prefix, and the
     * cancel and check-out dialogs below follow the same naming pattern.
     */
    public static final String LABEL_CHECKIN_OK = "label.checkin.ok";                      // String
    public static final String LABEL_CHECKIN_CANCEL = "label.checkin.cancel";              // String

    /**
     * The famtab keys nest one level deeper: the tab caption is "label.checkin.famtab", and its
     * two button captions add ".add" and ".addrecursive" under it.
     */
    public static final String LABEL_CHECKIN_FAMTAB = "label.checkin.famtab";              // String
    public static final String LABEL_CHECKIN_FAMTAB_ADD = "label.checkin.famtab.add";               // String
    public static final String LABEL_CHECKIN_FAMTAB_ADDRECURSIVE = "label.checkin.famtab.addrecursive"; // String

    /**
     * These are two standalone check-in captions with no sub-keys.
     */
    public static final String LABEL_CHECKIN_PRECISEBOM = "label.checkin.precisebom";              // String
    public static final String LABEL_CHECKIN_JT = "label.checkin.jt";                // String

    /**
     * A selector caption with All and None variants. The same three-key shape is used for the
     * cancel dialog and, under fetch and reserve, for check-out, so a new selector group can
     * follow it.
     */
    public static final String LABEL_CHECKIN_SELECTORS = "label.checkin.selectors";            // String
    public static final String LABEL_CHECKIN_SELECTORS_ALL = "label.checkin.selectors.all";        // String
    public static final String LABEL_CHECKIN_SELECTORS_NONE = "label.checkin.selectors.none";       // String
    
    /**
     * These captions are for the naming part of check-in, with one key for a new id and one for a
     * new revision.
     */
    public static final String LABEL_CHECKIN_NAMES = "label.checkin.names";                    // String
    public static final String LABEL_CHECKIN_NAMES_NEWID = "label.checkin.names.newid";              // String
    public static final String LABEL_CHECKIN_NAMES_NEWREV = "label.checkin.names.newrev";             // String
    // View Options form
    public static final String LABEL_VIEWS = "label.views";                      // String
    /**
     * The view options keys sit only two levels deep under "label.views": one for the tree and one
     * for the columns.
     */
    public static final String LABEL_VIEWS_TREE = "label.views.tree";                    // String
    public static final String LABEL_VIEWS_COLUMNS = "label.views.columns";                 // String

    // Cancel dialog resources
    public static final String LABEL_CANCEL_TITLE = "label.cancel.title";                  // String
    /**
     * Cancel dialog buttons use the same OK/Cancel pair as check-in, under "label.cancel.".
     */
    public static final String LABEL_CANCEL_OK = "label.cancel.ok";                        // String
    public static final String LABEL_CANCEL_CANCEL = "label.cancel.cancel";                // String
    /**
     * This is the cancel dialog's selector triple, built the same way as the check-in selectors.
     */
    public static final String LABEL_CANCEL_SELECTORS = "label.cancel.selectors";              // String
    public static final String LABEL_CANCEL_SELECTORS_ALL = "label.cancel.selectors.all";          // String
    public static final String LABEL_CANCEL_SELECTORS_NONE = "label.cancel.selectors.none";         // String

    // Check Out dialog resources
    public static final String LABEL_CHECKOUT_OK = "label.checkout.ok";                     // String
    /**
     * These are check-out captions for the Cancel and Delete buttons and a dependencies title,
     * followed by two selector triples, one for fetch and one for reserve.
     */
    public static final String LABEL_CHECKOUT_CANCEL = "label.checkout.cancel";               // String
    public static final String LABEL_CHECKOUT_DELETE = "label.checkout.delete";                   // String
    public static final String LABEL_CHECKOUT_DEPENDENCIES_TITLE = "label.checkout.dependencies.title";   // String
    public static final String LABEL_CHECKOUT_FETCH = "label.checkout.fetch";                     // String
    public static final String LABEL_CHECKOUT_FETCH_ALL = "label.checkout.fetch.all";                 // String
    public static final String LABEL_CHECKOUT_FETCH_NONE = "label.checkout.fetch.none";                // String
    public static final String LABEL_CHECKOUT_RESERVE = "label.checkout.reserve";                   // String
    public static final String LABEL_CHECKOUT_RESERVE_ALL = "label.checkout.reserve.all";             // String
    public static final String LABEL_CHECKOUT_RESERVE_NONE = "label.checkout.reserve.none";            // String
    /**
     * Unlike the check-in famtab group, the check-out famtab keys also have generic and instance
     * captions next to add and addrecursive.
     */
    public static final String LABEL_CHECKOUT_FAMTAB = "label.checkout.famtab";   
    public static final String LABEL_CHECKOUT_FAMTAB_ADD = "label.checkout.famtab.add";
    public static final String LABEL_CHECKOUT_FAMTAB_ADDRECURSIVE = "label.checkout.famtab.addrecursive";
    public static final String LABEL_CHECKOUT_FAMTAB_GENERIC = "label.checkout.famtab.generic";
    public static final String LABEL_CHECKOUT_FAMTAB_INSTANCE = "label.checkout.famtab.instance";

    // Simple Open Dialog, Advanced Open Dialog resources
    public static final String LABEL_CONTINUE = "label.continue";                   // VString
    /**
     * Continue and refresh have no dialog segment in their values, so both open dialogs share them
     * instead of each having its own.
     */
    public static final String LABEL_REFRESH = "label.refresh";                  // VString

    // ShowReserveDialog resources
    public static final String LABEL_YESNO_YES = "label.yesno.yes";              // VString
    /**
     * Yes and No captions for the reserve prompt live under "label.yesno.".
     */
    public static final String LABEL_YESNO_NO = "label.yesno.no";               // VString

    public static final String MSG_BOMSYNC_NOCURRENT = "msg.bomsync.nocurrent";             // VString
    public static final String MSG_COPYRIGHT = "msg.copyright";                 // VString
    public static final String MSG_CONTACT_SUPPORT = "msg.contact.support";              // VString

    /**
     * Check-out outcome messages. Cancel, fail, success and nothing form a four-key set that
     * repeats below for check-in, checkinas, checkinallco, checkinall and cancelco.
     */
    public static final String MSG_CHECKOUT_CANCEL = "msg.checkout.cancel";               // VString
    public static final String MSG_CHECKOUT_FAIL = "msg.checkout.fail";                 // VString
    public static final String MSG_CHECKOUT_SUCCESS = "msg.checkout.success";              // VString
    public static final String MSG_CHECKOUT_NOTHING = "msg.checkout.nothing";              // VString

    /**
     * A key whose name ends in _DETAIL pairs with the same name without it, and its value adds
     * "detail" to the last segment with no dot. For example, "msg.checkout.incomplete" pairs with
     * "msg.checkout.incompletedetail".
     */
    public static final String MSG_CHECKOUT_VALIDATION_ERROR = "msg.checkout.validationerror";        // VString
    public static final String MSG_CHECKOUT_VALIDATION_WARNING = "msg.checkout.validationwarning";      // VString
    public static final String MSG_CHECKOUT_INCOMPLETE = "msg.checkout.incomplete";           // VString
    public static final String MSG_CHECKOUT_INCOMPLETE_DETAIL = "msg.checkout.incompletedetail";   // VString
    /**
     * The simple-search messages cover two cases: an empty result and a failure.
     */
    public static final String MSG_CHECKOUT_SIMPLESEARCH_EMPTY = "msg.checkout.simplesearch.empty";   // VString
    public static final String MSG_CHECKOUT_SIMPLESEARCH_FAIL = "msg.checkout.simplesearch.fail";   // VString

    /**
     * These are check-out validation messages for mandatory values, reservation, modification
     * rights, and directory, session and export conflicts. The directory and session conflicts
     * each have a detail key.
     */
    public static final String MSG_CHECKOUT_MANDATORY = "msg.checkout.mandatory";            // VString
    public static final String MSG_CHECKOUT_ALREADYRESERVED = "msg.checkout.alreadyreserved";        // VString
    public static final String MSG_CHECKOUT_CANNOTMODIFY = "msg.checkout.cannotmodify";           // VString
    public static final String MSG_CHECKOUT_DIRECTORYCONFLICT = "msg.checkout.directoryconflict";      // VString
    public static final String MSG_CHECKOUT_DIRECTORYCONFLICT_DETAIL = "msg.checkout.directoryconflictdetail";  // VString
    public static final String MSG_CHECKOUT_SESSIONCONFLICT = "msg.checkout.sessionconflict";        // VString
    public static final String MSG_CHECKOUT_SESSIONCONFLICT_DETAIL = "msg.checkout.sessionconflictdetail"; // VString
    public static final String MSG_CHECKOUT_EXPORTCONFLICT = "msg.checkout.exportconflict";        // VString
    /**
     * Target directory problems get three separate keys: the directory is missing, the path is not
     * a directory, or it cannot be written.
     */
    public static final String MSG_CHECKOUT_NODIRECTORY = "msg.checkout.nodirectory";          // VString
    public static final String MSG_CHECKOUT_NOTADIRECTORY = "msg.checkout.notadirectory";        // VString
    public static final String MSG_CHECKOUT_CANNOTWRITE = "msg.checkout.cannotwrite";           // VString
    /**
     * Famtab messages during check-out, for an entry that already exists, an empty result and a
     * failure.
     */
    public static final String MSG_CHECKOUT_FAMTAB_EXISTS = "msg.checkout.famtab.exists";          // VString
    public static final String MSG_CHECKOUT_FAMTAB_EMPTY = "msg.checkout.famtab.empty";       // VString
    public static final String MSG_CHECKOUT_FAMTAB_FAIL = "msg.checkout.famtab.fail";         // VString
    /**
     * Advanced-search messages, for an empty result and for a search that cannot be created.
     */
    public static final String MSG_CHECKOUT_ADVSEARCH_EMPTY = "msg.checkout.advsearch.empty";       // VString
    public static final String MSG_CHECKOUT_ADVSEARCH_CANNOTCREATE = "msg.checkout.advsearch.cannotcreate";// VString

    /**
     * Check-in outcome messages use the shared four-key set, plus nocurrent and nomodified.
     */
    public static final String MSG_CHECKIN_CANCEL = "msg.checkin.cancel";                   // VString
    public static final String MSG_CHECKIN_FAIL = "msg.checkin.fail";                     // VString
    public static final String MSG_CHECKIN_SUCCESS = "msg.checkin.success";                  // VString
    public static final String MSG_CHECKIN_NOCURRENT = "msg.checkin.nocurrent";                // VString
    public static final String MSG_CHECKIN_NOTHING = "msg.checkin.nothing";                  // VString
    public static final String MSG_CHECKIN_NOMODIFIED = "msg.checkin.nomodified";               // VString
    public static final String MSG_CHECKIN_VALIDATION_ERROR = "msg.checkin.validationerror";        // VString
    public static final String MSG_CHECKIN_VALIDATION_WARNING = "msg.checkin.validationwarning";      // VString
    /**
     * The ipro conversion keys give a needed message with its detail, and a separate failure
     * message that has no detail key.
     */
    public static final String MSG_CHECKIN_IPRO_CONVERSION_NEEDED = "msg.checkin.ipro.conversionneeded"; // VString
    public static final String MSG_CHECKIN_IPRO_CONVERSION_NEEDED_DETAIL = "msg.checkin.ipro.conversionneededdetail"; // VString
    public static final String MSG_CHECKIN_IPRO_CONVERSION_FAILED = "msg.checkin.ipro.conversionfailed";// VString
    public static final String MSG_CHECKIN_MANDATORY = "msg.checkin.mandatory";              // VString
    /**
     * Only the missing-child message has a detail key. The missing-operand message stands alone.
     */
    public static final String MSG_CHECKIN_MISSINGCHILD = "msg.checkin.missingchild";           // VString
    public static final String MSG_CHECKIN_MISSINGCHILD_DETAIL = "msg.checkin.missingchilddetail";// VString
    public static final String MSG_CHECKIN_MISSINGOPERAND = "msg.checkin.missingoperand";         // VString
    /**
     * Generic check-in incomplete pair. The delete, keep and checkout variants below add a third
     * segment between "checkin" and "incomplete".
     */
    public static final String MSG_CHECKIN_INCOMPLETE = "msg.checkin.incomplete";             // VString
    public static final String MSG_CHECKIN_INCOMPLETE_DETAIL = "msg.checkin.incompletedetail";     // VString

    // Delete only
    public static final String MSG_CHECKIN_DELETE_INCOMPLETE = "msg.checkin.delete.incomplete";       // VString
    /**
     * For the delete case, the third segment is "delete".
     */
    public static final String MSG_CHECKIN_DELETE_INCOMPLETE_DETAIL = "msg.checkin.delete.incompletedetail"; // VString

    // Keep Lock only
    public static final String MSG_CHECKIN_KEEP_INCOMPLETE = "msg.checkin.keep.incomplete";       // VString
    /**
     * For the keep case, the third segment is "keep".
     */
    public static final String MSG_CHECKIN_KEEP_INCOMPLETE_DETAIL = "msg.checkin.keep.incompletedetail"; // VString

    // Checkout Lock only
    public static final String MSG_CHECKIN_CHECKOUT_INCOMPLETE = "msg.checkin.checkout.incomplete";       // VString
    /**
     * For the checkout case, the third segment is "checkout".
     */
    public static final String MSG_CHECKIN_CHECKOUT_INCOMPLETE_DETAIL = "msg.checkin.checkout.incompletedetail"; // VString

    /**
     * Check-in famtab messages cover only empty and fail, not the exists case that check-out has.
     */
    public static final String MSG_CHECKIN_FAMTAB_EMPTY = "msg.checkin.famtab.empty";            // VString
    public static final String MSG_CHECKIN_FAMTAB_FAIL = "msg.checkin.famtab.fail";              // VString

    /**
     * Check-in-as messages use the four-key set plus nocurrent, like check-in, but have no
     * validation keys.
     */
    public static final String MSG_CHECKINAS_CANCEL = "msg.checkinas.cancel";                 // VString
    public static final String MSG_CHECKINAS_FAIL = "msg.checkinas.fail";                   // VString
    public static final String MSG_CHECKINAS_SUCCESS = "msg.checkinas.success";                // VString
    public static final String MSG_CHECKINAS_NOCURRENT = "msg.checkinas.nocurrent";              // VString
    public static final String MSG_CHECKINAS_NOTHING = "msg.checkinas.nothing";                // VString

    /**
     * This operation has two separate "no" cases, noco and nocosession, besides the four-key set.
     */
    public static final String MSG_CHECKINALLCO_CANCEL = "msg.checkinallco.cancel";             // VString
    public static final String MSG_CHECKINALLCO_FAIL = "msg.checkinallco.fail";                 // VString
    public static final String MSG_CHECKINALLCO_SUCCESS = "msg.checkinallco.success";             // VString
    public static final String MSG_CHECKINALLCO_NOCO = "msg.checkinallco.noco";                 // VString
    public static final String MSG_CHECKINALLCO_NOCOSESSION = "msg.checkinallco.nocosession";    // VString
    public static final String MSG_CHECKINALLCO_NOTHING = "msg.checkinallco.nothing";             // VString

    /**
     * Check-in-all replaces the "no" case with an emptysession key.
     */
    public static final String MSG_CHECKINALL_CANCEL = "msg.checkinall.cancel";                 // VString
    public static final String MSG_CHECKINALL_FAIL = "msg.checkinall.fail";                     // VString
    public static final String MSG_CHECKINALL_SUCCESS = "msg.checkinall.success";                 // VString
    public static final String MSG_CHECKINALL_EMPTYSESSION = "msg.checkinall.emptysession";     // VString
    public static final String MSG_CHECKINALL_NOTHING = "msg.checkinall.nothing";               // VString

    /**
     * Cancelco messages include the four-key set, noco, validation error and warning, and an
     * incomplete pair.
     */
    public static final String MSG_CANCELCO_CANCEL = "msg.cancelco.cancel";                     // VString
    public static final String MSG_CANCELCO_FAIL = "msg.cancelco.fail";                         // VString
    public static final String MSG_CANCELCO_SUCCESS = "msg.cancelco.success";                     // VString
    public static final String MSG_CANCELCO_NOCO = "msg.cancelco.noco";                         // VString
    public static final String MSG_CANCELCO_NOTHING = "msg.cancelco.nothing";                   // VString
    public static final String MSG_CANCELCO_VALIDATION_ERROR = "msg.cancelco.validationerror";          // VString
    public static final String MSG_CANCELCO_VALIDATION_WARNING = "msg.cancelco.validationwarning";        // VString
    public static final String MSG_CANCELCO_INCOMPLETE = "msg.cancelco.incomplete";               // VString
    public static final String MSG_CANCELCO_INCOMPLETE_DETAIL = "msg.cancelco.incompletedetail";       // VString

    // Delete only
    public static final String MSG_CANCELCO_DELETE_INCOMPLETE = "msg.cancelco.delete.incomplete";               // VString
    /**
     * These are the delete-specific incomplete pair for cancelco, shaped like the check-in delete
     * keys.
     */
    public static final String MSG_CANCELCO_DELETE_INCOMPLETE_DETAIL = "msg.cancelco.delete.incompletedetail";     // VString

    // Export only
    public static final String MSG_CANCELCO_EXPORT_INCOMPLETE = "msg.cancelco.export.incomplete";                  // VString
    /**
     * The export-specific incomplete pair is found only under cancelco.
     */
    public static final String MSG_CANCELCO_EXPORT_INCOMPLETE_DETAIL = "msg.cancelco.export.incompletedetail";    // VString

    /**
     * The default description key has a single segment after "msg.", like the truncation and
     * user-service keys below.
     */
    public static final String MSG_DEFAULT_IMAN_DESCRIPTION = "msg.defaultimandescription";      // VString
    public static final String MSG_ERASE_INCOMPLETE = "msg.erase.incomplete";                   // VString
    public static final String MSG_ERASE_INCOMPLETE_DETAIL = "msg.erase.incompletedetail";         // VString
    /**
     * License messages for init, none, fail and in use.
     */
    public static final String MSG_LICENSE_INIT = "msg.license.init";                           // VString
    public static final String MSG_LICENSE_NONE = "msg.license.none";                           // VString
    public static final String MSG_LICENSE_FAIL = "msg.license.fail";                           // VString
    public static final String MSG_LICENSE_INUSE = "msg.license.inuse";                          // VString

    /**
     * Open and save each have only an incomplete pair, with no outcome keys.
     */
    public static final String MSG_OPEN_INCOMPLETE = "msg.open.incomplete";                   // VString
    public static final String MSG_OPEN_INCOMPLETE_DETAIL = "msg.open.incompletedetail";           // VString

    public static final String MSG_SAVE_INCOMPLETE = "msg.save.incomplete";                     // VString
    public static final String MSG_SAVE_INCOMPLETE_DETAIL = "msg.save.incompletedetail";           // VString
    /**
     * Truncation, longnames noclass and userservice each come as a message with its detail.
     */
    public static final String MSG_TRUNCATION = "msg.truncation";                 // VString
    public static final String MSG_TRUNCATION_DETAIL = "msg.truncationdetail";         // VString
    public static final String MSG_LONGNAMES_NOCLASS = "msg.longnames.noclass";                 // VString
    public static final String MSG_LONGNAMES_NOCLASS_DETAIL = "msg.longnames.noclassdetail";       // VString
    public static final String MSG_USERSERVICE = "msg.userservice";                           // VString
    public static final String MSG_USERSERVICE_DETAIL = "msg.userservicedetail";                // VString
    /**
     * User-settings keys cover only cancel and fail.
     */
    public static final String MSG_USER_SETTINGS_CANCEL = "msg.usersettings.cancel";                    // VString
    public static final String MSG_USER_SETTINGS_FAIL = "msg.usersettings.fail";                        // VString

    /**
     * This window raise prompt key has no detail or outcome variants.
     */
    public static final String MSG_WINDOW_RAISE_PROMPT = "msg.windowraiseprompt";                          // VString
    
    /**
     * The values in this group have no type comment and all sit under "msg.pemc.". The first field
     * must be referenced as MSC_PE_MC_USERINTERACTION, spelled exactly that way.
     */
    public static final String MSC_PE_MC_USERINTERACTION            = "msg.pemc.userinteraction";
    public static final String MSG_PE_MC_EXCEPTION                  = "msg.pemc.exception";
    public static final String MSG_PE_MC_INCORRECT_EXCEPTION        = "msg.pemc.incorrectexception";
    /**
     * Each null variant is its own key: nullerror, nullwarning and nullsave are not built from the
     * error and warning keys.
     */
    public static final String MSG_PE_MC_NULL_ERROR                 = "msg.pemc.nullerror";
    public static final String MSG_PE_MC_NULL_WARNING               = "msg.pemc.nullwarning";
    public static final String MSG_PE_MC_NULL_SAVE                  = "msg.pemc.nullsave";
    public static final String MSG_PE_MC_ERROR                      = "msg.pemc.error";
    public static final String MSG_PE_MC_WARNING                    = "msg.pemc.warning";
    public static final String MSG_PE_MC_FAIL                       = "msg.pemc.fail";
    public static final String MSG_PE_MC_SUCCESS                    = "msg.pemc.success";

    // File Select From UDF
    public static final String MSG_SELECT_DEP_UDF_MODEL = "msg.select.depUDFmodel";
    /**
     * These values use mixed case, unlike the rest of the file, so a resource entry must match
     * that case exactly to be found.
     */
    public static final String MSG_SELECT_DEP_UDF_MODEL_OPEN_FILE_DIALOG = "msg.select.depUDFmodelOpenFileDialog";
    public static final String MSG_SELECTED_SRC_MODEL = "msg.selected.srcModel";
    /**
     * The source-model value starts with "msg.selected." but the reference and no-model values
     * start with "msg.select.", so searching by field-name prefix will not find the same values.
     */
    public static final String MSG_SELECTED_REF_MODEL = "msg.select.refModel";
    public static final String MSG_SELECTED_NO_MODEL = "msg.select.noModel";
}
