package com.oblenix.door_push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.hl.http.HttpManager;
import com.hl.http.entity.BaseResponse;
import com.hl.update.UpdateServiceImpl;
import com.oblenix.p2p.P2PHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.StandIns;

/**
 * The app under Robolectric, from its manifest, against the stand-ins of stubs/. All tests share
 * one configuration, so native-lib loads into one sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String TEL = "13600000000", ID_NUMBER = "13600000000", DOOR = "D1001";
    protected static StandIns standIns;
    protected APP app;

    @Before
    public void newApp() throws Exception {
        // after Robolectric has installed its security provider, so the web stand-in's TLS uses it too
        standIns = StandIns.start();
        app = (APP) RuntimeEnvironment.getApplication();
        SPUtils.getInstance().clear(true);
        standIns.doors.offline = false;
        UpdateServiceImpl.Companion.setInstance(null);
    }

    @After
    public void stopP2P() throws InterruptedException {
        if (app.isInitialized()) {
            P2PHandler.getInstance().talkOver(false);
            P2PHandler.getInstance().destory();
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The text of the last toast, also of utilcodex's, which shows it in a view of its own. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> {
            Toast toast = ShadowToast.getLatestToast();
            TextView message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            return text.equals(message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast());
        });
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Dialog dialog, int button) {
        click(((AlertDialog) dialog).getButton(button));
    }

    /** Waits for the next started activity that matches, dropping the others. */
    protected Intent nextStarted(String what, Predicate<Intent> match) {
        waitFor(what, () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !match.test(next)) {
                shadowOf(app).getNextStartedActivity();
            }
            return next != null && match.test(next);
        });
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent nextStarted(Class<?> activity) {
        return nextStarted(activity.getSimpleName(),
                next -> next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName()));
    }

    /**
     * What a saved sign-in leaves: the app id bound at the web backend (its code asked and
     * given back, as LoginActivity does), the account stored, the app initialised.
     */
    protected void signedIn() {
        String appId = app.getUniqueId();
        HttpManager.getInstance().getCommonApiService().sendVerifySMS(appId, TEL, ID_NUMBER).blockingFirst();
        BaseResponse r = HttpManager.getInstance().getCommonApiService()
                .login(appId, ID_NUMBER, TEL, standIns.web.codes.get(TEL), "default", appId, "0").blockingFirst();
        SPUtils.getInstance().put("TITLE", r.getTitle());
        SPUtils.getInstance().put("NAME", r.getName());
        SPUtils.getInstance().put("TEL", TEL);
        SPUtils.getInstance().put("IDNUMBER", ID_NUMBER);
        app.init();
        waitFor("the door list", () -> P2PHandler.getInstance().mDoorList != null);
    }
}
