package jp.cybevel.ebookset.app1.PM0006657;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;

/** トップ画面 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {
  private enum LAYOUT_TYPE {
    /** トップ */
    TOP,
    /** ライブラリ */
    LIBRARY,
    /** マイライブラリ */
    MYLIB,
    /** マイライブラリ（編集） */
    MYLIB_EDIT,
    /** ラインナップ */
    LINEUP,
    /** カテゴリ */
    CATEGORY,
    /** 検索 */
    SEARCH,
    /** 動画 */
    MOVIE,
    /** 連絡事項 */
    BOARD,
    /** サイト・会社案内 */
    COMPANYINFO,
    /** 代理店 */
    REPRESENT,
    /** 企業情報 */
    ENTERPRISE,
    QUICK,
  }

  private enum LIB_TYPE {
    /** ライブラリ(デフォルト) */
    LIB_DEFAULT,
    /** ライブラリ(軽量) */
    LIB_LIGHT,
    /** マイライブラリ */
    LIB_MY,
  }

  /** Catalog Cloud App起動（未インストールならマーケットへ誘導） */
  public void startCatalogCloudApplication() {
    final String pName = "kr.global.ebookset.cloud";
    // Returns null when the package is absent or has no launcher activity. Either case offers the
    // store page for the same package name.
    Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(pName);
    if (launchIntentForPackage != null) {
      startActivity(launchIntentForPackage);
    } else {
      DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          EBookUtil.startApplicationMarket(EBookMainTop.this, pName);
        }
      };
      new AlertDialog.Builder(this).setMessage(R.string.need_install_catalog_cloud_do_you_install)
      .setPositiveButton(R.string.yes, listenerYes).setNegativeButton(R.string.no, null).show();
    }
  }

  public void showUseCoupon1ConfirmDialog(final String idx) {
    DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        useCoupon1(idx);
      }
    };
    new AlertDialog.Builder(this).setTitle(R.string.coupon1_use_of_coupon)
    .setMessage(R.string.coupon1_use_description_before).setPositiveButton(R.string.coupon1_use, positiveButtonListener)
    .setNegativeButton(R.string.coupon1_cancel, null).show();
  }

  public void useCoupon1(final String idx) {
    JsonEnterpriseTask task = new JsonEnterpriseTask(this, null, "useCoupon1", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
      @Override public void run(JsonEnterpriseTask.FAILURE_CONTENT failure) {
        // On success the notice is shown and the coupon1 menu is opened under the current
        // previewTitle. Every failure kind gets the same toast.
        if (failure == null) {
          new AlertDialog.Builder(EBookMainTop.this).setTitle(R.string.coupon1_notice).setMessage(R.string.coupon1_thanks).show();
          goMenu(DataManager.MENU.coupon1, previewTitle, false);
        } else {
          switch (failure) {
          default:
            break;
          }
          showToast(R.string.msg_get_company_fail);
        }
      }
    });
    task.execute(idx);
  }

  /**
   * Back stack of enterprise screens. The newest scene is last. A step is only staged by the
   * perform methods and is recorded when applySuccess is called.
   */
  public static class EnterpriseSceneList extends ArrayList<EnterpriseScene> {
    private EnterpriseScene nextEnterpriseScene;

    private int backIndex;

    private EBookMainTop context;

    public EnterpriseSceneList(EBookMainTop context) {
      this.context = context;
    }

    public void performStart(DataManager.MENU_TYPE menuType, String title) {
      // Starting a flow discards the old stack, so back navigation never leaves this flow.
      clear();
      performNext(menuType, title);
    }

    public void performStartNoConnect(DataManager.MENU_TYPE menuType, String title) {
      clear();
      performNextNoConnect(menuType, title);
    }

    public void performNext(DataManager.MENU_TYPE menuType, String title) {
      // Staged before the request so a later applySuccess can push it. connect true means going
      // back to it requests it again.
      nextEnterpriseScene = new EnterpriseScene(menuType, title, true);
      context.requestEnterprise(menuType, title);
    }

    public void performNextNoConnect(DataManager.MENU_TYPE menuType, String title) {
      // connect false means going back redraws it through showEnterprise without a request.
      nextEnterpriseScene = new EnterpriseScene(menuType, title, false);
      context.previewTitle = title;
      context.showEnterprise(menuType);
    }

    public void performRefresh() {
      performBack(0);
    }

    public void performBack(int i) {
      // Clearing the staged scene makes applySuccess trim the stack instead of pushing.
      nextEnterpriseScene = null; // 戻るときは加えない。
      backIndex = i;
      // Index i counts back from the newest scene: 0 is the current scene, so performRefresh
      // reloads it. With 4 scenes, performBack(2) shows index 1. i must be below size() or get()
      // throws.
      EnterpriseScene es = get(size() - 1 - i);
      if (es.connect) {
        context.requestEnterprise(es.menuType, es.title);
      } else {
        context.previewTitle = es.title;
        context.showEnterprise(es.menuType);
      }
    }

    /**
     * Commits the step staged by the last perform call: a forward step pushes its scene, a back
     * step trims. Both fields are reset so a second call changes nothing.
     */
    public void applySuccess() {
      if (nextEnterpriseScene != null) {
        add(nextEnterpriseScene);
      } else {
        int s = size();
        // Drops the newest backIndex scenes, so the one shown by performBack becomes the top. With
        // 4 scenes and backIndex 2, this removes indices 2 and 3 and leaves 2. removeRange is
        // protected in ArrayList, so it is reachable only because this class extends it.
        removeRange(s - backIndex, s);
      }
      nextEnterpriseScene = null;
      backIndex = 0;
    }
  }

  private static class EnterpriseScene {
    public DataManager.MENU_TYPE menuType;
    public String title;
    boolean connect;

    public EnterpriseScene(DataManager.MENU_TYPE menuType, String title, boolean connect) {
      this.menuType = menuType;
      this.title = title;
      this.connect = connect;
    }
  }
// >>> [Permission Check]

  @Override
  public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 結果は grantResults で取得できます。
    if (0 == grantResults.length) {
      return;
    }
    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Each request code stands for one permission: 7000 location, 7001 camera, 7002 contacts.
      // Any other code throws, so a new code needs a case in both switches.
      switch (requestCode) {
      case 7000:
        onGrantedPermissionAccessFineLocation();
        break;
      case 7001:
        onGrantedPermissionCamera();
        break;
      case 7002:
        onGrantedPermissionReadContacts();
        break;
      default:
        throw new IllegalArgumentException();
      }
    } else { // Denied
      switch (requestCode) {
      case 7000:
        onDeniedPermissionAccessFineLocation();
        break;
      case 7001:
        onDeniedPermissionCamera();
        break;
      case 7002:
        onDeniedPermissionReadContacts();
        break;
      default:
        throw new IllegalArgumentException();
      }
    }
  }

  private void onGrantedPermissionAccessFineLocation() {
    // NOP
  }
  private void onDeniedPermissionAccessFineLocation() {
    // NOP
  }

  private void onGrantedPermissionCamera() {
    startQrCodeReadActivity();
  }
  private void onDeniedPermissionCamera() {
    // Once camera is denied, the user is sent to the app's system settings under request code
    // 1010, not 7001.
    leadToGrantPermission(1010, R.string.permission_stamp_0, R.string.permission_stamp_1);
  }

  private void onGrantedPermissionReadContacts() {
    showLink(previewTitle);
  }
  private void onDeniedPermissionReadContacts() {
    // shouldShowRequestPermissionRationale exists only from API 23. Below that a denial does
    // nothing here.
    if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
      // The toast shows only when the system still allows a rationale. When it does not, the
      // denial passes silently.
      if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
        showToastLong(R.string.permission_web_view_2);
        return;
      }
    }
  }

  private void leadToGrantPermission(final int requestCode, int alertTitleId, final int toastId) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.parse("package:" + getPackageName()))
        , requestCode
        );
        // The 1000 ms delay lets the toast appear after the settings screen has opened, not under
        // the dialog.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            showToastLong(toastId);
          }
        }, 1000);
      }
    };
       new AlertDialog.Builder(EBookMainTop.this)
       .setMessage(alertTitleId)
       .setPositiveButton(R.string.permission_activate, listener)
       .setNegativeButton(R.string.permission_cancel, null)
       .show();
  }
// <<< [Permission Check]


   class BaseBoardAdapter extends BaseAdapter {
        public BaseBoardAdapter() {

        }

        /**
         * Row count follows isBoard: board posts when true, image menu entries when false. A null
         * list counts as empty.
         */
        @Override
        public int getCount() {
            if (isBoard) {
                if (mBoardList == null) {
                    return 0;
                } else {
                    return mBoardList.size();
                }
            } else {
                if (mImageMenuList == null) {
                    return 0;
                } else {
                    return mImageMenuList.size();
                }

            }
        }

        @Override
        public Object getItem(int position) {
            if (isBoard) {
                if (mBoardList == null) {
                    return null;
                } else {
                    return mCategoryAdapterOrder.get(position);
                }
            } else {
                if (mImageMenuList == null) {
                    return null;
                } else {
                    return mCategoryAdapterOrder.get(position);
                }
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
  }

   class BoardContentAdapter extends BaseBoardAdapter {
        public BoardContentAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (isBoard) {
                // listview for board
                if (mBoardList == null) {
                    return convertView;
                }
                if (convertView == null) {

                    view = mInflater.inflate(R.layout.list_board, parent, false);
                } else {
                    view = convertView;
                }

                ViewGroup vg = (ViewGroup) view;

                // In list_board the title is child 0 and the date is child 1. The layout must keep
                // that order.
                TextView tvTitle = (TextView) vg.getChildAt(0);
                TextView tvDate = (TextView) vg.getChildAt(1);

                tvTitle.setText(mBoardList.get(position).getTitle());
                tvDate.setText(mBoardList.get(position).getDate());
                // The post body rides on the title view's tag for the click handler.
                tvTitle.setTag(mBoardList.get(position).getContent());

                Intent intent = getIntent();

                // 指定された記事があれば自動で開く
                String idx = intent.getStringExtra("idx");
                // Prefixing "" lets a non-String idx be compared to the extra. A missing extra is
                // null and never matches.
                if (("" + mBoardList.get(position).getIdx()).equals(idx)) {
                    // Opens the requested post by firing the list's click listener, which must
                    // already be set.
                    mListViewBoard.getOnItemClickListener().onItemClick(null, view, position, 0);
                    // The extra is removed so the post opens once, not again each time the row is
                    // rebuilt.
                    getIntent().removeExtra("idx");
                }

            } else {
                // MainUIImageMenu
                if (mImageMenuList == null) {
                    return convertView;
                }
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.list_image, parent, false);
                } else {
                    view = convertView;
                }
                TextView tvTitle = (TextView) view.findViewById(R.id.tvImageMenuTitle);
                ImageView iv = (ImageView) view.findViewById(R.id.ivImageMenuImg);
                HashMap<String, String> entry = mImageMenuList.get(position);
                tvTitle.setText(entry.get("single_title"));
                ImageLoader il = new ImageLoader(getApplicationContext());
                il.DisplayImage(entry.get("single_img"), 0, iv);
            }

            return view;
        }
    }

   class BoardAdapter extends BaseBoardAdapter {
        public BoardAdapter() {


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (isBoard) {
                // listview for board
                if (mBoardList == null) {
                    return convertView;
                }
                if (convertView == null) {

                    view = mInflater.inflate(R.layout.list_board, parent, false);
                } else {
                    view = convertView;
                }

                ViewGroup vg = (ViewGroup) view;

                TextView tvTitle = (TextView) vg.getChildAt(0);
                TextView tvDate = (TextView) vg.getChildAt(1);

                tvTitle.setText(mBoardList.get(position).getTitle());
                tvDate.setText(mBoardList.get(position).getDate());

            } else {
                // MainUIImageMenu
                if (mImageMenuList == null) {
                    return convertView;
                }
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.list_image, parent, false);
                } else {
                    view = convertView;
                }

                ViewGroup vg = (ViewGroup) view;

                // In list_image the title is child 1, unlike list_board.
                TextView tvTitle = (TextView) vg.getChildAt(1);

                tvTitle.setText(mImageMenuList.get(position).get("single_title"));

            }

            return view;
        }

    }

    private class CategotyAdapter extends BaseAdapter {
        public CategotyAdapter() {

        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TextView tv;

            if (convertView == null) {
                view = mInflater.inflate(R.layout.category_list_content, parent, false);
            } else {
                view = convertView;
            }
            tv = (TextView) view.findViewById(R.id.txt_category_list_name);
            // Rows follow mCategoryAdapterOrder. The tag keeps the key, and the visible name is
            // looked up by that key in mCategoryAdapterList.
            view.setTag(mCategoryAdapterOrder.get(position));
            tv.setText(mCategoryAdapterList.get((String) view.getTag()));

            return view;
        }

        public int getCount() {
            if (mCategoryAdapterOrder == null) {
                return 0;
            } else {
                return mCategoryAdapterOrder.size();
            }
        }

        public Object getItem(int position) {
            if (mCategoryAdapterOrder == null) {
                return null;
            } else {
                return mCategoryAdapterOrder.get(position);
            }
        }

    }

    // リストビュー用LayoutInflater
    private LayoutInflater mInflater;

    private ArrayList<BoardData> mBoardList;
    private HashMap<String, String> mCategoryAdapterList;
    private ArrayList<String> mCategoryAdapterOrder;

    // MainUiImageMenu
    private ArrayList<HashMap<String, String>> mImageMenuList;
    private String previewTitle;
    private ListView mListViewBoard;

  /**
   * Starts in board mode, so the adapters show board posts until this is cleared.
   */
  private boolean isBoard = true;

}
