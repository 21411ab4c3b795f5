/*
 * Plays one recovered video in a JZVideoPlayerStandard. The ImageData path from the intent's
 * "data" extra is the URL, its name is the title, and a frame loaded by Glide is the thumbnail.
 * Back presses go to the player first, and every pause releases all players.
 */
package com.example.kj.fsimagerecover;

import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.example.kj.fsimagerecover.model.ImageData;
import com.qxq.base.QxqBaseActivity;

public class ShowVideoActivity extends QxqBaseActivity {

    private ImageData data;
    @Override
    protected void initData() {
        data= (ImageData) getIntent().getSerializableExtra("data");
        String url  = (String) data.getData();
        String name = data.getName();
        // This lookup needs the layout from setContentViewId to be inflated already; otherwise the
        // player is null and setUp throws.
        JZVideoPlayerStandard jzVideoPlayerStandard = findViewById(R.id.videoplayer);
        jzVideoPlayerStandard.setUp(url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, name);
        // Glide decodes a frame of the same file for the thumbnail. DiskCacheStrategy.RESULT
        // caches only the transformed, center-cropped result, and a failed load shows the app
        // icon.
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .crossFade().centerCrop()
                .placeholder(R.mipmap.show_img_error)
                .error(R.mipmap.app_icon).into(new GlideDrawableImageViewTarget(jzVideoPlayerStandard.thumbImageView));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    @Override
    protected int setContentViewId() {
        return R.layout.activity_show_video;
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player used the press, for example to leave full screen,
        // and then the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on every pause stops playback and frees the players whenever the activity
        // leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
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

    @Override
    protected void initLayout() {


    }
}
