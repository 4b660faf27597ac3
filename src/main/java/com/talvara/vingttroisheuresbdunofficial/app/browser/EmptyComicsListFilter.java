/*
 * Filter of type TYPE_EMPTY_COMICS that restricts a comic query to rows whose PagesDone is above
 * zero, so comics with no pages done drop out.
 */
package com.talvara.vingttroisheuresbdunofficial.app.browser;

import de.greenrobot.dao.query.QueryBuilder;

import greendao.entity.ComicDao;

public class EmptyComicsListFilter implements ComicsListFilter {

    @Override
    public short getFilterType() {
        return ComicsListFilter.TYPE_EMPTY_COMICS;
    }

    @Override
    public int getStringResourceForFilterOption() {
        return 0;
    }

    @Override
    public QueryBuilder apply(QueryBuilder queryBuilder) {
        return queryBuilder.where(ComicDao.Properties.PagesDone.gt(0));
    }
}
