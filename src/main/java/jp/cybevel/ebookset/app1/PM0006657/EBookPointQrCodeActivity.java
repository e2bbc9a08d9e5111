/*
 * Shows the stamp user id as text and draws it as a 480-by-480 black-and-white QR code.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * ポイントID（スタンプのユーザーID）をQRコードで表示
 */
public class EBookPointQrCodeActivity extends EBookBaseLayoutActivity {

	private static final String TAG = "EBookPointQrCodeActivity";
	/**
	 * Width and height, in pixels, of both the code matrix and the bitmap.
	 */
	private static final int QR_SIZE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_point_qr_code);
		setViewsForTheme(R.string.point_qr_title);

		String id = EBookMainTop.getStampUserId(this);
		((TextView) findViewById(R.id.txt_point_qr_code_id)).setText(id);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(id, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			// Pixels are stored row by row: point (x, y) is at y * 480 + x, so (2, 1) is at 482.
			// Set modules become black and the rest white.
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			((ImageView) findViewById(R.id.img_point_qr_code))
					.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			// An encoding failure is only logged, and the QR image view is left without a bitmap.
			EBookUtil.LogE(TAG, "error " + e.getMessage());
		}
	}
}
