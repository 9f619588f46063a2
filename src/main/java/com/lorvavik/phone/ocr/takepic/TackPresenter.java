/*
 * Drives submission of photographed answer cards: it checks that each card entry has all its
 * pages, queues page images that lack a server URL, uploads them to Qiniu with a cached upload
 * token, and posts the card list to the answer-card endpoint. A token is requested only when the
 * cached expiration is empty or no longer ahead of the clock. Each successful upload writes its
 * URL and hash back into the AnswerCard, then sends message 2 to a main-thread handler. That
 * handler refreshes the pending count in the uploading dialog, or dismisses the dialog and submits
 * the saved entry list. Failed uploads are retried every 3000 ms on a background HandlerThread
 * started by startUpLoadAnswerCard, and onDisTory tears down that thread, the upload model and
 * tagged requests.
 */
package com.lorvavik.phone.ocr.takepic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.QinIuToken;
import com.lorvavik.phone.commons.net.convert.DialogCallback;
import com.lorvavik.phone.commons.net.convert.JsonCallback;
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper;
import com.lorvavik.phone.ocr.Listener.UpLoadCardListener;
import com.lorvavik.phone.ocr.Listener.UpLoadFileListener;
import com.lorvavik.phone.ocr.beans.AnswerCard;
import com.lorvavik.phone.ocr.beans.CardEntry;
import com.lorvavik.phone.ocr.beans.CardIds;
import com.lorvavik.phone.ocr.net.Urls;
import com.lorvavik.phone.ocr.view.UpLoadingDiaLog;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TackPresenter implements UpLoadFileListener {

    /**
     * Cached from the last Qiniu token response and reused by upLoadFile across cards; expiration
     * is a millisecond timestamp string compared with System.currentTimeMillis.
     */
    private String token;
    private String expiration;
    private String domainName;
    private Handler mHandler;
    private HandlerThread mHandleThread;
    private UpLoadingDiaLog upLoadingDiaLog;
    /**
     * Bound to the main looper so dialog updates run on the UI thread; message 2 comes from
     * setLoadDiaLogText after each successful upload.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2 && upLoadingDiaLog != null) {
                /** 获取未上传成功的图片 **/
                if (getNoUpLoadCards() > 0) {
                    int noUpLoadCards = getNoUpLoadCards();
                    upLoadingDiaLog.upDataTitle(noUpLoadCards + "张图片上传中,请稍后");
                } else {
                    upLoadingDiaLog.dismiss();
                    if (toBeSubmittedCardEntryList != null && toBeSubmittedCardEntryList.size() > 0) {
                        upLoadAnswerCard(toBeSubmittedCardEntryList);
                    }
                }
            }
        }
    };
    /**
     * Images queued by startUpLoadAnswerCard because they have no server URL yet; cleared at the
     * start of each batch and pruned by getNoUpLoadCards.
     */
    List<AnswerCard> answerCardList = new ArrayList<>();
    private UpLoadCardListener upLoadCardListener;
    /**
     * Same list object the caller passed to startUpLoadAnswerCard; handleMessage submits it once
     * the count reaches zero, and handCardsList edits it in place.
     */
    List<CardEntry> toBeSubmittedCardEntryList;
    private QiNiuModel qiNiuModel;

    public TackPresenter(UpLoadCardListener upLoadCardListener) {
        this.upLoadCardListener = upLoadCardListener;
        qiNiuModel = new QiNiuModel(this);
    }

    /**
     * 扫描答题卡二维码
     */
    public void scanAnswerCardQr(String qrCodeUrl, ScanCardListener scanCardListener) {
        // Body is {"uId": uid, "data": {"id": value of the ocr query parameter}}, with an empty id
        // when the QR URL has none; scanCardListener must be an Activity for the cast.
        OkGo.<BaseResponseWrapper<AnswerCard>>post(Urls.User.INSTANCE.getANSWER_CARD())//
                .tag(this)//
                .upJson(getCommonJSONObject(getId(qrCodeUrl)))
                .headers("token", AccountManger.Companion.getToken())//
                .execute(new DialogCallback<BaseResponseWrapper<AnswerCard>>((Activity) scanCardListener) {
                    @Override
                    public void onSuccess(Response<BaseResponseWrapper<AnswerCard>> response) {
                        // A response with null data reaches neither scanSuccess nor onError.
                        onFinish();
                        if (scanCardListener != null && response.body().getData() != null) {
                            scanCardListener.scanSuccess(response.body().getData());
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponseWrapper<AnswerCard>> response) {
                        super.onError(response);
                        onFinish();
                        if (scanCardListener != null) {
                            scanCardListener.onError();
                        }
                    }
                });
    }

    interface ScanCardListener {
        void onError();

        void scanSuccess(AnswerCard answerCard);
    }

    /**
     * 请求七牛图片上传token
     */

    private void getQinIuToken(AnswerCard answerCard) {
        OkGo.<BaseResponseWrapper<QinIuToken>>post(Urls.User.INSTANCE.getQINIU_TOKEN())//
                .tag(this)//
                .upJson(getQiNiuParams())
                .headers("token", AccountManger.Companion.getToken())//
                .execute(new JsonCallback<BaseResponseWrapper<QinIuToken>>() {
                    // A response without a token or data ends the chain, so this card gets no
                    // upload attempt. The error branch marks the card failed and retries in 3000 ms.
                    @Override
                    public void onSuccess(Response<BaseResponseWrapper<QinIuToken>> response) {
                        if (response.body().getData() != null && !TextUtils.isEmpty(response.body().getData().getToken())) {
                            token = response.body().getData().getToken();
                            expiration = response.body().getData().getExpiration();
                            domainName = response.body().getData().getDomainName();
                            upLoadFile(answerCard);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponseWrapper<QinIuToken>> response) {
                        super.onError(response);
                        retryUpload(answerCard);
                    }
                });
    }

    /**
     * Uploads straight away while the cached expiration lies ahead of now; otherwise, including
     * when nothing is cached, it requests a token whose success path calls this method again. A
     * future expiration with an empty token or domain does nothing. Example: an expiration 1000 ms
     * ahead uploads with the cached token, 1000 ms behind triggers a new request.
     */
    public void upLoadFile(AnswerCard answerCard) {
        if (isExpired(expiration)) {
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(domainName)) {
                answerCard.setDomainName(domainName);
                qiNiuModel.upLoadFile(answerCard, token);
            }
        } else {
            getQinIuToken(answerCard);
        }
    }

    /**
     * Returns true only while the timestamp is still ahead of the current time, and false for an
     * empty value, which forces a token request. A non-numeric value makes Long.valueOf throw
     * NumberFormatException.
     */
    private boolean isExpired(String expiration) {
        if (TextUtils.isEmpty(expiration)) {
            return false;
        }
        Long currentTime = System.currentTimeMillis();
        Long time = Long.valueOf(expiration);
        return time > currentTime;
    }

    @Override
    public void upLoadProgress(String fileName, double percent) {
    }

    @Override
    public void complete(final AnswerCard answerCard, String fileName, ResponseInfo info, JSONObject response) {
        // On an OK ResponseInfo the card gets its URL and hash, TackAllCardsManager is notified
        // and the main handler recounts; any other result marks the card failed and schedules a
        // retry.
        if (info.isOK()) {
            handServerInfo(fileName, answerCard, response);
            /*通知已上传完毕*/
            TackAllCardsManager.getInstance().notifyUpLoadAll();
            setLoadDiaLogText();
        } else {
            retryUpload(answerCard);
        }
    }

    /**
     * Marks the card failed and uploads it again in 3000 ms, for as long as it keeps failing. The
     * retry runs on the thread started by initHandler, which startUpLoadAnswerCard creates; with
     * that thread gone, no retry is posted.
     */
    private void retryUpload(final AnswerCard answerCard) {
        answerCard.setFail(true);
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    upLoadFile(answerCard);
                }
            }, 3000);
        }
    }


    /**
     * Only the what value travels to the main handler; the dialog text is built in handleMessage.
     */
    private void setLoadDiaLogText() {
        mMainHandler.sendEmptyMessage(2);
    }


    /**
     * 开启用于上传失败重试的线程
     */
    private void initHandler() {
        // Creates the retry thread once; later batches reuse it until stopThread clears it.
        if (mHandleThread == null) {
            mHandleThread = new HandlerThread("上传");
            mHandleThread.start();
            mHandler = new Handler(mHandleThread.getLooper());
        }
    }

    /**
     * 关闭handlerThread
     */
    private void stopThread() {
        if (mHandleThread != null) {
            // quitSafely lets messages already due run but discards delayed ones, so pending 3000
            // ms retries are dropped. Nulling mHandler below makes retryUpload skip scheduling.
            mHandleThread.quitSafely();
            mHandleThread = null;
        }
        if (mHandler != null) {
            mHandler = null;
        }
    }

    /**
     * Removes entries whose fail flag is clear, stepping forward by index, and returns how many
     * are left. Example: [failed, uploaded] keeps index 0, removes index 1 and returns 1.
     */
    private int getNoUpLoadCards() {
        if (answerCardList.size() > 0) {
            for (int i = 0; i < answerCardList.size(); i++) {
                if (!answerCardList.get(i).isFail()) {
                    answerCardList.remove(i);
                }
            }
        }
        return answerCardList.size();
    }

    /**
     * 处理七牛返回的信息
     */
    private void handServerInfo(String fileName, AnswerCard answerCard, JSONObject response) {
        // A reply for a different file name leaves the card untouched, though complete still
        // notifies the manager and recounts.
        if (fileName.equals(answerCard.getFileName())) {
            answerCard.setFileServerUrl("https://" + answerCard.getDomainName() + "/" + fileName);
            answerCard.setFail(false);
            if (response.has("hash")) {
                try {
                    answerCard.setHash(response.getString("hash"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks every entry in order before anything is queued. An empty list does nothing; if no
     * image needs uploading, the list is submitted at once.
     */
    public void startUpLoadAnswerCard(List<CardEntry> cardEntryList) {
        toBeSubmittedCardEntryList = cardEntryList;
        answerCardList.clear();
        if (cardEntryList.size() > 0) {
            for (int i = 0; i < cardEntryList.size(); i++) {
                CardEntry cardEntry = cardEntryList.get(i);
                /** 判断有多少页，有几页没有拍满 **/
                int currentIndex = cardEntry.getCurrentIndex();
                int pageCount = cardEntry.getPageCount();
                // An entry with fewer captured pages than its page count stops the whole batch:
                // the listener gets a prompt naming its 1-based position, so the second entry with
                // 2 of 3 pages gives 第2份, and nothing is queued for upload or submitted. Images
                // from entries checked earlier stay in answerCardList.
                if (currentIndex < pageCount) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("第").append(i + 1).append("份")
                            .append("答题卡页数不足,是否提交其他答题卡？");
                    if (upLoadCardListener != null) {
                        upLoadCardListener.showContent(cardEntry, stringBuilder.toString());
                    }
                    return;
                }
                List<AnswerCard> answerCardFileList = cardEntry.getAnswerCardFileList();
                for (int j = 0; j < answerCardFileList.size(); j++) {
                    //判断url是否为空
                    if (TextUtils.isEmpty(answerCardFileList.get(j).getFileServerUrl())) {
                        answerCardList.add(answerCardFileList.get(j));
                    }
                }
            }
            /** 弹出正在上传的dialog **/
            if (answerCardList.size() > 0) {
                // showUpLoadingDiaLog creates the dialog only once and shows it again with this
                // title on later batches; later counts come from handleMessage.
                showUpLoadingDiaLog(answerCardList.size() + "张图片上传中,请稍后");
                // Started only when images are queued, so retryUpload has a handler for this
                // batch.
                initHandler();
            } else {
                upLoadAnswerCard(cardEntryList);
            }
        }

    }

    /*从cardlist中移除此份卡，并重新提交*/
    public void submitAllCards(List<CardEntry> cardEntries, CardEntry cardEntry) {
        // The caller's list is changed in place, and rerunning startUpLoadAnswerCard checks the
        // remaining entries again, so another short entry prompts in turn.
        if (cardEntries.contains(cardEntry)) {
            cardEntries.remove(cardEntry);
        }
        startUpLoadAnswerCard(cardEntries);
    }

    /**
     * 提交答题卡
     */
    public void upLoadAnswerCard(List<CardEntry> cardEntryList) {
        // The body comes from getUpAnswerJSONObject, which returns null when no publishId or resId
        // is found; upLoadCardListener must be an Activity for the cast.
        OkGo.<BaseResponseWrapper<CardIds>>post(Urls.User.INSTANCE.getUPLOAD_ANSWER_CARD())//
                .tag(this)//
                .upJson(getUpAnswerJSONObject(cardEntryList))
                .headers("token", AccountManger.Companion.getToken())//
                .execute(new DialogCallback<BaseResponseWrapper<CardIds>>((Activity) upLoadCardListener) {
                    @Override
                    public void onSuccess(Response<BaseResponseWrapper<CardIds>> response) {
                        onFinish();
                        // cardEntryList is cut down to the entries the server lists before
                        // upLoadSuccess runs; null data calls neither listener method.
                        if (response.body().getData() != null) {
                            handCardsList(cardEntryList, response.body().getData().getList());
                            if (upLoadCardListener != null) {
                                upLoadCardListener.upLoadSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponseWrapper<CardIds>> response) {
                        super.onError(response);
                        onFinish();
                        if (upLoadCardListener != null) {
                            upLoadCardListener.onLoadError();
                        }
                    }
                });
    }

    /**
     * Keeps only entries whose mark equals one of the returned values, and clears the list when
     * none are returned. Example: marks 5, 7 and 9 with a reply of [7] leave just the entry marked
     * 7. The HashSet drops repeats and does not keep list order.
     */
    private void handCardsList(List<CardEntry> cardEntryList, List<Integer> marks) {
        if (marks == null || marks.size() == 0) {
            cardEntryList.clear();
            return;
        }

        HashSet<CardEntry> set = new HashSet<>();
        for (int i = 0; i < cardEntryList.size(); i++) {
            for (int j = 0; j < marks.size(); j++) {
                if (cardEntryList.get(i).getMark().equals(marks.get(j))) {
                    set.add(cardEntryList.get(i));
                }
            }
        }
        cardEntryList.clear();
        cardEntryList.addAll(set);

    }

    /**
     * Builds {"uId": uid, "data": {"list": [card params], "publishId": p, "resId": r}}. A null or
     * empty list yields no ids and therefore null.
     */
    private JSONObject getUpAnswerJSONObject(List<CardEntry> cardEntryList) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String publishId = null;
        String resId = null;
        try {
            jsonObject.put("uId", AccountManger.Companion.getUid());
            if (cardEntryList != null) {
                for (int i = 0; i < cardEntryList.size(); i++) {
                    CardEntry cardEntry = cardEntryList.get(i);
                    // publishId and resId come from the first image of the earliest entry that
                    // supplies them; the lookup reads get(0), so each entry reached while either
                    // is still null needs at least one image.
                    if (publishId == null) {
                        publishId = cardEntry.getAnswerCardFileList().get(0).getPublishId();
                    }
                    if (resId == null) {
                        resId = cardEntry.getAnswerCardFileList().get(0).getResId();
                    }
                    jsonArray.put(getCardParams(cardEntry));
                }
            }
            jsonObject1.put("list", jsonArray);
            if (!TextUtils.isEmpty(publishId) && !TextUtils.isEmpty(resId)) {
                jsonObject1.put("publishId", publishId);
                jsonObject1.put("resId", resId);
                jsonObject.put("data", jsonObject1);
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Produces {"uploadId": mark, "answer": [server URL of each image in list order]}; a null
     * entry or image list yields null.
     */
    private JSONObject getCardParams(CardEntry cardEntry) {
        if (cardEntry == null || cardEntry.getAnswerCardFileList() == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < cardEntry.getAnswerCardFileList().size(); i++) {
            jsonArray.put(cardEntry.getAnswerCardFileList().get(i).getFileServerUrl());
        }
        try {
            jsonObject.put("uploadId", cardEntry.getMark());
            jsonObject.put("answer", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * One dialog is reused for the presenter's life; upLoadCardListener must be a Context.
     */
    private void showUpLoadingDiaLog(String title) {
        if (upLoadingDiaLog == null) {
            upLoadingDiaLog = new UpLoadingDiaLog((Context) upLoadCardListener);
        }
        upLoadingDiaLog.show();
        upLoadingDiaLog.upDataTitle(title);
    }

    /**
     * Returns the ocr query value, or an empty string when absent. Example: a URL ending ?ocr=AB12
     * gives ab12, because TruncateUrlPage lowercases the whole URL first.
     */
    public String getId(String qrcode) {
        String idStr = "";
        Map<String, String> params = urlSplit(qrcode);
        if (params != null && params.containsKey("ocr")) {
            idStr = params.get("ocr");
        }
        return idStr;
    }

    /**
     * 截取url中?后面的参数部分
     */
    private static String TruncateUrlPage(String strURL) {
        String strPage = null;
        String[] arrSplit = null;

        // Lowercasing applies to values as well as keys. A URL of one character or less, or one
        // with no text after a ?, yields null; with several ? the text after the last one wins.
        strURL = strURL.trim().toLowerCase();

        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                for (int i = 1; i < arrSplit.length; i++) {
                    strPage = arrSplit[i];
                }
            }
        }
        return strPage;
    }

    /**
     * 解析出url参数中的键值对
     * 如"index.jsp?Action=del&id=123"，解析出action:del,id:123存入map中
     *
     * @param URL url地址
     * @return url请求参数部分
     */
    public static Map<String, String> urlSplit(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        // Each & piece splits on =: key=value stores the first two parts, so x=1=2 stores x:1; a
        // bare key or x= stores an empty value; an empty piece, as from &&, is skipped; a later
        // duplicate key overwrites the earlier one.
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");
            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!"".equals(arrSplitEqual[0])) {
                    //只有参数没有值，值记为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /** 扫描二维码的请求参数 **/
    private JSONObject getCommonJSONObject(String id) {
        // On a JSONException the request body becomes null.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject.put("uId", AccountManger.Companion.getUid());
            jsonObject1.put("id", id);
            jsonObject.put("data", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    private JSONObject getQiNiuParams() {
        // Sends only the user id with an empty data object.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject.put("uId", AccountManger.Companion.getUid());
            jsonObject.put("data", jsonObject1);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;

    }

    /**
     * Call when the screen goes away: it stops retries, calls the Qiniu model's own teardown,
     * drops the main handler and cancels every OkGo request tagged with this presenter.
     */
    public void onDisTory() {
        stopThread();
        if (qiNiuModel != null) {
            qiNiuModel.onDisTory();
            qiNiuModel = null;
        }
        if (mMainHandler != null) {
            mMainHandler = null;
        }

        OkGo.getInstance().cancelTag(this);
    }

}
