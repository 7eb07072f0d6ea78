/*
 * Lets a driver top up a passenger's wallet. On start it fetches the current recharge rate and its
 * remark. The driver then looks up the passenger by phone number, which shows the customer details
 * and stores customerId, and enters an amount. The recharge button needs a valid decimal amount
 * and a loaded rate, then offers Alipay or WeChat. Each path posts driverId, customerId and the
 * amount to the server and hands the returned payment parameters to the matching SDK: Alipay
 * results come back through mHandler, and WeChat requests are signed locally before they are sent.
 */
package com.garretor.conveniencecardriver.activities;

import com.garretor.conveniencecardriver.net.ServerConnection;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.garretor.conveniencecardriver.R;
import com.garretor.conveniencecardriver.alipay.PayResult;
import com.garretor.conveniencecardriver.bean.ChargeCommentInfo;
import com.garretor.conveniencecardriver.bean.GetPreParIdInfo;
import com.garretor.conveniencecardriver.bean.QueryResult;
import com.garretor.conveniencecardriver.bean.RechargeConfirmInfo;
import com.garretor.conveniencecardriver.bean.WeChatParams;
import com.garretor.conveniencecardriver.dialog.WhiteSnowLoadingDialog;
import com.garretor.conveniencecardriver.distance.utils.Utils;
import com.garretor.conveniencecardriver.utils.AppManager;
import com.garretor.conveniencecardriver.utils.CodeUtils;
import com.garretor.conveniencecardriver.utils.MD5;
import com.garretor.conveniencecardriver.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 代充值
 * 
 * 
 */
@SuppressLint("ShowToast") public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RechargeActivity.class.getSimpleName();
    /**
     * The app id registers msgApi and is sent as appid in the signed WeChat request; the key is
     * appended last when genAppSign builds the signature string.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_API_KEY = "YOUR_WECHAT_API_KEY";

    private EditText reChargeUserNumberEt;
    private EditText reChargeMoneyEt;
    private TextView reChargeUserNumberTv;
    private TextView reChargeUserName;
    private TextView reChargeUserSex;
    private TextView reChargeUserBalance;
    private LinearLayout customerInfoLayout;
    private TextView reChargeBack;
    private Button reChargeConfirmId;
    private Button reChargeBtn;
    private String phoneNumber;
    /**
     * Shared loading dialog, shown before each network call and dismissed in its success and error
     * callbacks; showChoosePayWayDialog declares a local variable with the same name that hides
     * this field.
     */
    private WhiteSnowLoadingDialog dialog;

    /**
     * customerId is set only by a successful phone lookup; totalMoney is captured when the
     * recharge button is pressed and is reused by the choice dialog title and the Alipay request.
     */
    private String customerId, totalMoney;
    private String flag = RechargeActivity.class.getSimpleName();
    private TextView comment;
    /**
     * Filled only when getComment succeeds; while the rate is null the recharge button refuses
     * with a rate error.
     */
    private String walletRechargeDiscountRate;
    private String walletRechargeDiscountRateRemark;
    //微信支付
    IWXAPI msgApi;
    PayReq request;
    StringBuffer sb;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Panning instead of resizing brings the focused input into view above the keyboard
        // without shrinking the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_recharge);

        // The order matters: views must exist before listeners are attached, and initData fills
        // reChargeUserNumberEt and creates the dialog that getComment shows.
        initViews();
        initEvent();
        initData();

    }

    private void initData() {
        dialog = new WhiteSnowLoadingDialog(RechargeActivity.this);
        // A phone number passed in the intent only pre-fills the lookup field; the lookup itself
        // still waits for the confirm button.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        if (!StringUtils.isEmpty(phoneNumber)) {
            reChargeUserNumberEt.setText(phoneNumber);
        }
        getComment();

    }

    private void initEvent() {
        reChargeBack.setOnClickListener(this);
        reChargeConfirmId.setOnClickListener(this);
        reChargeBtn.setOnClickListener(this);
    }

    private void initViews() {
        //微信支付
        msgApi = WXAPIFactory.createWXAPI(RechargeActivity.this, null);
        msgApi.registerApp(WECHAT_APP_ID);
        request = new PayReq();
        sb = new StringBuffer();
        //微信支付
        reChargeBack = (TextView) findViewById(R.id.reChargeBack);
        setTextViewTypeface(reChargeBack);
        reChargeUserNumberEt = (EditText) findViewById(R.id.reChargeUserNumberEt);
        reChargeConfirmId = (Button) findViewById(R.id.reChargeConfirmId);
        comment = (TextView) findViewById(R.id.comment);

        customerInfoLayout = (LinearLayout) findViewById(R.id.customerInfoLayout);

        reChargeUserNumberTv = (TextView) findViewById(R.id.reChargeUserNumberTv);
        reChargeUserName = (TextView) findViewById(R.id.reChargeUserName);
        reChargeUserSex = (TextView) findViewById(R.id.reChargeUserSex);
        reChargeUserBalance = (TextView) findViewById(R.id.reChargeUserBalance);
        reChargeMoneyEt = (EditText) findViewById(R.id.reChargeMoneyEt);

        reChargeBtn = (Button) findViewById(R.id.reChargeBtn);

    }

    private void getComment() {
        dialog.show();
        String requestURL =
                ServerConnection.walletRechargeDiscountRate;
        RequestParams params = new RequestParams(requestURL);
        // Each request carries the cookie string from getCookieInfo in its header.
        params.addHeader("cookie", getCookieInfo(RechargeActivity.this));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                dialog.dismiss();
                parseCommentMessage(result);
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("服务器连接异常");
            }

            @Override public void onCancelled(CancelledException cex) {

            }

            @Override public void onFinished() {

            }
        });
    }

    private void parseCommentMessage(String result) {

        Gson gson = new Gson();
        QueryResult<ChargeCommentInfo> queryResult =
                gson.fromJson(result, new TypeToken<QueryResult<ChargeCommentInfo>>() {
                }.getType());
        // When this fails the rate stays null, so a later recharge attempt stops at the rate check
        // instead of computing a credited amount.
        if (queryResult.isSuccess()) {
            ChargeCommentInfo chargeCommentInfo = queryResult.getResult();
            walletRechargeDiscountRate = chargeCommentInfo.getWalletRechargeDiscountRate();
            walletRechargeDiscountRateRemark = chargeCommentInfo.getWalletRechargeDiscountRateRemark();
        } else {
            showToast(CodeUtils.getMessageWithCode(RechargeActivity.this, queryResult.getExceptionMessage()));
        }
    }

    @Override public void onClick(View v) {

        switch (v.getId()) {
            case R.id.reChargeBack:
                AppManager.getAppManager().finishActivity(RechargeActivity.this);
                break;
            case R.id.reChargeConfirmId:
                // Whitespace is trimmed before the empty check, so a field holding only spaces
                // counts as empty and sends no request.
                String userNumber = reChargeUserNumberEt.getText().toString().trim();
                if (TextUtils.isEmpty(userNumber)) {
                    showToast("用户账号为空");
                    break;
                }
                RequestParams params = new RequestParams(
                        ServerConnection.findByCustomerPhone);
                params.addHeader("cookie", getCookieInfo(RechargeActivity.this));
                params.addBodyParameter("loginAccount", userNumber);
                getFindByCustomerPhoneAction(params);

                break;
            case R.id.reChargeBtn:
                // The checks run in order (empty amount, non-decimal amount, then missing rate),
                // and the first failure shows its message and leaves the switch.
                totalMoney = reChargeMoneyEt.getText().toString().trim();
                if (TextUtils.isEmpty(totalMoney)) {
                    showToast("代充值金额不能为空");
                    break;
                }
                if (!StringUtils.isDecimal(totalMoney)) {
                    showToast("代充值金额输入有误");
                    break;
                }
                if (walletRechargeDiscountRate == null) {
                    showToast("获取充值倍率失败");
                    break;
                }
                showChoosePayWayDialog();
                break;

        }
    }

    private void getFindByCustomerPhoneAction(RequestParams params) {
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                dialog.dismiss();
                parseFindByCustomerPhoneResult(result);
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("服务器连接异常");
            }

            @Override public void onCancelled(CancelledException cex) {
            }

            @Override public void onFinished() {

            }
        });
    }

    protected void parseFindByCustomerPhoneResult(String result) {
        Gson gson = new Gson();
        QueryResult<RechargeConfirmInfo> queryResult =
                gson.fromJson(result, new TypeToken<QueryResult<RechargeConfirmInfo>>() {
                }.getType());
        if (queryResult.isSuccess()) {
            customerInfoLayout.setVisibility(View.VISIBLE);
            RechargeConfirmInfo rechargeConfirm = queryResult.getResult();
            customerId = rechargeConfirm.getCustomerId();
            reChargeUserNumberTv.setText("乘客手机号:" + rechargeConfirm.getCustomerPhone());
            if (TextUtils.isEmpty(rechargeConfirm.getCustomerName())) {

                reChargeUserName.setText("乘客姓名:" + "暂无");
            } else {
                reChargeUserName.setText("乘客姓名:" + rechargeConfirm.getCustomerName());
            }
            // Only the string "1" maps to male; any other value, including null, is shown as
            // female.
            if ("1".equals(rechargeConfirm.getCustomerSex())) {
                reChargeUserSex.setText("乘客性别:" + "男");
            } else {
                reChargeUserSex.setText("乘客性别:" + "女");
            }

            // A balance above 1000 shows a "sufficient" label instead of the number: 1200 shows
            // the label, while 80.5 shows as 80.5 yuan.
            double walletBalance = Double.valueOf(rechargeConfirm.getWalletAccountBalance());
            reChargeUserBalance.setText("乘客当前账户余额:" + (walletBalance > 1000 ? "余额充足" : walletBalance + "元"));
            // The rate and remark appear only after a successful lookup, using the values fetched
            // by getComment.
            comment.setText("当前充值倍率" + walletRechargeDiscountRate + "倍，" + walletRechargeDiscountRateRemark);
        } else {
            customerInfoLayout.setVisibility(View.GONE);
            showToast(CodeUtils.getMessageWithCode(RechargeActivity.this, queryResult.getExceptionMessage()));
        }
    }

    private void showChoosePayWayDialog() {
        String[] Items = { "支付宝充值", "微信充值" };

        final ActionSheetDialog dialog = new ActionSheetDialog(RechargeActivity.this, Items, null);
        // Amounts of 100 or more are multiplied by the rate, and smaller amounts are credited as
        // entered. For example, 200 at rate 1.2 gives 240 and 50 gives 50, each formatted by
        // Utils.floatToOneString before being shown in the title.
        dialog.title("本次充值" + totalMoney + "元,实际到账" + new StringBuilder().append(
                Float.valueOf(totalMoney) >= 100 ? Utils.floatToOneString(Float.valueOf(totalMoney) * Float.valueOf(
                        walletRechargeDiscountRate)) : Utils.floatToOneString(Float.valueOf(totalMoney)))
                .append("元\r\n请选择充值方式")
                .toString()).titleTextSize_SP(16f).titleBgColor(getResources().getColor(R.color.actionBarColor))
                .titleTextColor(Color.WHITE).titleHeight(60).lvBgColor(Color.WHITE).itemHeight(53).itemTextColor(
                getResources().getColor(R.color.actionBarColor)).show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Position 0 is the first item, Alipay; any other position goes to WeChat.
                if (position == 0) {
                    payWalletAliPayWithParams();
                } else {
                    PayWalletWebChatWithParams();
                }
            }
        });
    }

    protected void payWalletAliPayWithParams() {
        RequestParams params = new RequestParams(
                ServerConnection.preInsteadPayWallet);
        params.addHeader("cookie", getCookieInfo(RechargeActivity.this));
        params.addBodyParameter("driverId", getDriverId(RechargeActivity.this));
        params.addBodyParameter("customerId", customerId);
        // totalMoney was validated in onClick before this dialog could be opened.
        params.addBodyParameter("networkPaymentAmount", totalMoney);
        getPreInsteadPayWalletAction(params);
    }

    private void getPreInsteadPayWalletAction(RequestParams params) {
        // The Alipay path shows the loading dialog here, while the WeChat path shows it in
        // PayWalletWebChatWithParams.
        dialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                dialog.dismiss();
                parsePreInsteadPayWalletResult(result);
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                showToast("支付异常");
            }

            @Override public void onCancelled(CancelledException cex) {
            }

            @Override public void onFinished() {

            }
        });
    }

    protected void parsePreInsteadPayWalletResult(String result) {
        Gson gson = new Gson();
        QueryResult<GetPreParIdInfo> queryResult =
                gson.fromJson(result, new TypeToken<QueryResult<GetPreParIdInfo>>() {
                }.getType());
        if (queryResult.isSuccess()) {

            GetPreParIdInfo getPreParIdInfo = queryResult.getResult();
            String payInfo = getPreParIdInfo.getPayInfo();
            // payInfo is the order string prepared by the server and is passed to the Alipay SDK
            // unchanged.
            AliPayTask(payInfo);
        } else {
            showToast(CodeUtils.getMessageWithCode(RechargeActivity.this, queryResult.getExceptionMessage()));
        }

    }

    private void AliPayTask(final String payInfo) {

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and its
        // result string is posted as message 1 so that mHandler reads it on the thread that
        // created it.
        Runnable payRunnable = new Runnable() {
            // 构造PayTask 对象
            @Override public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so the toasts
     * it shows run there; it parses the Alipay result string and maps its status to one of three
     * messages.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        @SuppressWarnings("unused") @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast( "充值成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // "8000"代表支付结果还在等待确认
                        showToast("充值结果确认中");
                    } else {
                        // 其他值就判断为支付失败
                        showToast("充值失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Joins each name=value pair with a trailing & in list order, appends key= and the API key,
     * then MD5-hashes the bytes and upper-cases the result. For example, the pairs appid=A and
     * noncestr=B give "appid=A&noncestr=B&key=" followed by the key before hashing.
     */
    private String genAppSign(List<WeChatParams> params) {
        // 参数需已按参数名ASCII码从小到大排列（字典序）
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(WECHAT_API_KEY);
        return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
    }

    private void PayWalletWebChatWithParams() {
        // The loading dialog shown here is dismissed in the success or error callback of
        // preInsteadPayWalletWebChat.
        dialog.show();
        String requestURL = ServerConnection.prePayWeChat;
        RequestParams params = new RequestParams(requestURL);
        params.addHeader("cookie", getCookieInfo(RechargeActivity.this));
        params.addBodyParameter("driverId", getDriverId(RechargeActivity.this));
        params.addBodyParameter("customerId",customerId);
        // Reads the amount field again instead of totalMoney; the value is the same trimmed text
        // that onClick validated, unless the field was edited after the dialog opened.
        params.addBodyParameter("networkPaymentAmount", reChargeMoneyEt.getText().toString().trim());
        preInsteadPayWalletWebChat(params);

    }

    private void preInsteadPayWalletWebChat(RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                Log.e(TAG, "onSuccess:result " + result);
                dialog.dismiss();
                getPreparIdFromServer(result);
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onSuccess:result " + isOnCallback);
                dialog.dismiss();
                showToast("服务器连接异常");
            }

            @Override public void onCancelled(CancelledException cex) {
                Log.e(TAG, "onSuccess:result " + cex);
            }

            @Override public void onFinished() {

            }
        });
    }

    protected void getPreparIdFromServer(String result) {
        QueryResult<GetPreParIdInfo> queryResult =
                new Gson().fromJson(result, new TypeToken<QueryResult<GetPreParIdInfo>>() {
                }.getType());
        if (queryResult.isSuccess()) {
            GetPreParIdInfo getPreParIdInfo = queryResult.getResult();
            //微信支付
            PayReq req = new PayReq();
            req.appId = WECHAT_APP_ID;
            req.partnerId = getPreParIdInfo.getPartnerId();
            req.prepayId = getPreParIdInfo.getPrepayId();
            req.packageValue = getPreParIdInfo.getPackAge();
            req.nonceStr = getPreParIdInfo.getNonceStr();
            req.timeStamp = getPreParIdInfo.getTimeStamp();


            List<WeChatParams> signParams = new LinkedList<WeChatParams>();
            // Added in ascending name order as genAppSign requires; a different order or changed
            // names produce a different signature.
            signParams.add(new WeChatParams("appid", req.appId));
            signParams.add(new WeChatParams("noncestr", req.nonceStr));
            signParams.add(new WeChatParams("package", req.packageValue));
            signParams.add(new WeChatParams("partnerid", req.partnerId));
            signParams.add(new WeChatParams("prepayid", req.prepayId));
            signParams.add(new WeChatParams("timestamp", req.timeStamp));

            req.sign = genAppSign(signParams);
            // Registration is repeated right before sendReq, so the request goes out under
            // WECHAT_APP_ID even though msgApi was created with a null id.
            msgApi.registerApp(WECHAT_APP_ID);
            msgApi.sendReq(req);

        } else {
            showToast(CodeUtils.getMessageWithCode(RechargeActivity.this, queryResult.getExceptionMessage()));
        }

    }

}
