/*
 * Turns a short string into a GL texture. The constructor draws the text centred on a transparent
 * w x h ARGB bitmap, uploads it to a new texture on unit 0 and then frees the bitmap, so only
 * TextureID remains. colorMode picks the text colour through getTextColor, and finalize deletes
 * the texture.
 */
package calneza.com.yunshow.glview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * 字体纹理：把文字画到Bitmap上，再作为GL_TEXTURE_2D上传到纹理单元0。
 * 必须在GL线程中创建。
 */
public class GLfont {

    public int TextureID;//纹理ID

    private final int mWidth;
    private final int mHeight;

    /**
     * @param w         位图宽
     * @param h         位图高
     * @param colorMode 0:Rect名称标签，1:Rect数值标签，2:Points标签
     * @param text      显示的文字
     */
    public GLfont(int w, int h, int colorMode, String text) {
        mWidth = w;
        mHeight = h;
        // A null text is treated as empty, which still yields a blank but valid texture.
        Bitmap bitmap = createTextBitmap(colorMode, text == null ? "" : text);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        TextureID = textures[0];

        // FontRect的采样器使用默认的纹理单元0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureID);
        // 非2的幂尺寸的纹理：不使用mipmap，边缘截取
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // texImage2D copies the pixels into GL memory, which is why the bitmap can be recycled
        // right after the upload.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        bitmap.recycle();
    }

    //生成文字位图，背景透明
    private Bitmap createTextBitmap(int colorMode, String text) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getTextColor(colorMode));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);

        // 字号取高度的一半，放不下时按宽度缩小
        float textSize = mHeight * 0.5f;
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);
        // Example: h = 64 gives size 32. If that measures 120 px in a 100 px wide bitmap, 120 >
        // 95, so the size becomes 32 * 95 / 120, about 25.3, and the text fills 95% of the width.
        if (textWidth > mWidth * 0.95f) {
            paint.setTextSize(textSize * mWidth * 0.95f / textWidth);
        }

        // 文字居中
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean puts the middle of
        // the glyph box on the bitmap's vertical centre.
        float baseline = mHeight / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, mWidth / 2f, baseline, paint);
        return bitmap;
    }

    private int getTextColor(int colorMode) {
        switch (colorMode) {
            case 0:
                return Color.rgb(255, 235, 59);   //名称：黄色
            case 1:
                return Color.rgb(255, 100, 136);  //数值：与线条相同的粉色
            case 2:
                return Color.WHITE;               //关键点：白色
            // Any other mode falls back to white, the same as mode 2.
            default:
                return Color.WHITE;
        }
    }

    @Override
    protected void finalize() {
        // 只删除一次
        if (TextureID != 0) {
            if (GLES20.glIsTexture(TextureID)) {
                GLES20.glDeleteTextures(1, new int[]{TextureID}, 0);
            }
            TextureID = 0;
        }
    }
}
