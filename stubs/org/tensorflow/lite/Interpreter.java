// Plain stand-in for the TensorFlow Lite interpreter (org.tensorflow.lite.Interpreter): the engine and the trained
// detection models can't be had on this JVM. Its "model" is a small text file (input=<size>, quantized=<bool>) and
// it runs a plain detector in their place: lone solid dark marks of star size in the input picture, reported in the SSD
// output layout (boxes, classes, scores, count) that TFLiteDetectionAPIModel reads.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Interpreter {
    private final int inputSize;
    private final boolean quantized;

    public Interpreter(ByteBuffer model) {
        byte[] bytes = new byte[model.remaining()];
        model.duplicate().get(bytes);
        Properties p = new Properties();
        try {
            p.load(new java.io.StringReader(new String(bytes, StandardCharsets.UTF_8)));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("unreadable model", e);
        }
        if (p.getProperty("input") == null) throw new IllegalArgumentException("not a stand-in detection model");
        inputSize = Integer.parseInt(p.getProperty("input").trim());
        quantized = Boolean.parseBoolean(p.getProperty("quantized", "false").trim());
    }

    public void setNumThreads(int numThreads) {
    }

    public void setUseNNAPI(boolean useNNAPI) {
    }

    public void close() {
    }

    /** inputs[0]: the RGB picture; outputs 0..3: float[1][n][4] boxes, float[1][n] classes, float[1][n] scores, float[1] count. */
    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer in = ((ByteBuffer) inputs[0]).duplicate().order(((ByteBuffer) inputs[0]).order());
        in.rewind();
        int n = inputSize;
        boolean[] dark = new boolean[n * n];
        for (int i = 0; i < n * n; i++) {
            float r, g, b;
            if (quantized) {
                r = in.get() & 0xFF; g = in.get() & 0xFF; b = in.get() & 0xFF;
            } else {
                r = in.getFloat() * 127.5f + 127.5f; g = in.getFloat() * 127.5f + 127.5f; b = in.getFloat() * 127.5f + 127.5f;
            }
            dark[i] = 0.299f * r + 0.587f * g + 0.114f * b < 100;
        }
        float[][][] boxes = (float[][][]) outputs.get(0);
        float[][] classes = (float[][]) outputs.get(1);
        float[][] scores = (float[][]) outputs.get(2);
        float[] count = (float[]) outputs.get(3);
        int max = scores[0].length, found = 0;
        int[] label = new int[n * n];
        int next = 0;
        for (int start = 0; start < n * n && found < max; start++) {
            if (!dark[start] || label[start] != 0) continue;
            // One 4-connected dark region: its box and pixel count.
            int id = ++next, minX = n, minY = n, maxX = -1, maxY = -1, area = 0;
            List<Integer> stack = new ArrayList<>();
            stack.add(start);
            label[start] = id;
            while (!stack.isEmpty()) {
                int p = stack.remove(stack.size() - 1), x = p % n, y = p / n;
                area++;
                minX = Math.min(minX, x); maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                int[] near = {x > 0 ? p - 1 : -1, x < n - 1 ? p + 1 : -1, y > 0 ? p - n : -1, y < n - 1 ? p + n : -1};
                for (int q : near) if (q >= 0 && dark[q] && label[q] == 0) { label[q] = id; stack.add(q); }
            }
            int w = maxX - minX + 1, h = maxY - minY + 1;
            float fill = area / (float) (w * h), aspect = w / (float) h;
            // A star mark: small, not long, filled through its middle, partly filling its box,
            // standing alone (no other mark within half its size).
            boolean star = w >= n / 25 && h >= n / 25 && w <= n / 6 && h <= n / 6 && aspect > 0.5f && aspect < 2f
                    && fill > 0.3f && fill < 0.7f && label[(minY + h / 2) * n + minX + w / 2] == id;
            int m = Math.max(w, h) / 2;
            for (int y = Math.max(0, minY - m); star && y <= Math.min(n - 1, maxY + m); y++)
                for (int x = Math.max(0, minX - m); star && x <= Math.min(n - 1, maxX + m); x++)
                    star = !dark[y * n + x] || label[y * n + x] == id;
            if (!star) continue;
            boxes[0][found] = new float[]{minY / (float) n, minX / (float) n, (maxY + 1) / (float) n, (maxX + 1) / (float) n};
            classes[0][found] = 0;
            scores[0][found] = 1f - Math.abs(fill - 0.5f);
            found++;
        }
        count[0] = found;
    }
}
