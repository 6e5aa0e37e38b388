/*
 * Builds small spreadsheet XML workbooks in a temp folder and checks how ExcelToAlarmTranslation
 * reads the Alarm_List sheet: where the heading row and the first data row are found, how cell
 * text maps to alarm fields, and that headings in the wrong order are refused.
 */
package com.jalnovel.bcm.alarm;

import static org.junit.jupiter.api.Assertions.*;

import com.jalnovel.bcm.xml.ExcelXMLParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelToAlarmTranslationTest {

	@TempDir
	Path m_dir;

	/**
	 * The headings sit at spreadsheet row 3 through ss:Index. Tests that need them on the first
	 * row strip the attribute.
	 */
	static final String HEADINGS = "<Row ss:Index=\"3\">" + cells("Entry Type", "Status", "Alarm ID", "Severity", "Component Name",
			"Problem Description", "Use Default Alarm Text", "SNMP", "LED_1") + "</Row>";

	static String cells(String... values)
	{
		StringBuilder sb = new StringBuilder();
		for ( String v : values )
			sb.append("<Cell><Data ss:Type=\"String\">").append(v).append("</Data></Cell>");
		return sb.toString();
	}

	String workbook(String sheets) throws Exception
	{
		Path f = m_dir.resolve("alarms.xml");
		// The default prefix and the ss prefix both name the spreadsheet namespace, because the
		// parser matches elements and attributes by that namespace.
		Files.writeString(f, "<?xml version=\"1.0\"?><Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
				+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">" + sheets + "</Workbook>");
		return f.toString();
	}

	@Test
	void mapsDataRowOfAlarmListSheet() throws Exception
	{
		/*a decoy sheet first, a title row, skipped rows, and a data row skipping the Status cell*/
		String file = workbook("<Worksheet ss:Name=\"Notes\"><Table>" + HEADINGS.replace(" ss:Index=\"3\"", "") + "</Table></Worksheet>"
				+ "<Worksheet ss:Name=\"Alarm_List\"><Table><Row>" + cells("Alarm taxonomy") + "</Row>" + HEADINGS
				+ "<Row>" + cells("Alarm") + "<Cell ss:Index=\"3\"><Data ss:Type=\"Number\">42</Data></Cell>"
				+ cells("MAJOR", "Core Telephony", "Line down", "Yes", "1", "Red Flash") + "</Row></Table></Worksheet>");

		ExcelToAlarmTranslation t = new ExcelToAlarmTranslation(file);
		// Rows are counted from 0 here. The title is row 0, row 1 is filled in empty because the
		// headings jump to ss:Index 3, the headings are row 2, and so data starts at 3.
		assertEquals(3, t.get_first_data_row());
		ExcelXMLParser.Row row = t.get_rows().elementAt(3);
		// The data row jumps from column 1 to ss:Index 3, so the padded Status cell at index 1 has
		// a null value.
		assertNull(row.m_cells.elementAt(1).m_value);
		assertEquals("42", t.get_row_item(row, "eID"));
		assertEquals("major", t.get_row_item(row, "newSev"));
		assertEquals("core telephony", t.get_row_item(row, "componentID"));
		assertEquals("Line down", t.get_row_item(row, "newMsg"));
		// The SNMP value 1 reads as trap true.
		assertEquals("true", t.get_row_item(row, "trap"));
		assertEquals("false", t.get_row_item(row, "alarm"));
		assertEquals("RED_FLASH", t.get_row_item(row, "LED1"));
	}

	@Test
	void emptyTrailingCellsReadAsEmptyCells() throws Exception
	{
		/*SpreadsheetML writes no cells after the row's last value*/
		String file = workbook("<Worksheet ss:Name=\"Alarm_List\"><Table ss:ExpandedColumnCount=\"9\">" + HEADINGS.replace(" ss:Index=\"3\"", "")
				+ "<Row>" + cells("Alarm", "New", "43", "MINOR") + "</Row></Table></Worksheet>");

		ExcelToAlarmTranslation t = new ExcelToAlarmTranslation(file);
		ExcelXMLParser.Row row = t.get_rows().elementAt(1);
		assertEquals("minor", t.get_row_item(row, "newSev"));
		assertEquals("false", t.get_row_item(row, "trap"));
		assertNull(t.get_row_item(row, "newMsg"));
		assertNull(t.get_row_item(row, "LED1"));
	}

	@Test
	void headingsOutOfOrderAreMissing() throws Exception
	{
		String file = workbook("<Worksheet ss:Name=\"Alarm_List\"><Table><Row>"
				+ cells("Entry Type", "Alarm ID", "Status", "Severity", "Component Name") + "</Row></Table></Worksheet>");

		// With Alarm ID ahead of Status, the constructor throws with this message.
		Exception e = assertThrows(Exception.class, () -> new ExcelToAlarmTranslation(file));
		assertEquals("Missing row headings", e.getMessage());
	}
}
