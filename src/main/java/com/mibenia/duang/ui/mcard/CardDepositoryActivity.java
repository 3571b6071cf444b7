/*
 * Shows a paged two-column grid of shared card groups fetched from Bmob and imports a chosen group
 * into the local database. loadData asks for one page at a time using currentPage and pageSize and
 * appends the results to items, and the load-more footer calls it again for the next page. Tapping
 * a card asks for confirmation; downloadFile then fetches the zip, unzips it, parses group.json
 * and inserts the group, cards and items with fresh ids, all off the main thread. A long press
 * lets managers change a resource's status. The download subscription is held in
 * compositeDisposable, which onDestroy disposes.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.ProgressCallback;
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.MCardResourcesBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.MCardItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventCardGroup;
import com.mibenia.duang.provider.MCardDepositoryProvider;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.Network;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.view.RotateLoading;
import com.mibenia.duang.view.SpacesItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

public class CardDepositoryActivity extends BaseActivity {

    /**
     * Starts the activity with no extras; everything it shows is loaded from the network in
     * onCreate.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CardDepositoryActivity.class);
        context.startActivity(starter);
    }

    private RotateLoading rotateLoading;
    private TextView tvEmpty;
    private View viewLoadError;
    private TextView tvError;
    private TextView tvRetry;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * 1-based index of the next page to request. It advances only after a successful, non-null
     * result, so a failed page is requested again by the next load.
     */
    private int currentPage=1;

    /**
     * Serves both as the query limit and as the end-of-data test: a page shorter than this means
     * there is nothing more to load.
     */
    private int pageSize=20;
    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    /**
     * Stays true until the first successful load, so the bottom-in layout animation plays once and
     * not on every appended page.
     */
    private boolean needAnimation=true;
    /**
     * True while a page query is in flight, so a second load does not request the same page.
     */
    private boolean isLoadingPage=false;
    /**
     * Holds the download subscription so onDestroy can dispose it and stop its main-thread
     * callbacks once the activity is gone.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_depository);

        compositeDisposable=new CompositeDisposable();

        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("记忆仓库");
        }

        rotateLoading=(RotateLoading)findViewById(R.id.view_loading);
        tvEmpty=(TextView)findViewById(R.id.tv_empty_tip);
        viewLoadError=findViewById(R.id.view_load_error);
        tvError =(TextView)findViewById(R.id.tv_error);

        tvRetry=(TextView)findViewById(R.id.tv_retry);

        // Retry leaves currentPage unchanged, so after a first-page failure it requests page 1
        // again.
        tvRetry.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                loading();
                loadData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // Two columns; the layout animation set below is triggered only once, from loadData,
        // through needAnimation.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(linearLayoutManager);
        //加载动画
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView.setLayoutAnimation(animation);
        // Converts 2dp to pixels for the current screen density and uses it as the spacing between
        // cells.
        SpacesItemDecoration decoration=new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics()));
        recyclerView.addItemDecoration(decoration);
        //初始化
        items=new Items();
        multiTypeAdapter=new MultiTypeAdapter();
        MCardDepositoryProvider cardProvider=new MCardDepositoryProvider(this);
        cardProvider.setOperationCallback(new MCardDepositoryProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, MCardResourcesBean bean) {
                inpordDepository(bean);
            }

            @Override
            public void onItemLongClicked(int position, MCardResourcesBean bean) {
                // Status options are offered only to managers, which matches loadData, where only
                // managers see resources whose status is not 1.
                if (VipUtils.isManager()){
                    showGroupOptions(position,bean);
                }
            }
        });
        // The same items list backs the adapter, so loadData changes it in place and then notifies
        // the adapter.
        multiTypeAdapter.register(MCardResourcesBean.class,cardProvider);
        multiTypeAdapter.setItems(items);
        recyclerView.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();


        // Pull-to-refresh is off. The list only grows through load-more, which fires automatically
        // near the end of the list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(TodoUtils.getPrimaryColor(this)));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @Override
            public void onLoadMore(RefreshLayout layout){
                loadData();
                // Closes the footer after a fixed 1000 ms delay, whether or not the query callback
                // has arrived; the page-size test in loadData decides whether more data remains.
                layout.finishLoadMore(1000);
            }
        });
        refreshLayout.setFooterHeight(36);

        // When offline at start, shows the error view with a network message and sends no query;
        // the retry button then loads regardless of connectivity.
        if (Network.isNetworkConnected(mActivity)){
            loading();
            loadData();
        }else{
            loadError();
            tvError.setText("网络未连接，请连接后重试！");
        }

    }

    private void loading(){
        rotateLoading.setVisibility(View.VISIBLE);
        viewLoadError.setVisibility(View.GONE);
        rotateLoading.start();
    }

    private void loadError(){
        viewLoadError.setVisibility(View.VISIBLE);
        rotateLoading.setVisibility(View.GONE);
    }

    private void loadSuccess(){
        viewLoadError.setVisibility(View.GONE);
        rotateLoading.setVisibility(View.GONE);
        rotateLoading.stop();
    }

    /**
     * Builds a query for one page, newest first, and appends its results. Example: currentPage 3
     * with pageSize 20 gives skip 40 and limit 20, which are rows 41 to 60.
     */
    private void loadData(){
        if (isLoadingPage){
            return;
        }
        isLoadingPage=true;
        BmobQuery<MCardResourcesBean> bmobQuery=new BmobQuery<>();
        bmobQuery.order("-createdAt");
        // Non-managers only receive resources with status 1; managers see every status.
        if (!VipUtils.isManager()){
            bmobQuery.addWhereEqualTo("status",1);
        }
        // Fetches the referenced file and user objects in the same query, so resourcesFile is
        // filled in when downloadFile reads it.
        bmobQuery.include("resourcesFile");
        bmobQuery.include("memoUserBean");
        bmobQuery.setSkip((currentPage-1)*pageSize);
        bmobQuery.setLimit(pageSize);

        bmobQuery.findObjects(new FindListener<MCardResourcesBean>() {
            @Override
            public void done(List<MCardResourcesBean> list, BmobException e) {
                isLoadingPage=false;
                if (e==null){
                    if (list!=null){
                        // A short page, such as 7 of 20, marks the end so the footer stops
                        // auto-loading; a full page leaves load-more enabled.
                        if (list.size()<pageSize){
                            refreshLayout.setNoMoreData(true);
                        }else{
                            refreshLayout.setNoMoreData(false);
                        }
                        // Only the first page replaces the list and hides the spinner; later pages
                        // are appended.
                        if (currentPage==1){
                            items.clear();
                            loadSuccess();
                        }
                        items.addAll(list);
                        multiTypeAdapter.notifyDataSetChanged();
                        currentPage++;
                        // The empty tip replaces the list only when nothing at all has been
                        // loaded.
                        if (items.size()==0){
                            tvEmpty.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }else{
                            tvEmpty.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        if (needAnimation){
                            needAnimation=false;
                            recyclerView.scheduleLayoutAnimation();
                        }
                    }else{
                        // A null list with no error shows the empty tip and does not advance the
                        // page.
                        tvEmpty.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }else{
                    // A failing first page switches to the error view with retry. A failing later
                    // page keeps the items already loaded and only shows the error message as a
                    // toast.
                    if (currentPage==1){
                        loadError();
                    }else{
                        ToastUtils.showToast(mActivity,"出错:"+e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable!=null&&!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id=item.getItemId();
        // 判断按钮来源
        if (id==android.R.id.home){
            // 结束
            finish();
            return true;
        }else if (id==R.id.menu_add){
            // Adding a group opens AddCardGroupActivity and closes this screen.
            AddCardGroupActivity.start(this);
            finish();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_card_depository,menu);
        return true;
    }

    /**
     * 导入记忆库
     */
    private void inpordDepository(final MCardResourcesBean mCardResourcesBean){
        // On confirm, starts the download and also raises the resource's usersNum by one and saves
        // it to the server, ignoring the save result. The counter update runs alongside the
        // download, not after it.
        new MaterialDialog.Builder(mActivity)
                .title("下载")
                .content("确定要下载该记忆内容吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        downloadFile(mCardResourcesBean);
                        mCardResourcesBean.usersNum++;
                        mCardResourcesBean.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {

                            }
                        });
                    }
                }).show();

    }

    private void downloadFile(MCardResourcesBean mCardResourcesBean){
        // The progress dialog cannot be cancelled. It stays until onNext, onError or the early
        // return below dismisses it.
        showDialog("导入中，请勿退出...",false);
        final BmobFile bmobFile =mCardResourcesBean.resourcesFile;
        // Builds a unique temporary folder name from the current time in milliseconds. The zip is
        // unpacked there before the group id is known.
        final String tempPath="temp_"+Calendar.getInstance().getTimeInMillis();
        // Takes the uploaded file's base name up to its first dot; for example, ab_3.zip gives
        // ab_3. Card content that mentions this name is rewritten below. The filename must contain
        // a dot, otherwise indexOf returns -1 and substring throws.
        final String oldPathName=bmobFile.getFilename().substring(0,bmobFile.getFilename().indexOf("."));

        final File groupDir=new File(StorageUtils.getDirPath(mActivity,"group"));
        final File targetFile=new File(groupDir,bmobFile.getFilename());
        // The download target is the group directory joined with the remote filename. If its
        // canonical path does not lie under the group directory, the import stops with an error
        // toast before anything is downloaded.
        if (!isInsideDir(groupDir,targetFile)){
            dismissDialog();
            ToastUtils.showToast(mActivity,"出错:"+bmobFile.getFilename());
            return;
        }

        Observable<String> observable= bmobFile.downloadObservable(targetFile,new ProgressCallback(){
            @Override
            public void onProgress(Integer integer, long l) {
                Logger.e("card","download"+l);
            }
        });
        // Downloads on the io scheduler, runs the unzip and database inserts on a new thread, and
        // delivers the result on the main thread for UI work.
        observable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .map(new Function<String,Boolean>(){

                    @Override
                    public Boolean apply(@NonNull String s) throws Exception {
                        try {
                            // s is the path of the downloaded file. It is unzipped into the temp
                            // folder, which must contain group.json describing the group with its
                            // nested cards and items.
                            FileUtils.unzip(s,FileUtils.getCardGroupTempPath(mActivity,tempPath));
                            MCardGroup mCardGroup = JSON.parseObject(FileUtils.readFromFile(FileUtils.getCardGroupTempPath(mActivity,tempPath),"group.json"), MCardGroup.class);
                            // Inserting the group first yields groupId, which names the final
                            // folder and is stamped on every card.
                            long groupId=DBManager.getInstance().insertCardGroup(mCardGroup);
                            // Builds the final folder name from the current user's objectId, an
                            // underscore and groupId; for example, u1 and 17 give u1_17.
                            String newPathName=BmobUser.getCurrentUser(MemoUserBean.class).getObjectId()+"_"+groupId;

                            // Renames the group-directory entry named tempPath to the final name.
                            FileUtils.renameFile(new File(StorageUtils.getDirPath(mActivity, "group"),tempPath),newPathName);

                            List<MCard> mCardList = mCardGroup.mCardList;
                            // Seeds card and item ids from the current time; each record gets the
                            // previous insert's returned id plus one. Example: a seed of 1000
                            // gives the first card id 1001, and if that insert returns 1001, the
                            // next card gets 1002.
                            long lastCurdId=Calendar.getInstance().getTimeInMillis();
                            long lastCurdItemId=Calendar.getInstance().getTimeInMillis();
                            for (int i=0;i<mCardList.size();i++){
                                MCard mCard=mCardList.get(i);
                                // Links every imported card to the new group and sets its
                                // difficulty to -1, replacing whatever values came from the file.
                                mCard.groupId=groupId;
                                mCard.difficulty=-1;
                                mCard.id=lastCurdId+1;
                                lastCurdId=DBManager.getInstance().quickInsertCard(mCard);

                                //item处理
                                List<MCardItem> mCardItemList = mCard.mCardItemList;
                                for (int j=0;j<mCardItemList.size();j++){
                                    MCardItem mCardItem=mCardItemList.get(j);
                                    // Items are linked to the id returned by the card insert, not
                                    // to the id assigned before it.
                                    mCardItem.cardId=lastCurdId;
                                    // Content that mentions the old base name is rewritten to the
                                    // new folder name, for example ab_3 to u1_17, so references
                                    // point at the renamed folder.
                                    if (mCardItem.content.contains(oldPathName)){
                                        mCardItem.content=mCardItem.content.replace(oldPathName,newPathName);
                                    }
                                    mCardItem.id=lastCurdItemId+1;
                                    lastCurdItemId=DBManager.getInstance().quickInsertCardItem(mCardItem);
                                }
                            }
                        }catch (IOException ioe){
                            // An IOException from unzipping, reading or renaming ends the import
                            // with false. Other exceptions reach onError instead.
                            ioe.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription so onDestroy can dispose it.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        dismissDialog();
                        // Posts EventCardGroup and closes the screen only when the import
                        // returned true.
                        if (aBoolean){
                            ToastUtils.showToast(mActivity,"添加成功");
                            EventBus.getDefault().post(new EventCardGroup());
                            finish();
                        }else{
                            ToastUtils.showToast(mActivity,"导入失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, including a failed download, dismisses the dialog and shows
                        // the error message, and the screen stays open.
                        dismissDialog();
                        ToastUtils.showToast(mActivity,"出错:"+e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links. Appending the
     * separator stops a sibling such as group2 from matching group. A failure to resolve either
     * path counts as outside.
     */
    private static boolean isInsideDir(File dir, File file){
        try {
            String base=dir.getCanonicalPath()+File.separator;
            return file.getCanonicalPath().startsWith(base);
        }catch (IOException e){
            return false;
        }
    }

    /**
     * 显示分组操作选项
     */
    private void showGroupOptions(final int position,final MCardResourcesBean mCardResourcesBean){
        new MaterialDialog.Builder(mActivity)
                .title("操作")
                .items(R.array.group_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The selected row index in group_options maps directly to status 0, 1 or
                        // 2; any other index falls back to 0.
                        switch (which){
                            case 0:
                                mCardResourcesBean.status=0;
                                break;
                            case 1:
                                mCardResourcesBean.status=1;
                                break;
                            case 2:
                                mCardResourcesBean.status=2;
                                break;
                            default:
                                mCardResourcesBean.status=0;
                                break;
                        }
                        // The status is set locally before it is saved, and the row is redrawn
                        // only when the save succeeds.
                        mCardResourcesBean.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e==null){
                                    ToastUtils.showToast(mActivity,"成功");
                                    multiTypeAdapter.notifyItemChanged(position);
                                }else{
                                    ToastUtils.showToast(mActivity,"失败");
                                }

                            }
                        });
                    }
                }).show();
    }

}
