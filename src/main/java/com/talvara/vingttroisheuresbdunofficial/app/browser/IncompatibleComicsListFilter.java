/*
 * Filter of type TYPE_INCOMPATIBLE_COMICS that keeps only comics whose Type is in
 * Comic.COMPATIBLE_TYPES, so comics of any other type drop out of the query.
 */
package com.talvara.vingttroisheuresbdunofficial.app.browser;

import de.greenrobot.dao.query.QueryBuilder;

import greendao.entity.Comic;
import greendao.entity.ComicDao;

public class IncompatibleComicsListFilter implements ComicsListFilter {

    @Override
    public short getFilterType() {
        return ComicsListFilter.TYPE_INCOMPATIBLE_COMICS;
    }

    @Override
    public int getStringResourceForFilterOption() {
        return 0;
    }

    @Override
    public QueryBuilder apply(QueryBuilder queryBuilder) {
        return queryBuilder.where(ComicDao.Properties.Type.in(Comic.COMPATIBLE_TYPES));
    }
}
