/*
 * Process-wide singleton: the host calls initPaySdk to store appkey and channel, then calls
 * callPay. callPay keeps the listener, packs the order with the stored values into a PayParam, and
 * starts the cashier activity with it. getPayResultListener returns the listener of the latest
 * callPay, since each call overwrites it.
 */
package com.base.bj.trpayjar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.base.bj.trpayjar.TrPayAcitivity;
import com.base.bj.trpayjar.domain.PayParam;
import com.base.bj.trpayjar.listener.PayResultListener;

/**
 * 支付入口：initPaySdk后callPay打开收银台，结果由PayResultListener回调
 */
public class TrPay {

    private static TrPay instance;

    private Context context;
    private String appkey;
    private String channel;
    private PayResultListener payResultListener;

    public static synchronized TrPay getInstance(Context context) {
        if (instance == null) {
            instance = new TrPay();
        }
        // Every call replaces the stored context, so callPay starts from the context of whoever
        // called getInstance last.
        instance.context = context;
        return instance;
    }

    public void initPaySdk(String appkey, String channel) {
        this.appkey = appkey;
        this.channel = channel;
    }

    /**
     * @param amount 金额，单位分
     */
    public void callPay(String tradename, String outtradeno, Long amount, String backparams,
                        String notifyurl, String userid, PayResultListener listener) {
        payResultListener = listener;
        PayParam payParam = new PayParam(tradename, outtradeno, amount, backparams, notifyurl,
                userid, appkey, channel);
        Intent intent = new Intent(context, TrPayAcitivity.class);
        intent.putExtra("PayParam", payParam);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android rejects the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public PayResultListener getPayResultListener() {
        return payResultListener;
    }
}
