/*
 * Shows a chat page in a web view inside the main screen. The layout is inflated in onCreateView,
 * but the wiring is done in onResume against the activity's views: it enables JavaScript and
 * script-opened windows, loads the chat page, and installs a client. When the page finishes
 * loading, that client types a greeting into the page's #query field, submits it with a synthetic
 * Enter keydown, and sets the field's placeholder. The listen button sends the same Enter keydown,
 * which submits whatever the field currently holds.
 */
package com.brasadex.elliscar.ui.Chatbot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

public class ChatbotFragment extends BaseMainFragment {

    private final String TAG = getClass().getSimpleName();

    ViewGroup mContainer;
    LayoutInflater mLayoutInflater;

    View view;

    WebView webView;
    ImageView listenButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContainer = container;
        view = mLayoutInflater.inflate(R.layout.activity_chatbot, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up on the activity, not on this fragment's view. The setup below runs
        // only when the web view is new, so a plain resume keeps the loaded page.
        if(getActivity()==null)
            return;

        WebView currentWebView = getActivity().findViewById(R.id.chat_bot_web_view);
        // The check compares identity, not equality: a recreated layout gives a new WebView
        // instance, and that runs the full setup again.
        if(currentWebView == webView)
            return;

        listenButton = getActivity().findViewById(R.id.chat_bot_button);
        webView = currentWebView;

        // The handler reads the webView field at click time, so it acts on whichever view the last
        // setup stored.
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Simulate pressing Enter in the chat input
                webView.loadUrl("javascript:(function(){ke = new KeyboardEvent(\"keydown\", {\n" +
                        "    bubbles: true, cancelable: true, keyCode: 13\n" +
                        "});\n" +
                        "document.querySelector(\"#query\").dispatchEvent(ke);})()");



            }
        });

        // JavaScript must be enabled for the injected javascript: URLs below to run at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl("https://console.dialogflow.com/api-client/demo/embedded/YOUR_AGENT_ID");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This callback can fire after the fragment has been detached. getString and
                // getActivity would then fail, so it stops here.
                if(getActivity()==null)
                    return;
                // Fills the input with the greeting resource and dispatches Enter, so the
                // conversation opens with the bot's reply before the user types.
                webView.loadUrl("javascript:(function(){" +
                        "document.querySelector(\"#query\").value =\""+getString(R.string.hello)+"\";" +
                        "ke = new KeyboardEvent(\"keydown\", {\n" +
                        "    bubbles: true, cancelable: true, keyCode: 13\n" +
                        "});\n" +
                        "document.querySelector(\"#query\").dispatchEvent(ke);})()");

                // Replaces the input's hint text with a localized string resource.
                webView.loadUrl("javascript:(function(){" +
                        "document.querySelector(\"#query\").placeholder = '"+getActivity().getString(R.string.chatbot_input_message)+"';" +
                        "})()");



            }
        });

    }

}
