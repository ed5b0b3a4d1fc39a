package com.pelrenia.originalitytreasure.ui.main.services;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseAppResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.Advertisement;
import com.pelrenia.originalitytreasure.ui.main.mine.order.BusinessOrderListAct;
import com.pelrenia.originalitytreasure.ui.service.ChooseOriginalitiesAct;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.PreferencesManager;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceFrag extends BaseFragment implements View.OnClickListener {
	/**
	 * Number of virtual pages the pager exposes; the real ads repeat across them through modulo.
	 */
	private static final int FAKE_BANNER_SIZE = 100;

	private HeaderView headerView;
	private ViewPager bannerVP;
	private LinearLayout indicatorsLL;
	/**
	 * Count of real ads; stays 0 until the cache or the server supplies some, and the pager and
	 * dots are only built when it is positive.
	 */
	private int bannerCount = 0;
	private List<ImageView> indicators = new ArrayList<>();
	private BannerAdapter bannerAdapter;
	private List<Advertisement> advertisements =new ArrayList<Advertisement>();
	/**
	 * Set by the touch listener while a finger is down or moving; the timer task skips its tick
	 * while this is true.
	 */
	private boolean isUserTouched = false;
	/**
	 * Current virtual page, written by onPageSelected on the UI thread and by the timer task on
	 * its own thread.
	 */
	private int bannerPosition = 0;
	private Timer timer = new Timer();
	private TimerTask timerTask;

	@Override
	protected int getContentView() {
		return R.layout.frag_services;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// List saved by a previous successful load, read back so the banner can appear before the
		// server answers.
		String jsonStr = App.getPreferencesManager().commonGet("ad_banner", "");
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				// If parsing throws, the field keeps its empty initial list, so bannerCount
				// becomes 0 and no banner is built.
				advertisements = new Gson().fromJson(jsonStr, new TypeToken<List<Advertisement>>() {}.getType());
			} catch (Exception e) {
				LogUtils.d("解析欢迎页广告", e);
			}
			bannerCount = advertisements.size();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		headerView = (HeaderView)view.findViewById(R.id.header);
		headerView.init(HeaderView.HeaderStyle.ONLY_TITLE);
		headerView.setTitle(R.string.header_title_services);
		
		bannerVP = (ViewPager)view.findViewById(R.id.vp_services_banner);
		indicatorsLL = (LinearLayout)view.findViewById(R.id.ll_services_banner_indicator);
		// One dot per cached ad; initIndicators does nothing when the count is 0.
		initIndicators(bannerCount);

		LinearLayout copyrightLL = (LinearLayout)view.findViewById(R.id.ll_services_copyrights);
		LinearLayout patentLL = (LinearLayout)view.findViewById(R.id.ll_services_patent);
		LinearLayout trademarkLL = (LinearLayout)view.findViewById(R.id.ll_services_trademark);
		LinearLayout ordersLL = (LinearLayout)view.findViewById(R.id.ll_services_orders);

		copyrightLL.setOnClickListener(this);
		patentLL.setOnClickListener(this);
		trademarkLL.setOnClickListener(this);
		ordersLL.setOnClickListener(this);
		
		// The adapter divides positions by bannerCount, so it is only attached once there is at
		// least one ad.
		if (bannerCount > 0) {
			initViewPager();
		}
		// Runs even when cached ads exist, so the banner is refreshed on every view creation.
		loadBanner();
	}

	private void initViewPager() {
		bannerAdapter = new BannerAdapter(getActivity());
		bannerVP.setAdapter(bannerAdapter);
		bannerVP.setOnPageChangeListener(bannerAdapter);

		bannerVP.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Returning false still lets ViewPager handle the swipe; the flag is cleared on
				// up, cancel or any other action.
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					isUserTouched = true;
				} else {
					isUserTouched = false;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_services_copyrights:
				startActivity(ChooseOriginalitiesAct.newIntent(getActivity(),
						"copyright"));
				break;
			case R.id.ll_services_patent:
				startActivity(ChooseOriginalitiesAct.newIntent(getActivity(),
						"patent"));
				break;
			case R.id.ll_services_trademark:
				startActivity(ChooseOriginalitiesAct.newIntent(getActivity(),
						"trademark"));

				break;
			case R.id.ll_services_orders:
				startActivity(BusinessOrderListAct.newIntent(getActivity()));
				break;
		}
	}

	private void loadBanner() {
		APIClient.getAdvertisement("company_app_banner", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responseString) {
				LogUtils.d(responseString);
				BaseAppResponse<List<Advertisement>> response = null;
				try {
					response = new Gson().fromJson(responseString,
							new TypeToken<BaseAppResponse<List<Advertisement>>>() {}.getType());
					// Any parse or check exception is logged and the response dropped, leaving the
					// current banner unchanged.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					return ;
				}

				if (response.isSuccess()) {
					loadBannerSuccess(response.getData());
				}
			}

			@Override
			public void onFailure(Throwable error, String responseString) {
				LogUtils.d(responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so auto-scroll starts once either way; a
				// non-null timerTask blocks a second schedule, and a null timer means the fragment
				// was destroyed.
				if (timerTask == null && timer != null) {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							if (isUserTouched) {
								return ;
							}

							// Wraps at 100, so from 98 the next tick goes to 99, the last virtual
							// page.
							bannerPosition = (bannerPosition + 1) % FAKE_BANNER_SIZE;
							// The timer thread cannot touch views, so the page change is posted to
							// the UI thread.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On the last virtual page the pager jumps without animation
									// to bannerCount - 1 instead of sliding on; other ticks scroll
									// to the next page with animation.
									if (bannerPosition == FAKE_BANNER_SIZE - 1) {
										bannerVP.setCurrentItem(bannerCount - 1, false);
									} else {
										bannerVP.setCurrentItem(bannerPosition);
									}
								}
							});
						}
					};
					// First tick 4 s after scheduling, then every 4 s.
					timer.schedule(timerTask, 4000L, 4000L);
				}
			}
		});
	}

	private void loadBannerSuccess(List<Advertisement> data) {
		if (null == data || data.size() == 0) {
			return ;
		}

		List<Advertisement> list = new ArrayList<>();
		for (Advertisement item : data) {
			// Only ads flagged "1" whose start-to-end window contains the current time in
			// milliseconds are kept; for example, with start 1000, end 5000 and now 6000, the ad
			// is dropped.
			if (!"1".equals(item.getIsAvailable())) {
				continue;
			}

			long curTime = System.currentTimeMillis();
			if (curTime < item.getStartTime() || curTime > item.getEndTime()) {
				continue;
			}

			list.add(item);
		}

		// When nothing passes the filter, the cache and the shown banner are left as they were.
		if (list.size() == 0) {
			return ;
		}

		PreferencesManager preferencesManager = App.getPreferencesManager();
		// This is the JSON onCreate reads back on the next launch.
		preferencesManager.commonSave("ad_banner", new Gson().toJson(list));

		advertisements = list;
		bannerCount = advertisements.size();
		initIndicators(bannerCount);
		// When no ads were cached, the adapter is created here on the first server result.
		if (bannerAdapter == null) {
			initViewPager();
		}

		// The count stays 100; this tells the pager that the list behind its pages has changed.
		bannerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Stops pending ticks; nulling the timer also keeps onFinish from scheduling on a
			// cancelled timer.
			timer.cancel();
			timer = null;
		}
	}

	private void initIndicators(int amount) {
		if (amount == 0) {
			return ;
		}

		// 4dp converted to pixels and used as padding around each dot, so density 2.0 gives 8px.
		final int indicatorSpace = (int)(4 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		indicators = new ArrayList<>(amount);
		// Old dots are removed so that a reload replaces them rather than appending.
		indicatorsLL.removeAllViews();
		indicators.clear();
		for (int i = 0; i < amount; i++) {
			ImageView itemIV = new ImageView(getActivity());
			// The first dot starts highlighted, matching the first ad.
			if (i == 0) {
				itemIV.setImageResource(R.drawable.icon_circle_point_blue);
			} else {
				itemIV.setImageResource(R.drawable.icon_circle_point_white);
			}
			itemIV.setPadding(indicatorSpace, indicatorSpace, indicatorSpace, indicatorSpace);
			indicators.add(itemIV);

			indicatorsLL.addView(itemIV, layoutParams);
		}
	}

	private void setIndicator(int position) {
		// Positions outside the dot list are ignored.
		if (position < 0 || position >= indicators.size()) {
			return ;
		}

		for (int i = 0; i < indicators.size(); i++) {
			ImageView itemIV = indicators.get(i);
			if (i == position) {
				itemIV.setImageResource(R.drawable.icon_circle_point_blue);
			} else {
				itemIV.setImageResource(R.drawable.icon_circle_point_white);
			}
		}
	}

	/**
	 * Supplies the banner pages and also listens for page changes; it reads the fragment's
	 * advertisements and bannerCount directly, so these must be set before the pager asks for
	 * pages.
	 */
	private class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private LayoutInflater inflater;

		public BannerAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return FAKE_BANNER_SIZE;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void onPageScrolled(int position , float positionOffset , int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			bannerPosition = position;
			// Maps the virtual page to a real ad and its dot; with 3 ads, page 7 selects dot 1.
			int pagerPosition = position % bannerCount;
			setIndicator(pagerPosition);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int pagerPosition = position % bannerCount;
			// Each page is inflated fresh and added to the container; destroyItem removes the same
			// view, which isViewFromObject matches by identity.
			View view = inflater.inflate(R.layout.item_services_banner, container, false);
			ImageView advertisementIV = (ImageView)view.findViewById(R.id.iv_services_advertisement);

			// The image is loaded asynchronously by the ad's image key with the service image
			// options.
			ImageLoader.getInstance().displayImage(advertisements.get(pagerPosition).getAdImageKey(),
					advertisementIV, DisplayImageOptionsUtil.serviceImageOptions);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container , int position , Object object) {
			container.removeView((View)object);
		}

		/**
		 * ViewPager calls this after each round of page adds and removes, so the end check runs
		 * after every page change.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			// Keep the pager away from the ends of the fake range so it can loop
			int currentPosition = bannerVP.getCurrentItem();
			// With 3 ads, page 0 jumps to 3 and page 99 jumps to 2, both without animation.
			if (currentPosition == 0) {
				bannerVP.setCurrentItem(bannerCount, false);
			} else if (currentPosition == FAKE_BANNER_SIZE - 1) {
				bannerVP.setCurrentItem(bannerCount - 1, false);
			}
		}
	}

}
