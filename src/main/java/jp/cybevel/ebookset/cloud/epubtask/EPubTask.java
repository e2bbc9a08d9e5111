/*
 * Downloads an EPUB into the book's private directory, unzips it, records its spine, table of
 * contents and layout flags through EPubDBManager, and then sends MSG_IMPORT_OK or
 * MSG_IMPORT_FAIL. doInBackground runs checkDir, download, unzip and importEpub in that order and
 * deletes the archive whatever the result. download resumes a partial archive with a Range header.
 * Static fields hold the selected book's code, title and fixed-layout flag for all callers, set by
 * checkDir and setCurrentTitle. Progress starts as a byte-count bar and switches to a spinner at
 * -1, before unzipping.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 開いているEPUBの状態とディレクトリ。
 * タスクとしてはEPUBをダウンロードして取り込む（解凍、container.xml、パッケージ文書、目次をEPubDBManagerへ）。
 * new EPubTask(context, handler, url).execute(code) : 終了時にMSG_IMPORT_OKかMSG_IMPORT_FAILを送る
 */
public class EPubTask extends AsyncTask<String, Integer, Boolean> {

	public static final int MSG_IMPORT_OK = 100000;
	public static final int MSG_IMPORT_FAIL = 100001;
	static final String TAG = "EPubTask";
	static final String OPS = "http://www.idpf.org/2007/ops";

	/**
	 * State of the currently selected book, shared by every caller. The last checkDir or
	 * setCurrentTitle call overwrites it.
	 */
	private static String mCurCode;
	private static String mCurrentTitle;
	private static boolean mIsFixed;

	private Context mContext;
	private Handler mHandler;
	private String mUrl;
	private ProgressDialog mProgress;
	/**
	 * Byte length of the current response body, or 0 when the server sends none.
	 */
	private int mMax = 0;

	public static void setCurrentTitle(String title) {
		mCurrentTitle = title;
	}

	public static String getCurrentTitle() {
		return mCurrentTitle;
	}

	public static String getCurCode() {
		return mCurCode;
	}

	/**
	 * 開いている本が固定レイアウトか
	 */
	public static boolean isFixed() {
		return mIsFixed;
	}

	/**
	 * 読み込みを止めるための空ページ
	 */
	public static String getStopPath() {
		return "about:blank";
	}

	public static File getEpubDir(Context context, String code) {
		// Both the downloaded archive and its unzipped contents are kept under files/epub/<code>.
		return new File(context.getFilesDir(), "epub/" + code);
	}

	/**
	 * 本を選んでディレクトリを作る
	 */
	public static void checkDir(Context context, String code) {
		mCurCode = code;
		// Before the book is imported there is no mylib row, so this reads false.
		mIsFixed = EPubDBManager.getInstance(context).isFixedLay(code);
		getEpubDir(context, code).mkdirs();
	}

	public EPubTask(Context context, Handler handler, String url) {
		mContext = context;
		mHandler = handler;
		mUrl = url;
		// The bar is prepared here but only shown when the first byte count arrives in
		// onProgressUpdate.
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
		mProgress.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		// The wake lock is released in onPostExecute, after both success and failure.
		EBookDataViewer.acquireWake(mContext);
	}

	@Override
	protected Boolean doInBackground(String... code) {
		try {
			// Creates the book directory before download opens the archive file inside it.
			checkDir(mContext, code[0]);
			File dir = getEpubDir(mContext, code[0]);
			File epub = new File(dir, code[0] + ".epub");
			if(!download(epub)) return false;
			publishProgress(-1);
			// 取り込めなかったファイルも消す（残すと次のダウンロードがその続きになる）
			try {
				// && means importEpub runs only after a successful unzip. The finally block
				// deletes the archive whether the import succeeds, returns false or throws.
				return EBookUtil.unzip(epub, dir) && importEpub(code[0], dir);
			}
			finally {
				epub.delete();
			}
		}
		catch(Exception e) {
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// -1 : 解凍と取り込みの間は不定プログレス
		if(values[0] == -1) {
			// The byte-count dialog is replaced by a spinner, since unzipping and importing report
			// no amounts.
			mProgress.dismiss();
			mProgress = new ProgressDialog(mContext, R.style.pro_trans);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(mContext.getString(R.string.wait_msg));
			mProgress.setCancelable(false);
			mProgress.show();
			return;
		}
		if(!mProgress.isShowing()) {
			// Max is set only when the bar is first shown. When resuming, max is the length of the
			// remaining part and total counts from 0. For example, with 1,000,000 of 3,000,000
			// bytes already saved, a 206 response with length 2,000,000 runs the bar from 0 to
			// 2,000,000.
			mProgress.setMax(mMax);
			mProgress.show();
		}
		mProgress.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mProgress.dismiss();
		EBookDataViewer.releaseWake();
		// Any exception inside doInBackground ends up here as false, so it is reported as
		// MSG_IMPORT_FAIL.
		mHandler.sendEmptyMessage(result ? MSG_IMPORT_OK : MSG_IMPORT_FAIL);
	}

	/**
	 * 途中までのファイルがあれば続きから受け取る
	 */
	private boolean download(File file) throws IOException {
		HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(mUrl, "POST");
		// A null connection is treated as a failed download, and the task reports failure.
		if(conn == null) return false;
		try {
			// The request asks only for the bytes after those already saved.
			if(file.exists()) conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
			conn.connect();
			int status = conn.getResponseCode();
			// Only 200 and 206 are accepted. A 200 rewrites the file from the start, and a 206
			// appends to it. Any other status returns false and leaves the partial file in place.
			if(status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) return false;
			// getContentLength gives -1 when the length is unknown, and this clamps it to 0.
			mMax = Math.max(conn.getContentLength(), 0);
			publishProgress(0);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, status == HttpURLConnection.HTTP_PARTIAL);
			byte[] buf = new byte[2048];
			int total = 0;
			// Progress is reported after each chunk of up to 2048 bytes.
			for(int len; (len = in.read(buf)) != -1; ) {
				out.write(buf, 0, len);
				total += len;
				publishProgress(total);
			}
			out.close();
			in.close();
			return true;
		}
		finally {
			conn.disconnect();
		}
	}

	/**
	 * container.xml → パッケージ文書（manifest、spine、rendition）→ 目次（nav、なければNCX）をDBへ
	 */
	private boolean importEpub(String code, File dir) throws Exception {
		// The first rootfile's full-path is resolved against the book directory. With no rootfile,
		// get(0) throws and the import fails.
		File opf = new File(dir, elements(parse(new File(dir, "META-INF/container.xml")), "rootfile").get(0).getAttribute("full-path"));
		Element pkg = parse(opf);
		HashMap<String, Element> items = new HashMap<String, Element>();
		String navHref = null;
		// Manifest items are indexed by id. The last item whose properties contain "nav" becomes
		// the navigation document.
		for(Element item : elements(pkg, "item")) {
			items.put(item.getAttribute("id"), item);
			if(item.getAttribute("properties").contains("nav")) navHref = item.getAttribute("href");
		}
		boolean fixed = false, land = false;
		for(Element meta : elements(pkg, "meta")) {
			String property = meta.getAttribute("property");
			// The layout is fixed only for pre-paginated, and land is set only for landscape; any
			// other value or a missing meta leaves both false.
			if("rendition:layout".equals(property)) fixed = "pre-paginated".equals(meta.getTextContent().trim());
			else if("rendition:orientation".equals(property)) land = "landscape".equals(meta.getTextContent().trim());
		}
		Element spine = elements(pkg, "spine").get(0);
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<Integer> images = new ArrayList<Integer>();
		// Itemrefs whose idref is missing from the manifest are skipped, so files has no gaps.
		// Each image entry records the index it will have in files.
		for(Element ref : elements(spine, "itemref")) {
			Element item = items.get(ref.getAttribute("idref"));
			if(item == null) continue;
			if(item.getAttribute("media-type").startsWith("image/")) images.add(files.size());
			files.add(path(opf, item.getAttribute("href")));
		}
		// An empty spine fails the import before anything is written to the database.
		if(files.isEmpty()) return false;

		ArrayList<EPubNavData> navs = new ArrayList<EPubNavData>();
		try {
			// The EPUB3 nav document is preferred, and the NCX named by the spine's toc attribute
			// is used otherwise. A parse error empties the list and the import carries on without
			// a table of contents.
			if(navHref != null) readNav(new File(path(opf, navHref)), navs);
			else if(items.get(spine.getAttribute("toc")) != null) readNcx(new File(path(opf, items.get(spine.getAttribute("toc")).getAttribute("href"))), navs);
		}
		catch(Exception e) {
			EBookUtil.LogE(TAG, "nav error : " + e.getMessage());
			navs.clear();
		}
		// 固定レイアウトはページ送りの方向をここで決める（リフローはビューアがEPubDirTaskで調べる）
		String pageDir = fixed && "rtl".equals(spine.getAttribute("page-progression-direction")) ? "rtl" : null;
		EPubDBManager.getInstance(mContext).insertMyLib(code, fixed, land, pageDir, files, navs);
		// Each image-only spine entry is passed with its index and file name to
		// EPubPagingTask.processImgSingle, after the rows have been written.
		for(int idx : images) EPubPagingTask.processImgSingle(mContext, code, idx, files, new File(files.get(idx)).getName());
		return true;
	}

	// EPUB3のnav文書のtoc
	private static void readNav(File file, ArrayList<EPubNavData> navs) throws Exception {
		for(Element nav : elements(parse(file), "nav")) {
			// Only the first nav whose epub:type contains "toc" is read. Links with an empty href
			// are skipped, and the return stops after that nav.
			if(!nav.getAttributeNS(OPS, "type").contains("toc")) continue;
			for(Element a : elements(nav, "a")) {
				if(!a.getAttribute("href").equals("")) navs.add(new EPubNavData(a.getTextContent().trim(), path(file, a.getAttribute("href"))));
			}
			return;
		}
	}

	// EPUB2のNCX
	private static void readNcx(File file, ArrayList<EPubNavData> navs) throws Exception {
		// Nested navPoints are included in document order. A navPoint without text or content
		// makes get(0) throw, which importEpub turns into an empty table of contents.
		for(Element point : elements(parse(file), "navPoint")) {
			navs.add(new EPubNavData(elements(point, "text").get(0).getTextContent().trim(),
					path(file, elements(point, "content").get(0).getAttribute("src"))));
		}
	}

	private static Element parse(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS("*", …) and getAttributeNS
		// lookups used here.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// DTDは読みに行かない
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity resolves to empty input, so no DTD is fetched from disk or
				// network.
				return new InputSource(new StringReader(""));
			}
		});
		return builder.parse(file).getDocumentElement();
	}

	private static ArrayList<Element> elements(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		// "*" matches the name in any namespace, and the search covers all descendants in document
		// order.
		NodeList nodes = parent.getElementsByTagNameNS("*", name);
		for(int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
		return list;
	}

	/**
	 * 文書からの相対hrefをスキームなしの絶対パスに（#アンカーは残す）
	 */
	private static String path(File base, String href) throws IOException {
		// The href is decoded and resolved against the referring file's directory, and
		// canonicalising removes "..". The anchor is kept as given. Example: base
		// /d/OEBPS/content.opf with "text/ch%201.xhtml#s2" gives "/d/OEBPS/text/ch 1.xhtml#s2".
		int pin = href.indexOf('#');
		String anchor = pin < 0 ? "" : href.substring(pin);
		if(pin >= 0) href = href.substring(0, pin);
		return new File(base.getParentFile(), Uri.decode(href)).getCanonicalPath() + anchor;
	}
}
