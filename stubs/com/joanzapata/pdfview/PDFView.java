/*
 * Stand-in for android-pdfview's PDFView, which no registry here serves and whose renderer is a
 * native library. It holds only the members the app calls: it takes the file it is handed and
 * draws no pages.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private File file;
    private boolean swipeEnabled;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void enableSwipe(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            PDFView.this.file = file;
            invalidate();
        }
    }
}
