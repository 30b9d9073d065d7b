package com.base.bj.trpayjar.listener;

import android.content.Context;

/**
 * 支付结果回调，由调用方在TrPay.callPay时传入
 */
public interface PayResultListener {

    /**
     * @param resultCode TrPayResult的id
     * @param payType    TrPayType的id
     */
    void onPayFinish(Context context, String outtradeno, int resultCode, String resultString,
                     int payType, Long amount, String tradename);
}
