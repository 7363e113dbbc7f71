/*
 * Shows two linked lists: a directory of devices loaded by initDate, and the recorded videos of
 * the row last tapped, loaded a page at a time from VoReviewInfoManager with type "0" for a
 * first-level tap and "1" for a second-level one. A tap records the kind of row in oneOrTwo and
 * its index in downPosition; the video list's pull-to-refresh, bottom-of-list paging and
 * initPageIndex then repeat that same query. Each request passes the token of the hosting
 * MainActivity's employee, so the fragment must sit in a MainActivity, whose progress indicator is
 * set to false before each request and to true in every callback.
 */
package com.elvalio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvalio.MainActivity;
import com.elvalio.PlayVideoMP4Activity;
import com.elvalio.R;
import com.elvalio.adapter.HistoryAdapter;
import com.elvalio.adapter.HistoryVideoAdapter;
import com.elvalio.entity.ReviewEntity;
import com.elvalio.entity.ReviewInfoEntity;
import com.elvalio.entity.VoListInfoEntity;
import com.elvalio.manager.VoReviewInfoManager;
import com.elvalio.restful.DataTravellerCallback;
import com.elvalio.restful.FailReason;

import java.util.ArrayList;
import java.util.List;

/**
 * "灾害记录"模块
 */
public class HistoryFragment extends BaseFragment {
    /**
     * Inflated once and handed back on later onCreateView calls, so initView and the first
     * directory load happen only once per fragment instance.
     */
    private View v;
    private static final String TAG = "HistoryFragment";
    private RecyclerView recyclerView; //灾害记录
    private RecyclerView recyclerViewVideo; //灾害视频记录
    /**
     * The adapter was built around this exact list, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<VoListInfoEntity> historyEntities = new ArrayList<>();
    /**
     * Same rule as historyEntities, for HistoryVideoAdapter: pages are appended to it or replace
     * its contents in place.
     */
    private List<ReviewEntity> historyVideoEntities = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private HistoryVideoAdapter historyVideoAdapter;
    private SwipeRefreshLayout swipeRefreshLayout; //灾害记录
    private SwipeRefreshLayout swipeRefreshLayoutVideo; //灾害视频记录
    /**
     * Last successful video page response of either type, null until the first one; its page index
     * and page count decide load-more. A failed request leaves it as it was.
     */
    private ReviewInfoEntity mReviewInfoEntity;
    int pageSize;
    /**
     * Page number asked for by the latest getOneDate or getTwoDate call, set before the response
     * comes back.
     */
    int mPageIndex;
    /**
     * Index into historyEntities of the last selected directory row, -1 while none is; refresh,
     * load-more and initPageIndex repeat the query for it.
     */
    private int downPosition = -1;
    /**
     * True after a first-level tap, false after a second-level one and by default; selects
     * getOneDate or getTwoDate wherever the query is repeated.
     */
    private boolean oneOrTwo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null){
            Log.d(TAG,"onCreateView");
            v = inflater.inflate(R.layout.fragment_history,null);
            context=getActivity();
            initView();
        }
        return v;
    }

    /**
     * Both lists must exist before initDate, since its callbacks use historyAdapter and
     * swipeRefreshLayout.
     */
    private void initView() {
        initHisRecyclerView();
        initVideoRecyclerView();
        initDate();
    }

    /**灾害记录*/
    private void initHisRecyclerView() {
        recyclerView = v.findViewById(R.id.history_recyclerview);
        swipeRefreshLayout=v.findViewById(R.id.history_swipeRefreshLayout);
        historyAdapter =new HistoryAdapter(context,historyEntities);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
        // HistoryAdapter takes two listener types through overloads of the same setter; this one
        // fetches page 1 of 20 type "0" videos for the tapped row.
        historyAdapter.setOnItemClickLitener(new HistoryAdapter.OnItemOneClickLitener() {//一级目录点击
            @Override
            public void onItemClick(View view, int position) {
                oneOrTwo=true;
                getOneDate(position,1,20);
            }
        });
        // Second-level rows fetch the same first page with type "1".
        historyAdapter.setOnItemClickLitener(new HistoryAdapter.OnItemTwoClickLitener() {//二级目录点击
            @Override
            public void onItemClick(View view, int position) {
                oneOrTwo=false;
                getTwoDate(position,1,20);
            }
        });
        //设置RecyclerView的展示方式
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(historyAdapter);
        // Pulling down on the directory reloads only the directory; the video list stays until a
        // row is tapped or the video list itself is refreshed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDate();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }
    /**视频列表*/
    private void initVideoRecyclerView(){
        recyclerViewVideo=v.findViewById(R.id.video_recyclerview);
        swipeRefreshLayoutVideo=v.findViewById(R.id.video_swipeRefreshLayout);
        historyVideoAdapter =new HistoryVideoAdapter(context,historyVideoEntities);
        recyclerViewVideo.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
        historyVideoAdapter.setOnItemClickListener(new HistoryVideoAdapter.OnItemClickListener() {//视频列表点击
            @Override
            public void onItemClick(View view, int position) {
                // A row with an empty URL only shows a toast and opens nothing.
                if (historyVideoEntities.get(position).getUrl().isEmpty()){
                    Toast.makeText(context,"当前地址错误，请退出再试！",Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent=new Intent(context, PlayVideoMP4Activity.class);
                // The whole ReviewEntity travels as the "historyEntity" extra, so it must be
                // Serializable or Parcelable for this putExtra overload.
                intent.putExtra("historyEntity", historyVideoEntities.get(position));
                context.startActivity(intent);
            }
        });
        //设置RecyclerView的展示方式
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewVideo.setLayoutManager(linearLayoutManager);
        recyclerViewVideo.setAdapter(historyVideoAdapter);
        swipeRefreshLayoutVideo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reruns page 1 of the last query; with no row selected downPosition is -1 and the
                // fetch methods just stop the spinner.
                if (oneOrTwo){
                    getOneDate(downPosition,1,20);
                }else {
                    getTwoDate(downPosition,1,20);
                }

            }
        });
        recyclerViewVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list is at its bottom; the request is
                // then for the page after the last response's, e.g. 3 after 2. It runs on every
                // scroll callback while the list stays at the bottom, but not while that page is
                // still being fetched (mPageIndex, the page asked for last, is past the last
                // response's).
                if (!recyclerView.canScrollVertically(1) && mReviewInfoEntity != null
                        && mPageIndex <= mReviewInfoEntity.getPageIndex()) {
                    // Same type as the last tap, 20 rows per page.
                    if (oneOrTwo){
                        getOneDate(downPosition,mReviewInfoEntity.getPageIndex()+1,20);
                    }else {
                        getTwoDate(downPosition,mReviewInfoEntity.getPageIndex()+1,20);
                    }

                }
            }
        });

    }
    /**
     * Loads the device directory; runs at start-up and on pull-to-refresh of the directory list.
     */
    private void initDate(){
        ((MainActivity)context).setProgressVisibility(false);
        VoReviewInfoManager.getInstance().getReviewListInfoList(((MainActivity)context).empEntity.getToken(),new DataTravellerCallback<List<VoListInfoEntity>>(){
            @Override
            public void onSuccess(List<VoListInfoEntity> entity) {
                ((MainActivity)context).setProgressVisibility(true);
                // Clearing and refilling keeps the same list object the adapter was built with.
                // The selected row is found again by its snCode, or none is selected.
                String selected = downPosition < 0 ? null : historyEntities.get(downPosition).getSnCode();
                historyEntities.clear();
                historyEntities.addAll(entity);
                // Example: the selected row is at 2 with snCode S and the new list has S at index
                // 4, so downPosition becomes 4; if two rows carry S the later index wins, and with
                // none selected equals(null) is false so it stays -1.
                downPosition = -1;
                for (int i = 0; i < historyEntities.size(); i++) {
                    if (historyEntities.get(i).getSnCode().equals(selected)) downPosition = i;
                }
                historyAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onFail(FailReason reason){
                ((MainActivity)context).setProgressVisibility(true);
                swipeRefreshLayout.setRefreshing(false);
                // On failure only a warning is logged; historyEntities keeps its previous contents
                // and downPosition still points into it.
                Log.w(TAG,"reason getReviewListInfoList="+reason.getErrorCode()+"  " +
                        "reason.getMessage ="+reason.getMessage());
            }
        });
    }

    /**重新加载当前选中目录的第一页*/
    public void initPageIndex() {
        if (recyclerViewVideo!=null){
            if (oneOrTwo){
                getOneDate(downPosition,1,20);
            }else {
                getTwoDate(downPosition,1,20);
            }
        }
    }

    /**一级目录获取日志记录*/
    private void getOneDate(int position,@IntRange(from = 1)int pageIndex, int size){
        // Type "0" query. pageIndex must be at least 1; page 1 replaces the video list, higher
        // pages append to it. With no row selected nothing is asked.
        if (position < 0) {
            swipeRefreshLayoutVideo.setRefreshing(false);
            return;
        }
        // Not restored on failure: a failed page 3 request leaves mPageIndex at 3, above the
        // stored response's page 2, so bottom paging stays off until a refresh or row tap sets it
        // back to 1.
        mPageIndex=pageIndex;
        ((MainActivity)context).setProgressVisibility(false);
        // Recorded before the response, so a refresh or load-more started meanwhile targets this
        // same row.
        downPosition=position;
        // position is a valid index in the current historyEntities.
        VoReviewInfoManager.getInstance().getReviewListInfo(((MainActivity)context).empEntity.getToken(),
                historyEntities.get(position).getSnCode(),"0",pageIndex,size,new DataTravellerCallback<ReviewInfoEntity>() {
                    @Override
                    public void onSuccess(ReviewInfoEntity entity) {
                        // Stored before any check, so even a response for an out-of-range page
                        // becomes the basis for the next load-more.
                        mReviewInfoEntity=entity;
                        if (pageIndex>1){//加载更多
                            // Example: with pageCount 3, a request for page 4 shows the no-more
                            // toast and leaves the list untouched.
                            if (pageIndex>mReviewInfoEntity.getPageCount()) {
                                Toast.makeText(context,"没有更多数据了",Toast.LENGTH_LONG).show();
                                ((MainActivity) context).setProgressVisibility(true);
                                return;
                            }
                            List<ReviewEntity> reviewEntities=entity.getList();
                            // An empty page after page 1 is handled the same way.
                            if (reviewEntities.size()<=0) {
                                Toast.makeText(context, "没有更多数据了", Toast.LENGTH_LONG).show();
                                ((MainActivity) context).setProgressVisibility(true);
                                return;
                            }
                            // Appends after the rows already shown, so earlier pages stay in the
                            // list.
                            historyVideoEntities.addAll(reviewEntities);
                            historyVideoAdapter.notifyDataSetChanged();
                            swipeRefreshLayoutVideo.setRefreshing(false);
                            ((MainActivity)context).setProgressVisibility(true);

                        }else{
                            List<ReviewEntity> reviewEntities=entity.getList();
                            // An empty first page clears out the previous row's videos before the
                            // toast, so they do not stay on screen.
                            if (reviewEntities.size()<=0) {
                                historyVideoEntities.clear();
                                historyVideoAdapter.notifyDataSetChanged();
                                swipeRefreshLayoutVideo.setRefreshing(false);
                                Toast.makeText(context, "查询不到该设备的实景信息", Toast.LENGTH_LONG).show();
                                ((MainActivity) context).setProgressVisibility(true);
                                return;
                            }
                            // Cleared and refilled in place, keeping the list object the adapter
                            // holds.
                            historyVideoEntities.clear();
                            historyVideoEntities.addAll(reviewEntities);
                            historyVideoAdapter.notifyDataSetChanged();
                            swipeRefreshLayoutVideo.setRefreshing(false);
                            ((MainActivity)context).setProgressVisibility(true);

                        }

                    }

                    @Override
                    public void onFail(FailReason reason) {

                        ((MainActivity)context).setProgressVisibility(true);
                        Toast.makeText(context,"查询不到该设备的实景信息",Toast.LENGTH_LONG).show();
                        // Any failure, on page 1 or later, empties the whole video list, including
                        // pages already loaded.
                        historyVideoEntities.clear();
                        historyVideoAdapter.notifyDataSetChanged();
                        swipeRefreshLayoutVideo.setRefreshing(false);
                    }
                });
    }
    /**二级目录获取日志记录*/
    private void getTwoDate(int position,@IntRange(from = 1) int pageIndex,int size){
        if (position < 0) {
            swipeRefreshLayoutVideo.setRefreshing(false);
            return;
        }
        mPageIndex=pageIndex;
        ((MainActivity)context).setProgressVisibility(false);
        downPosition=position;
        VoReviewInfoManager.getInstance().getReviewListInfo(((MainActivity)context).empEntity.getToken(),
                historyEntities.get(position).getSnCode(),"1",pageIndex,size,new DataTravellerCallback<ReviewInfoEntity>() {
                    @Override
                    public void onSuccess(ReviewInfoEntity entity) {
                        mReviewInfoEntity=entity;
                        if (pageIndex>1){//加载更多
                            if (pageIndex>mReviewInfoEntity.getPageCount()){
                                Toast.makeText(context,"没有更多数据了",Toast.LENGTH_LONG).show();
                                ((MainActivity) context).setProgressVisibility(true);
                                return;
                            }
                            List<ReviewEntity> reviewEntities=entity.getList();
                            if (reviewEntities.size()<=0) {
                                Toast.makeText(context, "没有更多数据了", Toast.LENGTH_LONG).show();
                                ((MainActivity) context).setProgressVisibility(true);
                                return;
                            }
                            historyVideoEntities.addAll(reviewEntities);
                            historyVideoAdapter.notifyDataSetChanged();
                            swipeRefreshLayoutVideo.setRefreshing(false);
                            ((MainActivity)context).setProgressVisibility(true);
                        }else {
                            List<ReviewEntity> reviewEntities=entity.getList();
                            if (reviewEntities.size()<=0){
                                historyVideoEntities.clear();
                                historyVideoAdapter.notifyDataSetChanged();
                                swipeRefreshLayoutVideo.setRefreshing(false);
                                Toast.makeText(context,"查询不到该设备的热成像信息",Toast.LENGTH_LONG).show();
                                ((MainActivity) context).setProgressVisibility(true);
                                return;
                            }
                            historyVideoEntities.clear();
                            historyVideoEntities.addAll(reviewEntities);
                            historyVideoAdapter.notifyDataSetChanged();
                            swipeRefreshLayoutVideo.setRefreshing(false);
                            ((MainActivity)context).setProgressVisibility(true);
                        }
                    }

                    @Override
                    public void onFail(FailReason reason) {
                        Toast.makeText(context,"查询不到该设备的热成像信息",Toast.LENGTH_LONG).show();
                        // As in getOneDate, a failure on any page clears every row shown.
                        historyVideoEntities.clear();
                        historyVideoAdapter.notifyDataSetChanged();
                        swipeRefreshLayoutVideo.setRefreshing(false);
                        ((MainActivity)context).setProgressVisibility(true);
                    }
                });
    }

}
