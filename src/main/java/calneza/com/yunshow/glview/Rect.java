/*
 * Draws a grid of coloured line segments at z = -10, four horizontal and six vertical, built from
 * 14 input points, and labels it with twelve FontRect texts. The constructor takes the 42-float
 * input or the built-in table, and InitialPos turns it into 20 vertices with one colour each. Four
 * fixed labels and eight caller-supplied labels are then placed at chosen line ends. Next the data
 * goes into direct buffers, and a shader pair that passes colour per vertex is linked. draw
 * renders the lines with the depth test off, then every label, then flushes.
 */
package calneza.com.yunshow.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 矩形
 */
public class Rect {

    static final int COORDS_PER_VERTEX = 3;
    /**
     * 60 floats, 20 vertices of x, y, z, filled by InitialPos.
     */
    float[] Position;
    /**
     * Consumed in pairs by GL_LINES, so the 20 indices make 10 segments: vertex 0 to 1, 2 to 3,
     * and so on.
     */
    short[] Los;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer ColorBuffer;
    private final ShortBuffer drawListBuffer;
    private final int mProgram;    //着色器程序
    private int mPositionHandle;
    private int mColorHandle;
    private int mMVPMatrixHandle;
    private final int vertexStride = COORDS_PER_VERTEX * 4;

    private FontRect[] NameFonts;
    private FontRect[] mFonts;
    private float[] NameFontPos;
    private float[] mFontPos;


    /**
     * 42 floats, 14 points, used whenever the caller's array is not exactly 42 long.
     */
    float[] PosTemp = new float[]{0, 100, 0, 0, 50, 0, -100, 0, 0, -50, 0, 0, -25, 0, 0, 25, 0, 0, 50, 0, 0,
            100, 0, 0, 0, -20, 0, 0, -100, 0, -75, 60, 23, 75, 60, 23, -55, -80, 30, 55, -80, 30};
    /**
     * Holds only 16 floats here; InitialPos replaces it with 80 before the colour buffer is
     * filled.
     */
    float[] color = new float[]{
            1f, 0.392156f, 0.533333f, 0.7f,
            1f, 0.392156f, 0.533333f, 0.7f,
            1f, 0.392156f, 0.533333f, 0.7f,
            1f, 0.392156f, 0.533333f, 0.7f
    };
    String[] PnameTemp = new String[]{"1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "\u6960\ufffd", "\u6960\ufffd", "\u6960\ufffd",
            "\u6960\ufffd", "\u6960\ufffd", "\u6960\ufffd", "\u6960\ufffd", "\u6960\ufffd", "\u6960\ufffd"
            , "U", "U", "U", "U", "U", "U", "U", "U"
            , "U", "U", "U", "U", "U", "U", "U", "U"
            , "U", "U", "U", "U", "U", "U", "U", "U"
    };
    String[] oTemp = new String[]{"发际线", "眉间点", "鼻下点", "下巴尖"};

    public Rect(float[] PosVer, String[] Text) {
        Los = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
        // 7 × 3 × 2 = 42. Both branches hand InitialPos 42 floats, so Position is always built.
        if (PosVer.length != 7 * 3 * 2) {
            InitialPos(PosTemp);
        } else {
            InitialPos(PosVer);
        }
        NameFonts = new FontRect[4];
        mFonts = new FontRect[8];
        NameFontPos = new float[3];
        mFontPos = new float[3];
        // Both label builders read Position, so they must follow InitialPos.
        initNameFont(oTemp);
        // Text needs at least 8 entries, or initmFont throws ArrayIndexOutOfBoundsException.
        initmFont(Text);

        // Line width is context state, not tied to this object, so it affects all later line
        // drawing in the context.
        GLES20.glLineWidth(1);
        ByteBuffer pp = ByteBuffer.allocateDirect(Position.length * 4);
        pp.order(ByteOrder.nativeOrder());
        vertexBuffer = pp.asFloatBuffer();
        vertexBuffer.put(Position);   //将顶点坐标放入顶点数据缓冲区
        vertexBuffer.position(0);

        ByteBuffer dp = ByteBuffer.allocateDirect(Los.length * 4);
        dp.order(ByteOrder.nativeOrder());
        drawListBuffer = dp.asShortBuffer();
        drawListBuffer.put(Los);
        drawListBuffer.position(0);

        // Built after InitialPos has resized color, so it holds 80 floats, one RGBA per vertex.
        ByteBuffer Clb = ByteBuffer.allocateDirect(color.length * 4);
        Clb.order(ByteOrder.nativeOrder());
        ColorBuffer = Clb.asFloatBuffer();
        ColorBuffer.put(color);
        ColorBuffer.position(0);

        // Each vertex's colour is passed to the fragment shader through a varying, so colours come
        // per vertex, not from a uniform.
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
        // The program is deleted only if the name still refers to one, then each label's own
        // finalize is called.
        if (GLES20.glIsProgram(mProgram))
            GLES20.glDeleteProgram(mProgram);
        drawListBuffer.clear();
        vertexBuffer.clear();
        ColorBuffer.clear();
        Position = null;
        color = null;
        Los = null;
        NameFontPos = null;
        mFontPos = null;
        for (int i = 0; i < mFonts.length; i++) {
            mFonts[i].finalize();
        }
        for (int i = 0; i < NameFonts.length; i++) {
            NameFonts[i].finalize();
        }
    }

    private void initNameFont(String[] text) {
        // These are vertices 1, 3, 5 and 7, the right ends of the four horizontal lines, where x =
        // input[21].
        int[] List = new int[]{3, 4, 5, 9, 10, 11, 15, 16, 17, 21, 22, 23};
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                NameFontPos[j] = Position[List[i * 3 + j]];
            }
            NameFonts[i] = new FontRect(NameFontPos, 1, 0, text[i]);
        }

    }

    private void initmFont(String[] text) {
        // Vertices 1, 3 and 5, then the odd vertices 9 to 17.
        int TList[] = new int[]{3, 4, 5, 9, 10, 11, 15, 16, 17,
                27, 28, 29, 33, 34, 35, 39, 40, 41, 45, 46, 47, 51, 52, 53};
        float[] PosTemp = new float[24];
        for (int i = 0; i < TList.length; i++)
            PosTemp[i] = Position[TList[i]];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mFontPos[j] = Position[TList[i * 3 + j]];
            }
            // The first three caller labels sit at the right ends of the first three horizontal
            // lines, 30 units lower.
            mFontPos[1] -= 30;
            mFonts[i] = new FontRect(mFontPos, 1, 1, text[i]);
        }

        for (int i = 3; i < 8; i++) {
            for (int j = 0; j < 3; j++) {
                mFontPos[j] = Position[TList[i * 3 + j]];
            }
            // Vertices 9 to 17 are the lower ends of the first five vertical lines, and each label
            // is moved 15 to the right. With the built-in table, vertex 9 is (-100, -100, -10), so
            // its label sits at (-85, -100, -10).
            mFontPos[0] += 15;
            mFonts[i] = new FontRect(mFontPos, 3, 1, text[i]);
        }
    }

    /**
     * LosTemp gives, for vertex i, the input index of its x at 3i and of its y at 3i+1. Vertices 0
     * to 7 form horizontal lines from x = input[6] to input[21] at y = input[1], [4], [25] and
     * [28]. Vertices 8 to 19 form vertical lines at x = input[6], [9], [12], [15], [18] and [21],
     * each running from y = input[1] to input[28].
     */
    public void InitialPos(float[] PosVer) {
        // 每个顶点取源数据中的x、y下标，第三项不使用
        final int[] LosTemp = new int[]{6, 1, 0, 21, 1, 0, 6, 4, 0, 21, 4, 0, 6, 25, 0, 21, 25, 0,
                6, 28, 0, 21, 28, 0, 6, 1, 0, 6, 28, 0, 9, 1, 0, 9, 28, 0, 12, 1, 0, 12, 28, 0,
                15, 1, 0, 15, 28, 0, 18, 1, 0, 18, 28, 0, 21, 1, 0, 21, 28, 0,
                30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41};

        // Other lengths leave Position as it was, but the colours below are rebuilt anyway.
        if (PosVer.length == 7 * 3 * 2) {
            Position = new float[20 * 3];
            for (int i = 0; i < 20; i++)
                for (int j = 0; j < 3; j++) {
                    int temp = LosTemp[i * 3 + j];
                    if (j == 2) {       //Z轴赋默认值
                        // Every vertex gets z = -10, whatever the input's third coordinates are.
                        Position[i * 3 + j] = -10;
                    } else {
                        Position[i * 3 + j] = PosVer[temp];
                    }
                }
        }
        // 20 vertices × 4 = 80 floats. The 8 horizontal-line vertices come first, then the 12
        // vertical ones, and the two colour arrays hold equal values.
        color = new float[20 * 4];
        float[] horizontalColor = new float[]{1f, 0.392156f, 0.533333f, 0.7f};
        float[] verticalColor = new float[]{1f, 0.392156f, 0.533333f, 0.7f};

        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 4; j++)
                color[i * 4 + j] = horizontalColor[j];

        for (int i = 8; i < 8 + 12; i++)
            for (int j = 0; j < 4; j++)
                color[i * 4 + j] = verticalColor[j];
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);//启用对象
        // The lines are drawn with the depth test off, so earlier geometry never hides them; it is
        // switched back on before the labels.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);

        mColorHandle = GLES20.glGetAttribLocation(mProgram, "vcolor"); //获取顶点着色器vcolor成员的句柄
        GLES20.glEnableVertexAttribArray(mColorHandle);
        // Four floats per colour, so the stride is 4 × 4 = 16 bytes.
        GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false,
                4 * 4, ColorBuffer);

        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");   // get handle to shape's transformation matrix
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);


        // 20 short indices give 10 independent segments.
        GLES20.glDrawElements(GLES20.GL_LINES, Los.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);

        for (int i = 0; i < NameFonts.length; i++) {
            NameFonts[i].draw(mvpMatrix);
        }

        for (int i = 0; i < mFonts.length; i++) {
            mFonts[i].draw(mvpMatrix);
        }
        // Flushes the queued commands after the lines and all 12 labels are issued.
        GLES20.glFlush();

    }
}
