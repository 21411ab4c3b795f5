/*
 * Lists the image and video files in the "[万能图片恢复]" folder at the external storage root as a
 * four-column grid. The base-class hooks are filled in here: setContentViewId gives the layout,
 * initLayout binds views and builds the grid, and initListener wires the back button. init creates
 * the folder if needed, sets up the adapter and runs search once, which adds each top-level file
 * whose name contains an image or video extension. Tapping a cell opens the image viewer or the
 * video viewer, chosen by extension.
 */
package com.example.kj.fsimagerecover;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.example.kj.fsimagerecover.adapter.My2Adapter;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.example.kj.fsimagerecover.view.XRecyclerView;
import com.qxq.base.QxqBaseActivity;
import com.qxq.utils.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecoverActivity extends QxqBaseActivity {
    @Bind(R.id.listview)
    XRecyclerView recyclerView;
    /**
     * Created in init. search and the click listener both read it, so it must exist before search
     * runs.
     */
    My2Adapter adapter;

    private List<ImageData> list = new ArrayList<>();

    /**
     * 返回一个内容布局的id
     *
     * @return id
     */
    @Override
    protected int setContentViewId() {
        return R.layout.activity_recover;
    }

    /**
     * 初始化布局的方法
     */
    @Override
    protected void initLayout() {
        ButterKnife.bind(this);
        init();
    }

    /**
     * 初始化监听器方法
     */
    @Override
    protected void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    /**
     * 初始化数据源的方法
     */
    @Override
    protected void initData() {

    }

    /**
     * 点击按钮操作
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                backAnimActivity();
                break;
            default:
                break;
        }
    }

    private void init() {
        //1.创建目录
        File dir = new File(Environment.getExternalStorageDirectory() + "/[万能图片恢复]/");
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Looks up the same listview id that ButterKnife bound just before, so the field keeps
        // pointing at the same view.
        recyclerView = findViewById(R.id.listview);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Clicks reach MyOnRecyclerViewListener with the adapter position.
        adapter = new My2Adapter(this.getApplicationContext(), new MyOnRecyclerViewListener());
        recyclerView.setAdapter(adapter);

        //查看文件夹里面的数据
        search();
    }

    /**
     * Reads only the folder's direct entries, not subfolders. listFiles returns null if the folder
     * cannot be listed, and then nothing is added.
     */
    private void search() {
        File file = new File(Environment.getExternalStorageDirectory() + "/[万能图片恢复]/");
        if (file.exists()) {
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].getAbsolutePath().indexOf("[万能图片恢复]") != -1) {
                        if (new_charge_postfix(fileList[i].getName())) {
                            // Each match is added with its name, the constant 2, its byte length,
                            // its absolute path and its last-modified milliseconds as text.
                            adapter.update(new ImageData(fileList[i].getName(), 2, fileList[i].length(), fileList[i].getAbsolutePath(), String.valueOf(fileList[i].lastModified())));
                        }
                    }
                }
            }
        }
    }

    /**
     * The match is a case-sensitive substring test anywhere in the name. "a.jpg.bak" counts as an
     * image, while "A.JPG" and audio or document names do not match. Images set status 1 and
     * videos set status 2, but only "non-zero" reaches the caller.
     */
    private Boolean new_charge_postfix(String filename) {
        int status = 0;
        if (filename.indexOf(".jpg") != -1) {
            status = 1;
        }
        if (filename.indexOf(".png") != -1) {
            status = 1;
        }
        if (filename.indexOf(".jpeg") != -1) {
            status = 1;
        }
        if (filename.indexOf(".gif") != -1) {
            status = 1;
        }

        //视频
        if (filename.indexOf(".mp4") != -1) {
            status = 2;
        }
        if (filename.indexOf(".avi") != -1) {
            status = 2;
        }
        if (filename.indexOf(".mpg") != -1) {
            status = 2;
        }
        if (filename.indexOf(".mov") != -1) {
            status = 2;
        }
        if (filename.indexOf(".wmv") != -1) {
            status = 2;
        }
        if (filename.indexOf(".3gp") != -1) {
            status = 2;
        }

        return status != 0;
    }

    class MyOnRecyclerViewListener implements OnRecyclerViewListener {

        @Override
        public void onItemClick(int pos) {
            // The item's data is cast to String and then tested for extensions.
            String filename = (String) adapter.getItem(pos).getData();
            //1.查看图片
            if (filename.indexOf(".jpg") != -1 || filename.indexOf(".png") != -1 || filename.indexOf(".jpeg") != -1 || filename.indexOf(".gif") != -1) {
                Intent intent = new Intent(RecoverActivity.this, ShowImageActivity.class);
                intent.putExtra("data", adapter.getItem(pos));
                intent.putExtra("state", 1);
                startActivity(intent);
            } else {
                Intent intent = new Intent(RecoverActivity.this, ShowVideoActivity.class);
                intent.putExtra("data", adapter.getItem(pos));
                intent.putExtra("state", 2);
                startActivity(intent);
            }
        }

        @Override
        public boolean onItemLongClick(int pos) {
            // Returning false leaves long clicks unhandled.
            return false;
        }

    }
}
