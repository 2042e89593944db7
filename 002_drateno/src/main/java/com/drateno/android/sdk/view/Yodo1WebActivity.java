/*
 * Shows a web page from the intent's "url" extra in a WebView, with back and finish buttons, a
 * progress bar and optional dialog styling. The three string extras "isDialog",
 * "isCloseTouchOutSide" and "hideActionBar" each count as set only when they equal "true",
 * ignoring case. onCreate applies window settings before inflating the layout, then configures the
 * WebView, loads the page and applies layout options, which onConfigurationChanged applies again.
 * The WebView keeps URLs starting with "http" and hands any other URL to
 * Yodo1GameUtils.openWebPage, while a touch listener keeps the back button's enabled state in step
 * with the page history.
 */
package com.drateno.android.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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

    private final static String TAG = "Yodo1WebActivity";

    private ProgressBar drateno_webpage_progress;
    private WebView drateno_webpage_web;

    private View body;

    private TextView drateno_webpage_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must run before setContentView, since a theme set with setTheme only affects views
        // inflated after it.
        handleWindowParams(intent);

        setContentView(RR.layout(this, "drateno_web_layout"));
        drateno_webpage_web = (WebView) findViewById(RR.id(this, "drateno_webpage_web"));
        drateno_webpage_progress = (ProgressBar) findViewById(RR.id(this, "drateno_webpage_progress"));
        body = findViewById(RR.id(this, "drateno_webpage_body"));
        drateno_webpage_back = (TextView) findViewById(RR.id(this, "drateno_webpage_back"));
        TextView drateno_webpage_finish = (TextView) findViewById(RR.id(this, "drateno_webpage_finish"));
        // Without an intent or a web view there is nothing to load, so the activity closes before
        // configuring anything.
        if (intent == null || drateno_webpage_web == null) {
            YLog.d(TAG, "intent or webview is null." + "intent:" + intent + " web:" + drateno_webpage_web);
            finish();
            return;
        }

        String url = intent.getStringExtra("url");
        initWebView(drateno_webpage_web);
        // Settings and clients are installed before loadUrl so the first page already runs with
        // JavaScript on and the URL filter active.
        drateno_webpage_web.loadUrl(url);

        handleParams(intent);

        // ColorStateList takes the first state set that matches, and the empty set matches
        // anything, so it must stay last as the fallback: enabled uses drateno_black_de, otherwise
        // drateno_gary.
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_enabled};
        states[1] = new int[]{};

        int colors[] = new int[]{
                getResources().getColor(RR.color(this, "drateno_black_de")),
                getResources().getColor(RR.color(this, "drateno_gary"))
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        drateno_webpage_back.setTextColor(colorStateList);
        drateno_webpage_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drateno_webpage_web.canGoBack()) {
                    drateno_webpage_web.goBack();
                }
            }
        });
        // Starts disabled because a freshly loaded page has no history; the touch listener enables
        // it later.
        drateno_webpage_back.setEnabled(false);

        drateno_webpage_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void handleWindowParams(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("true".equalsIgnoreCase(intent.getStringExtra("isDialog"))) {
            setTheme(RR.style(this, "Yodo1WebDialgStyle"));
        }

        // Unless closing on outside touch is requested, FLAG_NOT_TOUCH_MODAL lets touches outside
        // this window pass to the windows behind it.
        if (!"true".equalsIgnoreCase(intent.getStringExtra("isCloseTouchOutSide"))) {
            final Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies layout options so the dialog size is recomputed from the display's new width
        // and height.
        handleParams(getIntent());
    }

    private void handleParams(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("true".equalsIgnoreCase(intent.getStringExtra("hideActionBar"))) {
            findViewById(RR.id(this, "drateno_webpage_actionbar")).setVisibility(View.GONE);
        }

        if ("true".equalsIgnoreCase(intent.getStringExtra("isDialog"))) {
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            // Keeps six sevenths of the width and two thirds of the height with integer division;
            // for a 1080x1920 display that is 1080-154=926 by 1920-640=1280.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth - screenWidth / 7, screenHeight - screenHeight / 3);
            drateno_webpage_web.setLayoutParams(params);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The debugging switch is static and process-wide, so it is turned back off when this
        // screen is destroyed.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView drateno_webpage_web) {
        WebSettings settings = drateno_webpage_web.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        drateno_webpage_web.setWebChromeClient(new Yodo1WebChromeClient());
        drateno_webpage_web.setWebViewClient(new Yodo1WebClient());
        // Applies to every WebView in the process, following YLog's debug flag.
        WebView.setWebContentsDebuggingEnabled(YLog.isOnDebug());
        drateno_webpage_web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only finger lifts refresh the back button, so history changes made without a
                // touch show up at the next tap.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    drateno_webpage_back.setEnabled(drateno_webpage_web.canGoBack());
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps
                // still work.
                return false;
            }
        });
    }

    private class Yodo1WebClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            YLog.d(TAG, "web loading error." + "errorCode:" + errorCode + " description:" + description + " failUrl:" + failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The base class forwards this request to the String overload below, so both overloads
            // share its filtering.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            YLog.d(TAG, "url:" + url);
            // Matches both http and https; returning the base result lets the WebView load the
            // page itself.
            if (url.startsWith("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Any other scheme is handed to openWebPage with a null second argument, and returning
            // true stops the WebView from loading it.
            Yodo1GameUtils.openWebPage(url,null);

            return true;
        }
    }

    private class Yodo1WebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 94 or below the bar shows the current value; above that it hides and resets to 0,
            // so the next load starts from an empty bar.
            if (newProgress <= 94) {
                drateno_webpage_progress.setVisibility(View.VISIBLE);
                drateno_webpage_progress.setProgress(newProgress);
            } else {
                drateno_webpage_progress.setVisibility(View.GONE);
                drateno_webpage_progress.setProgress(0);
            }
        }
    }
}
