/*
 * One page of playback videos with its index and the total page count. The list starts as an empty
 * ArrayList, so a new object yields no videos instead of null.
 */
package com.elvalio.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 回看视频分页
 */
public class ReviewInfoEntity {

    int pageIndex;

    int pageCount;

    List<ReviewEntity> list = new ArrayList<>();

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<ReviewEntity> getList() {
        return list;
    }
}
