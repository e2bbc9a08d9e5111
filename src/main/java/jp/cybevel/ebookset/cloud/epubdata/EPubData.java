/*
 * Builds JavaScript source as Java strings for a WebView showing EPUB pages. Each getter returns
 * named function definitions to evaluate, and results go back by calling methods on the page
 * object jshandler. Some functions call others that must already be defined: normalEnd needs
 * checkVideo, checkMeta and checkAudio, and listEnd needs checkVideo and checkAudio. Page
 * splitting uses CSS multi-column layout, and the count functions then derive the page total from
 * the scrolled size divided by one page.
 */
package jp.cybevel.ebookset.cloud.epubdata;

/**
 * EPUBのWebViewに読み込むJavaScript。結果はjshandler（addJavascriptInterface）へ返す
 */
public class EPubData {

	/**
	 * 次のonPageFinishedで行う処理
	 */
	public enum JS_LOAD_TYPE {
		SKIP, PRE_START, NORMAL, PAGING, LIST, LIST_ONLY_PAGE, SEARCH, SEARCH_VIEW
	}

	// ページの余白(px)
	static final int PAD = 16;

	// audio/videoのsrc（現在のファイルからの相対パス、"./"か"../"で始める）
	static final String MEDIA_SRC = "function mediaSrc(e){var s=e.getAttribute('src');"
			+ "if(!s){var c=e.getElementsByTagName('source')[0];s=c?c.getAttribute('src'):'';}"
			+ "return s.charAt(0)=='.'?s:'./'+s;}";

	/**
	 * imgAdjust() : 画像を1ページに収める
	 */
	public static String getImgAdjustJs() {
		// Width is capped at the container and height at 90% of the window, floored: an inner
		// height of 800 gives 720px, so an image never spans two pages.
		return "function imgAdjust(){var m=document.images;for(var i=0;i<m.length;i++){"
				+ "m[i].style.maxWidth='100%';m[i].style.maxHeight=Math.floor(window.innerHeight*0.9)+'px';}}";
	}

	/**
	 * horiPageSplit() : 幅width・高さheightの段に分け、1段を1ページとして右へ並べる
	 */
	public static String getHoriPageSplitJs(int width, int height) {
		// For horizontal text, the page length used for the columns is the width.
		return pageSplit("horiPageSplit", width, height, width, "");
	}

	/**
	 * vertiPageSplit() : 縦書きで段に分け、1段を1ページとして下へ並べる
	 */
	public static String getVertiPageSplitJs(int width, int height) {
		// Vertical text uses height as the page length and sets vertical-rl, so the columns stack
		// downward.
		return pageSplit("vertiPageSplit", width, height, height, "s.webkitWritingMode='vertical-rl';");
	}

	private static String pageSplit(String name, int width, int height, int page, String mode) {
		// Border-box padding of PAD keeps the set width and height exact. The column width is page
		// − 2·PAD and the gap is 2·PAD, so one column plus one gap equals one page. For example,
		// width 720 gives 688 + 32 = 720, and each column starts 720px after the previous one.
		return "function " + name + "(){var s=document.documentElement.style;document.body.style.margin='0';"
				+ "s.margin='0';s.padding='" + PAD + "px';s.boxSizing='border-box';" + mode
				+ "s.width='" + width + "px';s.height='" + height + "px';"
				+ "s.webkitColumnWidth='" + (page - 2 * PAD) + "px';s.webkitColumnGap='" + 2 * PAD + "px';}";
	}

	/**
	 * horiPageCount() : 分割後のページ数
	 */
	public static String getHoriPageCountJs() {
		// Total width divided by one page width, rounded and at least 1. For example, scrollWidth
		// 2160 with offsetWidth 720 gives 3.
		return "function horiPageCount(){var d=document.documentElement;"
				+ "return Math.max(1,Math.round(d.scrollWidth/d.offsetWidth));}";
	}

	/**
	 * vertiPageCount() : 縦書きのページ数
	 */
	public static String getVertiPageCountJs() {
		return "function vertiPageCount(){var d=document.documentElement;"
				+ "return Math.max(1,Math.round(d.scrollHeight/d.offsetHeight));}";
	}

	/**
	 * horiCheckCount() : 画像の読み込みを待ってjshandler.jsPagingEnd(ページ数)
	 */
	public static String getHoriPageCountCheckImgJs() {
		return getHoriPageCountJs() + checkCount("horiCheckCount", "horiPageCount");
	}

	/**
	 * vertCheckCount() : 縦書き用
	 */
	public static String getVertiPageCountCheckImgJs() {
		return getVertiPageCountJs() + checkCount("vertCheckCount", "vertiPageCount");
	}

	private static String checkCount(String name, String count) {
		// Checks again every 100ms until every image reports complete, because images that are
		// still loading would change the page count. jsPagingEnd is called once, after all images
		// are done.
		return "function " + name + "(){var m=document.images;for(var i=0;i<m.length;i++)"
				+ "if(!m[i].complete){setTimeout(" + name + ",100);return;}"
				+ "jshandler.jsPagingEnd(" + count + "());}";
	}

	/**
	 * MyApp_HighlightAllOccurencesOfString(s) : 文字列を強調してjshandler.jsSearchProcessEnd(件数)
	 * startHighlight(s) : 強調して最初の位置へ移動
	 */
	public static String getSearchJs() {
		// Text nodes are collected first, so splitting them does not change the set being walked.
		// Each hit splits the node into before, match and after, wraps the match in a span, and
		// searching continues in the remainder. An empty keyword skips the loop and reports "0". A
		// match is only found inside a single text node.
		return "function MyApp_HighlightAllOccurencesOfString(k){var n=0,a=[],t,"
				+ "w=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT,null,false);"
				+ "while(t=w.nextNode())a.push(t);"
				+ "for(var i=0;k&&i<a.length;i++){var x=a[i],j;while((j=x.nodeValue.indexOf(k))>=0){"
				+ "var m=x.splitText(j);x=m.splitText(k.length);var s=document.createElement('span');"
				+ "s.className='MyAppHighlight';s.style.backgroundColor='yellow';"
				+ "m.parentNode.replaceChild(s,m);s.appendChild(m);n++;}}"
				+ "jshandler.jsSearchProcessEnd(String(n));}"
				+ "function startHighlight(k){MyApp_HighlightAllOccurencesOfString(k);"
				+ "var e=document.querySelector('.MyAppHighlight');if(e)e.scrollIntoView();}";
	}

	public static String getSearchVertiJs() {
		// Vertical search uses the same script as horizontal search.
		return getSearchJs();
	}

	/**
	 * checkAudio() : audioの再生をjshandler.playAudio(パス)へ回し、自動再生の音声のパスを返す
	 */
	public static String getCheckAudioJs() {
		// Every audio element has autoplay cleared and is paused. Only the first one that had
		// autoplay has its path returned. Any later play is stopped and handed to
		// jshandler.playAudio. mediaSrc makes bare names relative, for example "a.mp3" becomes
		// "./a.mp3", while "../a.mp3" is kept as it is.
		return MEDIA_SRC + "function checkAudio(){var a=document.getElementsByTagName('audio'),r='';"
				+ "for(var i=0;i<a.length;i++){if(a[i].autoplay&&!r)r=mediaSrc(a[i]);a[i].autoplay=false;a[i].pause();"
				+ "a[i].onplay=function(){this.pause();jshandler.playAudio(mediaSrc(this));};}return r;}";
	}

	/**
	 * checkVideo() : videoの再生をjshandler.playVideo(パス)へ回す
	 */
	public static String getCheckVideoJs() {
		// Controls are turned on so the user can press play, and that play is then paused and sent
		// to jshandler.playVideo.
		return MEDIA_SRC + "function checkVideo(){var v=document.getElementsByTagName('video');"
				+ "for(var i=0;i<v.length;i++){v[i].autoplay=false;v[i].pause();v[i].controls=true;"
				+ "v[i].onplay=function(){this.pause();jshandler.playVideo(mediaSrc(this));};}}";
	}

	/**
	 * checkMeta() : viewportの内容（"width=600,height=800,"の形）、なければ""
	 */
	public static String getCheckMetaJs() {
		return "function checkMeta(){var m=document.querySelector('meta[name=viewport]');"
				+ "return m?(m.getAttribute('content')||'').replace(/\\s/g,'')+',':'';}";
	}

	/**
	 * normalEnd() : jshandler.jsNormalEnd(meta, 音声)
	 */
	public static String getNormalEnd() {
		// Must be evaluated after the video, meta and audio scripts, including MEDIA_SRC, have
		// been defined.
		return "function normalEnd(){checkVideo();jshandler.jsNormalEnd(checkMeta(),checkAudio());}";
	}

	/**
	 * listEnd() : アンカーへ移動してjshandler.jsListEnd(meta, 音声)
	 */
	public static String getListEnd() {
		// The hash is read without its "#" and URL-decoded before the element lookup. The typeof
		// check sends "" when checkMeta was not added, but checkVideo and checkAudio must exist.
		return "function listEnd(){checkVideo();var h=location.hash,"
				+ "e=h?document.getElementById(decodeURIComponent(h.substring(1))):null;if(e)e.scrollIntoView();"
				+ "jshandler.jsListEnd(typeof checkMeta=='function'?checkMeta():'',checkAudio());}";
	}

	/**
	 * getStyle(要素, プロパティ) : 計算後のスタイル値
	 */
	public static String getStyleJs() {
		return "function getStyle(e,p){return window.getComputedStyle(e,null).getPropertyValue(p);}";
	}
}
