/*
 * Lists, finds, copies and deletes metadata templates that are stored in preferences under two
 * roots: the user's preferences path and the server path "/SSET", each with the template list at
 * "/MDTL" below it. Every query reads the list fresh through getServerTemplatesList or
 * getUserTemplatesList, which create a missing list by saving its parent settings and then retry.
 * Name queries merge both scopes into Collator-sorted sets, and getTemplate prefers the server
 * copy when a name exists in both. The first added change listener hooks one preferences listener
 * onto both list paths; removing the last one unhooks it. Any change under those paths is
 * forwarded to all change listeners.
 */
package com.norridex.common.utils.metadatatemplates;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplatesList;
import com.norridex.cumulus.prefs.Preferences;
import com.norridex.cumulus.prefs.PreferencesChangeListener;
import com.norridex.cumulus.prefs.ServerSettings;
import com.norridex.cumulus.prefs.User;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.naming.InvalidNameException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * TemplateManager manages the namespace of metadata templates. The same object is used for both
 * user and server templates.
 */
public class MetadataTemplateManager {

    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Created lazily and reused for every notification, since its source is always this manager.
     */
    protected transient ChangeEvent changeEvent;

    private Preferences preferences;
    private String userRootPath;
    private String serverRootPath = "/SSET";
    private String recordTemplatesRootPath = "/MDTL";
    /**
     * Null while unregistered; the same instance must be passed back when removing it from
     * preferences.
     */
    private PreferencesChangeListener preferencesListener = null;

    public MetadataTemplateManager(CumulusSession cumulusSession) {
        preferences = cumulusSession.getPreferences();
        // The user root is computed once here and not recomputed later.
        userRootPath = CumulusUtils.createPreferencesPathForUser(cumulusSession).toString();
    }

    public void addChangeListener(ChangeListener listener) {
        // EventListenerList keeps duplicates, so a listener added twice is notified twice.
        listenerList.add(ChangeListener.class, listener);
        registerForChanges();
    }

    private void registerForChanges() {
        // This guard makes registration happen at most once until the last listener is removed.
        if (preferencesListener == null) {
            preferencesListener = new PreferencesChangeListener() {
                public void preferencesChanged(
                        String changedPath,
                        String listenerPath) {
                    // Both paths are ignored, so any change under either template list notifies
                    // every listener.
                    fireStateChanged();
                }
            };
            preferences.addPreferencesChangeListener(preferencesListener, userRootPath + recordTemplatesRootPath);
            preferences.addPreferencesChangeListener(preferencesListener, serverRootPath + recordTemplatesRootPath);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
        // The count covers all listener types, but this class only adds ChangeListener entries.
        if (listenerList.getListenerCount() == 0 && preferencesListener != null) {
            preferences.removePreferencesChangeListener(preferencesListener, userRootPath + recordTemplatesRootPath);
            preferences.removePreferencesChangeListener(preferencesListener, serverRootPath + recordTemplatesRootPath);
            // allow registerForChanges to register again for later listeners
            preferencesListener = null;
        }
    }
    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();

        // The array holds pairs of [class, listener], walked backwards, so the most recently added
        // listener is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }

                ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    private MetadataTemplatesList getServerTemplatesList()
    {
        MetadataTemplatesList recordTemplatesList = (MetadataTemplatesList) preferences.getPreferences(serverRootPath + recordTemplatesRootPath);
        // Null means the list has not been created yet.
        if(recordTemplatesList == null)
        {
            ServerSettings serverSettings = (ServerSettings) preferences.getPreferences(serverRootPath);
            // Calling the getter creates the list as a side effect, and save(true) stores it so
            // that the recursive retry finds it at the path.
            serverSettings.getMetadataTemplatesList(); // trigger on-demand creation of list
            serverSettings.save(true);
            // Try again.
            return getServerTemplatesList();
        }
        return recordTemplatesList;
    }

    private MetadataTemplatesList getUserTemplatesList()
    {
        MetadataTemplatesList recordTemplatesList = (MetadataTemplatesList) preferences.getPreferences(userRootPath + recordTemplatesRootPath);
        if(recordTemplatesList == null)
        {
            User user = (User) preferences.getPreferences(userRootPath);
            // Same on-demand creation as for the server list, here for the user's own list.
            user.getMetadataTemplatesList(); // trigger on-demand creation of list
            user.save(true);
            // Try again.
            return getUserTemplatesList();
        }
        return recordTemplatesList;
    }

    /**
     * returns the names of user templates
     * @return
     */
    public Collection<String> getUserTemplateNames() {
        // Collator.getInstance uses the default locale; names the collator treats as equal
        // collapse into one entry.
        TreeSet<String> sorter = new TreeSet<String>(Collator.getInstance());
        sorter.addAll(getUserTemplatesList().getMetadataTemplateNames());
        return sorter;
    }

    /**
     * returns the names of all shared templates
     * @return
     */
    public Collection<String> getSharedTemplateNames() {
        TreeSet<String> sorter = new TreeSet<String>(Collator.getInstance());
        // Read fresh from preferences on each call, so each membership check rebuilds the sorted
        // set.
        sorter.addAll(getServerTemplatesList().getMetadataTemplateNames());
        return sorter;

    }

    /**
     * in list of server templates
     * @param name
     * @return
     */
    public boolean isSharedTemplate(String name) {
        return getSharedTemplateNames().contains(name);
    }

    public boolean isUserTemplate(String name) {
        return getUserTemplateNames().contains(name);
    }

    public SortedSet<String> getTemplateNames() {
        // A name present in both scopes appears only once.
        TreeSet<String> sorter = new TreeSet<String>(Collator.getInstance());
        sorter.addAll(getUserTemplateNames());
        sorter.addAll(getSharedTemplateNames());
        return sorter;
    }

    public MetadataTemplate getTemplate(String name) {
        MetadataTemplate result = null;
        // The server list is searched first, so a shared template hides a user template with the
        // same name.
        result = getServerTemplatesList().getMetadataTemplate(name);
        if (result == null) {
            result = getUserTemplatesList().getMetadataTemplate(name);
        }
        return result;
    }


    /**
     * returns all templates, one per name as getTemplate finds it
     * @return
     */
    public Collection<MetadataTemplate> getTemplates() {
        List<MetadataTemplate> result = new ArrayList<MetadataTemplate>();
        for (String name : getTemplateNames()) {
            // A name in both scopes yields only the server template; names that no longer resolve
            // are skipped.
            MetadataTemplate template = getTemplate(name);
            if (template != null) {
                result.add(template);
            }
        }
        return result;
    }

    public MetadataTemplate copy(MetadataTemplate recordTemplate,String name, boolean shared) throws InvalidNameException, CumulusException {
        MetadataTemplate result;
        if (shared) {
            // The copy is added to the chosen scope's list and saved right away.
            result = getServerTemplatesList().copy(name, recordTemplate);
            result.save();
        } else {
            result = getUserTemplatesList().copy(name, recordTemplate);
            result.save();
        }
        return result;

    }

    /**
     * delete a metadata template
     * @param template
     * @throws CumulusException
     */
    public void deleteTemplate(MetadataTemplate template) throws CumulusException {
        // The scope is chosen by name alone: if a shared template has this name, the shared list
        // is used.
        deleteTemplate(template, isSharedTemplate(template.getName()));
    }


    /**
     * delete a metadata template of given scope
     * @param template
     * @throws CumulusException
     */
    public void deleteTemplate(MetadataTemplate template, boolean isShared) throws CumulusException {
        if (isShared) {
            getServerTemplatesList().delete(template);
        } else {
            getUserTemplatesList().delete(template);
        }
    }

    /**
     * Orders templates by their display name in one language, with the locale Collator. Templates
     * with names the collator treats as equal compare as equal.
     */
    public static class MetadataTemplateDisplayNameComparator implements Comparator<MetadataTemplate> {
        private int languageID;
        private Collator collator = Collator.getInstance();

        public MetadataTemplateDisplayNameComparator(int languageID) {
            this.languageID = languageID;
        }

        public int compare(MetadataTemplate template1, MetadataTemplate template2) {
            String name1 = template1.getDisplayName(languageID, true);
            String name2 = template2.getDisplayName(languageID, true);
            // Null display names compare as "", so they sort together with empty names.
            return collator.compare(name1 != null ? name1 : "", name2 != null ? name2 : "");
        }
    }


}
