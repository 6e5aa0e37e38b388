/*
 * Checks that UserLoader, given an INIT event carrying the launcher URL, reads the current user
 * from the server's security/current file into the shared User, and that the launcher's
 * application list is then filtered for that user. The first line gives the name after "user: ",
 * and the second gives a bracketed comma list of privileges, each stored mapped to itself. Both
 * fetches go to a local web server that serves the temporary folder. The User's name and
 * privileges are put back at the end because User.get_user() is shared.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.application.ApplicationDescription;
import com.jalnovel.bcm.application.User;
import com.jalnovel.bcm.event.Event;
import com.jalnovel.stubs.DeviceWebServerStandIn;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserLoaderTest {

    @Test
    void loadsUserAndFiltersApplicationsByUserAndPrivilege(@TempDir Path dir) throws Exception {
        // The file sits at the server root under security/current, although the event's URL points
        // at /launcher/.
        Files.writeString(Files.createDirectories(dir.resolve("security")).resolve("current"), "user: alice\n[admin,ops]\n");
        Files.writeString(dir.resolve("ApplicationLauncher.xml"), "<launcher><config><category name=\"Applications\">"
                + "<application name=\"Bobs\"><url url=\"b.html\"/><username username=\"bob\"/></application>"
                + "<application name=\"Alices\"><url url=\"a.html\"/><username username=\"ALICE\"/></application>"
                + "<application name=\"Admin\"><url url=\"c.html\"/><privilege id=\"admin\"/></application>"
                + "<application name=\"Audit\"><url url=\"d.html\"/><privilege id=\"audit\"/></application>"
                + "<application name=\"Hidden\" visible=\"no\"><url url=\"e.html\"/></application>"
                + "<application name=\"Open\"><url url=\"f.html\"/></application>"
                + "</category></config></launcher>");
        DeviceWebServerStandIn server = new DeviceWebServerStandIn(dir.toFile(), 0, null, null, null, null);
        // Saved before the test, as consume() changes this shared object.
        User user = User.get_user();
        String name = user.get_username();
        Map<String,String> privileges = user.get_privileges();
        try {
            URL u = new URL("http://127.0.0.1:" + server.port() + "/launcher/");
            Event e = new Event();
            e.set_operation(EnforcerEvent.INIT);
            e.data().put(EnforcerEvent.URL, u);
            UserLoader.get().consume(e);
            assertEquals("alice", user.get_username());
            assertEquals(Map.of("admin", "admin", "ops", "ops"), user.get_privileges());

            // new URL(u, "/") resolves to the server root, where ApplicationLauncher.xml was
            // written.
            Map<String,List<ApplicationDescription>> m = new LauncherConfigParser.ListFetch().fetchXML(new URL(u, "/"), "ApplicationLauncher.xml", null, null);
            List<String> titles = new ArrayList<String>();
            ApplicationDescription.filter_array(m.get(LauncherConfigParser.MAIN_CATAGORY), (t, item) -> titles.add(t));
            // Alices matches although its username is ALICE; Bobs belongs to another user, Audit
            // needs a privilege alice lacks, Hidden has visible="no", and Open has no limits.
            assertEquals(List.of("Alices", "Admin", "Open"), titles);

            // a second line without a bracketed list keeps the new name but no privileges
            Files.writeString(dir.resolve("security/current"), "user: carol\nnone\n");
            // The same event is reused; consume() reads the file again each time.
            UserLoader.get().consume(e);
            assertEquals("carol", user.get_username());
            assertTrue(user.get_privileges().isEmpty());
        } finally {
            server.stop();
            user.set_username(name);
            user.set_privileges(privileges);
        }
    }
}
