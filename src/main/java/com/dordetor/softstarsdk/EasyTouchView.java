/*
 * Shows a draggable floating icon in the host activity's window and, on a tap, a square popup menu
 * of account, order, service, fan, news and reward buttons that each open an activity. Touch
 * events move the icon's WindowManager params. A release that moves the icon little opens the
 * popup and removes the icon until the popup is dismissed. Any other release snaps the icon to the
 * nearest screen edge. A 100 ms timer posts the popup's showing state to a UI-thread handler.
 * Button visibility and the extras passed to each activity come from the "Preference" shared
 * preferences.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class EasyTouchView extends View {

	/**
	 * Callback told when the floating view shuts down; quitTouchView passes true.
	 */
	public  interface ServiceListener{
		public abstract void OnCloseService(boolean closeallservice);
	}

	/**
	 * Passed as the request code to every startActivityForResult call, not as a result code.
	 */
	private static final int Result_OK = 1;
	private ImageView mIconImageView = null;
	private WindowManager mWManager;
	/**
	 * 0 means each touch event re-reads the icon position into mOldOffsetX/Y; a move sets it to 1
	 * so the pre-drag position is kept, and a non-tap release sets it back to 0.
	 */
	private int mTag = 0;

	private int mOldOffsetX;
	private int mOldOffsetY;
	/**
	 * Icon position at the last release; the popup's dismiss listener re-adds the icon here.
	 */
	private int newOffsetX;
	private int newOffsetY;
	/**
	 * Raw screen point of the last press; hideSettingTable moves the icon there.
	 */
	private int backPointX;
	private int backPointY;
	/**
	 * Touch point relative to the icon at press, subtracted from raw coordinates when snapping so
	 * the icon does not jump by the finger's offset.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Screen centre minus a fixed inset; e.g. a 1080 px wide screen gives midX 515. The icon moves
	 * here when the popup opens.
	 */
	private int midX;
	private int midY;
	private int height;
	private int width;
	private int clockwise;
	private WindowManager.LayoutParams mWMParams;
	private Context mContext;
	private Toast mToast;

	// 定义浮动窗口布局
	private View mTouchView;
	// 设置浮动窗口布局
	private View mSettingTable;
	private PopupWindow mPopuWin;
	private ServiceListener mServiceListener;

	private Timer mTimer = null;
	private TimerTask mTask = null;

	// 声明共享属性对象
	private SharedPreferences settings;
	/**
	 * Side of the square popup: two thirds of the shorter screen side, e.g. 720 px on a 1080x1920
	 * display.
	 */
	private int popupwinlength;
	private String GameID;
	private String server_id;
	private String chaname;

	private int show_setting_table;

	private int show_accountmanager_button;

	private int show_service_button;
	private int show_fanspage_button;
	private int show_newspage_button;
	private int show_rewardspage_button;
	private int show_orderrecords_button;

	private int show_setting_table_item_back_button;
	private int show_setting_table_item_home_button;
	private int show_setting_table_item_exit_touch_button;

	private String Float_Order;
	private String Float_Award;
	private String Float_Acc;
	private String Float_News;
	private String Float_Service;
	private String Float_Fans;


	/**
	 * Only stores the context and listener and opens preferences; initTouchViewEvent must be
	 * called before the icon appears.
	 */
	public EasyTouchView(Context context, ServiceListener listener) {
		super(context);
		mContext = context;
		mServiceListener = listener;

		this.settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
	}

	/**
	 * Adds the icon first, then inflates the menu; mSettingTable must exist before the first tap
	 * opens the popup.
	 */
	public void initTouchViewEvent() {
		initEasyTouchViewEvent();
		initSettingTableView();
	}

	@SuppressWarnings("deprecation")
	private void initEasyTouchViewEvent() {
		// The context is cast to Activity below, so this view only works when created with an
		// Activity.
		mWManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		midX = dm.widthPixels / 2 - 25;
		midY = dm.heightPixels / 2 - 44;
		height = dm.heightPixels;
		width = dm.widthPixels;

		if (height > width) {
			// Uses the shorter side so the square popup fits in both orientations.
			popupwinlength = width * 2 / 3;
		} else {
			popupwinlength = height * 2 / 3;
		}

		// Layout and view ids are resolved by name in the host package at run time.
		int easy_touch_view = mContext.getResources().getIdentifier("easy_touch_view", "layout", mContext.getPackageName());
		int easy_touch_view_imageview = mContext.getResources().getIdentifier("easy_touch_view_imageview", "id",
				mContext.getPackageName());

		mTouchView = LayoutInflater.from(mContext).inflate(easy_touch_view, null);
		mIconImageView = (ImageView) mTouchView.findViewById(easy_touch_view_imageview);
		mTouchView.setBackgroundColor(Color.TRANSPARENT);
		mTouchView.setOnTouchListener(mTouchListener);

		mWMParams = new WindowManager.LayoutParams();

		// An application window layered over the activity rather than a view inside its hierarchy.
		mWMParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// NOT_FOCUSABLE keeps key input with the activity, and NOT_TOUCH_MODAL lets touches
		// outside the icon reach the windows behind it.
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		mWMParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		mWMParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗
		mWMParams.x = 0;
		mWMParams.y = 0; // 布局宽高
		final float scale = this.getResources().getDisplayMetrics().density;
		if (isTablet(mContext)) {
			// Side length in pixels from density: at density 3 a large screen gives 200 px and
			// other screens give 100 px.
			mWMParams.width = (int) (100 * scale * 2 / 3);
			mWMParams.height = (int) (100 * scale * 2 / 3);
		} else {
			mWMParams.width = (int) (100 * scale / 3);
			mWMParams.height = (int) (100 * scale / 3);
		}

		mWMParams.format = PixelFormat.TRANSLUCENT;
		// The icon is visible from here; every later move goes through updateViewLayout on these
		// same params.
		mWManager.addView(mTouchView, mWMParams);
	}

	private void initSettingTableView() {
		// The menu is inflated once and reused as the content of every popup built on a tap.
		show_setting_table = mContext.getResources().getIdentifier("show_setting_table", "layout", mContext.getPackageName());
		mSettingTable = LayoutInflater.from(mContext).inflate(show_setting_table, null);

		show_accountmanager_button = mContext.getResources().getIdentifier("show_accountmanager_button", "id",
				mContext.getPackageName());
		Button accountmanagerButton = (Button) mSettingTable.findViewById(show_accountmanager_button);
		clockwise = mContext.getResources().getIdentifier("clockwise", "anim", mContext.getPackageName());

		show_orderrecords_button = mContext.getResources().getIdentifier("show_orderrecords_button", "id",
				mContext.getPackageName());
		Button orderrecordButton = (Button) mSettingTable.findViewById(show_orderrecords_button);

		show_service_button = mContext.getResources().getIdentifier("show_service_button", "id", mContext.getPackageName());
		Button serviceButton = (Button) mSettingTable.findViewById(show_service_button);

		show_fanspage_button = mContext.getResources().getIdentifier("show_fanspage_button", "id", mContext.getPackageName());
		Button fansButton = (Button) mSettingTable.findViewById(show_fanspage_button);

		show_newspage_button = mContext.getResources().getIdentifier("show_newspage_button", "id", mContext.getPackageName());
		Button newsButton = (Button) mSettingTable.findViewById(show_newspage_button);

		show_rewardspage_button = mContext.getResources().getIdentifier("show_rewardspage_button", "id",
				mContext.getPackageName());
		Button rewardsButton = (Button) mSettingTable.findViewById(show_rewardspage_button);

		// 隐藏悬浮图标按钮
		Button button = (Button) mSettingTable.findViewById(show_setting_table_item_exit_touch_button);

		// A stored "0" hides a button with INVISIBLE, which keeps its space in the layout; a
		// missing key reads as "" and leaves it visible.
		if (settings.getString("Float_Acc", "").equals("0")) {// 账号管理按钮
			accountmanagerButton.setVisibility(View.INVISIBLE);
		}
		if (settings.getString("Float_Order", "").equals("0")) {// 订单记录按钮
			orderrecordButton.setVisibility(View.INVISIBLE);
		}
		if (settings.getString("Float_Service", "").equals("0")) {// 客服中心按钮
			serviceButton.setVisibility(View.INVISIBLE);
		}
		if (settings.getString("Float_Fans", "").equals("0")) {// 玩家社区按钮
			fansButton.setVisibility(View.INVISIBLE);
		}
		if (settings.getString("Float_News", "").equals("0")) {// 游戏公告按钮
			newsButton.setVisibility(View.INVISIBLE);
		}
		if (settings.getString("Float_Award", "").equals("0")) {// 奖励中心按钮
			rewardsButton.setVisibility(View.INVISIBLE);
		}

		accountmanagerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each menu button dismisses the popup, which re-adds the icon, then hides the
				// icon while the launched activity runs.
				mPopuWin.dismiss();
				mTouchView.setVisibility(View.INVISIBLE);

				Intent myIntent = new Intent(mContext, AccountManager.class);
				((Activity) mContext).startActivityForResult(myIntent, Result_OK);
			}
		});

		orderrecordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopuWin.dismiss();
				mTouchView.setVisibility(View.INVISIBLE);

				Intent myIntent = new Intent(mContext, OrderRecords.class);
				// The game id is read from preferences at click time, so values saved after setup
				// are still used.
				GameID = settings.getString("GameID", "");
				myIntent.putExtra("GAME_ID", GameID);
				((Activity) mContext).startActivityForResult(myIntent, Result_OK);
			}
		});

		serviceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopuWin.dismiss();
				mTouchView.setVisibility(View.INVISIBLE);

				Intent myIntent = new Intent(mContext, sdk_service.class);
				GameID = settings.getString("GameID", "");
				server_id = settings.getString("server_id", "");
				chaname = settings.getString("chaname", "");
				myIntent.putExtra("GAME_ID", GameID);
				myIntent.putExtra("server_id", server_id);
				myIntent.putExtra("chaname", chaname);
				((Activity) mContext).startActivityForResult(myIntent, Result_OK);
			}
		});

		fansButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopuWin.dismiss();
				mTouchView.setVisibility(View.INVISIBLE);

				Intent myIntent = new Intent(mContext, NewsPage.class);
				GameID = settings.getString("GameID", "");
				myIntent.putExtra("GAME_ID", GameID);
				// Same target as the news button; the extra "fansflag" is the only difference in
				// the intent.
				myIntent.putExtra("fansflag", "fansflag");
				((Activity) mContext).startActivityForResult(myIntent, Result_OK);
			}
		});

		newsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopuWin.dismiss();
				mTouchView.setVisibility(View.INVISIBLE);

				Intent myIntent = new Intent(mContext, NewsPage.class);
				GameID = settings.getString("GameID", "");

				myIntent.putExtra("GAME_ID", GameID);
				((Activity) mContext).startActivityForResult(myIntent, Result_OK);
			}
		});

		rewardsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPopuWin.dismiss();
				mTouchView.setVisibility(View.INVISIBLE);

				Intent myIntent = new Intent(mContext, RewardPage.class);
				GameID = settings.getString("GameID", "");
				server_id = settings.getString("server_id", "");
				myIntent.putExtra("GAME_ID", GameID);
				myIntent.putExtra("server_id", server_id);
				((Activity) mContext).startActivityForResult(myIntent, Result_OK);
			}
		});

	}

	/**
	 * Drives dragging and tap detection; returning true on every event consumes the whole gesture
	 * so MOVE and UP reach this listener.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		// lastX/Y is the raw press point and paramX/Y the window position at press; moves are
		// applied as offsets from these.
		float lastX, lastY;
		int paramX, paramY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			float x = event.getRawX();
			float y = event.getRawY();

			// Snapshot the position before a drag starts; once a move sets mTag to 1 the snapshot
			// is not overwritten until release.
			if (mTag == 0) {
				mOldOffsetX = mWMParams.x;
				mOldOffsetY = mWMParams.y;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				motionActionDownEvent(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				motionActionMoveEvent(x, y);
				break;
			case MotionEvent.ACTION_UP:
				motionActionUpEvent(x, y);
				break;
			}
			return true;
		}

		private void motionActionDownEvent(float x, float y) {
			lastX = x;
			lastY = y;
			paramX = mWMParams.x;
			paramY = mWMParams.y;
			backPointX = (int) x;
			backPointY = (int) y;
		}

		private void motionActionMoveEvent(float x, float y) {
			// Raw coordinates are used because the view moves with the finger, so view-relative
			// coordinates would drift.
			int dx = (int) (x - lastX);
			int dy = (int) (y - lastY);
			mWMParams.x = paramX + dx;
			mWMParams.y = paramY + dy;
			mTag = 1;
			mWManager.updateViewLayout(mTouchView, mWMParams);
		}

		private void motionActionUpEvent(float x, float y) {

			// A tap needs the window to end within 20 px of its press position on both axes, e.g.
			// paramX 100 and newOffsetX 115 lies inside 80..120.
			newOffsetX = mWMParams.x;
			newOffsetY = mWMParams.y;

			// a release close to the press position counts as a tap and opens the setting table
			if ((paramX - 20) < newOffsetX && (paramX + 20) > newOffsetX && (paramY - 20) < newOffsetY
					&& (paramY + 20) > newOffsetY) {
				mWMParams.x = midX;
				mWMParams.y = midY;
				mWManager.updateViewLayout(mTouchView, mWMParams);

				// A new PopupWindow is built on every tap with the shared menu view as content.
				mPopuWin = new PopupWindow(mSettingTable, popupwinlength, popupwinlength);// popuWidth,popuHeight
				mPopuWin.setOutsideTouchable(true);
				mPopuWin.setTouchable(true);
				mPopuWin.setBackgroundDrawable(new BitmapDrawable());
				// A touch outside the popup hides it through hideSettingTable and is consumed;
				// other touches go on to the popup.
				mPopuWin.setTouchInterceptor(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean flag = false;
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							hideSettingTable();
							flag = true;
						}
						return flag;
					}
				});

				mPopuWin.setContentView(mSettingTable);

				// Clamps the pre-drag offset into the range -midX..midX, and the Y offset likewise
				// into -midY..midY.
				if (Math.abs(mOldOffsetX) > midX) {
					if (mOldOffsetX > 0) {
						mOldOffsetX = midX;
					} else {
						mOldOffsetX = -midX;
					}
				}

				if (Math.abs(mOldOffsetY) > midY) {
					if (mOldOffsetY > 0) {
						mOldOffsetY = midY;
					} else {
						mOldOffsetY = -midY;
					}
				}


				int AnimationPreview= mContext.getResources().getIdentifier("AnimationPreview", "style", mContext.getPackageName()); // 设置动画效果
				mPopuWin.setAnimationStyle(AnimationPreview);
				mPopuWin.setFocusable(true);
				mPopuWin.update();
				// Centred on the screen whatever the icon position; the animation style is also
				// looked up by name.
				mPopuWin.showAtLocation(mSettingTable, Gravity.CENTER, 0, 0);

				// The icon is removed while the menu shows and re-added by the dismiss listener
				// set below.
				mWManager.removeView(mTouchView);

				// Only one polling timer runs at a time; it clears itself when the popup is no
				// longer showing.
				if (mTimer == null) {
					catchSettingTableDismiss();
				}

				mPopuWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mWMParams.x = newOffsetX;
						mWMParams.y = newOffsetY;
						mWManager.addView(mTouchView, mWMParams);
					}
				});
			} else {

				mTag = 0;

				// Snapping: within 200 px of top or bottom the icon sticks there, otherwise to the
				// left or right edge by X. E.g. a 1080x1920 screen and release at (900, 1000):
				// 1000 > 960, 1920-1000 = 920 is not under 200, 900 ≥ 540, so x becomes 1080.
				if (y < height / 2) {
					if (y < 200) { // gravity top
						mWMParams.x = (int) (x - mTouchStartX);
						mWMParams.y = 0;
					} else {
						if (x < width / 2) { // left gravity
							mWMParams.x = 0;
							mWMParams.y = (int) (y - mTouchStartY);
						} else { // right gravity
							mWMParams.x = width;
							mWMParams.y = (int) (y - mTouchStartY);
						}
					}

				} else if (y > height / 2) {
					if (height - y < 200) { // gravity bottom
						mWMParams.x = (int) (x - mTouchStartX);
						mWMParams.y = height;
					} else {
						if (x < width / 2) { // left gravity
							mWMParams.x = 0;
							mWMParams.y = (int) (y - mTouchStartY);
						} else { // right gravity
							mWMParams.x = width;
							mWMParams.y = (int) (y - mTouchStartY);
						}
					}
				}
				mWManager.updateViewLayout(mTouchView, mWMParams);
			}
		}
	};

	/**
	 * Removing a view that is not attached throws, so failures are only logged; the listener and
	 * timer cleanup still run afterwards.
	 */
	public void quitTouchView() {
		if (mTouchView != null) {
			try {
				mWManager.removeView(mTouchView);
				mTouchView = null;
			} catch (Exception e) {
				Log.d("", e.toString());
			}
		}

		mServiceListener.OnCloseService(true);

		clearTimerThread();
	}

	/**
	 * Polls every 100 ms on the Timer thread; view changes are sent to the handler because they
	 * must run on the UI thread.
	 */
	private void catchSettingTableDismiss() {
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				if (mPopuWin != null && mPopuWin.isShowing()) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		};

		// schedule
		mTimer.schedule(mTask, 0, 100);
	}

	/**
	 * Created with no looper argument, so messages run on the thread that built this view. Message
	 * 0, popup not showing, restores the icon drawable and stops polling; message 1 sets the
	 * drawable while it shows.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) { // off

				int touch_ic = mContext.getResources().getIdentifier("box_n", "drawable", mContext.getPackageName());
				mIconImageView.setBackgroundDrawable(getResources().getDrawable(touch_ic));

				clearTimerThread();
			} else if (msg.what == 1) { // on
				int transparent = mContext.getResources().getIdentifier("box_n", "drawable", mContext.getPackageName());
				mIconImageView.setBackgroundDrawable(getResources().getDrawable(transparent));
			}
		}
	};

	/**
	 * Cancels the task before the timer and nulls both so catchSettingTableDismiss can start a
	 * fresh pair.
	 */
	private void clearTimerThread() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * One Toast is kept and reused, so quick repeated calls replace the text instead of queuing
	 * several toasts.
	 */
	public void showToast(Context context, String text) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	private void hideSettingTable(String text) {
		hideSettingTable();
		showToast(mContext, text);
	}

	/**
	 * Dismissing fires the popup's dismiss listener, which re-adds the icon; it is then moved to
	 * the raw press point if it still exists.
	 */
	private void hideSettingTable() {
		if (mPopuWin != null) {
			mPopuWin.dismiss();
			mWMParams.x = backPointX;
			mWMParams.y = backPointY;
			if (mTouchView != null) {
				mWManager.updateViewLayout(mTouchView, mWMParams);
			}
		}
	}

	// Determine the screen is Tablet
	private static boolean isTablet(Context context) {
		// Tablet means the screenLayout size bits are LARGE or XLARGE.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
