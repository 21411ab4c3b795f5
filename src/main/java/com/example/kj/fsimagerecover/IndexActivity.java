/*
 * Runs the home screen. It shows four recovery types, and tapping one opens the scan screen with
 * the row index as the type. setUserPayLayout turns each userList entry into a row, stacks the
 * rows in user_layout and viewList, and starts a Timer. Every three seconds the timer advances num
 * on its own thread and posts a message, and handleMessage then slides the current row up and out
 * while the next row rises in. onCreate also requests storage write permission on Android M and
 * later and starts an update check. onDestroy stops the timer.
 */
package com.example.kj.fsimagerecover;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.example.kj.fsimagerecover.model.UserPayInfo;
import com.example.kj.fsimagerecover.public_obj.New_UpdateManager;
import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class IndexActivity extends Activity implements View.OnClickListener {

    /**
     * Application context, assigned in onCreate before setUserPayLayout builds its TextViews with
     * it and version_update reports errors through it.
     */
    private Context mContext;
    /**
     * 轮播定时任务
     **/
    private TimerTask task;
    /**
     * 存放轮播layout的容器
     **/
    @Bind(R.id.user_layout)
    RelativeLayout user_layout;

    private ListView listView;
    private ImageView index_setting_new_img;

    /**
     * contentArr, titleArr and imageArr are parallel, so index i of each describes list row i.
     * getCount reads only titleArr, so all three must keep the same length or getView will index
     * past the end of a shorter array.
     */
    private String[] contentArr = {"支持(jpg|png|jpeg|gif)", "支持(mp4|avi|mpg|mov|wmv|3gp)", "支持(mp3|wav|wma|amr|m4a)", "支持(doc|docx|xls|xlsx|ppt|pptx|txt|pdf)"};
    private String[] titleArr = {"图片恢复", "视频恢复", "音频恢复", "文档恢复"};
    private Integer[] imageArr = {R.mipmap.type_image, R.mipmap.type_video, R.mipmap.type_audio, R.mipmap.type_file};

    /**
     * 记录各个layout的List
     **/
    final List<LinearLayout> viewList = new ArrayList<>();

    /**
     * 存放运行轮播的数据List
     **/
    private List<UserPayInfo> userList = new ArrayList<>();

    /**
     * 定时器
     **/
    private final Timer timer = new Timer();
    /**
     * Index of the banner row that slides out on the next message. It is -1 until the first timer
     * tick sets it to 0. It is written on the Timer thread and read on the main thread, hence
     * volatile.
     */
    private volatile int num = -1;
    /**
     * The no-argument Handler uses the looper of the thread that creates it. The activity is
     * constructed on the main thread, so handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // num was wrapped before the message was sent, so it is always a valid index here.
            LinearLayout animationFrom = viewList.get(num);
            int temp = num + 1;
            // The row after the last is the first. With 14 rows, num 13 gives temp 0, so the last
            // row hands over to row 0.
            if (num + 1 == viewList.size()) {
                temp = 0;
            }
            LinearLayout animationTo = viewList.get(temp);
            // The rows are stacked in the same RelativeLayout spot, so only the outgoing and
            // incoming rows are shown during the slide and every other row is hidden.
            for (int i = 0; i < viewList.size(); i++) {
                if (i == num || i == temp) {
                    viewList.get(i).setVisibility(View.VISIBLE);
                } else {
                    viewList.get(i).setVisibility(View.GONE);
                }
            }

            // 创建一个位移的动画
            TranslateAnimation animation = new TranslateAnimation(                     //位移动画的开始X坐标、结束x坐标，开始y坐标，结束y坐标
                    Animation.RELATIVE_TO_PARENT,                 //始末点是相对父容器的坐标。例如toX=1，表示x轴方向上向右移动一个父容器宽度；toY=-1表示y轴方向上向上移动一个父容器高度。
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    -1.0f);
            // Without fill-after, the outgoing row would jump back into place when the animation
            // ends and overlap the incoming row.
            animation.setFillAfter(true);                                              //动画结束后，View的属性保持到动画结束时的属性，也就是最终值。
            animation.setDuration(500);                                                //动画的时长
            animationFrom.startAnimation(animation);                                   //当前layout向上移出
            // The incoming row starts one parent height below (fromY 1.0) and ends at 0. Both
            // animations last 500 ms, so the two rows move up together.
            TranslateAnimation animation2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            animation2.setDuration(500);
            animationTo.startAnimation(animation2);
        }

    };
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's storage
     * request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. 0 means there has
     * been no such press yet.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        listView = findViewById(R.id.list_type_id);
        listView.setAdapter(new ListTypeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(IndexActivity.this, ScanImageActivity.class);
                // The clicked position, 0 to 3, follows titleArr order: image, video, audio,
                // document.
                intent.putExtra("recover_type", position);
                startActivity(intent);
            }
        });

        //评论信息
        mContext = this.getApplicationContext();
        // Entries for the rotating banner, in display order. setUserPayLayout builds one row per
        // entry.
        userList.add(new UserPayInfo("华为 Mate30 Pro用户",
                "恢复135张照片", "35分钟前", "135"));
        userList.add(new UserPayInfo("小米MIX Alpha 5G用户",
                "恢复2个视频", "19分钟前", "25"));
        userList.add(new UserPayInfo("Vivo X9 Plus用户",
                "恢复95张照片", "8分钟前", "95"));
        userList.add(new UserPayInfo("Oppo Find X用户",
                "恢复43张照片", "27分钟前", "43"));
        userList.add(new UserPayInfo("360手机 N7 Pro用户",
                "恢复29张照片", "10分钟前", "29"));
        userList.add(new UserPayInfo("魅族 16s Pro用户",
                "恢复1572张照片", "6分钟前", "54"));
        userList.add(new UserPayInfo("Oppo R17 PRO用户",
                "恢复89张照片", "17分钟前", "89"));
        userList.add(new UserPayInfo("Vivo X27用户",
                "恢复67张照片", "56分钟前", "67"));
        userList.add(new UserPayInfo("OPPO A9x用户",
                "恢复22张照片", "34分钟前", "22"));
        userList.add(new UserPayInfo("Vivo NEX 3 5G用户",
                "恢复135张照片", "3分钟前", "135"));

        userList.add(new UserPayInfo("红米 Note3用户",
                "恢复78张照片", "8分钟前", "78"));
        userList.add(new UserPayInfo("华为畅享 9e用户",
                "恢复93张照片", "52分钟前", "93"));
        userList.add(new UserPayInfo("华为 Mate20 X用户",
                "恢复34张照片", "58分钟前", "34"));
        userList.add(new UserPayInfo("华为 Mate X 5G 用户",
                "恢复56张照片", "60分钟前", "56"));

        index_setting_new_img = findViewById(R.id.setting_id);
        index_setting_new_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // Binding must happen before setUserPayLayout, which adds rows to user_layout. Until
        // ButterKnife sets that field it is null.
        ButterKnife.bind(this);
        setUserPayLayout();
        findViewById(R.id.recover_ok_btn).setOnClickListener(this);
        // Runtime permission requests exist only from API 23. Below that the permission is granted
        // at install and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }
        //版本更新
        version_update();
    }

    /**
     * Asks New_UpdateManager to check for an update. The query carries the current version name
     * and a sign value that Public_object.return_key derives from a map holding that version. The
     * download goes to the external storage root under a fixed apk name. Any exception is reported
     * to MobclickAgent and not rethrown, so onCreate continues.
     */
    private void version_update() {
        MobclickAgent.reportError(mContext, "update Error");
        try {
            String UpdateFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i("下载地址=", UpdateFilePath);
            String versionname = Public_object.getCurrentVersion(mContext);

            // A TreeMap keeps its keys in sorted order when return_key reads them.
            TreeMap map = new TreeMap<>();
            map.put("version", versionname);
            String keyStr = Public_object.return_key(map);

            String updateUrlFile = "update_version?version=" + versionname + "&sign=" + keyStr;
            New_UpdateManager.init()
                    .setContext(this)
                    .setUpdateUrl(updateUrlFile)
                    .setUpdateFilePath(UpdateFilePath)
                    .setUpdateFileName("万能图片恢复.apk")
                    .getVersion();

        } catch (Exception e) {
            MobclickAgent.reportError(mContext, e);
        }
    }

    /**
     * 点击按钮操作
     */
    @Override
    public void onClick(View v) {
        // Only recover_ok_btn is registered with this listener. The settings image has its own
        // anonymous listener.
        switch (v.getId()) {
            case R.id.recover_ok_btn:
                startActivity(new Intent(IndexActivity.this, RecoverActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Builds one horizontal row per userList entry. Each row holds three 13sp TextViews: the first
     * field in the primary colour, the count in black with 20px side margins, and the time in dark
     * gray. Only row 0 starts visible. Each row is added to user_layout and to viewList at the
     * same index, so num addresses it in both. Finally the timer is started.
     */
    private void setUserPayLayout() {
        for (int i = 0; i < userList.size(); i++) {
            UserPayInfo userPayInfo = userList.get(i);
            TextView phone_tv = new TextView(mContext);
            phone_tv.setTextColor(getResources().getColor(
                    R.color.colorPrimary));
            phone_tv.setTextSize(13);

            TextView pay_user_goods_id_tv = new TextView(mContext);
            pay_user_goods_id_tv.setTextColor(getResources().getColor(R.color.black));
            pay_user_goods_id_tv.setTextSize(13);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(20, 0, 20, 0);
            pay_user_goods_id_tv.setLayoutParams(linearParams);

            TextView date_tv = new TextView(mContext);
            date_tv.setTextColor(getResources().getColor(R.color.dark_gray_color));
            date_tv.setTextSize(13);

            LinearLayout layout = new LinearLayout(mContext);
            layout.setBackgroundColor(getResources().getColor(R.color.white));

            phone_tv.setText(userPayInfo.getPhone());
            // Html.fromHtml turns the font tag into a colour span, so only the count number shows
            // in orange.
            pay_user_goods_id_tv.setText(Html.fromHtml("恢复<font color='#FF8C00'>" + userPayInfo.getPhotocount() + "</font>张照片"));
            date_tv.setText(userPayInfo.getDate());

            layout.addView(phone_tv);
            layout.addView(pay_user_goods_id_tv);
            layout.addView(date_tv);

            if (i == 0) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }

            user_layout.addView(layout);
            viewList.add(layout);
        }
        // Called after viewList is filled, because the timer task reads viewList.size().
        startAnim();
    }

    /**
     * Schedules the banner step with a 3000 ms first delay and a 3000 ms period. The task runs on
     * the Timer thread, so it only updates num and posts to the main-thread handler. With 14 rows:
     * at 3 s num becomes 0 and row 0 leaves as row 1 enters, at 6 s num becomes 1, and at 42 s num
     * becomes 13 and row 0 comes back in.
     */
    private void startAnim() {
        task = new TimerTask() {
            @Override
            public void run() {
                // num changes only here, and only to a wrapped value. handleMessage therefore
                // always reads an in-range index.
                int next = num + 1;
                // Wrapping here keeps num within 0 to size-1 before handleMessage reads it.
                if (next == viewList.size()) {
                    next = 0;
                }
                num = next;
                Message m = new Message();
                // handleMessage does not check what, so every message advances the banner one
                // step.
                m.what = 1;
                handler.sendMessage(m);
            }
        };
        timer.schedule(task, 3000, 3000);
    }

    /**
     * 页面结束时取消定时器
     */
    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its thread and drops pending runs, so no more messages reach
        // the handler after the activity is gone. task is set because onCreate always reaches
        // startAnim.
        super.onDestroy();
        timer.cancel();
        task.cancel();
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE and asks for it only if it is missing. The answer arrives
     * in onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        //检查存储写入权限是否已授予
        List<String> lackedPermission = new ArrayList<String>();
        if (!(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(IndexActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The array has zero or one element. When it is empty, no request is made and no result
        // callback follows.
        String[] requestPermissions_arr = lackedPermission.toArray(new String[]{});
        // 请求权限
        if (lackedPermission.size() > 0) {
            requestPermissions(requestPermissions_arr, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * On grant, this creates the recovery folder at the root of external storage. On denial, it
     * shows a dialog offering app settings or exit, as it does for an interrupted request, whose
     * results are empty. Only the first result is read, since one permission is requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    //1.创建文件夹
                    File dir = new File(Environment.getExternalStorageDirectory() + "/[万能图片恢复]/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                } else {
                    showMissingPermissionDialog();
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 显示提示信息
     */
    public void showMissingPermissionDialog() {
        // The dialog offers two ways out. Exit finishes the activity and ends the process with
        // System.exit(0). Settings opens this app's details page, where the permission can be
        // granted, and leaves the activity open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(R.string.permission_string);

        // 拒绝, 退出应用
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                IndexActivity.this.finish();
                System.exit(0);
            }
        });

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" scheme with this app's package name selects this app's details
                // page.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * 检查是否所有权限都已授予
     *
     * @param grantResults
     * @return boolean
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array contains no denial, so the result is true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exiting takes two back presses within 1500 ms. With firstTime 0, a press at 10000 shows
        // the toast and sets firstTime to 10000. A press at 11000 (1000 ms later) exits. A press
        // at 12000 (2000 ms later) instead shows the toast again and sets firstTime to 12000.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 1500) {
                Toast.makeText(IndexActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // After the process-kill request, System.exit(0) ends this process. The return
                // that follows is reached only if exit does not take effect.
                activityManager.killBackgroundProcesses(getPackageName());
                System.exit(0);
                return true;
            }
        }
        // Keys other than back report that they were not handled here.
        return false;
    }

    /**
     * 统计时长
     */
    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent records session time from this onResume to the matching onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Supplies four fixed rows from the parallel arrays. getItem and getItemId both return the
     * position itself, which onCreate's click listener passes on.
     */
    private class ListTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titleArr.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and fills it by position. convertView is not reused.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_listtype_cell, null);
            final ImageView img = view.findViewById(R.id.type_image_id);
            final TextView title = view.findViewById(R.id.type_title_id);
            TextView content = view.findViewById(R.id.type_content_id);

            //数据填充
            img.setImageResource(imageArr[position]);
            title.setText(titleArr[position]);
            content.setText(contentArr[position]);
            return view;
        }
    }
}
