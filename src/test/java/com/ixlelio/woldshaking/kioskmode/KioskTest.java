/*
 * Tests kiosk mode, which the kiosk_mode preference turns on when WorldShaking starts. In kiosk
 * mode the window keeps the screen on and a screen-off broadcast takes a wake lock once and
 * releases it. KioskService relaunches WorldShaking as a new task while the app's process is in
 * the background, and BootReceiver launches it after boot. With the preference unset, the service
 * stops itself, screen-off takes no wake lock and boot starts nothing. tearDown resets the static
 * kiosk flag, which would otherwise carry into later tests.
 */
package com.ixlelio.woldshaking.kioskmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.woldshaking.WorldShaking;
import com.ixlelio.woldshaking.WorldShakingTest;
import com.ixlelio.wsutils.base.WSMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        WorldShakingTest.prepareHost();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        WSMainActivity.KIOSK_MODE = false;
    }

    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void kioskModeKeepsTheAppInFrontAndTheScreenOn() throws Exception {
        // commit writes synchronously, so the preference is in place before start reads it.
        GNTBaseUtils.getDefaultSharedPreferences(mApp).edit().putBoolean("kiosk_mode", true).commit();
        WorldShaking activity = WorldShakingTest.start(new Intent());
        assertTrue(WSMainActivity.KIOSK_MODE);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Exactly one acquire, already released by the time the looper is idle.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());

        // A process entry for this package with pid 1 and no package list; background importance
        // tells the service the app is not in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                mApp.getPackageName(), 1, new String[0]);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        while (nextStarted() != null) ;
        Robolectric.buildService(KioskService.class).create().startCommand(0, 1);
        // Moves the looper clock forward 3 s so delayed checks the service posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent relaunch = nextStarted();
        assertEquals(WorldShaking.class.getName(), relaunch.getComponent().getClassName());
        // NEW_TASK must be set on the relaunch intent.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        new BootReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(WorldShaking.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutKioskModeTheServiceStopsAndTheScreenIsLeftAlone() {
        KioskService service = Robolectric.buildService(KioskService.class).create().startCommand(0, 1).get();
        // Without kiosk mode, one start command is enough for the service to stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // No wake lock may have been created at all.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        new BootReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextStarted());
    }
}
