/*
 * Runs the Alipay path: each test opens the cashier through CashierTestBase, taps ll_alipay and
 * waits for a listener call or a toast. PayTask answers unpaid unless a test sets it paid. The
 * @After resets that static flag so one test's answer never carries into the next.
 */
package com.base.bj.trpayjar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.sdk.app.PayTask;
import com.base.bj.trpayjar.domain.TrPayResult;
import com.base.bj.trpayjar.utils.MResource;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AlipayTest extends CashierTestBase {

    @After
    public void answerUnpaid() {
        PayTask.answerPaid(false);
    }

    private void tapAlipay(TrPayAcitivity cashier) throws InterruptedException {
        cashier.findViewById(MResource.getId(cashier, "ll_alipay")).performClick();
        awaitOutcome();
    }

    @Test
    public void unpaidReportsFailureWithMemo() throws Exception {
        tapAlipay(openCashier("A-1"));
        // Expected, in order: the order number, the failure code, PayTask's memo, payType 1,
        // amount 150 and the trade name openCashier passes.
        assertArrayEquals(new Object[]{"A-1", TrPayResult.RESULT_CODE_FAIL.getId(), "用户中途取消", 1, 150L, "会员月卡"}, heard);
    }

    @Test
    public void paidReportsSuccess() throws Exception {
        PayTask.answerPaid(true);
        tapAlipay(openCashier("A-2"));
        assertEquals(TrPayResult.RESULT_CODE_SUCC.getId(), heard[1]);
        assertEquals("支付成功", heard[2]);
    }

    @Test
    public void gatewayRefusalShowsItsTip() throws Exception {
        // An empty order number is refused by the gateway, so its tip is expected as a toast and
        // the listener is never called.
        tapAlipay(openCashier(""));
        assertEquals("订单参数不全", ShadowToast.getTextOfLatestToast());
        assertNull(heard);
    }

    @Test
    public void unreachableGatewayShowsOrderFailure() throws Exception {
        gateway.stop();
        tapAlipay(openCashier("A-3"));
        assertEquals("订单创建失败！", ShadowToast.getTextOfLatestToast());
    }
}
