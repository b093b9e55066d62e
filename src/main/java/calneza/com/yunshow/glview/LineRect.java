/*
 * Draws a set of line segments plus value labels between neighbouring lines, for subclasses that
 * only supply each line's end points and the label offset mode. The constructor fills Position
 * through lineEnds and places one FontRect per neighbouring pair from those positions. It then
 * copies positions, indices and colours into direct buffers and links a shader program. draw binds
 * these buffers, draws every segment in one GL_LINES call with depth testing off, and then has
 * each FontRect draw itself. Construction and draw both change GL state, so both run on the GL
 * thread.
 */
package calneza.com.yunshow.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 五眼、三庭共用的画线部分：按关键点画若干条线（GL_LINES），
 * 每两条相邻线之间显示一个数值标签，共（线数-1）个。
 * 子类只给出每条线的两端位置和标签的偏移方向。
 */
abstract class LineRect {

    static final int COORDS_PER_VERTEX = 3;
    /**
     * Six floats per line: x, y, z of the start vertex, then x, y, z of the end vertex. initmFont
     * reads the end vertex at offsets 3 to 5.
     */
    float[] Position;
    /**
     * Holds indices 0 to 2*lineNum-1 in order, so GL_LINES pairs vertex 2k with 2k+1 to form line
     * k.
     */
    short[] Los;
    /**
     * Four floats (RGBA) per vertex, in the same vertex order as Position.
     */
    float[] color;
    private final int lineNum;     //线的条数
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer ColorBuffer;
    private final ShortBuffer drawListBuffer;
    private final int mProgram;    //着色器程序
    private int mPositionHandle;
    private int mColorHandle;
    private int mMVPMatrixHandle;
    /**
     * The byte distance from one vertex to the next: three 4-byte floats.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    private FontRect[] mFonts;
    /**
     * A scratch array reused for every label position.
     */
    private float[] mFontPos;

    /**
     * 在父类构造中就会调用lineEnds和fontMode，子类用到的关键点须为static常量
     *
     * @param pMeadPnt 全部关键点（26*3个float）
     * @param lineNum  线的条数
     * @param text     lineNum-1个数值
     */
    LineRect(float[] pMeadPnt, int lineNum, String[] text) {
        // 关键点数据不足时按全0处理，与DataIO.DataDetect一致
        if (pMeadPnt.length < 26 * 3) {
            // A short array is replaced, not padded, so every line collapses to the origin instead
            // of indexing out of bounds.
            pMeadPnt = new float[26 * 3];
        }
        this.lineNum = lineNum;
        // 每条线两个顶点，GL_LINES按对读取
        Los = new short[lineNum * 2];
        for (int i = 0; i < Los.length; i++) {
            Los[i] = (short) i;
        }
        // Must run before initmFont, because fontMode and the label positions read Position, and
        // before the vertex buffer is filled from it.
        InitialPos(pMeadPnt);
        mFonts = new FontRect[lineNum - 1];
        mFontPos = new float[3];
        // text needs at least lineNum - 1 entries, one per gap between neighbouring lines.
        initmFont(text);

        // 修改GL状态，必须在GL线程中创建
        GLES20.glLineWidth(1);
        // Direct buffers in native byte order are needed because GL reads them straight from
        // native memory. position(0) rewinds each buffer after put so GL starts at the first
        // element.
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
        // Shaders can be flagged for deletion once linked; GL keeps them alive while they are
        // attached to the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /**
     * 第i条线两端的x、y，依次写入ends：起点x、起点y、终点x、终点y
     */
    abstract void lineEnds(float[] pMeadPnt, int i, float[] ends);

    /**
     * 标签的偏移方向，即FontRect的mode参数；调用时Position已赋值
     */
    abstract int fontMode();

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
     * 线i的两个顶点：(起点x, 起点y, -10) 和 (终点x, 终点y, -10)，两端由lineEnds给出
     */
    public void InitialPos(float[] pMeadPnt) {
        // For lineNum 6 this is 36 floats; for 4 it is 24.
        Position = new float[lineNum * 2 * 3];
        float[] ends = new float[4];
        for (int i = 0; i < lineNum; i++) {
            lineEnds(pMeadPnt, i, ends);
            Position[i * 6] = ends[0];
            Position[i * 6 + 1] = ends[1];
            Position[i * 6 + 2] = -10;   //Z轴赋默认值
            Position[i * 6 + 3] = ends[2];
            Position[i * 6 + 4] = ends[3];
            Position[i * 6 + 5] = -10;
        }

        color = new float[lineNum * 2 * 4];
        // The same pink as GLfont's value labels (255, 100, 136 scaled to 0..1), at alpha 0.7. It
        // is given to every vertex, so each line is a single colour.
        float[] lineColor = new float[]{1f, 0.392156f, 0.533333f, 0.7f};
        for (int i = 0; i < lineNum * 2; i++)
            for (int j = 0; j < 4; j++)
                color[i * 4 + j] = lineColor[j];
    }

    //数值标签放在相邻两条线终点的中点，按fontMode偏移
    private void initmFont(String[] text) {
        // fontMode is called once, so all labels of one object share one offset direction.
        int mode = fontMode();
        for (int i = 0; i < mFonts.length; i++) {
            int first = i * 6 + 3;         //线i的终点
            int second = (i + 1) * 6 + 3;  //线i+1的终点
            for (int j = 0; j < 3; j++) {
                mFontPos[j] = (Position[first + j] + Position[second + j]) / 2;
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
        // Colours are four floats per vertex, a 16-byte stride.
        GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,
                4 * 4, ColorBuffer);

        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Los.length vertices, which is lineNum segments.
        GLES20.glDrawElements(GLES20.GL_LINES, Los.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        // Depth testing is turned back on before the labels are drawn.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // The attribute arrays are disabled again so that later draws don't inherit this object's
        // pointers.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);

        // 画完线条后再画标签
        for (int i = 0; i < mFonts.length; i++) {
            mFonts[i].draw(mvpMatrix);
        }
        GLES20.glFlush();
    }
}
