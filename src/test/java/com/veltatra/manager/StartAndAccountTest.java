/*
 * Robolectric tests for start-up routing, sign-in, password reset and change, and sign-out, run
 * against the backend fixture inherited from AppTestCase. Each test opens a screen, fills fields
 * with type and clicks, then waits with started or toast for what the app did. Tests that change a
 * seeded password change it back at the end, because other tests sign in with the seeded one.
 */
package com.veltatra.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltatra.manager.help.ButtonPermissionHelper;
import com.veltatra.manager.help.DictHelper;
import com.veltatra.manager.ui.activity.DWebViewActivity;
import com.veltatra.manager.ui.activity.ForgetPwdActivity;
import com.veltatra.manager.ui.activity.GuideActivity;
import com.veltatra.manager.ui.activity.HomeActivity;
import com.veltatra.manager.ui.activity.LoginActivity;
import com.veltatra.manager.ui.activity.SplashActivity;
import com.veltatra.manager.ui.activity.UpdatePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndAccountTest extends AppTestCase {

    @Test
    public void signedInStartSyncsThenGoesHome() {
        app().setNotFirstOpen();
        // Stores a login with a token issued by the backend, so splash treats the app as signed
        // in.
        app().setLogin(backend.issueToken("zhangsan"), null);
        open(SplashActivity.class);
        started(HomeActivity.class);
        // Home waits for the dictionaries only; the permissions arrive on their own.
        waitFor(() -> ButtonPermissionHelper.getInstance().getButtonPermissions() != null);
        // After sync, both the button permissions and the workbench_type dictionary must be
        // nonempty.
        assertTrue(ButtonPermissionHelper.getInstance().getButtonPermissions().size() > 0);
        assertTrue(DictHelper.getInstance().getSystemDictsByCode("workbench_type").size() > 0);
    }

    @Test
    public void firstOpenShowsTheGuide() {
        // Opening splash as the launcher entry without the not-first-open flag must route to the
        // guide first.
        open(new Intent(app(), SplashActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedOutStartOpensLogin() {
        app().setNotFirstOpen();
        open(SplashActivity.class);
        started(LoginActivity.class);
    }

    @Test
    public void guideLastPageEntersLogin() {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        View enter = guide.findViewById(R.id.tv_enter);
        assertEquals(View.GONE, enter.getVisibility());
        ((RecyclerView) ((ViewGroup) guide.findViewById(R.id.banner)).getChildAt(0)).smoothScrollToPosition(3);
        waitFor(() -> enter.getVisibility() == View.VISIBLE);
        enter.performClick();
        started(LoginActivity.class);
        assertTrue(guide.isFinishing());
        // The guide is run through its full lifecycle before the flag is checked, so the test
        // passes whichever step sets it.
        controller.pause().stop().destroy();
        assertTrue(app().isNotFirstOpen());
    }

    @Test
    public void signInOpensHomeAndIsKept() {
        app().setNotFirstOpen();
        LoginActivity login = open(LoginActivity.class);
        submit(login, "zhangsan", "Zs123456");
        started(HomeActivity.class);
        assertTrue(login.isFinishing());
        app().onCreate(); // a new process reads what was kept
        assertEquals("zhangsan", app().getLoginUser().getAccount());
        // With the kept login, a fresh splash goes straight to home.
        open(SplashActivity.class);
        started(HomeActivity.class);
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = open(LoginActivity.class);
        // An empty account and a whitespace-only password are refused with toasts that are checked
        // at once, without waiting.
        submit(login, "", "Zs123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        submit(login, "zhangsan", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password needs a backend reply, so the toast is awaited; after it no login is
        // kept and no activity was started.
        submit(login, "zhangsan", "Zs000000");
        toast("账号或密码错误");
        assertFalse(app().isLogined());
        assertNull(nextStarted());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        LoginActivity login = open(LoginActivity.class);
        // The account typed on login decides whose masked phone number the reset screen shows.
        type(login, R.id.et_account, "lisi");
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPwdActivity forget = open(started(ForgetPwdActivity.class));
        assertEquals("138****0002", text(forget, R.id.tv_phone));
        String code = sendCode(forget);
        type(forget, R.id.et_code, code);
        type(forget, R.id.et_password, "Ls654321");
        type(forget, R.id.et_password_again, "Ls654321");
        forget.findViewById(R.id.tv_ok).performClick();
        waitFor(forget::isFinishing);
        submit(login, "lisi", "Ls654321");
        started(HomeActivity.class);
        changePassword("Ls654321", "Ls123456", "Ls123456"); // lisi's seeded password back
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        // Opened directly with the phone and user id extras, without going through the login
        // screen.
        ForgetPwdActivity forget = open(new Intent(app(), ForgetPwdActivity.class)
                .putExtra(ForgetPwdActivity.EXTRA_KEY_PHONE, "13800000002")
                .putExtra(ForgetPwdActivity.EXTRA_KEY_USERID, backend.userId("lisi")));
        // Prefixing x makes the entered code differ from the one sent.
        type(forget, R.id.et_code, "x" + sendCode(forget));
        type(forget, R.id.et_password, "Ls654321");
        type(forget, R.id.et_password_again, "Ls654321");
        forget.findViewById(R.id.tv_ok).performClick();
        toast("验证码错误");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        signIn("lisi", "Ls123456");
        // Changes the password, signs out and back in with the new one, then restores the seeded
        // password.
        changePassword("Ls123456", "Ls777777", "Ls777777");
        app().logout();
        submit(open(LoginActivity.class), "lisi", "Ls777777");
        started(HomeActivity.class);
        changePassword("Ls777777", "Ls123456", "Ls123456");
    }

    @Test
    public void changePasswordChecksOldNewAndRepeat() throws Exception {
        signIn("lisi", "Ls123456");
        // A repeat that does not match the new password is refused.
        UpdatePasswordActivity update = fillPasswords("Ls123456", "Ls777777", "Ls777778");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // A digits-only new password breaks the rule that it must hold both letters and digits.
        fillPasswords("Ls123456", "777777", "777777");
        assertEquals("密码须为6-16位，且同时包含字母和数字", ShadowToast.getTextOfLatestToast());
        // A wrong old password needs a backend reply, so the toast is awaited and the screen must
        // stay open.
        fillPasswords("Ls000000", "Ls777777", "Ls777777");
        toast("原密码不正确");
        assertFalse(update.isFinishing());
    }

    @Test
    public void signOutFromUserTab() throws Exception {
        app().setNotFirstOpen();
        signIn("zhangsan", "Zs123456");
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.tab_user).performClick();
        // Idles the main looper so the user tab is shown before tv_logout is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.tv_logout).performClick();
        // Confirms the sign-out dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        started(LoginActivity.class);
        assertTrue(home.isFinishing());
        app().onCreate(); // a new process reads what was kept
        // After the reload no login user remains.
        assertNull(app().getLoginUser());
        open(SplashActivity.class);
        started(LoginActivity.class);
    }

    @Test
    public void expiredTokenFromPageClosesScreensAndOpensLogin() throws Exception {
        signIn("zhangsan", "Zs123456");
        HomeActivity home = open(HomeActivity.class);
        DWebViewActivity.launch(home, "notice");
        DWebViewActivity page = open(started(DWebViewActivity.class));
        ((DWebView) ((ViewGroup) page.findViewById(R.id.rl_root)).getChildAt(0)).call("expiredToken", "{}");
        started(LoginActivity.class);
        assertTrue(home.isFinishing() && page.isFinishing());
        assertFalse(app().isLogined());
    }

    // ---- helpers ----

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void submit(LoginActivity login, String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Taps "send code", waits for the countdown and returns the code the backend sent. */
    private String sendCode(ForgetPwdActivity forget) {
        forget.findViewById(R.id.tv_code).performClick();
        // The button label becomes a countdown matching 等待N秒, and the button stays disabled while
        // it runs.
        waitFor(() -> text(forget, R.id.tv_code).matches("等待\\d+秒"));
        assertFalse(forget.findViewById(R.id.tv_code).isEnabled());
        // The code is always read for the one account hardcoded here, whatever screen is passed,
        // so callers must reset that account.
        return backend.smsCode(backend.userId("lisi"));
    }

    private UpdatePasswordActivity fillPasswords(String old, String password, String again) {
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
        type(update, R.id.et_password_old, old);
        type(update, R.id.et_password, password);
        type(update, R.id.et_password_again, again);
        update.findViewById(R.id.tv_ok).performClick();
        return update;
    }

    private void changePassword(String old, String password, String again) {
        // Waits until the update screen finishes, which the tests take as a successful change.
        waitFor(fillPasswords(old, password, again)::isFinishing);
    }

    private void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app starts an activity of the class (others started meanwhile are passed over). */
    private Intent started(Class<? extends Activity> cls) {
        // Intents read before the match are dropped, and each poll reads one intent.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = nextStarted();
            // Compares the full class name, not a suffix as HomeMoreTest's startedWith does.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
