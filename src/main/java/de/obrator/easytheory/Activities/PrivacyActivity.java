package de.obrator.easytheory.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import de.obrator.easytheory.R;

/**
 * The privacy statement of the web site; back closes it.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.privacy_url));
    }
}
