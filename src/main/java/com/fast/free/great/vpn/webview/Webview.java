/*
 * Shows a web page in an embedded WebView inside a Fragment, loading the URL passed in the
 * arguments under "url" with JavaScript on. Page titles reach the header TextView through the
 * inner TitleChromeClient, which calls back into the fragment's showTitle. While the page is open
 * the static showing flag is true, and UserInfo.navigationDepth is raised on view creation and
 * lowered when the back button pops the fragment off the back stack. The back button stays hidden
 * for the first few seconds after loading starts.
 */
package com.fast.free.great.vpn.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fast.free.great.UserInfo;
import com.fast.free.great.vpn.R;
import com.fast.free.util.AppConfig;
import com.fast.free.util.Utils;

public class Webview extends Fragment {
    WebView webView;
    ImageButton backBtn;
    TextView title;
    AppConfig config;
    /**
     * Static, so other code can tell whether a page is open: set true in onCreateView and reset to
     * false in onDestroy.
     */
    public static boolean showing = false;
    LinearLayout layoutRoot;
    ProgressBar pb;

    private void Init(View view) {
        // The fragment must be created with an arguments Bundle; without one getArguments()
        // returns null and this line throws NullPointerException.
        String url = getArguments().getString("url");

        webView = view.findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        TitleChromeClient chromeClient = new TitleChromeClient(getActivity());
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the new URL in this same view keeps link clicks and redirects inside the
                // fragment rather than handing them to another app.
                view.loadUrl(url);
                return false;
            }
        });
        webView.setWebChromeClient(new TitleChromeClient(getActivity()));
        backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v->{
            back();
        });
        // Starts hidden so the page cannot be left at once; the delayed task below reveals it.
        backBtn.setVisibility(View.INVISIBLE);
        webView.loadUrl(url);
        // The back button only becomes visible after a short delay
        Utils.setTimeout(()->backBtn.setVisibility(View.VISIBLE),4000);
    }

    /**
     * Undoes the navigationDepth increment made in onCreateView, then removes this fragment by
     * popping the activity's back stack.
     */
    private void back() {
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }


    /**
     * Reached through TitleChromeClient.onReceivedTitle; title must already be bound, which
     * onCreateView does before Init starts loading.
     */
    private void showTitle(String text) {
        this.title.setText( text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showing = true;
        UserInfo.navigationDepth++;
        View view = inflater.inflate(R.layout.webview, container, false);
        pb = view.findViewById(R.id.progress_bar_webview);
        pb.setVisibility(View.GONE);
        // Bound before Init(view) so a title reported by the first page load has a view to land
        // in.
        title = view.findViewById(R.id.title);
        layoutRoot = view.findViewById(R.id.layout_root_webview);
        config = new AppConfig(getActivity().getApplicationContext());


        Init(view);
        return view;
    }


    @Override
    public void onDestroy() {
        showing=false;
        // Releases the WebView's resources; the view cannot be used after this call.
        webView.destroy();
        super.onDestroy();
    }



    /**
     * Non-static inner class so onReceivedTitle can call the enclosing fragment's showTitle.
     */
    public class TitleChromeClient extends WebChromeClient {

        private final Activity activity;

        public TitleChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            showTitle(title);
            super.onReceivedTitle(view, title);
        }
    }
}
