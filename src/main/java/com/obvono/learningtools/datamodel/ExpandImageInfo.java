package com.obvono.learningtools.datamodel;

import java.io.Serializable;

/**
 * Where an image starts on screen and how large it grows, for the zoomed image overlay.
 */
public class ExpandImageInfo implements Serializable {
    public int startX;
    public int startY;
    public int startWidth;
    public int startHeight;
    public int expandedWidth;
    public int expandedHeight;
    public String imageUrl;
}
