/*
 * Binds a list of remote FTP album entries into a RecyclerView, choosing one of three row layouts
 * per entry: an exception row when the FTP listing is empty or the Wi-Fi connection failed, a
 * picture row, or a video row. getItemViewType classifies each item, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder fills that holder from the FtpItemObj at the same
 * position. Picture rows fetch their thumbnail through the shared ImageLoader from an FTP path
 * built by FTPUtils, and a view tag guards the result so a recycled row does not take a bitmap
 * meant for another item. Picture and video rows both show a download-status icon and a selection
 * mark, and they forward clicks to the RemoteImageAndVideoOnitemClick callback. The list starts
 * null, so no rows appear until setData is called.
 */
package com.valvatec.fos.album.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.R;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.utils.FTPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AlbumRemoteImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	/**
	 * Loader supplied by the caller; picture rows use it to fetch thumbnails by FTP path.
	 */
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	
	/**
	 * View-type codes returned by getItemViewType; onCreateViewHolder maps each one to its own
	 * layout and holder class.
	 */
	private static final int NORMAL_VIDEO = 0;
	private static final int NORMAL_IMG = 1;
	private static final int EXCEPTION = 2;
	
	private DisplayImageOptions mDisplayImageOptions;
	private RemoteImageAndVideoOnitemClick remoteImageAndVideoOnitemClick;
	/**
	 * Held by reference, not copied, so later changes the caller makes to this list show up only
	 * after the next notify call.
	 */
	private List<FtpItemObj> list;
	
	
	/**
	 * The RecyclerView argument is not stored. The options cache bitmaps in memory and on disk,
	 * skip scaling, and decode as RGB_565. They show default_image while loading, for an empty URI
	 * and on failure, and wait 10 ms before each load starts.
	 */
	public AlbumRemoteImageAdapter(Context context, ImageLoader mImageLoader, RecyclerView mAlbumRecyclerView, RemoteImageAndVideoOnitemClick remoteImageAndVideoOnitemClick) {
		this.mImageLoader = mImageLoader;
		this.remoteImageAndVideoOnitemClick=remoteImageAndVideoOnitemClick;
		mInflater = LayoutInflater.from(context);
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showStubImage(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).delayBeforeLoading(10)
				.build();
	}
	/**
	 * @param list item列表
	 */
	public void setData(List<FtpItemObj> list){
		// Replacing the list invalidates every position, so the full-refresh notify is used
		// instead of a ranged one.
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public int getItemCount() {
		// A null list reads as zero rows, so the RecyclerView asks for no view types or bindings
		// before setData runs.
		return list==null?0:list.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (list != null && list.size() > 0) {
			FtpItemObj itemObj = list.get(position);
			// The two error flags are checked before the picture flag, so a flagged item always
			// gets the exception row, even if it is also a picture.
			if (itemObj.isIsftpEmpty() || itemObj.isWifiConnectFailed()) {
				return EXCEPTION;
			}else {
				if (itemObj.isPicture()) {
					return NORMAL_IMG;
				}
				// Any item that is neither flagged nor a picture is treated as a video.
				return NORMAL_VIDEO;
			}
		}else {
			return -1;
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// position is used only here; the click listeners below read the holder's position at
		// click time instead.
		final FtpItemObj ftpItemObj = list.get(position);
		if (holder instanceof ExceptionHolder) {
			// If both flags are set, the empty-listing message wins because it is tested first.
			if (ftpItemObj.isIsftpEmpty()) {
				((ExceptionHolder)holder).exceptionImage.setImageResource(R.drawable.nopic);
				((ExceptionHolder)holder).exceptionText.setText(R.string.no_pic_title);
			}else if (ftpItemObj.isWifiConnectFailed()) {
				((ExceptionHolder)holder).exceptionImage.setImageResource(R.drawable.nowife);
				((ExceptionHolder)holder).exceptionText.setText(R.string.no_wifi_title);
			}
			
		}else if(holder instanceof RemoteImageHolder){
			String fileName = ftpItemObj.getFtpFile().getName();
			// The path combines the item's remote directory with the file name. It is the key
			// passed to the image loader and is also stored as the view tag.
			final String ftpPath = FTPUtils.constructorFtpPath(ftpItemObj.getFtpRemoteDir(), fileName);
			Log.v("YYF", "图片fileName="+fileName +" ftpItemObj.getFtpRemoteDir()="+ftpItemObj.getFtpRemoteDir());
			// The tag records which path this ImageView last started loading. When a row is
			// rebound to the same path, it skips both the reload and the placeholder reset.
			String loadingUriStr =(String) ((RemoteImageHolder)holder).remoteImageView.getTag();
			if (loadingUriStr == null || !loadingUriStr.equals(ftpPath) ) {
				((RemoteImageHolder)holder).remoteImageView.setTag(ftpPath);
				((RemoteImageHolder)holder).remoteImageView.setImageResource(R.drawable.default_image);
				// loadImage does not attach the bitmap to a view, so the completion callback below
				// sets it by hand.
				mImageLoader.loadImage(ftpPath, mDisplayImageOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) {
						// The row may have been recycled for another path while the load ran. Only
						// a result whose URI still matches the current tag is shown, which keeps
						// stale thumbnails off reused rows.
						if(imageUri.equals(((RemoteImageHolder)holder).remoteImageView.getTag())){
							((RemoteImageHolder)holder).remoteImageView.setImageBitmap(loadedImage);
						}
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
				
			}
			int progress = 0;
			DownLoadStatus downStatue = ftpItemObj.getDownStatus();
			// The status icon is hidden with INVISIBLE rather than GONE, so the row keeps the same
			// layout in every state.
			switch (downStatue) {
			case NODOWNLOAD:
				((RemoteImageHolder)holder).downStatusImage.setVisibility(View.INVISIBLE);
				break;
			case WAITTIINGDOWNLOAD:
				((RemoteImageHolder)holder).downStatusImage.setVisibility(View.VISIBLE);
				((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_un);
				break;
			case DOWNLOADING:
				((RemoteImageHolder)holder).downStatusImage.setVisibility(View.VISIBLE);
				progress = ftpItemObj.getProgress();
				// Progress is bucketed in steps of 6. For example, 47 falls in 42 to 47 and shows
				// download_42, and 90 to 99 shows download_100. A value below 0 or at 100 or above
				// matches no branch, so the icon keeps whatever drawable it had before, possibly
				// from another item if the row was recycled.
				if (progress >= 0 && progress < 6) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_un);
				} else if (progress >= 6 && progress < 12) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_6);
				} else if (progress >= 12 && progress < 18) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_12);
				} else if (progress >= 18 && progress < 24) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_18);
				} else if (progress >= 24 && progress < 30) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_24);
				} else if (progress >= 30 && progress < 36) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_30);
				} else if (progress >= 36 && progress < 42) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_36);
				} else if (progress >= 42 && progress < 48) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_42);
				} else if (progress >= 48 && progress < 54) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_48);
				} else if (progress >= 54 && progress < 60) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_54);
				} else if (progress >= 60 && progress < 66) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_60);
				} else if (progress >= 66 && progress < 72) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_66);
				} else if (progress >= 72 && progress < 78) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_72);
				} else if (progress >= 78 && progress < 84) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_78);
				} else if (progress >= 84 && progress < 90) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_84);
				} else if (progress >= 90 && progress < 100) {
					((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.download_100);
				}
				break;

			// FINISH and EXIST show the same success icon, so the user cannot tell a fresh
			// download from a file that is already on the device.
			case FINISH:
				((RemoteImageHolder)holder).downStatusImage.setVisibility(View.VISIBLE);
				((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.remote_down_succ);
				break;
			case EXIST:
				((RemoteImageHolder)holder).downStatusImage.setVisibility(View.VISIBLE);
				((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.remote_down_succ);
				break;
			case FAILED:
				((RemoteImageHolder)holder).downStatusImage.setVisibility(View.VISIBLE);
				((RemoteImageHolder)holder).downStatusImage.setImageResource(R.drawable.remote_down_failed);
				break;
			default:
				break;
			}
			
			// The selection mark follows isChecked on every bind, which resets any state left over
			// from a recycled row.
			if (ftpItemObj.isChecked()) {
				((RemoteImageHolder)holder).selectImage.setVisibility(View.VISIBLE);
			}else {
				((RemoteImageHolder)holder).selectImage.setVisibility(View.INVISIBLE);
			}
			
			
			// The callback is fixed in the constructor, so either every picture row gets a
			// listener or none does.
			if (remoteImageAndVideoOnitemClick!=null) {
				//点击事件  
		        holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getPosition is read when the click happens, not captured at bind time,
						// so the reported index follows any shifts in the adapter since binding.
						remoteImageAndVideoOnitemClick.remoteImageClick(holder.itemView, holder.getPosition(), ftpItemObj.isPicture());
					}
		        });
			}
		}else if(holder instanceof RemoteVideoHolder){
			ftpItemObj.getFtpFile().getName();
			
			RemoteVideoHolder vHolder = (RemoteVideoHolder) holder;
			// Video rows never load a remote thumbnail; each bind shows the static default image.
			vHolder.remoteVideoView.setImageResource(R.drawable.default_image);
			
			int progress = 0;
			DownLoadStatus downStatue = ftpItemObj.getDownStatus();
			Log.v("PPP", "AlbumRemoteImageAdapter "+ftpItemObj.getFtpFile().getName()+" status="+downStatue);
			// Same status-to-icon mapping as the picture branch, including the 6-step progress
			// buckets and the unmatched values below 0 or from 100 up.
			switch (downStatue) {
			case NODOWNLOAD:
				vHolder.downStatusImage.setVisibility(View.INVISIBLE);
				break;
			case WAITTIINGDOWNLOAD:
				vHolder.downStatusImage.setVisibility(View.VISIBLE);
				vHolder.downStatusImage.setImageResource(R.drawable.download_un);
				break;
			case DOWNLOADING:
				vHolder.downStatusImage.setVisibility(View.VISIBLE);
				progress = ftpItemObj.getProgress();
				if (progress >= 0 && progress < 6) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_un);
				} else if (progress >= 6 && progress < 12) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_6);
				} else if (progress >= 12 && progress < 18) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_12);
				} else if (progress >= 18 && progress < 24) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_18);
				} else if (progress >= 24 && progress < 30) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_24);
				} else if (progress >= 30 && progress < 36) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_30);
				} else if (progress >= 36 && progress < 42) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_36);
				} else if (progress >= 42 && progress < 48) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_42);
				} else if (progress >= 48 && progress < 54) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_48);
				} else if (progress >= 54 && progress < 60) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_54);
				} else if (progress >= 60 && progress < 66) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_60);
				} else if (progress >= 66 && progress < 72) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_66);
				} else if (progress >= 72 && progress < 78) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_72);
				} else if (progress >= 78 && progress < 84) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_78);
				} else if (progress >= 84 && progress < 90) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_84);
				} else if (progress >= 90 && progress < 100) {
					vHolder.downStatusImage.setImageResource(R.drawable.download_100);
				}
				break;

			case FINISH:
				vHolder.downStatusImage.setVisibility(View.VISIBLE);
				vHolder.downStatusImage.setImageResource(R.drawable.remote_down_succ);
				break;
			case EXIST:
				vHolder.downStatusImage.setVisibility(View.VISIBLE);
				vHolder.downStatusImage.setImageResource(R.drawable.remote_down_succ);
				break;
			case FAILED:
				vHolder.downStatusImage.setVisibility(View.VISIBLE);
				vHolder.downStatusImage.setImageResource(R.drawable.remote_down_failed);
				break;
			
			default:
				break;
			}
			
			if (ftpItemObj.isChecked()) {
				vHolder.selectImage.setVisibility(View.VISIBLE);
			}else {
				vHolder.selectImage.setVisibility(View.INVISIBLE);
			}
			
			
			if (remoteImageAndVideoOnitemClick!=null) {
				//点击事件  
		        holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike the picture click, no isPicture flag is passed, because the
						// callback method itself marks the row as a video.
						remoteImageAndVideoOnitemClick.remoteVideoClick(holder.itemView, holder.getPosition());
					}
		        });
			}
		}
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Only the three view-type codes are handled; any other value falls to default and returns
		// a null holder.
		switch (viewType) {
		case NORMAL_VIDEO:
			holder = new RemoteVideoHolder(mInflater.inflate(R.layout.album_item_remote_video, parent, false));
			break;
		case NORMAL_IMG:
			holder = new RemoteImageHolder(mInflater.inflate(R.layout.album_item_remote_image, parent, false));
			break;
		case EXCEPTION:
			holder = new ExceptionHolder(mInflater.inflate(R.layout.album_item_exception, parent, false));
			break;
		default:
			break;
		}
		return holder;
	}
	
	
	/**
	 * The video layout uses the same view ids as the picture layout, so the status and selection
	 * fields are found the same way in both holders.
	 */
	class RemoteVideoHolder extends RecyclerView.ViewHolder {
		ImageView remoteVideoView;
		ImageView downStatusImage;
		ImageView selectImage;
		public RemoteVideoHolder(View itemView) {
			super(itemView);
			remoteVideoView = itemView.findViewById(R.id.album_image);
			downStatusImage = itemView.findViewById(R.id.download_status_image);
			selectImage = itemView.findViewById(R.id.select_image);
		}

	}
	
	class RemoteImageHolder extends RecyclerView.ViewHolder {
		ImageView remoteImageView;
		ImageView downStatusImage;
		ImageView selectImage;
		public RemoteImageHolder(View itemView) {
			super(itemView);
			remoteImageView = itemView.findViewById(R.id.album_image);
			downStatusImage = itemView.findViewById(R.id.download_status_image);
			selectImage = itemView.findViewById(R.id.select_image);
		}
	}
	
	/**
	 * The resource id is spelled excetion_image here and must match the id in album_item_exception
	 * exactly.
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
	 * 不同类型图片的点击回调接口
	 * 
	 */
	public interface RemoteImageAndVideoOnitemClick {
		/**
		 * Called for picture rows with the clicked item view, its adapter position when clicked,
		 * and the item's picture flag.
		 */
		public void remoteImageClick(View view, int position, boolean isPicture);
		/**
		 * Called for video rows with the clicked item view and its adapter position when clicked.
		 */
		public void remoteVideoClick(View view, int position);
	}
	
}
