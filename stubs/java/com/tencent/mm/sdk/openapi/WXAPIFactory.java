package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 替身：微信 SDK（计费）。registerApp 记下 appId；sendReq 不启动微信、不发起支付，
 * 只记下请求，所以不会有支付结果（未支付）。记下的内容供运行和测试查看。
 */
public class WXAPIFactory {
    private static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());
    private static volatile String registeredAppId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            // Always true for any request, whereas the WeChat SDK returns false when the request
            // fails its checks.
            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                return true;
            }
        };
    }

    /** 最后一次 registerApp 登记的 appId */
    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    /** sendReq 发出过的请求，按时间先后 */
    public static List<BaseReq> getSentRequests() {
        return sentRequests;
    }
}
