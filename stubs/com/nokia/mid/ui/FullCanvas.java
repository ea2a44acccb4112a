/* Stand-in for the phone's Nokia UI API: a Canvas that fills the whole screen,
   so that the soft keys reach keyPressed. On this MIDP 2.0 host that is full-screen mode. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
