/*
 * Shows the live devices in a five-column grid and fetches the list again every 10 seconds while
 * the fragment lives. onCreateView builds the view once; initRecyclerView wires the adapter and
 * makes the first initDate call, which queues message 0 on handler for 10 seconds later and then
 * requests the list. handleMessage calls initDate again on any message, so each run schedules the
 * next whether or not its request succeeds, until onDestroy removes the pending messages. Tapping
 * a cell opens PlayVideoActivity only for an entry whose live flag is set.
 */
package com.elvalio.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.MainActivity;
import com.elvalio.PlayVideoActivity;
import com.elvalio.R;
import com.elvalio.adapter.LiveAdapter;
import com.elvalio.entity.VoListInfoEntity;
import com.elvalio.manager.VoReviewInfoManager;
import com.elvalio.restful.DataTravellerCallback;
import com.elvalio.restful.FailReason;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播视频展示界面
 */
public class LiveFragment extends BaseFragment {
    private View v;
    private static final String TAG = "LiveFragment";
    private RecyclerView recyclerView;
    private List<VoListInfoEntity> liveEntities=new ArrayList<>();
    private LiveAdapter liveAdapter;
    private final String OutPutFileDirPath = Environment.getExternalStorageDirectory() + "/Extract"; //获取视频截图保存路径


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null){
            Log.d(TAG,"onCreateView");
            v = inflater.inflate(R.layout.fragment_live,null);
            context=getActivity();
            initRecyclerView();
        }
        return v;
    }

    private void initRecyclerView() {
        recyclerView = v.findViewById(R.id.live_recyclerview);
        //1.创建数据源
        liveAdapter = new LiveAdapter(context,liveEntities);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
        // The position indexes liveEntities, which after a successful load is the same list just
        // handed to the adapter.
        liveAdapter.setOnItemClickLitener(new LiveAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (liveEntities.get(position).isLiveFlag()){
                    Intent intent=new Intent(context, PlayVideoActivity.class);
                    intent.putExtra("liveEntity", liveEntities.get(position));
                    context.startActivity(intent);
                }else {
                    Toast.makeText(context,"当前直播不在线，请稍后再试！",Toast.LENGTH_LONG).show();
                }
            }
        });
        //2.设置RecyclerView的展示方式
         GridLayoutManager gridLayoutManager = new GridLayoutManager(context,5);
         recyclerView.setItemAnimator(new DefaultItemAnimator());
         recyclerView.setLayoutManager(gridLayoutManager);
         recyclerView.setAdapter(liveAdapter);
         initDate();

    }

    /**加载直播列表，并在10秒后再次刷新*/
    public void initDate(){
        // Queued before the request, so polling goes on after failures; every extra call from
        // outside adds another message and so another 10-second chain beside the running one.
        handler.sendEmptyMessageDelayed(0,10000L);
        VoReviewInfoManager.getInstance().getVoListInfoList(((MainActivity)context).empEntity.getToken(),
                new DataTravellerCallback<List<VoListInfoEntity>>(){
                    @Override
                    public void onSuccess(List<VoListInfoEntity> entity) {
                        Log.w(TAG,"initDate onSuccess");
                        ((MainActivity)context).setProgressVisibility(true);
                        // The old list is emptied first, then the field takes the response list
                        // itself, which is also handed to the adapter through setList.
                        liveEntities.clear();
                        liveEntities=entity;
                        liveAdapter.setList(entity);
                        liveAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFail(FailReason reason) {
                        Log.w(TAG,"initDate onFail");
                        // On failure the list is emptied in place and the grid with it.
                        if (liveEntities!=null){
                            liveEntities.clear();
                            liveAdapter.notifyDataSetChanged();
                        }

                        ((MainActivity)context).setProgressVisibility(true);
                        Toast.makeText(context,reason.getMessage(),Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the fragment; msg.what is not checked.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
           initDate();

        }
    };

    /***获取url网络视频bitmap（适用于在线视频）
     * @param url 视频url地址
     * @return bitmap
     */
    public static Bitmap getNetVideoBitmap(String url) throws java.io.IOException {
        Bitmap bitmap =null ;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据用户指定的来源设置数据源。请注意，如果同时提供了前缀和路径，则会忽略前缀。
            retriever.setDataSource(url);
            //返回指定时间（微秒）附近的一帧画面
            bitmap = retriever.getFrameAtTime(
                    1000L);
        } catch (IllegalArgumentException e) {
            e.printStackTrace() ;
        } finally {
            retriever.release() ;
        }
        return bitmap;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued message 0 so no new poll is scheduled; a request already sent is not
        // cancelled here.
        handler.removeMessages(0);
    }
}
