/*
 * Uploads answer-card files to Qiniu cloud storage and passes progress and completion on to an
 * UpLoadFileListener. The constructor builds one UploadManager and one UploadOptions, and every
 * upLoadFile call shares them, so the progress handler and the cancellation flag apply to all
 * uploads of an instance. cancelUpFile sets that flag, and onDisTory also drops the manager and
 * options, so upLoadFile has to be called before onDisTory.
 */
package com.lorvavik.phone.ocr.takepic;

import com.lorvavik.phone.ocr.Listener.UpLoadFileListener;
import com.lorvavik.phone.ocr.beans.AnswerCard;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class QiNiuModel {
  private UpLoadFileListener upLoadFileListener;
  private UploadManager uploadManager;
  /**
   * Volatile because the cancellation signal reads it while uploads run. Nothing resets it, so
   * once it is set, every later upload through this instance is cancelled too.
   */
  private  volatile boolean isCancelled = false;
  private UploadOptions options;
  public QiNiuModel(UpLoadFileListener upLoadFileListener) {
    this.upLoadFileListener = upLoadFileListener;
    init();
  }

  private void init() {
    Configuration config = new Configuration.Builder().build();
    uploadManager = new UploadManager(config, 5);

    options = new UploadOptions(null, null, true,
      new UpProgressHandler() {
        public void progress(String key, double percent) {
          if(upLoadFileListener != null){
            upLoadFileListener.upLoadProgress(key, percent);
          }
        }
      },
      new UpCancellationSignal() {
        public boolean isCancelled() {
          return isCancelled;
        }
      });
  }

  /**
   * The file is read from the card's fileUrl path and stored under its fileName as the key. The
   * card itself is passed back on completion so the listener can tell which upload finished.
   */
  public void upLoadFile(final AnswerCard answerCard, String token){
    uploadManager.put(new File(answerCard.getFileUrl()), answerCard.getFileName(), token,
      new UpCompletionHandler() {
        public void complete(String key, ResponseInfo info, JSONObject res) {
          if(upLoadFileListener != null){
            upLoadFileListener.complete(answerCard, key, info, res);
          }
        }
      }, options);
  }

  public void cancelUpFile(){
    isCancelled = true;
  }

  public void onDisTory() {
    cancelUpFile();
    options = null;
    uploadManager = null;
  }
}
