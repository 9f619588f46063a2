package com.lorvavik.phone.ocr.utils;

/** Sizes of camera frame buffers. */
public class ImageUtils {
    /** Bytes of a YUV 4:2:0 frame: a full Y plane and quarter-size U and V planes, each rounded up. */
    public static int getYUVByteSize(int width, int height) {
        int ySize = width * height;
        int uvSize = ((width + 1) / 2) * ((height + 1) / 2) * 2;
        return ySize + uvSize;
    }
}
