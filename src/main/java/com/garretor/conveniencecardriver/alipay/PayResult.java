/*
 * Splits the raw result on ';' and keeps the text inside the braces of the resultStatus and result
 * segments; memo and any other segment are ignored. A null or empty input returns at once and
 * leaves both fields null, as does input that has neither segment.
 */
package com.garretor.conveniencecardriver.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析 resultStatus={..};memo={..};result={..} 格式的字符串
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    /**
     * 取出 key={value} 中的value
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Uses the last closing brace, so braces inside the value survive. Example:
        // "resultStatus={abc}" has the prefix length 14 and the brace at 17, giving "abc". If
        // there is no closing brace, end is -1, and everything after the prefix is returned.
        int end = content.lastIndexOf("}");
        return end < prefix.length() ? content.substring(prefix.length()) : content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
