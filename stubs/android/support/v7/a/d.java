// Stand-in for the support library's activity base, called by its obfuscated name, which the served
// library doesn't hold. A plain Activity.
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {
}
