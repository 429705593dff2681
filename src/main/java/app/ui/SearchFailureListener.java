package app.ui;

import com.ixvebex.app.SearchPeople;

/** The code search failed: SearchPeopleFailureListener for the searching screen. */
public class SearchFailureListener extends SearchPeopleFailureListener {
    public SearchFailureListener(SearchPeople.SearchHandler handler) {
        super(new SearchPeople.SearchTask(handler.searchPeople));
    }
}
