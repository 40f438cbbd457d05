/*
 * Covers the password, SMS and phone-binding screens reached from login. Each flow checks the
 * SDK's toasts and the server's stored state for wrong and right codes, and how these screens
 * return to the login container. Helpers do the shared steps: openLoginController starts the login
 * and keeps the container's controller, deliver passes a returning intent to that running
 * container through onNewIntent, requestCode has the server issue an SMS code for TEL, and
 * loginOnAccountTab finishes on the account tab. The order is fixed: a code must be requested
 * before it can be typed, and the container must exist before an intent is delivered to it.
 */
package prj.chameleon.chumeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evdelix.ui.Fragment.FragmentContainerActivity;
import com.evdelix.ui.Fragment.LoginFragment;
import com.evdelix.ui.activity.BindTelActivity;
import com.evdelix.ui.activity.BindTelInstructionActivity;
import com.evdelix.ui.activity.ForgetPasswordActivity;
import com.evdelix.ui.activity.ResetPasswordActivity;
import com.evdelix.ui.activity.SmsLoginActivity;
import com.velvonex.core.db.UserDao;
import com.velvonex.evdelix_res.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PasswordAndPhoneTest extends ChannelTestBase {

    /**
     * An 11-digit number. The invalid-input test uses the same digits with one removed to get a
     * number the screen rejects.
     */
    private static final String TEL = "13800138000";

    /**
     * Returns the controller rather than the activity, so that deliver can later call newIntent on
     * this same running container.
     */
    private ActivityController<FragmentContainerActivity> openLoginController(Result result) {
        init();
        channel.login(game, result, null);
        return Robolectric.buildActivity(FragmentContainerActivity.class, nextIntent()).setup();
    }

    /** A container already running gets the intent through onNewIntent, as its launch mode makes Android do. */
    private void deliver(ActivityController<FragmentContainerActivity> container, Intent intent) throws Exception {
        // The launch mode must not be the standard one. Otherwise Android would create a second
        // container instead of calling onNewIntent, and this delivery would not match the app.
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityInfo info = game.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertNotEquals(ActivityInfo.LAUNCH_MULTIPLE, info.launchMode);
        container.newIntent(intent);
        // Runs the main-looper work posted by onNewIntent, so the tab switch has taken effect
        // before the caller looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View accountTab(FragmentContainerActivity container) {
        // The account tab is found by the type of its fragment. An AssertionError is thrown if
        // that tab was never added to the container.
        for (Fragment f : container.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) return f.getView();
        }
        throw new AssertionError("no account tab");
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /**
     * Waits until the newest toast has exactly this text, because the toast may come after a
     * server reply.
     */
    private static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Types TEL and taps the send button, then waits until the server holds a code for TEL and
     * returns it. It never returns null.
     */
    private String requestCode(Activity screen, int telId, int buttonId) {
        type(screen, telId, TEL);
        click(screen, buttonId);
        waitFor("an SMS code", () -> server.smsCode(TEL) != null);
        return server.smsCode(TEL);
    }

    private static String wrong(String code) {
        // Always returns a six-digit code that differs from the given one: "000000" gives
        // "111111", and anything else gives "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Logs in on the account tab the container shows, with the account it filled in. */
    private void loginOnAccountTab(FragmentContainerActivity container, String account, String password, Result result) {
        // The account field must already show the expected account, filled in by the container,
        // before the password is typed. The result must be code 0 after Enter is pressed.
        View tab = accountTab(container);
        assertEquals(account, ((EditText) tab.findViewById(R.id.evdelix_etx_login_account)).getText().toString());
        type(tab, R.id.evdelix_etx_login_password, password);
        tab.findViewById(R.id.evdelix_btn_enter_game).performClick();
        assertEquals(0, result.code());
    }

    /**
     * A wrong code shows the error toast and leaves the old password. The right code sets the new
     * password and returns FragmentType 4, which opens the account tab; that tab then shows the
     * phone number, and the phone with the new password logs in.
     */
    @Test
    public void forgotPasswordSetsTheNewPasswordAndTheAccountTabLogsInWithThePhone() throws Exception {
        server.addAccount("player13", "oldpass1");
        server.bindPhone("player13", TEL);
        Result result = new Result();
        ActivityController<FragmentContainerActivity> container = openLoginController(result);
        click(container.get(), R.id.evdelix_rbtn_tab_login);
        click(container.get(), R.id.evdelix_tv_forget_password);
        ForgetPasswordActivity screen = next(ForgetPasswordActivity.class);
        String code = requestCode(screen, R.id.evdelix_etx_forget_password_tel,
                R.id.evdelix_btn_forget_password_get_verification_code);
        type(screen, R.id.evdelix_etx_forget_password_password, "newpass1");
        // Only the code is wrong here; the phone and the new password are valid, so the toast
        // comes from the server's answer.
        type(screen, R.id.evdelix_etx_forget_password_verification_code, wrong(code));
        click(screen, R.id.evdelix_btn_forget_password_ok);
        toast("验证码错误");
        assertEquals("oldpass1", server.password("player13"));

        type(screen, R.id.evdelix_etx_forget_password_verification_code, code);
        click(screen, R.id.evdelix_btn_forget_password_ok);
        Intent back = nextIntent();
        assertEquals(4, back.getIntExtra("FragmentType", -1));
        assertEquals("newpass1", server.password("player13"));
        assertTrue(screen.isFinishing());
        deliver(container, back);
        loginOnAccountTab(container.get(), TEL, "newpass1", result);
    }

    /**
     * From the forget screen, SMS login refuses OK before any code is requested. After a request,
     * the resend button shows a digits-then-suffix countdown and is not clickable. The forget
     * screen's not-bound link returns FragmentType 5, which selects the service tab.
     */
    @Test
    public void forgotPasswordLinksOpenSmsLoginWhichWarnsAndCountsDownAndTheServiceTab() throws Exception {
        server.addAccount("player15", "secret15");
        server.bindPhone("player15", TEL);
        ActivityController<FragmentContainerActivity> container = openLoginController(new Result());
        click(container.get(), R.id.evdelix_rbtn_tab_login);
        click(container.get(), R.id.evdelix_tv_forget_password);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        click(forget, R.id.evdelix_tv_sms_login);
        SmsLoginActivity sms = next(SmsLoginActivity.class);

        click(sms, R.id.evdelix_btn_sms_login_ok);
        assertEquals("请先获取验证码～", ShadowToast.getTextOfLatestToast());
        requestCode(sms, R.id.evdelix_etx_sms_login_tel, R.id.evdelix_btn_sms_login_get_verification_code);
        Button resend = sms.findViewById(R.id.evdelix_btn_sms_login_get_verification_code);
        // The regex accepts any number of seconds, so the test does not depend on how far the
        // countdown has run.
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("\\d+秒后重发"));
        assertFalse(resend.isClickable());

        // The forget screen is still usable after SMS login opened above it, and its link is
        // tapped there.
        click(forget, R.id.evdelix_tv_not_bind_tel);
        Intent service = nextIntent();
        assertEquals(5, service.getIntExtra("FragmentType", -1));
        deliver(container, service);
        assertEquals(R.id.evdelix_rbtn_tab_service,
                ((RadioGroup) container.get().findViewById(R.id.evdelix_group_tab)).getCheckedRadioButtonId());
    }

    /**
     * Storing the account locally and marking it current makes the container open with the
     * reset-password link. A wrong old password shows the error toast, and the right one returns
     * FragmentType 4 to the account tab.
     */
    @Test
    public void changePasswordFromQuickLoginOpensTheAccountTabWhereTheNewPasswordLogsIn() throws Exception {
        server.addAccount("player14", "oldpass1");
        UserDao users = UserDao.getInstance(game);
        users.add("player14", "oldpass1");
        users.update(UserDao.CUR_ACCOUNT, "player14");
        Result result = new Result();
        ActivityController<FragmentContainerActivity> container = openLoginController(result);
        click(container.get(), R.id.evdelix_tv_reset_password);
        ResetPasswordActivity screen = next(ResetPasswordActivity.class);
        type(screen, R.id.evdelix_etx_reset_password_account, "player14");
        type(screen, R.id.evdelix_etx_reset_password_old_password, "badpass1");
        type(screen, R.id.evdelix_etx_reset_password_new_password, "newpass1");
        click(screen, R.id.evdelix_btn_reset_password_ok);
        toast("原密码错误");

        type(screen, R.id.evdelix_etx_reset_password_old_password, "oldpass1");
        click(screen, R.id.evdelix_btn_reset_password_ok);
        Intent back = nextIntent();
        assertEquals(4, back.getIntExtra("FragmentType", -1));
        assertTrue(screen.isFinishing());
        deliver(container, back);
        loginOnAccountTab(container.get(), "player14", "newpass1", result);
        // The uid proves the login used player14 with the new password, not some other stored
        // account.
        assertEquals("player14", result.data.getString("uid"));
    }

    /**
     * An account with no bound phone still logs in with code 0, then gets the binding instruction.
     * A wrong code binds nothing, and the right code binds TEL and closes the screen.
     */
    @Test
    public void loginOfAnAccountWithoutPhoneLeadsToBindingThePhone() throws Exception {
        server.addAccount("player16", "secret16");
        Result result = new Result();
        FragmentContainerActivity container = openLoginController(result).get();
        click(container, R.id.evdelix_rbtn_tab_login);
        type(container, R.id.evdelix_etx_login_account, "player16");
        type(container, R.id.evdelix_etx_login_password, "secret16");
        click(container, R.id.evdelix_btn_enter_game);
        assertEquals(0, result.code());
        BindTelInstructionActivity instruction = next(BindTelInstructionActivity.class);
        click(instruction, R.id.evdelix_btn_at_once_bind);
        BindTelActivity bind = next(BindTelActivity.class);
        String code = requestCode(bind, R.id.evdelix_etx_bind_tel_tel, R.id.evdelix_btn_bind_tel_get_verification_code);
        type(bind, R.id.evdelix_etx_bind_tel_verification_code, wrong(code));
        click(bind, R.id.evdelix_btn_bind_tel_ok);
        toast("验证码错误");
        assertNull(server.phoneOf("player16"));

        type(bind, R.id.evdelix_etx_bind_tel_verification_code, code);
        click(bind, R.id.evdelix_btn_bind_tel_ok);
        // Binding and closing both finish after a server reply, so each is waited for instead of
        // being asserted at once.
        waitFor("the phone bound", () -> TEL.equals(server.phoneOf("player16")));
        waitFor("the screen closed", bind::isFinishing);
    }

    /**
     * A ten-digit phone is rejected on the screen itself: the button stays clickable and the
     * server issues no code. A new password with a space is rejected with its toast and leaves the
     * old password.
     */
    @Test
    public void invalidPhoneOrNewPasswordSendsNoRequest() {
        server.addAccount("player17", "oldpass1");
        server.bindPhone("player17", TEL);
        init();
        // The screen is built directly with no launch intent, after init, so it is checked apart
        // from the login flow.
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.evdelix_etx_forget_password_tel, "1380013800");
        click(screen, R.id.evdelix_btn_forget_password_get_verification_code);
        assertEquals("手机号格式不正确～", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.evdelix_btn_forget_password_get_verification_code).isClickable());
        assertNull(server.smsCode("1380013800"));

        String code = requestCode(screen, R.id.evdelix_etx_forget_password_tel,
                R.id.evdelix_btn_forget_password_get_verification_code);
        type(screen, R.id.evdelix_etx_forget_password_verification_code, code);
        type(screen, R.id.evdelix_etx_forget_password_password, "new pw1");
        click(screen, R.id.evdelix_btn_forget_password_ok);
        assertEquals("密码为6-20位字符，不含空格～", ShadowToast.getTextOfLatestToast());
        assertEquals("oldpass1", server.password("player17"));
    }
}
