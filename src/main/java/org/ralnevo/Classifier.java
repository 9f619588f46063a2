package org.ralnevo;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Generic interface for interacting with different recognition engines.
 */
public interface Classifier {

  /**
   * Every engine must implement all six methods, so callers can swap engines without other
   * changes.
   */
  List<Recognition> recognizeImage(Bitmap bitmap);

  void enableStatLogging(final boolean debug);

  String getStatString();

  void close();

  void setNumThreads(int num_threads);

  void setUseNNAPI(boolean isChecked);
}
