/*
 * Holds one grid cell that shows a file path as a thumbnail with its size text, choosing the look
 * by the extension found in the path. Images show with no overlay icon: GIFs load through Glide
 * and other images through ImageLoad. Videos get a Glide frame and the play icon, and audio files
 * get an empty image and the audio icon. Taps and long presses report the cell's current adapter
 * position to the OnRecyclerViewListener given at construction.
 */
package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.qxq.photopick.ImageLoad;
import com.qxq.utils.QxqUtils;

public class My2Holder2 extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public ImageView play_id_img ;
    public ImageView audio_id_img ;
    public TextView size;
    public RelativeLayout layout;
    private Context mContext;
    private RelativeLayout hide_layout;
    private int w = 0;
    private OnRecyclerViewListener mListener;

    public My2Holder2(Context context, View view, OnRecyclerViewListener listener) {

        super(view);
        mContext =context;
        mListener =listener;
        imageView = view.findViewById(R.id.image);
        play_id_img = view.findViewById(R.id.play_id);
        audio_id_img = view.findViewById(R.id.audio_id);
        // The image height is a quarter of the screen width; for example, a 1080 px screen gives
        // 270. The same params object then sizes hide_layout, so both get height w.
        w = QxqUtils.getWidth(context)/4;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height =w;
        imageView.setLayoutParams(params);
        size = view.findViewById(R.id.size);
        layout= view.findViewById(R.id.layout);
        hide_layout= view.findViewById(R.id.hide_layout);
        hide_layout.setLayoutParams(params);
    }

    public void bindData(final ImageData data){
            // data must hold a String path; anything else throws ClassCastException here.
            String path = (String) data.getData();
            // Glide keeps its request in the view tag, so a recycled cell's load still running for
            // its last item is cancelled here and cannot land over this one.
            Glide.clear(imageView);
            // Extensions match as case-sensitive substrings anywhere in the path, so "a.JPG"
            // matches no branch. A path that matches no branch leaves the icons and the image as
            // the previous bind left them.
            if(path.indexOf(".jpg")!=-1 || path.indexOf(".png")!=-1 || path.indexOf(".jpeg")!=-1 || path.indexOf(".gif")!=-1 ){
                play_id_img.setVisibility(View.GONE);
                audio_id_img.setVisibility(View.GONE);
                if( path.indexOf(".gif") !=-1){
                    // Glide rejects a view whose plain tag is something else, so the path is
                    // stored under the image's own id.
                    Glide.with(mContext).load(path).into(new GlideDrawableImageViewTarget(imageView,1));
                    imageView.setTag(R.id.image, path);
                }else{
                    // Non-GIF images are decoded at w by w, the cell size.
                    ImageLoad.getInstance().load(path,imageView,w,w);
                }
            }else if(path.indexOf(".mp4")!=-1 ||path.indexOf(".avi")!=-1 ||path.indexOf(".mpg")!=-1
                    ||path.indexOf(".mov")!=-1||path.indexOf(".wmv")!=-1||path.indexOf(".3gp")!=-1){
                play_id_img.setVisibility(View.VISIBLE);
                audio_id_img.setVisibility(View.GONE);
                Glide.with(mContext)
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .crossFade().centerCrop()
                        .placeholder(R.mipmap.show_img_error)
                        .error(R.mipmap.app_icon).into(new GlideDrawableImageViewTarget(imageView));
                imageView.setTag(R.id.image, path);
            }else if(path.indexOf(".mp3")!=-1 || path.indexOf(".wav")!=-1 || path.indexOf(".wma")!=-1 || path.indexOf(".amr")!=-1 || path.indexOf(".m4a")!=-1 ){
                play_id_img.setVisibility(View.GONE);
                audio_id_img.setVisibility(View.VISIBLE);
                // Clearing the drawable removes any thumbnail a recycled cell still shows.
                imageView.setImageDrawable(null);
            }
        size.setText(getImageSize(data.getSize()));


        // This holder always hides the overlay and reads no selection state.
        hide_layout.setVisibility(View.GONE);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it reflects inserts and removals
                // made since binding. It is NO_POSITION (-1) if the item is gone.
                mListener.onItemClick(getAdapterPosition());
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onItemLongClick(getAdapterPosition());
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }
    //获取图片大小 KB 或者 MB
    private String getImageSize(long size){
        // Integer division truncates at each step: 1,572,864 bytes gives 1536 KB, shown as "1MB",
        // and 1023 bytes gives "0KB".
        long kb = size/1024;

        if(kb>=1024){
            return (kb/1024) +"MB";
        }else{
            return kb+"KB";
        }

    }
}
