/*
 * A GLSurfaceView that runs one MyGLRenderer on an OpenGL ES 2.0 context, hands it the measurement
 * data from AppController, and turns touch input into renderer calls. A one-finger drag changes
 * the renderer's two angles. Once a second finger goes down, moves switch to pinch scaling. Frames
 * are drawn only on requestRender. Every method shares the renderer reference, and the guarded
 * paths check it for null because ClearData drops it.
 */
package calneza.com.yunshow.glview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import calneza.com.yunshow.AppController;

public class MyGLSurfaceView extends GLSurfaceView{

    private MyGLRenderer mRenderer;

    public void changeModel(String FilePath){
        mRenderer.ChangeModel(FilePath);
    }
    public void   ClearRender(){
    }
    public MyGLSurfaceView(Context context,String str) {
        super(context);



        // Asks for an OpenGL ES 2.0 context; GLSurfaceView requires this before setRenderer is
        // called.
        setEGLContextClientVersion(2);
        Context context1=getContext();

        mRenderer = new MyGLRenderer(context1,str);
        // The measurement data is placed on the renderer before setRenderer starts the GL thread,
        // so the first frame can already read it.
        GetData();
        setRenderer(mRenderer);

        // From here on a frame is drawn only after requestRender, which is why each input path
        // below calls it.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
     public void GetData(){
         mRenderer.data= AppController.getInstance().getMeasureData();
    }
    /**
     * Once this has run, mRenderer is null and setShowFunction, setScaleFactor and the touch
     * gestures do nothing.
     */
    public void ClearData(){
        if(mRenderer!=null) {
            mRenderer.setShowFunction(100);
            mRenderer.Clear();
            mRenderer=null;
        }
    }
    public void setDataFilePath(String dataFilePath){
    }

    public void setShowFunction(final int showFunction){
        // queueEvent runs the change on the GL thread, so the null check and the renderer update
        // happen in order with drawing.
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mRenderer!=null) {
                    mRenderer.setShowFunction(showFunction);
                    requestRender();
                }

            }
        });
    }


    public void setScaleFactor(float factor) {
        // Unlike setShowFunction, this calls the renderer directly on the caller's thread.
        if(mRenderer!=null) {
            mRenderer.setScale(factor);
            requestRender();
        }
    }

    private float mPreviousX;
    private float mPreviousY;
    private float mPreviousScaleX;
    private float mPreviousScaleY;
    private float mNowX;
    private float mNowY;
    private float mNowScaleX;
    private float mNowScaleY;

    private  float LastScaeleX;
    private float LastScaeleY;



    /**
     * Converts drag pixels to angle units: 180 / 320 = 0.5625 per pixel.
     */
    private final float TOUCH_SCALE_FACTOR = 180.0f / 320;

    /**
     * Gesture state: 0 is one-finger rotate and 1 is two-finger scale. 2 means a finger was
     * lifted, and moves are ignored until the next ACTION_DOWN.
     */
    private int mode=0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        } else {
            // The raw action is compared, not the masked one, so ACTION_POINTER_2_DOWN matches
            // only the pointer at index 1 going down.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if(mode==0){
                        EventMove(event);
                    }else if(mode==1){
                        EventScale(event);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mode=0;
                    InitMovePos(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                    mode=2;
                    break;
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    mode=1;
                    InitScalePos(event);
                    break;
            }
            // A redraw is requested for every event, even one that changed nothing.
            requestRender();
            return true;
        }
    }
    private void InitMovePos(MotionEvent e){
        mPreviousX =  e.getX();    //获取手指第一次接触屏幕时的x坐标
        mPreviousY =  e.getY();    //获取手指第一次接触屏幕时的y坐标
    }
    private  void InitScalePos(MotionEvent e){
        mPreviousScaleX=e.getX(e.getPointerId(1));
        mPreviousScaleY=e.getY(e.getPointerId(1));
        // The starting vector from the first finger's last position to the second finger;
        // EventScale divides by it per axis.
        LastScaeleX=mPreviousScaleX-mPreviousX;
        LastScaeleY=mPreviousScaleY-mPreviousY;


    }
    private void EventMove(MotionEvent e){
        if (mRenderer == null) {
            return;
        }


        mNowX =  e.getX();    //获取手指当前的x坐标
        mNowY =   e.getY();    //获取手指当前的y坐标
        float  dx =  mNowX -  mPreviousX;
        float  dy =  mNowY -  mPreviousY;

        // Horizontal motion is negated when the finger is below the middle of the view, and
        // vertical motion when it is left of the middle.
        if(mNowY > this.getHeight() / 2) {
            dx = dx * -1 ;
        }
        if( mNowX < this.getWidth() / 2) {
            dy = dy * -1 ;
        }
        // Example: a 40-pixel rightward drag in the upper half adds 40 × 0.5625 = 22.5 to the x
        // angle.
        mRenderer.setAngle( mRenderer.getxAngle() +  dx * TOUCH_SCALE_FACTOR ,

                mRenderer.getyAngle() +  TOUCH_SCALE_FACTOR * dy);
        mPreviousX =  mNowX;    //保存本次的x坐标
        mPreviousY =  mNowY;    //保存本次的y坐标
    }
    private void EventScale(MotionEvent e){
        if (mRenderer == null) {
            return;
        }
        mNowScaleX=e.getX(e.getPointerId(1));
        mNowScaleY=e.getY(e.getPointerId(1));
        // mPreviousX/Y do not change while scaling, so the offset is measured from the first
        // finger's position at its last touch down or one-finger move.
        float Xlen=mNowScaleX-mPreviousX;
        float ylen=mNowScaleY-mPreviousY;
        float dx=Math.abs(Xlen/LastScaeleX);
        float dy=Math.abs(ylen/LastScaeleY);
        // The larger per-axis ratio wins. A start offset of (100, 50) and a current offset of
        // (150, 60) give ratios 1.5 and 1.2, so setScale(1.5) is called.
        if(dx>dy){
            mRenderer.setScale(dx);
        }else{
            mRenderer.setScale(dy);
        }
    }
}
