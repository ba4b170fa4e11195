/*
 * Holds the cell rectangles of a collage layout, plus a static template size shared by all
 * templates.
 */
package com.belronix.apps.collage;

import java.io.Serializable;

import com.app.cache.BaseRect;

public class CollageTemplate implements Serializable {
    BaseRect[] cells;
    static int templateWidth;
    static int templateHeight;

    /**
     * Widths from 800 up to 1199 are kept. Any other width becomes 1000 and the height keeps the
     * aspect ratio: 2000x3000 becomes 1000x1500.
     */
    public static void setTemplateSize(int w,int h){
        if((w>=800)&&(w<1200)){
            templateWidth = w;
            templateHeight = h;
        }else{
            templateWidth = 1000;
            templateHeight = 1000*h/w;
        }

    }

    /**
     * Falls back to 800x1200 until setTemplateSize has run.
     */
    public static int getTemplateWidth(){
        return templateWidth ==0?800:templateWidth;
    }

    public static int getTemplateHeight(){
        return templateHeight==0 ?1200:templateHeight;
    }

    /**
     * Makes one card for each cell, copying each cell's bounds.
     */
    public CollageCard[] toCards(){
        int length = cells.length;
        CollageCard[] result = new CollageCard[length];
        for(int i=0;i<length;i++){
            result[i]= new CollageCard(
                    cells[i]
            );
        }
        return result;
    }

}
