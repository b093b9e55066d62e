/*
 * Callbacks for four actions on a VHotTopic, each receiving a position with it; setLike also takes
 * an int flag.
 */
package calneza.com.yunshow.listner;

import calneza.com.yunshow.bean.VHotTopic;

/**
 * 处理点击事件
 */
public interface DealHotTopicListner {
    void setLike(int position, int flag, VHotTopic hotTopic);

    void sendReply(int position, VHotTopic hotTopic);

    void intoOtherUserPage(int position, VHotTopic hotTopic);

    void intoBoutique(int position, VHotTopic hotTopic);
}
