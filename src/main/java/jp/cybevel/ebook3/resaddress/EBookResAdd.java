/*
 * Maps short names onto generated resource IDs from the app's R class, so shared viewer and
 * library code refers to animations, a dialog style, strings and drawables through these constants
 * and not through R directly.
 */
package jp.cybevel.ebook3.resaddress;

import jp.cybevel.ebookset.app1.PM0006657.R;

/**
 * リソース参照先
 */
public class EBookResAdd {

    /**
     * Slide animations come in in/out pairs for each side; the EPUB variants below replace only
     * the two out animations.
     */
    public static final int ANI_LEFT_IN = R.anim.ebook_animation_left_in;
    public static final int ANI_RIGHT_IN = R.anim.ebook_animation_right_in;
    public static final int ANI_LEFT_OUT = R.anim.ebook_animation_left_out;
    public static final int ANI_RIGHT_OUT = R.anim.ebook_animation_right_out;
    public static final int ANI_LEFT_OUT_EPUB = R.anim.ebook_animation_epub_left_out;
    public static final int ANI_RIGHT_OUT_EPUB = R.anim.ebook_animation_epub_right_out;
    /**
     * The stop pair keeps the same in/out form as the left and right pairs.
     */
    public static final int ANI_STOP_IN = R.anim.ebook_animation_stop_in;
    public static final int ANI_STOP_OUT = R.anim.ebook_animation_stop_out;

    /**
     * Dialog theme for the app's own dialogs.
     */
    public static final int STYLE_DIALOG = R.style.ebook_dialog;

    /* 表示データ */
    public static final int STRING_DOWNLOAD = R.string.lib_msg_down_ok;
    public static final int STRING_WAIT = R.string.lib_msg_wait;
    public static final int STRING_LOAD_BOOK_LIST = R.string.lib_download_init_bookinfo_list;
    public static final int STRING_INIT_WAIT = R.string.lib_msg_init_wait;

    /**
     * Points to the same string resource as STRING_INIT_WAIT, so both show the same text.
     */
    public static final int STRING_MSG_VIDEO_INIT = R.string.lib_msg_init_wait;
    public static final int STRING_MSG_DEL_ALL_EPUB = R.string.lib_msg_delete_down_epub;
    public static final int STRING_FIRST_PAGE = R.string.lib_viewer_msg_first_page;
    public static final int STRING_LAST_PAGE = R.string.lib_viewer_msg_last_page;

    /**
     * Unlike the other entries, this one and the memo icons are not final, so code can assign
     * another drawable at run time; because they are static, every later reader sees the new
     * value.
     */
    public static int DRAW_BOOKNORMAL = R.drawable.ebook_libmenu_booknornal;
    public static int DRAW_BOOKMARKED = R.drawable.ebook_libmenu_norest;
    public static final int DRAW_PLAY_M = R.drawable.image_of_play_s;
    public static final int DRAW_AUDIO = R.drawable.ebook_libmenu_audio_gray;
    public static final int DRAW_AUDIO_PAUSE = R.drawable.ebook_libmenu_audio_pasue_gray;
    public static final int DRAW_MAP_M = R.drawable.image_of_map_s;
    public static int DRAW_MEMO = R.drawable.ebook_libmenu_memo_nm;
    public static int DRAW_MEMO_SET = R.drawable.ebook_libmenu_memo_set;

    /**
     * The _N and _P constants form two-state image pairs, the same pattern as the primary pair
     * below.
     */
    public static final int DRAW_BTN_LIB_OTHER_N = R.drawable.ebook_other;
    public static final int DRAW_BTN_LIB_OTHER_P = R.drawable.ebook_other_r;

    public static final int DRAW_BTN_LOG_IN = R.drawable.button_login;
    public static final int DRAW_BTN_LOG_OUT = R.drawable.button_logout;
    public static final int DRAW_BTN_LIB_PRIMARY_N = R.drawable.ebook_primary_n;
    public static final int DRAW_BTN_LIB_PRIMARY_p = R.drawable.ebook_primary_p;

}
