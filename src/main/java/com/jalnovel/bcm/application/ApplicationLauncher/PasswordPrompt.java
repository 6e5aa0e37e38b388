/*
 * Shows a dialog that asks for a user ID and a password, with two check boxes for saving the
 * credentials and for auto-login. Both buttons only hide the dialog; neither disposes it, so the
 * text fields and check boxes keep their values and stay readable through the public fields
 * afterwards. Cancel also sets m_cancelled, which is the only way the dialog reports a cancel. The
 * dialog reads none of the fields itself, and main shows it alone with no further handling.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

/** A small dialog that asks the user for a User ID and Password to BCM */
public class PasswordPrompt extends javax.swing.JDialog
{

    /**
     * Creates new form PasswordPrompt
     */
    public PasswordPrompt(final java.awt.Frame parent, final boolean modal)
    {
        // When modal is true, a later setVisible(true) blocks its caller until the dialog is
        // hidden. The OK and Cancel handlers hide it, which returns control to that caller.
        super(parent, modal);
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

        // Every component is created here, before any text, listener or layout refers to it.
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        m_user_id_field = new javax.swing.JTextField();
        m_password_field = new javax.swing.JPasswordField();
        m_ok_button = new javax.swing.JButton();
        m_cancel_button = new javax.swing.JButton();
        m_store_credentials = new javax.swing.JCheckBox();
        m_auto_login = new javax.swing.JCheckBox();

        // Closing from the title bar disposes the dialog without touching m_cancelled, so the flag
        // cannot tell a window close apart from OK.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Please Enter Credentials");

        jLabel1.setText("User ID:");

        jLabel2.setText("Password:");

        m_ok_button.setText("Ok");
        // The handler is bound to mouse clicks rather than to the button's action event, so it
        // runs only when the button is clicked with the mouse.
        m_ok_button.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(final java.awt.event.MouseEvent evt)
            {
                m_ok_buttonMouseClicked(evt);
            }
        });

        m_cancel_button.setText("Cancel");
        m_cancel_button.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(final java.awt.event.MouseEvent evt)
            {
                m_cancel_buttonMouseClicked(evt);
            }
        });

        m_store_credentials.setText("Save Credentials");

        m_auto_login.setText("Auto-Login");

        // GroupLayout needs the same two calls: one horizontal group and one vertical group, built
        // over one container. The layout is bound to the content pane here.
        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the label column and field column start after a fixed 59-pixel gap. The
        // fields start 147 pixels wide and may grow. OK is right-aligned under the fields, with
        // Cancel 18 pixels to its right. Each check box sits on its own row, starting at the
        // container margin.
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup().addGap(59, 59, 59)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING).addComponent(m_ok_button)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 63, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel2))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(m_password_field)
                                    .addComponent(m_user_id_field, javax.swing.GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)))).addGap(18, 18, 18)
                        .addComponent(m_cancel_button))
                    .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(m_store_credentials))
                    .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(m_auto_login)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Vertically the order is: the user ID row, an 18-pixel gap, the password row, a 28-pixel
        // gap, then the two check boxes. A stretchable gap follows, which pushes the button row,
        // aligned on a shared baseline, to the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel1)
                    .addComponent(m_user_id_field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                        javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(m_password_field,
                    javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(28, 28, 28).addComponent(m_store_credentials).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(m_auto_login).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(m_ok_button).addComponent(m_cancel_button))
                .addContainerGap()));

        // pack sizes the dialog to the preferred sizes worked out by the layout, so it has to run
        // after both groups are set.
        pack();
    }// </editor-fold>
     // GEN-END:initComponents

    private void m_ok_buttonMouseClicked(final java.awt.event.MouseEvent evt)
    {
        // GEN-FIRST:event_m_ok_buttonMouseClicked
        setVisible(false);
    }// GEN-LAST:event_m_ok_buttonMouseClicked

    /**
     * Only this handler sets m_cancelled. OK leaves it as it was, so a stale true is not cleared
     * here.
     */
    private void m_cancel_buttonMouseClicked(final java.awt.event.MouseEvent evt)
    {
        // GEN-FIRST:event_m_cancel_buttonMouseClicked
        m_cancelled = true;
        setVisible(false);
    }// GEN-LAST:event_m_cancel_buttonMouseClicked

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(final String args[])
    {
        // The dialog is built and shown on the Swing event dispatch thread rather than the main
        // thread.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // A fresh JFrame that is never shown serves as the owner. With modal true,
                // setVisible below blocks until a button hides the dialog.
                final PasswordPrompt dialog = new PasswordPrompt(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {
                    @Override
                    public void windowClosing(final java.awt.event.WindowEvent e)
                    {
                        // Closing the window from the title bar ends the whole process.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /** Set by Cancel; the caller clears it before the dialog is shown. */
    public boolean m_cancelled = false;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    public javax.swing.JCheckBox m_auto_login;
    private javax.swing.JButton m_cancel_button;
    private javax.swing.JButton m_ok_button;
    /**
     * JPasswordField returns its contents through getPassword as a char array.
     */
    public javax.swing.JPasswordField m_password_field;
    public javax.swing.JCheckBox m_store_credentials;
    public javax.swing.JTextField m_user_id_field;
    // End of variables declaration//GEN-END:variables

}
