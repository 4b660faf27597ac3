/*
 * Contract for a filter that narrows a greenDAO comic query; each filter reports one of the short
 * type codes below, which the fragments collect to choose their filters.
 */
package com.talvara.vingttroisheuresbdunofficial.app.browser;

import de.greenrobot.dao.query.QueryBuilder;

public interface ComicsListFilter {

    public static final short TYPE_EMPTY_COMICS = 1;

    public static final short TYPE_INCOMPATIBLE_COMICS = 2;


    public QueryBuilder apply(QueryBuilder qb);

    public short getFilterType();

    public int getStringResourceForFilterOption();

}
