/*
 * Exercises recharging a passenger's account from the driver app: empty-input checks, a lookup of
 * an unknown number and of a known passenger, the displayed rate, and both payment choices. A
 * second test checks the refusal when the rate could not be fetched. payWith opens the payment
 * action sheet, picks one option and returns the sheet's title. The first test then cross-checks
 * the server's recorded prepayments against the WeChat request the app sent, and finally confirms
 * that the balance is unchanged.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.ActionSheetDialog;
import com.garretor.conveniencecardriver.activities.MainActivity;
import com.garretor.conveniencecardriver.activities.RechargeActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import host.Device;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** 代乘客充值：充值倍率、查找乘客（含查无此人）、支付宝 / 微信（替身：未支付） */
public class RechargeTest extends AppTest {


    /** 点“充值”，在弹出的选项里选第 position 项，返回选项框的标题 */
    private String payWith(int position) throws Exception {
        device.click(R.id.reChargeBtn);
        // The latest dialog must be the action sheet that this click just opened. Its first
        // TextView, found depth-first, is taken as the title.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ActionSheetDialog && sheet.isShowing());
        String title = Device.find(sheet.getWindow().getDecorView(), TextView.class).getText().toString();
        ListView items = Device.find(sheet.getWindow().getDecorView(), ListView.class);
        // An item view is built from the adapter and clicked, with the position also passed as the
        // item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        device.run(200);
        return title;
    }

    @Test
    public void topUpLooksUpPassengerAndPaysUnpaid() throws Exception {
        // The recorded WeChat requests are cleared first, so the "last sent request" read later
        // belongs to this test.
        WXAPIFactory.getSentRequests().clear();
        home("D0001");
        device.click(R.id.mine);
        device.click(R.id.driverRecharge);
        device.waitForActivity(RechargeActivity.class, 15);

        device.click(R.id.reChargeConfirmId);
        // An empty account number is rejected before any request is made, so the toast can be
        // asserted straight away without waiting.
        assertEquals("用户账号为空", toast());
        device.type(R.id.reChargeUserNumberEt, "13900009999");
        device.click(R.id.reChargeConfirmId);
        device.waitFor("查无此人", 15, () -> "乘客不存在".equals(toast()));
        assertEquals(View.GONE, device.view(R.id.customerInfoLayout).getVisibility());

        device.type(R.id.reChargeUserNumberEt, "13900000002");
        device.click(R.id.reChargeConfirmId);
        device.waitFor("乘客信息", 15, () -> device.view(R.id.customerInfoLayout).getVisibility() == View.VISIBLE);
        assertEquals("乘客手机号:13900000002", device.text(R.id.reChargeUserNumberTv));
        assertEquals("乘客姓名:钱女士", device.text(R.id.reChargeUserName));
        assertEquals("乘客性别:女", device.text(R.id.reChargeUserSex));
        assertEquals("乘客当前账户余额:86.5元", device.text(R.id.reChargeUserBalance));
        assertEquals("当前充值倍率1.2倍，单次代充值满100元按倍率到账", device.text(R.id.comment));

        device.click(R.id.reChargeBtn);
        assertEquals("代充值金额不能为空", toast());
        device.type(R.id.reChargeMoneyEt, ".");
        device.click(R.id.reChargeBtn);
        assertEquals("代充值金额输入有误", toast());
        device.type(R.id.reChargeMoneyEt, "200");
        device.screenshot("16-recharge");

        // 支付宝：替身答“未支付”
        assertEquals("本次充值200元,实际到账240.0元\r\n请选择充值方式", payWith(0));
        device.waitFor("支付宝结果", 15, () -> "充值失败".equals(toast()));
        // 微信：只发出支付请求，不会有支付结果
        payWith(1);
        // Two prepayment records are expected, Alipay first and WeChat second. Each one is a
        // space-separated line: an id, the channel, the customer, the amount, the credited sum and
        // the state.
        device.waitFor("微信支付请求", 15, () -> server.prepayments().size() == 2);
        List<String> prepay = server.prepayments();
        assertTrue(prepay.toString(), prepay.get(0).matches("\\S+ alipay C0002 200.0 240.0 unpaid"));
        assertTrue(prepay.toString(), prepay.get(1).matches("\\S+ wechat C0002 200.0 240.0 unpaid"));
        device.waitFor("发给微信", 15, () -> !WXAPIFactory.getSentRequests().isEmpty());
        PayReq req = (PayReq) WXAPIFactory.getSentRequests().get(WXAPIFactory.getSentRequests().size() - 1);
        // The PayReq handed to WeChat must carry the prepay id from the first field of the
        // server's WeChat record.
        assertEquals(prepay.get(1).split(" ")[0], req.prepayId);
        // Neither payment completes, so the server still reports the passenger's original balance
        // of 86.50.
        assertTrue(ask("/customer/d_customerDetail.json", "loginAccount", "13900000002").toString().contains("\"walletAccountBalance\":\"86.50\""));

        device.click(R.id.reChargeBack);
        device.waitForActivity(MainActivity.class, 15);
    }

    /** 充值倍率没取到（断网）：满100元时提示，不弹支付选项 */
    @Test
    public void withoutDiscountRateTopUpIsRefused() throws Exception {
        openFromMineOffline(R.id.driverRecharge, RechargeActivity.class);
        device.type(R.id.reChargeMoneyEt, "200");
        device.click(R.id.reChargeBtn);
        assertEquals("获取充值倍率失败", toast());
        // Without a rate the app only shows a toast, so the latest dialog must not be an action
        // sheet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActionSheetDialog);
        serverUp();
    }
}
