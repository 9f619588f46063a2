/*
 * Sends the class-list and class QR code requests and routes each outcome to a view callback. Each
 * request POSTs a JSON body with the account token in a "token" header and is tagged with this
 * presenter, so onDesTory cancels any that are still running. loadData, refreshData and loadMore
 * share PageNum, and every list success enables or disables further loading by comparing pageNum
 * with pageCount. createQRInfo reports to a QrListener passed in with each call instead of to the
 * IBaseView.
 */
package com.lorvavik.phone.person_center.setting;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.net.convert.JsonCallback;
import com.lorvavik.phone.commons.net.exception.ExceptionHandle;
import com.lorvavik.phone.commons.net.exception.ServerException;
import com.lorvavik.phone.commons.net.model.BaseResponseWrapper;
import com.lorvavik.prepare.beans.ClassInfo;
import com.lorvavik.phone.person_center.beans.QrBean;
import com.lorvavik.phone.person_center.beans.RecommendList;
import com.lorvavik.phone.person_center.config.PersonConfig;
import com.lorvavik.phone.person_center.net.Urls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfoPresenter {
    /**
     * Receives every list callback, and is set once in the constructor.
     */
    private IBaseView iBaseView;
    /**
     * Current list page. Only loadData resets it to 1. Otherwise it changes only to the pageNum a
     * successful response returns; refreshData sends page 1 and loadMore sends the page after it.
     */
    private int PageNum;

    public ClassInfoPresenter(IBaseView iBaseView) {
        this.iBaseView = iBaseView;
    }

    /**
     * 创建班级二维码
     */
    public void createQRInfo(final int classId, String classCode, final QrListener qrListener) {
        // showLoading is called before sending, and finishLoading is called on both success and
        // error.
        if (qrListener != null) qrListener.showLoading();
        // Tagging the request with this presenter lets onDesTory cancel it.
        PostRequest<BaseResponseWrapper<QrBean>> postRequest = OkGo
                .<BaseResponseWrapper<QrBean>> post(Urls.User.INSTANCE.getTOOLKIT_QR_CREATE())
                .tag(this)
                .upJson(getQrParams(classId, classCode))
                .headers("token",AccountManger.Companion.getToken());
        postRequest.execute(new JsonCallback<BaseResponseWrapper<QrBean>>() {
            @Override
            public void onSuccess(Response<BaseResponseWrapper<QrBean>> response) {
                if(qrListener != null)qrListener.finishLoading();
                // Success needs both a body and its data. Otherwise the body's message is reported
                // as the error text.
                if (response.body() != null && response.body().getData() != null){
                    if(qrListener != null)qrListener.loadQrSuccess(response.body().getData());
                }else {
                    if(qrListener != null)qrListener.loadQrError("" + response.body().getMessage());
                }
            }

            @Override
            public void onError(Response<BaseResponseWrapper<QrBean>> response) {
                super.onError(response);
                if (qrListener != null) {
                    qrListener.finishLoading();
                    //错误时处理的信息
                    if (response.getException() instanceof ServerException)
                        qrListener.loadQrError(((ServerException) response.getException()).getDisplayMessage() + "");
                    else {
                        //未知错误
                        int code = ExceptionHandle.handleException(response.getException()).getCode();
                        // Only codes 1002, 1003 and 1004 from ExceptionHandle produce a fixed
                        // message. Any other code leaves the listener with only finishLoading.
                        switch (code) {
                            case 1002:
                            case 1003:
                            case 1004:
                                qrListener.loadQrError("网络不给力");
                                break;
                            default:
                                break;
                        }
                    }

                }
            }
        });
    }

    /**
     * 获取二维码请求参数
     */
    private String getQrParams(int classId, String classCode){
        // For classId 5 and code "A1", this builds
        // {"classId":5,"expireAt":0,"extra":"{...}","height":200,"width":200}.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("classId", classId);
            requestObject.put("expireAt", 0);
            JSONObject extraJson = new JSONObject();
            extraJson.put("classId", classId);
            extraJson.put("teacherId", AccountManger.Companion.getUid());
            extraJson.put("classCode", classCode);
            // extra is sent as a JSON string holding classId, teacherId and classCode, not as a
            // nested object.
            requestObject.put("extra", extraJson.toString());
            requestObject.put("height", 200);
            requestObject.put("width", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestObject.toString();
    }

    /**
     * @param classType  0为行政班   3为教学班
     */
    public void loadData(final int classType) {
        // This must come before the body is built, because getCommonJSONObject(classType) reads
        // PageNum.
        setPageNum(1);
        PostRequest<BaseResponseWrapper<RecommendList>> postRequest = OkGo
                .<BaseResponseWrapper<RecommendList>> post(Urls.User.INSTANCE.getCLASS_LIST())
                .tag(this)
                .upJson(getCommonJSONObject(classType))
                .headers("token",AccountManger.Companion.getToken());
        postRequest.execute(new JsonCallback<BaseResponseWrapper<RecommendList>>() {
            @Override
            public void onSuccess(Response<BaseResponseWrapper<RecommendList>> response) {
                onFinish();
                // The footer state is set from data before the list is examined. Null data leaves
                // the footer unchanged.
                setLoadMoreEnable(response.body().getData());
                if (response.body().getData() != null) {
                    // An empty or missing list shows the empty frame and returns without updating
                    // PageNum or the adapter.
                    if (response.body().getData().getList() == null || response.body().getData().getList().size() == 0) {
                        iBaseView.showEntryView();
                        return;
                    }
                    // Stores the page number the server reports, which loadMore then steps from.
                    setPageNum(response.body().getData().getPageNum());
                    iBaseView.loadData(response.body().getData().getList());
                } else {
                    //没有数据
                    iBaseView.showEntryView();
                    iBaseView.loadData(null);
                }
            }

            @Override
            public void onError(Response<BaseResponseWrapper<RecommendList>> response) {
                super.onError(response);
                // On error the error frame is shown and PageNum stays at 1.
                onFinish();
                iBaseView.showErrorView();
            }
        });
    }

    /**
     *  JSON对象
     * @return json
     */
    private JSONObject getCommonJSONObject(int classType) {
        // Uses the current PageNum as the page to send.
        return getCommonJSONObject(classType, PageNum);
    }

    /**
     * For uid 7, type 3 and page 2, this builds {"uId":7,"data":{"classType":3,"pageNum":2}}. The
     * type key comes from PersonConfig.CLASSTYPE.
     */
    private JSONObject getCommonJSONObject(int classType, int pageNum) {
        JSONObject requestObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            requestObject.put("uId", AccountManger.Companion.getUid());
            dataObject.put(PersonConfig.CLASSTYPE, classType);
            dataObject.put("pageNum", pageNum);
            requestObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null if a JSONException occurs, instead of a partial body.
            return null;
        }
        return requestObject;
    }

    /**
     * 设置加载更多
     */
    private void setLoadMoreEnable(RecommendList recommendList) {
        // pageNum 2 of pageCount 5 enables loading more. pageNum 5 of pageCount 5, or any pageNum
        // above pageCount, disables it.
        if (recommendList != null)
            iBaseView.setLoadMoreEnable(recommendList.getPageNum() >= recommendList.getPageCount() ? false : true);
    }


    /**
     * @param classType 0为行政班   3为教学班
     */
    public void refreshData(final int classType) {
        // Sends page 1 explicitly, and PageNum changes only when a successful response arrives.
        PostRequest<BaseResponseWrapper<RecommendList>> postRequest = OkGo
                .<BaseResponseWrapper<RecommendList>> post(Urls.User.INSTANCE.getCLASS_LIST())
                .tag(this)
                .upJson(getCommonJSONObject(classType, 1))
                .headers("token",AccountManger.Companion.getToken());
        postRequest.execute(new JsonCallback<BaseResponseWrapper<RecommendList>>() {
            @Override
            public void onSuccess(Response<BaseResponseWrapper<RecommendList>> response) {
                // The header is closed first, whatever the response holds.
                iBaseView.finishRefresh();
                setLoadMoreEnable(response.body().getData());
                if (response.body().getData() != null) {
                    setPageNum(response.body().getData().getPageNum());
                    // The list is handed to the view before the empty check, so an empty first
                    // page still replaces the old list and then shows the empty frame.
                    iBaseView.loadRefreshSuccess(response.body().getData().getList());
                    if (response.body().getData().getList() == null || response.body().getData().getList().size() == 0) {
                        iBaseView.showEntryView();
                    }

                } else {
                    iBaseView.showEntryView();
                    iBaseView.loadRefreshSuccess(null);
                }
            }

            @Override
            public void onError(Response<BaseResponseWrapper<RecommendList>> response) {
                // On error the current list and PageNum are kept, and only the header is closed.
                super.onError(response);
                iBaseView.finishRefresh();
            }
        });
    }

    public void loadMore(final int classType) {
        // Requests PageNum + 1. For example, with PageNum 2, page 3 is requested.
        PostRequest<BaseResponseWrapper<RecommendList>> postRequest = OkGo
                .<BaseResponseWrapper<RecommendList>> post(Urls.User.INSTANCE.getCLASS_LIST())
                .tag(this)
                .upJson(getCommonJSONObject(classType, PageNum + 1))
                .headers("token",AccountManger.Companion.getToken());
        postRequest.execute(new JsonCallback<BaseResponseWrapper<RecommendList>>() {
            @Override
            public void onSuccess(Response<BaseResponseWrapper<RecommendList>> response) {
                // finishFootView runs before setLoadMoreEnable, so the footer flag the view sets
                // last is the one that counts.
                iBaseView.finishFootView();
                setLoadMoreEnable(response.body().getData());
                if (response.body().getData() != null) {
                    // PageNum moves to the page the server returned, for example 3 after asking
                    // for 3.
                    setPageNum(response.body().getData().getPageNum());
                    iBaseView.loadMoreSuccess(response.body().getData().getList());
                } else {
                    // Null data passes a null list, which the view ignores.
                    iBaseView.loadMoreSuccess(null);
                }
            }

            @Override
            public void onError(Response<BaseResponseWrapper<RecommendList>> response) {
                super.onError(response);
                // On error PageNum is unchanged, so the next footer pull asks for the same page
                // again.
                iBaseView.finishFootView();
            }
        });
    }

    public void onDesTory() {
        // Cancels every OkGo request still running that carries this presenter as its tag.
        OkGo.getInstance().cancelTag(this);
    }

    public int getPageNum() {
        return PageNum;
    }

    /**
     * Overwrites the page that the next loadMore steps from.
     */
    public void setPageNum(int pageNum) {
        this.PageNum = pageNum;
    }

    /**
     * 通用加载界面
     */
    public interface LoadView{

        /**
         * 显示加载对话框
         */
        void showLoading();

        /**
         * 关闭加载
         */
        void finishLoading();

    }

    /**
     * 二维码的接口
     */
    public interface QrListener extends LoadView{
        void loadQrSuccess(QrBean qrBean);
        void loadQrError(String msg);
    }

    /**
     * List callbacks driven by loadData, refreshData and loadMore. The loading-frame methods are
     * not included here and come through QrListener instead.
     */
    public interface IBaseView {

        void loadData(List<ClassInfo> appointItems);
        void loadRefreshSuccess(List<ClassInfo> appointItems);
        void loadMoreSuccess(List<ClassInfo> appointItems);
        void setLoadMoreEnable(boolean enable);
        void showErrorView();
        void showEntryView();
        void finishRefresh();
        void finishFootView();
    }
}
