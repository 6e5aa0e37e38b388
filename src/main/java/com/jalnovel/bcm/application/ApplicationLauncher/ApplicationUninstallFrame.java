package com.jalnovel.bcm.application.ApplicationLauncher;

/**
 * The uninstaller window: a table of the installed applications, a "Remove temporary files" check
 * box and the Uninstall and Cancel buttons. It has no behaviour of its own; ApplicationUninstaller
 * fills the table, adds the button and window listeners and shows the frame.
 */
public class ApplicationUninstallFrame extends javax.swing.JFrame
{

    /**
     * Creates new form ApplicationUninstallFrame
     */
    public ApplicationUninstallFrame()
    {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed"
    // desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jScrollPane1 = new javax.swing.JScrollPane();
        m_table = new javax.swing.JTable();
        m_remove_temp_files = new javax.swing.JCheckBox();
        m_uninstall = new javax.swing.JButton();
        m_cancel_button = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Uninstall Applications");

        jScrollPane1.setViewportView(m_table);

        m_remove_temp_files.setText("Remove temporary files");

        m_uninstall.setText("Uninstall");

        m_cancel_button.setText("Cancel");

        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup().addComponent(m_remove_temp_files)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(m_uninstall).addGap(18, 18, 18).addComponent(m_cancel_button)))
                .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(m_remove_temp_files)
                    .addComponent(m_uninstall).addComponent(m_cancel_button))
                .addContainerGap()));

        pack();
    }// </editor-fold>
     // GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    protected javax.swing.JButton m_cancel_button;
    protected javax.swing.JCheckBox m_remove_temp_files;
    protected javax.swing.JTable m_table;
    protected javax.swing.JButton m_uninstall;
    // End of variables declaration//GEN-END:variables

}
