/*
 * Stand-in for the phone maker's full-screen canvas, which no registry serves: a MIDP Canvas
 * that covers the whole screen, with no soft-key area of its own.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
