/*
 * Takes YUV planes from the feeding thread, copies them into direct buffers sized for the frame,
 * and on the GL thread uploads each plane as a luminance texture and draws one quad whose fragment
 * shader converts to RGB. update(w, h) must run before any frame is accepted, because
 * update(byte[]...) and onDrawFrame both do nothing while the Y buffer is null. The renderer's own
 * lock guards the buffers and the video size between the two threads. setViewport letterboxes the
 * picture to the ratio given by setShowRect.
 */
package com.stream.sdkcore;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the latest Y8 frame (Y, U and V planes, U and V at half width and height) and draws it
 * on the surface, fitted into the camera's aspect ratio set by setShowRect.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 tc;\n" +
            "void main() {\n" +
            "  gl_Position = vPosition;\n" +
            "  tc = aTexCoord;\n" +
            "}\n";
    /**
     * Luminance textures put each byte in the red channel; U and V are centred on 0.5 and then
     * mixed with the usual YUV-to-RGB coefficients.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_y;\n" +
            "uniform sampler2D tex_u;\n" +
            "uniform sampler2D tex_v;\n" +
            "varying vec2 tc;\n" +
            "void main() {\n" +
            "  float y = texture2D(tex_y, tc).r;\n" +
            "  float u = texture2D(tex_u, tc).r - 0.5;\n" +
            "  float v = texture2D(tex_v, tc).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";
    /**
     * Four corners of clip space, drawn as a triangle strip that forms two triangles.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The vertical texture coordinate is flipped, so the bottom-left corner samples v=1 and the
     * first row of each plane lands at the top of the screen.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView mTargetSurface;
    private int mShowWidth, mShowHeight;
    private int mViewWidth, mViewHeight;
    private int mVideoWidth, mVideoHeight;
    private ByteBuffer y, u, v;
    private int mProgram;
    private final int[] mTextures = new int[3];
    private final FloatBuffer mVertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer mTexBuffer = floatBuffer(TEX_COORDS);

    public GLFrameRenderer(Context context, GLSurfaceView surface) {
        mTargetSurface = surface;
    }

    /**
     * The camera's resolution; the frame is drawn in the largest rectangle of that ratio.
     */
    public void setShowRect(int width, int height) {
        mShowWidth = width;
        mShowHeight = height;
    }

    /**
     * A new frame size: the plane buffers are made for it.
     */
    public synchronized void update(int w, int h) {
        // Buffers are made again only when the size changes and both sides are positive; for
        // example, 640x480 gives 307200 Y bytes and 76800 each for U and V.
        if (w > 0 && h > 0 && (w != mVideoWidth || h != mVideoHeight)) {
            mVideoWidth = w;
            mVideoHeight = h;
            y = ByteBuffer.allocateDirect(w * h);
            u = ByteBuffer.allocateDirect(w * h / 4);
            v = ByteBuffer.allocateDirect(w * h / 4);
        }
    }

    /**
     * Keeps the frame's planes and asks the surface to draw them.
     */
    public void update(byte[] ydata, byte[] udata, byte[] vdata) {
        // The copy runs under the lock so that onDrawFrame never uploads a half-written frame;
        // requestRender is called after the lock is released.
        synchronized (this) {
            if (y == null) {
                return;
            }
            copy(y, ydata);
            copy(u, udata);
            copy(v, vdata);
        }
        mTargetSurface.requestRender();
    }

    private static void copy(ByteBuffer to, byte[] from) {
        to.clear();
        // The copy is clamped to the buffer's capacity, so a longer array is cut off, and a
        // shorter one leaves the previous frame's bytes in the rest of the buffer.
        to.put(from, 0, Math.min(from.length, to.capacity()));
        to.position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        // There is one texture name per plane, and bindPlane uses the index as the texture unit.
        GLES20.glGenTextures(3, mTextures, 0);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The clear runs before the null check, so the surface stays black until the first frame
        // size arrives.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (y == null) {
                return;
            }
            setViewport();
            GLES20.glUseProgram(mProgram);
            bindPlane(0, "tex_y", y, mVideoWidth, mVideoHeight);
            // The chroma textures are half width and half height, which matches the quarter-size
            // buffers from update(w, h).
            bindPlane(1, "tex_u", u, mVideoWidth / 2, mVideoHeight / 2);
            bindPlane(2, "tex_v", v, mVideoWidth / 2, mVideoHeight / 2);
        }
        int position = GLES20.glGetAttribLocation(mProgram, "vPosition");
        // The stride of 8 bytes is two floats per vertex; these constant buffers need no lock.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, mTexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void setViewport() {
        int w = mViewWidth;
        int h = mViewHeight;
        if (mShowWidth > 0 && mShowHeight > 0 && w > 0 && h > 0) {
            // The two ratios are compared by cross-multiplying, without division. For a 1920x1080
            // view and a 640x480 show size, 921600 > 691200, so the width becomes 1440 and the
            // viewport starts at x=240.
            if (w * mShowHeight > h * mShowWidth) {
                w = h * mShowWidth / mShowHeight;
            } else {
                h = w * mShowHeight / mShowWidth;
            }
        }
        GLES20.glViewport((mViewWidth - w) / 2, (mViewHeight - h) / 2, w, h);
    }

    private void bindPlane(int unit, String name, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[unit]);
        // An alignment of 1 is needed because plane rows, such as half-width chroma rows, need not
        // be multiples of 4 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // In GLES 2.0, non-power-of-two textures need clamp-to-edge wrapping and a filter without
        // mipmaps.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Points the sampler uniform at the unit this plane was bound to.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, name), unit);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data straight from the direct buffer, so it must be in native byte
        // order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
