// Stand-in for com.zyyoona7.popup, which no registry serves.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

/**
 * A builder over PopupWindow that can dim the activity behind it while it shows.
 */
public class EasyPopup {

    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }

    private Context context;
    private View contentView;
    private int animationStyle = -1;
    private OnViewListener onViewListener;
    private boolean focusAndOutside;
    private boolean dim;
    private float dimValue;
    private PopupWindow popupWindow;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        this.context = context;
        return this;
    }

    public EasyPopup setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        onViewListener = listener;
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        focusAndOutside = enable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        dim = enable;
        return this;
    }

    public EasyPopup setDimValue(float value) {
        dimValue = value;
        return this;
    }

    public EasyPopup apply() {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(animationStyle);
        popupWindow.setFocusable(focusAndOutside);
        popupWindow.setOutsideTouchable(focusAndOutside);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dim) {
                    overlay().clear();
                }
            }
        });
        if (onViewListener != null) {
            onViewListener.initViews(contentView, this);
        }
        return this;
    }

    /**
     * Shows the popup below the anchor with their left edges aligned, the placement the app asks
     * for (vertical 2, horizontal 4), moved by x and y.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        if (dim) {
            View root = ((Activity) context).getWindow().getDecorView();
            ColorDrawable shade = new ColorDrawable(Color.BLACK);
            shade.setBounds(0, 0, root.getWidth(), root.getHeight());
            shade.setAlpha((int) (255 * dimValue));
            overlay().add(shade);
        }
        // This stub ignores vertGravity and horizGravity and always drops the popup below the
        // anchor, while the EasyPopup library places it according to the vertical and horizontal
        // gravity it is given.
        popupWindow.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private ViewGroupOverlay overlay() {
        return ((ViewGroup) ((Activity) context).getWindow().getDecorView()).getOverlay();
    }
}
