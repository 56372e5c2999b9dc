/*
 * Drives the account screens under Robolectric against the server. Each test taps through a real
 * form in three stages. First it checks that every client-side rule refuses its input with its own
 * Toast and starts nothing. Then it checks that a server-side refusal leaves the form usable
 * again. Last it checks that success opens the next screen and changes what the server accepts.
 * Shared helpers fill fields by id, assert a refusal, assert a restored form, check the stored
 * login, and log in directly through the api class.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obremex.babysprout.api.Login;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.ui.ChangePasswdActivity;
import com.obremex.babysprout.ui.CreateBabyActivity;
import com.obremex.babysprout.ui.DesktopActivity;
import com.obremex.babysprout.ui.FeedbackActivity;
import com.obremex.babysprout.ui.GetbackPasswdActivity;
import com.obremex.babysprout.ui.LoginBBTActivity;
import com.obremex.babysprout.ui.RegisterActivity;
import com.obremex.babysprout.util.UserPrefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, forgotten password, change password and feedback, run through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /**
     * Reaches registration through the login screen's new-user link. "me@example" lacks a dotted
     * suffix, "short" has five characters, and the third case differs only in the confirmation
     * field.
     */
    @Test
    public void registerLogsInAndOpensBabyCreation() throws Exception {
        String login = Harness.newLogin();
        LoginBBTActivity start = Robolectric.buildActivity(LoginBBTActivity.class).setup().get();
        Harness.click(start, R.id.tv_new_user);
        RegisterActivity screen = Harness.follow(start);
        int[] fields = {R.id.et_email_account, R.id.et_passwd, R.id.et_passwd_confirm};
        refused(screen, R.id.btn_register_confirm, "请使用有效的email，以便以后找回密码", fields, "me@example", "secret1", "secret1");
        refused(screen, R.id.btn_register_confirm, "密码长度需要至少6个字符", fields, login, "short", "short");
        refused(screen, R.id.btn_register_confirm, "两次密码输入不一致", fields, login, "secret1", "secret2");

        fill(screen, fields, login, "secret1", "secret1");
        Harness.click(screen, R.id.btn_register_confirm);
        assertTrue(Harness.follow(screen) instanceof CreateBabyActivity);
        assertLoggedIn();

        // A fresh register screen given the same login must show the server's already-registered
        // message, then restore its button label and hide its progress bar.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(again, fields, login, "secret1", "secret1");
        Harness.click(again, R.id.btn_register_confirm);
        assertFailedAndUsable(again, "该邮箱已被注册", R.id.pb_register, R.id.btn_register_confirm, "下一步");
    }

    @Test
    public void loginStoresTheTokenSyncsAndOpensDesktopOrBabyCreation() throws Exception {
        String withBaby = Harness.newLogin();
        Harness.registerAndLogin(withBaby, "secret1");
        Harness.createBaby("豆豆", "GIRL", Harness.daysAgo(100), 500, 3000);
        // Wipe the local copy and the stored token: only the server knows the baby now.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                Harness.app().getDatabasePath("xUtils.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM baby");
        db.close();
        Harness.app().getSharedPreferences("userInfo", 0).edit().clear().commit();
        Harness.reset();

        int[] fields = {R.id.login, R.id.passwd};
        LoginBBTActivity screen = Robolectric.buildActivity(LoginBBTActivity.class).setup().get();
        refused(screen, R.id.btn_login, "请输入有效的账号", fields, "nobody", "secret1");
        // " abc12 " is seven characters as typed but five once trimmed. The refusal therefore
        // requires the password to be trimmed before the length check.
        refused(screen, R.id.btn_login, "密码长度需要至少6个字符", fields, withBaby, " abc12 ");
        fill(screen, fields, withBaby, "wrong-pass");
        Harness.click(screen, R.id.btn_login);
        assertFailedAndUsable(screen, "用户名或密码错误", R.id.pb_login, R.id.btn_login, "登录");

        // The padded login must still succeed, so the account field is trimmed as well.
        fill(screen, fields, " " + withBaby + " ", "secret1");
        Harness.click(screen, R.id.btn_login);
        assertTrue(Harness.follow(screen) instanceof DesktopActivity);
        assertLoggedIn();
        assertEquals("豆豆", BabyDataManager.getCurrentBaby().getNickName());

        // An account with no baby on the server must be sent to baby creation instead of the
        // desktop.
        String withoutBaby = Harness.newLogin();
        Harness.registerAndLogin(withoutBaby, "secret1");
        Harness.reset();
        LoginBBTActivity second = Robolectric.buildActivity(LoginBBTActivity.class).setup().get();
        fill(second, fields, withoutBaby, "secret1");
        Harness.click(second, R.id.btn_login);
        assertTrue(Harness.follow(second) instanceof CreateBabyActivity);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        String login = Harness.newLogin();
        Harness.registerAndLogin(login, "oldpass1");
        LoginBBTActivity start = Robolectric.buildActivity(LoginBBTActivity.class).setup().get();
        Harness.click(start, R.id.tv_forget_passwd);
        GetbackPasswdActivity screen = Harness.follow(start);
        Button send = screen.findViewById(R.id.btn_verify_code);
        int[] fields = {R.id.et_email_account, R.id.et_verify_code, R.id.et_passwd, R.id.et_passwd_confirm};

        fill(screen, fields, "me@", "", "", "");
        Harness.click(screen, R.id.btn_verify_code);
        assertEquals("请输入注册时所用的邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue("a refused address must not lock the button", send.isEnabled());
        assertNull(Harness.lastCode(login));

        fill(screen, fields, login, "", "", "");
        Harness.click(screen, R.id.btn_verify_code);
        // Both 60 and 59 are accepted because the countdown may already have ticked once before
        // the text is read.
        assertTrue(send.getText().toString(), send.getText().toString().matches("(60|59)秒后重新发送"));
        assertFalse(send.isEnabled());
        Harness.waitFor(() -> "验证码已经成功发送到您的邮箱".equals(ShadowToast.getTextOfLatestToast()));
        String code = Harness.lastCode(login);
        // Advancing the main looper by 61 seconds runs the whole 60-second countdown, after which
        // the button must be back to its first state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        int confirm = R.id.btn_getback_passwd_confirm;
        refused(screen, confirm, "请输入注册时所用的邮箱", fields, "me@example", code, "newpass1", "newpass1");
        // "12345" has five digits, one short of the six required.
        refused(screen, confirm, "请输入正确的6位验证码", fields, login, "12345", "newpass1", "newpass1");
        refused(screen, confirm, "密码长度需要至少6个字符", fields, login, code, "short", "short");
        refused(screen, confirm, "两次密码输入不一致", fields, login, code, "newpass1", "newpass2");
        // Picks a six-digit code that is sure to differ from the mailed one: 111111 if the real
        // code is 000000, otherwise 000000.
        fill(screen, fields, login, code.equals("000000") ? "111111" : "000000", "newpass1", "newpass1");
        Harness.click(screen, confirm);
        assertFailedAndUsable(screen, "验证码错误", R.id.pb_getback_passwd, confirm, "重置密码");

        fill(screen, fields, login, code, "newpass1", "newpass1");
        Harness.click(screen, confirm);
        // Success returns to the login screen. The direct api logins then show that the server
        // took the new password (0) and dropped the old one (-1).
        assertTrue(Harness.follow(screen) instanceof LoginBBTActivity);
        assertEquals(0, login(login, "newpass1"));
        assertEquals(-1, login(login, "oldpass1"));
    }

    @Test
    public void changePasswordReachesTheServer() throws Exception {
        String login = Harness.newLogin();
        Harness.registerAndLogin(login, "oldpass1");
        ChangePasswdActivity screen = Robolectric.buildActivity(ChangePasswdActivity.class).setup().get();
        int[] fields = {R.id.et_origin_pass, R.id.et_new_pass, R.id.et_confirm_pass};
        int confirm = R.id.btn_change_confirm;
        // An empty original password and the five-character "short" as the new password each fail
        // a length rule on the client.
        refused(screen, confirm, "原密码长度需要大于6个字符", fields, "", "newpass1", "newpass1");
        refused(screen, confirm, "新密码长度需要大于6个字符", fields, "oldpass1", "short", "short");
        refused(screen, confirm, "两次密码输入不一致", fields, "oldpass1", "newpass1", "newpass2");
        // A well-formed but wrong original password gets past the client and is refused by the
        // server.
        fill(screen, fields, "wrongpass", "newpass1", "newpass1");
        Harness.click(screen, confirm);
        assertFailedAndUsable(screen, "原密码错误", R.id.pb_change_passwd, confirm, "确认修改");

        fill(screen, fields, "oldpass1", "newpass1", "newpass1");
        Harness.click(screen, confirm);
        // Success shows as this screen finishing, not as another screen opening.
        Harness.waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, login(login, "newpass1"));
        assertEquals(-1, login(login, "oldpass1"));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Harness.registerAndLogin(Harness.newLogin(), "secret1");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        int[] fields = {R.id.feedback_contact, R.id.feedback_content};
        // The title bar's right-hand text acts as the submit button, and both contact and content
        // are required.
        refused(screen, R.id.tv_title_right, "求个联系方式～", fields, "", "图表很好用");
        refused(screen, R.id.tv_title_right, "求点意见或者建议～", fields, "qq 12345", "");
        fill(screen, fields, "qq 12345", "图表很好用");
        Harness.click(screen, R.id.tv_title_right);
        Harness.waitFor(screen::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pairs ids and values by index. values may be longer than ids but not shorter, or the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity screen, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Fills the form, taps the button: the Toast names the rule and nothing is sent. */
    private static void refused(Activity screen, int button, String toast, int[] ids, String... values) {
        fill(screen, ids, values);
        Harness.click(screen, button);
        // In every test, consecutive refusals expect different messages, so a Toast left over from
        // the previous step cannot pass this check.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A clear FLAG_NOT_TOUCHABLE bit shows the window was not locked for a request.
        assertEquals(0, screen.getWindow().getAttributes().flags & LayoutParams.FLAG_NOT_TOUCHABLE);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /** The server's message is shown and the form takes input again. */
    private static void assertFailedAndUsable(Activity screen, String message, int progress, int button, String label) {
        // The server answers asynchronously, so this waits for the Toast before checking that the
        // form was put back.
        Harness.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, screen.getWindow().getAttributes().flags & LayoutParams.FLAG_NOT_TOUCHABLE);
        // The progress bar must be gone and the button must show its idle label again, for example
        // "登录" on the login screen.
        assertEquals(View.GONE, screen.findViewById(progress).getVisibility());
        assertEquals(label, ((TextView) screen.findViewById(button)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static void assertLoggedIn() {
        UserPrefs prefs = UserPrefs.getInstance();
        assertFalse(prefs.getAccessToken().isEmpty());
        assertFalse(prefs.getTokenSecret().isEmpty());
        assertFalse(prefs.getUserId().isEmpty());
        // The expiry is stored as epoch seconds. 2419200 s is 28 days, and the check allows a
        // drift of under two minutes.
        long expiresIn = Long.parseLong(prefs.getExpireTime()) - System.currentTimeMillis() / 1000;
        assertTrue(String.valueOf(expiresIn), Math.abs(expiresIn - 2419200) < 120);
    }

    private static int login(String login, String password) {
        Harness.Result result = new Harness.Result();
        // Logs in through the api class without any screen. The tests read 0 as accepted and -1 as
        // a wrong password.
        new Login(result).login(login, password).execute();
        return result.await();
    }
}
