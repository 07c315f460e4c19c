package com.nordevik.cqssydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.mox.ymaz.R;
import com.nordevik.android.platform.MainActivity;

import host.PlatformServer;
import host.Sandbox;
import host.UpdateRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
    }

    @After
    public void tearDown() throws Exception {
        UpdateRoutes.minVersion = 1;
        PlatformServer.start();
    }

    /** Starts the launcher as Android's launcher does. */
    private UpdateActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /** Waits for the update check to end: the game started, or the tip showing why not. */
    private Intent checked(final UpdateActivity activity) {
        final TextView tip = (TextView) activity.findViewById(R.id.labTip);
        Sandbox.until(new Sandbox.Condition() {
            @Override
            public boolean met() {
                return activity.isFinishing() || tip.getText().toString().contains("失败")
                        || tip.getText().toString().contains("版本过低");
            }
        }, 15000);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertGameStarted(Intent game) {
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertFalse(game.getBooleanExtra("Il2cpp", true));
        assertTrue(game.getStringExtra("cachedpath"), game.getStringExtra("cachedpath").endsWith("il2cpp"));
        assertTrue(game.hasExtra("installpath"));
        assertEquals(PlatformServer.base() + "/cdn/com.mox.ymaz/1/", game.getStringExtra("cdn"));
    }

    @Test
    public void launchAsksPermissionsThenChecksForUpdateAndStartsTheGame() {
        UpdateActivity activity = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.update_init), ((TextView) activity.findViewById(R.id.labTip)).getText().toString());
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertGameStarted(checked(activity));
        assertTrue(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity = launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertGameStarted(checked(activity));
    }

    @Test
    public void gameDoesNotStartWhenTheServerIsDownOrTheVersionTooOld() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PlatformServer.stop();
        UpdateActivity activity = launch();
        assertNull(checked(activity));
        TextView tip = (TextView) activity.findViewById(R.id.labTip);
        assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("检查更新失败："));
        assertFalse(activity.isFinishing());

        UpdateRoutes.minVersion = 2;
        PlatformServer.start();
        activity = launch();
        assertNull(checked(activity));
        tip = (TextView) activity.findViewById(R.id.labTip);
        assertTrue(tip.getText().toString(), tip.getText().toString().contains("（2）"));
    }
}
