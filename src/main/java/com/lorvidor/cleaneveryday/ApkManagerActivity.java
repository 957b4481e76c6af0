/*
 * Screen that hosts ApkManagerFragment inside fl_content under a title bar with a back button, a
 * select-all checkbox and an ad button. onCreate wires the views and swaps in the instance
 * returned by ApkManagerFragment.resetInstance. A select-all click then forwards the checkbox's
 * new state to the fragment through the static getInstance. Public methods let other code set the
 * title, the check state, its label and the toolbar visibility, and the ad button can appear only
 * while the checkbox is hidden. Umeng session timing is reported in onPause and onResume.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.ApkManagerFragment;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

public class ApkManagerActivity extends FragmentActivity implements View.OnClickListener {

    private View ivTopBack;//返回按钮
    private CheckBox cbTopSelectAll;//全选checkbox
    private TextView tvBaseTitle;//title 文本框

    //更新全选checkbox文本
    public void updateSelectAllText() {
        cbTopSelectAll.setText(cbTopSelectAll.isChecked() ? "取消" : "全选");
    }

    //修改titlebar中的title
    public void setTitleText(String text) {
        tvBaseTitle.setText(text);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back://返回
                finish();
                break;
            // A CheckBox toggles itself before its click listener runs, so isChecked here is the
            // state just chosen: true selects all files and false clears them.
            case R.id.cb_top_select_all://全选按钮
                //获取fragment实例，对fragment中的文件进行全选或取消
                ApkManagerFragment.getInstance().selectAll(cbTopSelectAll.isChecked());
                break;
        }
    }

    //完成activity的creat
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.documents_fragment_item);
        ActivityUtils.setupActivity(this);
        //获取控件
        ivTopBack = findViewById(R.id.iv_top_back);
        tvBaseTitle = (TextView) findViewById(R.id.tv_base_title);
        tvBaseTitle.setText("安装包清理");
        cbTopSelectAll = (CheckBox) findViewById(R.id.cb_top_select_all);
        //给控件设置监听器并设置可见性
        ivTopBack.setOnClickListener(this);
        cbTopSelectAll.setOnClickListener(this);
        cbTopSelectAll.setVisibility(View.VISIBLE);
        //将fragment设定为ApkManagerFragment
        ApkManagerFragment managerFragment = ApkManagerFragment.resetInstance();
        //使用该FragmentManager去显示managerFragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, managerFragment, "apk_manager").commit();
        //给广告按钮设置点击监听
        findViewById(R.id.iv_clean_advertisement).setOnClickListener(new ApkManagerAdClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * setChecked does not fire the click listener, so this changes the box without calling
     * selectAll on the fragment and without updating the label.
     */
    public void setSelectAllChecked(boolean checked) {
        cbTopSelectAll.setChecked(checked);
    }

    /**
     * 设置全选按钮的可见性；全选按钮隐藏且广告开启时显示广告按钮
     */
    public void setToolbarVisibility(int visibility) {
        // Any value other than GONE, including INVISIBLE, hides the ad button.
        cbTopSelectAll.setVisibility(visibility);
        // The ad button shows only when the select-all box is gone and both
        // hasAd() and hasRed() hold.
        findViewById(R.id.iv_clean_advertisement).setVisibility(visibility == View.GONE && AdConfig.hasAd() && AdConfig.hasRed() ? View.VISIBLE : View.GONE);
    }

}
