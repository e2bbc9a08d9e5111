/*
 * Shows a URL's bitmap in an ImageView. A hit in the memory cache shows at once; otherwise the
 * stub shows while EBookUtil fetches the bitmap in the background. Both maps are static, so every
 * instance shares them.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * リストの行の画像をバックグラウンドで取得して表示 (メモリキャッシュ付き)
 */
public class ImageLoader {
	/**
	 * sizeOf counts bytes, so the cache holds at most an eighth of the heap limit: a 256 MB limit
	 * gives 32 MB.
	 */
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// 行の再利用で別のURLに変わった ImageView には表示しない
	private static Map<ImageView, String> mImageViews = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context _context) {
	}

	/** _stubResId: 取得するまでの画像 (0 = なし) */
	public void DisplayImage(final String _url, int _stubResId, final ImageView _imageView) {
		mImageViews.put(_imageView, _url);
		Bitmap bitmap = mMemoryCache.get(_url);
		if (bitmap != null && !bitmap.isRecycled()) {
			_imageView.setImageBitmap(bitmap);
			return;
		}
		_imageView.setImageResource(_stubResId);
		EBookUtil.startThreadForBitmapResponse(_url, "", null, new EBookUtil.RunnableWithBitmapResponse() {
			@Override
			public boolean run(Bitmap bitmap) {
				mMemoryCache.put(_url, bitmap);
				// A row reused for another URL has already replaced this view's entry, so a late
				// bitmap is cached but not shown there.
				if (_url.equals(mImageViews.get(_imageView))) {
					_imageView.setImageBitmap(bitmap);
				}
				return true;
			}
		}, true);
	}
}
