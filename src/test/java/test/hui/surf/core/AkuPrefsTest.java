/*
 * Checks that the default directory and the last-open directory from AkuPrefs are never null,
 * printing each one so its location can be inspected.
 */
package test.hui.surf.core;

import hui.surf.core.AkuPrefs;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

public class AkuPrefsTest {

	/**
	 * Test method for {@link hui.surf.core.AkuPrefs#getDefaultDir()}.
	 */
	@Test
	public final void testGetDefaultDir() {
		File defaultDir = AkuPrefs.getDefaultDir();
		Assert.assertNotNull(defaultDir);
		System.out.println(defaultDir);
	}

	/**
	 * Test method for {@link hui.surf.core.AkuPrefs#getLastOpenDir()}.
	 */
	@Test
	public final void testGetLastOpenDir() {
		File lastOpenDir = AkuPrefs.getLastOpenDir();
		Assert.assertNotNull(lastOpenDir);
		System.out.println(lastOpenDir);
	}

}
