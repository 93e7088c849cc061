/*
 * Captures a photo for the note carried as a LocalAlbum in the intent. At creation it requests
 * camera and storage permissions; the callbacks post to mHandler, which runs initData on a full
 * grant or finishes on denial. initData wires the camera preview, the buttons and an image loader,
 * and shows the note's thumbnail if one is recorded. A shutter tap disables the button and hands
 * this activity to the preview as the picture callback. onPictureTaken saves a full file and a
 * thumbnail, requests media scans, shows the thumbnail, restarts the preview, stores the path in
 * the note, updates the database and broadcasts the change.
 */
package com.valvatec.fos.album;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.valvatec.fos.BaseActivity;
import com.valvatec.fos.Constants;
import com.valvatec.fos.MainApp;
import com.valvatec.fos.R;
import com.valvatec.fos.album.view.CameraSurfacePreview;
import com.valvatec.fos.db.AlbumDao;
import com.valvatec.fos.dialog.ShowBigImageDialog;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.utils.BitmapUtils;
import com.valvatec.fos.utils.ScreenUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.valvatec.fos.utils.StringUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 笔记相机界面
 */
public class NoteCameraActivity extends BaseActivity implements View.OnClickListener, Camera.PictureCallback{
    private CameraSurfacePreview mCameraSurPreview = null;
    /** 相机拍摄按钮*/
    private ImageView takePictureImage;
    /** 笔记对应的图片*/
    private ImageView albumImage;
    /** uil图片加载器*/
    private ImageLoader mlImageLoader;
    /** uil的显示属性*/
    private DisplayImageOptions mDisplayImageOptions;
    /** 照片预览界面*/
    private ShowBigImageDialog dialog;
    /**
     * Message codes that carry the permission result from the callback to mHandler.
     */
    private final static int ACCPET_CAMERA = 1;
    private final static int REJECT_CAMERA = 2;
    /** 拍摄完成后的照片，对象引用*/
    private Bitmap visBitmap;
    /** 传递过来的笔记对象*/
    private LocalAlbum localAlbum;
    /** 操作数据库的对象*/
    private AlbumDao mAlbumDao;
    
    /**
     * All setup waits for this handler: views and the camera preview exist only after the
     * ACCPET_CAMERA message has run initData.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ACCPET_CAMERA:
                initData();
                break;
            case REJECT_CAMERA:
                finish();
                break;
            default:
                break;
            }
            
        }
    };

    @Override
    protected void onCreateExt(Bundle savedInstanceState) {
        setContentView(R.layout.activity_note_camera);
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // A partial grant sends no message, so the screen stays without a preview or click
                // handlers.
                if(all){
                    mHandler.sendEmptyMessage(ACCPET_CAMERA);
                }
                
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                mHandler.sendEmptyMessage(REJECT_CAMERA);
            }
        });
    }
    
    private void initData(){
        mAlbumDao = new AlbumDao(this);
        // The note travels as a Serializable under "album"; this instance is the one later edited,
        // written through the DAO and sent in the broadcast.
        localAlbum = (LocalAlbum) getIntent().getSerializableExtra("album");
        // With no note the method returns before the loader, preview and listeners are set up,
        // leaving the screen inert.
        if (localAlbum == null) {
            return;
        }
        mlImageLoader = ImageLoader.getInstance();
        // With memory and disk caching off, each display reads the file again, so a thumbnail
        // rewritten at the same path is not served from a cache; RGB_565 uses two bytes per pixel.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image).build();
        FrameLayout frameLayout = findViewById(R.id.video_frame_layout);
        mCameraSurPreview = new CameraSurfacePreview(this);
        frameLayout.addView(mCameraSurPreview);
        takePictureImage = findViewById(R.id.picture_image);
        takePictureImage.setOnClickListener(this);
        findViewById(R.id.back_image ).setOnClickListener(this);
        albumImage = findViewById(R.id.album_image);
        albumImage.setOnClickListener(this);
        if(StringUtils.isNotEmpty(localAlbum.getVisnote())){
            
            // Type code 3 is the same one onPictureTaken passes when creating the thumbnail file.
            String path = SdcardUtils.getGuideRootFilePath(3, localAlbum) ;
            Log.d(MainApp.TAG, "thum = " + path);
            mlImageLoader.displayImage("file://" + path, albumImage,
                    mDisplayImageOptions); 
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates; the permission result is handled by the XXPermissions callback.
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
    }

    /**
     * Left empty because setup runs in initData once permissions are granted.
     */
    @Override
    protected void init() { }
    

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Cleared before the save so a bitmap from an earlier shot is not kept if this one goes
        // wrong.
        visBitmap = null;
        String path = localAlbum.getFileName();
        Log.d(MainApp.TAG, "localAlbum path：" + path);
        // The full-size photo uses type 0 on inner storage, named from the note's file name.
        File mFile = SdcardUtils.CreateGuideFile(0, path,Constants.STORAGE_TYPE_INNER_SD);
        Log.d(MainApp.TAG, "save picture：" + mFile.getAbsolutePath());
        OutputStream outputStream = null;
        try {
            // Writes the callback bytes as received. A write failure is only logged, and the steps
            // below still run; the stream is closed either way.
            outputStream = new FileOutputStream(mFile);
            outputStream.write(data);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A decoded copy of the saved file, built with 960 and 720 as arguments, kept for
        // showImage so the dialog need not reload from disk.
        visBitmap = BitmapUtils.getImage(mFile.getAbsolutePath(), 960, 720);
        //把照片添加到media
        Uri uri = Uri.fromFile(mFile);
        // Asks the media scanner to index the full-size photo.
        MainApp.getContext().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        File mThumbFile = SdcardUtils.CreateGuideFile(3, path ,Constants.STORAGE_TYPE_INNER_SD);
        Log.d(MainApp.TAG, "save thum pic：" + mThumbFile.getAbsolutePath());
        // The thumbnail is built from the raw callback bytes, not from the file saved above.
        BitmapUtils.saveThumbnailImage(data, mThumbFile);
        //把缩略照片添加到media
        Uri thumUri = Uri.fromFile(mThumbFile);
        MainApp.getContext().sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, thumUri));

        mlImageLoader.displayImage("file://" + mThumbFile.getAbsolutePath(), albumImage); 
        //镜头重新开始预览  
        camera.startPreview();
        // Re-enables the shutter disabled in onClick, which keeps one capture in flight at a time.
        takePictureImage.setEnabled(true);
        // The note stores the full-size path; showImage falls back to it when visBitmap is null.
        localAlbum.setVisnote(mFile.getAbsolutePath());
        mAlbumDao.update(localAlbum);
        Intent intent = new Intent();
        // Listeners for this action receive the updated note and the change type.
        intent.setAction("android.intent.album.changed");
        intent.putExtra("album", localAlbum);
        intent.putExtra("album_message", Constants.ALBUM_DATECHANGE_TYPE);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.picture_image:
            {
                // Disabled before the capture so repeated taps cannot start a second one before
                // onPictureTaken runs.
                takePictureImage.setEnabled(false);
                mCameraSurPreview.takePicture(this);
            }
            break;
        case R.id.album_image:
            String path = localAlbum.getVisnote();
            // Nothing opens until a photo path has been recorded for the note.
            if(StringUtils.isNotEmpty(path)){
                showImage(path);
            }
            break;
        case R.id.back_image:
            finish();
            break;

        default:
            break;
        }
    }
    
    private void showImage(String imagePath) {
        // The dialog is created on first use and reused afterwards.
        if(dialog == null){
          dialog = new ShowBigImageDialog(this);
        }
        dialog.setAnimation(R.style.dialog_scale_anni);
        dialog.show();
        // The bitmap from this session takes priority; otherwise the dialog loads the stored path.
        if (visBitmap != null) {
            dialog.setbitmap(visBitmap);
        } else {
            dialog.setbitmap(imagePath);
        }
        // The dialog is sized to the full screen after it is shown.
        dialog.setWidthHight(ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight());
    }
}
