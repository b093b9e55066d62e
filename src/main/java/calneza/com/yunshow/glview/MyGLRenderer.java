/*
 * Drives GLSurfaceView rendering of a face mesh plus at most one overlay. onSurfaceCreated loads
 * the mesh from DataFilePath into a Face. It then builds the Points, Rect, CutRect and LevelRect
 * overlays from the mesh's key points and measurement strings. onSurfaceChanged sets a perspective
 * projection. onDrawFrame combines camera, projection, rotation and scale into one matrix, then
 * draws the face and the overlay that ShowFunction selects. Path, mode, angles and scale are
 * volatile, so values written from another thread are seen by the GL thread on its next read.
 */
package calneza.com.yunshow.glview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import calneza.com.yunshow.bean.MeasureData;

public class MyGLRenderer implements GLSurfaceView.Renderer {

    private Face mface;//画笔，描画Face的数据
	/**
	 * Read only in onSurfaceCreated, so a new path takes effect only when the surface is next
	 * created.
	 */
	private volatile String DataFilePath = ""; //通道，得到显示模型所需数据
    public String XMLData[];//通道，得到需测量值结果数据
    public volatile MeasureData data;//测量数据
    /**
     * Selects the overlay in onDrawFrame: 0 draws points, 2 the key-point rect, 3 CutRect and 4
     * LevelRect. Any other value, including the default 1, draws the face alone.
     */
    public volatile int ShowFunction = 1;
    private volatile float mxAngle;
    private volatile float myAngle;

	//矩阵
	private final float[] mMVPMatrix = new float[16];
	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	private final float[] mRotationMatrix = new float[16];

	private CutRect mCutRect;//画笔，描画五眼
	private LevelRect mLevelRect;//画笔，描画三庭
	private Rect mRect;//画笔，描画关键点的Rect
	private Points mPoints;//画笔，描画点

	private static final String TAG = "MyGLRenderer";//日志
	/**
	 * Set at the end of onSurfaceCreated. Until then onDrawFrame only clears the screen.
	 */
	private boolean initFlag = false;//是否初始化了还没

    /**
     * 构造函数
     * @param dVt 显示模型的数据文件路径
     */
    public MyGLRenderer(Context context,String dVt) {
    	DataFilePath = dVt;
    }
    
	public String getDataFilePath(){
		return this.DataFilePath;
	}
	public void setDataFilePath(String path){
		this.DataFilePath = path;
	}

	public int getShowFunction(){
    	return this.ShowFunction;
    }
    
    public void setShowFunction(int SF){
    	this.ShowFunction = SF;
	}
    
    private volatile float ScaleFactor = 1.0f;//缩放因子 
    
	public void setScale(float f) {
		this.ScaleFactor = f;
	}
	public float getScale(){
		return this.ScaleFactor;
	}
	
	public void Clear(){
		// These fields are assigned only in onSurfaceCreated and are null before it, so Clear must
		// come after it. glClear also needs the GL thread's context.
		mRect.finalize();
		mPoints.finalize();
		mCutRect.finalize();
		mLevelRect.finalize();
		mface.finalize();
		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);//清除缓存
	}
	public void ChangeModel(String FilePath){
		
		DataFilePath =  FilePath;
	}
	    //初始化面
		public void onSurfaceCreated(GL10 unused, EGLConfig config) {
			mface = new Face(DataFilePath);//生产Face显示数据

			// Picks 14 of the key points, three floats each, in the order given by initTransData's
			// list.
			float points[] = initTransData(mface.oMeshData.MeshData.pMeadPnt);//得到14个关键点数据

			String texts[] = mface.oMeshData.InitText(mface.oMeshData.MeshData.pMeaObj);//14个关键点的显示值
			mRect = new Rect(points,texts);
			// Points, CutRect and LevelRect below all receive the full key-point array, not the
			// 14-point subset.
			points = mface.oMeshData.MeshData.pMeadPnt;//得到全部关键点数据
			mPoints = new Points(points,texts);
			
			texts = mface.oMeshData.WuYanToString(mface.oMeshData.MeshData.pMeaObj);
			mCutRect = new CutRect(points,texts);
			
			texts = mface.oMeshData.SantingToString(mface.oMeshData.MeshData.pMeaObj);
			mLevelRect = new LevelRect(points,texts);
			
			initFlag = true;
			//深度测试
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL );
			GLES20.glDepthMask(true);
			//透明背景使能
			GLES20.glEnable(GLES20.GL_BLEND);
			// Blending here weights by destination alpha. FontRect.draw sets its own blend
			// function and turns blending off when it finishes.
			GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_DST_ALPHA);
		}
		//重现训整数组为对应的feature关键点
		private float[] initTransData(float FData[]){
			float[] TransData = new float[14*3];
			// Each entry is a key-point number, and point k spans FData[3k..3k+2]. For example,
			// entry 18 copies FData[54..56] into TransData[6..8]. FData needs at least 78 floats
			// because the largest entry is 25.
			int list[] = {0,1,18,12,14,15,13,19,5,9,10,11,24,25};

			for(int i=0;i<14;i++){
				for(int j=0;j<3;j++){
					TransData[i*3+j] = FData[list[i]*3+j];
				}
			}
			return TransData;
		}
		/**
		 *矩阵调整重要区
		 *Clear，Rotate */
        float[] scratch;
        GL10 unused;
		public void onDrawFrame(GL10 gl) {
			   // A new matrix is allocated on each frame and stays in the field after the call.
			   scratch = new float[16];
			   this.unused = gl;
		        // 状态刷新
			    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		        // 设置摄像机位置
		        Matrix.setLookAtM(mViewMatrix, 0, 0, 0, -400, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		        //计算视景和投影矩阵的变换
		        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		        
		        //回路
		        Matrix.setRotateM(mRotationMatrix, 0, -mxAngle, 0, 1.0f, 0);
		        // Y-rotation by -mxAngle, then uniform scale, then X-rotation by -myAngle are each
		        // multiplied on the right. So a vertex is rotated about X first, then scaled, then
		        // rotated about Y, and scratch ends up as projection · view · rotation. The camera
		        // sits at z = -400 looking at the origin with +Y up, inside the 3-to-1000 clip
		        // range from onSurfaceChanged.
		        Matrix.scaleM(mRotationMatrix, 0, ScaleFactor, ScaleFactor, ScaleFactor);
		        Matrix.rotateM(mRotationMatrix, 0, -myAngle, 1.0f, 0, 0);

		        // 统计mMVPMatrix和 旋转矩阵，总的变换结果存在scratch
		        Matrix.multiplyMM(scratch, 0, mMVPMatrix, 0, mRotationMatrix, 0);
		        

				// 绘制
				if(initFlag){
					// The face is drawn before the overlay. With the LEQUAL depth test from
					// onSurfaceCreated, overlay geometry at equal depth still passes.
					mface.draw(scratch);
					switch(ShowFunction){
					case 0:
						mPoints.draw(scratch);
						break;
					case 2:
						mRect.draw(scratch);
						break;
					case 3:
						mCutRect.draw(scratch);
						break;
					case 4:
						mLevelRect.draw(scratch);
						break;
					}

				}
		}
		
		/**
		 *重要区
		 *设置Project矩阵
		 *
		 */
		@SuppressLint("NewApi")
		public void onSurfaceChanged(GL10 unused, int width, int height) {

			//设置VIEWPORT为屏幕大小
			GLES20.glViewport(0, 0, width, height);

			// 宽高比
			float ratio = (float) width / height;
			
			//设置project矩阵,第一个参数为等式左，其余为等式右
			Matrix.perspectiveM(mProjectionMatrix, 0, 60.0f, ratio, 3, 1000);
		}
		
		
		/*Load Shader*/
		public static int loadShader(int type, String shaderCode) {

			// 创建一个顶点shader类型(GLES20.GL_VERTEX_SHADER)
			// 或者一个片段shader类型(GLES20.GL_FRAGMENT_SHADER)
			int shader = GLES20.glCreateShader(type);

			// 添加shader源码并编译
			GLES20.glShaderSource(shader, shaderCode);
			GLES20.glCompileShader(shader);

			// Returns the shader id; glCreateShader gives 0 when it cannot create one.
			return shader;
		}
		
		
		//检错函数，
		public static void checkGlError(String glOperation) {
	        int error;
	        // Logs and throws on the first pending error, so the loop body runs at most once and
	        // any later queued errors stay unread.
	        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
	            Log.e(TAG, glOperation + ": glError " + error);
	            throw new RuntimeException(glOperation + ": glError " + error);
	        }
	    }
	    // 根据偏移量来旋转模型
	    public float getxAngle() {
			return mxAngle;
		}

		public float getyAngle() {
			return myAngle;
		}

		/**
		 * Angles are in degrees, the unit android.opengl.Matrix rotate calls take.
		 */
		public void setAngle(float xAngle, float yAngle) {
			mxAngle = xAngle;
			myAngle = yAngle;
		}
		
		/*所有参数放一个函数，便于统一设置*/
		public void SetParam(int iShow,float angleX,float angleY,float scale){
			// Each field is volatile on its own, so a frame drawn during this call may see some
			// new values alongside old ones.
			ShowFunction = iShow;
			ScaleFactor = scale;
			mxAngle = angleX;
			myAngle = angleY;
		}
	
}
