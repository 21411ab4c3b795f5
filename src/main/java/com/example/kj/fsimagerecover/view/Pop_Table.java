/*
 * Builds a vertical list of text rows for one of the scan screen's popups and reports taps on
 * them. The constructor picks the row labels by type and puts the category name into some of them.
 * A tap passes the row's index and label to the listener set through listenerDelegate, and taps
 * before a listener is set are ignored. receive_data_list colors the chosen row colorPrimary and
 * every other row black.
 */
package com.example.kj.fsimagerecover.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kj.fsimagerecover.R;

/**
 * The rows of one of the scan screen's popups, with the chosen row marked. Type 0 lists sources,
 * type 1 deletion times and type 2 sizes; row indices are those ScanImageActivity reads.
 */
public class Pop_Table extends LinearLayout {

    public interface PopListener {
        void touchIndex(Integer index, String name);
    }

    private PopListener listener;

    public Pop_Table(Context context, int type, String recover_type_name) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        String[] rows;
        // Type 0 gives five rows. Type 1, and any type other than 0 or 1, give three rows each.
        if (type == 0) {
            rows = new String[]{"全部" + recover_type_name, "手机相册", "微信" + recover_type_name, "QQ" + recover_type_name, "其他" + recover_type_name};
        } else if (type == 1) {
            rows = new String[]{"删除时间", "最近删除", "最早删除"};
        } else {
            rows = new String[]{recover_type_name + "大小", "从大到小", "从小到大"};
        }
        for (int i = 0; i < rows.length; i++) {
            // Copied into a final local so each click handler reports its own row's index.
            final Integer index = i;
            final TextView row = new TextView(context);
            row.setText(rows[i]);
            row.setTextSize(15);
            row.setPadding(40, 24, 40, 24);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.touchIndex(index, row.getText().toString());
                    }
                }
            });
            addView(row);
        }
    }

    /**
     * Marks the row at index as the chosen one.
     */
    public void receive_data_list(Integer index) {
        // Comparing i with the Integer unboxes it, so a null index throws NullPointerException,
        // and an index past the last row leaves every row black.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.black));
        }
    }

    public void listenerDelegate(PopListener listener) {
        this.listener = listener;
    }
}
