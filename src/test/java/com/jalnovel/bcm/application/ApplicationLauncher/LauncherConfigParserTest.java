/*
 * Tests LauncherConfigParser.ListFetch.fetchXML, which reads ApplicationLauncher.xml from a base
 * URL and returns application descriptions keyed by category. The cases cover both the current and
 * the old category spelling, and loading a description from another file with a fallback
 * reference. They also cover update entries that replace the whole list, a third-party list merged
 * into ours, and the hooks attached to the Business Element Manager. Each test writes its XML into
 * a temp folder and parses it through file URLs, using the write, parse and titles helpers.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.application.ApplicationDescription;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherConfigParserTest {

    @Test
    void fetchXMLReadsBothCategories(@TempDir Path dir) throws Exception {
        // the second category uses the old "catagory" spelling
        Files.writeString(dir.resolve("ApplicationLauncher.xml"), "<launcher><config>"
                + "<category name=\"Applications\"><application name=\"Manager\" version=\"1.2\" folder=\"mgr\">"
                + "<exec name=\"run.exe\"/><download url=\"/files/mgr.zip\" name=\"Local\"/></application></category>\n"
                + "<catagory name=\"Additional Applications\"><application name=\"Docs\">"
                + "<url url=\"docs/index.html\" name=\"Docs page\"/></application></catagory>"
                + "</config></launcher>");
        // The base is the folder itself: fetchXML adds the file name, and relative URLs inside the
        // XML resolve against this base.
        URL u = dir.toUri().toURL();

        Map<String,List<ApplicationDescription>> m = new LauncherConfigParser.ListFetch().fetchXML(u, "ApplicationLauncher.xml", null, null);

        // A category named "Applications" lands under MAIN_CATAGORY, and one named "Additional
        // Applications" under ADDITIONAL_CATAGORY.
        ApplicationDescription app = m.get(LauncherConfigParser.MAIN_CATAGORY).get(0);
        assertEquals("Manager", app.m_title);
        assertTrue(app.isApplication());
        assertEquals("1.2", app.m_content.get("VERSION"));
        // EXECUTABLE joins the folder attribute and the exec name with the platform separator;
        // only its ending is checked, not the prefix before mgr.
        assertTrue(((String) app.m_content.get("EXECUTABLE")).endsWith("mgr" + File.separator + "run.exe"));
        // The leading slash in /files/mgr.zip does not make it root-relative: the download
        // resolves under the base folder, just as files/mgr.zip would.
        assertEquals(List.of(new URL(u, "files/mgr.zip")), app.m_content.get("URLS"));
        assertEquals(List.of("Local"), app.m_content.get("URL_NAMES"));
        assertEquals("true", app.m_content.get("ZIPPED"));

        ApplicationDescription web = m.get(LauncherConfigParser.ADDITIONAL_CATAGORY).get(0);
        assertEquals("Docs", web.m_title);
        // An application with a url child and no exec is a web site, and its link and name land in
        // the same URLS and URL_NAMES lists as downloads.
        assertTrue(web.isWebSite());
        assertEquals(List.of(new URL(u, "docs/index.html")), web.m_content.get("URLS"));
        assertEquals(List.of("Docs page"), web.m_content.get("URL_NAMES"));
    }

    static URL write(Path f, String config) throws Exception {
        // Parent folders are created so that files can sit in subfolders, such as the
        // launcher-updates.example folder used below.
        Files.createDirectories(f.getParent());
        Files.writeString(f, "<launcher><config>" + config + "</config></launcher>");
        return f.toUri().toURL();
    }

    static Map<String,List<ApplicationDescription>> parse(URL u) throws Exception {
        return new LauncherConfigParser.ListFetch().fetchXML(u, "ApplicationLauncher.xml", null, null);
    }

    static List<String> titles(Map<String,List<ApplicationDescription>> m, String category) {
        // Titles come back in list order; a category missing from the map makes get return null
        // and the stream call throw.
        return m.get(category).stream().map(a -> a.m_title).collect(Collectors.toList());
    }

    @Test
    void applicationUrlFallsBackToAlternateReference(@TempDir Path dir) throws Exception {
        // The referenced file's category name does not matter, and its application title, Other,
        // is not taken over by the entry that refers to it.
        URL ref = write(dir.resolve("manager.xml"), "<category name=\"Any\"><application name=\"Other\" version=\"2.0\">"
                + "<exec name=\"run.exe\"/><download url=\"mgr.zip\"/></application></category>");
        write(dir.resolve("ApplicationLauncher.xml"), "<category name=\"Applications\"><application name=\"Manager\" url=\""
                + dir.resolve("missing.xml").toUri() + "\" alternateurl=\"" + ref + "\"/></category>");
        URL u = dir.toUri().toURL();

        ApplicationDescription app = parse(u).get(LauncherConfigParser.MAIN_CATAGORY).get(0);
        assertEquals("Manager", app.m_title);
        assertEquals("2.0", app.m_content.get("VERSION"));
        assertEquals(List.of(new URL(u, "mgr.zip")), app.m_content.get("URLS"));
    }

    @Test
    void firstLoadableUpdateReplacesListPreferredHostFirst(@TempDir Path dir) throws Exception {
        URL plain = write(dir.resolve("plain.xml"), "<category name=\"Applications\"><application name=\"Plain\"><url url=\"p.html\"/></application></category>");
        // The good update sits in a subfolder named like a host; the update URLs under it are
        // preferred over plain.xml, even though plain.xml is listed first.
        URL good = write(dir.resolve("launcher-updates.example/good.xml"), "<category name=\"Applications\"><application name=\"Preferred\"><url url=\"q.html\"/></application></category>");
        write(dir.resolve("ApplicationLauncher.xml"), "<category name=\"Applications\"><application name=\"Manager\"><url url=\"m.html\"/></application></category>"
                + "<update url=\"" + plain + "\"/><update url=\"" + good + "\"/><update url=\"" + new URL(good, "missing.xml") + "\"/>"
                + "<update url=\"" + new URL(good, "page.xml") + "\"/>");
        // a page with no config section, tried first, leaves the list to the next update
        Files.writeString(dir.resolve("launcher-updates.example/page.xml"), "<html/>");

        Map<String,List<ApplicationDescription>> m = parse(dir.toUri().toURL());
        // Only Preferred remains: the loaded update replaces the main list outright, dropping
        // Manager and leaving Plain unused.
        assertEquals(List.of("Preferred"), titles(m, LauncherConfigParser.MAIN_CATAGORY));
    }

    @Test
    void thirdPartyListUpdatesMainAndAddsApplications(@TempDir Path dir) throws Exception {
        write(dir.resolve("extra.xml"), "<category name=\"Applications\"><application name=\"Manager\" visible=\"no\">"
                + "<download url=\"mirror/mgr.zip\" name=\"Jalnovel\"/></application><application name=\"New\"><exec name=\"n.exe\"/></application></category>"
                + "<category name=\"Additional Applications\" title=\"Theirs\"><application name=\"Tool\"><url url=\"tool.html\"/></application></category>");
        write(dir.resolve("ApplicationLauncher.xml"), "<category name=\"Applications\" title=\"Ours\"><application name=\"Manager\" folder=\"mgr\">"
                + "<exec name=\"run.exe\"/><download url=\"mgr.zip\"/></application></category>"
                + "<category name=\"Additional Applications\"><application name=\"Docs\"><url url=\"docs.html\"/></application></category>"
                + "<thirdparty url=\"extra.xml\"/>");
        URL u = dir.toUri().toURL();
        ApplicationOptions ao = ApplicationOptions.get();
        // Runtime preferences are shared, and parsing writes the category titles into them, so a
        // copy is taken here and put back in finally.
        Map<String,String> saved = Map.copyOf(ao.get_runtime_preferences());
        try {
            Map<String,List<ApplicationDescription>> m = parse(u);
            // The third-party entry New does not join the main list; an entry there only changes
            // an application the main list already has.
            assertEquals(List.of("Manager"), titles(m, LauncherConfigParser.MAIN_CATAGORY));
            ApplicationDescription app = m.get(LauncherConfigParser.MAIN_CATAGORY).get(0);
            // visible="no" from the third-party list overrides the default visibility of our
            // Manager.
            assertFalse(app.boolField(ApplicationDescription.VISIBLE));
            URL mirror = new URL(u, "mirror/mgr.zip");
            // The third-party download is appended after our own, and both are named by their URL
            // strings, although the third-party entry gave a name of its own.
            assertEquals(List.of(new URL(u, "mgr.zip"), mirror), app.m_content.get("URLS"));
            assertEquals(List.of(new URL(u, "mgr.zip").toString(), mirror.toString()), app.m_content.get("URL_NAMES"));
            // For the additional category the third-party Tool is appended after our Docs.
            assertEquals(List.of("Docs", "Tool"), titles(m, LauncherConfigParser.ADDITIONAL_CATAGORY));
            // The title attribute of our main category sets the top button name, and the
            // third-party additional category's title sets the bottom one.
            assertEquals("Ours", ao.get_runtime_option(ApplicationOptions.TOP_BUTTON_NAME));
            assertEquals("Theirs", ao.get_runtime_option(ApplicationOptions.BOTTOM_BUTTON_NAME));
        } finally {
            ao.get_runtime_preferences().clear();
            ao.get_runtime_preferences().putAll(saved);
        }
    }

    @Test
    void elementManagerGetsItsHooks(@TempDir Path dir) throws Exception {
        write(dir.resolve("ApplicationLauncher.xml"), "<category name=\"Applications\"><application name=\"Business Element Manager\" folder=\"bem\">"
                + "<exec name=\"bem.exe\"/></application></category>");

        ApplicationDescription app = parse(dir.toUri().toURL()).get(LauncherConfigParser.MAIN_CATAGORY).get(0);
        // Only the application name differs from an ordinary entry, yet it receives version,
        // backup, delete and install hooks from BEMUtilities.
        assertInstanceOf(BEMUtilities.BEMVersion.class, app.m_content.get(ApplicationDescription.CHECK_VERSION_CLASS));
        assertInstanceOf(BEMUtilities.BEMBackup.class, app.m_content.get(ApplicationDescription.BACKUP_CLASS));
        assertInstanceOf(BEMUtilities.BEMDelete.class, app.m_content.get(ApplicationDescription.DELETE_CLASS));
        assertInstanceOf(BEMUtilities.BEMInstall.class, app.m_content.get(ApplicationDescription.INSTALL_CLASS));
        // The icon path joins the full folder path and "bin/BEM.ico" with the platform separator,
        // keeping the forward slash inside the constant part.
        assertEquals(app.full_folder_path() + File.separator + "bin/BEM.ico", app.m_content.get(ApplicationDescription.ICON));
    }
}
