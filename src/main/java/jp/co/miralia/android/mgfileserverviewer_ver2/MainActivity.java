/*
 * Each instance is one level of a folder browser. onCreate reads host, user, password and start
 * path from the four lines of config.txt and builds rows from the "|"-separated names; a tap then
 * starts an AccessTask that either opens a deeper MainActivity or fetches a PDF for the viewer.
 * Screens stack, so going up finishes the current one. Fetched PDFs in the DCIM external files
 * folder act as a cache for the current folder, emptied when a non-start screen is created, when a
 * folder is tapped and on going up.
 */
package jp.co.miralia.android.mgfileserverviewer_ver2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Shows one folder. Extras are "filenames" (separated by "|") and "path". With no "path", this is
 * the start screen and the configured path is used.
 */
public class MainActivity extends AppCompatActivity {

    private AccessTask task;
    /**
     * Lines of config.txt in order: host, user, password, start path. Entries stay null when the
     * file is missing or has fewer lines.
     */
    String[] configList;
    private final String sConfigFile = "config.txt";
    private File fConfigFile;
    private Context context = this;
    private TextView tvNowPath;
    private Button btnUp;
    private ArrayList<FileListItem> listItems;
    private ListView list;
    /**
     * Folder this screen shows, passed as PATH for tapped entries; deeper paths end in '/'.
     */
    String nowPath = "";    //currentPath

    final String DEBUG_TAG = "DEBUG_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Configファイル読み込み
        fConfigFile = new File(getFilesDir(), sConfigFile);
        configList = new String[4];
        try {
            BufferedReader br = new BufferedReader(new FileReader(fConfigFile));
            for (int i = 0; i < 4; i++) {
                configList[i] = br.readLine();
            }
            br.close();
        } catch (Exception e) {
            //何もない
        }

        //タイトル部
        tvNowPath = findViewById(R.id.tvNowPath);
        btnUp = findViewById(R.id.btn_up);

        //ListView生成
        list = findViewById(R.id.listView);
        listItems = new ArrayList<FileListItem>();

        Intent intent = getIntent();
        String filenames = intent.getStringExtra("filenames");
        nowPath = intent.getStringExtra("path");
        // No path extra means this screen was not opened by AccessTask, so it falls back to the
        // configured start path and has no level above it.
        if (nowPath == null) {
            btnUp.setVisibility(View.INVISIBLE);
            nowPath = configList[3];
        } else {
            //DCIMフォルダを空にする
            File dcimDir = this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File files[] = dcimDir.listFiles();
            for (File f : files) {
                f.delete();
            }

            if (!nowPath.equals("")) {
                tvNowPath.setText(nowPath);
            }
            // Up is hidden when the listing is of the start path itself, as after connecting from
            // SettingActivity.
            if (nowPath.equals(configList[3])) {
                btnUp.setVisibility(View.INVISIBLE);
            } else {
                btnUp.setVisibility(View.VISIBLE);
            }
        }

        // An empty folder comes as "", which lists no rows.
        if (filenames != null && !filenames.equals("")) {
            String filename[] = filenames.split("\\|");
            for (int i = 0; i < filename.length; i++) {
                Drawable icon;
                // The extension is the text after the last '.', or the whole name when there is
                // none, since lastIndexOf gives -1 and substring(0) follows. For example, "b.pdf"
                // gives "pdf"; the match is case-sensitive, so "B.PDF" gets the plain file icon.
                String type = filename[i].substring(filename[i].lastIndexOf(".") + 1);
                if(type.equals("pdf")) {
                    icon = getResources().getDrawable(R.drawable.pdficon);
                } else if (filename[i].substring(filename[i].length() - 1).equals("/")) {
                    icon = getResources().getDrawable(R.drawable.diricon);
                } else {
                    icon = getResources().getDrawable(R.drawable.fileicon);
                }
                FileListItem item = new FileListItem(icon,filename[i]);
                listItems.add(item);
            }
            FileListAdapter adapter = new FileListAdapter(this, R.layout.list_data, listItems);
            list.setAdapter(adapter);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileListItem item = listItems.get(position);
                String filename = item.getFileName();

                Log.d(DEBUG_TAG, filename);

                // A PDF already in the DCIM folder opens in the viewer straight away; otherwise
                // AccessTask downloads it first and then opens the viewer.
                if(filename.substring(filename.lastIndexOf(".")+1).equals("pdf")) {
                    File dcimDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
                    File checkFile = new File(dcimDir,filename);
                    if(!checkFile.exists()) {
                        //新しいタスクを生成
                        task = new AccessTask(MainActivity.this, configList[0], configList[1],configList[2],nowPath, filename);
                        //タスクを実行
                        task.execute(1);
                    } else {
                        //取得済みのファイルを表示
                        Intent intent = new Intent(MainActivity.this, ViewActivity.class);
                        intent.putExtra("filename", filename);
                        startActivityForResult(intent,1);
                    }
                } else if (filename.substring(filename.length() - 1).equals("/")) { // フォルダ
                    //DCIMフォルダを空にする
                    File dcimDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
                    File files[] = dcimDir.listFiles();
                    for (File f : files) {
                        f.delete();
                    }

                    //選択したフォルダへ移動
                    task = new AccessTask(MainActivity.this, configList[0], configList[1], configList[2], nowPath + filename);
                    //タスクを実行
                    task.execute(1);
                } else {
                    Toast.makeText(MainActivity.this, "pdfファイルを選択してください", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A connect on the settings screen starts its own listing screen on top of that screen.
     */
    public void btnSetting(View view) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent,1);
    }

    /**
     * Finishing returns to the MainActivity below in the stack, which shows the parent folder.
     */
    public void btnUp(View view) {
        //dcimフォルダを空にする
        File dcimDir = this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File files[]=dcimDir.listFiles();
        for(File f:files){
            f.delete();
        }

        //一つ前の階層を表示する。
        finish();
    }

    //他アクティビティからの戻り
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }
}
