/*
 * Shows one chat session and keeps it current by polling. The session id, peer user id and
 * nickname arrive as intent extras. When they are present, a one-second Timer drives a countdown
 * through a main-thread Handler, and each time the countdown runs out the session's full message
 * history is fetched again into the list that backs the ChatDetailAdapter. Sending a reply posts
 * the text, then resets the countdown and refetches at once. On close, the timer is cancelled and
 * the tagged send request is dropped.
 */
package calneza.com.yunshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fensario.net.ordinal.ProjJSONNetTaskListener;
import com.fensario.net.ordinal.ProjProtocolTask;
import com.fensario.net.projtask.ProjTaskHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import calneza.com.yunshow.AppController;
import calneza.com.yunshow.R;
import calneza.com.yunshow.VData;
import calneza.com.yunshow.adapter.ChatDetailAdapter;
import calneza.com.yunshow.bean.ChatDetailData;
import calneza.com.yunshow.bean.ModelUser;
import calneza.com.yunshow.common.BasicActivity;
import calneza.com.yunshow.listner.OpenZoneListner;
import calneza.com.yunshow.net.JsonObjectPostRequest;
import calneza.com.yunshow.net.VolleyPostListner;
import calneza.com.yunshow.netrequest.GetChatDetailActionTask;
import calneza.com.yunshow.tools.CommonUtil;

public class ChatActivity extends BasicActivity implements View.OnClickListener, OpenZoneListner {

    private final static String TAG = "ChatActivity";

    RelativeLayout view_back;
    RelativeLayout action_right_pre;
    RelativeLayout e_action_bar;
    TextView main_title_name;
    ListView listview;
    ChatDetailAdapter adapter;
    EditText edit_reply_content;
    TextView send_reply;
    /**
     * These default to empty strings, which are kept only when the intent has no extras; a key
     * missing from the extras makes Bundle.getString return null instead.
     */
    String sessionID = "";
    String uId = "";
    String uName = "";


    /**
     * This is the fixed start of the history window: every poll asks for messages from this time
     * until now, so each poll returns the whole history rather than only new messages.
     */
    String startAllTime = "2014-12-1 0:0:0";
    String startTime = "";
    /**
     * The same list instance is handed to the adapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    ArrayList<ChatDetailData> chatDetailDatas = new ArrayList<ChatDetailData>();


    /**
     * This is a daemon timer; startTimer replaces it because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    Timer calculateTimer = new Timer(true);
    TimerTask task;
    /**
     * Created on the main thread, so ticks sent from the timer thread are handled on the UI
     * thread; each tick counts recodeLength down, and once it has reached 1 the next tick stops
     * the timer and polls again.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // With countLength 10 and ticks at 0, 1, 2 … seconds, the count goes from 10 to 9 at 0
            // s and from 2 to 1 at 8 s; the tick at 9 s then triggers the refetch, so polls come
            // roughly every 9 seconds.
            if (recodeLength > 1) {
                recodeLength--;
            } else {
                // clearTimer runs first to cancel the running timer and reset recodeLength to 10;
                // setClickAgain then builds a new timer.
                clearTimer();
                setClickAgain();
            }
            super.handleMessage(msg);
        }
    };

    int countLength = 10;
    int recodeLength = countLength;

    Timer timer = null;
    boolean canSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initTiltBar();
        initView();
        initdata();
    }


    /**
     * Polling starts only when the intent carries extras; otherwise no timer runs and nothing is
     * fetched.
     */
    private void initdata() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                sessionID = bundle.getString("sessionID");
                uId = bundle.getString("user");
                uName = bundle.getString("nickname");
                main_title_name.setText(uName);
                setClickAgain();
                showLoadingDialog();
            }
        }
    }


    /**
     * Builds a GET URL with the user's phone as username and a time window from startAllTime to
     * the current time given by CommonUtil.
     */
    protected String getPostUrls() {
        String phone = VData.getUserData().getPhone();
        String url = "http://open2.appsite.example/V1.0/immessage/session/" + sessionID + "/message/?username=" + phone + "&timeStart=" + startAllTime + "&timeEnd=" + CommonUtil.getCurrentDateMinTime();
        return url;
    }

    private void requestAllDatas(String sTime) {
        JsonObjectPostRequest.requestGet(mContext, getPostUrls(), 1, new VolleyPostListner() {
            @Override
            public void volleyPostSuccess(int tag, JSONObject response) {
                try {


                    Object obj = response.opt("data");
                    ArrayList<ChatDetailData> detailDatas = ChatDetailData.parseChaDetailDatas(obj);
                    if (detailDatas.size() > 0) {
                        chatDetailDatas.addAll(detailDatas);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshListSelection();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                hideDialog();
            }

            @Override
            public void volleyPostError(int tag, VolleyError error) {
                error.printStackTrace();
                hideDialog();
            }
        }, null, "");
        showLoadingDialog();
    }

    /**
     * Fetches the session's messages between sTime and now as a task queued on ProjTaskHandler;
     * when the body's "error" is 0, the list is cleared and refilled, so each poll replaces the
     * list rather than appending to it.
     */
    private void requestAllData(String sTime) {
        String url = "http://open2.appsite.example/V1.0/immessage/session/" + sessionID + "/message/";
        CommonUtil.log(1, "url", url);
        GetChatDetailActionTask task = new GetChatDetailActionTask(new ProjJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ProjProtocolTask protocolTask, String body, long l) {
                CommonUtil.log(1, "requestAllData", body);
                if (!CommonUtil.isEmpty(body)) {
                    try {
                        JSONObject response = new JSONObject(body);
                        int errcode = response.optInt("error");
                        if (errcode == 0) {
                            chatDetailDatas.clear();
                            Object obj = response.opt("data");
                            ArrayList<ChatDetailData> detailDatas = ChatDetailData.parseChaDetailDatas(obj);
                            if (detailDatas.size() > 0) {
                                chatDetailDatas.addAll(detailDatas);
                            }
                            // The adapter refresh and scroll are posted with runOnUiThread so the
                            // views are touched on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshListSelection();
                                }
                            });
                        } else {
                            // A non-zero "error" code goes to dealVolleyFailRequest, and the list
                            // keeps its earlier contents.
                            dealVolleyFailRequest(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    hideDialog();
                }
            }

            @Override
            public void onConnectionError(ProjProtocolTask projProtocolTask, Exception e) {
                e.printStackTrace();
                hideDialog();
            }
        }, uId, url, sTime, CommonUtil.getCurrentDateMinTime(), this);
        startTime = CommonUtil.getCurrentDateMinTime();
        ProjTaskHandler projTaskHandler = ProjTaskHandler.getInstance();
        projTaskHandler.addTask(task);
    }


    protected String getPostUrl() {
        String phone = VData.getUserData().getPhone();
        String pageQuery = "?page=0&number=1000";
        return "http://open2.appsite.example/V2.0/sns/contact/" + phone + pageQuery;
    }

    protected String getSessionIdUrl(String uid) {
        String myUid = VData.getUserData().getPhone();
        return "http://open2.appsite.example/V1.0/immessage/session/query?userlist=" + myUid + ":" + uid;
    }

    private void initView() {
        e_action_bar = (RelativeLayout) findViewById(R.id.e_action_bar);
        view_back = (RelativeLayout) e_action_bar.findViewById(R.id.action_left_pre);
        main_title_name = (TextView) e_action_bar.findViewById(R.id.main_title_name);
        view_back.setVisibility(View.VISIBLE);
        view_back.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.chat_list);

        // This activity is passed to the adapter as its OpenZoneListner, and openZoneListner below
        // answers those callbacks.
        adapter = new ChatDetailAdapter(mContext, chatDetailDatas, imageLoader, roudOptions, this);
        listview.setAdapter(adapter);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        edit_reply_content = (EditText) findViewById(R.id.edit_reply_content);
        send_reply = (TextView) findViewById(R.id.send_reply);
        send_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastDoubleClick filters out quick repeat taps so that a double tap does not
                // send the reply twice.
                if (!CommonUtil.isFastDoubleClick()) {
                    sendReplyRequest();
                }
            }
        });

    }

    /**
     * Sends the typed text as a POST with username and text fields. With no phone stored it opens
     * LogInActivity instead, and empty text only shows an error toast.
     */
    protected void sendReplyRequest() {
        ModelUser userData = VData.getUserData();
        if (userData != null) {
            String phone = userData.getPhone();
            if (CommonUtil.isEmpty(phone)) {
                Intent intent = new Intent(mContext, LogInActivity.class);
                startActivity(intent);
            } else {
                // The keyboard is hidden before the content check, so it closes even when the text
                // is empty.
                hideSoft(edit_reply_content);
                String content = edit_reply_content.getText().toString();
                if (CommonUtil.isEmpty(content)) {
                    CommonUtil.showToast(mContext, getString(R.string.err_chat_content_err));
                } else {
                    String path = "http://open2.appsite.example/V1.0/immessage/session/" + sessionID + "/message/";
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("username", phone);
                    params.put("text", content);


                    JsonObjectPostRequest.requestPost(mContext, params, path, 1, new VolleyPostListner() {
                        @Override
                        public void volleyPostSuccess(int tag, JSONObject response) {
                            CommonUtil.log(1, " response", response.toString());
                            int errcode = response.optInt("error");
                            if (errcode == 0) {
                                // On success the countdown is reset and a refetch is issued at
                                // once, so the sent message appears without waiting for the next
                                // poll; the input is then cleared.
                                clearTimer();
                                setClickAgain();
                                edit_reply_content.setText("");
                                edit_reply_content.clearFocus();
                                refreshListSelection();
                            } else {
                                dealVolleyFailRequest(response);
                            }
                            hideDialog();
                        }

                        @Override
                        public void volleyPostError(int tag, VolleyError error) {
                            error.printStackTrace();
                            hideDialog();
                        }
                    }, null, "sendReplyRequest");
                    showLoadingDialog();
                }
            }
        }
    }


    /**
     * Notifies the adapter and scrolls to the last row; the count check avoids calling
     * setSelection(-1) on an empty list.
     */
    private void refreshListSelection() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            listview.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        clearTimer();
        // Cancels only the Volley requests tagged "sendReplyRequest".
        AppController.getInstance().cancelPendingRequests("sendReplyRequest");
        super.onDestroy();
    }

    /**
     * Asks the server for the session shared by the current user's phone and uid. When "error" is
     * 0, it opens a new ChatActivity with the same three extras that initdata reads.
     */
    protected void getSeesionIDByUid(final String uId, final String uName) {
        JsonObjectPostRequest.requestGet(mContext, getSessionIdUrl(uId), 1, new VolleyPostListner() {
            @Override
            public void volleyPostSuccess(int tag, JSONObject response) {
                try {
                    CommonUtil.log(1, " response", response.toString());
                    int errcode = response.optInt("error");
                    if (errcode == 0) {
                        // This local sessionID shadows the field, so the new screen gets the
                        // looked-up id while this screen keeps its own.
                        final String sessionID = response.optString("data");
                        CommonUtil.showToast(mContext, sessionID);
                        Intent intent = new Intent();
                        intent.setClass(ChatActivity.this, ChatActivity.class);
                        intent.putExtra("sessionID", sessionID);
                        intent.putExtra("user", uId);
                        intent.putExtra("nickname", uName);
                        startActivity(intent);
                    } else {
                        dealVolleyFailRequest(response);
                    }
                    hideDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void volleyPostError(int tag, VolleyError error) {

            }
        }, null, TAG);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_left_pre:
                back();
                break;
        }
    }

    private void back() {
        clearTimer();
        finish();
    }

    /**
     * 查看返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() finishes the activity, and the key still goes on to the superclass, so the
        // default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Cancels any earlier task and timer, then schedules a fresh task with no delay and a 1000 ms
     * period; each run only posts an empty message to handler.
     */
    private void startTimer() {
        if (calculateTimer != null) {
            if (task != null) {
                task.cancel();
            }
            calculateTimer.cancel();
            calculateTimer = new Timer(true);
            task = new TimerTask() {
                @Override
                public void run() {
                    Message m = new Message();
                    handler.sendMessage(m);
                }
            };

            calculateTimer.schedule(task, 0, 1000);
        }

    }

    /**
     * Does nothing until startTimer has created a task; after that it cancels both and restores
     * recodeLength so the next countdown starts again at 10.
     */
    private void clearTimer() {
        if ((calculateTimer != null) && (task != null)) {
            task.cancel();
            calculateTimer.cancel();
            recodeLength = countLength;
        }
    }


    /**
     * Restarts the countdown and immediately fetches the history from startAllTime; it runs at
     * start, when each countdown ends and after a successful send.
     */
    private void setClickAgain() {
        startTimer();
        requestAllData(startAllTime);
    }

    /**
     * Opens MySpacePageActivity for the message's user, passing the id as the "uid" extra; null
     * data is ignored.
     */
    @Override
    public void openZoneListner(int postion, ChatDetailData data) {
        if (data != null) {
            Intent intent = new Intent(this, MySpacePageActivity.class);
            intent.putExtra("uid", data.getUserID());
            startActivity(intent);
        }
    }
}
