package com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics;

import android.content.Context;

public class GetAuthorsDataFromAssetsTask
        extends GetAuthorsDataFromDevServer {

    public GetAuthorsDataFromAssetsTask(Context context, GetAuthorsDataTask.GetAuthorsProgressListener listener) {
        super(context, listener);
    }
}
