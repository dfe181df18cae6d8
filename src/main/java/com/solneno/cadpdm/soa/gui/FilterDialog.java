package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElementFilter;
import com.solneno.cadpdm.OperationElementFilterAction;
import com.solneno.cadpdm.OperationElementFilterCondition;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.CADTypeFilterCondition;
import com.solneno.cadpdm.filters.CADTypePairFilterCondition;
import com.solneno.cadpdm.filters.CheckOutFilterAction;
import com.solneno.cadpdm.filters.DependencyFilterAction;
import com.solneno.cadpdm.filters.LogicalAndFilterCondition;
import com.solneno.cadpdm.filters.LogicalNotFilterCondition;
import com.solneno.cadpdm.filters.MasterFilterCondition;
import com.solneno.cadpdm.filters.MasterParentFilterCondition;
import com.solneno.cadpdm.filters.OperandFilterAction;
import com.solneno.cadpdm.soa.filters.SOABOMFilterCondition;
import com.solneno.cadpdm.soa.filters.SOABOMMapFilterCondition;
import com.solneno.gui.GUIUtil;
import com.solneno.util.LogHolder;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A dialog for interactively building and inspecting filters.
 * Note that this class will not allow you to create arbitrary
 * filters. Rather, this class will help you build filters that
 * this class knows about. In other words, if you build a more
 * powerful (or just plain weird) filter, this class will
 * not understand it and may not show it correctly.
 *
 * See also OperationElementFilter and OperationElementFilterList for
 * details regarding how filters work.
 *
 * This version considers the SOA specific filter conditions.
 */
public class FilterDialog extends com.solneno.cadpdm.gui.FilterDialog {

    /**
     * Resource key for the minimized icon of the dialog.
     */
    private static final String
        ICON_MINIMIZED = "com.solneno.cadpdm.gui.FilterDialog.iconMin";

    /**
     * The title of the dialog.
     */
    private static final String
        LABEL_TITLE = "com.solneno.cadpdm.gui.FilterDialog.lblTitle";

    /**
     * The label for the OK button.
     */
    private static final String
        LABEL_OK = "com.solneno.cadpdm.gui.FilterDialog.lblOK";

    /**
     * The label for the Cancel button.
     */
    private static final String
        LABEL_CANCEL = "com.solneno.cadpdm.gui.FilterDialog.lblCancel";

    /**
     * Label for the condition section.
     */
    private static final String
        LABEL_CONDITIONS =
        "com.solneno.cadpdm.gui.FilterDialog.lblConditions";

    /**
     * Label for the CAD type subcondition.
     */
    private static final String
        LABEL_CADTYPE_CONDITION =
        "com.solneno.cadpdm.gui.FilterDialog.lblCADTypeCondition";

    /**
     * Label for the relation subcondition.
     */
    private static final String
        LABEL_RELATION_CONDITION =
        "com.solneno.cadpdm.gui.FilterDialog.lblRelationCondition";

    /**
     * Label for the model with master parents subcondition.
     */
    private static final String
        LABEL_MASTER_PARENTS_CONDITION =
        "com.solneno.cadpdm.gui.FilterDialog.lblMasterParentsCondition";

    /**
     * Label for the model is not a master subcondition.
     */
    private static final String
        LABEL_NON_MASTER_CONDITION =
        "com.solneno.cadpdm.gui.FilterDialog.lblNonMasterCondition";

    /**
     * Label for the referencer with master parents subcondition.
     */
    private static final String
        LABEL_REFERENCER_MASTER_PARENTS_CONDITION =
        "com.solneno.cadpdm.gui.FilterDialog." +
        "lblReferencerMasterParentsCondition";

    /**
     * Label for the referencer is not a master subcondition.
     */
    private static final String
        LABEL_REFERENCER_NON_MASTER_CONDITION =
        "com.solneno.cadpdm.gui.FilterDialog." +
        "lblReferencerNonMasterCondition";

    /**
     * Label for the SOA BOM condition.
     */
    private static final String
        LABEL_BOM_CONDITION =
        "com.solneno.cadpdm.gui.FilterDialog.lblBOMCondition";

    /**
     * Label used where BOM generation is allowed.
     */
    private static final String
        LABEL_BOM_ALLOWED =
        "com.solneno.cadpdm.gui.FilterDialog.lblBOMAllowed";

    /**
     * Label used where BOM generation is not allowed.
     */
    private static final String
        LABEL_BOM_NOT_ALLOWED =
        "com.solneno.cadpdm.gui.FilterDialog.lblBOMNotAllowed";

    /**
     * Label used where a BOM is present.
     */
    private static final String
        LABEL_BOM_PRESENT =
        "com.solneno.cadpdm.gui.FilterDialog.lblBOMPresent";

    /**
     * Label used where a BOM is not present.
     */
    private static final String
        LABEL_BOM_NOT_PRESENT =
        "com.solneno.cadpdm.gui.FilterDialog.lblBOMNotPresent";

    /**
     * Label for the action section.
     */
    private static final String
        LABEL_ACTIONS = "com.solneno.cadpdm.gui.FilterDialog.lblActions";

    /**
     * Add a dependency if the condition is fulfilled.
     */
    private static final String
        LABEL_ADD_IF_TRUE =
        "com.solneno.cadpdm.gui.FilterDialog.lblAddIfTrue";

    /**
     * Do not add a dependency if the condition is fulfilled.
     */
    private static final String
        LABEL_REJECT_IF_TRUE =
        "com.solneno.cadpdm.gui.FilterDialog.lblRejectIfTrue";

    /**
     * Add a dependency if the condition is true, or do not add if the
     * condition is false.
     */
    private static final String
        LABEL_ADD_IF_TRUE_REJECT_IF_FALSE =
        "com.solneno.cadpdm.gui.FilterDialog.lblAddIfTrueRejectIfFalse";

    /**
     * Fetch if the condition is true.
     */
    private static final String
        LABEL_FETCH_IF_TRUE =
        "com.solneno.cadpdm.gui.FilterDialog.lblFetchIfTrue";

    /**
     * Do not fetch if the condition is true.
     */
    private static final String
        LABEL_NO_FETCH_IF_TRUE =
        "com.solneno.cadpdm.gui.FilterDialog.lblNoFetchIfTrue";

    /**
     * Fetch if the condition is true, do not fetch if the condition is false.
     */
    private static final String
        LABEL_FETCH_IF_TRUE_NO_FETCH_IF_FALSE =
        "com.solneno.cadpdm.gui.FilterDialog." +
        "lblFetchIfTrueNoFetchIfFalse";

    /**
     * Reserve if the condition is true.
     */
    private static final String
        LABEL_RESERVE_IF_TRUE =
        "com.solneno.cadpdm.gui.FilterDialog.lblReserveIfTrue";

    /**
     * Do not reserve if the condition is true.
     */
    private static final String
        LABEL_NO_RESERVE_IF_TRUE =
        "com.solneno.cadpdm.gui.FilterDialog.lblNoReserveIfTrue";

    /**
     * Reserve if the condition is true, do not reserve if the condition is false.
     */
    private static final String
        LABEL_RESERVE_IF_TRUE_NO_RESERVE_IF_FALSE =
        "com.solneno.cadpdm.gui.FilterDialog.lblReserveIfTrueNoReserveIfFalse";

    /**
     * Always fetch if the referencer has master parents, even if nothing
     * else in the filter selects the child.
     */
    private static final String
        LABEL_ALWAYS_FETCH_MASTER_CHILDREN =
        "com.solneno.cadpdm.gui.FilterDialog." +
        "lblAlwaysFetchMasterChildren";

    /**
     * The resource bundle handle for the error message.
     */
    public static final String
        MSG_ERROR = "com.solneno.cadpdm.gui.FilterDialog.msgError";

    // The BOM condition choice code for "BOM allowed".
    private static final int BOM_ALLOWED = 0;

    // The BOM condition choice code for "BOM not allowed".
    private static final int BOM_NOT_ALLOWED = 1;

    // The BOM condition choice code for "BOM present".
    private static final int BOM_PRESENT = 2;

    // The BOM condition choice code for "BOM not present".
    private static final int BOM_NOT_PRESENT = 3;

    // The trigger mode code for "Fetch if true".
    private static final int TRIGGER_FETCH_IF_TRUE = 0;

    // The trigger mode code for "do not fetch if true".
    private static final int TRIGGER_NO_FETCH_IF_TRUE = 1;

    // The trigger mode code for "fetch if true, but do not fetch if false".
    private static final int TRIGGER_FETCH_IF_TRUE_NO_FETCH_IF_FALSE = 2;

    // The trigger mode code for "Reserve if true".
    private static final int TRIGGER_RESERVE_IF_TRUE = 3;

    // The trigger mode code for "do not reserve if true".
    private static final int TRIGGER_NO_RESERVE_IF_TRUE = 4;

    // The trigger mode code for "reserve if true, but do not reserve if false".
    private static final int TRIGGER_RESERVE_IF_TRUE_NO_RESERVE_IF_FALSE = 5;

    // The GUI checkbox for the CADTypeFilterCondition.
    private JCheckBox
        _cadTypeCondition = null;

    // The GUI choices for the CADType membership in CADTypeFilterCondition.
    private CADTypeChoices
        _cadTypeChoices = null;

    // The GUI checkbox for the CADTypePairFilterCondition.
    private JCheckBox
        _relationCondition = null;

    // The GUI choices for the CADType membership in CADTypePairFilterCondition.
    private CADTypeChoices
        _relationChoices = null;

    // The GUI checkbox for the MasterParentFilterCondition with isChildTested==true.
    private JCheckBox
        _masterParentsCondition = null;

    /**
     * The GUI checkbox for the MasterFilterCondition with
     * isChildTested==true and isMasterTested==false.
     */
    private JCheckBox
        _nonMasterCondition = null;

    // The GUI checkbox for the MasterParentFilterCondition with isChildTested==false.
    private JCheckBox
        _referencerMasterParentsCondition = null;

    /**
     * The GUI checkbox for the MasterFilterCondition with
     * isChildTested==false and isMasterTested==false.
     */
    private JCheckBox
        _referencerNonMasterCondition = null;

    // The GUI checkbox for the SOA BOM condition.
    private JCheckBox
        _bomCondition = null;

    // The GUI menu for choosing the BOM condition.
    private JComboBox
        _bomConditionMenu = null;

    // The possible BOM condition choices.
    private GUIUtil.LabelHolder[] _bomConditionChoices = null;

    // The GUI menu for configuring the DependencyFilterAction trigger mode.
    private JComboBox
        _dependencyAction = null;

    // The possible GUI menu triggers for the DependencyFilterAction.
    private GUIUtil.LabelHolder[] _dependencyTriggers = null;

    // The GUI menu for configuring the fetch or reserve action trigger mode.
    private JComboBox
        _fetchAction = null;

    // The possible GUI menu triggers for the fetch or reserve action.
    private GUIUtil.LabelHolder[] _fetchTriggers = null;

    // The checkbox for the option to always fetch master children.
    private JCheckBox
        _alwaysFetch = null;

    /**
     * The horizontal gap.
     */
    public static final int
        HGAP = 2;

    /**
     * The vertical gap.
     */
    public static final int
        VGAP = 2;

    // The current collection of operations, or null if no collection associated.
    private OperationCollection
        _collection = null;

    // The current filter, or null.
    private OperationElementFilterList
        _filter = null;

    /**
     * Creates a new FilterDialog.
     *
     * @param owner The owner dialog.
     */
    public FilterDialog(Dialog owner) {
        super(owner);
        createDialog();
    }

    /**
     * Translate the values chosen in the GUI to construct a filter
     * in the given list.
     *
     * @param filter The filter list to update with the values of
     * this dialog. If null, nothing is done.
     */
    protected void updateFilter(OperationElementFilterList filter) {
        // A null list is ignored so that activate(OperationElementSimpleFilter) can pass a filter
        // that was never set without a check of its own.
        if (filter == null) return;
        LogHolder.debug("Building a filter...");
        // Any earlier content of the list is dropped, so the list afterwards holds exactly one
        // filter, or two when the always-fetch box is checked. setFilter relies on this shape when
        // it reads a list back.
        filter.clear();
        final OperationElementFilter
            f = new OperationElementFilter();
        filter.addFilter(f);
        final LogicalAndFilterCondition
            cond = new LogicalAndFilterCondition();
        // All checked conditions are combined with a logical "and" into this one condition. If
        // nothing is checked, the "and" holds no subconditions.
        f.setCondition(cond);
        if (_cadTypeCondition.isSelected()) {
            CADTypeFilterCondition
                condType = new CADTypeFilterCondition();
            CADType[]
                cadTypes = _cadTypeChoices.getSelectedTypes();
            condType.addType(cadTypes);
            cond.addCondition(condType);
            LogHolder.debug("Filter condition: The model is ", cadTypes);
        }
        if (_relationCondition.isSelected()) {
            CADTypePairFilterCondition
                pairType = new CADTypePairFilterCondition();
            CADType[]
                parentTypes = _relationChoices.getSelectedTypes(),
                childTypes = null;
            pairType.addParentType(parentTypes);
            // The model-is types are also used as the child side of the pair condition. setFilter
            // reverses this by filling the model-is choices from the child types.
            if (_cadTypeCondition.isSelected()) {
                childTypes = _cadTypeChoices.getSelectedTypes();
                pairType.addChildType(childTypes);
            }
            cond.addCondition(pairType);
            LogHolder.debug("Filter condition: The model is referenced by ", parentTypes,
                            " and the model is ", childTypes);
        }
        if (_masterParentsCondition.isSelected()) {
            MasterParentFilterCondition
                mpCond = new MasterParentFilterCondition();
            mpCond.setChildTested(true);
            cond.addCondition(mpCond);
            LogHolder.debug("Filter condition: The model has master parents");
        }
        if (_nonMasterCondition.isSelected()) {
            MasterFilterCondition
                nmCond = new MasterFilterCondition();
            nmCond.setMasterTested(false);
            nmCond.setChildTested(true);
            cond.addCondition(nmCond);
            LogHolder.debug("Filter condition: The model is not a master");
        }
        if (_referencerMasterParentsCondition.isSelected()) {
            MasterParentFilterCondition
                mpCond = new MasterParentFilterCondition();
            mpCond.setChildTested(false);
            cond.addCondition(mpCond);
            LogHolder.debug("Filter condition: The model's referencer has master parents");
        }
        if (_referencerNonMasterCondition.isSelected()) {
            MasterFilterCondition
                nmCond = new MasterFilterCondition();
            nmCond.setMasterTested(false);
            nmCond.setChildTested(false);
            cond.addCondition(nmCond);
            LogHolder.debug("Filter condition: The model's referencer is a non-master");
        }
        GUIUtil.LabelHolder
            lh = null;
        if (_bomCondition.isSelected()) {
            final LogicalNotFilterCondition
                notCond;
            lh = (GUIUtil.LabelHolder)_bomConditionMenu.getSelectedItem();
            // Codes come from _bomConditionChoices, so the default branch is only reached if that
            // array gains a code with no case here.
            switch (lh.code) {
                case BOM_ALLOWED:
                    cond.addCondition(new SOABOMMapFilterCondition());
                    break;
                case BOM_NOT_ALLOWED:
                    notCond = new LogicalNotFilterCondition();
                    notCond.setCondition(new SOABOMMapFilterCondition());
                    cond.addCondition(notCond);
                    break;
                case BOM_PRESENT:
                    cond.addCondition(new SOABOMFilterCondition());
                    // Both presence variants, plain and negated, set the HAS_BOM_CONDITION option
                    // on the filter. The map-based "allowed" variants do not set it.
                    f.setFilterOption
                        (SOABOMFilterCondition.HAS_BOM_CONDITION,
                         SOABOMFilterCondition.HAS_BOM_CONDITION);
                    break;
                case BOM_NOT_PRESENT:
                    notCond = new LogicalNotFilterCondition();
                    notCond.setCondition(new SOABOMFilterCondition());
                    cond.addCondition(notCond);
                    f.setFilterOption
                        (SOABOMFilterCondition.HAS_BOM_CONDITION,
                         SOABOMFilterCondition.HAS_BOM_CONDITION);
                    break;
                default:
                    LogHolder.debug("Unknown BOM condition code");
                    break;
            }
            LogHolder.debug("Filter condition: ", lh.label);
        }
        final DependencyFilterAction
            depAct = new DependencyFilterAction();
        lh = (GUIUtil.LabelHolder)_dependencyAction.getSelectedItem();
        // The dependency menu codes 0 to 2 are passed straight through as the trigger mode, so
        // their order in _dependencyTriggers must match the trigger modes of
        // DependencyFilterAction.
        depAct.setTriggerMode(lh.code);
        f.addAction(depAct);
        LogHolder.debug("Filter action: ", lh.label);
        OperationElementFilterAction
            flagAct = null;
        lh = (GUIUtil.LabelHolder)_fetchAction.getSelectedItem();
        // The six menu codes fall into two groups of three. Codes 0 to 2 become an
        // OperandFilterAction and codes 3 to 5 become a CheckOutFilterAction, each with trigger
        // mode code modulo 3. For example, TRIGGER_NO_RESERVE_IF_TRUE (4) gives a
        // CheckOutFilterAction with mode 1.
        switch (lh.code) {
            case TRIGGER_FETCH_IF_TRUE:
                flagAct = new OperandFilterAction();
                flagAct.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
                f.addAction(flagAct);
                break;
            case TRIGGER_NO_FETCH_IF_TRUE:
                flagAct = new OperandFilterAction();
                flagAct.setTriggerMode(OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE);
                f.addAction(flagAct);
                break;
            case TRIGGER_FETCH_IF_TRUE_NO_FETCH_IF_FALSE:
                flagAct = new OperandFilterAction();
                flagAct.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE);
                f.addAction(flagAct);
                break;
            case TRIGGER_RESERVE_IF_TRUE:
                flagAct = new CheckOutFilterAction();
                flagAct.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
                f.addAction(flagAct);
                break;
            case TRIGGER_NO_RESERVE_IF_TRUE:
                flagAct = new CheckOutFilterAction();
                flagAct.setTriggerMode(OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE);
                f.addAction(flagAct);
                break;
            case TRIGGER_RESERVE_IF_TRUE_NO_RESERVE_IF_FALSE:
                flagAct = new CheckOutFilterAction();
                flagAct.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE);
                f.addAction(flagAct);
                break;
            default:
                LogHolder.debug("Unknown fetch/reserve code for ", lh);
                break;
        }
        LogHolder.debug("Filter action: ", lh.label);
        // The always-fetch option is stored as a second, independent filter, not as part of the
        // "and" condition. If the referencer has master parents, it adds the dependency and sets
        // the operand with trigger mode 0, whatever the first filter decides.
        if (_alwaysFetch.isSelected()) {
            final OperationElementFilter
                f2 = new OperationElementFilter();
            filter.addFilter(f2);
            final MasterParentFilterCondition
                mpCond = new MasterParentFilterCondition();
            mpCond.setChildTested(false);
            f2.setCondition(mpCond);
            final DependencyFilterAction
                mustAddAct = new DependencyFilterAction();
            mustAddAct.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
            f2.addAction(mustAddAct);
            final OperandFilterAction
                opAct = new OperandFilterAction();
            opAct.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
            f2.addAction(opAct);
            LogHolder.debug("Additional filter: Always fetch model if referencer has master parents");
        }
    }

    /**
     * Return the filter that this dialog has constructed.
     *
     * @return OperationElementFilterList The filter list, never null.
     * If no filter has been set, a new list is built from the dialog
     * values. See also updateFilter(list).
     *
     * @see #updateFilter
     */
    public OperationElementFilterList getFilter() {
        OperationElementFilterList result = null;
        // An explicitly set list is returned as it is. A fresh list is built from the current
        // dialog values only when no list was given through
        // activate(OperationElementSimpleFilter).
        if (_filter == null) {
            result = new OperationElementFilterList();
            updateFilter(result);
        } else {
            result = _filter;
        }
        return result;
    }

    /**
     * Set the filter. See getFilter for assumptions about the
     * possible forms of the given filter.
     *
     * @param f The values to enter into the GUI. If null or empty,
     * the GUI is left unchanged.
     *
     * @see #getFilter
     */
    public void setFilter(OperationElementFilterList f) {
        // Only the first filter of the list is decoded into the GUI. Controls that the filter does
        // not mention keep whatever state they already had.
        if (f == null) return;
        final Iterator
            fIter = f.getFilterIterator();
        if (!fIter.hasNext()) return;
        final OperationElementFilter
            f1 = (OperationElementFilter)fIter.next();
        final OperationElementFilterCondition
            cond = f1.getCondition();
        // Only filters whose top condition is a logical "and", as updateFilter builds them, are
        // understood. Any other form leaves the GUI as it was.
        if (!(cond instanceof LogicalAndFilterCondition)) {
            LogHolder.debug("No logical \"and\" condition in filter");
            return;
        }
        final Iterator
            cIter = ((LogicalAndFilterCondition)cond).
            getConditionIterator();
        while (cIter.hasNext()) {
            Object
                obj = cIter.next();
            boolean
                negated = false;
            // One level of negation is unwrapped before the type tests. The negated flag only
            // changes the result for the two BOM conditions; for the other conditions the negation
            // is ignored.
            if (obj instanceof LogicalNotFilterCondition) {
                negated = true;
                obj = ((LogicalNotFilterCondition)obj).getCondition();
            }
            if (obj instanceof CADTypeFilterCondition) {
                CADTypeFilterCondition
                    condType = (CADTypeFilterCondition)obj;
                _cadTypeChoices.setSelectedTypes(condType.toArray());
                _cadTypeCondition.setSelected(true);
            } else if (obj instanceof CADTypePairFilterCondition) {
                CADTypePairFilterCondition
                    pairType = (CADTypePairFilterCondition)obj;
                _relationChoices.setSelectedTypes(pairType.toParentArray());
                _relationCondition.setSelected(true);
                CADType[]
                    childTypes = pairType.toChildArray();
                // A pair condition with no child types leaves the model-is choices untouched.
                if (childTypes.length > 0) {
                    _cadTypeChoices.setSelectedTypes(childTypes);
                    _cadTypeCondition.setSelected(true);
                }
            } else if (obj instanceof MasterFilterCondition) {
                MasterFilterCondition
                    mCond = (MasterFilterCondition)obj;
                // The non-master flavour is told apart only by isChildTested; isMasterTested is
                // not read back.
                if (mCond.isChildTested()) {
                    _nonMasterCondition.setSelected(true);
                } else {
                    _referencerNonMasterCondition.setSelected(true);
                }
            } else if (obj instanceof MasterParentFilterCondition) {
                MasterParentFilterCondition
                    mpCond = (MasterParentFilterCondition)obj;
                if (mpCond.isChildTested()) {
                    _masterParentsCondition.setSelected(true);
                } else {
                    _referencerMasterParentsCondition.setSelected(true);
                }
            } else if (obj instanceof SOABOMFilterCondition) {
                _bomCondition.setSelected(true);
                // The stored condition class and the negation together pick one of the four BOM
                // choices. For example, a negated SOABOMFilterCondition selects BOM_NOT_PRESENT.
                _bomConditionMenu.
                    setSelectedIndex(GUIUtil.index(_bomConditionChoices,
                                                   negated ?
                                                   BOM_NOT_PRESENT :
                                                   BOM_PRESENT,
                                                   0));
            } else if (obj instanceof SOABOMMapFilterCondition) {
                _bomCondition.setSelected(true);
                _bomConditionMenu.
                    setSelectedIndex(GUIUtil.index(_bomConditionChoices,
                                                   negated ?
                                                   BOM_NOT_ALLOWED :
                                                   BOM_ALLOWED,
                                                   0));
            } else {
                LogHolder.debug("Unrecognized condition in filter ", obj);
            }
        }
        final Iterator
            aIter = f1.getActionIterator();
        while (aIter.hasNext()) {
            final Object
                obj = aIter.next();
            if (obj instanceof DependencyFilterAction) {
                final DependencyFilterAction
                    depAct = (DependencyFilterAction)obj;
                _dependencyAction.
                    setSelectedIndex(GUIUtil.index(_dependencyTriggers,
                                                   depAct.getTriggerMode(),
                                                   0));
            } else if (obj instanceof OperandFilterAction) {
                final OperandFilterAction
                    opAct = (OperandFilterAction)obj;
                // i starts at 0, so an OperandFilterAction with an unknown trigger mode selects
                // the first fetch menu entry.
                int i = 0;
                switch (opAct.getTriggerMode()) {
                    case OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE:
                        i = GUIUtil.index(_fetchTriggers,
                                          TRIGGER_FETCH_IF_TRUE,
                                          0);
                        break;
                    case OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE:
                        i = GUIUtil.index(_fetchTriggers,
                                          TRIGGER_NO_FETCH_IF_TRUE,
                                          0);
                        break;
                    case OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE:
                        i = GUIUtil.index(_fetchTriggers,
                                          TRIGGER_FETCH_IF_TRUE_NO_FETCH_IF_FALSE,
                                          0);
                        break;
                    default:
                        break;
                }
                _fetchAction.setSelectedIndex(i);
            } else if (obj instanceof CheckOutFilterAction) {
                final CheckOutFilterAction
                    coAct = (CheckOutFilterAction)obj;
                // CheckOutFilterAction modes 0 to 2 map back to the reserve entries, codes 3 to 5,
                // mirroring updateFilter.
                int i = 0;
                switch (coAct.getTriggerMode()) {
                    case OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE:
                        i = GUIUtil.index(_fetchTriggers,
                                          TRIGGER_RESERVE_IF_TRUE,
                                          0);
                        break;
                    case OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE:
                        i = GUIUtil.index(_fetchTriggers,
                                          TRIGGER_NO_RESERVE_IF_TRUE,
                                          0);
                        break;
                    case OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE:
                        i = GUIUtil.index(_fetchTriggers,
                                          TRIGGER_RESERVE_IF_TRUE_NO_RESERVE_IF_FALSE,
                                          0);
                        break;
                    default:
                        break;
                }
                _fetchAction.setSelectedIndex(i);
            } else {
                LogHolder.debug("Unrecognized action in filter ", obj);
            }
        }
        // Any second filter in the list turns the always-fetch box on, whatever that filter
        // contains; if there is no second filter, the box is cleared.
        _alwaysFetch.setSelected(fIter.hasNext());
    }

    /**
     * Show the dialog. Local filters are associated with the given collection
     * of operations.
     *
     * @param c The collection of operations. May be null. The filter object
     * associated with the given collection is reflected in the dialog, and
     * if you click OK, the dialog invokes setFilter on the associated
     * collection.
     *
     * @return boolean True if OK was clicked. If OK is not clicked, the
     * collection is unchanged.
     *
     * @exception InterruptedException Thrown if interrupted.
     * @exception InvocationTargetException Thrown on GUI exception.
     *
     * @see #getFilter()
     */
    public boolean activate(OperationCollection c)
        throws InterruptedException,
               InvocationTargetException {
        boolean
            result = false;
        // The GUI is loaded from the collection's current filter before the dialog is shown. On
        // OK, a filter is written back to the collection.
        _collection = c;
        _filter = null;
        setFilter(c == null ? null : c.getFilter());
        result = super.activate();
        // When OK is clicked and the collection is not null, the collection receives getFilter():
        // a list built fresh from the dialog, since _filter is cleared above.
        if (result && c != null) c.setFilter(getFilter());
        return result;
    }

    /**
     * Shows the dialog. Local filters are stored in the given filter
     * object.
     *
     * @param f The filter object. Only a filter list is reflected in and
     * updated by the dialog.
     *
     * @return Returns true if OK was clicked.
     *
     * @exception InterruptedException Thrown if interrupted.
     * @exception InvocationTargetException Thrown on GUI exception.
     *
     * @see #updateFilter(OperationElementFilterList)
     */
    @Override
    public boolean activate(OperationElementSimpleFilter f)
        throws InterruptedException,
               InvocationTargetException {
        boolean
            result = false;
        _collection = null;
        // Only a filter list can be shown and updated in the dialog. For any other simple filter,
        // _filter keeps its previous value.
        if (f instanceof OperationElementFilterList) {
            _filter = (OperationElementFilterList)f;
            setFilter(_filter);
        }
        result = super.activate();
        // On OK, the given list is rewritten in place from the dialog values, so callers holding
        // that list see the change.
        if (result) updateFilter(_filter);
        return result;
    }

    /**
     * Creates all the GUI components for the dialog.
     */
    private void createDialog() {
        ServiceManager
            sm = ServiceManagerHolder.get();
        ResourceBundle
            rb = sm.getResourceBundle();
        sm.getConfig();
        // The dialog icon is set from the resource bundle before any layout work is done.
        setIconImageFromResource(rb.getString(ICON_MINIMIZED));
        GridBagConstraints
            gbc = new GridBagConstraints();
        gbc.insets = new Insets(VGAP, HGAP, VGAP, HGAP);
        getContentPane().setLayout(new GridBagLayout());
        // condition panel
        final JPanel
            cp = new JPanel();
        cp.setLayout(new GridBagLayout());
        cp.setBorder(new TitledBorder(rb.getString(LABEL_CONDITIONS)));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        getContentPane().add(cp, gbc);
        // action panel
        final JPanel
            ap = new JPanel();
        ap.setLayout(new GridBagLayout());
        ap.setBorder(new TitledBorder(rb.getString(LABEL_ACTIONS)));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        getContentPane().add(ap, gbc);
        int
            row = 0;
        // Add the GUI components for the condition panel subcomponents.
        // The first row contains the is/is referenced by subpanels
        _cadTypeCondition = new JCheckBox(rb.getString(LABEL_CADTYPE_CONDITION));
        _cadTypeChoices = new CADTypeChoices();
        // Checking any CAD type also checks the "model is" box, so a type choice is never silently
        // ignored by updateFilter.
        _cadTypeChoices.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { _cadTypeCondition.setSelected(true); }
            });
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        cp.add(_cadTypeCondition, gbc);
        gbc.gridy = row + 1;
        gbc.gridwidth = 1;
        cp.add(_cadTypeChoices, gbc);
        _relationCondition =
            new JCheckBox(rb.getString(LABEL_RELATION_CONDITION));
        _relationChoices = new CADTypeChoices();
        // In the same way, choosing a referencer type checks the relation box.
        _relationChoices.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { _relationCondition.setSelected(true); }
            });
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        cp.add(_relationCondition, gbc);
        gbc.gridy = row + 1;
        gbc.gridwidth = 1;
        cp.add(_relationChoices, gbc);
        row += 2;
        _masterParentsCondition =
            new JCheckBox(rb.getString(LABEL_MASTER_PARENTS_CONDITION));
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        cp.add(_masterParentsCondition, gbc);
        _referencerMasterParentsCondition =
            new JCheckBox(rb.getString(LABEL_REFERENCER_MASTER_PARENTS_CONDITION));
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        cp.add(_referencerMasterParentsCondition, gbc);
        row++;
        _nonMasterCondition =
            new JCheckBox(rb.getString(LABEL_NON_MASTER_CONDITION));
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        cp.add(_nonMasterCondition, gbc);
        _referencerNonMasterCondition =
            new JCheckBox(rb.getString(LABEL_REFERENCER_NON_MASTER_CONDITION));
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        cp.add(_referencerNonMasterCondition, gbc);
        row++;
        _bomCondition =
            new JCheckBox(rb.getString(LABEL_BOM_CONDITION));
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        cp.add(_bomCondition, gbc);
        // Build BOM condition choices and GUI menu.
        _bomConditionChoices = new GUIUtil.LabelHolder[] {
            new GUIUtil.LabelHolder(BOM_ALLOWED,
                                    rb.getString(LABEL_BOM_ALLOWED)),
            new GUIUtil.LabelHolder(BOM_NOT_ALLOWED,
                                    rb.getString(LABEL_BOM_NOT_ALLOWED)),
            new GUIUtil.LabelHolder(BOM_PRESENT,
                                    rb.getString(LABEL_BOM_PRESENT)),
            new GUIUtil.LabelHolder(BOM_NOT_PRESENT,
                                    rb.getString(LABEL_BOM_NOT_PRESENT))
        };
        _bomConditionMenu = new JComboBox(_bomConditionChoices);
        _bomConditionMenu.setEditable(false);
        // Choosing a BOM option checks the BOM box, for the same reason.
        _bomConditionMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { _bomCondition.setSelected(true); }
            });
        gbc.gridx = 0;
        gbc.gridy = row + 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        cp.add(_bomConditionMenu, gbc);
        row += 2;
        // Build dependency action trigger choices and GUI menu.
        _dependencyTriggers = new GUIUtil.LabelHolder[] {
            new GUIUtil.LabelHolder(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE,
                                    rb.getString(LABEL_ADD_IF_TRUE)),
            new GUIUtil.LabelHolder(OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE,
                                    rb.getString(LABEL_REJECT_IF_TRUE)),
            new GUIUtil.LabelHolder(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE,
                                    rb.getString(LABEL_ADD_IF_TRUE_REJECT_IF_FALSE))
        };
        _dependencyAction = new JComboBox(_dependencyTriggers);
        _dependencyAction.setEditable(false);
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        ap.add(_dependencyAction, gbc);
        row++;
        // Build fetch action trigger choices and GUI menu.
        _fetchTriggers = new GUIUtil.LabelHolder[] {
            new GUIUtil.LabelHolder(TRIGGER_FETCH_IF_TRUE,
                                    rb.getString(LABEL_FETCH_IF_TRUE)),
            new GUIUtil.LabelHolder(TRIGGER_NO_FETCH_IF_TRUE,
                                    rb.getString(LABEL_NO_FETCH_IF_TRUE)),
            new GUIUtil.LabelHolder(TRIGGER_FETCH_IF_TRUE_NO_FETCH_IF_FALSE,
                                    rb.getString(LABEL_FETCH_IF_TRUE_NO_FETCH_IF_FALSE)),
            new GUIUtil.LabelHolder(TRIGGER_RESERVE_IF_TRUE,
                                    rb.getString(LABEL_RESERVE_IF_TRUE)),
            new GUIUtil.LabelHolder(TRIGGER_NO_RESERVE_IF_TRUE,
                                    rb.getString(LABEL_NO_RESERVE_IF_TRUE)),
            new GUIUtil.LabelHolder(TRIGGER_RESERVE_IF_TRUE_NO_RESERVE_IF_FALSE,
                                    rb.getString(LABEL_RESERVE_IF_TRUE_NO_RESERVE_IF_FALSE))
        };
        _fetchAction = new JComboBox(_fetchTriggers);
        _fetchAction.setEditable(false);
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        ap.add(_fetchAction, gbc);
        row++;
        // Provide option to always fetch a model if its referencer has master parents.
        _alwaysFetch =
            new JCheckBox(rb.getString(LABEL_ALWAYS_FETCH_MASTER_CHILDREN));
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        ap.add(_alwaysFetch, gbc);
        // button panel
        addStandardButtons(rb.getString(LABEL_OK),
                           rb.getString(LABEL_CANCEL));
        pack();
    }

    // A nested class for choosing CADType objects in GUI
    private class CADTypeChoices extends Box {

        // The cache of CADType objects that might be associated with this panel.
        private CADType[]
            _cadTypes = null;

        // The cache of checkboxes in panel.
        private JCheckBox
            _checkBoxes[] = null;

        /**
         * A vertical column of checkboxes, one per CAD type from the service manager's type map,
         * sorted.
         */
        public CADTypeChoices() {
            super(BoxLayout.Y_AXIS);
            createPanel();
        }

        /**
         * The listener is attached to every type checkbox, so it fires on a change to any of them.
         */
        public void addActionListener(ActionListener l) {
            for (int i = 0; i < _checkBoxes.length; i++) {
                _checkBoxes[i].addActionListener(l);
            }
        }

        public void clearSelectedTypes() {
            for (int i = 0; i < _checkBoxes.length; i++) {
                _checkBoxes[i].setSelected(false);
            }
        }

        /**
         * The result holds the checked types in reverse display order, because n counts down. For
         * example, with boxes 1, 4 and 6 checked the result is [type 6, type 4, type 1]. If
         * nothing is checked, the result is an empty array.
         */
        public CADType[] getSelectedTypes() {
            int
                n = 0;
            for (int i = 0; i < _checkBoxes.length; i++) {
                if (_checkBoxes[i].isSelected()) n++;
            }
            final CADType[]
                result = new CADType[n];
            for (int i = 0; i < _checkBoxes.length; i++) {
                if (_checkBoxes[i].isSelected()) {
                    n--;
                    result[n] = _cadTypes[i];
                }
            }
            return result;
        }

        /**
         * Matching is by reference (==), so only the same CADType instances the type map returned
         * will be checked. All boxes are cleared first, so an empty array unchecks everything.
         */
        public void setSelectedTypes(CADType[] types) {
            clearSelectedTypes();
            for (int i = 0; i < _cadTypes.length; i++) {
                final CADType
                    t = _cadTypes[i];
                for (int j = 0; j < types.length; j++) {
                    if (types[j] == t) {
                        _checkBoxes[i].setSelected(true);
                        break;
                    }
                }
            }
        }

        // Create the checkboxes...
        private void createPanel() {
            try {
                // If the type map cannot be read, the panel is left with no checkboxes instead of
                // failing construction.
                _cadTypes = ServiceManagerHolder.get().getTypeMap().toCADTypeArray();
            } catch (CADPDMException e) {
                LogHolder.log(e);
                _cadTypes = new CADType[0];
            }
            _checkBoxes = new JCheckBox[_cadTypes.length];
            // The sort runs before the checkboxes are built, so _checkBoxes[i] always belongs to
            // the sorted _cadTypes[i].
            Arrays.sort(_cadTypes);
            for (int i = 0; i < _cadTypes.length; i++) {
                _checkBoxes[i] = new JCheckBox(_cadTypes[i].toDisplayString());
                add(_checkBoxes[i]);
            }
        }

        /*
         * Returns the checkbox of the CAD type whose name matches the given
         * id, ignoring case, or null if there is none.
         */
        private JCheckBox getResultFilter(String id) {
            JCheckBox result = null;
            // The lookup compares against toString(), not the display string shown on the
            // checkbox.
            if (_checkBoxes != null && _checkBoxes.length == _cadTypes.length) {
                for (int i = 0; i < _cadTypes.length; i++) {
                    if (_cadTypes[i].toString().equalsIgnoreCase(id)) {
                        result = _checkBoxes[i];
                        break;
                    }
                }
            }
            return result;
        }
    }

    /**
     *  Returns the dialog component for the given key, or null if the
     *  key is unknown.
     *
     */
    @Override
    public Object getDialogComponent(String key) {
        Object
            result = null;
        // Keys that are unknown, and type codes that are not in the current type map, yield null.
        switch (key) {
            case ("CHECKBOX_BOM_RELATIONSHIP"):
                result = _bomCondition;
                break;
            case ("COMBO_BOX_BOM_RELATIONSHIP"):
                result = _bomConditionMenu;
                break;
            case ("COMBO_BOX_DEPENDENCY_ACTION"):
                result = _dependencyAction;
                break;
            case ("COMBO_BOX_FETCH_ACTION"):
                result = _fetchAction;
                break;
            case ("CHECKBOX_ALWAYS_FETCH"):
                result = _alwaysFetch;
                break;
            case ("CHECKBOX_MODEL_IS"):
                result = _cadTypeCondition;
                break;
            case ("CHECKBOX_MODEL_ASSEMBLY"):
                result = _cadTypeChoices.getResultFilter("ASM");
                break;
            case ("CHECKBOX_MODEL_CEM"):
                result = _cadTypeChoices.getResultFilter("CEM");
                break;
            case ("CHECKBOX_MODEL_DIAGRAM"):
                result = _cadTypeChoices.getResultFilter("DGM");
                break;
            case ("CHECKBOX_MODEL_DRAWING"):
                result = _cadTypeChoices.getResultFilter("DRW");
                break;
            case ("CHECKBOX_MODEL_FORMAT"):
                result = _cadTypeChoices.getResultFilter("FRM");
                break;
            case ("CHECKBOX_MODEL_USER_DEFINED_FEATURE"):
                result = _cadTypeChoices.getResultFilter("GPH");
                break;
            case ("CHECKBOX_MODEL_JT"):
                result = _cadTypeChoices.getResultFilter("JT");
                break;
            case ("CHECKBOX_MODEL_NOTEBOOK"):
                result = _cadTypeChoices.getResultFilter("LAY");
                break;
            case ("CHECKBOX_MODEL_MANUFACTURING"):
                result = _cadTypeChoices.getResultFilter("MFG");
                break;
            case ("CHECKBOX_MODEL_MARKUP"):
                result = _cadTypeChoices.getResultFilter("MRK");
                break;
            case ("CHECKBOX_MODEL_PART"):
                result = _cadTypeChoices.getResultFilter("PRT");
                break;
            case ("CHECKBOX_MODEL_REPORT"):
                result = _cadTypeChoices.getResultFilter("REP");
                break;
            case ("CHECKBOX_MODEL_SKETCH"):
                result = _cadTypeChoices.getResultFilter("SEC");
                break;
            case ("CHECKBOX_REFERENCED_BY"):
                result = _relationCondition;
                break;
            case ("CHECKBOX_REFERENCE_ASSEMBLY"):
                result = _relationChoices.getResultFilter("ASM");
                break;
            case ("CHECKBOX_REFERENCE_CEM"):
                result = _relationChoices.getResultFilter("CEM");
                break;
            case ("CHECKBOX_REFERENCE_DIAGRAM"):
                result = _relationChoices.getResultFilter("DGM");
                break;
            case ("CHECKBOX_REFERENCE_DRAWING"):
                result = _relationChoices.getResultFilter("DRW");
                break;
            case ("CHECKBOX_REFERENCE_FORMAT"):
                result = _relationChoices.getResultFilter("FRM");
                break;
            case ("CHECKBOX_REFERENCE_USER_DEFINED_FEATURE"):
                result = _relationChoices.getResultFilter("GPH");
                break;
            case ("CHECKBOX_REFERENCE_JT"):
                result = _relationChoices.getResultFilter("JT");
                break;
            case ("CHECKBOX_REFERENCE_NOTEBOOK"):
                result = _relationChoices.getResultFilter("LAY");
                break;
            case ("CHECKBOX_REFERENCE_MANUFACTURING"):
                result = _relationChoices.getResultFilter("MFG");
                break;
            case ("CHECKBOX_REFERENCE_MARKUP"):
                result = _relationChoices.getResultFilter("MRK");
                break;
            case ("CHECKBOX_REFERENCE_PART"):
                result = _relationChoices.getResultFilter("PRT");
                break;
            case ("CHECKBOX_REFERENCE_REPORT"):
                result = _relationChoices.getResultFilter("REP");
                break;
            case ("CHECKBOX_REFERENCE_SKETCH"):
                result = _relationChoices.getResultFilter("SEC");
                break;
            default:
                break;
        }
        // Return the requested component.
        return result;
    }
}
