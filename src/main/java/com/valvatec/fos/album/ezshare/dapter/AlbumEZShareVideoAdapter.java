/*
 * Fills a RecyclerView with tiles for videos held in a list of EZShareItemObj, showing each video
 * through a local thumbnail image rather than the remote file. Any item flagged as empty or as a
 * failed Wi-Fi connection gets a notice row instead. setData swaps in the list, getItemViewType
 * picks the row type, onCreateViewHolder inflates it and onBindViewHolder fills it. The thumbnail
 * path is derived from the video's name and loaded from local storage through the shared
 * ImageLoader, guarded by the view's tag. Each row also gets a download-status icon and a
 * selection mark, and taps go to the EZShareVideoOnitemClick given to the constructor.
 */
package com.valvatec.fos.album.ezshare.dapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.Constants;
import com.valvatec.fos.R;
import com.valvatec.fos.model.EZShareItemObj;
import com.valvatec.fos.utils.SdcardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 相机相册item显示适配器
 */
public class AlbumEZShareVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows to show, kept by reference exactly as passed to setData. It stays null until then,
     * which getItemCount turns into zero rows.
     */
    private List<EZShareItemObj> list;

    private LayoutInflater mInflater;

    /**
     * Loader supplied by the caller, so thumbnails share its memory and disk caches with any other
     * user of the same instance.
     */
    private ImageLoader mImageLoader;

    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Tap callback fixed at construction. If it is null, no row gets a click listener.
     */
    private EZShareVideoOnitemClick ezShareVideoOnitemClick;

    // 普通显示的通知
    private static final int NORMAL = 1;
    // 异常显示通知
    private static final int EXCEPTION = 2;

    /**
     * Display options are built once and shared by all rows: memory and disk caching, full-size
     * decoding, RGB_565 at 2 bytes a pixel and a 10 ms delay before each load. A 1280x720
     * thumbnail thus needs about 1.8 MB instead of 3.7 MB at ARGB_8888. Unlike the picture
     * adapter, no separate stub image is set here.
     */
    public AlbumEZShareVideoAdapter(Context context, ImageLoader loader, RecyclerView view, EZShareVideoOnitemClick ezShareVideoOnitemClick) {
        this.mImageLoader = loader;
        this.ezShareVideoOnitemClick = ezShareVideoOnitemClick;
        this.mInflater = LayoutInflater.from(context);
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image).delayBeforeLoading(10).build();
    }

    /**
     * Swaps the list reference and requests a full rebind. Edits made later to the same list show
     * only after another notify call.
     */
    public void setData(List<EZShareItemObj> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    /**
     * Empty or Wi-Fi-failed items become EXCEPTION rows and all others become NORMAL. The -1
     * result belongs to a null or empty list, for which getItemCount is already zero.
     */
    @Override
    public int getItemViewType(int position) {
        if (list != null && list.size() > 0) {
            EZShareItemObj item = list.get(position);
            if (item.isEmpty() || item.isWifiConnectFailed()) {
                return EXCEPTION;
            } else {
                return NORMAL;
            }
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // RecyclerView binds only positions below getItemCount, so the list is non-null whenever
        // this line runs.
        EZShareItemObj item =  list.get(position);
        // When both flags are set, the empty notice wins, because isEmpty is checked first.
        if (holder instanceof AlbumEZShareVideoAdapter.ExceptionHolder) {//空白
            if (item.isEmpty()) { // 为空
                ((AlbumEZShareVideoAdapter.ExceptionHolder)holder).exceptionImage.setImageResource(R.drawable.nopic);
                ((AlbumEZShareVideoAdapter.ExceptionHolder)holder).exceptionText.setText(R.string.no_pic_title);
            } else if (item.isWifiConnectFailed()) { // WIFI链接失败
                ((AlbumEZShareVideoAdapter.ExceptionHolder)holder).exceptionImage.setImageResource(R.drawable.nowife);
                ((AlbumEZShareVideoAdapter.ExceptionHolder)holder).exceptionText.setText(R.string.no_wifi_title);
            }
        } else if (holder instanceof EZShareVideoHolder) {

            // 视频缩略图的本地路径
            String path = "file://" + SdcardUtils.CreateGuideFile(6, item.getEzFile().getName().replace(".mp4", ".jpg"), Constants.STORAGE_TYPE_INNER_SD).getAbsolutePath();
            // The tag holds the local thumbnail path last requested for this view. Only ".mp4" is
            // replaced, so "clip.mp4" looks for "clip.jpg", while a name without ".mp4" is passed
            // on unchanged. A matching tag on a recycled holder skips the reload, unless that load
            // failed.
            String tag = (String) ((EZShareVideoHolder) holder).ezShareImageView.getTag();
            if (tag == null || !tag.equals(path)) {
                ((EZShareVideoHolder) holder).ezShareImageView.setTag(path);
                ((EZShareVideoHolder) holder).ezShareImageView.setImageResource(R.drawable.default_image);
                // A failed or cancelled load keeps default_image and clears the tag, so the next
                // bind, after a download has written the thumbnail, asks again.
                mImageLoader.loadImage(path, mDisplayImageOptions, new ImageLoadingListenerImpl() {
                    // Extending ImageLoadingListenerImpl, itself a SimpleImageLoadingListener,
                    // leaves onLoadingStarted as the inherited empty method, so only the three
                    // results below carry code.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only a result whose URI still matches the tag is shown. If this holder
                        // asked for clip1.jpg and was rebound to clip2.jpg before it arrived, the
                        // tag reads clip2.jpg and the clip1 bitmap is dropped.
                        if (imageUri.equals(((EZShareVideoHolder) holder).ezShareImageView.getTag())) {
                            ((EZShareVideoHolder) holder).ezShareImageView.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (imageUri.equals(((EZShareVideoHolder) holder).ezShareImageView.getTag())) {
                            ((EZShareVideoHolder) holder).ezShareImageView.setTag(null);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        onLoadingCancelled(imageUri, view);
                    }
                });
            }


            // Every shown state sets VISIBLE again, because a recycled holder may carry INVISIBLE
            // from a NODOWNLOAD item. INVISIBLE keeps the icon's space, so the tile does not
            // reflow.
            switch (item.getDownStatus()) {
                case NODOWNLOAD:
                    ((EZShareVideoHolder) holder).downStatusImage.setVisibility(View.INVISIBLE);
                    break;
                case WAITTIINGDOWNLOAD:
                    ((EZShareVideoHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_un);
                    break;
                case DOWNLOADING:
                    ((EZShareVideoHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    int progress = item.getProgress();
                    // Progress maps to an icon in steps of 6. For example, 47 shows download_42,
                    // and 90 up shows download_100.
                    if (progress >= 0 && progress < 6) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_un);
                    } else if (progress >= 6 && progress < 12) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_6);
                    } else if (progress >= 12 && progress < 18) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_12);
                    } else if (progress >= 18 && progress < 24) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_18);
                    } else if (progress >= 24 && progress < 30) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_24);
                    } else if (progress >= 30 && progress < 36) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_30);
                    } else if (progress >= 36 && progress < 42) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_36);
                    } else if (progress >= 42 && progress < 48) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_42);
                    } else if (progress >= 48 && progress < 54) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_48);
                    } else if (progress >= 54 && progress < 60) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_54);
                    } else if (progress >= 60 && progress < 66) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_60);
                    } else if (progress >= 66 && progress < 72) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_66);
                    } else if (progress >= 72 && progress < 78) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_72);
                    } else if (progress >= 78 && progress < 84) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_78);
                    } else if (progress >= 84 && progress < 90) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_84);
                    } else if (progress >= 90) {
                        ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.download_100);
                    }
                    break;
                case FINISH:
                    ((EZShareVideoHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.remote_down_succ);
                    break;
                // EXIST uses the same remote_down_succ icon as FINISH, so the two cannot be told
                // apart on screen.
                case EXIST:
                    ((EZShareVideoHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.remote_down_succ);
                    break;
                case FAILED:
                    ((EZShareVideoHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    ((EZShareVideoHolder) holder).downStatusImage.setImageResource(R.drawable.remote_down_failed);
                    break;
            }

            // Setting the visibility in both branches clears any mark left on a recycled holder by
            // the item it showed before.
            if (item.isChecked()) {
                ((EZShareVideoHolder) holder).selectImage.setVisibility(View.VISIBLE);
            } else {
                ((EZShareVideoHolder) holder).selectImage.setVisibility(View.INVISIBLE);
            }




            // A new listener replaces the old one on each bind. It asks the holder for its
            // position at tap time, so a row moved since binding reports its current index.
            if (ezShareVideoOnitemClick != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ezShareVideoOnitemClick.ezShareVideoClick(holder.itemView, holder.getPosition());
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // A holder is built only for NORMAL and EXCEPTION. Inflating against the parent with
        // attachToRoot set to false applies the parent's layout params and leaves attaching to
        // RecyclerView.
        switch (viewType) {
            case NORMAL:
                return new AlbumEZShareVideoAdapter.EZShareVideoHolder(mInflater.inflate(R.layout.album_item_remote_video, viewGroup, false));
            case EXCEPTION:
                return new AlbumEZShareVideoAdapter.ExceptionHolder(mInflater.inflate(R.layout.album_item_exception, viewGroup, false));
        }
        return null;
    }

    /**
     * 视频item
     */
    class EZShareVideoHolder extends RecyclerView.ViewHolder {

        ImageView ezShareImageView;
        ImageView downStatusImage;
        ImageView selectImage;

        /**
         * Resolves the thumbnail, status and selection views once for each holder, so binds do not
         * search the layout again.
         */
        public EZShareVideoHolder(@NonNull View itemView) {
            super(itemView);
            ezShareImageView = itemView.findViewById(R.id.album_image);
            downStatusImage = itemView.findViewById(R.id.download_status_image);
            selectImage = itemView.findViewById(R.id.select_image);
        }
    }

    /**
     * 异常显示
     */
    class ExceptionHolder extends RecyclerView.ViewHolder {

        ImageView exceptionImage;
        TextView exceptionText;

        /**
         * Caches the notice icon and text views for reuse across binds.
         */
        public ExceptionHolder(@NonNull View itemView) {
            super(itemView);
            exceptionImage = itemView.findViewById(R.id.excetion_image);
            exceptionText = itemView.findViewById(R.id.exception_text);
        }
    }

    /**
     * Base listener for thumbnail loads. Its onLoadingComplete is empty like the other
     * SimpleImageLoadingListener callbacks, so subclasses override only what they need.
     */
    public static class ImageLoadingListenerImpl extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

        }
    }


    /**
     * Receives the tapped row view and its adapter position at the moment of the tap.
     */
    public interface EZShareVideoOnitemClick {
        void ezShareVideoClick(View view, int postion);
    }

}
