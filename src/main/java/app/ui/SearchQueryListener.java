package app.ui;

import com.ixvebex.app.SearchPeople;

/** The code search's result (i/{code} read): UserSyncTask for the searching screen, with the searched code. */
public class SearchQueryListener extends UserSyncTask {
    public SearchQueryListener(SearchPeople.SearchHandler handler, String code) {
        super(new SearchPeople.SearchPeopleCallback(handler.searchPeople), code);
    }
}
