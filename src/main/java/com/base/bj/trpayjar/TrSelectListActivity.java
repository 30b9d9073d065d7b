/*
 * Lists either server-loaded banks or two fixed card types, chosen by the "reqCode" extra. For
 * banks, queryBanks runs an HTTP POST on a background thread and posts the parsed JSON to
 * bankHandler, which runs on the main thread and fills banks and datasouce before refreshing the
 * adapter. Tapping a row maps the shown text back to a TrBank by name, or returns the text itself
 * for card types. onCreate must create the adapter before initData, because both initData and the
 * handler call notifyDataSetChanged on it.
 */
package com.base.bj.trpayjar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.bj.trpayjar.domain.TrBank;
import com.base.bj.trpayjar.utils.MResource;
import com.base.bj.trpayjar.utils.TrStringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表查询选择界面
 * Picks a bank or a card type and hands the choice back through setResult, with the request
 * code also used as the result code.
 **/

public class TrSelectListActivity extends Activity {
    ListView lvSelectData;
    ArrayAdapter<String> adapter = null;
    private TextView tv_title;
    /**
     * Stays -1 when the extra is missing; then initData loads nothing and a tap on the back view
     * returns -1 as the result code.
     */
    private int reqCode = -1;

    private static final int SELECT_OPEN_BANK = 1;
    private static final int SELECT_CARD_TYPE = 2;

    /**
     * The only message code bankHandler handles; any other message falls through the switch and is
     * ignored.
     */
    private static final int BANK_QUERY_END = 1;

    /**
     * datasouce is the adapter's backing list and holds the rows on screen; banks holds the
     * matching TrBank objects, appended in the same order.
     */
    private List<String> datasouce = new ArrayList<>();
    private List<TrBank> banks = new ArrayList<>();


    /**
     * Built during field initialisation on the main thread, so it binds to the main looper and can
     * touch the adapter and show toasts. Overriding dispatchMessage sends every message through
     * this switch.
     */
    private Handler bankHandler = new Handler() {

        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case BANK_QUERY_END:
                    // When the request failed, obj is null and the next line throws; the catch
                    // below turns that into the failure toast.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        int status = jsonObject.getInt("status");
                        // A status of -1 means the server refused, and its tipMsg is shown as it
                        // was sent.
                        if (status == -1) {
                            showTost(jsonObject.getString("tipMsg"));
                        } else {
                            JSONArray jarray = jsonObject.getJSONObject("result").getJSONArray("banks");
                            // An empty bank array shows a failure toast and leaves the list as it
                            // was.
                            if (jarray == null || jarray.length() == 0) {
                                showTost("操作失败！");
                                return;
                            }

                            datasouce.clear();

                            for (int i = 0; i < jarray.length(); i++) {
                                TrBank bank = new TrBank();
                                bank.setId(jarray.getJSONObject(i).getLong("id"));
                                bank.setBorder(jarray.getJSONObject(i).getInt("border"));
                                bank.setCode(jarray.getJSONObject(i).getString("code"));
                                bank.setName(jarray.getJSONObject(i).getString("name"));
                                banks.add(bank);
                                datasouce.add(bank.getName());
                            }
                            // The adapter wraps datasouce directly, so this call is what makes the
                            // new names appear in the list.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        showTost("订单创建失败！");
                    }
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayout(this, "tr_activity_select_list"));
        lvSelectData = (ListView) findViewById(MResource.getId(this, "lv_select_data"));
        tv_title = (TextView) findViewById(MResource.getId(this, "tv_title"));
        findViewById(MResource.getId(this, "tr_back_bt")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns an empty intent with reqCode as the result code; the caller finds no
                // extras and changes nothing.
                setResult(reqCode, intent);
                finish();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, datasouce);
        lvSelectData.setAdapter(adapter);
        lvSelectData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (reqCode == SELECT_OPEN_BANK) {
                    Intent intent = new Intent();
                    // Scans for the first bank whose name equals the tapped text, so duplicate
                    // names resolve to the earliest one. With no match, the intent carries no
                    // "SelBank".
                    for (int index = 0; index < banks.size(); index++) {
                        if (banks.get(index).getName().equals(adapter.getItem(i))) {
                            intent.putExtra("SelBank", banks.get(index));
                            break;
                        }
                    }
                    setResult(reqCode, intent);
                } else if (reqCode == SELECT_CARD_TYPE) {
                    Intent intent = new Intent();
                    // Returns the whole row text with its number prefix, such as "0-借记卡".
                    intent.putExtra("SelCardType", adapter.getItem(i));
                    setResult(reqCode, intent);
                }
                finish();
            }
        });
        // Read after the listeners are set, but they read reqCode only when clicked, and initData
        // below needs it set.
        reqCode = getIntent().getIntExtra("reqCode", -1);

        initData();
    }

    private void initData() {
        if (reqCode == SELECT_OPEN_BANK) {
            queryBanks();
            tv_title.setText("选择开户行");
        } else if (reqCode == SELECT_CARD_TYPE) {
            tv_title.setText("选择卡的类型");
            datasouce.clear();
            datasouce.add("0-借记卡");
            datasouce.add("1-信用卡");
            adapter.notifyDataSetChanged();
        }
    }

    private void queryBanks() {

        // Network I/O runs off the main thread; the result returns to the UI only through
        // bankHandler.
        new Thread() {
            @Override
            public void run() {
                // The message is obtained before the try so it is always sent, with obj set only
                // when the whole exchange and JSON parse succeed.
                Message msg = bankHandler.obtainMessage();
                msg.what = BANK_QUERY_END;
                try {
                    URL url = new URL("http://gateway.example/app/payorder/queryBanks");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.connect();

                    // The request body is the string from TrStringUtils.getSignStr, encoded as
                    // UTF-8; closing the writer ends the body before the response is read.
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "utf-8"));
                    bw.write(TrStringUtils.getSignStr());
                    bw.flush();
                    bw.close();

                    // No charset is passed, so the response is decoded with the platform's default
                    // charset.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String tempStr = null;
                    String json = "";

                    // readLine drops line breaks, so a multi-line response is joined without
                    // separators; JSON parses the same either way.
                    while ((tempStr = br.readLine()) != null) {
                        json += tempStr;
                    }
                    br.close();
                    urlConnection.disconnect();
                    msg.obj = new JSONObject(json);
                } catch (Exception e) {
                    // 没有obj时handler提示失败
                    e.printStackTrace();
                }
                bankHandler.sendMessage(msg);
            }
        }.start();
    }

    private void showTost(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
