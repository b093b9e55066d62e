/*
 * Supplies LineRect with the geometry of six vertical lines. Each line takes its x from one key
 * point and spans from the y of point 0 to the y of point 9; LineRect builds, labels and draws
 * them.
 */
package calneza.com.yunshow.glview;

/**
 * 五眼：在关键点18、12、14、15、13、19的x处画6条竖线（从发际点0的高度到下巴尖9的高度），
 * 每两条相邻竖线之间的下方显示一个宽度值，共5个。
 */
public class CutRect extends LineRect {

    static final int LINE_NUM = 6;

    //竖线所在的关键点，从左到右
    private static final int[] LinePoints = new int[]{18, 12, 14, 15, 13, 19};
    //竖线的上端和下端所在的关键点：发际点、下巴尖
    private static final int TopPoint = 0;
    private static final int BottomPoint = 9;

    /**
     * @param pMeadPnt 全部关键点（26*3个float）
     * @param five     5个五眼宽度值
     */
    public CutRect(float[] pMeadPnt, String[] five) {
        super(pMeadPnt, LINE_NUM, five);
    }

    /**
     * 竖线i的两个顶点：(x[LinePoints[i]], y[0], -10) 和 (x[LinePoints[i]], y[9], -10)
     */
    @Override
    void lineEnds(float[] pMeadPnt, int i, float[] ends) {
        // Key points are packed as x, y, z per point, so point p has its x at p*3 and its y at
        // p*3+1. For i = 2, point 14 gives x = pMeadPnt[42], and the ends lie at pMeadPnt[1] and
        // pMeadPnt[28].
        float x = pMeadPnt[LinePoints[i] * 3];
        ends[0] = x;
        ends[1] = pMeadPnt[TopPoint * 3 + 1];
        ends[2] = x;
        ends[3] = pMeadPnt[BottomPoint * 3 + 1];
    }

    //数值标签放在相邻两条竖线下端的中点，向下偏移
    @Override
    int fontMode() {
        return 3;
    }
}
