/*
 * Hosts a web page inside a fragment: the page address comes from the "url" argument, and the
 * page's title is copied into a header text view as it arrives. Creating the view raises the
 * static showing flag and UserInfo.navigationDepth. The back button lowers the depth again and
 * pops the fragment back stack. The back button stays hidden until a delayed task from
 * Utils.setTimeout reveals it.
 */
package com.ralledor.free.ui.vpn.webview;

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

import com.ralledor.free.ui.vpn.R;
import com.ralledor.free.ui.vpn.UserInfo;
import com.ralledor.free.util.AppConfig;
import com.ralledor.free.util.Utils;

public class Webview extends Fragment {
    /**
     * Static, so other classes can tell whether a web page fragment is on screen without holding
     * an instance; set in onCreateView and cleared in onDestroy.
     */
    public static boolean showing = false;
    WebView webView;
    ImageButton backBtn;
    ProgressBar pb;
    TextView title;
    LinearLayout layoutRoot;
    AppConfig config;

    /**
     * The fragment framework recreates fragments through a public no-argument constructor, so the
     * page address travels in the arguments bundle instead.
     */
    public Webview(){
    }

    /**
     * Views must be looked up here before Init runs, because Init and the chrome client write to
     * title and the back button.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showing = true;
        UserInfo.navigationDepth++;
        View view = inflater.inflate(R.layout.webview,container,false);
        pb = view.findViewById(R.id.progress_bar_webview);
        pb.setVisibility(View.GONE);
        title = view.findViewById(R.id.title);
        layoutRoot = view.findViewById(R.id.layout_root_webview);
        config = new AppConfig(getActivity().getApplicationContext());

        Init(view);
        return view;
    }


    public void onDestroy(){
        showing = false;
        // webView is assigned in Init, which onCreateView calls, so this relies on the view having
        // been created at least once.
        webView.destroy();
        super.onDestroy();
    }

    private void Init(View view){
        // Fails with a NullPointerException if the fragment was added without an arguments bundle.
        String url = getArguments().getString("url");
        webView = view.findViewById(R.id.webview);

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        TitleChromeClient chromeClient = new TitleChromeClient(getActivity());
        webView.setWebChromeClient(chromeClient);

        // Keeps link navigation inside this WebView instead of handing the address to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        webView.setWebChromeClient(new TitleChromeClient(getActivity()));

        backBtn = view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener((v) -> {
            back();
        });

        // Hidden at first, then shown by the timeout below with a delay value of 4000, so the user
        // cannot leave immediately after the page starts loading.
        backBtn.setVisibility(View.INVISIBLE);

        webView.loadUrl(url);

        Utils.setTimeout(() -> {
            backBtn.setVisibility(View.VISIBLE);
        }, 4000);
    }

    private void back(){
        // Balances the increment made in onCreateView so the shared depth counter matches the
        // fragments still on the stack.
        UserInfo.navigationDepth--;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Forwards each page title the WebView reports to the fragment's title view, then lets the
     * base class handle it.
     */
    public class TitleChromeClient extends WebChromeClient {

        private final Activity activity;

        public TitleChromeClient(Activity activity) {
            this.activity = activity;

        }

        @Override
        public void onReceivedTitle (WebView view, String pageTitle){
            showTitle(pageTitle);
            super.onReceivedTitle(view, pageTitle);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private void showTitle(String pageTitle){
        title.setText(pageTitle);
    }



}
