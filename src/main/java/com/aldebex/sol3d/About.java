/*
 * Builds the about screen: it fixes the orientation to landscape, makes the window full screen and
 * puts the version name into the title. Every tappable view and button is wired to one shared
 * AboutClickListener. Store entries are removed when AnalyticsTracker reports no matching store
 * URL. A one-letter label shows D in debug mode or R otherwise, and has its own long-click
 * handler.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldebex.sol3d.log.AnalyticsTracker;

public class About extends Activity {

    /**
     * A single listener, built with this activity as its argument, handles every click registered
     * in onCreate.
     */
    private View.OnClickListener clickListener = new AboutClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Common.currentActivity is a shared static that each screen here overwrites on create;
        // onResume sets it again after another screen has taken it over.
        Common.currentActivity = this;
        if (Common.reverseLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Common.instance.setupTitle(R.id.tvAbTitle).setText( getString(R.string.About, Common.instance.versionName) );

        findViewById(R.id.ivAbWhatsNew).setOnClickListener(clickListener);
        findViewById(R.id.ivAbGetPro).setOnClickListener(clickListener);
        // The get-pro image is first passed to Common.hideView, and is then set to GONE further
        // down when no pro store URL exists.
        Common.instance.hideView(R.id.ivAbGetPro);

        Common.instance.setupSubtitle(R.id.tvAboutText1);
        Common.instance.setupSubtitle(R.id.tvAboutText2).setOnClickListener(clickListener);
        Common.instance.setupSubtitle(R.id.tvAboutText3).setOnClickListener(clickListener);
        Common.instance.setupSubtitle(R.id.tvAboutText4).setVisibility(View.GONE);

        findViewById(R.id.ivAboutImage).setOnClickListener(clickListener);

        Common.instance.setupSubtitle(R.id.tvAbEmail).setOnClickListener(clickListener);
        Common.instance.setupSubtitle(R.id.tvAbWebpage).setOnClickListener(clickListener);

        Common.instance.setupButton(R.id.bAboutDifficulty, clickListener);
        Common.instance.setupButton(R.id.bAbClose, clickListener);

        if ( !AnalyticsTracker.hasProStoreUrl() ) findViewById(R.id.ivAbGetPro).setVisibility(View.GONE);
        if ( !AnalyticsTracker.hasDevStoreUrl() ) findViewById(R.id.tvAboutText3).setVisibility(View.GONE);

        // D or R is fixed once at creation from Common.debugMode; the long-click handler gets both
        // this activity and the label.
        TextView tvAbDebug = (TextView) findViewById(R.id.tvAbDebug);
        if (Common.debugMode) tvAbDebug.setText("D");
        else tvAbDebug.setText("R");
        tvAbDebug.setOnLongClickListener( new AboutDebugLongClick(this, tvAbDebug) );
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.currentActivity = this;
    } // end onResume()

}
