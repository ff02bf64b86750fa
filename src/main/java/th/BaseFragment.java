/*
 * Abstract fragment base that fixes the setup order. onCreate builds a new FragmentComponent,
 * passes it to setComponent, and then calls attachView, so the component is already set when
 * attachView runs. onDestroy calls releasePresenter before the framework's own teardown.
 */
package th;

import android.app.Fragment;
import android.os.Bundle;

import xh.FragmentComponent;

/**
 * The fragments' base: gives the fragment its component and attaches its view to its presenter
 * when created, and releases the presenter when destroyed.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void setComponent(FragmentComponent component);

    public abstract void attachView();

    public abstract void releasePresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setComponent(new FragmentComponent());
        attachView();
    }

    @Override
    public void onDestroy() {
        releasePresenter();
        super.onDestroy();
    }
}
