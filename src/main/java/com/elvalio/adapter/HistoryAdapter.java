/*
 * Lists terminals that have playback records, one row per entry showing its serial code. Each row
 * has two tappable entries, real scene and thermal, and each entry reports to its own listener
 * with the row's current adapter position. The caller owns the list, and the adapter reads it on
 * every bind and count, so the caller must notify the adapter after changing it.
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
 * 有回看记录的终端；每行有实景（一级）与热成像（二级）两个入口
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Two separate interfaces with the same method let the overloaded setters below tell the
     * real-scene and thermal listeners apart.
     */
    public interface OnItemOneClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnItemTwoClickLitener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<VoListInfoEntity> list;
    private OnItemOneClickLitener onItemOneClickLitener;
    private OnItemTwoClickLitener onItemTwoClickLitener;

    public HistoryAdapter(Context context, List<VoListInfoEntity> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * This is overloaded with the setter below, and the argument's interface type decides which
     * slot is filled, so a bare lambda argument would be ambiguous and must be cast.
     */
    public void setOnItemClickLitener(OnItemOneClickLitener onItemOneClickLitener) {
        this.onItemOneClickLitener = onItemOneClickLitener;
    }

    public void setOnItemClickLitener(OnItemTwoClickLitener onItemTwoClickLitener) {
        this.onItemTwoClickLitener = onItemTwoClickLitener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Both click listeners are attached again on every bind, so a recycled holder reports
        // clicks for the row it now shows.
        holder.snCode.setText(list.get(position).getSnCode());
        holder.realScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using the bound position, so it
                // stays correct after rows move; it is RecyclerView.NO_POSITION (-1) while the row
                // is being removed.
                if (onItemOneClickLitener != null)
                    onItemOneClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.thermal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemTwoClickLitener != null)
                    onItemTwoClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the three row views once per inflated item_history view, so binds only set text and
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView snCode;
        final TextView realScene;
        final TextView thermal;

        ViewHolder(View itemView) {
            super(itemView);
            snCode = itemView.findViewById(R.id.sn_code);
            realScene = itemView.findViewById(R.id.real_scene);
            thermal = itemView.findViewById(R.id.thermal);
        }
    }
}
