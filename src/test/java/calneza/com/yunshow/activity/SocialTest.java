/*
 * Robolectric tests drive the app's contact, chat, fan and follow, order and product screens
 * against a server that AppRun.server starts before every test. Each test logs in, opens or
 * follows activities, then uses AppRun.waitFor to poll until a list fills or a toast appears. The
 * helpers at the bottom call the server directly over HttpURLConnection to look up a chat session,
 * post a message or register a fresh user, which sets up state the screens must then show. Every
 * ChatActivity a test opens is closed through leave or its controller lifecycle, which stops its
 * polling timer.
 */
package calneza.com.yunshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

import calneza.com.yunshow.AppRun;
import calneza.com.yunshow.R;
import calneza.com.yunshow.bean.ChatDetailData;
import calneza.com.yunshow.bean.VHotTopic;
import calneza.com.yunshow.view.HTML5WebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Contacts, chat (and its empty message), fans and follows, orders, product page. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with the server available.
        AppRun.server();
    }

    // ---- contacts

    @Test
    public void contactsShowTheUsersContactsAndARowFindsOrCreatesTheSessionAndOpensTheChat() {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        AppRun.click(frame, R.id.action_right_text);
        Activity contacts = AppRun.follow(frame);
        assertTrue(contacts instanceof ContactActivity);
        ListView list = contacts.findViewById(R.id.my_followed_listview);
        // waitFor returns a boolean instead of throwing, so wrapping it in assertTrue turns a list
        // that never reaches two rows within 10 s into a test failure.
        assertTrue(AppRun.waitFor(() -> list.getCount() == 2, 10000));
        View red = list.getChildAt(0);
        assertEquals("小红", text(red, R.id.user_item_nickname));
        assertEquals("每天都要开心", text(red, R.id.user_item_signature));
        assertEquals("上海 上海", text(red, R.id.user_item_location));
        // The contact icon arrives asynchronously; loaded counts it as shown only once the view
        // holds the rounded drawable.
        assertTrue(AppRun.waitFor(() -> loaded((ImageView) list.getChildAt(0).findViewById(R.id.user_item_icon)), 10000));
        assertEquals("阿强", text(list.getChildAt(1), R.id.user_item_nickname));
        // Checks that the contact list was requested from the server for the logged-in phone
        // number, over the TLS endpoint.
        assertTrue(AppRun.sentTo("https://open2.service.example/V2.0/sns/contact/13800000001"));   // over TLS

        // openChat clicks the row and returns the Intent that launched ChatActivity, so the extras
        // show which session the row resolved to.
        Intent chat = openChat(contacts, list, 0);   // the seed's session with 小红 is found
        assertEquals("3001", chat.getStringExtra("sessionID"));
        assertEquals("小红", chat.getStringExtra("nickname"));
        Intent first = openChat(contacts, list, 1);  // one with 阿强 is created, then found again
        assertFalse(first.getStringExtra("sessionID").isEmpty());
        assertEquals("13800000003", first.getStringExtra("user"));
        // Clicking the same row a second time must return the same session ID, which shows the
        // session created by the first click is found again rather than duplicated.
        assertEquals(first.getStringExtra("sessionID"), openChat(contacts, list, 1).getStringExtra("sessionID"));
    }

    @Test
    public void aUserWithoutContactsIsToldSo() throws Exception {
        // A freshly registered user has no contacts, which makes the empty-list toast appear.
        newUser("新来的");
        Activity contacts = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
        assertTrue(AppRun.waitFor(() -> contacts.getString(R.string.no_contact).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, ((ListView) contacts.findViewById(R.id.my_followed_listview)).getCount());
    }

    /**
     * Clicks the row at pos, polls the shadow activity for the next started Intent and checks that
     * it targets ChatActivity. The one-element array lets the lambda store the Intent it found,
     * because a lambda cannot assign a local variable.
     */
    private static Intent openChat(Activity contacts, ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Intent[] started = {null};
        assertTrue(AppRun.waitFor(() -> (started[0] = shadowOf(contacts).getNextStartedActivity()) != null, 10000));
        assertEquals(ChatActivity.class.getName(), started[0].getComponent().getClassName());
        AppRun.idleFor(600);
        return started[0];
    }

    // ---- chat

    @Test
    public void chatShowsMineAndTheirsSendsATextThatThePartnerSeesAndPollsForNewOnes() throws Exception {
        // The session is looked up straight from the server before either user logs in, so both
        // users' chat screens open on the same session.
        String session = sessionOf("13800000003", "13800000001");
        AppRun.loggedIn("13800000003", "abc789", "阿强");
        ChatActivity mine = chat(session, "13800000001", "小明");
        ListView rows = mine.findViewById(R.id.chat_list);
        // nanoTime makes the text unique, so an identical message from an earlier run cannot
        // satisfy the wait.
        String text = "你好小明 " + System.nanoTime();
        AppRun.type(mine, R.id.edit_reply_content, text);
        AppRun.click(mine, R.id.send_reply);
        // Own messages appear in text1 and name1, and the partner's in text2 and name2, which is
        // how these checks tell the two sides apart.
        assertTrue(AppRun.waitFor(() -> lastRowSays(rows, R.id.text1, text), 10000));   // my own row
        assertEquals("", text(mine.getWindow().getDecorView(), R.id.edit_reply_content));
        assertEquals("阿强", text(last(rows), R.id.name1));

        // Switches the login to the partner, so the same session is now viewed from the other
        // side.
        AppRun.loggedIn("13800000001", "abc123", "小明");
        ChatActivity theirs = chat(session, "13800000003", "阿强");
        ListView other = theirs.findViewById(R.id.chat_list);
        assertTrue(AppRun.waitFor(() -> lastRowSays(other, R.id.text2, text), 10000));   // the partner's row
        assertEquals("阿强", text(last(other), R.id.name2));

        String more = "还在吗 " + System.nanoTime();
        // Posts a message into the session as the first user without using the UI, so it can only
        // reach the open screen through polling.
        post("http://open2.appsite.example/V1.0/immessage/session/" + session + "/message/",
                "{\"username\":\"13800000003\",\"text\":\"" + more + "\"}");
        // Uses the longer 30 s timeout because the message shows up only on a later poll.
        assertTrue(AppRun.waitFor(() -> more.equals(lastMessage(other).getText()), 30000));   // polled
        assertEquals(1, lastMessage(other).getType());   // theirs

        // Tapping the partner's avatar must open their space, and every post listed there must
        // carry the partner's nickname.
        last(other).findViewById(R.id.hos_iocn2).performClick();
        Activity space = AppRun.follow(theirs);
        assertTrue(space instanceof MySpacePageActivity);
        ListView posts = space.findViewById(R.id.space_listview);
        assertTrue(AppRun.waitFor(() -> posts.getCount() > 0, 10000));
        for (int i = 0; i < posts.getCount(); i++) assertEquals("阿强", ((VHotTopic) posts.getItemAtPosition(i)).getNickname());
        // Both chats are backed out of so that neither keeps polling after the test.
        leave(mine);
        leave(theirs);
    }

    @Test
    public void anEmptyMessageIsRefused() {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        ChatActivity chat = chat("3001", "13800000001", "小红");
        ListView rows = chat.findViewById(R.id.chat_list);
        // Waits for the seeded session's messages to load before counting, so a late load is not
        // mistaken for a sent message.
        assertTrue(AppRun.waitFor(() -> rows.getCount() >= 2, 10000));
        int before = rows.getCount();
        AppRun.click(chat, R.id.send_reply);
        assertEquals(chat.getString(R.string.err_chat_content_err), ShadowToast.getTextOfLatestToast());
        // A condition that is never true makes waitFor a plain 500 ms pause, giving any wrongly
        // sent message time to appear before the count is compared.
        AppRun.waitFor(() -> false, 500);
        assertEquals(before, rows.getCount());
        leave(chat);
    }

    @Test
    public void aChatClosedOtherwiseThanByBackStopsPollingToo() {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sessionID", "3001").putExtra("user", "13800000001").putExtra("nickname", "小红");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = controller.get();
        // recodeLength falls as the chat timer ticks, so a value below its start proves the timer
        // is running.
        int start = chat.recodeLength;
        assertTrue(AppRun.waitFor(() -> chat.recodeLength < start, 5000));   // the timer ticks
        // Ends the activity through its lifecycle rather than through the back control; afterwards
        // recodeLength must stay the same for 2.5 s.
        controller.pause().stop().destroy();
        int stopped = chat.recodeLength;
        AppRun.waitFor(() -> false, 2500);
        assertEquals(stopped, chat.recodeLength);
    }

    /** Back out of the chat as a user does, which stops its polling. */
    private static void leave(ChatActivity chat) {
        AppRun.click(chat, R.id.action_left_pre);
        assertTrue(chat.isFinishing());
    }

    private static ChatActivity chat(String session, String user, String nickname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("sessionID", session).putExtra("user", user).putExtra("nickname", nickname);
        return (ChatActivity) AppRun.launch(intent);
    }

    /**
     * A ListView holds child views only for visible rows, so this scrolls the last row into view,
     * idles the main looper so the list lays it out, then converts the position into a child
     * index. For example, with 12 rows and the first visible at 7, the last row is child 11 − 7 =
     * 4.
     */
    private static View last(ListView rows) {
        int pos = rows.getCount() - 1;
        rows.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.getChildAt(pos - rows.getFirstVisiblePosition());
    }

    /**
     * An empty list yields a blank ChatDetailData, so callers' comparisons on getText fail quietly
     * instead of throwing.
     */
    private static ChatDetailData lastMessage(ListView rows) {
        return rows.getCount() == 0 ? new ChatDetailData() : (ChatDetailData) rows.getItemAtPosition(rows.getCount() - 1);
    }

    /**
     * Returns false rather than throwing while the list is empty, while the last row has no view
     * yet, or when that row lacks the id, since own and partner rows use different text views.
     */
    private static boolean lastRowSays(ListView rows, int id, String text) {
        if (rows.getCount() == 0) return false;
        View row = last(rows);
        return row != null && row.findViewById(id) != null && text.equals(text(row, id));
    }

    // ---- fans and follows

    @Test
    public void fansAndFollowsListTheUsersAndARowOpensThatUsersSpace() {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        AppRun.click(frame, R.id.more);
        AppRun.click(frame, R.id.my_fllowed);
        Activity fans = AppRun.follow(frame);
        assertTrue(fans instanceof MyfollowedListActivity);
        ListView fanRows = fans.findViewById(R.id.my_followed_listview);
        assertTrue(AppRun.waitFor(() -> fanRows.getCount() == 2, 10000));
        assertEquals("小红", text(fanRows.getChildAt(0), R.id.user_item_nickname));
        assertEquals("阿强", text(fanRows.getChildAt(1), R.id.user_item_nickname));
        // Opens the second fan's space, which must list only that user's posts.
        fanRows.performItemClick(fanRows.getChildAt(1), 1, 1);
        assertSpaceOf(AppRun.follow(fans), "阿强");

        AppRun.idleFor(600);
        AppRun.click(frame, R.id.my_fllowing);
        Activity follows = AppRun.follow(frame);
        assertTrue(follows instanceof MyfollowingListActivity);
        ListView followRows = follows.findViewById(R.id.my_followed_listview);
        // Only one followed user is expected, loaded over https.
        assertTrue(AppRun.waitFor(() -> followRows.getCount() == 1, 10000));   // over https
        assertEquals("小红", text(followRows.getChildAt(0), R.id.user_item_nickname));
        followRows.performItemClick(followRows.getChildAt(0), 0, 0);
        assertSpaceOf(AppRun.follow(follows), "小红");
    }

    @Test
    public void noFansAndNoFollowsAreToldSo() throws Exception {
        newUser("没人关注");
        // The same fresh user is used for both screens, so each must show its own empty-list
        // toast.
        Activity fans = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MyfollowedListActivity.class));
        assertTrue(AppRun.waitFor(() -> fans.getString(R.string.no_fans).equals(ShadowToast.getTextOfLatestToast()), 10000));
        Activity follows = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MyfollowingListActivity.class));
        assertTrue(AppRun.waitFor(() -> follows.getString(R.string.no_follow).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    private static void assertSpaceOf(Activity space, String nickname) {
        assertTrue(space instanceof MySpacePageActivity);
        ListView posts = space.findViewById(R.id.space_listview);
        assertTrue(AppRun.waitFor(() -> posts.getCount() > 0, 10000));
        for (int i = 0; i < posts.getCount(); i++) assertEquals(nickname, ((VHotTopic) posts.getItemAtPosition(i)).getNickname());
    }

    // ---- orders

    @Test
    public void ordersOpenTheirDetailAndThePhoneDials() {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        AppRun.click(frame, R.id.more);
        AppRun.click(frame, R.id.my_order);
        Activity orders = AppRun.follow(frame);
        assertTrue(orders instanceof MyorderListActivity);
        ListView rows = orders.findViewById(R.id.my_order_listview);
        // Two orders are expected, loaded over https.
        assertTrue(AppRun.waitFor(() -> rows.getCount() == 2, 10000));   // over https
        assertEquals("3D面部扫描", text(rows.getChildAt(0), R.id.order_item_title));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = AppRun.follow(orders);
        assertTrue(detail instanceof MyOrderDetailActivity);
        View screen = detail.getWindow().getDecorView();
        assertEquals("03010001", text(screen, R.id.order_number));
        assertEquals("订单已支付", text(screen, R.id.order_strate));
        assertEquals("057188880001", text(screen, R.id.order_phone));
        assertEquals("3D面部扫描", text(screen, R.id.product_title));
        assertEquals("杭州市西湖区文三路1号", text(screen, R.id.product_location));
        // trim drops whitespace around the two log lines before they are compared.
        assertEquals("2016-03-01 10:00:00 下单\n2016-03-01 10:05:00 已付款", text(screen, R.id.product_log).trim());

        // Tapping the phone number must start a dial Intent with a tel: URI built from the same
        // number.
        AppRun.click(detail, R.id.order_phone);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188880001", dial.getDataString());
    }

    @Test
    public void ordersSayWhenTheNetworkFails() throws Exception {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        // The launch runs inside AppRun.offline, so the order request fails and the screen must
        // show the err_net toast.
        AppRun.offline(() -> {
            Activity orders = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MyorderListActivity.class));
            assertTrue(AppRun.waitFor(() -> orders.getString(R.string.err_net).equals(ShadowToast.getTextOfLatestToast()), 10000));
        });
    }

    // ---- product page

    @Test
    public void aProductRowOpensItsPage() {
        AppRun.loggedIn("13800000001", "abc123", "小明");
        FrameworkActivity frame = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
        AppRun.click(frame, R.id.forum);
        // The forum tab lists three products; the second row's page must show its name as title
        // and load its own product URL in the web view.
        ListView rows = frame.findViewById(R.id.tab3_listview);
        assertTrue(AppRun.waitFor(() -> rows.getCount() == 3, 10000));
        assertEquals("面部美学咨询", text(rows.getChildAt(1), R.id.hos_name));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity page = AppRun.follow(frame);
        assertTrue(page instanceof CoachActivity);
        assertEquals("面部美学咨询", text(page.getWindow().getDecorView(), R.id.main_title_name));
        HTML5WebView web = page.findViewById(R.id.coach_webview);
        assertEquals("http://www.appsite.example/product/2", shadowOf(web).getLastLoadedUrl());
    }

    // ---- helpers

    private static String text(View parent, int id) {
        // Casts to TextView, so a missing id or a view of another type throws instead of returning
        // text.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean loaded(ImageView v) {
        return v.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
    }

    /** The session of the two users as the server finds or creates it (what a contact row asks for). */
    private static String sessionOf(String me, String other) throws Exception {
        // Asks the server for the session of the two users, joined by a colon. The \A delimiter
        // makes Scanner read the whole body at once, and the session ID is taken from the reply's
        // data field.
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://open2.service.example/V1.0/immessage/session/query?userlist=" + me + ":" + other).openConnection();
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new org.json.JSONObject(reply).getString("data");
    }

    /**
     * POSTs the JSON as UTF-8, reads the whole reply and fails the test with the reply as message
     * unless it contains "error":0.
     */
    private static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(reply, reply.contains("\"error\":0"));
        return reply;
    }

    /** Registers a fresh user with the server and logs them in. */
    private static String newUser(String nickname) throws Exception {
        // Builds a phone number from 139 and eight zero-padded random digits, for example 4207
        // gives 13900004207, so each run usually registers a user the server has not seen.
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        post("http://api.example/V2.0/user/create/", "{\"username\":\"" + phone + "\",\"phone\":\"" + phone
                + "\",\"password\":\"abc123\",\"nickname\":\"" + nickname + "\"}");
        AppRun.loggedIn(phone, "abc123", nickname);
        return phone;
    }
}
