/*
 * Each test drives the app through the MenuTestBase helpers against the replacement server and
 * checks the results through on-screen texts, toasts and dialogs. scan fakes the camera end to
 * end. It answers the camera permission, fires the scanner's surface callbacks and reads the
 * preview size from its camera. It then delivers one YUV 4:2:0-sized frame whose luma plane draws
 * the QR code, and waits until the main activity is on top again. points decodes the QR code the
 * app draws with ZXing, so the id goes through both the encoder and the decoder.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 30–32: coupons, the stamp card and points (EnterpriseTask, JsonEnterpriseTask, the QR and point screens). */
@RunWith(RobolectricTestRunner.class)
public class CouponTest extends MenuTestBase {

	/** Job 30: the discount page; the coupon pager; a coupon good for one use is used, then says ( 1 / 1 ) and is refused. */
	@Test
	public void coupons() {
		start();
		menu("割引券");
		untilShown("ご来店割引券", "お会計から10%引き", "2030-12-31");
		menu("クーポン");
		untilShown(main.getString(R.string.coupon1_use_count));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Pages forward at most three times until the wanted coupon shows, allowing 500 ms each
		// for the pager to settle.
		for (int i = 0; i < 3 && !host.visibleTexts().contains("春の500円引き"); i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
			host.run(500);
		}
		untilShown("3,000円以上のお買い物で使えます。1回限り。", "2030-06-30", "( 0 / 1 )");
		useCoupon();
		untilShown(main.getString(R.string.coupon1_thanks), "( 1 / 1 )");
		useCoupon();
		// A second use of a one-use coupon is refused with a toast, and the count stays at one.
		until("refused", () -> main.getString(R.string.msg_get_company_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(host.visibleTexts().contains("( 1 / 1 )"));
	}

	/** Taps the coupon in the middle and confirms. */
	private void useCoupon() {
		host.run(500);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page whose left edge equals the pager's scroll is the one on screen; the
			// neighbours the pager keeps alive sit at other offsets.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				tap(pager.getChildAt(i));
			}
		}
		// Confirms the use in the dialog the tap opened.
		tapDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Job 31: a new stamp id with its name; the id changed to another (too short an id is refused); a card shows
	 * its start and end dates, a wrong QR code is refused, three seals issue the coupon, it is used from my coupons, the history lists all;
	 * on a card of one seal a day a second seal is over the limit.
	 */
	@Test
	public void stampCard() throws Exception {
		start();
		menu("スタンプカード");
		tap(main.getString(R.string.stamp_button_text_for_create_id));
		untilShown(main.getString(R.string.stamp_input_name));
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.editTextName)).setText("佐藤 一郎");
		tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.buttonConfirm));
		// The id is read only after the name dialog has closed.
		until("name", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
		String id = EBookMainTop.getStampUserId(main);
		// A new id is eight digits.
		assertTrue(id.matches("\\d{8}"));
		untilShown("来店スタンプ", "Spring stamp rally", id);

		tap(main.getString(R.string.stamp_id_change));
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("12345");
		// With five digits, OK stays disabled, so the short id can't be sent.
		assertFalse(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		((EditText) shadowOf(input).getView()).setText("12345678");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		until("changed", () -> main.getString(R.string.stamp_success_id_change).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12345678", ((TextView) main.findViewById(R.id.textViewId)).getText().toString());

		tap("Spring stamp rally");
		untilShown("3 stamps: 1,000 yen off", "2024-03-01 00:00:00", "2030-05-31 23:59:59");
		// ST001 is the wrong code for this card; ST002 below is the one it accepts, three times.
		scan("STAMP-ST001");
		until("refused", () -> main.getString(R.string.stamp_access_refusal).equals(ShadowToast.getTextOfLatestToast()));
		for (int i = 1; i <= 3; i++) {
			scan("STAMP-ST002");
			// n copies i because the lambda needs an effectively final value.
			final int n = i;
			until("seal " + i, () -> seals() == n);
		}
		untilShown(main.getString(R.string.stamp_success_coupon_issue));
		// After the third seal, the card's QR button is disabled.
		assertFalse(main.findViewById(R.id.layoutStampRegistration).isEnabled());

		tap(main.getString(R.string.stamp_my_coupon));
		untilShown("2024-03-01 00:00:00 ~ 2030-05-31 23:59:59");
		tap(main.getString(R.string.stamp_use));
		// Two confirmations are answered, one after the other, before the coupon counts as used.
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		untilShown(main.getString(R.string.stamp_success_use_coupon));
		// The used coupon drops out of the my-coupons list.
		until("used", () -> find(main.getWindow().getDecorView(), "2024-03-01 00:00:00 ~ 2030-05-31 23:59:59") == null);
		tap(main.findViewById(R.id.place_back_btn));
		// Back on the card after the coupon is used, no seals show: the card starts over.
		until("card again", () -> main.findViewById(R.id.layoutStampRegistration) != null && seals() == 0);

		tap(main.getString(R.string.stamp_history));
		untilShown("「Spring stamp rally」クーポン使用");
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.lay_enterprise_content)).getChildCount());
		tap(main.findViewById(R.id.place_back_btn));
		untilShown(main.getString(R.string.stamp_my_coupon));
		tap(main.findViewById(R.id.place_back_btn));
		untilShown("来店スタンプ");
		tap("来店スタンプ");
		untilShown("スタンプ5個でドリンク1杯無料");
		scan("STAMP-ST001");
		until("seal", () -> seals() == 1);
		scan("STAMP-ST001");
		untilShown("スタンプは1回までです");
	}

	/** Sealed cells of the card shown. */
	private int seals() {
		int n = 0;
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.layoutStamps);
		for (int r = 0; r < rows.getChildCount(); r++) {
			for (int c = 0; c < ((ViewGroup) rows.getChildAt(r)).getChildCount(); c++) {
				View cell = ((ViewGroup) rows.getChildAt(r)).getChildAt(c);
				// A cell counts when it is shown and its second child is visible; hidden cells
				// don't count.
				n += cell.isShown() && ((ViewGroup) cell).getChildAt(1).getVisibility() == View.VISIBLE ? 1 : 0;
			}
		}
		return n;
	}

	/** Taps the card's QR button; the user allows the camera if asked, and the camera's preview frame holds the QR code of text. */
	private void scan(String text) throws Exception {
		// Read before the tap; once the permission has been granted, the check would no longer
		// tell whether the app asked.
		boolean ask = main.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
		tap(main.findViewById(R.id.layoutStampRegistration));
		if (ask) {
			// Grants the permission in the shadow, then calls the activity's result callback as
			// the system would once the user allows.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
			main.onRequestPermissionsResult(7001, new String[] {Manifest.permission.CAMERA},
					new int[] {PackageManager.PERMISSION_GRANTED});
		}
		until("scanner", () -> host.top(EBookQrCodeReadActivity.class) != null);
		EBookQrCodeReadActivity qr = host.top(EBookQrCodeReadActivity.class);
		SurfaceView surface = (SurfaceView) qr.findViewById(R.id.surface_qr_code_read);
		// Robolectric's fake holder creates no surface by itself, so the callbacks are called by
		// hand.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		Camera.Size size = qr.mCamera.getParameters().getPreviewSize();
		// A square code whose side is the preview height: a 640×480 preview gets a 480×480 code in
		// the left 480 columns.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		// The luma plane is width × height bytes and the chroma planes add half that again; at
		// 640×480 that is 460800 bytes. Only luma is written, and chroma stays 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) {
			int x = i % size.width, y = i / size.width;
			// Dark modules become luma 0 and everything else 255, so the columns right of the code
			// stay white.
			frame[i] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
		}
		shadowOf(qr.mCamera).invokePreviewCallback(frame);
		// The scanner is done once the main activity is back on top.
		until("scanned", () -> host.top() == main);
	}

	/**
	 * Job 32: an unknown id is refused; with the id, my points, the id's QR code and back (the day's login point);
	 * a seal on a card adds its points; the history lists both.
	 */
	@Test
	public void points() throws Exception {
		start();
		login("99999999");
		until("refused", () -> main.getString(R.string.stamp_no_exist_id).equals(ShadowToast.getTextOfLatestToast()));
		login("12345678");
		// A fresh login starts with 0 points.
		untilShown(main.getString(R.string.point_my_point), "12345678", "0");

		tap(main.getString(R.string.point_qr_code));
		until("QR code", () -> host.top(EBookPointQrCodeActivity.class) != null);
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) host.top().findViewById(R.id.img_point_qr_code)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		assertEquals("12345678", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
		tap(host.top().findViewById(R.id.buttonBack));
		untilShown(main.getString(R.string.point_day), "10");

		menu("スタンプカード");
		untilShown("来店スタンプ");
		tap("来店スタンプ");
		untilShown("スタンプ5個でドリンク1杯無料");
		scan("STAMP-ST001");
		untilShown(main.getString(R.string.point_stamp));
		menu("ポイント");
		// 15 is the 10 login points plus 5 from the seal, matching the two history rows checked
		// below.
		untilShown("15");
		tap(main.getString(R.string.point_history));
		until("history", () -> host.top(EBookPointHistoryTicketActivity.class) != null);
		String[] kinds = main.getResources().getStringArray(R.array.point_history_kind);
		// Each history row ends in a kind label, a full-width space and the points; the kinds[1]
		// row with 10 and the kinds[2] row with 5 must both appear.
		until("rows", () -> host.visibleTexts().stream().filter(t -> t.endsWith(kinds[2] + "　5ポイント")
				|| t.endsWith(kinds[1] + "　10ポイント")).count() == 2);
	}

	private void login(String id) {
		menu("ポイント");
		tap(main.getString(R.string.stamp_login));
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(id);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
	}
}
