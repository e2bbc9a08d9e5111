/*
 * Resolves menu icon bitmaps by building a server file name from an ID or menu key, a purpose and
 * an updated flag. Fetched bitmaps are kept in a process-wide map keyed by that name. Basic icons
 * are fetched while the caller waits when the map has no entry. Select and upload icons are
 * fetched through a background request whose wrapper callback stores the bitmap first.
 * getMenuSelectImageBitmap only reads the map, so it returns a bitmap only after
 * startThreadForMenuSelectImage has loaded that same name.
 */
package jp.cybevel.ebookset.cloud.data;

import android.graphics.Bitmap;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * メニューアイコンの画像
 * サーバーの名前付き画像: 選択アイコン icon_[ID][_ov][_new].png、メニュー毎の基本アイコン icon_[メニュー名][_ov][_new].png
 * (_ov = LOWER_OV、_new = 更新あり)、アップロードアイコンはその名前
 */
public class EBookMenuImageData {
	public enum Purpose {
		LOWER, LOWER_OV
	}

	/**
	 * Keyed by the full file name from getName, so the same ID with a different purpose or updated
	 * flag is a separate entry; no method in this class removes entries.
	 */
	private static HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	/** キャッシュ済みの選択アイコン、無ければ null */
	public static Bitmap getMenuSelectImageBitmap(int _selectId, Purpose _purpose, boolean _updated) {
		return mCache.get(getName("" + _selectId, _purpose, _updated));
	}

	public static Bitmap getMenuBasicImageBitmap(DataManager.MENU _menu, Purpose _purpose, boolean _updated) {
		if (_menu == null) {
			return null;
		}
		String name = getName(_menu.toString(), _purpose, _updated);
		Bitmap bitmap = mCache.get(name);
		// On a miss the image is requested and the result is used on the calling path; a null
		// result is not cached, so the next call asks the server again.
		if (bitmap == null) {
			EBookAddData ins = EBookAddData.getIns();
			bitmap = EBookUtil.getBitmapResponseFromThread(ins.getUrlImage(name), ins.getParamImage(), null, true);
			if (bitmap != null) {
				mCache.put(name, bitmap);
			}
		}
		return bitmap;
	}

	public static void startThreadForMenuSelectImage(int _selectId, Purpose _purpose, boolean _updated,
			EBookUtil.RunnableWithBitmapResponse _callback) {
		String name = getName("" + _selectId, _purpose, _updated);
		EBookAddData ins = EBookAddData.getIns();
		startThread(ins.getUrlImage(name), ins.getParamImage(), name, _callback);
	}

	public static void startThreadForMenuUploadImage(String _uri, Purpose _purpose, boolean _updated,
			EBookUtil.RunnableWithBitmapResponse _callback) {
		EBookAddData ins = EBookAddData.getIns();
		// Passing null as the name means upload images are not stored in the cache.
		startThread(ins.getUrlImage(_uri), ins.getParamImage(), null, _callback);
	}

	private static String getName(String _id, Purpose _purpose, boolean _updated) {
		// Example: ID 12, LOWER_OV, updated gives icon_12_ov_new.png; ID 12, LOWER, not updated
		// gives icon_12.png.
		return "icon_" + _id + (_purpose == Purpose.LOWER_OV ? "_ov" : "") + (_updated ? "_new" : "") + ".png";
	}

	// 取得できたらキャッシュしてからコールバック (UIスレッド)
	private static void startThread(String _url, String _param, final String _name,
			final EBookUtil.RunnableWithBitmapResponse _callback) {
		EBookUtil.startThreadForBitmapResponse(_url, _param, null, new EBookUtil.RunnableWithBitmapResponse() {
			@Override
			public boolean run(Bitmap bitmap) {
				// Select icons are stored before the caller's callback runs, so a
				// getMenuSelectImageBitmap call made inside that callback already finds them; the
				// callback's boolean result is passed straight back.
				if (_name != null) {
					mCache.put(_name, bitmap);
				}
				return _callback.run(bitmap);
			}
		}, true);
	}
}
