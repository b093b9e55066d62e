package calneza.com.yunshow.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 五眼：在关键点18、12、14、15、13、19的x处画6条竖线（从发际点0的高度到下巴尖9的高度），
 * 每两条相邻竖线之间的下方显示一个宽度值，共5个。
 */
public class CutRect {

    static final int COORDS_PER_VERTEX = 3;
    static final int LINE_NUM = 6;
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

    //竖线所在的关键点，从左到右
    private final int[] LinePoints = new int[]{18, 12, 14, 15, 13, 19};
    //竖线的上端和下端所在的关键点：发际点、下巴尖
    private final int TopPoint = 0;
    private final int BottomPoint = 9;

    /**
     * @param pMeadPnt 全部关键点（26*3个float）
     * @param five     5个五眼宽度值
     */
    public CutRect(float[] pMeadPnt, String[] five) {
        // 关键点数据不足时按全0处理，与DataIO.DataDetect一致
        if (pMeadPnt.length < 26 * 3) {
            pMeadPnt = new float[26 * 3];
        }
        // 每条竖线两个顶点，GL_LINES按对读取
        Los = new short[LINE_NUM * 2];
        for (int i = 0; i < Los.length; i++) {
            Los[i] = (short) i;
        }
        InitialPos(pMeadPnt);
        mFonts = new FontRect[5];
        mFontPos = new float[3];
        initmFont(five);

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
     * 竖线i的两个顶点：(x[LinePoints[i]], y[0], -10) 和 (x[LinePoints[i]], y[9], -10)
     */
    public void InitialPos(float[] pMeadPnt) {
        float top = pMeadPnt[TopPoint * 3 + 1];
        float bottom = pMeadPnt[BottomPoint * 3 + 1];
        Position = new float[LINE_NUM * 2 * 3];
        for (int i = 0; i < LINE_NUM; i++) {
            float x = pMeadPnt[LinePoints[i] * 3];
            Position[i * 6] = x;
            Position[i * 6 + 1] = top;
            Position[i * 6 + 2] = -10;   //Z轴赋默认值
            Position[i * 6 + 3] = x;
            Position[i * 6 + 4] = bottom;
            Position[i * 6 + 5] = -10;
        }

        color = new float[LINE_NUM * 2 * 4];
        float[] fs = new float[]{1f, 0.392156f, 0.533333f, 0.7f};
        for (int i = 0; i < LINE_NUM * 2; i++)
            for (int j = 0; j < 4; j++)
                color[i * 4 + j] = fs[j];
    }

    //数值标签放在相邻两条竖线下端的中点，向下偏移
    private void initmFont(String[] text) {
        for (int i = 0; i < mFonts.length; i++) {
            int left = i * 6 + 3;        //竖线i的下端
            int right = (i + 1) * 6 + 3; //竖线i+1的下端
            for (int j = 0; j < 3; j++) {
                mFontPos[j] = (Position[left + j] + Position[right + j]) / 2;
            }
            // FontRect会改写传入的坐标，mFontPos每次重新赋值
            mFonts[i] = new FontRect(mFontPos, 3, 1, text[i]);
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
