/*
 * Drives the channel's exit, notice, analysis and lifecycle calls under Robolectric against the
 * test server held by ChannelTestBase. Each test first sets up the server, for example with an
 * exit push list or notices, and then calls init. It then makes channel calls and checks three
 * things: the intents the SDK starts, the broadcasts recorded by the application's shadow, and the
 * rows in AnalysisEventDao. The helpers share that state: initWithExitPush holds back until
 * PushManager reports the server's list, lastBroadcast reads the newest recorded broadcast, and
 * events turns the stored rows into their event names.
 */
package prj.chameleon.chumeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdelix.ui.Fragment.FragmentContainerActivity;
import com.evdelix.ui.activity.ExitActivity;
import com.evdelix.ui.activity.ExitPushActivity;
import com.evdelix.ui.activity.GameNoticeActivity;
import com.evdelix.ui.service.AnalysisService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.velvonex.core.common.bean.AnalysisEventBean;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.HttpUtil;
import com.velvonex.evdelix_res.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ExitNoticeAnalysisTest extends ChannelTestBase {

    /**
     * The Robolectric application. Its shadow records the broadcasts and service starts and stops,
     * and it also opens the event database, so every check here reads the same process state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** init fetches the exit push list into PushManager's static field; waits for this server's list. */
    private void initWithExitPush(String list) throws Exception {
        server.exitPush(list);
        init();
        // Parsing and re-serialising through JSONArray makes the expected text match the
        // formatting of getExitPushInfo's toString. String.valueOf turns a not-yet-fetched null
        // into "null", so the wait keeps polling instead of throwing.
        final String expected = new JSONArray(list).toString();
        waitFor("the exit push list", () -> String.valueOf(new PushManager().getExitPushInfo()).equals(expected));
    }

    /**
     * Needs at least one recorded broadcast; with none, get(-1) throws IndexOutOfBoundsException.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        List<AnalysisEventBean> rows = AnalysisEventDao.getInstance(app).get10Record();
        // A null from get10Record counts as no stored events, so callers can compare the result
        // with an empty list.
        if (rows != null) {
            for (AnalysisEventBean row : rows) names.add(row.getEvent());
        }
        return names;
    }

    /**
     * A non-empty push list makes exit open ExitPushActivity. Its buttons send user-centre
     * broadcasts or open the ad link, and only the exit-game button answers the Result.
     */
    @Test
    public void exitWithPushListOpensThePushScreen() throws Exception {
        initWithExitPush("[{\"ad_map_url\":\"http://img.test/ad.png\",\"ad_jump_url\":\"http://jump.test/ad\"}]");
        Result result = new Result();
        channel.exit(game, result);
        // The push list reaches the screen as the JSON string extra "exit_push". The screen is
        // built from this same intent, so it shows exactly that list.
        Intent opened = nextIntent();
        assertEquals("http://img.test/ad.png",
                new JSONArray(opened.getStringExtra("exit_push")).getJSONObject(0).getString("ad_map_url"));
        ExitPushActivity screen = Robolectric.buildActivity(ExitPushActivity.class, opened).setup().get();

        // Each button sends its own broadcast, so lastBroadcast is read right after each click:
        // the welfare button gives target_tab "gift" and the hot button gives "new".
        click(screen, R.id.evdelix_btn_exit_welfare);
        assertEquals("com.evdelix.userCenter.target", lastBroadcast().getAction());
        assertEquals("gift", lastBroadcast().getStringExtra("target_tab"));
        click(screen, R.id.evdelix_btn_exit_hot);
        assertEquals("new", lastBroadcast().getStringExtra("target_tab"));
        click(screen, R.id.evdelix_iv_exit);
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://jump.test/ad", browser.getDataString());
        // Closing only finishes the screen. A code that is still null shows the game got no
        // answer, so the same Result can be reused for the second exit.
        click(screen, R.id.evdelix_close);
        assertTrue(screen.isFinishing());
        assertNull(result.code);

        channel.exit(game, result);
        screen = next(ExitPushActivity.class);
        // Leaving from the push screen answers code 25 with content 32, the same pair the plain
        // screen gives when the player leaves.
        click(screen, R.id.evdelix_btn_exit_game);
        assertEquals(25, result.code());
        assertEquals(32, result.data.getInt("content"));
        assertTrue(screen.isFinishing());
    }

    /**
     * An empty list "[]" opens the plain ExitActivity instead. Continuing answers content 33 and
     * sends no onExit broadcast, while leaving answers 32 and sends onExit as the newest
     * broadcast.
     */
    @Test
    public void exitWithoutPushListOpensThePlainScreen() throws Exception {
        initWithExitPush("[]");
        Result stay = new Result();
        channel.exit(game, stay);
        ExitActivity screen = next(ExitActivity.class);
        click(screen, R.id.evdelix_btn_continue_game);
        assertEquals(25, stay.code());
        assertEquals(33, stay.data.getInt("content"));
        assertTrue(screen.isFinishing());
        // The whole broadcast history is scanned, not only the last entry, so an onExit sent
        // earlier would also fail the test.
        assertFalse(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.evdelix.onExit".equals(i.getAction())));

        Result leave = new Result();
        channel.exit(game, leave);
        click(next(ExitActivity.class), R.id.evdelix_btn_exit_game);
        assertEquals(25, leave.code());
        assertEquals(32, leave.data.getInt("content"));
        assertEquals("com.evdelix.onExit", lastBroadcast().getAction());
    }

    @Test
    public void noticesOpenAsTabsWithTheLoginScreen() {
        // Two notices in array order: the first has type 1 and a jump_url, the second has type 0
        // and none. The tabs and their titles follow this order.
        server.notices("[{\"type\":1,\"text\":\"T1\",\"content_url\":\"http://notice.test/1\",\"jump_url\":\"http://jump.test/1\"},"
                + "{\"type\":0,\"text\":\"T2\",\"content_url\":\"http://notice.test/2\"}]");
        init();
        // The notice screen opens together with login, so both notices must already be held by
        // PushManager before login is called.
        waitFor("the notices", () -> {
            JSONArray list = new PushManager().getNoticeInfo();
            return list != null && list.length() == 2;
        });
        // Login starts the container and then the notice screen on top of it; next takes the
        // started activities in that order.
        channel.login(game, new Result(), null);
        next(FragmentContainerActivity.class);
        GameNoticeActivity notice = next(GameNoticeActivity.class);

        // The first child of the tab strip is the row that holds one view per notice, which is why
        // the tab count is read one level down.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) notice.findViewById(R.id.evdelix_stl_tab)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("T1", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv_text)).getText().toString());
        assertEquals("T2", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_text)).getText().toString());
        WebView page = notice.findViewById(R.id.evdelix_wv_notice);
        // The first tab is selected when the screen opens, so its content_url is the page the
        // WebView loads.
        assertEquals("http://notice.test/1", shadowOf(page).getLastLoadedUrl());

        click(notice, R.id.evdelix_btn_jump_url);
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://jump.test/1", browser.getDataString());

        ViewPager pager = notice.findViewById(R.id.evdelix_viewpager_game_bulletin);
        // Tapping the second tab moves the pager to index 1; the pager index follows the tab
        // position.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        click(notice, R.id.evdelix_close);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void analysisServiceUploadsStoredEventsOnItsBroadcasts() {
        init();
        // Robolectric only records startService, so the service is created by hand from that same
        // intent. This gives it a running instance that can react to the broadcasts below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AnalysisService.class.getName(), started.getComponent().getClassName());
        ServiceController<AnalysisService> service = Robolectric.buildService(AnalysisService.class, started).create();

        channel.login(game, new Result(), null);
        FragmentContainerActivity screen = next(FragmentContainerActivity.class);
        click(screen, R.id.evdelix_rbtn_tab_login);
        // Opening the account tab stores the two events in this order: the first-run event, then
        // the first-login event.
        assertEquals(List.of("sdk_log_first", "sdk_log_first_login"), events());

        // onPause triggers one upload. The report carries analysis_id "20001", the device's
        // package name and both stored events in stored order.
        channel.onPause(game);
        waitFor("a report", () -> server.reports().size() == 1);
        JsonObject report = server.reports().get(0);
        assertEquals("20001", report.get("analysis_id").getAsString());
        assertEquals(app.getPackageName(), report.getAsJsonObject("device").get("package_name").getAsString());
        JsonArray sent = report.getAsJsonArray("event_record");
        assertEquals(2, sent.size());
        assertEquals("sdk_log_first_login", sent.get(1).getAsJsonObject().get("event").getAsString());
        // The rows are cleared only after the upload, and this happens off the test thread, so the
        // test waits rather than asserting at once.
        waitFor("the events marked sent", () -> events().isEmpty());

        // Opening the service tab stores a new event, and an onExit broadcast from the game sends
        // it as a second report. After that the service stops itself.
        click(screen, R.id.evdelix_rbtn_tab_service);
        game.sendBroadcast(new Intent("com.evdelix.onExit"));
        waitFor("a second report", () -> server.reports().size() == 2);
        assertEquals("sdk_log_first_contect",
                server.reports().get(1).getAsJsonArray("event_record").get(0).getAsJsonObject().get("event").getAsString());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * A report that gets a 200 but a cut-off body must crash no thread and must leave the stored
     * event in place, so it can be sent again later.
     */
    @Test
    public void storedEventsSurviveAReportThatBreaksOff() throws Exception {
        init();
        Robolectric.buildService(AnalysisService.class, shadowOf(app).getNextStartedService()).create();
        AnalysisEventDao.getInstance(app).add("sdk_log_first_login");

        // A report server that answers 200 and breaks off the body: reading it fails.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Counts the requests served, so the test knows the upload happened before it starts
        // waiting for the read.
        AtomicInteger served = new AtomicInteger();
        broken.createContext("/", exchange -> {
            // The headers promise 100 bytes, but only six are written before close. The client's
            // read of the body therefore ends early and fails.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("{\"ret\"".getBytes());
            served.incrementAndGet();
            exchange.close();
        });
        broken.start();
        // Binding to port 0 picks a free port. The property points HttpUtil at this server for the
        // rest of the test.
        System.setProperty(HttpUtil.BASE_URL_PROPERTY, "http://127.0.0.1:" + broken.getAddress().getPort());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from background threads are collected here instead of ending the
        // run, so a crash while reading can be asserted as a value.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            channel.onPause(game);
            waitFor("the report", () -> served.get() == 1);
            // Once the request is served, the reader gets up to 500 ms to crash. The wait ends at
            // the first crash or when the time runs out.
            final long end = System.currentTimeMillis() + 500;
            waitFor("the answer to be read", () -> !crashes.isEmpty() || System.currentTimeMillis() > end);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            broken.stop(0);
        }
        assertEquals(List.of(), crashes);
        assertEquals(List.of("sdk_log_first_login"), events());
    }

    @Test
    public void lifecycleCallsReachTheSdk() {
        init();
        channel.onStart(game);
        channel.onResume(game, new Result());
        channel.onPause(game);
        channel.onStop(game);
        channel.onActivityResult(game, 1, 0, null);
        channel.onDestroy(game);
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        assertEquals(List.of("com.evdelix.onResume", "com.evdelix.onPause", "com.evdelix.onStop"), actions);
        assertEquals(AnalysisService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
