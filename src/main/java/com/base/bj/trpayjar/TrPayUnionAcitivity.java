/*
 * Shows a bank-card payment form whose layout and view ids are looked up by name through MResource
 * at run time. onCreate inflates the layout, initView stores the views in fields, and bindEvent
 * then registers this activity as the click listener on five of them; bindEvent must run after
 * initView because it uses those fields. Tapping the bank or card-type field opens
 * TrSelectListActivity for a result, and onActivityResult stores the returned choice and shows it
 * in the tapped field. The back view closes the screen.
 */
package com.base.bj.trpayjar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.bj.trpayjar.domain.TrBank;
import com.base.bj.trpayjar.utils.MResource;

public class TrPayUnionAcitivity extends Activity implements View.OnClickListener {

    private EditText tr_ed_name;
    private EditText tr_ed_idno;
    private EditText tr_ed_cardno;
    private TextView tr_ed_openbank;
    private TextView tr_ed_cardtype;
    private LinearLayout tr_ll_activiedate;
    private EditText tr_ed_activedate;
    private LinearLayout tr_ll_lastthree;
    private EditText tr_ed_lastthree;
    private EditText tr_ed_phone;
    private EditText tr_ed_verifycode;
    private Button tr_btn_pay;
    private TextView tr_back_bt;
    private TextView tr_tv_getverify;

    /**
     * Request codes sent both as the request code and as the "reqCode" extra; they must equal the
     * constants TrSelectListActivity branches on, or the picker shows an empty list.
     */
    private static final int SELECT_OPEN_BANK = 1;
    private static final int SELECT_CARD_TYPE = 2;

    /**
     * Picker results, stored only by onActivityResult; they stay null until the user makes a
     * choice.
     */
    private TrBank selBank;
    private String selCardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by its resource name, so renaming the layout file breaks this lookup
        // at run time rather than at compile time.
        setContentView(MResource.getLayout(this, "tr_union_pay_activity"));
        initView();
        bindEvent();
    }

    private void initView() {
        tr_ed_name = (EditText) findViewById(MResource.getId(this, "tr_ed_name"));
        tr_ed_idno = (EditText) findViewById(MResource.getId(this, "tr_ed_idno"));
        tr_ed_cardno = (EditText) findViewById(MResource.getId(this, "tr_ed_cardno"));
        tr_ed_openbank = (TextView) findViewById(MResource.getId(this, "tr_ed_openbank"));
        tr_ed_cardtype = (TextView) findViewById(MResource.getId(this, "tr_ed_cardtype"));
        tr_ll_activiedate = (LinearLayout) findViewById(MResource.getId(this, "tr_ll_activiedate"));
        tr_ed_activedate = (EditText) findViewById(MResource.getId(this, "tr_ed_activedate"));
        tr_ll_lastthree = (LinearLayout) findViewById(MResource.getId(this, "tr_ll_lastthree"));
        tr_ed_lastthree = (EditText) findViewById(MResource.getId(this, "tr_ed_lastthree"));
        tr_ed_phone = (EditText) findViewById(MResource.getId(this, "tr_ed_phone"));
        tr_ed_verifycode = (EditText) findViewById(MResource.getId(this, "tr_ed_verifycode"));
        tr_btn_pay = (Button) findViewById(MResource.getId(this, "tr_btn_pay"));
        tr_back_bt = (TextView) findViewById(MResource.getId(this, "tr_back_bt"));
        tr_tv_getverify = (TextView) findViewById(MResource.getId(this, "tr_tv_getverify"));

    }

    private void bindEvent() {
        tr_btn_pay.setOnClickListener(this);
        tr_back_bt.setOnClickListener(this);
        tr_tv_getverify.setOnClickListener(this);
        tr_ed_openbank.setOnClickListener(this);
        tr_ed_cardtype.setOnClickListener(this);
    }

    private void showTost(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by reference against the fields set in initView, so each branch
        // works only once initView has run.
        if (v == tr_back_bt) {
            finish();
        } else if (v == tr_btn_pay || v == tr_tv_getverify) {
            // pay and verify-code clicks are not handled yet
        } else if (v == tr_ed_openbank) {
            Intent intent = new Intent(this, TrSelectListActivity.class);
            // The picker reads this extra to decide whether to load banks from the server or show
            // the fixed card types.
            intent.putExtra("reqCode", SELECT_OPEN_BANK);
            startActivityForResult(intent, SELECT_OPEN_BANK);
        } else if (v == tr_ed_cardtype) {
            Intent intent = new Intent(this, TrSelectListActivity.class);
            intent.putExtra("reqCode", SELECT_CARD_TYPE);
            startActivityForResult(intent, SELECT_CARD_TYPE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's back button returns an intent with no extras, and an unmatched bank name
        // returns no "SelBank", so both fail this check and leave the field unchanged. resultCode
        // is ignored and only requestCode routes the value. For example, choosing "1-信用卡" sends
        // "SelCardType" with request code 2, which sets selCardType and the field text.
        if (data != null && (data.getSerializableExtra("SelBank") != null || data.getStringExtra("SelCardType") != null)) {
            if (requestCode == SELECT_OPEN_BANK) {
                selBank = (TrBank) data.getSerializableExtra("SelBank");
                tr_ed_openbank.setText(selBank.getName());
            } else if (requestCode == SELECT_CARD_TYPE) {
                selCardType = data.getStringExtra("SelCardType");
                tr_ed_cardtype.setText(selCardType);
            }
        }
    }
}
