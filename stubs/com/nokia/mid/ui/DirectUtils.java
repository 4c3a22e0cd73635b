/*
 * Stand-in for the handset maker's DirectUtils, which no registry here serves: the one member the
 * game calls, wrapping a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
        };
    }
}
