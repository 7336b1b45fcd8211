/*
 * Exercises the app's Api and Client directly against the backend, without screens. send clears
 * the shared result and failure fields, fires one request and waits until one of the callback's
 * methods fills them; ask then requires success and parses the JSON body with Gson. Because those
 * fields are reused, requests must run one at a time, in order. The tests cover sign-up and login,
 * the error and relogin envelopes, paging, and image upload.
 */
package org.melvevan.huipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.zalritor.api.CallBack;
import com.zalritor.utils.MD5;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.melvevan.huipiao.api.Api;
import org.melvevan.huipiao.api.Client;
import org.melvevan.huipiao.types.QuoteResponse;
import org.melvevan.huipiao.types.QuoteViewType;
import org.melvevan.huipiao.types.UploadImgResponse;
import org.melvevan.huipiao.types.UserResponse;
import org.robolectric.RuntimeEnvironment;

/** The app's own Api and Client against the stubs/ backend. */
public class BackendTest extends AppTestBase {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private String result, failure;
    /**
     * One callback is shared by every request in a test; its error field holds the code of the
     * last failure.
     */
    private final CallBack callBack = new CallBack() {
        @Override
        public void onSuccess(String r) {
            result = r;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }
    };

    /** One request through a new Api (with the stored token, as the screens make it); the failure message or null. */
    private String send(Consumer<Api> request) {
        // Both fields are cleared first, so the wait below sees only this request's answer.
        result = null;
        failure = null;
        request.accept(new Api(callBack, app));
        waitUntil(() -> result != null || failure != null);
        return failure;
    }

    private <T> T ask(Consumer<Api> request, Class<T> type) {
        // A failure message fails the test here, so ask only suits requests that are expected to
        // succeed.
        assertNull(send(request));
        return new Gson().fromJson(result, type);
    }

    private UserResponse signup(String mobile) {
        // The body is ignored; what matters is the code the server now holds for the mobile.
        ask(a -> a.captcha(mobile, "register"), Object.class);
        return ask(a -> a.signup(server.smsCode(mobile), "", "secret", mobile), UserResponse.class);
    }

    private void addDiscount(String accepter, String images) {
        // Fixed offer fields with a due date three months from today; only the accepter and the
        // image ids vary between calls.
        ask(a -> a.quote_discount_add("2", "1", "", "", accepter, "100", LocalDate.now().plusMonths(3).toString(),
                "3.2", "3101", "", "张三", "13900000000", "某银行", images), Object.class);
    }

    @Test
    public void signupWithIssuedCodeThenLoginAndUser() {
        String mobile = newMobile();
        signup(mobile);
        // The login sends the MD5 of the same password that sign-up used.
        UserResponse login = ask(a -> a.login(mobile, MD5.MD5Encode("secret")), UserResponse.class);
        UserResponse user = ask(a -> a.user(login.access_token), UserResponse.class);
        assertEquals(mobile, user.data.tel);
        assertEquals("1", user.data.tel_valid);
    }

    @Test
    public void errorEnvelopeReachesOnFailureWithItsCode() {
        String mobile = newMobile();
        ask(a -> a.captcha(mobile, "register"), Object.class);
        // A code the server never issued; the envelope's message and its error code 1 reach
        // onFailure.
        assertEquals("验证码错误", send(a -> a.signup("000000x", "", "secret", mobile)));
        assertEquals(1, callBack.error);
    }

    @Test
    public void reloginEnvelopeReachesTheBroadcast() {
        // Set first; the test expects Client to send action.relogin on this application.
        Client.MAINAPP = app;
        List<String> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("action.relogin"));
        assertEquals("请先登录", send(a -> a.user("no-such-token")));
        // The broadcast arrives through the main looper, so it is awaited after the failure.
        waitUntil(() -> !got.isEmpty());
        // The relogin envelope carries the code 401.
        assertEquals(401, callBack.error);
    }

    @Test
    public void pagedListAnswersPageTwo() {
        app.setPreference("local.token", signup(newMobile()).access_token);
        // Twelve offers, with accepters 承兑人0 to 承兑人11.
        for (int i = 0; i < 12; i++) addDiscount("承兑人" + i, "");
        QuoteResponse page2 = ask(a -> a.quote_discount_list("1", 2, "", "00", null, null), QuoteResponse.class);
        assertEquals(12, page2.total);
        // Twelve offers in pages of ten leave two on page 2; newest first, page 1 holds 11 down to
        // 2, so page 2 holds 1 and then 0.
        assertEquals(2, page2.data.size());
        assertEquals("承兑人0", page2.data.get(1).accepter);
    }

    @Test
    public void uploadedImageIsListedWithTheOffer() throws Exception {
        app.setPreference("local.token", signup(newMobile()).access_token);
        File jpg = File.createTempFile("bill", ".jpg");
        // A 64×48 all-black image, written as JPEG to a temporary file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        UploadImgResponse up = ask(a -> a.quote_image_upload(jpg.getPath()), UploadImgResponse.class);
        // The upload id is passed in as the offer's images value.
        addDiscount("带图承兑人", up.data.id);
        QuoteResponse mine = ask(a -> a.quote_discount_list("1", 1, "", "00", null, null), QuoteResponse.class);
        // A fresh account has only this offer, so it is first on page 1.
        QuoteViewType view = ask(a -> a.quote_discount_view(mine.data.get(0).id), QuoteViewType.class);
        assertEquals(up.data.id, view.images.get(0).id);
        // The thumbnail URL must be served and answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(view.images.get(0).thumb).openConnection()).getResponseCode());
    }
}
