/*
 * Builds the toolbar in onCreate and puts VideoManagerFragment into fl_content. setTitleText,
 * updateTitleBar, setSelectAllChecked and setToolbarVisibility let outside code change the
 * toolbar. Select-all taps travel the other way, to the fragment found through
 * VideoManagerFragment.getInstance. onCreate never sets the ad icon's visibility, so it keeps the
 * layout's until setToolbarVisibility runs.
 */
package com.lorvidor.cleaneveryday;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.VideoManagerFragment;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts VideoManagerFragment under a toolbar that has a back button, a select-all checkbox and an
 * ad icon.
 */
public class VideoManagerActivity extends FragmentActivity implements View.OnClickListener {
	private View mBackBtn;
	private TextView titleTxt;
	private CheckBox mSelectAllCheckBox;

	/**
	 * The select-all label follows the checkbox: "取消" while checked, "全选" otherwise. Call this
	 * after any change to the checked state.
	 */
	public void updateTitleBar() {
		String selectAllText = "全选";
		if (mSelectAllCheckBox.isChecked()) {
			selectAllText = "取消";
		}
		mSelectAllCheckBox.setText(selectAllText);
	}

	public void setTitleText(String title) {
		titleTxt.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_back:
			finish();
			break;
		case R.id.cb_top_select_all:
			// A click has already toggled the checkbox, so isChecked() gives the new state that is
			// pushed to the fragment.
			VideoManagerFragment.getInstance().selectAll(mSelectAllCheckBox.isChecked());
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documents_fragment_item);
		ActivityUtils.setupActivity(this);

		mBackBtn = findViewById(R.id.iv_top_back);
		titleTxt = (TextView) findViewById(R.id.tv_base_title);
		titleTxt.setText("视频清理");
		// The checkbox's label stays as the layout sets it until updateTitleBar runs.
		mSelectAllCheckBox = (CheckBox) findViewById(R.id.cb_top_select_all);

		mBackBtn.setOnClickListener(this);
		mSelectAllCheckBox.setOnClickListener(this);
		mSelectAllCheckBox.setVisibility(View.VISIBLE);

		VideoManagerFragment documentsFragment = VideoManagerFragment.newInstance();
		// Replacing rather than adding means a recreated activity doesn't stack a second fragment
		// in fl_content.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, documentsFragment, "video_manager")
				.commit();
		// The listener is attached even while the icon is hidden.
		findViewById(R.id.iv_clean_advertisement).setOnClickListener(new VideoManagerAdClickListener(this));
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
	 * setChecked does not change the label, so call updateTitleBar as well.
	 */
	public void setSelectAllChecked(boolean checked) {
		// setChecked doesn't fire the OnClickListener, so onClick and the fragment's selectAll
		// aren't triggered.
		mSelectAllCheckBox.setChecked(checked);
	}

	/**
	 * The ad icon shows only when the checkbox is GONE and both ad flags are on. INVISIBLE hides
	 * both the checkbox and the icon.
	 */
	public void setToolbarVisibility(int visibility) {
		mSelectAllCheckBox.setVisibility(visibility);
		// Example: VISIBLE shows the checkbox and hides the icon; GONE with both flags on swaps
		// them.
		findViewById(R.id.iv_clean_advertisement).setVisibility(
				visibility == View.GONE && AdConfig.hasAd() && AdConfig.hasRed() ? View.VISIBLE : View.GONE);
	}
}
