/*
 * Robolectric tests drive the welcome, login and main screens through the privacy consent dialog,
 * the SMS-code sign-in form and the sign-in restored from SPUtils, checking stored values, started
 * activities and toasts. They use AppTestBase for app, standIns, click, waitFor, waitForToast,
 * nextStarted, signedIn and the ID_NUMBER, TEL and DOOR constants. standIns.web.codes holds the
 * code issued for each phone number, which lets a test read back the code the app asked for.
 * Signing in needs the app initialised, either by accepting consent or by calling app.init()
 * directly.
 */
package com.oblenix.door_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.oblenix.door_push.activity.LoginActivity;
import com.oblenix.door_push.activity.MainActivity;
import com.oblenix.door_push.activity.WelcomeActivity;
import com.oblenix.door_push.service.MainProcess;
import com.oblenix.p2p.P2PHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Consent, sign-in with the SMS code, saved sign-in. */
public class SignInTest extends AppTestBase {

    /**
     * Setting up WelcomeActivity shows the consent dialog, and the helper returns it as the latest
     * dialog; the cast fails if the latest dialog is of another kind.
     */
    private AlertDialog consent() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void consentAcceptedInitsAndChecksLogin() {
        // Accepting stores is_allow_privacy and initialises the app; with no saved sign-in the
        // welcome screen then starts LoginActivity.
        click(consent(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(SPUtils.getInstance().getBoolean("is_allow_privacy"));
        assertTrue(app.isInitialized());
        nextStarted(LoginActivity.class);
    }

    @Test
    public void consentDeclinedClosesWelcome() {
        // The activity is kept so the test can check that declining finishes it, with nothing
        // stored and the app left uninitialised.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(welcome.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("is_allow_privacy"));
        assertFalse(app.isInitialized());
    }

    @Test
    public void sendCodeChecksFieldsThenCountsDown() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView send = login.findViewById(R.id.tv_send_code);
        EditText number = login.findViewById(R.id.ed_number), phone = login.findViewById(R.id.ed_phone);
        // The concatenation is "" only when each of the three fields starts empty.
        assertEquals("no account filled in", "", number.getText() + "" + phone.getText() + login.<EditText>findViewById(R.id.ed_code).getText());
        number.setText("");
        send.performClick();
        waitForToast("请输入证件号");
        number.setText(ID_NUMBER);
        // A lone space counts as no phone number, so the check ignores whitespace.
        phone.setText(" ");
        send.performClick();
        waitForToast("请输入手机号");
        phone.setText(TEL);
        // Removing any earlier code makes the length check below see the code issued by this
        // click.
        standIns.web.codes.remove(TEL);
        send.performClick();
        // Once the code is sent, the button counts down from "(59)" and stays disabled meanwhile;
        // the issued code has four characters.
        waitFor("countdown", () -> "(59)".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        assertEquals(4, standIns.web.codes.get(TEL).length());
    }

    private LoginActivity loginWithCode(String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.<EditText>findViewById(R.id.ed_number).setText(ID_NUMBER);
        login.<EditText>findViewById(R.id.ed_phone).setText(TEL);
        login.<TextView>findViewById(R.id.tv_send_code).performClick();
        waitFor("SMS code", () -> standIns.web.codes.containsKey(TEL));
        login.<EditText>findViewById(R.id.ed_code).setText(code == null ? standIns.web.codes.get(TEL) : code);
        login.findViewById(R.id.tv_log_in).performClick();
        return login;
    }

    @Test
    public void logInWithPrintedCodeOpensHome() {
        // A new app id, not bound by an earlier test, initialised as after the consent.
        SPUtils.getInstance().put("uniqueId", "NEWAPP" + System.nanoTime());
        app.init();
        // Clears any old code so the wait in loginWithCode sees only the one requested now.
        standIns.web.codes.remove(TEL);
        LoginActivity login = loginWithCode(null);
        nextStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        SPUtils sp = SPUtils.getInstance();
        // A successful sign-in saves the account's address, name, phone and ID number, and
        // MainProcess holds the same address.
        assertEquals("幸福小区 1栋 2单元 301", sp.getString("TITLE"));
        assertEquals("张三", sp.getString("NAME"));
        assertEquals(TEL, sp.getString("TEL"));
        assertEquals(ID_NUMBER, sp.getString("IDNUMBER"));
        assertEquals("幸福小区 1栋 2单元 301", MainProcess.getInstance().getLoginInfo().getAddress());
        // The door list fills in asynchronously after sign-in, so the test waits before reading
        // the first door.
        waitFor("the account's doors", () -> P2PHandler.getInstance().mDoorList != null);
        assertEquals(DOOR, P2PHandler.getInstance().mDoorList.get(0).getDevCode());
    }

    @Test
    public void wrongCodeStaysWithServerMessage() {
        // "99999" is not the four-character issued code, so the server rejects it and its message
        // shows as a toast.
        LoginActivity login = loginWithCode("99999");
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // An empty code is refused with a toast and no activity is started.
        login.<EditText>findViewById(R.id.ed_code).setText("");
        login.findViewById(R.id.tv_log_in).performClick();
        waitForToast("请输入验证码");
    }

    /**
     * Marks consent as given and saves a phone and ID, so WelcomeActivity skips the dialog and
     * checks the saved account.
     */
    private void savedSignIn(String tel, String idNumber) {
        SPUtils.getInstance().put("is_allow_privacy", true);
        SPUtils.getInstance().put("TEL", tel);
        SPUtils.getInstance().put("IDNUMBER", idNumber);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
    }

    @Test
    public void savedSignInOfBoundAppOpensHome() {
        // signedIn() first binds this app to the account, so the saved sign-in goes straight to
        // MainActivity.
        signedIn();
        savedSignIn(TEL, ID_NUMBER);
        nextStarted(MainActivity.class);
    }

    @Test
    public void savedSignInOfUnboundAccountOpensLogin() {
        // An account this app is not bound to falls back to LoginActivity.
        savedSignIn("13700000000", "440100199001010000");
        nextStarted(LoginActivity.class);
    }
}
