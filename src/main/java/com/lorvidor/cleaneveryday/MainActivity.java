/*
 * Main screen: it sets up ad configuration, starts a background fetch of remote settings, shows a
 * notification, may open a WeChat mini program, and shows a one-page ViewPager holding
 * HomeFragment. UpdateCheckTask takes a settings string from MadsFacade.getSdkInfo and writes
 * flags such as hasAD and hasRed into AdConfig. It then compares the server's version code with
 * the installed one and offers an update dialog if the server's is higher. The ad button's
 * visibility in onCreate uses the AdConfig values present before that task finishes, so flags from
 * the response are not applied to it in this onCreate.
 */
package com.lorvidor.cleaneveryday;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ananas.clean.R;
import com.lorvidor.cleaneveryday.ad.AdConfig;
import com.lorvidor.cleaneveryday.fragment.HomeFragment;
import com.lorvidor.cleaneveryday.version.VersionInfo;
import com.lorvidor.mads.MadsFacade;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter vpadAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // AdConfig is initialised before UpdateCheckTask starts and before hasAd and hasRed are
        // read below.
        AdConfig.init(this);
        new UpdateCheckTask(this).execute();
        MadsFacade.showDefaultNotification(this);
        // The mini program is launched only when isOpenWx reads true; sendReq's boolean result is
        // printed and not otherwise used.
        if (AdConfig.isOpenWx()) {
            String APPID = "YOUR_WECHAT_APP_ID"; // registered wechat ID in the third party website.
            IWXAPI api = WXAPIFactory.createWXAPI(this, APPID, false);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // Public ID or Mini Program original ID.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // the available values are 0 (formal）,1 (testing） or 2 (developing)
            boolean res = api.sendReq(req);
            System.out.println(String.format("sendReq ret : %s", res));
        }
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        vpadAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // FragmentPagerAdapter keeps the page's fragment in the fragment manager, so getItem is
        // called only when that page is first created.
        viewPager.setAdapter(vpadAdapter);
        // Both hasAd and hasRed must be true for the button to show; if either is false, the
        // button is removed from the layout with GONE.
        if (AdConfig.hasAd() && AdConfig.hasRed()) {
            findViewById(R.id.iv_clean_advertisement).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_clean_advertisement).setVisibility(View.GONE);
        }
        findViewById(R.id.iv_clean_advertisement).setOnClickListener(new MainAdClickListener(this));

    }

    /**
     * Runs getSdkInfo off the main thread and handles the JSON result on it; a null result means
     * no settings, and nothing is changed.
     */
    class UpdateCheckTask extends AsyncTask<Void, Void, String> {
        final MainActivity activity = MainActivity.this;
        Context context;

        UpdateCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void[] params) {
            return MadsFacade.getSdkInfo(context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                System.out.println("没有更新！");
                return;
            }
            System.out.println(result);
            JSONObject sdkInfoObj;
            try {
                // Each getString and getInt throws JSONException when its key is missing or cannot
                // be converted, so the first bad key skips all later setters and the version
                // check, while earlier setters stay applied.
                sdkInfoObj = new JSONObject(result);
                AdConfig.init(context);
                AdConfig.setAppId(sdkInfoObj.getString("APPID"));
                AdConfig.setBannerPosId(sdkInfoObj.getString("BannerPosID"));
                AdConfig.setNativeExpressPosId(sdkInfoObj.getString("NativeExpressPosID"));
                AdConfig.setInterstitialPosId(sdkInfoObj.getString("InterteristalPosID"));
                AdConfig.setSplashPosId(sdkInfoObj.getString("SplashPosID"));
                // Integer flags count as true only when they equal 1; 0, 2 or any other value
                // gives false.
                AdConfig.setRedOutside(sdkInfoObj.getInt("redOutside") == 1);
                AdConfig.setRedUrl(sdkInfoObj.getString("redUrl"));
                AdConfig.setHasRed(sdkInfoObj.getInt("hasRed") == 1);
                AdConfig.setHasAd(sdkInfoObj.getInt("hasAD") == 1);
                AdConfig.setUseSogouAd(sdkInfoObj.getInt("useSogouAD") == 1);
                AdConfig.setUseTtAd(sdkInfoObj.getInt("useTTAD") == 1);
                AdConfig.setOpenWx(sdkInfoObj.getInt("openwx") == 1);
                VersionInfo versionInfo = new VersionInfo();
                versionInfo.url = sdkInfoObj.getString("url");
                versionInfo.content = sdkInfoObj.getString("content");
                versionInfo.versionCode = sdkInfoObj.getInt("version");
                versionInfo.versionName = sdkInfoObj.getString("versionName");
                versionInfo.isForce = sdkInfoObj.getInt("isforce");


                // If the installed package cannot be found, the installed version defaults to 1.
                int versionCode = 1;
                try {
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                System.out.println(versionInfo);
                // Example: an installed versionCode of 5 and a server version of 6 shows the
                // dialog; an equal or lower server version shows nothing.
                if (versionCode < versionInfo.versionCode) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this);
                    ab.setTitle("发现新版本" + versionInfo.versionName);
                    ab.setMessage(versionInfo.content);
                    ab.setPositiveButton("更新", new ApkInstallDialogListener(this, versionInfo));
                    // isforce 0 adds a 取消 button; any other value leaves only 更新, plus a cancel
                    // listener for when the dialog is cancelled, such as by the back key.
                    if (versionInfo.isForce == 0) {
                        ab.setNegativeButton("取消", new ApkDialogDismissListener(this));
                    } else {
                        ab.setOnCancelListener(new ApkDialogCancelListener(this));
                    }
                    ab.create().show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Always one page: getCount returns 1, so getItem is only asked for position 0 and returns a
     * new HomeFragment.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return HomeFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 1;
        }

    }

    /**
     * Umeng pause and resume reports are paired here because CleanApp selects the legacy manual
     * page mode.
     */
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

}
