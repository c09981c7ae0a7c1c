/*
 * Lists the videos found in the app's output folder and lets the user play, share or delete each
 * one. On creation the views are wired, a background task scans the folder and then builds a
 * VideoGalleryAdapter over the found paths, and a banner ad is requested only when a network is
 * up. The adapter fills each row with the file name, a duration read through one
 * MediaMetadataRetriever it holds, and a thumbnail; the activity releases that retriever when
 * destroyed. Back, by the on-screen button or the back key, starts MainActivity and closes this
 * screen.
 */
package melvinex.reversevideo.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.a.d;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import melvinex.reversevideo.R;
import melvinex.reversevideo.utils.VideoUtils;

public class MyCreationActivity extends d {
    VideoGalleryAdapter adapter;
    /**
     * Replaced wholesale by the background scan, then handed to the adapter as the same list
     * object, so rows the adapter deletes also disappear here and item-click positions keep
     * matching the rows shown.
     */
    ArrayList<String> videoPaths = new ArrayList<String>();
    private ListView videoListView;
    private TextView noVideoText;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_gallery);
        initViews();
        // The scan is asynchronous, so the list and adapter are filled only after this method has
        // returned.
        loadVideos();
        loadBannerAd();
    }

    private void loadBannerAd() {
        // Without a network no ad view is created and the container is made INVISIBLE, which hides
        // it but keeps its layout space.
        if (isNetworkAvailable()){
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(getResources().getString(R.string.banner_google));
        RelativeLayout layout = findViewById(R.id.adView);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    else {
        RelativeLayout layout = findViewById(R.id.adView);
        layout.setVisibility(View.INVISIBLE);
    }
}
public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network at all, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
}

    private void initViews() {
        backButton = findViewById(R.id.imgback);
        noVideoText = findViewById(R.id.novideotext);
        videoListView = findViewById(R.id.lstList);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves by starting MainActivity rather than returning to whatever screen opened
                // this one.
                Intent intent=new Intent(MyCreationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void loadVideos() {
        // The empty argument array is passed through to loadVideoList, which ignores it.
        new LoadVideosTask().execute(new String[0]);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; MainActivity is then started exactly as the back
        // button does.
        super.onBackPressed();
        Intent intent=new Intent(MyCreationActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The adapter stays null when the scan found no videos or has not finished, so there is
        // then no retriever to release; a failing release is only printed so destruction still
        // completes.
        if (adapter != null) {
            try {
                adapter.retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Binds each video path to a row and handles the row's share and delete buttons; it keeps a
     * reference to the caller's list rather than a copy of it.
     */
    public class VideoGalleryAdapter extends BaseAdapter {
        ArrayList<String> videoPaths = new ArrayList<String>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        SparseBooleanArray checkedItems;
        private Activity activity;
        private LayoutInflater inflater = null;
        int screenWidth;

        public VideoGalleryAdapter(Activity activity, ArrayList<String> videoPaths) {
            this.activity = activity;
            this.videoPaths = videoPaths;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            checkedItems = new SparseBooleanArray(videoPaths.size());
        }

        @Override
        public int getCount() {
            return videoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the path; callers read paths from the list
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // The screen width is re-read on every bind, and each newly inflated row is given that
            // full width.
            screenWidth = metrics.widthPixels;
            // Rows are recycled: the holder is stored as the view's tag on first inflation and
            // recovered from the tag afterwards, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_videogallary, parent, false);
                holder = new ViewHolder();
                convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, AbsListView.LayoutParams.WRAP_CONTENT));
                convertView.setPadding(15, 15, 15, 15);

                holder.iconView = convertView.findViewById(R.id.imgIcon);
                holder.deleteView = convertView.findViewById(R.id.imgDelete);
                holder.shareView = convertView.findViewById(R.id.imgShare);
                holder.titleView = convertView.findViewById(R.id.txtTitle);
                holder.durationView = convertView.findViewById(R.id.txtDuration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Only the file name is shown, underlined across its whole length.
            SpannableString title = new SpannableString(new File(videoPaths.get(position)).getName());
            title.setSpan(new UnderlineSpan(), 0, new File(videoPaths.get(position)).getName().length(), 0);
            holder.titleView.setText(title);
            try {
                // The one retriever is re-pointed at each row's path; any failure, including
                // missing duration metadata that makes parseLong throw, shows "unknown" instead.
                retriever.setDataSource(activity, Uri.parse(videoPaths.get(position)));
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long videoDurationMillis = Long.parseLong(duration);

                holder.durationView.setText(VideoUtils.formatDuration(videoDurationMillis));
            } catch (Exception e) {
                holder.durationView.setText("unknown");
            }
            // Listeners are recreated on every bind so a recycled row acts on its current position
            // rather than on the one it was first built for.
            holder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every share uses the same fixed title text.
                    shareVideo("Diversity", videoPaths.get(position));
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.b("Are you sure to delete this video?");
                    alertDialog.a("DELETE", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            // The list entry is removed even if the file is already gone, so stale
                            // entries disappear; a file that cannot be deleted keeps its entry.
                            File file = new File(videoPaths.get(position));
                            if (file.exists() && !file.delete()) {
                                dialog.cancel();
                                return;
                            }
                            // Removing from the shared list also shrinks the activity's list, and
                            // the notify call redraws the rows at their new positions.
                            videoPaths.remove(position);
                            notifyDataSetChanged();
                            if (videoPaths.size() == 0) {
                                noVideoText.setVisibility(View.VISIBLE);
                            }
                            dialog.cancel();
                        }
                    });
                    alertDialog.b("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.c();
                }
            });
            // Glide loads the thumbnail asynchronously from the path, showing the app icon until
            // it arrives.
            Glide.with(activity)
                    .load(videoPaths.get(position))
                    .centerCrop()
                    .placeholder(R.mipmap.appicon)
                    .crossFade()
                    .into(holder.iconView);
            System.gc();
            return convertView;
        }

        /**
         * Sharing waits for the media scanner, because the content URI it reports in the callback
         * is what goes into EXTRA_STREAM.
         */
        public void shareVideo(final String title, final String videoPath) {
            MediaScannerConnection.scanFile(activity, new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, title);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    activity.startActivity(Intent.createChooser(shareIntent, "Share Video"));
                }
            });
        }

        class ViewHolder {
            ImageView iconView;
            ImageView deleteView;
            ImageView shareView;
            TextView titleView;
            TextView durationView;
        }
    }

    /**
     * Clears the list and shows a spinner on the main thread, scans the folder on a background
     * thread, then shows either the list or the empty message.
     */
    private class LoadVideosTask extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // The result is always null; the found paths travel through the activity's field
            // instead.
            return loadVideoList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showVideos((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MyCreationActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            videoPaths.clear();
            progressDialog.show();
        }

        protected String loadVideoList(String... strings) {
            // Runs off the main thread and swaps in a new list, so the cleared old list is no
            // longer referenced by the activity.
            videoPaths = VideoUtils.getFiles(new File(VideoUtils.rootPath + "/" + VideoUtils.appFolder + "/"), "video");
            try {
                // A fixed half-second pause after the scan keeps the spinner on screen a little
                // longer.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;

        }

        protected void showVideos(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // With no videos the adapter is never created, so onDestroy skips the release.
            if (videoPaths.size() == 0) {
                noVideoText.setVisibility(View.VISIBLE);
                videoListView.setVisibility(View.INVISIBLE);
            } else {
                noVideoText.setVisibility(View.GONE);
                adapter = new VideoGalleryAdapter(MyCreationActivity.this, videoPaths);
                videoListView.setAdapter(adapter);
            }
            // The click listener is set in both cases and reads the activity's list, which the
            // adapter shares.
            videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        // If no installed app can play the file, startActivity throws and the
                        // toast is shown instead.
                        intent.setDataAndType(Uri.fromFile(new File(videoPaths.get(position))), "video/*");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MyCreationActivity.this, "Can't play..", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }



}
