/*
 * Shows the page named by the "url" extra in a WebView with a progress bar, a history-back button
 * and a finish button. The string extras "isDialog", "isCloseTouchOutSide" and "hideActionBar"
 * take effect only when they equal "true", ignoring case. applyDialogFlags sets the theme and
 * window flags before the content is inflated. applyIntentLayout runs after inflation and again on
 * configuration changes to size the dialog from the current display. Links starting with "http"
 * load inside the view, and any other link is passed to openWebPage.
 */
package com.drateno.android.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1GameUtils;

public class Yodo1WebActivity extends Activity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Its text colour follows its enabled state, which the WebView touch listener refreshes from
     * canGoBack().
     */
    private TextView backButton;
    private View bodyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must come before setContentView, because a theme set after the layout is inflated would
        // not style the inflated views.
        applyDialogFlags(intent);
        setContentView(RR.layout(this, "drateno_web_layout"));
        this.webView = findViewById(RR.id(this, "drateno_webpage_web"));
        this.progressBar = findViewById(RR.id(this, "drateno_webpage_progress"));
        this.bodyView = findViewById(RR.id(this, "drateno_webpage_body"));
        this.backButton = findViewById(RR.id(this, "drateno_webpage_back"));
        TextView finishButton = findViewById(RR.id(this, "drateno_webpage_finish"));
        if (intent == null || webView == null) {
            YLog.i("Yodo1WebActivity", "intent or webview is null.intent:" + intent + " web:" + webView);
            finish();
            return;
        }
        String url = intent.getStringExtra("url");
        configureWebView(webView);
        webView.loadUrl(url);
        // Looks up views by id, so it needs the layout inflated above.
        applyIntentLayout(intent);
        // enable  or disable  backButton with webview's current state
        int[] enabledState = new int[]{android.R.attr.state_enabled};
        int[] defaultState = new int[]{};
        int[][] color_states = new int[][]{enabledState, defaultState};
        int[] colors = new int[2];
        colors[0] = getResources().getColor(RR.color(this, "drateno_black_de"));
        colors[1] = getResources().getColor(RR.color(this, "drateno_gary"));
        ColorStateList colorStateList = new ColorStateList(color_states, colors);
        backButton.setTextColor(colorStateList);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        // Starts disabled because a freshly loaded page has no history to go back to.
        backButton.setEnabled(false);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyIntentLayout(getIntent());
    }

    private void applyDialogFlags(Intent intent) {
        if (intent == null)
            return;
        String isDialog = intent.getStringExtra("isDialog");
        if ("true".equalsIgnoreCase(isDialog)) {//use dialog style
            setTheme(RR.style(this, "Yodo1WebDialgStyle"));
        }
        String isCloseOutSide = intent.getStringExtra("isCloseTouchOutSide");
        // Unless the extra is "true", including when it is missing, FLAG_NOT_TOUCH_MODAL lets
        // touches outside this window reach the windows behind it.
        if (!"true".equalsIgnoreCase(isCloseOutSide)) {//touch out side can do sth
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    private void applyIntentLayout(Intent intent) {
        if (intent == null)
            return;
        String hideActionBar = intent.getStringExtra("hideActionBar");
        if ("true".equalsIgnoreCase(hideActionBar)) {
            findViewById(RR.id(this, "drateno_webpage_actionbar")).setVisibility(View.GONE);
        }
        String isDialog = intent.getStringExtra("isDialog");
        // Dialog mode sizes the WebView to the display minus a seventh of its width and a third of
        // its height, using integer division. Example: a 1080x1920 display gives 1080 - 154 = 926
        // by 1920 - 640 = 1280.
        if ("true".equalsIgnoreCase(isDialog)) {
            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width - width / 7, height - height / 3);
            webView.setLayoutParams(layoutParams);
        }
    }

    private void configureWebView(WebView web) {
        WebSettings webSettings = web.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        web.setWebChromeClient(new ProgressWebChromeClient());
        web.setWebViewClient(new UrlWebViewClient());
        // This switch is static and applies to every WebView in the process; onDestroy turns it
        // off again.
        WebView.setWebContentsDebuggingEnabled(YLog.isOnDebug());
        // Returns false so the WebView still handles each touch. The back button's state is
        // refreshed when the finger lifts.
        web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setEnabled(web.canGoBack());
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebView.setWebContentsDebuggingEnabled(false);
    }

    private class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Values up to 94 show the bar at that value. Anything higher hides it and resets it
            // to 0, so the bar disappears just before the page reports 100. Example: 60 shows 60,
            // and 95 hides the bar.
            if (newProgress <= 94) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }

        }
    }

    private class UrlWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            YLog.i("Yodo1WebActivity", "web loading error.errorCode:" + errorCode + " description:" + description + " failUrl:" + failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            YLog.i("Yodo1WebActivity", "url:" + url);
            if (url.startsWith("http"))
                return super.shouldOverrideUrlLoading(view, url);
            Yodo1GameUtils.openWebPage(url, null);
            return true;
        }

    }
}
