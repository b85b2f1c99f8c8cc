/*
 * Builds a 3-by-2 textured quad, drawn flat so depth testing is off, textured with
 * CardImages.background and pushed along Z by screen width.
 */
package com.aldebex.sol3d.mesh;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.actor.CardImages;
import com.aldebex.sol3d.log.Logger;

public class Background extends Mesh {
	
	public static float maxZ = 2.8f;

	public Background() {
		super();

		float[] tempV = { -1.5f, -1f, 0f, 
						   1.5f, -1f, 0f, 
						  -1.5f,  1f, 0f,
						   1.5f,  1f, 0f };
		setVertices(tempV);

		short[] tempI = { 0, 1, 2, 1, 3, 2 };
		setIndices(tempI);
		
		float[] tempUV = { 0, 1, 1, 1, 0, 0, 1, 0 };
		setTexCoords(tempUV);
		this.flat = true;
		
		// If no background bitmap is loaded, this switches to background style 1 and loads once
		// more; if it is still null, the texture is left unset.
		reloadBackground();
		
		// Width 480 gives 2.2, and width 615 reaches the 2.8 cap, so width 720 (3.27) is clamped
		// to 2.8.
		this.posZ = (Common.screenWidth - 480) / 90f * 0.4f + 2.2f;
		if (this.posZ > Background.maxZ)
		{
			this.posZ = Background.maxZ;
		}
	}
	
	public void reloadBackground() {
		
		if (CardImages.background == null)
		{
			Logger.log("Background", "ReloadBackground() background load fail");
			Common.instance.backgroundTexture = 1;
			CardImages.loadBackground();
		}
		
		if (CardImages.background != null)
		{
			super.setTexture(CardImages.background);
		}
	}
}
