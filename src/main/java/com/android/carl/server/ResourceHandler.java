/*
 * Answers one request of the local share server. Paths starting with /cmdn/ download the media
 * bundle named by the key parameter: a bundle of several files goes out as a zip archive or, with
 * zip=0, as its JSON listing, and a single file is sent directly. Paths starting with /cmup/
 * either save a multipart upload into the download directory or return the upload page HTML. Each
 * request is answered by exactly one of the send helpers.
 */
package com.android.carl.server;

import com.android.carl.Media.R;
import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.TransferManager;
import com.android.carl.Media.bitmap.TransferTask;
import com.android.carl.upload.UploadPage;
import com.android.carl.carllib.util.FileTypeChecker;
import com.android.carl.carllib.util.NetUtils;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.syvevex.parse.HeaderMap;
import com.syvevex.parse.HeaderValue;
import com.syvevex.parse.MultipartStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.a.a.a.a.a.e;

public class ResourceHandler {
	String path;
	QueryParams params;
	UploadPage uploader;
	public ResourceHandler(String path, QueryParams params) {
		this.path = path;
		this.params = params;
		uploader = new UploadPage(CLApplication.appContext);
		uploader.setTitle(CLApplication.getAppContext().getString(R.string.app_name));
	}
	
	/**
	 * Returns either a file path or JSON text and chooses a matching Content-Type value. With
	 * three items and zip true, the result is the archive path from writeListFile. With one item,
	 * it is that file's path, and the MIME type comes from its name. Unknown keys and empty
	 * bundles give null, which handle turns into a 404.
	 */
	private String resolveContent(String key, boolean zip, org.a.a.a.a.a.c headers) {
		MediaBundle bundle = BundleRegistry.getInstance().getBundle(key) ;
		if (bundle == null) 
			return null;
		if (bundle.getCount() > 1) {
			if (zip) {
				headers.a("Content-Type", "zip");				
				return bundle.writeListFile();
			} else {
				headers.a("Content-Type", "config");
				return bundle.getJson();
			}
			
		} else if (bundle.getCount()>0){
			String f = bundle.getPath(0);
			headers.a("Content-Type",  FileTypeChecker.getMimeType(bundle.getFileName()));
			return f;				
		}
		return null;
	}

	private void logUpload(MultipartStream multipartStream) throws IOException {
		String line = multipartStream.readTextLine();
		TagLogger.logDebug(this, "for data is " + line);
	}
	
	private void sendFile (String f, e exchange) {
		// Text starting with '{' is the JSON listing from resolveContent and is sent as its own
		// bytes; anything else is taken as a file path.
		if (f.charAt(0) == '{') {
			try {
				byte[] bytes = f.getBytes();
				// The length given is the byte count of the encoded text, not the character count.
				exchange.b().a("Content-Length", ""+bytes.length);
				exchange.a(200, bytes.length);
				exchange.f().write(bytes);
				exchange.d();
			} catch (IOException e) {	
				e.printStackTrace();
			}
			
		} else {
			File myFile = new File(f);
			try {
				exchange.b().a("Content-Length", ""+myFile.length());
				exchange.a(200,myFile.length());
				NetUtils.copyFileToStream(myFile, exchange.f());
				exchange.d();
				}
			catch(IOException e) {
				e.printStackTrace();
			}
		}		
	}

	private void sendText(e exchange, int errorCode, String text) {
		// The finally step runs whether writing succeeds or fails, so callers can return right
		// after calling this.
		try {
			exchange.b().a("Content-Type", "text/plain");
			exchange.a(errorCode, text.length());
			
			exchange.f().write(text.getBytes());
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			exchange.d();
		}
	}

	private void handleMultipart(final e exchange, String boundary) {
		if (boundary == null) {
			sendText(exchange, 400,"for data error , no multi part boundary");
			return ;
		}
		
		// A one-slot array lets the anonymous parser pass a save failure back to this method,
		// because saveFile catches its errors instead of throwing them; the slot is checked once
		// parsing ends.
		final IOException[] saveError = new IOException[1];
		MultipartStream multipartStream = new MultipartStream(exchange.e(), boundary) {
			
			// One buffer per parser, reused for every saved part.
			byte[] buffer = new byte[4096];
			
			private void saveFile(String originalName, InputStream in) {
				if (StringHandle.isEmpty(originalName))
					return;
				// Keeps only the text after the last '/' or '\', so a name like
				// "dir\sub/photo.jpg" becomes "photo.jpg" and the file lands directly in the
				// download directory.
				String baseName = originalName.substring(Math.max(originalName.lastIndexOf('/'), originalName.lastIndexOf('\\')) + 1);
				// Empty, "." and ".." names are rejected, because they would name the directory
				// itself or its parent rather than a file.
				if (StringHandle.isEmpty(baseName) || ".".equals(baseName) || "..".equals(baseName))
					return;
				//save
				String newName =FileHelper.joinPath(FileHelper.getDownloadDir(), baseName);
				File newfile = FileHelper.ensureFile(newName);
				if (newfile == null)
					return;
				String path = newfile.getAbsolutePath();
				TransferTask task = TransferManager.getInstance().createTransfer(path, 0);
		
				FileOutputStream fos = null;
				boolean ok = false;
				try {
					fos = new FileOutputStream(newfile);
					long size = 0;
					int count = 0;
					while ((count = in.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
						size += count;
				}
					// Progress is reported once, after the whole part has been read, with the byte
					// total as both values.
					task.updateProgress(size, size);
					fos.flush();
					ok = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					saveError[0] = e;
				} catch (IOException e) {
					e.printStackTrace();
					saveError[0] = e;
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						ok = false;
						saveError[0] = e;
					}
					// The partial file is deleted when reading, writing or closing failed, so only
					// complete uploads remain.
					if (!ok)
						newfile.delete();
				}
			}

			@Override
			protected void onPart(HeaderMap headers, MultipartStream partStream) throws IOException  {
				HeaderValue headerValue = headers.getHeader("Content-Disposition");
				
				// A part without a form-data disposition aborts parsing with an IOException, which
				// the caller answers with a 502.
				if (!headerValue.hasFlag("form-data")) {
					throw new IOException("erro : form data do not contain form data info");
				}
				String filename = headerValue.getParam("filename");
				
				// Parts carrying a filename are saved as files; any other form field is read as
				// one text line and only logged.
				if (filename != null) {
					// do save
					saveFile(filename, partStream);
					return ;
				}
				logUpload(partStream);
				}
		};

		try {
			multipartStream.parseStream();
		} catch (IOException e1) {
			e1.printStackTrace();
			sendText(exchange, 502, "inner error: " + e1.getMessage());
			return ;
		}
		// Parsing can succeed even though a save failed, so the recorded error is checked
		// separately before success is reported.
		if (saveError[0] != null) {
			sendText(exchange, 502, "inner error: " + saveError[0].getMessage());
			return ;
		}
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("<html><p><font size=\"8\"><center>");
			
			{
				sb.append("success");
			}
			sb.append("</p></html>");
			byte[] buffer = sb.toString().getBytes();
			exchange.b().a("Content-Type", "text/html");
			exchange.a(200, buffer.length);
			exchange.f().write(buffer);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			exchange.d();
		}

	}
	
	private void handleEmpty(e exchange) {
		sendText(exchange, 200, "");
	}

	private void sendManifest(e exchange) {
			// The upload page is sent without an explicit Content-Type value.
			byte[] contentArray = uploader.buildHtml().getBytes();
			try {
				exchange.a(200, contentArray.length);
				exchange.f().write(contentArray);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				exchange.d();
			}
		
	}

	public void handle(e exchange) {
		TagLogger.logDebug(this, "handel path : "+ path) ;
		if (path == null) {
			sendText(exchange, 404, "file not found");
			return;
		}
		if (path.startsWith("/cmdn/")) {
			String key = params.getParam("key");
			String tmp = params.getParam("zip");
			// zipped unless "zip=0" is given
			String f = resolveContent(key, StringHandle.isEmpty(tmp) || !"0".equals(tmp),exchange.b());
			if (f != null) {
				sendFile(f,exchange);
			} else {
				sendText(exchange, 404, "file not found");
			}
		} else if (path.startsWith("/cmup/")) {
			String checked = params.getParam("cm");
			int fileLen = params.getInt("fileSize");
			// A cm=1 check with a positive fileSize gets an empty 200 before any body is read; for
			// example, "?cm=1&fileSize=2048" returns at once.
			if ("1".equals(checked) && fileLen > 0) { 
				handleEmpty(exchange);
				return;
			}			
			List<String> contentType = exchange.a().a((Object) "Content-Type");
			// The Content-Type values are wrapped in a HeaderValue so that the multipart flag and
			// its boundary parameter can be read.
			HeaderValue headerValue = new HeaderValue("Content-Type", contentType);

			// A multipart body with no boundary gets a 400 from handleMultipart. Any request that
			// is not multipart, such as a plain GET of /cmup/upload.html, gets the upload page.
			if (headerValue.hasFlag("multipart/form-data")) {
				handleMultipart(exchange, headerValue.getParam("boundary"));
			} else {
				// to manifest

				sendManifest(exchange);

			}
		} else {
			sendText(exchange, 404, "file not found");
		}
		
	}
}
