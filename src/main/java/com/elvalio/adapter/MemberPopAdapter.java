package com.elvalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.R;
import com.elvalio.entity.VoListInfoEntity;

import java.util.List;

/**
 * 侧边栏终端列表
 */
public class MemberPopAdapter extends RecyclerView.Adapter<LiveAdapter.DeviceHolder> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private List<VoListInfoEntity> voListInfoEntities;
    private OnItemClickLitener onItemClickLitener;

    public MemberPopAdapter(Context context, List<VoListInfoEntity> voListInfoEntities) {
        this.context = context;
        this.voListInfoEntities = voListInfoEntities;
    }

    public void setVoListInfoEntities(List<VoListInfoEntity> voListInfoEntities) {
        this.voListInfoEntities = voListInfoEntities;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    @NonNull
    @Override
    public LiveAdapter.DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveAdapter.DeviceHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final LiveAdapter.DeviceHolder holder, int position) {
        holder.bind(voListInfoEntities.get(position));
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
        return voListInfoEntities == null ? 0 : voListInfoEntities.size();
    }
}
