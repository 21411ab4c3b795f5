/*
 * Scans external storage for files of one kind (images, video, audio or documents), shows the
 * hits, and copies the user's selection into a folder on external storage. initLayout reads the
 * kind from the intent, and init then builds the three filter popups, the adapter and the scan
 * dialog, starts a one-second watchdog timer and launches SearchImageAsyn on the storage root.
 * Each directory gets its own scan task, and image scans also cut embedded JPEG payloads out of
 * "imgcache" files through MyRun. Hits land in the shared datas list and reach the adapter through
 * publishProgress or handler messages. The selection lives in AppApplication.choose_indexs and
 * choose_paths, and the recover button checks membership over HTTP before saveImage writes byte
 * items directly and fetches path items with Glide, with handler message 10 marking completion.
 */
package com.example.kj.fsimagerecover;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.example.kj.fsimagerecover.adapter.MyAdapter;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.example.kj.fsimagerecover.public_obj.DeviceIdUtil;
import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.example.kj.fsimagerecover.view.HorizontalProgressBar;
import com.example.kj.fsimagerecover.view.MyDialog;
import com.example.kj.fsimagerecover.view.Pop_Table;
import com.example.kj.fsimagerecover.view.XRecyclerView;
import com.qxq.base.QxqBaseActivity;
import com.qxq.http.OnHttpCallBackListener;
import com.qxq.http.QxqHttpUtil;
import com.qxq.utils.QxqToastUtil;
import com.qxq.utils.SpacesItemDecoration;
import com.umeng.analytics.MobclickAgent;
import com.zyyoona7.popup.EasyPopup;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base activity's hooks for the layout id, data, layout and listeners. initLayout
 * uses mContext, so initData must have run before it.
 */
public class ScanImageActivity extends QxqBaseActivity {

    /**
     * Application context, used for toasts, Glide, error reports, the device id and inflating the
     * dialogs.
     */
    private Context mContext;
    /**
     * Count of items written in a recovery run: saved bytes items and finished copy tasks.
     */
    private int image_recover_index;
    /**
     * Display word for recover_type, set in initLayout and joined into button labels, counters and
     * dialog titles. It stays null for a type outside 0 to 3, and string joins then show "null".
     */
    private String recover_type_name;

    XRecyclerView recyclerView;
    MyAdapter adapter;
    TextView scan_num;
    private TextView choose_num;
    private TextView choose_all_btn;
    private Button allphoto_btn,deletetime_btn,photosize_btn;
    private Pop_Table poptable,poptable2,poptable3;
    private EasyPopup qqpop,qqpop2,qqpop3;
    private TextView back_btn_text;
    private TextView back_dialog_message;
    private TextView dialog_scan_num;
    /**
     * Last index picked in each of the three popups. It is handed back to its Pop_Table every time
     * that popup opens.
     */
    private Integer all_select=0,delete_select=0,photo_select=0;
    private SVProgressHUD svProgressHUD;
    private String device_id;
    /**
     * Set by the exit dialog during a scan. Every scan task and MyRun checks it to stop adding
     * hits and to post what=2.
     */
    private boolean isStop = false;
    /**
     * Time of the most recent hit from a scan task. The watchdog timer closes the scan dialog once
     * ten seconds pass without an update here. Hits carved by MyRun go through the handler and do
     * not reset it.
     */
    private long time = 0;
    /**
     * Every hit of the scan. Filters build copies from it, and sorts reorder it in place. Scan
     * threads append to it while the UI thread sorts and copies it, so it is a synchronized list.
     */
    private List<ImageData> datas = Collections.synchronizedList(new ArrayList<ImageData>());
    /**
     * Makes the what=2 message reload the adapter with the full datas list only once, however many
     * times the timer or stopped tasks post it.
     */
    private boolean isSort = false;

    /**
     * Both dialogs are built lazily on first show and reused afterwards.
     */
    private MyDialog scanDialog;
    private MyDialog backDialog;
    private HorizontalProgressBar horizontal_progress_view;
    /**
     * Started in init and cancelled in onDestroy.
     */
    private Timer timer;
    private int recover_type=0;//0为图片；1为视频；2为音频；3为文档

    @Override
    protected int setContentViewId() {
        return R.layout.active_search_image;
    }

    @Override
    protected void initData() {
        mContext = getApplicationContext();
    }

    /**
     * Runs before init, which needs recover_type and recover_type_name for labels, column count
     * and the popups.
     */
    @Override
    protected void initLayout() {
        // Resets the recovery counter that saveImage and the Glide tasks compare against the
        // selection size.
        image_recover_index=0;
        // A missing extra gives 0, so the screen scans for images by default.
        recover_type = getIntent().getIntExtra("recover_type",0);
        switch(recover_type){
            case 0:
                recover_type_name="图片";
                break;
            case 1:
                recover_type_name="视频";
                break;
            case 2:
                recover_type_name="音频";
                break;
            case 3:
                recover_type_name="文档";
                break;
        }
        // The device id is sent in the membership request and tags every error-report event.
        device_id = DeviceIdUtil.getDeviceId(mContext);
        svProgressHUD = new SVProgressHUD(this);
        // Starts the quiet-time clock before any hit arrives, so the timer can close the scan
        // dialog ten seconds after launch if nothing is found.
        time = System.currentTimeMillis();
        init();
    }

    /**
     * The activity itself handles these four clicks in onClick.
     */
    @Override
    protected void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.recover_btn).setOnClickListener(this);
        findViewById(R.id.recover_ok_text).setOnClickListener(this);
        findViewById(R.id.kefu_img_id).setOnClickListener(this);
    }

    /**
     * Opens a chat URI through ACTION_VIEW. If no installed app handles it, startActivity throws,
     * and the catch shows a toast instead.
     */
    public void joinQQ() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            QxqToastUtil.getInstance(mContext).showLongToast("请检查是否安装QQ");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recover_btn:
                // Recovery needs at least one chosen item, otherwise only a toast appears.
                if(AppApplication.choose_indexs.size()>0){
                    svProgressHUD.showWithStatus("加载中...", SVProgressHUD.SVProgressHUDMaskType.Clear);
                    // The TreeMap holds the request parameters ordered by key, and
                    // Public_object.return_key turns them into the sign sent along with the device
                    // id.
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("device_id",device_id);
                    String sign = Public_object.return_key(map);
                    String url = "Charge_members?device_id="+device_id+"&sign="+sign;
                    Log.i("会员url",url);
                    QxqHttpUtil.getInstance().get(url, new OnHttpCallBackListener() {
                        @Override
                        public void onComplete(String result) {
                            svProgressHUD.dismiss();
                            Log.i("会员信息",result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The "code" field is read as a string and parsed. Only 200 counts
                                // as an active membership.
                                Integer code = Integer.parseInt(jsonObject.getString("code"));
                                jsonObject.getString("msg");
                                if(code==200){
                                    AppApplication.member_deadline=true;
                                }else{
                                    AppApplication.member_deadline=false;
                                }
                                // With vivo_inline set, a non-member is sent to PayActivity with
                                // the number of chosen items and nothing is saved. With the flag
                                // clear, saving goes ahead whatever the membership answer was.
                                if(AppApplication.vivo_inline){
                                    if(AppApplication.member_deadline){
                                        saveImage();
                                    }else{
                                        Intent intent = new Intent(ScanImageActivity.this,PayActivity.class);
                                        intent.putExtra("image_size",AppApplication.choose_indexs.size());
                                        startActivity(intent);
                                    }
                                }else{
                                    saveImage();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(String error) {
                            // A failed request clears the membership flag and saves nothing.
                            AppApplication.member_deadline=false;
                        }
                    });
                }
                else{
                    QxqToastUtil.getInstance(mContext).showLongToast("您没有选择需要恢复的图片!");
                }
                break;
            case R.id.recover_ok_text:
                // The button's own text holds the toggle state: "全选" means select all, anything
                // else means clear all.
                TextView tv = findViewById(R.id.recover_ok_text);
                if(tv.getText().equals("全选")){
                    tv.setText("取消");
                    tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.new_apily_selected),null,null,null);
                    MobclickAgent.reportError(mContext, "select_all_images:" + device_id);
                    //选择所有显示的图片
                    try {
                        // Adds every position the adapter shows that is not chosen yet, together
                        // with its item. The index is stored as a decimal string, matching
                        // onItemClick.
                        if (adapter.getItemCount() > 0) {
                            for (int i = 0; i < adapter.getItemCount(); i++) {
                                String new_index = i+"";
                                if(!AppApplication.choose_indexs.contains(new_index)){
                                    AppApplication.choose_indexs.add(new_index);
                                    AppApplication.choose_paths.add(adapter.getItem(i));
                                }
                                // Every row is refreshed, including rows that were already chosen,
                                // so the adapter redraws all selection marks.
                                adapter.update(i);
                            }
                            // The count comes from choose_paths, which grew by exactly the
                            // positions that were missing from choose_indexs.
                            choose_num.setText("已选" + AppApplication.choose_paths.size() + (recover_type==0?"张":"个"));
                        }
                    }
                    catch (Exception e) {
                        MobclickAgent.reportError(mContext, e);
                    }
                }
                else{
                    tv.setText("全选");
                    tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.new_apily_unselected),null,null,null);
                    MobclickAgent.reportError(mContext, "unselect_all_images:" + device_id);
                    //全不选所有的图片
                    try {
                        // Both lists are cleared together so they stay parallel. onItemClick
                        // relies on an index and its item being added and removed as a pair.
                        AppApplication.choose_indexs.clear();
                        AppApplication.choose_paths.clear();
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            adapter.update(i);
                        }
                        choose_num.setText("已选" + 0 + (recover_type==0?"张":"个"));
                    }
                    catch (Exception e) {
                        MobclickAgent.reportError(mContext, e);
                    }
                }
                break;
            case R.id.back_btn:
                showBackDialog(0);
                break;
            case R.id.kefu_img_id:
                joinQQ();
                break;
        }
    }

    /**
     * Source filter, Pop_Table mode 0. Index 0 sorts datas by size, largest first, and shows all
     * of it. Indexes 1 to 4 show the matching category built by type_image, and datas itself is
     * left as it was.
     */
    private void init_qqpop(){
        poptable = new Pop_Table(this,0,recover_type_name);
        poptable.receive_data_list(all_select);
        poptable.listenerDelegate(new Pop_Table.PopListener() {
            @Override
            public void touchIndex(Integer index,String name) {
                all_select = index;
                allphoto_btn.setText(name);
                qqpop.dismiss();
                if(index==0){
                    sort();
                    // sort reorders datas in place, so the adapter gets the same list object the
                    // scan appends to.
                    adapter.update(datas);
                    scan_num.setText("全部"+recover_type_name+"("+adapter.getItemCount()+(recover_type==0?"张)":"个)"));
                }
                else if(1==index){
                    List<ImageData> type_image = type_image(1);
                    adapter.update(type_image);
                    scan_num.setText("手机相册("+type_image.size()+(recover_type==0?"张)":"个)"));
                }
                else if(2==index){
                    List<ImageData> weixin_image = type_image(2);
                    adapter.update(weixin_image);
                    scan_num.setText("微信"+recover_type_name+"("+weixin_image.size()+(recover_type==0?"张)":"个)"));
                }
                else if(3==index){
                    List<ImageData> qq_image = type_image(3);
                    adapter.update(qq_image);
                    scan_num.setText("QQ"+recover_type_name+"("+qq_image.size()+(recover_type==0?"张)":"个)"));
                }
                else if(4==index){
                    List<ImageData> other_image = type_image(4);
                    adapter.update(other_image);
                    scan_num.setText("其他"+recover_type_name+"("+other_image.size()+(recover_type==0?"张)":"个)"));
                }
            }
        });
        qqpop = EasyPopup.create()
                .setContext(this)
                .setContentView(poptable)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) { }
                })
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .apply();
    }

    /**
     * Deletion-time filter, Pop_Table mode 1. Index 0 shows all of datas sorted by size. Index 1
     * shows items modified within the last seven days. Index 2 shows items within seven days after
     * the oldest item.
     */
    private void init_qqpop2(){
        poptable2 = new Pop_Table(this,1,recover_type_name);
        poptable2.receive_data_list(delete_select);
        poptable2.listenerDelegate(new Pop_Table.PopListener() {
            @Override
            public void touchIndex(Integer index,String name) {
                delete_select = index;
                deletetime_btn.setText(name);
                qqpop2.dismiss();
                if(index==0){
                    sort();
                    adapter.update(datas);
                    scan_num.setText("删除时间("+adapter.getItemCount()+(recover_type==0?"张)":"个)"));
                }
                else if(1==index){
                    List<ImageData> type_image = delete_type_image(1);
                    adapter.update(type_image);
                    scan_num.setText("最近删除("+type_image.size()+(recover_type==0?"张)":"个)"));
                }
                else if(2==index){
                    List<ImageData> delete_type_image = delete_type_image(2);
                    adapter.update(delete_type_image);
                    scan_num.setText("最早删除("+delete_type_image.size()+(recover_type==0?"张)":"个)"));
                }
            }
        });
        qqpop2 = EasyPopup.create()
                .setContext(this)
                .setContentView(poptable2)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) { }
                })
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .apply();
    }

    /**
     * Size order, Pop_Table mode 2. Indexes 0 and 1 sort largest first, and every other index
     * sorts smallest first. Both reorder datas in place and show all of it, which also drops any
     * source or time filter on screen.
     */
    private void init_qqpop3(){
        poptable3 = new Pop_Table(this,2,recover_type_name);
        poptable3.receive_data_list(photo_select);
        poptable3.listenerDelegate(new Pop_Table.PopListener() {
            @Override
            public void touchIndex(Integer index,String name) {
                photo_select = index;
                photosize_btn.setText(name);
                qqpop3.dismiss();
                if(index==0||1==index){
                    sort();
                    adapter.update(datas);
                }
                else{
                    sort_back();
                    adapter.update(datas);
                }
            }
        });
        qqpop3 = EasyPopup.create()
                .setContext(this)
                .setContentView(poptable3)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) { }
                })
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .apply();
    }

    /**
     * The popups are built first because they take recover_type_name, which initLayout has already
     * set. The buttons' click handlers use those popups later.
     */
    private void init() {
        init_qqpop();
        init_qqpop2();
        init_qqpop3();
        allphoto_btn = findViewById(R.id.allphoto_btn);
        allphoto_btn.setText("全部"+recover_type_name);
        allphoto_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poptable.receive_data_list(all_select);
                qqpop.showAtAnchorView(v, 2, 4, 0, 0);
            }
        });
        deletetime_btn = findViewById(R.id.deletetime_btn);
        deletetime_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poptable2.receive_data_list(delete_select);
                qqpop2.showAtAnchorView(v, 2, 4, 0, 0);
            }
        });
        photosize_btn = findViewById(R.id.photosize_btn);
        photosize_btn.setText(recover_type_name+"大小");
        photosize_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poptable3.receive_data_list(photo_select);
                qqpop3.showAtAnchorView(v, 2, 4, 0, 0);
            }
        });

        choose_num = findViewById(R.id.choose_num);
        choose_num.setText("已选"+0+(recover_type==0?"张":"个"));

        scan_num = findViewById(R.id.scan_num);

        recyclerView = findViewById(R.id.listview);
        GridLayoutManager gridLayoutManager;
        // Images and video are shown four to a row. Audio and documents are shown as a
        // single-column list.
        if(recover_type==0||recover_type==1)
            gridLayoutManager = new GridLayoutManager(this, 4);
        else
            gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacingInPixels = 10;
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets the listener below for taps and long presses, and recover_type for how
        // items are drawn.
        adapter = new MyAdapter(getApplicationContext(),new MyOnRecyclerViewListener(),recover_type);

        recyclerView.setAdapter(adapter);

        // The scan dialog must exist before the scan starts, because showScanDialog sets
        // dialog_scan_num and every progress update writes to it.
        showScanDialog();

        // Daemon timer that ticks once a second. Once ten seconds pass with no new hit, it closes
        // the scan dialog and posts what=2, and it does so again on every later tick. The handler
        // acts on what=2 only the first time, guarded by isSort. onDestroy cancels it.
        timer=new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(System.currentTimeMillis()-time>=10000){
                    // scanDialog is never reset to null, so after the quiet period each tick
                    // dismisses it again and posts another what=2.
                    if(scanDialog!=null){
                        scanDialog.dismiss();
                        Message message = new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }
                }
            }
        },0,1000);

        // Only the storage root is passed in. Deeper folders are reached as each task starts a new
        // task per subdirectory.
        SearchImageAsyn asyn = new SearchImageAsyn();
        asyn.execute(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Keeps the two shared selection lists in step with taps on the list the adapter currently
     * shows.
     */
    class MyOnRecyclerViewListener implements OnRecyclerViewListener {

        @Override
        public void onItemClick(int position){
            // A position is stored as a decimal string, the same form the select-all loop in
            // onClick uses. For example, position 7 becomes "7".
            String new_index = position+"";
            if(AppApplication.choose_indexs.contains(new_index)){
                AppApplication.choose_indexs.remove(new_index);
                // The item is looked up at the same position, so each index string and its
                // ImageData are added and removed together.
                AppApplication.choose_paths.remove(adapter.getItem(position));
                adapter.update(position);
            }else{
                AppApplication.choose_indexs.add(new_index);
                AppApplication.choose_paths.add(adapter.getItem(position));
                adapter.update(position);
            }
            // The label uses the size of choose_paths. "张" is the counter word for images, "个" for
            // the other types.
            choose_num.setText("已选"+AppApplication.choose_paths.size()+(recover_type==0?"张":"个"));
        }

        @Override
        public boolean onItemLongClick(int position){
            // A long press opens a preview only for images, passing the item and state 0. It
            // returns false for every type.
            if(recover_type==0){
                Intent intent = new Intent(ScanImageActivity.this,ShowImageActivity.class);
                intent.putExtra("data",adapter.getItem(position));
                intent.putExtra("state",0);
                startActivity(intent);
            }
            return false;
        }
    }

    /**
     * Matches an extension anywhere in the string, not only at the end, and is case-sensitive. For
     * example, "/x/notes.txt.bak" passes, while "/x/NOTES.TXT" fails unless the caller lower-cases
     * the path first.
     */
    private Boolean charge_file_type(String path){
        Boolean flag = false;
        if(path.indexOf(".doc")!=-1||path.indexOf(".docx")!=-1){
            flag = true;
        }
        else if(path.indexOf(".xls")!=-1||path.indexOf(".xlsx")!=-1){
            flag = true;
        }
        else if(path.indexOf(".ppt")!=-1||path.indexOf(".pptx")!=-1){
            flag = true;
        }
        else if(path.indexOf(".txt")!=-1||path.indexOf(".pdf")!=-1){
            flag = true;
        }
        return flag;
    }

    /**
     * Same substring test for video extensions. "clip.mp4" passes and "clip.MP4" does not.
     */
    private Boolean charge_video_type(String path){
        Boolean flag = false;
        if(path.indexOf(".mp4")!=-1||path.indexOf(".avi")!=-1){
            flag = true;
        }
        else if(path.indexOf(".mpg")!=-1||path.indexOf(".mov")!=-1){
            flag = true;
        }
        else if(path.indexOf(".wmv")!=-1||path.indexOf(".3gp")!=-1){
            flag = true;
        }
        return flag;
    }

    /**
     * Same substring test for audio extensions.
     */
    private Boolean charge_audio_type(String path){
        Boolean flag = false;
        if(path.indexOf(".mp3")!=-1||path.indexOf(".wav")!=-1){
            flag = true;
        }
        else if(path.indexOf(".wma")!=-1||path.indexOf(".amr")!=-1){
            flag = true;
        }
        else if(path.indexOf(".m4a")!=-1){
            flag = true;
        }
        return flag;
    }
    /**
     * Same substring test for image extensions. The image scan and type_image both pass
     * lower-cased paths here.
     */
    private Boolean charge_image_type(String file) {
        Boolean flag = false;
        if(file.indexOf(".jpg")!=-1||file.indexOf(".png")!=-1){
            flag = true;
        }
        else if(file.indexOf(".jpeg")!=-1||file.indexOf(".gif")!=-1){
            flag = true;
        }
        return flag;
    }

    /**
     * Chooses the extension test by recover_type. Any value other than 0, 1 or 2 falls through to
     * the document test.
     */
    private Boolean new_charge_image_type(String path){
        if(recover_type==0){
            return charge_image_type(path);
        }
        else if(recover_type==1){
            return charge_video_type(path);
        }
        else if(recover_type==2){
            return charge_audio_type(path);
        }
        else{
            return charge_file_type(path);
        }
    }

    /**
     * Reads the first four bytes and tests their hex form for the JPG, GIF and BMP signatures as
     * prefixes. Any failure to open or read is swallowed. The buffer then stays zero-filled, or
     * partly filled for short files, and the comparison runs on that.
     */
    public static Boolean getImageType(String fPath) {
        FileInputStream fis = null;
        String value = "";
        try {
            fis = new FileInputStream(fPath);
            byte[] b = new byte[4];
            fis.read(b, 0, b.length);
            value = bytesToHexString(b);
        } catch (Exception e) {
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        if(value.startsWith("FFD8FF")){
            return true;
        }else if(value.startsWith("47494638")){
            return true;
        }
        else if(value.startsWith("424D")){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Turns each byte into two upper-case hex digits, padding a single digit with a leading zero.
     * For example, the bytes {-1, 10} give "FF" (since -1 & 0xFF is 255) followed by "0A", so
     * "FF0A". It returns null for a null or empty array.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Sorts datas in place by size, largest first. For example, sizes 3, 10 and 5 become 10, 5, 3.
     * Any exception from the sort goes to the error report, and the list stays in whatever order
     * the sort left it.
     */
    private void sort() {
        MobclickAgent.reportError(mContext, "排序");
        try {
            Collections.sort(datas, new Comparator<ImageData>() {
                @Override
                public int compare(ImageData M, ImageData N) {
                    if (M.getSize() < N.getSize()) {
                        return 1;
                    } else if (M.getSize() == N.getSize()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }catch (Exception e){
            MobclickAgent.reportError(mContext, e);
        }
    }
    //由小到大
    private void sort_back() {
        Collections.sort(datas, new Comparator<ImageData>() {
            @Override
            public int compare(ImageData M, ImageData N) {
                if (M.getSize() > N.getSize()) {
                    return 1;
                } else if (M.getSize() == N.getSize()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Sorts a copy of datas by time in seconds, newest first, and returns the last entry's raw
     * time, which is the oldest. The list must not be empty, because get(size-1) on an empty copy
     * throws. delete_type_image checks this before calling.
     */
    private String sort_time(){
        List<ImageData> new_list = new ArrayList<>(datas);
        Collections.sort(new_list, new Comparator<ImageData>() {
            @Override
            public int compare(ImageData t1, ImageData t2) {
                String t1_time = t1.getTime();
                String t2_time = t2.getTime();

                // 去掉毫秒位，得到秒数
                String dateOld = t1_time.substring(0, t1_time.length() - 3);
                String dateNew = t2_time.substring(0, t2_time.length() - 3);
                // Time strings hold milliseconds. Dropping the last three digits gives seconds,
                // for example "1234567890123" becomes 1234567890. The value has to fit in an int
                // for Integer.valueOf.
                if (Integer.valueOf(dateOld) < Integer.valueOf(dateNew)) {
                    return 1;
                } else if (Integer.valueOf(dateOld) > Integer.valueOf(dateNew)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return new_list.get(new_list.size()-1).getTime();
    }

    /**
     * Builds a new list from datas and leaves datas untouched. Type 1 keeps paths containing
     * "pictures" or "camera". Types 2 and 3 keep paths under fixed app folders. Type 4 keeps paths
     * that contain none of the fragments used by types 1 to 3. Every type also requires the
     * extension test for recover_type on the lower-cased path, as the scan does, and type 2 also
     * accepts a header signature match.
     */
    private List<ImageData> type_image(int type){
        List<ImageData> new_list = new ArrayList<>();
        if(type==1){
            for (int i = 0; i < datas.size(); i++) {
                ImageData imageData = datas.get(i);
                String path = imageData.getData().toString();
                String low_path = path.toLowerCase();
                if(low_path.indexOf("pictures")!=-1&&new_charge_image_type(low_path)){
                    new_list.add(imageData);
                }
                else if(low_path.indexOf("camera")!=-1&&new_charge_image_type(low_path)){
                    new_list.add(imageData);
                }
            }
        }
        else if(type==2){
            for (int i = 0; i < datas.size(); i++) {
                ImageData imageData = datas.get(i);
                String path = imageData.getData().toString();
                String low_path = path.toLowerCase();
                if(low_path.indexOf("tencent/micromsg")!=-1&&(new_charge_image_type(low_path)||getImageType(path))){
                    new_list.add(imageData);
                }
                else if(low_path.indexOf("com.tencent.mm/micromsg")!=-1&&(new_charge_image_type(low_path)||getImageType(path))){
                    new_list.add(imageData);
                }
            }
        }
        else if(type==3){
            for (int i = 0; i < datas.size(); i++) {
                ImageData imageData = datas.get(i);
                String path = imageData.getData().toString();
                String low_path = path.toLowerCase();
                if(low_path.indexOf("tencent/mobileqq")!=-1&&new_charge_image_type(low_path)){
                    new_list.add(imageData);
                }
            }
        }
        else if(type==4){
            for (int i = 0; i < datas.size(); i++) {
                ImageData imageData = datas.get(i);
                String path = imageData.getData().toString();
                String low_path = path.toLowerCase();
                if(low_path.indexOf("tencent")==-1&&low_path.indexOf("camera")==-1&&low_path.indexOf("pictures")==-1&&new_charge_image_type(low_path)){
                    new_list.add(imageData);
                }
            }
        }
        return new_list;
    }
    /**
     * Returns a new list and leaves datas unchanged. Any other type, or type 2 with an empty
     * datas, gives an empty list.
     */
    private List<ImageData> delete_type_image(int type){
        List<ImageData> new_list = new ArrayList<>();
        if(type==1){
            try {
                String time_stamp = dateToStamp(getWeekAgoTime());
                // The week-ago time goes through a string with second precision and back to
                // milliseconds, then is cut to seconds so it compares with item times the same
                // way.
                Integer date_stamp = Integer.valueOf(time_stamp.substring(0,time_stamp.length()-3));
                for(int i=0;i<datas.size();i++){
                    ImageData imageData = datas.get(i);
                    Integer image_stamp = Integer.valueOf(imageData.getTime().substring(0,imageData.getTime().length()-3));
                    // Only items strictly newer than the cutoff are kept.
                    if(image_stamp>date_stamp){
                        new_list.add(imageData);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else if(type==2&&datas.size()>0){
            String time_stamp = sort_time();
            // The cutoff is the oldest item's seconds plus 604800, which is 7*24*60*60. For
            // example, an oldest time of 1,000,000 s gives a cutoff of 1,604,800 s, and items
            // strictly before it are kept.
            Integer last_stamp = Integer.valueOf(time_stamp.substring(0,time_stamp.length()-3))+(7*24*60*60);
            for(int i=0;i<datas.size();i++){
                ImageData imageData = datas.get(i);
                Integer image_stamp = Integer.valueOf(imageData.getTime().substring(0,imageData.getTime().length()-3));
                if(image_stamp<last_stamp){
                    new_list.add(imageData);
                }
            }
        }
        return new_list;
    }
    /**
     * Current local time minus seven calendar days, formatted as "yyyy-MM-dd HH:mm:ss".
     * Milliseconds are lost.
     */
    public String getWeekAgoTime() throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar ca = Calendar.getInstance();
        ca.add(Calendar.DATE, -7);
        return simpleDateFormat.format(ca.getTime());
    }

    /**
     * Parses that same pattern in the default time zone and returns epoch milliseconds as a
     * decimal string. A string that does not match throws ParseException to the caller.
     */
    public static String dateToStamp(String date) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return String.valueOf(simpleDateFormat.parse(date).getTime());
    }

    /*
     * 将时间戳转换为时间
     */
    public static String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = Long.parseLong(s);
        return simpleDateFormat.format(new Date(lt));
    }

    /**
     * Loads the whole file into memory in 1 KiB reads. It returns null for a path that is not a
     * regular file, on an IOException, or when the buffer cannot be allocated.
     */
    private byte[] readFile(File f) {
        if(f.isFile()){
            try {
                FileInputStream fis = new FileInputStream(f);
                byte[] buffer = new byte[1024];
                int len = -1;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                while((len = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                byte[] data = baos.toByteArray();

                fis.close();
                baos.flush();
                baos.close();
                return data;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError oom){
                return null;
            }
        }else{
            System.out.println("文件不存在！");
            return null;
        }
    }

    /**
     * Cuts embedded JPEG payloads out of one cache file and adds each as a bytes item (type 1).
     * The scan calls run() directly, so it works on the scan task's thread, not a new one.
     */
    class MyRun implements Runnable{
        String path = "";
        public MyRun(String p){
            path = p;
        }
        @Override
        public void run() {
            File f = new File(path);
            byte data[] = readFile(f);
            if(data!=null){
                // The two bytes that begin every JPEG stream. They are used to find where each
                // payload starts.
                byte[]  JPG = new byte[]{(byte)0xFF,(byte)0xD8};
                // Fixed marker searched for in the file. The four bytes just before each match
                // hold that entry's payload length.
                byte[] entry_pattern = new byte[]{47,0,108,0,111,0,99,0,97,0,108,0,47,0,105,0,109,0,97,0,103,0,101,0,47,0,105,0,116,0,101,0,109,0,47};
                List<Integer> list_jpg_start = new ArrayList<>();
                List<Integer> list_jpg_end = new ArrayList<>();
                // First pass: find markers, read their lengths and record a start and, when found,
                // an end for each large entry.
                for(int i=0;i<data.length;i++){
                    if(data[i]==entry_pattern[0]){
                        boolean matched = true;
                        // Bytes past the end of data are skipped rather than compared, so a marker
                        // cut off at the end of the file still counts as matched.
                        for(int j=0;j<entry_pattern.length;j++){
                            if((i+j)<data.length){
                                if(data[i+j]!=entry_pattern[j]){
                                    matched=false;
                                }
                            }
                        }
                        // The match needs four bytes before it for the length. getIntFromBytes
                        // puts data[i-1] in the high byte, so the four bytes are read as a
                        // little-endian int in file order.
                        if(matched==true&&i>=4){
                            int jpg_length = getIntFromBytes(data[i-1], data[i-2], data[i-3], data[i-4]);
                            // A length larger than what remains after the marker ends the whole
                            // first pass, not just this entry.
                            if(jpg_length>data.length-i){
                                break;
                            }
                            // Entries under 10 KiB are skipped. For a recorded entry, the next
                            // 10000 bytes are searched for the JPEG start, and an end is added
                            // only if one is found. The start and end lists can therefore differ
                            // in length and are paired only by position.
                            if(jpg_length>=10*1024){
                                list_jpg_start.add(i);
                                for(int j=i;j<(i+10000);j++){
                                    if((j+1)<data.length){
                                        if(data[j]==JPG[0]&&data[j+1]==JPG[1]){
                                            list_jpg_end.add(j);
                                            break;
                                        }
                                    }
                                }
                            }
                            // A positive length jumps past the payload. The loop's own i++ then
                            // adds one more byte.
                            if(jpg_length>0){
                                i+=jpg_length;
                            }
                        }
                    }
                }
                // Second pass: copy each paired payload unless a stop has been requested.
                for(int k=0;k<list_jpg_start.size();k++){
                    if(isStop){
                        Message message = new Message();
                        message.what=2;
                        handler.sendMessage(message);
                        break;
                    }
                    if(list_jpg_start.size()>0&&list_jpg_end.size()>0){
                        if(k<list_jpg_start.size()){
                            Integer start_index = list_jpg_start.get(k);
                            if(k<list_jpg_end.size()){
                                Integer end_index = list_jpg_end.get(k);
                                // The length is read again from the four bytes before the recorded
                                // start. The copy begins at the JPEG start byte, and the check
                                // keeps it inside data. A negative length (high byte of 0x80 or
                                // more) is skipped.
                                int jpg_length = getIntFromBytes(data[start_index-1], data[start_index-2], data[start_index-3], data[start_index-4]);
                                if(jpg_length<0||end_index<0||jpg_length>data.length-end_index){
                                    continue;
                                }
                                byte[] jpg_data = new byte[jpg_length];
                                for(int z=end_index;z<(end_index+jpg_length);z++){
                                    jpg_data[z-end_index]=data[z];
                                }

                                if(isStop==false){
                                    // The item takes the cache file's name and modification time,
                                    // with the carved bytes as its data. It reaches the UI through
                                    // handler what=1 rather than publishProgress.
                                    ImageData fileData = new ImageData(f.getName(),1,jpg_length,jpg_data,String.valueOf(f.lastModified()));
                                    datas.add(fileData);
                                    Message message = new Message();
                                    message.what=1;
                                    message.obj=fileData;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the scan threads and the
     * timer thread use it to reach the UI. what=1 adds one carved hit, what=2 reloads the full
     * list once, and what=10 ends a recovery run.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                ImageData fileData = (ImageData) msg.obj;
                adapter.update(fileData);
                scan_num.setText("全部"+recover_type_name+"("+adapter.getItemCount()+(recover_type==0?"张)":"个)"));
                dialog_scan_num.setText("已经扫描到"+adapter.getItemCount()+(recover_type!=0?"个)":"张)"));
            }
            else if(msg.what==2){
                if(isSort==false){
                    isSort = true;
                    adapter.update(datas);
                }
            }
            else if(msg.what==10){
                // what=10 acts only while dlg is set. Images and video then go to RecoverActivity,
                // and other types get a dialog naming the output folder, which is skipped if the
                // activity is finishing.
                if(dlg!=null){
                    dlg.dismiss();
                    QxqToastUtil.getInstance(mContext).showLongToast("恢复已完成!");
                    if(recover_type==0||recover_type==1){
                        startAnimActivity(RecoverActivity.class,null,null);
                    }
                    else{
                        if(!isFinishing()){
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ScanImageActivity.this);
                            dialog.setTitle("提示");
                            dialog.setMessage("您选择的文件已经恢复成功,请到->文件管理->[万能图片恢复]中查看");
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) { }
                            });
                            dialog.show();
                        }
                    }
                }
            }
        }
    };

    /**
     * Fetches the source through Glide's disk cache and copies it into the output folder.
     * image_recover_index counts completed tasks after the bytes items, and what=10 is sent when the
     * count reaches the number of selected items.
     */
    private class getImageCacheAsyncTask extends AsyncTask<MyTaskParams, Void, File>{
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes fields written in the
         * background step visible in the result step.
         */
        private int index;
        @Override
        protected File doInBackground(MyTaskParams... myTaskParams) {
            String path = myTaskParams[0].path;
            String name = myTaskParams[0].name;
            index = myTaskParams[0].index;
            try {
                // Any failure returns null.
                return Glide.with(mContext).load(path).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception ex) {
                MobclickAgent.reportError(mContext, ex);
                return null;
            }
        }
        @Override
        protected void onPostExecute(File file) {
            MobclickAgent.reportError(mContext, "search_end_image:" + device_id);
            // A null file is counted without a copy, so what=10 is sent once every task has ended.
            if(file==null){
                image_recover_index++;
                if(AppApplication.choose_paths.size()==image_recover_index){
                    handler.sendEmptyMessage(10);
                }
                return;
            }
            else{
                try {

                    image_recover_index++;
                    // index is the item's position in choose_paths, used to pick the name whose
                    // extension is copied.
                    if(index<AppApplication.choose_paths.size()){
                        ImageData p = AppApplication.choose_paths.get(index);
                        // The new name is the current milliseconds, a random number from 0 to
                        // 999999, and an extension chosen by charge_postfix from the item's name.
                        // For example, a source named "a.png" is saved with ".png".
                        String new_path = Environment.getExternalStorageDirectory() + "/[万能图片恢复]/" + System.currentTimeMillis()+ (new Random().nextInt(1000000)) + charge_postfix(p.getName());
                        File new_file = new File(new_path);
                        copy(file,new_file);
                    }
                    // Compared after the increment, so the task that brings the count up to the
                    // selection size sends what=10.
                    if(AppApplication.choose_paths.size()==image_recover_index){
                        Message message = new Message();
                        message.what=10;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e) {
                    MobclickAgent.reportError(mContext, e);
                }
            }
        }
    }

    /**
     * Carries one selected item's source path, name and position in choose_paths into a Glide
     * task.
     */
    private static class MyTaskParams {
        String path;
        int index;
        String name;
        MyTaskParams(String path,String name,int index){
            this.path=path;
            this.index=index;
            this.name=name;
        }
    }

    /**
     * Scans one directory's direct children. Each subdirectory gets a new task of its own, and
     * with AsyncTask's default serial executor these tasks run one after another.
     */
    class SearchImageAsyn extends AsyncTask<String, ImageData, ImageData>{
        @Override
        @SuppressLint("WrongThread")
        protected ImageData doInBackground(String... path) {
            // The error reporter is also used as an event log, tagged with the device id.
            MobclickAgent.reportError(mContext, "async_read_image:" + device_id);
            try {
                // A stopped scan posts what=2 so the list already found is shown in full.
                if(isStop){
                    Message message = new Message();
                    message.what=2;
                    handler.sendMessage(message);
                    return null;
                }
                else{
                    File f = new File(path[0]);
                    if(f.isDirectory()){
                        File[] files = f.listFiles();
                        if(files!=null&&files.length>0){
                            for(int i=0;i<files.length;i++){
                                if(isStop==false){
                                    if(files[i].isFile()){
                                        String ab_path = files[i].getAbsolutePath();
                                        String lower_string = ab_path.toLowerCase();
                                        // The modification time is stored as a millisecond string.
                                        // delete_type_image and sort_time later cut off its last
                                        // three digits.
                                        String lastModified = String.valueOf(files[i].lastModified());
                                        String filename = files[i].getName();
                                        long filesize = files[i].length();
                                        if(recover_type==0){
                                            // Cache files whose names start with "imgcache" are
                                            // carved synchronously here. The same file then still
                                            // goes through the normal image test below.
                                            if(filename.startsWith("imgcache")){
                                                new MyRun(ab_path).run();
                                            }
                                            // A file is kept as an image if its lower-cased path
                                            // contains one of the folder fragments, has an image
                                            // extension, and is at least 10 KiB but under 8 MiB.
                                            // For example, 10240 bytes is kept and 8388608 bytes
                                            // is not.
                                            if((lower_string.indexOf("tencent")!=-1||lower_string.indexOf(".thumbnails")!=-1||lower_string.indexOf("pictures")!=-1||lower_string.indexOf("camera")!=-1||lower_string.indexOf(".cnt")!=-1||lower_string.indexOf(".rocketres")!=-1)&&charge_image_type(lower_string)&&filesize>=(10*1024)&&filesize<(8*1024*1024)){
                                                Log.i("图片路径",ab_path);
                                                ImageData fileData = new ImageData(filename,2,filesize,ab_path,lastModified);
                                                datas.add(fileData);
                                                publishProgress(fileData);
                                            }
                                            else if(getImageType(ab_path)&&filesize>=(10*1024)&&filesize<(8*1024*1024)){
                                                Log.i("隐藏图片路径",ab_path);
                                                ImageData fileData = new ImageData(filename,2,filesize,ab_path,lastModified);
                                                datas.add(fileData);
                                                publishProgress(fileData);
                                            }
                                        }
                                        else if(recover_type==1){
                                            // Video uses the raw path, so the extension test is
                                            // case-sensitive here. The only size limit is a 10 KiB
                                            // minimum.
                                            if(charge_video_type(ab_path)&&filesize>=(10*1024)){
                                                Log.i("视频路径",ab_path);
                                                ImageData fileData = new ImageData(filename,2,filesize,ab_path,lastModified);
                                                datas.add(fileData);
                                                publishProgress(fileData);
                                            }
                                        }
                                        else if(recover_type==2){
                                            if(charge_audio_type(ab_path)&&filesize>=(10*1024)){
                                                ImageData fileData = new ImageData(filename,2,filesize,ab_path,lastModified);
                                                datas.add(fileData);
                                                publishProgress(fileData);
                                            }
                                        }
                                        else if(recover_type==3){
                                            // Documents need only 1 KiB. Audio above uses the same
                                            // 10 KiB minimum as video.
                                            if(charge_file_type(ab_path)&&filesize>=(1*1024)){
                                                ImageData fileData = new ImageData(filename,2,filesize,ab_path,lastModified);
                                                datas.add(fileData);
                                                publishProgress(fileData);
                                            }
                                        }
                                    }
                                    else if(files[i].isDirectory()){
                                        SearchImageAsyn asyn = new SearchImageAsyn();
                                        asyn.execute(files[i].getAbsolutePath());
                                    }
                                }else{
                                    // Once stopped, the remaining entries in this directory are
                                    // skipped, and no new subdirectory tasks are started.
                                    break;
                                }
                            }
                        }
                    }
                }
            }catch (Exception ex){
                MobclickAgent.reportError(mContext, ex);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ImageData... values) {
            super.onProgressUpdate(values);
            if(values[0] != null){
                time = System.currentTimeMillis();
                adapter.update(values[0]);
                scan_num.setText("全部"+recover_type_name+"("+adapter.getItemCount()+(recover_type==0?"张)":"个)"));
                dialog_scan_num.setText("已经扫描到"+adapter.getItemCount()+(recover_type==0?"张":"个"));
            }
        }

        @Override
        protected void onPostExecute(ImageData imageData) {
            super.onPostExecute(imageData);
        }
    }

    /**
     * Built once. Cancelling closes the scan dialog and opens the exit dialog in stop mode (type
     * 1), which leaves the screen open.
     */
    private void showScanDialog(){
        if(scanDialog==null){
            /**
             * 自定义布局的Dialog
             */
            View dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_scan, null);
            scanDialog=new MyDialog(this,dialog,R.style.MyDialog);
            scanDialog.setCanceledOnTouchOutside(false);
            scanDialog.setCancelable(true);
            dialog_scan_num = dialog.findViewById(R.id.dialog_scan_num);
            ((TextView)dialog.findViewById(R.id.scan_log_title_id)).setText(recover_type_name+"数据扫描中,请稍后...");
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanDialog.dismiss();
                    showBackDialog(1);
                }
            });
        }
        scanDialog.show();
    }

    /**
     * The dialog is built once, but its texts and the exit button's listener are replaced on every
     * call, so the final type of the latest call decides what the button does.
     */
    private void showBackDialog(final int type){
        if(backDialog==null){
            /**
             * 自定义布局的Dialog
             */
            View dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_back, null);
            backDialog=new MyDialog(this,dialog,R.style.MyDialog);
            backDialog.setCanceledOnTouchOutside(false);
            backDialog.setCancelable(true);
            back_btn_text = dialog.findViewById(R.id.back_btn);
            back_dialog_message = dialog.findViewById(R.id.message);
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backDialog.dismiss();
                }
            });
        }
        if(type==0){
            back_btn_text.setText("离开");
            back_dialog_message.setText("确定要离开该界面吗？下次进入时需要重新扫描数据哦!");
        }
        else{
            back_btn_text.setText("退出");
            back_dialog_message.setText("正在扫描恢复照片中，确定要推出吗？");
        }
        back_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                // Leaving clears the shared selection lists, because AppApplication keeps them
                // after this screen is gone. Type 1 only sets isStop and stays on the screen.
                if(type==0){
                    AppApplication.choose_indexs.clear();
                    AppApplication.choose_paths.clear();
                    backAnimActivity();
                }else{
                    isStop = true;
                }
            }
        });
        backDialog.show();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level ==TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(getApplicationContext()).clearMemory();
        }
        Glide.get(getApplicationContext()).trimMemory(level);
    }

    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog(0);
        }
        return false;
    }

    public void onResume() {//友盟统计页面加入
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {//友盟统计页面加入
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Picks the output extension by substring match on a name, case-sensitive, with a per-type
     * default. Longer extensions are checked first where one contains another, so "a.docx" gives
     * ".docx" and "a.xls" gives ".xls". Any type outside 0 to 3 gives an empty string.
     */
    private String charge_postfix(String path){
        String res;
        if(recover_type==0){
            if(path.indexOf(".jpg")!=-1){
                res = ".jpg";
            }else if(path.indexOf(".png")!=-1){
                res = ".png";
            }else if(path.indexOf(".jpeg")!=-1){
                res = ".jpeg";
            }else if(path.indexOf(".gif")!=-1){
                res = ".gif";
            }else{
                res = ".jpg";
            }
        }
        else if(recover_type==1){
            if(path.indexOf(".mp4")!=-1){
                res = ".mp4";
            }else if(path.indexOf(".avi")!=-1){
                res = ".avi";
            }else if(path.indexOf(".mpg")!=-1){
                res = ".mpg";
            }else if(path.indexOf(".mov")!=-1){
                res = ".mov";
            }else if(path.indexOf(".wmv")!=-1){
                res = ".wmv";
            }else if(path.indexOf(".3gp")!=-1){
                res = ".3gp";
            }else{
                res = ".mp4";
            }
        }
        else if(recover_type==2){
            if(path.indexOf(".mp3")!=-1){
                res = ".mp3";
            }else if(path.indexOf(".wav")!=-1){
                res = ".wav";
            }else if(path.indexOf(".wma")!=-1){
                res = ".wma";
            }else if(path.indexOf(".amr")!=-1){
                res = ".amr";
            }else if(path.indexOf(".m4a")!=-1){
                res = ".m4a";
            }else{
                res = ".mp3";
            }
        }
        else if(recover_type==3){
            if(path.indexOf(".docx")!=-1){
                res = ".docx";
            }else if(path.indexOf(".doc")!=-1){
                res = ".doc";
            }else if(path.indexOf(".xlsx")!=-1){
                res = ".xlsx";
            }else if(path.indexOf(".xls")!=-1){
                res = ".xls";
            }else if(path.indexOf(".pptx")!=-1){
                res = ".pptx";
            }else if(path.indexOf(".ppt")!=-1){
                res = ".ppt";
            }else if(path.indexOf(".txt")!=-1){
                res = ".txt";
            }else if(path.indexOf(".pdf")!=-1){
                res = ".pdf";
            }else{
                res = ".txt";
            }
        }
        else{
            res = "";
        }
        return res;
    }

    /**
     * Writes bytes items at once and counts each one. Path items start a Glide task that counts
     * when it finishes. For example, with two bytes items and one path item the count is 2 after
     * the loop, and the task's completion makes it 3 and sends what=10.
     */
    private void saveImage(){
        // mkdir creates only this one folder level under the storage root.
        File nf = new File(Environment.getExternalStorageDirectory() + "/[万能图片恢复]/");
        if(!nf.exists()){
            nf.mkdir();
        }
        showLoadingDialog(getApplicationContext(),recover_type_name+"恢复中...");

        image_recover_index=0;
        int index=0;
        for(ImageData p : AppApplication.choose_paths){
            if(p.getType()==1){
                Log.i("saveJPGFile","1.字节恢复");
                // The item's name is passed as both path and name. For images it only supplies the
                // extension, and for other types it becomes the whole file name.
                saveJPGFile((byte[])p.getData(),index,p.getName(),p.getName());
                image_recover_index++;
            }
            else{
                Log.i("getImageCacheAsyncTask","1.数据恢复");
                String path = (String)p.getData();
                String name = p.getName();
                Log.i("path=",path);
                getImageCacheAsyncTask task = new getImageCacheAsyncTask();
                MyTaskParams params = new MyTaskParams(path,name,index);
                task.execute(params);
            }
            index++;
        }
        // Covers a selection made only of bytes items, where no task would ever send what=10.
        if(AppApplication.choose_paths.size()==image_recover_index){
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Returns the absolute path written, or null for null data, a folder that cannot be made, or a
     * write error. Streams are closed in finally whatever happens.
     */
    private String saveJPGFile(byte[] bs, int i, String path, String name) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            if (bs == null) {
                return null;
            }
            File fp = new File(Environment.getExternalStorageDirectory() + "/[万能图片恢复]");
            if (!fp.exists() && !fp.mkdir()) {
                return null;
            }

            String prex = Public_object.current_stamp_time();
            // Image names join the milliseconds, a random number, "_" with the item's index,
            // Public_object.current_stamp_time and the extension, which keeps repeated saves
            // apart.
            String temp = "" + System.currentTimeMillis() + new Random().nextInt(1000000) + "_" + i + prex + charge_postfix(path);
            if(recover_type!=0){
                // Other types reuse the original file name, so two items with the same name write
                // to the same file.
                temp = name;
            }
            fos = new FileOutputStream(fp + "/" + temp);
            bos = new BufferedOutputStream(fos);
            bos.write(bs);
            return fp.getAbsolutePath() + "/" + temp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //复制文件
    public void copy(File s, File t) {
        // Copies byte for byte with a 1 KiB buffer and overwrites an existing target. Errors are
        // only printed, and both streams are closed either way.
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(s);
            fo = new FileOutputStream(t);
            byte[] buf = new byte[1024];
            int i;
            while ((i = fi.read(buf)) > 0) {
                fo.write(buf, 0, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fi != null) fi.close();
                if (fo != null) fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * b1 becomes the highest byte. For example, (0x00, 0x00, 0x28, 0x00) gives 0x2800 = 10240. A
     * b1 of 0x80 or more gives a negative result.
     */
    public static int getIntFromBytes(byte b1, byte b2, byte b3, byte b4){
        int byte1 = b1 & 0xFF;
        int byte2 = b2 & 0xFF;
        int byte3 = b3 & 0xFF;
        int byte4 = b4 & 0xFF;
        return (byte1 << 24) | (byte2 << 16) | (byte3 << 8) | byte4;
    }
}
