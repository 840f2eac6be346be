package hui.surf.editor;

/** news item entry - description and path under web site */
public class NewsItem {

	public static final int NUM_NEWS_ITEMS = 5;

	public static final String NEWS_ITEMS_PATH = "http://news.example/news_items.xml";

	private static final String BASE_NEWS_ITEM_PATH = "http://news.example/news_items/";

	// html-notation of a news item
	public String title;

	// unique ID, final part of URL . wrap into URL when required
	public String id;

	public NewsItem(String title, String id) {
		this.title = title;
		this.id = id;
	}

	/** return actual full path to load contents from */
	public String getPath() {
		return BASE_NEWS_ITEM_PATH + id;
	}

}
