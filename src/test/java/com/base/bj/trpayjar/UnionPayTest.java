/*
 * Follows the UnionPay path from the cashier to a form activity, and from there to a list activity
 * for picking the bank and the card type. Robolectric launches nothing itself, so each hop takes
 * the Intent the previous screen started and builds the next activity by hand. Results travel back
 * through callOnActivityResult. done() is overridden so that awaitOutcome waits for the list to
 * fill rather than for the listener.
 */
package com.base.bj.trpayjar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.base.bj.trpayjar.utils.MResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class UnionPayTest extends CashierTestBase {

    private TrPayUnionAcitivity form;
    private ListView list;

    @Override
    protected boolean done() {
        // list is null until openList has found it. A toast also ends the wait, which is how the
        // refusal test stops before any rows arrive.
        return list != null && list.getCount() > 0;
    }

    private void openForm() {
        TrPayAcitivity cashier = openCashier("U-1");
        cashier.findViewById(MResource.getId(cashier, "ll_union")).performClick();
        Intent started = shadowOf(cashier).getNextStartedActivity();
        assertEquals(TrPayUnionAcitivity.class.getName(), started.getComponent().getClassName());
        // The form must be started with a PayParam extra of its own.
        assertNotNull(started.getSerializableExtra("PayParam"));
        form = Robolectric.buildActivity(TrPayUnionAcitivity.class, started).setup().get();
    }

    private TextView field(String name) {
        return form.findViewById(MResource.getId(form, name));
    }

    /** Taps a form field and opens the list it asks for with the given request code. */
    private TrSelectListActivity openList(String fieldName, int reqCode) throws InterruptedException {
        field(fieldName).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(reqCode, request.requestCode);
        // The request code must match twice: once as the startActivityForResult code, and once as
        // a reqCode int extra in the started Intent.
        assertEquals(reqCode, request.intent.getIntExtra("reqCode", -1));
        TrSelectListActivity select = Robolectric.buildActivity(TrSelectListActivity.class, request.intent).setup().get();
        list = select.findViewById(MResource.getId(select, "lv_select_data"));
        awaitOutcome();
        return select;
    }

    private Object[] shown() {
        Object[] items = new Object[list.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getItemAtPosition(i);
        }
        return items;
    }

    /** Hands what the list activity finished with back to the form, as the request code asked. */
    private void returnToForm(TrSelectListActivity select, int reqCode) {
        assertTrue(select.isFinishing());
        // Robolectric does not deliver results between activities, so the list's result code and
        // Intent are handed to the form's onActivityResult by hand.
        shadowOf(form).callOnActivityResult(reqCode, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void banksAndCardTypeComeBackToTheForm() throws Exception {
        openForm();
        TrSelectListActivity select = openList("tr_ed_openbank", 1);
        // GatewayStub sends banks sorted by border (ICBC 1, CCB 2, ABC 3), which differs from
        // their id order 3, 1, 2. Seeing this order shows the list keeps the order it was given.
        assertArrayEquals(new Object[]{"中国工商银行", "中国建设银行", "中国农业银行"}, shown());
        // Picks row 1, so the form is expected to show 中国建设银行.
        shadowOf(list).performItemClick(1);
        returnToForm(select, 1);
        assertEquals("中国建设银行", field("tr_ed_openbank").getText().toString());

        select = openList("tr_ed_cardtype", 2);
        assertArrayEquals(new Object[]{"0-借记卡", "1-信用卡"}, shown());
        shadowOf(list).performItemClick(0);
        returnToForm(select, 2);
        assertEquals("0-借记卡", field("tr_ed_cardtype").getText().toString());

        select = openList("tr_ed_openbank", 1);
        // Leaving the list by its back button must leave the earlier bank choice on the form
        // unchanged.
        select.findViewById(MResource.getId(select, "tr_back_bt")).performClick();
        returnToForm(select, 1);
        assertEquals("中国建设银行", field("tr_ed_openbank").getText().toString());
    }

    @Test
    public void gatewayRefusalShowsItsTip() throws Exception {
        gateway.closeForMaintenance();
        openForm();
        openList("tr_ed_openbank", 1);
        assertEquals("系统维护中", ShadowToast.getTextOfLatestToast());
        // The list stays empty, so the wait ended on the toast alone.
        assertEquals(0, list.getCount());
    }
}
