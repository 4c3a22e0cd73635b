/*
 * Stand-in for the handset maker's DirectGraphics, which no registry here serves. Only its type is
 * used: GraphicsContext keeps the object that DirectUtils hands back and calls nothing on it.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
