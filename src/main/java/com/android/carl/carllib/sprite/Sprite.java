/*
 * Draws one textured or flat-colored quad with OpenGL ES 1.0 and moves it in response to gestures.
 * The quad's geometry comes either from a pixel rectangle through setLayout or from GL corner
 * points through setCorners. Both store a GL-space center, half extents and a six-vertex buffer,
 * along with the pixel position and size inherited from SpriteBase. A texture arrives through
 * loadTexture or applyImageData, each pairing the texture id with matching texture coordinates.
 * Gesture callbacks, translate and moveByPixels accumulate GL offsets, which draw applies around
 * the center each frame; coordinate conversions use the static viewport that
 * SpriteBase.setViewport must have created first.
 */
package com.android.carl.carllib.sprite;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLUtils;

import com.android.carl.carllib.util.PackageAuthorizer;
import com.android.carl.carllib.util.TagLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite extends SpriteBase {
    /**
     * Center X of the sprite, in GL coordinates.
     */
    protected float centerX;

    /**
     * Center Y of the sprite, in GL coordinates.
     */
    protected float centerY;

    /**
     * GL z coordinate.
     */
    protected float centerZ;

    /**
     * Half of the quad's width and height in GL units, written by setLayout and applyCorners and
     * used by onVelocity to find the top-left corner.
     */
    protected float halfWidth;
    protected float halfHeight;

    Color2 color;
    protected FloatBuffer vertexBuffer;
    protected FloatBuffer texCoordBuffer;
    /**
     * Displacement in GL units added to the center in draw; it only accumulates and is never reset
     * here.
     */
    protected float offsetX;
    protected float offsetY;
    protected float offsetZ;
    /**
     * The value -1 means no texture, which drawQuad checks before binding anything.
     */
    protected int textureId = -1;

    /**
     * Uniform x/y scale applied about the quad's center in draw; at 1 the glScalef call is
     * skipped.
     */
    float scale = 1;

    SpriteListener listener;

    public interface SpriteListener {
        void onSpriteUpdated(Sprite sprite);
    }

    public Sprite() {
        PackageAuthorizer.getInstance().checkAuthorized();
    }

    /**
     * Expects eight floats ordered as the (x, y) pairs of topLeft, topRight, bottomLeft and
     * bottomRight. Indices 4..5 are bottomLeft and 6..7 are bottomRight, which is why the vertex
     * list reads corners[6] before corners[4].
     */
    private void applyCorners(float[] corners) {
        // Two triangles, TL-TR-BR and BR-BL-TL, cover the rectangle; the order matches
        // makeTexCoords and the six vertices drawn by glDrawArrays.
        float coords[] = { 
                corners[0], corners[1], 0, // topLeft
                corners[2], corners[3], 0, // topRight
                corners[6], corners[7], 0, // bottomRight

                corners[6], corners[7], 0, // bottomRight
                corners[4], corners[5], 0, // bottomLeft
                corners[0], corners[1], 0 // topLeft
        };

        TagLogger.logDebug(this, "layout: " + coords[0] + " " + coords[1] + " " + coords[3] + " " + coords[7]);

        // For corners TL(-1,1), TR(1,1), BL(-1,-1), BR(1,-1) this gives halfWidth 1, halfHeight 1
        // and center (0,0); the corners are assumed to form an axis-aligned rectangle.
        halfWidth = (corners[2] - corners[0]) / 2;
        halfHeight = (corners[1] - corners[5]) / 2;
        centerX = (corners[2] + corners[0]) / 2;
        centerY = (corners[5] + corners[1]) / 2;

        vertexBuffer = createFloatBuffer(coords);
    }

    /**
     * Moves only the GL offsets; posX and posY stay unchanged, unlike in moveByPixels.
     */
    public void translate(float dx, float dy, float dz) {
        offsetX += dx;
        offsetY += dy;
        offsetZ += dz;
    }

    @Override
    public void onPointerCountChange(int pointerCount) {
    }

    @Override
    public void onFling(int velocityX, int velocityY) {
    }

    /**
     * Updates the pixel position and the GL offset together, converting the delta with a flipped
     * y, so a positive pixelDeltaY moves the quad down.
     */
    public void moveByPixels(int pixelDeltaX, int pixelDeltaY, int pixelDeltaZ) {
        if (viewport == null) {
            throw new RuntimeException("not called CordsParse ini when frame change");
        }
        posX = posX + pixelDeltaX;
        posY = posY + pixelDeltaY;
        PointF deltas = viewport.pixelToGl(pixelDeltaX, pixelDeltaY);
        offsetX += deltas.x;
        offsetY += deltas.y;
    }

    /**
     * Maps a pixel rectangle onto GL coordinates using the given surface size rather than the
     * static viewport. For an 800x600 surface with x=200, y=150, w=400, h=300, the top-left is
     * (-0.5, 0.5), widthScale and heightScale are both 1, the quad spans (-0.5,0.5) to (0.5,-0.5),
     * and the center is (0,0).
     */
    public void setLayout(int x, int y, int width, int height, int surfaceWidth, int surfaceHeight) {
        this.width = width;
        this.height = height;

        posX = x;
        posY = y;

        // The integer shift drops the remainder on odd sizes, so 801 pixels give a half width of
        // 400.
        int halfWidth = surfaceWidth >> 1;
        int halfHeight = surfaceHeight >> 1;
        float topLeftX = (x - halfWidth) * 1.0f / halfWidth;
        float topLeftY = (halfHeight - y) * 1.0f / halfHeight;

        float widthScale = width * 1.0f / halfWidth;
        float heightScale = height * 1.0f / halfHeight;

        float coords[] = { 
                topLeftX, topLeftY, 0, // topLeft
                topLeftX + widthScale, topLeftY, 0, // topRight
                topLeftX + widthScale, topLeftY - heightScale, 0, // bottomRight

                topLeftX + widthScale, topLeftY - heightScale, 0, // bottomRight 
                topLeftX, topLeftY - heightScale, 0, // bottomLeft
                topLeftX, topLeftY, 0 // topLeft
        };

        TagLogger.logDebug(this, "layout: " + coords[0] + " " + coords[1] + " " + coords[3] + " " + coords[7]);

        this.halfWidth = widthScale / 2;
        this.halfHeight = heightScale / 2;
        centerX = topLeftX + this.halfWidth;
        centerY = topLeftY - this.halfHeight;
        vertexBuffer = createFloatBuffer(coords);
    }

    @Override
    public void onScale(PointF center, float scaleSpan) {
    }

    /**
     * Ignores a null image or a negative texture id, leaving any earlier texture in place.
     */
    public void applyImageData(ImageData imageData) {
        if (imageData != null) {
            if (imageData.textureId >= 0) {
                textureId = imageData.textureId;
                texCoordBuffer = createFloatBuffer(makeTexCoords(imageData.width, imageData.height));
            }
        }
    }

    public void onSurfaceReady(GL10 gl) {
    }

    /**
     * Draws nothing when there is neither a color nor a texture. A texture takes precedence over
     * the color, and the white glColor4f leaves texels unchanged under the default modulate
     * texture environment.
     */
    protected void drawQuad(GL10 gl, int t_texture, Color2 t_color, FloatBuffer vb, FloatBuffer tcb) {
        if (t_color != null || t_texture != -1) {
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            if (t_texture != -1) {
                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            } else if (t_color != null) {
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glColor4f(t_color.red, t_color.green, t_color.blue, t_color.alpha);
            }

            // Each vertex has three floats with tight packing, so the stride is 0; glDrawArrays
            // then reads the six vertices as two triangles.
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);

            if (t_texture != -1) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, t_texture);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tcb);
            }

            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);

            if (t_texture != -1) {
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            }

            // The client arrays are disabled again so that later drawing with other buffers does
            // not read these pointers.
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        }
    }

    /**
     * makeTexCoords also fills in width and height from the bitmap when either is still 0.
     */
    public void loadTexture(GL10 gl, Bitmap bitmap) {
        int[] res = new int[1];
        uploadTexture(gl, bitmap, res);
        textureId = res[0];
        float[] texCoords = makeTexCoords(bitmap.getWidth(), bitmap.getHeight());
        if (texCoords != null) {
            texCoordBuffer = createFloatBuffer(texCoords);
        }
    }

    /**
     * Leaves the new texture bound and GL_TEXTURE_2D enabled; res[0] receives the generated
     * texture name.
     */
    protected void uploadTexture(GL10 gl, Bitmap bitmap, int[] res) {
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Generate one texture name and bind it.
        gl.glGenTextures(1, res, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, res[0]);

        // Use linear filtering.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        // Clamp texture coordinates to the edge.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        // Uploads level 0, with the internal format taken from the bitmap.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Set the corner coordinate that sprite stay
     * 
     * @param corners (x,y) of topLeft, topRight, bottomLeft, bottomRight
     */
    public void setCorners(float[] corners) {
        applyCorners(corners);
        Point leftHeadPoint = viewport.glToPixelPoint(corners[0], corners[1]);
        this.posX = leftHeadPoint.x;
        this.posY = leftHeadPoint.y;

        Point rightFootPoint = viewport.glToPixelPoint(corners[6], corners[7]);
        this.width = rightFootPoint.x - posX;
        this.height = rightFootPoint.y - posY;
    }

    /**
     * Writes into points itself, since tmp is the same array: points[0..1] receive the pixel form
     * of the offset plus posX/posY, and with four or more elements points[2..3] receive the
     * bottom-right. With an 800x600 viewport, offset (0.25,-0.1) and pos (200,150), this yields
     * (300,180).
     */
    public void toScreenCoords(int[] points) {
        int[] tmp = points;
        viewport.glToPixel(offsetX, offsetY, tmp);
        tmp[0] += posX;
        tmp[1] += posY;

        if (points.length > 2) {
            points[2] = tmp[0] + getWidth();
            points[3] = tmp[1] + getHeight();
        }
    }

    @Override
    public boolean onDown(float x, float y) {
        return true;
    }

    /**
     * GL pointer calls need a direct buffer in native byte order, at four bytes per float. The
     * position is reset to 0 so that GL reads from the first element.
     */
    protected FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer opbb = ByteBuffer.allocateDirect(coords.length * 4);
        opbb.order(ByteOrder.nativeOrder());
        FloatBuffer b = opbb.asFloatBuffer();
        b.put(coords);
        b.position(0);

        return b;
    }

    @Override
    public void onScroll(float distanceX, float distanceY) {
        // Scroll distances are scaled by the half viewport, with y negated; posX and posY are left
        // for onVelocity to recompute.
        PointF deltas = viewport.normalizedToGl(distanceX, distanceY);
        offsetX += deltas.x;
        offsetY += deltas.y;
        requestRedraw();
    }

    /**
     * Returns six (s,t) pairs in the vertex order TL, TR, BR, BR, BL, TL, so that t=0, the
     * bitmap's first row, lands on the top edge. The texture size is only used to initialise a
     * zero width or height.
     */
    protected float[] makeTexCoords(int texWidth, int texHeight) {
        float[] texCoords = { 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f };

        if (width == 0 || height == 0) {
            width = texWidth;
            height = texHeight;
        }

        return texCoords;
    }

    public int getTextureId() {
        return textureId;
    }

    @Override
    public void onVelocity(float velocityX, float velocityY) {
        // Recomputes the pixel top-left from the GL top-left corner, which is the center plus
        // offset shifted left by halfWidth and up by halfHeight.
        Point topPoint = viewport.glToPixelPoint(centerX + offsetX - halfWidth, centerY + offsetY + halfHeight);
        posX = topPoint.x;
        posY = topPoint.y;
    }

    /**
     * Vertices are moved by -center, scaled, then moved back by center plus offset, so scaling
     * happens about the quad's own center. The push/pop pair keeps these transforms out of other
     * draws.
     */
    public void draw(GL10 gl) {
        gl.glPushMatrix();
        gl.glTranslatef(centerX + offsetX, centerY + offsetY, centerZ + offsetZ);

        if (scale != 1.0f) {
            gl.glScalef(scale, scale, 1);
        }
        gl.glTranslatef(-centerX, -centerY, -centerZ);

        drawQuad(gl, textureId, color, vertexBuffer, texCoordBuffer);
        gl.glPopMatrix();
    }

    @Override
    public void onLongPress(float x, float y) {
    }

    @Override
    public void onTap(float x, float y) {
        if (listener != null) {
            listener.onSpriteUpdated(this);
        }
    }
}
