/*
 * Fills a RecyclerView with tiles for remote pictures held in a list of EZShareItemObj, and shows
 * a notice row instead for any item flagged as empty or as a failed Wi-Fi connection. setData
 * swaps in the list and refreshes every row. getItemViewType picks NORMAL or EXCEPTION for each
 * item, onCreateViewHolder inflates the matching holder and onBindViewHolder fills it. A picture
 * row gets its bitmap asynchronously from the shared ImageLoader, guarded by the URL kept in the
 * view's tag, plus a download-status icon and a selection mark. Taps are reported to the
 * EZShareImageOnitemClick passed to the constructor.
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

import com.valvatec.fos.R;
import com.valvatec.fos.model.EZShareItemObj;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 相机相册item显示适配器
 */
public class AlbumEZShareImageAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows to show, kept by reference exactly as passed to setData. It stays null until then,
     * which getItemCount reports as zero rows.
     */
    private List<EZShareItemObj> list;

    /**
     * Tap callback fixed at construction. When it is null, onBindViewHolder attaches no click
     * listener to any row.
     */
    private EZShareImageOnitemClick ezShareImageOnitemClick;

    private LayoutInflater mInflater;

    /**
     * Loader supplied by the caller, so its caches are shared with any other user of the same
     * instance.
     */
    private ImageLoader mImageLoader;

    private DisplayImageOptions mDisplayImageOptions;

    // 普通显示的通知
    private static final int NORMAL = 1;
    // 异常显示通知
    private static final int EXCEPTION = 2;

    /**
     * Builds the display options once for every row. Bitmaps go to the memory and disk caches and
     * are decoded at full size (ImageScaleType.NONE) in RGB_565, which takes 2 bytes a pixel
     * instead of the 4 of ARGB_8888. A 1920x1080 picture therefore needs about 4.1 MB rather than
     * 8.3 MB. Each request also waits 10 ms before it starts loading.
     */
    public AlbumEZShareImageAdapter(Context context, ImageLoader loader, RecyclerView view, EZShareImageOnitemClick ezShareImageOnitemClick) {
        this.mImageLoader = loader;
        this.ezShareImageOnitemClick = ezShareImageOnitemClick;
        this.mInflater = LayoutInflater.from(context);
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image).showStubImage(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image).delayBeforeLoading(10).build();
    }


    /**
     * Replaces the list reference and asks for a full rebind. Later changes made to the same list
     * appear only after another notify call.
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
     * A row is EXCEPTION when its item is empty or its Wi-Fi connection failed, and NORMAL
     * otherwise. The -1 branch covers a null or empty list, for which getItemCount already reports
     * zero rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (list != null && list.size() > 0) {
            EZShareItemObj item =  list.get(position);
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
        EZShareItemObj item =  list.get(position);
        // An item with both flags set shows the empty-picture notice, because isEmpty is tested
        // first.
        if (holder instanceof ExceptionHolder) {//空白
            if (item.isEmpty()) { // 为空
                ((ExceptionHolder)holder).exceptionImage.setImageResource(R.drawable.nopic);
                ((ExceptionHolder)holder).exceptionText.setText(R.string.no_pic_title);
            } else if (item.isWifiConnectFailed()) { // WIFI链接失败
                ((ExceptionHolder)holder).exceptionImage.setImageResource(R.drawable.nowife);
                ((ExceptionHolder)holder).exceptionText.setText(R.string.no_wifi_title);
            }
        } else if (holder instanceof EZShareImageHolder) {
            // The view's tag holds the URL last requested for it. A recycled holder rebound to the
            // same URL skips the reload and keeps its bitmap, unless that load failed. A different
            // URL first resets the view to the placeholder.
            String path = item.getEzFile().getImgURL();
            String tag = (String) ((EZShareImageHolder) holder).ezShareImageView.getTag();
            if (tag == null || !tag.equals(path)) {
                ((EZShareImageHolder) holder).ezShareImageView.setTag(path);
                ((EZShareImageHolder) holder).ezShareImageView.setImageResource(R.drawable.default_image);
                // loadImage is given no ImageView, so the adapter sets default_image itself just
                // before this call and writes the bitmap itself in the callback below.
                mImageLoader.loadImage(path, mDisplayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Comparing the finished URI with the current tag drops late results.
                        // Suppose this holder was bound to URL A, then recycled and rebound to URL
                        // B before A finished. The tag now reads B, so A's bitmap is discarded
                        // instead of appearing on the wrong item.
                        if (imageUri.equals(((EZShareImageHolder) holder).ezShareImageView.getTag())) {
                            ((EZShareImageHolder) holder).ezShareImageView.setImageBitmap(loadedImage);
                        }
                    }

                    // Cancelled or failed loads leave the default_image set just before the
                    // request, and clear the tag so the next bind asks again.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (imageUri.equals(((EZShareImageHolder) holder).ezShareImageView.getTag())) {
                            ((EZShareImageHolder) holder).ezShareImageView.setTag(null);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        onLoadingCancelled(imageUri, view);
                    }

                    // ImageLoadingListener requires this method. Nothing happens here when loading
                    // starts, because the placeholder is already showing.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }


            // Each shown state sets VISIBLE again, because a recycled holder may still be hidden
            // from an earlier NODOWNLOAD item. INVISIBLE is used rather than GONE so the icon
            // keeps its space and the tile layout does not shift.
            switch (item.getDownStatus()) {
                case NODOWNLOAD:
                    ((EZShareImageHolder) holder).downStatusImage.setVisibility(View.INVISIBLE);
                    break;
                case WAITTIINGDOWNLOAD:
                    ((EZShareImageHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_un);
                    break;
                case DOWNLOADING:
                    ((EZShareImageHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    int progress = item.getProgress();
                    // Progress picks an icon in steps of 6. For example, 47 falls in 42..47 and
                    // shows download_42, and anything from 90 up shows download_100.
                    if (progress >= 0 && progress < 6) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_un);
                    } else if (progress >= 6 && progress < 12) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_6);
                    } else if (progress >= 12 && progress < 18) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_12);
                    } else if (progress >= 18 && progress < 24) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_18);
                    } else if (progress >= 24 && progress < 30) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_24);
                    } else if (progress >= 30 && progress < 36) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_30);
                    } else if (progress >= 36 && progress < 42) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_36);
                    } else if (progress >= 42 && progress < 48) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_42);
                    } else if (progress >= 48 && progress < 54) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_48);
                    } else if (progress >= 54 && progress < 60) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_54);
                    } else if (progress >= 60 && progress < 66) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_60);
                    } else if (progress >= 66 && progress < 72) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_66);
                    } else if (progress >= 72 && progress < 78) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_72);
                    } else if (progress >= 78 && progress < 84) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_78);
                    } else if (progress >= 84 && progress < 90) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_84);
                    } else if (progress >= 90) {
                        ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.download_100);
                    }
                    break;
                case FINISH:
                    ((EZShareImageHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.remote_down_succ);
                    break;
                // EXIST is drawn exactly like FINISH, with remote_down_succ.
                case EXIST:
                    ((EZShareImageHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.remote_down_succ);
                    break;
                case FAILED:
                    ((EZShareImageHolder) holder).downStatusImage.setVisibility(View.VISIBLE);
                    ((EZShareImageHolder) holder).downStatusImage.setImageResource(R.drawable.remote_down_failed);
                    break;
            }

            // Both branches set the visibility, so a recycled holder never keeps the selection
            // mark of the item it showed before.
            if (item.isChecked()) {
                ((EZShareImageHolder) holder).selectImage.setVisibility(View.VISIBLE);
            } else {
                ((EZShareImageHolder) holder).selectImage.setVisibility(View.INVISIBLE);
            }




            // The listener is replaced on every bind. It reads holder.getPosition() when the row
            // is tapped, not the position it was bound with, so a row that has moved since binding
            // still reports where it is now.
            if (ezShareImageOnitemClick != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ezShareImageOnitemClick.ezShareImageClick(holder.itemView, holder.getPosition());
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Only NORMAL and EXCEPTION produce a holder. Inflating with the parent but attachToRoot
        // set to false gives the row the parent's layout params, while RecyclerView still does the
        // attaching.
        switch (viewType) {
            case NORMAL:
                return  new EZShareImageHolder(mInflater.inflate(R.layout.album_item_remote_image, viewGroup, false));
            case EXCEPTION:
                return  new ExceptionHolder(mInflater.inflate(R.layout.album_item_exception, viewGroup, false));
        }
        return null;
    }

    /**
     * 图片item
     */
    class EZShareImageHolder extends RecyclerView.ViewHolder {

        ImageView ezShareImageView;
        ImageView downStatusImage;
        ImageView selectImage;

        /**
         * Looks up the three image views once for each holder, so every later bind reuses them
         * instead of searching the layout again.
         */
        public EZShareImageHolder(@NonNull View itemView) {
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
     * Receives the tapped row view and its adapter position at the moment of the tap.
     */
    public interface EZShareImageOnitemClick {
        void ezShareImageClick(View view, int postion);
    }

}
