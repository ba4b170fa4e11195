/*
 * Wraps the app's own SharedPreferences file, named after the package, in typed get and put
 * helpers. Keys are given either as strings or as string resource ids; the *Res methods resolve
 * the id and then delegate to the string-keyed *2 methods. A separate static map, memoryCache,
 * holds values for the life of the process, with typed reads and removals. queryMediaPaths lists
 * up to a given number of media file paths that still exist on disk and reads its audio duration
 * filter from that map.
 */
package com.android.carl.carllib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;

public class PrefsHelper {
	/**
	 * Shared by every caller of the static memory methods; nothing in it is persisted, so its
	 * values are lost when the process ends.
	 */
	public static HashMap<String,Object> memoryCache = new HashMap<>() ;
	public static int defaultLimit = 10 ;
	
	/**
	 * Each *Res method turns the int into a string with context.getString, treating it as a
	 * resource id, and uses that text as the preference key.
	 */
	public static void putStringRes( Context context , int key , String value ) {
	    String arg = context.getString( key ) ;
	    putString2( context , arg , value ) ;
	}
	
	public static String getStringRes( Context context , int key ) {
        // -1 acts as a "no key" marker and returns null without touching resources or preferences.
        if( key == -1 ) return null ;
	    String arg = context.getString( key ) ;
	    return getString2( context , arg ) ;
	}
	
	public static void putBooleanRes( Context context , int key , boolean value ) {
	    String arg = context.getString( key ) ;
	    putBoolean2( context , arg , value ) ;
	}
	
	public static boolean getBooleanRes( Context context , int key ) {
	    String arg = context.getString( key ) ;
	    return getBoolean2( context , arg ) ;
	}
	
	
	public static void putIntRes( Context context , int key , int value ) {
	    String arg = context.getString( key ) ;
	    putInt2( context , arg , value ) ;
	}
	
	
	/**
	 * An absent entry reads as -1; getIntPrefOr lets the caller choose the default instead.
	 */
	public static int getIntPref( Context context , int key ) {
	    String arg = context.getString( key ) ;
	    return getInt2( context , arg , -1 ) ;
	}
	
	public static int getIntPrefOr( Context context , int key , int dvalue ) {
	    String arg = context.getString( key ) ;
	    return getInt2( context , arg , dvalue ) ;
	}
	
	
	
	public static void  removeRes( Context context , int key ) {
        String arg = context.getString( key ) ;
        remove2( context , arg ) ;
	}

    /**
     * Every preference method opens the file named after the app's package in private mode, so all
     * entries share one store. Writes use commit, which writes synchronously and blocks the
     * calling thread until it is done.
     */
    public static void remove2( Context context , String key ) {
        context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE )
            .edit()
            .remove( key )
            .commit() ;
    }
	
	public static void putString2( Context context , String key , String value ) {
        context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE )
            .edit()
            .putString( key , value )
            .commit() ;
	}
	
    /**
     * A missing key reads as null here, as 0 from getLong2, as false from getBoolean2 and as -1
     * from getIntDefault.
     */
    public static String getString2( Context context , String key ) {
        SharedPreferences sp = context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE ) ;
        return sp.getString( key , null ) ;
    }
	
    public static void putInt2( Context context , String key , int value ) {
        context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE )
            .edit()
            .putInt( key , value )
            .commit() ;
    }   
    
    public static int getInt2( Context context , String key , int dvalue ) {
        SharedPreferences sp = context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE ) ;
        return sp.getInt( key , dvalue ) ;
    }
    
    public static void putLong2( Context context , String key , long value ) {
        context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE )
            .edit()
            .putLong( key , value )
            .commit() ;
    }   
    
    public static long getLong2( Context context , String key ) {
        SharedPreferences sp = context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE ) ;
        return sp.getLong( key , 0 ) ;
    }
    
    public static void putBoolean2( Context context , String key , boolean value ) {
        context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE )
            .edit()
            .putBoolean( key , value )
            .commit() ;
    }   
    
    public static boolean getBoolean2( Context context , String key ) {
        SharedPreferences sp = context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE ) ;
        return sp.getBoolean( key , false ) ;
    }   

    public static int getIntDefault( Context context , String key ) {
        SharedPreferences sp = context.getSharedPreferences( context.getPackageName() , Context.MODE_PRIVATE ) ;
        return sp.getInt( key , -1 ) ;
    }   
    
    /**
     * 查询最多指定数目的、仍然存在的文件路径
     * @param context
     * @param remainNum :指定个数，如果数据很多，返回只会是指定个数
     * @param mimeType :1 图片 , 2 视频 , 4 音频 , 8 apk
     * @return
     */
    public static String[] queryMediaPaths( Context context , int remainNum , int mimeType ) {
        String[] queryArgs = null ;
        String result[] = null ;
        // Images are handed to ImageUtils; every other type goes through a MediaStore query whose
        // first column is the file path.
        if( mimeType == 1 ) {
            result = ImageUtils.getRecentImagePaths( context , remainNum ) ;
        }
        else {
            more_remains : {
                Cursor cur = null ;
                switch( mimeType ) {
                case 4 : { //音频
                    queryArgs = new String[] { MediaStore.Audio.Media.DATA } ;
                    //可按时长过滤掉较短的音频
                    boolean controlDuration = getMemoryBoolean( "audio_duration_control" ) ;
                    String selection = null ;
                    // Both settings come from memoryCache. An unset flag means no filter, and an
                    // unset limit makes the filter "duration > 0".
                    if( controlDuration ) {
                        selection = "duration > " + getMemoryInt( "audio_duration_limit" ) ;
                    }
                    // Rows are sorted by _id; the loop below caps how many paths are kept.
                    cur = context.getContentResolver().query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ,
                            queryArgs , selection , null , "_id" ) ;
                    } break ;
                case 2 : { //视频
                    queryArgs = new String[] { MediaStore.Video.Media.DATA } ;
                    cur = context.getContentResolver().query( MediaStore.Video.Media.EXTERNAL_CONTENT_URI ,
                            queryArgs , null , null , "_id" ) ;
                    } break ;
                case 8 : { //apk
                    // The general files table is filtered by the APK MIME type, which is passed as
                    // a bound argument.
                    String selection = "mime_type=?" ;
                    String[] selectionArgs = new String[] {"application/vnd.android.package-archive"} ;
                    queryArgs = new String[] { MediaStore.Files.FileColumns.DATA } ;
                    Uri base = MediaStore.Files.getContentUri( "external" ) ;
                    cur = context.getContentResolver().query( base , queryArgs  , selection , selectionArgs , "_id" ) ;
                    } break ;
                // Any other mimeType leaves the labelled block at once, so no query runs and null
                // is returned.
                default : break more_remains ;
                }
                // A null or empty cursor leaves result null.
                if( cur != null && cur.getCount() > 0 ) {
                    int totalCount = cur.getCount() ;
                    int mountCount = remainNum ;
                    // The array is sized to the smaller of the row count and remainNum. Paths
                    // whose file no longer exists are skipped, and the loop stops once the array
                    // is full.
                    if( totalCount < mountCount ) mountCount = totalCount ;
                    result = new String[mountCount] ;
                    int count = 0 ;
                    for( cur.moveToFirst() ; !cur.isAfterLast() ; cur.moveToNext() ) {
                        String filePath = cur.getString( 0 ) ;
                        File file = new File( filePath ) ;
                        if( file.exists() ) {
                            result[count] = cur.getString( 0 ) ;
                            count ++ ;
                        }
                        if( count >= mountCount ) break ;
                    }
                    // When fewer existing files than slots were found, the paths are copied into
                    // an array of exact length. For example, with remainNum 10, 25 rows and only 7
                    // existing files, the result has length 7.
                    if( count != result.length ) {
                        String[] finalResult = new String[count] ;
                        for( int i=0 ; i<count ; i++ ) {
                            finalResult[i] = result[i] ;
                        }
                        result = finalResult ;
                    }
                }
                // The cursor is closed whether or not any rows were read.
                if( cur != null ) cur.close() ;
            }
        }
        return result ;
    }
    
    /* 
        常用内存属性
    */
    
    public static void putMemory( String key , Object value ) {
        memoryCache.put( key , value ) ;
    }
    
    public static Object getMemory( String key ) {
        return memoryCache.get( key ) ;
    }
    
    public static Object removeMemory( String key ) {
        return memoryCache.remove( key ) ;
    }

    /**
     * An unset key reads as false; a value of another type makes the cast throw
     * ClassCastException.
     */
    public static boolean getMemoryBoolean( String key ) {
        Object value = memoryCache.get( key ) ;
        return value != null ? (Boolean) value : false ;
    }    

    /**
     * An unset key reads as 0; a value that is not an Integer makes the cast throw
     * ClassCastException.
     */
    public static int getMemoryInt( String key ) {
        Object value = memoryCache.get( key ) ;
        return value != null ? (Integer) value : 0;
    }      
    
    /**
     * Removes the entry in every case but returns it only when it is exactly an Integer; any other
     * type gives 0.
     */
    public static int removeMemoryInt( String key ) {
        Object value = memoryCache.remove( key ) ;
        return value != null && value.getClass() == Integer.class ? (Integer) value : 0;
    }      
    
    /**
     * Removes the entry in every case but returns it only when it is exactly a Long; any other
     * type gives 0.
     */
    public static long removeMemoryLong( String key ) {
        Object value = memoryCache.remove( key ) ;
        return value != null && value.getClass() == Long.class ? (Long) value : 0;
    }      
    
}
