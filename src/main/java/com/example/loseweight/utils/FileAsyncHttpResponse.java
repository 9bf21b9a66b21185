package com.example.loseweight.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class FileAsyncHttpResponse extends AsyncHttpResponseHandler {
}
