/*
 * Shows a settings screen: a ListView with a header view and five rows, each drawn by
 * SettingAdapter from titleArr and imageArr. A click on a row does one of three things: it shows a
 * device-id dialog with a copy-to-clipboard button, it opens a QQ chat through a custom-scheme
 * intent, or it starts the feedback, help or privacy activity. The back button finishes the
 * activity and then runs a transition animation through reflection. A phone-call path requests
 * CALL_PHONE at runtime and, when the result comes back through onRequestPermissionsResult, tries
 * the call again.
 */
package com.example.kj.fsimagerecover;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kj.fsimagerecover.public_obj.DeviceIdUtil;
import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.example.kj.fsimagerecover.view.MyDialog;
import com.qxq.utils.ActivityAnimator;
import com.qxq.utils.QxqToastUtil;

public class SettingActivity extends AppCompatActivity {
    private ImageView back_btn;
    private MyDialog deviceDialog;
    private ListView listView;
    private View headerview;
    private TextView version_id_text;
    /**
     * titleArr and imageArr are read by the same index in SettingAdapter, so row i shows
     * titleArr[i] with imageArr[i]. imageArr must keep at least as many entries as titleArr.
     */
    private String[]titleArr={"复制机器码","客服QQ","反馈","帮助","隐私声明"};
    private String[]member_titleArr={"复制机器码","客服QQ","客服电话","反馈","帮助"};
    private Integer[] imageArr={R.mipmap.setting_copy,R.mipmap.setting_kefu,R.mipmap.setting_tousu,R.mipmap.setting_help,R.mipmap.setting_private};
    private Integer[] member_imageArr={R.mipmap.setting_copy,R.mipmap.setting_kefu,R.mipmap.setting_phone,R.mipmap.setting_tousu,R.mipmap.setting_help};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        listView=findViewById(R.id.list_setting_id);
        // Inflated with a null parent, so the header's root layout params from XML are not
        // applied. Once added, the header takes list position 0, which shifts adapter row i to
        // list position i+1.
        headerview=LayoutInflater.from(this).inflate(R.layout.setting_header,null);
        listView.addHeaderView(headerview);
        listView.setAdapter(new SettingAdapter());
        version_id_text=findViewById(R.id.version_id);
        version_id_text.setText("万能图片恢复 版本:"+ Public_object.getCurrentVersion(this));



        //设置监听，位置0是列表头
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are list positions that include the header, so case 1 is
                    // titleArr[0] and case 5 is titleArr[4]. Position 0, the header, matches no
                    // case and does nothing.
                    switch(position){
                        case 1:
                            //弹出机器码dialog
                            showDeviceDialog();
                            break;
                        case 2:
                            //客服QQ
                            joinQQ();
                            break;
                        case 3:
                            //反馈
                            Intent infoIntent=new Intent(SettingActivity.this, FeedbackActivity.class);
                            startActivity(infoIntent);
                            break;
                        case 4:
                            //帮助
                            Intent helpIntent=new Intent(SettingActivity.this, HelpActivity.class);
                            startActivity(helpIntent);
                            break;
                        case 5:
                            //隐私声明
                            Intent insIntent=new Intent(SettingActivity.this, PrivateActivity.class);
                            startActivity(insIntent);
                            break;
                }
            }
        });
        back_btn=findViewById(R.id.back_btn_id);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first and the animation is applied after it.
                finish();
                ActivityAnimator activityAnimator = new ActivityAnimator();
                try {
                    // stackBackAnimation is looked up by name and invoked with this activity. If
                    // the lookup or the call throws, the exception is only printed, and the screen
                    // still closes because finish already ran.
                    activityAnimator.getClass().getMethod("stackBackAnimation", Activity.class).invoke(activityAnimator, SettingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //联系客服QQ
    public void joinQQ(){
        try {
            // If no installed app handles this scheme, startActivity throws
            // ActivityNotFoundException, and the catch shows a long toast asking the user to check
            // that QQ is installed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000"));
            startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            e.printStackTrace();
            QxqToastUtil.getInstance(getApplicationContext()).showLongToast("请检查是否安装QQ");
        }
    }
    //检查权限

    public boolean checkReadPermission(String permission,int code){
        // Returns true only when the permission is already granted. Otherwise it starts an
        // asynchronous request with the given code and returns false; the user's answer arrives
        // later in onRequestPermissionsResult.
        boolean result=true;
        if(ContextCompat.checkSelfPermission(this,permission)!=PackageManager.PERMISSION_GRANTED){
            result=false;
            ActivityCompat.requestPermissions(this,new String[]{permission},code);
        }
        return result;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not checked, so any permission result lands here. An empty permissions
        // array, which Android delivers when a request is interrupted, also leads to call_method,
        // which checks the permission again and requests it again if it is still missing.
        if (permissions.length == 0 ||
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call_method();
        } else {
            Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
        }
    }

    public void call_method(){
        if(checkReadPermission(Manifest.permission.CALL_PHONE,1)){
            // ACTION_CALL dials directly and needs CALL_PHONE granted. When it is not granted,
            // checkReadPermission requests it with code 1 and nothing is dialled yet.
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:000-00000000"));
            startActivity(intent);
        }
    }
    //拨打电话
    public void joinPhone(){
        Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:000-00000000"));
        // Uses the same request code 1 as call_method, so a grant made from here continues in
        // call_method through onRequestPermissionsResult, not back in this method.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
            return;
        }
        startActivity(intent);
    }
    //弹出dialog
    private void showDeviceDialog(){
        // The dialog, its views and the device id are built only on the first call. Later calls
        // show the same instance, so the id shown is the one read that first time.
        if(deviceDialog==null){
            View v= LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_deviceid,null);
            deviceDialog=new MyDialog(this,v,R.style.MyDialog);
            deviceDialog.setCanceledOnTouchOutside(false);
            deviceDialog.setCancelable(true);
            device_text=v.findViewById(R.id.device_text_id);
            final String device_id=DeviceIdUtil.getDeviceId(SettingActivity.this);
            device_text.setText(device_id);
            device_copy_btn=v.findViewById(R.id.device_btn_id);
            device_copy_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is null; only the id text goes on the clipboard.
                    ClipData mClipData = ClipData.newPlainText(null, device_id);
                    cm.setPrimaryClip(mClipData);
                    QxqToastUtil.getInstance(getApplicationContext()).showLongToast("已复制到剪切板");
                }
            });
            v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceDialog.dismiss();
                }
            });
        }
        deviceDialog.show();
    }
    private Button device_copy_btn;
    private TextView device_text;



    private class SettingAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The row count follows titleArr alone, while getView indexes imageArr by the same
            // position; that is why imageArr must be at least as long.
            return titleArr.length;
        }

        @Override
        public Object getItem(int position) {
            return  position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. With a null
            // parent, the row's root XML layout params are dropped.
            View view= LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_setting_cell,null);
            ImageView image_img=view.findViewById(R.id.setting_image_id);
            TextView title_text=view.findViewById(R.id.setting_title_id);
                image_img.setImageResource(imageArr[position]);
                title_text.setText(titleArr[position]);
            return view;
        }
    }
}
