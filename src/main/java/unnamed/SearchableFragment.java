package unnamed;

/**
 * A list fragment that filters what it shows by the search query of its activity.
 */
public interface SearchableFragment {
    void startSearch(String query);

    void clearSearch();
}
