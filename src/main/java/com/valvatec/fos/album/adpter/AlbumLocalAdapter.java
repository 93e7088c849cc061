/*
 * Supplies a RecyclerView of local album entries, choosing each row's layout from the entry's file
 * type: date header, photo or video. When there is no data it shows one "no pictures" placeholder
 * row. The list comes from setAdapterData. Photo and video thumbnails load asynchronously through
 * the injected ImageLoader with one shared set of display options. Each thumbnail view's tag holds
 * the URI it last requested, so a bitmap that arrives after the row was recycled is discarded.
 * Selection marks come from each LocalSelectAlbum, and taps on photo and video rows go to the
 * registered OnItemClickLitener.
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
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.model.LocalSelectAlbum;
import com.valvatec.fos.utils.GuideDateUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

public class AlbumLocalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows map one-to-one to this list's entries, except that a null or empty list yields the
     * single placeholder row.
     */
    private List<LocalSelectAlbum> mLocalAlbumDatas;
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_TIME = 2;
    /**
     * View type of the placeholder row, outside the file-type range so it cannot collide with a
     * real entry.
     */
    private static final int NO_PICTURE = -1;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Set this before rows are bound: the click handler is attached only during binding and only
     * when a listener exists at that moment.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public AlbumLocalAdapter(Context context, ImageLoader imageLoader, RecyclerView view) {
        super();
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;

        // Disk and memory caching plus ImageScaleType.NONE keep decoded thumbnails at their stored
        // size. RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory. default_image
        // covers the loading, empty-URI and failure cases, and loading starts after a 10 ms delay.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_image)
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image).delayBeforeLoading(10)
                .build();

    }

    /**
     * Only the reference is stored and no notify call is made, so the caller must refresh the
     * RecyclerView after changing data.
     */
    public void setAdapterData(List<LocalSelectAlbum> localAlbumDatas) {
        mLocalAlbumDatas = localAlbumDatas;
    }

    @Override
    public int getItemViewType(final int position) {
        // With an empty list getItemCount still reports 1, so position 0 lands in the else branch.
        // Otherwise the entry's file type is returned unchanged and matched against TYPE_IMAGE,
        // TYPE_VIDEO and TYPE_TIME in onCreateViewHolder.
        if (mLocalAlbumDatas != null && mLocalAlbumDatas.size() > 0) {
            return mLocalAlbumDatas.get(position).getLocalAlbum().getFileType();
        } else {
            return NO_PICTURE;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields one row, which binds as the placeholder.
        return mLocalAlbumDatas == null || mLocalAlbumDatas.size() == 0 ? 1 : mLocalAlbumDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {
        // The inflated views are not attached to parent yet (false), because the RecyclerView
        // attaches them itself when laying out rows.
        if (viewType == TYPE_IMAGE) {
            return new ImageViewHolder(mInflater.inflate(
                    R.layout.album_item_image, parent, false));
        } else if (viewType == TYPE_VIDEO) {
            return new VideoViewHolder(mInflater.inflate(
                    R.layout.album_item_video, parent, false));
        } else if (viewType == TYPE_TIME) {
            return new TimeViewHolder(mInflater.inflate(
                    R.layout.album_item_time, parent, false));
        } else if (viewType == NO_PICTURE) {
            return new ExceptionHolder(mInflater.inflate(
                    R.layout.album_item_exception, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The placeholder branch never touches mLocalAlbumDatas, which may be null here.
        if (holder instanceof ExceptionHolder) {
            ExceptionHolder vHolder = (ExceptionHolder) holder;
            vHolder.exceptionImage.setImageResource(R.drawable.nopic);
            vHolder.exceptionText.setText(R.string.no_pic_title);
        } else {
            // Reached only for non-placeholder holders, which exist only when the list was
            // non-empty when view types were chosen.
            LocalAlbum album = mLocalAlbumDatas.get(position).getLocalAlbum();
            if (holder instanceof TimeViewHolder) {
                // Date header rows show just the entry's date, formatted by guideFormatYMD.
                String fileDate = GuideDateUtils.guideFormatYMD(album.getFileDate());
                ((TimeViewHolder) holder).timeTextView.setText(fileDate);
            } else if (holder instanceof VideoViewHolder) {
                double latitude = album.getLatitude();
                double longtitude = album.getLongtitude();
                // Coordinates of exactly 0,0 mean "no location". INVISIBLE rather than GONE keeps
                // the icon's space, so the row layout does not shift.
                if (latitude == 0 && longtitude == 0) {
                    ((VideoViewHolder) holder).videoGpsImageView.setVisibility(View.INVISIBLE);
                } else {
                    ((VideoViewHolder) holder).videoGpsImageView.setVisibility(View.VISIBLE);
                }
                String fileName = album.getFileName();
                File videoThumbFile = SdcardUtils.CreateGuideFile(9, fileName, Constants.STORAGE_TYPE_INNER_SD);
                if (videoThumbFile.exists()) {
                    String uri = "file://" + SdcardUtils.CreateGuideFile(5, fileName, Constants.STORAGE_TYPE_INNER_SD).getAbsolutePath();
                    // If the view already requested this URI, the load is skipped so a rebind does
                    // not flash the placeholder. Otherwise the tag is updated before loading, so
                    // the callback can tell which request is current.
                    String tag = (String) ((VideoViewHolder) holder).videoImageView.getTag();
                    if (tag == null || !tag.equals(uri)) {
                        ((VideoViewHolder) holder).videoImageView.setTag(uri);
                        ((VideoViewHolder) holder).videoImageView
                                .setImageResource(R.drawable.default_image);
                        // loadImage, unlike displayImage, does not set the view itself, so the
                        // callback below decides whether the bitmap still belongs here.
                        mImageLoader.loadImage(uri, mDisplayImageOptions,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                                  Bitmap loadedImage) {
                                        // The tag check drops stale results. For example, a holder
                                        // requests A, is recycled for B and retagged B, and then A
                                        // finishes: A's URI no longer equals the tag, so B's row
                                        // keeps its placeholder or B's own bitmap.
                                        if (imageUri.equals(((VideoViewHolder) holder).videoImageView
                                                .getTag()))
                                            ((VideoViewHolder) holder).videoImageView.setImageBitmap(loadedImage);
                                    }
                                });
                    }

                } else {
                    // The tag is cleared with the picture, so a later bind of a thumbnail loads it.
                    ((VideoViewHolder) holder).videoImageView.setTag(null);
                    ((VideoViewHolder) holder).videoImageView
                            .setImageResource(R.drawable.default_image);
                }
                // Selection is re-applied on every bind, because a recycled holder may still show
                // the previous entry's mark.
                if (mLocalAlbumDatas.get(position).isSelected())
                    ((VideoViewHolder) holder).selectImage.setVisibility(View.VISIBLE);
                else
                    ((VideoViewHolder) holder).selectImage.setVisibility(View.INVISIBLE);
                if (mOnItemClickLitener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The position is read when the tap happens, not captured at bind
                            // time, so it reflects where the row is after later inserts or moves.
                            mOnItemClickLitener.selectClick(holder.itemView, holder.getPosition());
                        }
                    });
                }
            } else if (holder instanceof ImageViewHolder) {
                double latitude = album.getLatitude();
                double longtitude = album.getLongtitude();
                if (latitude == 0 && longtitude == 0) {
                    ((ImageViewHolder) holder).gpsImageView.setVisibility(View.INVISIBLE);
                } else {
                    ((ImageViewHolder) holder).gpsImageView.setVisibility(View.VISIBLE);
                }
                String fileName = album.getFileName();
                String uri = "file://" + (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png") ? SdcardUtils.getGuideRootFilePath(1, album) : SdcardUtils.getGuideRootFilePath(1, album));
                String tag = (String) ((ImageViewHolder) holder).albumImageView.getTag();
                // Same tag scheme as the video branch: skip if already requested, otherwise tag
                // first and show the placeholder until the bitmap arrives.
                if (tag == null || !tag.equals(uri)) {
                    ((ImageViewHolder) holder).albumImageView.setTag(uri);
                    ((ImageViewHolder) holder).albumImageView
                            .setImageResource(R.drawable.default_image);
                    mImageLoader.loadImage(uri, mDisplayImageOptions,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    // Sets the bitmap only if the view's tag still equals this
                                    // request's URI, so a recycled row never shows another entry's
                                    // photo.
                                    if (imageUri.equals(((ImageViewHolder) holder).albumImageView
                                            .getTag()))
                                        ((ImageViewHolder) holder).albumImageView
                                                .setImageBitmap(loadedImage);
                                }
                            });
                }
                if (mLocalAlbumDatas.get(position).isSelected())
                    ((ImageViewHolder) holder).selectImage.setVisibility(View.VISIBLE);
                else
                    ((ImageViewHolder) holder).selectImage.setVisibility(View.INVISIBLE);
                if (mOnItemClickLitener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mOnItemClickLitener.selectClick(holder.itemView, holder.getPosition());
                        }
                    });
                }
            }
        }

    }

    /**
     * Holds the text view for a date header row.
     */
    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeTextView;

        public TimeViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.time_text);
        }
    }

    /**
     * Holds a photo row's views: thumbnail, location icon and selection mark.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView albumImageView;
        ImageView gpsImageView;
        ImageView selectImage;

        public ImageViewHolder(View itemView) {
            super(itemView);
            albumImageView = itemView.findViewById(R.id.album_image);
            gpsImageView = itemView.findViewById(R.id.gps_icon_image);
            selectImage = itemView.findViewById(R.id.select_image);
        }
    }

    /**
     * Holds a video row's views; binding sets the thumbnail, location icon and selection mark.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView videoImageView;
        ImageView videoPlayImageView;
        ImageView videoGpsImageView;
        ImageView selectImage;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoImageView = itemView.findViewById(R.id.album_video_image);
            videoPlayImageView = itemView.findViewById(R.id.video_play_icon);
            videoGpsImageView = itemView.findViewById(R.id.gps_icon_image);
            selectImage = itemView.findViewById(R.id.select_image);
        }
    }

    /**
     * Holds the placeholder row's image and message, which binding sets to the nopic drawable and
     * no_pic_title text.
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
     * A listener whose completion callback does nothing.
     */
    public static class ImageLoadingListenerImpl extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }

    /**
     * item的点击事件处理
     */
    public interface OnItemClickLitener {

        /**
         * Receives the tapped row's view and its current adapter position.
         */
        void selectClick(View view, int position);
    }

}
