/*
 * Walk-through of a host integration rather than a set of assertions. It starts GatewayStub,
 * creates a host Activity, initialises TrPay and calls callPay with a printing listener. It then
 * builds the cashier from the Intent callPay started, prints the name and price shown, taps
 * Alipay, and pumps the main looper until the listener fires or about 5 s pass.
 */
package com.base.bj.trpayjar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.base.bj.trpayjar.listener.PayResultListener;
import com.base.bj.trpayjar.utils.MResource;
import com.base.bj.trpayjar.utils.TrPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gateway.GatewayStub;

/**
 * The host app's part, with Robolectric as the Android host and the gateway stub as the gateway:
 * mvn -q test -Dtest=TrPayExample
 */
@RunWith(RobolectricTestRunner.class)
public class TrPayExample {

    /**
     * Set by the listener; the wait loop below stops as soon as it is true.
     */
    private volatile boolean finished;

    @Test
    public void payForAnOrder() throws Exception {
        GatewayStub gateway = GatewayStub.start();
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();

        TrPay.getInstance(app).initPaySdk("demo-appkey", "demo-channel");
        // The nanoTime suffix gives each run a distinct order number. The empty backparams and
        // notifyurl are passed on as they are.
        TrPay.getInstance(app).callPay("会员月卡", "DEMO-" + System.nanoTime(), 150L, "", "", "user-1",
                new PayResultListener() {
                    @Override
                    public void onPayFinish(Context context, String outtradeno, int resultCode,
                                            String resultString, int payType, Long amount, String tradename) {
                        System.out.println("listener: order " + outtradeno + ", resultCode " + resultCode
                                + ", " + resultString + ", payType " + payType + ", amount " + amount);
                        finished = true;
                    }
                });

        // Robolectric does not launch started activities, so the Intent callPay started is taken
        // from the host's shadow and the cashier is built from it by hand.
        Activity cashier = Robolectric.buildActivity(TrPayAcitivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        System.out.println("cashier shows: "
                + ((TextView) cashier.findViewById(MResource.getId(cashier, "tr_tv_good_name"))).getText() + " "
                + ((TextView) cashier.findViewById(MResource.getId(cashier, "tr_tv_good_price"))).getText());

        System.out.println("tap 支付宝");
        cashier.findViewById(MResource.getId(cashier, "ll_alipay")).performClick();
        // Up to 250 rounds of a 20 ms sleep plus a main-looper idle, about 5 s, so posted
        // callbacks get to run. If the listener never fires, the test still ends quietly.
        for (int i = 0; i < 250 && !finished; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The gateway is stopped only on the normal path; an exception above leaves it serving.
        gateway.stop();
    }
}
