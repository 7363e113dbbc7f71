/*
 * Fills a grid of video terminals. Each cell shows the serial code and an online or offline label
 * in the matching color, and cell taps go to one listener with the current adapter position. The
 * list can be swapped with setList and may be null, in which case the grid shows no items.
 */
package com.elvalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.R;
import com.elvalio.entity.VoListInfoEntity;

import java.util.List;

/**
 * 直播终端宫格：终端编号与在线状态
 */
public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.DeviceHolder> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private List<VoListInfoEntity> list;
    private OnItemClickLitener onItemClickLitener;

    public LiveAdapter(Context context, List<VoListInfoEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only replaces the reference, so the caller must notify the adapter afterward for the grid to
     * redraw.
     */
    public void setList(List<VoListInfoEntity> list) {
        this.list = list;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceHolder holder, int position) {
        holder.bind(list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLitener != null)
                    onItemClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return list == null ? 0 : list.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        private final TextView snCode;
        private final TextView liveState;

        DeviceHolder(View itemView) {
            super(itemView);
            snCode = itemView.findViewById(R.id.sn_code);
            liveState = itemView.findViewById(R.id.live_state);
        }

        /**
         * Fills one cell from a terminal entity.
         */
        void bind(VoListInfoEntity entity) {
            snCode.setText(entity.getSnCode());
            // The same liveFlag picks both the label and its color, so the two always agree.
            liveState.setText(entity.isLiveFlag() ? R.string.online : R.string.offline);
            liveState.setTextColor(itemView.getResources().getColor(entity.isLiveFlag() ? R.color.online : R.color.offline));
        }
    }
}
