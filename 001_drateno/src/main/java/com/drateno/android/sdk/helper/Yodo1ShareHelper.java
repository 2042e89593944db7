/*
 * Routes application and activity lifecycle callbacks, a share request and screen-recording
 * commands to the share adapters obtained from Yodo1ShareAdapterFactory. One recording request
 * instead goes to the channel's account adapter from ChannelAdapterFactory. Lifecycle calls and
 * the stop, type and init recording calls visit every adapter in map order, while the recording
 * queries and the start and show calls stop at the first match. A share picks one adapter by
 * channel code, falls back to the "Drateno" adapter, and always runs on the main thread. Recording
 * status is always asked of the adapters and never cached here.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YSdkUtils;
import com.drateno.sdk.adapter.ChannelAdapterBase;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.share.ShareAdapterBase;
import com.drateno.sdk.share.Yodo1ShareAdapterFactory;
import com.drateno.sdk.share.callback.Yodo1ShareCallback;
import com.drateno.sdk.share.entry.ChannelShareInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Forwards lifecycle, share and screen-recording calls to the share adapters held by
 * Yodo1ShareAdapterFactory. Every loop skips null adapters.
 */
public class Yodo1ShareHelper {
    /**
     * Set only inside getInstance and never reassigned afterwards.
     */
    private static Yodo1ShareHelper instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private Yodo1ShareHelper(){}

    /**
     * The instance is created on the first call, without locking.
     */
    public static Yodo1ShareHelper getInstance(){
        if (instance==null){
            instance = new Yodo1ShareHelper();
        }
        return instance;
    }

    /**
     * Forwards Application.onCreate to every registered share adapter. Adapters are visited in the
     * factory map's iteration order.
     */
    public void onCreateApplication(Application application){
        // The adapter map is fetched again on every dispatch, so adapters registered later are
        // reached by later calls.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onApplicationCreate(application);
            }

        }
    }

    /**
     * Activity.onCreate的分发
     * */
    public void onCreate(Activity activity){
        // Lifecycle dispatch does not consult the channel code. Every share adapter gets each
        // callback, not only the one that share would pick.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityCreate(activity);
            }
        }
    }
    /**
     * Activity.onStart的分发
     * */
    public void onStart(Activity activity){
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityStart(activity);
            }
        }
    }
    /**
     * Activity.onRestart的分发
     * */
    public void onRestart(Activity activity){
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityRestart(activity);
            }
        }
    }
    /**
     * Activity.onResume的分发
     * */
    public void onResume(Activity activity){
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityResume(activity);
            }
        }
    }
    /**
     * Activity.onPause的分发
     * */
    public void onPause(Activity activity){
        // Pause and stop are forwarded to all adapters even while one is recording; nothing here
        // stops a recording on pause or stop.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityPause(activity);
            }
        }
    }
    /**
     * Activity.onStop的分发
     * */
    public void onStop(Activity activity){
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityStop(activity);
            }
        }
    }
    /**
     * Activity.onDestroy的分发
     * */
    public void onDestroy(Activity activity){
        // The helper holds nothing of its own to release on destroy. Only the adapters'
        // onActivityDestroy runs.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityDestroy(activity);
            }
        }
    }
    /**
     * Activity.onActivityResult的分发
     * */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // requestCode, resultCode and data go to every adapter unchanged, so each adapter must
        // ignore requests that are not its own.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityResult(activity, requestCode,resultCode,data);
            }
        }
    }
    /**
     * Activity.onNewIntent的分发
     * */
    public void onNewIntent(Activity activity,Intent intent){
        // The intent reaches every adapter, so, as with onActivityResult, each adapter has to
        // recognise the intents meant for it.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().onActivityNewIntent(activity, intent);
            }
        }
    }
    /**
     * 分享调用
     * */
    public void share(final Activity activity, final ChannelShareInfo shareInfo, final Yodo1ShareCallback callback) {
        // shareInfo is concatenated into the log line, so its toString output is logged before any
        // thread switch.
        YLog.i("[Yodo1ShareHelper]", "share call ...ChannelShareInfo:" +shareInfo);

        // The share always runs on the main thread: directly if the caller is already there,
        // otherwise posted with runOnUiThread.
        Runnable shareTask = new Runnable() {
            @Override
            public void run() {
                // The channel code is read inside the task, on the main thread, from the activity
                // the caller passed.
                String channelCode = YSdkUtils.getChannelCode(activity);
                // Example: for a channel code with no registered adapter, or one whose
                // hasShowShare is false, the "Drateno" adapter is looked up. If that lookup is
                // null too, the callback gets status 2.
                ShareAdapterBase adapter=Yodo1ShareAdapterFactory.getInstance().getShareAdapter(channelCode);
                // A channel adapter that is missing, or whose hasShowShare returns false, is
                // replaced by the "Drateno" adapter.
                if(adapter==null||!adapter.hasShowShare()){
                    adapter=Yodo1ShareAdapterFactory.getInstance().getShareAdapter("Drateno");
                }
                YLog.i("[Yodo1ShareHelper]", channelCode + "渠道调用分享方法.adapter = " + adapter);
                if (adapter != null) {
                    try {
                        // Exceptions from the adapter are logged, not rethrown, and the caller's
                        // callback is not invoked from here.
                        adapter.showShare(activity, shareInfo, callback);
                    } catch (Exception e) {
                        YLog.e("[Yodo1ShareHelper]", e);
                    }
                } else {
                    try {
                        // Status 2 tells the caller that no share platform is available.
                        // Exceptions from the caller's own callback are caught and logged.
                        callback.onResult(2,"没有可以用于分享的客户端平台", null);
                    } catch (Exception e) {
                        YLog.e("[Yodo1ShareHelper]", e);
                    }
                }
            }
        };

        // Comparing loopers tells whether the current thread is the main thread. There the task
        // runs synchronously, so share returns only after showShare has returned.
        if(Looper.myLooper() == Looper.getMainLooper()){
            shareTask.run();
        } else {
            // Off the main thread, share returns at once and the task runs later. Callers
            // therefore cannot assume the share has started when share returns.
            activity.runOnUiThread(shareTask);
        }
    }

    /**
     * Screen recording goes through the channel's account adapter, not the share adapters. Nothing
     * happens if either adapter is null.
     */
    public void recordScreen(Activity activity){
        YLog.i("[Yodo1ShareHelper]", "screenRecording called ...");
        // The channel code selects a ChannelAdapterBase, not a share adapter, so the "Drateno"
        // fallback used by share does not apply here.
        String channelCode= YSdkUtils.getChannelCode(activity);
        ChannelAdapterBase adapter= ChannelAdapterFactory.getInstance().getChannelAdapter(channelCode);
        if(adapter!=null&& adapter.getAccountAdapter()!=null){
            // The returned flag only decides whether the log line is written.
            boolean record=adapter.getAccountAdapter().screenRecording(activity);
            if(record){
                YLog.i("[Yodo1ShareHelper]", "Channel ScreenRecord Feature." + "adapter:" + adapter.getAccountAdapter());
            }
        }
    }

    /**
     *查询是否有任一分享渠道正在录屏
     **/
    public boolean isAnyRecording(Activity activity){
        // Returns true as soon as one adapter reports recording, and false for an empty adapter
        // map.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        // Adapters after the first one that reports recording are not queried.
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                if(entry.getValue().isRecording(activity)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *查询是否有任一分享渠道支持录屏
     **/
    public boolean isAnyRecordSupported(Activity activity){
        // Short-circuits like isAnyRecording, and returns false when no adapter is registered.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                if(entry.getValue().isRecordSupport(activity)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *用于停止录屏
     **/
    public void dispatchStopRecord(Activity activity){
        // Every adapter gets stopRecord, whether or not it is recording.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        // stopRecord goes to every adapter, even after one has stopped, so several adapters can
        // each handle a stop.
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().stopRecord(activity);
            }
        }
    }

    /**
     *用于设置录屏模式
     **/
    public void dispatchSetRecordType(Activity activity, int recordType){
        // The record type goes to every adapter, including ones without recording support.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        // Every adapter receives the same recordType value. Nothing here checks it against a
        // range.
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().setRecordType(activity, recordType);
            }
        }
    }

    /**
     *用于开始录屏
     **/
    public void dispatchStartRecord(Activity activity){
        // Example: adapters A (no support), B (supported and recording) and C (supported and
        // idle), in that order. A and B are skipped, and only C is started.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                // Only the first adapter in map order that supports recording and is idle is
                // started. The others are left alone.
                if(entry.getValue().isRecordSupport(activity)&&!entry.getValue().isRecording(activity)){
                    entry.getValue().startRecord(activity);
                    break;
                }
            }
        }
    }


    /**
     *用于查看录屏回看视频
     **/
    public void dispatchShowRecord(Activity activity){
        // Adapters that do not support recording are skipped without being asked to show anything.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                // Only the first adapter that supports recording is asked to show its video, even
                // if another adapter made the recording.
                if(entry.getValue().isRecordSupport(activity)){
                    entry.getValue().showRecord(activity);
                    break;
                }
            }
        }
    }


    /**
     *用于初始化录屏
     **/
    public void dispatchInitRecord(Activity activity,String messageBoardId){
        // Every adapter is initialised with the same messageBoardId, whether or not it supports
        // recording.
        Set<Map.Entry<String, ShareAdapterBase>> set=Yodo1ShareAdapterFactory.getInstance().getAllShareAdapter().entrySet();
        // Adapters are initialised in map order. A null messageBoardId is passed through as is.
        for(Iterator<Map.Entry<String, ShareAdapterBase>> it=set.iterator();it.hasNext();){
            Map.Entry<String, ShareAdapterBase> entry=it.next();
            if(entry.getValue()!=null){
                entry.getValue().initRecord(activity,messageBoardId);
            }
        }
    }


}
