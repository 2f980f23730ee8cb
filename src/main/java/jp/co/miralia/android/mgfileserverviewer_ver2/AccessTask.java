/*
 * Runs one SMB request off the UI thread through the jcifs library and then opens the next screen.
 * With an empty filename it lists the folder at host plus PATH and starts a new MainActivity with
 * the entry names joined by "|" and the path. With a filename it copies that file into the app's
 * DCIM external files folder through savePDF, then starts ViewActivity to show it. The caller must
 * hold a ProgressBar with id progress: onPreExecute shows it, doInBackground moves it to 30, 60
 * and 100, and onPostExecute hides it and toasts any non-empty result.
 */
package jp.co.miralia.android.mgfileserverviewer_ver2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * The Integer passed to execute is not read, progress values are percentages for the bar, and the
 * String result is the toast text, which is empty when nothing should be shown.
 */
public class AccessTask extends AsyncTask<Integer, Integer, String> {

    private MainActivity activity_main;
    /**
     * The caller, cast so its views can be found and the next screen started from it.
     */
    private AppCompatActivity activity;
    /**
     * savePDF uses this to locate the DCIM external files folder.
     */
    private Context context;

    // UIの処理はプロパティをこのメンバ変数に設定して！
    private ProgressBar progress;
    private String host;
    private String user;
    private String pswd;
    /**
     * Host is followed directly by this path, and the path by filename, so it needs a leading and
     * a trailing '/' for those joins to form a valid path; SettingActivity stores it that way.
     */
    private String PATH;
    private String filename;

    private String sNow;
    final String DEBUG_TAG = "DEBUG_TAG";

    // コンストラクタ　引数に呼び出し元Activityと接続情報
    public AccessTask(Context context, String host, String user, String pswd, String path) {
        // MyActivity内のIDを取得するのでAppCompatActivityにキャスト
        activity = (AppCompatActivity) context;
        // MyActivity内のID=progressのビューを操作するよ！
        progress = activity.findViewById(R.id.progress);
        // リスト表示用にグローバル変数に値入れ
        this.context = context;
        this.host = host;
        this.user = user;
        this.pswd = pswd;
        this.PATH = path;
        // An empty filename makes doInBackground list the folder instead of fetching a file.
        filename = "";
    }
    /**
     * A non-empty filename makes the task fetch that file from PATH and show it.
     */
    public AccessTask(Context context, String host, String user, String pswd, String path, String filename) {
        // MyActivity内のIDを取得するのでAppCompatActivityにキャスト
        activity = (AppCompatActivity) context;
        // MyActivity内のID=progressのビューを操作するよ！
        progress = activity.findViewById(R.id.progress);
        // リスト表示用にグローバル変数に値入れ
        this.context = context;
        this.host = host;
        this.user = user;
        this.pswd = pswd;
        this.PATH = path;
        this.filename = filename;
    }

    @Override
    protected String doInBackground(Integer... integers) {

        String result = "";
        String url;

        // The bar goes to 30, then 60, with a fixed two-second pause before any network work, so
        // every request takes at least two seconds.
        publishProgress(30);
        SystemClock.sleep(2000);
        publishProgress(60);

        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sNow = sdf.format(dt);

        try {
            SmbFile smbFile;

            if(filename.equals("")) { //ファイル一覧の取得
                Log.d(DEBUG_TAG, "debug-----1");
                url = "smb://" + URLEncoder.encode(user, "UTF-8") + ":"+ URLEncoder.encode(pswd, "UTF-8") + "@" + host + PATH;
                final Properties smbProperties = new Properties();
                // Limits protocol negotiation to SMB 2.0.2 through SMB 3.0.
                smbProperties.setProperty("jcifs.smb.client.minVersion","SMB202");
                smbProperties.setProperty("jcifs.smb.client.maxVersion","SMB300");
                final CIFSContext baseCifsContext = new BaseContext(new PropertyConfiguration(smbProperties));
                // The NTLM authenticator is given host as its domain argument, along with user and
                // password.
                final CIFSContext authCtx = baseCifsContext.withCredentials(new NtlmPasswordAuthenticator(host, user, pswd));
                smbFile = new SmbFile(url, authCtx);
                // jcifs gives folder names a trailing '/', and MainActivity relies on that to pick
                // the folder icon and build deeper paths.
                SmbFile child[] = smbFile.listFiles();
                String filenames = "";
                for (int i = 0; i < child.length; i++) {
                    filenames = filenames + child[i].getName() + "|";
                }
                // Names are joined with "|", which SMB names cannot hold. Drops the last "|", e.g.
                // "a.pdf|b/|" becomes "a.pdf|b/". An empty folder leaves the string as "".
                if (filenames.length() > 1) {
                    filenames = filenames.substring(0, filenames.length() - 1);
                }
                // The listed folder opens as a new MainActivity on top of the current one, so
                // going up a level means finishing that screen.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("filenames", filenames);
                intent.putExtra("path", PATH);
                activity.startActivityForResult(intent, 1);

            } else {    //ファイルの表示
                Log.d(DEBUG_TAG, "debug-----2");
                // Same URL as the listing with the file name appended; for example, PATH "/docs/"
                // with filename "a.pdf" gives the path /docs/a.pdf after the host.
                url = "smb://" + URLEncoder.encode(user, "UTF-8") + ":"+ URLEncoder.encode(pswd, "UTF-8") + "@" + host + PATH + filename;
                final Properties smbProperties = new Properties();
                smbProperties.setProperty("jcifs.smb.client.minVersion","SMB202");
                smbProperties.setProperty("jcifs.smb.client.maxVersion","SMB300");
                final CIFSContext baseCifsContext = new BaseContext(new PropertyConfiguration(smbProperties));
                final CIFSContext authCtx = baseCifsContext.withCredentials(new NtlmPasswordAuthenticator(host, user, pswd));
                smbFile = new SmbFile(url, authCtx);
                SmbFileInputStream smbFIS = new SmbFileInputStream(smbFile);
                // ViewActivity is started next, whatever message savePDF returns, and it finds the
                // copy by the same filename in the same DCIM folder.
                result = savePDF(smbFIS);
                Intent intent = new Intent(activity, ViewActivity.class);
                intent.putExtra("filename", filename);
                activity.startActivityForResult(intent, 1);
            }
            smbFile.close();

            } catch(Exception e) {
                // Any failure in either branch, such as a connection or login error, ends here
                // with the generic failure text; a failure before startActivityForResult means no
                // next screen opens.
                Log.d(DEBUG_TAG, e.toString());
                result = "ファイル取得に失敗しました";
            }
        // Set to 100 on success and on failure, just before onPostExecute hides the bar.
        publishProgress(100);

        return result;
    }
    //doInBackgroundメソッド内でpublishProgressがコールされると
    //publishProgressに渡されたパラメータを元にUIスレッドで以下のメソッドを実行してくれる
    protected void onProgressUpdate(Integer... values) {
        //UI処理はプロパティ化されたクラスフィールドに足してね！
        progress.setProgress(values[0]);
    }

    //プログレスバーを表示
    protected void onPreExecute() {
        progress.setVisibility(View.VISIBLE);
    }

    //プログレスバーを非表示
    //doInBckgroundでreturnした値をstringとして受け取ってる
    protected void onPostExecute(String string) {
        progress.setVisibility(View.GONE);
        // A successful listing returns "", so only file results and failures produce a toast.
        if(!string.equals(""))Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
    }

    //キャンセル時はプログレスバーを非表示
    protected void onCancelled() {
        progress.setVisibility(View.GONE);
    }


    /**
     * Copies the stream in 4096-byte chunks to a file named filename in the DCIM external files
     * folder, replacing any file of that name. It closes the SMB stream in both the normal path
     * and the catch paths, and returns either a success message or the exception text for the
     * toast.
     */
    private String savePDF(SmbFileInputStream smbFIS) throws IOException {
        File dcimDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File file = new File(dcimDir, filename);
        DataOutputStream out = null;

        try{
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            byte[] buffer = new byte[4096];

            while (true){
                int readSize = smbFIS.read(buffer);
                // read returns -1 at end of stream; any other count, including a short read, is
                // written as exactly that many bytes.
                if(-1 == readSize){break;}
                out.write(buffer, 0, readSize);
            }

            smbFIS.close();
            // Closing flushes the buffered bytes to the file.
            out.close();

        }catch (FileNotFoundException e){
            e.printStackTrace();
            Log.d(DEBUG_TAG, e.toString());
            smbFIS.close();
            if (out != null) out.close();
            // The exception text is returned as the toast message instead of a success message.
            return e.toString();
        }catch (IOException e1){
            e1.printStackTrace();
            Log.d(DEBUG_TAG, e1.toString());
            smbFIS.close();
            out.close();
            // A copy cut short is not kept, so the next tap fetches the file again.
            file.delete();
            return e1.toString();
        }
        return "pdf保存に成功しました。";
    }
}
