/*
 * Shows a paged list of collection records under a header that holds two animated amounts, a
 * choice of two payment types and an image area. Pull-down or first load requests page 1 and
 * replaces the list. Load-more increments mPage and appends, and both paths end in
 * onFeedsResponse, which fills the list, starts the amount animation and saves the record count.
 * Choosing a payment type opens an amount dialog, then getErweima fetches an image address for
 * that amount and type. Leaving through the toolbar or the back key posts RefreshAccountEvent
 * first.
 */
package com.brabevel.mobile.doctorclient.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.adapters.AbsAdapter;
import com.brabevel.mobile.doctorclient.dialogs.DialogUtil;
import com.brabevel.mobile.doctorclient.events.RefreshAccountEvent;
import com.brabevel.mobile.doctorclient.imgs.UILHelper;
import com.brabevel.mobile.doctorclient.models.DicCode.RefreshType;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.ShouKuan;
import com.brabevel.mobile.doctorclient.models.ShoukuanRecord;
import com.brabevel.mobile.doctorclient.models.Token;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.utils.SharedPreferencesUtil;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;
import com.brabevel.mobile.doctorclient.widgets.LoadMoreListView;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshListView;
import com.brabevel.mobile.doctorclient.widgets.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ShoukuanActivity extends BaseNoFragmentActivity implements PullToRefreshView.OnRefreshListener,
		LoadMoreListView.OnLoadMoreListener, View.OnClickListener {

	protected MenuItem mMenuItemRight;
	/** 下拉刷新 */
	protected PullToRefreshView mPullToRefreshView;
	/** 加载布局 */
	private View mLayoutLoading;
	protected PullToRefreshListView mListView;
	/** 请求类型 */
	protected Type mType = null;
	/** 请求路径 */
	protected URI mURI = null;
	/**
	 * Page number sent to the server. onRefresh resets it to 1, onLoadMore increments it before
	 * requesting, and a failed load-more decrements it so a retry asks for the same page again.
	 */
	protected int mPage = 1;
	protected int count = 0;
	protected AbsAdapter<ShoukuanRecord> mAdapter;
	/**
	 * Counters for the amount animation. They are volatile because the Handler raises them on the
	 * main thread while the background loop in onFeedsResponse reads them.
	 */
	volatile int total = 0;
	volatile int bonus = 0;
	/**
	 * Record count saved after the previous load. With newNum it decides which rows get the "new"
	 * mark in showData.
	 */
	private int num;
	private Context mContext;
	private View headView;
	private LinearLayout mSelectPaytypeLayout;
	private TextView selectZhifubaoTv;
	private ImageView selectZhifubaoIv;
	private TextView selectWeixinTv;
	private ImageView selectWeixinIv;
	private TextView totalMoney;
	private TextView bonusMoney;
	private RelativeLayout mErweimaLayout;
	private View mErweimaLoading;
	private ImageView erweimaIv;
	private TextView payTypeTv;
	private TextView getMoneyTv;
	private String ruleLink;
	private View mCustomer;
	private TextView mTvVersion;
	private int payType = 0;
	private int newNum = 0;
	/**
	 * Backing list handed to the adapter. It is changed in place and then announced with
	 * notifyDataSetChanged, so the adapter and this field must stay the same object.
	 */
	List<ShoukuanRecord> list = new ArrayList<ShoukuanRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoukuan);
		configShoukuanToolBar(R.drawable.ic_back);
		initView();
		mPage = 1;
		// With no user info no request is sent, and the loading layout stays visible.
		if (!Session.isUserInfoEmpty()) {
			onRefresh();
		}
	}

	protected Toolbar configShoukuanToolBar(int navigationIconId) {
		mToolBar.setNavigationIcon(navigationIconId);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting the event before going back lets the previous screen reload its account
				// data.
				EventBus.getDefault().post(new RefreshAccountEvent());
				ShoukuanActivity.this.onBackPressed();
			}
		});
		return mToolBar;
	}

	@SuppressLint("CutPasteId")
	private void initView() {
		mLayoutLoading = findViewById(R.id.shoukuan_layout_loading);
		mContext = this;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mListView = (PullToRefreshListView) findViewById(R.id.inner_list);

		headView = getLayoutInflater().inflate(R.layout.layout_head_collection_money, mListView,
				false);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(headView);
		mSelectPaytypeLayout = (LinearLayout) headView.findViewById(R.id.select_erweima_layout);
		mErweimaLayout = (RelativeLayout) headView.findViewById(R.id.erweima_layout);
		mErweimaLoading = headView.findViewById(R.id.erweima_layout_loading);
		selectZhifubaoTv = (TextView) headView.findViewById(R.id.select_zhifubao_tv);
		selectZhifubaoTv.setOnClickListener(this);
		selectZhifubaoIv = (ImageView) headView.findViewById(R.id.select_zhifubao_iv);
		selectZhifubaoIv.setOnClickListener(this);
		selectWeixinTv = (TextView) headView.findViewById(R.id.select_weixin_tv);
		selectWeixinTv.setOnClickListener(this);
		selectWeixinIv = (ImageView) headView.findViewById(R.id.select_weixin_iv);
		selectWeixinIv.setOnClickListener(this);
		totalMoney = (TextView) headView.findViewById(R.id.id_all_money);
		bonusMoney = (TextView) headView.findViewById(R.id.id_bonus_money);
		erweimaIv = (ImageView) headView.findViewById(R.id.id_erweima_iv);
		payTypeTv = (TextView) headView.findViewById(R.id.paytype_tv);
		getMoneyTv = (TextView) headView.findViewById(R.id.getmoney_tv);
		// 下拉刷新
		mPullToRefreshView.setRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
		// 这里的参数的作用请查看类{@link PauseOnScrollListener}
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false,
				true);
		mListView.setOnScrollListener(listener);
		mAdapter = new AbsAdapter<ShoukuanRecord>(this, R.layout.row_shoukuan_records, list) {

			@Override
			public void showData(ViewHolder vHolder, ShoukuanRecord data, int position) {
				ImageView ivNew = (ImageView) vHolder.getView(R.id.iv_shoukuan_new);
				TextView tvShoukuanTime = (TextView) vHolder.getView(R.id.tv_shoukuan_time);
				TextView tvShoukuanMoney = (TextView) vHolder.getView(R.id.tv_shoukuan_money);
				TextView tvShoukuanNum = (TextView) vHolder.getView(R.id.tv_shoukuan_num);
				// Rows are sorted newest first, and the difference between the new and saved
				// counts marks the top rows. Example: saved num 5 and newNum 8 mark positions 0, 1
				// and 2. When newNum is not above num, no row is marked.
				if (position < newNum - num) {
					ivNew.setVisibility(View.VISIBLE);
				} else {
					ivNew.setVisibility(View.INVISIBLE);
				}
				tvShoukuanTime.setText(data.getDateTime());
				tvShoukuanMoney.setText(data.getMoney() + "元");
				tvShoukuanNum.setText(data.getReceivableNo());
			}
		};
		mListView.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_shoukuan, menu);

		mMenuItemRight = menu.findItem(R.id.menu_item_shoukuan_rule);
		// ruleLink stays null until the first successful response, so taps before then do nothing.
		MenuItemCompat.getActionView(mMenuItemRight).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ruleLink != null) {
					Intent intent = new Intent(ShoukuanActivity.this, RulesActivity.class);
					intent.putExtra("ruleLink", ruleLink);
					startActivity(intent);
				}
			}
		});
		return true;
	}

	/**
	 * 刷新数据
	 */
	protected void refresh(final int refreshType, URI uri) {
		// If uri is null or cannot become a URL, url stays null, no request is queued and the
		// loading layout is not hidden.
		String url = null;
		try {
			if (uri != null) {
				url = uri.toURL().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<ShouKuan>> request = new GsonIgnoreCacheHeadersRequest<Result<ShouKuan>>(
			        url, new TypeToken<Result<ShouKuan>>() {}.getType(), null,
			        new Response.Listener<Result<ShouKuan>>() {

				        @Override
				        public void onResponse(Result<ShouKuan> response) {
					        onFeedsResponse(response, refreshType);
					        mLayoutLoading.setVisibility(View.GONE);
				        }
			        }, new Response.ErrorListener() {

				        @Override
				        public void onErrorResponse(VolleyError error) {
					        onFeedsErrorResponse(error, refreshType);
					        mLayoutLoading.setVisibility(View.GONE);
				        }
			        });
			// The activity is the tag, so requests can be matched to this screen in the shared
			// queue.
			request.setTag(this);
			if (refreshType == RefreshType.R_PULL_DOWN) {
				// 手动触发刷新
				request.setManuallyRefresh(true);
			} else if (refreshType == RefreshType.R_PULL_UP) {
				// 加载更多不要缓存，否则会造成同样的数据重复加载
				request.setShouldCache(false);
			}
			// Either callback hides the loading layout, so it disappears after the first answer,
			// success or error.
			VolleyUtil.getQueue(this).add(request);
		}
	}

	/**
	 * 网络访问失败
	 */
	protected void onFeedsErrorResponse(VolleyError error, int refreshType) {
		mPullToRefreshView.completeRefresh();
		// A failed pull-down only shows a toast. A failed load-more instead puts the list footer
		// into its failed state.
		if (refreshType != RefreshType.R_PULL_UP) {
			ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
		} else {
			// 加载失败
			mListView.setLoadMoreFailed();
		}
		// 如果分页加载失败，要减去分页的基数
		if (refreshType == RefreshType.R_PULL_UP) {
			// The error object itself is never read, which is why onFeedsResponse can pass null
			// here.
			mPage--;
		}
	}

	/**
	 * 返回结果
	 */
	protected void onFeedsResponse(final Result<ShouKuan> response, int refreshType) {
		mPullToRefreshView.completeRefresh();
		// A response counts as bad if it is missing, has a non-zero status or has no data. Its
		// message is shown only when non-empty.
		if ((response == null) || (response.getStatus() != 0) || (response.getData() == null)) {
			if ((response != null) && !TextUtils.isEmpty(response.getMsg())) {
				ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(response.getMsg());
			}
			// A load-more without data ends as a failed one
			if (refreshType == RefreshType.R_PULL_UP) {
				onFeedsErrorResponse(null, refreshType);
			}
		} else {
			// A pull-up appends the page, and any other type replaces the whole list.
			final List<ShoukuanRecord> records = response.getData().getList();
			if (refreshType == RefreshType.R_PULL_UP) {
				list.addAll(records);
			} else {
				// 先要清空数据，再重新添加，否者会造成数据重复
				list.clear();
				list.addAll(records);
			}
			// 金额逐步递增显示的动画
			Handler mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 273) {
						// Each tick adds one fiftieth of the target plus one, so the text reaches
						// the target in at most about 50 ticks. Example: target 100 gives steps of
						// 3, so tick 33 shows 99 and tick 34 reaches 102, which is at or above
						// 100, so the exact "100元" is shown.
						total += (Integer.parseInt(response.getData().getTotal()) / 50 + 1);
						if (total < Integer.parseInt(response.getData().getTotal())) {
							totalMoney.setText(total + "元");
						} else {
							totalMoney.setText(response.getData().getTotal() + "元");
						}
						bonus += (Integer.parseInt(response.getData().getBonus()) / 50 + 1);
						if (bonus < Integer.parseInt(response.getData().getBonus())) {
							bonusMoney.setText(bonus + "元");
						} else {
							bonusMoney.setText(response.getData().getBonus() + "元");

						}
					}
				};
			};
			new Thread() {
				public void run() {
					// The background loop sends one tick every 20 ms until both counters reach
					// their targets. It reads the counters only, and all increments happen in the
					// Handler on the main thread.
					while (total < Integer.parseInt(response.getData().getTotal())
					        || bonus < Integer.parseInt(response.getData().getBonus())) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message m = new Message();
						m.what = 273;
						mHandler.sendMessage(m);
					}
				};
			}.start();
			// The rule link from the latest good response is what the menu action opens.
			ruleLink = response.getData().getRuleLink();
			// 当加载更多的时候，要更新加载结果
			if (refreshType == RefreshType.R_PULL_UP) {
				mListView.setLoadMoreComplete();
				// 当返回数据小于请求数据的时候，显示已加载全部
				if (records.size() < 20) {
					mListView.setNoMoreData(true);
				} else {
					mListView.setNoMoreData(false);
				}
			} else {
				// A fresh first page always re-enables loading more, even if it was short.
				mListView.setNoMoreData(false);
			}

			// Order matters here. The old saved count must be read before the new one is stored,
			// and the rows redrawn in between, or no row would ever be marked new. A further page
			// keeps the marks of the first load (it would read back the count just stored).
			if (refreshType != RefreshType.R_PULL_UP) {
				newNum = response.getData().getCount();
				num = (int) SharedPreferencesUtil.getParam(getApplicationContext(), "shoukuanNum", 0);
			}
			mAdapter.notifyDataSetChanged();
			// The stored value always becomes newNum. After a pull-up it is the count kept from
			// the last full load.
			SharedPreferencesUtil.setParam(getApplicationContext(), "shoukuanNum", newNum);
		}
	}

	@Override
	public void onLoadMore() {
		mPage++;
		// The URI is rebuilt with the current token on every call, so a changed session is picked
		// up.
		mURI = URIUtil.getShoukuan(Session.getToken(), mPage, 20);
		refresh(RefreshType.R_PULL_UP, mURI);
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		mURI = URIUtil.getShoukuan(Session.getToken(), mPage, 20);
		refresh(RefreshType.R_PULL_DOWN, mURI);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The image and the text of each option share one handler.
		case R.id.select_zhifubao_iv:
		case R.id.select_zhifubao_tv:
			DialogUtil.showShoukuanDialog(mContext, new DialogUtil.ConfirmCallBackInf() {
				@Override
				public void onConfirmClick(String content) {
					// The chooser is hidden and the image area shown at once, with its loading
					// view visible until the image address arrives.
					mSelectPaytypeLayout.setVisibility(View.GONE);
					mErweimaLayout.setVisibility(View.VISIBLE);
					getErweima(content, "zfb");
					String strZhifubao = "扫支付宝二维码付款";
					SpannableString ss = new SpannableString(strZhifubao);
					// The span covers indices 1 up to but not including 4, that is the three
					// characters after the first. For the other option the range 1 to 3 covers two
					// characters.
					ss.setSpan(
					        new AbsoluteSizeSpan((int) mContext.getResources().getDimension(
					                R.dimen.padding_15)), 1, 4,
					        Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置字体大小
					payTypeTv.setText(ss);
					getMoneyTv.setText("收款金额" + content + "元");
				}
			});
			break;
		case R.id.select_weixin_iv:
		case R.id.select_weixin_tv:
			DialogUtil.showShoukuanDialog(mContext, new DialogUtil.ConfirmCallBackInf() {
				@Override
				public void onConfirmClick(String content) {
					mSelectPaytypeLayout.setVisibility(View.GONE);
					mErweimaLayout.setVisibility(View.VISIBLE);
					getErweima(content, "wx");
					String strWeixin = "扫微信二维码付款";
					SpannableString ss = new SpannableString(strWeixin);
					ss.setSpan(
					        new AbsoluteSizeSpan((int) mContext.getResources().getDimension(
					                R.dimen.padding_15)), 1, 3,
					        Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置字体大小
					payTypeTv.setText(ss);
					getMoneyTv.setText("收款金额" + content + "元");
				}
			});
			break;
		default:
			break;
		}
	}

	void getErweima(String money, String type) {
		// money is the text typed in the dialog and is passed into the URI unchanged. type is
		// "zfb" or "wx", which also picks the placeholder drawable below.
		URI uri = URIUtil.getErweima(Session.getToken(), money, type);
		String url = null;
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			GsonIgnoreCacheHeadersRequest<Result<Token>> request = new GsonIgnoreCacheHeadersRequest<Result<Token>>(
			        url, new TypeToken<Result<String>>() {}.getType(), null,
			        new Response.Listener<Result<Token>>() {

				        @Override
				        public void onResponse(Result<Token> response) {
					        // The response data is turned into a string and used as the image
					        // address. The placeholder drawable matches the chosen type.
					        if ((response != null) && (response.getData() != null)) {
						        if (response.getData() != null) {
							        // 显示二维码
							        switch (type) {
							        case "wx":
								        UILHelper.loadImage(erweimaIv, ""
								                + String.valueOf(response.getData()), false,
								                R.drawable.weixin_choise);
								        break;
							        case "zfb":
								        UILHelper.loadImage(erweimaIv, ""
								                + String.valueOf(response.getData()), false,
								                R.drawable.zhifubao_choise);
								        break;
							        default:
								        break;
							        }
							        // The loading view is hidden only after a successful response.
							        // On a bad response or a network error it stays over the image
							        // area.
							        mErweimaLoading.setVisibility(View.GONE);
						        }
					        } else if (response != null) {
						        ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(
						                response.getMsg());
					        }
				        }
			        }, new Response.ErrorListener() {

				        @Override
				        public void onErrorResponse(VolleyError error) {
					        ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(
					                R.string.net_err);
				        }
			        });
			request.setTag(this);
			// Caching is off so that each amount gets a new image address, not an earlier cached
			// one.
			request.setShouldCache(false);
			VolleyUtil.getQueue(this).add(request);
		}
	}

	/*
	 * 返回上一界面时刷新首页数据
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key posts the refresh event, and super still handles it so the activity
		// closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventBus.getDefault().post(new RefreshAccountEvent());
		}
		return super.onKeyDown(keyCode, event);
	}
}
