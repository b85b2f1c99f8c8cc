/*
 * Applies the menu, sound and hint button settings to Front's icons, and disables the solution
 * button in multiplayer mode.
 */
package com.aldebex.sol3d;

import android.view.View;

class ButtonVisibilityTask implements Runnable {

	final Front front;

	ButtonVisibilityTask(final Front front) {
		this.front = front;
	}

	@Override
	public void run() {
		front.menuIcon.setVisibility(Common.instance.showMenuButton ? View.VISIBLE : View.GONE);
		front.soundIcon.setVisibility(Common.instance.showSoundButton ? View.VISIBLE : View.GONE);
		// The hint icon stays hidden in multiplayer mode even when the setting is on.
		front.hintIcon.setVisibility(Common.instance.showHintButton && !Common.multiPlayerMode ? View.VISIBLE : View.GONE);
		front.solutionButton.setEnabled(!Common.multiPlayerMode);
	}
}
