package org.opencv.qrcode;

import android.graphics.Bitmap;

/**
 * Converts ARGB bitmaps to NV21 bytes: a full Y plane followed by one interleaved V,U pair for
 * each 2x2 pixel block.
 */
public class Bmp2YUV {

    /**
     * 将位图转换为 YUV420SP 字节数组，转换后回收位图
     */
    public static byte[] getBitmapYUVBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        int[] argb = new int[inputWidth * inputHeight];
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        // Odd sides are rounded up for the chroma part: a 5x3 bitmap needs 15 Y bytes plus 6*4/2 =
        // 12 VU bytes, 27 in all.
        int totalLength = inputWidth * inputHeight + (inputWidth % 2 == 0? inputWidth : inputWidth+1 ) * (inputHeight%2==0?inputHeight:inputHeight+1) / 2;
        byte[] yuv = new byte[totalLength];
        encodeYUV420SP(yuv, argb, inputWidth, inputHeight);
        // The bitmap is recycled here, so callers must not use it afterwards.
        bitmap.recycle();
        return yuv;
    }

    public static byte[] getYUV420sp(int inputWidth, int inputHeight, Bitmap scaled) {
        int[] argb = new int[inputWidth * inputHeight];
        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        // Sized as the padded frame times 1.5: 640x480 gives 460800 bytes, and 5x3 gives 6*4*3/2 =
        // 36, of which 27 are written.
        int totalLength = (inputWidth % 2 == 0? inputWidth : inputWidth+1 ) * (inputHeight % 2 == 0? inputHeight : inputHeight+1) * 3 / 2;
        //需要一个YUV大小的byte数组来接收这个转换的数据
        byte[] yuv = new byte[totalLength];
        encodeYUV420SP(yuv, argb, inputWidth, inputHeight);
        scaled.recycle();
        return yuv;
    }

    /**
     * RGB 转 YUV420SP（Y 平面之后为交错的 VU）
     */
    private static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width,					int height) {

        final int Y_THRESHOLD = 16;
        // 帧图片的像素大小
        int frameSize = width * height;
        // ---YUV数据---
        int Y, U, V;
        // Y的index从0开始
        int yIndex = 0;
        // UV的index从frameSize开始
        int uvIndex = frameSize;
        // ---颜色数据---
        int R, G, B;
        // ---循环所有像素点，RGB转YUV---
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // alpha is not used
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;
                // These are BT.601 studio-range integer weights. Black gives Y = 16, white gives
                // (220*255+128)>>8 + 16 = 235, and any grey gives U = V = 128.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + Y_THRESHOLD;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                Y = Math.max(0, Math.min(Y, 255));
                U = Math.max(0, Math.min(U, 255));
                V = Math.max(0, Math.min(V, 255));
                // 2. 写入YUV数据
                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.

                // ---Y---
                yuv420sp[yIndex++] = (byte) Y;
                index++;
                // ---UV---
                if ((j % 2 == 0) && (i % 2 == 0)) {
                    yuv420sp[uvIndex++] = (byte)V;
                    yuv420sp[uvIndex++] = (byte)U;
                }
            }
        }
    }

}
