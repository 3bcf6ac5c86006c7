/*
 * Path subclass that also holds a stroke color, width and eraser and circle flags.
 */
package com.sylano.whatsappstickers;

import android.graphics.Path;

public class WTBezierPath extends Path {

    protected int strokeColor;
    protected float strokeWidth;
    protected boolean isEraser;
    protected boolean isCircle;
}
