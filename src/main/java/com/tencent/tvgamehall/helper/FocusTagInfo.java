/*
 * Holds a focus flag and a rectangle as two public mutable fields.
 */
package com.tencent.tvgamehall.helper;

import com.tencent.tvgamehall.hall.util.Rectangle;

public class FocusTagInfo {
    public boolean inFocus;
    public Rectangle rectangle;
}
