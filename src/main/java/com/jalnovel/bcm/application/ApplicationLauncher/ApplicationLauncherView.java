/*
 * Builds a fixed-size Swing panel with a tabbed pane ("Main" and "Advanced") above a status bar
 * that holds a status label, a progress message and a progress bar. The constructor switches to
 * the system look and feel and then calls initComponents, which creates every component first and
 * then arranges them with nested GroupLayouts. Listeners on the table, the download list, the
 * checkbox and most buttons forward to empty protected hook methods, so the behavior comes from a
 * subclass that overrides them. Subclasses reach the widgets through the protected fields or the
 * getters; the progress message label is also reachable publicly.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import com.jalnovel.bcm.log.Log;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds no data of its own: every widget is a protected field, so a subclass can fill the table,
 * the list and the combo box and can read their selections inside its hook overrides.
 */
public class ApplicationLauncherView extends JPanel {
    protected JButton m_run_button;
    protected JButton jButton3;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
    /**
     * Caption above the download list; it shares a row with the release notes and Run buttons in
     * jPanel3.
     */
    protected JLabel m_download_load_location_tag;
    protected JPanel m_button_groups;
    protected JPanel jPanel2;
    protected JPanel jPanel3;
    protected JPanel jPanel4;
    protected JPanel jPanel5;
    protected JPanel jPanel6;
    protected JPanel jPanel7;
    protected JScrollPane jScrollPane2;
    protected JScrollPane m_download_list_panel;
    /**
     * Content of the "Advanced" tab: three action buttons and the log button in a column, then
     * jPanel6 (desktop links and the validate checkbox), then jButton3.
     */
    protected JPanel m_advanced_view;
    protected JCheckBox m_always_validate_application;
    protected JTable m_application_table;
    protected JButton m_bcm_applications;
    protected JButton m_bcm_applications_added;
    protected JButton m_release_notes;
    /**
     * Scroll pane around m_button_groups, the column of application group buttons.
     */
    protected JScrollPane m_catagory_view;
    protected JButton m_clear_app_cache;
    protected JButton m_desktop_link_create_button;
    /**
     * Filled by no code in this class, and it has no listener; its value stays in place until some
     * other code reads it.
     */
    protected JComboBox m_desktop_link_list;
    protected JList m_download_list;
    protected JButton m_log_view;
    protected JPanel m_main_view;
    /**
     * Status bar widgets: m_status_text on the left, then m_progress_msg and m_progress_bar on the
     * right.
     */
    protected JProgressBar m_progress_bar;
    protected JLabel m_progress_msg;
    protected JPanel m_status_panel;
    protected JLabel m_status_text;
    protected JTabbedPane m_tabbed_panel;
    protected JButton m_upload_custom_config;
    protected JButton m_upload_web_button;

    /**
     * The look and feel is set before initComponents so every widget built here is created under
     * the system look and feel rather than the default one.
     */
    public ApplicationLauncherView() {
        try {
            // UIManager.setLookAndFeel is process-wide, so Swing components created elsewhere
            // after this point also use the system look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // Any failure, such as an unsupported or missing look-and-feel class, is only logged;
            // construction goes on with whatever look and feel was already active.
            Log.log(e);
        }
        initComponents();
    }

    /**
     * All widgets are created in one block before any layout is built, so a layout can reference a
     * widget whose own setup comes later; m_release_notes, for example, is placed in jPanel3
     * before its text is set. Inner panels get their layouts first, and the outer layouts then
     * place those panels.
     */
    private void initComponents() {
        m_status_panel = new JPanel();
        m_status_text = new JLabel();
        m_progress_bar = new JProgressBar();
        m_progress_msg = new JLabel();
        m_tabbed_panel = new JTabbedPane();
        m_main_view = new JPanel();
        jScrollPane2 = new JScrollPane();
        m_application_table = new JTable();
        jPanel4 = new JPanel();
        m_catagory_view = new JScrollPane();
        m_button_groups = new JPanel();
        m_bcm_applications = new JButton();
        m_bcm_applications_added = new JButton();
        jLabel1 = new JLabel();
        m_download_list_panel = new JScrollPane();
        m_download_list = new JList();
        jPanel3 = new JPanel();
        m_run_button = new JButton();
        m_download_load_location_tag = new JLabel();
        jPanel5 = new JPanel();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        m_release_notes = new JButton();
        m_advanced_view = new JPanel();
        m_clear_app_cache = new JButton();
        m_upload_custom_config = new JButton();
        m_upload_web_button = new JButton();
        jButton3 = new JButton();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        m_desktop_link_list = new JComboBox();
        m_desktop_link_create_button = new JButton();
        m_always_validate_application = new JCheckBox();
        m_log_view = new JButton();

        // The same 700x305 value for minimum, preferred and maximum tells the enclosing container
        // that this panel should not be resized.
        setMaximumSize(new Dimension(700, 305));
        setMinimumSize(new Dimension(700, 305));
        setPreferredSize(new Dimension(700, 305));
        m_status_panel.setBorder(BorderFactory.createEtchedBorder());

        m_status_text.setText("Application Launcher");

        // The status label sits at the left, and the message and progress bar are pushed to the
        // right edge; this holds as long as the gap between them can grow.
        GroupLayout m_status_panelLayout = new GroupLayout(m_status_panel);
        m_status_panel.setLayout(m_status_panelLayout);
        // At preferred size the row is the status label 149 + gap 140 + message 225 + 18 +
        // progress bar 207 = 739 plus the two container gaps. When the panel widens, only the 140
        // gap grows, so the message and bar move right together.
        m_status_panelLayout.setHorizontalGroup(m_status_panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, m_status_panelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(m_status_text, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 140, Short.MAX_VALUE)
                    .addComponent(m_progress_msg, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(m_progress_bar, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
            );
        // The progress bar and the two labels share one row; the message is 18 high and the status
        // label can grow from 30, which sets the height of the status bar.
        m_status_panelLayout.setVerticalGroup(m_status_panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, m_status_panelLayout.createSequentialGroup()
                    .addGroup(m_status_panelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(m_status_panelLayout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(m_progress_bar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(m_status_panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(m_progress_msg, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(m_status_text, GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)))
                    .addContainerGap())
            );
        m_tabbed_panel.setOpaque(true);

        // One row at a time, so a hook can read a single selected row index.
        m_application_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_application_table.setToolTipText("Double click to execute the application");
        // mouseClicked fires once per click, so a double click reaches the hook twice, with click
        // counts 1 and 2; the hook must check evt.getClickCount() to act only on the double click
        // that the tooltip describes.
        m_application_table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_application_tableMouseClicked(evt);
            }
        });
        // Unlike the mouse hook, this also fires for arrow-key moves and changes made in code, and
        // it may fire several times during one drag while evt.getValueIsAdjusting() is true.
        m_application_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                ApplicationLauncherView.this.m_application_tableValueChanged(evt);
            }
        });
        // Because the table sits in a JScrollPane, its column header is shown in the scroll pane's
        // header area.
        jScrollPane2.setViewportView(m_application_table);

        // With both scroll bars disabled, any part of m_button_groups beyond the 145x209 viewport set
        // below is clipped and cannot be scrolled to.
        m_catagory_view.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        m_catagory_view.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // createCompoundBorder() with no arguments has null inner and outer borders, so the
        // viewport border draws nothing.
        m_catagory_view.setViewportBorder(BorderFactory.createCompoundBorder());
        // A fixed preferred size overrides the size that m_button_groups' own GroupLayout would
        // compute, so the scroll pane sizes its view to 203x250 whatever the buttons need.
        m_button_groups.setPreferredSize(new Dimension(203, 250));

        // The icon is loaded from an absolute classpath path; getResource returns null when the
        // PNG is not packaged at that path.
        m_bcm_applications.setIcon(new ImageIcon(getClass().getResource("/com/jalnovel/bcm/applet/BCM_Int_Apps.PNG")));
        m_bcm_applications.setText("         BCM");
        m_bcm_applications.setToolTipText("BCM appilications/web links");
        // This button has both a mouse listener and an action listener: a mouse click runs both
        // hooks, while activating it from the keyboard fires only the action event.
        m_bcm_applications.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_bcm_applicationsMouseClicked(evt);
            }
        });
        // The action handler is private, so a subclass cannot override it; only the mouse-click
        // hook is open to subclasses.
        m_bcm_applications.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ApplicationLauncherView.this.m_bcm_applicationsActionPerformed(evt);
            }
        });

        m_bcm_applications_added.setIcon(new ImageIcon(getClass().getResource("/com/jalnovel/bcm/applet/BCM_Apps.PNG")));
        
        m_bcm_applications_added.setText("3rd Party");
        m_bcm_applications_added.setToolTipText("Additional 3rd party applications/links customizable by BCM administrators");
        // Only a mouse listener is attached here, so keyboard activation of this button reaches no
        // hook.
        m_bcm_applications_added.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_bcm_applications_addedMouseClicked(evt);
            }
        });
        GroupLayout m_button_groupsLayout = new GroupLayout(m_button_groups);
        m_button_groups.setLayout(m_button_groupsLayout);
        // Both group buttons share the left column at their natural widths; the trailing container
        // gap starts at 70 and takes up any extra width.
        m_button_groupsLayout.setHorizontalGroup(m_button_groupsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(m_button_groupsLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(m_button_groupsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(m_bcm_applications)
                            .addComponent(m_bcm_applications_added))
                    .addContainerGap(70, Short.MAX_VALUE))
            );
        // Each group button is fixed at 88 high, separated by an unrelated-size gap, and a
        // trailing gap of 52 that can grow fills the rest.
        m_button_groupsLayout.setVerticalGroup(m_button_groupsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(m_button_groupsLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(m_bcm_applications, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(m_bcm_applications_added, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(52, Short.MAX_VALUE))
            );
        m_catagory_view.setViewportView(m_button_groups);

        jLabel1.setText("Application Group");
        jLabel1.setOpaque(true);

        // Left column of the Main tab: the caption above a viewport fixed at 145 wide.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(m_catagory_view, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(24, Short.MAX_VALUE))
            );
        // The label can grow from 22, while the viewport stays at exactly 209 high with a fixed 30
        // below it, so any extra height goes to the label.
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(m_catagory_view, GroupLayout.PREFERRED_SIZE, 209, GroupLayout.PREFERRED_SIZE)
                    .addGap(30, 30, 30))
            );
        // Single selection, so a hook can read one download location.
        m_download_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_download_list.setToolTipText("Single click to select and double click to execute the selected application with this download location");
        // Every click is forwarded, as with the table; the hook tells the tooltip's single-click
        // select and double-click run apart through evt.getClickCount().
        m_download_list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_download_listMouseClicked(evt);
            }
        });
        m_download_list_panel.setViewportView(m_download_list);

        m_run_button.setText("Run");
        // Bound to mouseClicked rather than an ActionListener, so pressing the button from the
        // keyboard does not reach m_run_buttonMouseClicked.
        m_run_button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_run_buttonMouseClicked(evt);
            }
        });
        m_download_load_location_tag.setText("Download Locations");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The gap between label and button starts at 367 and grows, keeping the release notes
        // button and the 78-wide Run button against the right edge.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                    .addComponent(m_download_load_location_tag, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 367, Short.MAX_VALUE)
                    .addComponent(m_release_notes)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(m_run_button, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
            );
        // All three share one row: both buttons are 27 high and the caption 14.
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(m_run_button, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
            .addComponent(m_release_notes, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
            .addComponent(m_download_load_location_tag, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
        );
        jLabel2.setText("Applications");

        // Heading row above the table: the label is fixed at 87 wide and the trailing gap,
        // starting at 466, absorbs the remaining width.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(466, Short.MAX_VALUE))
            );
        jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 14, Short.MAX_VALUE)
                    .addContainerGap())
            );
        // Setting the text after the button was placed in jPanel3's layout is fine, because
        // GroupLayout reads the preferred size only when it lays the panel out.
        m_release_notes.setText("Release Notes");
        // jPanel2 holds no components; its layout is only a gap, preferred 100 wide and 5 high, so
        // it acts as a spacer under the download list.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
            );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 5, Short.MAX_VALUE)
            );
        GroupLayout m_main_viewLayout = new GroupLayout(m_main_view);
        m_main_view.setLayout(m_main_viewLayout);
        // jPanel4 takes the left column at its preferred width. The right column stacks the
        // heading, table, button row and download list, which start at 553 and grow with the
        // panel. The spacer jPanel2 is offset by a fixed 178 within that column.
        m_main_viewLayout.setHorizontalGroup(m_main_viewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(m_main_viewLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(m_main_viewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(m_main_viewLayout.createSequentialGroup()
                                    .addGap(178, 178, 178)
                                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(m_main_viewLayout.createSequentialGroup()
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(m_main_viewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
                                            .addComponent(jPanel5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addComponent(m_download_list_panel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 553, Short.MAX_VALUE)
                                            .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addContainerGap())
            );
        // The inner parallel group is created non-resizable, so its height is fixed at its
        // preferred size. Because jPanel4 may grow to Short.MAX_VALUE inside it, the left column
        // is stretched to the height of the right-hand stack (20 + 118 + button row + 68 + spacer,
        // plus the gaps).
        m_main_viewLayout.setVerticalGroup(m_main_viewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, m_main_viewLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(m_main_viewLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, m_main_viewLayout.createSequentialGroup()
                                    .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(m_download_list_panel, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
            );

        // "Main" is added first, so it is tab index 0 and is shown initially; "Advanced" follows
        // as index 1.
        m_tabbed_panel.addTab("Main", m_main_view);

        m_clear_app_cache.setText("Remove Downloaded Applications");
        // Like the other Advanced buttons, this runs its hook only on a mouse click, not on
        // keyboard activation.
        m_clear_app_cache.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_clear_app_cacheMouseClicked(evt);
            }
        });
        m_upload_custom_config.setText("Upload Custom Configuration...");
        m_upload_custom_config.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_upload_custom_configMouseClicked(evt);
            }
        });
        m_upload_web_button.setText("Upload Branding Web Page...");
        m_upload_web_button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_upload_web_buttonMouseClicked(evt);
            }
        });
        // This button only shows an image: it is disabled, cannot take focus and has no listener,
        // so it accepts no input. Being disabled, it paints the look and feel's greyed version of
        // the icon.
        jButton3.setIcon(new ImageIcon(getClass().getResource("/com/jalnovel/bcm/applet/People.PNG")));
        jButton3.setEnabled(false);
        jButton3.setFocusable(false);

        // The titled border groups the link combo box and its Create button under one caption.
        jPanel7.setBorder(BorderFactory.createTitledBorder("Desktop Links"));
        jPanel7.setToolTipText("Create deskop links");

        m_desktop_link_create_button.setText("Create");
        m_desktop_link_create_button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_desktop_link_create_buttonMouseClicked(evt);
            }
        });
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        // The combo box starts at 186 wide and can shrink to 0 or grow; the Create button stays at
        // 92 and is aligned to the right edge of the same column.
        jPanel7Layout.setHorizontalGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(m_desktop_link_create_button, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                            .addComponent(m_desktop_link_list, 0, 186, Short.MAX_VALUE))
                    .addContainerGap())
            );
        // A fixed 11-pixel gap clears the titled border's caption before the combo box, and the
        // Create button sits directly below it.
        jPanel7Layout.setVerticalGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                    .addGap(11, 11, 11)
                    .addComponent(m_desktop_link_list, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(m_desktop_link_create_button)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        m_always_validate_application.setText("Always Validate Applications");
        // mouseClicked arrives after the release that toggles the box, so isSelected() already
        // shows the new state inside the hook; toggling with the space bar changes the state
        // without calling the hook.
        m_always_validate_application.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_always_validate_applicationMouseClicked(evt);
            }
        });
        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        // The group is non-resizable and both children may stretch, so the checkbox and the
        // Desktop Links panel take the same width, the larger of their preferred widths.
        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(m_always_validate_application, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel7, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap(24, Short.MAX_VALUE))
            );
        // The Desktop Links panel is fixed at 94 high, the checkbox sits below it, and a trailing
        // gap of 158 fills the rest of the column.
        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                    .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(m_always_validate_application)
                    .addContainerGap(158, Short.MAX_VALUE))
            );
        m_log_view.setText("View Log File...");
        m_log_view.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ApplicationLauncherView.this.m_log_viewMouseClicked(evt);
            }
        });
        GroupLayout m_advanced_viewLayout = new GroupLayout(m_advanced_view);
        m_advanced_view.setLayout(m_advanced_viewLayout);
        // The first three buttons are each 208 wide followed by 18, so that column is 226 wide;
        // the log button adds no gap. A gap starting at 36 that can grow separates the column from
        // jPanel6, and jButton3 is fixed at 220 at the right.
        m_advanced_viewLayout.setHorizontalGroup(m_advanced_viewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(m_advanced_viewLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(m_advanced_viewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(m_advanced_viewLayout.createSequentialGroup()
                                    .addComponent(m_upload_custom_config, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18))
                            .addGroup(m_advanced_viewLayout.createSequentialGroup()
                                    .addComponent(m_upload_web_button, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18))
                            .addGroup(m_advanced_viewLayout.createSequentialGroup()
                                    .addComponent(m_clear_app_cache, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)
                                    .addGap(18, 18, 18))
                                    .addComponent(m_log_view, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 36, Short.MAX_VALUE)
                    .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
            );
        // The buttons are stacked from a 6-pixel top gap with a fixed 166 below them. jButton3 can
        // grow from 282 and jPanel6 fills the height, so the tab's height comes from the taller of
        // these columns.
        m_advanced_viewLayout.setVerticalGroup(m_advanced_viewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, m_advanced_viewLayout.createSequentialGroup()
                    .addGap(6, 6, 6)
                    .addComponent(m_upload_custom_config)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(m_upload_web_button)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(m_clear_app_cache)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(m_log_view)
                    .addGap(166, 166, 166))
            .addComponent(jButton3, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
            .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            );
        m_tabbed_panel.addTab("Advanced", m_advanced_view);

        // The whole panel is the tabbed pane above the status bar, and both stretch to the full
        // width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(m_tabbed_panel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 763, Short.MAX_VALUE)
            .addComponent(m_status_panel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            );
        // The tabbed pane is fixed at 310 high; the status bar takes its preferred height below
        // it, and the final gap takes up any remaining space.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                    .addComponent(m_tabbed_panel, GroupLayout.PREFERRED_SIZE, 310, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(m_status_panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

    }

    /**
     * Each hook below is empty and is called from its listener on the Swing event dispatch thread,
     * so an override can update components directly but should not block.
     */
    protected void m_bcm_applicationsMouseClicked(MouseEvent evt) {
    }

    protected void m_log_viewMouseClicked(MouseEvent evt) {
    }

    protected void m_clear_app_cacheMouseClicked(MouseEvent evt) {
    }

    /**
     * Called for every mouse click on the table, including the row clicked on during a double
     * click; the row under the pointer is available via
     * m_application_table.rowAtPoint(evt.getPoint()).
     */
    protected void m_application_tableMouseClicked(MouseEvent evt) {
    }

    protected void m_bcm_applications_addedMouseClicked(MouseEvent evt) {
    }

    /**
     * Receives the ActionEvent for m_bcm_applications, which a mouse click also triggers together
     * with m_bcm_applicationsMouseClicked.
     */
    private void m_bcm_applicationsActionPerformed(ActionEvent evt) {
    }

    /**
     * Receives each selection change in the table, from the mouse, the keyboard or code; an
     * override should skip events while evt.getValueIsAdjusting() is true if it wants only the
     * final selection.
     */
    protected void m_application_tableValueChanged(ListSelectionEvent evt) {
    }

    /**
     * Receives every click on the download list; m_download_list.getSelectedValue() already
     * reflects the clicked row by the time the click event arrives.
     */
    protected void m_download_listMouseClicked(MouseEvent evt) {
    }

    /**
     * Runs only on a mouse click of the Run button; reading the table and list selections is left
     * to the override.
     */
    protected void m_run_buttonMouseClicked(MouseEvent evt) {
    }

    protected void m_upload_web_buttonMouseClicked(MouseEvent evt) {
    }

    protected void m_upload_custom_configMouseClicked(MouseEvent evt) {
    }

    protected void m_desktop_link_create_buttonMouseClicked(MouseEvent evt) {
    }

    /**
     * Called with the checkbox already toggled, so m_always_validate_application.isSelected()
     * gives the new value.
     */
    protected void m_always_validate_applicationMouseClicked(MouseEvent evt) {
    }

    /**
     * These getters are protected, so only subclasses and classes in the same package can use
     * them; they return the live widget, not a copy.
     */
    protected JPanel getM_advanced_view() {
        return m_advanced_view;
    }

    protected JTable getM_application_table() {
        return m_application_table;
    }

    protected JButton getM_bcm_applications() {
        return m_bcm_applications;
    }

    protected JScrollPane getM_catagory_view() {
        return m_catagory_view;
    }

    protected JButton getM_clear_app_cache() {
        return m_clear_app_cache;
    }

    protected JList getM_download_list() {
        return m_download_list;
    }

    protected JButton getM_log_view() {
        return m_log_view;
    }

    protected JPanel getM_main_view() {
        return m_main_view;
    }

    protected JProgressBar getM_progress_bar() {
        return m_progress_bar;
    }

    protected JPanel getM_status_panel() {
        return m_status_panel;
    }

    protected JLabel getM_status_text() {
        return m_status_text;
    }

    protected JTabbedPane getM_tabbed_panel() {
        return m_tabbed_panel;
    }

    /**
     * The only public accessor, so any class can change the progress message shown in the status
     * bar; such changes belong on the event dispatch thread like other Swing updates.
     */
    public JLabel getM_progress_msg() {
        return m_progress_msg;
    }
}
