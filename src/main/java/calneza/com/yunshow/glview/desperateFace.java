/*
 * Turns one Data mesh into OpenGL ES 2.0 draw state and renders it as colored triangles. The
 * constructor reads NumVert, NumCell, pVertex, pColor and pTriangle from its own Data instance. It
 * packs positions (three floats per vertex), RGBA colors (four floats per vertex) and triangle
 * indices into direct native-order buffers, then links a two-shader program. draw binds those
 * buffers to the program's attributes, uploads the caller's matrix and issues one indexed triangle
 * draw. Both the constructor and draw make GL calls, so they must run on a thread with a current
 * GL context, and every draw reuses the same buffers and program handle.
 */
package calneza.com.yunshow.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class desperateFace {

    private FloatBuffer vertexBuffer;
    private FloatBuffer ColorBuffer;
    private Data mFace;

    private ShortBuffer drawListBuffer;

    /**
     * The source is joined without newlines, which GLSL accepts because every statement ends in a
     * semicolon; a // comment inside these strings would swallow everything after it.
     */
    private final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "attribute vec4 vcolor;" +
            "varying vec4 vfragmentColor;"

            +"void main() {" +
            "gl_Position = uMVPMatrix * vPosition;" +
            "vfragmentColor = vcolor;"+
            "}";

    /**
     * GLSL ES gives fragment shaders no default float precision, so the precision line must come
     * first; the interpolated per-vertex color is written out unchanged.
     */
    private final String fragmentShaderCode =
            "precision mediump float;" +
            "varying vec4 vfragmentColor;" +
            "void main() {" +
            "gl_FragColor = vfragmentColor;" +
            "}";

    private final int mProgram;
    private int mPositionHandle;
    private int mColorHandle;
    private int mMVPMatrixHandle;
    static final int COORDS_PER_VERTEX = 3;
    /**
     * Positions are tightly packed, so each vertex starts 3 floats × 4 bytes = 12 bytes after the
     * previous one.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float


    float color[] = {0.2f, 0.70980392f, 0.89803922f, 1.0f};

    public DataParse FPoints;

    public desperateFace(Data datain) {
        // copy the input mesh data
        mFace = new Data(datain);

        // Indices are narrowed to short but read back by GL as GL_UNSIGNED_SHORT, so 40000 stored
        // as -25536 keeps bits 0x9C40 and is still drawn as 40000; indices must stay within
        // 0..65535, and pTriangle must hold at least NumCell*3 entries.
        short []List = new short[mFace.NumCell*3];
        for (int i = 0; i < mFace.NumCell*3; i++) {
            List[i] = (short) mFace.pTriangle[i];
        }

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                mFace.NumVert*3 * 4);
        // GL consumes the raw bytes, so the platform byte order is required; 100 vertices give
        // 100*3*4 = 1200 bytes, room for 300 floats, and a longer pVertex would make put throw
        // BufferOverflowException.
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(mFace.pVertex);
        // put leaves the position at the end; rewinding to 0 makes the pointer calls in draw read
        // from the first element.
        vertexBuffer.position(0);
        ByteBuffer Clb = ByteBuffer.allocateDirect(
                // (# of color values * 4 bytes per float)
                mFace.NumVert*4 * 4);
        // Four floats per vertex (RGBA), matching the 16-byte stride used for vcolor in draw.
        Clb.order(ByteOrder.nativeOrder());

        ColorBuffer = Clb.asFloatBuffer();
        ColorBuffer.put(mFace.pColor);
        ColorBuffer.position(0);

        // initialize byte buffer for the draw list
        ByteBuffer lb = ByteBuffer.allocateDirect(
                // (# of index values * 2 bytes per short)
                mFace.NumCell*3 * 2);
        lb.order(ByteOrder.nativeOrder());
        drawListBuffer = lb.asShortBuffer();
        drawListBuffer.put(List);
        drawListBuffer.position(0);

        // prepare shaders and OpenGL program
        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,vertexShaderCode);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);                  // creates OpenGL program executables

        //清理shader缓存
        GLES20.glDeleteShader(vertexShader);
        // Deleting after linking only flags the shaders; the linked program keeps its executables,
        // and the shaders are freed once the program no longer holds them.
        GLES20.glDeleteShader(fragmentShader);
    }

    @Override
    protected void finalize(){
        vertexBuffer.clear();
        ColorBuffer.clear();
        mFace = null;
    }

    public void draw(float[] mvpMatrix) {

        // Attribute and uniform locations are looked up by name on every call, so these names must
        // match the shader strings above.
        GLES20.glUseProgram(mProgram);

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(
                mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);

        mColorHandle = GLES20.glGetAttribLocation(mProgram, "vcolor");
        GLES20.glEnableVertexAttribArray(mColorHandle);
        // Colors use a stride of 4 floats × 4 bytes = 16 bytes per vertex.
        GLES20.glVertexAttribPointer(mColorHandle, 4,GLES20.GL_FLOAT, false, 4*4, ColorBuffer );

        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        // The 16-float matrix is taken column-major as given; the draw then reads NumCell*3
        // indices, so 50 cells give 150 indices.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Draw triangles
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, mFace.NumCell*3,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);
    }
}
