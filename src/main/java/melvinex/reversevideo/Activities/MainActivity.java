/*
 * Start screen whose two buttons share one click handler; the clicked view's id decides whether
 * the reverse screen or the creations list is started, and any other id does nothing.
 */
package melvinex.reversevideo.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.a.d;
import android.view.View;

import melvinex.reversevideo.R;

/**
 * The start screen: one button opens the reverse screen, the other the list of creations.
 */
public class MainActivity extends d implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnReverse).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This screen is not finished here, so back from either started screen can return to it.
        switch (v.getId()) {
            case R.id.btnReverse:
                startActivity(new Intent(MainActivity.this, ReverseVideoActivity.class));
                break;
            case R.id.btnMyCreation:
                startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
                break;
        }
    }
}
