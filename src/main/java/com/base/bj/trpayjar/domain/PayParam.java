/*
 * Immutable holder of one payment request, filled from the host's order fields plus the appkey and
 * channel stored by initPaySdk. There are no setters, so each getter returns exactly what the
 * constructor received.
 */
package com.base.bj.trpayjar.domain;

import java.io.Serializable;

/**
 * 支付参数，由TrPay.callPay生成，以"PayParam"传给收银台
 */
public class PayParam implements Serializable {
    private String tradename;
    private String outtradeno;
    /**
     * In cents: TrPayTest passes 150 and expects the cashier to show ￥1.5.
     */
    private Long amount;
    private String backparams;
    private String notifyurl;
    private String payuserid;
    private String appkey;
    private String channel;

    /**
     * No argument is checked here, so null or empty values pass straight through. AlipayTest
     * expects an empty outtradeno to come back later as the gateway's refusal tip.
     */
    public PayParam(String tradename, String outtradeno, Long amount, String backparams,
                    String notifyurl, String payuserid, String appkey, String channel) {
        this.tradename = tradename;
        this.outtradeno = outtradeno;
        this.amount = amount;
        this.backparams = backparams;
        this.notifyurl = notifyurl;
        this.payuserid = payuserid;
        this.appkey = appkey;
        this.channel = channel;
    }

    public String getTradename() {
        return tradename;
    }

    public String getOuttradeno() {
        return outtradeno;
    }

    /**
     * 金额，单位分
     */
    public Long getAmount() {
        return amount;
    }

    public String getBackparams() {
        return backparams;
    }

    public String getNotifyurl() {
        return notifyurl;
    }

    public String getPayuserid() {
        return payuserid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getChannel() {
        return channel;
    }
}
