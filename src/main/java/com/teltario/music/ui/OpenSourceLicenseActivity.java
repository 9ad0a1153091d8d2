/*
 * Shows the open source license text, a string resource rendered as HTML, with web addresses made
 * into tappable links.
 */
package com.teltario.music.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.teltario.music.R;

public class OpenSourceLicenseActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.open_source_license);
        setTitle(R.string.pref_open_source_license_title);

        TextView textView = (TextView) findViewById(R.id.urlTextView);

        String url = getString(R.string.pref_open_source_license_summary);
        // Set before setText so the auto-link mask takes effect when the text is set.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setText(Html.fromHtml(url));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
