package com.lorvidor.cleaneveryday;

import android.app.ActivityManager;
import android.content.Context;
import com.lorvidor.cleaneveryday.version.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RocketCleanTest.PssShadow.class)
public class ProbeETest {
    @Test
    public void probe() throws Exception {
        RocketCleanTest.install("com.demo.game", 0, 0);
        RocketCleanTest.running("com.ananas.clean", "com.demo.game");
        Context c = RocketCleanTest.app();
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        System.out.println("RUN=" + am.getRunningAppProcesses().size() + " " + am.getRunningAppProcesses().get(1).processName);
        android.os.Debug.MemoryInfo[] m = am.getProcessMemoryInfo(new int[]{1});
        System.out.println("MEM=" + m + " " + (m == null ? "" : m[0].getTotalPss()));
        System.out.println("AI=" + c.getPackageManager().getApplicationInfo("com.demo.game", 0).flags);
        FileUtils.cleanMemory(c, true, r -> System.out.println("REL=" + r));
    }
}
