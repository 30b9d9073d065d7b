package com.base.bj.trpayjar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.bj.trpayjar.domain.TrPayResult;
import com.base.bj.trpayjar.utils.MResource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The WebView's page does not run here: the test plays it through the activity's own WebViewClient.
 */
public class WxPayTest extends CashierTestBase {

    private TrPayAcitivity cashier;
    private WebView webView;
    private WebViewClient client;

    private void openCashierWithPage(String outtradeno) {
        // The apostrophe in the trade name checks that the order survives being quoted into a
        // JavaScript string.
        cashier = openCashier("Tom's 会员月卡", outtradeno);
        webView = cashier.findViewById(MResource.getId(cashier, "tr_webview"));
        client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "http://gateway.example/h5/pay/wxpay.jsp");
    }

    /** What the page does with the order the code hands to window.batchOrder: posts createOrder. */
    private String createOrderAsPage(JSONObject order) throws Exception {
        StringBuilder form = new StringBuilder();
        // Every order key becomes a URL-encoded form field. The trailing '&' adds no field, since
        // split drops the empty piece after it.
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.append(key).append('=').append(URLEncoder.encode(order.getString(key), "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://gateway.example/app/payorder/createOrder").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // With "\\A" as the delimiter, Scanner returns the whole response body as one token.
        String json = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(json).getJSONObject("result").getString("wxpayurl");
    }

    /** Hands the page's weixin link to the client and taps a button of the confirm dialog. */
    private void payThroughLink(String wxpayurl, int button) throws Exception {
        // heard is cleared so that each call's check sees only its own listener result.
        heard = null;
        assertTrue(client.shouldOverrideUrlLoading(webView, wxpayurl));
        Intent view = shadowOf(cashier).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(wxpayurl, view.getDataString());

        // idleFor moves Robolectric's clock 2.5 s ahead and runs tasks posted with delays up to
        // then, which is when the confirm dialog is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("支付提示：", shadowOf(dialog).getTitle().toString());
        assertEquals("请确认，是否支付完成?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        awaitOutcome();
    }

    @Test
    public void pageOrderThenConfirmQueriesTheOrder() throws Exception {
        openCashierWithPage("W-1");
        cashier.findViewById(MResource.getId(cashier, "ll_weixin")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the page gets the order as one JavaScript string, a quote in the trade name included
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.batchOrder(") && js.endsWith(")"));
        // The single argument must be one JSON string literal whose content is the order's JSON.
        // nextValue unquotes it, and more() being false shows nothing follows it.
        JSONTokener argument = new JSONTokener(js.substring("window.batchOrder(".length(), js.length() - 1));
        JSONObject order = new JSONObject((String) argument.nextValue());
        assertFalse(argument.more());
        assertEquals("Tom's 会员月卡", order.getString("tradename"));
        assertEquals("W-1", order.getString("outtradeno"));
        assertEquals(2, order.getInt("payType"));

        String wxpayurl = createOrderAsPage(order);
        assertTrue(wxpayurl, wxpayurl.startsWith("weixin://wap/pay?"));

        // The order is still NOTPAY at the gateway, so the negative button is expected to report
        // failure with payType 2.
        payThroughLink(wxpayurl, AlertDialog.BUTTON_NEGATIVE);
        assertArrayEquals(new Object[]{"W-1", TrPayResult.RESULT_CODE_FAIL.getId(), "支付失败", 2, 150L, "Tom's 会员月卡"}, heard);

        // Marking the order paid makes the gateway's query answer SUCCESS, so the positive tap is
        // expected to report success.
        gateway.markPaid("W-1");
        payThroughLink(wxpayurl, AlertDialog.BUTTON_POSITIVE);
        assertEquals(TrPayResult.RESULT_CODE_SUCC.getId(), heard[1]);
        assertEquals("支付成功", heard[2]);
    }

    @Test
    public void orderQueryErrorsShowAsToasts() throws Exception {
        openCashierWithPage("W-3");
        // W-3 was never posted to createOrder, so the gateway's "order not found" refusal is
        // expected as a toast.
        payThroughLink("weixin://wap/pay?outtradeno=W-3", AlertDialog.BUTTON_POSITIVE);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        gateway.stop();
        // With the gateway down, the negative tap is expected to end in a toast, and the listener
        // stays silent.
        payThroughLink("weixin://wap/pay?outtradeno=W-3", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertNull(heard);
    }

    @Test
    public void pageTipOtherThanOneShowsOrderFailure() {
        openCashierWithPage("W-2");
        assertTrue(client.shouldOverrideUrlLoading(webView, "trpayapp://action@@tip&code@@0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订单创建失败！", ShadowToast.getTextOfLatestToast());
    }
}
