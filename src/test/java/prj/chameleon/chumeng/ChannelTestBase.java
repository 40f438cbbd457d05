/*
 * Sets up every channel test. Before each test it starts the SdkServer, points HttpUtil at it
 * through the system property, empties the SDK's tables and builds a bare Activity as the game.
 * After each test it stops the server and clears the property. The helpers drive the UI on the
 * main looper and poll for work that finishes on network threads.
 */
package prj.chameleon.chumeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.evdelix.ui.Fragment.FragmentContainerActivity;

import com.velvonex.core.db.DbManager;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.utils.HttpUtil;
import com.velvonex.evdelix_res.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import prj.chameleon.channelapi.IDispatcherCb;
import sdkserver.SdkServer;

/**
 * Plays the game and its channel framework: a plain Activity, the channel adapter, and the
 * stand-in server that HttpUtil is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestBase {

    protected SdkServer server = new SdkServer("10001");
    protected Activity game;
    protected ChumengChannelAPI channel;

    @Before
    public void startGame() throws IOException {
        // start returns the server's base address. Setting it before any request sends every
        // HttpUtil call to this server.
        System.setProperty(HttpUtil.BASE_URL_PROPERTY, server.start());
        clearDatabase();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new ChumengChannelAPI();
    }

    /** The SDK's DAOs are singletons, so their database outlives a test. */
    private static void clearDatabase() {
        UserDao users = UserDao.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // Removes saved accounts and queued analysis events, then adds the current-account row
        // back with an empty value.
        db.delete("user", null, null);
        db.delete("AnalysisEvent", null, null);
        DbManager.getInstance().closeDatabase();
        users.add(UserDao.CUR_ACCOUNT, "");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(HttpUtil.BASE_URL_PROPERTY);
    }

    /** Runs the main looper until the condition holds, while the network answers in the background. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // Ten-second deadline. fail throws an AssertionError, which is an Error and so passes the
        // catch below untouched, while exceptions from the condition are wrapped.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                // Sleeping lets OkHttp's threads deliver answers that post back to the main
                // looper.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A last idle runs the work posted by the same event that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void init() {
        Result result = new Result();
        channel.init(game, false, result);
        assertEquals(0, result.code());
    }

    /** Opens the login screens from the channel adapter, as the game does. */
    protected FragmentContainerActivity openLogin(Result result) {
        init();
        channel.login(game, result, null);
        return next(FragmentContainerActivity.class);
    }

    /** The fragment of the container that is on screen (the tabs are swapped by hide/show). */
    protected static Fragment shown(FragmentContainerActivity screen) {
        // Returns the first visible fragment, or null when none is visible; hidden tabs stay in
        // the manager.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Types account and password on the account tab and taps enter game. */
    protected static void loginOnAccountTab(FragmentContainerActivity screen, String account, String password) {
        click(screen, R.id.evdelix_rbtn_tab_login);
        // Fetched after the tab click, because shown depends on which tab is visible.
        View login = shown(screen).getView();
        ((EditText) login.findViewById(R.id.evdelix_etx_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.evdelix_etx_login_password)).setText(password);
        login.findViewById(R.id.evdelix_btn_enter_game).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the next activity that was started, checks its class, and brings it up. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent intent = nextIntent();
        // Fails when a different screen was started; setup runs the full create, start and resume
        // cycle.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent nextIntent() {
        final Intent[] intent = new Intent[1];
        waitFor("an activity to start", () ->
                (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the adapter reports to the game. */
    public static class Result implements IDispatcherCb {
        /**
         * volatile because onFinished may run on a network thread while the test thread polls.
         * code is written after data, so once code is seen, data is seen too.
         */
        volatile Integer code;
        volatile JSONObject data;

        @Override
        public void onFinished(int retCode, JSONObject data) {
            this.data = data;
            this.code = retCode;
        }

        public int code() {
            // Waits up to ten seconds for an answer; set code back to null to wait for the next
            // one.
            waitFor("a result code", () -> code != null);
            return code;
        }
    }
}
