/*
 * Runs a page-by-page book reader in a ViewPager, drawing every chapter's pages as PointImageViews
 * whose rectangles play spans of the chapter audio through one shared MediaPlayer. A rectangle
 * click resets the player and seeks to the span start. When the seek completes, playback starts
 * and runnables are posted on the shared Handler: one stops the span, and in continuous or repeat
 * mode another clicks the next span or turns the page. setPrimaryItem sets the current view that
 * setDuration, setRepeat and the page listener use. Unbought books show at most six pages.
 */
package com.belrerix.ebook.adapter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrerix.ebook.activity.LoginActivity;
import com.belrerix.ebook.activity.PageActivity;
import com.belrerix.ebook.bean.BookBean;
import com.belrerix.ebook.bean.BookListBean;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.DownLoadUtils;
import com.belrerix.ebook.utils.FileUtils;
import com.belrerix.ebook.utils.ToastUtil;
import com.belrerix.ebook.wiget.PointImageView;
import com.belrerix.ebook.wiget.ScrollableViewPager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends PagerAdapter {

	/**
	 * Holds every chapter's pages in chapter order, and a ViewPager position indexes this list
	 * directly.
	 */
	private List<BookBean.ChaptersBean.PagesBean> pages = new ArrayList<>();

	public interface onTitleChangeListener {
		void onTitleChange(String title);
	}

	public interface onTransactionChangeListener {
		void onTransactionChange(String text);
	}

	public interface OnRepeatReadListener {
		void onSelect(int flag);
	}

	private PageActivity activity;

	private onTitleChangeListener onTitleChangeListener;
	private onTransactionChangeListener onTransactionChangeListener;
	private OnRepeatReadListener onRepeatReadListener;

	/**
	 * Continuous-read mode: after each span the next one is clicked automatically, and the last
	 * span of a page turns to the next page.
	 */
	private boolean duration;

	private List<BookBean.ChaptersBean> chapters;

	private MediaPlayer player;

	private Handler handler = new Handler();

	private float speed = 1.0f;

	/**
	 * When set, each clicked span's n_title goes to the transaction listener, which is cleared
	 * with an empty string when the span stops or the page scrolls.
	 */
	private boolean transaction;

	private PointImageView currentImageView;
	/**
	 * Pages currently instantiated; destroyItem drops them, so the rectangle and touch toggles
	 * reach only pages still in the pager.
	 */
	private List<PointImageView> imageViews = new ArrayList<>();
	private boolean rect;

	private ScrollableViewPager vp;
	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * repeat means the user is still picking start and end spans; repeatBegin means a range has
	 * been chosen and is looping.
	 */
	private boolean repeat;
	private boolean repeatBegin;
	/**
	 * -1 means unset; startPos and endPos are span indexes on the pager positions startPage and
	 * endPage.
	 */
	private int startPos = -1;
	private int startPage = -1;
	private int endPos = -1;
	private int endPage = -1;

	private BookListBean bookListBean;

	private AlertDialog dialog;

	/**
	 * Flattens all pages and creates one player for the whole adapter. It builds the purchase
	 * dialog: confirm buys if logged in or opens login for a BUY_BOOK result, and cancel finishes
	 * the activity.
	 */
	public PageAdapter(@NonNull PageActivity activity, @NonNull BookBean bean, @NonNull ScrollableViewPager vp, BookListBean bookListBean) {
		this.activity = activity;
		this.vp = vp;
		player = new MediaPlayer();

		this.bookListBean = bookListBean;

		chapters = bean.getChapters();
		for (BookBean.ChaptersBean chaptersBean : chapters) {
			pages.addAll(chaptersBean.getPages());
		}

		dialog = new AlertDialog.Builder(activity)
						.setTitle("提示")
						.setMessage("您尚未购买此教材，是否确认购买？")
						.setPositiveButton("确定", (dialogInterface, i) -> {
							if (CacheData.isLogin()) {
								activity.buyBook();
							} else {
								Intent intent = new Intent(activity, LoginActivity.class);
								activity.startActivityForResult(intent, PageActivity.BUY_BOOK);
							}
						})
						.setNegativeButton("取消", (dialogInterface, i) -> activity.finish())
						.create();
	}


	@Override
	public int getCount() {
		// Unbought books get min(pages, 6), e.g. 20 pages give 6 and 4 pages give 4; bought books
		// get every page.
		return bookListBean.getHad_buy() == 0 ? Math.min(pages.size(), 6) : pages.size();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// The cast holds because instantiateItem returns a PointImageView; setRepeatMode then
		// applies the repeat selection state to the new primary page.
		currentImageView = (PointImageView) object;
		setRepeatMode();
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// Picks the chapter of this page. Starts 0, 10, 25 with position 12 give chapter 1, and
		// position 30 falls through to the last chapter. Clicks on this page play its audio file.
		int currentChapter = 0;
		for (int i = 0; i < chapters.size(); i++) {
			if (i < chapters.size() - 1) {
				if (chapters.get(i).getStart_page() <= position && chapters.get(i + 1).getStart_page() > position) {
					currentChapter = i;
					break;
				}
			} else {
				currentChapter = i;
			}
		}
		// Every span on this page seeks within this single chapter file.
		final String mp3 = chapters.get(currentChapter).getMp3();
		PointImageView imageView = new PointImageView(activity);
		if (!imageViews.contains(imageView))
			imageViews.add(imageView);
		imageView.setShowRect(rect);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
		));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String img = pages.get(position).getImg();

		// Page images are read from the download save directory, so a page shows only once its
		// file is there.
		Glide.with(activity).load(FileUtils.getFileByPath(DownLoadUtils.SAVE_PATH + File.separator + img)).into(imageView);

		final BookBean.ChaptersBean.PagesBean bean = pages.get(position);
		// Deferred with post until the view has been attached and laid out, passing the page's
		// span list and its source width and height.
		imageView.post(() -> imageView.initRectList(bean.getMp3_list(), bean.getWidth(), bean.getHeight()));
		imageView.setOnRectClickListener((start, end, index) -> {
			imageView.setRect(index);
			if (transaction && onTransactionChangeListener != null) {
				onTransactionChangeListener.onTransactionChange(bean.getMp3_list().get(index).getN_title());
			}
			try {
				// Resetting and removing the pending stop runnable make a new click cut off the
				// previous span, instead of letting the old stop timer end the new one.
				player.reset();
				handler.removeCallbacks(runnable);
				player.setDataSource(DownLoadUtils.SAVE_PATH + File.separator + mp3);
				player.prepare();
				// Span start is in seconds, e.g. 2.5 becomes 2500 ms.
				player.seekTo((int) (start * 1000));
				// Playback speed is applied only on API 23 and later; older devices play at normal
				// speed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
				}
				player.setOnSeekCompleteListener(mediaPlayer -> {
					mediaPlayer.start();
					// The stop delay is the span length divided by speed, with a one-second floor.
					// Start 2 and end 5 at speed 1.5 give 2000 ms, while a 0.4 s span at speed 1
					// gives 1000 ms.
					handler.postDelayed(runnable, Math.max((long) (1000 * (end - start) / speed), 1000));
					if (duration) {
						durationRunnable = () -> {
							// 本页最后一句读完则翻到下一页；最后一页读完则停止
							if (index == bean.getMp3_list().size() - 1) {
								if (vp.getCurrentItem() < getCount() - 1) {
									vp.setCurrentItem(vp.getCurrentItem() + 1);
								}
								return;
							}
							BookBean.ChaptersBean.PagesBean.Mp3ListBean mp3List = bean.getMp3_list().get(index + 1);
							imageView.getOnRectClickListener().onRectClick(mp3List.getStart(), mp3List.getEnd(), index + 1);
						};
						// Posted after the stop runnable with the same delay, so the span stops
						// first and then this clicks the next span or turns the page.
						handler.postDelayed(durationRunnable, Math.max((long) (1000 * (end - start) / speed), 1000));
					}
					if (repeatBegin) {
						// Checks in order: a range on one page wraps to startPos at endPos; the
						// last span before endPage turns the page; endPos on endPage returns to
						// startPage; otherwise the next span plays.
						repeatRunnable = () -> {
							if (startPage == endPage && index == endPos) {
								imageView.autoRead(startPos);
								return;
							}
							if (vp.getCurrentItem() < endPage && index == bean.getMp3_list().size() - 1) {
								vp.setCurrentItem(vp.getCurrentItem() + 1);
								return;
							}
							if (vp.getCurrentItem() == endPage && index == endPos) {
								// Going back to startPage fires onPageSelected, which resumes from
								// startPos there.
								vp.setCurrentItem(startPage);
								return;
							}
							BookBean.ChaptersBean.PagesBean.Mp3ListBean mp3List = bean.getMp3_list().get(index + 1);
							imageView.getOnRectClickListener().onRectClick(mp3List.getStart(), mp3List.getEnd(), index + 1);
						};
						handler.postDelayed(repeatRunnable, Math.max((long) (1000 * (end - start) / speed), 1000));
					}
				});
			} catch (Exception e) {
				// A failure to load or prepare the audio is only logged, so the rectangle stays
				// marked with no sound.
				e.printStackTrace();
			}
		});

		container.addView(imageView);

		// One listener serves all pages, so the one added for an earlier page is removed first.
		vp.removeOnPageChangeListener(pageChangeListener);
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Page turns made by continuous or repeat mode keep playback running; any other
				// scroll stops it.
				if (!duration && !repeatBegin) {
					player.stop();
				}
				if (transaction && onTransactionChangeListener != null) {
					onTransactionChangeListener.onTransactionChange("");
				}
			}

			@Override
			public void onPageSelected(int position) {
				for (PointImageView p : imageViews) {
					p.setShowRect(rect);
					p.postInvalidate();
				}
				// Position 5 is the sixth and last page getCount allows unbought books; reaching
				// it turns continuous mode off and asks to buy.
				if (bookListBean.getHad_buy() == 0 && position == 5 && !dialog.isShowing()) {
					if (duration) {
						setDuration(false);
					}
					dialog.show();
				}
				// Continuous mode restarts from the first span of the newly selected page and
				// keeps its touches off.
				if (duration) {
					currentImageView.autoRead(0);
					currentImageView.setTouchable(false);
				}
				if (repeatBegin) {
					// Only startPage resumes from startPos; later pages in the range start at span
					// 0.
					if (vp.getCurrentItem() == startPage) {
						currentImageView.autoRead(startPos);
					} else {
						currentImageView.autoRead(0);
					}
					currentImageView.setTouchable(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		vp.addOnPageChangeListener(pageChangeListener);
		return imageView;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Turning it off clears any shown text at once.
	 */
	public void setTransaction(boolean transaction) {
		this.transaction = transaction;
		if (!transaction && onTransactionChangeListener != null) {
			onTransactionChangeListener.onTransactionChange("");
		}
	}

	/**
	 * Updates pages that exist now; the stored flag is applied to pages instantiated later.
	 */
	public void setRect(boolean rect) {
		for (PointImageView p : imageViews) {
			p.setShowRect(rect);
			p.postInvalidate();
		}
		this.rect = rect;
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	/**
	 * The shared player is not recreated after release, so this belongs at the end of the
	 * adapter's use.
	 */
	public void destroy() {
		player.release();
	}

	/**
	 * The stop step posted after each span. Exceptions are only logged so that a player in an
	 * unusable state does not break the handler.
	 */
	private Runnable runnable = () -> {
		try {
			player.stop();
			if (transaction && onTransactionChangeListener != null) {
				onTransactionChangeListener.onTransactionChange("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	public void setOnTitleChangeListener(onTitleChangeListener onTitleChangeListener) {
		this.onTitleChangeListener = onTitleChangeListener;
	}

	/**
	 * Hold the most recently posted instances so setDuration and setRepeat can cancel them.
	 */
	private Runnable durationRunnable;
	private Runnable repeatRunnable;

	/**
	 * Needs setPrimaryItem to have run so currentImageView is set. Returns false, without locking
	 * the pager or turning continuous mode on, when the current page has no read items.
	 */
	public boolean setDuration(boolean flag) {
		duration = flag;
		if (flag) {
			if (currentImageView.getList() == null || currentImageView.getList().size() <= 0) {
				ToastUtil.showToast("当前页无点读项，请选择其他页进行连读操作", Toast.LENGTH_SHORT);
				duration = false;
				return false;
			} else {
				// Starts at span 0 and locks swiping and touches, so only the automatic chain
				// moves reading on.
				currentImageView.autoRead(0);
				vp.setCanScrollable(false);
				currentImageView.setTouchable(false);
			}
		} else {
			// Unlocks the pager and all live pages, cancels the pending step, stops playback and
			// clears the highlight.
			vp.setCanScrollable(true);
			handler.removeCallbacks(durationRunnable);
			player.stop();
			currentImageView.setRect(-1);
			if (transaction && onTransactionChangeListener != null) {
				onTransactionChangeListener.onTransactionChange("");
			}
			for (PointImageView p : imageViews) {
				p.setTouchable(true);
			}
		}
		return true;
	}

	/**
	 * Every call clears the chosen range; false also undoes the locks and playback the way
	 * setDuration(false) does.
	 */
	public void setRepeat(boolean flag) {
		repeatBegin = false;
		startPos = -1;
		startPage = -1;
		endPos = -1;
		endPage = -1;
		if (!flag) {
			vp.setCanScrollable(true);
			handler.removeCallbacks(repeatRunnable);
			player.stop();
			currentImageView.setRect(-1);
			if (transaction && onTransactionChangeListener != null) {
				onTransactionChangeListener.onTransactionChange("");
			}
			for (PointImageView p : imageViews) {
				p.setTouchable(true);
			}
		}
		// Set after the reset so setRepeatMode turns span selection on or off for the current
		// page.
		repeat = flag;
		setRepeatMode();
	}

	private void setRepeatMode() {
		currentImageView.setSelectRect(repeat);
		if (repeat) {
			// The first selected span sets the start and signals 1; the second sets the end, ends
			// selection, starts looping and signals 2. Start span 3 on page 4 and end span 1 on
			// page 6 jump back to page 4, reading from span 3.
			currentImageView.setOnRectSelectListener(pos -> {
				if (startPos == -1) {          // 首次选择起始项
					startPos = pos;
					startPage = vp.getCurrentItem();
					if (onRepeatReadListener != null) {
						onRepeatReadListener.onSelect(1);
					}
				} else {
					endPos = pos;
					endPage = vp.getCurrentItem();
					repeat = false;
					repeatBegin = true;
					if (startPage == endPage) {
						// On one page, an end span before the start span is rejected.
						if (endPos < startPos) {
							selectError();
							return;
						}
						currentImageView.autoRead(startPos);
						currentImageView.setTouchable(false);
						vp.setCanScrollable(false);
						if (onRepeatReadListener != null) {
							onRepeatReadListener.onSelect(2);
						}
					} else {
						// Across pages, an end page before the start page is rejected.
						if (endPage < startPage) {
							selectError();
							return;
						}
						vp.setCurrentItem(startPage);
						vp.setCanScrollable(false);
						if (onRepeatReadListener != null) {
							onRepeatReadListener.onSelect(2);
						}
					}
				}
			});
		}
	}

	/**
	 * setRepeat(true) also clears the repeatBegin set just before the check, so both ends must be
	 * picked again, and listeners get 0.
	 */
	private void selectError() {
		ToastUtil.showToast("起始语句的位置不能在结束语句位置的后方，请重新选择", Toast.LENGTH_SHORT);
		setRepeat(true);
		if (onRepeatReadListener != null) {
			onRepeatReadListener.onSelect(0);
		}
	}

	public void setOnRepeatReadListener(OnRepeatReadListener onRepeatReadListener) {
		this.onRepeatReadListener = onRepeatReadListener;
	}

	public void setOnTransactionChangeListener(onTransactionChangeListener onTransactionChangeListener) {
		this.onTransactionChangeListener = onTransactionChangeListener;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// Removing the view keeps the rectangle and touch toggles away from pages that have left
		// the pager.
		imageViews.remove(object);
		container.removeView((View) object);
	}
}
