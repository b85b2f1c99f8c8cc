/*
 * Lets the user pick one of twelve background textures for the game. On creation it fixes the
 * orientation to landscape, scales the picker's size and padding to the screen, and gives each
 * texture view the current background colour and this activity as its click handler. A tap stores
 * the view's tag as the texture number, clears any custom image, marks the settings for saving,
 * reloads the background and closes the screen. The close button uses its own listener.
 */
package com.aldebex.sol3d;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.aldebex.sol3d.actor.CardImages;

public class Texture extends Activity implements View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.texture);
		// Setting this here and again in onResume keeps Common.currentActivity pointing at this
		// screen whenever it is in front.
		Common.currentActivity=this;

		// reverseLandscape pins the screen to reverse landscape; otherwise either landscape follows the
		// sensor.
		if (Common.reverseLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		LinearLayout llTextureResizer=findViewById(R.id.llTextureResizer);
		// Width, height and all four paddings pass through the same scaleForScreen call, and
		// setLayoutParams then applies the new size.
		llTextureResizer.getLayoutParams().height=Common.scaleForScreen(llTextureResizer.getLayoutParams().height);
		llTextureResizer.getLayoutParams().width=Common.scaleForScreen(llTextureResizer.getLayoutParams().width);
		llTextureResizer.setLayoutParams(llTextureResizer.getLayoutParams());
		llTextureResizer.setPadding(Common.scaleForScreen(llTextureResizer.getPaddingLeft()),Common.scaleForScreen(llTextureResizer.getPaddingTop()),
				Common.scaleForScreen(llTextureResizer.getPaddingRight()),Common.scaleForScreen(llTextureResizer.getPaddingBottom()));

		setupView(R.id.ivTexture0);
		setupView(R.id.ivTexture1);
		setupView(R.id.ivTexture2);setupView(R.id.ivTexture3);
		setupView(R.id.ivTexture4);setupView(R.id.ivTexture5);
		setupView(R.id.ivTexture6);setupView(R.id.ivTexture7);
		setupView(R.id.ivTexture8);setupView(R.id.ivTexture9);
		setupView(R.id.ivTexture10);setupView(R.id.ivTexture11);

		Common.instance.setupButton(R.id.bTexClose, new TextureClickListener(this));

	}

	private void setupView(int viewId){

		View v=findViewById(viewId);
		v.setBackgroundColor(Common.instance.backgroundColor);
		v.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		Common.currentActivity=this;
	}

	public void onClick(View view) {

		// Each texture view's tag must be a numeric string: for example, tag "3" selects texture
		// 3. A missing or non-numeric tag makes parseInt throw.
		Common.instance.backgroundTexture=Integer.parseInt((String) view.getTag());
		// Clears customImage so that no custom image stays set alongside the chosen texture.
		Common.instance.customImage="";
		Common.instance.settingsDirty=true;
		CardImages.loadBackground();
		finish();

	}

}
