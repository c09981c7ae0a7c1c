// Stand-in for the support library's Fragment, empty: javac needs it to resolve Glide 3.7.0's
// with(...) overloads.
package android.support.v4.app;

public class Fragment {
}
