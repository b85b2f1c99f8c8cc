/*
 * Finishes the texture screen on any click from a view that uses this listener.
 */
package com.aldebex.sol3d;

import android.view.View;

class TextureClickListener implements View.OnClickListener {
	
	final Texture texture;
	
	TextureClickListener(Texture texture) {
		this.texture = texture;
	}

	@Override
	public void onClick(View v) {
		texture.finish();
	}
}
