package com.jalnovel.bcm.xml;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the rows of one worksheet of an Excel XML (SpreadsheetML 2003) file.
 * Rows and cells keep their spreadsheet positions, rows and cells skipped
 * with ss:Index are filled with empty ones, and each row is filled up to the
 * table's ss:ExpandedColumnCount, as trailing empty cells are not written.
 */
public class ExcelXMLParser {

	static final String SS_NAMESPACE = "urn:schemas-microsoft-com:office:spreadsheet";
	
	public static class Cell {
		public String m_value;		/*text of the Data element, null when empty*/
		public String m_type;		/*ss:Type of the Data element, null when empty*/
	}
	
	public static class Row {
		public Vector<Cell> m_cells = new Vector<Cell>();
	}
	
	String m_filename;
	String m_worksheet;
	
	public ExcelXMLParser( String filename, String worksheet )
	{
		m_filename = filename;
		m_worksheet = worksheet;
	}
	
	/*a number attribute such as ss:Index (1 based), 0 when the element has none*/
	private static int ss_number( Element e, String name )
	{
		if ( !e.hasAttributeNS(SS_NAMESPACE, name) )
			return 0;
		
		return Integer.parseInt( e.getAttributeNS(SS_NAMESPACE, name) );
	}
	
	private static Vector<Element> children( Node parent, String name )
	{
		Vector<Element> v = new Vector<Element>();
		
		for ( Node n = parent.getFirstChild(); n != null; n = n.getNextSibling() )
		{
			if ( n.getNodeType() == Node.ELEMENT_NODE && SS_NAMESPACE.equals(n.getNamespaceURI()) && n.getLocalName().equals(name) )
				v.add( (Element) n );
		}
		
		return v;
	}
	
	private Row parse_row( Element r )
	{
		Row row = new Row();
		
		for ( Element c : children(r, "Cell") )
		{
			int ix = ss_number(c, "Index");
			
			/*fill in the cells skipped*/
			while ( ix > row.m_cells.size() + 1 )
				row.m_cells.add( new Cell() );
			
			Cell cell = new Cell();
			Vector<Element> data = children(c, "Data");
			
			if ( data.size() > 0 )
			{
				cell.m_value = data.elementAt(0).getTextContent();
				cell.m_type = data.elementAt(0).getAttributeNS(SS_NAMESPACE, "Type");
			}
			
			row.m_cells.add( cell );
		}
		
		return row;
	}
	
	/**
	 * Returns the rows of the worksheet, empty when there is no worksheet of that name.
	 */
	public Vector<Row> parse( ) throws Exception
	{
		Vector<Row> rows = new Vector<Row>();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder docb = dbf.newDocumentBuilder();
		Document doc = docb.parse( new File(m_filename) );
		
		for ( Element ws : children(doc.getDocumentElement(), "Worksheet") )
		{
			if ( !ws.getAttributeNS(SS_NAMESPACE, "Name").equals(m_worksheet) )
				continue;
			
			for ( Element table : children(ws, "Table") )
			{
				int width = ss_number(table, "ExpandedColumnCount");
				
				for ( Element r : children(table, "Row") )
				{
					int ix = ss_number(r, "Index");
					
					/*fill in the rows skipped*/
					while ( ix > rows.size() + 1 )
						rows.add( new Row() );
					
					rows.add( parse_row(r) );
				}
				
				for ( Row row : rows )
				{
					while ( row.m_cells.size() < width )
						row.m_cells.add( new Cell() );
				}
			}
			break;
		}
		
		return rows;
	}
}
