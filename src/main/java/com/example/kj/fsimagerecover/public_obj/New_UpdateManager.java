/*
 * Checks for an app update and installs it. A caller chains init with the setters for the
 * activity, the version URL and the download folder and file name, and all of them must be set
 * before getVersion runs. getVersion fetches JSON with version and url fields and compares the
 * version with the installed versionName through isNewer. It shows the dialog only when the
 * version is newer and the activity is not finishing. Accepting the dialog downloads the file on a
 * background thread and, on success, returns to the UI thread to start the package installer.
 */
package com.example.kj.fsimagerecover.public_obj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Asks the server for the newest version and, when it is newer than this one, offers to download
 * and install it.
 */
public class New_UpdateManager {
    private Activity context;
    private String updateUrl;
    private String updateFilePath;
    private String updateFileName;

    public static New_UpdateManager init() {
        return new New_UpdateManager();
    }

    public New_UpdateManager setContext(Activity context) {
        this.context = context;
        return this;
    }

    public New_UpdateManager setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
        return this;
    }

    public New_UpdateManager setUpdateFilePath(String updateFilePath) {
        this.updateFilePath = updateFilePath;
        return this;
    }

    public New_UpdateManager setUpdateFileName(String updateFileName) {
        this.updateFileName = updateFileName;
        return this;
    }

    /**
     * Runs the check. The same or an older version, or an error, shows nothing.
     */
    public void getVersion() {
        QxqHttpUtil.getInstance().get(updateUrl, new OnHttpCallBackListener() {
            @Override
            public void onComplete(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String version = json.getString("version");
                    // getCurrentVersion returns "" when it fails. That splits into one empty part,
                    // parseInt throws, and the catch below swallows it, so no dialog appears.
                    if (isNewer(version, Public_object.getCurrentVersion(context)) && !context.isFinishing()) {
                        showUpdateDialog(version, json.getString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // For example, "1.10" against "1.9" ties at 1 and then 10 beats 9, so the result is
            // newer. "2.0" against "2" pads the missing part with 0 and ties. A part that isn't a
            // number throws NumberFormatException to the caller.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // All parts equal, padded zeros included, counts as not newer.
        return false;
    }

    private void showUpdateDialog(String version, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本" + version + "已发布，是否更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void download(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any earlier file with this name in updateFilePath is overwritten.
                final File file = new File(updateFilePath, updateFileName);
                try {
                    InputStream in = new URL(url).openStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download returns before install, and the user sees no message.
                    return;
                }
                // install starts an activity, so it is posted to the UI thread from the download
                // thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        install(file);
                    }
                });
            }
        }).start();
    }

    private void install(File file) {
        // FileProvider throws IllegalArgumentException unless a provider with the authority
        // "package name plus .fileprovider" is declared.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
