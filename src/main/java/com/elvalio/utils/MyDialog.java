/*
 * A dialog that shows a given title and text in the same text_page layout as PolicyActivity and is
 * dismissed by its close view.
 */
package com.elvalio.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvalio.R;

/**
 * 文字说明对话框（隐私政策、免责声明）
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, String title, String content) {
        // R.style.MyDialog sets the dialog's look; the layout must contain page_title,
        // page_content and page_close, or the lookups below throw.
        super(context, R.style.MyDialog);
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.page_title)).setText(title);
        ((TextView) findViewById(R.id.page_content)).setText(content);
        findViewById(R.id.page_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
