/*
 * Collects preference actions from a DOM tree and turns them into final preference values. It asks
 * the server for current values only where a list action needs them. walkNode searches the tree
 * for elements whose name equals the static _name and passes their direct children to
 * walkChildNode, which queues one Pref per recognised action element in the static _newPrefs list.
 * processAndFinalizePrefMap must run after walking: it passes single-value prefs through, resolves
 * list actions against server values in handleListPreferences, and then empties _newPrefs. Because
 * _name and _newPrefs are static, all instances share them, and the most recent named constructor
 * call decides which element is searched for.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractMapReader;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SOAPreferenceMapReader extends AbstractMapReader
{

    /**
     * Element names for the four preference actions. walkChildNode dispatches on exact,
     * case-sensitive matches of these, and ignores any other child element name.
     */
    public static final String SET_PREFERENCE = "set_preference";

    public static final String SET_PREFERENCE_LIST = "set_preference_list";

    public static final String ADD_PREFERENCE_LIST = "add_preference_list";

    public static final String REMOVE_PREFERENCE_LIST = "remove_preference_list";

    /**
     * The only child element allowed inside a list action element; getValueList throws on any
     * other child element.
     */
    public static final String PREFERENCE_LIST_VALUE = "preference_list_value";

    /**
     * Static, so constructing one reader with a name changes the element searched for by every
     * reader. The no-argument constructor leaves it as it is, which is null until some named
     * constructor has run.
     */
    private static String _name = null;

    // Types of preference actions
    private static final int SET = 1;

    /**
     * Action codes stored in Pref.action; processAndFinalizePrefMap treats every code other than
     * SET as a list action that needs resolving.
     */
    private static final int SET_LIST = 2;

    private static final int ADD_LIST = 3;

    private static final int REM_LIST = 4;

    /**
     * This static list is shared by all instances and is cleared by processAndFinalizePrefMap once
     * its actions have been resolved.
     */
    public static List _newPrefs = new ArrayList(25);

    public SOAPreferenceMapReader()
    {
        super();
    }

    public SOAPreferenceMapReader(String name)
    {
        super();
        _name = name;
    }

    private void walkSetPreference(Element element) throws ConfigurationException
    {
        String elem = element.getNodeName();
        if (elem.equals(SET_PREFERENCE))
        {
            // Unlike the list actions, the name is read directly here, so a missing attribute
            // gives an empty string rather than null, and no check requires a name or session
            // name.
            String name = element.getAttribute("name");

            String sessionName = getSessionName(element);

            // Parse out the childnode of preference element
            String value = getValue(element);
            // The text becomes the single entry of the Pref's value array; an element whose first
            // child is not text yields an empty string.
            _newPrefs.add(new Pref(name, sessionName, value));
        }
    }

    private void walkSetPreferenceList(Element element) throws ConfigurationException
    {
        String elem = element.getNodeName();

        if (elem.equals(SET_PREFERENCE_LIST))
        {
            String name = getName(element);
            String sessionName = getSessionName(element);
            // getName and getSessionName turn absent or empty attributes into null, so this throws
            // only when both are missing or empty; either one is enough.
            if ((name == null) && (sessionName == null))
            {
                throw new ConfigurationException("No name or session_name for " + getNodeName() + " preference");
            }

            // Get the list
            String[] values = getValueList(element);
            // Values keep document order, and the list is taken as the complete new value without
            // any server lookup.
            _newPrefs.add(new Pref(name, sessionName, values, SET_LIST));
        }

    }

    private void walkAddPreferenceList(Element element) throws ConfigurationException
    {
        String elem = element.getNodeName();

        if (elem.equals(ADD_PREFERENCE_LIST))
        {

            String name = getName(element);
            String sessionName = getSessionName(element);
            if ((name == null) && (sessionName == null))
            {
                throw new ConfigurationException("No name or session_name for " + getNodeName() + " preference");
            }

            // Get the list
            String[] values = getValueList(element);
            // Queued with the requested values only; the merge with the values already on the
            // server happens later in handleListPreferences.
            _newPrefs.add(new Pref(name, sessionName, values, ADD_LIST));
        }

    }

    private void walkRemovePreferenceList(Element element) throws ConfigurationException
    {
        String elem = element.getNodeName();

        if (elem.equals(REMOVE_PREFERENCE_LIST))
        {

            String name = getName(element);
            String sessionName = getSessionName(element);
            if ((name == null) && (sessionName == null))
            {
                throw new ConfigurationException("No name or session_name for " + getNodeName() + " preference");
            }

            // Get the list
            String[] values = getValueList(element);
            // Here value holds the entries to remove; handleListPreferences later replaces it with
            // the server list minus these entries.
            _newPrefs.add(new Pref(name, sessionName, values, REM_LIST));
        }

    }

    /**
     * Dispatch each preference child element of the given element to its
     * handler.
     */
    public void walkChildNode(Element element, Object mapMember) throws ConfigurationException
    {

        // Only direct children are examined; text inside an action element is read by getValue or
        // getValueList, not here.
        NodeList children = element.getChildNodes();
        int nChildren = children.getLength();

        for (int i = 0; i < nChildren; ++i)
        {

            Node child = children.item(i);

            // Whitespace text and comments between elements are skipped.
            if (child.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            String childNodeName = child.getNodeName();

            if (childNodeName.equals(SET_PREFERENCE))
            {

                walkSetPreference((Element) child);
            }
            else if (childNodeName.equals(SET_PREFERENCE_LIST))
            {

                walkSetPreferenceList((Element) child);
            }
            else if (childNodeName.equals(ADD_PREFERENCE_LIST))
            {

                walkAddPreferenceList((Element) child);
            }
            else if (childNodeName.equals(REMOVE_PREFERENCE_LIST))
            {

                walkRemovePreferenceList((Element) child);
            }

        }
    }

    /**
     * Walk the Node, handling the children of any Element with name = _name.
     */
    protected void walkNode(Node node, Object map) throws CADPDMException
    {

        // Any failure, including a ConfigurationException from a child handler, is printed and
        // rewrapped. Because the method recurses, an error deep in the tree is wrapped again at
        // each enclosing level.
        try
        {

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {

                // Once a matching element is found, its subtree is not searched further, so a
                // matching element nested inside it is never treated as a container.
                if (((Element) node).getNodeName().equals(_name))
                {

                    walkChildNode((Element) node, map);

                }
                else
                {

                    // Non-matching elements are searched depth first, so several matching elements
                    // anywhere in the tree each add their prefs in document order.
                    NodeList children = node.getChildNodes();
                    for (int i = 0; i < children.getLength(); i++)
                    {
                        walkNode(children.item(i), map);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    private String getValue(Element element)
    {
        // Only the first child is read, so text that follows a leading comment is not collected
        // and the result stays empty.
        String result = "";
        Node textChild = element.getFirstChild();
        if (textChild != null && textChild.getNodeType() == Node.TEXT_NODE)
        {
            result = ((Text) textChild).getData();
        }
        return result;
    }

    private String getName(Element element)
    {
        String name = element.getAttribute("name");
        // DOM getAttribute returns an empty string for a missing attribute, so a missing attribute
        // and an empty one both become null here.
        if (ObjectUtil.isEmpty(name))
        {
            name = null;
        }
        return name;
    }

    private String getSessionName(Element element)
    {
        String sessionName = element.getAttribute("session_name");
        if (ObjectUtil.isEmpty(sessionName))
        {
            sessionName = null;
        }
        return sessionName;
    }

    /**
     * Used in error messages, which therefore report the shared container name rather than the
     * action element that failed.
     */
    public String getNodeName()
    {
        return _name;
    }

    private String[] getValueList(Element element) throws ConfigurationException
    {
        NodeList children = element.getChildNodes();
        int nChildren = children.getLength();

        ArrayList values = new ArrayList(nChildren);
        for (int i = 0; i < nChildren; i++)
        {
            Node child = children.item(i);

            if (child.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            String childNodeName = child.getNodeName();

            // Any other element inside a list action aborts the whole walk with a
            // ConfigurationException.
            if (!childNodeName.equals(PREFERENCE_LIST_VALUE))
            {
                throw new ConfigurationException(child + " is not a " + PREFERENCE_LIST_VALUE);
            }
            // A value element without a leading text child is dropped rather than stored as empty;
            // for example, a value element holding a followed by an empty value element gives the
            // array [a].
            Node textChild = child.getFirstChild();
            if (textChild != null && textChild.getNodeType() == Node.TEXT_NODE)
            {
                values.add(((Text) textChild).getData());
            }
        }
        return (String[]) values.toArray(new String[values.size()]);

    }

    private static String[] addList(String[] original, String[] valuesToAdd)
    {
        // With nothing to add, the original array itself is returned, not a copy.
        if (ObjectUtil.isEmpty(valuesToAdd))
            return original;
        // Collecting through a Set drops duplicates, so [a, b] plus [b, c] yields the three
        // entries a, b and c.
        Set values = ObjectUtil.asSet(original);
        for (int i = 0; i < valuesToAdd.length; i++)
        {
            values.add(valuesToAdd[i]);
        }
        return (String[]) values.toArray(new String[values.size()]);
    }

    private static String[] removeList(String[] original, String[] valuesToRemove)
    {
        List values = ObjectUtil.asList(original);
        // With nothing to remove, the original array is returned unchanged.
        if (ObjectUtil.isEmpty(valuesToRemove))
            return original;
        Set candidates = ObjectUtil.asSet(valuesToRemove);
        // Removal keeps the order of the remaining entries and drops every occurrence of each
        // candidate; [a, b, a, c] minus [a] gives [b, c].
        Iterator iter = values.iterator();
        while (iter.hasNext())
        {
            if (candidates.contains(iter.next()))
            {
                iter.remove();
            }
        }
        return (String[]) values.toArray(new String[values.size()]);
    }

    public Collection processAndFinalizePrefMap()
    {
        Iterator iter = _newPrefs.iterator();
        List listValuesPref = new ArrayList();
        Collection prefCol = new ArrayList();

        // First classify those that can be set immediately and those that must
        // be queried
        while (iter.hasNext())
        {
            Pref p = (Pref) iter.next();
            // Anything other than SET is deferred so that all list actions can share one server
            // query.
            if (p.action != SET)
            {
                // Add these to list that must be dealt with further
                listValuesPref.add(p);
            }
            else
            {
                // A new single-value Pref is built from the first value of the queued one.
                prefCol.add(new Pref(p.name, p.sessionName, p.value[0]));
            }
        }

        // Handle preferences that have list entries
        prefCol.addAll(handleListPreferences(listValuesPref));
        // Clearing the shared queue means a second call with no walk in between resolves nothing.
        // Results list the single-value prefs first, then the list prefs.
        _newPrefs.clear();

        return prefCol;
    }

    private Collection handleListPreferences(List prefToQuery)
    {
        SOAPreferenceManager pm = SOAServiceManagerHolder.get().getSOAPreferenceManager();
        Iterator iter = prefToQuery.iterator();
        Collection prefList = new ArrayList();
        Collection resultListPref = new ArrayList();

        // Build an array of preferences to query servr for those that need it.
        while (iter.hasNext())
        {
            Pref pr = (Pref) iter.next();
            // Every name and session name of every list action goes into one flat request array,
            // so one server call covers them all; a Pref that has both contributes two entries.
            if (pr.name != null)
                prefList.add(pr.name);
            if (pr.sessionName != null)
                prefList.add(pr.sessionName);
        }

        String[] prefSrv = (String[]) prefList.toArray(new String[prefList.size()]);

        // getPrefValue finds a Pref's row in prefTC by the position of its name in prefSrv.
        String[][] prefTC = pm.getStrings(prefSrv);

        // Go through list of modifier actions and process
        iter = prefToQuery.iterator();
        while (iter.hasNext())
        {
            Pref pr = (Pref) iter.next();

            // Set list. The easy one. Since they used SET_LIST they must know
            // what is in there
            if (pr.action == SET_LIST)
            {
                // SET_LIST prefs go straight into the result, and later add or remove actions with
                // the same name change that entry instead of using the server value. For example,
                // set_preference_list X [a] followed by add_preference_list X [b] yields one X
                // holding a and b.
                resultListPref.add(pr);
            }
            // Simple enough implementation... Problem is having to deal with
            // the fact that preference
            // name could be in servr or session name
            else if (pr.action == ADD_LIST)
            {
                // If an earlier result has the same name, the values are merged into it and this
                // Pref is dropped. Otherwise the server value for the name is tried first, then
                // the one for the session name.
                if (!addIfalreadySet(resultListPref, pr))
                {
                    String[] prv = getPrefValue(pr.name, prefSrv, prefTC);
                    if (prv != null)
                    {
                        // Here pr.value holds the requested entries, and the server entries are
                        // added to them.
                        pr.value = addList(pr.value, prv);
                    }
                    else
                    {
                        prv = getPrefValue(pr.sessionName, prefSrv, prefTC);
                        pr.value = addList(pr.value, prv);
                    }
                    resultListPref.add(pr);
                }
            }
            else if (pr.action == REM_LIST)
            {
                // If not already there then figure out what to remove
                if (!remIfalreadySet(resultListPref, pr))
                {
                    // The server list is looked up by name first, then by session name.
                    String[] prv = getPrefValue(pr.name, prefSrv, prefTC);
                    if (prv != null)
                    {
                        // The server values act as the original, and the requested values are
                        // what gets removed from them.
                        pr.value = removeList(prv, pr.value);
                    }
                    else
                    {
                        prv = getPrefValue(pr.sessionName, prefSrv, prefTC);
                        // With neither name known on the server there is nothing to remove from,
                        // so the preference becomes an empty list. For example, server X [a, b, c]
                        // with removal of [b] gives [a, c].
                        pr.value = (prv == null) ? new String[0] : removeList(prv, pr.value);
                    }
                    resultListPref.add(pr);
                }
            }

        }
        return resultListPref;
    }

    /**
     * Merges p's values into the first result whose name equals p's name and reports whether one
     * was found. Matching is by name only, so prefs given only by session name are never merged.
     */
    private static boolean addIfalreadySet(Collection col, Pref p)
    {
        boolean result = false;
        Iterator iter = col.iterator();
        while (iter.hasNext())
        {
            Pref pr = (Pref) iter.next();
            // Preferences given only by session_name have no name
            if (pr.name != null && pr.name.equals(p.name))
            {
                pr.value = addList(pr.value, p.value);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same lookup as addIfalreadySet, but it removes p's values from the matched result's list.
     */
    private static boolean remIfalreadySet(Collection col, Pref p)
    {
        boolean result = false;
        Iterator iter = col.iterator();
        while (iter.hasNext())
        {
            Pref pr = (Pref) iter.next();
            // Preferences given only by session_name have no name
            if (pr.name != null && pr.name.equals(p.name))
            {
                pr.value = removeList(pr.value, p.value);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the row of prefs at the first position where prefNames holds name, or null when name
     * is null or not present; a duplicated name resolves to its first occurrence.
     */
    private static String[] getPrefValue(String name, String[] prefNames, String[][] prefs)
    {
        String[] result = null;

        if (name == null)
            return result;

        int len = prefNames.length;
        for (int i = 0; i < len; i++)
        {
            if (prefNames[i].equals(name))
            {
                result = prefs[i];
                break;
            }
        }
        return result;
    }

    /*
     * The Pref Object class. This is essentially a wrapper around a preference
     * to make passing things around nicer to handle
     */

    public class Pref
    {
        /**
         * Holds one of the action codes; SET is also the default.
         */
        public int action = SET; // Can be add,remove or set

        public String name = null;

        public String sessionName = null;

        public String[] value = null; // Only Ever one item for a single value
                                      // preference

        private Pref(String name, String sessionName, String value)
        {
            this.action = SET;
            this.name = name;
            this.sessionName = sessionName;
            // SET prefs keep their one value in a one-element array, which
            // processAndFinalizePrefMap reads back as value[0].
            this.value = new String[1];
            this.value[0] = value;
        }

        private Pref(String name, String sessionName, String[] value, int action)
        {
            this.action = action;
            this.name = name;
            this.sessionName = sessionName;
            // The array is stored as given, so reassigning value in handleListPreferences updates
            // this same object in the result.
            this.value = value;
        }
    }

}
