/*
 * Decides whether the library may be used by checking the host app's package name. init builds one
 * shared instance from the first context it receives and records whether the name matches the
 * accepted prefix or one of two exact names. Callers then read that flag through getInstance,
 * isAuthorized or checkAuthorized.
 */
package com.android.carl.carllib.util;

import android.content.Context;

public final class PackageAuthorizer {

    boolean authorized = false ;
    private PackageAuthorizer( Context context ) {
        String packageName = context.getPackageName() ;
        authorized = isAuthorizedPackage( packageName ) ;

    }

    private boolean isAuthorizedPackage( String pkgName ) {
        if( pkgName.startsWith( "com.android.acme" ) ) { return true ; }
        else if( pkgName.equals( "com.acmesoft.apps" ) ) { return true ; }
        else if( pkgName.equals( "cl_center.acmesoft.com.cl_center" ) ) { return true ; }
        else return false ;
    }

    public boolean isAuthorized() { return authorized ; }

    public final void checkAuthorized() {
        if( !authorized ) throw new RuntimeException( "un athorized to use this lib" ) ;
    }

    static PackageAuthorizer instance ;
    /**
     * Once the instance exists, later calls with other contexts are ignored; before the first
     * call, getInstance returns null.
     */
    public static void init( Context context ) {
        if( instance == null ) {
            instance = new PackageAuthorizer( context ) ;
        }
    }

    public static PackageAuthorizer getInstance() {
        return instance ;
    }
}
