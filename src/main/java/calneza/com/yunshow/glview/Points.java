/*
 * Draws 26 points, each 10 pixels wide and all in one colour, and gives each point a FontRect text
 * label. The constructor takes 78 coordinates and 26 labels. If either array has another length,
 * it uses the built-in table for that array instead. It then fills direct native-order buffers and
 * compiles and links a shader pair, so it needs a current GL context on its thread. Positions and
 * labels go into static fields, so each new instance replaces the ones earlier instances use. draw
 * renders the points, then every label, with the same matrix.
 */
package calneza.com.yunshow.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Points {

    /**
     * Static, so shared by all instances and overwritten by each constructor.
     */
    static float[] Postion;
    static String[] PointText;
    static final int COORDS_PER_VERTEX = 3;
    static float squareCoords[] = {   //传递的数据默认位置
            -0.5f,  0.5f, 0.0f,
            -0.5f, -0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
            0.5f,  0.5f, 0.0f };

    private final FloatBuffer vertexBuffer;
    private final IntBuffer drawListBuffer;
    private final int mProgram;
    private int  mPositionHandle;
    private int  mColorHandle;
    private int  mMVPMatrixHandle;
    /**
     * 3 floats × 4 bytes = 12 bytes from one vertex to the next.
     */
    private final int vertexStride = COORDS_PER_VERTEX * 4; //每个顶点的坐标数*4字节

    float[] color = { // 默认颜色
            0.05f,  0.1f,  0.99803925f, 1.0f};

    private int[] drawOrder ;  //顶点绘制次序

    /**
     * Sizes everything else: 26 points, 78 position floats, 26 indices and 26 labels.
     */
    final int PointsNum=26;

 private     FontRect[] mFontRect ;

    /**
     * 84 floats; only the first 78 are copied when the caller's array is rejected.
     */
    float[] PosTemp=new float[]{ //默认坐标值
            0,100, 0,    0,50, 0,   -100, 0, 0,  -50, 0, 0,   -25, 0, 0, 25, 0, 0, 50, 0, 0,
            100, 0, 0,  0, -20, 0,   0, -100, 0,   -75, 60, 23, 75, 60, 23, -55,-80,30,55, -80,30,
            0,100, 0,    0,50, 0,   -100, 0, 0,  -50, 0, 0,   -25, 0, 0, 25, 0, 0, 50, 0, 0,
            100, 0, 0,  0, -20, 0,   0, -100, 0,   -75, 60, 23, 75, 60, 23, -55,-80,30,55, -80,30
    };

    /**
     * Only the first 26 entries are read, through PointText.
     */
    String[] PnameTemp = new String[]{"骚","骚","骚","骚","骚","骚","骚","骚","骚","骚",
            "骚",        "骚",       "骚","骚","骚","骚","骚"
            ,"U","U","U","U","U","U","U","U","U","U","U","U"
            ,"U","U","U","U","U","U","U","U","U","U","U","U"
    };
    /**
     * gl_PointSize fixes every point at 10 pixels, because the primitive is GL_POINTS.
     */
    final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition; gl_PointSize= 10.0;"+
                    "}";

    final String fragmentShaderCode = //片段着色器，着色物体
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";


    public Points(float[] PVertex,String[] PText) {

        // Indices are simply 0..25, so points are drawn in array order.
        drawOrder=new int[PointsNum];
        for(int i=0;i<PointsNum;i++){
            drawOrder[i]=i;
        }


        // initVer and initString must run before initFontRect, because the labels read Postion and
        // PointText.
        initVer(PVertex);
        initString(PText);
        initFontRect();
        // 78 floats × 4 = 312 bytes; native byte order is what GL reads from a direct buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(Postion.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(Postion);   //将顶点坐标放入顶点数据缓冲区
        vertexBuffer.position(0);

        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 4); //分配索引缓冲区
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asIntBuffer();  //初始化缓冲区
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);
        mProgram = GLES20.glCreateProgram();             // create empty OpenGL ES Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);
        // The linked program keeps its own compiled code, so the shader objects can be released
        // right after linking.
        GLES20.glDeleteShader(vertexShader);   //清理着色器信息
        GLES20.glDeleteShader(fragmentShader);
    }
    @Override
    protected  void finalize(){
        // glIsProgram guards the delete, so a name that is no longer a program is skipped.
        if(GLES20.glIsProgram(mProgram))
            GLES20.glDeleteProgram(mProgram);
        drawListBuffer.clear();
        vertexBuffer.clear();
        for(int i=0;i<mFontRect.length;i++){
            mFontRect[i].finalize();
        }
        Postion=null;
        color=null;
        drawOrder=null;
    }
    private float[]  Pos;
    private float[] initVer(float[] Ver){
        drawOrder=new int[PointsNum];
        for(int i=0;i<PointsNum;i++){
            drawOrder[i]=i;
        }
        Postion=new float[3*PointsNum];

        // Only an exact length of 78 is accepted; any other length, shorter or longer, switches
        // wholly to PosTemp.
        if(Ver.length!=3*PointsNum){
            for(int i=0;i<3*PointsNum;i++){
                Postion[i]=PosTemp[i];
            }
        }else{
            for(int i=0;i<3*PointsNum;i++){
                Postion[i]=Ver[i];
            }
        }

        return Pos;
    }

    private String[] initString(String[] PText){
        PointText=new String[PointsNum];
        if(PText.length==PointsNum){
            // The caller's array itself is stored, so later changes to it show up in the labels.
            PointText=PText;
        }else{
            PointText=PnameTemp;
        }
        return PText;
    }

    private void initFontRect(){
        // P holds the three indices of point i and pp its x, y, z. For example, i = 2 gives
        // indices 6, 7, 8, which in the built-in table is (-100, 0, 0).
        int P[]=new int[3];
        float[] pp= new float[3];

        mFontRect=new FontRect[PointsNum];
        for(int i=0;i<PointsNum;i++){
            for(int j=0;j<3;j++){
                P[j]=i*3+j;
            }
            for(int j=0;j<3;j++){
                pp[j]=Postion[P[j]];
            }
            mFontRect[i]=new FontRect(pp,2,2,PointText[i]);


        }
    }
    /**
     *  绘图
     *
     * @param mvpMatrix - The Model View Project matrix in which to draw
     * this shape.
     */
    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);
        // The depth test is off while the points draw, so nothing already drawn hides them; it is
        // turned back on before the labels.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");  //获取顶点着色器vPosition成员句柄
        // 启用顶点数组的句柄
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(    // 准备顶点坐标数据
                mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);

        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor"); //获取片元着色器vColor成员的句柄
        // One uniform colour applies to all 26 points.
        GLES20.glUniform4fv(mColorHandle, 1, color, 0); // 设置绘制的颜色

        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");   // get handle to shape's transformation matrix
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);  // 将投影和视图转换传给着色器

        // 绘制点
        GLES20.glDrawElements(GLES20.GL_POINTS, drawOrder.length, GLES20.GL_UNSIGNED_INT, drawListBuffer);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // 禁止顶点数组的句柄
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);
        // each point's label
        for (int i = 0; i < mFontRect.length; i++) {
            mFontRect[i].draw(mvpMatrix);
        }
    }


}
