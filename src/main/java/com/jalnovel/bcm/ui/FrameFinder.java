package com.jalnovel.bcm.ui;

import java.awt.Container;

import javax.swing.JFrame;

/// Helper function to locate the frame for some given component.
public class FrameFinder {

    public static JFrame getParentFrame(Container cont) { 
        while (! (cont instanceof JFrame)) { 
            cont = cont.getParent(); 
            if (cont == null) 
                break; 
        } 
        
        JFrame frame; 
        if (cont != null && cont instanceof JFrame) { 
          frame = (JFrame)cont; 
        } 
        else { // no parent Frame. create temp one to provide gui
          frame = new JFrame(); 
        } 
        
        return frame; 
    } 
}
