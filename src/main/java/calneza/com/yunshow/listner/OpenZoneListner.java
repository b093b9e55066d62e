/*
 * Single callback receiving a position and a ChatDetailData.
 */
package calneza.com.yunshow.listner;

import calneza.com.yunshow.bean.ChatDetailData;

public interface OpenZoneListner {
    void openZoneListner(int position, ChatDetailData data);
}
