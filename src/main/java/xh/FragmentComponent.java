package xh;

/** What a fragment is given when created (see th.BaseFragment). */
public class FragmentComponent {
}
