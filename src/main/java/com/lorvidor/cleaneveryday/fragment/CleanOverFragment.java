/*
 * onCreateView reads the value and the caller from the arguments and picks the result text. It
 * also registers the icon's layout listener and the retry button. With storage access it posts
 * CleanOverStartRunnable so it runs after the first layout pass; without access it shows the
 * panel. The animation methods share the view fields. hideIcon resets them first because the
 * single-value animators start from whatever the views currently hold.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.version.FileUtils;

/**
 * The screen every cleaner ends on: the icon fades in with its check sliding home, under it what was
 * cleaned (a count, or bytes for WeChat and the one-key clean). Without storage access a panel
 * shows instead, whose retry checks again.
 */
public class CleanOverFragment extends Fragment {
    View ringView;
    View dotView;
    View waveView;
    View checkView;
    View iconView;
    View noAccessView;
    View contentView;
    /**
     * Read once, when the view is created.
     */
    int screenWidth;

    public static CleanOverFragment newInstance(long value, String from) {
        CleanOverFragment fragment = new CleanOverFragment();
        Bundle args = new Bundle();
        args.putLong("value", value);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_clean_over, container, false);
        ringView = root.findViewById(R.id.iv_clean_over_ring);
        dotView = root.findViewById(R.id.iv_clean_over_dot);
        waveView = root.findViewById(R.id.iv_clean_over_wave);
        checkView = root.findViewById(R.id.iv_clean_over_check);
        iconView = root.findViewById(R.id.fl_clean_over_icon);
        noAccessView = root.findViewById(R.id.ll_clean_over_no_access);
        contentView = root.findViewById(R.id.ll_clean_over_content);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        iconView.getViewTreeObserver().addOnGlobalLayoutListener(new CenterLayoutListener(this));
        root.findViewById(R.id.btn_clean_over_retry).setOnClickListener(new CleanOverRetryListener(this));

        long value = getArguments().getLong("value");
        String from = getArguments().getString("from");
        // Only these two callers show bytes. For example, 2048 from "WeChatActivity" goes through
        // FileUtils.formatSize, while 12 from any other caller fills the count string with 12.
        String result = "WeChatActivity".equals(from) || "SilverActivity".equals(from)
                ? getString(R.string.clean_over_size, FileUtils.formatSize(value))
                : getString(R.string.clean_over_count, value);
        ((TextView) root.findViewById(R.id.tv_clean_over_result)).setText(result);

        if (FileUtils.isAccessGranted(getActivity())) {
            // Posted so it runs once the root is attached and laid out.
            root.post(new CleanOverStartRunnable(this));
        } else {
            noAccessView.setVisibility(View.VISIBLE);
            // Hidden but measured, so the icon is centred and the check has its height on a retry.
            contentView.setVisibility(View.INVISIBLE);
        }
        return root;
    }

    /** Hides the icon's parts, then plays the entrance once the icon is centred. */
    void startEntrance() {
        hideIcon();
        contentView.postDelayed(new CleanOverAnimationRunnable(this), 200);
    }

    /** From where hideIcon left them, the parts fade in one after another, the check sliding up home. */
    AnimatorSet createAnimator() {
        AnimatorSet check = new AnimatorSet();
        // Each animator is given only an end value, so it starts from the current value. Without
        // hideIcon running first there would be nothing to animate.
        check.playTogether(ObjectAnimator.ofFloat(checkView, "alpha", 1f),
                ObjectAnimator.ofFloat(checkView, "translationY", 0f));
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(ObjectAnimator.ofFloat(waveView, "alpha", 1f),
                ObjectAnimator.ofFloat(ringView, "alpha", 1f),
                ObjectAnimator.ofFloat(dotView, "alpha", 1f), check);
        // Setting the duration on the set applies it to every child, so the four steps take 300 ms
        // each, about 1,200 ms in all.
        set.setDuration(300);
        return set;
    }

    /** The ring sweeps once round, then the other parts come in. */
    Animator scanner() {
        hideIcon();
        ringView.setAlpha(1f);
        ObjectAnimator sweep = ObjectAnimator.ofFloat(ringView, "rotation", 0f, 360f);
        // With the set that follows, the scanner lasts about 800 + 1,200 = 2,000 ms.
        sweep.setDuration(800);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(sweep, createAnimator());
        return set;
    }

    private void hideIcon() {
        waveView.setAlpha(0f);
        ringView.setAlpha(0f);
        dotView.setAlpha(0f);
        checkView.setAlpha(0f);
        // The height is 0 before layout, so a call made too early would leave the check in place
        // with no slide.
        checkView.setTranslationY(checkView.getHeight());
    }
}
