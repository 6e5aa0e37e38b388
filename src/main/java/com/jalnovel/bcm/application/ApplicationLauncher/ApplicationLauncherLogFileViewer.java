/*
 * Shows a text log file in a Swing window and lets the user reload or delete it. The file path is
 * the text held in the file-name label: reload reads that file line by line into the text area,
 * and the clear button empties the area, deletes the file and calls Log.re_open_log. Because both
 * actions read the path from the label, it must be set before reload is called, as main does with
 * the value from ApplicationOptions.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.log.Log;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class ApplicationLauncherLogFileViewer extends JFrame
{
	/**
	 * Creates new form ApplicationLauncherLogFileViewer
	 */
	public ApplicationLauncherLogFileViewer()
	{
		// The file-name label starts empty, so the window shows nothing until a caller sets the
		// path and calls reload.
		initComponents();
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		jPanel1 = new JPanel();
		m_clear_log_button = new JButton();
		m_file_label = new JLabel();
		m_file_name = new JLabel();
		jScrollPane1 = new JScrollPane();
		m_log = new JTextArea();
		m_reload_button = new JButton();
		// Closing disposes only this frame instead of exiting the whole application.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		m_clear_log_button.setText("Clear Log File");
		// Uses mouseClicked, so the action runs on a mouse click but not when the button is
		// activated from the keyboard.
		m_clear_log_button.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				m_clear_log_buttonMouseClicked(evt);
			}
		});
		m_file_label.setText("File Name");
		m_log.setColumns(20);
		m_log.setRows(5);
		jScrollPane1.setViewportView(m_log);
		m_reload_button.setText("Reload");
		m_reload_button.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				m_reload_buttonMouseClicked(evt);
			}
		});
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// The scroll pane and the gap before the file label stretch as the window widens.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 861, Short.MAX_VALUE).addContainerGap()).addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addComponent(m_reload_button, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(m_clear_log_button).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 185, Short.MAX_VALUE).addComponent(m_file_label, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(m_file_name, GroupLayout.PREFERRED_SIZE, 324, GroupLayout.PREFERRED_SIZE).addGap(52, 52, 52)))));
		// The three top-row components share a baseline, and the scroll pane takes any extra
		// height as the window grows.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(m_reload_button).addComponent(m_clear_log_button).addComponent(m_file_label)).addComponent(m_file_name, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE).addContainerGap()));
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// Sizes the frame from the preferred sizes above, starting the scroll pane at 861 by 249
		// pixels.
		pack();
	}
	
	private void m_clear_log_buttonMouseClicked(MouseEvent evt)
	{
		// The text area is emptied before the file is touched, so the view is blank whether or not
		// deletion succeeds.
		m_log.setText("");
		
		File l_file = new File(m_file_name.getText());
		
		if(l_file.exists())
		{
			l_file.delete();
		}
		
		// Runs whether or not a file existed or was deleted.
		Log.re_open_log();
	}

	private void m_reload_buttonMouseClicked(MouseEvent evt)
	{
		reload();
	}

	public void reload()
	{
		// Clearing first keeps repeated reloads from stacking copies of the file in the area.
		m_log.setText("");
		File l_file = new File(m_file_name.getText());
		String l_line = null;
		
		try
		{
			// A missing file leaves the area empty, with no message.
			if(l_file.exists())
			{
				// try-with-resources closes the reader even when readLine throws.
				try(BufferedReader l_reader = new BufferedReader(new FileReader(l_file)))
				{
					while((l_line = l_reader.readLine()) != null)
					{
						// readLine strips line terminators, so each line gets a "\n" added back.
						m_log.append(l_line + "\n");
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Lines read before the failure stay in the area, with the error message appended
			// after them.
			m_log.append("Failed to read " + l_file + ": " + ex + "\n");
		}
	}

	/**
	* @param args
	* the command line arguments
	*/
	public static void main(String[] args)
	{
		// Swing components are created and shown on the event dispatch thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				ApplicationLauncherLogFileViewer f = new ApplicationLauncherLogFileViewer();
				// The label is set before reload because reload takes the path from the label's
				// text.
				f.getM_file_name().setText(ApplicationOptions.get().log_file_name());
				f.reload();
				f.setVisible(true);
			}
		});
	}
	private JButton m_reload_button;
	protected JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JButton m_clear_log_button;
	private JLabel m_file_label;
	private JLabel m_file_name;
	private JTextArea m_log;
	
	/**
	 * These getters hand out the live components, so callers can set the path label or read the
	 * log text directly.
	 */
	public JButton getM_clear_log()
	{
		return m_clear_log_button;
	}
	
	public JLabel getM_file_label()
	{
		return m_file_label;
	}
	
	public JLabel getM_file_name()
	{
		return m_file_name;
	}
	
	public JPanel getjPanel1()
	{
		return jPanel1;
	}
	
	public JScrollPane getjScrollPane1()
	{
		return jScrollPane1;
	}
	
	public JTextArea getM_log()
	{
		return m_log;
	}
}
