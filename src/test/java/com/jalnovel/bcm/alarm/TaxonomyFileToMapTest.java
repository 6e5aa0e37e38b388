/*
 * Writes small taxonomy text files and checks which events TaxonomyFileToMap keeps, keyed by eID.
 * Comment lines are skipped, hidden non-alarm events are dropped, a parse error stops reading but
 * keeps the earlier rows, and a missing file gives no rows.
 */
package com.jalnovel.bcm.alarm;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaxonomyFileToMapTest {

    @TempDir
    Path m_dir;

    TaxonomyFileToMap parse(String text) throws Exception {
        Path f = Files.writeString(m_dir.resolve("taxonomy.txt"), text);
        return new TaxonomyFileToMap(f.toString());
    }

    @Test
    void mapsEventsByIdAndSkipsCommentsAndHiddenNonAlarmsUpToTheEndOfTheFile() throws Exception {
        // The last event is indented, has visible in capitals and has no trailing newline, yet it
        // is still read and kept because alarm is true.
        TaxonomyFileToMap t = parse("# eID=0\n[Event 1]\neID=100\nnewSev=major\nvisible=true\nalarm=false\n\n"
                + "[Event 2]\neID=200\nvisible=false\nalarm=false\n"
                + "[Event 3]\n  eID=300\nvisible=FALSE\nalarm=true");
        assertEquals(Set.of("100", "300"), t.getRows().keySet());
        // getColumns maps a tag name to a column number, and findRow gives the row list indexed by
        // that number.
        assertEquals("major", t.findRow("100").get(t.getColumns().get("newSev")));
        assertEquals("300", t.findRow("300").get(t.getColumns().get("eID")));
    }

    @Test
    void errorStopsParsingButKeepsEarlierRows() throws Exception {
        String first = "[Event]\neID=1\nvisible=true\nalarm=true\n";
        // a duplicate id, and a data line without '='
        assertEquals(Set.of("1"), parse(first + "[Event]\neID=1\nvisible=true\nalarm=false\n[Event]\neID=2\nvisible=true\nalarm=true\n\n").getRows().keySet());
        // The line eID2 has no '=', so reading stops before that event.
        assertEquals(Set.of("1"), parse(first + "[Event]\neID2\nvisible=true\nalarm=true\n\n").getRows().keySet());
        assertTrue(new TaxonomyFileToMap(m_dir.resolve("missing.txt").toString()).getRows().isEmpty());
    }

    @Test
    void eventWithoutVisibleOrAlarmTagIsKept() throws Exception {
        // An event that is missing either tag is kept, even when the tag it does have is false.
        assertEquals(Set.of("1", "2", "3"), parse("[Event]\neID=1\nalarm=false\n[Event]\neID=2\nvisible=false\n"
                + "[Event]\neID=3\nvisible=true\nalarm=true\n").getRows().keySet());
    }
}
