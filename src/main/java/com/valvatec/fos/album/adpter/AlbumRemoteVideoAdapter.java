/*
 * Shows remote videos as thumbnail cells with a download-status icon and a selection marker, mixed
 * with placeholder cells for an empty FTP listing or a failed Wi-Fi connection. Callers hand in
 * the item list through setData. getItemViewType picks NORMAL or EXCEPTION from each item's flags,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Thumbnails load
 * asynchronously through the ImageLoader passed to the constructor, and the image view's tag ties
 * each result to the URL currently bound there. Taps on video cells go to the
 * RemoteVideoOnitemClick supplied at construction.
 */
package com.valvatec.fos.album.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.Constants;
import com.valvatec.fos.R;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.utils.FTPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class AlbumRemoteVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; EXCEPTION
     * marks an item flagged as an empty FTP listing or a failed Wi-Fi connection.
     */
    private static final int NORMAL = 1;
    private static final int EXCEPTION = 2;

    /**
     * Held by reference from setData and null until then, which getItemCount treats as zero items.
     */
    private List<FtpItemObj> list;

    private DisplayImageOptions mDisplayImageOptions; //图片加载设置
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;

    /**
     * Optional click callback; when it is null, bound video cells get no click listener.
     */
    private RemoteVideoOnitemClick remoteVideoOnitemClick;


    /**
     * 构造函数
     *
     * @param context      上下文
     * @param imageLoader  图片加载器
     * @param listView     视图
     * @param listListener 监听
     */
    public AlbumRemoteVideoAdapter(Context context, ImageLoader imageLoader, RecyclerView listView, RemoteVideoOnitemClick listListener) {
        mImageLoader = imageLoader;
        this.remoteVideoOnitemClick = listListener;

        // The options below apply to every thumbnail load: results are cached in memory and on
        // disk, decoded without scaling, default_image stands in while loading, for an empty URI
        // and on failure, and each load waits 10 ms before starting.
        mInflater = LayoutInflater.from(context);
        // 改用 RGB_565 后同样内存下加载的图片数量是原来的 2 倍.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//设置图片是否缓存内存中
                .cacheOnDisk(true)//设置图片是否缓存到sd卡中
                .imageScaleType(ImageScaleType.NONE)//设置图片的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片加载解码信息：ARGB8888,RGB565,ARGB4444
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .delayBeforeLoading(10)
                .build();
    }

    /**
     * Replaces the whole data set and rebinds every row; the list is kept rather than copied, so
     * later changes the caller makes to it appear on the next bind.
     */
    public void setData(List<FtpItemObj> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (list != null && list.size() > 0) {
            FtpItemObj ftpItemObj = list.get(position);
            // Either flag makes the row an EXCEPTION placeholder, and any other item is a NORMAL
            // video row.
            if (ftpItemObj.isIsftpEmpty() || ftpItemObj.isWifiConnectFailed()) {
                return EXCEPTION;
            } else {
                return NORMAL;
            }
        }

        // -1 is reached only when the list is null or empty, and in that case getItemCount reports
        // zero rows.
        return -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FtpItemObj ftpItemObj = list.get(position);

        // The empty-FTP flag is checked first, so an item carrying both flags shows the no-picture
        // image and text.
        if (holder instanceof ExceptionHolder) {
            if (ftpItemObj.isIsftpEmpty()) {
                ExceptionHolder exceptionHolder = (ExceptionHolder) holder;
                exceptionHolder.exceptionImage.setImageResource(R.drawable.nopic);
                exceptionHolder.exceptionText.setText(R.string.no_pic_title);
            } else if (ftpItemObj.isWifiConnectFailed()) {
                ExceptionHolder exceptionHolder = (ExceptionHolder) holder;
                exceptionHolder.exceptionImage.setImageResource(R.drawable.nowife);
                exceptionHolder.exceptionText.setText(R.string.no_wifi_title);
            }
        } else if (holder instanceof RemoteVideoHolder) {
            // The thumbnail URL is built by FTPUtils.constructorFtpPath from the thumbnail
            // directory constant and the video's own file name.
            String fileName = ftpItemObj.getFtpFile().getName();
            String url = FTPUtils.constructorFtpPath(Constants.FTP_SERVER_PATH_TUMBNAIL, fileName);

            RemoteVideoHolder remoteHolder = ((RemoteVideoHolder) holder);
            String imageTag = (String) remoteHolder.remoteImageView.getTag();

            // 用 tag 记录当前显示的地址，避免复用的 holder 显示错位的图片
            if (imageTag == null || !imageTag.equals(url)) {
                // A new URL resets the view to default_image before loading, so a reused holder
                // does not keep showing the previous item's thumbnail while the new one loads;
                // when the tag already matches, no load is started.
                remoteHolder.remoteImageView.setTag(url);

                remoteHolder.remoteImageView.setImageResource(R.drawable.default_image);
                // loadImage hands the bitmap only to the listener and sets it on no view, so the
                // listener sets it itself; the failure and cancel callbacks do nothing, which
                // leaves default_image in place.
                mImageLoader.loadImage(url, mDisplayImageOptions, new ImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The holder may have been rebound to another URL by the time this load
                        // finishes; comparing against the current tag drops such stale results.
                        if (imageUri.equals(((RemoteVideoHolder) holder).remoteImageView.getTag())) {
                            ((RemoteVideoHolder) holder).remoteImageView.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }

            // A reused holder may still show the previous item's indicator, so each status sets
            // the icon's visibility, and every status except NODOWNLOAD also sets its drawable;
            // INVISIBLE keeps the icon's space in the layout.
            DownLoadStatus downLoadStatus = ftpItemObj.getDownStatus();
            switch (downLoadStatus) {
                case NODOWNLOAD://没下载
                    remoteHolder.downStatusImage.setVisibility(View.INVISIBLE);
                    break;
                case WAITTIINGDOWNLOAD://等待下载
                    remoteHolder.downStatusImage.setVisibility(View.VISIBLE);
                    remoteHolder.downStatusImage.setImageResource(R.drawable.download_un);
                    break;
                case DOWNLOADING://正在下载
                    remoteHolder.downStatusImage.setVisibility(View.VISIBLE);
                    // Progress maps to a drawable in bands of 6: for example 37 falls in 36 to 41
                    // and shows download_36, 0 to 5 reuse the waiting icon download_un, and 90 to
                    // 99 show download_100; a value below 0 or of 100 and up matches no band and
                    // leaves the current drawable.
                    int progress = ftpItemObj.getProgress();
                    if (progress >= 0 && progress < 6) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_un);
                    } else if (progress >= 6 && progress < 12) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_6);
                    } else if (progress >= 12 && progress < 18) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_12);
                    } else if (progress >= 18 && progress < 24) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_18);
                    } else if (progress >= 24 && progress < 30) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_24);
                    } else if (progress >= 30 && progress < 36) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_30);
                    } else if (progress >= 36 && progress < 42) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_36);
                    } else if (progress >= 42 && progress < 48) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_42);
                    } else if (progress >= 48 && progress < 54) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_48);
                    } else if (progress >= 54 && progress < 60) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_54);
                    } else if (progress >= 60 && progress < 66) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_60);
                    } else if (progress >= 66 && progress < 72) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_66);
                    } else if (progress >= 72 && progress < 78) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_72);
                    } else if (progress >= 78 && progress < 84) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_78);
                    } else if (progress >= 84 && progress < 90) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_84);
                    } else if (progress >= 90 && progress < 100) {
                        remoteHolder.downStatusImage.setImageResource(R.drawable.download_100);
                    }
                    break;
                // A finished download and a file already present locally show the same success
                // icon.
                case FINISH://下载完成
                    remoteHolder.downStatusImage.setVisibility(View.VISIBLE);
                    remoteHolder.downStatusImage.setImageResource(R.drawable.remote_down_succ);
                    break;
                case EXIST://本地已存在
                    remoteHolder.downStatusImage.setVisibility(View.VISIBLE);
                    remoteHolder.downStatusImage.setImageResource(R.drawable.remote_down_succ);
                    break;
                case FAILED:
                    remoteHolder.downStatusImage.setVisibility(View.VISIBLE);
                    remoteHolder.downStatusImage.setImageResource(R.drawable.remote_down_failed);
                    break;
            }

            // Both branches are needed because holders are reused; setting only one would leave
            // the previous item's selection marker showing.
            if (ftpItemObj.isChecked()) {
                remoteHolder.selectImage.setVisibility(View.VISIBLE);
            } else {
                remoteHolder.selectImage.setVisibility(View.INVISIBLE);
            }

            if (remoteVideoOnitemClick != null) {
                // The listener is replaced on every bind and reads holder.getPosition() when
                // tapped instead of capturing the position it was bound at.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remoteVideoOnitemClick.remoteVideoClick(holder.itemView, holder.getPosition());
                    }
                });
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the item view to the parent
        // itself; NORMAL gets the video cell layout and EXCEPTION the placeholder layout.
        switch (viewType) {
            case NORMAL:
                View remoteVideoView = mInflater.inflate(R.layout.album_item_remote_video, parent, false);
                return new RemoteVideoHolder(remoteVideoView);
            case EXCEPTION:
                return new ExceptionHolder(mInflater.inflate(R.layout.album_item_exception, parent, false));
        }
        return null;
    }

    /**
     * Looks up the thumbnail, download-status and selection-marker views of a video cell once, so
     * binding reuses them without repeated findViewById calls.
     */
    class RemoteVideoHolder extends RecyclerView.ViewHolder {
        ImageView remoteImageView;
        ImageView downStatusImage;
        ImageView selectImage;

        public RemoteVideoHolder(View itemView) {
            super(itemView);
            remoteImageView = itemView.findViewById(R.id.album_image);
            downStatusImage = itemView.findViewById(R.id.download_status_image);
            selectImage = itemView.findViewById(R.id.select_image);
        }
    }

    /**
     * Looks up the icon and message views of the placeholder cell used for an empty FTP listing or
     * a failed Wi-Fi connection.
     */
    class ExceptionHolder extends RecyclerView.ViewHolder {
        ImageView exceptionImage;
        TextView exceptionText;

        public ExceptionHolder(View itemView) {
            super(itemView);
            exceptionImage = itemView.findViewById(R.id.excetion_image);
            exceptionText = itemView.findViewById(R.id.exception_text);
        }
    }

    /**
     * Callback for taps on video cells, given the tapped item view and its position.
     */
    public interface RemoteVideoOnitemClick {
        void remoteVideoClick(View parent, int position);
    }

    /**
     * A SimpleImageLoadingListener whose callbacks, including the overridden onLoadingComplete, do
     * nothing with the loaded result.
     */
    public static class ImageLoadingListenerImpl extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
           
        }
    }

}
