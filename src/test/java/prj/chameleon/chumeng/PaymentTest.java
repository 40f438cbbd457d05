/*
 * Drives payment through the SDK's pay page. The login helper logs in and passes the token to
 * onLoginRsp, buy or charge opens PayActivity, and openPage grabs the page's JavaScript interface.
 * The tests then call that interface the way the page would: they read the payment, user and
 * device JSON, choose a pay type to place an order on the server, and answer the cashier
 * activity's result. Refused orders, unknown tokens and pay-restricted accounts answer 11 and
 * start nothing. The pay and page fields are set only by openPage, so it must run before either is
 * used.
 */
package prj.chameleon.chumeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdelix.ui.Js.PayJsInterface;
import com.evdelix.ui.base.BaseWebView;
import com.evdelix.ui.pay.PayActivity;
import com.google.gson.JsonObject;
import com.velvonex.core.common.bean.AnalysisEventBean;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.utils.HttpUtil;
import com.velvonex.evdelix_res.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

public class PaymentTest extends ChannelTestBase {

    private PayActivity pay;
    private PayJsInterface page;

    /** Logs in through the account tab and hands the game's login JSON back with the server's code. */
    private void login(String account) throws Exception {
        // The account gets a bound phone before logging in. The login JSON then carries the
        // server's authorize code as the token and the account as uid.
        server.addAccount(account, "secret1");
        server.bindPhone(account, "13800000000");
        Result result = new Result();
        loginOnAccountTab(openLogin(result), account, "secret1");
        assertEquals(0, result.code());
        channel.onLoginRsp(new JSONObject().put("loginInfo", new JSONObject()
                .put("token", server.authorizeCode(account)).put("uid", account)).toString());
    }

    private void buy(Result result) {
        // Fixed arguments whose values the assertions trace: "T100" becomes out_trade_no, "Gems"
        // becomes product_name, 3 becomes product_amount and 1800 becomes total_charge.
        channel.buy(game, "T100", "role1", "Hero", "s1", "Gems", "gems60", "ext", 3, 1800, "http://cb", result);
    }

    /** Brings up the payment page and takes its JavaScript interface. */
    private void openPage() {
        pay = next(PayActivity.class);
        // The BaseWebView is the first child of the content view, and its interface is looked up
        // under the name "UnionSDK".
        BaseWebView webView = (BaseWebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        page = (PayJsInterface) shadowOf(webView).getJavascriptInterface("UnionSDK");
        assertNotNull(page);
    }

    private void payAndWaitForOrder() {
        // Pay type 2 with extend "wx" places one order. The wait ends once the server has recorded
        // it.
        page.invokePayType(2, "wx");
        waitFor("the order", () -> server.orders().size() == 1);
    }

    /**
     * Checks the three JSON blobs the page reads, then the order placed on the server. That order
     * starts the cashier URL, and the Result is answered with 0 only when the cashier activity
     * returns RESULT_OK.
     */
    @Test
    public void buyOpensThePageWhoseCallsGiveTheValuesAndPlaceTheOrder() throws Exception {
        login("player01");
        String token = server.authorizeCode("player01");
        Result result = new Result();
        buy(result);
        openPage();
        JSONObject payment = new JSONObject(page.getPaymentInfo());
        assertEquals("T100", payment.getString("out_trade_no"));
        assertEquals(1800, payment.getInt("total_charge"));
        assertEquals(3, payment.getInt("product_amount"));
        assertEquals("Gems", payment.getString("product_name"));
        assertEquals("role1", payment.getString("role_id"));
        assertEquals("s1", payment.getString("server_id"));
        assertEquals(token, payment.getString("access_token"));
        JSONObject user = new JSONObject(page.getUserInfo());
        assertEquals(token, user.getString("access_token"));
        assertEquals("player01", user.getString("union_user_id"));
        JSONObject device = new JSONObject(page.getDeviceInfo());
        assertEquals(game.getPackageName(), device.getString("package_name"));
        assertEquals(Build.VERSION.RELEASE, device.getString("system_version"));
        assertEquals(Build.MODEL, device.getString("model"));

        payAndWaitForOrder();
        JsonObject order = server.orders().get(0);
        assertEquals(token, order.get("access_token").getAsString());
        assertEquals("T100", order.get("out_trade_no").getAsString());
        assertEquals(2, order.get("pay_type").getAsInt());
        // The numbers as they were sent, not as getAsInt would read them.
        assertEquals("1800", order.get("total_charge").toString());
        assertEquals("3", order.get("product_amount").toString());
        assertEquals("0", order.get("rate").toString());
        assertEquals("wx", order.get("union_extend").getAsString());
        Intent started = nextIntent();
        // The cashier is opened by URL, and its query carries the order id.
        assertTrue(started.getData().toString().contains("/v1/cashier?order_id="));
        // No answer is given while the cashier runs; the result arrives only through
        // receiveResult.
        assertNull(result.code);
        shadowOf(pay).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(0, result.code());
    }

    /**
     * charge passes its order id and the real pay amount 30, not 10, onto the order as
     * out_trade_no and total_charge.
     */
    @Test
    public void chargeMapsOrderIdAndRealPayMoneyOntoTheOrder() throws Exception {
        login("player01");
        channel.charge(game, "C77", "role1", "Hero", "s1", "Gold", "info", 10, 30, false, "http://cb", new Result());
        openPage();
        payAndWaitForOrder();
        JsonObject order = server.orders().get(0);
        assertEquals("C77", order.get("out_trade_no").getAsString());
        assertEquals(30, order.get("total_charge").getAsInt());
        assertEquals("Gold", order.get("product_name").getAsString());
    }

    /**
     * A cashier that returns RESULT_CANCELED answers 11.
     */
    @Test
    public void cancelledPaymentAnswersEleven() throws Exception {
        login("player01");
        Result result = new Result();
        buy(result);
        openPage();
        payAndWaitForOrder();
        shadowOf(pay).receiveResult(nextIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(11, result.code());
    }

    /**
     * The server is swapped after the page has opened, so the failure comes from placing the
     * order. The answer is 11 and no cashier activity starts.
     */
    @Test
    public void refusedOrderAnswersElevenAndStartsNoPayment() throws Exception {
        login("player01");
        Result result = new Result();
        buy(result);
        openPage();
        // A fresh server knows no token, so it refuses the order.
        server.stop();
        server = new SdkServer("10001");
        System.setProperty(HttpUtil.BASE_URL_PROPERTY, server.start());
        page.invokePayType(2, "wx");
        assertEquals(11, result.code());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A token the server does not know makes buy answer 11 before any page opens; init here runs
     * with no login at all.
     */
    @Test
    public void buyWithAnUnknownTokenAnswersElevenWithoutThePage() throws Exception {
        init();
        channel.onLoginRsp("{\"loginInfo\":{\"token\":\"nope\",\"uid\":\"player01\"}}");
        Result result = new Result();
        buy(result);
        assertEquals(11, result.code());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The restricted account's buy answers 11 at once and shows the anti-addiction dialog with the
     * real-name label on its continue button, without starting an activity. The dialog is returned
     * so each test can press one of its buttons.
     */
    private Dialog restrictedBuy(Result result) throws Exception {
        server.restrictPay("player01");
        login("player01");
        buy(result);
        assertEquals(11, result.code());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("实名认证", ((Button) dialog.findViewById(R.id.evdelix_btn_pay_continue)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return dialog;
    }

    /**
     * The cancel button only closes the dialog.
     */
    @Test
    public void restrictedAccountGetsTheAntiAddictionDialogAndGivingUpClosesIt() throws Exception {
        Dialog dialog = restrictedBuy(new Result());
        dialog.findViewById(R.id.evdelix_btn_pay_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void realNameSendsTheUserCentreBroadcastAndClosesTheDialog() throws Exception {
        Dialog dialog = restrictedBuy(new Result());
        dialog.findViewById(R.id.evdelix_btn_pay_continue).performClick();
        assertFalse(dialog.isShowing());
        // Any recorded broadcast may match, so all of them are scanned for the user-centre action
        // with target_tab "realname".
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "com.evdelix.userCenter.target".equals(i.getAction())
                    && "realname".equals(i.getStringExtra("target_tab"));
        }
        assertTrue(sent);
    }

    /**
     * On the quit dialog the continue button closes it and keeps the page open, while the cancel
     * button finishes the page. Back shows the same dialog as the page's own call.
     */
    @Test
    public void quitDialogFromThePageAndFromBack() throws Exception {
        login("player01");
        buy(new Result());
        openPage();
        page.showPayQuitDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.evdelix_btn_pay_continue).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(pay.isFinishing());
        pay.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.evdelix_btn_pay_cancel).performClick();
        assertTrue(pay.isFinishing());
    }

    /**
     * uploadData stores the event in the analysis table, where any stored row may match, and
     * backToGame finishes the pay page.
     */
    @Test
    public void backToGameClosesThePageAndUploadDataStoresTheEvent() throws Exception {
        login("player01");
        buy(new Result());
        openPage();
        page.uploadData("pay_page_event");
        boolean stored = false;
        for (AnalysisEventBean bean : AnalysisEventDao.getInstance(game).get10Record()) {
            stored |= "pay_page_event".equals(bean.getEvent());
        }
        assertTrue(stored);
        page.backToGame();
        assertTrue(pay.isFinishing());
    }
}
