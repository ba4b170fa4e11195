/*
 * Runs a singleton HTTP server on the fixed port 9911 that hands every request under /cm to a
 * fresh ResourceHandler, and builds the download and upload links that point at it. start checks
 * that a network is available, creates the server if there is none yet and marks it running,
 * showing a toast when either step fails. stop drops the server reference and clears the running
 * flag, so a later start creates a new server. Each link embeds the device's local IP, the port
 * and the Wi-Fi name.
 */
package com.android.carl.server;

import android.content.Context;

import com.android.carl.Media.R;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DiaDD;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.a.a.a.a.a.e;
import org.a.a.a.a.a.f;
import org.a.a.a.a.a.h;

public class ShareServer {
	private static ShareServer INSTANCE = new ShareServer();
	
	h server;
	final int PORT = 9911;

	boolean running;
	private ShareServer() {
		server = null;
	}
	public static ShareServer getInstance() {
		return INSTANCE;
	}
	
	private boolean startHttpServer() {
		// A server is built only when none exists, so repeated start calls reuse the existing one
		// and still report success.
		if (server == null) {
		    RequestRouter router = new RequestRouter();
	        try {
	            InetSocketAddress addr = new InetSocketAddress(PORT);
	            server = h.a(addr,0);
	        } catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
	        server.a("/cm", router);

	        // A cached thread pool creates threads as needed and reuses idle ones.
	        ExecutorService executor = Executors.newCachedThreadPool();
	        server.a(executor);
	        server.a();
	        
		}
		return true;
	}
	
	public String getDownloadUrl(Context context, MediaBundle bundel) {
		String hostIp = NetUtils.getLocalIpAddress();
		// The file name is URL-encoded into the path, so "my photo.jpg" becomes "my+photo.jpg".
		// The key in the query is what ResourceHandler actually uses to find the bundle.
		return "http://" + hostIp + ":" + PORT + "/cmdn/" +URLEncoder.encode(bundel.getFileName()) +"?key=" + bundel.getKey() + "&wifi=" + NetUtils.getWifiSsid(context) ;
	}
	
	public boolean start(Context context) {
		if (!NetUtils.isNetworkAvailable(context)) {
			DiaDD.showToastResource(context, R.string.txt_wifi_not_connected);
			return false;
		}
		if (!startHttpServer()) {
			DiaDD.showToastResource(context, R.string.txt_start_http_server_fail);
			return false;
		} 
		running = true;
		return true;
	}
	
	public String getUploadUrl(Context context) {
		String hostIp = NetUtils.getLocalIpAddress();
		// This link reaches the /cmup/ branch, which serves the upload page for a GET that is not
		// multipart.
		return "http://" + hostIp + ":" + PORT + "/cmup/upload.html?&wifi=" + NetUtils.getWifiSsid(context) ;
	}
	public boolean isRunning() {
		return running;
	}
	
		
	public void stop() {
		if (server != null) {
				server.a(0);
	    }
	    server = null;
	    running = false;	
	}
	static class RequestRouter implements f {
		int requestCount = 1;

		@Override
		public void a(e exchange)  {
			URI url = exchange.c();		
			String fullPath = url.getPath();
			// The raw, still-encoded query is parsed, so parameter values reach QueryParams
			// without URL decoding.
			QueryParams params = new QueryParams(url.getRawQuery());

			// A new handler for each request means that concurrent exchanges share no handler
			// state; they share only the singletons.
			ResourceHandler handler = new ResourceHandler(fullPath, params);
			handler.handle(exchange);
			TagLogger.logDebug(this, ""+params);
			
		}
	}
	

}
