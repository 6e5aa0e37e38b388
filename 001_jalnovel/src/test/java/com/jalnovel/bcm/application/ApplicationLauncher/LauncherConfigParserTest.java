package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.application.ApplicationDescription;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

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
        URL u = dir.toUri().toURL();

        Map<String,List<ApplicationDescription>> m = new LauncherConfigParser.ListFetch().fetchXML(u, "ApplicationLauncher.xml", null, null);

        ApplicationDescription app = m.get(LauncherConfigParser.MAIN_CATAGORY).get(0);
        assertEquals("Manager", app.m_title);
        assertTrue(app.isApplication());
        assertEquals("1.2", app.m_content.get("VERSION"));
        assertTrue(((String) app.m_content.get("EXECUTABLE")).endsWith("mgr" + File.separator + "run.exe"));
        assertEquals(List.of(new URL(u, "files/mgr.zip")), app.m_content.get("URLS"));
        assertEquals(List.of("Local"), app.m_content.get("URL_NAMES"));
        assertEquals("true", app.m_content.get("ZIPPED"));

        ApplicationDescription web = m.get(LauncherConfigParser.ADDITIONAL_CATAGORY).get(0);
        assertEquals("Docs", web.m_title);
        assertTrue(web.isWebSite());
        assertEquals(List.of(new URL(u, "docs/index.html")), web.m_content.get("URLS"));
        assertEquals(List.of("Docs page"), web.m_content.get("URL_NAMES"));
    }
}
