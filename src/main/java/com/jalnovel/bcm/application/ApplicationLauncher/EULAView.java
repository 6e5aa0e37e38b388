/*
 * Shows a fixed licence text in a read-only, wrapped text area with Accept and Decline buttons,
 * and records the user's choice in m_accepted. The constructor builds, sizes and centres the whole
 * form, so the dialog is complete as soon as it exists. Both buttons end by disposing the dialog,
 * so callers should read m_accepted only after the window has gone.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

/**
 * Asks the user to accept the licence agreement before an application is installed. m_accepted
 * is set only by the Accept button; Decline or closing the window leaves it false.
 */
public class EULAView extends javax.swing.JDialog
{

    /**
     * Package-visible so classes in this package can read the result; starting false means any
     * path other than Accept counts as a refusal.
     */
    boolean m_accepted = false;

    /**
     * Creates new form EULAView
     */
    public EULAView()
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
        m_eula_text = new javax.swing.JTextArea();
        m_accept_button = new javax.swing.JButton();
        m_decline_button = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE makes the window's close button release the dialog without running
        // either button handler.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("License Agreement");

        // The text is read-only so the agreement shown can't be edited; 50 columns and 10 rows set
        // the area's preferred size, which pack uses later.
        m_eula_text.setEditable(false);
        m_eula_text.setColumns(50);
        // Line wrap with word wrap breaks long sentences at word boundaries, so they fit the
        // 50-column width without a horizontal scroll bar.
        m_eula_text.setLineWrap(true);
        m_eula_text.setRows(10);
        m_eula_text.setWrapStyleWord(true);
        m_eula_text.setText("Use of this application is subject to its license agreement.\n\n"
            + "Select Accept to agree to the license agreement and continue the installation, "
            + "or Decline to stop the installation.");
        jScrollPane1.setViewportView(m_eula_text);

        m_accept_button.setText("Accept");
        m_accept_button.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(final java.awt.event.ActionEvent evt)
            {
                m_accept_buttonActionPerformed(evt);
            }
        });

        m_decline_button.setText("Decline");
        m_decline_button.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(final java.awt.event.ActionEvent evt)
            {
                m_decline_buttonActionPerformed(evt);
            }
        });

        // The scroll pane gets a preferred 460 by 200 and grows to take any extra space; the
        // TRAILING group puts the two buttons at the right edge, under the text.
        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup().addComponent(m_accept_button).addGap(18, 18, 18).addComponent(m_decline_button)))
                .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(m_accept_button)
                    .addComponent(m_decline_button))
                .addContainerGap()));

        // pack must run before centring, since setLocationRelativeTo(null) centres on screen using
        // the current size.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>
     // GEN-END:initComponents

    private void m_accept_buttonActionPerformed(final java.awt.event.ActionEvent evt)
    {
        // GEN-FIRST:event_m_accept_buttonActionPerformed
        m_accepted = true;
        // The flag is set before dispose, so it is already true when the window closes.
        dispose();
    }// GEN-LAST:event_m_accept_buttonActionPerformed

    /**
     * Decline only closes the dialog and changes no state.
     */
    private void m_decline_buttonActionPerformed(final java.awt.event.ActionEvent evt)
    {
        // GEN-FIRST:event_m_decline_buttonActionPerformed
        dispose();
    }// GEN-LAST:event_m_decline_buttonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * The buttons are package-visible, unlike the scroll pane and text area, so other classes in
     * this package can reach them.
     */
    javax.swing.JButton m_accept_button;
    javax.swing.JButton m_decline_button;
    private javax.swing.JTextArea m_eula_text;
    // End of variables declaration//GEN-END:variables

}
