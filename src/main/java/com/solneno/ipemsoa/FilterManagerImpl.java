/*
 * Builds the fixed set of named dependency filters and the three operand filters for the inherited
 * DefaultFilterManager. Each filter pairs a condition tree with an action and, optionally, flag
 * options. Construction runs createFilters. It first fills the inherited filter map, which maps
 * each resource key to an ID string, and then calls one builder per filter. Each builder reads the
 * filter's display name from the service manager's resource bundle under its key, looks up the ID
 * in the map, and registers the filter with addFilter. newRequiredFilter and newNoDrawingFilter
 * are shared builders, each behind two registered filters that differ only in options or BOM
 * testing.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElementFilter;
import com.solneno.cadpdm.OperationElementFilterAction;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.CADTypeFilterCondition;
import com.solneno.cadpdm.filters.CADTypePairFilterCondition;
import com.solneno.cadpdm.filters.DefaultCheckInCondition;
import com.solneno.cadpdm.filters.DefaultFilterManager;
import com.solneno.cadpdm.filters.DefaultUpdateCondition;
import com.solneno.cadpdm.filters.DependencyFilterAction;
import com.solneno.cadpdm.filters.ImpliedDrawingFilterCondition;
import com.solneno.cadpdm.filters.IncludeDrawingsFilterCondition;
import com.solneno.cadpdm.filters.LogicalAndFilterCondition;
import com.solneno.cadpdm.filters.LogicalNotFilterCondition;
import com.solneno.cadpdm.filters.LogicalOrFilterCondition;
import com.solneno.cadpdm.filters.MasterParentFilterCondition;
import com.solneno.cadpdm.filters.NotRequiredRelationFilterCondition;
import com.solneno.cadpdm.filters.OperandFilterAction;
import com.solneno.cadpdm.filters.RequiredRelationFilterCondition;
import com.solneno.cadpdm.filters.RootParentFilterCondition;
import com.solneno.cadpdm.filters.SuppressedFilterCondition;
import com.solneno.cadpdm.filters.UpdateFilterAction;
import com.solneno.cadpdm.iman.filters.IManImpliedDependencyFilterCondition;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.filters.SOABOMFilterCondition;
import com.solneno.cadpdm.soa.filters.SOADefaultCheckOutCondition;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

/**
 * Filter manager that creates the dependency and operand filters.
 */
public class FilterManagerImpl extends DefaultFilterManager {

  /**
   * No filter.
   */
  private static final String DATA_NONE_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataNoneName";

  /**
   * Required filter.
   */
  private static final String DATA_REQUIRED_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataRequiredName";

  /**
   * Required items filter.
   */
  private static final String DATA_REQUIRED_ITEMS_NAME = "com.solneno.cadpdm.DependencyFilterAction.dataRequiredItemsName";

  /**
   * Required plus assemblies filter.
   */
  private static final String DATA_REQUIRED_ALL_ASM_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataRequiredAllAsmName";

  /**
   * Required items plus assemblies filter.
   */
  private static final String DATA_REQUIRED_ITEMS_ALL_ASM_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataRequiredItemsAllAsmName";

  /**
   * Root parent filter.
   */
  private static final String DATA_ROOT_PARENT_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataRootParentName";

  /**
   * Root parent implied filter.
   */
  private static final String DATA_ROOT_PARENT_IMPLIED_NAME = "com.solneno.cadpdm.DependencyFilterAction.dataRootParentImpliedName";

  /**
   * Master referencer filter.
   */
  private static final String DATA_MASTER_REFERENCER_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataMasterReferencerName";

  /**
   * Implied filter.
   */
  private static final String DATA_IMPLIED_NAME = "com.solneno.cadpdm.DependencyFilterAction.dataImpliedName";

  /**
   * No implied filter.
   */
  private static final String DATA_NO_IMPLIED_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataNoImpliedName";

  /**
   * No implied drawings filter.
   */
  private static final String DATA_NO_IMPLIED_DRAWINGS_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataNoImpliedDrawingsName";

  /**
   * No drawings filter.
   */
  private static final String DATA_NO_DRAWINGS_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataNoDrawingsName";

  /**
   * Include drawings filter.
   */
  private static final String DATA_INCLUDE_DRAWINGS_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataIncludeDrawingsName";

  /**
   * Assemblies only filter.
   */
  private static final String DATA_ASSEMBLIES_ONLY_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataAsmOnlyName";

  /**
   * No assemblies outside BOM filter.
   */
  private static final String DATA_NO_ASSEMBLIES_OUTSIDE_BOM_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataNoAsmOutsideBOMName";

  /**
   * Add notebooks filter.
   */
  private static final String DATA_ADD_NOTEBOOKS_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataNotebookName";

  /**
   * Add CEMs filter.
   */
  private static final String DATA_ADD_CEMS_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataCemName";

  /**
   * Add part to part relations filter.
   */
  private static final String DATA_ADD_PART_PART_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataPrtPrtName";

  /**
   * Add part to assembly relations filter.
   */
  private static final String DATA_ADD_PART_ASSEMBLY_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataPrtAsmName";

  /**
   * Add suppressed filter.
   */
  private static final String DATA_ADD_SUPPRESSED_NAME = "com.solneno.ipemsoa.FilterManagerImpl.dataSuppressedName";

  /**
   * Creates a new <code>FilterManagerImpl</code> instance.
   *
   */
  public FilterManagerImpl() {
    // Relies on the implicit super() call and then builds the same filter set as the boolean
    // constructor.
    createFilters();
  }

  /**
   * Creates a new <code>FilterManagerImpl</code> instance.
   *
   * @param ignoreCase the ignoreCase parameter
   */
  public FilterManagerImpl(boolean ignoreCase) {
    // The flag goes only to the base class. createFilters runs afterwards, so the inherited filter
    // map and registry exist before any filter is added.
    super(ignoreCase);
    createFilters();
  }

  /**
   * 	Create Filters.
   */
  private void createFilters() {
    // This must come first because every create step below calls getFilterID, which only reads
    // this map. If the map were filled later, each filter would get the lookup result for a key
    // not yet stored instead of its ID string.
    setFilterMap();
    // The named filters reach addFilter in this sequence. The last three calls register no named
    // filter; they set the check-in, check-out and update operand filters through dedicated
    // setters instead.
    createNoneFilter();
    createRequiredFilter();
    createRequiredItemsFilter();
    createRequiredAllAsmFilter();
    createRequiredItemsAllAsmFilter();
    createRootParentFilter();
    createRootParentImpliedFilter();
    createMasterReferencerFilter();
    createImpliedFilter();
    createNoImpliedFilter();
    createNoDrawingFilter();
    createIncludeDrawingFilter();
    createNoImpliedDrawingFilter();
    createNoAsmOutsideBOMFilter();
    createAsmOnlyFilter();
    createNotebookFilter();
    createCEMFilter();
    createPrtPrtFilter();
    createPrtAsmFilter();
    createSuppressedFilter();
    createCheckInOperandFilter();
    createCheckOutOperandFilter();
    createUpdateOperandFilter();
  }

  /**
   * Builds the required relations filter.
   *
   * @param bomTest whether assembly to assembly relations must also match the BOM view type
   * @return an <code>OperationElementFilter</code> value
   */
  private OperationElementFilter newRequiredFilter(boolean bomTest) {
    // The top-level AND needs two things: the relation must not match
    // NotRequiredRelationFilterCondition, and at least one branch of the OR built below must hold.
    LogicalAndFilterCondition cond = new LogicalAndFilterCondition();
    LogicalNotFilterCondition notReqdRelCond = new LogicalNotFilterCondition();
    notReqdRelCond.setCondition(new NotRequiredRelationFilterCondition());
    cond.addCondition(notReqdRelCond);
    // Every following condition is one OR branch, and any single branch is enough. For example, a
    // drawing parent with a part child matches drwCond even when RequiredRelationFilterCondition
    // is false. If NotRequiredRelationFilterCondition matches, however, the AND fails whatever the
    // branches say.
    LogicalOrFilterCondition orCond = new LogicalOrFilterCondition();
    cond.addCondition(orCond);
    RequiredRelationFilterCondition reqdRelCond = new RequiredRelationFilterCondition();
    orCond.addCondition(reqdRelCond);
    CADTypePairFilterCondition asmPrtCond = new CADTypePairFilterCondition();
    asmPrtCond.addParentType(PEModelHelper.ASM_TYPE);
    asmPrtCond.addChildType(PEModelHelper.PRT_TYPE);
    orCond.addCondition(asmPrtCond);
    // Assembly-to-assembly relations get their own AND so that, when a BOM check is added, both
    // the type pair and the BOM view test must hold for this branch.
    LogicalAndFilterCondition asmAsmCond = new LogicalAndFilterCondition();
    CADTypePairFilterCondition asmRelCond = new CADTypePairFilterCondition();
    asmRelCond.addParentType(PEModelHelper.ASM_TYPE);
    asmRelCond.addChildType(PEModelHelper.ASM_TYPE);
    asmAsmCond.addCondition(asmRelCond);
    SOABOMFilterCondition bomCond =  null;
    // When bomTest is false this block is skipped and every assembly-to-assembly relation passes
    // on its type pair alone. That is the only difference between the plain and the "plus
    // assemblies" variants built from this method.
    if (bomTest) {
      String[] viewTypes = null;
      try {
        // A CADPDMException here is logged and swallowed. viewTypes stays null and the build
        // carries on without a BOM check instead of failing the constructor.
        viewTypes = SOAServiceManagerHolder.get().getSOATypeMap().getViewTypes(
          PEModelHelper.ASM_TYPE, PEModelHelper.ASM_TYPE);
      } catch (CADPDMException e) {
        LogHolder.log(e);
      }
      // Only the first returned view type is used. With null or empty viewTypes no BOM condition
      // is attached, bomCond stays null, and the BOM option further down is skipped.
      if (!ObjectUtil.isEmpty(viewTypes)) {
        bomCond = new SOABOMFilterCondition();
        bomCond.setViewType(viewTypes[0]);
        asmAsmCond.addCondition(bomCond);
      }
    }
    // The branch is added after the optional BOM condition is attached to asmAsmCond, so the OR
    // holds the completed AND.
    orCond.addCondition(asmAsmCond);

    CADTypePairFilterCondition drwCond = new CADTypePairFilterCondition();
    drwCond.addParentType(PEModelHelper.DRW_TYPE);
    drwCond.addChildType(new CADType[] {
      PEModelHelper.PRT_TYPE, PEModelHelper.ASM_TYPE, PEModelHelper.FRM_TYPE,
      PEModelHelper.DGM_TYPE});
    orCond.addCondition(drwCond);
    CADTypePairFilterCondition repCond = new CADTypePairFilterCondition();
    repCond.addParentType(PEModelHelper.REP_TYPE);
    repCond.addChildType(new CADType[] {
      PEModelHelper.PRT_TYPE, PEModelHelper.ASM_TYPE, PEModelHelper.FRM_TYPE});
    orCond.addCondition(repCond);
    CADTypePairFilterCondition mfgCond = new CADTypePairFilterCondition();
    mfgCond.addParentType(PEModelHelper.MFG_TYPE);
    mfgCond.addChildType(new CADType[] {
      PEModelHelper.PRT_TYPE, PEModelHelper.ASM_TYPE});
    orCond.addCondition(mfgCond);
    CADTypePairFilterCondition dgmCond = new CADTypePairFilterCondition();
    dgmCond.addParentType(new CADType[] {
      PEModelHelper.DGM_TYPE, PEModelHelper.FRM_TYPE, PEModelHelper.LAY_TYPE});
    dgmCond.addChildType(PEModelHelper.FRM_TYPE);
    orCond.addCondition(dgmCond);
    CADTypePairFilterCondition mrkCond = new CADTypePairFilterCondition();
    mrkCond.addParentType(PEModelHelper.MRK_TYPE);
    // Unlike the other pairs, which name their child types, this one passes true for the child
    // side instead of a type list.
    mrkCond.addChildType(true);
    orCond.addCondition(mrkCond);
    // The configuration is read once, while the filter is built. The two UDF branches exist only
    // if the PE UDF flag was enabled at that moment, and later changes do not touch filters
    // already created.
    boolean isUDF = ServiceManagerHolder.get().getConfig().getPEUDFEnable();
    if (isUDF) {
      CADTypePairFilterCondition prtAsmUDFCond = new CADTypePairFilterCondition();
      prtAsmUDFCond.addParentType(
        new CADType[] {
          PEModelHelper.PRT_TYPE, PEModelHelper.ASM_TYPE});
      prtAsmUDFCond.addChildType(PEModelHelper.GPH_TYPE);
      orCond.addCondition(prtAsmUDFCond);
      CADTypePairFilterCondition udfCond = new CADTypePairFilterCondition();
      udfCond.addParentType(PEModelHelper.GPH_TYPE);
      udfCond.addChildType(
        new CADType[] {
          PEModelHelper.PRT_TYPE, PEModelHelper.ASM_TYPE});
      orCond.addCondition(udfCond);
    }
    // With this trigger mode the action runs when the whole AND holds and the counter action runs
    // when it does not. For example, an assembly parent with a part child that is not flagged
    // not-required gets the action, while a part-to-part relation matching no branch gets the
    // counter action.
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    // The HAS_BOM_CONDITION flag is set only when a BOM condition was really attached, so it
    // mirrors whether the view type lookup produced a value.
    if (bomCond != null) {
      f.setFilterOption(SOABOMFilterCondition.HAS_BOM_CONDITION, SOABOMFilterCondition.HAS_BOM_CONDITION);
    }
    return f;
  }

  /**
   * Builds the implied drawing filter.
   *
   * @return an <code>OperationElementFilter</code> value
   */
  private OperationElementFilter newNoDrawingFilter() {
    // Shared by the no drawings and no implied drawings filters. The second caller adds the
    // exclude-implied option on top.
    ImpliedDrawingFilterCondition cond = new ImpliedDrawingFilterCondition();
    DependencyFilterAction act = new DependencyFilterAction();
    // Relations that match ImpliedDrawingFilterCondition trigger the counter action.
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE);
    return new OperationElementFilter(cond, act);
  }

  /**
   * Builds the include drawings filter.
   *
   * @return an <code>OperationElementFilter</code> value
   */
  private OperationElementFilter newIncludeDrawingFilter() {
    // Matches elements of the drawing type. With action-if-true, each matched drawing triggers the
    // dependency action.
    CADTypeFilterCondition cond = new CADTypeFilterCondition();
    cond.addType(PEModelHelper.DRW_TYPE);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    // Key and value are the same constant, here and in every other setFilterOption call in this
    // class, so the option works as an on flag rather than carrying a separate value.
    f.setFilterOption(IncludeDrawingsFilterCondition.INCLUDE_DRW_CONDITION,
                      IncludeDrawingsFilterCondition.INCLUDE_DRW_CONDITION);
    return f;
  }

  /**
   * 	Creates None filter.
   */
  private void createNoneFilter() {
    // Passes true for both the parent and child sides instead of naming types. Because the mode is
    // counter-action-if-true, the counter action runs whenever this pair condition holds.
    CADTypePairFilterCondition cond = new CADTypePairFilterCondition();
    cond.addParentType(true);
    cond.addChildType(true);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    // The filter is also flagged to exclude implied dependencies, an option shared by the
    // required, required plus assemblies, no implied and no implied drawings filters.
    f.setFilterOption(IManImpliedDependencyFilterCondition.
        EXCLUDE_IMPLIED_DEPENDENCY,
        IManImpliedDependencyFilterCondition.EXCLUDE_IMPLIED_DEPENDENCY);
    // The display name comes from the resource bundle under the key. The ID is the English string
    // from the filter map; for this key it is "None".
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_NONE_NAME));
    f.setId(getFilterID(DATA_NONE_NAME));
    addFilter(f);
  }

  /**
   * 	Creates required filter.
   */
  private void createRequiredFilter() {
    // Uses the BOM-tested build and adds exclude-implied. The required items filter below is the
    // same build without that option.
    OperationElementFilter f = newRequiredFilter(true);
    f.setFilterOption(IManImpliedDependencyFilterCondition.
                      EXCLUDE_IMPLIED_DEPENDENCY,
    IManImpliedDependencyFilterCondition.EXCLUDE_IMPLIED_DEPENDENCY);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_REQUIRED_NAME));
    f.setId(getFilterID(DATA_REQUIRED_NAME));
    addFilter(f);
  }

  private void createRequiredItemsFilter() {
    // The returned OperationElementFilter is held as an OperationElementSimpleFilter, which it is
    // assignable to. No filter option is set here, which is what separates this filter from the
    // required filter.
    OperationElementSimpleFilter f = newRequiredFilter(true);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_REQUIRED_ITEMS_NAME));
    f.setId(getFilterID(DATA_REQUIRED_ITEMS_NAME));
    addFilter(f);
  }

  private void createRequiredAllAsmFilter() {
    // Matches the required filter except that newRequiredFilter(false) leaves assembly-to-assembly
    // relations without the BOM view check.
    OperationElementFilter f = newRequiredFilter(false);
    f.setFilterOption(IManImpliedDependencyFilterCondition.
                      EXCLUDE_IMPLIED_DEPENDENCY,
    IManImpliedDependencyFilterCondition.EXCLUDE_IMPLIED_DEPENDENCY);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_REQUIRED_ALL_ASM_NAME));
    f.setId(getFilterID(DATA_REQUIRED_ALL_ASM_NAME));
    addFilter(f);
  }

  private void createRequiredItemsAllAsmFilter() {
    // Combines both differences from the required filter: there is no BOM check and no
    // exclude-implied option.
    OperationElementSimpleFilter f = newRequiredFilter(false);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_REQUIRED_ITEMS_ALL_ASM_NAME));
    f.setId(getFilterID(DATA_REQUIRED_ITEMS_ALL_ASM_NAME));
    addFilter(f);
  }

  private void createRootParentFilter() {
    // The root parent condition is combined with action-if-true, and its ROOT_PARENT_CONDITION
    // flag is set below.
    RootParentFilterCondition cond = new RootParentFilterCondition();
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    f.setFilterOption(RootParentFilterCondition.ROOT_PARENT_CONDITION,
                         RootParentFilterCondition.ROOT_PARENT_CONDITION);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_ROOT_PARENT_NAME));
    f.setId(getFilterID(DATA_ROOT_PARENT_NAME));
    addFilter(f);
  }

  private void createRootParentImpliedFilter() {
    IManImpliedDependencyFilterCondition cond =
        new IManImpliedDependencyFilterCondition();
    // The filter is built with a null action, so everything it does comes from the
    // implied-dependency condition and the two options set next.
    OperationElementFilter f = new OperationElementFilter(cond, null);
    // Two options are set together: implied roots are included while other implied dependencies
    // are excluded.
    f.setFilterOption(IManImpliedDependencyFilterCondition.
                      INCLUDE_IMPLIED_ROOT,
                      IManImpliedDependencyFilterCondition.
                      INCLUDE_IMPLIED_ROOT);
    f.setFilterOption(IManImpliedDependencyFilterCondition.
                      EXCLUDE_IMPLIED_DEPENDENCY,
                      IManImpliedDependencyFilterCondition.
                      EXCLUDE_IMPLIED_DEPENDENCY);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_ROOT_PARENT_IMPLIED_NAME));
    f.setId(getFilterID(DATA_ROOT_PARENT_IMPLIED_NAME));
    addFilter(f);
  }

  /**
   * 	Creates master referencer filter.
   */
  private void createMasterReferencerFilter() {
    MasterParentFilterCondition cond = new MasterParentFilterCondition();
    // The master parent condition is told not to test the child side.
    cond.setChildTested(false);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
    // Like the required items filter, the result is held as an OperationElementSimpleFilter and
    // gets no options.
    OperationElementSimpleFilter f = new OperationElementFilter(cond, act);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_MASTER_REFERENCER_NAME));
    f.setId(getFilterID(DATA_MASTER_REFERENCER_NAME));
    addFilter(f);
  }

  private void createImpliedFilter() {
    IManImpliedDependencyFilterCondition cond =
        new IManImpliedDependencyFilterCondition();
    // Uses the same null-action form as the root parent implied filter, but sets only the
    // include-implied-dependency option.
    OperationElementFilter f = new OperationElementFilter(cond, null);
    f.setFilterOption(IManImpliedDependencyFilterCondition.
                      INCLUDE_IMPLIED_DEPENDENCY,
                      IManImpliedDependencyFilterCondition.
                      INCLUDE_IMPLIED_DEPENDENCY);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_IMPLIED_NAME));
    f.setId(getFilterID(DATA_IMPLIED_NAME));
    addFilter(f);
  }

  private void createNoImpliedFilter() {
    IManImpliedDependencyFilterCondition cond =
        new IManImpliedDependencyFilterCondition();

    // Counterpart of the implied filter, built from the same condition class with the exclude
    // option instead of the include option.
    OperationElementFilter f = new OperationElementFilter(cond, null);
    f.setFilterOption(IManImpliedDependencyFilterCondition.
                      EXCLUDE_IMPLIED_DEPENDENCY,
                      IManImpliedDependencyFilterCondition.
                      EXCLUDE_IMPLIED_DEPENDENCY);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_NO_IMPLIED_NAME));
    f.setId(getFilterID(DATA_NO_IMPLIED_NAME));

    addFilter(f);
  }

  private void createNoDrawingFilter() {
    // The shared builder is used as is, without the exclude-implied option that the no implied
    // drawings filter adds.
    OperationElementFilter f = newNoDrawingFilter();
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_NO_DRAWINGS_NAME));
    f.setId(getFilterID(DATA_NO_DRAWINGS_NAME));
    addFilter(f);
  }

  /**
   * Create an include drawings filter. The new filter is added to the filter
   * list.
   */
  private void createIncludeDrawingFilter() {
    OperationElementFilter f = newIncludeDrawingFilter();
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_INCLUDE_DRAWINGS_NAME));
    f.setId(getFilterID(DATA_INCLUDE_DRAWINGS_NAME));
    addFilter(f);
  }

  /**
   * 	Creates no implied drawings filter.
   */
  private void createNoImpliedDrawingFilter() {
    OperationElementFilter f = newNoDrawingFilter();
    f.setFilterOption(IManImpliedDependencyFilterCondition.
                      EXCLUDE_IMPLIED_DEPENDENCY,
                      IManImpliedDependencyFilterCondition.
                      EXCLUDE_IMPLIED_DEPENDENCY);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_NO_IMPLIED_DRAWINGS_NAME));
    f.setId(getFilterID(DATA_NO_IMPLIED_DRAWINGS_NAME));
    addFilter(f);
  }

  private void createNoAsmOutsideBOMFilter() {
    // The filter tests NOT(assembly-to-assembly AND BOM view) and uses counter-action-if-true. For
    // an assembly parent with a part child, the type pair fails, the AND is false, the NOT is
    // true, and the counter action runs. An assembly-to-assembly relation that passes the BOM
    // check makes the NOT false, so nothing is triggered.
    LogicalAndFilterCondition asmAsmCond = new LogicalAndFilterCondition();
    CADTypePairFilterCondition asmRelCond = new CADTypePairFilterCondition();
    asmRelCond.addParentType(PEModelHelper.ASM_TYPE);
    asmRelCond.addChildType(PEModelHelper.ASM_TYPE);
    asmAsmCond.addCondition(asmRelCond);
    String[] viewTypes = null;
    try {
      // Failure handling matches newRequiredFilter: a CADPDMException is logged and viewTypes
      // stays null.
      viewTypes = SOAServiceManagerHolder.get().getSOATypeMap().getViewTypes(
          PEModelHelper.
          ASM_TYPE, PEModelHelper.ASM_TYPE);
    }
    catch (CADPDMException e) {
      LogHolder.log(e);
    }
    SOABOMFilterCondition bomCond = null;
    // With no view type, the condition reduces to NOT(assembly-to-assembly pair). Every
    // assembly-to-assembly relation then avoids the counter action whether or not it lies in a
    // BOM.
    if (!ObjectUtil.isEmpty(viewTypes)) {
      bomCond = new SOABOMFilterCondition();
      bomCond.setViewType(viewTypes[0]);
      asmAsmCond.addCondition(bomCond);
    }

    LogicalNotFilterCondition cond = new LogicalNotFilterCondition();
    cond.setCondition(asmAsmCond);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    // As in newRequiredFilter, the flag follows whether a BOM condition was attached.
    if (bomCond != null) {
      f.setFilterOption(SOABOMFilterCondition.HAS_BOM_CONDITION, SOABOMFilterCondition.
                        HAS_BOM_CONDITION);
    }
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
      DATA_NO_ASSEMBLIES_OUTSIDE_BOM_NAME));
    f.setId(getFilterID(DATA_NO_ASSEMBLIES_OUTSIDE_BOM_NAME));
    addFilter(f);
  }

  /**
   * 	Creates assemblies only filter.
   */
  private void createAsmOnlyFilter() {
    // The counter action fires for every element whose type is not an assembly. For example, a
    // part element makes the inner test false, the NOT true, and so triggers the counter action,
    // while assemblies trigger nothing.
    LogicalNotFilterCondition cond = new LogicalNotFilterCondition();
    CADTypeFilterCondition asmCond = new CADTypeFilterCondition();
    asmCond.addType(PEModelHelper.ASM_TYPE);
    cond.setCondition(asmCond);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_COUNTER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_ASSEMBLIES_ONLY_NAME));
    f.setId(getFilterID(DATA_ASSEMBLIES_ONLY_NAME));
    addFilter(f);
  }

  /**
   * 	Creates notebook filter.
   */
  private void createNotebookFilter() {
    // Matches elements of LAY_TYPE, which are stored under the notebooks key. With action-if-true,
    // each match triggers the dependency action.
    CADTypeFilterCondition cond = new CADTypeFilterCondition();
    cond.addType(PEModelHelper.LAY_TYPE);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_ADD_NOTEBOOKS_NAME));
    f.setId(getFilterID(DATA_ADD_NOTEBOOKS_NAME));
    addFilter(f);
  }

  /**
   * 	Creates CEM filter.
   */
  private void createCEMFilter() {
    // Same single-type pattern as the notebook filter, here for CEM_TYPE.
    CADTypeFilterCondition cond = new CADTypeFilterCondition();
    cond.addType(PEModelHelper.CEM_TYPE);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_ADD_CEMS_NAME));
    f.setId(getFilterID(DATA_ADD_CEMS_NAME));
    addFilter(f);
  }

  /**
   * 	Creates part to part expansion.
   */
  private void createPrtPrtFilter() {
    // Matches only relations whose parent and child are both part types, and triggers the action
    // for them.
    CADTypePairFilterCondition cond = new CADTypePairFilterCondition();
    cond.addParentType(PEModelHelper.PRT_TYPE);
    cond.addChildType(PEModelHelper.PRT_TYPE);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_ADD_PART_PART_NAME));
    f.setId(getFilterID(DATA_ADD_PART_PART_NAME));
    addFilter(f);
  }

  /**
   * 	Creates part to assembly expansion.
   */
  private void createPrtAsmFilter() {
    // Matches a part parent with an assembly child. The reverse pairing, an assembly parent with a
    // part child, is covered instead by newRequiredFilter.
    CADTypePairFilterCondition cond = new CADTypePairFilterCondition();
    cond.addParentType(PEModelHelper.PRT_TYPE);
    cond.addChildType(PEModelHelper.ASM_TYPE);
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_ADD_PART_ASSEMBLY_NAME));
    f.setId(getFilterID(DATA_ADD_PART_ASSEMBLY_NAME));
    addFilter(f);
  }

  /**
   * 	Creates suppressed expansion.
   */
  private void createSuppressedFilter() {
    // The suppressed condition is combined with action-if-true, and its HAS_SUPPRESS_CONDITION
    // flag is set below.
    SuppressedFilterCondition cond = new SuppressedFilterCondition();
    DependencyFilterAction act = new DependencyFilterAction();
    act.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE);
    OperationElementFilter f = new OperationElementFilter(cond, act);
    f.setFilterOption(SuppressedFilterCondition.HAS_SUPPRESS_CONDITION,
                      SuppressedFilterCondition.HAS_SUPPRESS_CONDITION);
    f.setName(ServiceManagerHolder.get().getResourceBundle().getString(DATA_ADD_SUPPRESSED_NAME));
    f.setId(getFilterID(DATA_ADD_SUPPRESSED_NAME));
    addFilter(f);
  }

  private void createCheckInOperandFilter() {
    // Operand filters are built with OperandFilterAction and stored through setters, not
    // addFilter, and are given no name or ID. Only the check-in filter sets an explicit trigger
    // mode, firing the action when DefaultCheckInCondition holds and the counter action when it
    // does not.
    OperandFilterAction action = new OperandFilterAction();
    action.setTriggerMode(OperationElementFilterAction.TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE);
    OperationElementFilter f = new OperationElementFilter(
      new DefaultCheckInCondition(), action);
    setCheckInOperandFilter(f);
  }

  private void createCheckOutOperandFilter() {
    // No trigger mode is set, so the action keeps whatever default OperandFilterAction has. The
    // condition is the SOA check-out variant rather than a default one.
    OperationElementFilter f = new OperationElementFilter(
      new SOADefaultCheckOutCondition(), new OperandFilterAction());
    setCheckOutOperandFilter(f);
  }

  private void createUpdateOperandFilter() {
    // Pairs the default update condition with an UpdateFilterAction. No trigger mode is set here
    // either.
    OperationElementFilter f = new OperationElementFilter(
      new DefaultUpdateCondition(), new UpdateFilterAction());
    setUpdateOperandFilter(f);
  }

  /**
   * Set filter map.
   */
  @Override
  protected void setFilterMap() {
    // Each put maps a resource key to the ID string that getFilterID returns. This first key is
    // under DefaultFilterManager's name rather than one of this class's constants, and no create
    // step in this class uses it.
    getFilterMap().put("com.solneno.cadpdm.filters.DefaultFilterManager.dataCustomName", "Custom");
    getFilterMap().put(DATA_NONE_NAME, "None");
    getFilterMap().put(DATA_REQUIRED_NAME, "Required");
    getFilterMap().put(DATA_REQUIRED_ITEMS_NAME, "Required Items");
    getFilterMap().put(DATA_REQUIRED_ALL_ASM_NAME, "Required Plus Assemblies");
    getFilterMap().put(DATA_REQUIRED_ITEMS_ALL_ASM_NAME,
                       "Required Items Plus Assemblies");
    getFilterMap().put(DATA_ROOT_PARENT_NAME, "Referenced by Top");
    getFilterMap().put(DATA_ROOT_PARENT_IMPLIED_NAME, "Implied by Top");
    getFilterMap().put(DATA_MASTER_REFERENCER_NAME, "Referenced by Generic");
    getFilterMap().put(DATA_IMPLIED_NAME, "Implied");
    getFilterMap().put(DATA_NO_IMPLIED_NAME, "No Implied");
    getFilterMap().put(DATA_NO_IMPLIED_DRAWINGS_NAME, "No Implied Drawings");
    getFilterMap().put(DATA_NO_DRAWINGS_NAME, "No Drawings");
    getFilterMap().put(DATA_INCLUDE_DRAWINGS_NAME, "Include Drawings");
    getFilterMap().put(DATA_ASSEMBLIES_ONLY_NAME, "Assemblies Only");
    getFilterMap().put(DATA_NO_ASSEMBLIES_OUTSIDE_BOM_NAME,
                       "No Assemblies Outside BOM");
    getFilterMap().put(DATA_ADD_NOTEBOOKS_NAME, "Notebooks");
    getFilterMap().put(DATA_ADD_PART_PART_NAME, "Part to Part");
    getFilterMap().put(DATA_ADD_PART_ASSEMBLY_NAME, "Part to Assembly");
    getFilterMap().put(DATA_ADD_SUPPRESSED_NAME, "Suppressed");
    getFilterMap().put(DATA_ADD_CEMS_NAME, "CEMs");
  }

  /**
   * Retrieve filter ID string by filter name.
   *
   * @param filter
   *            the resource key of the filter
   * @return the filter ID string
   */
  @Override
  protected String getFilterID(String filter) {
      String result = null;

      // The lookup only reads the map; the resource bundle plays no part. For example,
      // DATA_NONE_NAME gives "None", and a key added elsewhere gets whatever value was last put
      // for it.
      result = (String) getFilterMap().get(filter);
      return result;
  }

  /**
   * Returns the ID of the required items filter.
   *
   * @return a <code>String</code> value
   */
  @Override
  public String getRequiredItemFilterName() {
    // Returns the map ID rather than the localized display name. For this key it is "Required
    // Items".
    return getFilterID(DATA_REQUIRED_ITEMS_NAME);
  }

  /**
   * Returns the ID of the include drawings filter.
   *
   * @return a <code>String</code> value
   */
  @Override
  public String getIncludeDrawingFilterName() {
    // Returns the map ID "Include Drawings" for the include drawings key.
    return getFilterID(DATA_INCLUDE_DRAWINGS_NAME);
  }

  /**
   * Returns the ID of the no drawings filter.
   *
   * @return a <code>String</code> value
   */
  @Override
  public String getNoDrawingsFilterName() {
    // Returns the map ID "No Drawings", belonging to the filter built by newNoDrawingFilter
    // without extra options.
    return getFilterID(DATA_NO_DRAWINGS_NAME);
  }

  /**
   * Returns the ID of the no implied drawings filter.
   *
   * @return a <code>String</code> value
   */
  @Override
  public String getNoImpliedDrawingsFilterName() {
    // Returns the map ID "No Implied Drawings", belonging to the variant that also excludes
    // implied dependencies.
    return getFilterID(DATA_NO_IMPLIED_DRAWINGS_NAME);
  }

}
