/*
 * Serves as the application's menu bar and as a directory: menus are registered under AkuGuiItem
 * keys, and enable and select calls by item key scan those menus for the one holding the item. It
 * also holds references to specific file, print and save items through plain setters and getters.
 * If a news button is added, a background thread reads an XML news feed and keeps up to six
 * headlines. It then rotates the button text through them every ten seconds, and a click opens the
 * path of the headline shown. The feed thread and the click listener share newsItems and
 * currentNewsItemNdx.
 */
package hui.surf.editor.menu;

import hui.surf.core.Aku;
import hui.surf.editor.NewsItem;
import hui.surf.util.ui.WebBrowser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <pre>
 * This class holds the menu bar for the shaper. The registered
 * AkuMenu instances combined with getMenuContaining(AkuGuiItem) act as a directory to AkuGuiItems.
 *
 * This class has references to the menu items in the File Menu, ImageBoard menu, slice menu and various other references.
 *</pre>
 */
public class AkuShaperMenuBar extends JMenuBar implements AkuGuiItemHandler
{
    private static final long serialVersionUID = 1L;

    /**
     * Set to -1 right after loading so that the first rotation lands on index 0; afterwards it
     * stays within the list's bounds.
     */
    protected int currentNewsItemNdx = 0;

    private JButton downloadButton;

    private AkuExportMenu exportMenu;
    private JMenu fileMenu;
    private JMenuItem ghostMI;
    private JMenu helpMenu;
    private JMenu imageBoardMenu;
    private JMenu importMenu;
    private LicensingMenu licensingMenu;
    private JMenuItem makeBrxFileMI;

    /**
     * Each key appears at most once, because registerMenu rejects duplicates.
     */
    private HashMap<AkuGuiItem, AkuMenu> menus = new HashMap<AkuGuiItem, AkuMenu>();
    private JRadioButtonMenuItem mmMI;
    private JButton newsButton;
    /**
     * Stays null until addNewsButton runs; the feed thread fills it.
     */
    protected ArrayList<NewsItem> newsItems = null;
    private JMenuItem printFullSizedOutlineMI;
    private JMenuItem printFullSizedProfileMI;
    private JMenuItem printMenu;
    private JMenuItem printSlicesMI;
    /**
     * Created when the bar is created, unlike the other item fields, which stay null until their
     * setters run.
     */
    private JMenu recentFilesMenu = new JMenu("Recent Files");
    private JMenuItem saveAsMI;
    private JMenuItem saveMI;
    private JMenuItem saveReloadMI;

    private JMenu sliceMenu;

    public void addDownloadButton(JButton button)
    {
        downloadButton = button;
        // The glue takes up the spare width, which pushes the button to the right end of the bar.
        add(Box.createHorizontalGlue());
        add(button);
    }

    public void addHelpMenu(JMenu menu)
    {
        helpMenu = menu;
        add(menu);
    }

    public void addLicenseMenu(LicensingMenu menu)
    {
        licensingMenu = menu;
        add(licensingMenu);
    }

    void addMenu(AkuGuiItem key, AkuMenu menu) throws NoSuchGUIElementException
    {
        // Registering first means a duplicate key throws before the menu is added to the bar.
        registerMenu(key, menu);
        add(menu);
    }

    void addNewsButton()
    {
        newsButton = new JButton("[Loading latest news...]");
        // The button stays disabled until the feed has loaded, so a click cannot index an empty
        // list.
        newsButton.setEnabled(false);
        newsButton.setBorder(null);
        newsButton.setFont(new Font("Georgia", Font.ITALIC, 12));
        newsItems = new ArrayList<NewsItem>();
        newsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Opens the path of the headline currently shown, chosen by the shared index.
                WebBrowser.OpenURL(newsItems.get(currentNewsItemNdx).getPath());
            }
        });
        // The feed is read on its own thread, so the network fetch does not hold up the caller.
        // The thread then loops forever: every ten seconds it advances the headline if any items
        // loaded. Any exception in a pass is traced and printed, and the loop continues.
        new Thread()
        {
            public void run()
            {
                populateNewsFeed(newsButton);
                while (true)
                {
                    try
                    {
                        sleep(10000);
                        if (!newsItems.isEmpty())
                            updateNewsMenu();
                    }
                    catch (Exception ex)
                    {
                        Aku.trace(ex);
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
        add(newsButton);
    }

    void addSliceMenu(JMenu sliceMenu)
    {
        this.sliceMenu = sliceMenu;
        add(this.sliceMenu);
    }

    public boolean getEnabled(AkuGuiItem key) throws NoSuchGUIElementException
    {
        AkuMenu menuContaining = getMenuContaining(key);
        if (menuContaining != null)
            return menuContaining.getEnabled(key);
        // Unlike setEnabled, a key that no registered menu holds makes this throw.
        throw new NoSuchGUIElementException("No menu found containing key: " + key);
    }

    public AkuExportMenu getExportMenu()
    {
        return exportMenu;
    }

    public JMenu getFileMenu()
    {
        return fileMenu;
    }

    public JMenuItem getGhostMenuItem()
    {
        return ghostMI;
    }

    public JMenu getImageBoardMenu()
    {
        return imageBoardMenu;
    }

    public JMenu getImportMenu()
    {
        return importMenu;
    }

    public JMenuItem getMakeBRXMenuItem()
    {
        return makeBrxFileMI;
    }

    /**
     * Returns the menu registered under the key itself, or null if the key is not registered.
     */
    private AkuMenu getMenu(AkuGuiItem key)
    {
        AkuMenu menu = null;
        if (menus.containsKey(key))
            menu = menus.get(key);
        return menu;
    }

    /** 
     * Returns the AkuMenu that contains the given AkuGuiItem or null if there is no such menu
     */
    private AkuMenu getMenuContaining(AkuGuiItem key)
    {
        AkuMenu menu = null;
        // Scans in HashMap order and stops at the first menu whose hasItem matches. If two menus
        // hold the same item, which one is returned is not fixed.
        for (AkuGuiItem k : menus.keySet())
        {
            AkuMenu m = menus.get(k);
            if (m.hasItem(key))
            {
                menu = m;
                break;
            }
        }
        return menu;
    }

    public JMenuItem getPrintFullSizedOutlineMenuItem()
    {
        return printFullSizedOutlineMI;
    }

    public JMenuItem getPrintFullSizedProfileMenuItem()
    {
        return printFullSizedProfileMI;
    }

    public JMenuItem getPrintMenuItem()
    {
        return printMenu;
    }

    public JMenuItem getPrintSlicesMenuItem()
    {
        return printSlicesMI;
    }

    public JMenu getRecentFilesMenu()
    {
        return recentFilesMenu;
    }

    public JMenuItem getSaveAsMenuItem()
    {
        return saveAsMI;
    }

    public JMenuItem getSaveMenuItem()
    {
        return saveMI;
    }

    public JMenuItem getSaveReloadMenuItem()
    {
        return saveReloadMI;
    }

    public boolean getSelected(AkuGuiItem key) throws NoSuchGUIElementException
    {
        AkuMenu menuContaining = getMenuContaining(key);
        if (menuContaining != null)
            return menuContaining.getSelected(key);
        // Throws when no registered menu holds the key.
        throw new NoSuchGUIElementException("No menu found containing key: " + key);
    }

    /**
     * Does the same scan as getMenuContaining but only reports whether a match exists.
     */
    public boolean hasAkuGuiItem(AkuGuiItem key)
    {
        boolean containsKey = false;
        for (AkuGuiItem k : menus.keySet())
        {
            AkuMenu m = menus.get(k);
            if (m.hasItem(key))
            {
                containsKey = true;
                break;
            }
        }
        return containsKey;
    }

    private void populateNewsFeed(JButton button)
    {
        try
        {
            DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
            // the feed comes from the network, so no external entities or DTDs are resolved
            db.setFeature("http://xml.org/sax/features/external-general-entities", false);
            db.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            db.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            db.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = db.newDocumentBuilder();
            URL newsItemLocation = new URL("http://boardnews.example/news_items.xml");
            Document doc = dBuilder.parse(newsItemLocation.openStream());
            doc.getDocumentElement().normalize();
            NodeList nodelist = doc.getElementsByTagName("news-item");
            // The index runs from 0 to 5, so at most six entries are read. For example, a feed
            // with ten news-item elements yields six headlines, and one with two yields two.
            for (int i = 0; nodelist.getLength() > i && i <= 5; i++)
            {
                Node nNode = nodelist.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE)
                {

                    Element eElement = (Element) nNode;
                    // Each headline takes the first text child of the item's first title element
                    // and of its first id element. If either is missing the lookup throws, the
                    // catch blanks the button text, and any items added so far stay in the list.
                    String title =
                        ((Element) eElement.getElementsByTagName("title").item(0)).getChildNodes().item(0).getNodeValue();
                    String url =
                        ((Element) eElement.getElementsByTagName("id").item(0)).getChildNodes().item(0).getNodeValue();
                    newsItems.add(new NewsItem(title, url));
                }
            }
            // Starting at -1 makes updateNewsMenu's increment land on 0, so the first headline
            // appears. If no items were parsed, the get there throws and the catch blanks the
            // text.
            currentNewsItemNdx = -1;
            button.setEnabled(true);
            updateNewsMenu();
        }
        catch (Exception e)
        {
            Aku.trace(e);
            e.printStackTrace();
            // On any failure the button keeps its disabled state and its text is cleared.
            button.setText("");
        }
    }

    void registerMenu(AkuGuiItem key, AkuMenu elem) throws NoSuchGUIElementException
    {
        // A second registration under the same key throws, and the first menu stays in place.
        if (!this.menus.containsKey(key))
            menus.put(key, elem);
        else
            throw new NoSuchGUIElementException("duplicate menu " + elem);
    }

    /**
     * Never throws. It first looks for a menu holding the key as an item, then falls back to a
     * menu registered under the key itself and enables that whole menu. If neither exists, nothing
     * happens.
     */
    public void setEnabled(AkuGuiItem key, boolean isEnabled)
    {
        AkuMenu menuContaining = getMenuContaining(key);
        if (menuContaining != null)
            menuContaining.setEnabled(key, isEnabled);
        else
        {
            AkuMenu m = getMenu(key);
            if (m != null)
                m.setEnabled(isEnabled);
        }
    }

    public void setExportMenu(AkuExportMenu exportMenu)
    {
        this.exportMenu = exportMenu;
    }

    public AkuShaperMenuBar setExportMenuEnabled(boolean enabled)
    {
        // Needs setExportMenu to have been called first; returning this lets calls chain.
        exportMenu.setEnabled(enabled);
        return this;
    }

    public void setFileMenu(JMenu fileMenu)
    {
        this.fileMenu = fileMenu;
    }

    public void setGhostMenuItem(JMenuItem mi)
    {
        this.ghostMI = mi;
    }

    public void setImageBoardMenu(JMenu imageBoardMenu)
    {
        this.imageBoardMenu = imageBoardMenu;
    }

    public void setImportMenu(JMenu importMenu)
    {
        this.importMenu = importMenu;
    }

    public AkuShaperMenuBar setImportMenuEnabled(boolean enabled)
    {
        // Needs setImportMenu to have been called first; returning this lets calls chain.
        importMenu.setEnabled(enabled);
        return this;
    }

    public void updateLicenseMenu()
    {
        // Needs addLicenseMenu to have been called first.
        licensingMenu.updateLicenseMenu();
    }

    public void setMakeBRXFileMenuItem(JMenuItem menuItem)
    {
        this.makeBrxFileMI = menuItem;
    }

    public void setPrintFullSizedOutlineMenuItem(JMenuItem menuItem)
    {
        this.printFullSizedOutlineMI = menuItem;
    }

    public void setPrintFullSizedProfileMenuItem(JMenuItem menuItem)
    {
        this.printFullSizedProfileMI = menuItem;
    }

    public void setPrintMenuItem(JMenuItem menuItem)
    {
        this.printMenu = menuItem;
    }

    public void setPrintSlicesMenuItem(JMenuItem menuItem)
    {
        this.printSlicesMI = menuItem;
    }

    public void setSaveAsMenuItem(JMenuItem menuItem)
    {
        this.saveAsMI = menuItem;
    }

    public void setSaveMenuItem(JMenuItem menuItem)
    {
        this.saveMI = menuItem;
    }

    public void setSaveReloadMenuItem(JMenuItem menuItem)
    {
        this.saveReloadMI = menuItem;

    }

    public void setSelected(AkuGuiItem key, boolean isSelected) throws NoSuchGUIElementException
    {

        // Throws when no registered menu holds the key.
        AkuMenu menuContaining = getMenuContaining(key);
        if (menuContaining != null)
            menuContaining.setSelected(key, isSelected);
        else
            throw new NoSuchGUIElementException("No menu found containing key: " + key);
    }

    public void setSliceMenuEnabled(boolean enabled)
    {
        // Goes through setEnabled, so SLICES_MENU works whether it names an item in a menu or a
        // registered menu.
        setEnabled(AkuGuiItem.SLICES_MENU, enabled);
    }

    public void toggleSelection(AkuGuiItem key)
    {

    }

    private void updateNewsMenu()
    {
        // The index wraps at the end of the list: with three items, successive calls show 0, 1, 2,
        // 0.
        currentNewsItemNdx++;
        if (this.currentNewsItemNdx >= newsItems.size())
            currentNewsItemNdx = 0;
        NewsItem newsItem = newsItems.get(currentNewsItemNdx);
        newsButton.setText("Latest News: " + newsItem.title);
        // The width is fixed at 400 and the height is kept from the button's current height.
        newsButton.setPreferredSize(new Dimension(400, newsButton.getHeight()));
    }

}
