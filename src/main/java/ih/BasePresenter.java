/*
 * Generic holder of a view of type V and of one ue.a instance created with each presenter.
 */
package ih;

/** A presenter: its view, and the disposables it releases with it. */
public class BasePresenter<V> {
    public V view;
    public ue.a disposables = new ue.a();
}
