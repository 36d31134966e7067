/*
 * Keeps the URL in the fragment arguments, and in onCreateView builds a WebView as the dialog
 * content, loading that URL with JavaScript on or off per the flag. Each link the page follows is
 * offered to the listener first; with no listener, or when it returns false, the WebView loads the
 * link itself. Any dismissal then tells the listener through onClose.
 */
package com.renvifen.core.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page in a dialog. The listener may take over links (return true) and hears when
 * the dialog closes.
 */
public class WebViewDialog extends RetainedDialogFragment {
    public interface WebViewDialogListener {
        void onClose(WebViewDialog dialog);

        boolean onNavigateUrl(WebViewDialog dialog, String url);
    }

    /**
     * Key of the URL in the arguments bundle.
     */
    private static final String URL = "url";
    /**
     * Read only in onCreateView, so it must be set before the view is created; later changes do
     * not reach an existing WebView.
     */
    private boolean javaScriptEnabled;
    private WebViewDialogListener listener;

    public static WebViewDialog newInstance(String url) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle arguments = new Bundle();
        arguments.putString(URL, url);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setJavaScriptEnabled(boolean javaScriptEnabled) {
        this.javaScriptEnabled = javaScriptEnabled;
    }

    public void setListener(WebViewDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True means the listener has handled the link; false lets the WebView load it.
                return listener != null && listener.onNavigateUrl(WebViewDialog.this, url);
            }
        });
        // Needs the bundle made by newInstance; a dialog built with the plain constructor has no
        // arguments here.
        webView.loadUrl(getArguments().getString(URL));
        return webView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onClose runs after the fragment's own dismissal handling.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onClose(this);
        }
    }
}
