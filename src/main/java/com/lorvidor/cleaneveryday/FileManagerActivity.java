/*
 * Large-file cleaning screen: it shows the instance returned by FileManagerFragment.renewInstance
 * in fl_content, tagged file_manager, beneath a bar holding a back button, a select-all checkbox
 * and an ad button. Clicks on the checkbox pass its new checked state to the fragment fetched
 * through FileManagerFragment.getInstance. The public setters change the title, the check state,
 * the checkbox label and the toolbar visibility, and hiding the checkbox is what lets the ad
 * button show. Page time is reported to Umeng from onPause and onResume.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.FileManagerFragment;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

public class FileManagerActivity extends FragmentActivity implements View.OnClickListener {

    private View ivTopBack;//返回按钮
    private CheckBox cbTopSelectAll;//全选checkbox
    private TextView tvBaseTitle;//title 文本框

    //更新全选checkbox文本
    public void updateSelectAllText() {
        // Only the label follows the check state, and setChecked alone leaves the text as it was,
        // so this must run after any change to the box.
        cbTopSelectAll.setText(cbTopSelectAll.isChecked() ? "取消" : "全选");
    }

    //修改titlebar中的title
    public void setTitleText(String text) {
        tvBaseTitle.setText(text);
    }

    /**
     * 添加点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                //回退
                finish();
                break;
            case R.id.cb_top_select_all:
                //getInstance：调用已创建的fragment实例进行设置
                FileManagerFragment.getInstance().selectAll(cbTopSelectAll.isChecked());
                break;
        }
    }

    /**
     * 完成activity的creat
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.documents_fragment_item);
        ActivityUtils.setupActivity(this);
        //获取控件
        ivTopBack = findViewById(R.id.iv_top_back);
        tvBaseTitle = (TextView) findViewById(R.id.tv_base_title);
        tvBaseTitle.setText("大文件清理");
        cbTopSelectAll = (CheckBox) findViewById(R.id.cb_top_select_all);

        //监听器设置
        ivTopBack.setOnClickListener(this);
        cbTopSelectAll.setOnClickListener(this);
        //设置可见性
        cbTopSelectAll.setVisibility(View.VISIBLE);

        //匹配至指定fragment
        FileManagerFragment managerFragment = FileManagerFragment.renewInstance();
        //使用该FragmentManager去显示managerFragment
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, managerFragment, "file_manager").commit();
        // The listener is attached once here; whether the button can be seen is decided later by
        // setToolbarVisibility.
        findViewById(R.id.iv_clean_advertisement).setOnClickListener(new FileManagerAdClickListener(this));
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

    public void setSelectAllChecked(boolean checked) {
        cbTopSelectAll.setChecked(checked);
    }

    public void setToolbarVisibility(int visibility) {
        // INVISIBLE counts as not GONE, so it hides the ad button while the checkbox still keeps
        // its space in the bar.
        cbTopSelectAll.setVisibility(visibility);
        // The ad button shows only when the select-all box is gone and both
        // hasAd() and hasRed() hold.
        findViewById(R.id.iv_clean_advertisement).setVisibility(visibility == View.GONE && AdConfig.hasAd() && AdConfig.hasRed() ? View.VISIBLE : View.GONE);
    }

}
