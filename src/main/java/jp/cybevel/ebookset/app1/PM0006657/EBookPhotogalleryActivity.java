/*
 * Shows one entry of EnterpriseUtil.photogalleryList at a time, with its image and two texts. The
 * previous and next buttons step through the list.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil.PhotogalleryListElement;

/**
 * フォトギャラリーの画像を1枚ずつ表示（EnterpriseUtil.photogalleryList の "index" 番目から）
 */
public class EBookPhotogalleryActivity extends EBookBaseLayoutActivity {

	/**
	 * Index into photogalleryList, taken from the "index" extra (default 0).
	 */
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photogallery);
		setViewsForTheme(R.string.photogallery_title);
		mIndex = getIntent().getIntExtra("index", 0);
		showImage();
	}

	private void showImage() {
		PhotogalleryListElement element = EnterpriseUtil.photogalleryList.get(mIndex);
		((ImageView) findViewById(R.id.img_photogallery)).setImageBitmap(element.bitmap);
		((TextView) findViewById(R.id.txt_photogallery_text0)).setText(element.text0);
		((TextView) findViewById(R.id.txt_photogallery_text1)).setText(element.text1);
		// Prev is disabled at index 0 and Next at the last index, so the buttons keep mIndex
		// inside the list. With 5 entries, Next turns off at index 4.
		findViewById(R.id.btn_photogallery_prev).setEnabled(mIndex > 0);
		findViewById(R.id.btn_photogallery_next).setEnabled(mIndex < EnterpriseUtil.photogalleryList.size() - 1);
	}

	public void onClickButtonPrev(View v) {
		mIndex--;
		showImage();
	}

	public void onClickButtonNext(View v) {
		mIndex++;
		showImage();
	}
}
