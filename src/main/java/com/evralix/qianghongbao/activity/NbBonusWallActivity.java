/*
 * Shows a pull-to-refresh list of shareable news items, each with a bonus, paged from a remote
 * POST endpoint. onCreate builds the header (back button, share banner, invite code), maps
 * pull-down to queryBonusWallList(1) and pull-up to queryBonusWallList(2), picks a random category
 * and starts the first load. Each answer updates the paging cursor and today's total and fills
 * dataBonusWall, which the inner adapter reads directly. The first successful answer also opens
 * NbWallAmountDialog with today's total. Tapping a row opens its page in GeneralWebviewActivity; a
 * row's share button or the banner opens ShareToTimelineDialog.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.BonusNewsBean;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.TaskCategory;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class NbBonusWallActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "[LM-Bonus]";

    private PullToRefreshListView ptrBonusWall;
    private TextView tvInviteCode;

    /**
     * Shared between the network callback, which clears and appends, and BonusNewsAdapter, which
     * reads it by position.
     */
    private LinkedList<BonusNewsBean> dataBonusWall;
    private BonusNewsAdapter adapterBonusWall;

    private int mCategory;
    private String callbackReturn;
    private ShareToTimelineDialog shareDialog;
    /**
     * Holds whichever bean was last handed to the share dialog, from the banner or from a row.
     */
    private BonusNewsBean currentShare;

    /**
     * Today's share bonus from the latest answer, in hundredths, as NbWallAmountDialog divides it
     * by 100.
     */
    private int mTodayGet;
    /**
     * Turns hundredths into a two-decimal amount: 150 / 100F formats as "1.50", and 5 as "0.05".
     */
    private DecimalFormat df = new DecimalFormat("##0.00");
    /**
     * Cleared after the first successful answer, so the amount dialog appears once per screen; a
     * failed request leaves it set.
     */
    private boolean isNeedShowDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bonus_wall);

        ImageButton btnPageBack = (ImageButton) findViewById(R.id.btn_page_back);
        btnPageBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_page_title);
        tvTitle.setText("分享赚红包");


        NetworkImageView imgBanner = (NetworkImageView) findViewById(R.id.img_bonus_banner);
        imgBanner.setDefaultImageResId(R.drawable.img_bonus_banner);
        imgBanner.setOnClickListener(this);

        tvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
        String strInviteCode = "邀请码\n" + Config.getInstance().user_invite_code;
        SpannableString spanInvite = new SpannableString(strInviteCode);
        // Enlarges only the first three characters, the label before the line break, to 20; the
        // true flag makes that size dip rather than pixels.
        spanInvite.setSpan(new AbsoluteSizeSpan(20, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvInviteCode.setText(spanInvite);

        ptrBonusWall = (PullToRefreshListView) findViewById(R.id.ptr_bonus_wall);
        dataBonusWall = new LinkedList<>();
        adapterBonusWall = new BonusNewsAdapter(this);
        ptrBonusWall.getRefreshableView().setAdapter(adapterBonusWall);

        ptrBonusWall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                L.i(TAG, "onPullDownToRefresh ...");
                queryBonusWallList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                L.i(TAG, "onPullUpToRefresh ...");
                queryBonusWallList(2);
            }
        });

        // Puts the list into its refreshing state so the indicator shows until a callback calls
        // onRefreshComplete.
        ptrBonusWall.setRefreshing();

        List<TaskCategory> listCategories = Config.getInstance().config_categories;
        int numOfCategories = listCategories.size();
        // With no categories mCategory stays 0. It must be chosen before the load below, because
        // the request parameters read it.
        if (numOfCategories > 0) {
            Random random = new Random();
            int index = random.nextInt(numOfCategories);
            mCategory = listCategories.get(index).getmId();
        }

        // First load of page one; its answer clears the list and resets the cursor.
        queryBonusWallList(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An answer that comes after back would show the amount dialog on a finished screen.
        QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_30_bonus_wall");
    }

    /**
     * direction 1 reloads from the start: its answer resets the cursor and replaces the list.
     * direction 2 appends the next page using the cursor from the previous response.
     */
    private void queryBonusWallList(final int direction) {
        // callbackReturn is the paging cursor. It is empty for a fresh load and otherwise holds
        // the last "callback" value; a failed reload keeps it, as the list keeps its rows.
        Map<String, String> reqParams = NiuniuRequestUtils.getRecommendNewParams("", mCategory, direction == 1 ? "" : callbackReturn, 1);

        NiuniuJSONObjectRequest objRequest =
                new NiuniuJSONObjectRequest(Request.Method.POST, "https://share.bonuswall.example/news.jsp", reqParams,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // A reload drops the old cursor first, so if its answer has no
                                // "callback" the cursor stays empty; a pull-up answer without it
                                // keeps the previous cursor.
                                if (direction == 1) {
                                    callbackReturn = "";
                                }
                                if (jsonObject.has("callback")) {
                                    int callBack = JSONUtil.getInt(jsonObject, "callback");
                                    callbackReturn = callBack + "";
                                }
                                //解析新闻列表数据
                                JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
                                mTodayGet = JSONUtil.getInt(jsonObject, "today_share_bonus");
                                // When "data" is absent nothing is cleared, so even a reload
                                // leaves the current rows in place.
                                if (dataArray != null) {
                                    if (direction == 1) {
                                        dataBonusWall.clear();
                                    }
                                    for (int i = 0; i < dataArray.length; i++) {
                                        JSONObject obj = dataArray[i];
                                        int id = JSONUtil.getInt(obj, "id");
                                        String strTitle = JSONUtil.getString(obj, "title");
                                        String strSummary = JSONUtil.getString(obj, "summary");
                                        String strImgUrl = JSONUtil.getString(obj, "url_img");
                                        String strDetail = JSONUtil.getString(obj, "url_detail");
                                        String strEncoded = JSONUtil.getString(obj, "url_encoded");
                                        String strForward = JSONUtil.getString(obj, "url_forward");
                                        String strVideo = JSONUtil.getString(obj, "url_video");
                                        int nb = JSONUtil.getInt(obj, "nb");
                                        int nbComplete = JSONUtil.getInt(obj, "give_nb");

                                        // The arguments follow the constructor's order, not the
                                        // parse order: the video URL comes before the amounts and
                                        // the forward URL comes last.
                                        BonusNewsBean bean = new BonusNewsBean(id, strTitle, strSummary, strImgUrl,
                                                strDetail, strEncoded, strVideo, nb, nbComplete, strForward);
                                        dataBonusWall.add(bean);
                                    }
                                }
                                // Runs even when no rows were parsed, so the list redraws and the
                                // indicator always stops on a successful answer.
                                adapterBonusWall.notifyDataSetChanged();
                                ptrBonusWall.onRefreshComplete();
                                // The dialog is shown even if the answer held no rows, using
                                // whatever today_share_bonus gave.
                                if (isNeedShowDialog) {
                                    NbWallAmountDialog dialog = new NbWallAmountDialog(NbBonusWallActivity.this, mTodayGet);
                                    dialog.show();
                                    isNeedShowDialog = false;
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        // Only timeouts get a toast; other errors are only logged.
                        if (volleyError instanceof TimeoutError) {
                            Toast.makeText(NbBonusWallActivity.this, getString(R.string.error_network_timeout),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Without this the indicator would keep spinning after a failed request.
                        ptrBonusWall.onRefreshComplete();
                    }
                });
        // The tag is the same one onDestroy cancels by.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_30_bonus_wall");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_page_back:
                finish();
                break;
            case R.id.img_bonus_banner:
                // Builds a bean with id 0 and zero amounts around the configured share thumbnail
                // and share URL, so the banner shares the app's own link rather than a news item.
                currentShare = new BonusNewsBean(0,
                        "为啥半夜的红包我从来不会错过？为啥拆红包我总能快人一步？为啥我经常拿到手气最佳？点击下面链接或识别二维码了解我不为人知的秘密！",
                        "", Config.getInstance().shareThumb, Config.getInstance().shareUrl, "","",0,0,"");
                shareDialog = new ShareToTimelineDialog(this, currentShare);
                shareDialog.show();
                break;
            default:
                break;
        }
    }

    private class BonusNewsAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public BonusNewsAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows the shared list, so each change to it must be followed by
            // notifyDataSetChanged.
            return dataBonusWall.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself; getView reads the bean from dataBonusWall rather than
            // through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are reused, so every view below is rebound and both click listeners
            // are set again, keeping the captured bean tied to the current position.
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.layout_item_bonus_wall, null);
            }

            final BonusNewsBean bean = dataBonusWall.get(position);
            // Opens the row's page in a web view titled as a news detail.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent wvIntent = new Intent(context, GeneralWebviewActivity.class);
                    wvIntent.putExtra("url_to_load", bean.getmContent());
                    wvIntent.putExtra("title", GeneralWebviewActivity.TITLE_NEWS_DETAIL);
                    context.startActivity(wvIntent);
                }
            });

            NetworkImageView imgThumb = (NetworkImageView) view.findViewById(R.id.img_news_thumb);
            imgThumb.setDefaultImageResId(R.drawable.img_news_thumb);
            imgThumb.setImageUrl(bean.getmThumb(), QianghongbaoApp.getInstance().getVolleyImageLoader());

            TextView tvNewsTitle = (TextView) view.findViewById(R.id.tv_news_title);
            tvNewsTitle.setText(bean.getmTitle());

            TextView tvBonus = (TextView) view.findViewById(R.id.tv_money);
            // The raw nb value is shown as money: nb 150 becomes "¥1.50".
            tvBonus.setText("¥" + df.format(bean.getmBonus() / 100F));

            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_news_share);
            // Share of the bonus already given, truncated: give_nb 37 of nb 150 gives 24. Rows
            // with nb 0 or -1 (plain share) have no share to show.
            int percent = bean.getmBonus() > 0 ? (int) ((double) bean.getmBonusComplete() / (double) bean.getmBonus() * 100) : 0;
            progress.setProgress(percent);

            TextView tvProgress = (TextView) view.findViewById(R.id.tv_news_progress);
            StringBuffer sb = new StringBuffer("已发");
            sb.append(percent).append("%");
            // The share text is left empty for rows without a positive nb; the progress bar still
            // gets 0.
            tvProgress.setText(bean.getmBonus() > 0 ? sb.toString() : "");

            TextView tvNewsBonus = (TextView) view.findViewById(R.id.tv_news_bonus);
            // nb -1 marks a plain share row, which gets a fixed share label; any other value, 0
            // included, is shown as a coin amount.
            if (bean.getmBonus() == -1) {
                tvNewsBonus.setText("分享");
            } else {
                tvNewsBonus.setText(bean.getmBonus() + "牛币");
            }


            TextView btnShare = (TextView) view.findViewById(R.id.btn_news_share);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the activity's field, so the banner and rows share one current bean
                    // and dialog reference.
                    NbBonusWallActivity.this.currentShare = bean;
                    shareDialog = new ShareToTimelineDialog(context, currentShare);
                    shareDialog.show();
                }
            });

            return view;
        }
    }
}
