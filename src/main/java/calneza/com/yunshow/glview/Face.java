/*
 * Loads a mesh from a data file and draws it as indexed triangles, with a color for each vertex,
 * through a small GLES 2.0 shader pair. The constructor reads the file through DataIO and builds
 * DataParse from its key-point array. It copies vertices, colors and triangle indices into direct
 * native-order buffers, then compiles and links the program. draw binds those buffers on each call
 * and multiplies every vertex by the matrix it is given. The constructor makes GL calls, so it
 * needs a current GL context, and draw must come after it.
 */
package calneza.com.yunshow.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Face {

	// shader代码
	private final String vertexShaderCode =
		// 顶点要乘以模型矩阵
		"uniform mat4 uMVPMatrix;" +
		"attribute vec4 vPosition;" +
		"attribute vec4 vcolor;" +
		"varying vec4 vfragmentColor;" +
		"void main() {" +
		"gl_Position = uMVPMatrix * vPosition;" +
		"vfragmentColor = vcolor;" +
		"}";
	private final String fragmentShaderCode =
		"precision mediump float;" +
		"varying vec4 vfragmentColor;" +
		"void main() {" +
		"gl_FragColor = vfragmentColor;" +
		"}";

	// Shader用的变量
	private final FloatBuffer vertexBuffer;//顶点坐标
	private final IntBuffer drawListBuffer;//顶点索引
	private final FloatBuffer ColorBuffer;//顶点颜色

	
	private final int mProgram;//渲染程序ID
	private int mPositionHandle;//坐标ID
	private int mMVPMatrixHandle;//视图矩阵ID
	private int mColorHandle;//颜色ID

	private Data[] otherFace;//模型的其他部分，用于方便操作网格的局部
	
	public desperateFace Second_Face_Part;
	
	// 定点个数，一个坐标是包含XYZ 3个值
	static final int COORDS_PER_VERTEX = 3;
	//步长纹理贴图一次的数据 根据实际情况决定大小
	private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float

	public DataIO oMeshData;//模型数据，包含所有信息
	public DataParse FPoints;//关键点的数据，包含五官等顶点信息
	
	float color[] = { 0.20f, 0.709803922f, 0.898039216f, 1.0f };
	
	//生产一个Face显示Model中的数据
	public Face(String DataPath){
		
		// ReadAss must come before DataDetect and the DataParse step, because both use the
		// MeshData the read fills in. FPoints needs pMeadPnt to hold at least 78 floats.
		oMeshData = new DataIO(); 
		oMeshData.ReadAss(DataPath);
		oMeshData.DataDetect();
		FPoints = new DataParse(oMeshData.MeshData.pMeadPnt);
		
		// Direct buffers keep the data outside the Java heap so GL can read it. The size is 4
		// bytes per float, e.g. 300 coordinates for 100 vertices take 1200 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(
				// (number of coordinate values * 4 bytes per float)
				oMeshData.MeshData.pVertex.length * 4);
		// 存储顶点的ByteBuffer必须要sys的order
		bb.order(ByteOrder.nativeOrder());

		// 将坐标数据转换为float类型的buffer
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(oMeshData.MeshData.pVertex);
		// 设置从0开始读取
		vertexBuffer.position(0);
		
		//用于color
		ByteBuffer cb = ByteBuffer.allocateDirect(
				oMeshData.MeshData.pColor.length * 4);
		cb.order(ByteOrder.nativeOrder());
		
		ColorBuffer = cb.asFloatBuffer();
		ColorBuffer.put(oMeshData.MeshData.pColor);
		ColorBuffer.position(0);

		//用于绘制指令用buffer
		ByteBuffer dlb = ByteBuffer.allocateDirect(oMeshData.MeshData.pTriangle.length * 4);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asIntBuffer();
		drawListBuffer.put(oMeshData.MeshData.pTriangle);
		drawListBuffer.position(0);

		// 创建顶点shader和片段shader
		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
				vertexShaderCode);
		int fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
				fragmentShaderCode);

		// 创建OPENGLES的程序
		mProgram = GLES20.glCreateProgram();
		// 添加之前创建的shader到OPENGLES的对象中
		GLES20.glAttachShader(mProgram, vertexShader);
		GLES20.glAttachShader(mProgram, fragmentShader);
		// 创建一个可执行OPENGLES程序
		GLES20.glLinkProgram(mProgram);
		
        // Both shaders are attached to the linked program, so deleting them only flags them. GL
        // frees them once the program no longer holds them.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        
	}
	
	protected void finalize(){
		// clear resets only position and limit. The float data stays until the buffers are
		// collected.
		vertexBuffer.clear();
		ColorBuffer.clear();
		oMeshData = null;
		otherFace = null;
		Second_Face_Part = null;
	}
	/**
	 * Encapsulates the OpenGL ES instructions for drawing this shape.
	 *
	 * @param mvpMatrix - The Model View Project matrix in which to draw
	 *                  this shape.
	 */
	public void draw(float[] mvpMatrix) {
		// 添加程序到OpenGLES环境
		GLES20.glUseProgram(mProgram);

		// 获取位置
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

		// 启用顶点数组的句柄
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		//准备好相关三角形坐标数据
		GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
				GLES20.GL_FLOAT, false,
				vertexStride, vertexBuffer);
		
		// Colors come from pColor with four floats per vertex, so pColor must hold 4 entries for
		// every 3 in pVertex.
		mColorHandle = GLES20.glGetAttribLocation(mProgram, "vcolor");
		
		GLES20.glEnableVertexAttribArray(mColorHandle);
		//准备好相关三角形颜色数据，stride是4*4（每个float为4个byte）
		GLES20.glVertexAttribPointer(mColorHandle, 4,
                GLES20.GL_FLOAT, false,
                16, ColorBuffer);
		

		// Handles are looked up again on every call. The matrix is uploaded untransposed, in the
		// column-major layout that android.opengl.Matrix produces.
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

		// 传入变换矩阵
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

		// 绘制面
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, oMeshData.MeshData.pTriangle.length,
                GLES20.GL_UNSIGNED_INT, drawListBuffer);

		// 禁用顶点数组
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		// Both attribute arrays are turned off so that a later shape using other attribute slots
		// does not read from these buffers.
		GLES20.glDisableVertexAttribArray(mColorHandle);

	}

}
