/*
 * Drives the driver certification flow end to end against the stub backend.
 * certifyDriverThenBindCar seeds seven gallery photos, opens the audit page for driver D0004,
 * fills the certification form through wheels, photo picks and text fields, checks the validation
 * toasts, and after each submit reads back what the stub stored. sexPickerSurvivesRotation checks
 * that the sex picker keeps working on the recreated page after a rotation. pick is the shared
 * step that chooses one gallery photo for one form tile.
 */
package com.garretor.conveniencecardriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garretor.conveniencecardriver.activities.BaseActivity;
import com.garretor.conveniencecardriver.activities.CarApprove;
import com.garretor.conveniencecardriver.activities.DriverAuditActivity;
import com.garretor.conveniencecardriver.activities.DriverCertificationActivity;
import com.garretor.conveniencecardriver.views.WheelView;
import com.garretor.conveniencecardriver.views.multiple_images_selector.ImagesSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

/** 司机认证：审核页 → 认证资料（照片、日期、性别）→ 车辆绑定 */
public class CertificationTest extends AppTest {

    @Test
    public void certifyDriverThenBindCar() throws Exception {
        BaseActivity.saveDriverId(app, "D0004");
        // Audit state 0 with no stored km makes launch land on DriverAuditActivity, whose title
        // the assertion below checks.
        BaseActivity.savAduitState(app, 0);
        File[] photos = new File[7];
        for (int i = photos.length - 1; i >= 0; i--) { // 相册里新的在前：网格第 i+1 格（第 0 格是拍照）
            // photo0 is large, 1600 by 1200, so the scaling check below has something to shrink;
            // the others use addPhoto's own size.
            photos[i] = i == 0 ? device.addPhoto("photo0", 1600, 1200) : device.addPhoto("photo" + i);
        }
        device.launch();
        device.waitForActivity(DriverAuditActivity.class, 15);
        assertEquals("审核失败!", device.text(R.id.audit_title));
        device.click(R.id.re_audit);
        device.waitForActivity(DriverCertificationActivity.class, 5);

        device.click(R.id.sex_message);
        WheelView sexWheel = device.view(R.id.wheel_view);
        // Dragging up by one outer item height moves the wheel by one entry, which the wait below
        // expects to select 女.
        device.drag(R.id.wheel_view, -sexWheel.itemHeightOuter);
        device.waitFor("选中女", 5, () -> "女".equals(device.text(R.id.sex_message)));
        device.click(R.id.okButton);
        device.waitFor("性别对话框关闭", 5, () -> !ShadowDialog.getLatestDialog().isShowing());

        // The upload checks further down rely on this mapping: photos 1, 2 and 6 go to identity
        // tiles, photos 0 and 5 to license pages.
        pick(R.id.driving_license_home_photo, photos[0]);
        pick(R.id.driving_license_second_photo, photos[5]);
        pick(R.id.id_number_positive_photo, photos[1]);
        pick(R.id.id_number_back_photo, photos[2]);
        pick(R.id.id_number_armed_photo, photos[6]);
        // 大照片按照片格的大小缩小后显示
        ImageView tile = device.view(R.id.driving_license_home_photo);
        int shownWidth = ((BitmapDrawable) tile.getBackground()).getBitmap().getWidth();
        // The shown bitmap must be narrower than both twice the tile width and the 1600-pixel
        // source; for example, with a 300-pixel tile it must be under 600.
        assertTrue(shownWidth + " / " + tile.getWidth(), shownWidth < 2 * tile.getWidth() && shownWidth < 1600);

        // Example: in year Y the target is Y − 30; dragging down by 30 item heights reaches it
        // only if the wheel starts on the current year, which the assertion below requires.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30);
        device.click(R.id.birthday_message);
        WheelView yearWheel = device.view(R.id.year_pv);
        WheelView dayWheel = device.view(R.id.day_pv);
        // Keeps the day wheel's current list object; the wait below passes once the picker swaps
        // in a new list after the year changes.
        Object days = dayWheel.items;
        device.drag(R.id.year_pv, 30 * yearWheel.itemHeightOuter);
        device.waitFor("选中年份后刷新月日", 5, () -> dayWheel.items != days);
        assertEquals(year, yearWheel.getSelectedItem());
        device.click(R.id.tv_select);
        String birthday = device.text(R.id.birthday_message);
        // Only the first four characters are checked, since month and day come from the wheels'
        // defaults.
        assertEquals(year, birthday.substring(0, 4));

        device.click(R.id.next_step);
        // Phone and address are still empty too, but the expected toast names only name, ID number
        // and license number.
        device.waitFor("缺姓名的提示", 15, () -> "请填写姓名、身份证号和驾驶证号".equals(toast()));

        device.type(R.id.real_name_message, "孙立新");
        device.type(R.id.phoneNumber_message, "13800000004");
        device.type(R.id.address_message, "北京市东城区东四十条9号");
        device.type(R.id.id_number_message, "110101199301010028");
        device.type(R.id.driving_license_number_message, "110101199301010028");
        device.screenshot("18-certification");
        device.click(R.id.next_step);
        device.waitForActivity(CarApprove.class, 15);
        JsonObject driver = driverInfo("D0004");
        // After the first submit the stub reports audit state 1, and driverSex 0 is what it stored
        // after 女 was chosen.
        assertEquals(1, driver.get("aduitState").getAsInt());
        assertEquals("孙立新", driver.get("driverName").getAsString());
        assertEquals(0, driver.get("driverSex").getAsInt());
        assertEquals(birthday, driver.get("driverBirthday").getAsString());
        // 五张照片都交给了后台：身份证正反面和手持照、驾驶证两页
        String uploaded = server.uploads("D0004").toString();
        for (int i : new int[]{1, 2, 6}) {
            // Each upload entry is matched as field name, colon, file name, for example
            // identificationImgs:photo1.png.
            assertTrue(uploaded, uploaded.contains("identificationImgs:photo" + i + ".png"));
        }
        for (int i : new int[]{0, 5}) {
            assertTrue(uploaded, uploaded.contains("driverLicenseImage:photo" + i + ".png"));
        }

        device.click(R.id.submit);
        // The missing car type is reported at once, so the toast is checked without waiting.
        assertEquals("请选择车辆类型", toast());
        // On the car page this id opens the car type picker, and confirming without dragging keeps
        // the first option.
        device.click(R.id.driving_license_number_message); // 车辆类型：先选中第一种
        device.click(R.id.okButton);
        assertEquals("经济型", device.text(R.id.driving_license_number_message));
        device.type(R.id.car_brand_message, "大众朗逸");
        device.type(R.id.car_number_message, "京BX0004");
        device.type(R.id.car_color_message, "白色");
        device.type(R.id.mileage_of_car_message, "1200");
        pick(R.id.driving_license_home_photo, photos[3]);
        pick(R.id.driving_license_second_photo, photos[4]);
        device.click(R.id.submit);
        device.waitFor("提交成功", 15, () -> "提交成功，等待审核...".equals(toast()));
        driver = driverInfo("D0004");
        assertEquals(1, driver.get("aduitState").getAsInt());
        assertEquals("京BX0004", driver.get("carNumber").getAsString());
        assertEquals("经济型", driver.get("carTypeName").getAsString());
        // currentKm is compared as a double within 0.01, so the typed 1200 may come back as
        // 1200.0.
        assertEquals(1200, driver.get("currentKm").getAsDouble(), 0.01);
    }

    /** 选性别时转屏：选择框留着，选中的性别填进重建的页面 */
    @Test
    public void sexPickerSurvivesRotation() throws Exception {
        BaseActivity.saveDriverId(app, "D0004");
        BaseActivity.savAduitState(app, 0);
        device.launch();
        device.waitForActivity(DriverAuditActivity.class, 15);
        device.click(R.id.re_audit);
        // The instance from before the rotation is kept to prove that rotate created a new one.
        Activity before = device.waitForActivity(DriverCertificationActivity.class, 5);
        device.click(R.id.sex_message);
        device.rotate();
        Activity after = device.top();
        assertTrue(after != before && after instanceof DriverCertificationActivity);
        WheelView sexWheel = device.view(R.id.wheel_view);
        device.drag(R.id.wheel_view, -sexWheel.itemHeightOuter);
        // Reads the field from the activity captured after rotation, so the choice must land in
        // the recreated page.
        device.waitFor("选中女", 5, () -> "女".equals(((android.widget.TextView) after.findViewById(R.id.sex_message)).getText().toString()));
    }

    /** 点照片格 → 图片选择页点这张照片 → 确定，回到表单（表单提示照片路径） */
    private void pick(int tile, File photo) throws Exception {
        Activity form = device.top();
        device.click(tile);
        device.waitForActivity(ImagesSelectorActivity.class, 5);
        // The grid position comes from the digits of the file name plus one: photo5.png gives 5,
        // so position 6.
        device.clickItem(R.id.selector_grid, Integer.parseInt(photo.getName().replaceAll("\\D", "")) + 1);
        device.click(R.id.selector_confirm);
        // Identity comparison: the same form instance, not a new one, must be back on top.
        device.waitFor("回到表单", 5, () -> device.top() == form);
        // The form shows the chosen file's absolute path as a toast, which confirms the right
        // photo reached it.
        assertEquals(photo.getAbsolutePath(), toast());
    }
}
