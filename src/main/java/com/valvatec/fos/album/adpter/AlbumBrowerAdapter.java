/*
 * Supplies the pages of a ViewPager that shows one album item at a time at full size, drawn from
 * one of three lists picked by the browser type: local album entries, FTP items or EZShare items.
 * Callers set the type with setBrowserType and pass a list through one of the data setters, which
 * mark the adapter through setDelete and notify the pager. instantiateItem inflates a page holding
 * a zoomable PhotoView and a status overlay, and loads the image through the shared ImageLoader
 * from a local file or a remote path, depending on the item's download status. The overlay either
 * starts AlbumVideoActivity or hands the item to the DownLoadFile listener, and the page last made
 * primary is kept for getPrimaryItem.
 */
package com.valvatec.fos.album.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvatec.fos.Constants;
import com.valvatec.fos.R;
import com.valvatec.fos.album.AlbumVideoActivity;
import com.valvatec.fos.album.view.zoomview.PhotoView;
import com.valvatec.fos.model.DownLoadStatus;
import com.valvatec.fos.model.EZShareItemObj;
import com.valvatec.fos.model.FtpItemObj;
import com.valvatec.fos.model.LocalAlbum;
import com.valvatec.fos.utils.FTPUtils;
import com.valvatec.fos.utils.SdcardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.List;

public class AlbumBrowerAdapter extends PagerAdapter {
	 /**
	  * Chooses which list backs getCount and instantiateItem; a value matching none of the
	  * Constants TYPE_ values gives zero pages.
	  */
	 private int type;
	 private List<LocalAlbum> localAlbumList;
	 private List<FtpItemObj> ftpItemObjList;
	 private List<EZShareItemObj> ezShareItemObjList;
	 private ImageLoader mImageLoader;
	 private DisplayImageOptions mDisplayImageOptions;
	 private Context context;
	 private DownLoadFile downLoadFile;
	 /**
	  * Set by setDelete and read by getItemPosition to make the pager rebuild its pages.
	  */
	 private boolean isDelete = false;
	 /**
	  * When context is null nothing is assigned, not even the loader or the display options, so a
	  * non-null context is needed before any page is built.
	  */
	 public AlbumBrowerAdapter(Context context,ImageLoader mImageLoader,DownLoadFile downLoadFile) {
		if(context!=null){
			this.context =context;
			this.downLoadFile =downLoadFile;
			this.mImageLoader = mImageLoader;
			// Images are cached in memory and on disk and are not scaled; RGB_565 uses 2 bytes per
			// pixel instead of 4, and default_image is shown while loading, for an empty URI and
			// on failure, after a 20 ms delay.
			mDisplayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.default_image)
			.showImageOnLoading(R.drawable.default_image)
			.showImageForEmptyUri(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image)
			.delayBeforeLoading(20)
			.build();
		}
	}
	 
	 /**
	  * Sends no notification, so set the type before calling a data setter; otherwise getCount
	  * runs against the old type.
	  */
	 public void setBrowserType(int type){
		 this.type =type;
	 }
	 
	 /**
	  * One list serves both TYPE_REMOTE_IMAGE and TYPE_REMOTE_VIDEO.
	  */
	 public void setRemoteData(List<FtpItemObj> ftpItemObjList){
		this.ftpItemObjList =ftpItemObjList;
		// Marked before notifying, because notifyDataSetChanged asks getItemPosition about each
		// page and must then get POSITION_NONE so stale pages are recreated.
		setDelete();
		notifyDataSetChanged();
	 }
	 
	 public void setLocalData(List<LocalAlbum> localAlbumList){
		 this.localAlbumList =localAlbumList;
		setDelete();
		notifyDataSetChanged();
	 }
	 
	/**
	 * Backs both TYPE_ZESHARE_IMAGE and TYPE_ZESHARE_VIDEO, and marks and notifies in the same
	 * order as the other setters.
	 */
	public void setEZShareata(List<EZShareItemObj> ezShareItemObjList){
		this.ezShareItemObjList=ezShareItemObjList;
		setDelete();
		notifyDataSetChanged();
	} 
	
	@Override
	public int getCount() {
		// Example: type TYPE_REMOTE_VIDEO with 5 FTP items gives 5; a null list or an unmatched
		// type gives 0.
		int count =0;
		if (type==Constants.TYPE_LOCAL) {
			count = localAlbumList!=null?localAlbumList.size():0;
		}else if (type==Constants.TYPE_REMOTE_IMAGE) {
			count = ftpItemObjList!=null?ftpItemObjList.size():0;
		}else if (type==Constants.TYPE_REMOTE_VIDEO) {
			count = ftpItemObjList!=null?ftpItemObjList.size():0;
		}else if (type==Constants.TYPE_ZESHARE_IMAGE) {
			count = ezShareItemObjList!=null?ezShareItemObjList.size():0;
		}else if (type==Constants.TYPE_ZESHARE_VIDEO) {
			count = ezShareItemObjList!=null?ezShareItemObjList.size():0;
		}
		return count; 
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own root view, the object returned by instantiateItem.
		return view == object;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@SuppressLint({ "SdCardPath", "InflateParams" })
	@Override
	public Object instantiateItem(View view, int postion) {
		// Inflated with no parent and added to the pager only after its content is set.
		View itemView =LayoutInflater.from(context).inflate(R.layout.album_item_big_brower, null);
		final PhotoView photoView =itemView.findViewById(R.id.bigimage_imageview);
		final ImageView statusView =itemView.findViewById(R.id.bigimage_status);
		if(type==Constants.TYPE_LOCAL){ //本地相册
			final LocalAlbum localAlbum =localAlbumList.get(postion);
			// fileType 0 is shown as a picture with no overlay, and fileType 1 gets the play
			// overlay.
			if(localAlbum.getFileType()==0){
				String fileName =localAlbum.getFileName();
				// The checks are case-sensitive: "a.JPG" matches none of them, so the path is
				// built with code 1 rather than 7.
				boolean jpg =fileName.endsWith(".jpg");
				boolean jpeg =fileName.endsWith(".jpeg");
				boolean png =fileName.endsWith(".png");
				boolean hasImageExtension =jpg||jpeg||png;
				String filePath =hasImageExtension?SdcardUtils.getGuideRootFilePath(7,localAlbum):
					                   SdcardUtils.getGuideRootFilePath(1,localAlbum);
				statusView.setVisibility(View.INVISIBLE);//没有状态
				mImageLoader.displayImage("file://" + filePath,photoView,mDisplayImageOptions);
			}
			else if(localAlbum.getFileType()==1){
				String fileName =localAlbum.getFileName();
				File file =SdcardUtils.CreateGuideFile(9, fileName, Constants.STORAGE_TYPE_INNER_SD);
				// Whether the file built with code 9 exists decides between loading the file built
				// with code 5 and showing the default image.
				if(file.exists()){
					String filePath =SdcardUtils.CreateGuideFile(5, fileName, Constants.STORAGE_TYPE_INNER_SD).getAbsolutePath();
					mImageLoader.displayImage("file://" + filePath,photoView,mDisplayImageOptions);
				}else{
					photoView.setImageResource(R.drawable.default_image);
				}
				statusView.setVisibility(View.VISIBLE);
				statusView.setImageResource(R.drawable.play_icon_big);
				statusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String filePath =null;
						Intent intent =new Intent();
						intent.setClass(context, AlbumVideoActivity.class);
						//区分播放的文件，从指定的目录获取视频文件
						if(localAlbum.getFileName().endsWith(".mp4")){
							filePath =SdcardUtils.getGuideRootFilePath(8,localAlbum);
						}else{
							filePath =SdcardUtils.getGuideRootFilePath(4,localAlbum);
							File file =new File(filePath);
							if(!file.exists()){
								filePath =SdcardUtils.getGuideRootFilePath(9,localAlbum);
							}
						}
						// AlbumVideoActivity reads the full path from the "video_file_name" extra.
						intent.putExtra("video_file_name", filePath);
						context.startActivity(intent);
					}
				});
			}
		}else if(type==Constants.TYPE_REMOTE_IMAGE){
			final FtpItemObj ftpItemObj =ftpItemObjList.get(postion);
			boolean isFile =true;
			String fileName =ftpItemObj.getFtpFile().getName();
			String filePath = "";
			statusView.setVisibility(View.VISIBLE);
			// The FTP path is the default source; FINISH and EXIST replace it with a local path
			// below.
			filePath =FTPUtils.constructorFtpPath(ftpItemObj.getFtpRemoteDir(), fileName);//没下下来，就从ftp端显示
			DownLoadStatus status =ftpItemObj.getDownStatus();
			switch (status) {
				case NODOWNLOAD:
					statusView.setImageResource(R.drawable.download_big_un);
					isFile =false;
					break;
				case WAITTIINGDOWNLOAD:
					statusView.setImageResource(R.drawable.download_big_un);
					isFile =false;
					break;
				case DOWNLOADING:
					// Progress picks one of the step images in bands of 6, for example 37 falls in
					// 36..41 and shows download_big_36; a value matching no band sets no image
					// here.
					int progress =ftpItemObj.getProgress();
					isFile =false;
					if(progress>=0&&progress<6){
						statusView.setImageResource(R.drawable.download_big_un);
					}else if(progress>=6&&progress<12){
						statusView.setImageResource(R.drawable.download_big_6);
					}else if(progress>=12&&progress<18){
						statusView.setImageResource(R.drawable.download_big_12);
					}else if(progress>=18&&progress<24){
						statusView.setImageResource(R.drawable.download_big_18);
					}else if(progress>=24&&progress<30){
						statusView.setImageResource(R.drawable.download_big_24);
					}else if(progress>=30&&progress<36){
						statusView.setImageResource(R.drawable.download_big_30);
					}else if(progress>=36&&progress<42){
						statusView.setImageResource(R.drawable.download_big_36);
					}else if(progress>=42&&progress<48){
						statusView.setImageResource(R.drawable.download_big_42);
					}else if(progress>=48&&progress<54){
						statusView.setImageResource(R.drawable.download_big_48);
					}else if(progress>=54&&progress<60){
						statusView.setImageResource(R.drawable.download_big_54);
					}else if(progress>=60&&progress<66){
						statusView.setImageResource(R.drawable.download_big_60);
					}else if(progress>=66&&progress<72){
						statusView.setImageResource(R.drawable.download_big_66);
					}else if(progress>=72&&progress<78){
						statusView.setImageResource(R.drawable.download_big_72);
					}else if(progress>=78&&progress<84){
						statusView.setImageResource(R.drawable.download_big_78);
					}else if(progress>=84&&progress<90){
						statusView.setImageResource(R.drawable.download_big_84);
					}else if(progress>=90&&progress<94){
						statusView.setImageResource(R.drawable.download_big_90);
					}else if(progress>=94&&progress<100){
						statusView.setImageResource(R.drawable.download_big_100);
					}
					break;
				case FINISH:
					// FINISH and EXIST are handled alike: the overlay is hidden and the image
					// loads from inner storage built with code 1.
					isFile =true;
					statusView.setVisibility(View.INVISIBLE);
					filePath =SdcardUtils.getGuideRootFilePathByFullname(1, fileName, Constants.STORAGE_TYPE_INNER_SD);
					break;
				case EXIST:
					isFile =true;
					statusView.setVisibility(View.INVISIBLE);
					filePath =SdcardUtils.getGuideRootFilePathByFullname(1, fileName, Constants.STORAGE_TYPE_INNER_SD);
					break;
				default:
					isFile =false;
					break;
			}
			mImageLoader.displayImage((isFile?"file://" + filePath:filePath), photoView, mDisplayImageOptions);
			statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the item together with its page index, so the listener can match the
					// download to the page.
					downLoadFile.downLoadFile(ftpItemObj, postion);
				}
			});
			
		}else if(type==Constants.TYPE_REMOTE_VIDEO){
			// Remote videos load no picture; the page shows the default image and the overlay
			// reflects the download status.
			final FtpItemObj ftpItemObj =ftpItemObjList.get(postion);
			ftpItemObj.getFtpFile().getName();
			statusView.setVisibility(View.VISIBLE);
			DownLoadStatus status =ftpItemObj.getDownStatus();
			switch (status) {
				case NODOWNLOAD:
					statusView.setImageResource(R.drawable.download_big_un);
					break;
				case WAITTIINGDOWNLOAD:
					statusView.setImageResource(R.drawable.download_big_un);
					break;
				case DOWNLOADING:	
					int progress =ftpItemObj.getProgress();
					if(progress>=0&&progress<6){
						statusView.setImageResource(R.drawable.download_big_un);
					}else if(progress>=6&&progress<12){
						statusView.setImageResource(R.drawable.download_big_6);
					}else if(progress>=12&&progress<18){
						statusView.setImageResource(R.drawable.download_big_12);
					}else if(progress>=18&&progress<24){
						statusView.setImageResource(R.drawable.download_big_18);
					}else if(progress>=24&&progress<30){
						statusView.setImageResource(R.drawable.download_big_24);
					}else if(progress>=30&&progress<36){
						statusView.setImageResource(R.drawable.download_big_30);
					}else if(progress>=36&&progress<42){
						statusView.setImageResource(R.drawable.download_big_36);
					}else if(progress>=42&&progress<48){
						statusView.setImageResource(R.drawable.download_big_42);
					}else if(progress>=48&&progress<54){
						statusView.setImageResource(R.drawable.download_big_48);
					}else if(progress>=54&&progress<60){
						statusView.setImageResource(R.drawable.download_big_54);
					}else if(progress>=60&&progress<66){
						statusView.setImageResource(R.drawable.download_big_60);
					}else if(progress>=66&&progress<72){
						statusView.setImageResource(R.drawable.download_big_66);
					}else if(progress>=72&&progress<78){
						statusView.setImageResource(R.drawable.download_big_72);
					}else if(progress>=78&&progress<84){
						statusView.setImageResource(R.drawable.download_big_78);
					}else if(progress>=84&&progress<90){
						statusView.setImageResource(R.drawable.download_big_84);
					}else if(progress>=90&&progress<94){
						statusView.setImageResource(R.drawable.download_big_90);
					}else if(progress>=94&&progress<100){
						statusView.setImageResource(R.drawable.download_big_100);
					}
					break;
				case FINISH:
					// Once downloaded, the overlay switches to the play icon, but a click still
					// goes to the listener rather than to the player.
					statusView.setImageResource(R.drawable.play_icon_big);
					break;
				case EXIST:
					statusView.setImageResource(R.drawable.play_icon_big);
					break;
				default:
					break;
			}
			photoView.setImageResource(R.drawable.default_image);
			statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					downLoadFile.downLoadFile(ftpItemObj, postion);
				}
			});
		}else if(type==Constants.TYPE_ZESHARE_IMAGE){
			// Starts from the item's image URL and switches to a local path, built with code 7,
			// once the file is downloaded or already present.
			final  EZShareItemObj ezShareItemObj =ezShareItemObjList.get(postion);
			boolean isFile =true;
			String remoteFile =ezShareItemObj.getEzFile().getImgURL();
			String fileName =ezShareItemObj.getEzFile().getName();
			statusView.setVisibility(View.VISIBLE);
			DownLoadStatus status =ezShareItemObj.getDownStatus();
			switch (status) {
				case NODOWNLOAD:
					statusView.setImageResource(R.drawable.download_big_un);
					isFile =false;
					break;
				case WAITTIINGDOWNLOAD:
					statusView.setImageResource(R.drawable.download_big_un);
					isFile =false;
					break;
				case FINISH:
					isFile =true;
					remoteFile =SdcardUtils.getGuideRootFilePathByFullname(7, fileName, Constants.STORAGE_TYPE_INNER_SD);
					statusView.setVisibility(View.INVISIBLE);
							break;
				case EXIST:
					isFile =true;
					statusView.setVisibility(View.INVISIBLE);
					remoteFile =SdcardUtils.getGuideRootFilePathByFullname(7, fileName, Constants.STORAGE_TYPE_INNER_SD);
					break;
				default:
					isFile =false;
					break;
				} 
				mImageLoader.displayImage((isFile?"file://" + remoteFile:remoteFile), photoView, mDisplayImageOptions);
				statusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downLoadFile.downLoadFile(ezShareItemObj, postion);
					}
				});
		}else if(type==Constants.TYPE_ZESHARE_VIDEO){
			final EZShareItemObj ezShareItemObj =ezShareItemObjList.get(postion);
			// DOWNLOADING sets no icon in this branch, so the overlay stays visible with no image
			// until the status changes and the page is rebuilt.
			statusView.setVisibility(View.VISIBLE);
			ezShareItemObj.getEzFile().getImgURL();
			DownLoadStatus status =ezShareItemObj.getDownStatus();
			switch (status) {
				case NODOWNLOAD:
					statusView.setImageResource(R.drawable.download_big_un);
					break;
				case WAITTIINGDOWNLOAD:
					statusView.setImageResource(R.drawable.download_big_un);
					break;
				case DOWNLOADING:	
					break;
				case FINISH:
					statusView.setImageResource(R.drawable.play_icon_big);
					break;
				case EXIST:
					statusView.setImageResource(R.drawable.play_icon_big);
					break;
				default:
					break;
			} 
			statusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    downLoadFile.downLoadFile(ezShareItemObj, postion);
				}
			});
		}
		((ViewPager) view).addView(itemView, 0);
		// The page was added at index 0 and is returned as its own key for isViewFromObject and
		// destroyItem.
		return itemView;
	}
	/**
	 * The page the pager last reported as primary; it stays null until the pager first calls
	 * setPrimaryItem.
	 */
	private View mCurrentView;
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		mCurrentView = (View) object;
	}
	
	/**
	 * Lets the owner reach the visible page's views, such as its PhotoView.
	 */
	public View getPrimaryItem(){
		return mCurrentView;
	}
	
	/**
	 * Raises the flag read by getItemPosition; called by each data setter before notifying.
	 */
	public void setDelete(){
		this.isDelete =true;
	}
	
	@Override
	public int getItemPosition(Object object) {
        if(isDelete){
        	return POSITION_NONE;
        }
        return super.getItemPosition(object);
  }
	
    /**
     * Gets the overlay clicks for FTP and EZShare items, one overload per item type, each with the
     * page index.
     */
    public interface DownLoadFile{
    	public void downLoadFile(FtpItemObj itemObj,int position);
    	public void downLoadFile(EZShareItemObj itemObj,int position);
    }
}
