/*
 * Shows a PDF that has already been saved. The "filename" extra names a file in the app's DCIM
 * external files folder; that name is shown as the title and the file is loaded into the PDFView
 * with page swiping enabled. A load failure is only logged, and the back button finishes the
 * screen.
 */
package jp.co.miralia.android.mgfileserverviewer_ver2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.pdfview.PDFView;

import java.io.File;

public class ViewActivity extends AppCompatActivity {
    private TextView tv_FileName;
    private PDFView pdfView;
    private Button btn_back;

    boolean isWifiConn = false;
    boolean isMobileConn = false;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        tv_FileName = findViewById(R.id.tvFileName);
        pdfView = findViewById(R.id.pdfview);
        btn_back = findViewById(R.id.btn_back);

        // アプリ専用の外部ストレージの場所を取得
        File f = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        //インテントからファイル名を取得
        Intent intent = getIntent();
        String filename = intent.getStringExtra("filename");
        Log.d("DEBUG_TAG", filename);
        tv_FileName.setText(filename);

        // The name must match what savePDF wrote, since both resolve it against the same DCIM
        // external files folder.
        File file = new File(f, filename);
        try {
            pdfView.fromFile(file).load();
            pdfView.enableSwipe(true);
        } catch (Exception e) {
            Log.d("DEBUG_TAG", e.toString());
        }
    }

    public void btnBack(View view) {
        finish();
    }
}
