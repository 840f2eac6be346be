/*
 * A status bar panel holding one italic label. setStatus replaces the text. flash also sets the
 * text and starts a background thread that clears it on the event dispatch thread after
 * mFlashDuration seconds.
 */
package hui.surf.swing.ui;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A simple JComponent that acts as a status bar. */
public class JStatusBar extends JPanel
{
    
    private static final long serialVersionUID = 1L;
    
    // BEGIN FIELDS //
    private JLabel mStatusLabel;
    private Thread mFlashThread;
    private String mStatus;
    /**
     * Seconds a flashed message stays; 10 gives a 10000 ms sleep.
     */
    private int mFlashDuration = 10;
    // END FIELDS //

    // BEGIN CONSTRUCTOR //
    public JStatusBar()
    {
        initComponents();
    }
    // END CONSTRUCTOR //
    
    public void initComponents()
    {
        mStatusLabel = new JLabel();
        // setStatus writes to mStatusLabel, so the label has to be created first.
        this.setStatus("Status");
        
        mStatusLabel.setFont(new Font("Serif", Font.ITALIC, 14));
        
        this.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.add(mStatusLabel);

        this.setBorder(BorderFactory.createEtchedBorder());
    }

    public int setFlashDuration(int duration)
    {
        mFlashDuration = duration;
        return mFlashDuration;
    }
    
    public String setStatus(String status)
    {
        mStatusLabel.setText(status);
        mStatus = status;
        
        return status;
    }
    
    public String getStatus()
    {
        return mStatus;
    }
    
    public String flash(final String status)
    {
        this.setStatus(status);
        
        // Interrupting the older sleeping thread makes it skip its clear, so it cannot wipe the
        // new message early.
        if (mFlashThread != null)
            mFlashThread.interrupt();
        
        mFlashThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(1000 * mFlashDuration);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // The text is cleared only if the status is still the same String
                            // object this flash set, so text set later by setStatus stays.
                            if (JStatusBar.this.getStatus() == status)
                                JStatusBar.this.setStatus("");
                        }
                    });
                }
                catch (InterruptedException e)
                {
                    // do nothing.
                }
            }
        });
        
        mFlashThread.start();
        
        return status;
        
    }
    
}
