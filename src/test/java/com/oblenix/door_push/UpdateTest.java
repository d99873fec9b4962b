package com.oblenix.door_push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hl.update.UpdateServiceManager;
import com.oblenix.door_push.activity.MainActivity;
import com.oblenix.door_push.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The update check, download, MD5 check and install. */
public class UpdateTest extends AppTestBase {
    private JsonObject update, served;

    @Before
    public void keepServedUpdate() {
        update = standIns.web.data.getAsJsonObject("update");
        served = update.deepCopy();
    }

    @After
    public void restoreUpdate() {
        served.entrySet().forEach(e -> update.add(e.getKey(), e.getValue()));
    }

    private Dialog updateDialog() {
        // The dialog appears asynchronously, so the wait matches only a showing dialog whose title
        // starts with "发现新版本", never another dialog.
        waitFor("the update dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(androidx.appcompat.R.id.alertTitle) != null
                    && ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().startsWith("发现新版本");
        });
        return ShadowDialog.getLatestDialog();
    }

    private static boolean isInstall(Intent intent) {
        // An install intent is recognised by the APK MIME type.
        return "application/vnd.android.package-archive".equals(intent.getType());
    }

    @Test
    public void newerVersionDownloadsAndInstallsOnYes() throws Exception {
        signedIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = updateDialog();
        assertEquals("发现新版本: 1.1", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        File apk = new File(app.getFilesDir(), "newVersionApp.apk");
        // The downloaded file must equal, byte for byte, the file named by the served "file" path.
        assertArrayEquals(Files.readAllBytes(Paths.get(update.get("file").getAsString())), Files.readAllBytes(apk.toPath()));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent install = nextStarted("the install", UpdateTest::isInstall);
        assertTrue(install.getData().toString().endsWith("newVersionApp.apk"));
    }

    @Test
    public void sameVersionShowsNothing() {
        // With VersionCode set to 1 no newer version is offered: getNewVersion completes empty.
        update.addProperty("VersionCode", 1);
        signedIn();
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertTrue(UpdateServiceManager.Companion.getUpdateServer().getNewVersion().isEmpty().blockingGet());
        // Running the queued main-thread work gives any posted dialog a chance to appear before
        // the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void staleApkIsDownloadedAgainThenInstalled() throws Exception {
        signedIn();
        // A one-byte file at the download path cannot match the served APK, so confirming the
        // first dialog brings a new download and a second dialog, whose confirm installs.
        Files.write(new File(app.getFilesDir(), "newVersionApp.apk").toPath(), new byte[]{1});
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog first = updateDialog();
        click(first, DialogInterface.BUTTON_POSITIVE);
        waitFor("the next download", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        nextStarted("the install", UpdateTest::isInstall);
    }

    @Test
    public void wrongMd5DownloadsAgainAndDoesNotInstall() {
        // With the served MD5 replaced, the downloaded file fails the check, so confirming brings
        // another download dialog.
        update.addProperty("MD5", "00000000000000000000000000000000");
        signedIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog first = updateDialog();
        click(first, DialogInterface.BUTTON_POSITIVE);
        waitFor("the next download", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        // Takes every started activity in turn and checks that none is an install.
        while (shadowOf(app).peekNextStartedActivity() != null) {
            assertFalse(isInstall(shadowOf(app).getNextStartedActivity()));
        }
    }
}
