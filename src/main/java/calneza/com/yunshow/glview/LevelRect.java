/*
 * Supplies LineRect with four horizontal lines. Each takes its y from one key point and runs from
 * the x of point 18 to the x of point 19, so all lines share the same two x ends.
 */
package calneza.com.yunshow.glview;

/**
 * 三庭：在关键点0、1、5、9（发际点、眉间点、鼻下点、下巴尖）的y处画4条横线（从脸边缘点18的x到19的x），
 * 每两条相邻横线之间的外侧显示一个高度值，共3个。
 */
public class LevelRect extends LineRect {

    static final int LINE_NUM = 4;

    //横线所在的关键点，从上到下
    private static final int[] LinePoints = new int[]{0, 1, 5, 9};
    //横线的两端所在的关键点：两侧脸边缘
    private static final int StartPoint = 18;
    private static final int EndPoint = 19;

    /**
     * @param pMeadPnt 全部关键点（26*3个float）
     * @param three    3个三庭高度值
     */
    public LevelRect(float[] pMeadPnt, String[] three) {
        super(pMeadPnt, LINE_NUM, three);
    }

    /**
     * 横线i的两个顶点：(x[18], y[LinePoints[i]], -10) 和 (x[19], y[LinePoints[i]], -10)
     */
    @Override
    void lineEnds(float[] pMeadPnt, int i, float[] ends) {
        // For i = 1 the line sits at y = pMeadPnt[4], the y of point 1, and its ends are
        // pMeadPnt[54] and pMeadPnt[57], the x of points 18 and 19.
        float y = pMeadPnt[LinePoints[i] * 3 + 1];
        ends[0] = pMeadPnt[StartPoint * 3];
        ends[1] = y;
        ends[2] = pMeadPnt[EndPoint * 3];
        ends[3] = y;
    }

    //数值标签放在相邻两条横线末端（点19一侧）的中点，向线外偏移
    @Override
    int fontMode() {
        // 点19在点18右侧(x更大)时向+x偏移，否则向-x偏移
        return Position[3] >= Position[0] ? 1 : 0;
    }
}
