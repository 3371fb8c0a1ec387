/*
 * Decides through a background consumer whether private data may be reported, and caches the
 * server's answer for four hours. getInfocRepPrivateDataAval queues the caller's callback as an
 * item of type 2. The consumer built in the constructor passes such items to onInfocReport.
 * onInfocReport either reuses the time-and-flag value stored in ServiceConfigManager, or fetches
 * the URL from buildUrl through AdwareHttpConnector and stores the new answer. The callback
 * receives REP_PRIVATE_DATA with a true or false verdict.
 */
package com.cm.depends;

import android.content.Context;
import android.text.TextUtils;

import com.cm.kinfoc.KInfocCommon;
import com.cm.kinfoc.base.AsyncConsumerTask;
import com.cm.kinfoc.base.InfocCommonBase;
import com.cm.kinfoc.base.InfocServerControllerBase;
import com.telbenex.launcher.cmbase.utils.AppEnvUtils;
import com.telbenex.launcher.theme.MainApplication;

public class CMInfocServerController extends InfocServerControllerBase{
	
	private final String PHPPATH = "http://controller.example/api/controller.php";
	
	/**
	 * Created on the first getInstance call and reused after that; the constructor is public too,
	 * so other instances can also exist.
	 */
	private static CMInfocServerController mInstance = null;
	/**
	 * 4 * 60 * 60 * 1000 = 14,400,000 ms, which is four hours between server checks.
	 */
	private static final long PRIVATEDATA_CHECK_INTERVAL = 4 * 60 * 60 * 1000;
	private final String REPPRIVATEDATAOPENFLAG = "dpr_con";

	public static CMInfocServerController getInstance(){
		if (mInstance == null){
			mInstance = new CMInfocServerController();
		}
		
		return mInstance;
	}
	public CMInfocServerController(){
		mAsyncConsumer = new AsyncConsumerTask.Builder<InfocServerControllerBase.ConsumerItem>()
	    .mWaitTime(17*1000)
	    .mCallback(new AsyncConsumerTask.ConsumerCallback<InfocServerControllerBase.ConsumerItem>(){
            @Override
            public void consumeProduct(InfocServerControllerBase.ConsumerItem product) {
                if (product != null && product.mCb != null){
                        switch (product.mCItemType){
                // Only type 2 items are handled; items of other types are dropped without calling
                // their callback.
                case 2 : {
                        onInfocReport(product.mCb);
                }break;
                        }
                }
            }
        })
        .build();
	}
	
	private String buildUrl(InfocServerControllerBase.CONTROLLERTYPE type){
		String url = "";
		// The system property "infoc.controller.url" points tests at a loopback server.
		url += System.getProperty("infoc.controller.url", PHPPATH);
		// If the property or the default is empty, null is returned and no query is appended.
		if(TextUtils.isEmpty(url)){
			url = null;
		} else {
			switch (type) {
			case REP_PRIVATE_DATA: {
				final String language = KInfocCommon.getLanguage();
				final String ch = InfocCommonBase.getInstance().getChannelIdString();
				final String version = AppEnvUtils.getVersionCode();
				final String mcc = KInfocCommon
						.getMCC(MainApplication.getAppContext());
				// Example: language en, channel 100, version 50 and mcc 310 append
				// ?language=en&channel=100&version=50&mcc=310 to the base URL.
				url += "?language=" + language + "&channel=" + ch + "&version="
						+ version + "&mcc=" + mcc;
			}
				break;
			default:
				break;
			}
		}
		return url;
		
	}
	
    @Override
    public void getInfocRepPrivateDataAval(IResultCallback cb) {
            if (cb != null){
                    InfocServerControllerBase.ConsumerItem citem = new InfocServerControllerBase.ConsumerItem(2, cb);
                mAsyncConsumer.addProduct(citem);
            }
    }
    
    /**
     * Tells the callback whether private data may be reported, asking the
     * server again once the cached answer is older than the check interval.
     */
    private void onInfocReport(IResultCallback cb) {
        if(cb != null) {
            Context context = MainApplication.getAppContext();
            String data = ServiceConfigManager.getInstanse(context).getInfocRepPrivateDataAval();
            // The stored value is read as time-flag: the first part is the last check time in ms,
            // and the second part is 1 when reporting is allowed. Fewer than two parts counts as
            // bad data, which forces a fresh check when the network is up.
            String[] dataSplite = data.split("-");
            boolean isDataError = false;
            if(dataSplite.length < 2) {
                isDataError = true;
            }
            long lastCheckedTime = Long.parseLong(dataSplite[0], 10);
            long currentTime = System.currentTimeMillis();
            // Example: a last check at 1,000,000 and a current time of 15,500,000 differ by
            // 14,500,000, which is more than 14,400,000, so the server is asked again; with no
            // network, the stored flag is used instead.
            if((currentTime - lastCheckedTime > PRIVATEDATA_CHECK_INTERVAL || isDataError) && NetworkUtil.IsNetworkAvailable(context)) {
                // 向服务器请求数据
                    String url = buildUrl(CONTROLLERTYPE.REP_PRIVATE_DATA);
                    byte[] bufferRes = null;
                    try {
                        bufferRes = AdwareHttpConnector.GetHttpResult(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean isSuccess = false;
                    String result = null;
                    if (bufferRes != null && bufferRes.length > 0) {
                        isSuccess = true;
                        result = new String(bufferRes);
                    }
    
                    // Only a body equal to REPPRIVATEDATAOPENFLAG turns reporting off and stores
                    // flag 0; an empty body, a failed request or any other text stores 1 and
                    // allows reporting.
                    if (isSuccess && result.equals(REPPRIVATEDATAOPENFLAG)) {
                        ServiceConfigManager.getInstanse(context)
                                .setInfocRepPrivateDataAval(currentTime, "0");
                        cb.onResult(InfocServerControllerBase.CONTROLLERTYPE.REP_PRIVATE_DATA, false, null);
                    } else {
                        ServiceConfigManager.getInstanse(context)
                                .setInfocRepPrivateDataAval(currentTime, "1");
                        cb.onResult(InfocServerControllerBase.CONTROLLERTYPE.REP_PRIVATE_DATA, true, null);
                    }
            } else {
                    // Bad stored data with no network defaults to allowed, and the value is
                    // rewritten with the current time and flag 1.
                    if(isDataError) {
                        cb.onResult(InfocServerControllerBase.CONTROLLERTYPE.REP_PRIVATE_DATA, true, null);
                        ServiceConfigManager.getInstanse(context)
                        .setInfocRepPrivateDataAval(currentTime, "1");
                    } else {
                            boolean canReport = dataSplite[1].equalsIgnoreCase("1");
                            cb.onResult(InfocServerControllerBase.CONTROLLERTYPE.REP_PRIVATE_DATA, canReport, null);
                    }
            }
        }
    }
}
