package calneza.com.yunshow.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 三庭：在关键点0、1、5、9（发际点、眉间点、鼻下点、下巴尖）的y处画4条横线（从脸边缘点18的x到19的x），
 * 每两条相邻横线之间的外侧显示一个高度值，共3个。
 */
public class LevelRect {

    static final int COORDS_PER_VERTEX = 3;
    static final int LINE_NUM = 4;
    float[] Position;
    short[] Los;
    float[] color;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer ColorBuffer;
    private final ShortBuffer drawListBuffer;
    private final int mProgram;    //着色器程序
    private int mPositionHandle;
    private int mColorHandle;
    private int mMVPMatrixHandle;
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    private FontRect[] mFonts;
    private float[] mFontPos;

    //横线所在的关键点，从上到下
    private final int[] LinePoints = new int[]{0, 1, 5, 9};
    //横线的两端所在的关键点：两侧脸边缘
    private final int StartPoint = 18;
    private final int EndPoint = 19;

    /**
     * @param pMeadPnt 全部关键点（26*3个float）
     * @param three    3个三庭高度值
     */
    public LevelRect(float[] pMeadPnt, String[] three) {
        // 关键点数据不足时按全0处理，与DataIO.DataDetect一致
        if (pMeadPnt.length < 26 * 3) {
            pMeadPnt = new float[26 * 3];
        }
        // 每条横线两个顶点，GL_LINES按对读取
        Los = new short[LINE_NUM * 2];
        for (int i = 0; i < Los.length; i++) {
            Los[i] = (short) i;
        }
        InitialPos(pMeadPnt);
        mFonts = new FontRect[3];
        mFontPos = new float[3];
        initmFont(three);

        // 修改GL状态，必须在GL线程中创建
        GLES20.glLineWidth(1);
        ByteBuffer pp = ByteBuffer.allocateDirect(Position.length * 4);
        pp.order(ByteOrder.nativeOrder());
        vertexBuffer = pp.asFloatBuffer();
        vertexBuffer.put(Position);   //将顶点坐标放入顶点数据缓冲区
        vertexBuffer.position(0);

        ByteBuffer dp = ByteBuffer.allocateDirect(Los.length * 2);
        dp.order(ByteOrder.nativeOrder());
        drawListBuffer = dp.asShortBuffer();
        drawListBuffer.put(Los);
        drawListBuffer.position(0);

        ByteBuffer Clb = ByteBuffer.allocateDirect(color.length * 4);
        Clb.order(ByteOrder.nativeOrder());
        ColorBuffer = Clb.asFloatBuffer();
        ColorBuffer.put(color);
        ColorBuffer.position(0);

        final String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "attribute vec4 vcolor;" +
                        "varying vec4 vfragmentColor;" +
                        "void main() {" +
                        "gl_Position = uMVPMatrix * vPosition;" +
                        "vfragmentColor = vcolor;" +
                        "}";

        final String fragmentShaderCode = //片段着色器，着色物体
                "precision mediump float;" +
                        "varying vec4 vfragmentColor;" +
                        "void main() {" +
                        "gl_FragColor = vfragmentColor;" +
                        "}";

        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();             // create empty OpenGL ES Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);                  // create OpenGL ES program executables
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    @Override
    protected void finalize() {
        if (GLES20.glIsProgram(mProgram))
            GLES20.glDeleteProgram(mProgram);
        drawListBuffer.clear();
        vertexBuffer.clear();
        ColorBuffer.clear();
        Position = null;
        color = null;
        Los = null;
        mFontPos = null;
        for (int i = 0; i < mFonts.length; i++) {
            mFonts[i].finalize();
        }
    }

    /**
     * 横线i的两个顶点：(x[18], y[LinePoints[i]], -10) 和 (x[19], y[LinePoints[i]], -10)
     */
    public void InitialPos(float[] pMeadPnt) {
        float start = pMeadPnt[StartPoint * 3];
        float end = pMeadPnt[EndPoint * 3];
        Position = new float[LINE_NUM * 2 * 3];
        for (int i = 0; i < LINE_NUM; i++) {
            float y = pMeadPnt[LinePoints[i] * 3 + 1];
            Position[i * 6] = start;
            Position[i * 6 + 1] = y;
            Position[i * 6 + 2] = -10;   //Z轴赋默认值
            Position[i * 6 + 3] = end;
            Position[i * 6 + 4] = y;
            Position[i * 6 + 5] = -10;
        }

        color = new float[LINE_NUM * 2 * 4];
        float[] fs = new float[]{1f, 0.392156f, 0.533333f, 0.7f};
        for (int i = 0; i < LINE_NUM * 2; i++)
            for (int j = 0; j < 4; j++)
                color[i * 4 + j] = fs[j];
    }

    //数值标签放在相邻两条横线末端（点19一侧）的中点，向线外偏移
    private void initmFont(String[] text) {
        // 点19在点18右侧(x更大)时向+x偏移，否则向-x偏移
        int mode = Position[3] >= Position[0] ? 1 : 0;
        for (int i = 0; i < mFonts.length; i++) {
            int upper = i * 6 + 3;        //横线i的末端
            int lower = (i + 1) * 6 + 3;  //横线i+1的末端
            for (int j = 0; j < 3; j++) {
                mFontPos[j] = (Position[upper + j] + Position[lower + j]) / 2;
            }
            // FontRect会改写传入的坐标，mFontPos每次重新赋值
            mFonts[i] = new FontRect(mFontPos, mode, 1, text[i]);
        }
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);//启用对象
        // 线条不做深度测试，始终显示在模型上方
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);

        mColorHandle = GLES20.glGetAttribLocation(mProgram, "vcolor"); //获取顶点着色器vcolor成员的句柄
        GLES20.glEnableVertexAttribArray(mColorHandle);
        GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,
                4 * 4, ColorBuffer);

        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_LINES, Los.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);

        // 画完线条后再画标签
        for (int i = 0; i < mFonts.length; i++) {
            mFonts[i].draw(mvpMatrix);
        }
        GLES20.glFlush();
    }
}
