/*
 * Loads the application launcher's XML list from a URL and turns it into a map from category name
 * to lists of ApplicationDescription entries. ListFetch receives an event carrying the list URL
 * and calls fetchXML. fetchXML parses the main file's config section, may replace that result with
 * the first update file that loads, then merges a third-party file through updateMap. ListFetch
 * then dispatches an APPLICATION_LIST_UPDATED event carrying the map. All document loading goes
 * through make_doc_from_xml_url, which reads and feeds the shared WorkingURLTracker, so hosts and
 * URLs that failed earlier in the same fetch are refused without opening a new connection.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.ApplicationProperties;
import com.jalnovel.bcm.event.Event;
import com.jalnovel.bcm.event.EventListener;
import com.jalnovel.bcm.log.Log;
import com.jalnovel.bcm.xml.XMLDocHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * Contains routines to parse the application launcher config file
 * and return a map of lists of ApplicationDescription
 */

public class LauncherConfigParser {
    /**
     * Category name from the older list format; parse_config_file and updateMap rename it to
     * MAIN_CATAGORY, so entries under either name end up in one list.
     */
    private static final String BCM_CATAGORY = "BCM Applications";               // obsolete version of xml
    /**
     * A category with this name sets the TOP_BUTTON_NAME runtime option from its title; a category
     * with any other name sets BOTTOM_BUTTON_NAME.
     */
    public static final String  MAIN_CATAGORY = "Applications";                // current version of xml
    public static final String  ADDITIONAL_CATAGORY = "Additional Applications";

    /**
     * Process-wide record of hosts and URLs that failed to load, shared by every call to
     * make_doc_from_xml_url until reset() is called at the start of each ListFetch.consume.
     */
    public static class WorkingURLTracker {
        /**
         * Keyed by the URL's full string; bad() only ever stores false here, so an entry's
         * presence already marks the URL as failed.
         */
        protected Map<String,Boolean> m_urls = new HashMap<String,Boolean>();
        /**
         * Set of unreachable host names, kept as a map whose key and value are both the host.
         */
        protected Map<String,String> m_hosts = new HashMap<String,String>();
        static WorkingURLTracker m_tracker;

        /**
         * Creates the single instance on first use; every later caller gets that same object, so
         * failures recorded in one load are seen by all others.
         */
        public static WorkingURLTracker get() {
            if (m_tracker == null) {
                m_tracker = new WorkingURLTracker();
            }
            return m_tracker;
        }

        /**
         * Swaps in fresh maps instead of clearing the old ones, so hosts and URLs marked bad in an
         * earlier fetch are tried again.
         */
        public void reset() {
            m_urls = new HashMap<String,Boolean>();
            m_hosts = new HashMap<String,String>();
        }

        public void bad_host(String host) {
            m_hosts.put(host, host);
        }

        public void bad(URL url) {
            m_urls.put(url.toString(), new Boolean(false));
        }

        /**
         * A host match is checked first, so every URL on a host that raised UnknownHostException
         * is refused, even if that URL itself was never tried. URLs not in either map count as
         * good.
         */
        public boolean is_bad_url(URL url) {
            if (m_hosts.containsKey(url.getHost())) {
                return true;
            }

            if (!m_urls.containsKey(url.toString())) {
                return false;
            }

            return m_urls.get(url.toString()).booleanValue() == false;
        }

    }

    /**
     * Parses the document at u with validation off, external DTD loading off, and external
     * entities off. Returns null without marking anything if openConnection itself throws.
     * Otherwise a failure is rethrown after its cause is recorded in the tracker.
     */
    public static Document make_doc_from_xml_url(java.net.URL u) throws Exception {
        // Fails fast on a host or URL already known to be bad, so one dead server is not contacted
        // again for every entry that points at it.
        if (WorkingURLTracker.get().is_bad_url(u)) {
            throw new Exception("Bad URL detected - " + u.toString());
        }
        Log.log("Loading config from " + u.toString());
        Document doc = null;

        try {
            URLConnection uc = null;
            try {
                Log.log("Opening Connection");
                uc = u.openConnection();
                Log.log("CONNECTED");
            } catch (Exception e) {
                Log.log("failed");
                e.printStackTrace();
                // Returns null to the caller, which must cope with a null document; the URL is not
                // marked bad on this path.
                return doc;
            }

            InputStream is = uc.getInputStream();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            dbf.setIgnoringElementContentWhitespace(true);
            dbf.setIgnoringComments(true);
            // These three features stop the parser from fetching the DTD or external entities that
            // a document names, so parsing needs no network access beyond the list URL itself.
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docb = dbf.newDocumentBuilder();

            try {
                doc = docb.parse(is);
            } finally {
                // Closes the stream whether or not parsing succeeds.
                is.close();
            }
        } catch (UnknownHostException e) {
            // Marks the whole host, so later URLs on it are refused by is_bad_url without another
            // lookup.
            WorkingURLTracker.get().bad_host(u.getHost());
            throw e;
        } catch (SAXParseException e) {
            // Parse errors do not mark the URL as bad
            throw e;
        } catch (Exception e) {
            // An error whose message mentions the XHTML transitional DTD is rethrown without
            // marking the URL, so that URL can be fetched again. Any other failure blocks the URL
            // for the rest of this fetch.
            if (e.getMessage().indexOf("www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd") == -1) {
                WorkingURLTracker.get().bad(u);
            }
            throw e;
        }

        return doc;
    }
    
    
    public static Document make_doc_from_xml_url(java.net.URL u, String listName) throws Exception {
        return make_doc_from_xml_url(new URL(u, listName));
    }


    /**
     * Event listener that builds the category map when it receives an event carrying the list URL
     * and options. It keeps the latest map in m_catagories, which fetchXML both reads and
     * reassigns.
     */
    public static class ListFetch implements EventListener {
        Map<String,List<ApplicationDescription>> m_catagories = new HashMap<String,List<ApplicationDescription>>();

        Map<String,List<ApplicationDescription>> get_applicaiton_launcher_config() {
            return m_catagories;
        }

        public void consume(Event e) {
            URL source = null;
            // Clears failures from any earlier fetch before loading starts, so every fetch begins
            // with all hosts treated as reachable.
            WorkingURLTracker.get().reset();

            try {
                // A missing URL makes source null. The NullPointerException on the next line is
                // caught by the outer handler, so no update event is sent in that case.
                source = ((URL) e.data().get(EnforcerEvent.URL));
                Log.log(source.toString());
                ApplicationProperties ap = ((ApplicationProperties) e.data().get(EnforcerEvent.AUTH_PROPERTIES));
                ApplicationOptions ao = ((ApplicationOptions)e.data().get(EnforcerEvent.PROPERTIES));
                try {
                    // If fetchXML throws, this assignment is skipped. m_catagories then still
                    // holds whatever fetchXML left in it, which is a fresh empty map from its
                    // first line, and the update event below is still sent.
                    m_catagories = fetchXML(source, "ApplicationLauncher.xml", ap, ao);
                } catch (Exception ex) {
                    Log.log(ex);
                }

                // send out an event that the application list is updated.

                Event new_e = new Event();
                new_e.set_operation(EnforcerEvent.APPLICATION_LIST_UPDATED);
                new_e.data().put(EnforcerEvent.APPL_CONFIG, m_catagories);
                EnforcerEvent.ed().dispatch(new_e);
                Log.log("Finished loading application list from "+(new URL(source, "apps.list")).toString());
            } catch (Exception ex) {
                Log.log(ex);
            }
        }
        
        URL create_url_from_string(URL u, String s) {
            URL url = null;
            
            try {
            
                if (s.indexOf("http") != 0) {                        
                    if (s.indexOf("/") == 0) {
                        s = s.substring(1);
                    }
                        
                    url = new URL(u, s);
                } else {
                    url = new URL(s);
                }
            } catch (Exception e) {
                Log.log("Skipping malformed URL "+s);
                return null;
            }
            
            return url;
        }
                

        /**
         * Node visitor whose context is the ApplicationDescription being filled. Each visited
         * node's url attribute is resolved against TYPE_ROOT_CONFIG_URL and appended to URLS, and
         * a display name is appended to URL_NAMES at the same index. It expects both vectors to be
         * present in m_content already.
         */
        class URLAppendingNodeIternator extends XMLDocHelper.NodeIteratorWithContext {
            boolean m_filter_jalnovel_names;
    
            public URLAppendingNodeIternator(ApplicationDescription ale, boolean filter_jalnovel_names) {
                super(ale);
                m_filter_jalnovel_names = filter_jalnovel_names;
            }
            public void iterate(Node n) {
                ApplicationDescription ale = (ApplicationDescription) m_context;
                URL u = (URL) ale.m_content.get("TYPE_ROOT_CONFIG_URL");
                
                Vector<URL> url_vector = (Vector<URL>) ale.m_content.get("URLS");
                Vector<String> url_name_vector = (Vector<String>) ale.m_content.get("URL_NAMES");
                
                String _url_string = XMLDocHelper.getAttributeValue(n, "url", "");
                URL target_url = create_url_from_string(u, _url_string);

                // Skips nodes whose URL cannot be built, so URLS and URL_NAMES only ever grow
                // together and stay index-aligned.
                if (target_url == null) {
                    return;
                }
                                
                url_vector.add(target_url);

                String _zipped = (String)ale.m_content.get("ZIPPED");
                // ZIPPED is guessed only when no value exists yet. An explicit zipped attribute,
                // or the first URL seen, therefore decides it; for example "pkg/app.zip" stores
                // "true".
                if (_zipped == null) {
                    ale.m_content.put("ZIPPED", Boolean.toString(_url_string.indexOf(".zip") != -1));
                }
                
                String _url_name_string = XMLDocHelper.getAttributeValue(n, "name", target_url.toString());                
                // Covers a name attribute that is present but empty, which the default on the
                // previous line does not replace.
                if (_url_name_string.length() == 0) {
                    _url_name_string = target_url.toString();
                }

                // Used only by updateApplication. Entries from the merged file that carry either
                // of these two reserved names are labelled by their URL instead.
                if (m_filter_jalnovel_names && (_url_name_string.equals("Local BCM") || _url_name_string.equals("Jalnovel"))) {
                    _url_name_string = target_url.toString();           // old jalnovel/bcm apps entry ...
                }
                
                url_name_vector.add(_url_name_string);
            }
        }
        
        /**
         * Node visitor that appends the value of attribute m_tag from each visited node to the
         * vector given as context. Nodes without that attribute are skipped.
         */
        class StringListNodeIternator extends XMLDocHelper.NodeIteratorWithContext {
            String m_tag;

            public StringListNodeIternator(Vector<String>list, String tag) {
                super(list);
                m_tag = tag;
            }

            public void iterate(Node n) {
                Vector<String> list = ((Vector<String>)m_context);
                String val = XMLDocHelper.getAttributeValue(n, m_tag);
                if (val != null) {
                    list.add(val);
                }
            }
        }
        
        /**
         * True when the attribute is present, even if its value is empty.
         */
        boolean attributeValueExists(String entry_to_check, Node from_node) {
            return (XMLDocHelper.getAttributeValue(from_node, entry_to_check) != null);
        }
                
        /**
         * Returns false when the attribute is absent, the referenced document has no config
         * section or no application, or loading throws (the error is logged). The fetched entry is
         * parsed with u, the controlling list's URL, so its relative download paths resolve
         * against the main list, and it may itself carry a url attribute that is followed in turn.
         */
        boolean parseApplicationConfigFromURL(String url_attribute, URL u, ApplicationOptions ao, ApplicationDescription ale, Node application) {
            // A leading / on the url resolves it against the controlling xml file's URL,
            // otherwise it is taken as an absolute URL. The first <application> in the
            // referenced file's config section is parsed in place of this entry.

            String _entry_override = XMLDocHelper.getAttributeValue(application, url_attribute);
            
            if (_entry_override != null) {
                try {
                    Document d = null;
                    
                    if (_entry_override.indexOf("/") != 0) {
                        d = make_doc_from_xml_url(new URL(_entry_override));
                    } else {
                        d = make_doc_from_xml_url(u, _entry_override);
                    }
                                
                    Node n = find_config_node(d);
                    
                    if (n == null) {
                        return false;
                    }
                    
                    XMLDocHelper.DocPosition xml_doc = XMLDocHelper.DocPosition.newPos(n);
                    Node app = XMLDocHelper.nextInstanceOf(xml_doc, "application");
                    
                    if (app == null) {
                        return false;
                    }
                    
                    return parseApplication(u, ao, ale, app);
                } catch (Exception e) {
                    Log.log(e);
                    return false;
                }
            }
            
            return false;
        }

        /**
         * An entry with a url attribute is taken from another file, trying url first and then
         * alternateurl. Otherwise the entry is parsed inline into ale.m_content, and that branch
         * always returns true.
         */
        boolean parseApplication(URL u, ApplicationOptions ao, ApplicationDescription ale, Node application) {
            if (attributeValueExists("url", application)) {
                if (parseApplicationConfigFromURL("url", u, ao, ale, application)) {
                    return true;
                }

                if (parseApplicationConfigFromURL("alternateurl", u, ao, ale, application)) {
                    return true;
                }

                return false;
            } else {
                String _version = XMLDocHelper.getAttributeValue(application, "version");
                String _folder  = XMLDocHelper.getAttributeValue(application, "folder");
                String _visible = XMLDocHelper.getAttributeValue(application, "visible");
                String _zipped  = XMLDocHelper.getAttributeValue(application, "zipped");

                // Defaults for missing attributes: folder ".", visible "yes", and an empty
                // version.
                if (_folder == null) {
                    _folder = ".";
                }

                if (_visible == null) {
                    _visible = "yes";
                }

                if (_version == null) {
                    _version = "";
                }

                // Stored before any download URLs are visited, so the iterator's ".zip" guess
                // cannot override an explicit value.
                if (_zipped != null) {
                    ale.m_content.put("ZIPPED", _zipped);
                }
                
                // Base URL that URLAppendingNodeIternator resolves each relative url and download
                // attribute against.
                ale.m_content.put("TYPE_ROOT_CONFIG_URL", u);
                ale.m_content.put("VERSION", _version);
                ale.put_full_path(ApplicationOptions.get().cache_relative_path(_folder));
                // Only the exact value "no" hides the entry; "No" or "false" still give "true".
                ale.m_content.put("VISIBLE", Boolean.toString(!_visible.equals("no")));
                Vector<URL> url_vector = new Vector<URL>();
                Vector<String> url_name_vector = new Vector<String>();
                ale.m_content.put("URL_NAMES", url_name_vector);
                ale.m_content.put("URLS", url_vector);

                XMLDocHelper.DocPosition xml_doc = XMLDocHelper.DocPosition.newPos(application);
                // The presence of a url element decides the kind of entry: it makes the entry a
                // website, otherwise it is an application or a subcomponent.
                Node url = XMLDocHelper.nextInstanceOf(xml_doc, "url");
                
                if (url == null) {
                    xml_doc = XMLDocHelper.DocPosition.newPos(application);
                    Node exec = XMLDocHelper.nextInstanceOf(xml_doc, "exec");
                    
                    if (exec != null) {
                        String _path = XMLDocHelper.getAttributeValue(exec, "path","");
                        ale.m_content.put("RELATIVE_EXE_PATH", _path);
                        String _binary = XMLDocHelper.getAttributeValue(exec, "name","");
                        // The exec path attribute only decides whether relative_path() is inserted
                        // between the folder path and the binary name. An empty path gives the
                        // folder path, a separator, then the binary name.
                        String _exe = ale.full_folder_path() + (_path.length() > 0 ? File.separator + ale.relative_path() : "") + File.separator + _binary;
                        ale.m_content.put("EXECUTABLE", _exe);
                        String _icon = XMLDocHelper.getAttributeValue(exec, "icon","");
                        
                        if (_icon != null && _icon.length() > 0) {
                            ale.m_content.put("ICON", ale.full_folder_path() + File.separator + _icon);
                        }
                    }
                    
                    // TYPE_APP when an exec element was found, TYPE_SUBCOMPONENT otherwise;
                    // subcomponents keep only their downloads and requirements.
                    ale.m_content.put("TYPE", (exec != null ? ApplicationDescription.TYPE_APP : ApplicationDescription.TYPE_SUBCOMPONENT));
                    xml_doc = XMLDocHelper.DocPosition.newPos(application);
                    XMLDocHelper.iterateInstancesOf(xml_doc, "download", new URLAppendingNodeIternator(ale, false));
                    Vector<String> req_apps = new Vector<String>();
                    xml_doc = XMLDocHelper.DocPosition.newPos(application);
                    XMLDocHelper.iterateInstancesOf(xml_doc, "requires", new StringListNodeIternator(req_apps, "name"));
                    
                    if (req_apps.size() > 0) {
                        // The DEPENDANT key is absent rather than empty when the entry has no
                        // requires elements, and the same applies to the user and privilege lists
                        // below.
                        ale.m_content.put("DEPENDANT", req_apps);
                    }

                } else {
                    // Website entries store each url element as a link, and their display names
                    // come from the name attribute.
                    XMLDocHelper.iterateInstancesOf(xml_doc, "url", new URLAppendingNodeIternator(ale, false));
                    ale.m_content.put("TYPE", ApplicationDescription.TYPE_URL);
                }

                Vector<String> privs = new Vector<String>();
                Vector<String> users = new Vector<String>();
                
                xml_doc = XMLDocHelper.DocPosition.newPos(application);
                // Collects the id of every privilege element and the username of every username
                // element, each searched from the application node.
                XMLDocHelper.iterateInstancesOf(xml_doc, "privilege", new StringListNodeIternator(privs, "id"));
                
                xml_doc = XMLDocHelper.DocPosition.newPos(application);
                XMLDocHelper.iterateInstancesOf(xml_doc, "username", new StringListNodeIternator(users, "username"));
                
                if (users.size() > 0) {
                    ale.m_content.put("TYPE_VALID_USERS", users);
                }
                
                if (privs.size() > 0) {
                    ale.m_content.put("TYPE_VALID_PRIVS", privs);
                }

                // fetch note data
                xml_doc = XMLDocHelper.DocPosition.newPos(application);
                // Only the first note element is read; its name and url fall back to empty strings
                // when missing.
                Node note = XMLDocHelper.nextInstanceOf(xml_doc, "note");

                if (note != null) {
                    String _name = XMLDocHelper.getAttributeValue(note, "name","");
                    String _url = XMLDocHelper.getAttributeValue(note, "url","");
                    
                    if (_name != null && _url != null) {
                        ale.m_content.put("NOTE_URL_NAME", _name);
                        ale.m_content.put("NOTE_URL", _url);
                    }
                }
                
                // Entries with this exact title get helper objects for version checking, backup,
                // delete and install, plus a fixed icon path. That icon replaces any icon set from
                // the exec element.
                if (ale.m_title.equals("Business Element Manager")) {
                    ale.m_content.put("CHECK_VERSION_CLASS", new BEMUtilities.BEMVersion());
                    ale.m_content.put("BACKUP_CLASS", new BEMUtilities.BEMBackup());
                    ale.m_content.put("DELETE_CLASS", new BEMUtilities.BEMDelete());
                    ale.m_content.put("INSTALL_CLASS", new BEMUtilities.BEMInstall());                            
                    ale.m_content.put("ICON", ale.full_folder_path() + File.separator + "bin/BEM.ico");
                }

                // For applications, files still stored under the older v0 name and version file
                // names are renamed to the current names, so later reads find them.
                if (ale.isApplication()) {
                    File f = new File(ale.application_name_file_v0());
                    if (f.exists()) {
                        f.renameTo(new File(ale.application_name_file()));
                    }
                    f = new File(ale.application_version_file_v0());
                    if (f.exists()) {
                        f.renameTo(new File(ale.application_version_file()));
                    }
                }


                return true;
            }
        }

        /**
         * Reads every application element from the given position. In each name, '/' becomes a
         * space, so "Tools/Editor" becomes "Tools Editor". An entry already in apps under that
         * name is parsed again in place. A new entry is added only when parseApplication returns
         * true, and unnamed elements are skipped.
         */
        void parseCatagory(URL u, ApplicationOptions ao, List<ApplicationDescription> apps, XMLDocHelper.DocPosition xml_doc) {
            for(;;) {
                Node app = XMLDocHelper.nextInstanceOf(xml_doc, "application");
                
                if (app == null) {
                    break;            
                }

                String app_name = XMLDocHelper.getAttributeValue(app, "name");
                
                if (app_name != null) {
                    app_name = app_name.replace('/', ' ');
                    
                    ApplicationDescription ale = ApplicationDescription.find_by_name(apps, app_name);
                    boolean add_when_finished = false;
                    
                    if (ale == null) {
                        add_when_finished = true;
                        ale = new ApplicationDescription();
                        ale.m_title = app_name;
                    }

                    if (parseApplication(u, ao, ale, app)) {
                        if (add_when_finished) {
                            apps.add(ale);
                        }
                    }
                }
                
                // Moves past the current match so the next search does not return the same
                // application again.
                xml_doc.advance();
            }
        }

        /**
         * Unlike parseCatagory, this only changes applications already present in apps; names not
         * found there, including a missing name (looked up as ""), are ignored.
         */
        void updateCatagory(URL u, ApplicationOptions ao, List<ApplicationDescription> apps, XMLDocHelper.DocPosition xml_doc) {
            for(;;) {
                Node app = XMLDocHelper.nextInstanceOf(xml_doc, "application");
                
                if (app == null) {
                    break;            
                }
                
                String _name = XMLDocHelper.getAttributeValue(app, "name", "");                
                _name = _name.replace('/', ' ');
                ApplicationDescription ale = ApplicationDescription.find_by_name(apps, _name);
                
                if (ale != null) {
                    updateApplication(u, ao, ale, app);
                }
                
                xml_doc.advance();
            }
        }

        /**
         * Applies a merged file's entry on top of an existing one. It can change visibility and
         * append URLs, but it never resets version, folder or type.
         */
        void updateApplication(URL u, ApplicationOptions ao, ApplicationDescription ale, Node application) {
            Node visible = XMLDocHelper.getAttribute(application, "visible");
            
            if (visible != null) {
                String _visible = visible.getNodeValue();
                
                ale.m_content.put("VISIBLE", Boolean.toString(!_visible.equals("no")));
            }

            Vector<URL> url_vector = (Vector<URL>) ale.m_content.get("URLS");
            Vector<String> url_name_vector = (Vector<String>) ale.m_content.get("URL_NAMES");
            
            // If either vector is missing, both are replaced with fresh ones, which keeps names
            // and URLs index-aligned for the iterator.
            if (url_vector == null || url_name_vector == null) {
                ale.m_content.put("URLS", new Vector<URL>());
                ale.m_content.put("URL_NAMES", new Vector<String>());
            }

           
            XMLDocHelper.DocPosition xml_doc;
    
            // Websites take extra url elements and all other entries take download elements, each
            // with reserved-name filtering on.
            if (ale.isWebSite()) {
                xml_doc = XMLDocHelper.DocPosition.newPos(application);
                XMLDocHelper.iterateInstancesOf(xml_doc, "url", new URLAppendingNodeIternator(ale, true));
            } else {
                xml_doc = XMLDocHelper.DocPosition.newPos(application);
                XMLDocHelper.iterateInstancesOf(xml_doc, "download", new URLAppendingNodeIternator(ale, true));
            }
        }


        /**
         * Returns the first config element in the document, or null when there is none; both
         * loaders treat null as a list with no content.
         */
        protected Node find_config_node(Document d) {
            XMLDocHelper.DocPosition xml_doc = XMLDocHelper.DocPosition.newPos(d);
            return XMLDocHelper.nextInstanceOf(xml_doc, "config");
        }

        /**
         * Merges each named category of d into map. A list already in map under that name is
         * extended rather than replaced. Returns false only when the config section is missing. A
         * category without a name is skipped.
         */
        protected boolean parse_config_file(URL u, ApplicationOptions ao, Document d, Map<String,List<ApplicationDescription>>map) {
            Node config = find_config_node(d);

            if (config == null) {
                Log.log("Missing config section of xml list");
                return false;
            }

            XMLDocHelper.DocPosition xml_doc = XMLDocHelper.DocPosition.newPos(config);
            
            for(;;) {
                Node catagory = XMLDocHelper.nextInstanceOf(xml_doc, "category"); // current xml format
                
                if (catagory == null) {
                    // Falls back to the misspelt element name used by older list files.
                    catagory = XMLDocHelper.nextInstanceOf(xml_doc, "catagory"); // try old format
                }
                
                if (catagory == null) {
                    break;
                }

                String _cat_name = XMLDocHelper.getAttributeValue(catagory, "name");
                
                Node cat_title = XMLDocHelper.getAttribute(catagory, "title");
                
                String _cat_title = (cat_title != null ? cat_title.getNodeValue() : null);
                    
                if (_cat_name != null) {
                    if (_cat_name.equals(BCM_CATAGORY)) {
                        _cat_name = MAIN_CATAGORY;
                    }

                    if (_cat_name.equals(MAIN_CATAGORY)) {
                        if (_cat_title != null) {
                            ApplicationOptions.get().set_runtime_option("TOP_BUTTON_NAME", _cat_title);
                        }
                    } else {
                        if (_cat_title != null) {
                            ApplicationOptions.get().set_runtime_option("BOTTOM_BUTTON_NAME", _cat_title);
                        }
                    }
                    
                    List<ApplicationDescription> apps = map.get(_cat_name);
                    
                    if (apps == null) {
                        apps = new LinkedList<ApplicationDescription>();
                    }
                    
                    parseCatagory(u, ao, apps, XMLDocHelper.DocPosition.newPos(catagory));                    
                    map.put(_cat_name, apps);
                }
                
                xml_doc.advance();
            }

            return true;
        }

        /**
         * Runs three stages in order. First it parses the main list, returning an empty map if it
         * has no config. Next it tries the update files, and the first one that loads with a
         * config replaces the whole result. Last it merges the thirdparty file named in the main
         * list. A failure to load the main list is thrown to the caller.
         */
        public Map fetchXML(URL u, String listName, ApplicationProperties ap, ApplicationOptions ao) throws Exception {
            m_catagories  = new HashMap<String,List<ApplicationDescription>>();
            Document main_config = make_doc_from_xml_url(u, listName);

            if (!parse_config_file(u, ao, main_config, m_catagories)) {
                Log.log("Missing config section of xml list " + listName);

                return new HashMap<String,List<ApplicationDescription>>();
            }
            
            // the config node may contain <update url="..."> elements pointing to
            // replacement versions of ApplicationLauncher.xml; the first one that
            // loads with a config section replaces the data parsed so far
            
            Node config = find_config_node(main_config);
            XMLDocHelper.DocPosition xml_doc = XMLDocHelper.DocPosition.newPos(config);

            Vector<String> updated_URLs = new Vector<String>();
            // This is the same position object as xml_doc, so advancing it moves xml_doc too;
            // xml_doc is built again before the thirdparty search below.
            XMLDocHelper.DocPosition updated_node = xml_doc;

            for(;;) {
                Node node = XMLDocHelper.nextInstanceOf(updated_node, "update");
                if (node == null) {
                    break;
                }

                String custom_xml_url = XMLDocHelper.getAttributeValue(node, "url");
                
                // the preferred update host is tried first, all others are tried last
            
                if (custom_xml_url != null) {
                    // URLs containing the preferred host marker are put at the front, so several
                    // of them end up in reverse order. For example, updates A (other), B and C
                    // (both preferred) are tried as C, B, A.
                    if (custom_xml_url.indexOf("launcher-updates.example") != -1) {
                        updated_URLs.insertElementAt(custom_xml_url, 0);
                    } else {
                        updated_URLs.add(custom_xml_url);
                    }
                }
                
                updated_node.advance();
            }
            
            for (int ix = 0; ix < updated_URLs.size(); ix++) {
                String custom_xml_url = updated_URLs.elementAt(ix);
                
                try {
                    Map<String,List<ApplicationDescription>> patched_catagories = new HashMap<String,List<ApplicationDescription>>();
                    Document patched_config =  make_doc_from_xml_url(new URL(custom_xml_url));
                    // A replacement is parsed into its own map and only adopted when it has a
                    // config section. Load or parse errors are logged and the next URL is tried,
                    // and if none works the main list's result stands.
                    if (parse_config_file(u, ao, patched_config, patched_catagories)) {
                        m_catagories = patched_catagories;
                        break;
                    }
                } catch (Exception e) {
                    Log.log(e);
                }
            }

            // this code adds updates (third party apps) after the contents of
            // the launcher control xml file are parsed.

            xml_doc = XMLDocHelper.DocPosition.newPos(config);
            // The thirdparty element is looked up in the main list even when an update file
            // replaced the parsed data.
            Node custom_xml = XMLDocHelper.nextInstanceOf(xml_doc, "thirdparty");
            
            if (custom_xml != null) {
                String custom_xml_url = XMLDocHelper.getAttributeValue(custom_xml, "url");
                
                if (custom_xml_url != null) {
                    try {
                        // The thirdparty url is resolved relative to u through
                        // make_doc_from_xml_url(u, listName), and failures are only logged, so the
                        // map built so far is still returned.
                        updateMap(u, custom_xml_url, ap, ao, m_catagories);
                    } catch (Exception e) {
                        Log.log(e);
                    }
                }
            }
            
            return m_catagories;
        }


        /**
         * Merges a further list into current_apps. Only categories that already exist are touched.
         * The main category only updates known entries through updateCatagory, while other
         * categories go through parseCatagory and can gain new applications.
         */
        public void updateMap(URL u, String listName, ApplicationProperties ap, ApplicationOptions ao, Map current_apps) throws Exception {
            Document main_config = make_doc_from_xml_url(u, listName);

            XMLDocHelper.DocPosition xml_doc = XMLDocHelper.DocPosition.newPos(main_config);
            Node config = XMLDocHelper.nextInstanceOf(xml_doc, "config");

            if (config == null) {
                Log.log("Missing config section of xml list " + listName);
                return;
            }
            
            xml_doc = XMLDocHelper.DocPosition.newPos(config);
            
            for(;;) {
                Node catagory = XMLDocHelper.nextInstanceOf(xml_doc, "category"); // current xml format

                if (catagory == null) {
                    catagory = XMLDocHelper.nextInstanceOf(xml_doc, "catagory"); // try old format
                }

                if (catagory == null) {
                    break;
                }

                Node cat_name = XMLDocHelper.getAttribute(catagory, "name");
                String _cat_name = cat_name != null ? cat_name.getNodeValue() : null;

                Node cat_title = XMLDocHelper.getAttribute(catagory, "title");
                String _cat_title = cat_title != null ? cat_title.getNodeValue() : null;

                // Renaming the old main category name first lets older third-party files reach the
                // main list.
                if (_cat_name != null && _cat_name.equals(BCM_CATAGORY)) {
                    _cat_name = MAIN_CATAGORY;
                }

                List<ApplicationDescription> apps = (List<ApplicationDescription>) current_apps.get(_cat_name);

                // A category that is unknown or unnamed finds no list, since parse_config_file
                // never stores a null key, so it is logged and skipped.
                if (apps == null) {
                    Log.log("Invalid catagory in " + u + " config " + listName + " - section is " + _cat_name);
                    // Advances before continuing; without this the same category would be found
                    // again and the loop would never end.
                    xml_doc.advance();
                    continue;
                }

                if (_cat_name.equals(MAIN_CATAGORY)) {
                    if (_cat_title != null) {
                        ApplicationOptions.get().set_runtime_option("TOP_BUTTON_NAME", _cat_title);
                    }

                    updateCatagory(u, ao, apps, XMLDocHelper.DocPosition.newPos(catagory));
                } else {
                    if (_cat_title != null) {
                        ApplicationOptions.get().set_runtime_option("BOTTOM_BUTTON_NAME", _cat_title);
                    }

                    parseCatagory(u, ao, apps, XMLDocHelper.DocPosition.newPos(catagory));
                }

                xml_doc.advance();
            }
        }
    }
}
