/*
 * Shows the preference screen defined in XML and adds two buttons and a menu. The update button
 * starts a worker thread that fetches FMPad.apk over FTP, using the host, user and password from
 * the default shared preferences. That thread never touches views itself: it posts Runnables to a
 * Handler bound to the UI thread to show a spinner, to report failures as a toast, and on success
 * to open the package installer on the downloaded file. The second button broadcasts a launcher
 * request for a MainActivity shortcut, and the menu item closes the activity.
 */
package jp.co.dradetec.ycntab;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class Seting extends PreferenceActivity {

    /**
     * Created, dismissed and cleared only inside Runnables posted to the same Handler, so these
     * steps run in order on the UI thread.
     */
    private  ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myseting);

        this.addPreferencesFromResource(R.xml.seting);
        //ActionBarの設定
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("設定");


        Button bt = (Button)findViewById(R.id.bt_update);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context =Seting.this;
                // Created inside onClick, which runs on the UI thread, so it is bound to the main
                // looper and the worker thread can use it to reach the views.
                final Handler handler = new Handler();
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted before any network work, so the queue always shows the dialog
                        // before any later error or completion post dismisses it.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog = new ProgressDialog(context);
                                waitDialog.setMessage("FMPadシステム更新中です。しばらくおまちください...");
                                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                waitDialog.setCancelable(false);
                                waitDialog.show();
                            }
                        });
                        FTPClient ftpCli = new FTPClient();
                        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
                        FileOutputStream ostream = null;

                        try {
                            // The host comes from the "update_ip" preference, with a built-in
                            // default when it is unset; an unreachable host throws SocketException
                            // or IOException here.
                            ftpCli.connect(p.getString("update_ip", "203.0.113.10"));

                            int reply = ftpCli.getReplyCode();
                            // The connection can succeed while the server still rejects the
                            // session, so the reply code is checked as well; a rejection becomes a
                            // generic Exception handled below.
                            if(!FTPReply.isPositiveCompletion(reply)) {
                                throw    new    Exception("FTP接続エラー Code=" + ftpCli.getReplyCode());
                            }

                            if(!ftpCli.login(p.getString("update_user", "FTP_USER"), p.getString("update_password", "FTP_PASSWORD"))){
                                throw    new    Exception("FTP認証エラー Code=" + ftpCli.getReplyCode());
                            }
                            // Binary mode keeps the APK bytes unchanged on transfer, and passive
                            // mode makes the client open the data connection.
                            ftpCli.setFileType(FTP.BINARY_FILE_TYPE);
                            ftpCli.enterLocalPassiveMode();

                            // The path is relative to the directory the server gives after login.
                            if(!ftpCli.changeWorkingDirectory("YCN_MEI/bin")){
                                throw    new    Exception("Failed changeWorkingDirectory()" + ftpCli.getReplyCode());
                            }
                            // Writes into the app's private files directory, replacing any earlier
                            // FMPad.apk; the world-readable mode lets the installer, which runs as
                            // a separate app, read the file through a file URI.
                            ostream=openFileOutput("FMPad.apk", MODE_WORLD_READABLE);
                            // retrieveFile returns false on a negative server reply instead of
                            // throwing, so that case is turned into an Exception.
                            if(!ftpCli.retrieveFile("FMPad.apk", ostream)){
                                throw    new    Exception("Failed retrieveFile()" + ftpCli.getReplyCode());
                            }
                            ostream.close();
                            ftpCli.disconnect();

                        }catch ( final SocketException e){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    waitDialog.dismiss();
                                    waitDialog = null;
                                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                                }

                            });
                            return;
                        }catch ( final IOException e){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    waitDialog.dismiss();
                                    waitDialog = null;
                                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                                }

                            });
                            return;
                        }catch ( final Exception e){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    waitDialog.dismiss();
                                    waitDialog = null;
                                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                                }

                            });
                            return;
                        }finally{
                            try {
                                if(ostream != null) ostream.close();
                                if(ftpCli.isConnected()) ftpCli.disconnect();
                            } catch (IOException e) {
                            }
                        }
                        // Reached only when no exception was thrown.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.dismiss();
                                waitDialog = null;
                                Intent intent = new  Intent( Intent.ACTION_VIEW );
                                // getFileStreamPath points to the same private-directory file that
                                // openFileOutput wrote, and the MIME type makes the system open
                                // its package installer.
                                intent.setDataAndType(Uri.fromFile(getFileStreamPath("FMPad.apk")), "application/vnd.android.package-archive");
                                startActivity(intent);

                            }

                        });
                   }


                });
                thread.start();

            }
        });

        Button bt1 = (Button)findViewById(R.id.bt_shortcut);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // The launch target of the shortcut: MainActivity, started as the main entry
                  // point.
                  Intent shortcutIntent = new Intent(Intent.ACTION_MAIN); //ショートカットを生成するアプリのメインアクティビティ
                  shortcutIntent.setClassName(Seting.this, MainActivity.class.getName()); //インスタンス化するクラス

                // ショートカットを作成するIntent
                 Intent intent1 = new Intent();
                 intent1.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                // ショートカットの名称を設定
                 intent1.putExtra(Intent.EXTRA_SHORTCUT_NAME, "FMPad");
                // ショートカットのアイコン(ショートカットアイコンの画像指定)
                 final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(Seting.this, R.drawable.ic_launcher);
                 intent1.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                // ブロードキャストを使用して
                 intent1.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                 sendBroadcast(intent1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seting, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            // This menu item only closes the settings screen, returning to whichever activity is
            // below it.
            case R.id.seting_menu_main:
                finish();
                break;
        }
        return false;
    }
}
