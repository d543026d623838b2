package com.hw.tests;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.hw.MoleGarden.MoleGarden;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android would, with Robolectric as the host: MoleGarden is built and
 * resumed, and what its window holds is printed. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
	@Test
	public void startTheGame() {
		MoleGarden game = Robolectric.buildActivity(MoleGarden.class).setup().get();
		// Runs what the activity posted during start-up, so the window is printed as it looks on
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("MoleGarden resumed: " + game.getTitle());
		print(game.findViewById(android.R.id.content), "  ");
	}

	/**
	 * Prints one line per view, depth-first, with two more spaces of indent for each level.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " id=" + view.getId() + " at "
				+ view.getLeft() + "," + view.getTop() + " size " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
