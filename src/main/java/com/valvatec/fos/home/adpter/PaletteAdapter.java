/*
 * Shows palette names from the palletname_arr string array as RecyclerView rows and highlights one
 * selected row. A tap calls setSelection, which stores the index, sends it as a byte through
 * UdpClientManager and rebinds every row. setDefaultSelection marks a row without sending
 * anything. Row count and labels come only from the name array, not from the list given to
 * setData.
 */
package com.valvatec.fos.home.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valvatec.fos.R;
import com.valvatec.fos.udp.UdpClientManager;

import java.util.ArrayList;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteHoldView> {

    private Context mContext;
    private ArrayList<int[]> mPalletList = new ArrayList<>();
    /**
     * Index of the highlighted row; as an int field it starts at 0, so the first row is
     * highlighted until a selection is set.
     */
    private int selection;

    private String[] palleteNameArr = null;


    public PaletteAdapter(Context context) {
        this.mContext = context;
        palleteNameArr = this.mContext.getResources().getStringArray(R.array.palletname_arr);
    }

    public void setData(ArrayList<int[]> paletteList) {
        this.mPalletList = paletteList;
        notifyDataSetChanged();
    }

    public void setSelection(int position) {
        selection = position;
        // The cast keeps only the low 8 bits, so indices above 127 arrive as negative bytes; for
        // example 130 becomes -126.
        UdpClientManager.getInstance().setPalette((byte) position);
        notifyDataSetChanged();
    }

    public void setDefaultSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PaletteHoldView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pallet_item, parent, false);
        return new PaletteHoldView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaletteHoldView holder, int position) {
        if (palleteNameArr.length > 0) {
            holder.tag = palleteNameArr[position];
        }
        // Reset to white first because a recycled holder may still carry the highlight color from
        // another row.
        holder.paletteNameTextView.setTextColor(Color.WHITE);
        if (selection == position) {
            holder.paletteNameTextView.setTextColor(0xff66e0de);
        }
        holder.paletteNameTextView.setText(palleteNameArr[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return palleteNameArr.length;
    }
}
