/*
 * Shows an undecorated splash window while the launcher starts. init builds the window on the
 * Swing event thread through invokeAndWait, so run has finished and the frame is visible before
 * the calling thread sleeps for three seconds and then hides it. run composes one image in memory
 * and shows it as the frame's only content. That image is a white fill, the packaged background
 * picture, the title in a bundled TrueType font and the version line.
 */
package com.jalnovel.bcm.application.ApplicationLauncher;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class SplashScreen implements Runnable {
    JFrame splashFrame = new JFrame();
    final Color SPLASH_APP_FONT_COLOUR = new Color(64,64,64);
    final Color APP_SPASH_BUILD_AND_VER = new Color(111,123,130);
    int i = 0;

    /**
     * Blocks the calling thread for about three seconds in total.
     */
    static void init() {
        try {
        SplashScreen ss = new SplashScreen();
        SwingUtilities.invokeAndWait(ss);
        Thread.sleep(3000);
        ss.setVisible(false);
        }
        catch(Exception e) {

        }
    }

    public void run() {
        try {
        splashFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        splashFrame.setUndecorated(true);
        // The frame takes the image's exact size, so the picture fills it without scaling. If the
        // resource is missing, the read fails and the splash is skipped with only a log entry.
        URL u = getRelativeResource("blank_Splashscreen.png");
        BufferedImage image = ImageIO.read(u);
        splashFrame.setResizable(false);
        splashFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        splashFrame.setSize(image.getWidth(), image.getHeight());
        splashFrame.setLocationRelativeTo(null);
        // Drawing onto a fresh RGB copy filled with white gives any transparent areas of the
        // picture a white backing.
        BufferedImage img = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0,  image.getWidth(), image.getHeight());
        g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(),null);

        u = getRelativeResource("TradeGothic-BoldCondTwenty.ttf");
        Font f;
        // try-with-resources closes the font stream once createFont has read it.
        try(InputStream is = u.openStream()) {
            f = Font.createFont(Font.TRUETYPE_FONT, is);
        }
        f = f.deriveFont(40f);
        g.setFont(f);

        g.setColor(SPLASH_APP_FONT_COLOUR);
        g.drawString("BCM APPLICATION", 300, 90);
        g.drawString("LAUNCHER", 300, 134);

        // Picks an installed font named Arial for the version line. If none matches, the bundled
        // font is kept and only resized to 20.
        Font[] list_of_fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for(int ix = 0, mx = list_of_fonts.length; ix < mx; ix++) {
            if(list_of_fonts[ix].getFontName().equalsIgnoreCase("Arial")) {
                f = list_of_fonts[ix];
            }
        }
        g.setColor(APP_SPASH_BUILD_AND_VER);
        f = f.deriveFont(20f);
        g.setFont(f);
        g.drawString("Version " + Version.visible_version(), 300 , 154);

        JLabel canvas = new JLabel(new ImageIcon(img), JLabel.CENTER);
        splashFrame.setContentPane(canvas);
        splashFrame.setVisible(true);
        }
        catch(Exception ex){
            Logger.getLogger(EnforcerFrame.class.getName()).log(Level.SEVERE, null,ex );
        }
    }

    /**
     * Resolves names against the absolute package path on the classpath, so the image and font
     * must sit in this class's package directory. Unknown names give null.
     */
    URL getRelativeResource(String name) {
            return getClass().getResource("/com/jalnovel/bcm/application/ApplicationLauncher/" + name);
    }

    public void setVisible(boolean how) {
        splashFrame.setVisible(how);
    }
}
