/*
 * Shows the user's currency accounts as swipeable pages in a header above one list that mixes the
 * selected account's investments and properties. onRefresh runs from onCreate, after an OK result
 * for request 1110 and after a redemption; it loads the accounts. The account callback sets the
 * pager adapter, picks the first account and requests that account's investment list and
 * properties under "cid". The two result callbacks share fundingItems, propertyList and listItems,
 * and each rebuilds listItems as investments followed by properties, so whichever reply arrives
 * second leaves the full list in the adapter. Swiping to another page repeats the same pair of
 * requests for that account, and item taps or actions open detail, progress or web screens or ask
 * to confirm a redemption.
 */
package com.talsarix.meixin.agent.fragment;

import cz.msebera.android.httpclient.Header;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.InvestmentAdapter;
import com.talsarix.meixin.agent.activity.ActEventDetail;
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
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.AccountCallback;
import com.talsarix.meixin.agent.response.CountHandler;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.response.InvestListHandler;
import com.talsarix.meixin.agent.response.InvestStateHandler;
import com.talsarix.meixin.agent.response.PropertiesHandler;
import com.talsarix.meixin.agent.entity.Invest;
import com.talsarix.meixin.agent.entity.Property;
import com.talsarix.meixin.agent.entity.Placeholder;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.CurrencyAccount;
import com.talsarix.meixin.agent.entity.Earnings;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Account;
import com.talsarix.meixin.agent.util.NumberFormatUtils;
import com.talsarix.meixin.agent.util.ToastHelper;

import java.util.ArrayList;

/**
 * Relies on api, prefs and createParams, which are not declared here and so come from
 * TokenFragment; onRefresh and canScrollVertically override members of that base type.
 */
public class FragmentMyAccount extends TokenFragment {

    /**
     * Wraps investmentAdapter so that the account pager sits at list position 0, ahead of every
     * investment or property row.
     */
    private HeaderViewListAdapter headerListAdapter;
    /**
     * rootView is inflated once and kept across onCreateView calls; the other views are looked up
     * or inflated again on each call.
     */
    private View rootView, pagerView, progressView, emptyView;
    private ListView.FixedViewInfo headerView;
    private ViewPager viewPager;
    /**
     * Holds exactly one entry, the pager header, and is cleared on every onCreateView so headers
     * do not pile up.
     */
    private ArrayList<ListView.FixedViewInfo> headerViews = new ArrayList<>();
    private ListView listView;
    /**
     * Last Account result, null until the first account load returns; AccountPagerAdapter reads it
     * directly, so the pager adapter is only attached once it is set.
     */
    private Account accountList;
    /**
     * Last properties result; set to null after a properties error so that only investments are
     * shown.
     */
    private Earnings propertyList;
    /**
     * Account whose "cid" was last requested, set by the first account load and changed by a page
     * swipe; request 1120 reuses it.
     */
    private CurrencyAccount selectedAccount;

    /**
     * Last investment list received; the properties callback reuses it when rebuilding the
     * combined list.
     */
    private Container<Invest> fundingItems = new Container<>();
    /**
     * The single combined container handed to the adapter; both result callbacks clear and refill
     * it in place.
     */
    private Container<Placeholder> listItems = new Container<>();

    private InvestmentAdapter investmentAdapter;
    private AccountPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the account and message-count loads as soon as the fragment is created.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached root is reused instead of being inflated again; it is detached from any old
        // parent before it is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        }
        emptyView = rootView.findViewById(R.id.empty_view);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        headerViews.clear();
        // FixedViewInfo is an inner class of ListView, so it has to be created through the list
        // instance.
        headerView = listView.new FixedViewInfo();
        // Inflated without a parent because it becomes a list header rather than a child of
        // rootView.
        pagerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_account_pager, null);
        /* 初始化ViewPager */
        viewPager = (ViewPager) pagerView.findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageSelected(int position) {
                // Page positions map one-to-one onto accountList.getCurrencyAccounts(), so swiping selects
                // that account and reloads its investments and properties under the "cid"
                // parameter.
                selectedAccount = (CurrencyAccount) accountList.getCurrencyAccounts().get(position);
                RequestParams params =createParams();
                params.put("cid", selectedAccount.getCurrencyId());
                api.loadInvestList(params, createItemsCallback());
                api.loadMyProperties(params, createPropertyCallback());
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The loading indicator lives in the pager header; the account callback shows it during a
        // load and hides it when the load finishes.
        progressView = pagerView.findViewById(R.id.progress);
        headerView.view = pagerView;
        headerViews.add(headerView);
        investmentAdapter = new InvestmentAdapter(getActivity(), itemListener);
        // A null footer list gives no footers; with one header, adapter position 0 is the pager
        // and investmentAdapter's rows start at position 1.
        headerListAdapter = new HeaderViewListAdapter(headerViews, null, investmentAdapter);
        listView.setAdapter(headerListAdapter);
        pagerAdapter = new AccountPagerAdapter(getActivity());
        // When the view is rebuilt after the accounts have already loaded, pages are attached at
        // once; otherwise the account callback attaches them, because getCount would dereference a
        // null accountList.
        if (accountList != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        // Without a stored token, both the pager and the list are hidden.
        if (!TextUtils.isEmpty(UserPrefs.getToken(prefs))) {
            viewPager.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

        } else {
            viewPager.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        // The reused rootView may still be attached to an earlier container, and a view with a
        // parent cannot be added again, so it is removed first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /* 使用PagerAdapter作为Adapter的基类，这个和ListView.Adapter类似，不同点在于ViewViwer多了一个可以回收ViewPage历史对象的销毁方法，而LisView中的getView提供了回收机制，可以调用已存在的View，即convertView */
    public class AccountPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        public AccountPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // A missing currency list gives zero pages, but accountList itself must already be
            // non-null.
            return accountList.getCurrencyAccounts() == null ? 0 : accountList.getCurrencyAccounts().size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key object, because instantiateItem returns the view it
            // adds.
            return arg0 == ((View) arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Not attached during inflation; the view is added to the container by hand at the
            // end.
            View view = inflater.inflate(R.layout.item_view_pager_account, container, false);
            TextView title = (TextView) view.findViewById(R.id.account_title);
            TextView money = (TextView) view.findViewById(R.id.account_balance);
            Button withdrawCash = (Button) view.findViewById(R.id.btn_withdraw_cash);
            Button topUp = (Button) view.findViewById(R.id.btn_top_up);
            final CurrencyAccount account = (CurrencyAccount) accountList.getCurrencyAccounts().get(position);
            // A blank currency name keeps whatever title text the layout defines.
            if (!TextUtils.isEmpty(account.getCurrencyName())) {
                title.setText(account.getCurrencyName() + "账户");
            }
            // The balance is the sign followed by the two-decimal amount, and a 0.7
            // RelativeSizeSpan over [0, sign length) shrinks only the sign; a two-character sign
            // gets the span 0..2 while the digits stay full size.
            if (!TextUtils.isEmpty(account.getCurrencySign())) {
                String amount = account.getCurrencySign() + NumberFormatUtils.formatTwoDecimals(account.getCashes());
                SpannableString spannableString = new SpannableString(amount);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                spannableString.setSpan(sizeSpan, 0, account.getCurrencySign().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                money.setText(spannableString);
            }
            // Currency id 1 opens the withdrawal form with this account's cashes and sign; id 2
            // opens a popup for result 1110, whose OK reply reloads all accounts; any other id
            // does nothing, and the button is hidden for those below.
            topUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (account.getCurrencyId() == 1) {
                        startActivity(new Intent(getActivity(), ActWithdrawCashApplyRMB.class).putExtra("cashes", account.getCashes()).putExtra("currencySign", account.getCurrencySign()));
                    } else if (account.getCurrencyId() == 2) {
                        startActivityForResult(new Intent(getActivity(), ActPopupWindow.class), 1110);
                        getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    }
                }
            });
            // Opens this account's bill detail, passing its currency id as "cid" together with its
            // sign.
            withdrawCash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*提现历史记录请求*/
                    startActivity(new Intent(getActivity(), ActMyAccountBillDetail.class).putExtra("cid", account.getCurrencyId()).putExtra("currencySign", account.getCurrencySign()));
                }
            });
            // The arrows move the pager one page through arrowScroll instead of a swipe.
            view.findViewById(R.id.turn_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.arrowScroll(View.FOCUS_LEFT);
                }
            });
            view.findViewById(R.id.turn_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.arrowScroll(View.FOCUS_RIGHT);
                }
            });
            // The first page hides the left arrow, and the right one as well when it is the only
            // page; the last page hides the right arrow; middle pages show both. With three
            // accounts, page 0 shows only right, page 1 shows both and page 2 shows only left.
            if (position == 0) {
                view.findViewById(R.id.turn_left).setVisibility(View.GONE);
                if (accountList.getCurrencyAccounts().size() == 1) {
                    view.findViewById(R.id.turn_right).setVisibility(View.GONE);
                }
            } else if (accountList.getCurrencyAccounts().size() - 1 == position) {
                view.findViewById(R.id.turn_right).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.turn_left).setVisibility(View.VISIBLE);
                view.findViewById(R.id.turn_right).setVisibility(View.VISIBLE);
            }
            // Ids 1 and 2 show the second button with the same labels; every other id hides it and
            // keeps only the detail button.
            if (account.getCurrencyId() == 1) {
                topUp.setVisibility(View.VISIBLE);
                topUp.setText("提现");
                withdrawCash.setText("明细");
            } else if (account.getCurrencyId() == 2) {
                topUp.setVisibility(View.VISIBLE);
                topUp.setText("提现");
                withdrawCash.setText("明细");
            } else {
                topUp.setVisibility(View.GONE);
                withdrawCash.setText("明细");
            }
            container.addView(view, 0);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops the page view when the pager discards that position, since each page is
            // rebuilt by instantiateItem.
            container.removeView((View) object);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results act: 1110 reloads everything through onRefresh, while 1120 reloads the
        // current account's investments and properties and the message count, but not the account
        // pages.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1110) {
                onRefresh();
            } else if (requestCode == 1120) {
                RequestParams params =createParams();
                // selectedAccount is set before any investment row exists, and 1120 is only
                // launched from such rows.
                params.put("cid", selectedAccount.getCurrencyId());
                api.loadInvestList(params, createItemsCallback());
                api.loadMyProperties(params, createPropertyCallback());
                api.loadMessageCount(createParams(), createPushCallback());
            }
        }
    }

    /**
     * The three callbacks InvestmentAdapter invokes for its rows: a click that carries a position
     * value, a plain row click, and an action on an investment.
     */
    private InvestmentAdapter.ItemClickListener itemListener = new InvestmentAdapter.ItemClickListener() {
        @Override
        public void onItemClickAt(Placeholder entity, int position) {
            // For properties, the adapter passes the property id, sent on as "id".
            if (entity instanceof Property) {
                startActivity(new Intent(getActivity(), ActMyPropertyDetail.class).putExtra("id", position));
            } else if (entity instanceof Invest) {
                final Funding funding = ((Invest) entity).getFunding();
                // Investment type 1 with buy type 3 opens the event screen; type 1 otherwise, and
                // type 5, open product detail with the funding and its url; types 2 and 3 open
                // product detail without a url; any other type opens nothing.
                if (funding.getInvesttypeId() == 1) {
                    if (funding.getBuytypeId() == 3) {
                        /*活动*/
                        startActivity(new Intent(getActivity(), ActEventDetail.class).putExtra("funding", funding));
                    } else {
                        startActivity(new Intent(getActivity(), ActProductDetail.class).putExtra("funding", funding).putExtra("url", funding.getUrl()));
                    }
                } else if (funding.getInvesttypeId() == 2) {
                    startActivity(new Intent(getActivity(), ActProductDetail.class).putExtra("funding", funding));
                } else if (funding.getInvesttypeId() == 3) {
                    startActivity(new Intent(getActivity(), ActProductDetail.class).putExtra("funding", funding));
                } else if (funding.getInvesttypeId() == 5) {
                    startActivity(new Intent(getActivity(), ActProductDetail.class).putExtra("funding", funding).putExtra("url", funding.getUrl()));
                }
            }
        }
        @Override
        public void onItemClick(Placeholder entity) {
            // Properties open their bill detail by property id; investments open their bill detail
            // by invest id unless their state id is 2, which opens nothing.
            if (entity instanceof Property) {
                Property property = (Property) entity;
                startActivity(new Intent(getActivity(), ActMyPropertyBillDetail.class).putExtra("id", property.getId()));
            } else if (entity instanceof Invest) {
                final Invest bill = (Invest) entity;
                if (bill.getStateId() != 2) {
                    startActivity(new Intent(getActivity(), ActMyFundingBillDetail.class).putExtra("id", bill.getId()));
                }
            }
        }
        @Override
        public void onInvestmentAction(final Invest bill) {
            // A null investment is ignored.
            if (bill == null) {
                return;
            }
            Funding funding = bill.getFunding();
            // For type 1 a redemption dialog appears only when withdraw type is 2 and state is 1;
            // confirming calls redeemInvest, whose reply triggers onRefresh through
            // createBillCallback.
            if (funding.getInvesttypeId() == 1) {
                if (funding.getWithdrawtypeId() == 2 && bill.getStateId() == 1) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("赎回确认")
                            .setMessage("确定赎回项目，项目本金与利息将在45天后(包含这45天利息) 返回账户!")
                            .setInverseBackgroundForced(true)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    api.redeemInvest(createParams(), bill.getId(), createBillCallback());
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.back,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } else if (funding.getInvesttypeId() == 2 || funding.getInvesttypeId() == 5) {
                // Types 2 and 5 open the web screen when a link is present and the progress list
                // otherwise, both under request 1120, so returning with OK reloads this account's
                // rows.
                if (!TextUtils.isEmpty(funding.getLlcLink())) {
                    startActivityForResult(new Intent(getActivity(), ActWeb.class).putExtra("link", funding.getLlcLink()), 1120);
                } else {
                    startActivityForResult(new Intent(getActivity(), ActProductProgressList.class).putExtra("funding", funding), 1120);
                }
                // The investment is marked read only when the stored trend number is non-zero and
                // the funding is flagged new; the reply handler is not used further here.
                if (UserPrefs.getTrendNumber(prefs) != 0) {
                    if (funding.isNew()) {
                        api.markInvestRead(createParams(), bill.getId(), new FriendRequestHandler());
                    }
                }
            } else if (funding.getInvesttypeId() == 3) {
                // Type 3 opens the web screen directly under request 1120, with the same mark-read
                // rule.
                startActivityForResult(new Intent(getActivity(), ActWeb.class).putExtra("link", funding.getLlcLink()), 1120);
                if (UserPrefs.getTrendNumber(prefs) != 0) {
                    if (funding.isNew()) {
                        api.markInvestRead(createParams(), bill.getId(), new FriendRequestHandler());
                    }
                }
            }
        }
    };

    /**
     * Drives the progress indicator around the account load and turns the result into pager pages
     * plus the first account's row requests.
     */
    private AccountCallback createAccountCallback() {
        return new AccountCallback() {
            @Override
            public void onFinish() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
                // Clears the old page views before the new result attaches the adapter again.
                viewPager.removeAllViews();
            }

            @Override
            public void onResult(Account account) {
                // A null result leaves accountList null and the pager as it was; a non-null one
                // re-attaches the adapter so getCount and every page reflect the new list.
                accountList = account;
                if (accountList != null) {
                    viewPager.setAdapter(pagerAdapter);
                    if (accountList.getCurrencyAccounts() != null && accountList.getCurrencyAccounts().size() > 0) {
                        // Cleared so the new account starts empty; the adapter only sees the
                        // change once one of the two row callbacks calls setData.
                        listItems.clear();
                        selectedAccount = (CurrencyAccount) accountList.getCurrencyAccounts().get(0);
                        RequestParams params =createParams();
                        params.put("cid", selectedAccount.getCurrencyId());
                        api.loadInvestList(params, createItemsCallback());
                        api.loadMyProperties(params, createPropertyCallback());
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getActivity(), e.getCode());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On an HTTP failure the list falls back to the empty view.
                listView.setEmptyView(emptyView);
            }
        };
    }

    /**
     * Rebuilds the combined list when a new investment list arrives, appending the properties held
     * at that moment, which are replaced when the properties reply for the same account arrives.
     */
    private InvestListHandler createItemsCallback() {
        return new InvestListHandler() {
            @Override
            public void onInvests(Container<Invest> investList) {
                if (listItems != null && listItems.size() != 0) {
                    listItems.clear();
                }
                // investList must be non-null, because its size is read right after this
                // assignment.
                fundingItems = investList;
                if (fundingItems.size() > 0) {
                    listItems.addAll(fundingItems);
                }
                if (propertyList != null && propertyList.getMyProperties() != null && propertyList.getMyProperties().size() > 0) {
                    for (Property property : propertyList.getMyProperties()) {
                        listItems.add(property);
                    }
                }
                // The same listItems container is handed over each time, so the adapter always
                // holds this one shared instance.
                investmentAdapter.setData(listItems);
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getActivity(), e.getCode());
            }
        };
    }

    /**
     * Stores the new properties and rebuilds the combined list from the last investment list, so
     * the arrival order of the two replies does not change the final content.
     */
    private PropertiesHandler createPropertyCallback() {
        return new PropertiesHandler() {
            @Override
            public void onResult(Earnings list) {
                // Rebuilds the combined list: investments from the last result first, then these
                // properties.
                propertyList = list;
                listItems.clear();
                listItems.addAll(fundingItems);
                if (propertyList != null && propertyList.getMyProperties() != null && propertyList.getMyProperties().size() > 0) {
                    for (Property property : propertyList.getMyProperties()) {
                        listItems.add(property);
                    }
                }
                investmentAdapter.setData(listItems);
            }

            @Override
            public void onError(ApiException e) {
                // On an error the stored properties are dropped and the list is rebuilt with
                // investments only, so properties from an earlier result do not stay on screen.
                propertyList = null;
                listItems.clear();
                listItems.addAll(fundingItems);
                investmentAdapter.setData(listItems);
                ToastHelper.showToast(getActivity(), e.getCode());
            }
        };
    }

    private InvestStateHandler createBillCallback() {
        return new InvestStateHandler() {
            @Override
            public void onStateId(int state) {
                // Any returned state triggers a full reload; the state value itself is not
                // inspected.
                onRefresh();
            }

            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getActivity(), e.getCode());
            }
        };
    }

    private CountHandler createPushCallback() {
        return new CountHandler() {
            @Override
            public void onCount(int count) {
                // The unread count is saved in prefs first so that the tab refresh at index 3 can
                // read it; the cast requires the host activity to be MainTabActivity.
                UserPrefs.setNewMsgCount(prefs, count);
                ((MainTabActivity) getActivity()).refreshTab(3, false);
            }
            @Override
            public void onError(ApiException e) {
                ToastHelper.showToast(getActivity(), e.getCode());
            }
        };
    }

    @Override
    public void onRefresh() {
        // Two independent requests whose callbacks may arrive in either order.
        api.loadAccounts(createParams(), createAccountCallback());
        api.loadMessageCount(createParams(), createPushCallback());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean canScrollVertically(int direction) {
        // Reports false before the list view exists and otherwise asks the list, so callers can
        // tell when the list has reached its top or bottom.
        return listView != null && listView.canScrollVertically(direction);
    }
}
