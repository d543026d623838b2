package com.hw.tests;

import com.hw.MoleGarden.MoleGarden;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the calls that MoleGarden makes into the native game, with the thread they run on. */
@Implements(MoleGarden.class)
public class ShadowMoleGarden extends ShadowActivity {
	/**
	 * Thread-safe, because native calls are added from the GL and worker threads while the test
	 * thread reads them.
	 */
	static final List<String> nativeCalls = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void UploadFinish(boolean success) {
		nativeCalls.add("UploadFinish(" + success + ")");
	}

	@Implementation
	protected static void BuySuccess(int cmd) {
		nativeCalls.add("BuySuccess(" + cmd + ") on " + Thread.currentThread().getName());
	}
}
