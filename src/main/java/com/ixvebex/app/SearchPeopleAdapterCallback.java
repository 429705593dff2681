/*
 * Implements the codes adapter's long-click listener and only holds the owning SearchPeople
 * screen, under both field names.
 */
package com.ixvebex.app;

import app.ui.CodeListAdapter;

public class SearchPeopleAdapterCallback implements CodeListAdapter.CodeLongClickListener
{
    public final SearchPeople searchPeople;
    public final SearchPeople owner;

    public SearchPeopleAdapterCallback(SearchPeople searchPeople)
    {
        this.searchPeople = searchPeople;
        this.owner = searchPeople;
    }

}
