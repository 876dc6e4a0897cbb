/*
 * Shows one bundled HTML page from the app's assets in a WebView. The "show" extra selects both
 * the page and its heading: "app_info", "features", "copy_right", "disclaimer", "source" or
 * "content". Any other value loads nothing and leaves the layout's title text in place. The home
 * icon only finishes the activity.
 */
package com.mellelio.marathi.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellelio.marathi.R;

public class ActivityTermsOfUse extends AppCompatActivity {

    public String app_info = "file:///android_asset/html/app_info.html";
    public String features = "file:///android_asset/html/features.html";
    public String copy_right = "file:///android_asset/html/copy_right.html";
    public String disclaimer = "file:///android_asset/html/disclaimer.html";

    public String source_legal = "file:///android_asset/html/source_legal.html";
    public String content_legal = "file:///android_asset/html/content_legal.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);
        // The extra must be present. Its value is matched exactly, case included, against the
        // switch labels below.
        String show = getIntent().getExtras().getString("show");

        WebView webView = findViewById(R.id.webView);

        TextView titleText = findViewById(R.id.title);
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "MetaPro-Bold.otf");
        titleText.setTypeface(myCustomFont);

        // Each case sets the URL and the heading together, so the page and title always match.
        switch (show) {
            case "app_info":
                webView.loadUrl(app_info);
                titleText.setText("Application Release Information");
                break;
            case "features":
                webView.loadUrl(features);
                titleText.setText("App Features");
                break;
            case "copy_right":
                webView.loadUrl(copy_right);
                titleText.setText("Copy Rights");
                break;
            case "disclaimer":
                webView.loadUrl(disclaimer);
                titleText.setText("Disclaimer");
                break;
            case "source":
                webView.loadUrl(source_legal);
                titleText.setText("Legal Information Of Source Code");
                break;
            case "content":
                webView.loadUrl(content_legal);
                titleText.setText("Legal Information Of Content Used");
                break;
        }
        ImageView home = findViewById(R.id.img_home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
