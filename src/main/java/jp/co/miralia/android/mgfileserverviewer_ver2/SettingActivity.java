/*
 * Edits the connection settings and starts the first folder listing. onCreate fills the fields
 * from config.txt when it can be read. btnConnect checks host and user, normalizes the path, then
 * rewrites config.txt with the values, or with four empty lines when saving is off. Only after
 * that, and only if Wi-Fi is connected, does it run an AccessTask that opens MainActivity on the
 * start path, using the typed values either way.
 */
package jp.co.miralia.android.mgfileserverviewer_ver2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    private AccessTask task;
    private Button btn_cancel;
    private Button btn_connenct;
    private EditText etIP;
    private EditText etUser;
    private EditText etPword;
    private EditText etPath;
    private Switch swSave;
    private File fConfigFile;
    private final String sConfigFile = "config.txt";
    /**
     * Same four-line layout that MainActivity reads: host, user, password, path.
     */
    String[] configList;
    boolean isWifiConn = false;
    boolean isMobileConn = false;
    /**
     * Follows the switch through onCheckedChanged, and stays true until the switch is toggled.
     */
    boolean savemode = true;
    Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        //EditText等の準備
        etIP = findViewById(R.id.et_IP);
        etUser = findViewById(R.id.et_User);
        etPword = findViewById(R.id.et_pword);
        etPath = findViewById(R.id.et_path);
        btn_connenct = findViewById(R.id.btn_connect);
        btn_cancel = findViewById(R.id.btn_cancel);
        swSave = findViewById(R.id.swSave);

        //Configファイル読み込み
        fConfigFile = new File(getFilesDir(), sConfigFile);
        configList = new String[4];
        try {
            BufferedReader br = new BufferedReader(new FileReader(fConfigFile));
            // A file with fewer than four lines leaves the later entries null, which setText shows
            // as empty fields.
            for(int i=0;i<4;i++) {
                configList[i] = br.readLine();
            }
            br.close();
            etIP.setText(configList[0]);
            etUser.setText(configList[1]);
            etPword.setText(configList[2]);
            etPath.setText(configList[3]);
        } catch (Exception e) {
            //何もない
        }
        swSave.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            savemode = true;
        } else {
            savemode = false;
        }
    }

    public void btnConnect(View view) {
        // The flags are found again on each press.
        chkWifi();
        int errorCount = 0;
        //IP
        String ip = etIP.getText().toString();
        // An empty host or an empty user each adds one error; the password may be empty.
        if(ip.equals("")) errorCount++;
        configList[0] = ip;
        //ユーザー名
        String user = etUser.getText().toString();
        if(user.equals("")) errorCount++;
        configList[1] = user;
        //パスワード
        String pword =  etPword.getText().toString();
        configList[2] = pword;
        //パス
        String path =  etPath.getText().toString();
        // The path is forced to start and end with '/', so AccessTask can append names directly;
        // for example, "docs" becomes "/docs/", and "" becomes "/".
        if(path.equals("")) {
            path = "/";
        } else {
            if(path.charAt(0) != '/') path = "/" + path;
            if(path.charAt(path.length()-1) != '/') path = path+ "/";
        }
        configList[3] = path;

        //エラーCHK
        if (errorCount > 0) {
            Toast.makeText(this, "入力値が不正な箇所があります。", Toast.LENGTH_SHORT).show();
            return;
        }

        //コンフィグファイルに保存処理
        try {
            // MODE_PRIVATE replaces the file, so each save leaves exactly four lines.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("config.txt" , Context.MODE_PRIVATE)));
            if (savemode) {
                bw.write(configList[0]); // IP
                bw.newLine();
                bw.write(configList[1]); // USER
                bw.newLine();
                bw.write(configList[2]); // PASS
                bw.newLine();
                bw.write(configList[3]); // PATH
                bw.newLine();
            } else {
                // Blank lines keep the four-line layout, so a later read gets empty strings rather
                // than null.
                bw.write("");
                bw.newLine();
                bw.write("");
                bw.newLine();
                bw.write("");
                bw.newLine();
                bw.write("");
                bw.newLine();
            }
            bw.close();
        } catch (Exception e) {
            Log.e("err",""+e);
        }

        //無線接続を確認後
        if (!isWifiConn) {
            Toast.makeText(this, "Wi-Fiに接続してください", Toast.LENGTH_SHORT).show();
        } else {
            //タスクを生成
            task = new AccessTask(this, configList[0], configList[1], configList[2], configList[3]);
            //タスクを実行
            task.execute(1);
        }
    }

    public void btnCancel(View view) {
        finish();
    }

    //ネットワーク接続状態の確認
    private void chkWifi() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        isWifiConn = false;
        isMobileConn = false;
        // Below LOLLIPOP the loop is skipped and both flags stay false, so Connect always asks for
        // Wi-Fi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                // A network that has gone since getAllNetworks has no info.
                if (networkInfo == null) continue;
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // With |=, the flag stays true once any Wi-Fi network reports connected.
                    isWifiConn |= networkInfo.isConnected();
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isMobileConn |= networkInfo.isConnected();
                }
            }
        }
        Log.d("NetworkStatusExample", "Wifi connected: " + isWifiConn);
        Log.d("NetworkStatusExample", "Mobile connected: " + isMobileConn);
    }
}
