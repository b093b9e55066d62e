/*
 * Single callback receiving a position and a ModelData.
 */
package calneza.com.yunshow.listner;

import calneza.com.yunshow.bean.ModelData;

public interface ModelSelectListner {
    void modelSelectListner(int position, ModelData data);
}
