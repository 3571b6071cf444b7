/*
 * Base fragment that collects the host activity, its application context and a PreferenceManager
 * in onCreate, then lets subclasses build their view by calling setContentView from the
 * onCreateView(Bundle) hook. The framework callback stores the inflater and container before
 * running that hook, and returns whatever view was set. One progress dialog is kept in a field and
 * reused by showDialog and dismissDialog.
 */
package com.mibenia.duang;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.manager.PreferenceManager;

public abstract class BaseFragment extends Fragment {

    protected LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View contentView;
    public FragmentActivity mActivity;
    public Context mContext ;
    public PreferenceManager pm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
        mContext = this.getActivity().getApplicationContext();
        pm = new PreferenceManager(mActivity);
        // onBeforeInit runs last, so subclasses can already use mActivity, mContext and pm in it.
        onBeforeInit();
    }

    public abstract void onBeforeInit();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        this.mContainer = container;
        // Subclass hook that is expected to call setContentView; if it sets nothing, the default
        // Fragment view is returned instead.
        onCreateView(savedInstanceState);
        if (contentView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return contentView;
    }
    protected void onCreateView(Bundle savedInstanceState) {

    }
    public void setContentView(int layoutResID) {
        // Inflates against mContainer for layout params without attaching it, since the framework
        // attaches the returned view. The layout root must be a ViewGroup or the cast fails, and
        // mInflater is still null before onCreateView runs.
        setContentView((ViewGroup) mInflater.inflate(layoutResID, mContainer, false));
    }

    /**
     * Set contentView
     * @param view
     */
    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    public <T extends View> T findViewById(int id) {
        // Returns null until a content view has been set, so lookups made from onBeforeInit find
        // nothing.
        if(contentView!=null){
            return contentView.findViewById(id);
        }else{
            return null;
        }
    }
    /**
     * ProgressDialog
     */
    private MaterialDialog loadingDialog ;

    protected void showDialog(String content, boolean cancelable) {
        // Reuses the single dialog: later calls only swap its text and cancelable flag and show it
        // again, so dialogs never stack up.
        if (loadingDialog != null) {
            loadingDialog.setContent(content);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show();
        } else {
            loadingDialog = new MaterialDialog.Builder(mActivity)
                    .content(content)
                    .progress(true, 0)
                    .show();
            loadingDialog.setCancelable(cancelable);
        }
    }

    protected void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
