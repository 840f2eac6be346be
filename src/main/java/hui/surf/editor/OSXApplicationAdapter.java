package hui.surf.editor;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.io.File;

/***********************************************************************************
 * OSXApplicationAdapter implements ApplicationListener which works on
 * Notifications from the OSX menu system. See the ApplicationEvent
 * javadoc for more info.
 *
 ***********************************************************************************/

public class OSXApplicationAdapter extends ApplicationAdapter {
	private ShaperFrame2.ShaperFrameProxy proxy;

	public OSXApplicationAdapter() {
	}

	public OSXApplicationAdapter(ShaperFrame2.ShaperFrameProxy proxy) {
		this.proxy = proxy;
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "AKUshaper");

	}

	@Override
	public void handleAbout(ApplicationEvent ae) {
		ae.setHandled(true);
		proxy.showAboutDialog();
	}
	
	@Override
	public void handleOpenFile(ApplicationEvent ae) {
		File file = new File(ae.getFilename());
		if (!proxy.isInitialized()) {
			// set as the current file in some convenient location until the proxy
			// initializes
			proxy.setCurrentFile(file); 
		}
		else {
			proxy.open(file);
		}
	}
	
	@Override
	public void handleQuit(ApplicationEvent ae) {
		proxy.quit();
	}

}
