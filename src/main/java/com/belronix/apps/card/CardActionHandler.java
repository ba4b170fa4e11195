/*
 * Dispatches a card tap by its event code: 2, 3, 4, 8 and 11 start an activity, 5 asks before
 * downloading an offered app, 6 opens a URL, 7 shows a toast, 1 only logs, and 9 and 10 do
 * nothing. Each branch checks that model.data or model.extra has the type it needs, and otherwise
 * logs or does nothing. isClickable reports which codes count as tappable.
 */
package com.belronix.apps.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.carl.carllib.offerbar.ApkDownloadHelper;
import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.offerbar.OfferSource;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TagLogger;
import com.android.carl.carllib.view.DiaDD;
import com.belronix.apps.AppResources;
import com.belronix.apps.AppsDetailAC;
import com.belronix.apps.PaperAC;
import com.belronix.apps.PromotedCardsAC;
import com.belronix.apps.QZInfoAC;
import com.belronix.apps.TopicFlowAC;
import com.belronix.apps.card.model.HeaderCard;
import com.belronix.apps.data.Topic;

public class CardActionHandler {

	static String TAG = "IntegratedEventHandler";



	private static void onSearchClicked() {
		TagLogger.logDebug(TAG, "search is clicked");
	}

	/**
	 * Branches 2, 3, 4, 5, 7, 8 and 11 read model fields without checking model itself, so model
	 * must not be null for them.
	 */
	public static void handleAction(Context context , int event, com.belronix.apps.card.model.Card model) {
		switch(event) {

			case 2:

                Intent intent  ;

                intent = new Intent();

                if( model.data != null && model.data instanceof Topic) {
                    intent.putExtra("topic_info", (Topic)model.data);
                }else {
                    TagLogger.logError(TAG, "failed to jump , card data er");
                    // This break leaves the whole switch, so a card whose data is not a Topic
                    // opens nothing.
                    break;
                }

				intent.setClass(context, QZInfoAC.class);
				context.startActivity(intent);
				break;

			case 3:

                intent = new Intent();

                if( model.data != null && model.data instanceof Topic) {
                    intent.putExtra("topic_info", (Topic)model.data);
                }else {
                    TagLogger.logError(TAG, "failed to jump , card data er");
                    break;
                }
				
					intent.setClass(context, TopicFlowAC.class);
                    // The caller's simple class name travels as from_ac only when context is an
                    // Activity; other contexts omit that extra.
                    if (context instanceof Activity) {
                        intent.putExtra("from_ac", ((Activity)context).getClass().getSimpleName());
                    }

                context.startActivity(intent);
                
				break;
				
			case 1:
				onSearchClicked();
				break;
				
			case 5:
                // Only OfferAppInfo data reaches the break inside this block; any other data falls
                // through to the update check below.
                if( model.data != null && model.data instanceof OfferAppInfo) {
                    OfferAppInfo rec = (OfferAppInfo) model.data;
                    if( StringHandle.isEmpty(rec.downloadUrl) ) {
                        TagLogger.logDebug(TAG, " url for web is both null");
                    }else {

                        String message;
                        // The exact class comparison accepts only a String as custom dialog text;
                        // anything else uses the stock confirm string.
                        if( model.extra != null && model.extra.getClass() == String.class) {
                            message = (String) model.extra;
                        }else {
                            message = context.getResources().getString(AppResources.string.txt_confirm_download);
                        }

                        DiaDD.showResDialogWithText(
                                context,
                                null,
                                AppResources.string.txt_alert,
                                AppResources.string.txt_ok,
                                null,
                                AppResources.string.txt_cancel,
                                null,
                                message);

                        // Copied into final locals so the anonymous callback can capture them and
                        // read them when a button is pressed.
                        final String downloadURL = rec.downloadUrl;
                        final String name = rec.name;
                        final int appId = rec.providerKey;
                        // Installed on the DiaDD instance after the dialog call. Button index 1
                        // starts the download, any other index does nothing here, and true is
                        // returned for every index.
                        DiaDD.getInstance().setButtonCallback(new DiaDD.ButtonCallback() {
                            @Override
                            public boolean onButtonClick(int btnIndex) {
                                if (btnIndex == 1) {
                                    // ok button
                                    ApkDownloadHelper.downloadWithProgress(context, downloadURL, name, appId);
                                }
                                return true;
                            }
                        });
                    }

                    break;


                }
				OfferManager.getInstance(context).checkUpdate(context);
				
				break;
				
			case 4:

                intent = new Intent();
                // Only non-null data with dataType 2 opens the detail screen. The object is handed
                // over through PrefsHelper.putMemory under app_detail_app instead of as an intent
                // extra.
                if( model.data != null && model.dataType == 2) {
                	intent.setClass(context, AppsDetailAC.class);
					PrefsHelper.putMemory("app_detail_app", model.data);
					context.startActivity(intent);
                    break;
                }


				TagLogger.logError(TAG, "failed to jump , card data er");
				break;

			case 9:
				break;
				
			case 6:
				// The OfferSource description is used as the URL to open; a null description opens
				// nothing.
				if( model != null && model.data instanceof OfferSource ) {
					OfferSource source = (OfferSource) model.data;
					String url = source.getDescription();
					if( url != null) {
						ApkDownloadHelper.openUrl(context, url);
					}
				}
				break;

			case 7:
				if( model.extra != null && model.extra instanceof String) {
					Toast.makeText(context, (CharSequence) model.extra, Toast.LENGTH_LONG).show();
				}
				break;

			case 8:
				
				// The extra string becomes promoted_url for PromotedCardsAC, sent together with
				// hide_user_log_out set to true.
				if( model.extra != null && model.extra instanceof String) {
					String extra = (String) model.extra;
					intent = new Intent();
					intent.setClass(context, PromotedCardsAC.class);
					intent.putExtra("hide_user_log_out", true);
					intent.putExtra("promoted_url", extra);
					context.startActivity(intent);
				}
				
				break;
							
			case 10:
				break;

			case 11:
                if( model.data instanceof HeaderCard) {
                    HeaderCard hc = (HeaderCard) model.data;
                    // A HeaderCard without content opens nothing. Its content is passed under
                    // paper_content_data through PrefsHelper.putMemory.
                    if( hc.hasContent() ) {
                        intent = new Intent();
                        intent.setClass(context, PaperAC.class);
                        PrefsHelper.putMemory("paper_content_data", hc.getContent());
                        context.startActivity(intent);
                    }
                }
				
				break;
				
			default:
				Toast.makeText(context, "NOT SUPPORTED", Toast.LENGTH_LONG).show();
				break;
				
				
			
		}
		
	}
	
	/**
	 * Cases 2, 3, 4 and 6 fall through to the shared return, so exactly 2, 3, 4, 6 and 11 are
	 * clickable. Codes 5, 7 and 8 are acted on by handleAction yet report false.
	 */
	public static boolean isClickable(com.belronix.apps.card.model.Card model) {
		
			switch( model.eventType ) {

				case 2:

				case 3:

				case 4:

				case 6:
					
				case 11:
					return true;
				
			}

		
		return false;
	}


}
