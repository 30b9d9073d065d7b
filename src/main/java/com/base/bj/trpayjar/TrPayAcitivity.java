package com.base.bj.trpayjar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.base.bj.trpayjar.domain.PayParam;
import com.base.bj.trpayjar.domain.PayResult;
import com.base.bj.trpayjar.domain.TrPayResult;
import com.base.bj.trpayjar.domain.TrPayType;
import com.base.bj.trpayjar.utils.AlertDialogUtils;
import com.base.bj.trpayjar.utils.DialogUtils;
import com.base.bj.trpayjar.utils.MResource;
import com.base.bj.trpayjar.utils.TrPay;
import com.base.bj.trpayjar.utils.TrStringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that both shows the order and acts as the click listener for the three pay rows and the
 * back button; it needs a PayParam extra under the key "PayParam", and without it the screen stays
 * unbound.
 */
public class TrPayAcitivity extends Activity implements View.OnClickListener {
    /**
     * Name and price labels, filled once by initView from payParam.
     */
    private TextView tr_tv_good_name, tr_tv_good_price;

    /**
     * Clickable rows, one per pay route; onClick tells them apart by comparing view ids resolved
     * through MResource.
     */
    private LinearLayout ll_alipay, ll_weixin, ll_union;

    /**
     * 支付对象
     */
    private PayParam payParam;

    /**
     * 网络请求等的dialog
     */
    private DialogUtils dialogUtils = new DialogUtils();

    /**
     * 支付类型：1支付宝，2微信，3银联
     */
    public static final int PAY_TYPE_ALIPAY = 1;
    /**
     * 支付类型：1支付宝，2微信，3银联
     */
    public static final int PAY_TYPE_WEIXIN = 2;
    /**
     * 支付类型：1支付宝，2微信，3银联
     */
    public static final int PAY_TYPE_UNION = 3;

    /**
     * 订单创建失败
     */
    public static final int PAY_TYPE_ERROR = 4;
    /**
     * 支付结果查询失败
     */
    public static final int PAY_RESULT_ERROR = 5;

    /**
     * 微信link加载完成
     */
    public static final int PAY_WXPAY_LOAD = 6;

    /**
     * 查询支付宝动作
     */
    public static final int PAY_ALIPAY_STATUS = 1;

    /**
     * 查询微信动作
     */
    public static final int PAY_WEIXIN_STATUS = 2;

    /**
     * 透明layout
     */
    private LinearLayout tr_layout;

    /**
     * 支付宝orderinfo
     */
    private String orderinfostr;

    /**
     * Hidden web page that builds the weixin order; it is created and loaded in onCreate before
     * any button is pressed, so the page can finish loading while the user is still choosing.
     */
    private WebView wxWebview;
    /**
     * Set by onPageFinished once the pay page URL has finished, and read by the PAY_WXPAY_LOAD
     * polling loop; both run on the main thread, so no locking is needed.
     */
    private boolean wxPageLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through MResource, so the resource names used
        // here must exist in the host app.
        setContentView(MResource.getLayout(this, "tr_pay_activity"));

        wxWebview = (WebView) findViewById(MResource.getId(this, "tr_webview"));

        WebSettings settings = wxWebview.getSettings();

        //支持javascript
        settings.setJavaScriptEnabled(true);
        // 设置默认编码
        settings.setDefaultTextEncodingName("UTF-8");
        // Lets the pay page open windows from script without a user gesture.
        wxWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wxWebview.setWebChromeClient(new WebChromeClient());

        WebViewClient webViewClient = new WebViewClient() {

            //返回true表示处理链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("trpayapp")) {
                    url = url.replace("trpayapp://", "");
                    String[] params = url.split("&");
                    Map<String, String> paramMap = new HashMap<>();
                    for (String param : params) {
                        // Each pair must contain "@@", or the index [1] throws; a repeated key
                        // keeps its last value.
                        paramMap.put(param.split("@@")[0], param.split("@@")[1]);
                    }

                    // A tip action hides the wait dialog; any code other than "1" is reported as a
                    // failed order through paramHandler.
                    if (paramMap.get("action").equals("tip")) {
                        dialogUtils.dissDialog();
                        // With code 0, as in the example above, PAY_TYPE_ERROR is sent and a toast
                        // follows.
                        if (!paramMap.get("code").equals("1")) {
                            Message msg = paramHandler.obtainMessage();
                            msg.what = PAY_TYPE_ERROR;
                            paramHandler.sendMessage(msg);
                        }
                    }
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                    // After 2.5 seconds, a dialog asks whether payment finished; both buttons show
                    // the wait dialog and ask the server for the real order status, so the user's
                    // choice does not decide the result.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogUtils.showAlertDialog("支付提示：", "请确认，是否支付完成?", "支付失败", "支付完成", false, true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogUtils.showDialog(TrPayAcitivity.this);
                                    queryWxOrderStatus();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogUtils.showDialog(TrPayAcitivity.this);
                                    queryWxOrderStatus();
                                }
                            }, TrPayAcitivity.this);
                        }
                    }, 2500);

                    return true;
                } else {
                    //处理http和https开头的url
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://gateway.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the pay page as ready; only a URL ending in the pay page path sets the
                // flag, so redirects or other pages leave it false.
                if (url.endsWith("pay/wxpay.jsp")) {
                    wxPageLoad = true;
                }
            }

            /**
             * 拒绝证书有误的https请求
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts any https load whose certificate fails validation, so such a
                // page never loads.
                handler.cancel();
            }
        };
        wxWebview.setWebViewClient(webViewClient);

        // Starts loading the pay page at once; the load is asynchronous and continues while the
        // rest of onCreate runs.
        wxWebview.loadUrl("http://gateway.example/h5/pay/wxpay.jsp");


        // The order comes serialized in the Intent; on null the method returns after a toast, so
        // no labels or click listeners are set.
        payParam = (PayParam) getIntent().getSerializableExtra("PayParam");
        if (payParam == null) {
            Toast.makeText(this, "支付参数不全！", Toast.LENGTH_LONG).show();
            return;
        }

        // Clearing the flag here cannot lose a page-finished event, since onPageFinished also runs
        // on the main thread and cannot interleave with onCreate.
        wxPageLoad = false;

        tr_tv_good_name = (TextView) findViewById(MResource.getId(this, "tr_tv_good_name"));
        tr_tv_good_price = (TextView) findViewById(MResource.getId(this, "tr_tv_good_price"));

        ll_alipay = (LinearLayout) findViewById(MResource.getId(this, "ll_alipay"));
        ll_weixin = (LinearLayout) findViewById(MResource.getId(this, "ll_weixin"));
        ll_union = (LinearLayout) findViewById(MResource.getId(this, "ll_union"));
        tr_layout = (LinearLayout) findViewById(MResource.getId(this, "tr_layout"));

        findViewById(MResource.getId(this, "tr_back_bt")).setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_union.setOnClickListener(this);

        initView();
    }

    private void initView() {
        tr_tv_good_name.setText(payParam.getTradename());
        // Amount is taken as a count of the smallest currency unit: e.g. 1999 becomes 1999 / 100.0
        // = 19.99 and shows as "￥19.99".
        tr_tv_good_price.setText("￥" + (payParam.getAmount().longValue() / 100.0));
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click, and the first match decides the route.
        if (v.getId() == MResource.getId(this, "ll_alipay")) {
            //支付宝支付
            dialogUtils.showDialog(this, "请稍候...");
            batchAlipaySignParam();

        } else if (v.getId() == MResource.getId(this, "ll_weixin")) {
            //微信支付
            dialogUtils.showDialog(this, "请稍候...");
            batchWxSignParam();
        } else if (v.getId() == MResource.getId(this, "ll_union")) {
            //银联支付
            Intent intent = new Intent(this, TrPayUnionAcitivity.class);
            intent.putExtra("PayParam", payParam);
            startActivity(intent);
        } else if (v.getId() == MResource.getId(this, "tr_back_bt")) {
            // Back button closes the screen without sending any result to the listener.
            finish();
        }
    }

    // 微信签名参数
    private void batchWxSignParam() {
        // Starts the polling loop in paramHandler, which waits for the pay page and then hands it
        // the order.
        paramHandler.sendEmptyMessage(PAY_WXPAY_LOAD);
    }

    // 支付宝签名参数
    public void batchAlipaySignParam() {

        // Network work runs on a plain thread, since HTTP on the main thread is refused by
        // Android; results return through paramHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://gateway.example/app/payorder/createOrder");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    // Body is a form-encoded string written after connect; the reply is read only
                    // after the writer is closed.
                    urlConnection.connect();

                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "utf-8"));

                    String backparams = "";
                    try {
                        // URLEncoder.encode throws on a null value, so a missing backparams is
                        // sent as an empty field.
                        backparams = URLEncoder.encode(payParam.getBackparams(), "utf-8");
                    } catch (Exception e) {
                        backparams = "";
                    }
                    // Signature fields from TrStringUtils come first, then the order fields;
                    // tradename and notifyurl are URL-encoded while outtradeno, channel, appkey
                    // and payuserid are sent as they are.
                    bw.write(TrStringUtils.getSignStr()
                            + "&payType=" + PAY_TYPE_ALIPAY
                            + "&tradename=" + URLEncoder.encode(String.valueOf(payParam.getTradename()), "utf-8")
                            + "&outtradeno=" + payParam.getOuttradeno()
                            + "&amount=" + payParam.getAmount()
                            + "&backparams=" + backparams
                            + "&channel=" + payParam.getChannel()
                            + "&appkey=" + payParam.getAppkey()
                            + "&notifyurl=" + URLEncoder.encode(String.valueOf(payParam.getNotifyurl()), "utf-8")
                            + "&payuserid=" + payParam.getPayuserid()
                            + "");

                    bw.flush();
                    bw.close();

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String tempStr = null;
                    String json = "";

                    // Lines are joined without separators, which is enough for a JSON body.
                    while ((tempStr = br.readLine()) != null) {
                        json += tempStr;
                    }
                    br.close();
                    urlConnection.disconnect();
                    System.out.println("json===" + json);
                    // A body that is not valid JSON throws here and falls into the catch, which
                    // reports PAY_TYPE_ERROR.
                    JSONObject jsonObject = new JSONObject(json);

                    Message msg = paramHandler.obtainMessage();
                    msg.what = PAY_TYPE_ALIPAY;
                    msg.obj = jsonObject;
                    paramHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = paramHandler.obtainMessage();
                    msg.what = PAY_TYPE_ERROR;
                    paramHandler.sendMessage(msg);
                }
            }
        }.start();
    }


    /**
     * Created in a field initializer, so it is bound to the main thread's looper and its cases may
     * touch views and show toasts.
     */
    private Handler paramHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_TYPE_ALIPAY:
                    // The wait dialog is hidden before the reply is checked, so every outcome
                    // below ends without it.
                    dialogUtils.dissDialog();
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        int status = jsonObject.getInt("status");
                        // Status -1 means the server refused the order; its tipMsg is shown and no
                        // payment starts.
                        if (status == -1) {
                            showTost(jsonObject.getString("tipMsg"));
                            return;
                        }

                        // Stored in a field so the pay thread below can read it; a missing result
                        // or orderinfo key throws and is reported as a failed order.
                        orderinfostr = jsonObject.getJSONObject("result").getString("orderinfo");

                        if (!TextUtils.isEmpty(orderinfostr)) {
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // PayTask.payV2 blocks until the user finishes in the Alipay
                                    // UI, which is why it runs on its own thread; passing true
                                    // asks the SDK to show its loading screen.
                                    PayTask alipay = new PayTask(TrPayAcitivity.this);
                                    Map<String, String> result = alipay.payV2(orderinfostr, true);
                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = PAY_TYPE_ALIPAY;
                                    msg.obj = result;
                                    // The raw result map goes to payHandler, which decides success
                                    // or failure.
                                    payHandler.sendMessage(msg);
                                }
                            };
                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            showTost("订单创建失败！");
                        }
                    } catch (Exception e) {
                        showTost("订单创建失败！");
                    }
                    break;
                case PAY_TYPE_WEIXIN:
                    dialogUtils.dissDialog();
                    JSONObject tempObject = (JSONObject) msg.obj;
                    try {
                        int status = tempObject.getInt("status");
                        if (status == -1) {
                            showTost(tempObject.getString("tipMsg"));
                            return;
                        }
                        String wxpayUrl = tempObject.getJSONObject("result").getString("wxpayurl");
                        if (TextUtils.isEmpty(wxpayUrl)) {
                            showTost("订单创建失败！");
                        }
                    } catch (Exception e) {
                        showTost("订单创建失败！");
                    }
                    break;
                case PAY_TYPE_ERROR:
                    dialogUtils.dissDialog();
                    showTost("订单创建失败！");
                    break;
                // Polls once a second until the pay page has loaded, e.g. a page that takes 2.3
                // seconds is checked at 0, 1, 2 and 3 seconds and used on the fourth check;
                // onDestroy removes any pending poll.
                case PAY_WXPAY_LOAD:
                    if (!wxPageLoad) {
                        paramHandler.sendEmptyMessageDelayed(PAY_WXPAY_LOAD, 1000);
                    } else {
                        dialogUtils.dissDialog();

                        // Order fields plus payType 2 and the time and sign pair from
                        // TrStringUtils; a JSONException only prints the trace, and the partly
                        // filled object is still sent.
                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("tradename", payParam.getTradename());//商品名字
                            jsonobj.put("outtradeno", payParam.getOuttradeno());
                            jsonobj.put("amount", payParam.getAmount());
                            jsonobj.put("backparams", payParam.getBackparams());
                            jsonobj.put("channel", payParam.getChannel());
                            jsonobj.put("appkey", payParam.getAppkey());
                            jsonobj.put("notifyurl", payParam.getNotifyurl());
                            jsonobj.put("payuserid", payParam.getPayuserid());
                            jsonobj.put("payType", PAY_TYPE_WEIXIN);
                            Map<String, String> map = TrStringUtils.getSignMap();
                            jsonobj.put("time", map.get("time"));
                            jsonobj.put("sign", map.get("sign"));
                            jsonobj.put("systemos", "andorid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 调用页面的下单方法
                        wxWebview.evaluateJavascript("window.batchOrder(" + JSONObject.quote(jsonobj.toString()) + ")", null);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Main-thread receiver for final results from the Alipay thread and from queryWxOrderStatus;
     * it hides the wait dialog first for every message.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialogUtils.dissDialog();
            switch (msg.what) {
                case PAY_TYPE_ALIPAY:
                    // PayResult wraps the SDK's result map; only resultStatus "9000" counts as
                    // success.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success reports the order number, amount and name back through the
                        // listener registered on the TrPay singleton.
                        TrPay.getInstance(TrPayAcitivity.this).getPayResultListener().onPayFinish(
                                TrPayAcitivity.this,
                                payParam.getOuttradeno(),
                                TrPayResult.RESULT_CODE_SUCC.getId(),
                                "支付成功",
                                TrPayType.TR_PAY_TYPE_ALIPAY.getId(),
                                payParam.getAmount(),
                                payParam.getTradename());
                    } else {
                        String memo = payResult.getMemo();

                        // An empty memo is replaced by a generic failure text, so the listener
                        // always gets a message.
                        if (TextUtils.isEmpty(memo)) {
                            memo = "支付失败";
                        }

                        TrPay.getInstance(TrPayAcitivity.this).getPayResultListener().onPayFinish(
                                TrPayAcitivity.this,
                                payParam.getOuttradeno(),
                                TrPayResult.RESULT_CODE_FAIL.getId(),
                                memo,
                                TrPayType.TR_PAY_TYPE_ALIPAY.getId(),
                                payParam.getAmount(),
                                payParam.getTradename());
                    }
                    break;
                // Also handles PAY_WEIXIN_STATUS, which shares the value 2 with this constant.
                case PAY_TYPE_WEIXIN:
                    JSONObject wxPayResult = (JSONObject) msg.obj;
                    try {
                        int status = wxPayResult.getInt("status");
                        // Status -1 only shows tipMsg and returns, so the listener is not called
                        // for this case.
                        if (status == -1) {
                            showTost(wxPayResult.getString("tipMsg"));
                            return;
                        }
                        // Any trade_state other than "SUCCESS" is reported as a failure; an empty
                        // one, or a missing key, only shows a toast.
                        String trade_state = wxPayResult.getJSONObject("result").getString("trade_state");
                        if (!TextUtils.isEmpty(trade_state)) {
                            if (trade_state.equals("SUCCESS")) {
                                TrPay.getInstance(TrPayAcitivity.this).getPayResultListener().onPayFinish(
                                        TrPayAcitivity.this,
                                        payParam.getOuttradeno(),
                                        TrPayResult.RESULT_CODE_SUCC.getId(),
                                        "支付成功",
                                        TrPayType.TR_PAY_TYPE_WEIXIN.getId(),
                                        payParam.getAmount(),
                                        payParam.getTradename());
                            } else {
                                TrPay.getInstance(TrPayAcitivity.this).getPayResultListener().onPayFinish(
                                        TrPayAcitivity.this,
                                        payParam.getOuttradeno(),
                                        TrPayResult.RESULT_CODE_FAIL.getId(),
                                        "支付失败",
                                        TrPayType.TR_PAY_TYPE_WEIXIN.getId(),
                                        payParam.getAmount(),
                                        payParam.getTradename());
                            }
                        } else {
                            showTost("支付失败！");
                        }
                    } catch (Exception e) {
                        showTost("支付失败！");
                    }
                    break;
                // A failed status query shows a toast and leaves the listener uncalled, so the
                // user can confirm again from the dialog.
                case PAY_RESULT_ERROR:
                    showTost("支付失败！");
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Asks the server for the weixin order state by outtradeno and appkey; the reply goes to
     * payHandler as PAY_WEIXIN_STATUS, and any failure as PAY_RESULT_ERROR.
     */
    public void queryWxOrderStatus() {

        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://gateway.example/app/payorder/queryWxOrder");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.connect();

                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "utf-8"));
                    // Same signature prefix as order creation, but only the fields needed to find
                    // the order.
                    bw.write(TrStringUtils.getSignStr()
                            + "&payType=" + PAY_TYPE_WEIXIN
                            + "&outtradeno=" + payParam.getOuttradeno()
                            + "&appkey=" + payParam.getAppkey()
                            + "");

                    bw.flush();
                    bw.close();

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String tempStr = null;
                    String json = "";

                    while ((tempStr = br.readLine()) != null) {
                        json += tempStr;
                    }
                    br.close();
                    urlConnection.disconnect();
                    System.out.println("json===" + json);
                    JSONObject jsonObject = new JSONObject(json);

                    Message msg = payHandler.obtainMessage();
                    msg.what = PAY_WEIXIN_STATUS;
                    msg.obj = jsonObject;
                    payHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = payHandler.obtainMessage();
                    msg.what = PAY_RESULT_ERROR;
                    payHandler.sendMessage(msg);
                }
            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        // Stops the polling loop so no poll runs against a destroyed Activity; other pending
        // messages are left in place.
        paramHandler.removeMessages(PAY_WXPAY_LOAD);
        super.onDestroy();
    }

    /**
     * Long toast used for every user-facing error in this screen.
     */
    private void showTost(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
