package com.nordevik.views;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nordevik.tools.HYGameClickTool;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.views.activitys.ContainerActivity;

/** 网页界面: 协议(FUNCTION_CODE 3), 用户中心或游戏论坛(FUNCTION_CODE 6) */
public class HYGameWebPageView extends HYGameContainerView {

    private WebView nordevik_web_page_wv; //网页

    public HYGameWebPageView(final ContainerActivity activity, Bundle savedInstanceState) {
        super(activity);
        activity.setContentView(getIdentifier("nordevik_web_page_view", "layout"));
        Bundle extras = activity.getIntent().getExtras();
        String title = extras.getString("SJXY_TITLE");
        String url = extras.getString("SJXY_URL");
        if (extras.getInt("FUNCTION_CODE") == 6) {
            //impOpenGameBBS 打开论坛, 悬浮球打开用户中心
            boolean bbs = extras.containsKey("HYGame_Open_GameBBS");
            title = HYGameRes.instance().getString(activity, bbs ? "nordevik_game_bbs" : "nordevik_user_center");
            url = HYGameWebApi.getInstance().nordevikPageUrl(activity, bbs ? "bbs" : "user_center",
                    extras.getString("HYGame_AccessToken"), extras.getString("HYGame_UserCenter_Page"));
        }
        TextView nordevik_web_page_tv_title = find("nordevik_web_page_tv_title");
        nordevik_web_page_tv_title.setText(title);

        nordevik_web_page_wv = find("nordevik_web_page_wv");
        nordevik_web_page_wv.getSettings().setJavaScriptEnabled(true);
        nordevik_web_page_wv.getSettings().setDomStorageEnabled(true);
        nordevik_web_page_wv.setWebViewClient(new WebViewClient()); //页面内的链接在本界面打开
        nordevik_web_page_wv.loadUrl(url);

        //关闭, 回到打开它的界面
        HYGameClickTool.bind(find("nordevik_web_page_close"), new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, false);
    }

    //返回键: 网页能后退时后退, 否则关闭
    @Override
    public boolean onBackPressed() {
        if (nordevik_web_page_wv.canGoBack()) {
            nordevik_web_page_wv.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestory() {
        nordevik_web_page_wv.destroy();
    }
}
