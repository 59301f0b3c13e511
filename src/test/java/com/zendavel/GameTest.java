package com.zendavel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that starts the game as the README's start does, and ends it afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected Host host;

	@Before
	public void launch() {
		host = Host.launch();
	}

	@After
	public void end() {
		host.stop();
	}
}
