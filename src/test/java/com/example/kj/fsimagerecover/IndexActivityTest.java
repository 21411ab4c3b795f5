package com.example.kj.fsimagerecover;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void launcherShowsTheFourCategories() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
        ListView list = activity.findViewById(R.id.list_type_id);
        assertEquals(4, list.getAdapter().getCount());
        String[] titles = {"图片恢复", "视频恢复", "音频恢复", "文档恢复"};
        for (int i = 0; i < 4; i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.type_title_id);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
