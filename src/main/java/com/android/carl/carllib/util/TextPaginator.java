/*
 * Lays text out as lines inside a box for drawing on a canvas, using the shared Paint both to
 * measure text and to hold the chosen text size. splitLines, limitToLines and wrapWords build the
 * lines array from newline breaks and width-based word wrapping. measureLines fills in each line's
 * size and stacked top, plus the overall content size. fitTextToBox and fitTextWithOverflow repeat
 * these steps to pick a text size or drop text, and alignLines turns the measured values into left
 * and baseline positions. State is kept in fields between calls, so measuring must come before
 * alignLines, and textSize carries over into the next fit.
 */
package com.android.carl.carllib.util;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;

import com.app.cache.KeyComparator;
import com.app.cache.LinkedChain;

/**
 【功能】
 将一字符串切分成适应屏幕的多行文字

 【使用】
 1) 使用limitToLines , 将字符串进行预处理， 时间相对较快
 2) 使用fitTextToBox , 调整字号 , 折行
 3) 使用alignLines , 设置 left , baseline 属性 , 便于canvas绘制
 4) 使用getLines , 获取此次折排后的各行
 */
public final class TextPaginator {
    //文本域大小
    int contentHeight , contentWidth ;
    //文本行
    TextLine[] lines ;
    //字号调整范围
    int minTextSize = 12 , maxTextSize=120;
    //当前字号
    int textSize=minTextSize;
    //文本标点符号特殊处理:用于控制断行空格的动作
    String punctuation = ",!?." ;
    //默认行间距
    int lineSpacing = 3 ;
    //
    Paint paint ;

    /**
     * 文本行信息
     */
    public class TextLine {
        public String text = null ;
        /**
         * left is the x to draw at once alignLines has run. top is the offset from the first
         * line's top, set by measureLines. baseline holds bounds.bottom+1 after measureLines and
         * becomes the absolute drawing y only after alignLines.
         */
        public int left = 0 , top=0 , width = 0, height = 0 , baseline = 0 ;
        /**
         * Left edge of the glyph bounds; it is subtracted from left so the ink starts at the
         * aligned x.
         */
        public int leftBearing = 0 ;
        public TextLine() {}
        public TextLine( String text ) { this.text = text ;}
    }

    public TextPaginator( Paint paint ) {
        this.paint = paint ;
    }


    /**
     * Scans backwards over [start, end) and returns the last index holding ch, or -1 if there is
     * none. For "ab cd" with ' ', 0 and 5 it returns 2.
     */
    private int lastIndexOfChar( String text ,  char ch  , int start , int end ) {
        if( end > start ) {
            char c ;
            while( end > start ) {
                c = text.charAt( --end ) ;
                if( c==ch ) return end ;
            }
        }
        return -1 ;
    }

    //调整字符串长度，使其适合画在指定宽度内
    private int fitPrefixLength( String line , int maxWidth ) {
        // Binary search on the prefix length. bias[0] is the longest prefix known to fit and
        // bias[1] the shortest known to overflow, tested against maxWidth-2 to leave the two-pixel
        // margin that measureLines adds. For 10 characters where 6 fit, it tries 10, 5, 7 and 6
        // and returns 6. A line that fits whole returns its full length.
        int endIndex = line.length() ;
        int[] bias = new int[] { 0 , endIndex } ;
        int maxValue = maxWidth - 2 ;
        while( bias[0] + 1 < bias[1] ) {
            String subLine = line.substring( 0 , endIndex ) ;
            if( paint.measureText(subLine) > maxValue ) bias[1] = endIndex ;
            else bias[0] = endIndex ;
            endIndex = ( bias[0] + bias[1] ) >> 1 ;
        }
        return endIndex ;
    }

    //删除多余的行
    private void trimLinesToHeight( int maxWidth , int maxHeight ) {
        // Drops lines whose top lies below maxHeight, using the tops from the last measureLines. A
        // line that starts inside the box is kept even if its bottom overflows.
        if( lines != null ) {
            int count = lines.length ;
            LinkedChain<TextLine> keepLines = new LinkedChain<>() ;
            for( int i=0 ; i<count ; i++ ) {
                if( lines[i].top > maxHeight ) lines[i] = null ;
                else keepLines.append( lines[i] ) ;
            }
            if( keepLines.size < count ) {
                TextLine[] newLines = new TextLine[keepLines.size] ;
                keepLines.toArray( newLines ) ;
                lines = newLines ;
            }
            if( lines != null && lines.length > 0 ) {
                // If the widest measured line is still wider than maxWidth, only the first line is
                // cut, to the longest prefix that fits, and contentWidth is set to its new width.
                int autoWidth = getContentWidth() ;
                if( autoWidth > maxWidth ) {
                    int fitIndex = fitPrefixLength( lines[0].text , maxWidth ) ;
                    String subLine = lines[0].text.substring( 0 , fitIndex ) ;
                    Rect bounds = new Rect()  ;
                    paint.getTextBounds( subLine , 0 , subLine.length() , bounds ) ;
                    lines[0].width = bounds.width() + 2 ;
                    contentWidth = lines[0].width ;
                    lines[0].text = subLine ;
                }
            }
        }
    }

    //计算各行属性
    private void measureLines( Point textBound ) {
        if( lines != null ) {
            Rect bounds = new Rect() ;
            // Stacks the lines from top 0. Each height is the bounds height plus 2 and is followed
            // by lineSpacing; null lines and lines with null text are skipped. Two lines of height
            // 20 get tops 0 and 23 and a content height of 46, including the trailing spacing.
            int maxWidth = 0 , top = 0 ;
            for( TextLine tline : lines ) {
                if( tline != null && tline.text != null ) {
                    int len = tline.text.length() ;
                    paint.getTextBounds( tline.text , 0 , len , bounds ) ;
                    tline.width = bounds.width()+2 ;
                    if( tline.width > maxWidth ) maxWidth = tline.width ;
                    // Stores the descent below the baseline plus one for now; alignLines later
                    // converts it into a drawing y.
                    tline.baseline = bounds.bottom+1 ;
                    tline.leftBearing = bounds.left ;
                    tline.height = bounds.height() + 2 ;
                    tline.top = top ;
                    top += tline.height + lineSpacing ;
                }
            }
            if( textBound != null ) {
                textBound.x = maxWidth ;
                textBound.y = top ;
            }
            contentWidth = maxWidth ;
            contentHeight = top ;
        }
    }

    /**
     * 根据'\n'拆分文本行
     * @param text
     * @return
     */
    private TextLine[] splitLines( String text ) {
        // Null or empty text gives null. A trailing newline adds no empty line, but two newlines
        // in a row give one: "a\n\nb\n" gives "a", "" and "b".
        if( text == null || text.equals("") ) return null ;
        LinkedChain<TextLine> lineChain = new LinkedChain<>() ;
        int startIndex = 0 ;
        int bound = text.length() ;
        while( startIndex < bound ) {
            int bolIndex = text.indexOf( "\n" , startIndex ) ;
            if( bolIndex == -1 ) break ;
            TextLine tline = new TextLine( text.substring( startIndex , bolIndex ) ) ;
            startIndex = bolIndex + 1 ;
            lineChain.append( tline ) ;
        }
        //加入最后一行
        if( startIndex < bound ) {
            TextLine tline = new TextLine( text.substring( startIndex ) ) ;
            lineChain.append( tline ) ;
        }
        TextLine[] retLines = new TextLine[lineChain.size] ;
        lineChain.toArray( retLines ) ;
        return retLines ;
    }

    //整段文字作为单独一行
    public TextLine setSingleText( String text ) {
        // Replaces any previous lines and measures the text at the paint's current size.
        lines = new TextLine[1] ;
        lines[0] = new TextLine( text ) ;
        measureLines( null ) ;
        return lines[0] ;
    }

    //垂直方向 TOP 贴顶 , BOTTOM 贴底 , 其余居中
    public void alignLines( int maxWidth , int maxHeight , int halign , int valign ) {
        if( lines == null ) return ;
        int count = lines.length ;
        if( count-1 >=0 ) {
            int index = count - 1 ;
            while( lines[index] == null ) index -- ;
            // BOTTOM places the block at maxHeight minus contentHeight and TOP at 0; any other
            // value centres it. Each offset is clamped at 0 when the text is taller than the box.
            // For example, a height of 100 with content of 46 centres the block at 27.
            int top = 0 ;
            //if valign is bottom , set baseline
            if( valign == Gravity.BOTTOM ) {
                top = maxHeight - contentHeight ;
                if( top < 0 ) top = 0 ;
            }
            else if( valign == Gravity.TOP ) {
                top = 0 ;
            }
            else {
                top = maxHeight - contentHeight ;
                if( top < 0 ) top = 0 ;
                top >>= 1 ;
            }
            for( TextLine tline : lines ) {
                if( tline != null ) {
                    // Turns the stored descent into an absolute y: line top plus block offset plus
                    // height minus descent. It reads the value left by measureLines, so alignLines
                    // must run exactly once after each measure.
                    tline.baseline = tline.top + top + tline.height - tline.baseline ;//调整baseline
                    // Only RIGHT and the two centre gravities move left; any other value leaves
                    // left unchanged before the bearing is subtracted.
                    if( halign == Gravity.RIGHT ) {
                        tline.left = maxWidth - tline.width  ;
                    }
                    else if( halign == Gravity.CENTER ||  halign == Gravity.CENTER_HORIZONTAL ) {
                        tline.left = ( maxWidth - tline.width ) >> 1 ;
                    }
                    //扣除文字左侧的留白
                    tline.left -= tline.leftBearing ;
                }
            }
        }
    }

    public void limitToLines( String text , int width , int line ) {
        if( text == null || text.equals("") || paint == null ) return ;
        LinkedChain<String> squeezeLines = new LinkedChain<>() ;
        int start = 0 ;
        // Takes at most `line` newline-separated paragraphs and drops the rest of the text. Each
        // paragraph is then wrapped with the same `line` cap, so the total number of lines can
        // exceed it.
        for( int i=0 ; i<line ; i++ ) {
            int bolIndex = text.indexOf( '\n' , start ) ;
            if( bolIndex == -1 ) {
                squeezeLines.append( text.substring( start ) ) ;
                break ;
            }
            else {
                squeezeLines.append( text.substring( start , bolIndex ) ) ;
                start = bolIndex + 1 ;
            }
        }
        final LinkedChain<TextLine> wrapped = new LinkedChain<>() ;
        final int frameWidth = width ;
        final int frameLine = line ;
        // The comparator is used only for its side effect: each paragraph passed to it is wrapped
        // into `wrapped`. It always returns 0.
        squeezeLines.skipUntil(new KeyComparator<String>() {
            @Override
            public int compare(Object stub, String key) {
                wrapWords( key , frameWidth , frameLine , wrapped ) ;
                return 0;
            }
        }) ;
        // lines is replaced only if wrapping produced something, and the new lines are not
        // measured here.
        if( wrapped.size > 0 ) {
            lines = new TextLine[wrapped.size] ;
            wrapped.toArray( lines ) ;
            wrapped.clear() ;
        }
    }

    //调整字号与折行，使文本适应给定区域
    public void fitTextToBox( String text , int width , int frameHeight , int halign , int valign ) {
        Point textBound = new Point() ;
        // splitLines replaces any existing lines; null or empty text returns before anything is
        // measured or aligned.
        lines = splitLines( text ) ;
        if( lines == null ) return ;
        boolean nolineBreak = true ;
        int originLen = lines.length ;
        // textSize persists between calls, so a fit starts from the previous result, raised to
        // minTextSize if it is lower.
        if( textSize < minTextSize ) textSize = minTextSize ;
        while( true ) {
            paint.setTextSize( textSize );
            measureLines( textBound ) ;
            // This exit is reached only after measuring at a size below the minimum, so the lines
            // kept are the ones measured at that size.
            if( textSize < minTextSize ) break ;
            // When everything fits and no wrapping has happened yet, the size grows: it doubles
            // below maxTextSize and adds 5 at or above it (12, 24, 48, 96, 192, 197 and so on).
            // Once the text has been wrapped, the first size that fits is final.
            if( textBound.x < width && textBound.y < frameHeight ) {
                if( nolineBreak ) {//每行保持完整， 未经过LineBreak处理
                    if( textSize >= maxTextSize ) textSize += 5 ;
                    else textSize <<= 1 ; //2倍
                }
                else break ; //已经折过行，不再放大
            }
            else if( textBound.x >= width && textBound.y < frameHeight ) { /* reline text */
                // Too wide but not too tall: widthWords is how many more rows of the first line's
                // height fit below the text. The summed widths give realLines, an estimate of the
                // rows needed. If that many rows are available, the text is rewrapped at this
                // size, and if that added lines, it is measured again at the same size.
                int widthWords = (frameHeight - textBound.y)/lines[0].height ; //剩余可容纳的行数
                if( widthWords > 0 ) {
                    int wordLen = 0 ;
                    for( TextLine line : lines ) wordLen += (line.width - 2)%width ;
                    float daly = (float) wordLen ;
                    int realLines = (int) Math.ceil( daly/width ) ;
                    if( realLines > 0 && realLines <= widthWords ) {
                        int ss = lines.length ;
                        String tlText = text ;
                        limitToLines( tlText , width , Integer.MAX_VALUE ) ;
                        if( ss < lines.length ) {
                            continue ;
                        }
                    }
                }
                // Otherwise the size drops by one, and the text is rewrapped if spare rows remain.
                nolineBreak = false ;
                textSize -- ;
                if( widthWords > 0 ) limitToLines( text , width , Integer.MAX_VALUE ) ; //此处可以有优化
            }
            else if( textBound.x < width &&  textBound.y > frameHeight ) {
                // Too tall but narrow enough: if the lines were already rewrapped (more than
                // originLen), they are rewrapped from the raw text before the size drops.
                if( lines.length > originLen ) {
                    limitToLines( text , width , Integer.MAX_VALUE ) ; //此处可以有优化
                }
                textSize -- ;
                nolineBreak = false ;
            }
            else {//二者都不满足条件时 , 逐级递减
                nolineBreak = false ;
                textSize -- ;
            }
        }
        // Falling below minTextSize means no size fitted. Lines past the frame's height are cut,
        // and the first line is narrowed if needed.
        if( textSize < minTextSize ) trimLinesToHeight( width , frameHeight ) ;
        //处理左右，底部/顶部对齐
        alignLines( width , frameHeight , halign , valign ) ;
    }



    //按区域排版；overflow 为 0 时裁掉超出区域的行，否则裁掉开头的文字后重新折行
    public void fitTextWithOverflow( String text ,
                                     int frameWidth , int frameHeight , int halign , int valign ,
                                     int overflow , int maxLines ) {
        if( text == null ) return ;
        Point boundingBox = new Point() ;
        // Wraps to two pixels less than the frame width, matching the margin that measureLines
        // adds to each width.
        limitToLines( text , frameWidth - 2 , Integer.MAX_VALUE ) ;
        measureLines( boundingBox ) ;
        // Only text with more than one line that is taller than the frame is changed; a single
        // overlong line is left as it is.
        if( lines != null && this.lines.length > 1 && boundingBox.y > frameHeight  ) {
            if( overflow == 0 ) {
                trimLinesToHeight( frameWidth , frameHeight ) ;
            }
            else {
                // Keeps the end of the text. The overflow height is content height minus frame
                // height: content of 150 in a frame of 100 gives 50. With tops 0, 23, 46, 69 and
                // so on, fitIndex is 2, and the lines from index 3 onward are kept whole.
                int overflowHeight = contentHeight - frameHeight ;
                if( overflowHeight > 0 ) {
                    int count = lines.length ;
                    int fitIndex = 0 ;
                    //找出顶部仍在溢出高度以内的最后一行
                    for( int i=0 ; i<count ; i++ ) {
                        if( lines[i] != null ) {
                            if( lines[i].top < overflowHeight ) {
                                fitIndex = i ;
                            }
                            else break ;
                        }
                    }
                    StringBuilder sb = new StringBuilder() ;
                    String leftLines  = this.lines[fitIndex].text ;
                    //拼接其后各行的文字
                    int start = fitIndex+1 ;
                    for( int i=start ; i<count ; i++ ) {
                        if( this.lines[i] != null ) sb.append( this.lines[i].text ) ;
                    }
                    String stayLines = sb.toString() ;
                    sb.setLength(0);
                    //逐字裁掉该行开头，直到重新折行后的行数等于其后的行数
                    int stayCount = count - start ;
                    // If no cut produces exactly stayCount lines, lines keep whatever the last
                    // attempt produced.
                    if( stayCount > 0 ) {
                        int fixLen = leftLines.length();
                        for( int i=0 ; i<fixLen ; i++ ) {
                            sb.setLength(0);
                            sb.append( leftLines.substring( i ) ) ;
                            sb.append( stayLines ) ;
                            String tlText = sb.toString();
                            limitToLines( tlText , frameWidth - 2 , Integer.MAX_VALUE ) ;
                            if( this.lines.length == stayCount ) break ;
                        }
                    }
                    else {
                        // When no later lines exist, only line fitIndex is kept, uncut.
                        this.lines = new TextLine[] { this.lines[fitIndex] } ;
                    }
                    // Measures again so that alignLines uses the new tops and content size.
                    measureLines( boundingBox ) ;
                }
            }
        }
        //处理左右，底部/顶部对齐
        alignLines( frameWidth , frameHeight , halign , valign ) ;
    }


    /**
     * 按行宽断词，结果追加到 wrapped
     @param line 行宽
     @param limit 最多行数
     */
    public void wrapWords( String text ,  int line , int limit , LinkedChain<TextLine> wrapped  ) {
        // Guesses a break point from the average glyph width of the first 20 characters (or fewer)
        // and then corrects it by measuring. Most lines therefore need a few measureText calls
        // rather than one per character.
        Paint mPaint = paint ;
        if( text==null || text.equals("") || mPaint==null ) return ;
        int count = text.length() ;
        int len = 0 , step = 0 , prev = 0 ;
        int start = 0 ; //开始位置
        int index = 0 ; //最后尝试的 结束位置
        int lineCount = 0 ;
        int BASICLEN = 20 ;
        len = ( (count > BASICLEN ) ? BASICLEN : count) ;
        float baseJustify = mPaint.measureText( text.substring( 0 , len ) ) / (float)len ; //平均长度
        float justify = baseJustify ;
        float remainWidth = (float) line , te ; //剩余长度　，　将要 增或者减的趋势
        TextLine tl = null ;
        float mts = 1f ;
        while( lineCount < limit &&  start < count ) {
            //按剩余宽度与平均字宽估算，逐步逼近合适的断点
            while( ( remainWidth > justify && index < count ) || remainWidth < 0 ) {
                // te is the remaining width expressed in average glyphs: positive means extend the
                // slice, negative means shrink it. The loop stops when the error is under one
                // glyph, or when the new move would cancel the previous one. For example, with a
                // width of 100 and an average of 10, step becomes 10; if those 10 characters
                // measure 96, te is 0.4 and the loop ends.
                te = remainWidth / justify ;//剩余补偿空, 文字宽度 反比关系
                if( te > -1 && te < 1 ) break ;
                if( te > 0 ) {
                    if( (int)( prev + te ) == 0 ) break ;
                    step = (int)( step + te ) ;
                    prev = (int) te ;
                } else if( te < 0 ) {
                    if( (int)( prev - te ) == 0 ) break ;
                    // Each overshoot raises the average by one pixel, so later correction steps
                    // are smaller.
                    justify += mts  ; //校正平均长度
                    step = (int)( step + te ) ;
                    prev = (int) te ;
                }
                index = start + step ;
                if( index > count ) index = count ; //不超过本段长度
                remainWidth = line - mPaint.measureText( text.substring( start , index ) ) ;
            }
            // If the estimate made no progress, index equals start and wrapping stops.
            if( start < index ) {
                tl = new TextLine() ;
                int newEdge = lastIndexOfChar( text , ' ' , start , index ) ;
                int rightEdge = index  ;
                if( newEdge == -1 ) { //此行没有空格，把紧跟的标点并入本行
                    while( rightEdge < count ) {
                        char ch = text.charAt( rightEdge ) ;
                        if( punctuation.indexOf( ch ) != -1 ) rightEdge ++ ;
                        else break ;
                    }
                } else {
                    //未到段尾时，在本行最后一个空格处断开
                    if( rightEdge<count ) rightEdge = newEdge + 1 ;
                }
                //开头不能有空格 , 有则直接跳过
                while( start < rightEdge && text.charAt( start ) == ' ' ) start ++ ;
                // Leading spaces were skipped above; the space just before the break stays at the
                // end of this line.
                tl.text = text.substring( start , rightEdge ) ;
                wrapped.append( tl ) ;
                //继续找下一处断点
                lineCount++ ;
                start = rightEdge ;
            }
            else break ;
            // Each new line restarts the estimate from the base average and the full width.
            index = start ;
            justify = baseJustify ;
            remainWidth = line ;
            step = 0 ;
            prev = 0 ;
        }
    }

    /**
     * Returns the internal array itself, so changes made by the caller affect later alignLines or
     * trim calls.
     */
    public TextLine[] getLines() { return lines ; }

    public int getContentWidth() { return contentWidth ; }
}
