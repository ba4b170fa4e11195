/*
 * A full-screen picture browser that draws pages through an ImageTankView renderer and lays a
 * MyGallery thumbnail strip along its bottom edge. On each ACTION_DOWN it decides whether the
 * renderer's tap area, the visible strip or its own paging will handle the rest of the gesture.
 * Toolbar clicks pass either the current item or the strip's selected items to copy or move,
 * delete, coin-gated encrypt and decrypt, collage, edit and draw actions. Long work runs through
 * AsyncTask, and the results are posted back to ViewerAC.messageHandler. Removals compact the
 * shared pictures array, then resync the strip, the renderer and the FileIconCache position.
 */
package com.android.carl.Media.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.carl.Media.PictureViewerAC;
import com.android.carl.Media.R;
import com.android.carl.Media.ViewerAC;
import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.ImageLoader;
import com.android.carl.Media.bitmap.ImageTankView;
import com.android.carl.Media.thumbnail.Bounds;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.offerbar.ApkDownloadHelper;
import com.android.carl.carllib.offerbar.MyOfferStore;
import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.coins.CoinsManager;

import java.io.File;

public class GalleryView extends ViewGroup implements View.OnClickListener{

    /**
     * Number of live entries at the front of pictures. addPicture raises it and removeIndices
     * lowers it, and the gallery and renderer are given this value rather than the array length.
     */
    int count;
    /**
     * Start index found by initialize. onLayout applies it once to pageStore and the renderer,
     * then sets it to -1 so that later layouts keep the user's current position.
     */
    int pendingIndex;
    /**
     * Set from renderer.makeAnimation. A value of 1 makes computeScroll read the scroller's X as a
     * zoom factor, computeScroll sets 2 when that zoom ends, and -1 on finger-up triggers
     * renderer.resumeLoad.
     */
    int scrollState;
    /**
     * Last scroller position already applied; computeScroll moves the renderer by the difference
     * from it, and every finger-up resets it to (0,0).
     */
    PointF scrollPos;
    Scroller scroller;
    FileIconCache pageStore;
    boolean pagingActive;
    /**
     * Chosen by routeTouch on ACTION_DOWN and kept for the rest of the gesture: 1003 for the
     * renderer's tap area, the gallery's id (1000) for the strip, and -1 for this view's own
     * paging.
     */
    int touchMode;
    ImageItem[] pictures;
    ImageTankView renderer;
    public MyGallery gallery;
    int mediaType;
    int defaultHeight = 800;
    int padding = 5;
    PointF downPoint = new PointF();
    long pressTime;
    private FileHelper transfer;
    public boolean changed; //set when pictures are removed
    public boolean busy; //set when pictures are encrypted or decrypted
	public boolean modified;
    /**
     * Accumulates copy and move destinations, each followed by " | ", and getDestsFolder may
     * append destFolder after them.
     */
    private StringBuilder destFolders;
    /**
     * Folder listed by the first constructor. It stays null when the view is built from an array,
     * which makes copyOrMove return immediately.
     */
    String destFolder;

    ViewerStateListener listener;

    public void onStateReset() {}

    /**
     * 初始化图像浏览控制
     * context ：上下文
     * folder： 父目录
     * mediaType：浏览图片的类型
     * selectFilePath：选中的图片路径
     */
    public GalleryView(Context context, String folder, int mediaType, String selectFilePath) {
        super(context);
        destFolder = folder;
        pictures = ImageLoader.getInstance().listImages(context,folder,mediaType);
        initialize(context, pictures, mediaType, selectFilePath);
    }
    
    /**
     * 初始化图像浏览控制
     * context ：上下文
     * pictures： 图片列表
     * mediaType：浏览图片的类型
     * selectFilePath：选中的图片路径
     */
    public GalleryView(Context context, ImageItem[] pictures, int mediaType, String selectFilePath) {
        super(context);
        initialize(context, pictures, mediaType, selectFilePath);
    }
    
    /**
     * The renderer and the strip receive the same array, so later compaction in removeIndices must
     * be followed by refreshing both. The strip starts invisible and appears on a tap or a select
     * tool.
     */
    private void initialize(Context context, ImageItem[] pics, int mediaType, String selectFilePath) {
        // store the pictures
        pictures = pics;
        if(pictures != null){
        	count = pictures.length;
        }else{
        	count = 0;
        }
        this.mediaType = mediaType;
        //initialize other components
        renderer = new ImageTankView(this, pictures, mediaType);
        gallery = new MyGallery(context, mediaType);
        gallery.setId(1000);
        gallery.setPics(pictures);
        gallery.setVisibility(View.INVISIBLE);
        addView(gallery);
        setBackgroundColor(Color.WHITE);
        pageStore = FileIconCache.getInstance();

        // Stops at the first item whose matches accepts the path; for example, a match on the
        // third item gives index 2. A null path leaves the index at 0.
        int index = 0;
        if(selectFilePath != null && pictures != null){
        	for(ImageItem item : pictures){
        		if(item.matches(selectFilePath)){
        			break;
        		}
        		index++;
        	}
        }
        
        pendingIndex = index;
        scroller = new Scroller(context);
        scrollPos = new PointF();
        renderer.setScroller(scroller);
        transfer = new FileHelper();
        destFolders = new StringBuilder();
    }

    /**
     * Maps a result code to a string resource and shows it in an alert. A code not listed, such as
     * 0, returns without invalidating or showing anything. Only code 16 attaches an OK action,
     * which puts the strip back into selection mode 10005.
     */
    private void showResult(final int result){
    	int message;
    	int btn = R.string.txt_ok;
    	Runnable okRun = null;
    	switch(result){
    		case 1:
    			message = R.string.txt_decro_notmine;
    			break;
    		case 2:
    			message = R.string.txt_decro_erro;
    			break;
    		case 3:
    			message = R.string.txt_decro_succ;
    			break;
    		case 4:
    			message = R.string.txt_decro_mou;
    			break;
    		case 5:
    			message = R.string.txt_encro_erro;
    			break;
    		case 6:
    			message = R.string.txt_encro_succ;
    			break;
    		case 7:
    			message = R.string.txt_encro_mou;
    			break;
    		case 8:
    			message = R.string.txt_dele_succ;
    			break;
    		case 9:
    			message = R.string.txt_dele_erro;
    			break;
    		case 17:
    			message = R.string.txt_cut_done;
    			break;
    		case 14:
    			message = R.string.txt_copy_done;
    			break;
    		case 16:
    			message = R.string.txt_nothing_selected;
    			okRun = new Runnable(){
    				@Override
					public void run() {
    					gallery.setMDALL(10005);
    					invalidate();
    				}
    			};
    			break;
    		default:
    			return;
    	}

    	invalidate();
     	DiaDD.showResDialog(getContext(), ViewerAC.messageHandler, R.string.txt_alert, btn, okRun, message);
    }
    
    /**
     * A null items array does nothing. Each branch handles an empty array itself: the file actions
     * and draw show result 16, while the edit branch stops silently.
     */
    private void dispatchToolAction(int id, ImageItem[] items, boolean isSelected){
    	ImageItem item;
    	if(items == null){
    		return;
    	}
 	   switch(id){
 	   case R.id.tool_file_cut://move file
 		   copyOrMove(items, true);
 		   break;
 	   case R.id.tool_file_copy:
 		   copyOrMove(items, false);
 		   break;
 	   case R.id.tool_dele:
 		   deleteAll(items);
 		   break;
 	   case R.id.tool_enr:
 		   // Each paid action first spends its coins. COINS_ERROR shows a failure notice, and any
 		   // other result (no coins) offers to open the coins store.
 		   int spent = CoinsManager.getInstance(getContext()).spend(getContext(), 1);
 		   if(spent == CoinsManager.RESULT_OK){
 			   encryptAll(items);
 		   }else if(spent == CoinsManager.COINS_ERROR){
 			   DiaDD.showResDialog(getContext(), ViewerAC.messageHandler, R.string.txt_alert,R.string.txt_ok, null, R.string.warn_spend_coins_fail);
 		   }else{
 			   DiaDD.showResDialogWithRunnable(getContext(), ViewerAC.messageHandler, R.string.txt_alert,R.string.txt_get_coins, new Runnable() {
					
					@Override
					public void run() {
						CoinsManager.getInstance(getContext()).openCoinsStore(getContext());
					}
				}, R.string.txt_cancel, null, R.string.txt_show_spendcoins_token);
 		   }
 		   break;
 	   case R.id.tool_decro:
 		  spent = CoinsManager.getInstance(getContext()).spend(getContext(), 2);
		   if(spent == CoinsManager.RESULT_OK){
			   decryptAll(items);
		   }else if(spent == CoinsManager.COINS_ERROR){
			   DiaDD.showResDialog(getContext(), ViewerAC.messageHandler, R.string.txt_alert,R.string.txt_ok, null, R.string.warn_spend_coins_fail);
		   }else{
			   DiaDD.showResDialogWithRunnable(getContext(), ViewerAC.messageHandler, R.string.txt_alert,R.string.txt_get_coins, new Runnable() {
					
					@Override
					public void run() {
						CoinsManager.getInstance(getContext()).openCoinsStore(getContext());
					}
				}, R.string.txt_cancel, null, R.string.txt_show_spendcoins_token);
		   }
 		   break;
 	   case R.id.tool_collage://collage
 		   // Set to 0 when the intent starts, to 1 when the package is not installed, and to 2
 		   // when startActivity throws; 1 and 2 show the offer dialog with different texts.
 		   int degrade = 0;
 		   if(!isPackageInstalled("com.android.carl.photoshelter")){
 			  degrade = 1;
 		   }else{
 			   // Every item's path goes into the COLLAGE_PICTURES extra, in the same order as
 			   // items.
 			   Intent intent = new Intent("android.intent.action.Carl_Collage");
 		       final int length = items.length;
 		       String[] paths = new String[length];
 		       for(int i = 0; i < length; ++i){
 		    	   paths[i] = items[i].path;
 		       }
 		    
 		       intent.putExtra("COLLAGE_PICTURES", paths);

 		       try {
 		            getContext().startActivity(intent);
 		        } catch (Exception e) {
 		             degrade = 2;
 		        }  
 		   }
 		   
 		   if(degrade == 1){
 			   showOfferDialog(R.string.txt_warning_draw_not_surported);
 		   }else if(degrade == 2){
 			   showOfferDialog(R.string.txt_warning_degrade_collage_draw);
 		   }
 		   break;
 	   case R.id.tool_cut://edit_cut
 		   getContext().getPackageManager();
 		   
 		   //check the Android version is suitable for the feature or not.
 		   if(Build.VERSION.SDK_INT < 10){
 			   DiaDD.showResDialogWithRunnable(getContext(), null, R.string.txt_alert, R.string.txt_ok, null, -1, null , R.string.txt_warning_no_surport);
 		   }else{
 			   // Only the first item is edited. A null item or path leaves the switch without a
 			   // message, while a .carl file or a missing file shows a warning and returns.
 			   item = items.length > 0 ? items[0] : null;
 			   if(item != null && item.path != null){
 				   if(item.path.endsWith(".carl")){
 					   DiaDD.showResDialogWithRunnable(getContext(), null, R.string.txt_alert, R.string.txt_ok, null, -1, null , R.string.txt_warning_edit_carl_not_surported);
 					   return;
 				   }else if(!new File(item.path).exists()){
 					   DiaDD.showResDialogWithRunnable(getContext(), null, R.string.txt_alert, R.string.txt_ok, null, -1, null , R.string.txt_edit_picture_not_exist);
 					   return;
 				   }
 			   }else{
 				   break;
 			   }
 			   
 			   // The edit itself is handed off: ViewerAC.messageHandler receives a message whose
 			   // what is the tool id and whose obj is the picture path.
 			   Message msg = new Message();
 			   msg.what = id;
 			   msg.obj = item.path;
 			   ViewerAC.messageHandler.sendMessage(msg);
 		   }
 		   
 		   break;
 	   case R.id.tool_draw://draw
 		   // Needs at least one item and the same package as collage. Only the first item's path
 		   // is sent, in the same message form as the edit tool.
 		   if(items.length == 0){
 			   showResult(16);
 		   }else if(isPackageInstalled("com.android.carl.photoshelter")){
 			   Message msg = new Message();
 			   item = items[0];
 			   msg.what = id;
 			   msg.obj = item.path;
 			   ViewerAC.messageHandler.sendMessage(msg);
 		   }else{
 			   showOfferDialog(R.string.txt_warning_draw_not_surported);
 		   }
 		   break;
 	   }
    }
    
    @Deprecated
    private void copyOrMove(final ImageItem[] items, final boolean move){
    	if(destFolder == null){
    		return;
    	}
   	 if(items.length == 0){
           showResult(16);
   	 }else{
   		 final Context context = getContext();
   		final FolderView chooser = (FolderView) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                  .inflate(R.layout.folder_choose, null);
       	
       	// The chooser starts at destFolder, and its current folder is read only when OK is
       	// pressed.
       	chooser.setupRoot(-1, destFolder);
       	//execute run if select the folder as the destination
       	final Runnable runnable = new Runnable(){
       		@Override
       		public void run(){
       			// Runs on an AsyncTask thread, so the progress dialog is posted to the main
       			// handler. Choosing the source folder itself does nothing and leaves the selection
       			// as it was.
       			final String path = chooser.getCurrentFolder().getAbsolutePath();
       			
       			if(!path.equals(destFolder)){
           			final ProgressArcView progress = new ProgressArcView(getContext());
           			ViewerAC.messageHandler.post(new Runnable(){

       					@Override
       					public void run() {
       						DiaDD.setCancelOverride(false);
       						
       						if(move){
       							DiaDD.showResDialogSimple(getContext(), null, R.string.txt_move, -1, null, progress);
       						}else{
       							DiaDD.showResDialogSimple(getContext(), null, R.string.txt_copy, -1, null, progress);
       						}
           						
       					}
           				
           			});
           			
           			final FileHelper helper = new FileHelper();
           			
           			final int length = items.length;
           			String[] paths = new String[length];

           			for(int i = 0; i < length; ++i){
        		    	   paths[i] = items[i].path;
        		       }
           			
           			helper.setListener(new FileHelper.ProgressListener(){

						@Override
						public void onFileStart(String name) {
							
						}

						@Override
						public void onProgress(int index, int length) {
							// index is treated as 1-based here. When moving, the source of the
							// file just reported is deleted, so index 1 deletes items[0].
							progress.setProgress(index, length);
	           			  if(move){//remove from source storage if done for move
	           				  items[index - 1].deleteFile(true);
	           			  }
						}

						@Override
						public void onByteProgress(long current, long total) {
							
						}

						@Override
						public void onFileDone(String file, int code) {
							
							Context context = getContext();
							// Only codes 3 and 1 produce a toast; any other completion code is
							// silent.
							if(code == 3){
								DiaDD.showToast(context, context.getString(R.string.txt_copy_erro));
							}else if(code == 1){
								DiaDD.showToast(context, context.getString(R.string.txt_copy_not_exist));
							}
							
						}

           				
           			});
           			// Two copies, to folder A and then to folder B, leave "A | B | " here for
           			// getDestsFolder.
           			destFolders.append(path).append(" | ");
           			helper.copyFiles(path, paths, false, false);
           			
           			// In showResult, 17 selects the cut-done message and 14 the copy-done message.
           			final int result = move? 17 : 14;
	         		// Posted to the main thread because removePictures and the strip update touch
	         		// views. If the strip is empty after a move, the viewer closes without showing
	         		// a result.
	         		ViewerAC.messageHandler.post(new Runnable(){

						@Override
						public void run() {
			         		if(move){
			         			removePictures(items);//remove items from memory
			         		}
			         		
			         		if(gallery.count == 0){// finish viewer if gallery is empty.
			         			finishViewer();
			         			return;
			         		}else if(gallery.getMD() != 10005){
			         			gallery.setMDALL(10005);
			         		}
							showResult(result);
						}
	         			
	         		});
           			
       			}
       		}
       	};

       	// Cancel action: it resets the selection mode off the main thread, which is why it redraws
       	// with postInvalidate.
       	Runnable r1 = new Runnable(){
       		@Override
       		public void run(){
       			runAsync(new Runnable(){
       				@Override
       			    public void run(){
       			        gallery.setMDALL(10005);
       			        gallery.postInvalidate();
       			    }
       			});
       		}
       	};
       	DiaDD.showResDialogWithViewOnly(context,null,R.string.txt_folder_choose, R.string.txt_ok, new Runnable(){
				@Override
				public void run() {
					runAsync(runnable);
				}}, R.string.txt_cancel, r1,chooser);
   	 }
    }
    
    /**
     * AsyncTask.execute runs on the shared serial executor, so jobs started here run one after
     * another, never in parallel.
     */
    private void runAsync(Runnable r){
    	AsyncTask.execute(r);
    }
    
    /**
     * Marks busy so that getDestsFolder reports the folder. The progress dialog is shown on the
     * calling thread before the background loop starts.
     */
    private void decryptAll(final ImageItem[] items){
   	 if(items.length == 0){
           showResult(16);
   	 }else{
   		busy = true;
   		 final ProgressArcView progress = new ProgressArcView(getContext());
   		 DiaDD.setCancelOverride(false);
   		 DiaDD.showResDialogSimple(getContext(),null, R.string.txt_uncoding, -1,null,progress);
   		 runAsync(new Runnable(){
   			 @Override
   			 public void run(){
   				 
   				 // Overwritten on each pass, so showResult receives the code from the final item.
   				 int result = 0;
   				 for(int i = 0; i < items.length; i++){
   					 ImageItem item = items[i];
   					// Progress is set before each item is processed, so the first step shows 0 of
   					// n.
   					progress.setProgress(i, items.length);
   						result = item.getMargin(true);
   						renderer.matchPage(item.layer, item.path);
   					 
   				 }
   				 
   				final int finalResult = result;
   				 ViewerAC.messageHandler.post(new Runnable(){
   					@Override
   					public void run() {
   						// In single-item mode (10005) the result dialog is shown. Otherwise the
   						// progress dialog is dismissed and the selection is cleared, with no
   						// result message.
   						if(gallery.getMD() == 10005){
   							showResult(finalResult);
   							if(gallery.getVisibility() == View.VISIBLE)
   								gallery.invalidate();
   						}else{
   							DiaDD.getInstance().dismiss();
   							gallery.setMDALL(10005);//update UI to tag no selection
   							gallery.postInvalidate();
   						}
   							
   					}
   					 
   				 });
   			 }
   		 });
   	 }
    }
    
    /**
     * Returns false for a null name, and also when the package manager throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String pkgName){
    	boolean installed = false;
    	
		if(pkgName != null){
			PackageManager manager = getContext().getPackageManager();

			try {
				PackageInfo packageInfo= manager.getPackageInfo(pkgName, 0);
				
				if(packageInfo != null){
					installed = true;
				}
					
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return installed;
    }
    
    /**
     * The button opens the web URL of offer 2 when OfferManager has that offer, and a fixed URL
     * from MyOfferStore otherwise. There is no cancel action.
     */
    private void showOfferDialog(int resID){
    	
    	Runnable run = new Runnable(){
			@Override
			public void run() {
				OfferManager mgr = OfferManager.getInstance(getContext());
				OfferAppInfo info = mgr.findOffer(2);
				
				String url = null;
				if(info != null){
					url = info.webUrl;
				}

				ApkDownloadHelper.openUrl(getContext(), (url == null) ? MyOfferStore.mumayiUrl:url);
			}
			
		};
    	
    	Runnable cancel = null;
    	DiaDD.showResDialogWithRunnable(getContext(), null, R.string.txt_alert, R.string.txt_web_introduce, run, -1, cancel, resID);
    }
    
    private void drawPages(Canvas canvas) {
        if(renderer != null)
            renderer.draw(canvas);
    }
    
    private void drawOverlay(Canvas canvas) {
    	
    }

    /**
     * Used for gestures that start inside renderer.bounds. Only an up event that passes isTap
     * spends coins and opens the viewer; moves are ignored.
     */
    private void handleTapEvent(MotionEvent event){
    	switch(event.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		downPoint.set(event.getX(), event.getY());
    		pressTime = System.currentTimeMillis();
    		break;
    	case MotionEvent.ACTION_UP:
    		if(isTap(event.getX(), event.getY())){
    			checkCoinsAndOpen();
    		}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		break;
    	}
    }
    
    /**
     * Called only on ACTION_DOWN, and it sets touchMode for the rest of the gesture. Hits in the
     * renderer bounds take priority over the strip.
     */
    private void routeTouch(MotionEvent event){
    	
    	float x = event.getX(),y = event.getY();
    	
    	PointF p = new PointF(x,y);
    	
    	//touch inside the renderer's bounds
    	if(renderer.bounds != null && renderer.bounds.contains(p)){
    		touchMode = 1003;
    		handleTapEvent(event);
    	}else{//gallery
    		//convert x,y to gallery coordinates
    		Bounds bound = (Bounds)gallery.getTag();

    		if(bound.contains(p) && gallery.getVisibility() == View.VISIBLE){
	    		event.setLocation(x - bound.left, y - bound.top);
	    		
	    		gallery.onTouchEvent(event);
	    		touchMode = gallery.getId();
    		}else{
    			onTouchEvent(event);
    			touchMode = -1;
    		}
    	}
    }
    
	/**
	 * encrypt pictures from list
	 * @param items pictures to encrypt
	 */
	 private void encryptAll(final ImageItem[] items){
			 // Same flow as decryptAll, but it calls getIndent on each item and shows the coding
			 // message while it works.
			 if(items.length == 0){
		          showResult(16);
			 }else{
				 busy = true;
				 final ProgressArcView progress = new ProgressArcView(getContext());
				 DiaDD.setCancelOverride(false);
				 DiaDD.showResDialogSimple(getContext(),null, R.string.txt_coding, -1,null,progress);
				 runAsync(new Runnable(){
			 			 @Override
			 			 public void run(){
			 				 int result = 0;
			 				 
			 				 for(int i = 0; i < items.length; i++){
			 					 ImageItem item = items[i];

			 					progress.setProgress(i, items.length);
			 						result = item.getIndent(true);
			 						renderer.matchPage(item.layer, item.path);
			 					 
			 				 }
			 				 final int finalResult = result;
			 				 ViewerAC.messageHandler.post(new Runnable(){

								@Override
								public void run() {
			 						if(gallery.getMD() == 10005){
			 							showResult(finalResult);
			 							if(gallery.getVisibility() == View.VISIBLE)
			 								gallery.invalidate();
			 						}else{
			 							DiaDD.getInstance().dismiss();
			 							gallery.setMDALL(10005);//update UI to tag no selection
			 							gallery.postInvalidate();
			 						}
								}
			 					 
			 				 });
			 			 }
			 		 });
			 }
	}
	 
	 /**
	  * Asks for confirmation first. Only the confirm button starts the deletion on a background
	  * thread, while cancel just clears the selection.
	  */
	 private void deleteAll(final ImageItem[] items){
       	 if(items.length == 0){
               showResult(16);
       	 }else{
       		 Runnable run = new Runnable(){
       			 @Override
       			 public void run(){
       				 final ProgressArcView progress = new ProgressArcView(getContext());
       				 ViewerAC.messageHandler.post(new Runnable(){

						@Override
						public void run() {
							DiaDD.setCancelOverride(false);
		    				DiaDD.showResDialogSimple(getContext(), null, R.string.txt_dele, -1, null, progress);
						}
       					 
       				 });
       				 
       				 int result = 0;
       				 int length = items.length;
       				 for(int i = 0; i < length; i++){
       					 // Progress is set to i + 1 before item i is deleted, so the first file
       					 // already shows 1 of n.
       					 progress.setProgress(i + 1, length);
       					result = items[i].deleteFile(true);
       				 }
       				 
       				 final int finalResult = result;
       				 ViewerAC.messageHandler.post(new Runnable(){

						@Override
						public void run() {
							removePictures(items);//remove from memory, on the main thread
       						if(gallery.count == 0){//finish view if there is no picture
       							finishViewer();
       							return;
       						}else if(gallery.getMD() != 10005){
       							gallery.setMDALL(10005);//update UI to tag no selection
       						}
       						showResult(finalResult);
						}
       					 
       				 });
       			 }
       		 };
       		 
     		 Runnable r1 = new Runnable(){
	       			@Override
	       		    public void run(){
	       		        gallery.setMDALL(10005);//update UI to tag no selection
	       		        gallery.postInvalidate();
	       		    }
     			};
       		 
       		Runnable r = new Runnable(){
				   @Override
				   public void run(){
					   runAsync(run);
				   }
			   };
			
			// With three items, every "%s" in the confirmation text becomes "3".
			String msg = getResources().getString(R.string.txt_dele_token).replace("%s", ""+items.length);
       		DiaDD.showResDialogWithText(getContext(), null,R.string.txt_alert, R.string.txt_dele, r, R.string.txt_cancel, r1 ,msg);
       	 }
	}
	 
	 /**
	  * Each item's layer serves as its index into pictures. Setting changed makes getDestsFolder
	  * report destFolder.
	  */
	 private void removePictures(ImageItem[] items){
   		 int length = items.length;
   		 int[] indexs = new int[length];
   		 for(int i = 0; i < length; i++){
   			 indexs[i] = items[i].layer;
				}
   		removeIndices(indexs);
   		changed = true;
	 }
	
	/**
	 * open a viewer to show current picture
	 */
	private void openViewer(){
		Intent intent = new Intent();
        Context context = getContext();
        
      	intent.setClass(context, PictureViewerAC.class);
      	// The page shown is the renderer's current index into pictures, passed as a file URI.
      	intent.setData(Uri.fromFile(new File(pictures[renderer.getIndex()].path)));
      	context.startActivity(intent);
	}
    
    /**
     * Tap handler for the renderer area. The picture opens only when spend returns RESULT_OK; the
     * other results show the same dialogs as the paid tools.
     */
    private void checkCoinsAndOpen(){
    	
    	 int spent = CoinsManager.getInstance(getContext()).spend(getContext(), 9);
    	 if(spent == CoinsManager.RESULT_OK){
    		 openViewer();
    	 }else if(spent == CoinsManager.COINS_ERROR){
   		  DiaDD.showResDialog(getContext(), ViewerAC.messageHandler, R.string.txt_alert,R.string.txt_ok, null, R.string.warn_spend_coins_fail);
    	 }else{
      		 DiaDD.showResDialogWithRunnable(getContext(), ViewerAC.messageHandler, R.string.txt_alert,R.string.txt_get_coins, new Runnable() {
					
					@Override
					public void run() {
						CoinsManager.getInstance(getContext()).openCoinsStore(getContext());
					}
				}, R.string.txt_cancel, null, R.string.txt_show_spendcoins_token);
    	 }
    }
    
    /**
     * Sets the baseline that computeScroll subtracts from the scroller position on its next step.
     */
    public void setScrollPosition(int x, int y) {
        scrollPos.set(x, y);
    }

    public void onChildAttached(View child) {
        ; //nothing
    }

    /**
     * Builds an array one slot longer, copies the live entries and appends the item. When pictures
     * is null or count is 0, a one-element array replaces it. The strip and the renderer are then
     * given the new array and count.
     */
    public void addPicture(ImageItem item){
    	if(pictures != null && count != 0){
        	ImageItem[] p = new ImageItem[count + 1];
        	int j = 0;
        	for(; j < count; ++j){
        		p[j] = pictures[j];
        		pictures[j] = null;
        	}       	
    		p[j] = item;
        	pictures = null;
        	pictures = p;
    	}else{
    		pictures = null;
    		pictures = new ImageItem[1];
    		pictures[0] = item;
    	}
    	count++;
    	//update the gallery
    	gallery.setItems(pictures, count);
    	renderer.setItems(pictures, count);//update the renderer 
    	invalidate();
    }
    
    /**
     * Nulls each valid index, then slides later non-null entries down to fill the gaps, starting
     * at indexs[0]. The entry closest to the old current position cl becomes the new current index
     * ll.
     */
    public void removeIndices(int[] indexs) {
        int length = indexs.length;
        int cl = pageStore.getFlagsLow();

        int pos = 10000, ll = 0;
        int rc = 0;
        boolean removeCurrent = false;

        // Indices outside 0..count-1 are skipped and do not add to rc.
        for(int i = 0; i < length; ++i) {
        	int position = indexs[i];
            if(position >= 0 && position < count) {
            	
            	if(position == cl){//got a current item
            		removeCurrent = true;
            	}
            	
            	pictures[position] = null;
            	rc++;
            }
        }
        //all pictures are removed
        if(count == rc){
        	count = 0;
        	gallery.count = 0;
        	renderer.setCount(0);
        }else{
        	 // Entries before indexs[0] are not moved. Example: count 5, indexs {1,3}, cl 2 gives
        	 // ll 0 and pos 2, then item 2 moves to 1 with distance 0 so ll becomes 1, item 4
        	 // moves to 2, and count becomes 3.
        	 final int start = indexs[0];
             if(start > 0){//left index
             	ll = start - 1;
                 pos = Math.abs(ll - cl);
             }
             
             int source = start + 1;
             int dest = start;
             
             while(source < count){
             	if(pictures[dest] == null){
             		if(pictures[source] != null){
             			int tmp = Math.abs(source - cl);
             			if(tmp < pos){
             				pos = tmp;
             				ll = dest;
             			}
             			
             			pictures[dest] = pictures[source];
             			pictures[source] = null;
             			
             			gallery.setNewPosition(dest);
             			dest++;
             			source++;		
             		}else{
             			source++;
             		}
             	}else{
             		dest++;
             	}
             }
             
             count -= rc;
             
             // Continuing the example, cl 2 ≥ 1, so pageStore receives 1. A current index below
             // the first removed index keeps its old value.
             if(cl >= indexs[0]){
            	 pageStore.updateFlags(mediaType, ll);
             }else{
            	 ll = cl;
             }
             
             gallery.refreshItems(count);
             renderer.reset(ll, count, removeCurrent);
        	}
    }
    
    /**
     * Pressing at (100,200) and lifting at (130,240) after 120 ms is a tap; lifting after 160 ms,
     * or 50 px or more away on either axis, is not.
     */
    boolean isTap(float x, float y) {
        return System.currentTimeMillis() - pressTime < 150 && Math.abs(x - downPoint.x) < 50 && Math.abs(y - downPoint.y) < 50;
    }

    public void onAttach() {
        ;
    }

    /**
     * Dismisses any open dialog, then frees the renderer and the strip before asking the
     * activity's handler to finish.
     */
    public void finishViewer(){
    	DiaDD dialog = DiaDD.getInstance();
   		if(dialog != null){
   			dialog.dismiss();
   		}
   		renderer.release();
   		gallery.clearAll();
   		// hidden, so that the back press below closes the viewer instead of the strip
   		gallery.setVisibility(View.INVISIBLE);
   		// The finish command reaches the handler after 100 ms.
   		ViewerAC.messageHandler.sendEmptyMessageDelayed(R.string.cmd_finish, 100);
    }
    
    /**
     * Each frame while the scroller runs either applies a zoom or moves pages by the scroll delta,
     * and invalidates to get the next frame.
     */
    @Override
    public void computeScroll() {
        if(scroller.computeScrollOffset()) {
            if(scrollState == 1) { //zoom
                int x = scroller.getCurrX();
                // The scroller's X holds the scale times 100000, so 150000 zooms to 1.5.
                renderer.zoom((float)x * 1.0f / 100000.0f);
                if(x == scroller.getFinalX()) {
                    scroller.abortAnimation();
                    renderer.finishScale();
                    scrollState = 2;
                }
            }
            else {
                int x = scroller.getCurrX(), y = scroller.getCurrY();
                
                // Deltas are taken from scrollPos, so a scroll that ends at (300,0) after being
                // applied at (250,0) moves the pages 50 px.
                int dx = (int)(x - scrollPos.x), dy = (int)(y - scrollPos.y);
                scrollPos.set(x, y);
                renderer.moveBy(dx, dy, false);
                
                if(x == scroller.getFinalX() && y == scroller.getFinalY()) {
                    scroller.abortAnimation();
                    renderer.resync();
                }
            }
            invalidate();
        }
    }

    /**
     * After this the renderer is null. drawPages checks for that, and this method always returns
     * false.
     */
    public boolean releaseResources() {
        if(renderer != null) {
            scroller.abortAnimation();
            renderer.release();
            renderer = null;
        }
        return false;
    }

    /**
     * Pages are drawn first, then the child strip on top, then the overlay, which currently draws
     * nothing.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        drawPages(canvas);  //background layer
        super.dispatchDraw(canvas); //controls layer
        drawOverlay(canvas);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
    	TagLogger.logDebug(this, "dispatch touch evnet " + touchMode);
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		routeTouch(event);
    	}else{
	    	if(touchMode == 1000){
	    		float x = event.getX(),y = event.getY();
	    		Bounds bound = (Bounds)gallery.getTag();

	    		// Moves and ups for a gesture owned by the strip are shifted into the strip's
	    		// coordinates, as on the down.
	    		event.setLocation(x - bound.left, y - bound.top);
	    		
	    		gallery.onTouchEvent(event);
	    	}else if(touchMode == 1001 || touchMode == 1002){
	    		//ignored
    		}else if(touchMode == 1003){
	    		handleTapEvent(event);
    		}else{
	    		onTouchEvent(event);
	    	}
    	}
    	
    	return true;
    }
    
    /**
     * Recycles the renderer's current page and redraws, so that page is rendered again.
     */
    public void refreshPages(){
    	renderer.recycleCurrent();
    	invalidate();
    }
    
    /**
     * Posted so it runs on the UI thread after current work, starting a zero-speed settle
     * animation.
     */
    public void settleScroll() {
        post(new Runnable() {
            public void run() {
                scrollState = renderer.makeAnimation(0);
                invalidate();
            }
        });
    }
    
    /**
     * Each call with a flag set appends destFolder again, so repeated calls return it repeated. An
     * empty builder returns null.
     */
    public String getDestsFolder(){
    	if(destFolder != null && (changed || busy || modified)){
    		destFolders.append(destFolder);
    	}
    	return destFolders.length() == 0? null : destFolders.toString();
    }

    @Override
    public void onClick(View v){
    	int id = v.getId();
    	 if(id == R.id.tool_select_all){
       	 	if(v.isSelected()){
       	 		v.setSelected(false);
       	 		((TextView)v).setText(R.string.txt_select_all);
     	 		gallery.setMDALL(10006);
      	  		gallery.postInvalidate();
      	  		
      	  		if(listener != null){
      	  			listener.onSelectionMode(0);
      	  		}
       	 	}else{
       	 		v.setSelected(true);
       	 		((TextView)v).setText(R.string.txt_select_all_un);
       	 		
       	 		if(gallery.getVisibility() != View.VISIBLE){
       	 			gallery.setVisibility(View.VISIBLE);
       	 			gallery.centerOnCurrent();
       	 		}
       	 		
       	 		gallery.setMDALL(10007);
      	  		gallery.postInvalidate();
       	 	}
       }else if(id == R.id.tool_sele){
     	  	gallery.setMDALL(10006);
    	 	if(gallery.getVisibility() != View.VISIBLE){
       		 	gallery.setVisibility(View.VISIBLE);
       		 	gallery.centerOnCurrent();
    	 	}else{
    	 		gallery.invalidate();
    	 	}
    	 	
    	 	if(listener != null){
    	 		listener.onSelectionMode(0);
    	 	}
       }else{
    	   ImageItem[] items;
    	// In mode 10005 only the current item is used; otherwise every selected item is cast to
    	// ImageItem.
    	if(gallery.getMD() == 10005){//current selection
			items = new ImageItem[1];
			items[0] = (ImageItem)gallery.getCurrent();
		}else{//as multiple selection
			MediaItem[] all = gallery.getSelected();
			items = new ImageItem[all.length];
			for(int i = 0; i < items.length; i++){
				items[i] = (ImageItem) all[i];
			}
		}
		
		dispatchToolAction(id, items, true);
       }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(renderer != null) {
            int w = gallery.getMeasuredWidth(), h = gallery.getMeasuredHeight();
            int H = getMeasuredHeight();
            
            l = padding;
            b = H - padding;
            t = b - h;
            r = l + w;
            
            Bounds tag = new Bounds(l,t,r,b);

            gallery.setTag(tag);
            
            gallery.layout(l, t, r, b);
            
            renderer.setSize(getMeasuredWidth(), getMeasuredHeight());
            if(pendingIndex != -1) {
                pageStore.updateFlags(mediaType, pendingIndex);
                renderer.setIndex(pendingIndex);
                pendingIndex = -1;
            }
        }
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), 
        h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        int gw = w - (this.padding << 1);
        gallery.measure(MeasureSpec.makeMeasureSpec(gw, MeasureSpec.EXACTLY), 
                heightMeasureSpec);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downPoint.set(x, event.getY());
            pagingActive = renderer.onTouchDown(x, event.getY());
            pressTime = System.currentTimeMillis();
            scroller.abortAnimation();
            break;
        case MotionEvent.ACTION_MOVE:
            if(pagingActive)
                renderer.onTouchMove(event);
            break;
        case MotionEvent.ACTION_UP:
            scrollPos.set(0, 0);
            if(pagingActive){
            	 int speed = 0;
                 
                 long dt = System.currentTimeMillis() - pressTime;
                 if(dt != 0) {
                     float dx = x - downPoint.x;
                     // Speed is in pixels per millisecond and is truncated; 300 px in 150 ms gives
                     // 2, while 100 px in 150 ms gives 0.
                     speed = (int)(dx / dt);
                 }
            	scrollState = renderer.makeAnimation(speed);
            }
            if(scrollState == -1){
                renderer.resumeLoad();
            }
            
            // A tap hides a visible strip and returns at once; otherwise it shows the strip
            // centred on the current item. The listener hears about either change.
            if(isTap(x, event.getY())){
            	if(gallery.getVisibility() == View.VISIBLE){
	            	gallery.setVisibility(View.INVISIBLE);
           		 	
           		 	if(listener != null){
           		 		listener.onVisibilityChanged(false);
           		 	}
           		 	return true;
            	}else{
            		gallery.setVisibility(View.VISIBLE);
            		gallery.centerOnCurrent();

            		if(listener != null){
           		 		listener.onVisibilityChanged(true);
            		}
            	}
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            break;
        default:
            break;
        }
        invalidate();
        return true;
    }

    /**
     * Sets the renderer's index directly, without updating pageStore as onLayout does.
     */
    public void setNID(int pos) {
        renderer.setIndex(pos);
    }
    
    public void setViewerStateChangeLis(ViewerStateListener lis){
    	listener = lis;
    }
    
    /**
     * Receives strip visibility changes from taps, and selection-mode changes, always reported
     * here as 0.
     */
    public interface ViewerStateListener{
    	public void onVisibilityChanged(boolean visible);
    	public void onSelectionMode(int md);
    }
}
