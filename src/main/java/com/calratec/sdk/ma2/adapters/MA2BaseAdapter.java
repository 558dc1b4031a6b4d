/*
 * Common base for ad-network adapters, holding per-adapter configuration parsed from JSON, SDK
 * init status kept per network in a static map shared by every adapter, and per-load bookkeeping.
 * checkAndInitSDK marks the network as initializing and lets the subclass's initSDK write success
 * or failure back into the map, while initTimeOut turns an init that is still running into a
 * failure. Loads go through loadAdWithAdapter, which stamps the start time before the subclass's
 * doLoad so getLoadLatencyMs can measure from it.
 */
package com.calratec.sdk.ma2.adapters;

import util.JsonBuilder;

import listener.AdLoadListener;

import android.app.Activity;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.calvenex.zombie.townsurvival.StringDecoder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class MA2BaseAdapter {

    // SDK初始化状态
    public static final int SDK_INIT_STATUS_NULL = 1;          // 什么都没有
    public static final int SDK_INIT_STATUS_INIT_SUCCESS = 2;  // 成功
    public static final int SDK_INIT_STATUS_INIT_FAILED = 3;   // 失败
    public static final int SDK_INIT_STATUS_INIT_ING = 4;      // 初始化中


    // 广告状态
    public static final int MJ_ADS_STATUS_IDLE = 0;             // 未初始化、未加载
    public static final int MJ_ADS_STATUS_LOADING = 1;          // 加载中
    public static final int MJ_ADS_STATUS_LOAD_SUCCESS = 2;     // 加载成功
    public static final int MJ_ADS_STATUS_LOAD_FAILED = 3;      // 加载失败
    public static final int MJ_ADS_STATUS_LOAD_PLAYING = 4;     // 正在播放
    public static final int MJ_ADS_STATUS_LOAD_EXPIRED = 5;     // 加载过期
    public static final int MJ_ADS_STATUS_ERROR = 6;     // 错误

    // 后补步骤状态
    public static final int MJ_POST_PRIORITY_STATUS_WAITING = -1;       // 等待后补步骤完成
    public static final int MJ_POST_PRIORITY_STATUS_DEFAULT = -2;       // 默认状态

    // 各广告平台(adnetwork)的SDK初始化状态
    public static HashMap initStatusMap = new HashMap();

    public static class MA2AdapterInfo {
        public String id;
        public String adnetwork;
        public HashMap info;
        public Integer priority;
        public Integer priority2;
        public Integer ickw;
        public String ceil;

        /**
         * Parses with Gson through the builder's string form; a parse exception, a null result or
         * a null argument all yield an empty info with every field null, so callers never get null
         * back.
         */
        public static MA2AdapterInfo CreateFromJsonObject(JsonBuilder jsonObject) {
            try {
                MA2AdapterInfo result = new GsonBuilder().create().fromJson(jsonObject.toString(), MA2AdapterInfo.class);
                if (null != result) {
                    return result;
                }
            } catch (Exception e) {

            }
            // 解析失败时返回一个新对象
            return new MA2AdapterInfo();
        }
    }


    /**
     * -1 means no size has been set yet; setAdSize overwrites both.
     */
    public float adWidth = -1f;
    public float adHeight = -1f;

    public String adapterUUID;
    public final AdLoadListener listener;

    public short loadIndex = 0;
    public boolean loadEnd = false;
    /**
     * Zero until loadAdWithAdapter stamps it, which is what getLoadLatencyMs checks.
     */
    public long loadStartTime = 0;
    @Retention(RetentionPolicy.SOURCE)
    public @interface SDK_INIT_STATUS {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MJ_ADS_STATUS {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MJ_POST_PRIORITY_STATUS {
    }

    public boolean isOpenTestMode = false;                  // 是否开启sdk测试模式
    public final MA2BaseAdapter.MA2AdapterInfo adapterInfo; // 广告配置信息
    public final WeakReference<Activity> activityRef;       // Activity对象

    public int status = MJ_ADS_STATUS_IDLE;                 // 广告状态
    /**
     * Starts at MJ_POST_PRIORITY_STATUS_DEFAULT and is read through getPostPriority.
     */
    public int postPriority = MJ_POST_PRIORITY_STATUS_DEFAULT; // 后补步骤状态


    public MA2BaseAdapter(Activity activity, MA2BaseAdapter.MA2AdapterInfo adapterInfo, AdLoadListener listener) {
        // Only a weak reference is kept, so activityRef.get() returns null once the activity has
        // been collected.
        this.activityRef = new WeakReference<>(activity);
        this.adapterInfo = adapterInfo;
        this.listener = listener;
    }

    /**
     * Both thread defaults are true; the Amazon adapters override them to return false.
     */
    public boolean isNeedMainThreadInit() {
        return true;
    }

    public boolean isNeedMainThreadLoad() {
        return true;
    }

    public abstract void doLoad();

    /**
     * Defaults are not ready and no banner view, and show and destroy do nothing until a subclass
     * overrides them.
     */
    public boolean isReady() {
        return false;
    }

    public View getBannerView() {
        return null;
    }

    public void show() {

    }

    public void destroyBannerView() {
    }

    public void onDestroy() {
    }

    public interface InitCallback {
        void onResult(Boolean result);
    }

    public abstract void initSDK(InitCallback callback);

    public abstract String getCreativeID();


    public String getMaxAdReviewCreativeID() {
        return null;
    }

    public final void checkAndInitSDK() {

        // Adapters without a network name never start init.
        if (null != adapterInfo.adnetwork) {

            Integer listStatus = (Integer) initStatusMap.get(adapterInfo.adnetwork);

            // Any recorded state other than SDK_INIT_STATUS_NULL stops here, so a network that is
            // initializing, initialized or failed is not initialized again by this method.
            if (listStatus != null && SDK_INIT_STATUS_NULL != listStatus) {
                return;
            }

            // Marked as initializing before initSDK runs, so a second adapter of the same network
            // calling meanwhile returns early above.
            initStatusMap.put(adapterInfo.adnetwork, SDK_INIT_STATUS_INIT_ING);

            // 初始化广告SDK
            initSDK(new InitCallback() {
                public final void onResult(Boolean result) {
                    if (result) {
                        // A result that arrives after initTimeOut has set FAILED still overwrites
                        // it here.
                        initStatusMap.put(adapterInfo.adnetwork, SDK_INIT_STATUS_INIT_SUCCESS);
                    } else {
                        initStatusMap.put(adapterInfo.adnetwork, SDK_INIT_STATUS_INIT_FAILED);
                    }
                }
            });
        }
    }

    public String getAdNetwork() {
        return adapterInfo.adnetwork;
    }

    public String getADT() {
        JsonBuilder json = new JsonBuilder();
        json.values.put(StringDecoder.decode(""), StringDecoder.decode(""));
        json.values.put(StringDecoder.decode(""), getID());
        json.values.put(StringDecoder.decode(""), getAdNetwork());
        json.values.put(StringDecoder.decode(""), getID());
        // Priority is sent in thousandths, so a priority of 2500 becomes 2.5; the id is written
        // under two keys.
        json.values.put(StringDecoder.decode(""), (double) getPriority() / 1000);
        return json.toJson();
    }

    public final String getID() {
        return adapterInfo.id;
    }

    public final int getPriority2() {
        // A missing priority counts as 0 in both getters.
        return adapterInfo.priority2 == null ? 0 : adapterInfo.priority2;
    }

    public int getPriority() {
        return adapterInfo.priority == null ? 0 : adapterInfo.priority;
    }


    public final void setAdSize(float adWidth, float adHeight) {
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public final int getInitStatus() {
        // A missing network name and a missing map entry both read as SDK_INIT_STATUS_NULL.
        int retValue = SDK_INIT_STATUS_NULL;
        if (null != adapterInfo.adnetwork) {
            Integer listStatus = (Integer) initStatusMap.get(adapterInfo.adnetwork);
            if (listStatus != null) {
                retValue = listStatus;
            }
        }
        return retValue;
    }

    public final void initTimeOut() {
        if (null != adapterInfo.adnetwork) {
            Integer status = (Integer) initStatusMap.get(adapterInfo.adnetwork);

            // Only an init still in progress is marked failed; a finished success or failure is
            // left as it is.
            if (SDK_INIT_STATUS_INIT_ING == status) {
                initStatusMap.put(adapterInfo.adnetwork, SDK_INIT_STATUS_INIT_FAILED);
            }
        }
    }

    public final void loadAdWithAdapter() {

        // The time is stamped before doLoad, so the latency covers the subclass's whole load.
        loadStartTime = System.currentTimeMillis();
        doLoad();
    }

    final public void setAdapterUUID(String code) {
        this.adapterUUID = code;
    }

    final public long getLoadLatencyMs() {
        // Before any load this returns 0; a start at 1000 ms read at 1350 ms gives 350.
        if (loadStartTime > 0) {
            return System.currentTimeMillis() - loadStartTime;
        } else {
            return 0;
        }
    }

    final public short getLoadIndex() {
        return loadIndex;
    }

    final public void setLoadIndex(short loadIndex) {
        this.loadIndex = loadIndex;
    }

    final public boolean getLoadEnd() {
        return loadEnd;
    }

    final public void setLoadEnd(boolean loadEnd) {
        this.loadEnd = loadEnd;
    }

    final public int getPostPriority() {
        return postPriority;
    }
}
