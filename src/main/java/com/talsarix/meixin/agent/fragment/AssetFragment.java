/*
 * Shows the logged-in user's assets: a ViewPager of currency accounts sits as a list header above
 * a list that merges investments and properties for the currency currently shown. onRefresh and
 * onResume call loadAccounts. Its result sets the pager adapter, picks the first account and
 * fetches that currency's invest list and properties together. Both replies rebuild the shared
 * itemList from fundingList plus propertyList, so whichever arrives last shows both kinds of row.
 * Selecting a page repeats the fetch for that currency, and request codes 1110 and 1120 reload
 * data when the screens they start return.
 */
package com.talsarix.meixin.agent.fragment;

import cz.msebera.android.httpclient.Header;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.adapter.InvestmentAdapter;
import com.talsarix.meixin.agent.activity.ActEventDetail;
import com.talsarix.meixin.agent.activity.ActLogin;
import com.talsarix.meixin.agent.activity.ActMyAccountBillDetail;
import com.talsarix.meixin.agent.activity.ActMyFundingBillDetail;
import com.talsarix.meixin.agent.activity.ActMyPropertyBillDetail;
import com.talsarix.meixin.agent.activity.ActMyPropertyDetail;
import com.talsarix.meixin.agent.activity.ActPopupWindow;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.activity.ActProductProgressList;
import com.talsarix.meixin.agent.activity.ActWeb;
import com.talsarix.meixin.agent.activity.ActWithdrawCashApplyRMB;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.AccountCallback;
import com.talsarix.meixin.agent.response.CountHandler;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.InvestListHandler;
import com.talsarix.meixin.agent.response.InvestStateHandler;
import com.talsarix.meixin.agent.response.PropertiesHandler;
import com.talsarix.meixin.agent.entity.Account;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.CurrencyAccount;
import com.talsarix.meixin.agent.entity.Earnings;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Invest;
import com.talsarix.meixin.agent.entity.Placeholder;
import com.talsarix.meixin.agent.entity.Property;
import com.talsarix.meixin.agent.util.NumberFormatUtils;
import com.talsarix.meixin.agent.util.ToastHelper;

import java.util.ArrayList;

/**
 * 个人资产页的Fragment
 */
public class AssetFragment extends TokenFragment {
	/**
	 * Kept across onCreateView calls so the inflated layout is reused; child views, the header and
	 * the adapters are still looked up and rebuilt on every call.
	 */
	private View rootView;
	private ScrollView logoutLayout;

	private View emptyView;
	private ListView listView;
	private View pagerView;
	private InvestmentAdapter listAdapter;
	private HeaderViewListAdapter headerAdapter;
	private ListView.FixedViewInfo headerInfo;
	/**
	 * Holds the one FixedViewInfo that wraps pagerView. It is cleared in onCreateView so a second
	 * call does not add a second header.
	 */
	private ArrayList<ListView.FixedViewInfo> headers = new ArrayList<ListView.FixedViewInfo>();

	/**
	 * Latest properties reply for currentAccount. It is null until loadMyProperties answers and is
	 * reset on each currency change, so the invest callback does not merge properties from another
	 * currency.
	 */
	private Earnings propertyList;
	private ViewPager assetPager; // 账户ViewPager
	private View progressView; // 加载中
	private AccountPagerAdapter pagerAdapter;
	/**
	 * Last accounts reply. AccountPagerAdapter reads it on every call, so the adapter is attached
	 * only after a non-null reply has been stored here.
	 */
	private Account assetData;

	/**
	 * Starts empty so the property callback can addAll before any invest list has arrived.
	 */
	private Container<Invest> fundingList = new Container<Invest>();
	/**
	 * Combined rows handed to the adapter, with investments first and properties after. Both data
	 * callbacks rebuild it in place.
	 */
	private Container<Placeholder> itemList = new Container<Placeholder>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads as soon as the fragment is created, if a token is stored; onResume loads the
		// accounts again.
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only once; later calls reuse the same view tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_asset, container,
					false);
		}
		logoutLayout = (ScrollView) rootView.findViewById(R.id.logout_layout);
		emptyView = rootView.findViewById(R.id.empty_view);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		headers.clear();
		// FixedViewInfo is an inner class of ListView, so it needs an instance to be created.
		headerInfo = listView.new FixedViewInfo();
		pagerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_asset_pager, null);
		progressView = pagerView.findViewById(R.id.progress);
		assetPager = (ViewPager) pagerView.findViewById(R.id.pager);
		assetPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Page index i maps straight into the currency account list, because the pager's
				// count is that list's size.
				currentAccount = assetData.getCurrencyAccounts().get(i);
				propertyList = null; // the properties kept belong to the previous currency
				RequestParams params = createParams();
				params.put("cid", currentAccount.getCurrencyId()); // 货币ID
				// Both requests go out together and may answer in any order, so each callback
				// merges with whatever the other has stored so far.
				api.loadInvestList(params, buildFundingCallback());
				api.loadMyProperties(params, buildPropertyCallback());
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		headerInfo.view = pagerView;
		headers.add(headerInfo);
		listAdapter = new InvestmentAdapter(getActivity(), itemListener);
		// Null footers; the pager view becomes the first row of the list.
		headerAdapter = new HeaderViewListAdapter(headers, null, listAdapter);
		listView.setAdapter(headerAdapter);
		pagerAdapter = new AccountPagerAdapter(getActivity());
		// The token decides which layout shows. onResume checks again, so after logging in through
		// ActLogin the list appears on return.
		if (!TextUtils.isEmpty(UserPrefs.getToken(prefs))) { // Token存在
			logoutLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			TextView contentTv = (TextView) rootView
					.findViewById(R.id.login_content);
			contentTv.setText("第一时间获取超值投资项目信息\n随时掌握资产收益动态");
			rootView.findViewById(R.id.login).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									ActLogin.class));
						}
					});
			logoutLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// A reused rootView may still be attached to the previous container, and Android refuses
		// to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Account of the page being shown. onActivityResult code 1120 reloads for it; it stays null
	 * until the first non-empty accounts reply.
	 */
	private CurrencyAccount currentAccount;

	private AccountCallback buildAssetCallback() {
		return new AccountCallback() {
			@Override
			public void onStart() {
				progressView.setVisibility(View.VISIBLE);
				// Old pages are dropped while loading; the adapter is set again in
				// onResult, which rebuilds them.
				assetPager.removeAllViews();
			}

			@Override
			public void onFinish() {
				progressView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String msg,
					Throwable ex) {
				// On a failed accounts request, the list shows emptyView whenever it has no rows.
				listView.setEmptyView(emptyView);
			}

			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getActivity(), e.getCode());
			}

			@Override
			public void onResult(Account data) {
				// If the reply has no currency accounts, itemList is left as it was and no list
				// requests are made, so earlier rows stay visible.
				assetData = data;
				if (assetData != null) {
					assetPager.setAdapter(pagerAdapter);
					if (assetData.getCurrencyAccounts() != null
							&& assetData.getCurrencyAccounts().size() > 0) {
						// 先清空一遍list数据集合
						itemList.clear();
						// Matches the first pager page, since the adapter was set just above.
						currentAccount = assetData.getCurrencyAccounts().get(0);
						propertyList = null;
						RequestParams params = createParams();
						params.put("cid",
								currentAccount.getCurrencyId()); // 货币ID
						api.loadInvestList(params, buildFundingCallback());
						api.loadMyProperties(params, buildPropertyCallback());
					}
				}
			}
		};
	}

	private InvestListHandler buildFundingCallback() {
		return new InvestListHandler() {
			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getActivity(), e.getCode());
			}

			@Override
			public void onInvests(Container<Invest> data) {
				// The list is rebuilt rather than appended to. Example: 3 invests and 2 stored
				// properties give 5 rows, invests in positions 0 to 2 and properties in 3 and 4.
				if (itemList != null && itemList.size() != 0) {
					itemList.clear();
				}
				fundingList = data;
				if (fundingList.size() > 0) {
					itemList.addAll(fundingList);
				}
				if (propertyList != null && propertyList.getMyProperties() != null
						&& propertyList.getMyProperties().size() > 0) {
					for (Property property : propertyList.getMyProperties()) {
						itemList.add(property);
					}
				}
				listAdapter.setData(itemList);
			}
		};
	}
	private PropertiesHandler buildPropertyCallback() {
		return new PropertiesHandler() {
			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getActivity(), e.getCode());
			}

			@Override
			public void onResult(Earnings data) {
				// Same merge as the invest callback, rebuilt from fundingList as currently stored,
				// so the later of the two replies yields the full list.
				propertyList = data;
				itemList.clear();
				itemList.addAll(fundingList);
				if (propertyList != null && propertyList.getMyProperties() != null
						&& propertyList.getMyProperties().size() > 0) {
					for (Property property : propertyList.getMyProperties()) {
						itemList.add(property);
					}
				}
				listAdapter.setData(itemList);
			}
		};
	}
	/**
	 * Used after a redemption; any state id returned triggers a full reload of accounts and unread
	 * count.
	 */
	private InvestStateHandler buildRefreshCallback() {
		return new InvestStateHandler() {
			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getActivity(), e.getCode());
			}

			@Override
			public void onStateId(int stateId) {
				onRefresh();
			}
		};
	}

	/**
	 * Stores the unread count in prefs and redraws tab index 2 of MainTabActivity. The null check
	 * covers a reply that arrives after the fragment has left its activity.
	 */
	private CountHandler buildTabCallback() {
		return new CountHandler() {
			@Override
			public void onError(ApiException e) {
				ToastHelper.showToast(getActivity(), e.getCode());
			}

			@Override
			public void onCount(int number) {
				UserPrefs.setTrendNumber(prefs, number);
				// refresh
				if (getActivity() != null) {
					((MainTabActivity) getActivity()).refreshTab(2, false);
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1110 comes from ActPopupWindow started by a pager button and reloads everything. 1120
		// comes from the web or progress screens and reloads only the current currency's lists
		// plus the unread count, which markInvestRead may have changed.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1110) {
				onRefresh();
			} else if (requestCode == 1120) {
				RequestParams params = createParams();
				params.put("cid", currentAccount.getCurrencyId());
				api.loadInvestList(params, buildFundingCallback());
				api.loadMyProperties(params, buildPropertyCallback());
				api.fetchUnreadCount(createParams(), buildTabCallback());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked again on every resume, since the token may have been set or cleared while
		// another screen was showing.
		if (TextUtils.isEmpty(UserPrefs.getToken(prefs))) {
			logoutLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			logoutLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			api.loadAccounts(createParams(), buildAssetCallback()); 
		}
	}

	/**
	 * 详情点击事件
	 */
	private InvestmentAdapter.ItemClickListener itemListener = new InvestmentAdapter.ItemClickListener() {
		// Property rows pass the adapter's index, not the property id. Invest rows route by invest
		// type: types 1 or 7 with buy type 3 open ActEventDetail; other type 1 or 7 and type 5
		// open ActProductDetail with getUrlNew; every other type opens ActProductDetail without a
		// url.
		@Override
		public void onItemClickAt(Placeholder data, int index) {
			if (data instanceof Property) {
				startActivity(new Intent(getActivity(), ActMyPropertyDetail.class)
						.putExtra("id", index));
			} else if (data instanceof Invest) {
				Invest investment = (Invest) data;
				final Funding funding = investment.getFunding();
				if (funding.getInvesttypeId() == 1
						|| funding.getInvesttypeId() == 7) {
					if (funding.getBuytypeId() == 3) {
						startActivity(new Intent(getActivity(), ActEventDetail.class)
								.putExtra("funding", funding));
					} else {
						startActivity(new Intent(getActivity(), ActProductDetail.class)
								.putExtra("funding", funding)
								.putExtra("url",
										funding.getUrlNew()));
					}
				} else if (funding.getInvesttypeId() == 5) {
					startActivity(new Intent(getActivity(), ActProductDetail.class)
							.putExtra("funding", funding)
							.putExtra("url",
									funding.getUrlNew()));
				} else {
					startActivity(new Intent(getActivity(), ActProductDetail.class)
							.putExtra("funding", funding));
				}
			}
		}

		@Override
		public void onItemClick(Placeholder data) {
			// Properties open their bill detail by id. Investments open theirs unless their state
			// id is 2, in which case the click does nothing.
			if (data instanceof Property) {
				Property property = (Property) data;
				startActivity(new Intent(getActivity(), ActMyPropertyBillDetail.class)
						.putExtra("id", property.getId()));
			} else if (data instanceof Invest) {
				Invest investment = (Invest) data;
				if (investment.getStateId() != 2) {
					startActivity(new Intent(getActivity(), ActMyFundingBillDetail.class)
							.putExtra("id", investment.getId()));
				}
			}
		}

		@Override
		public void onInvestmentAction(final Invest investment) { // 赎回或查看进度
			// Only three invest-type branches act. Type 1 offers redemption only when the withdraw
			// type is 2 and the state id is 1; type 2 or 5 opens the web link when one is set,
			// else the progress list; type 3 always opens the web link. Every opened screen uses
			// code 1120.
			if (investment != null) {
				final Funding funding = investment.getFunding();
				if (funding.getInvesttypeId() == 1) {
					if (funding.getWithdrawtypeId() == 2 
							&& investment.getStateId() == 1) {
						new AlertDialog.Builder(getActivity())
								.setTitle("赎回确认")
								.setMessage("确定赎回项目，项目本金与利息将在45天后(包含这45天利息) 返回账户!")
								.setInverseBackgroundForced(true)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int whichButton) {
												// The reply runs buildRefreshCallback, which reloads
												// the whole page once the redemption is accepted.
												api.redeemInvest(createParams(), investment.getId(), buildRefreshCallback());
												dialog.dismiss();
											}
										})
								.setNegativeButton(R.string.back,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					}
				} else if (funding.getInvesttypeId() == 2
						|| funding.getInvesttypeId() == 5) {
					// 打开详情，未读时通知服务器以清除小红点
					if (!TextUtils.isEmpty(funding.getLlcLink())) {
						startActivityForResult(new Intent(getActivity(),
								ActWeb.class).putExtra("link",
								funding.getLlcLink()),
								1120);
					} else {
						startActivityForResult(
								new Intent(getActivity(),
										ActProductProgressList.class).putExtra(
										"funding", funding),
								1120);
					}
					// Notifies the server only when a stored unread count is non-zero and this
					// funding is flagged new. The 1120 result later reloads the count.
					if (UserPrefs.getTrendNumber(prefs) != 0
							&& funding.isNew()) {
						api.markInvestRead(createParams(), investment.getId(), new FriendRequestHandler());
					}
				} else if (funding.getInvesttypeId() == 3) {
					// 打开详情，未读时通知服务器以清除小红点
					startActivityForResult(new Intent(getActivity(), ActWeb.class)
							.putExtra("link", funding.getLlcLink()),
							1120);
					if (UserPrefs.getTrendNumber(prefs) != 0
							&& funding.isNew()) {
						api.markInvestRead(createParams(),investment.getId(), new FriendRequestHandler());
					}
				}
			}
		}
	};

	@TargetApi(14)
	@Override
	public boolean canScrollVertically(int direction) {
		// Returns false before onCreateView has created the list.
		return listView != null && listView.canScrollVertically(direction);
	}

	@Override
	public void onRefresh() {
		// Does nothing without a token; the logged-out layout needs no data.
		if (!TextUtils.isEmpty(UserPrefs.getToken(prefs))) {
			api.loadAccounts(createParams(), buildAssetCallback());
			api.fetchUnreadCount(createParams(), buildTabCallback());
		}
	}

	/**
	 * One page per currency account, built from assetData each time a page is created.
	 */
	public class AccountPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public AccountPagerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null account list gives zero pages.
			return assetData.getCurrencyAccounts() == null ? 0 : assetData.getCurrencyAccounts().size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.item_view_pager_asset,
					container, false);
			TextView accountTitleTv = (TextView) view
					.findViewById(R.id.account_title);
			TextView rewardTv = (TextView) view
					.findViewById(R.id.account_balance);
			Button accountDetailBtn = (Button) view
					.findViewById(R.id.btn_withdraw_cash);
			Button topUpBtn = (Button) view.findViewById(R.id.btn_top_up);
			final CurrencyAccount currency = assetData.getCurrencyAccounts()
					.get(position);
			if (!TextUtils.isEmpty(currency.getCurrencyName())) {
				accountTitleTv.setText(currency.getCurrencyName() + "账户");
			}
			// The sign is drawn at 70% size over its own characters. Example: a 1-character sign
			// prefixed to the formatted cashes gets the span over index 0 only, and the digits
			// keep full size.
			if (!TextUtils.isEmpty(currency.getCurrencySign())) {
				String dest = currency.getCurrencySign()
						+ NumberFormatUtils.formatTwoDecimals(currency
								.getCashes());
				SpannableString sp = new SpannableString(dest);
				sp.setSpan(new RelativeSizeSpan(0.7F),
						0, currency.getCurrencySign().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				rewardTv.setText(sp);
			}

			topUpBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The top-up button is labelled 提现 below. Currency 1 opens the withdrawal form
					// with the balance and sign; currency 2 opens ActPopupWindow for result 1110
					// with a bottom slide animation. Any other currency has the button hidden, so
					// this branch never runs for it.
					if (currency.getCurrencyId() == 1) { // 人民币
						startActivity(new Intent(getActivity(),
								ActWithdrawCashApplyRMB.class).putExtra(
								"cashes", currency.getCashes())
								.putExtra("currencySign",
										currency.getCurrencySign()));
					} else if (currency.getCurrencyId() == 2) {
						startActivityForResult(new Intent(getActivity(),
								ActPopupWindow.class),
								1110);
						getActivity().overridePendingTransition(
								R.anim.push_bottom_in, R.anim.push_bottom_out);
					}
				}
			});
			accountDetailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(getActivity(),
							ActMyAccountBillDetail.class).putExtra(
							"cid", currency.getCurrencyId()).putExtra("currencySign",
									currency.getCurrencySign()));
				}
			});
			// The arrows move the pager one page in that direction.
			view.findViewById(R.id.turn_left).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							assetPager.arrowScroll(View.FOCUS_LEFT);
						}
					});
			view.findViewById(R.id.turn_right).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							assetPager.arrowScroll(View.FOCUS_RIGHT);
						}
					});
			// The first page hides the left arrow, and the right one too when it is the only page.
			// The last page hides the right arrow. Example with 3 accounts: page 0 shows right
			// only, page 1 both, page 2 left only.
			if (position == 0) {
				view.findViewById(R.id.turn_left).setVisibility(View.GONE);
				if (assetData.getCurrencyAccounts().size() == 1) {
					view.findViewById(R.id.turn_right).setVisibility(View.GONE);
				}
			} else if (assetData.getCurrencyAccounts().size() - 1 == position) {
				view.findViewById(R.id.turn_right).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.turn_left).setVisibility(View.VISIBLE);
				view.findViewById(R.id.turn_right).setVisibility(View.VISIBLE);
			}

			// Currencies 1 and 2 get the same labels; any other currency keeps only the detail
			// button.
			if (currency.getCurrencyId() == 1) { // rmb
				topUpBtn.setVisibility(View.VISIBLE);
				topUpBtn.setText("提现");
				accountDetailBtn.setText("明细"); 
			} else if (currency.getCurrencyId() == 2) {
				topUpBtn.setVisibility(View.VISIBLE);
				topUpBtn.setText("提现");
				accountDetailBtn.setText("明细"); 
			} else {
				topUpBtn.setVisibility(View.GONE);
				accountDetailBtn.setText("明细"); 
			}

			// The page is added at index 0 of the container. ViewPager positions pages itself, so
			// this order is not the display order.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view itself, as returned by instantiateItem, so removing it
			// undoes the addView there.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check, because instantiateItem returns the page view as its key.
			return view == ((View) object);
		}
	}
}
