package net.tsz.afinal;

/**
 * 替身：afinal 框架的 http 客户端。应用只创建它并设置字符集，这里只保存字符集。
 */
public class FinalHttp {
    private String charset = "utf-8";

    public FinalHttp() {
    }

    /** 设置请求和响应的字符集 */
    public void configCharset(String charSet) {
        if (charSet != null && charSet.trim().length() != 0) {
            this.charset = charSet;
        }
    }
}
