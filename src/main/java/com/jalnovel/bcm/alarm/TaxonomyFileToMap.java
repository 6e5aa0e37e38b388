package com.jalnovel.bcm.alarm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class TaxonomyFileToMap {

	Map<String, Map<Integer, String>> m_rows = new HashMap< String, Map<Integer, String>> ();
	Map<String, Integer> 			  m_columns = new HashMap< String, Integer>( );
	
	public Map<String, Map<Integer, String>> getRows( ) {
		return m_rows;
	}
	
	public String[] getRowTitles() {
		return m_rows.keySet().toArray(new String[0]);
	}
	
	public Map<Integer, String> findRow(String id) {
		return m_rows.get( id );
	}
	
	public Map<String, Integer> getColumns( ) {
		return m_columns;
	}
		
	public TaxonomyFileToMap( String filename )
	{
		/*just create 'em will less typing*/
		m_columns.put("eID", new Integer( 0 ));
       m_columns.put("newSev", new Integer( 1 ));
       m_columns.put("newMsg", new Integer( 2 ));
       m_columns.put("componentID", new Integer( 3 ));
       m_columns.put("problemResolution", new Integer( 4 ));
       m_columns.put("alarmFiltDescr", new Integer( 5 ));
       m_columns.put("trap", new Integer( 6 ));
       m_columns.put("alarm", new Integer( 7 ));
       m_columns.put("alarmSet", new Integer( 8 ));
       m_columns.put("visible", new Integer( 9 ));
       m_columns.put("LED1", new Integer( 10 ));
       m_columns.put("LED2", new Integer( 11 ));
		
       Integer eid_column = m_columns.get("eID");
       
		try ( FileReader fr = new FileReader(filename) ) {
		
			BufferedReader br = new BufferedReader(fr);
			
			int row_ix = 0;
			
			Map<Integer, String> row = null;
			
			while (true) {
				/*read a line it'll come in handy*/
				String line = br.readLine();
				boolean end = ( line == null );
				
				/*the end of the file closes the open row as an empty line does*/
				if ( end )
					line = "";
				
				row_ix++;
				
				// Only lines starting with '#' in the first position are comments; indented ones
				// are trimmed and parsed as data.
				if ( line.indexOf('#') == 0 )
					continue;
				
				line = line.trim();
				
				/*non-empty lines which aren't an [Event...] header are tag=value pairs*/
				if ( line.length() != 0 &&
					 (line.indexOf("[Event") == -1 || line.indexOf("]") == -1 ) )
				{						
					/*cool just add it to existing !*/
					int pos = line.indexOf('=');
					
					/*maybe allow spaces before and after '=' later if it becomes an issue*/
					if ( pos == -1 )
						throw new Exception( filename + " missing data at " + row_ix );
					
					String tag = line.substring( 0, pos );
					
					/*need validation <:P*/
					Integer column = m_columns.get(tag);
					
					/*okay do it */
					row.put(column, line.substring(pos+1, line.length()));
					continue;
				}
				
				/*an empty line or a new event header closes the current row*/
				if ( row != null && row.size() > 0 )
				{
					String eid = row.get( eid_column );
					
					if ( eid == null )
						throw new Exception("Missing eID");
					
					if ( m_rows.containsKey( eid ) )
					{
						throw new Exception("Duplicate " + eid + " ID " + filename );
					}
					
					String visible 	= row.get(m_columns.get("visible"));
					String alarm 	= row.get(m_columns.get("alarm"));
					
					/*rows which are neither visible nor an alarm are skipped*/
					if ( !"false".equalsIgnoreCase(visible) || !"false".equalsIgnoreCase(alarm) )
						m_rows.put(eid, row );
				}
				
				row = new HashMap< Integer, String>();
				
				if ( end )
					break;
			}
		} catch (Exception e) {
			// Any error stops parsing, but the rows stored so far are kept and the constructor
			// still returns normally.
			e.printStackTrace();
		}
	}
}
