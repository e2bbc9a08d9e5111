/*
 * Reads a QR code from the camera preview and returns its text as the "qrCodeText" result. The
 * surface callbacks open the camera once the preview surface exists and release it when the
 * surface goes away. Each preview frame is decoded until one succeeds.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * QRコード読取。カメラのプレビューを読み、読めた文字列を "qrCodeText" で返す
 */
public class EBookQrCodeReadActivity extends EBookBaseLayoutActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "EBookQrCodeReadActivity";

	Camera mCamera;
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// カメラの向きに合わせて横固定
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.act_qr_code_read);
		setViewsForTheme(getIntent().getStringExtra("title"));
		((SurfaceView) findViewById(R.id.surface_qr_code_read)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure to open or start the camera closes the screen with no result set.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "camera error " + e.getMessage());
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The callback is cleared before the preview stops and the camera is released, so no
			// frame arrives for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// Treats the first width * height bytes of the frame as the luminance plane and scans
			// the whole frame, with no crop.
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			// Cleared at once, so frames still queued can't be decoded and finish the activity a
			// second time.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("qrCodeText", text);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 読めるまで次のフレームを待つ
		}
	}
}
