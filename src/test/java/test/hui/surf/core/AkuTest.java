/*
 * Loads the license through the LicenseManager singleton and prints whether three feature ids are
 * enabled, asserting nothing about them. It also reads Aku's log-file path through the AkuProxy
 * subclass and creates a matching ".lck" file if none exists.
 */
package test.hui.surf.core;

import hui.surf.core.Aku;
import hui.surf.lic.License;
import hui.surf.lic.LicenseManager;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class AkuTest {

	@Test
	public void readLicense() {
		LicenseManager lm = LicenseManager.GetInstance();
		// load() runs before getLicense() so that the license has been read when it is queried.
		lm.load();
		License license = lm.getLicense();
		String featureId1 = "10";
		String featureId2 = "43";
		String featureId3 = "41";
		System.out.println("Feature " + featureId1 + " enabled ? " + license.featureEnabled(featureId1));
		System.out.println("Feature " + featureId2 + " enabled ? " + license.featureEnabled(featureId2));
		System.out.println("Feature " + featureId3 + " enabled ? " + license.featureEnabled(featureId3));
		
	}

	
	@Test
	public void testInitializeLogger() {
		// AkuProxy is a non-static inner class, so it is created here inside a test instance.
		AkuProxy akuProxy = new AkuProxy();
		File logFile = akuProxy.ProxyGetLogfile();
		Assert.assertNotNull(logFile);
		String absolutePath = logFile.getAbsolutePath();
		// The lock file's path is the log file's absolute path with ".lck" appended, for example
		// "aku.log" becomes "aku.log.lck".
		String lockPath = absolutePath + ".lck";
		File lockFile  = new File(lockPath);
		if (!lockFile.exists()) {
			try {
				lockFile.createNewFile();
			} catch (IOException e) {
				Assert.fail(e.getMessage());
			}
		}
		
	}
	
	/**
	 * Naive proxy class.
	 *
	 */
	public class AkuProxy extends Aku {
		/**
		 * Passes through to the inherited getLogfile so that the test can call it from outside the
		 * Aku hierarchy.
		 */
		public File ProxyGetLogfile() {
			return getLogfile();
		}
		 
		public void ProxyInitializeLogger() {
			initializeLogger();
		}
	}
}
