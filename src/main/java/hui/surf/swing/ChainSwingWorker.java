/*
 * A SwingWorker whose finished hook, which subclasses cannot override, starts a new thread that
 * calls chainFinished.
 */
package hui.surf.swing;

import com.lowagie.tools.SwingWorker;

public abstract class ChainSwingWorker extends SwingWorker
{

	private Thread mThread;
	
	public ChainSwingWorker()
	{
		mThread = null;
	}
	
	public final void finished()
	{

		Runnable runner = new Runnable() {

			public void run()
			{
				chainFinished();
			}	
		};
	
		mThread = new Thread(runner);
		mThread.start();
	
	}

	public abstract void chainFinished();
}
