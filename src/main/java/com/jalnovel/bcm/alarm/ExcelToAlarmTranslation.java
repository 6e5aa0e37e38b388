package com.jalnovel.bcm.alarm;

import com.jalnovel.bcm.xml.ExcelXMLParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ExcelToAlarmTranslation {

	ExcelXMLParser	m_xp;		/*excel parser which does all of the heavy lifting*/	
	
	/*parent interface to represent the data for the new taxonomy entries.*/
	public interface TaxonomyFieldFromRow {
		public String value(ExcelXMLParser.Row row, Map<String, Integer> headings);
	}

	/*this is the 'new' taxonomy to be created as a map from the output field name
	 * to the accessor which extracts its value from a row*/
	Map<String, TaxonomyFieldFromRow> m_taxonomy_output_fields;
	
	Map<String, Integer>	m_headings;		/*column position of each title*/
	Vector<ExcelXMLParser.Row> m_rows;

	int m_actual_row_start;				/*where the actual taxonomy entries start*/
	String m_platform_type;
	String m_output_filename;
	String m_input_filename;
	
	/*must match these for read, in this order*/
	final static String [] m_row_titles = {
		"Entry Type",
		"Status",
		"Alarm ID",
		"Severity",
		"Component Name"	
	}; 
	
	/**
	 * Scans rows from the top and takes the first one whose leading cells equal m_row_titles in
	 * order; data rows start on the row after it.
	 */
	private boolean findRowHeadings( )
	{
		/* find the column headings so we don't have problems down the road
		 * if spreadsheet order is changed on upgrade.*/
		int rmx =  m_rows.size();
		for ( int rix=0; rix < rmx; rix++ )
		{
			ExcelXMLParser.Row row = m_rows.elementAt(rix);
			
			int ix=0, mx = row.m_cells.size();
			boolean found=false;
	
			// Headings are reset for each candidate row, so only the last scanned row's partial
			// matches survive when none is found.
			m_headings = new HashMap<String, Integer>();
			
			for ( ; ix < mx; ix++ )
			{
				ExcelXMLParser.Cell c = row.m_cells.elementAt(ix);
				
				/*if column or data type isn't set break*/
				if ( c.m_value == null || c.m_type == null )
					break;
				
				/*iterate until we run out of titles, any invalid and we'll break out*/
				if ( ix < m_row_titles.length && !c.m_value.equals(m_row_titles[ix]) )
					break;
				
				/*okay name matched, record as potential row headings*/
				m_headings.put(c.m_value, new Integer(ix) );
				
				/*the last title matched then this is it*/
				if ( (ix+1) >= m_row_titles.length )
					found = true;
			}
			
			if ( found )
			{
				// Recorded as a zero-based index of the first data row, e.g. headings in row 2
				// give 3.
				m_actual_row_start = rix+1;
				return true;
			}
		}
		
		return false;
	}
	
	/*simplest accessor, threrefore the generic. Returns the column of the specified heading*/
	public static class TaxonomyStringFromRow implements TaxonomyFieldFromRow {
		
		String m_search;
		
		public TaxonomyStringFromRow( String field )
		{
			m_search = field;
		}

		@Override
		public String value(ExcelXMLParser.Row row, Map<String, Integer> headings) {
			Integer i = headings.get(m_search);
			
			/*heading not present*/
			if ( i == null )
				return null;
		
			int ix=i;
			// Assumes the row has at least ix+1 cells, as ExcelXMLParser fills rows up to the
			// table's width; a shorter row throws ArrayIndexOutOfBoundsException.
			return row.m_cells.elementAt(ix).m_value;
		}
	}
	
	/*case modifier, added to save some typing and code, not every string is 
	 * in the correct case on the initial input*/
	public static class TaxonomyStringLowerCaseFromRow extends TaxonomyStringFromRow 
	{
		String m_search;
		
		public TaxonomyStringLowerCaseFromRow(String field) {
			super(field);
		}
		
		/*all calls to value are lower-cased*/
		public String value( ExcelXMLParser.Row row, Map<String, Integer> headings )
		{
			/*call the parent*/
			String s = super.value( row, headings );
			// Throws NullPointerException when the heading is missing, since the parent returns
			// null then.
			return s.toLowerCase();
		}
	}
	
	/*special handing on a 'True / False' column boolean value*/
	public static class TaxonomyBoolFromRow extends TaxonomyStringFromRow
	{
		public TaxonomyBoolFromRow( String field ) {
			super(field);
		}
		
		/*only modification allowed is to the return value (boolean -> string).
		 * if none of the correct answers are found it'll return a 'false' by default*/
		@Override
		public String value(ExcelXMLParser.Row row, Map<String, Integer> headings) {
			
			/*call the parent*/
			String s = super.value(row, headings);
			
			/*indeeter boolean value from text string values*/
			if ( s == null )
				s = "false";
			
			/*check a bunch of strings*/
			if ( 
					s.equalsIgnoreCase("Yes" ) ||
					s.equalsIgnoreCase("True") ||
					s.equals("1")
			   ) return "true";
			
			return "false";
		}
		
	}
	
	public static class TaxonomyAlwaysTrue implements TaxonomyFieldFromRow
	{
		public String value( ExcelXMLParser.Row row, Map<String, Integer> headings )
		{
			return Boolean.toString(true).toLowerCase();
		}
	}
	
	public static class TaxonomyLedFromRow extends TaxonomyStringFromRow
	{
		public TaxonomyLedFromRow( String field ) {
			super(field);
		}
		
		public String value( ExcelXMLParser.Row row, Map<String, Integer> headings )
		{
			String s = super.value( row, headings );
			
			if ( s == null )
				return null;
    		
			// "Red off" is checked after "Red", but equalsIgnoreCase compares whole strings, so
			// the order does not change the result.
			if ( s.equalsIgnoreCase("Green Flash") )
    			return "GREEN_FLASH";
    		else if ( s.equalsIgnoreCase("Yellow Flash") )
    			return "YELLOW_FLASH";
    		else if ( s.equalsIgnoreCase("Red Flash") )
    			return "RED_FLASH";
    		else if ( s.equalsIgnoreCase("Green") )
    			return "GREEN_ON";
    		else if ( s.equalsIgnoreCase("Yellow") )
    			return "YELLOW_ON";
    		else if ( s.equalsIgnoreCase("Red") )
    			return "RED_ON";
    		else if ( s.equalsIgnoreCase("Red off") )
    			return "RED_OFF";
			
			// Text that names no known LED state yields null, the same as a missing heading.
			return null;
		}
	}
	
	public static class TaxonomyConditionalStringFromRow implements TaxonomyFieldFromRow
	{
		TaxonomyStringFromRow 		m_string_from_row;
		TaxonomyBoolFromRow			m_bool_from_row;
		
		public TaxonomyConditionalStringFromRow( String field,  String conditional_field_check ) 
		{
			m_string_from_row 	= new TaxonomyStringFromRow(field);
			m_bool_from_row		= new TaxonomyBoolFromRow( conditional_field_check );
		}
		
		
		@Override
		public String value(ExcelXMLParser.Row row, Map<String, Integer> headings) {
			
			/*the return value is conditional on the value of this boolean */
			String bool_value 	= m_bool_from_row.value(row, headings);
			String return_value	= m_string_from_row.value(row, headings);
			
			// The string is returned only when the conditional column reads Yes, True or 1.
			if( Boolean.parseBoolean( bool_value ) )
				return return_value;
			else
				return null;
		}
	}
	
	private void initTaxonomyFields( )
	{
       // The keys here are the same names TaxonomyFileToMap uses as column tags.
       m_taxonomy_output_fields = new HashMap<String, TaxonomyFieldFromRow>();
       m_taxonomy_output_fields.put("eID",  						new TaxonomyStringFromRow( "Alarm ID" ) );
       /*severity is lower-cased*/
       m_taxonomy_output_fields.put("newSev", 					new TaxonomyStringLowerCaseFromRow( "Severity" ) );
       /*this value is only set if 'Use Default Alarm Text' is true*/
       m_taxonomy_output_fields.put("newMsg", 					new TaxonomyConditionalStringFromRow( "Problem Description", "Use Default Alarm Text" ) );
       /*component name is lower-cased as well*/
       m_taxonomy_output_fields.put("componentID", 				new TaxonomyStringLowerCaseFromRow( "Component Name" ) );
       m_taxonomy_output_fields.put("problemResolution",		new TaxonomyStringFromRow( "Problem Resolution" ) );
       m_taxonomy_output_fields.put("alarmFiltDescr", 			new TaxonomyStringFromRow( "Problem Description" ) );
       /*these are boolean values only allow 'true' or 'false'*/
       m_taxonomy_output_fields.put("trap", 					new TaxonomyBoolFromRow( "SNMP" ) );
       m_taxonomy_output_fields.put("alarm", 					new TaxonomyBoolFromRow( "Alarm" ) );
       m_taxonomy_output_fields.put("alarmSet", 				new TaxonomyBoolFromRow( "BCM50" ) );
       m_taxonomy_output_fields.put("visible",					new TaxonomyAlwaysTrue() );
       /*LED text is mapped to fixed state names*/
       m_taxonomy_output_fields.put("LED1", 					new TaxonomyLedFromRow( "LED_1" ) );
       m_taxonomy_output_fields.put("LED2", 					new TaxonomyLedFromRow( "LED_2" ) );
	}
	
	public int get_first_data_row( ) {
		return m_actual_row_start;
	}
	
	public Vector<ExcelXMLParser.Row> get_rows( ) {
		return m_rows;
	}	
	
	public String [] get_taxonomy_titles( )
	{
		// HashMap key order is unspecified, so the titles come back in no fixed order.
		return m_taxonomy_output_fields.keySet().toArray(new String[0] );
	}
	
	public Map<String, Integer> get_headings() {
		return m_headings;
	}
	
	public String get_row_item( ExcelXMLParser.Row row, String field ) {
		// Throws NullPointerException for a field that has no accessor.
		return m_taxonomy_output_fields.get( field ).value(row, m_headings);
	}
	
	public ExcelXMLParser get_xml_parser() {
		return m_xp;
	}
	
	public ExcelToAlarmTranslation( String in_filename ) throws Exception
	{
		m_input_filename = in_filename;
		
		initTaxonomyFields( );
		
		m_xp 		= new ExcelXMLParser( in_filename, "Alarm_List" );
		m_rows 		= m_xp.parse();
		
		/*figure out where to get down to bidness*/
		if ( findRowHeadings() )
		{
			System.out.println("Row headings found at " + m_actual_row_start);
			return; 
		}
		
		/*crash and burn if we haven't found something worth a damn*/
		throw new Exception("Missing row headings");
	}
}
