/*
 * Runs a simple filter over the elements of an operation collection, and builds enabler filter
 * lists from configuration keys with resource-bundle fallbacks. Every applyFilter overload ends in
 * the four-argument form. That form first strips a dependency-only filter. It then walks the
 * collection root first and evaluates each parent, relation and child triple whose child is in the
 * collection and in the optional subset. Last, it evaluates each element never reached as a child,
 * with a null parent and relation. The list builders read "choices" and "default" keys under a
 * prefix the caller supplies, and the table variant also splices extra filter names into the
 * choices. The services are fetched from ServiceManagerHolder on each call.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterManager;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
* This class contains helper methods for generic filters.
**/

public class OperationElementFilterHelper
{
   /**
    * Resource key handed to the operation monitor as the progress message, once per applyFilter
    * run before any element is evaluated.
    */
   private static final String
   MSG_FILTER_PROGRESS =
   "com.solneno.cadpdm.filters.OperationElementFilterHelper.msgFilterProgress";

   /**
    * Resource-bundle keys are this prefix plus "." plus a config key, e.g. DATA_PREFIX +
    * ".filters.checkin.choices" for the checkin choices.
    */
   private static final String
   DATA_PREFIX =
   "com.solneno.cadpdm.filters.OperationElementFilterHelper";

   private static final String
   CONFIG_PREFIX =
   "filters";

   /**
    * Appended to a prefix such as CONFIG_CHECKIN_PREFIX to give the config key
    * "filters.checkin.choices".
    */
   private static final String
   CONFIG_CHOICES_SUFFIX =
   ".choices";

   /**
    * Appended to a prefix to give the key listing the filters enabled by default, e.g.
    * "filters.checkin.default".
    */
   private static final String
   CONFIG_DEFAULT_SUFFIX =
   ".default";

   public static final String
   CONFIG_CHECKIN_PREFIX =
   CONFIG_PREFIX + ".checkin";

   public static final String
   CONFIG_CHECKOUT_PREFIX =
   CONFIG_PREFIX + ".checkout";

   public static final String
   CONFIG_CANCEL_CHECKOUT_PREFIX =
   CONFIG_PREFIX + ".cancelcheckout";

   public static final String
   CONFIG_UPDATE_PREFIX =
   CONFIG_PREFIX + ".update";

   /**
    * Unlike the operation prefixes, this one is not built on CONFIG_PREFIX and gives
    * "table.filter".
    */
   public static final String
   CONFIG_TABLE_PREFIX =
   "table" + ".filter";

   /**
    * Resource key whose value is a colon-separated list of object type names, read by
    * newEnablerTableFilterList.
    */
   private static final String
   TABLE_OBJECTTYPE_FILTER =
   DATA_PREFIX + ".tableObjectTypeFilter";


   private OperationElementFilterHelper()
   {
   }


   public static void applyFilter(OperationCollection c)
   throws CADPDMException,
          UserCancelException
   {
      // A null element collection means the whole collection is filtered.
      applyFilter(c.getFilter(), c, null);
   }


   public static
   void
   applyFilter(OperationCollection c, Collection elements)
   throws CADPDMException,
          UserCancelException
   {
      applyFilter(c.getFilter(), c, elements);
   }


   public static
   void
   applyFilter(OperationElementSimpleFilter f,
               OperationCollection c)
   throws CADPDMException,
          UserCancelException
   {
      applyFilter(f, c, null);
   }


   public static
   void
   applyFilter(OperationElementSimpleFilter f,
               OperationCollection c,
               Collection elements)
   throws CADPDMException,
          UserCancelException
   {
      // A null filter makes the call a no-op.
      if (f == null) {
         return;
      }
      // check if it is just a dependency filter action
      f = DependencyFilterAction.getNonDependencyFilter(f);
      // A null result leaves every element unevaluated.
      if (f == null) {
         return;
      }
      else if (elements != null) {
         // An empty collection evaluates nothing, while a null collection means every element.
         if (elements.size() == 0) {
            return;
         }
      }
      Collection subset = null;
      if (elements != null) {
         // The subset holds identifiers rather than elements, so it can be tested directly against
         // relation child identifiers.
         subset = new HashSet(elements.size());
         Iterator subsetIter = elements.iterator();
         while (subsetIter.hasNext()) {
            subset.add(((OperationElement)subsetIter.next()).getCADIdentifier());
         }
      }
      OperationMonitor om =
         ServiceManagerHolder.get().getOperationMonitor();
      om.update(MSG_FILTER_PROGRESS);
      // Records the children already evaluated through a relation, so the final pass skips them.
      Collection completed = new HashSet(c.getSize());
      // process objects from root to leaf
      Iterator iter = c.getIteratorRootFirst();
      while (iter.hasNext()) {
         OperationElement parent = (OperationElement)iter.next();
         CADRelation[] rels = parent.getRelations();
         int n = rels.length;
         for (int i=0; i<n; ++i) {
            CADIdentifier childID = rels[i].getChild();
            // Children absent from the collection come back null and are skipped.
            OperationElement child = c.get(childID);
            if (child != null
                && (subset == null
                    || subset.contains(childID))) {
               // A child referenced by several parents is evaluated once per referencing relation,
               // in root-first order.
               f.evaluate(parent, rels[i], child);
               completed.add(childID);
            }
         }
      }
      // apply filter to unreferenced elements
      if (elements == null) {
         // Example: with root A related to child B, B was evaluated as (A, rel, B) above, and only
         // A is evaluated here, as (null, null, A).
         iter = c.getIterator();
      }
      else {
         iter = elements.iterator();
      }
      while (iter.hasNext()) {
         OperationElement elem = (OperationElement)iter.next();
         if (!completed.contains(elem.getCADIdentifier())) {
            f.evaluate(null, null, elem);
         }
      }
   }


   /**
    * Builds a list containing every configured choice and switches on the names listed under the
    * default key.
    */
   public static EnablerFilterList newEnablerFilterList(String prefix)
   throws CADPDMException
   {
      String choicesKey = prefix + CONFIG_CHOICES_SUFFIX;
      String enabledKey = prefix + CONFIG_DEFAULT_SUFFIX;

      ServiceManager sm = ServiceManagerHolder.get();
      Config cfg = sm.getConfig();
      ResourceBundle rb = sm.getResourceBundle();

      // ResourceBundle.getString throws MissingResourceException when the key is absent, so a
      // choices default must exist in the bundle for every prefix used.
      String choicesDefault =
         rb.getString(DATA_PREFIX + "." + choicesKey);
      String[] choices = cfg.getList(choicesKey, choicesDefault);

      // Without a bundle default, the enabled names come from configuration alone; with one,
      // configuration is read again using it as the fallback.
      String[] enabled = cfg.getList(enabledKey);
      if (rb.containsKey(DATA_PREFIX + "." + enabledKey)) {
         String enabledDefault =
                          rb.getString(DATA_PREFIX + "." + enabledKey);
         enabled = cfg.getList(enabledKey, enabledDefault);
      }
      // No enabled names at all leaves every choice off.
      if (enabled == null) {
         enabled = StringUtil.EMPTY_STRING_ARRAY;
      }

      EnablerFilterList result =
         new EnablerFilterList(choices, false);
      for (int i=0; i<enabled.length; ++i) {
         result.setEnabled(enabled[i], true);
      }
      return result;
   }

   public static EnablerTableFilterList newEnablerTableFilterList(String prefix)
   throws CADPDMException
   {
      // Choices here come from the resource bundle only, plus the spliced names below; the config
      // choices key is never read.
      String choicesKey = prefix + CONFIG_CHOICES_SUFFIX;

      ServiceManager sm = ServiceManagerHolder.get();
      Config cfg = sm.getConfig();
      ResourceBundle rb = sm.getResourceBundle();

      String choicesDefault =
         rb.getString(DATA_PREFIX + "." + choicesKey);

      String tableObjecttypeFilter = rb.getString(TABLE_OBJECTTYPE_FILTER);
      if(tableObjecttypeFilter != null)
      {
         String[] objectTypeFilter = StringUtil.splitToArray(tableObjecttypeFilter,":");
         // Only object types from the fixed set of drawing, assembly and part that also appear in
         // the resource list are added.
         choicesDefault = addObjectTypeFilters(choicesDefault, Arrays.asList(objectTypeFilter));
      }
      String[] itemtypes = cfg.getTableFilterItemTypes();
      // The item-type filter is offered only when configuration lists at least one table-filter
      // item type.
      if (itemtypes != null && itemtypes.length != 0) {
         choicesDefault = addTableFilter(choicesDefault,
                                      sm.getTableFilterManager().getItemTypeFilterName());
      }
      String[] choices = StringUtil.splitToArray(choicesDefault, ":");
      // Shares the enabled-name lookup with the non-table builder through
      // getDefaultEnabledFilterNames.
      String[] enabled = getDefaultEnabledFilterNames(prefix);

      EnablerTableFilterList result =
         new EnablerTableFilterList(choices, false);
      for (int i=0; i<enabled.length; ++i) {
         result.setEnabled(enabled[i], true);
      }
      return result;
   }

   /**
    * Reads configuration first; if the bundle has a default for the key, reads it again with that
    * fallback. It never returns null.
    */
   public static String[] getDefaultEnabledFilterNames(String prefix) {
      ServiceManager sm = ServiceManagerHolder.get();
      Config cfg = sm.getConfig();
      ResourceBundle rb = sm.getResourceBundle();
      String enabledKey = prefix + CONFIG_DEFAULT_SUFFIX;
      String[] enabled = cfg.getList(enabledKey);
      if (rb.containsKey(DATA_PREFIX + "." + enabledKey)) {
         String enabledDefault = rb.getString(DATA_PREFIX + "." + enabledKey);
         enabled = cfg.getList(enabledKey, enabledDefault);
      }
      if (enabled == null) {
         enabled = StringUtil.EMPTY_STRING_ARRAY;
      }
      return enabled;
   }

   /**
    * Each matching name goes straight before the text-search filter, so the added names keep the
    * order drawing, assembly, part. Example: "a:text", with drawing D and part P listed, becomes
    * "a:D:text" and then "a:D:P:text".
    */
   private static String addObjectTypeFilters(String defaultChoices,
                                              List <String> objectTypeFilter)
   throws CADPDMException
   {
         ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
         if(objectTypeFilter.contains(rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeDrawingName")))
            defaultChoices = addTableFilter(defaultChoices, rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeDrawingName"));
         if(objectTypeFilter.contains(rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeAssemblyName")))
            defaultChoices = addTableFilter(defaultChoices, rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeAssemblyName"));
         if(objectTypeFilter.contains(rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypePartName")))
            defaultChoices = addTableFilter(defaultChoices, rb.getString("com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypePartName"));
      return defaultChoices;
   }

   /**
    * Precondition: choicesDefault must contain the text-search filter name, because the new name
    * is inserted just before its last occurrence.
    */
   private static String addTableFilter(String choicesDefault,
                                        String tableFilterName)
   throws CADPDMException
   {
      final OperationElementFilterManager tableFilter =
         ServiceManagerHolder.get().getTableFilterManager();
      String textSearchFilterName = tableFilter.getTextSearchFilterName();
      // Example: "x:text" with name N gives "x:" + "N:" + "text" = "x:N:text".
      choicesDefault = choicesDefault.substring(0, choicesDefault.lastIndexOf(textSearchFilterName)) +
                                                tableFilterName + ":" +
                                                choicesDefault.substring(choicesDefault.lastIndexOf(textSearchFilterName));
      return choicesDefault;
   }
}
