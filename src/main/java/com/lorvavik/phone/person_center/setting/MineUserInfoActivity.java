/*
 * Shows the signed-in user's profile. It first fills the views from the cached AccountManger data,
 * then asks UserInfoPresenter to fetch fresh data. On success the presenter has already written
 * the new data to the cache, so the callback just re-reads it through setUserInfoData. The grade
 * and subject rows are shown or hidden by roleType, and the pending request is cancelled in
 * onDestroy.
 */
package com.lorvavik.phone.person_center.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lorvavik.okaytitlebar.TitleBar;
import com.lorvavik.phone.commons.account.AccountManger;
import com.lorvavik.phone.commons.bean.AccountBean;
import com.lorvavik.phone.person_center.R;

public class MineUserInfoActivity extends AppCompatActivity implements UserInfoPresenter.LoadUserInfoListener {
    /**
     * Inside this class this hides Activity.RESULT_OK (-1), so setResult below sends 2, and the
     * caller must compare against 2.
     */
    public static final int RESULT_OK = 2;
    private ImageView userAvatarCover;
    private TextView tvUserName;
    private TextView tvUserRole;
    private TextView tvUserSchool;
    private TextView tvUserGrade;
    private TextView tvUserSubject;
    private TextView tvUserCount;
    private TitleBar titleBar;
    private UserInfoPresenter userInfoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_user_info);
        initView();

        initData();
        initListener();
    }

    private void initListener() {
        titleBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title bar's back button sets this result code.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initView() {
        userAvatarCover = (ImageView) findViewById(R.id.userAvatarCover);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserRole = (TextView) findViewById(R.id.tvUserRole);
        tvUserSchool = (TextView) findViewById(R.id.tvUserSchool);
        tvUserGrade = (TextView) findViewById(R.id.tvUserGrade);
        tvUserSubject = (TextView) findViewById(R.id.tvUserSubject);
        tvUserCount = (TextView) findViewById(R.id.tvUserCount);
        titleBar = (TitleBar) findViewById(R.id.titleBar);

    }

    private void initData() {
        // Must be created before requestData uses it; the presenter keeps this activity as its
        // listener.
        userInfoPresenter = new UserInfoPresenter(this);
        // Cached values go up first so the screen is not blank while the request is in flight.
        setUserInfoData();
        requestData();
    }

    private void setUserInfoData() {
        AccountBean userInfo = AccountManger.Companion.getUseInfo();
        // With no cached account the views keep their layout defaults until a successful load
        // fills the cache.
        if (userInfo != null) {
            tvUserName.setText(userInfo.name);
            tvUserRole.setText(userInfo.role);
            // A null or empty role replaces the text set just above with the occupation_teacher
            // string.
            if (!TextUtils.isEmpty(AccountManger.Companion.getUseInfo().role)) {
                tvUserRole.setText(userInfo.role);
            } else {
                tvUserRole.setText(getResources().getString(R.string.occupation_teacher));
            }
            tvUserSchool.setText(userInfo.orgName);
            tvUserGrade.setText(userInfo.stageName);
            tvUserSubject.setText(userInfo.subjectName);
            tvUserCount.setText(userInfo.uId);
            refreshAvatar(userInfo.headUrl);
            setRoleState(userInfo);
        }
    }

    private void setRoleState(AccountBean accountBean) {
        if (accountBean != null) {
            ((ViewGroup) tvUserGrade.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) tvUserSubject.getParent()).setVisibility(View.VISIBLE);
            if (accountBean.roleType == 1) {
                ((ViewGroup) tvUserGrade.getParent()).setVisibility(View.GONE);
                ((ViewGroup) tvUserSubject.getParent()).setVisibility(View.GONE);

            } else if (accountBean.roleType == 2) {
                ((ViewGroup) tvUserSubject.getParent()).setVisibility(View.GONE);
            }

        }
    }

    private void requestData() {

        userInfoPresenter.startLoadUserInfo();

    }

    @Override
    public void loadUserInfoSuccess(AccountBean userInfo) {
        // The parameter is not read; the cache already holds the new data because the presenter
        // updated it before calling back.
        setUserInfoData();
    }

    @Override
    public void LoadError() {

    }

    private void refreshAvatar(String avatar) {
        // Both the placeholder and the error image are the default cover, so a null or failing URL
        // ends on that cover, cropped to a circle.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.prepare_default_user_cover)
                .error(R.drawable.prepare_default_user_cover)
                .centerCrop()
                .transform(new CircleCrop());
        Glide.with(this)
                .load(avatar)
                .apply(requestOptions)
                .into(userAvatarCover);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight request so that no callback reaches a destroyed activity. Nulling
        // the field keeps a second onDestroy from repeating the cancel.
        if (userInfoPresenter != null) {
            userInfoPresenter.onDesTory();
            userInfoPresenter = null;
        }
    }
}
