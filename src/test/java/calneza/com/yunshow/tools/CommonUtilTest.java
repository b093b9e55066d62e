package calneza.com.yunshow.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CommonUtil's checks that the login, register, share, post and chat screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void aMobileNumberIsElevenDigitsStartingWithOne() {
        assertTrue(CommonUtil.isMobileNO("13800000001"));
        for (String bad : new String[]{null, "", "23800000001", "1380000000", "138000000012", "1380000000a", " 13800000001"}) {
            assertFalse(bad, CommonUtil.isMobileNO(bad));
        }
    }

    @Test
    public void aPasswordHoldsOnlyLettersDigitsOrUnderscore() {
        assertTrue(CommonUtil.isLetterDigitOrWord("abc_123XYZ"));
        for (String bad : new String[]{null, "", "abc 123", "abc-123", "密码123"}) {
            assertFalse(bad, CommonUtil.isLetterDigitOrWord(bad));
        }
    }

    @Test
    public void emptyMeansNullOrNoCharacters() {
        assertTrue(CommonUtil.isEmpty(null));
        assertTrue(CommonUtil.isEmpty(""));
        assertFalse(CommonUtil.isEmpty(" "));
    }

    @Test
    public void emojiAreRemovedAndOtherTextKept() {
        assertEquals("你好 ab!", CommonUtil.filterEmoji("你好\uD83D\uDE00 a\u2600b\u2764\uFE0F!"));
        assertNull(CommonUtil.filterEmoji(null));
    }

    @Test
    public void textLengthCountsCharactersNotBytes() {
        assertEquals(2, CommonUtil.calculateTextLength("你好"));
        assertEquals(1, CommonUtil.calculateTextLength("a"));
        assertEquals(0, CommonUtil.calculateTextLength(null));
    }

    @Test
    public void aMapBecomesAnEncodedQueryInItsOrder() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("page", "0");
        map.put("number", "30");
        map.put("q", "a b&中");
        assertEquals("page=0&number=30&q=a+b%26%E4%B8%AD", CommonUtil.get4linkedHashMap2String(map));
    }

    @Test
    public void theCurrentTimeIsWrittenLikeTheChatStartTime() throws Exception {
        long before = System.currentTimeMillis() / 1000 * 1000;
        String now = CommonUtil.getCurrentDateMinTime();
        assertTrue(now, now.matches("\\d{4}-[1-9]\\d?-[1-9]\\d? (0|[1-9]\\d?):(0|[1-9]\\d?):(0|[1-9]\\d?)"));
        long parsed = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.US).parse(now).getTime();
        assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
    }
}
