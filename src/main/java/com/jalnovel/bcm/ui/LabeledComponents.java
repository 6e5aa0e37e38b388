/*
 * Pairs Swing input widgets with a title label on a shared BorderLayout panel. JLabeledComponent
 * builds the panel, by default with the label above and the component in the center. The list and
 * text-area wrappers first put their widget in a scroll pane. The text and password field wrappers
 * place the label west and the field east. Callers add get_labeled_component().get_panel() to a
 * container and use get_component() to read or change the widget itself.
 */
package com.jalnovel.bcm.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LabeledComponents {
	public static class JLabeledComponent {
		JLabel     m_label;
		JComponent m_component;
		JPanel     m_panel;
		/**
		 * The component goes to CENTER, so it takes whatever space the label leaves.
		 */
		public JLabeledComponent(String title, JComponent comp) {
			m_label     = new JLabel(title);
			m_component = comp;
			m_panel     = new JPanel();
			m_panel.setLayout(new BorderLayout());
			m_panel.add(m_label, BorderLayout.NORTH);
			m_panel.add(m_component, BorderLayout.CENTER);
		}
		/**
		 * Positions are BorderLayout constraint strings such as BorderLayout.WEST; if both are the
		 * same, only the later addition shows in that region.
		 */
		public JLabeledComponent(String title, JComponent comp, String positiontitle, String positioncomponent) {
			m_label     = new JLabel(title);
			m_component = comp;
			m_panel     = new JPanel();
			m_panel.setLayout(new BorderLayout());
			m_panel.add(m_label, positiontitle);
			m_panel.add(m_component, positioncomponent);
		}
		public JPanel     get_panel()     { return m_panel; }
		public JComponent get_component() { return m_component; }
		public JLabel     get_label()     { return m_label; }
	}
	
	public static class JLabeledList {
		JLabeledComponent m_labeled_component;
		JList             m_list = new JList();
		
		/**
		 * The panel holds the scroll pane, while get_component returns the bare list inside it.
		 */
		public JLabeledList(String title, int lines) {
			set_displayable_lines(lines);
			JScrollPane scroll_pane = new JScrollPane(m_list);
			m_labeled_component = new JLabeledComponent(title, scroll_pane);
		}
		/**
		 * Sets the preferred number of visible rows; more rows scroll.
		 */
		public void set_displayable_lines(int num_lines) {
			m_list.setVisibleRowCount(num_lines);
		}
		public JLabeledComponent get_labeled_component() { return m_labeled_component; }
		public JList get_component() { return m_list; }
	}

	public static class JLabeledTextArea {
		JLabeledComponent m_labeled_component;
		JTextArea             m_field = new JTextArea();
		
		public JLabeledTextArea(String title, int lines, int cols) {
			set_displayable_lines(lines, cols);
			JScrollPane scroll_pane = new JScrollPane(m_field);
			m_labeled_component = new JLabeledComponent(title, scroll_pane);
		}
		public void set_displayable_lines(int rows, int cols) {
			m_field.setRows(rows);
			m_field.setColumns(cols);
		}
		public JLabeledComponent get_labeled_component() { return m_labeled_component; }
		public JTextArea get_component() { return m_field; }
		/**
		 * Moving the caret to the end of the document keeps the newest text scrolled into view.
		 */
		public void append(String s) {
			m_field.append(s);
			m_field.setCaretPosition(m_field.getDocument().getLength());
		}
	}
	public static class JLabeledTextField {
		JLabeledComponent m_labeled_component;
		JTextField             m_field = new JTextField();
		
		public JLabeledTextField(String title, int cols) {
			set_displayable_lines(cols);
			// The field is added directly, with no scroll pane, east of its label.
			m_labeled_component = new JLabeledComponent(title, m_field, BorderLayout.WEST, BorderLayout.EAST);
		}
		public void set_displayable_lines(int cols) {
			m_field.setColumns(cols);
		}
		public JLabeledComponent get_labeled_component() { return m_labeled_component; }
		public JTextField get_component() { return m_field; }
	}

	public static class JLabeledPasswordField {
		JLabeledComponent m_labeled_component;
		JPasswordField             m_field = new JPasswordField();

		public JLabeledPasswordField(String title, int cols) {
			set_displayable_lines(cols);
			// Same layout as the text field: label west, field east, no scroll pane.
			m_labeled_component = new JLabeledComponent(title, m_field, BorderLayout.WEST, BorderLayout.EAST);
		}
		public void set_displayable_lines(int cols) {
			m_field.setColumns(cols);
		}
		public JLabeledComponent get_labeled_component() { return m_labeled_component; }
		public JPasswordField get_component() { return m_field; }
	}
}
