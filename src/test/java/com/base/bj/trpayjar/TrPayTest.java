/*
 * Covers the cashier without any payment: what callPay packs and the cashier displays, how the
 * cashier reacts to a bare Intent, and the id lookup on TrPayType.
 */
package com.base.bj.trpayjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.base.bj.trpayjar.domain.PayParam;
import com.base.bj.trpayjar.domain.TrPayType;
import com.base.bj.trpayjar.utils.MResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TrPayTest extends CashierTestBase {

    @Test
    public void callPayOpensCashierWithNameAndPrice() {
        TrPayAcitivity cashier = openCashier("T-1");
        PayParam payParam = (PayParam) cashier.getIntent().getSerializableExtra("PayParam");
        assertEquals("test-appkey", payParam.getAppkey());
        assertEquals("user-1", payParam.getPayuserid());
        TextView name = cashier.findViewById(MResource.getId(cashier, "tr_tv_good_name"));
        TextView price = cashier.findViewById(MResource.getId(cashier, "tr_tv_good_price"));
        assertEquals("会员月卡", name.getText().toString());
        // 150 cents is expected as ￥1.5, so the price text drops a trailing zero rather than
        // showing ￥1.50.
        assertEquals("￥1.5", price.getText().toString());

        cashier.findViewById(MResource.getId(cashier, "tr_back_bt")).performClick();
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void cashierWithoutPayParamSaysSo() {
        // The Intent carries no PayParam extra, and the test expects a toast instead of a crash.
        Robolectric.buildActivity(TrPayAcitivity.class, new Intent()).setup();
        assertEquals("支付参数不全！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payTypeLooksUpById() {
        assertEquals(TrPayType.TR_PAY_TYPE_WEIXIN, TrPayType.valueOf(2));
        // No type has id 4, and valueOf(int) is expected to return null for it rather than throw.
        assertNull(TrPayType.valueOf(4));
    }
}
