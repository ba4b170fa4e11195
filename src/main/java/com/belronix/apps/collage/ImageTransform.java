/*
 * Holds an image's size, transform type, scale, offsets and a private copy of a Matrix, and
 * defines equality over those values, allowing small differences in translation.
 */
package com.belronix.apps.collage;

import android.graphics.Matrix;

public class ImageTransform{
    public int width, height;
    int type, angle, offsetX, offsetY;
    float scale;
    private String label;
    private Matrix matrix;

    ;

    public Matrix getMatrix(){
        return matrix;
    }

    public void setMatrix(Matrix matrix){
        // The Matrix is allocated once and then overwritten, so later changes to the caller's
        // Matrix do not reach this one.
        if (this.matrix == null){
            this.matrix = new Matrix();
        }
        this.matrix.set(matrix);
    }

    public void setLabel(String label){
        // String concatenation turns a null argument into the text "null".
        this.label = "" + label;
    }

    @Override
    public boolean equals(Object other){
        if (!(other instanceof ImageTransform)){
            return false;
        }
        // angle and label take no part in equality. matrix must have been set on both objects,
        // because it is read without a null check.
        ImageTransform right = (ImageTransform)other;
        if (type != right.type || height != right.height || width != right.width){
            return false;
        }
        if (scale != right.scale || offsetX != right.offsetX || offsetY != right.offsetY){
            return false;
        }
        float[] lefts = new float[9];
        matrix.getValues(lefts);
        float[] rights = new float[9];
        ((ImageTransform)other).matrix.getValues(rights);
        // translation entries (2 and 5) are compared with a tolerance
        for (int i = 0; i < 9; ++i){
            if (i == 2 || i == 5){
                if (Math.abs(lefts[i] - rights[i]) > 3.0f) return false;
            }
            else if (lefts[i] != rights[i]){
                return false;
            }
        }

        return true;
    }
};
