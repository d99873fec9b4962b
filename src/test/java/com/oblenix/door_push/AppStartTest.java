/*
 * Launches the app through the launcher intent that the manifest declares and checks that the
 * first screen, WelcomeActivity, opens a consent dialog with an agree button and a disagree
 * button.
 */
package com.oblenix.door_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.oblenix.door_push.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherFromManifestAsksForConsent() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so the dialog is already showing when the test
        // looks for it.
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is the agree choice and the negative button the refusal.
        assertEquals("我同意", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
