/*
 * Runs each bcm/cim helper against a device registered in memory by CIMDevice.add. The device is
 * reached through a client from CIMClientFactory.open with the same host, user and password. Each
 * case puts the instances it needs on the device with add() and calls one helper through the
 * client. It then checks either the helper's result or the instance properties the helper changed,
 * such as acknowledgement flags, service states and backup flags. Two cases call
 * CIMClientFactory.open with a time limit, once while the device appears late and once with a
 * wrong password.
 */
package com.jalnovel.bcm.cim;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import javax.wbem.cim.CIMDevice;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMValue;
import javax.wbem.client.CIMClient;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each bcm/cim call against the in-memory device stand-in under 127.0.0.1.
 */
class BCMCimTest {

    CIMDevice m_device;
    CIMClient m_cc;

    @BeforeEach
    void open() throws Exception
    {
        m_device = CIMDevice.add("127.0.0.1", "admin", "secret");
        // Opened after the device is registered with the same host and credentials.
        m_cc = CIMClientFactory.open("127.0.0.1", "admin", "secret");
    }

    /** Gives the device an instance with the given name/value pairs. */
    CIMInstance add(String class_name, Object... props)
    {
        // props alternate property name and value, so an even count is expected.
        CIMInstance ci = m_device.add_instance(class_name);
        for (int ix = 0; ix < props.length; ix += 2)
            ci.setProperty((String)props[ix], new CIMValue(props[ix + 1]));
        return ci;
    }

    CIMInstance alarm(String id, boolean acked, String severity)
    {
        return add("BCM_LogRecord", "AlarmDescription", "fan " + id, "AlarmId", id, "EventType", "Alarm",
                   "AlarmIsAcknowledged", acked, "AlarmTimestamp", "20240101", "Severity", severity);
    }

    /**
     * Unwraps the property, then its CIMValue, down to the raw Java value.
     */
    static Object value(CIMInstance ci, String name) { return ci.getProperty(name).getValue().getValue(); }

    @Test
    void reads_system_name() throws Exception
    {
        add("BCM_System", "SystemName", "bcm-7");
        assertEquals("bcm-7", BCMSystemName.get(m_cc));
    }

    @Test
    void fetches_alarms_and_acknowledges_new_ones_only_when_clearing() throws Exception
    {
        CIMInstance fresh = alarm("1", false, "major");
        alarm("2", true, "minor");
        // This record lacks the description, type, acknowledgement, time and severity properties
        // that alarm() sets.
        add("BCM_LogRecord", "AlarmId", "3");   // unreadable record: skipped

        // With false, nothing is acknowledged on the device.
        assertEquals(2, BCMAlarms.fetch(m_cc, false).size());
        assertEquals(false, value(fresh, "AlarmIsAcknowledged"));

        Vector v = BCMAlarms.fetch(m_cc, true);
        BCMAlarms.AlarmRecord ar = (BCMAlarms.AlarmRecord)v.get(0);
        assertEquals("1", ar.alarmId);
        // The record holds the acknowledgement state as it was read, before the device was
        // cleared.
        assertFalse(ar.isAck);
        // The helper changed the instance on the device itself.
        assertEquals(true, value(fresh, "AlarmIsAcknowledged"));
    }

    @Test
    void counts_alarms_by_severity() throws Exception
    {
        alarm("1", false, "major");
        alarm("2", true, "major");
        alarm("3", false, "warning");
        add("BCM_ViewMessageLog");
        BCMAlarms.AlarmCounts ac = BCMAlarms.get_counts(m_cc);
        // Both major alarms count, acknowledged or not; a severity with no alarms gives 0.
        assertEquals(2, ac.get("major"));
        assertEquals(1, ac.get("warning"));
        assertEquals(0, ac.get("critical"));
    }

    @Test
    void counts_stay_after_a_garbage_collection()
    {
        BCMAlarms.AlarmCounts ac = new BCMAlarms.AlarmCounts();
        // new String makes a key that is not the same object as the literal used in the lookup, so
        // the count has to be found by value and still be there after the collection.
        ac.put(new String("major"), 2);   // a name read at run time, as from a device
        System.gc();
        assertEquals(2, ac.get("major"));
    }

    @Test
    void lists_processes_with_translated_state_and_restarts_one() throws Exception
    {
        add("BCM_DCMService", "Name", "alarmd", "ServiceStatus", "2");
        add("BCM_DCMService", "Name", "odd", "ServiceStatus", "9");
        Vector v = BCMProcesses.fetch(m_cc);
        BCMProcesses.Process p = (BCMProcesses.Process)v.get(0);
        // Status "2" translates to Stopped, and "9", a status with no translation, gives an empty
        // string.
        assertEquals("Stopped", p.translatedState);
        assertEquals("", ((BCMProcesses.Process)v.get(1)).translatedState);

        // restart returns 0 here and leaves the service reading as Running on the next fetch.
        assertEquals(0, BCMProcesses.restart(m_cc, p.instance));
        assertEquals("Running", ((BCMProcesses.Process)BCMProcesses.fetch(m_cc).get(0)).translatedState);
    }

    @Test
    void log_transfer_sets_agent_and_backs_up_every_component() throws Exception
    {
        CIMInstance service = add("BCM_BackupRestoreService");
        CIMInstance a = add("BCM_BackupRestoreComponent");
        CIMInstance b = add("BCM_BackupRestoreComponent");
        assertTrue(BCMLogTransfer.fetch(m_cc));
        // The agent property is set to 5, and every component instance is marked as backed up.
        assertEquals("5", value(service, "LogTransferAgent").toString());
        assertEquals(true, value(a, "BackedUp"));
        assertEquals(true, value(b, "BackedUp"));
    }

    @Test
    void finds_account_by_user_id() throws Exception
    {
        add("BCM_Account");
        add("BCM_Account", "TextualUserID", "admin", "Name", "Administrator");
        // The account without TextualUserID is passed over, and no match gives null.
        assertEquals("Administrator", value(BCMAccount.get(m_cc, "admin"), "Name"));
        assertNull(BCMAccount.get(m_cc, "nobody"));
    }

    @Test
    void open_retries_until_the_device_answers() throws Exception
    {
        new Thread(() -> {
            try { Thread.sleep(300); } catch (InterruptedException e) { }
            CIMDevice.add("late-device", "admin", "secret");
        }).start();
        // The last argument is the limit in seconds; the device is added about 300 ms later, so
        // open has to keep retrying.
        assertNotNull(CIMClientFactory.open("late-device", "admin", "secret", 5));
    }

    @Test
    void open_gives_up_on_wrong_password_when_time_runs_out()
    {
        long before = System.currentTimeMillis();
        assertThrows(Exception.class, () -> CIMClientFactory.open("127.0.0.1", "admin", "wrong", 1));
        // With a limit of 1, the wrong password is retried for at least a second before open
        // throws.
        assertTrue(System.currentTimeMillis() - before >= 1000);
    }
}
