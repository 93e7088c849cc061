/*
 * Fills a RecyclerView with one image per drawable resource id from the array given to setData,
 * and gives the selected position a different background. selectPostion starts at 0, so the first
 * item is marked until setSelectItem is called. setSelectItem redraws every row, but setData does
 * not notify, so the caller must refresh after it. Clicks go to the listener with the row's
 * position, and picking the new selection is left to the listener.
 */
package com.valvatec.fos.setting.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.R;

public class ReticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickLitener {
        void selectClick(View view, int position);
    }

    private Context mContext;
    private int[] colorResIdArr;
    private int selectPostion;
    private OnItemClickLitener mOnItemClickLitener;

    public ReticleAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(int[] colorResIdArr){
        this.colorResIdArr = colorResIdArr;
    }
    public void setSelectItem(int index) {
        this.selectPostion = index;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.reticle_item, null);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int colorResId = colorResIdArr[position];
        ((ImageViewHolder)holder).imageView.setImageResource(colorResId);
        // Both branches set a background because holders are reused and would otherwise keep the
        // one from the row they showed before.
        if(selectPostion == position) {
            ((ImageViewHolder)holder).imageView.setBackgroundResource(R.drawable.reticle_item_select_bg);
        }
        else {
            ((ImageViewHolder)holder).imageView.setBackgroundResource(R.drawable.reticle_item_normal_bg);
        }

        ((ImageViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // The position is read from the holder when clicked, not captured at bind
                    // time.
                    mOnItemClickLitener.selectClick(holder.itemView, holder.getPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // No data gives an empty list instead of a crash.
        return colorResIdArr == null ? 0 : colorResIdArr.length;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.reticle_img);
        }
    }
}
