/*
 * Full-screen picture viewer that builds a GalleryView from a folder path, a Uri opened from
 * outside, or a picture array held in PrefsHelper memory, and overlays a single-picture toolbox
 * and a multi-selection toolbox on it. setupViews locks the orientation, prepares bitmap caching
 * and the static messageHandler, then loadViewer builds the views. The GalleryView and its
 * MyGallery child report clicks and mode changes through listeners, while other code sends
 * commands such as crop, draw, invalidate and finish through messageHandler. Cropping first spends
 * coins and comes back through onActivityResult, and back presses leave gallery modes before
 * finishing with a result that describes what changed.
 */
package com.android.carl.Media;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.carl.Media.bitmap.BitmapLoader;
import com.android.carl.Media.bitmap.BitmapRecycler;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.Media.thumbnail.ImageItem;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.Media.ui.GalleryView;
import com.android.carl.Media.ui.MyGallery;
import com.android.carl.carllib.ac.BaseAC;
import com.android.carl.carllib.cropepics.EditActivity;
import com.android.carl.carllib.util.CLUriParse;
import com.android.carl.carllib.util.HelpTipManager;
import com.android.carl.carllib.util.HelpWindow;
import com.android.carl.carllib.view.DiaDD;
import com.android.carl.coins.CoinsManager;

import java.io.File;

public class ViewerAC extends BaseAC implements View.OnClickListener {
	/**
	 * Static so other classes can post commands to it; initHandler replaces it each time, so it
	 * refers to the most recently set-up instance.
	 */
	public static Handler messageHandler;
	GalleryView viewerPanel;
	/**
	 * True when setupViews had to request the recorded orientation; loadViewer then shows the
	 * empty-text view instead of building the gallery.
	 */
	boolean orientationChanged;
	View multiToolBox;
	View toolBox;
	int folderId;
	/**
	 * Selection count from the last item click, compared with the new count so the multi toolbox
	 * is toggled only when the count crosses zero.
	 */
	int selectedCount;
	HelpTipManager helpGuide;

	private final int limit = 100;

	/**
	 * Spends coins for crop type 5. SPEND_OK opens EditActivity with request code 11, which
	 * onActivityResult handles. SPEND_FAILED shows a plain notice, and any other result shows a
	 * dialog whose OK button runs earnCoins.
	 */
	private void cropPicture(int from, String path) {
		int cropType = 5;
		int rst = CoinsManager.getInstance(this).spendCoins(this, cropType);
		if (rst == CoinsManager.SPEND_OK) {
			Intent crop = new Intent(this, EditActivity.class);
			crop.putExtra("EDIT_PICTURE_PATH_KEY", path);
			startActivityForResult(crop, 11);
		} else {
			if (rst == CoinsManager.SPEND_FAILED) {
				DiaDD.showResDialog(this, messageHandler, R.string.txt_crop_fail,
						R.string.txt_ok, null, R.string.warn_spend_coins_fail);
			} else {
				DiaDD.setCancelOverride(false);
				DiaDD.showResDialogWithRunnable(this, messageHandler, R.string.txt_crop_fail,
						R.string.txt_ok, new Runnable() {

							@Override
							public void run() {
								CoinsManager.getInstance(ViewerAC.this)
										.earnCoins(ViewerAC.this);
							}
						}, R.string.txt_cancel, null, R.string.warn_fail_coins);
			}
		}
	}

	/**
	 * When the editor overwrote the original, the pages are only reloaded; otherwise the edited
	 * copy is a new picture, so it is appended and modified is set so onBackPressed reports it
	 * under INTENT_AC_REFRESH_ADDED.
	 */
	private void onPictureEdited(Uri uri, boolean overrideSave) {
		if (overrideSave) {
			viewerPanel.refreshPages();
		} else {
			String path = uri.getPath();
			ImageItem ib = new ImageItem(this, path);
			viewerPanel.addPicture(ib);
			viewerPanel.modified = true;
		}
	}

	/**
	 * Inflates the single-picture toolbox, right-aligned and hidden at first; its buttons are
	 * handled by viewerPanel, so viewerPanel must exist before this runs.
	 */
	private void addToolBox(FrameLayout parent) {
		LayoutInflater ll = getLayoutInflater();
		toolBox = ll.inflate(R.layout.toobox, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		toolBox.setLayoutParams(lp);
		toolBox.setVisibility(View.GONE);
		toolBox.findViewById(R.id.tool_cut).setOnClickListener(viewerPanel);
		toolBox.findViewById(R.id.tool_draw).setOnClickListener(viewerPanel);
		toolBox.findViewById(R.id.tool_enr).setOnClickListener(viewerPanel);
		toolBox.findViewById(R.id.tool_decro).setOnClickListener(viewerPanel);
		toolBox.findViewById(R.id.tool_dele).setOnClickListener(viewerPanel);
		toolBox.findViewById(R.id.tool_sele).setOnClickListener(viewerPanel);
		parent.addView(toolBox);
	}

	/**
	 * Step 0 points at the whole panel, step 1 shows the gallery so the help can point at it, and
	 * step 2 hides the gallery again.
	 */
	private void showHelpStep(HelpWindow helpWindow, int step) {
		switch (step) {
		case 0:
			helpWindow.show(this, viewerPanel, null,
					getString(R.string.txt_help_dias_viewer_1));
			break;

		case 1:
			viewerPanel.gallery.setVisibility(View.VISIBLE);
			viewerPanel.invalidate();
			helpWindow.show(this, viewerPanel, viewerPanel.gallery,
					getString(R.string.txt_help_dias_viewer_2));

			break;
		case 2:
			viewerPanel.gallery.setVisibility(View.INVISIBLE);
			viewerPanel.invalidate();
		// Step 2 has no break and falls through here, so the window closes after the gallery is
		// hidden, as it does for any later step.
		default:
			helpWindow.dismiss();
			break;
		}
	}

	/**
	 * Builds the gallery only when the arguments name a picture and no orientation change was just
	 * requested; a folder path wins over saved pictures. If the arguments are valid but give
	 * neither, no content view is set.
	 */
	private void loadViewer(Bundle saved) {
		ViewerArgs vars = new ViewerArgs(saved, getIntent());
		if (vars.isValid() && !orientationChanged) {
			String papaPath = vars.papaPath;
			Object savedPics = vars.savedPics;
			int fid = vars.fid;
			String papaShow = vars.papaShow;
			if (papaPath != null || savedPics != null) {
				if (papaPath != null) {
					viewerPanel = new GalleryView(this, papaPath, fid, papaShow);
				} else {
					// The memory entry must be an ImageItem array, otherwise this cast throws
					// ClassCastException.
					ImageItem[] b = (ImageItem[]) savedPics;
					viewerPanel = new GalleryView(this, b, fid, papaShow);
				}
				FrameLayout parent = new FrameLayout(this);
				viewerPanel.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				parent.addView(viewerPanel);
				// The multi toolbox is added before the single toolbox, so in the FrameLayout the
				// single toolbox is drawn above it.
				addMultiToolBox(parent);
				addToolBox(parent);
				// onStart passes this id to BitmapLoader.setPriority.
				this.folderId = fid;
				setContentView(parent);
				viewerPanel
						.setViewerStateChangeLis(new GalleryView.ViewerStateListener() {

							@Override
							public void onSelectionMode(int mode) {
								if (toolBox.getVisibility() == View.VISIBLE) {
									toolBox.setVisibility(View.GONE);
								}
								if (mode == 0) {
									if (multiToolBox.getVisibility() == View.VISIBLE) {
										multiToolBox.setVisibility(View.GONE);
									}
									selectedCount = 0;
								}
							}

							@Override
							public void onVisibilityChanged(boolean visible) {
								// On show, the multi toolbox appears only if something is already
								// selected; on hide, both toolboxes go away.
								if (visible) {
									// gallery mode 10005 handles one picture, other modes select several
									if (viewerPanel.gallery.getMD() == 10005) {
										if (toolBox.getVisibility() != View.VISIBLE) {
											toolBox.setVisibility(View.VISIBLE);
										}
									} else {
										if (viewerPanel.gallery
												.getSelctedCount() > 0
												&& multiToolBox.getVisibility() != View.VISIBLE) {
											multiToolBox
													.setVisibility(View.VISIBLE);
										}
									}
								} else {
									if (toolBox.getVisibility() == View.VISIBLE) {
										toolBox.setVisibility(View.GONE);
									}
									if (multiToolBox.getVisibility() == View.VISIBLE) {
										multiToolBox.setVisibility(View.GONE);
									}
								}

							}
						});
				// The gallery is found by view id 1000, the same id the message handler uses.
				MyGallery ga = (MyGallery) viewerPanel
						.findViewById(1000);
				ga.createHandler();
				ga.setOnItemClickedListener(new MyGallery.OnItemClickListener() {

					@Override
					public void onItemClick(MediaItem file) {
						if (ga.getMD() == 10005) {
							viewerPanel.setNID(file.layer);
							viewerPanel.invalidate();
						} else {
							int selCount = ga.getSelctedCount();
							if (selectedCount == 0 && selCount > 0) {
								multiToolBox.setVisibility(View.VISIBLE);
							} else if (selectedCount > 0 && selCount == 0) {
								multiToolBox.setVisibility(View.GONE);
							}
							selectedCount = selCount;
						}
					}
				});
			}
		} else {
			// Shown when the arguments are invalid or when setupViews has just requested a
			// different orientation.
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.txt_no_pic_there));
			tv.setGravity(Gravity.CENTER);
			setContentView(tv);
		}

	}

	/**
	 * Resolves what to show in this order: intent extras, then the intent Uri when there is no
	 * papaShow extra, then the saved bundle if there is still no folder path. savedPics is always
	 * read from PrefsHelper memory.
	 */
	class ViewerArgs {
		String papaPath;
		Object savedPics;
		int fid;
		String papaShow;

		public ViewerArgs(Bundle saved, Intent intent) {
			savedPics = PrefsHelper.getMemory("key_img_viewer_pics");
			if (intent != null) {
				papaPath = intent.getStringExtra("EXT_STRING_PAPA");
				fid = intent.getIntExtra("EXT_STRING_FID", 0);
				papaShow = intent.getStringExtra("EXT_STRING_PAPA_SHOW");
				if (papaShow == null) {
					Uri src = intent.getData();
					String abspath = new CLUriParse().getPath(ViewerAC.this,
							src);
					if (abspath != null) {
						// The first external_storage_root in the path is replaced; for example
						// /external_storage_root/DCIM/a.jpg gives papaShow /sdcard/DCIM/a.jpg and
						// papaPath /sdcard/DCIM.
						abspath = abspath.replaceFirst(
								"external_storage_root", "sdcard");
						papaShow = abspath;
						papaPath = new File(abspath).getParentFile()
								.getAbsolutePath();
					}
				}
			}
			// When the bundle is used, its fid and papaShow replace whatever the intent set.
			if (papaPath == null && saved != null) {
				papaPath = saved.getString("EXT_STRING_PAPA");
				fid = saved.getInt("EXT_STRING_FID", 0);
				papaShow = saved.getString("EXT_STRING_PAPA_SHOW");
			}
		}

		/**
		 * Only papaShow decides validity, so a null or empty value means nothing is shown even
		 * when savedPics is set.
		 */
		public boolean isValid() {
			return (papaShow != null && (!"".equals(papaShow)));
		}
	}

	/**
	 * Inflates the multi-selection toolbox, hidden and right-aligned, wires its buttons to
	 * viewerPanel and keeps it in multiToolBox for the listeners and onBackPressed.
	 */
	private void addMultiToolBox(FrameLayout parent) {
		LayoutInflater ll = getLayoutInflater();
		View multiBox = ll.inflate(R.layout.box_multi_2, null);
		multiBox.setVisibility(View.GONE);
		multiBox.findViewById(R.id.tool_enr).setOnClickListener(viewerPanel);
		multiBox.findViewById(R.id.tool_decro).setOnClickListener(viewerPanel);
		multiBox.findViewById(R.id.tool_dele).setOnClickListener(viewerPanel);
		multiBox.findViewById(R.id.tool_collage).setOnClickListener(
				viewerPanel);
		multiBox.findViewById(R.id.tool_select_all).setOnClickListener(
				viewerPanel);
		this.multiToolBox = multiBox;

		// From API 16, appearing and disappearing children of parent fade and scale horizontally
		// between 0.8 and 1 over 300 ms, while the layout of neighbouring views is not animated.
		if (Build.VERSION.SDK_INT >= 16) {
			LayoutTransition transition = new LayoutTransition();
			transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
			transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
			transition.enableTransitionType(LayoutTransition.APPEARING);
			transition.enableTransitionType(LayoutTransition.DISAPPEARING);

			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("Alpha",
					1.0f, 0.0f);
			PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("ScaleX",
					1.0f, 0.8f);
			ObjectAnimator animOut = ObjectAnimator.ofPropertyValuesHolder(
					multiBox, pvhAlpha, pvhScaleX);

			pvhAlpha = PropertyValuesHolder.ofFloat("Alpha", 0.0f, 1.0f);
			pvhScaleX = PropertyValuesHolder.ofFloat("ScaleX", 0.8f, 1.0f);
			ObjectAnimator animIn = ObjectAnimator.ofPropertyValuesHolder(multiBox,
					pvhAlpha, pvhScaleX);
			transition.setDuration(300);
			transition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
			transition.setAnimator(LayoutTransition.APPEARING, animIn);
			parent.setLayoutTransition(transition);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		multiBox.setLayoutParams(lp);
		parent.addView(multiBox, lp);
	}

	/**
	 * Uses resource ids in msg.what as command codes. Draw needs msg.obj to be the path of an
	 * existing file, then starts an implicit image intent. Cut passes arg1 and obj to cropPicture.
	 * Set_new_cid moves the panel to arg1. Check_bounds scrolls the gallery to arg2 only when arg1
	 * is 2 and the gallery is visible.
	 */
	private void initHandler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case R.string.cmd_long_check:
					((MyGallery) viewerPanel.findViewById(1000))
							.checkLongPress();
					break;

				case R.id.tool_draw: {
					String src = (String) msg.obj;
					if (src != null) {
						File srcF = new File(src);
						if (srcF != null && srcF.exists()) {
							Intent intent = new Intent(
									"com.android.carl.photoshelter_draw");
							intent.putExtra("SRC", src);
							intent.setType("image/*");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							startActivity(intent);
						}
					}
				}
					break;
				case R.id.tool_cut:
					int from = msg.arg1;
					String s = (String) msg.obj;
					ViewerAC.this.cropPicture(from, s);
					break;
				case R.string.cmd_finish:
					ViewerAC.this.onBackPressed();
					break;
				case R.string.cmd_invalidate:
					// Queued duplicates are dropped first, so a burst of invalidate commands
					// causes a single redraw.
					messageHandler.removeMessages(msg.what);
					ViewerAC.this.viewerPanel.invalidate();
					break;
				case R.string.cmd_invalidate_ga:
					messageHandler.removeMessages(msg.what);
					ViewerAC.this.viewerPanel.findViewById(1000)
							.invalidate();
					break;
				case R.string.cmd_set_new_cid:
					viewerPanel.setNID(msg.arg1);
					viewerPanel.invalidate();
					break;
				case R.string.cmd_check_bounds:
					if (msg.arg1 == 2) {
						MyGallery ga = (MyGallery) ViewerAC.this.viewerPanel
								.findViewById(1000);
						if (ga.getVisibility() == View.VISIBLE) {
							ga.scrollToSelected(msg.arg2);
						}
					}
					break;
				default:
					break;
				}

			};
		};
	}

	@Override
	public void setupViews(Bundle saved) {
		// Window features are set here, before loadViewer calls setContentView, because
		// requestFeature must come before any content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// hover index holds the locked orientation: 1 portrait, 2 landscape, -1 none
		int hi = FileIconCache.getInstance().getHoverIndex();
		int wsp = getResources().getConfiguration().orientation;
		// On the first open, the current orientation is locked and recorded; an undefined
		// orientation is stored as it is, without locking.
		if (hi == -1) {
			if (wsp == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				FileIconCache.getInstance().setHoverIndex(2);
			} else if (wsp == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				FileIconCache.getInstance().setHoverIndex(1);
			} else {
				FileIconCache.getInstance().setHoverIndex(wsp);
			}
		} else {
			// Recorded values 1 and 2 equal Configuration's portrait and landscape. For example,
			// recorded 1 with the device now at 2 sets orientationChanged and requests portrait.
			this.orientationChanged = hi != wsp;
			if (wsp == Configuration.ORIENTATION_UNDEFINED) {
				orientationChanged = false;
			}
			if (orientationChanged) {
				if (hi == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (hi == 2) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		}
		// Opened from outside, MainActivity has not set up the cache yet.
		BitmapRecycler.init(this);
		// Runs before loadViewer so that messageHandler refers to this instance once the views
		// exist.
		initHandler();
		loadViewer(saved);
	}

	/**
	 * The listener routes each step index to showHelpStep, and advance is called once to begin.
	 */
	public void showHelp() {
		final HelpWindow help = new HelpWindow(this);
		help.setListener(new HelpWindow.HelpWindowListener() {

			@Override
			public void onStep(HelpWindow helpWindow, int index) {
				showHelpStep(helpWindow, index);
			}
		});
		help.advance();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Only a successful crop result that carries a Uri is applied; the override extra defaults
		// to false, which adds the picture as a new one.
		case 11: // picture cropped
			if (resultCode == RESULT_OK && data != null
					&& data.getData() != null) {
				Boolean override = data.getBooleanExtra(
						"EDIT_PICTURE_PAPER_SAVE_OVERRIDE_KEY",
						false);
				onPictureEdited(data.getData(), override);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On the first attach, the flag is stored and the full help tour starts 300 ms later
		// through messageHandler; on later attaches, HelpTipManager shows tips.
		if (!PrefsHelper.getBooleanRes(this, R.string.sps_help_dias_viewer)) {
			messageHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					PrefsHelper.putBooleanRes(ViewerAC.this,
							R.string.sps_help_dias_viewer, true);
					showHelp();
				}

			}, 300);
		} else {
			// Three triples, each starting with an sps_ preference resource; the third value is 1
			// where the second is a layout and 0 where it is a string.
			int[] steps={R.string.sps_douno_viewer_1,
					R.string.txt_douno_viewer_1, 0,
					R.string.sps_douno_viewer_2, R.layout.help_dia_viewer_2, 1,
					R.string.sps_douno_viewer_3, R.string.txt_douno_viewer_3, 0};
			helpGuide = new HelpTipManager(
					this, steps,
					"viewerac");
			helpGuide.showTip(-1);
		}
	}

	@Override
	public void onBackPressed() {
		if (viewerPanel != null && viewerPanel.gallery != null
				&& viewerPanel.gallery.getVisibility() == View.VISIBLE) {
			if (viewerPanel.gallery.getMD() != 10005) {
				viewerPanel.gallery.setMDALL(10005);
				if (multiToolBox.getVisibility() == View.VISIBLE) {
					multiToolBox.setVisibility(View.GONE);
				}
				if (toolBox.getVisibility() != View.VISIBLE) {
					toolBox.setVisibility(View.VISIBLE);
				}
				viewerPanel.gallery.invalidate();
				selectedCount = 0;
			} else {
				viewerPanel.gallery.setVisibility(View.INVISIBLE);
				if (toolBox.getVisibility() == View.VISIBLE) {
					toolBox.setVisibility(View.GONE);
				}
			}
		} else {
			if (viewerPanel != null) {
				// While releaseResources reports busy, back does nothing. Once it is free, the
				// result reports the destination folder and the changed, busy and modified flags,
				// and any open DiaDD dialog is dismissed before finishing.
				boolean busy = viewerPanel.releaseResources();
				if (!busy) {
					FileIconCache.getInstance().updateFlags(-1, 0);
					Intent re = new Intent();
					String s = viewerPanel.getDestsFolder();
					if (s != null) {
						re.putExtra("INTENT_AC_REFRESH_FOLDERS", s);
					}
					re.putExtra("INTENT_AC_REFRESH_HASDELE",
							viewerPanel.changed);
					re.putExtra("INTENT_AC_REFRESH_HASENCRO", viewerPanel.busy);
					re.putExtra("INTENT_AC_REFRESH_ADDED", viewerPanel.modified);
					setResult(RESULT_OK, re);
					DiaDD dd = DiaDD.getInstance();
					if (dd != null) {
						dd.dismiss();
					}
					finish();
				}
			} else {
				// With no panel, nothing was shown, so the cache flags are reset and the default
				// back runs.
				FileIconCache.getInstance().updateFlags(-1, 0);
				super.onBackPressed();
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tool_box_multi:
			viewerPanel.onChildAttached(v);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Intent intent = getIntent();
		String papaPaths = intent.getStringExtra("EXT_STRING_PAPA");
		int fid = intent.getIntExtra("EXT_STRING_FID", 0);
		String papashow = intent.getStringExtra("EXT_STRING_PAPA_SHOW");
		outState.putString("EXT_STRING_PAPA", papaPaths);
		outState.putString("EXT_STRING_PAPA_SHOW", papashow);
		outState.putInt("EXT_STRING_FID", fid);
	}

	@Override
	public void onStart() {
		super.onStart();
		// folderId stays 0 until loadViewer builds a gallery.
		BitmapLoader.getInstance().setPriority(folderId);
		Log.e("&&&&&&&&&&&&", "new fld id    ___________" + folderId);
		if (viewerPanel != null) {
			viewerPanel.onStateReset();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// viewerPanel is null when nothing was shown, so onStop and onStart both check it before
		// calling onAttach and onStateReset.
		if (viewerPanel != null) {
			viewerPanel.onAttach();
		}
	}
}
