/*
 * Robolectric tests that drive the account screens through their real views against the backend
 * from AppTestBase: sign-up with the server-issued SMS code, sign-in, QQ linking, password change,
 * phone verification, sign-out and input refusals. Helpers type into fields and click buttons by
 * id, then waitUntil pumps the main looper until the app's network callbacks land. Each test
 * registers a fresh number from newMobile so accounts never collide. Session state lives in the
 * shared MainApplication, so a test that needs a logged-out start calls logout first.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;

import org.junit.Test;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.types.SettingResponse;
import org.melvevan.huipiao.quote.QuoteDiscountMsgVerifyActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
    private MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Registers through SignupActivity with the SMS code the server issued; the session is stored. */
    private void signUp(String mobile, String password) {
        SignupActivity a = Robolectric.setupActivity(SignupActivity.class);
        type(a, R.id.editMobile, mobile);
        click(a, R.id.btnCode);
        // The code exists on the backend only once the app's request has reached it, so reading it
        // before this wait would give null.
        waitUntil(() -> server.smsCode(mobile) != null);
        type(a, R.id.editCode, server.smsCode(mobile));
        type(a, R.id.editPassword, password);
        ((CheckBox) a.findViewById(R.id.agreed)).setChecked(true);
        click(a, R.id.btnSubmit);
        // Finishing marks an accepted registration; returning earlier would leave the later steps
        // without a session.
        waitUntil(a::isFinishing);
    }

    private SigninActivity signIn(String user, String password) {
        SigninActivity a = Robolectric.setupActivity(SigninActivity.class);
        type(a, R.id.username, user);
        type(a, R.id.password, password);
        ((CheckBox) a.findViewById(R.id.agreed)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.remember)).setChecked(true);
        // No wait here: callers wait for the screen to finish or for an error toast, or read the
        // toast at once when the input is refused locally.
        click(a, R.id.login);
        return a;
    }

    private UserManageActivity profile() {
        app().needRefreshUser = true;
        return Robolectric.setupActivity(UserManageActivity.class);
    }

    @Test
    public void signInRefusesWrongPasswordThenAcceptsRightOne() {
        String m = newMobile();
        signUp(m, "secret1");
        app().logout();
        // Cleared so the wait below can only match a toast raised by this sign-in, not one left
        // over from sign-up.
        ShadowToast.reset();
        SigninActivity wrong = signIn(m, "nope");
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        assertFalse(wrong.isFinishing());
        // A refused login must leave the session empty.
        assertNull(app().getToken());
        SigninActivity right = signIn(m, "secret1");
        waitUntil(right::isFinishing);
        assertNotNull(app().getToken());
        String remembered = app().getSharedPreferences("userinfo", 0).getString("password", null);
        assertNotNull(remembered);
        // With remember checked, a password is kept in the userinfo preferences, but not as the
        // typed text, so "secret1" itself must not appear.
        assertNotEquals("secret1", remembered);
    }

    @Test
    public void signUpThenProfileShowsNewUser() {
        String m = newMobile();
        signUp(m, "pw123");
        UserManageActivity p = profile();
        // The phone field is filled by an answer that arrives through the looper, so the test
        // waits instead of reading it at once.
        waitUntil(() -> m.equals(((TextView) p.findViewById(R.id.phone)).getText().toString()));
        assertEquals(View.VISIBLE, p.findViewById(R.id.main).getVisibility());
        // An account registered with an SMS code is already verified, so the verify-phone button
        // stays hidden.
        assertEquals(View.GONE, p.findViewById(R.id.btnTelValid).getVisibility());
    }

    @Test
    public void qqSignInUnknownToServerLinksToExistingAccount() {
        String m = newMobile();
        signUp(m, "pw123");
        app().logout();
        // Loads the server settings into the application before the QQ button is pressed, through
        // the same Api call the app makes.
        new Api(new CallBack() {
            public void onSuccess(String c) {
                app().setting = new Gson().fromJson(c, SettingResponse.class);
            }
        }).settting(null);
        waitUntil(() -> app().setting != null);
        Platform qq = new QQ(app());
        // A QQ user id the server has no account for; tying it to the mobile keeps it unique per
        // run.
        qq.getDb().put("userId", "qq-" + m);
        qq.getDb().put("userName", "nick");
        SigninActivity s = Robolectric.setupActivity(SigninActivity.class);
        ((CheckBox) s.findViewById(R.id.agreed)).setChecked(true);
        click(s, R.id.btnQQ);
        // For an unknown QQ identity the app asks what to do; the positive button picks linking to
        // an existing account.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the next activity start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start, so the bind screen is built from the recorded
        // intent, which keeps any extras it carries.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(SigninWithBindActivity.class.getName(), next.getComponent().getClassName());
        SigninWithBindActivity b = Robolectric.buildActivity(SigninWithBindActivity.class, next).setup().get();
        type(b, R.id.username, m);
        type(b, R.id.password, "pw123");
        click(b, R.id.login);
        waitUntil(b::isFinishing);
        // Linking succeeds only with the matching password, and it leaves a session.
        assertEquals("关联第三方账号成功", toast());
        assertNotNull(app().getToken());
    }

    @Test
    public void changePasswordThenSignInWithNewOne() {
        String m = newMobile();
        signUp(m, "old111");
        // Runs under the session signUp left, so the old password is checked against that account.
        UpadtePwdActivity u = Robolectric.setupActivity(UpadtePwdActivity.class);
        type(u, R.id.password, "old111");
        type(u, R.id.newpsw, "new222");
        type(u, R.id.newagain, "new222");
        click(u, R.id.pwd_sub);
        waitUntil(u::isFinishing);
        // Logging out first makes the later token prove that the new password works, rather than
        // reflect the old session.
        app().logout();
        SigninActivity s = signIn(m, "new222");
        waitUntil(s::isFinishing);
        assertNotNull(app().getToken());
    }

    @Test
    public void phoneVerificationSetsTheNewNumber() {
        signUp(newMobile(), "pw123");
        String m2 = newMobile();
        QuoteDiscountMsgVerifyActivity v = Robolectric.setupActivity(QuoteDiscountMsgVerifyActivity.class);
        type(v, R.id.editMobile, m2);
        // Asks the backend to issue a code for the new number; the wait below reads it from the
        // server.
        click(v, R.id.btnResend);
        waitUntil(() -> server.smsCode(m2) != null);
        type(v, R.id.editCode, server.smsCode(m2));
        click(v, R.id.btnSubmit);
        waitUntil(v::isFinishing);
        UserManageActivity p = profile();
        // The profile must now show the second number, not the one used at sign-up.
        waitUntil(() -> m2.equals(((TextView) p.findViewById(R.id.phone)).getText().toString()));
    }

    @Test
    public void signOutEndsOnLoginPanel() {
        signUp(newMobile(), "pw123");
        Platform qq = new QQ(app());
        // QQ gets a stored login so the test can check that signing out clears it as well.
        qq.getDb().put("userId", "u1");
        qq.getDb().put("token", "t1");
        UserManageActivity p = profile();
        click(p, R.id.btnSignout);
        // Sign-out asks for confirmation; only the positive button ends the session.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app().getToken());
        // The profile activity stays open and swaps its logged-in panel for the login panel.
        assertEquals(View.VISIBLE, p.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.main).getVisibility());
        assertFalse(qq.isValid());
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("软件版本：v4.9.5", ((TextView) a.findViewById(R.id.textVersion)).getText().toString());
    }

    @Test
    public void signInRefusesEmptyUsername() {
        // An empty username is refused before any request is made, so the toast is read at once
        // with no wait.
        SigninActivity a = signIn("", "pw");
        assertEquals("用户名不能为空", toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void signUpRefusesMalformedMobile() {
        SignupActivity a = Robolectric.setupActivity(SignupActivity.class);
        // Ten digits starting with 2, not eleven starting with 1.
        type(a, R.id.editMobile, "2345678901");
        click(a, R.id.btnCode);
        assertEquals("手机号码不正确！请重新输入", toast());
        assertTrue(a.findViewById(R.id.btnCode).isEnabled());
        // Nothing reached the server, so no code exists for the number.
        assertNull(server.smsCode("2345678901"));
    }
}
