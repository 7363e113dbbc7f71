/*
 * Shows the privacy policy title and text in the shared text page layout, and closes the screen
 * when the close view is tapped.
 */
package com.elvalio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 隐私政策
 */
public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text_page layout must hold page_title, page_content and page_close, or the lookups
        // below return null and the calls on them throw.
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.policy_title);
        ((TextView) findViewById(R.id.page_content)).setText(R.string.policy_content);
        findViewById(R.id.page_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
