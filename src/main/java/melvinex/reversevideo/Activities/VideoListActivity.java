/*
 * Reads each video the media store lists on external storage into two parallel lists and shows the
 * names. A tap stores the chosen path and name in VideoUtils' static fields, then replaces this
 * picker with the reverse screen, which reads that selection.
 */
package melvinex.reversevideo.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.a.d;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import melvinex.reversevideo.R;
import melvinex.reversevideo.utils.VideoUtils;

/**
 * Lists the device's videos; tapping one selects it and opens the reverse screen.
 */
public class VideoListActivity extends d {
    /**
     * Index i of this list and of videoNames comes from the same cursor row, so a list position
     * maps to the matching path.
     */
    private final ArrayList<String> videoPaths = new ArrayList<String>();
    private final ArrayList<String> videoNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // The projection order fixes the column indexes read below: 0 is the file path, 1 the
        // display name. A null cursor leaves both lists empty and the list shows no rows.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videoPaths.add(cursor.getString(0));
                videoNames.add(cursor.getString(1));
            }
            cursor.close();
        }
        ListView videoListView = findViewById(R.id.lstVideos);
        videoListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, videoNames));
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                VideoUtils.selectedVideoPath = videoPaths.get(position);
                VideoUtils.selectedVideoName = videoNames.get(position);
                startActivity(new Intent(VideoListActivity.this, ReverseVideoActivity.class));
                // Finishing means back from the reverse screen skips this picker.
                finish();
            }
        });
    }
}
