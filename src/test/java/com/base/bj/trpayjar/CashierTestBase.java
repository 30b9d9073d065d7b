package com.base.bj.trpayjar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.base.bj.trpayjar.listener.PayResultListener;
import com.base.bj.trpayjar.utils.TrPay;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayStub;

/**
 * Opens the cashier as a host app does, through TrPay.callPay, against the gateway stub, and keeps
 * what the listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CashierTestBase {

    protected GatewayStub gateway;
    /** outtradeno, resultCode, resultString, payType, amount, tradename of the last onPayFinish */
    protected Object[] heard;

    @Before
    public void startGateway() throws Exception {
        // A new gateway starts for each test; start() points the HTTP proxy at its new port.
        gateway = GatewayStub.start();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    protected TrPayAcitivity openCashier(String outtradeno) {
        return openCashier("会员月卡", outtradeno);
    }

    protected TrPayAcitivity openCashier(String tradename, String outtradeno) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // TrPay is a singleton, so each test initializes it again and gives it a new listener.
        TrPay.getInstance(host).initPaySdk("test-appkey", "test-channel");
        TrPay.getInstance(host).callPay(tradename, outtradeno, 150L, "a=1&b=2", "http://notify.example/n",
                "user-1", new PayResultListener() {
                    @Override
                    public void onPayFinish(Context context, String outtradeno, int resultCode,
                                            String resultString, int payType, Long amount, String tradename) {
                        // This is replaced on every finish, so a test sees only the last call.
                        heard = new Object[]{outtradeno, resultCode, resultString, payType, amount, tradename};
                    }
                });
        // callPay only asks to start the activity; Robolectric records the intent, and the cashier
        // is built from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TrPayAcitivity.class, started).setup().get();
    }

    /** What awaitOutcome waits for besides a toast: by default, that the listener has heard. */
    protected boolean done() {
        return heard != null;
    }

    /** Idles the main looper until done() or a toast shows, for 5 s at most. */
    protected void awaitOutcome() throws InterruptedException {
        // 250 rounds of 20 ms make the 5 s cap. The sleep lets background work progress, and
        // idle() runs what it posted to the main looper. A toast also ends the wait, because
        // refusals show one without calling the listener.
        for (int i = 0; i < 250 && !done() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
