/*
 * Describes an uploaded texture: its GL id, its pixel size, an alpha flag, and a byte size
 * computed lazily at four bytes per pixel.
 */
package com.android.carl.carllib.sprite;

public class ImageData {
    public int textureId;
    public int width;
    public int height;
    public boolean hasAlpha;
    int cachedByteSize = 0;

    public int getByteSize() {
        if (cachedByteSize == 0) {
            cachedByteSize = width * height * 4;
        }

        return cachedByteSize;
    }
}
