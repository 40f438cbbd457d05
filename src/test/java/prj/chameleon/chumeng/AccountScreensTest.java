/*
 * Drives the login container's screens end to end. Each test opens them through the channel
 * adapter, fills in fields and taps views on the main looper. It then checks what the adapter
 * reports, what the server stored, and which toast, dialog, popup or activity appeared. Server
 * answers arrive on network threads, so any check that depends on one polls with waitFor or with
 * Result.code().
 */
package prj.chameleon.chumeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelix.ui.Fragment.AbtestOneKeyRegisterFragment;
import com.evdelix.ui.Fragment.FragmentContainerActivity;
import com.evdelix.ui.Fragment.LoginFragment;
import com.evdelix.ui.Fragment.OneKeyRegisterFragment;
import com.evdelix.ui.Fragment.OnekeyLoginFragment;
import com.evdelix.ui.Fragment.RegisterFragment;
import com.evdelix.ui.Fragment.ServiceFragment;
import com.evdelix.ui.activity.ForgetPasswordActivity;
import com.evdelix.ui.activity.ProtocolActivity;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.db.DbManager;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.evdelix_res.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login container's tabs, driven from ChumengChannelAPI.login with taps on their views. */
public class AccountScreensTest extends ChannelTestBase {

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Fragment f, int id) {
        return (V) f.getView().findViewById(id);
    }

    private static void tap(Fragment f, int id) {
        view(f, id).performClick();
        // Idling after the click runs work that the click posted to the main thread, such as
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** Lets answers that would arrive (and the screens they would open) come in. */
    private static void settle() {
        // There is no event to wait on when asserting that nothing happens, so the main looper is
        // simply run for half a second.
        final long end = System.currentTimeMillis() + 500;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    private static void storeAccount(String account, String password, long time) {
        // Inserts straight into the SDK's user table without going through UserDao. The time
        // column orders the quick-login list, newest first, so 200 comes before 100 below.
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_account", account);
        cv.put("password", password);
        cv.put("time", time);
        db.insert("user", null, cv);
        DbManager.getInstance().closeDatabase();
    }

    @Test
    public void quickRegistrationRegistersTheServersAccountAndLogsInWithoutPhonePrompt() throws Exception {
        Result result = new Result();
        FragmentContainerActivity screen = openLogin(result);
        Fragment f = shown(screen);
        assertTrue(f instanceof OneKeyRegisterFragment);
        waitFor("the generated account", () -> !text(f, R.id.evdelix_tx_one_key_register_account).isEmpty());
        String first = text(f, R.id.evdelix_tx_one_key_register_account);
        assertTrue(first.startsWith("jh"));
        assertEquals(8, text(f, R.id.evdelix_etx_one_key_register_password).length());

        // The refresh button brings a different account. The clear button empties the password and
        // leaves the show-password box visible.
        tap(f, R.id.evdelix_imgBtn_account_fresh);
        waitFor("another account", () -> !text(f, R.id.evdelix_tx_one_key_register_account).equals(first));
        tap(f, R.id.evdelix_imgBtn_password_clear);
        assertEquals("", text(f, R.id.evdelix_etx_one_key_register_password));
        assertEquals(View.VISIBLE, view(f, R.id.evdelix_chk_password).getVisibility());

        String account = text(f, R.id.evdelix_tx_one_key_register_account);
        ((TextView) view(f, R.id.evdelix_etx_one_key_register_password)).setText("secret12");
        // The agreement box starts unticked, so this tap must stop at the agreement toast.
        tap(f, R.id.evdelix_btn_at_once_register);
        assertEquals("必须同意用户协议哦～", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(f, R.id.evdelix_chk_agreement)).setChecked(true);
        tap(f, R.id.evdelix_btn_at_once_register);
        // Had the first tap sent anything, the account would exist and this one be refused.
        assertEquals(0, result.code());
        // The uid reported to the game is the generated account name, and the server holds the
        // typed password, not the generated one.
        assertEquals(account, result.data.getString("uid"));
        assertEquals("secret12", server.password(account));
        // A phone-binding screen would start only after the login answer, so the looper runs a
        // while before the check that no activity was started.
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void abTestVariantOneShowsTheGeneratedPasswordAnyOtherLeavesItEmpty() {
        // Both variants run in one container, and each pass adds a fresh
        // AbtestOneKeyRegisterFragment beside the tabs.
        FragmentContainerActivity screen = openLogin(new Result());
        for (int variant : new int[]{1, 2}) {
            // The server is told which variant to hand out, and the stored ab_test value is
            // cleared so each pass starts with none.
            server.abTest(variant);
            PreferenceUtil.putString(screen, "ab_test", "");
            Fragment f = new AbtestOneKeyRegisterFragment();
            screen.getSupportFragmentManager().beginTransaction()
                    .add(R.id.evdelix_flyt_fragment_container, f).commit();
            screen.getSupportFragmentManager().executePendingTransactions();
            waitFor("the generated account", () -> !text(f, R.id.evdelix_tx_one_key_register_account).isEmpty());
            assertEquals(String.valueOf(variant), PreferenceUtil.getString(screen, "ab_test"));
            // Variant 1 fills in the eight-character generated password and hides the
            // show-password box. Variant 2 leaves the field empty and the box visible.
            assertEquals(variant == 1 ? 8 : 0, text(f, R.id.evdelix_etx_one_key_register_password).length());
            assertEquals(variant == 1 ? View.GONE : View.VISIBLE, view(f, R.id.evdelix_chk_password).getVisibility());
        }
    }

    @Test
    public void quickLoginListsStoredAccountsAndLogsInWithTheStoredPassword() throws Exception {
        server.addAccount("player01", "secret1");
        server.addAccount("player02", "secret2");
        server.bindPhone("player01", "13800000001");
        // Saved at times 100 and 200, so player02 is newer and listed first.
        storeAccount("player01", "secret1", 100);
        storeAccount("player02", "secret2", 200);
        // The current-account row decides which saved account the quick-login tab shows first.
        UserDao.getInstance(game).update(UserDao.CUR_ACCOUNT, "player02");
        Result result = new Result();
        FragmentContainerActivity screen = openLogin(result);
        Fragment f = shown(screen);
        assertTrue(f instanceof OnekeyLoginFragment);
        assertEquals("player02", text(f, R.id.evdelix_tx_one_key_login_account));

        // Tapping the account row opens a popup list of the saved accounts.
        tap(f, R.id.evdelix_llyt_one_key_login_account);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.evdelix_lv_account);
        ListAdapter accounts = list.getAdapter();
        assertEquals(2, accounts.getCount());
        assertEquals("player02", accounts.getItem(0));
        assertEquals("player01", accounts.getItem(1));
        list.performItemClick(accounts.getView(1, null, list), 1, 1);
        assertEquals("player01", text(f, R.id.evdelix_tx_one_key_login_account));

        // Adding player01 again with another password makes the saved secret1 stale. Quick login
        // is then refused with code 4, and the account tab opens with the name filled in.
        server.addAccount("player01", "changed1");
        tap(f, R.id.evdelix_btn_enter_game);
        assertEquals(4, result.code());
        waitFor("the account tab", () -> shown(screen) instanceof LoginFragment);
        assertEquals("player01", text(shown(screen), R.id.evdelix_etx_login_account));

        // Restoring the server's password and clearing code lets the same Result record a second
        // answer. The fragment f is still valid because the tabs are hidden and shown, not
        // replaced.
        server.addAccount("player01", "secret1");
        result.code = null;
        click(screen, R.id.evdelix_rbtn_tab_one_key_login);
        tap(f, R.id.evdelix_btn_enter_game);
        assertEquals(0, result.code());
        assertEquals("player01", result.data.getString("uid"));
    }

    @Test
    public void accountLoginValidatesShowsDebugInfoAndLeadsToServiceAndForgotPassword() {
        server.addAccount("player01", "secret1");
        server.bindPhone("player01", "13800000001");
        Result result = new Result();
        FragmentContainerActivity screen = openLogin(result);
        // An empty account, a too-short account and an empty password each stop at their own
        // toast.
        loginOnAccountTab(screen, "", "secret1");
        assertEquals("请输入账号～", ShadowToast.getTextOfLatestToast());
        loginOnAccountTab(screen, "p1", "secret1");
        assertEquals("账号为4-20位字母、数字或下划线～", ShadowToast.getTextOfLatestToast());
        loginOnAccountTab(screen, "player01", "");
        assertEquals("请输入密码～", ShadowToast.getTextOfLatestToast());
        // The all-# input opens a debug dialog of settings such as the AppId instead of logging
        // in. That account would fail the pattern, yet the latest toast is still the
        // empty-password one, so validation never ran.
        loginOnAccountTab(screen, "######", "######");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("AppId = 10001"));
        assertEquals("请输入密码～", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        // Even after a wait, none of these attempts has reached the game.
        settle();
        assertNull(result.code);

        // The forgot-account link switches to the service tab. The forgot-password link starts
        // ForgetPasswordActivity, which is read from the started-intent queue without being
        // brought up.
        tap(shown(screen), R.id.evdelix_tv_forget_account);
        assertTrue(shown(screen) instanceof ServiceFragment);
        click(screen, R.id.evdelix_rbtn_tab_login);
        tap(shown(screen), R.id.evdelix_tv_forget_password);
        assertEquals(ForgetPasswordActivity.class.getName(), nextIntent().getComponent().getClassName());

        // A wrong password gives code 4, followed by the server's account-or-password-wrong toast.
        loginOnAccountTab(screen, "player01", "wrong12");
        assertEquals(4, result.code());
        waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        result.code = null;
        loginOnAccountTab(screen, "player01", "secret1");
        assertEquals(0, result.code());
        // After a success, the current-account row holds the account name in its password column,
        // and the account's own row holds the password.
        assertEquals("player01", UserDao.getInstance(game).findPassword(UserDao.CUR_ACCOUNT));
        assertEquals("secret1", UserDao.getInstance(game).findPassword("player01"));
    }

    @Test
    public void registerWithAChosenNameValidatesAndLogsIn() throws Exception {
        server.addAccount("taken01", "secret1");
        Result result = new Result();
        FragmentContainerActivity screen = openLogin(result);
        click(screen, R.id.evdelix_rbtn_tab_register);
        Fragment f = shown(screen);
        assertTrue(f instanceof RegisterFragment);
        ((TextView) view(f, R.id.evdelix_etx_register_account)).setText("newbie01");
        ((TextView) view(f, R.id.evdelix_etx_register_password)).setText("secret12");
        // Without the agreement ticked, the tap stops at the agreement toast. Once the box is
        // ticked, the password containing a space fails the format check.
        tap(f, R.id.evdelix_btn_register);
        assertEquals("必须同意用户协议哦～", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(f, R.id.evdelix_chk_agreement)).setChecked(true);
        ((TextView) view(f, R.id.evdelix_etx_register_password)).setText("123 45");
        tap(f, R.id.evdelix_btn_register);
        assertEquals("密码为6-20位字符，不含空格～", ShadowToast.getTextOfLatestToast());

        ((TextView) view(f, R.id.evdelix_etx_register_account)).setText("taken01");
        ((TextView) view(f, R.id.evdelix_etx_register_password)).setText("secret12");
        // Registering taken01 is refused with the account-exists toast, and the server keeps the
        // old password.
        tap(f, R.id.evdelix_btn_register);
        waitFor("the refusal", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", server.password("taken01"));

        ((TextView) view(f, R.id.evdelix_etx_register_account)).setText("newbie01");
        tap(f, R.id.evdelix_btn_register);
        assertEquals(0, result.code());
        assertEquals("newbie01", result.data.getString("uid"));
        assertEquals("secret12", server.password("newbie01"));
    }

    @Test
    public void serviceTabLoadsTheServicePageWithTheAppId() {
        FragmentContainerActivity screen = openLogin(new Result());
        click(screen, R.id.evdelix_rbtn_tab_service);
        WebView page = view(shown(screen), R.id.evdelix_wv_service);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("customServiceUI.html?app_id=10001"));
    }

    @Test
    public void agreementLinkOfBothRegisterScreensOpensTheProtocol() {
        FragmentContainerActivity screen = openLogin(new Result());
        // The quick-register tab shown at start and the register tab each have a protocol link,
        // and both must start ProtocolActivity. The first one is brought up to check that it fills
        // its container.
        tap(shown(screen), R.id.evdelix_tv_protocol);
        ProtocolActivity protocol = next(ProtocolActivity.class);
        assertTrue(((android.view.ViewGroup) protocol.findViewById(R.id.evdelix_flyt_container)).getChildCount() > 0);
        click(screen, R.id.evdelix_rbtn_tab_register);
        tap(shown(screen), R.id.evdelix_tv_protocol);
        next(ProtocolActivity.class);
    }

    @Test
    public void logoutTellsTheGameOrItsListenerAndTheNextLoginOpensTheAccountTab() {
        server.addAccount("player01", "secret1");
        server.bindPhone("player01", "13800000001");
        final boolean[] heard = new boolean[1];
        Result first = new Result();
        init();
        // The third argument is called when UnionSDK.logout runs after this login.
        channel.login(game, first, () -> heard[0] = true);
        loginOnAccountTab(next(FragmentContainerActivity.class), "player01", "secret1");
        assertEquals(0, first.code());

        UnionSDK.getInstance().logout(game);
        assertTrue(heard[0]);
        Result second = new Result();
        // With a null listener, the container now opens on the account tab with the last account
        // filled in.
        channel.login(game, second, null);
        FragmentContainerActivity screen = next(FragmentContainerActivity.class);
        Fragment f = shown(screen);
        assertTrue(f instanceof LoginFragment);
        assertEquals("player01", text(f, R.id.evdelix_etx_login_account));
        ((TextView) view(f, R.id.evdelix_etx_login_password)).setText("secret1");
        tap(f, R.id.evdelix_btn_enter_game);
        assertEquals(0, second.code());

        Result out = new Result();
        // Logging out through the adapter gives code 22, and a second logout in a row gives 23.
        channel.logout(game, out);
        assertEquals(22, out.code());
        Result none = new Result();
        channel.logout(game, none);
        assertEquals(23, none.code());

        // Those requests are answered; the SDK's own logout after the next login goes to the listener.
        heard[0] = false;
        Result third = new Result();
        channel.login(game, third, () -> heard[0] = true);
        loginOnAccountTab(next(FragmentContainerActivity.class), "player01", "secret1");
        assertEquals(0, third.code());
        UnionSDK.getInstance().logout(game);
        assertTrue(heard[0]);
        // none still holds 23, so the SDK's logout was not also reported to the adapter's earlier
        // logout callback.
        assertEquals(Integer.valueOf(23), none.code);
    }
}
