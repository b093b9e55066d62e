/*
 * Builds a textured square label beside a 3D point and draws it with alpha blending. The
 * constructor moves the given center 20 units in the direction chosen by mode. It then lays a
 * 30-by-30 square around the center at the point's depth and creates a 600-by-400 GLfont from the
 * color mode and text. Positions, two-triangle indices and texture coordinates go into direct
 * buffers before the texture shader is linked. draw binds the GLfont texture to unit 0 and maps it
 * onto the square.
 */
package calneza.com.yunshow.glview;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class FontRect {
	
	private final String vertexShaderCode =
			// 顶点要乘以模型矩阵
			"uniform mat4 uMVPMatrix;" +
			"attribute vec4 vPosition;" +
			"attribute vec2 a_texCoord;" +
			"varying vec2 v_texCoord; " +
			"void main() {" +
			"gl_Position = uMVPMatrix * vPosition;" +
			"v_texCoord=a_texCoord;"+
			"}";
		private final String fragmentShaderCode =
			"precision mediump float;" +
			"varying vec2 v_texCoord;" +
			"uniform sampler2D u_samplerTexture; "+
			"void main() {" +
			"gl_FragColor = texture2D(u_samplerTexture,v_texCoord);" +
			"}";
		private final int mProgram;
		private int mPositionHandle;
		private int mCoordHandle;
		private int mMVPMatrixHandle;

		//创建面板的位置，2个三角形组成的为面
		private final ShortBuffer drawListBuffer;
		private final FloatBuffer vertexBuffer;//顶点坐标
		private final FloatBuffer CoordBuffer;//贴图坐标
		
		//矩形块中心距对应点的距离
		private final short PosDis = 20;
		
	    // number of coordinates per vertex
	    static final int COORDS_PER_VERTEX = 3;
	    private final int vertexStride = COORDS_PER_VERTEX * 4; // 4 bytes per float

		/**
		 * InitRect replaces this array with the offset square before vertexBuffer is filled, so
		 * these corner values are never uploaded.
		 */
		float Position[]={//近平面矩形
				-10f, 10f, 0.0f,   // top left
				-10f, -10f, 0.0f,   // bottom left
				10f, -10f, 0.0f,   // bottom right
				10f,  10f, 0.0f}; // top right
		
		//远平面矩形
		float SPosition[]={
				-5f, 5f, 0.0f,   // top left
				-5f, -5f, 0.0f,   // bottom left
				5f, -5f, 0.0f,   // bottom right
				5f,  5f, 0.0f}; // top right
		
	    /**
	     * Two counter-clockwise triangles share the 0–2 diagonal and cover the corners in the
	     * order top-left, bottom-left, bottom-right, top-right.
	     */
	    short Los[] = { 0,1,2,   0,2,3 };
	    
	    // 贴图坐标,需根据背景纹理碎片美工调整贴图坐标.
	    float coord[]={//逆时针
	    			1.0f, 0.0f,
	    			1.0f, 1.0f,
	    			0.0f, 1.0f,
	    			0.0f, 0.0f};
	    
	    /**
	     * draw binds Cfont.TextureID as the label texture, and finalize passes on to
	     * Cfont.finalize.
	     */
	    GLfont Cfont;//字体生成类
	
	    //根据1个坐标点产生一个矩形块，mode 0:左，1：右;2：上;3:下
		public FontRect(float CenterPos[],int mode,int ColorMode,String text){
			
			// If the array does not hold exactly three values, its first three entries are set to
			// 0, so the label is placed around the origin.
			if(CenterPos.length!=3){//错误参数处理
				for(int i=0;i<3;i++){
					CenterPos[i]=0.0f;
				}
			}
			// InitialPos shifts the caller's array in place and InitRect reads the shifted values,
			// so this order decides where the square lands. The caller also sees the moved center
			// afterwards.
			InitialPos(CenterPos,mode);
			InitRect(CenterPos);
			//生成字体背景
			Cfont = new GLfont(600,400,ColorMode,text);
					
			ByteBuffer bb = ByteBuffer.allocateDirect(
					// (number of coordinate values * 4 bytes per float)
					Position.length * 4);
			// 存储顶点的ByteBuffer必须要sys的order
			bb.order(ByteOrder.nativeOrder());

			// 将坐标数据转换为float类型的buffer
			vertexBuffer = bb.asFloatBuffer();
			vertexBuffer.put(Position);
			// 设置从0开始读取
			vertexBuffer.position(0);

			ByteBuffer dlb = ByteBuffer.allocateDirect(Los.length * 4);
			// //存储绘制顺序的ByteBuffer必须要sys的order
			dlb.order(ByteOrder.nativeOrder());
			drawListBuffer = dlb.asShortBuffer();
			drawListBuffer.put(Los);
			drawListBuffer.position(0);
			
	        ByteBuffer cb = ByteBuffer.allocateDirect(
	        		//贴图坐标ByteBuffer
	                // （坐标点数量 * 4 bytes per float)
	                coord.length * 4);
	        cb.order(ByteOrder.nativeOrder());
	        CoordBuffer = cb.asFloatBuffer();
	        // Corner i of the square takes the i-th (s,t) pair: top-left (1,0), bottom-left (1,1),
	        // bottom-right (0,1), top-right (0,0).
	        CoordBuffer.put(coord);
	        CoordBuffer.position(0);
			
			// texture 激发，必须存在
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Cfont.TextureID);
			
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
			
	        GLES20.glDeleteShader(vertexShader);
	        GLES20.glDeleteShader(fragmentShader);
		}
		
		protected void finalize(){
			// glIsProgram guards the delete, so an id that no longer names a program is skipped.
			// Like the rest of this method, it needs the GL context.
			if(GLES20.glIsProgram(mProgram)){
				GLES20.glDeleteProgram(mProgram);
			}
			drawListBuffer.clear();
			vertexBuffer.clear();
			CoordBuffer.clear();
			Position = null;
			SPosition = null;
			Los = null;
			coord = null;
			Cfont.finalize();
		}
		
		
	    public void InitialPos(float CenterPos[],int mode){
	    	
	    	// Any unknown mode value falls back to the left placement, the same as 0.
	    	switch(mode){
			case 0:
				LeftRect(CenterPos);
				break;
			case 1:
				RightRect(CenterPos);
				break;
			case 2:
				TopRect(CenterPos);
				break;
			case 3:
				BotomRect(CenterPos);
				break;
			default:
				LeftRect(CenterPos);
				break;
			}
	    }
	    
	    //以中心点生成边长30的正方形作为Rect的顶点
	    private void InitRect(float CenterPos[]){
	    	// The half-width is 15 on x and y and the z offset is 0, so every corner keeps the
	    	// center's depth.
	    	float prePos[] ={
	    	 		-15f, 15f, 0.0f,   // top left
	    			-15f, -15f, 0.0f,   // bottom left
	    			15f, -15f, 0.0f,   // bottom right
	    			15f,  15f, 0.0f
	    		};
	    	
	    	float taskPos[] =new float[12];
	    	for(int i=0;i<4;i++){
	    		for(int j=0;j<3;j++){
	    			// Corner i, axis j. For example, center (20,0,5) gives top-left (5,15,5) and
	    			// bottom-right (35,-15,5).
	    			taskPos[i*3+j] = CenterPos[j] + prePos[i*3+j];
	    		}
	    	}
	    	
	    	this.Position = taskPos;
	    }
	    
		/**
		 * Each of these helpers changes one axis of the array passed in by PosDis, so the caller's
		 * array changes too.
		 */
		private void RightRect(float CenterPos[]){
			CenterPos[0]+=PosDis;
		}

		private void LeftRect(float CenterPos[]){
			CenterPos[0]-=PosDis;
		}
	    
		private void TopRect(float CenterPos[]){
			CenterPos[1]+=PosDis;
		}
		private void BotomRect(float CenterPos[]){
			CenterPos[1]-=PosDis;
		}    
		
		/**
		 * Encapsulates the OpenGL ES instructions for drawing this shape.
		 *
		 * @param mvpMatrix - The Model View Project matrix in which to draw
		 *                  this shape.
		 */
	    public void draw(float[] mvpMatrix) {
	        // 加载当前项目到OpenGLES,并在上面绘制
	        GLES20.glUseProgram(mProgram);

	        // program 作为一个变量带入
	        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
	        mCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texCoord");

	        // 启动调用顶点操作开关
	        GLES20.glEnableVertexAttribArray(mPositionHandle);
	        
          // 启动纹理的透明效果
	        GLES20.glEnable(GLES20.GL_BLEND);
	        // Blending by source alpha lets transparent texels of the label show what lies behind
	        // it.
	        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	        // texture 激发，必须存在
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Cfont.TextureID);

	        // 准备三角形坐标数据
	        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
	                GLES20.GL_FLOAT, false,
	                vertexStride, vertexBuffer);
	        
	        mCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texCoord");
			// 贴图矩阵置于Rect中
			GLES20.glEnableVertexAttribArray(mCoordHandle);
			//每个贴图坐标2个float，stride为8字节
			GLES20.glVertexAttribPointer(mCoordHandle,2,GLES20.GL_FLOAT,false,8,CoordBuffer);

	        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

	        // 矩阵
	        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

	        // 绘制三角早描绘的矩形
	        GLES20.glDrawElements(
	                GLES20.GL_TRIANGLES, Los.length,
	                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	        

	        GLES20.glDisableVertexAttribArray(mPositionHandle);
	        GLES20.glDisableVertexAttribArray(mCoordHandle);
	        // Blending is turned off on exit, so later draws run without it unless they enable it
	        // again. MyGLRenderer enables it only in onSurfaceCreated.
	        GLES20.glDisable(GLES20.GL_BLEND);
	    }
}
