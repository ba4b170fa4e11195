/*
 * Coin service for the app, built on CoinsBase. It holds one shared instance, fills the base-class
 * settings in configure, and maps each action type to a cost. The cost becomes 0 when the service
 * is disabled or the relevant removal flag is set.
 */
package com.android.carl.coins;

import android.content.Context;

import com.android.carl.Media.R;
import com.android.carl.Media.provider.CarlRecordStore;
import com.coins.sdk.CoinsBase;

/**
 * 速记值操作的管理类
 */
public class CoinsManager extends CoinsBase {
    static CoinsManager instance;

    /**
     * Lazy singleton guarded by synchronization. Only the first caller's context builds the
     * instance, and later contexts are ignored.
     */
    public static synchronized CoinsManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoinsManager(context);
        }
        return instance;
    }

    public CoinsManager(Context context) {
        super(context);
    }

    /**
     * 获取速记值
     * @param context 上下文
     * @param type 操作类型
     * @return 该操作对应的速记值，不可用时为 0
     */
    public int getPrice(Context context, int type) {
        int result = 0;
        // Type 3 costs 100 until the ad flag is set. Every other type costs 0 once the coin flag
        // is set. Otherwise the type is looked up in the switch: for example type 1 costs 8 and
        // type 9 costs 5. Types not listed stay at 0.
        if (enabled) {
            if (type == 3) {
                if (!(CarlRecordStore.getBooleanRes(context, R.string.sps_is_ad_rmvd) == true)) {
                    result = 100;
                }
            }
            else {
                if (!(CarlRecordStore.getBooleanRes(context, R.string.sps_is_corn_rmvd) != false)) {
                    switch (type) {
                        case 1:
                            result = 8;
                            break;
                        case 2:
                            result = 2;
                            break;
                        case 4:
                            result = 200;
                            break;
                        case 5:
                            result = 1;
                            break;
                        case 6:
                            result = 1;
                            break;
                        case 7:
                            result = 1;
                            break;
                        case 8:
                            result = 1;
                            break;
                        case 9:
                            result = 5;
                            break;

                    }
                }
            }
        }
        return result;
    }

    /**
     * 速记值服务的配置
     */
    @Override
    protected void configure() {
        appId = "YOUR_APP_ID";
        channel = "mumayi";
        initialValue = 20;
        releaseYear = 2014;
        releaseMonth = 11;
        releaseDay = 24;
        dataPath = ".CARL_MEDIA";
        updateUrlKey = "cl_media_update_url";
        earnCount = 50;
    }
}
