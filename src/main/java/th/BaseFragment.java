package th;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xh.FragmentComponent;

/**
 * The fragments' base: gives the fragment its component and attaches its view to its presenter
 * when created, inflates its layout, and releases the presenter when destroyed.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        releasePresenter();
        super.onDestroy();
    }
}
