/*
 * Checks three version comparators, ApplicationDescription.GenericVersion, BEMUtilities.BEMVersion
 * and the launcher's Version, each through compare(a, b).
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.application.ApplicationDescription;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class VersionCompareTest {

    @Test
    void genericVersionComparesNumericPartsBeforeTheDash() {
        ApplicationDescription.GenericVersion v = new ApplicationDescription.GenericVersion();
        // Parts compare as numbers, so 10 beats 9 and 1.9 is below 1.10; the text after the dash
        // and any surrounding spaces are ignored.
        assertTrue(v.compare("1.2.10", "1.2.9") > 0);
        assertTrue(v.compare("1.9", "1.10") < 0);
        assertEquals(0, v.compare(" 1.2-b5", "1.2-b3 "));
        // When one list of parts is a prefix of the other, the longer one is greater.
        assertEquals(1, v.compare("1.2.0", "1.2"));
        assertEquals(-1, v.compare("1.2", "1.2.0"));
    }

    @Test
    void bemVersionComparesMainThenLastFourBuildCharacters() {
        BEMUtilities.BEMVersion v = new BEMUtilities.BEMVersion();
        assertTrue(v.compare("3.0.10-0001", "3.0.9-9999") > 0);
        // Only the last four build characters count, so X0002 reads as 0002 against 0001, and
        // A0001 equals B0001.
        assertTrue(v.compare("3.0.1-X0002", "3.0.1-0001") > 0);
        assertEquals(0, v.compare("3.0.1-A0001", "3.0.1-B0001"));
        // A version with no dash throws instead of comparing.
        assertThrows(NoSuchElementException.class, () -> v.compare("3.0.1", "3.0.1-0001"));
    }

    @Test
    void launcherVersionIsPositiveWhenTargetIsNewer() {
        Version v = new Version();
        // The sign runs the other way from the other two: positive when the second is newer, so
        // the launcher's own version is below 1.08.
        assertTrue(v.compare(Version.version(), "1.08") > 0);
        assertTrue(v.compare("1.08", "1.07") < 0);
        // 1.07 and 1.070 compare equal and 1.0.7 throws, so the whole string is read as one
        // number.
        assertEquals(0, v.compare("1.07", "1.070"));
        assertThrows(NumberFormatException.class, () -> v.compare("1.0.7", "1.07"));
    }
}
