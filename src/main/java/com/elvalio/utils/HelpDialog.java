/*
 * Shows a PDF from assets as a vertical stack of page images in a dialog. The constructor copies
 * the asset to the cache folder, renders each page to a bitmap as wide as the screen and adds each
 * one to help_pages, and the close view dismisses the dialog. An IOException is logged, and the
 * dialog then shows only the pages added before it.
 */
package com.elvalio.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvalio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 帮助文档对话框：把 assets 中的 PDF 逐页画出
 */
public class HelpDialog extends Dialog {
    private static final String TAG = "HelpDialog";

    public HelpDialog(Context context, String name) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_help);
        findViewById(R.id.page_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout pages = findViewById(R.id.help_pages);
        try {
            // PdfRenderer 需要可定位的文件，先把 asset 复制到缓存目录
            File file = new File(context.getCacheDir(), name);
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks; read returns -1 at the end of the stream, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            int width = context.getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Height keeps the page's aspect ratio using integer math; for example, a
                // 1080-pixel screen and a 612 by 792 page give 1080*792/612 = 1397.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Page content is drawn over the bitmap's existing pixels, so filling it white
                // first keeps blank areas from showing as transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();
                ImageView imageView = new ImageView(context);
                // Lets the view size itself to the bitmap's aspect ratio inside the layout.
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pages.addView(imageView);
            }
            // The renderer is closed before the file descriptor it reads from.
            renderer.close();
            descriptor.close();
        } catch (IOException e) {
            Log.w(TAG, "open " + name + " failed", e);
        }
    }
}
