package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 替身：支付宝 SDK 的支付任务（计费）。不发起任何支付，pay 总是回答"未支付"（用户取消，6001），
 * 格式同 alipay.PayResult 解析的 resultStatus={..};memo={..};result={..}。
 * 只有测试自己调用 setAnswerForTest 才能换成别的回答。
 */
public class PayTask {
    private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** 仅供测试：设定 pay 的回答，null 恢复为未支付 */
    public static void setAnswerForTest(String answerForTest) {
        answer = answerForTest == null ? UNPAID : answerForTest;
    }

    /** 须在子线程调用 */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return answer;
    }
}
