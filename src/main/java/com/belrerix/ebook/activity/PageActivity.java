/*
 * Shows a downloaded book page by page. initData reads data.json from the directory passed as
 * "path", builds a PageAdapter for the ScrollableViewPager and a CatalogAdapter for the chapter
 * drawer, and applies the saved speed, transaction and rect settings. Toolbar buttons open a
 * settings popup, the catalog drawer, and a bar under the pager for repeat or continuous reading;
 * while one reading mode is on, the other's button is disabled. The BookListBean's had_buy flag
 * gates chapters after the first, and buyBook or getBookInfo set it to 1 before redrawing. The
 * adapter field stays null when no book loads, so most handlers check it, and the lifecycle
 * callbacks pass pause, stop and destroy on to it.
 */
package com.belrerix.ebook.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerix.ebook.R;
import com.belrerix.ebook.adapter.CatalogAdapter;
import com.belrerix.ebook.adapter.PageAdapter;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.BookBean;
import com.belrerix.ebook.bean.BookInfoBean;
import com.belrerix.ebook.bean.BookListBean;
import com.belrerix.ebook.bean.BuyBookBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.FileIOUtils;
import com.belrerix.ebook.utils.FileUtils;
import com.belrerix.ebook.utils.SpUtils;
import com.belrerix.ebook.utils.ToastUtil;
import com.belrerix.ebook.wiget.ScrollableViewPager;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

/**
 * Implements OnClickListener for the previous and next page buttons, the catalog button and the
 * drawer's close icon. The settings, repeat and continuous buttons use their own listeners
 * instead.
 */
public class PageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null if the book directory or its data.json is missing or unparsable. Callers must
     * check it before use.
     */
    PageAdapter adapter;
    private ScrollableViewPager vp;
    private DrawerLayout drawerLayout;
    private PopupWindow settingWindow;
    private PopupWindow readWindow;
    private TextView readTextView;
    /**
     * Request code for the LoginActivity launched from the catalog's purchase dialog. When it
     * returns RESULT_OK, onActivityResult re-checks payment through getBookInfo.
     */
    public static final int BUY_BOOK = 15;
    BookListBean bean;

    /**
     * When true, toolbar icons are drawn at half their minimum size and the _land variants of the
     * popup layouts are inflated.
     */
    private boolean land = false;
    private SeekBar sbSpeed;
    private Switch stTransaction;
    private Switch stRect;
    private TextView tvTransaction;

    /**
     * Chapter list from data.json. The catalog adapter is built from the same list, so a catalog
     * position indexes it directly.
     */
    private List<BookBean.ChaptersBean> chapters;

    /**
     * The caller gets RESULT_OK for request code BookListActivity.READ_BOOK once the book is bought
     * here, from either buyBook or getBookInfo.
     */
    public static void actionStart(BaseActivity activity, String path, BookListBean bean) {
        Intent intent = new Intent(activity, PageActivity.class);
        intent.putExtra("path", path);
        // The bean travels as a Serializable extra and is read back with getSerializableExtra in
        // initData.
        intent.putExtra("bean", bean);
        activity.startActivityForResult(intent, BookListActivity.READ_BOOK);
    }

    @Override
    protected int getLayoutId() {
        // Locks the screen to portrait whenever the layout id is requested.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_page;
    }

    /**
     * Purchase prompt, built once in initData. getBookInfo shows it again when the book is still
     * unpaid, and so does cancelling the low-balance dialog in buyBook.
     */
    AlertDialog dialog;

    @Override
    protected void initData() {
        dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您尚未购买此教材，是否确认购买？")
                .setPositiveButton("确定", (dialogInterface, which) -> {
                    // Logged-in users buy at once. Otherwise LoginActivity starts without a
                    // request code, so no payment re-check runs when it returns, unlike the
                    // catalog prompt.
                    if (CacheData.isLogin()) {
                        buyBook();
                    } else {
                        startActivity(new Intent(PageActivity.this, LoginActivity.class));
                    }
                })
                .setNegativeButton("取消", (dialogInterface, which) -> {
                    // Declining the purchase closes the reader.
                    finish();
                })
                .create();
        LinearLayout llTopBar = findViewById(R.id.ll_top_bar);
        View bottomView = findViewById(R.id.view_bottom);
        tvTransaction = findViewById(R.id.tv_transaction);
        // setCompoundDrawables draws nothing unless bounds are set, so each icon gets explicit
        // bounds. In land mode a 48x48 minimum size becomes 24x24.
        Drawable drawablePre = getResources().getDrawable(R.drawable.img_pre_page);
        if (land) {
            drawablePre.setBounds(0, 0, drawablePre.getMinimumWidth() / 2, drawablePre.getMinimumHeight() / 2);
        } else {
            drawablePre.setBounds(0, 0, drawablePre.getMinimumWidth(), drawablePre.getMinimumHeight());
        }
        TextView tvPre = findViewById(R.id.tv_pre_page);
        tvPre.setCompoundDrawables(null, drawablePre, null, null);
        tvPre.setOnClickListener(this);
        TextView tvNext = findViewById(R.id.tv_next_page);
        Drawable drawableNext = getResources().getDrawable(R.drawable.img_next_page);
        if (land) {
            drawableNext.setBounds(0, 0, drawableNext.getMinimumWidth() / 2, drawableNext.getMinimumHeight() / 2);
        } else {
            drawableNext.setBounds(0, 0, drawableNext.getMinimumWidth(), drawableNext.getMinimumHeight());
        }
        tvNext.setCompoundDrawables(null, drawableNext, null, null);
        tvNext.setOnClickListener(this);
        TextView tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        Drawable drawableRight = getResources().getDrawable(R.drawable.img_catalog_white);
        if (land) {
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth() / 2, drawableRight.getMinimumHeight() / 2);
        } else {
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        }
        // Highlighted variant. The drawer listener swaps it in while the catalog is open.
        Drawable drawableRightS = getResources().getDrawable(R.drawable.img_catalog_dark_blue);
        if (land) {
            drawableRightS.setBounds(0, 0, drawableRightS.getMinimumWidth() / 2, drawableRightS.getMinimumHeight() / 2);
        } else {
            drawableRightS.setBounds(0, 0, drawableRightS.getMinimumWidth(), drawableRightS.getMinimumHeight());
        }
        tvRight.setText(R.string.catalog);
        tvRight.setTextColor(getResources().getColor(R.color.white));
        tvRight.setCompoundDrawables(null, drawableRight, null, null);
        tvRight.setOnClickListener(this);
        TextView tvSetting = findViewById(R.id.tv_setting);
        Drawable drawableSetting = getResources().getDrawable(R.drawable.img_page_setting_white);
        if (land) {
            drawableSetting.setBounds(0, 0, drawableSetting.getMinimumWidth() / 2, drawableSetting.getMinimumHeight() / 2);
        } else {
            drawableSetting.setBounds(0, 0, drawableSetting.getMinimumWidth(), drawableSetting.getMinimumHeight());
        }
        Drawable drawableSettingS = getResources().getDrawable(R.drawable.img_page_setting_dark_blue);
        if (land) {
            drawableSettingS.setBounds(0, 0, drawableSettingS.getMinimumWidth() / 2, drawableSettingS.getMinimumHeight() / 2);
        } else {
            drawableSettingS.setBounds(0, 0, drawableSettingS.getMinimumWidth(), drawableSettingS.getMinimumHeight());
        }
        tvSetting.setText(R.string.setting);
        tvSetting.setTextColor(getResources().getColor(R.color.white));
        tvSetting.setCompoundDrawables(null, drawableSetting, null, null);
        // Closes the catalog first so the drawer and the settings popup never show together. A
        // second tap dismisses the popup, and its dismiss listener then restores the white icon.
        tvSetting.setOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            }
            if (settingWindow.isShowing()) {
                settingWindow.dismiss();
            } else {
                tvSetting.setTextColor(getResources().getColor(R.color.text_light_dark_blue));
                tvSetting.setCompoundDrawables(null, drawableSettingS, null, null);
                settingWindow.showAsDropDown(llTopBar);
            }
        });
        TextView tvRepeatRead = findViewById(R.id.tv_repeat);
        Drawable drawableRepeat = getResources().getDrawable(R.drawable.img_repeat_white);
        if (land) {
            drawableRepeat.setBounds(0, 0, drawableRepeat.getMinimumWidth() / 2, drawableRepeat.getMinimumHeight() / 2);
        } else {
            drawableRepeat.setBounds(0, 0, drawableRepeat.getMinimumWidth(), drawableRepeat.getMinimumHeight());
        }
        Drawable drawableRepeatS = getResources().getDrawable(R.drawable.img_repeat_dark_blue);
        if (land) {
            drawableRepeatS.setBounds(0, 0, drawableRepeatS.getMinimumWidth() / 2, drawableRepeatS.getMinimumHeight() / 2);
        } else {
            drawableRepeatS.setBounds(0, 0, drawableRepeatS.getMinimumWidth(), drawableRepeatS.getMinimumHeight());
        }
        tvRepeatRead.setText(R.string.repeat);
        tvRepeatRead.setTextColor(getResources().getColor(R.color.white));
        tvRepeatRead.setCompoundDrawables(null, drawableRepeat, null, null);
        TextView tvContinuityRead = findViewById(R.id.tv_duration_read);
        Drawable drawableContinuity = getResources().getDrawable(R.drawable.img_duraction_white);
        if (land) {
            drawableContinuity.setBounds(0, 0, drawableContinuity.getMinimumWidth() / 2, drawableContinuity.getMinimumHeight() / 2);
        } else {
            drawableContinuity.setBounds(0, 0, drawableContinuity.getMinimumWidth(), drawableContinuity.getMinimumHeight());
        }
        Drawable drawableContinuityS = getResources().getDrawable(R.drawable.img_duraction_dark_blue);
        if (land) {
            drawableContinuityS.setBounds(0, 0, drawableContinuityS.getMinimumWidth() / 2, drawableContinuityS.getMinimumHeight() / 2);
        } else {
            drawableContinuityS.setBounds(0, 0, drawableContinuityS.getMinimumWidth(), drawableContinuityS.getMinimumHeight());
        }
        tvContinuityRead.setText(R.string.duration);
        tvContinuityRead.setTextColor(getResources().getColor(R.color.white));
        tvContinuityRead.setCompoundDrawables(null, drawableContinuity, null, null);
        findViewById(R.id.iv_catalog).setOnClickListener(this);
        vp = findViewById(R.id.vp);

        drawerLayout = findViewById(R.id.dl_catalog);
        // Locked closed so the drawer cannot be swiped open. Only tv_right opens it, through
        // onClick.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                tvRight.setCompoundDrawables(null, drawableRightS, null, null);
                tvRight.setTextColor(getResources().getColor(R.color.text_light_dark_blue));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                tvRight.setCompoundDrawables(null, drawableRight, null, null);
                tvRight.setTextColor(getResources().getColor(R.color.white));
            }
        });
        // 展开阅读设置窗口
        settingWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Giving the popup a background lets outside touches and the back key dismiss it on older
        // platform versions.
        settingWindow.setBackgroundDrawable(new BitmapDrawable());
        settingWindow.setOutsideTouchable(true);
        settingWindow.setFocusable(true);
        // Runs on every dismissal, whether from an outside touch or a second tap, so the
        // highlighted look never lingers.
        settingWindow.setOnDismissListener(() -> {
            tvSetting.setTextColor(getResources().getColor(R.color.white));
            tvSetting.setCompoundDrawables(null, drawableSetting, null, null);
        });
        View settingView;
        if (land) {
            settingView = LayoutInflater.from(this).inflate(R.layout.layout_page_setting_land, null);
        } else {
            settingView = LayoutInflater.from(this).inflate(R.layout.layout_page_setting, null);
        }
        sbSpeed = settingView.findViewById(R.id.sb_play_speed);
        // The default progress of 50 maps to speed 1.0 through the division by 50 below.
        int playSpeed = (int) SpUtils.get("playSpeed", 50);
        sbSpeed.setProgress(playSpeed);
        stTransaction = settingView.findViewById(R.id.switch_transaction);
        boolean showTransaction = (boolean) SpUtils.get("showTransaction", true);
        stTransaction.setChecked(showTransaction);
        stRect = settingView.findViewById(R.id.switch_rect);
        boolean showRect = (boolean) SpUtils.get("showRect", true);
        stRect.setChecked(showRect);
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Without a book there is no adapter; the progress is still saved in onPause.
                if (adapter == null) {
                    return;
                }
                // Progress becomes speed by dividing by 50, with a floor of 0.5 for anything up to
                // 25. Progress 100 gives 2.0, 26 gives 0.52 and 10 gives 0.5.
                float speed = ((float) i / 50);
                if (i <= 25) {
                    speed = 0.5f;
                }
                // Below Android M the speed is not applied and a toast appears on every change.
                // The progress is still saved in onPause.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    adapter.setSpeed(speed);
                    // Rebinds the pages so the new setting reaches them.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast("您的设备不支持语速调节", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Turning the switch on or off updates the adapter at once. The checked state is saved in
        // onPause.
        stTransaction.setOnCheckedChangeListener((compoundButton, b) -> {
            if (adapter == null) {
                return;
            }
            adapter.setTransaction(b);
            adapter.notifyDataSetChanged();
        });
        stRect.setOnCheckedChangeListener((compoundButton, b) -> {
            if (adapter == null) {
                return;
            }
            adapter.setRect(b);
            adapter.notifyDataSetChanged();
        });
        settingWindow.setContentView(settingView);
        // 重复阅读窗口
        readWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the pager underneath keeps receiving touches while the reading bar is
        // shown.
        readWindow.setFocusable(false);
        // The dismiss listener receives the views and normal icons that onReadWindowDismiss needs
        // to undo the highlight.
        readWindow.setOnDismissListener(new PageActivityDismissListener(this, tvRepeatRead, drawableRepeat, tvRight, tvContinuityRead, drawableContinuity));
        View repeatView;
        if (land) {
            repeatView = LayoutInflater.from(this).inflate(R.layout.layout_repeat_window_land, null);
        } else {
            repeatView = LayoutInflater.from(this).inflate(R.layout.layout_repeat_window, null);
        }
        TextView tvReadTip1 = repeatView.findViewById(R.id.tv_read_tip1);
        TextView tvReadTip2 = repeatView.findViewById(R.id.tv_read_tip2);
        TextView tvReadExit = repeatView.findViewById(R.id.tv_exit_read);
        // One bar serves both modes. readTextView records which button opened it, and that decides
        // which adapter mode is switched off.
        tvReadExit.setOnClickListener(view -> {
            readWindow.dismiss();
            if (readTextView == tvContinuityRead) {
                adapter.setDuration(false);
            } else {
                adapter.setRepeat(false);
            }
        });
        readWindow.setContentView(repeatView);

        // 重复阅读
        tvRepeatRead.setOnClickListener(new PageActivityTabClickListener(this, tvRight, tvContinuityRead, tvReadTip1, tvReadTip2, tvReadExit, tvRepeatRead, drawableRepeatS, bottomView, llTopBar));
        // 连续阅读
        tvContinuityRead.setOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            }
            if (readWindow.isShowing()) {
                readWindow.dismiss();
                adapter.setDuration(false);
                tvRight.setEnabled(true);
                tvRepeatRead.setEnabled(true);
            } else {
                // Without a book, or if the adapter refuses continuous mode, nothing changes and
                // the bar stays hidden.
                if (adapter == null || !adapter.setDuration(true)) {
                    return;
                }
                tvRight.setEnabled(false);
                tvRepeatRead.setEnabled(false);
                tvReadTip1.setText(R.string.continuity_read_tip1);
                tvReadTip2.setText(R.string.continuity_read_tip2);
                tvReadExit.setText(R.string.continuity_read_exit);
                readTextView = tvContinuityRead;
                tvContinuityRead.setTextColor(getResources().getColor(R.color.text_light_dark_blue));
                tvContinuityRead.setCompoundDrawables(null, drawableContinuityS, null, null);
                // Places the bar directly below the pager: its y offset is the top bar's height
                // plus the pager's height, measured from the top.
                readWindow.showAtLocation(bottomView, Gravity.TOP, 0, llTopBar.getHeight() + vp.getHeight());
            }
        });

        RecyclerView rlvCatalog = findViewById(R.id.rlv_catalog);
        rlvCatalog.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        // 读取文件数据
        String path = getIntent().getStringExtra("path");
        bean = (BookListBean) getIntent().getSerializableExtra("bean");
        File file = FileUtils.getFileByPath(path);
        // If the directory is missing, no adapter is created and the pager stays empty.
        if (file.exists()) {
            String data = FileIOUtils.readFile2String(file.getPath() + File.separator +
                    "data.json");
            // Gson returns null for a null or empty string, and the guard below then leaves
            // everything unset.
            BookBean bookBean = new Gson().fromJson(data, BookBean.class);
            if (bookBean != null) {
                chapters = bookBean.getChapters();
                CatalogAdapter catalogAdapter = new CatalogAdapter(chapters, land);
                rlvCatalog.setAdapter(catalogAdapter);
                catalogAdapter.setOnItemClickListener((itemView, position) -> {
                    // The first chapter is free. Any later chapter of an unbought book opens a
                    // purchase prompt instead of jumping to it.
                    if (position > 0 && bean.getHad_buy() == 0) {
                        new AlertDialog.Builder(PageActivity.this)
                                .setTitle("提示")
                                .setMessage("您尚未购买此教材，是否确认购买？")
                                .setPositiveButton("确定", (dialogInterface, which) -> {
                                    if (CacheData.isLogin()) {
                                        buyBook();
                                    } else {
                                        // Started for result with BUY_BOOK, so after logging in
                                        // the purchase state is fetched again in getBookInfo.
                                        startActivityForResult(new Intent(PageActivity
                                                .this, LoginActivity.class), BUY_BOOK);
                                    }
                                })
                                .setNegativeButton("取消", (dialogInterface, which) -> {
                                    finish();
                                })
                                .show();
                    } else {
                        // Jumps straight to the chapter's first page without the scroll animation,
                        // then closes the drawer.
                        vp.setCurrentItem(chapters.get(position).getStart_page(), false);
                        drawerLayout.closeDrawer(Gravity.END);
                    }
                });
                // 初始化分页数据
                adapter = new PageAdapter(this, bookBean, vp, bean);
                adapter.setOnTransactionChangeListener(transaction -> {
                    // An empty or null text hides the label completely rather than showing a blank
                    // bar.
                    if (TextUtils.isEmpty(transaction)) {
                        tvTransaction.setVisibility(View.GONE);
                    } else {
                        tvTransaction.setVisibility(View.VISIBLE);
                        tvTransaction.setText(transaction);
                    }
                });
                // Flags 0 and 1 change only the first tip line. Flag 2 also disables the catalog
                // button and replaces both tips. Any other flag is ignored.
                adapter.setOnRepeatReadListener(flag -> {
                    switch (flag) {
                        case 0:
                            tvReadTip1.setText(R.string.repeat_read_tip1_1);
                            break;
                        case 1:
                            tvReadTip1.setText(R.string.repeat_read_tip1_2);
                            break;
                        case 2:
                            tvRight.setEnabled(false);
                            tvReadTip1.setText(R.string.repeat_read_mode_tip);
                            tvReadTip2.setText(R.string.repeat_read_mode_tip2);
                            break;
                        default:
                            break;
                    }
                });
                // Same progress-to-speed mapping as the seek bar listener, so a saved progress of
                // 20 starts at 0.5 and 75 at 1.5.
                if (playSpeed <= 25) {
                    adapter.setSpeed(0.5f);
                } else {
                    adapter.setSpeed((float) playSpeed / 50);
                }
                adapter.setTransaction(showTransaction);
                adapter.setRect(showRect);
                // Attached only after speed, transaction and rect are set, so the first pages bind
                // with the saved settings.
                vp.setAdapter(adapter);
            }
        }
    }

    /**
     * Restores the white icon on whichever button opened the bar and re-enables the other two
     * buttons. readTextView is assigned before the bar is shown in both modes, so it names the
     * mode being left.
     */
    static void onReadWindowDismiss(PageActivity activity, TextView tvRepeatRead, Drawable drawableRepeat, TextView tvRight, TextView tvContinuityRead, Drawable drawableContinuity) {
        activity.readTextView.setTextColor(activity.getResources().getColor(R.color.white));
        if (activity.readTextView == tvRepeatRead) {
            activity.readTextView.setCompoundDrawables(null, drawableRepeat, null, null);
            tvRight.setEnabled(true);
            tvContinuityRead.setEnabled(true);
        } else if (activity.readTextView == tvContinuityRead) {
            activity.readTextView.setCompoundDrawables(null, drawableContinuity, null, null);
            tvRight.setEnabled(true);
            tvRepeatRead.setEnabled(true);
        }
    }

    /**
     * Opens or closes the bar in repeat mode, as the continuous button's listener does for its own
     * mode. Unlike that path, the return value of setRepeat(true) is not checked, so the bar
     * always opens once an adapter exists.
     */
    static void onRepeatReadClick(PageActivity activity, TextView tvRight, TextView tvContinuityRead, TextView tvReadTip1, TextView tvReadTip2, TextView tvReadExit, TextView tvRepeatRead, Drawable drawableRepeatS, View bottomView, LinearLayout llTopBar, View view) {
        // Closes the catalog so it cannot stay open over the reading bar.
        if (activity.drawerLayout.isDrawerOpen(Gravity.END)) {
            activity.drawerLayout.closeDrawer(Gravity.END);
        }
        // A tap while the bar is showing leaves repeat mode. The continuous button becomes usable
        // again, both here and in the dismiss listener.
        if (activity.readWindow.isShowing()) {
            activity.readWindow.dismiss();
            activity.adapter.setRepeat(false);
            tvRight.setEnabled(true);
            tvContinuityRead.setEnabled(true);
        } else {
            if (activity.adapter == null) {
                return;
            }
            activity.adapter.setRepeat(true);
            // Only the continuous button is disabled here. The catalog button is disabled later,
            // when the adapter reports flag 2.
            tvContinuityRead.setEnabled(false);
            tvReadTip1.setText(R.string.repeat_read_tip1_1);
            tvReadTip2.setText(R.string.repeat_read_tip2);
            tvReadExit.setText(R.string.repeat_read_exit);
            // 重复阅读
            activity.readTextView = tvRepeatRead;
            tvRepeatRead.setTextColor(activity.getResources().getColor(R.color.text_light_dark_blue));
            tvRepeatRead.setCompoundDrawables(null, drawableRepeatS, null, null);
            activity.readWindow.showAtLocation(bottomView, Gravity.TOP, 0, llTopBar.getHeight() + activity.vp.getHeight());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause so the next initData restores the seek bar, the switches and the
        // adapter settings. These views come from initData and must exist by then.
        SpUtils.set("playSpeed", sbSpeed.getProgress());
        SpUtils.set("showTransaction", stTransaction.isChecked());
        SpUtils.set("showRect", stRect.isChecked());
        if (adapter != null) {
            // Lets the adapter pause whatever it is playing. Stop and destroy are forwarded the
            // same way below.
            adapter.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    public void buyBook() {
        // Buys the book by its id. On success the cached account balance is replaced by the amount
        // returned in the response.
        getData(Api.getDefaultService().buyBook(bean.getId()),
                new RxObserver<BaseEntity<BuyBookBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<BuyBookBean> data) {

                ToastUtil.showToast("购买成功", Toast.LENGTH_SHORT);
                CacheData.getInfoBean().setAmount(data.getData().getAmount());
                // Stores the changed info bean back so the new balance persists beyond this
                // screen.
                CacheData.setInfoBean(CacheData.getInfoBean());
                // Marks the book bought and reports RESULT_OK to the caller started through
                // actionStart. The redraw lets the adapter drop whatever it shows for unbought
                // books.
                bean.setHad_buy(1);
                setResult(RESULT_OK);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // Only this exact server message offers a trip to the wallet. Other errors go to
                // RxObserver's default handling.
                if (TextUtils.equals("余额不足，请先充值", error)) {
                    new AlertDialog.Builder(PageActivity.this).setTitle("提示")
                            .setMessage(error)
                            .setPositiveButton("去充值", (dialogInterface, which) -> {
                                startActivity(new Intent(PageActivity.this, MyWalletActivity.class));
                            })
                            .setNegativeButton("取消", (dialogInterface, which) -> {
                                // Cancelling the top-up reopens the purchase prompt, which again
                                // offers to buy or to leave the reader.
                                PageActivity.this.dialog.show();
                            })
                            .show();
                } else {
                    super.onError(error);
                }

            }
        });
    }

    private void getBookInfo() {
        getData(Api.getDefaultService().getBookInfo(bean.getId()),
                new RxObserver<BaseEntity<BookInfoBean>>(this, true) {
                    @Override
                    public void onSuccess(BaseEntity<BookInfoBean> data) {
                        // A pay_status of 1 counts as bought. Any other value shows the purchase
                        // prompt again.
                        if (data.getData().getPay_status() == 1) {
                            bean.setHad_buy(1);
                            setResult(RESULT_OK);
                            adapter.notifyDataSetChanged();
                        } else {
                            PageActivity.this.dialog.show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the login started from the catalog prompt. A cancelled login leaves the
        // book unbought.
        if (requestCode == BUY_BOOK && resultCode == RESULT_OK) {
            getBookInfo();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pre_page:
                // Stays on page 0 rather than moving to a negative index.
                if (vp.getCurrentItem() > 0) {
                    vp.setCurrentItem(vp.getCurrentItem() - 1);
                }
                break;

            case R.id.tv_next_page:
                // Does nothing on the last page, or without a book.
                if (adapter != null && vp.getCurrentItem() < adapter.getCount() - 1) {
                    vp.setCurrentItem(vp.getCurrentItem() + 1);
                }
                break;
            // 展开章节列表
            case R.id.tv_right:
                // Toggles the catalog drawer. Its listener updates this button's icon and color.
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
                break;
            case R.id.iv_catalog:
                // Close icon inside the drawer itself.
                drawerLayout.closeDrawer(Gravity.END);
                break;
        }
    }
}
