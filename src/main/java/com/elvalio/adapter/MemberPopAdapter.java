/*
 * Reuses LiveAdapter's cells and click handling for the side panel's terminal list, and adds only
 * a list setter under its own name.
 */
package com.elvalio.adapter;

import android.content.Context;

import com.elvalio.entity.VoListInfoEntity;

import java.util.List;

/**
 * 侧边栏终端列表，行与直播宫格相同
 */
public class MemberPopAdapter extends LiveAdapter {

    /**
     * This adds no methods, so an instance passes straight to the inherited setOnItemClickLitener.
     */
    public interface OnItemClickLitener extends LiveAdapter.OnItemClickLitener {
    }

    public MemberPopAdapter(Context context, List<VoListInfoEntity> voListInfoEntities) {
        super(context, voListInfoEntities);
    }

    public void setVoListInfoEntities(List<VoListInfoEntity> voListInfoEntities) {
        setList(voListInfoEntities);
    }
}
