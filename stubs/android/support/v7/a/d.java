// Stand-in for the support library's activity base, called by its obfuscated name; no registry here
// serves it. A plain Activity.
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {
}
