/*
 * Lists four downloadable decks, each with an installed or get-now label and an uninstall or
 * download button, and animates the deck named by Common's download deck setting. The
 * pendingRefresh flag is set in onCreate and in startDownload, and makes the next onResume call
 * refreshDeckStatus once, so the labels are rebuilt after returning from the Downloader screen.
 * The static instance points at the most recently created screen.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeckDownload extends Activity {

    /**
     * Set in onCreate and never cleared in this code, so it keeps referring to the last created
     * screen after that screen finishes.
     */
    public static DeckDownload instance = null;

    /**
     * 0 means no deck view is selected, and refreshDeckStatus then starts no animation.
     */
    int selectedViewId = 0;

    private boolean pendingRefresh = false;

    Animation selectAnimation;

    private ImageView backingImage, facingImage;
    private TextView butterfliesInfo, flowersInfo, preciousInfo, spaceInfo;
    private Button butterfliesAction, flowersAction, preciousAction, spaceAction;

    private View.OnClickListener clickListener = new DeckDownloadClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_download);
        instance = this;
        Common.currentActivity = this;
        if (Common.reverseLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        if (Common.isXLargeScreen()) {
            LinearLayout llDDinside = (LinearLayout) findViewById(R.id.llDDinside);
            // Extra-large screens widen the inner layout by half of the screen width beyond 1280
            // px; for example, 1920 adds 320. Its padding is also passed through
            // Common.scaleForScreen.
            llDDinside.getLayoutParams().width += (Common.screenWidth - 1280) / 2;
            llDDinside.setLayoutParams(llDDinside.getLayoutParams());
            llDDinside.setPadding( Common.scaleForScreen(llDDinside.getPaddingLeft()), Common.scaleForScreen(llDDinside.getPaddingTop()), Common.scaleForScreen(llDDinside.getPaddingRight()), Common.scaleForScreen(llDDinside.getPaddingBottom()) );
        }

        Common.instance.setupSubtitle(R.id.tvDdFacing).setOnClickListener(clickListener);
        facingImage = (ImageView) findViewById(R.id.ivDdFacing);
        facingImage.setOnClickListener(clickListener);
        Common.instance.setupSubtitle(R.id.tvDdBacking).setOnClickListener(clickListener);
        backingImage = (ImageView) findViewById(R.id.ivDdBacking);
        backingImage.setOnClickListener(clickListener);

        Common.instance.setupButton(R.id.bDdClose, clickListener);

        findViewById(R.id.tvDdButterflies).setOnClickListener(clickListener);
        findViewById(R.id.ivDdButterflies).setOnClickListener(clickListener);
        butterfliesInfo = Common.instance.setupSubtitle(R.id.tvDdButterfliesInfo);
        butterfliesInfo.setOnClickListener(clickListener);
        butterfliesAction = Common.instance.setupButton(R.id.bDdButterfliesAction, clickListener, 28);

        findViewById(R.id.tvDdFlowers).setOnClickListener(clickListener);
        findViewById(R.id.ivDdFlowers).setOnClickListener(clickListener);
        flowersInfo = Common.instance.setupSubtitle(R.id.tvDdFlowersInfo);
        flowersInfo.setOnClickListener(clickListener);
        flowersAction = Common.instance.setupButton(R.id.bDdFlowersAction, clickListener, 28);

        findViewById(R.id.tvDdPrecious).setOnClickListener(clickListener);
        findViewById(R.id.ivDdPrecious).setOnClickListener(clickListener);
        preciousInfo = Common.instance.setupSubtitle(R.id.tvDdPreciousInfo);
        preciousInfo.setOnClickListener(clickListener);
        preciousAction = Common.instance.setupButton(R.id.bDdPreciousAction, clickListener, 28);

        findViewById(R.id.tvDdSpace).setOnClickListener(clickListener);
        findViewById(R.id.ivDdSpace).setOnClickListener(clickListener);
        spaceInfo = Common.instance.setupSubtitle(R.id.tvDdSpaceInfo);
        spaceInfo.setOnClickListener(clickListener);
        spaceAction = Common.instance.setupButton(R.id.bDdSpaceAction, clickListener, 28);

        selectedViewId = getSelectedViewId();
        // The first status fill is left to onResume rather than done here.
        pendingRefresh = true;
        selectAnimation = AnimationUtils.loadAnimation(this, R.anim.card_select);
        selectAnimation.setRepeatMode(Animation.RESTART);
        selectAnimation.setRepeatCount(0);
        selectAnimation.setDuration(300);
        selectAnimation.setAnimationListener( new DeckDownloadAnimListener(this) );
    } // end onCreate()

    @Override
    public void onResume() {
        super.onResume();
        Common.currentActivity = this;

        if (pendingRefresh) {
            pendingRefresh = false;
            refreshDeckStatus();
        }
    } // end onResume()

    final void clearAllAnimations() {
      findViewById(R.id.ivDdButterflies).clearAnimation();
      findViewById(R.id.ivDdFlowers).clearAnimation();
      findViewById(R.id.ivDdPrecious).clearAnimation();
      findViewById(R.id.ivDdSpace).clearAnimation();
    } // end clearAllAnimations()

    private int getSelectedViewId() {
        int selectedViewId = 0;

        // Each comparison starts from the literal, so a null download deck gives 0 and no
        // animation, as does an unknown name.
        if ("butterflies".equals(Common.instance.getDownloadDeck())) selectedViewId = R.id.ivDdButterflies;
        if ("flowers".equals(Common.instance.getDownloadDeck()))     selectedViewId = R.id.ivDdFlowers;
        if ("precious".equals(Common.instance.getDownloadDeck()))    selectedViewId = R.id.ivDdPrecious;
        if ("space".equals(Common.instance.getDownloadDeck()))       selectedViewId = R.id.ivDdSpace;

        return selectedViewId;
    } // end getSelectedViewId()

    public void refreshDeckStatus() {
        // Each deck is checked on its own through Downloader.isDeckDownloaded, which sets both its
        // info text and its button text.
        if (Downloader.isDeckDownloaded("butterflies")) {
          butterfliesInfo.setText(R.string.dl_Installed);
          butterfliesAction.setText(R.string.dl_Uninstall);
        }
        else {
          butterfliesInfo.setText(R.string.dl_GetNow);
          butterfliesAction.setText(R.string.dl_Download);
        }

        if (Downloader.isDeckDownloaded("flowers")) {
          flowersInfo.setText(R.string.dl_Installed);
          flowersAction.setText(R.string.dl_Uninstall);
        }
        else {
          flowersInfo.setText(R.string.dl_GetNow);
          flowersAction.setText(R.string.dl_Download);
        }

        if (Downloader.isDeckDownloaded("precious")) {
          preciousInfo.setText(R.string.dl_Installed);
          preciousAction.setText(R.string.dl_Uninstall);
        }
        else {
          preciousInfo.setText(R.string.dl_GetNow);
          preciousAction.setText(R.string.dl_Download);
        }

        if (Downloader.isDeckDownloaded("space")) {
          spaceInfo.setText(R.string.dl_Installed);
          spaceAction.setText(R.string.dl_Uninstall);
        }
        else {
          spaceInfo.setText(R.string.dl_GetNow);
          spaceAction.setText(R.string.dl_Download);
        }

        // The selection is read again on each refresh rather than kept from onCreate, and all four
        // animations are cleared first, so only that deck animates.
        clearAllAnimations();
        selectedViewId = getSelectedViewId();
        if (selectedViewId != 0) {
          View v = findViewById(selectedViewId);
          v.startAnimation(selectAnimation);
        }
    } // end refreshDeckStatus()

    /**
     * The deck name is passed through the static Downloader.deckName rather than an intent extra,
     * and pendingRefresh makes onResume update the labels when this screen comes back.
     */
    final void startDownload(String theDeck) {
        Downloader.deckName = theDeck;
        pendingRefresh = true;
        Common.openActivity(Downloader.class);
    } // end startDownload()

}
