/*
 * RocketCleanClickListener is attached to both the rocket and the clean button. startClean starts
 * an 800 ms upward flight and runs RocketCleanRunnable on a new thread. onMemoryCleaned hands its
 * follow-up to the rocket view's message queue, so the view changes run on the main thread.
 * onCleanFinished then stops the flight, puts the rocket back and shows releasedMemory.
 */
package com.lorvidor.cleaneveryday;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.version.ActivityUtils;
import com.lorvidor.cleaneveryday.version.FileUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Phone boost: a tap sends the rocket up and kills the running user apps' background processes on
 * a worker thread; the screen then tells how much memory they held.
 */
public class RocketCleanActivity extends FragmentActivity
        implements FileUtils.MemoryCleanListener, View.OnClickListener {
    ImageView rocketView;
    int screenWidth;
    long releasedMemory;
    private TextView resultView;
    private ObjectAnimator flight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rocket_clean);
        ActivityUtils.setupActivity(this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        rocketView = (ImageView) findViewById(R.id.iv_rocket);
        resultView = (TextView) findViewById(R.id.tv_rocket_result);
        rocketView.getViewTreeObserver().addOnGlobalLayoutListener(new RocketLayoutListener(this));
        RocketCleanClickListener cleanListener = new RocketCleanClickListener(this);
        rocketView.setOnClickListener(cleanListener);
        findViewById(R.id.btn_rocket_clean).setOnClickListener(cleanListener);
        findViewById(R.id.iv_top_back).setOnClickListener(this);
        View adView = findViewById(R.id.iv_clean_advertisement);
        adView.setVisibility(AdConfig.hasAd() && AdConfig.hasRed() ? View.VISIBLE : View.GONE);
        adView.setOnClickListener(new RocketAdClickListener(this));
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

    @Override
    public void onClick(View v) {
        finish();
    }

    void startClean() {
        resultView.setText(R.string.rocket_cleaning);
        // The offset is minus getBottom, which lifts the rocket's bottom edge to its parent's top:
        // a rocket whose bottom is at 900 px moves 900 px up.
        flight = ObjectAnimator.ofFloat(rocketView, "translationY", 0f, -rocketView.getBottom()).setDuration(800);
        flight.start();
        // The clean runs off the main thread so the animation keeps playing.
        new Thread(new RocketCleanRunnable(this)).start();
    }

    /** On the cleaning thread: the result shows once the rocket has flown, or at once when nothing was freed. */
    @Override
    public void onMemoryCleaned(long released) {
        if (released > 0) {
            // The 1000 ms delay outlasts the 800 ms flight, so the rocket reaches the top before
            // the result shows.
            rocketView.postDelayed(new RocketDelayRunnable(this, released), 1000);
        } else {
            rocketView.post(new RocketResetRunnable(this));
        }
    }

    void onCleanFinished() {
        // cancel leaves the rocket at its last animated offset, so setTranslationY(0) is what
        // returns it to the start.
        flight.cancel();
        rocketView.setTranslationY(0f);
        // Zero shows the nothing-freed text; any positive count is formatted into the released
        // message.
        resultView.setText(releasedMemory > 0
                ? getString(R.string.rocket_released, FileUtils.formatSize(releasedMemory))
                : getString(R.string.rocket_nothing));
    }
}
