/*
 * Shows one recovered image full screen. It takes the ImageData from the intent's "data" extra,
 * and a "state" extra equal to 1 hides the shuiyin view. Path data go through Glide when the path
 * names a GIF and through ImageLoad otherwise, while byte data always go through Glide with a grey
 * placeholder and error color. The back button runs the base class's back animation.
 */
package com.example.kj.fsimagerecover;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.example.kj.fsimagerecover.model.ImageData;
import com.qxq.base.QxqBaseActivity;
import com.qxq.photopick.ImageLoad;

public class ShowImageActivity extends QxqBaseActivity {

    @Bind(R.id.image)
    ImageView imageView;

    @Bind(R.id.shuiyin)
    ImageView shuiyin;

    private ImageData data;
    private int state ;
    private Context mContext;
    @Override
    protected void initData() {
        mContext=getApplicationContext();
        data= (ImageData) getIntent().getSerializableExtra("data");
        // A missing "state" extra reads as 0, which leaves the shuiyin view visible.
        state=getIntent().getIntExtra("state",0);
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_show_image;
    }

    @Override
    protected void initLayout() {
        ButterKnife.bind(this);
        // Reads data and state, so initData must have run before this.
        if(state == 1){
            shuiyin.setVisibility(View.GONE);
        }
        //类型2为文件路径，否则为字节数据
        if(data.getType() == 2){
            String path = (String) data.getData();
            // The test finds ".gif" anywhere in the path, not only at the end. The target's second
            // argument, 1, caps the animation at one loop.
            if( path.indexOf(".gif") !=-1){
                Glide.with(mContext).load(path).into(new GlideDrawableImageViewTarget(imageView,1));
            }else{
                ImageLoad.getInstance().load(path,imageView,500,500);
            }
        }else{
            // Any type other than 2 is cast to byte[], so data holding another class throws
            // ClassCastException here.
            byte[] bytes = (byte[]) data.getData();
            Glide.with(mContext).load(bytes).placeholder(R.color.grey).error(R.color.grey).into(imageView);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                backAnimActivity();
                break;
        }
    }
}
