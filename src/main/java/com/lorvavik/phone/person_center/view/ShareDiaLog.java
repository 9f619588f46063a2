/*
 * A full-width dialog at the bottom of the screen that offers a four-column grid of share targets.
 * Only targets whose app is installed are shown, plus a QR option that is always there. Tapping a
 * target only stores it and asks the host, through RequestPermissionListener, for a permission.
 * The host then reports back through onRequestPermissionsResult, which either sends a web link
 * through the Umeng ShareAction or renders a QR card and saves it to the gallery. setShareData
 * must run first, since it sets the url and description that sharing needs.
 */
package com.lorvavik.phone.person_center.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.phone.commons.views.BaseNormalDialog;
import com.lorvavik.phone.person_center.R;
import com.lorvavik.phone.person_center.adapter.OnItemClickListener;
import com.lorvavik.phone.person_center.adapter.ShareAdapter;
import com.lorvavik.phone.person_center.adapter.ViewHolder;
import com.lorvavik.phone.person_center.base.RequestPermissionListener;
import com.lorvavik.phone.person_center.beans.QrBean;
import com.lorvavik.phone.person_center.beans.ShareBean;
import com.lorvavik.phone.person_center.utils.QrBitMapManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareDiaLog extends BaseNormalDialog {

    private RequestPermissionListener requestPermissionListener;
    private ShareBean currentShareBean;
    private QrBean qrBean;
    private Bitmap image;
    private String title;
    private String description;
    private String url;
    /**
     * Kept in step with imgTexts and with the declaration order of ShareType: index i pairs with
     * ShareType.values()[i], so all three have five entries and must be reordered together.
     */
    private int[] imgSrcs = new int[]{R.drawable.wx_icon,
            R.drawable.friend_cricle,
            R.drawable.qq_icon,
            R.drawable.qq_space,
            R.drawable.qr_code};
    private String[] imgTexts = new String[]{"微信", "朋友圈", "QQ", "QQ空间", "二维码"};
    /**
     * setData maps the constants by ordinal, so their order is part of the pairing with the two
     * arrays above.
     */
    public enum ShareType {
        WX, WX_FRIEND, QQ, QQ_SPACE, QR
    }

    public ShareDiaLog(Context context) {
        super(context);
    }

    public ShareDiaLog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_layout_dialog_view;
    }

    /**
     * 1.f asks the base dialog for the full screen width, which together with the bottom gravity
     * gives a bottom sheet.
     */
    @Override
    protected float getScreenWidthProportion() {
        return 1.f;
    }

    @Override
    protected void init() {

        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.share_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        final ShareAdapter adapter = new ShareAdapter(getContext());
        recyclerView.setAdapter(adapter);
        //点击条目的监听
        adapter.setOnItemClickListener(new OnItemClickListener<ShareBean>() {
            @Override
            public void onItemClick(ViewHolder viewHolder, ShareBean bean, int position) {
                currentShareBean = bean;
                if(requestPermissionListener != null){
                    requestPermissionListener.requestPermission();
                }

            }
        });
        setData(adapter);
    }

    private void setData(ShareAdapter adapter) {
        List<ShareBean> lists = new ArrayList<>();
        // A bean is built for each of the five types and kept only when isAdd allows it, so the
        // grid can show between one and five entries.
        for (int i = 0; i < imgTexts.length; i++) {
            ShareBean bean = new ShareBean();
            bean.setContent(imgTexts[i]);
            bean.setDrawable(imgSrcs[i]);
            bean.setType(ShareType.values()[i]);
            if (isAdd(ShareType.values()[i])) {
                lists.add(bean);
            }
        }
        adapter.upDataList(lists);
    }

    /**
     * QR needs no external app. The other types are shown only when their client's package is
     * installed.
     */
    private boolean isAdd(ShareType type) {
        boolean b = false;
        switch (type) {
            case WX:
            case WX_FRIEND:
                b = isWeixinAvilible(mContext);
                break;
            case QQ:
            case QQ_SPACE:
                b = isQQClientAvailable(mContext);
                break;
            case QR:
                b = true;
                break;
        }
        return b;
    }

    /**
     * The four platform types go to the share library. QR produces a local image instead.
     */
    private void shareInvite(ShareBean bean) {
        switch (bean.getType()) {
            case WX:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case WX_FRIEND:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case QQ:
                share(SHARE_MEDIA.QQ);
                break;
            case QQ_SPACE:
                share(SHARE_MEDIA.QZONE);
                break;
            case QR:
                initQrInfo();
                break;
        }
    }

    private void createQrInfo(String url, String s) {
        // The view is inflated with no parent and is never attached to a window. It has to be
        // measured and laid out by hand here, or it would have no size and nothing to draw into
        // the cache.
        View qrInfo = LayoutInflater.from(mContext).inflate(R.layout.qr_bitmap_view, null);
        ImageView imageView = qrInfo.findViewById(R.id.iv_bitmap);
        TextView tvQRTitle = qrInfo.findViewById(R.id.tv_qr_title);
        tvQRTitle.setText(s);
        imageView.setImageBitmap(QrBitMapManager.getInstance(mContext).createImage(url));
        // Both dimensions are forced to exactly dp_375, so the saved card is a square of that size
        // in pixels.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDimensionPixelSize(R.dimen.dp_375), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mContext.getResources().getDimensionPixelSize(R.dimen.dp_375), View.MeasureSpec.EXACTLY);
        qrInfo.measure(widthMeasureSpec, heightMeasureSpec);
        qrInfo.layout(0, 0, qrInfo.getMeasuredWidth(), qrInfo.getMeasuredHeight());
        qrInfo.buildDrawingCache();
        Bitmap bitmap = qrInfo.getDrawingCache();
        QrBitMapManager.getInstance(mContext).saveBmp2Gallery(mContext, bitmap);
        Toast.makeText(mContext, "二维码已下载到相册", Toast.LENGTH_SHORT).show();
        hideDialog();
    }

    private void initQrInfo() {
        try {
            if (qrBean != null) {
                StringBuilder builder = new StringBuilder();
                // The QR card's caption is the school name and class name joined by " · ".
                builder.append(qrBean.getSchoolName() + " · " + qrBean.getClassName());
                if (!TextUtils.isEmpty(qrBean.getUrl())) {
                    createQrInfo(qrBean.getUrl(), builder.toString());
                } else Toast.makeText(mContext, "没有返回url", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes whether or not a bean was set. Any exception in building or saving
            // the image is printed and swallowed.
            hideDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置分享参数
     *
     * @param url         分享的url
     * @param description 分享的描述
     */
    private void setParams(String url, String description) {
        this.url = url;
        this.description = description;
    }

    /**
     * @param qrBean 设置分享需要的字段
     */
    public void setShareData(QrBean qrBean) {
        // parseBean runs before the bean is stored and before setParams, so the class-name suffix
        // also appears in the share description. It changes the caller's bean in place.
        parseBean(qrBean);
        this.qrBean = qrBean;
        if (qrBean != null) {
            setParams(qrBean.getUrl(), getSchoolClass(qrBean));
        }
    }

    private void parseBean(QrBean qrBean) {
        if (qrBean == null) return;
        if (TextUtils.isEmpty(qrBean.getClassName()) || TextUtils.isEmpty(qrBean.getClassName().trim())) {
            return;
        }
        // A class name that does not end with the suffix character gets it appended, so "3"
        // becomes "3" plus that character. Names that already end with it, and blank names, are
        // left as they are.
        if (qrBean.getClassName().charAt(qrBean.getClassName().length() - 1) != '班') {
            qrBean.setClassName(qrBean.getClassName().concat("班"));
        }
    }

    private String getSchoolClass(QrBean qrBean) {
        String s = "填写信息立即加入";
        // The school and class names are joined to the fixed prefix with no separator.
        return s + qrBean.getSchoolName() + qrBean.getClassName();
    }

    private void share(SHARE_MEDIA platform) {
        // url is set only through setShareData, so without that call this method does nothing.
        if(platform == null || url == null) return;
        UMWeb web = new UMWeb(url);

        // When no bitmap has been set, the app logo drawable is used as the thumbnail.
        UMImage image0 = image != null ? new UMImage(getContext(), image) :
                new UMImage(getContext(), R.drawable.ok_teacher_logo);

        // The defaults are written back into the fields, so later shares reuse them.
        if (TextUtils.isEmpty(title)) {
            title = "欢迎加班";
        }
        if (TextUtils.isEmpty(description)) {
            description = "加入班级";
        }
        web.setTitle(title);
        web.setThumb(image0);
        web.setDescription(description);
        // mContext is cast to Activity, so the dialog must be built with an Activity context.
        new ShareAction((Activity) mContext)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }


    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            hideDialog();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // When the error comes from a platform whose client is not installed, a toast saying
            // so is shown. Otherwise the throwable's message is shown. Errors from other platforms
            // are ignored.
            switch (platform) {
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    if (isWeixinAvilible(mContext)) {
                        printError(t);
                    } else {
                        Toast.makeText(mContext, "微信未安装", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case QQ:
                case QZONE:
                    if (isQQClientAvailable(mContext)) {
                        printError(t);
                    } else {
                        Toast.makeText(mContext, "QQ未安装", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
        }

    };

    //提示出错信息
    private void printError(Throwable t) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to the toast.
        Toast.makeText(mContext, "" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    public void setRequestPermissionListener(RequestPermissionListener requestPermissionListener) {
        this.requestPermissionListener = requestPermissionListener;
    }

    /**
     * The host calls this after the request started from a tap. With no bean yet stored, the
     * result is ignored.
     */
    public void onRequestPermissionsResult(boolean isGranted) {
        if (currentShareBean == null) {
            return;
        }
        if (isGranted) {
            shareInvite(currentShareBean);
        } else {
            Toast.makeText(mContext, "如选择了始终禁止,请去应用管理重新打开存储权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否安装微信
     * @param context
     * @return
     */
    public boolean isWeixinAvilible(Context context) {
        final String packageName = "com.tencent.mm";

        return isInstall(context, packageName);
    }


    /**
     * 是否安装了指定包名的应用
     * @param context
     * @param packageName
     * @return
     */
    private boolean isInstall(Context context, String packageName) {
        // Flags 0 lists all installed packages, and the loop compares each package name exactly.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否安装QQ
     * @param context
     * @return
     */
    public boolean isQQClientAvailable(Context context) {
        final String packageName = "com.tencent.mobileqq";
        return isInstall(context, packageName);
    }



}
