/*
 * Runs the channel framework end to end as one JUnit test under Robolectric. main runs the test
 * class, prints each failure's trace and exits with 0 or 1. run starts SdkServer and stores the
 * address start() returns in HttpUtil's base URL property. It then builds a plain Activity and
 * calls the channel adapter's init and then its login. Init is awaited by pumping the main looper
 * until a Printer callback sets the shared printed flag. Login is awaited by pumping until the
 * application reports a started activity, and each callback prints its call name, code and data.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velvonex.core.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.chumeng.ChumengChannelAPI;
import sdkserver.SdkServer;

/**
 * The start: plays the game's channel framework under Robolectric. It starts the stand-in server,
 * points the SDK at it, builds a plain Activity as the game's, loads the channel adapter, calls
 * init and then login, and prints each result code and the screen that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer("10001");
        // The property is set before any channel call, so that the init and login that follow read
        // the address of this server.
        System.setProperty(HttpUtil.BASE_URL_PROPERTY, server.start());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ChumengChannelAPI channel = new ChumengChannelAPI();

        channel.init(game, false, new Printer("init"));
        // The loop both idles the main looper, to run any posted callback, and sleeps, to give
        // other threads time, until some Printer sets printed.
        waitForPrinted();
        channel.login(game, new Printer("login"), null);
        Intent screen = null;
        // The loop ends on a started screen, not on a callback. It idles the main looper until the
        // shadow application reports the next started activity, and it has no timeout of its own.
        while (screen == null) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("screen opened: " + screen.getComponent().getClassName());
        server.stop();
    }

    /**
     * Volatile because onFinished may run on a thread other than the one spinning in
     * waitForPrinted. This class sets it once and never clears it.
     */
    private static volatile boolean printed;

    private static void waitForPrinted() throws InterruptedException {
        while (!printed) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * One instance each for init and login. The call label tells the two apart in the output, and
     * data is printed only when it is non-null.
     */
    private static class Printer implements IDispatcherCb {
        private final String call;

        Printer(String call) {
            this.call = call;
        }

        @Override
        public void onFinished(int retCode, JSONObject data) {
            System.out.println(call + ": " + retCode + (data == null ? "" : " " + data));
            printed = true;
        }
    }
}
