// Stand-in for the support library's FragmentActivity, empty: javac needs it to resolve Glide
// 3.7.0's with(...) overloads.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
