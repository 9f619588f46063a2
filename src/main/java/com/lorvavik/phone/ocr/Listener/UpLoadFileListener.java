package com.lorvavik.phone.ocr.Listener;

import com.lorvavik.phone.ocr.beans.AnswerCard;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Progress and end of one page's Qiniu upload. */
public interface UpLoadFileListener {
    void upLoadProgress(String fileName, double percent);

    void complete(AnswerCard answerCard, String fileName, ResponseInfo info, JSONObject response);
}
