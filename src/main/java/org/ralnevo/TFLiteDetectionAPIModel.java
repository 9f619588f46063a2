/*
 * create reads the label lines and the model from assets and allocates every input and output
 * buffer once, sized by inputSize and NUM_DETECTIONS. Each recognizeImage call refills and reuses
 * those same buffers, so calls must not overlap. close releases the interpreter, after which
 * setNumThreads and setUseNNAPI do nothing.
 */
package org.ralnevo;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An SSD object-detection model run by the TensorFlow Lite interpreter: the picture goes in as an
 * inputSize x inputSize RGB tensor (bytes when quantized, else floats scaled to -1..1); the model
 * gives back up to NUM_DETECTIONS boxes (top, left, bottom, right, as fractions of the input),
 * their classes (indexes into the label file) and scores.
 */
public class TFLiteDetectionAPIModel implements Classifier {
    /**
     * Fixes the size of the output arrays, and the reported count is capped to it.
     */
    private static final int NUM_DETECTIONS = 10;
    /**
     * Label names may be given as asset URLs. This prefix is cut off so that AssetManager.open
     * gets a path relative to the assets.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final List<String> labels = new ArrayList<>();
    private int inputSize;
    private boolean isModelQuantized;
    private int[] intValues;
    private ByteBuffer imgData;
    private float[][][] outputLocations;
    private float[][] outputClasses;
    private float[][] outputScores;
    private float[] numDetections;
    private Interpreter tfLite;

    private TFLiteDetectionAPIModel() {
    }

    /**
     * Reads the whole asset into memory, then copies it into a direct buffer in native byte order.
     * The rewind leaves the buffer at position 0 for the interpreter.
     */
    private static ByteBuffer loadModelFile(AssetManager assets, String modelFilename) throws IOException {
        try (InputStream in = assets.open(modelFilename)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            ByteBuffer model = ByteBuffer.allocateDirect(out.size()).order(ByteOrder.nativeOrder());
            model.put(out.toByteArray());
            model.rewind();
            return model;
        }
    }

    public static Classifier create(AssetManager assetManager, String modelFilename, String labelFilename,
                                    int inputSize, boolean isQuantized) throws IOException {
        TFLiteDetectionAPIModel d = new TFLiteDetectionAPIModel();
        String labelAsset = labelFilename.startsWith(ASSET_PREFIX) ? labelFilename.substring(ASSET_PREFIX.length()) : labelFilename;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(labelAsset)))) {
            // Each line is one label, in file order, so a label's index is its line number counted
            // from 0.
            for (String line; (line = br.readLine()) != null; ) d.labels.add(line);
        }
        d.inputSize = inputSize;
        d.isModelQuantized = isQuantized;
        d.tfLite = new Interpreter(loadModelFile(assetManager, modelFilename));
        int numBytesPerChannel = isQuantized ? 1 : 4;
        // For an inputSize of 300 this is 300 * 300 * 3 * 4 = 1,080,000 bytes for a float model,
        // or 270,000 bytes when quantized.
        d.imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * numBytesPerChannel).order(ByteOrder.nativeOrder());
        d.intValues = new int[inputSize * inputSize];
        d.outputLocations = new float[1][NUM_DETECTIONS][4];
        d.outputClasses = new float[1][NUM_DETECTIONS];
        d.outputScores = new float[1][NUM_DETECTIONS];
        d.numDetections = new float[1];
        return d;
    }

    /** The bitmap must be inputSize x inputSize; boxes come back in its pixels. */
    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap) {
        // getPixels writes width * height values, so a bitmap larger than inputSize x inputSize
        // does not fit into intValues.
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The buffer is reused across calls, so writing must start again at position 0.
        imgData.rewind();
        for (int pixel : intValues) {
            // Unpacks each ARGB pixel into red, green and blue, and the alpha byte is dropped.
            int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
            if (isModelQuantized) {
                imgData.put((byte) r).put((byte) g).put((byte) b);
            } else {
                // Maps each byte to -1..1: 0 gives -1, 255 gives 1, and 127.5 would give 0.
                imgData.putFloat((r - 127.5f) / 127.5f).putFloat((g - 127.5f) / 127.5f).putFloat((b - 127.5f) / 127.5f);
            }
        }
        // The keys are the model's output tensor indexes: boxes, classes, scores and the count, in
        // that order.
        Map<Integer, Object> outputMap = new HashMap<>();
        outputMap.put(0, outputLocations);
        outputMap.put(1, outputClasses);
        outputMap.put(2, outputScores);
        outputMap.put(3, numDetections);
        tfLite.runForMultipleInputsOutputs(new Object[]{imgData}, outputMap);

        // The count arrives as a float. It is truncated and capped so it never indexes past the
        // output arrays.
        int found = Math.min(NUM_DETECTIONS, (int) numDetections[0]);
        List<Recognition> recognitions = new ArrayList<>(found);
        for (int i = 0; i < found; ++i) {
            float[] box = outputLocations[0][i];
            // The model gives top, left, bottom, right, while RectF takes left, top, right,
            // bottom. With inputSize 300, [0.1, 0.2, 0.5, 0.6] becomes RectF(60, 30, 180, 150).
            RectF detection = new RectF(box[1] * inputSize, box[0] * inputSize, box[3] * inputSize, box[2] * inputSize);
            // Label 0 is the background line of the label map, so class k reads line k + 1.
            int labelIndex = (int) outputClasses[0][i] + 1;
            // A class beyond the label file falls back to its index written as a number.
            String label = labelIndex < labels.size() ? labels.get(labelIndex) : String.valueOf(labelIndex);
            // The id is the detection's rank in the model's output, written as text.
            recognitions.add(new Recognition("" + i, label, outputScores[0][i], detection));
        }
        return recognitions;
    }

    /**
     * No statistics are collected, so this does nothing and getStatString is always empty.
     */
    @Override
    public void enableStatLogging(boolean debug) {
    }

    @Override
    public String getStatString() {
        return "";
    }

    @Override
    public void close() {
        // Setting the field to null makes a second close, and the setters below, do nothing.
        if (tfLite != null) {
            tfLite.close();
            tfLite = null;
        }
    }

    @Override
    public void setNumThreads(int numThreads) {
        if (tfLite != null) tfLite.setNumThreads(numThreads);
    }

    @Override
    public void setUseNNAPI(boolean isChecked) {
        if (tfLite != null) tfLite.setUseNNAPI(isChecked);
    }
}
