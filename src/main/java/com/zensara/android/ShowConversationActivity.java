/*
 * Plays back a scripted chat one message per Next tap, capturing the chat frame as a PNG at each
 * step and finally turning those frames into an MP4. onCreate parses the conversation_json extra
 * into the full script and shows only its first message. Each tap reveals the next message, saves
 * the reached index, and starts a capture task that keeps Next disabled until its PNG is written.
 * Once the script is exhausted, one last frame is captured. A video task then runs FFMpegUtils
 * over the folder, registers the file with the media store, opens it and deletes the PNGs, and
 * from then on Next shares the video.
 */
package com.zensara.android;

import adapter.ChatAdapter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.yixia.camera.FFMpegUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import model.Chat;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Constant;
import utils.Utils;

public class ShowConversationActivity extends AppCompatActivity {
    private RecyclerView rvConversations;
    private ChatAdapter mChatAdapter;
    private Button btnNext;
    private NestedScrollView mNestedScroll;
    /**
     * Index of the last message shown. It starts at 0 because the first message is visible from
     * the start.
     */
    private int mLastPosition=0;
    private ArrayList<Chat> mArrayListChat = new ArrayList<>();
    /**
     * mArrayListChat is what the adapter shows and grows by one message per tap.
     * mArraydefaultListChat holds the whole parsed script.
     */
    private ArrayList<Chat> mArraydefaultListChat = new ArrayList<>();
    private FrameLayout mainFrameLayout;
    private ArrayList<String> mArrImages = new ArrayList<>();
    /**
     * isProcessed turns true only after a video is made, which switches Next from capturing to
     * sharing. mVideo then holds the video's path.
     */
    private boolean isProcessed=false;
    private String mVideo=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        //Initialize ToolBar at the top of our custom layout
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar()!=null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mini Stories App");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.rvCategories).setVisibility(View.GONE);
        findViewById(R.id.llAdd).setVisibility(View.GONE);
        mainFrameLayout = findViewById(R.id.mainFrameLayout);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setVisibility(View.VISIBLE);

        rvConversations = findViewById(R.id.rvConversations);
        mNestedScroll = findViewById(R.id.NestedScrollView);
        //Init Conversation Data to RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvConversations.setLayoutManager(layoutManager);
        rvConversations.setHasFixedSize(true);
        String defaultConvStr = getIntent().getExtras().getString("conversation_json");
        if (defaultConvStr != null) {
            try {
                JSONArray mArr = new JSONArray(defaultConvStr);
                if ( mArr.length() > 0) {
                    for (int j = 0; j < mArr.length(); j++) {
                        JSONObject mObj = mArr.getJSONObject(j);
                        // Fields are URL-decoded back from the encoding the editor applied, and
                        // the position j becomes the first constructor argument. A bad entry
                        // throws and ends parsing, but the messages read before it are kept.
                        Chat mChat = new Chat(j+"", URLDecoder.decode(mObj.getString("message"), "UTF-8"), URLDecoder.decode(mObj.getString("person"), "UTF-8"), mObj.getString("color"));
                        // Only index 0 passes here, since mLastPosition is still 0, so playback
                        // starts with one message shown.
                        if(j<=mLastPosition){
                            mArrayListChat.add(mChat);
                        }
                        mArraydefaultListChat.add(mChat);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        mChatAdapter = new ChatAdapter(this, mArrayListChat);
        rvConversations.setAdapter(mChatAdapter);

        // The capture and video tasks both write into this folder under external storage.
        Utils.createDirectory(ShowConversationActivity.this, Constant.folderName);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reveals another message while one remains. With 3 messages, the first two taps
                // reveal indices 1 and 2, and the third tap falls to the else branch.
                if (mArraydefaultListChat.size()>0 && (mLastPosition+1) <mArraydefaultListChat.size()) {
                    mLastPosition++;
                    // Persists the reached index under Constant.indexChatCompleted through
                    // Utils.setData.
                    Utils.setData(ShowConversationActivity.this, Constant.indexChatCompleted, String.valueOf(mLastPosition));
                    mArrayListChat.add(mArraydefaultListChat.get(mLastPosition));
                    mChatAdapter.notifyDataSetChanged();

                    // Captures the frame as image_NN for its index. The new message is laid out
                    // only after this tap, so the frame holds the step shown until now.
                    new createImageAsyncTask(mainFrameLayout, mLastPosition, new OnImageSaveListener() {
                        @Override
                        public void onSuccess() {
                            btnNext.setEnabled(true);
                        }
                    }).execute();

                    // On Lollipop and below, the enclosing NestedScrollView is scrolled to the
                    // bottom. Newer versions scroll the list itself.
                    if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP)
                        mNestedScroll.fullScroll(View.FOCUS_DOWN);
                    else
                    rvConversations.smoothScrollToPosition(rvConversations.getAdapter().getItemCount());
                }
                else{
                    // The first tap at the end captures the last step as one more frame and then
                    // builds the video. isProcessed turns true only when the video succeeds, so
                    // after a failure the next tap tries again.
                    if(!isProcessed) {
                        // Index mLastPosition+1 continues the numbering. For 3 messages the frames
                        // are image_01 to image_03, each showing one more message than the one
                        // before. The video task starts only from this callback, after the last
                        // PNG has been written.
                        new createImageAsyncTask(mainFrameLayout, mLastPosition+1, new OnImageSaveListener() {
                            @Override
                            public void onSuccess() {
                                btnNext.setEnabled(true);
                                btnNext.setText(getString(R.string.share));
                                btnNext.setBackgroundResource(R.drawable.bg_btn_selector_red);
                                new createVideoAsyncTask(Environment.getExternalStorageDirectory().getPath() + "/" + Constant.folderName).execute();
                            }
                        }).execute();
                    }else{
                        shareIntent(mVideo);
                    }
                }
            }
        });
    }

    /**
     * Runs FFMpegUtils.convertToVideos over the frame folder on a background thread, keeping a
     * progress dialog on screen while it works.
     */
    private class createVideoAsyncTask extends AsyncTask<Void, String, Boolean> {
        String path, videoPath, videoName;
        private ProgressDialog progressDialog;

        createVideoAsyncTask(String _videoPath) {
            this.videoPath = _videoPath;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ShowConversationActivity.this, "", getString(R.string.please_wait_creating_video), true);
            // The file name is the current time in milliseconds followed by .mp4, so each run
            // writes a new file.
            videoName = String.valueOf(System.currentTimeMillis())+".mp4";
            path = Environment.getExternalStorageDirectory() + File.separator + Constant.folderName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception is printed and reported as false, which is handled the same as a
                // failed conversion.
                return FFMpegUtils.convertToVideos(path, videoName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute( Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if(result) {
                isProcessed=true;
                mVideo = path+"/"+videoName;
                String mimeType = Utils.getMimeType(new File(mVideo));
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Video.Media.DATA, mVideo);
                // Registers the file in the media store's external video table, recording its MIME
                // type and path.
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                watchVideo(mVideo);
                Utils.showToast(ShowConversationActivity.this, "Video Saved!");
            }
            // The PNG frames are deleted once the video is made; after a failure they stay for the
            // next try.
            File folder = new File(path);
            File[] fList = folder.listFiles();
            for (File f : fList) {
                if(result && f.getName().endsWith(".png"))
                    f.delete();
            }
        }
    }

    /**
     * Captures the frame layout's drawing cache on the UI thread and writes it as a PNG in the
     * background. It then records the path and hands control back through the listener.
     */
    private class createImageAsyncTask extends AsyncTask<Void, String, Boolean> {
        File file;
        FrameLayout framelayout;
        Bitmap cache;
        OnImageSaveListener mOnImageSaveListener;
        int index;

        createImageAsyncTask(FrameLayout _framelayout, int _index, OnImageSaveListener _mOnImageSaveListener){
            this.framelayout = _framelayout;
            this.index = _index;
            this.mOnImageSaveListener = _mOnImageSaveListener;
        }

        @Override
        protected void onPreExecute() {
            // Next stays disabled until the listener re-enables it, so another tap cannot start a
            // second capture while this one runs.
            btnNext.setEnabled(false);
            // Indices are zero-padded to two digits so the names sort in step order: 5 gives
            // image_05.png, 12 gives image_12.png. The 99-line cap keeps the index at 99 or below.
            DecimalFormat formatter = new DecimalFormat("00");
            String index2Digits = formatter.format(index);
            String fileName = "image_"+index2Digits+".png";
            file = new File(Environment.getExternalStorageDirectory().getPath()+"/"+Constant.folderName+"/"+fileName);
            // The bitmap is taken here on the UI thread, where view drawing happens. It belongs to
            // the view's cache, so it is released only in onPostExecute, after the background
            // write.
            framelayout.setDrawingCacheEnabled(true);
            framelayout.buildDrawingCache();
            cache = framelayout.getDrawingCache();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            saveFrameLayout(cache, file.getAbsolutePath());
            // onPostExecute does not read this value. It runs the listener whether or not the
            // write worked.
            return false;
        }

        @Override
        protected void onPostExecute( Boolean result) {
            // Each captured path is appended to mArrImages in capture order.
            mArrImages.add(file.getAbsolutePath());
            framelayout.destroyDrawingCache();
            if (mOnImageSaveListener!=null){
                mOnImageSaveListener.onSuccess();
            }
        }
    }

    /**
     * Callback run on the UI thread once a frame capture has finished.
     */
    public interface OnImageSaveListener {
        void onSuccess();
    }

    // Save the screen shot to SD Card
    private String saveFrameLayout(Bitmap cache, String path) {
        // Try-with-resources closes the stream even when compress throws. Errors are only printed,
        // and the path is returned either way.
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            cache.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private void shareIntent(String mediaPath){
        // Shares the video through a chooser titled Share, passing it as a file Uri in
        // EXTRA_STREAM.
        Uri videoUri = Uri.fromFile(new File(mediaPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivity(Intent.createChooser(intent, "Share"));
    }

    private void watchVideo(String mediaPath){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(mediaPath)));
        // setDataAndType sets the Uri and the MIME type together, because setting the type alone
        // would clear the data Uri.
        intent.setDataAndType(Uri.fromFile(new File(mediaPath)), "video/mp4");
        startActivity(intent);
    }
}
