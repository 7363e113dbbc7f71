/*
 * Shows playback videos as a list, each row one text with the start and stop time formatted by
 * TimeUtils.formatType. Row taps go to one optional listener with the row's current adapter
 * position.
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
import com.elvalio.entity.ReviewEntity;
import com.elvalio.utils.TimeUtils;

import java.util.List;

/**
 * 回看视频列表，每行显示起止时间
 */
public class HistoryVideoAdapter extends RecyclerView.Adapter<HistoryVideoAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<ReviewEntity> list;
    private OnItemClickListener onItemClickListener;

    public HistoryVideoAdapter(Context context, List<ReviewEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ReviewEntity entity = list.get(position);
        // Each bind builds two SimpleDateFormat instances through ReviewEntity, and the text reads
        // "start - stop" with the same pattern applied to both millisecond stamps.
        holder.videoTime.setText(entity.getStartTime(TimeUtils.formatType) + " - " + entity.getStopTime(TimeUtils.formatType));
        // The listener is attached again on every bind, and the position is read when the tap
        // happens, so a recycled row reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView videoTime;

        ViewHolder(View itemView) {
            super(itemView);
            // The root view of item_history_video is cast directly, so that layout's root must be
            // a TextView or this throws ClassCastException.
            videoTime = (TextView) itemView;
        }
    }
}
