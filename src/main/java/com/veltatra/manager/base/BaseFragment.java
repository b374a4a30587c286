/*
 * Base for fragments: inflates a shared frame, puts the subclass layout inside it and binds views,
 * then calls initData with a bundle once the host activity is created. The host must be a
 * BaseActivity, because it is cast on create.
 */
package com.veltatra.manager.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.veltatra.manager.R;

public abstract class BaseFragment extends Fragment {

    //Context
    protected BaseActivity mContext;
    //初始化Layout
    protected FrameLayout mContentLayout;

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        mContext = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A finishing host gets no view, and onActivityCreated then skips initData as well.
        if (getActivity() != null && getActivity().isFinishing()) {
            return null;
        }

        View view ;
        view = inflater.inflate(R.layout.fragment_layout_base, container, false);

        //初始化内容
        mContentLayout = view.findViewById(R.id.layout_content);
        //加载布局
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(getActivity()).inflate(layoutId,mContentLayout,true);
        }

        // Bound against the root view, so the fragment's fields resolve within its own views.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        // Bundle choice: restored state comes first, then the host Intent's extras, which may
        // themselves be null, then null; initData must accept null.
        if (savedInstanceState != null) {
            initData(savedInstanceState);
        }
        else {
            if (getActivity() != null && getActivity().getIntent()  != null) {
                initData(getActivity().getIntent().getExtras());
            }
            else {
                initData(null);
            }
        }
    }

}
