package calneza.com.yunshow.bean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import calneza.com.yunshow.VData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each bean read from the JSON the server sends (team contract's shapes). */
@RunWith(RobolectricTestRunner.class)
public class BeanParseTest {

    @Test
    public void articleTakesAuthorTextImagesCountsAndCommentsFromItsJson() throws Exception {
        VHotTopic t = VHotTopic.parseHotTopicDatas(new JSONArray("[{\"id\":\"2001\",\"owner\":\"13800000002\","
                + "\"nickname\":\"小红\",\"icon\":\"http://r/a.png\",\"ctime\":\"2016-03-01 10:00:00\",\"type\":\"text\","
                + "\"data\":{\"title\":\"T\",\"content\":\"C\",\"images\":[\"http://r/1.png\",\"http://r/2.png\"]},"
                + "\"likecount\":2,\"commentcount\":1,\"isliked\":1,"
                + "\"comments\":[{\"user\":\"13800000003\",\"nickename\":\"阿强\",\"logo\":\"http://r/c.png\","
                + "\"ctime\":\"2016-03-01 11:00:00\",\"text\":\"好\"}]}]")).get(0);
        assertEquals(Arrays.asList("2001", "13800000002", "小红", "http://r/a.png", "2016-03-01 10:00:00", "T", "C"),
                Arrays.asList(t.getId(), t.getOwner(), t.getS1(), t.getUserLogo(), t.getCtime(), t.getTitle(), t.getContent()));
        assertEquals(Arrays.asList("http://r/1.png", "http://r/2.png"), t.getArrayList());
        assertEquals(Arrays.asList(2, 1, 1), Arrays.asList(t.getLikecount(), t.getCommentcount(), t.getIsliked()));
        CommentInfo c = t.getComments().get(0);
        assertEquals(Arrays.asList("13800000003", "阿强", "http://r/c.png", "2016-03-01 11:00:00", "好"),
                Arrays.asList(c.getUser(), c.getNickename(), c.getLogo(), c.getCtime(), c.getText()));
    }

    @Test
    public void articleImagesSentAsTheStringOfAnEmptyArrayAreNoImages() throws Exception {
        VHotTopic t = VHotTopic.parseHotTopicInfo(new JSONObject("{\"id\":\"1\",\"data\":{\"content\":\"x\",\"images\":\"[]\"}}"));
        assertTrue(t.getArrayList().isEmpty());
        assertEquals("x", t.getContent());
    }

    @Test
    public void aSingleCommentObjectIsAListOfOne() throws Exception {
        ArrayList<CommentInfo> list = CommentInfo.parseCommentInfos(new JSONObject("{\"user\":\"1\",\"nickename\":\"n\",\"text\":\"t\"}"));
        assertEquals(1, list.size());
        assertEquals("n", list.get(0).getNickename());
        assertTrue(CommentInfo.parseCommentInfos(null).isEmpty());
    }

    @Test
    public void fanRowsGiveNicknameFromNickenameAndTheOtherUserAsUserB() throws Exception {
        ModelUser u = ModelUser.parseIfArraysWithoutFriends(new JSONArray("[{\"user\":\"13800000001\",\"userB\":\"13800000002\","
                + "\"nickename\":\"小红\",\"icon\":\"http://r/i.png\",\"signature\":\"s\",\"location\":\"北京\"}]")).get(0);
        assertEquals(Arrays.asList("13800000001", "13800000002", "小红", "http://r/i.png", "s", "北京"),
                Arrays.asList(u.getUser(), u.getUserB(), u.getNickname(), u.getIcon(), u.getSignature(), u.getLocation()));
    }

    @Test
    public void modelListsAreReadFromAnArrayOrASingleObject() throws Exception {
        String m = "{\"id\":\"1001\",\"name\":\"我的正面模型\",\"image\":\"http://r/m.png\",\"key\":\"3dmodel/face_a.dat\","
                + "\"bucket\":\"calneza-model\",\"etag\":\"E\"}";
        ModelData d = ModelData.parseBannerDatas(new JSONArray("[" + m + "," + m + "]")).get(1);
        assertEquals(Arrays.asList("1001", "我的正面模型", "http://r/m.png", "3dmodel/face_a.dat", "calneza-model", "E"),
                Arrays.asList(d.getId(), d.getName(), d.getImage(), d.getKey(), d.getBucket(), d.getEtag()));
        assertEquals(1, ModelData.parseBannerDatas(new JSONObject(m)).size());
        assertTrue(ModelData.parseBannerDatas("none").isEmpty());
    }

    @Test
    public void chatMessagesFromMyPhoneAreMineAndOthersTheirs() throws Exception {
        ModelUser me = new ModelUser();
        me.setPhone("13800000001");
        VData.setUserData(me);
        ArrayList<ChatDetailData> msgs = ChatDetailData.parseChaDetailDatas(new JSONArray(
                "[{\"id\":\"1\",\"userID\":\"13800000001\",\"nickname\":\"小明\",\"ctime\":\"2016-03-01 10:00:00\",\"text\":\"hi\"},"
                        + "{\"id\":\"2\",\"userID\":\"13800000002\",\"nickname\":\"小红\",\"ctime\":\"2016-03-01 10:01:00\",\"text\":\"yo\"}]"));
        assertEquals(ChatDetailData.TYPE_MINE, msgs.get(0).getType());
        assertEquals(ChatDetailData.TYPE_OTHER, msgs.get(1).getType());
        assertEquals(Arrays.asList("小红", "2016-03-01 10:01:00", "yo"),
                Arrays.asList(msgs.get(1).getNickname(), msgs.get(1).getCtime(), msgs.get(1).getText()));
    }

    @Test
    public void ordersKeepTheirStateProductAndLog() throws Exception {
        MyOrderData o = MyOrderData.parsMyOrderDatas(new JSONArray("[{\"productId\":\"P1\",\"state\":\"paid\","
                + "\"productPhone\":\"4000000000\",\"productTitle\":\"体验\",\"productLocation\":\"北京\",\"logs\":[\"下单\",\"付款\"]}]")).get(0);
        assertEquals(Arrays.asList("P1", "paid", "4000000000", "体验", "北京"),
                Arrays.asList(o.getProductId(), o.getState(), o.getProductPhone(), o.getProductTitle(), o.getProductLocation()));
        assertEquals(Arrays.asList("下单", "付款"), o.getLogs());
    }

    @Test
    public void productNumbersArriveAsText() throws Exception {
        HospitalData h = HospitalData.parseBannerDatas(new JSONArray("[{\"name\":\"体验\",\"fnumber\":12,\"oprice\":199,"
                + "\"cprice\":\"99\",\"image\":\"http://r/p.png\",\"link\":\"http://www.appsite.example/p1\"}]")).get(0);
        assertEquals(Arrays.asList("体验", "12", "199", "99", "http://r/p.png", "http://www.appsite.example/p1"),
                Arrays.asList(h.gethName(), h.getfNumberr(), h.getoPrice(), h.getcPrice(), h.getImage(), h.getLink()));
    }

    @Test
    public void versionInfoIsReadWithoutAnErrorWrapper() throws Exception {
        UpdateInfo u = UpdateInfo.parseUpdateInfo(new JSONObject(
                "{\"number\":2,\"name\":\"1.1\",\"description\":\"新版\",\"url\":\"http://www.appsite.example/download\"}"));
        assertEquals(Arrays.<Object>asList(2, "1.1", "新版", "http://www.appsite.example/download"),
                Arrays.<Object>asList(u.getNumber(), u.getName(), u.getDescription(), u.getUrl()));
    }
}
